/*
 * Settings screen that shows and edits the message notification options, clears the image cache,
 * and links to phone and password changes, app rating, the user agreement, feedback and logout.
 * initWindowInfo must run before setContentView, and initData before initView, because initView
 * reads the DemoModel to set each switch. Each switch and its surrounding row share one click
 * case, which flips the switch's shown state and writes the new value to the model at once.
 * Turning push off hides the sound and vibration rows. The phone label comes from Global.mUserInfo
 * and is refreshed when the phone-change screen returns RESULT_OK, and the cache size is
 * recomputed on every resume.
 */
package com.dralabex.DralaBexTongXing.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralabex.DralaBexTongXing.R;
import com.dralabex.DralaBexTongXing.presenter.NetworkImageLoadPresenter;
import com.dralabex.DralaBexTongXing.utils.Global;
import com.dralabex.DralaBexTongXing.utils.ShowToas;
import com.dralabex.DralaBexTongXing.utils.ZImageLoader;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.DemoModel;
import com.hyphenate.easeui.widget.EaseSwitchButton;

/**
 * 用户设置
 * 修改手机，修改密码，评分，协议，反馈
 */
public class SystemSettingActivity extends AppCompatActivity implements View.OnClickListener {
    //导航栏
    private ImageView mBackImg;
    private TextView mCenterTitleTV;
    /**
     * Shown states mirror the model's notification, sound and vibrate settings; tapping either the
     * switch or its cell layout toggles the same setting.
     */
    private EaseSwitchButton mPushSwitch,mSoundSwitch,mShakeSwitch;
    private RelativeLayout mPushCelllayout,mSoundCelllayout,mShakeCelllayout;
    /**
     * Dividers that are shown and hidden together with the sound and vibration rows.
     */
    private View mLine1,mLine2;
    private LinearLayout mCacheLayout;
    private TextView mCacheSizeTV;
    private LinearLayout mAlterPhoneLayout,mAlterPswdLayout,mPingFenLayout,mXieYiLayout,mFanKuiLayout,mVersionLayout;
    private TextView mPhoneTV,mVersionTV;
    private Button mLogoutBtn;
    /**
     * Source and store of the notification settings: set in initData, read by initView, and
     * written by onClick.
     */
    private DemoModel settingsModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call has
        // to stay first.
        initWindowInfo();
        setContentView(R.layout.activity_setting);
        // initData must come before initView, because initView dereferences settingsModel.
        initData();
        initView();
    }

    /**
     * 设置状态栏和导航栏
     */
    private void initWindowInfo(){
        // The same no-title feature is requested through the Activity, the AppCompat delegate and
        // the Window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // The layout flags let content draw behind the status and navigation bars, which are
            // then made transparent.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            //设置状态栏颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            // setSystemUiVisibility replaces the flags rather than adding to them, so the layout
            // flags from the Lollipop block are repeated here along with the light-status-bar flag
            // for dark status icons.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

    }

    private void initData(){
        settingsModel = DemoHelper.getInstance().getModel();
    }

    /**
     * Binds views, registers this activity as the listener of every clickable row and switch, then
     * fills in the cache size, phone, version and switch states.
     */
    private void initView(){
        mBackImg = (ImageView) findViewById(R.id.nav_back_img);
        mCenterTitleTV = (TextView) findViewById(R.id.nav_center_title);
        mPushSwitch = (EaseSwitchButton) findViewById(R.id.setting_push_switch);
        mSoundSwitch = (EaseSwitchButton) findViewById(R.id.setting_sound_switch);
        mShakeSwitch = (EaseSwitchButton) findViewById(R.id.setting_shake_switch);
        mPushCelllayout = (RelativeLayout) findViewById(R.id.setting_cell_push);
        mSoundCelllayout = (RelativeLayout) findViewById(R.id.setting_cell_push_sound);
        mShakeCelllayout = (RelativeLayout) findViewById(R.id.setting_cell_push_shake);
        mLine1 = findViewById(R.id.push_line_1);
        mLine2 = findViewById(R.id.push_line_2);
        mCacheLayout = (LinearLayout) findViewById(R.id.setting_cell_huancun);
        mCacheSizeTV = (TextView) findViewById(R.id.setting_cell_huancun_value);
        mAlterPhoneLayout = (LinearLayout) findViewById(R.id.setting_cell_phone);
        mPhoneTV = (TextView) findViewById(R.id.setting_cell_phone_value);
        mAlterPswdLayout =(LinearLayout) findViewById(R.id.setting_cell_pswd);
        mPingFenLayout = (LinearLayout) findViewById(R.id.setting_cell_pingfen);
        mXieYiLayout = (LinearLayout) findViewById(R.id.setting_cell_xieyi);
        mFanKuiLayout = (LinearLayout) findViewById(R.id.setting_cell_fankui);
        mVersionLayout = (LinearLayout) findViewById(R.id.setting_cell_version);
        mVersionTV = (TextView) findViewById(R.id.setting_cell_version_value);
        mLogoutBtn = (Button) findViewById(R.id.setting_logout_btn);

        mBackImg.setOnClickListener(this);
        mLogoutBtn.setOnClickListener(this);
        mCacheLayout.setOnClickListener(this);
        mAlterPhoneLayout.setOnClickListener(this);
        mAlterPswdLayout.setOnClickListener(this);
        mPingFenLayout.setOnClickListener(this);
        mXieYiLayout.setOnClickListener(this);
        mFanKuiLayout.setOnClickListener(this);
        mVersionLayout.setOnClickListener(this);

        mPushSwitch.setOnClickListener(this);
        mSoundSwitch.setOnClickListener(this);
        mShakeSwitch.setOnClickListener(this);
        mPushCelllayout.setOnClickListener(this);
        mSoundCelllayout.setOnClickListener(this);
        mShakeCelllayout.setOnClickListener(this);

        // Initial cache size; onResume sets it again right after creation and on every return to
        // this screen.
        mCacheSizeTV.setText(ZImageLoader.getImageLoader().calculateCacheSize());
        // Global.mUserInfo must already be set when this screen opens; an empty phone shows blank
        // text.
        if (!TextUtils.isEmpty(Global.mUserInfo.getString("phone"))) {
            //展示手机号
            mPhoneTV.setText(Global.mUserInfo.getString("phone"));
        }else{
            mPhoneTV.setText("");
        }
        mVersionTV.setText("版本号" + MyApplication.packageVerName());
        // The sound and vibration rows and their dividers are visible only while notifications are
        // on, and onClick keeps the same rule when push is toggled.
        if(settingsModel.getSettingMsgNotification()){
            mPushSwitch.openSwitch();
            mSoundCelllayout.setVisibility(View.VISIBLE);
            mShakeCelllayout.setVisibility(View.VISIBLE);
            mLine1.setVisibility(View.VISIBLE);
            mLine2.setVisibility(View.VISIBLE);
        }else{
            mPushSwitch.closeSwitch();
            mSoundCelllayout.setVisibility(View.GONE);
            mShakeCelllayout.setVisibility(View.GONE);
            mLine1.setVisibility(View.GONE);
            mLine2.setVisibility(View.GONE);
        }
        if(settingsModel.getSettingMsgSound()){
            mSoundSwitch.openSwitch();
        }else{
            mSoundSwitch.closeSwitch();
        }
        if(settingsModel.getSettingMsgVibrate()){
            mShakeSwitch.openSwitch();
        }else{
            mShakeSwitch.closeSwitch();
        }
    }

    @Override
    public void onClick(View v) {
        // One handler serves all registered views and dispatches by view id; the push, sound and
        // shake cases each accept both the cell and its switch.
        switch (v.getId()){
            case  R.id.nav_back_img:
                finish();
                break;
            case R.id.setting_cell_push:
            case R.id.setting_push_switch:
                //支持切换
                if(mPushSwitch.isSwitchOpen()){
                    mPushSwitch.closeSwitch();
                    mSoundCelllayout.setVisibility(View.GONE);
                    mShakeCelllayout.setVisibility(View.GONE);
                    mLine1.setVisibility(View.GONE);
                    mLine2.setVisibility(View.GONE);
                    settingsModel.setSettingMsgNotification(false);
                }else{
                    mPushSwitch.openSwitch();
                    mSoundCelllayout.setVisibility(View.VISIBLE);
                    mShakeCelllayout.setVisibility(View.VISIBLE);
                    mLine1.setVisibility(View.VISIBLE);
                    mLine2.setVisibility(View.VISIBLE);
                    settingsModel.setSettingMsgNotification(true);
                }
                break;
            case R.id.setting_cell_push_sound:
            case R.id.setting_sound_switch:
                //支持切换
                if(mSoundSwitch.isSwitchOpen()){
                    mSoundSwitch.closeSwitch();
                    settingsModel.setSettingMsgSound(false);
                }else{
                    mSoundSwitch.openSwitch();
                    settingsModel.setSettingMsgSound(true);
                }
                break;
            case R.id.setting_cell_push_shake:
            case R.id.setting_shake_switch:
                //支持切换
                if(mShakeSwitch.isSwitchOpen()){
                    mShakeSwitch.closeSwitch();
                    settingsModel.setSettingMsgVibrate(false);
                }else{
                    mShakeSwitch.openSwitch();
                    settingsModel.setSettingMsgVibrate(true);
                }
                break;
            case R.id.setting_cell_huancun:
                NetworkImageLoadPresenter imageLoader = ZImageLoader.getImageLoader();
                // The size from this first call is discarded; the label shows the size computed
                // after cleanCacheAll.
                imageLoader.calculateCacheSize();
                imageLoader.cleanCacheAll();
                String cacheSize = imageLoader.calculateCacheSize();
                mCacheSizeTV.setText(cacheSize);
                ShowToas.showToast(this,"已清除");
                break;
            case R.id.setting_cell_phone:
                pushToaAlterPhoneActivity();
                break;
            case R.id.setting_cell_pswd:
                // A password can only be set once a phone exists, because the code screen is given
                // the phone from Global.mUserInfo.
                if(TextUtils.isEmpty(Global.mUserInfo.getString("phone"))){
                    ShowToas.showToast(this,"您未设置手机号，请您先设置手机号再设置密码");
                }else{
                    pushToInputCodeActivity();
                }
                break;
            case R.id.setting_cell_pingfen:
                goToStore();
                break;
            case R.id.setting_cell_xieyi:
                Global.pushToWebActivity(this,"用户服务协议","http://api.sample-app.example/page/agreement");
                break;
            case R.id.setting_cell_fankui:
                //用户反馈
                Global.pushToSingleChatActivity(this,"1");
                break;
            case R.id.setting_logout_btn:
                //注销
                Global.loginOut();
                MyApplication.finishAllActivity();
                startActivity(new Intent(getApplicationContext(),LoginActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 更换手机
     */
    private static final int Alter_Phone_Result_Tag = 1000;
    /**
     * Started for a result with request code Alter_Phone_Result_Tag (1000), so onActivityResult
     * can refresh the shown phone.
     */
    private void pushToaAlterPhoneActivity() {
        Intent intent = new Intent(this,AlterInputPhoneActivity.class);
        startActivityForResult(intent, Alter_Phone_Result_Tag);
    }

    /**
     * 设置密码
     */
    private void pushToInputCodeActivity() {
        String phone = Global.mUserInfo.getString("phone");
        // Passes the current phone and type 1 to the code screen; it is started without a result,
        // so nothing here is refreshed after it closes.
        Intent intent = new Intent(this,AlterInputCodeActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("type",1);
        startActivity(intent);
    }

    /**
     * 评分
     */
    public static void goToStore() {
        // The application context is used so the method can be static; starting an activity from a
        // non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        final Context context = MyApplication.getContext();
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            ShowToas.showToast(context, "您的手机还没有安装任何安装安装应用市场");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the phone-change screen updates the label, which reads the
        // phone from Global.mUserInfo rather than from the returned Intent.
        if(requestCode == Alter_Phone_Result_Tag && resultCode == Activity.RESULT_OK){
            mPhoneTV.setText(Global.mUserInfo.getString("phone"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputed on every resume, so the label reflects cache changes made while the user was
        // on another screen.
        mCacheSizeTV.setText(ZImageLoader.getImageLoader().calculateCacheSize());
    }
}
