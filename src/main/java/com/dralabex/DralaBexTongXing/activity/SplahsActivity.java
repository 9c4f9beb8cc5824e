/*
 * Launch screen that connects the push service, checks storage permissions and then tries to log
 * the user in automatically before handing off to the main or login screen. Every path ends in
 * openActivity, which runs handleAutoLogin: permissions already held, granted, refused, or a
 * cancelled request all lead there. A saved phone and password take priority over a remembered
 * third-party account, and with neither the login screen opens at once. Each server reply either
 * stores the returned data in Global.mLoginInfo and moves to MainActivity, or shows a message and
 * falls back to LoginActivity, finishing this screen in both cases.
 */
package com.dralabex.DralaBexTongXing.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.dralabex.DralaBexTongXing.R;
import com.dralabex.DralaBexTongXing.http.OkHttpManager;
import com.dralabex.DralaBexTongXing.utils.Global;
import com.dralabex.DralaBexTongXing.utils.PasswordHelp;
import com.dralabex.DralaBexTongXing.utils.SPHelper;
import com.dralabex.DralaBexTongXing.utils.ShowToas;
import com.dralabex.DralaBexTongXing.utils.ZWaitDialog;
import com.hyphenate.chatuidemo.HMSPushHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 启动页面
 */
public class SplahsActivity extends Activity {
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult, so
     * results for any other code are handed to the superclass.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        //连接华为推送
        HMSPushHelper.getInstance().connectHMS(this);

        // checkPermission returns true only when read and write are both missing, so a device
        // holding just one of them skips the request and goes straight to auto-login.
        if(checkPermission() == false){
            //已有权限
            openActivity();
        }else if(checkPermission() == true){
            // The login attempt is deferred here and resumes from onRequestPermissionsResult once
            // the user answers the system dialog.
            requestPermissionAndContinue();
        }else{
            openActivity();
        }
    }

    /**
     *  自动登录成功
     */
    private void pushToMainActivity(){
        //登录到环信
        Global.loginToECM();
        // The chat login is started before leaving; finish only schedules this activity to end, so
        // starting MainActivity afterwards still works and keeps the splash out of the back stack.
        finish();
        Intent intent = new Intent(SplahsActivity.this,MainActivity.class);
        startActivity(intent);
    }

    /**
     * 跳转登录界面
     */
    private void pushToLoginActivity(){
        // Finishing first means Back from LoginActivity does not return to this splash screen.
        finish();
        Intent intent = new Intent(SplahsActivity.this,LoginActivity.class);
        startActivity(intent);
    }

    /**
     * 自动登录成功，返回信息初始化
     * @param json
     */
    private void handleLoginSuccess(JSONObject json){
        try {
            // Only the "data" object is kept; if reading it throws, the error is printed,
            // Global.mLoginInfo keeps whatever it held before, and the caller still moves on to
            // MainActivity.
            Global.mLoginInfo = json.getJSONObject("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理是否进行登录验证
     */
    private void handleAutoLogin(){

        //SharedPreferences中是否有账号
        SPHelper spHelper = new SPHelper(MyApplication.getContext(),"remember_sns_file_name");
        // Only rememberUid decides whether the third-party login is tried; the nickname, picture,
        // platform and sex are sent as read, even if they are empty.
        String rememberUid = spHelper.getString("remember_uid");
        String nickname = spHelper.getString("remember_nickname");
        String pic = spHelper.getString("remember_pic");
        String platform = spHelper.getString("remember_platform");
        String sex = spHelper.getString("remember_sex");

        // readPassword returns the phone at index 0 and the password at index 1; both must be
        // non-empty for the phone login, e.g. a saved phone with an empty password falls through
        // to the remembered-uid check.
        String[] acc_pswd = PasswordHelp.readPassword(this);
        String phone = acc_pswd[0];
        String pswd = acc_pswd[1];
        if((!TextUtils.isEmpty(phone))&&(!TextUtils.isEmpty(pswd))){
            //手机号密码不为空
            requestLogin(phone, pswd);
        }else if(!TextUtils.isEmpty(rememberUid)){
            //rememberUid
            requestLoginWX(rememberUid,nickname,pic,platform,sex);

        }else{
            pushToLoginActivity();
        }
    }

    /**
     * 登录接口
     * @param phone
     * @param pswd
     */
    private void requestLogin(String phone,String pswd){
        String loginUrl = "https://api.sample-app.example/user/findUserByPhoneAndPwd";
        Map<String,String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", pswd);
        // The wait dialog is shown before the request and dismissed in both callbacks, before any
        // navigation happens.
        ZWaitDialog.show();
        OkHttpManager.getInstance().sendFastJsonFormDataToService(loginUrl, params, new OkHttpManager.FastJsonFunc() {
            @Override
            public void onResponse(JSONObject json) {
                Log.d("自动登录结果", json.toString());
                ZWaitDialog.dismiss();
                try {
                    Long code = json.getLong("code");
                    // Long.equals compares the boxed values, so only a code of 0 counts as
                    // success; any other code, or a null one, shows the server's msg and falls
                    // back to the login screen.
                    if(Long.valueOf(0).equals(code)){
                        //成功
                        handleLoginSuccess(json);
                        pushToMainActivity();
                    }else{
                        String msg = json.getString("msg");
                        ShowToas.showToast(SplahsActivity.this,msg);
                       pushToLoginActivity();
                    }
                } catch (JSONException e) {
                    // A reply whose code or msg cannot be read is treated as a failed login, so
                    // the splash screen still moves on.
                    pushToLoginActivity();
                }
            }

            @Override
            public void onFailure(IOException e) {
                // A network failure also falls back to the login screen, so the splash screen does
                // not stay open.
                ShowToas.showToast(SplahsActivity.this,"网络异常");
                ZWaitDialog.dismiss();
                pushToLoginActivity();
            }
        });

    }

    /**
     * 第三方登录
     * @param unionid
     * @param nickName
     * @param picture
     * @param platform
     * @param sex
     */
    private void requestLoginWX(String unionid,String nickName,String picture,String platform,String sex){
        String loginUrl = "https://api.sample-app.example/user/third/login";
        Map<String,String> params = new HashMap<>();
        // Same request and reply handling as requestLogin, but keyed by the remembered unionid
        // plus profile fields; unlike requestLogin, the reply is not logged.
        params.put("unionid", unionid);
        params.put("nickName", nickName);
        params.put("picture", picture);
        params.put("platform",platform);
        params.put("sex", sex);
        ZWaitDialog.show();
        OkHttpManager.getInstance().sendFastJsonFormDataToService(loginUrl, params, new OkHttpManager.FastJsonFunc() {
            @Override
            public void onResponse(JSONObject json) {
                ZWaitDialog.dismiss();
                try {
                    Long code = json.getLong("code");
                    if(Long.valueOf(0).equals(code)){
                        //成功
                        handleLoginSuccess(json);
                        pushToMainActivity();
                    }else{
                        String msg = json.getString("msg");
                        ShowToas.showToast(SplahsActivity.this,msg);
                        pushToLoginActivity();
                    }
                } catch (JSONException e) {
                    pushToLoginActivity();
                }
            }

            @Override
            public void onFailure(IOException e) {
                ShowToas.showToast(SplahsActivity.this,"网络异常");
                ZWaitDialog.dismiss();
                pushToLoginActivity();
            }
        });

    }


    /**
     *
     * @return true表示没有权限，false表示有权限
     */
    private boolean checkPermission(){
        //检测读写权限
        int writePermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both checks must be denied for a true result; e.g. write denied but read granted gives
        // false, so no request is made.
        int readPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        if (writePermission != PackageManager.PERMISSION_GRANTED
                && readPermission != PackageManager.PERMISSION_GRANTED) {
            // 没有读写权限
            return true;
        } else {
            return false;
        }
    }

    private void requestPermissionAndContinue() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat
                .checkSelfPermission(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Both branches make the same request for the two storage permissions; the rationale
            // check only decides whether a log line is written.
            if (ActivityCompat
                    .shouldShowRequestPermissionRationale(
                            this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Log.e("", "permission denied, show dialog");
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE},
                        PERMISSION_REQUEST_CODE);
            } else {
                ActivityCompat.requestPermissions(this,new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE},
                        PERMISSION_REQUEST_CODE);
            }
        } else {
            // Reached when the permissions are held by the time this runs, so auto-login still
            // proceeds without a dialog.
            openActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Empty arrays mean the request was interrupted before the user answered; that case
            // continues to auto-login too.
            if (permissions.length > 0 && grantResults.length > 0) {
                boolean flag = true;
                // flag ends true only if every returned result is granted, but both outcomes call
                // openActivity, so neither blocks the login step.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        flag = false;
                    }
                }
                if (flag) {
                    openActivity();
                } else {
                    //权限获取失败
                    openActivity();

                }
            } else {
                openActivity();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions,
                    grantResults);
        }
    }

    /**
     * 调转链接
     */
    private void openActivity(){
        // Single continuation point after the permission step; each branch that ends the
        // permission handling calls this.
        handleAutoLogin();
    }

}
