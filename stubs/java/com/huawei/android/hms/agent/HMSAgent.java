// Stand-in for the Huawei HMS agent: there is no Huawei service here, so connect and getToken
// answer through their handlers with a non-zero "not available" code.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

public class HMSAgent {
    public static final int NOT_AVAILABLE = -1000;

    public static void init(Application application) {
        Log.d("HMSAgent", "init: no Huawei mobile services on this device");
    }

    public static void connect(Activity activity, ConnectHandler handler) {
        if (handler != null) {
            handler.onConnect(NOT_AVAILABLE);
        }
    }

    public static class Push {
        public static void getToken(GetTokenHandler handler) {
            if (handler != null) {
                handler.onResult(NOT_AVAILABLE);
            }
        }
    }
}
