/*
 * Decides once whether Huawei HMS push can be used and gates every later HMS call on that
 * decision. initHMSAgent probes by reflection for the HMS push class and reads the
 * ro.build.version.emui system property. Only when both succeed and the value is non-empty does it
 * set the flag and initialize HMSAgent. connectHMS and getHMSPushToken do nothing while the flag
 * is false, so initHMSAgent must run first. Both of those methods only log the result codes from
 * their asynchronous callbacks.
 */
package com.hyphenate.chatuidemo;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.hyphenate.util.EMLog;

import java.lang.reflect.Method;

public class HMSPushHelper {

    private static HMSPushHelper instance;
    //华为hms push配置开关
    private boolean isUseHMSPush = false;

    private HMSPushHelper() {

    }

    /**
     * Lazily creates the single instance on first call, so the flag set by initHMSAgent is seen by
     * later callers of getInstance.
     */
    public static HMSPushHelper getInstance() {
        if(instance == null) {
            instance = new HMSPushHelper();
        }
        return instance;
    }
    //初始化华为hms push，仅在存在HMS push sdk且为EMUI系统时启用

    public void initHMSAgent(Application application) {
        Log.e("HWHMSPush", "111");
        try {
            // When the HMS push SDK is not on the classpath, this throws ClassNotFoundException,
            // the catch below runs, and the flag stays false.
            Class<?> target = Class.forName("com.huawei.hms.support.api.push.HuaweiPush");
            if (target != null) {
                Log.e("HWHMSPush", "222");
                // SystemProperties is not public API, so its static get(String) is reached by
                // reflection; the receiver passed to invoke is ignored for a static method.
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getDeclaredMethod("get", String.class);
                String emuiStr = (String) get.invoke(c, "ro.build.version.emui");
                Log.e("HWHMSPush", "1234"+emuiStr);
                // A null or empty property means a non-EMUI system, and HMS stays disabled.
                if (!TextUtils.isEmpty(emuiStr)) {
                    Log.e("HWHMSPush", "可以初始化华为推送");
                    EMLog.e("HWHMSPush", "huawei hms push is available!");
                    // The flag is set before HMSAgent.init, so it is already true when init runs.
                    isUseHMSPush = true;
                    HMSAgent.init(application);
                } else {
                    Log.e("HWHMSPush", "不能初始化华为推送");
                    EMLog.e("HWHMSPush", "huawei hms push is unavailable!");
                }
            }else{
                Log.e("HWHMSPush", "555");
                EMLog.e("HWHMSPush", "no huawei hms push sdk or mobile is not a huawei phone");
            }
        } catch (Exception e) {
            Log.e("HWHMSPush", "initHMSAgent 异常");
            EMLog.e("HWHMSPush", "no huawei hms push sdk or mobile is not a huawei phone");
        }
    }

    //连接华为hms push

    public void connectHMS(Activity activity) {
        Log.e("HWHMSPush", "connectHMS");
        if(isUseHMSPush) {
            Log.e("HWHMSPush", "connectHMS_true");
            // The connect result code is only logged; no retry or state change follows from it.
            HMSAgent.connect(activity, new ConnectHandler() {

                @Override
                public void onConnect(int rst) {
                    Log.e("HWHMSPush", "huawei hms push connect result code:"+rst);
                    EMLog.e("HWHMSPush", "huawei hms push connect result code:"+rst);
                }
            });
        }
    }

    //获取华为hms push token，在初始化成功后进行调用

    public void getHMSPushToken() {
        Log.e("HWHMSPush", "getHMSPushToken");
        if(isUseHMSPush) {
            Log.e("HWHMSPush", "getHMSPushToken_true");
            // The handler receives only a return code; the token itself is not passed to it.
            HMSAgent.Push.getToken(new GetTokenHandler() {

                @Override
                public void onResult(int rtnCode) {
                    Log.e("HWHMSPush", "get huawei hms push token result code:"+rtnCode);
                    EMLog.d("HWHMSPush", "get huawei hms push token result code:"+rtnCode);
                }
            });
        }
    }

    public boolean isUseHMSPush() {
        return isUseHMSPush;
    }
}
