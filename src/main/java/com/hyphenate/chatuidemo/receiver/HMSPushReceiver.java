/*
 * Receives Huawei push callbacks and forwards a usable push token to the chat server through
 * EMClient. The other overrides call PushReceiver first and then only log.
 */
package com.hyphenate.chatuidemo.receiver;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.huawei.hms.support.api.push.PushReceiver;
import com.hyphenate.chat.EMClient;
import com.hyphenate.util.EMLog;

public class HMSPushReceiver extends PushReceiver {

    private static final String TAG = "HMSPushReceiver";

    /**
     * 接收华为 push token信息，通过环信sdk 注册华为push token 信息
     */
    @Override
    public void onToken(Context context, String pushToken, Bundle extras) {
        Log.e("华为_push_token_1:\n", String.valueOf(pushToken));
        // A null or empty token is logged as a failed registration and nothing is sent to the
        // server.
        if (null != pushToken && !"".equals(pushToken)) {
            Log.e("华为_push_token_2:\n", pushToken);
            EMLog.d("HWHMSPush", "register huawei hms push token success token:" + pushToken);
            // The token is registered together with the app id string passed as the first
            // argument.
            EMClient.getInstance().sendHMSPushTokenToServer("YOUR_HMS_APP_ID",pushToken);
        } else {
            EMLog.e("HWHMSPush", "register huawei hms push token fail!");
            Log.e("华为_push_token_3:\n", "错误了呀");
        }
    }

    /**
     * 接收华为token
     */
    @Override
    public void onToken(Context context, String pushToken) {
        // Calls the base handling first, then logs the token.
        super.onToken(context, pushToken);
        Log.d("华为_push_token_4:\n", pushToken);
    }

    /**
     * 接收华为push事件
     */
    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle bundle) {
        super.onEvent(context, event, bundle);
        // Calls the base handler first, then logs the event.
        Log.d("华为_onEvent-:\n", event.toString());
    }

    /**
     * 判断PUSH通道是否已经连接上华为服务器
     */
    @Override
    public void onPushState(Context context, boolean b) {
        // The boolean reports whether the push channel is connected to the server.
        super.onPushState(context, b);
        Log.d("华为_onPushState-:\n", String.valueOf(b));
    }

}
