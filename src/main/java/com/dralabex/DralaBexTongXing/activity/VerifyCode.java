/*
 * Runs a screen that sends an SMS verification code to the phone number passed in the launching
 * intent, takes a four-character code from the user and checks it with the server before opening
 * the password input screen. onCreate calls initView first, which reads the "phone" and "type"
 * extras, and only then requests the first code. The single countdown timer controls the resend
 * button's label and clickability for 60 seconds after a send. A successful check forwards the
 * phone and type to InuputPswdActivity. The timer is cancelled on back, on successful verification
 * and in onDestroy.
 */
package com.dralabex.DralaBexTongXing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dralabex.DralaBexTongXing.R;
import com.dralabex.DralaBexTongXing.http.OkHttpManager;
import com.dralabex.DralaBexTongXing.utils.ShowToas;
import com.dralabex.DralaBexTongXing.utils.ZWaitDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyCode extends Activity implements  View.OnClickListener, SecurityCodeView.InputCompleteListener {

    private Button backBtn, sendBtn, nextBtn;
    private StringBuffer stringBuffer = new StringBuffer();
    /**
     * Number of digit cells; it sizes the TextViews array, so it must match the four cells looked
     * up in initView.
     */
    private int count = 4;
    private TextView[] TextViews;
    private SecurityCodeView editText;
    private TextView phoneTipView;
    private String myPhone;
    /**
     * 0 selects the reset-password title and 1 the phone-registration title; any other value keeps
     * the layout's title and forwards no type extra.
     */
    private int myType;
    private TextView titleView;
    private MyCountDowmTimer myCountDowmTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_verify_code);

        initView();

        // Relies on initView having already read myPhone from the intent; called earlier, the
        // request would carry a null phone.
        requestSendSmsCode(myPhone);



    }

    private void initView() {
        backBtn = (Button)findViewById(R.id.verify_code_back_button);
        sendBtn = (Button)findViewById(R.id.verify_code_send_btn);
        nextBtn = (Button)findViewById(R.id.verify_code_next_button);
        
        phoneTipView = (TextView)findViewById(R.id.verify_code_phone);
        titleView = (TextView)findViewById(R.id.verify_code_title);

        TextViews = new TextView[count];
        editText = (SecurityCodeView) findViewById(R.id.edit_security_code);

        TextViews[0] = (TextView) findViewById(R.id.item_code_iv1);
        TextViews[1] = (TextView) findViewById(R.id.item_code_iv2);
        TextViews[2] = (TextView) findViewById(R.id.item_code_iv3);
        TextViews[3] = (TextView) findViewById(R.id.item_code_iv4);

        // 60,000 ms in total with 1,000 ms ticks; the label shows whole seconds left, e.g. 42,300
        // ms remaining shows "42 s".
        myCountDowmTimer = new MyCountDowmTimer(60 * 1000, 1000);


        setListener();
        backBtn.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        // Resend stays disabled while the countdown runs. onFinish enables it again, and so does a
        // failed send.
        sendBtn.setClickable(false);
        nextBtn.setOnClickListener(this);
        
        myPhone = getIntent().getStringExtra("phone");
        phoneTipView.setText("验证码已通过短信发送至: " + myPhone);

        // Defaults to 0 when the extra is absent, so the screen falls back to the reset-password
        // title.
        myType = getIntent().getIntExtra("type", 0);
        if (myType == 0) {
            titleView.setText("重置密码");
        } else if (myType == 1) {
            titleView.setText("手机号注册");
        }

    }

    private void setListener() {
        editText.setInputCompleteListener(this);
    }

    @Override
    public void inputComplete() {

    }

    @Override
    public void deleteContent(boolean isDelete) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.verify_code_back_button:
                myCountDowmTimer.cancel();
                finish();
                break;
            case R.id.verify_code_next_button:

                String content = editText.getEditContent();
                // Only a full four-character entry is sent for checking; shorter input does
                // nothing and shows no message.
                if (content.length() == 4) {
                    requestCheckSmsCode(myPhone, editText.getEditContent());
                }

                break;
            case R.id.verify_code_send_btn:
                requestSendSmsCode(myPhone);
                // Starts the countdown right away so the button is locked while the request is in
                // flight; a successful response starts it again.
                myCountDowmTimer.start();
                break;
            default:
                break;
        }
    }

    private void pushToInputPswd() {
        // Stopping the countdown keeps onTick from updating this screen's button after the
        // password screen opens; the button is left ready to resend for a return to this screen.
        myCountDowmTimer.cancel();
        myCountDowmTimer.onFinish();

        Intent intent = new Intent(this, InuputPswdActivity.class);
        intent.putExtra("phone", myPhone);
        // Only types 0 and 1 are forwarded; for any other value the password screen gets no type
        // extra.
        if (myType == 0) {
            intent.putExtra("type", 0);
        } else if (myType == 1) {
            intent.putExtra("type", 1);
        }
        startActivity(intent);
    }


    private void requestSendSmsCode(String phone) {
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        OkHttpManager.getInstance().sendFormDataToService("https://api.company.example/user/sendRegisterSmscode", map, new OkHttpManager.Func2() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // A missing or non-numeric "code" throws JSONException, which is caught and
                    // ignored, so the user then sees no toast.
                    long code = jsonObject.getLong("code");
                    // Code 0 means the code was sent; any other code shows the server's "msg" and
                    // unlocks the button so the user can retry.
                    if (code == 0) {
                        ShowToas.showToast(VerifyCode.this, "短信验证码已发送至你的手机号");
                        myCountDowmTimer.start();

                    } else {
                        ShowToas.showToast(VerifyCode.this, jsonObject.getString("msg"));
                        sendBtn.setClickable(true);
                    }
                } catch (JSONException e) {
                }

            }

            @Override
            public void onFailure(IOException e) {
                ShowToas.showToast(VerifyCode.this, "网络异常");
                sendBtn.setClickable(true);
            }
        });
    }


    private void requestCheckSmsCode(String phone, String smsCode) {
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("smscode", smsCode);
        // The wait dialog is dismissed in both callbacks, so it closes on success, server error
        // and network failure.
        ZWaitDialog.show();
        OkHttpManager.getInstance().sendFormDataToService("https://api.company.example/user/validateRegisterSmscode", map, new OkHttpManager.Func2() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // Dismissed before parsing so the dialog closes even when the response lacks the
                // expected fields.
                ZWaitDialog.dismiss();
                try {
                    long code = jsonObject.getLong("code");
                    if (code == 0) {
                        pushToInputPswd();
                    } else {
                        ShowToas.showToast(VerifyCode.this, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                }

            }

            @Override
            public void onFailure(IOException e) {
                ShowToas.showToast(VerifyCode.this, "网络异常");
                ZWaitDialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops pending ticks so they no longer update the button of a destroyed screen.
        myCountDowmTimer.cancel();
        super.onDestroy();
    }

    /**
     * An inner class rather than a static one, so its callbacks can reach sendBtn.
     */
    class MyCountDowmTimer extends CountDownTimer {
        public MyCountDowmTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            sendBtn.setText("重新发送（" + millisUntilFinished / 1000 + " s）");
            // Re-disabling on every tick keeps the button locked for the whole countdown.
            sendBtn.setClickable(false);

        }

        @Override
        public void onFinish() {
            sendBtn.setText("再次发送验证码");
            sendBtn.setClickable(true);
            sendBtn.setPressed(true);

        }
    }

}
