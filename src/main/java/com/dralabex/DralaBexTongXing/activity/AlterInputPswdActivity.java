/*
 * Sets a password for the phone passed in the launching intent, and is reached from the SMS code
 * screen when its type is 1. The entry is trimmed and must be 6 to 18 characters. It is then
 * hashed with ZStringUtils.md5 and posted with the current userId. When the server answers with
 * code 0, the same hash is written into the shared Global user, login and registration info, and
 * the settings screen is brought back to the top.
 */
package com.dralabex.DralaBexTongXing.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.dralabex.DralaBexTongXing.R;
import com.dralabex.DralaBexTongXing.http.OkHttpManager;
import com.dralabex.DralaBexTongXing.utils.Global;
import com.dralabex.DralaBexTongXing.utils.ShowToas;
import com.dralabex.DralaBexTongXing.utils.ZStringUtils;
import com.dralabex.DralaBexTongXing.utils.ZWaitDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AlterInputPswdActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView mBackImg;
    private TextView mCenterTitleTV;
    private Button mNextBtn;
    private TextView mTipTV;
    private String myPhone;
    private EditText mPswdET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindowInfo();
        setContentView(R.layout.activity_alter_input_pswd);
        initData();
        initView();
    }

    private void initWindowInfo() {
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        //去掉电池栏同时取消NavigationBar
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            );
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //android6.0以后可以对状态栏文字颜色和图标进行修改
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    private void initData(){
        // Used only in the prompt text. The request identifies the user by userId, not by phone.
        myPhone = getIntent().getStringExtra("phone");
    }

    private void initView(){
        mBackImg = (ImageView) findViewById(R.id.nav_back_img);
        mCenterTitleTV = (TextView)findViewById(R.id.nav_center_title);
        mTipTV = (TextView)findViewById(R.id.input_pswd_phone);
        mPswdET = (EditText)findViewById(R.id.input_pswd_et);
        mNextBtn = (Button)findViewById(R.id.input_pswd_login_button);

        mBackImg.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);

        // A missing extra shows up as the text null in this prompt, because of string
        // concatenation.
        mTipTV.setText("请输入手机号"+myPhone+"的密码");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.nav_back_img:
                finish();
                break;
            case R.id.input_pswd_login_button:
                RegistComplete.hideSoftKeyboard(mPswdET,this);
                // Length is measured after trimming. For example, "  abc12  " becomes 5 characters
                // and is rejected, while 18 characters pass and 19 fail.
                String pswd = mPswdET.getText().toString().trim();
                if (TextUtils.isEmpty(pswd)){
                    ShowToas.showToast(this,"密码为空");
                    return;
                }
                if (pswd.length()<6){
                    ShowToas.showToast(this,"密码不能少于6位");
                    return;
                }
                if (pswd.length()>18){
                    ShowToas.showToast(this,"密码不能超过18位");
                    return;
                }
                requestAlterPswd();
                break;
                default:
                    break;
        }
    }

    /**
     * Hashes the field again, which matches what requestAlterPswd sent as long as the field is
     * unchanged. The cached password is always the hash, not the typed text.
     */
    private void handleAlterPswdSuccess(){
        String pswd = ZStringUtils.md5(mPswdET.getText().toString().trim());
        // Written without a null check, so Global.mUserInfo must exist. The login and registration
        // maps are skipped when null.
        Global.mUserInfo.put("password",pswd);
        try{
            if (Global.mLoginInfo!=null){
                Global.mLoginInfo.put("password",pswd);
            }
            if (Global.mRegistInfo!=null){
                Global.mRegistInfo.put("password",pswd);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        popToSettingHome();
    }

    private void popToSettingHome() {
        // Unlike the phone flow, no result is set here. CLEAR_TOP closes the screens stacked above
        // an existing SystemSettingActivity in the task.
        Intent intent = new Intent(this, SystemSettingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void requestAlterPswd() {
        String pswd = ZStringUtils.md5(mPswdET.getText().toString().trim());
        Map<String, String> postData = new HashMap<String, String>();
        postData.put("userId",Global.getmUserId());
        // The password is added only when the hash is non-empty, while userId is always sent.
        if (!TextUtils.isEmpty(pswd)){
            postData.put("password",pswd);
        }
        ZWaitDialog.show();
        OkHttpManager.getInstance().sendFastJsonFormDataToService("https://api.service.example/mine/user/info", postData, new OkHttpManager.FastJsonFunc() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("----------",response.toString());
                ZWaitDialog.dismiss();
                try{
                    // Only an explicit code of 0 counts as success. A missing code gives null from
                    // getLong and goes to the else branch.
                    if(Long.valueOf(0).equals(response.getLong("code"))){
                        ShowToas.showToast(AlterInputPswdActivity.this,"修改成功");
                        handleAlterPswdSuccess();
                    }else{
                        ShowToas.showToast(AlterInputPswdActivity.this,response.getString("msg"));
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(IOException e) {
                Log.d("----------",e.toString());
                ShowToas.showToast(AlterInputPswdActivity.this,"网络异常");
                ZWaitDialog.dismiss();
            }
        });
    }
}
