// Stand-in for the Huawei HMS agent. On a phone with EMUI (ro.build.version.emui set) after init,
// it plays the Huawei service: connect answers 0, and Push.getToken answers 0, then delivers this
// install's token (made once, kept in preferences) to the app as the HMS token broadcast.
// Elsewhere both answer through their handlers with a non-zero "not available" code.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.hms.support.api.push.PushReceiver;

import java.util.UUID;

public class HMSAgent {
    public static final int NOT_AVAILABLE = -1000;

    private static Application app;

    public static void init(Application application) {
        app = application;
        Log.d("HMSAgent", "init: Huawei mobile services " + (available() ? "available" : "not available"));
    }

    private static boolean available() {
        return app != null && !TextUtils.isEmpty(SystemProperties.get("ro.build.version.emui"));
    }

    public static void connect(Activity activity, ConnectHandler handler) {
        if (handler != null) {
            handler.onConnect(available() ? 0 : NOT_AVAILABLE);
        }
    }

    public static class Push {
        public static void getToken(GetTokenHandler handler) {
            boolean available = available();
            if (handler != null) {
                handler.onResult(available ? 0 : NOT_AVAILABLE);
            }
            if (available) {
                SharedPreferences sp = app.getSharedPreferences("hms_agent", 0);
                String token = sp.getString("token", null);
                if (token == null) {
                    token = UUID.randomUUID().toString().replace("-", "");
                    sp.edit().putString("token", token).apply();
                }
                Log.d("HMSAgent", "token delivered: " + token);
                app.sendBroadcast(new Intent(PushReceiver.ACTION_TOKEN).setPackage(app.getPackageName())
                        .putExtra(PushReceiver.EXTRA_TOKEN, token));
            }
        }
    }
}
