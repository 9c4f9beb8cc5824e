/*
 * Lets the chat SDK's Xiaomi push receiver process each registration result, then logs whether a
 * "register" command succeeded.
 */
package com.hyphenate.chatuidemo.receiver;

import android.content.Context;

import com.hyphenate.chat.EMMipushReceiver;
import com.tencent.mm.opensdk.utils.Log;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;

import java.util.List;

public class XMPushReceiver extends EMMipushReceiver {

    private static final String TAG = "XMPushReceiver";

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        // The superclass runs first so that the chat SDK handles the registration before this
        // logging.
        super.onReceiveRegisterResult(context, message);
        if ("register".equals(message.getCommand())) {
            List<String> arguments = message.getCommandArguments();
            // The first command argument, or null when there are none.
            String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);

            // A result code of zero counts as success.
            if (message.getResultCode() == 0L) {
                Log.d(TAG, "小米推送注册成功:" + cmdArg1);
            } else {
                Log.d(TAG, "小米推送注册失败！");
            }

        }
    }
}
