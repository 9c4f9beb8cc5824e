// Stand-in for LeanCloud's setup: the "cloud" is the in-process store in AVObject; this keeps
// the app id and the debug-log switch.
package com.avos.avoscloud;

import android.content.Context;
import android.util.Log;

public class AVOSCloud {
    private static volatile boolean debug;

    public static void initialize(Context context, String applicationId, String clientKey) {
        log("initialized for app " + applicationId);
    }

    public static void setDebugLogEnabled(boolean enabled) {
        debug = enabled;
    }

    static void log(String msg) {
        if (debug) {
            Log.d("AVOSCloud", msg);
        }
    }
}
