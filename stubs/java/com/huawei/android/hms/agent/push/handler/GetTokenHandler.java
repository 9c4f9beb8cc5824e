// Stand-in for the Huawei HMS agent's push token request handler.
package com.huawei.android.hms.agent.push.handler;

public interface GetTokenHandler {
    void onResult(int rtnCode);
}
