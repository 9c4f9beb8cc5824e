/*
 * Closes any wait dialog when this callback activity is destroyed, after the superclass cleanup
 * runs.
 */
package com.dralabex.DralaBexTongXing.wxapi;

import com.dralabex.DralaBexTongXing.utils.ZWaitDialog;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ZWaitDialog.dismiss();
    }

}
