// Stand-in for Umeng's sign-in API: with no WeChat here, getPlatformInfo reports onStart then
// onError, unless a test handed it an account with setSignedInAccount, which it then reports
// through onComplete.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    public static final int ACTION_GET_INFO = 2;

    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private static final Map<SHARE_MEDIA, Map<String, String>> ACCOUNTS = new EnumMap<>(SHARE_MEDIA.class);

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /** Test hook: the account (keys uid, name, gender, iconurl) a platform signs in with; null clears it. */
    public static synchronized void setSignedInAccount(SHARE_MEDIA platform, Map<String, String> account) {
        if (account == null) {
            ACCOUNTS.remove(platform);
        } else {
            ACCOUNTS.put(platform, new HashMap<>(account));
        }
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        Map<String, String> account;
        synchronized (UMShareAPI.class) {
            account = ACCOUNTS.get(platform);
        }
        listener.onStart(platform);
        if (account != null) {
            listener.onComplete(platform, ACTION_GET_INFO, new HashMap<>(account));
        } else {
            listener.onError(platform, ACTION_GET_INFO, new IllegalStateException("WeChat is not installed"));
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Sign-in answers at once, so no result is ever pending.
    }
}
