/*
 * Collects a four-character SMS code for the phone number passed in the launching intent, asks the
 * server to send that code as soon as the screen is created, and checks it when the next button is
 * tapped. A 60-second countdown keeps the resend button disabled between sends. Once the server
 * accepts the code, the type extra picks what follows. Type 0 posts the phone as the user's new
 * number and, on success, writes it into the shared Global info and returns to the settings
 * screen. Type 1 opens the password screen for that same phone.
 */
package com.dralabex.DralaBexTongXing.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.dralabex.DralaBexTongXing.R;
import com.dralabex.DralaBexTongXing.http.OkHttpManager;
import com.dralabex.DralaBexTongXing.utils.Global;
import com.dralabex.DralaBexTongXing.utils.ShowToas;
import com.dralabex.DralaBexTongXing.utils.ZWaitDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AlterInputCodeActivity extends AppCompatActivity implements View.OnClickListener, SecurityCodeView.InputCompleteListener {
    private ImageView mBackImg;
    private TextView mCenterTitleTV;
    private Button sendBtn;
    private Button nextBtn;
    private TextView phoneTipView;
    private SecurityCodeView editText;
    /**
     * Limits resends. It is created in initView, started after send requests, and cancelled on
     * back and in onDestroy so that no tick reaches the views after the screen is gone.
     */
    private MyCountDowmTimer myCountDowmTimer;
    private StringBuffer stringBuffer = new StringBuffer();
    private int count = 4;
    private TextView[] TextViews;
    private String inputContent;
    private String myPhone;
    // 0 输入新手机号验证码  1 输入忘记密码验证码
    private int myType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, otherwise Android
        // throws, so this call has to come first.
        initWindowInfo();
        setContentView(R.layout.activity_alter_input_code);
        initData();
        initView();
        // A code is requested on open, so the user gets an SMS without tapping send. myPhone must
        // already be set by initData and the views by initView, because the callbacks touch
        // sendBtn and the timer.
        requestSendSmsCode(myPhone);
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
        myPhone = getIntent().getStringExtra("phone");
        // A missing type defaults to 0, the phone-change path.
        myType = getIntent().getIntExtra("type",0);
    }

    private void initView(){
        mBackImg = (ImageView) findViewById(R.id.nav_back_img);
        mCenterTitleTV = (TextView)findViewById(R.id.nav_center_title);
        mBackImg.setOnClickListener(this);

        sendBtn = (Button) findViewById(R.id.verify_code_send_btn);
        nextBtn = (Button) findViewById(R.id.verify_code_next_button);
        phoneTipView = (TextView)findViewById(R.id.verify_code_phone);

        TextViews = new TextView[4];
        editText = (SecurityCodeView)findViewById(R.id.edit_security_code);
        TextViews[0] = (TextView)findViewById(R.id.item_code_iv1);
        TextViews[1] = (TextView)findViewById(R.id.item_code_iv2);
        TextViews[2] = (TextView)findViewById(R.id.item_code_iv3);
        TextViews[3] = (TextView)findViewById(R.id.item_code_iv4);
        // 60000 ms in 1000 ms steps gives one tick per second for one minute.
        myCountDowmTimer = new MyCountDowmTimer(60000, 1000);

        setListener();

        sendBtn.setOnClickListener(this);
        // Send starts disabled because onCreate already sends a code. It is re-enabled by the
        // timer's onFinish or by a failed send.
        sendBtn.setClickable(false);

        nextBtn.setOnClickListener(this);

        phoneTipView.setText("验证码已通过短信发送至: "+myPhone);
    }

    private void setListener(){
        editText.setInputCompleteListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.nav_back_img:
                myCountDowmTimer.cancel();
                finish();
                break;
            case R.id.verify_code_send_btn:
                requestSendSmsCode(myPhone);
                // Starting the timer here disables the button on its first tick, before the
                // response arrives. A successful response then starts it again from a full minute.
                myCountDowmTimer.start();
                break;
            case R.id.verify_code_next_button:
                // Codes shorter than four characters are ignored silently, with no request and no
                // message.
                if(editText.getEditContent().length()==4){
                    requestCheckSmsCode(myPhone,editText.getEditContent());
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        myCountDowmTimer.cancel();
        super.onDestroy();
    }

    class MyCountDowmTimer extends CountDownTimer {
        public MyCountDowmTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 45300 ms left shows 45 s.
            sendBtn.setText("重新发送（" + millisUntilFinished / 1000 + " s）");
            sendBtn.setClickable(false);
        }
        @Override
        public void onFinish() {
            sendBtn.setText("再次发送验证码");
            // The button becomes usable again only once the full minute has run out.
            sendBtn.setClickable(true);
            sendBtn.setPressed(true);
        }
    }

    @Override
    public void deleteContent(boolean isDelete) {
    }

    @Override
    public void inputComplete() {

    }
    /**
     * Keeps the cached user, login and registration info in step with the new number. mUserInfo is
     * written without a null check, so it must be set before this runs, while the other two are
     * skipped when null.
     */
    private void handleAlterPhoneSuccess(){
        Global.mUserInfo.put("phone",myPhone);
        try{
            if (Global.mLoginInfo!=null){
                Global.mLoginInfo.put("phone",myPhone);
            }
            if (Global.mRegistInfo!=null){
                Global.mRegistInfo.put("phone",myPhone);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        popToSettingHome();
    }

    private void handleOnSuccessCheckCode(){
        // 0 changes the phone and 1 goes on to set a password. Any other value does nothing after
        // a valid code.
        if (myType == 0){
            requestAlterPhone();
        }else if (myType == 1){
            pushToInputPswd();
        }
    }

    private void popToSettingHome() {
        // RESULT_OK reaches a caller that started this screen for a result. CLEAR_TOP closes the
        // screens stacked above an existing SystemSettingActivity in the task, this one included.
        setResult(RESULT_OK);
        Intent intent = new Intent(this, SystemSettingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void pushToInputPswd(){
        Intent intent = new Intent(this,AlterInputPswdActivity.class);
        intent.putExtra("phone",myPhone);
        startActivity(intent);
    }

    private void requestSendSmsCode(String phone) {
        Map<String, String> postData = new HashMap<String, String>();
        postData.put("phone",phone);
        OkHttpManager.getInstance().sendFastJsonFormDataToService("https://api.service.example/user/sendRegisterSmscode", postData, new OkHttpManager.FastJsonFunc() {
            @Override
            public void onResponse(JSONObject response) {
                try{
                    // getLong returns null when code is missing, and the equals check then falls
                    // to the else branch, so only an explicit 0 counts as success.
                    if(Long.valueOf(0).equals(response.getLong("code"))){
                        ShowToas.showToast(AlterInputCodeActivity.this,"短信验证码已发送至你的手机号");
                        myCountDowmTimer.start();
                    }else{
                        ShowToas.showToast(AlterInputCodeActivity.this,response.getString("msg"));
                        // Re-enables send so the user can retry at once instead of waiting for the
                        // timer.
                        sendBtn.setClickable(true);
                    }
                }catch (JSONException e){

                }
            }

            @Override
            public void onFailure(IOException e) {
                ShowToas.showToast(AlterInputCodeActivity.this,"网络异常");
                sendBtn.setClickable(true);
            }
        });
    }

    private void requestCheckSmsCode(String phone,String code) {
        Map<String, String> postData = new HashMap<String, String>();
        postData.put("phone",phone);
        postData.put("smscode",code);
        // The wait dialog is dismissed in both callbacks, before any parsing, so each response or
        // failure closes it.
        ZWaitDialog.show();
        OkHttpManager.getInstance().sendFastJsonFormDataToService("https://api.service.example/user/validateRegisterSmscode", postData, new OkHttpManager.FastJsonFunc() {
            @Override
            public void onResponse(JSONObject response) {
                ZWaitDialog.dismiss();
                try{
                    if(Long.valueOf(0).equals(response.getLong("code"))){
                        handleOnSuccessCheckCode();
                    }else{
                        ShowToas.showToast(AlterInputCodeActivity.this,response.getString("msg"));
                    }
                }catch (JSONException e){

                }
            }

            @Override
            public void onFailure(IOException e) {
                ShowToas.showToast(AlterInputCodeActivity.this,"网络异常");
                ZWaitDialog.dismiss();
            }
        });
    }

    private void requestAlterPhone() {
        Map<String, String> postData = new HashMap<String, String>();
        postData.put("userId",Global.getmUserId());
        // The phone is sent only when non-empty, while userId is always included.
        if (!TextUtils.isEmpty(myPhone)){
            postData.put("phone",myPhone);
        }
        ZWaitDialog.show();
        OkHttpManager.getInstance().sendFastJsonFormDataToService("https://api.service.example/mine/user/info", postData, new OkHttpManager.FastJsonFunc() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("----------",response.toString());
                ZWaitDialog.dismiss();
                try{
                    if(Long.valueOf(0).equals(response.getLong("code"))){
                        ShowToas.showToast(AlterInputCodeActivity.this,"修改成功");
                        handleAlterPhoneSuccess();
                    }else{
                        ShowToas.showToast(AlterInputCodeActivity.this,response.getString("msg"));
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(IOException e) {
                Log.d("----------",e.toString());
                ShowToas.showToast(AlterInputCodeActivity.this,"网络异常");
                ZWaitDialog.dismiss();
            }
        });
    }
}
