/*
 * Keeps the signed-in user's state in static fields and wraps the actions built on it. The user
 * id, nickname and avatar come from the first non-null of the login, registration and user-info
 * JSON records. Per-day auto-sync flags and manual upload counts live in a SharedPreferences file
 * named by the user id, under keys that embed today's date, so the records should be set before
 * those methods run. Logout clears the stored password, the static state, the EMClient session and
 * the remember file. Login signs in to EMClient with the user id, and the remaining methods start
 * chat, web and user-info screens with intent extras.
 */
package com.dralabex.DralaBexTongXing.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.dralabex.DralaBexTongXing.LeanCloudUtils.GetUserInfoInterface;
import com.dralabex.DralaBexTongXing.LeanCloudUtils.UserWebInfo;
import com.dralabex.DralaBexTongXing.LeanCloudUtils.UserWebManager;
import com.dralabex.DralaBexTongXing.activity.MyApplication;
import com.dralabex.DralaBexTongXing.activity.UserInfoActivity;
import com.dralabex.DralaBexTongXing.activity.ZWebViewActivity;
import com.dralabex.DralaBexTongXing.bean.TravelModelInfo;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.HMSPushHelper;
import com.hyphenate.chatuidemo.ui.ChatActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Global {

    /**
     * Cache of the last resolved uid: "" until first resolved, null after cleanLoginInfo, and kept
     * unchanged by getmUserId when all three records are null.
     */
    private static String mUserId = "";
    /**
     * In-memory copies that the getters overwrite from SharedPreferences on every call, so reading
     * these fields directly may give stale values.
     */
    private static boolean isAutoSynFZCTravels = false;
    private static boolean isAutoSynHLZHTravels = false;
    /**
     * Shared travel lists, set elsewhere and dropped by cleanLoginInfo.
     */
    public static ArrayList<TravelModelInfo> mFCZTravelList;
    public static ArrayList<TravelModelInfo> mHLZHTravelList;
    /**
     * The three user records, consulted in declaration order: login first, then registration, then
     * user info.
     */
    public static JSONObject mLoginInfo;
    public static JSONObject mRegistInfo;
    public static JSONObject mUserInfo;

    /**
     * Takes uid from the first non-null record, and only that record is read even if its value is
     * missing. The result also names the preferences file used by the sync and count methods
     * below.
     */
    public static String getmUserId(){
        try {
            if (mLoginInfo != null) {
                mUserId = mLoginInfo.getString("uid");
            } else if (mRegistInfo != null) {
                mUserId = mRegistInfo.getString("uid");
            } else if (mUserInfo != null) {
                mUserId = mUserInfo.getString("uid");
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return mUserId;
    }

    public static String getNickName() {
        // Placeholder returned when no record is set or reading fails.
        String nickName = "昵称";
        try {
            if (mLoginInfo != null) {
                nickName = mLoginInfo.getString("nickName");
            } else if (mRegistInfo != null) {
                nickName = mRegistInfo.getString("nickName");
            } else if (mUserInfo != null) {
                nickName = mUserInfo.getString("nickName");
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return nickName;
    }

    public static String getAvatarUrl() {
        String avatarUrl = "";
        try {
            if (mLoginInfo != null) {
                avatarUrl = mLoginInfo.getString("pic");
            } else if (mRegistInfo != null) {
                avatarUrl = mRegistInfo.getString("pic");
            } else if (mUserInfo != null) {
                avatarUrl = mUserInfo.getString("pic");
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return avatarUrl;
    }

    /**
     * Reads today's key, e.g. "fch_data_upload_key" + yyyy-MM-dd + "isAuto". SPHelper returns
     * false for an absent key, so the first call of each day gives false.
     */
    public static boolean isIsAutoSynFZCTravels() {
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String sp_key = "fch_data_upload_key" + date + "isAuto";
        SPHelper spHelper = new SPHelper(MyApplication.getContext(), Global.getmUserId());
        isAutoSynFZCTravels = spHelper.getBoolean(sp_key);
        return isAutoSynFZCTravels;
    }
    public static boolean isIsAutoSynHLZHTravels() {
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String sp_key = "hlzh_data_upload_key" + date + "isAuto";
        SPHelper spHelper = new SPHelper(MyApplication.getContext(), Global.getmUserId());
        isAutoSynHLZHTravels = spHelper.getBoolean(sp_key);
        return isAutoSynHLZHTravels;
    }

    /**
     * Only true is written to preferences. Passing false changes the field, but a true already
     * stored for today stays, and the getter will read it back.
     */
    public static void setIsAutoSynFZCTravels(boolean curr) {
        isAutoSynFZCTravels = curr;
        if (isAutoSynFZCTravels) {
            String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            String sp_key = "fch_data_upload_key" + date + "isAuto";
            SPHelper spHelper = new SPHelper(MyApplication.getContext(), Global.getmUserId());
            spHelper.putValues(new SPHelper.ContentValue(sp_key, true));
        }
    }

    /**
     * Same as the FZC setter, under the "hlzh_data_upload_key" prefix.
     */
    public static void setIsAutoSynHLZHTravels(boolean curr) {
        isAutoSynHLZHTravels = curr;
        if (isAutoSynHLZHTravels) {
            String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            String sp_key = "hlzh_data_upload_key" + date + "isAuto";
            SPHelper spHelper = new SPHelper(MyApplication.getContext(), Global.getmUserId());
            spHelper.putValues(new SPHelper.ContentValue(sp_key, true));
        }
    }

    private static int manuallyUploadFCZCount;
    private static int manuallyUploadHLZHCount;

    /**
     * Clamps negatives to zero and stores the count as a string, e.g. -3 is saved as "0" and 5 as
     * "5". The key is the auto-sync key without the "isAuto" suffix.
     */
    public static void setManuallyUploadFCZCount(int curr) {
        if (curr <= 0) {
            curr = 0;
        }
        manuallyUploadFCZCount = curr;
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String sp_key = "fch_data_upload_key" + date;
        String count = curr + "";
        SPHelper spHelper = new SPHelper(MyApplication.getContext(), Global.getmUserId());
        spHelper.putValues(new SPHelper.ContentValue(sp_key, count));
    }

    public static void setManuallyUploadHLZHCount(int curr) {
        if (curr <= 0) {
            curr = 0;
        }
        manuallyUploadHLZHCount = curr;
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String sp_key = "hlzh_data_upload_key" + date;
        String count = curr + "";
        SPHelper spHelper = new SPHelper(MyApplication.getContext(), Global.getmUserId());
        spHelper.putValues(new SPHelper.ContentValue(sp_key, count));
    }

    /**
     * An absent or empty stored value yields 0, e.g. "5" parses to 5. Because the key holds the
     * date, counts restart at 0 each day.
     */
    public static int getManuallyUploadFCZCount() {
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String sp_key = "fch_data_upload_key" + date;
        SPHelper spHelper = new SPHelper(MyApplication.getContext(), Global.getmUserId());
        String count = spHelper.getString(sp_key);
        manuallyUploadFCZCount = 0;
        if (!(TextUtils.isEmpty(count))) {
            manuallyUploadFCZCount = Integer.valueOf(count);
        }
        return manuallyUploadFCZCount;
    }

    public static int getManuallyUploadHLZHCount() {
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String sp_key = "hlzh_data_upload_key" + date;
        SPHelper spHelper = new SPHelper(MyApplication.getContext(), Global.getmUserId());
        String count = spHelper.getString(sp_key);
        manuallyUploadHLZHCount = 0;
        if (!(TextUtils.isEmpty(count))) {
            manuallyUploadHLZHCount = Integer.valueOf(count);
        }
        return manuallyUploadHLZHCount;
    }

    /**
     * Order matters: in-memory state is cleared before the asynchronous EMClient logout. The
     * logout callbacks only log, and nothing waits for them.
     */
    public static void loginOut() {

        PasswordHelp.clearPswd(MyApplication.getContext());

        cleanLoginInfo();

        EMClient.getInstance().logout(true, new EMCallBack() {
            @Override
            public void onSuccess() {
                Log.d("logout","成功");
            }

            @Override
            public void onError(int i, String s) {
                Log.d("logout",s);
            }

            @Override
            public void onProgress(int i, String s) {
                Log.d("logout",s);
            }
        });

        // A separate preferences file from the per-user one, so the per-user daily flags and
        // counts are not removed here.
        SPHelper spHelper = new SPHelper(MyApplication.getContext(), "remember_sns_file_name");//清空配置文件
        spHelper.clear();
    }

    /**
     * Resets in-memory state only, and persisted values in the user's file remain. Afterwards
     * getmUserId returns null until a record is set again.
     */
    public static void cleanLoginInfo() {
        mLoginInfo = null;
        mRegistInfo =  null;
        mUserInfo =  null;
        mUserId = null;
        manuallyUploadFCZCount = 0;
        manuallyUploadHLZHCount = 0;
        isAutoSynFZCTravels = false;
        isAutoSynHLZHTravels = false;
        mFCZTravelList = null;
        mHLZHTravelList = null;
    }

    /***
     * 登录环信
     */
    public static void loginToECM() {

        // The uid is passed as both the login name and the password.
        String userId = Global.getmUserId();
        loginECM(userId, userId);
    }

    private static void loginECM(final String loginName, final String userId) {
        // call login method
        EMClient.getInstance().login(loginName, userId, new EMCallBack() {
            @Override
            public void onSuccess() {
                Log.d("loginECM", "login: onSuccess");

                // ** manually load all local groups and conversation
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
                // A failed push-nickname update is logged and login continues.
                boolean updatenick = EMClient.getInstance().pushManager().updatePushNickname(
                        Global.getNickName());
                if (!updatenick) {
                    Log.e("loginECM", "update current user nick fail");
                }

                //华为推送
                HMSPushHelper.getInstance().getHMSPushToken();

                // After a successful login, creates the user entry with the current nickname and
                // avatar, then fetches it back with an empty completion.
                UserWebManager.createUser(loginName ,Global.getNickName(),Global.getAvatarUrl());
                UserWebManager.getUserInfo(loginName, new GetUserInfoInterface() {
                    @Override
                    public void complete(UserWebInfo userWebInfo) {
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
                Log.d("loginECM", "login: onProgress");
            }

            @Override
            public void onError(final int code, final String message) {
                Log.d("loginECM", "login: onError: " + code);
                // The error callback is not assumed to run on the main thread, so the toast is
                // posted to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ShowToas.showToast(MyApplication.getContext(),message);
                    }
                });
            }
        });
    }

    //单聊
    public static void pushToSingleChatActivity(Activity activity,String userId) {
        // chatType 1 marks a one-to-one chat and 2 a group chat, where the userId extra carries
        // the group id.
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("chatType", 1);
        activity.startActivity(intent);
    }

    //群聊
    public static void pushToGroupChatActivity(Activity activity,String userId,String groupName) {
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("groupName",groupName);
        intent.putExtra("chatType", 2);
        activity.startActivity(intent);
    }

    //网页
    public static void pushToWebActivity(Activity activity,String title,String url) {
        Intent intent = new Intent(activity,ZWebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    //朋友信息
    public static void pushToUserInfoActivity(Activity activity,String memberImName,String memberName,String avatar) {
        // The extra key here is lowercase "userid", unlike "userId" in the chat helpers.
        Intent intent = new Intent(activity,UserInfoActivity.class);
        intent.putExtra("userid",memberImName);
        intent.putExtra("nick", memberName);
        intent.putExtra("avatar", avatar);
        activity.startActivity(intent);
    }
}
