/*
 * Collects a password for the phone number passed in the intent and acts on it according to the
 * "type" extra. Type 0 resets the password on the server and goes back to the login screen, type 1
 * hands the hash to the profile-completion screen, and type 2 logs in and opens the main screen.
 * Input is trimmed, checked to be 6 to 18 characters, then MD5-hashed, and only the hash is passed
 * on. Each request method shows the shared wait dialog before the call, and its callbacks dismiss
 * it on both response and failure.
 */
package com.dralabex.DralaBexTongXing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.dralabex.DralaBexTongXing.R;
import com.dralabex.DralaBexTongXing.http.OkHttpManager;
import com.dralabex.DralaBexTongXing.utils.Global;
import com.dralabex.DralaBexTongXing.utils.PasswordHelp;
import com.dralabex.DralaBexTongXing.utils.ShowToas;
import com.dralabex.DralaBexTongXing.utils.ZStringUtils;
import com.dralabex.DralaBexTongXing.utils.ZWaitDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class InuputPswdActivity extends Activity implements View.OnClickListener {

    private Button backBtn; // 返回
    private Button forgetBtn; //密码框进入忘记密码状态
    private Button doneBtn;
    private EditText editText;
    private TextView myPhoneView;
    private String myPhone;
    /**
     * Mode taken from the "type" extra; a value other than 0, 1 or 2 keeps the layout's default
     * text, and the done button then does nothing after validation.
     */
    private int myType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inuput_pswd);
        initView();
    }

    private void initView (){
        backBtn = (Button) findViewById(R.id.input_pswd_back_button);
        forgetBtn = (Button) findViewById(R.id.input_pswd_forget_btn);
        doneBtn = (Button) findViewById(R.id.input_pswd_login_button);
        myPhoneView = (TextView) findViewById(R.id.input_pswd_phone);
        editText = (EditText) findViewById(R.id.input_pswd_et);

        backBtn.setOnClickListener(this);
        forgetBtn.setOnClickListener(this);
        doneBtn.setOnClickListener(this);

        // 手机号
        myPhone = getIntent().getStringExtra("phone");
        // type 0忘记密码  1注册  2直接登录
        myType = getIntent().getIntExtra("type",0);

        // Reset and register both set a new password, so the forgot button is hidden; only login
        // mode (2) keeps it.
        if (myType == 0 || myType == 1) {
            myPhoneView.setText("请设置手机号 " + myPhone + " 的密码(6~18位)");
            editText.setHint("设置登录密码");
            forgetBtn.setVisibility(View.GONE);
        }else if (myType == 2){
            myPhoneView.setText("请输入手机号 " + myPhone + " 的密码");
            editText.setHint("输入登录密码");
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.input_pswd_back_button: {
                finish();
                break;
            }
            case R.id.input_pswd_forget_btn: {
                pushToInputCode();
                break;
            }
            case R.id.input_pswd_login_button: {
                // Trimmed first, so surrounding spaces do not count toward the limits; for example
                // " abc123 " is accepted as 6 characters.
                String pswd = editText.getText().toString().trim();
                if (TextUtils.isEmpty(pswd)) {
                    ShowToas.showToast(this, "密码不能为空");
                    return;
                }

                // Both bounds are inclusive: 6 and 18 characters pass, 5 and 19 are rejected.
                if (pswd.length() < 6) {
                    ShowToas.showToast(this, "密码不能少于6位");
                    return;
                }

                if (pswd.length() > 18) {
                    ShowToas.showToast(this, "密码不能超过18位");
                    return;
                }

                if (myType == 0) {
                    myPhoneView.setText("请设置手机号 " + myPhone + " 的密码(6~18位)");
                    editText.setHint("设置登录密码");
                    forgetBtn.setVisibility(View.GONE);
                    requestResetPswd(myPhone, ZStringUtils.md5(pswd));
                } else if (myType == 1) {
                    // Registration is not submitted here; RegistComplete receives the phone and
                    // the hashed password.
                    pushToInputNickHeadInfo(myPhone,ZStringUtils.md5(pswd));

                } else if (myType == 2) {
                    requestLogin(myPhone, ZStringUtils.md5(pswd));

                }
                break;
            }
            default:
                break;
        }
    }

    // 重新获取验证码
    private void pushToInputCode(){
        // Reopens code verification in mode 0, the same value this screen uses for reset, carrying
        // the current phone.
        Intent intent = new Intent(this, VerifyCode.class);
        intent.putExtra("phone",myPhone);
        intent.putExtra("type",0);
        startActivity(intent);

    }

    // type == 1 跳转完善信息页面
    private void pushToInputNickHeadInfo(String phone,String pswd) {
        Intent intent = new Intent(this, RegistComplete.class);
        intent.putExtra("phone",phone);
        intent.putExtra("pswd",pswd);
        startActivity(intent);
    }

    private void popToRoot() {
        Intent intent=new Intent(this, LoginActivity.class);
        // CLEAR_TOP together with SINGLE_TOP brings an existing LoginActivity to the front and
        // finishes every activity above it, including this one, instead of creating a new
        // instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }


    private void pushToMainActivity (){
        Global.loginToECM();
        // Finishing before starting MainActivity removes this screen from the back stack, so back
        // from the main screen does not return to the password prompt.
        finish();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    private void handleLoginSuccess(JSONObject object){
        try {
            // Puts the response's "data" object into shared global state; if reading it throws,
            // the previous value stays and the password is still saved below.
            Global.mLoginInfo = object.getJSONObject("data");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 记住登录信息
        String pswd = ZStringUtils.md5(editText.getText().toString().trim());
        PasswordHelp.savePassword(this, myPhone, pswd, true);


    }


    private void requestLogin(String phone,String pswd) {
        Map<String, String> params = new HashMap<>();
        params.put("phone",phone);
        params.put("password",pswd);
        ZWaitDialog.show();

        OkHttpManager.getInstance().sendFastJsonFormDataToService("https://api.service.example/user/findUserByPhoneAndPwd", params, new OkHttpManager.FastJsonFunc() {
            @Override
            public void onResponse(JSONObject jsonResult) {
                ZWaitDialog.dismiss();
                try {
                    // fastjson's getLong returns a boxed Long that is null when "code" is absent;
                    // equals() then gives false, so a missing code takes the error branch instead
                    // of failing on unboxing.
                    if (Long.valueOf(0).equals(jsonResult.getLong("code"))) {
                        handleLoginSuccess(jsonResult);
                        pushToMainActivity();
                    } else {
                        ShowToas.showToast(InuputPswdActivity.this, jsonResult.getString("msg"));
                    }
                } catch (JSONException e) {

                }
            }


            @Override
            public void onFailure(IOException e) {
                ShowToas.showToast(InuputPswdActivity.this,"网络异常");
                ZWaitDialog.dismiss();
            }
        });

    }



    private void requestResetPswd(String phone,String newPswd){
        Map<String, String> params = new HashMap<>();
        params.put("phone",phone);
        params.put("newPwd",newPswd);
        ZWaitDialog.show();

        // This call uses the org.json callback type, so the result is read with org.json and code
        // is compared as a primitive long.
        OkHttpManager.getInstance().sendFormDataToService("https://api.service.example/user/newPwd", params, new OkHttpManager.Func2() {
            @Override
            public void onResponse(org.json.JSONObject jsonResult) {
                ZWaitDialog.dismiss();
                try {
                    if (jsonResult.getLong("code") == 0) {
                        ShowToas.showToast(InuputPswdActivity.this,"重置成功");
                        // Only a code of 0 counts as success; the user is then returned to the
                        // existing login screen.
                        popToRoot();
                    } else {
                        ShowToas.showToast(InuputPswdActivity.this, jsonResult.getString("msg"));
                    }
                } catch (org.json.JSONException e) {

                }
            }

            @Override
            public void onFailure(IOException e) {
                ShowToas.showToast(InuputPswdActivity.this,"网络异常");
                ZWaitDialog.dismiss();
            }
        });
    }
}
