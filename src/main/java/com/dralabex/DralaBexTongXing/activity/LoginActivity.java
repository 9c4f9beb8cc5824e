/*
 * Entry screen for phone-number login and third-party sign-in. For a phone, the login button is
 * clickable only while the field has text, the number must match an 11-digit pattern, and the
 * server's checkPhone reply picks the next screen. Code 109 opens the password screen in login
 * mode, code 107 opens code verification in register mode, and any other code shows the server
 * message. Third-party sign-in goes through UMShareAPI: the click calls getPlatformInfo with the
 * listener built in onCreate, and onActivityResult passes the platform result back to the SDK.
 * onComplete sends the returned profile to the third-party login request, and on success the
 * profile is saved, the login data is put into Global, and MainActivity is opened.
 */
package com.dralabex.DralaBexTongXing.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dralabex.DralaBexTongXing.R;
import com.dralabex.DralaBexTongXing.http.OkHttpManager;
import com.dralabex.DralaBexTongXing.utils.Global;
import com.dralabex.DralaBexTongXing.utils.SPHelper;
import com.dralabex.DralaBexTongXing.utils.ShowToas;
import com.dralabex.DralaBexTongXing.utils.ZStringUtils;
import com.dralabex.DralaBexTongXing.utils.ZWaitDialog;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.SocializeUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
    private EditText userName;
    private TextView xieyiLabel;
    private Button wxBtn; // 微信登录
    private Button loginBut;
    /**
     * Progress dialog the auth listener shows while the platform flow runs; initView creates it
     * before initAuthLinseter runs, so it exists whenever the listener fires.
     */
    private ProgressDialog dialog;
    private UMAuthListener authListener;  // 第三方登录

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        initAuthLinseter();
    }

    private void initView() {

        xieyiLabel = (TextView) findViewById(R.id.xieyi_btn);
        userName = (EditText) findViewById(R.id.login_username_edit);
        loginBut = (Button) findViewById(R.id.login_button);
        wxBtn = (Button) findViewById(R.id.login_wx_button);
        xieyiLabel.setOnClickListener(this);
        userName.addTextChangedListener(new MyWatcher());
        loginBut.setOnClickListener(this);
        // Starts unclickable because the field starts empty; MyWatcher switches it on and off as
        // text changes.
        loginBut.setClickable(false);
        wxBtn.setOnClickListener(this);

        // 第三方登录
        dialog = new ProgressDialog(this);

    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_button:  // 登录
                login();
                break;
            case R.id.login_wx_button:
                // 第三方登录
                UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListener);
                break;
            case R.id.xieyi_btn:
                Global.pushToWebActivity(this, "用户服务协议", "http://api.service.example/page/agreement");
                break;
        }

    }

    private void login() {
        // Trimmed, so a number surrounded by spaces still validates.
        String phone = userName.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Log.v("234234","2444444444444");
            ShowToas.showToast(this, "输入手机号为空");
        } else if (!isPhoneNumber(phone)) {
            ShowToas.showToast(this, "手机号码不正确");
        } else {
            // Reached only for a non-empty number that matches isPhoneNumber.
            requestCheckPhone(phone);
        }

    }

    private void requestCheckPhone(String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        ZWaitDialog.show();

        OkHttpManager.getInstance().sendFormDataToService("https://api.service.example/user/checkPhone", params, new OkHttpManager.Func2() {
            @Override
            public void onResponse(JSONObject jsonResult) {
                ZWaitDialog.dismiss();
                Log.v("检验手机号成功", jsonResult.toString());

                try {
                    // org.json's getLong throws if "code" is missing or not numeric, and then no
                    // screen is opened.
                    long code = jsonResult.getLong("code");

                    // 109 已注册  107 未注册
                    if (code == 109) {  // 已注册 直接跳转到登录密码页
                        pushToInputPswd();
                    }else if (code == 107){ // 未注册 发送验证码
                        pushToInputCode();
                    }else {
                        ShowToas.showToast(LoginActivity.this, jsonResult.getString("msg"));
                    }
                } catch (JSONException e) {

                }

            }

            @Override
            public void onFailure(IOException e) {
                ShowToas.showToast(LoginActivity.this,"网络异常");
                ZWaitDialog.dismiss();
            }
        });

    }

    // 调到发送验证码页面
    private void pushToInputCode (){
        // The phone is read again from the field when the response arrives, not taken from the
        // request that was checked.
        String phone = userName.getText().toString().trim();
        Intent intent = new Intent(this, VerifyCode.class);
        intent.putExtra("phone",phone);
        // Type 1 is register mode in the numbering that InuputPswdActivity uses (0 reset, 1
        // register, 2 login).
        intent.putExtra("type",1);
        startActivity(intent);
    }

    // 去完善信息页
    private void pushToRegistComplete () {
        String pswd = ZStringUtils.md5("111111");
        Intent intent = new Intent(this, RegistComplete.class);
        intent.putExtra("phone","13000000000");
        intent.putExtra("pswd",pswd);
        startActivity(intent);
    }

    private void pushToInputPswd (){
        String phone = userName.getText().toString().trim();
        Intent intent = new Intent(this, InuputPswdActivity.class);
        intent.putExtra("phone",phone);
        // Login mode: the password screen shows the forgot button and sends the hash to the login
        // endpoint.
        intent.putExtra("type",2);
        startActivity(intent);

    }



    public static boolean isPhoneNumber(String phoneNumber) {
        // Pattern.matches needs the whole string to match, and the first alternative already
        // accepts any "1" followed by two digits, so this accepts exactly 11 digits starting with
        // 1; "13812345678" passes, while "23812345678" and any 10-digit input fail.
        return Pattern.matches("(1[0-9][0-9]|15[0-9]|18[0-9])\\d{8}", phoneNumber);
    }



    /**
     * Keeps the login button's pressed and clickable state in step with whether the phone field
     * has any text.
     */
    class MyWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any character, even a space, enables the button; trimming and validation happen only
            // in login().
            if (s.length() > 0) {
                //不为空的情况下各种操作
                loginBut.setPressed(true);
                loginBut.setClickable(true);

            } else {
                //为空的情况下各种操作
                loginBut.setPressed(false);
                loginBut.setClickable(false);
            }
        }

    }

    // 第三方登录
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarding the result to UMShareAPI lets the SDK deliver the authorization outcome to
        // authListener.
        super.onActivityResult(requestCode, resultCode, data);
        /**
         * 授权回调
         */
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private void initAuthLinseter() {
        authListener = new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                SocializeUtils.safeShowDialog(dialog);
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                SocializeUtils.safeCloseDialog(dialog);
                ShowToas.showToast(LoginActivity.this, "成功了");
                // Profile fields come from the SDK map under "uid", "name", "gender" and
                // "iconurl"; the uid is sent as the unionid parameter.
                String unionid = map.get("uid");
                String nickName = map.get("name");
                String sex = map.get("gender");
                // Fixed platform value sent with every request from this listener.
                String platform = "1";
                // Gender text maps "男" to "1"; every other value, "女" included, maps to "2".
                if (sex.equals("男")) {
                    sex = "1";
                } else if (sex.equals("女")) {
                    sex = "2";
                } else {
                    sex = "2";
                }

                String picture = map.get("iconurl");
                requestLoginWX(unionid, nickName, picture, platform, sex);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                SocializeUtils.safeCloseDialog(dialog);
                Toast.makeText(LoginActivity.this, "失败：" + throwable.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                SocializeUtils.safeCloseDialog(dialog);
                Toast.makeText(LoginActivity.this, "取消登录", Toast.LENGTH_LONG).show();
            }
        };
    }

    /**
     * Unlike InuputPswdActivity, this does not finish, so the login screen stays below the main
     * screen in the back stack.
     */
    private void pushToMainActivity() {
        Global.loginToECM();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    private void handleSaveSnsInfo(String unionid,String nickName,String picture,String platform,String sex){
        // Profile data goes to its own preferences file, one key per field, each written by a
        // separate putValues call.
        SPHelper spHelper = new SPHelper(MyApplication.getContext(), "remember_sns_file_name");
        SPHelper.ContentValue contentValue = new SPHelper.ContentValue("remember_uid", unionid);
        SPHelper.ContentValue contentValue2 = new SPHelper.ContentValue("remember_nickname", nickName);
        SPHelper.ContentValue contentValue3 = new SPHelper.ContentValue("remember_pic", picture);
        SPHelper.ContentValue contentValue4 = new SPHelper.ContentValue("remember_platform", platform);
        SPHelper.ContentValue contentValue5 = new SPHelper.ContentValue("remember_sex", sex);
        spHelper.putValues(contentValue);
        spHelper.putValues(contentValue2);
        spHelper.putValues(contentValue3);
        spHelper.putValues(contentValue4);
        spHelper.putValues(contentValue5);

    }

    private void handleLoginSNSSuccess(com.alibaba.fastjson.JSONObject object){
        try {
            // Same handling as password login: the response's "data" object is stored in
            // Global.mLoginInfo.
            Global.mLoginInfo = object.getJSONObject("data");

        } catch (com.alibaba.fastjson.JSONException e) {
            e.printStackTrace();
        }
    }


    //请求登录微信
    private void requestLoginWX(String unionid,String nikeName,String picture,String platform,String sex) {
        // The method parameters are captured by the callback below, which reuses them to save the
        // profile after a successful response.
        Map<String, String> params = new HashMap<>();
        params.put("unionid", unionid);
        params.put("nickName", nikeName);
        params.put("picture", picture);
        params.put("platform", platform);
        params.put("sex", sex);
        ZWaitDialog.show();

        OkHttpManager.getInstance().sendFastJsonFormDataToService("https://api.service.example/user/third/login", params, new OkHttpManager.FastJsonFunc() {
            @Override
            public void onResponse(com.alibaba.fastjson.JSONObject jsonResult) {
                ZWaitDialog.dismiss();
                try {
                    // On success the profile is saved, then the login data is stored, then
                    // MainActivity is opened; any other code shows the server message.
                    if (Long.valueOf(0).equals(jsonResult.getLong("code"))) {
                        handleSaveSnsInfo(unionid,nikeName,picture,platform,sex);
                        handleLoginSNSSuccess(jsonResult);
                        pushToMainActivity();
                    } else {
                        ShowToas.showToast(LoginActivity.this, jsonResult.getString("msg"));
                    }
                } catch (com.alibaba.fastjson.JSONException e) {

                }

            }

            @Override
            public void onFailure(IOException e) {
                // Network failure shows a toast and dismisses the wait dialog; the profile is not
                // saved.
                ShowToas.showToast(LoginActivity.this,"网络异常");
                ZWaitDialog.dismiss();
            }
        });
    }

}
