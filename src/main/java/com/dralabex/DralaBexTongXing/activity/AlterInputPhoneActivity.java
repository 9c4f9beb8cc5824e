/*
 * Takes the new phone number for an account and checks locally that it is non-empty and passes
 * LoginActivity.isPhoneNumber. It then asks the server whether the number is already registered.
 * Code 109 means the number is taken and the user stays here. Code 107 moves on to
 * AlterInputCodeActivity with type 0, so the SMS code screen runs the phone-change path. Any other
 * code shows the server's msg.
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
import com.dralabex.DralaBexTongXing.utils.ShowToas;
import com.dralabex.DralaBexTongXing.utils.ZWaitDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AlterInputPhoneActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView mBackImg;
    private TextView mCenterTitleTV;
    private EditText mPhoneET;
    private Button mNextBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindowInfo();
        setContentView(R.layout.activity_alter_input_phone);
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

    }

    private void initView(){
        mBackImg = (ImageView) findViewById(R.id.nav_back_img);
        mCenterTitleTV = (TextView)findViewById(R.id.nav_center_title);
        mPhoneET = (EditText)findViewById(R.id.alter_input_phone);
        mNextBtn = (Button)findViewById(R.id.alter_input_phone_button);

        mBackImg.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.nav_back_img:
                finish();
                break;
            case R.id.alter_input_phone_button:
                RegistComplete.hideSoftKeyboard(mPhoneET,this);
                // The text is trimmed before the checks, so a field holding only spaces counts as
                // empty.
                String phone = mPhoneET.getText().toString().trim();
                if (TextUtils.isEmpty(phone)){
                    ShowToas.showToast(this,"输入手机号为空");
                    return;
                }
                // The format check uses the same LoginActivity function as the login screen, so
                // both accept the same numbers.
                if (!LoginActivity.isPhoneNumber(phone)){
                    ShowToas.showToast(this,"手机号码不正确");
                    return;
                }
                requestGetUserPhoneInfo(phone);
                break;
                default:
                    break;
        }
    }

    private void pushToInputCodeActivity(){
        // Reads and trims the field again rather than taking the checked phone as a parameter. The
        // value passed on is whatever the field holds when the response arrives.
        String phone = mPhoneET.getText().toString().trim();
        Intent intent = new Intent(this,AlterInputCodeActivity.class);
        intent.putExtra("phone",phone);
        // Type 0 tells the code screen to change the phone after the code is verified, instead of
        // opening the password screen.
        intent.putExtra("type",0);
        startActivity(intent);
    }

    private void requestGetUserPhoneInfo(String phone) {
        Map<String, String> postData = new HashMap<String, String>();
        postData.put("phone",phone);
        // Dismissed in both callbacks ahead of any parsing, so the dialog closes whatever the
        // outcome.
        ZWaitDialog.show();
        OkHttpManager.getInstance().sendFastJsonFormDataToService("https://api.service.example/user/checkPhone", postData, new OkHttpManager.FastJsonFunc() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("----------",response.toString());
                ZWaitDialog.dismiss();
                try{
                    // getLongValue yields a primitive, so a missing code reads as 0 and lands in
                    // the last branch with the server's msg.
                    long code = response.getLongValue("code");
                    if(code==109){
                        ShowToas.showToast(AlterInputPhoneActivity.this,"该手机号码已存在");
                    }else if (code == 107){
                        pushToInputCodeActivity();
                    }else{
                        ShowToas.showToast(AlterInputPhoneActivity.this,response.getString("msg"));
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(IOException e) {
                Log.d("----------",e.toString());
                ShowToas.showToast(AlterInputPhoneActivity.this,"网络异常");
                ZWaitDialog.dismiss();
            }
        });
    }
}
