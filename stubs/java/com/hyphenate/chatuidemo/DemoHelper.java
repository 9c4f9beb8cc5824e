// Stand-in for the chat demo's helper: holds the settings model for the application context
// given to init(Context), which the Application calls once.
package com.hyphenate.chatuidemo;

import android.content.Context;

public class DemoHelper {
    private static final DemoHelper INSTANCE = new DemoHelper();
    private DemoModel model;

    public static DemoHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        model = new DemoModel(app != null ? app : context);
    }

    public synchronized DemoModel getModel() {
        if (model == null) {
            throw new IllegalStateException("DemoHelper.init(Context) has not been called");
        }
        return model;
    }
}
