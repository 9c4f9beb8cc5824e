// Stand-in for the chat demo's settings model: notification settings kept in SharedPreferences
// (on by default).
package com.hyphenate.chatuidemo;

import android.content.Context;
import android.content.SharedPreferences;

public class DemoModel {
    private final SharedPreferences prefs;

    public DemoModel(Context context) {
        prefs = context.getSharedPreferences("chat_settings", Context.MODE_PRIVATE);
    }

    public boolean getSettingMsgNotification() {
        return prefs.getBoolean("notification", true);
    }

    public void setSettingMsgNotification(boolean on) {
        prefs.edit().putBoolean("notification", on).apply();
    }

    public boolean getSettingMsgSound() {
        return prefs.getBoolean("sound", true);
    }

    public void setSettingMsgSound(boolean on) {
        prefs.edit().putBoolean("sound", on).apply();
    }

    public boolean getSettingMsgVibrate() {
        return prefs.getBoolean("vibrate", true);
    }

    public void setSettingMsgVibrate(boolean on) {
        prefs.edit().putBoolean("vibrate", on).apply();
    }
}
