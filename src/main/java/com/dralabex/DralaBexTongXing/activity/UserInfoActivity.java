/*
 * Shows a user's profile page and, for other users, lets the viewer add them as a contact or open
 * a chat. The launching Intent supplies the user id, nick and avatar, which are shown at once with
 * placeholder fields. A form request then fetches the full profile into mUserInfo and repaints the
 * views. After that succeeds, a second request checks contact status, and its answer drives the
 * add button through reloadContactStatus. When the id is the current user's own, the toolbar is
 * hidden and the right icon opens an edit screen; a RESULT_OK from that screen triggers a fresh
 * profile fetch.
 */
package com.dralabex.DralaBexTongXing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.dralabex.DralaBexTongXing.R;
import com.dralabex.DralaBexTongXing.http.OkHttpManager;
import com.dralabex.DralaBexTongXing.utils.Global;
import com.dralabex.DralaBexTongXing.utils.ShowToas;
import com.dralabex.DralaBexTongXing.utils.ZWaitDialog;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class UserInfoActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView mBackImg;
    private TextView mCenterTitleTV;
    private ImageView mJuBaoImg;
    private ImageView mHeadImg;
    private ImageView mSexImg;
    private TextView mNickText;
    private TextView mAgeText;
    private TextView mAuthText;
    private TextView mAboutTipText;
    private TextView mAboutContetText;
    private Button mAddContancBtn;
    private Button mSendBtn;
    private LinearLayout mToolBar;
    /**
     * Taken from the "userid" extra. The launching Intent must carry it, because equals is called
     * on it in several places to compare it with Global.getmUserId() and detect the viewer's own
     * profile.
     */
    private String paramUserId;
    private String paramNick;
    private String paramAvatar;
    /**
     * Only reloadContactStatus changes this after initData, so the flag and the add button's state
     * stay in step.
     */
    private boolean mIsContact;

    /**
     * The "data" object of the last successful profile response. It is null until then, so
     * reloadAllViewInfo does nothing before the first success.
     */
    private JSONObject mUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features have to be requested before
        // content is added.
        initWindowInfo();
        setContentView(R.layout.activity_user_info);
        // Must run before initView, which reads paramUserId, paramNick and paramAvatar.
        initData();
        initView();
        // The placeholder values set by initView stay visible until this request answers.
        requestUserInfo(paramUserId);
    }

    private void initWindowInfo() {
        //设置全屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // On Lollipop and above, the bars become transparent and the content is laid out
        // underneath them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN表示会让应用的主体内容占用系统状态栏的空间
            // View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION表示会让应用的主体内容占用系统导航栏的空间
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // 虽然状态栏及导航栏都透明了，但我们也不需要系统给我们进行填充内容
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        // setSystemUiVisibility replaces the earlier flags rather than adding to them. This call
        // repeats the same layout flags and adds LIGHT_STATUS_BAR, so the status bar icons are
        // drawn dark.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    private void initData() {
        paramUserId = getIntent().getStringExtra("userid");
        paramNick = getIntent().getStringExtra("nick");
        paramAvatar = getIntent().getStringExtra("avatar");
        // Starting as false leaves the button enabled as "+联系人" until isExistContacts answers.
        mIsContact = false;
    }

    private void initView() {
        mBackImg = (ImageView)findViewById(R.id.nav_back_img);
        mCenterTitleTV = (TextView)findViewById(R.id.nav_center_title);
        mJuBaoImg = (ImageView)findViewById(R.id.nav_right_img);
        mHeadImg = (ImageView)findViewById(R.id.user_info_head_img);
        mNickText = (TextView)findViewById(R.id.user_info_nick);
        mSexImg = (ImageView)findViewById(R.id.user_sex_img);
        mAgeText = (TextView)findViewById(R.id.user_info_age);
        mAuthText = (TextView)findViewById(R.id.user_info_auth);
        mAboutTipText = (TextView)findViewById(R.id.user_about_me_tip);
        mAboutContetText = (TextView)findViewById(R.id.user_about_me_content);
        mToolBar = (LinearLayout)findViewById(R.id.user_info_tool_bar);
        mAddContancBtn = (Button)findViewById(R.id.user_info_add_btn);
        mSendBtn = (Button)findViewById(R.id.user_info_send_btn);

        mBackImg.setOnClickListener(this);
        mJuBaoImg.setOnClickListener(this);
        mAddContancBtn.setOnClickListener(this);
        mSendBtn.setOnClickListener(this);

        // The Intent's avatar is shown immediately; reloadAllViewInfo may replace it later with
        // the server's "pic".
        if (!TextUtils.isEmpty(paramAvatar)){
            Picasso.with(this).load(paramAvatar).into(mHeadImg);
        }

        if (paramUserId.equals(Global.getmUserId())){
            //是自己
            mToolBar.setVisibility(View.GONE);
            mCenterTitleTV.setText("我的主页");
            mAboutTipText.setText("关于我");
            // The right nav icon is turned into an edit icon; onClick sends nav_right_img clicks
            // to UserInfoEditActivity.
            mJuBaoImg.setImageResource(R.drawable.mycenter_edit3x);
            mJuBaoImg.setVisibility(View.VISIBLE);
        }else{
            // For example, nick "Ann" gives the title "Ann的主页".
            mCenterTitleTV.setText(paramNick+"的主页");
            mAboutTipText.setText("关于他");
        }

        mNickText.setText(paramNick);
        // These dashes and "无" are placeholders until the profile response fills real values.
        mAgeText.setText("-");
        mAuthText.setText("-");
        mAboutContetText.setText("无");

        WindowManager w = getWindowManager();
        Point outSize = new Point();
        w.getDefaultDisplay().getSize(outSize);

        // Applies the initial false state so the button text and enabled state match mIsContact.
        reloadContactStatus(mIsContact);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.nav_back_img:
                this.finish();
                break;
            case R.id.nav_right_img:
                // Request code 100 is matched in onActivityResult to trigger a refetch.
                startActivityForResult(new Intent(this, UserInfoEditActivity.class), EditUserInfo_Result_Success_Tag);
                break;
            case R.id.user_info_add_btn:
                ShowToas.showToast(this,"添加联系人");

                // The guard skips a second add request when the user is already a contact.
                if (!mIsContact) { //不是联系人 先添加 再更新 按钮状态
                    requestAddContactInfo(paramUserId);
                }
                break;
            case R.id.user_info_send_btn:
                Global.pushToSingleChatActivity(this, paramUserId);
                break;
        }
    }

    /**
     * Overwrites the placeholders with server values. A sex of 1 selects the man icon and "他"; any
     * other value selects the woman icon and "她".
     */
    private void reloadAllViewInfo(){
        if (mUserInfo != null){
            int usex = mUserInfo.getInteger("sex").intValue();
            if (usex == 1){
                mSexImg.setImageResource(R.drawable.mycenter_man3x);
            }else {
                mSexImg.setImageResource(R.drawable.mycenter_woman3x);
            }

            if (!TextUtils.isEmpty(mUserInfo.getString("pic"))){
                Picasso.with(this).load(mUserInfo.getString("pic")).into(mHeadImg);
            }

            // The own-profile check is repeated because this runs again after each refetch,
            // including after an edit.
            if (paramUserId.equals(Global.getmUserId())){

                //是自己
                mToolBar.setVisibility(View.GONE);
                mCenterTitleTV.setText("我的主页");
                mAboutTipText.setText("关于我");
            }else{
                // The title now uses the server's nickName instead of the Intent's nick.
                mCenterTitleTV.setText(mUserInfo.getString("nickName")+"的主页");
                if (mUserInfo.getInteger("sex")==1)
                    mAboutTipText.setText("关于他");
                else mAboutTipText.setText("关于她");
            }

            mNickText.setText(mUserInfo.getString("nickName"));
            mAgeText.setText(String.valueOf(mUserInfo.getInteger("age")));
            // The verification label depends only on whether realName is empty.
            if (TextUtils.isEmpty(mUserInfo.getString("realName"))){
                mAuthText.setText("未实名认证");
            }else{
                mAuthText.setText("已实名认证");
            }
            if (TextUtils.isEmpty(mUserInfo.getString("aboutme"))){
                mAboutContetText.setText("无");
            }else{
                mAboutContetText.setText(mUserInfo.getString("aboutme"));
            }
        }




    }

    /**
     * The only path that updates both the flag and the button. The contact state shows a disabled
     * "已添加" button, so the add request can't be repeated.
     */
    private void reloadContactStatus(boolean isC){
        this.mIsContact = isC;
        if (mIsContact) {
            mAddContancBtn.setEnabled(false);
            mAddContancBtn.setText("已添加");
        }else{
            mAddContancBtn.setEnabled(true);
            mAddContancBtn.setText("+联系人");
        }
    }

    public static final int EditUserInfo_Result_Success_Tag = 100;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A canceled edit, or any other request code, leaves the shown data as it is.
        if (requestCode == EditUserInfo_Result_Success_Tag && resultCode == Activity.RESULT_OK){
            requestUserInfo(paramUserId);
        }
    }
//第三方我加用户 个人详情里面的加入通讯录
    private void requestAddContactInfo(String userid){
        final Map<String, String> formInfo = new HashMap<String, String>();
        // The current user is the owner, and the shown user is the contact to add.
        formInfo.put("userId", Global.getmUserId());
        formInfo.put("contactsUserId", userid);
        //请求中
        ZWaitDialog.show();
        OkHttpManager.getInstance().sendFastJsonFormDataToService("https://api.chat-service.example/im/addUserContacts", formInfo, new OkHttpManager.FastJsonFunc() {
            @Override
            public void onResponse(JSONObject fastJsonObj) {
                Log.d("----------", fastJsonObj.toString());
                ZWaitDialog.dismiss();

                try {
                    // Boxed comparison: a missing "code" gives null, which counts as failure and
                    // shows the server's msg.
                    if (Long.valueOf(0).equals(fastJsonObj.getLong("code"))){
                        //添加成功
                        ShowToas.showToast(UserInfoActivity.this, "已添加至您的联系人列表");
                        // On success the button switches to the added state directly, without
                        // asking isExistContacts again.
                        reloadContactStatus(true);
                    }else{
                        //失败
                        ShowToas.showToast(UserInfoActivity.this, fastJsonObj.getString("msg"));
                    }
                } catch (JSONException e) {
                    // Parse errors are only printed; the dialog has already been dismissed above.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(IOException err) {
                //网络异常
                Log.d("----------", err.toString());
                ShowToas.showToast(UserInfoActivity.this, "网络异常");
                ZWaitDialog.dismiss();
            }
        });
    }
    //请求用户详细资料
    private void requestUserInfo(String userid){
        final Map<String, String> formInfo = new HashMap<String, String>();
        formInfo.put("userId", userid);
        //请求中
        ZWaitDialog.show();
        OkHttpManager.getInstance().sendFastJsonFormDataToService("https://api.chat-service.example/mine/user/info/get", formInfo, new OkHttpManager.FastJsonFunc() {
            @Override
            public void onResponse(JSONObject fastJsonObj) {
                Log.d("----------", fastJsonObj.toString());
                ZWaitDialog.dismiss();

                try {
                    // Any non-zero code leaves the placeholders in place and skips the contact
                    // check, with no message.
                    if (Long.valueOf(0).equals(fastJsonObj.getLong("code"))){
                        //请求成功 刷新UI 用户信息存储
                        mUserInfo = fastJsonObj.getJSONObject("data");
                        // When the returned uid is the current user's, the object is also stored
                        // in Global.mUserInfo.
                        if (mUserInfo.getString("uid").equals(Global.getmUserId())){
                            Global.mUserInfo = mUserInfo;
                        }

                        reloadAllViewInfo();

                        // Contact status is checked only after a successful profile load, so a
                        // failed fetch leaves the button in its not-contact state.
                        requestIsMyContact(userid);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(IOException err) {
                //网络异常
                Log.d("----------", err.toString());
                ShowToas.showToast(UserInfoActivity.this, "网络异常");
                ZWaitDialog.dismiss();
            }
        });
    }

    private void requestIsMyContact(String userid){
        // Own profile: no contact check is needed, and the toolbar holding the buttons is already
        // hidden.
        if (paramUserId.equals(Global.getmUserId())){
            //如果是自己的id 不用验证是否是联系人
            return;
        }
        final Map<String, String> formInfo = new HashMap<String, String>();
        formInfo.put("userId", Global.getmUserId());
        formInfo.put("contactsUserId", userid);
        // Unlike the other two requests, this one shows no wait dialog.
        OkHttpManager.getInstance().sendFastJsonFormDataToService("https://api.chat-service.example/im/isExistContacts", formInfo, new OkHttpManager.FastJsonFunc() {
            @Override
            public void onResponse(JSONObject fastJsonObj) {
                Log.d("----------", fastJsonObj.toString());
                try {
                    // getLongValue yields 0 when "code" is missing; that falls to the else branch
                    // and shows the server's msg.
                    long code = fastJsonObj.getLongValue("code");
                    // 302 marks the user as an existing contact and 301 as not one; any other code
                    // only shows the message.
                    if (code == 302){
                        reloadContactStatus(true);
                    }else if (code == 301){
                        reloadContactStatus(false);
                    }else{
                        ShowToas.showToast(UserInfoActivity.this, fastJsonObj.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(IOException err) {
                //网络异常
                Log.d("----------", err.toString());
                // On a network failure the button keeps whatever state it already had.
                ShowToas.showToast(UserInfoActivity.this, "网络异常");
            }
        });
    }
}
