// Stand-in for the chat SDK's Xiaomi push receiver: a delivered command result (a
// MiPushCommandMessage in the intent's EXTRA_COMMAND) goes to onReceiveRegisterResult, which
// logs it; other broadcasts are only logged.
package com.hyphenate.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;

public class EMMipushReceiver extends BroadcastReceiver {
    public static final String EXTRA_COMMAND = "key_command";

    @Override
    public void onReceive(Context context, Intent intent) {
        Object command = intent.getSerializableExtra(EXTRA_COMMAND);
        if (command instanceof MiPushCommandMessage) {
            onReceiveRegisterResult(context, (MiPushCommandMessage) command);
        } else {
            Log.d("EMMipushReceiver", "ignored " + intent);
        }
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        Log.d("EMMipushReceiver", "register result " + message.getCommand() + " " + message.getResultCode());
    }
}
