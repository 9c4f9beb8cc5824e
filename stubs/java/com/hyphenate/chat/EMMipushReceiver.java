// Stand-in for the chat SDK's Xiaomi push receiver: there is no Xiaomi push here, so it only logs.
package com.hyphenate.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;

public class EMMipushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("EMMipushReceiver", "ignored " + intent);
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        Log.d("EMMipushReceiver", "register result " + message.getCommand() + " " + message.getResultCode());
    }
}
