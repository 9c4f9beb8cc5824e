/*
 * Lets the signed-in user edit their avatar, nickname, birth date and "about me" text, then posts
 * the changes to a user-info endpoint. The screen is filled from the shared Global.mUserInfo
 * object. A new avatar goes through a popup, then the camera or gallery, then ClipImageActivity,
 * and the cropped path is kept in imageFilePath. On save, if a cropped image is pending, it is
 * first uploaded through OssService, and the upload callback then sends the form. Otherwise the
 * form is sent directly. The caller gets RESULT_OK only when the server answers with code 0.
 */
package com.dralabex.DralaBexTongXing.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.dralabex.DralaBexTongXing.ALiOSS.OssService;
import com.dralabex.DralaBexTongXing.ALiOSS.UIDisplayer;
import com.dralabex.DralaBexTongXing.ClipImage.ClipImageActivity;
import com.dralabex.DralaBexTongXing.ClipImage.view.CircleImageView;
import com.dralabex.DralaBexTongXing.R;
import com.dralabex.DralaBexTongXing.http.OkHttpManager;
import com.dralabex.DralaBexTongXing.utils.FileUtil;
import com.dralabex.DralaBexTongXing.utils.Global;
import com.dralabex.DralaBexTongXing.utils.ShowToas;
import com.dralabex.DralaBexTongXing.utils.ZWaitDialog;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Handles its own clicks and the birth-date picker callback, so onClick and onDateSet both run on
 * this instance.
 */
public class UserInfoEditActivity extends AppCompatActivity implements View.OnClickListener,OnDateSetListener {

    //拍照
    private static final int REQUEST_CAPTURE = 100;
    /**
     * Request codes tell onActivityResult and onRequestPermissionsResult which step of the avatar
     * flow is returning; the values only need to differ from each other.
     */
    private static final int REQUEST_PICK = 101;
    private static final int REQUEST_CROP_PHOTO = 102;
    private static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 103;
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 104;
    /**
     * Sent as the "type" extra to the crop screen; this class never assigns it, so the int default
     * 0 is what is sent.
     */
    private int type;


    private  ImageView mBackImg;
    private TextView mCenterTitleTV;
    private Button mSaveBtn;

    private ImageView mHeadImg;
    private EditText mNickET;
    private EditText mAgeET;
    private EditText mAboutMeET;
    private TextView mPlaceholderTV;
    private TextView mAbountCountTV;

    /**
     * Same object as Global.mUserInfo, read both to fill the fields and to detect whether anything
     * changed on save.
     */
    private JSONObject mUserInfo;

    /**
     * Used only in the "n/100" counter text; this class does not itself cut input at this length.
     */
    private static int MAX_COUNT = 100;

    /**
     * Filled only by a successful OSS upload; handleRequestSave sends it as "picture" when it is
     * non-empty.
     */
    private String headerUrl;

    private String paramUserId;
    private String paramNick;
    private String paramAvatar;

    private CircleImageView headImage1;
    private ImageView headImage2;
    /**
     * Camera output file, created in gotoCamera and read back in onActivityResult, because the
     * camera result carries no data URI.
     */
    private File tempFile;
    /**
     * Set only by onDateSet, so handleRequestSave sends "birth" only after the user picks a date
     * on this screen.
     */
    private String birthStr;

    private UIDisplayer mUIDisplayer;
    private OssService ossService;
    private final String mBucket = "example-bucket";
    private String mRegion = "";
    private String imgEndpoint = "http://img-cn-hangzhou.aliyuncs.com";
    private String picturePath = "";

    /**
     * Local path of the cropped avatar; when non-empty, saving uploads the image before posting
     * the form.
     */
    private String imageFilePath;

    private MaterialDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this call has to stay ahead
        // of the layout inflation.
        this.initWindowInfo();

        setContentView(R.layout.activity_user_info_edit);

        this.initData();
        // initView must run before the UIDisplayer is built, because it is given mHeadImg, which
        // is null until findViewById runs.
        this.initView();

        // init upload image.
        mUIDisplayer = new UIDisplayer(mHeadImg, null, null, UserInfoEditActivity.this);
        String endPoint = "http://oss-cn-shanghai.aliyuncs.com";
        // The OSS service is built once per activity and later used by handleUploadImageToAlYun to
        // push the cropped avatar.
        ossService = OssService.initOSS(endPoint, mBucket, mUIDisplayer);
        ossService.setCallbackAddress("");

    }

    private void initWindowInfo() {

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);//这个必须在最开始的时候

        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // From Lollipop on, clears the translucent flags and lays content out under transparent
        // status and navigation bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Window window = this.getWindow();
            window.clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);


        }

        // setSystemUiVisibility replaces the whole flag set, so on Marshmallow and later this call
        // repeats the layout flags and adds LIGHT_STATUS_BAR for dark status-bar icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//android6.0以后可以对状态栏文字颜色和图标进行修改
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

    }

    private void initData() {
        Intent intent = this.getIntent();
        paramUserId = intent.getStringExtra("userid");
        paramNick = intent.getStringExtra("nick");
        paramAvatar = intent.getStringExtra("avatar");

        // The "userid", "nick" and "avatar" extras are read above, but the fields are filled from
        // this global object.
        mUserInfo = Global.mUserInfo;

    }

    private void initView() {

        mBackImg = (ImageView) this.findViewById(R.id.nav_back_img);
        mCenterTitleTV = (TextView) this.findViewById(R.id.nav_center_title);
        mSaveBtn = (Button) this.findViewById(R.id.nav_right_btn);

        mHeadImg = (ImageView)this.findViewById(R.id.user_edit_info_head_img);
        mNickET = (EditText)this.findViewById(R.id.user_edit_info_nick);
        mAgeET = (EditText)this.findViewById(R.id.user_edit_info_age);
        mAboutMeET = (EditText)this.findViewById(R.id.user_edit_about_me_content);
        mPlaceholderTV = (TextView)this.findViewById(R.id.user_about_me_placeholder);
        mAbountCountTV = (TextView)this.findViewById(R.id.user_about_me_count);

        mBackImg.setOnClickListener(this);
        mSaveBtn.setOnClickListener(this);
        mHeadImg.setOnClickListener(this);
        mAgeET.setOnClickListener(this);

        // Keeps the counter and placeholder in step with the about-me text; for example, 37
        // characters show "37/100" and hide the placeholder.
        mAboutMeET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String str = s.toString();


                mAbountCountTV.setText(String.valueOf(str.length())+"/"+String.valueOf(MAX_COUNT));

                // The placeholder appears only when the text is empty, acting as a hint over the
                // blank box.
                if(str.length()<=0)
                {
                    mPlaceholderTV.setVisibility(View.VISIBLE);
                }
                else
                {
                    mPlaceholderTV.setVisibility(View.GONE);
                }
            }
        });

        // Runs after the watcher is attached, so setting the stored about-me text also passes
        // through afterTextChanged.
        this.reloadAllViewInfo();


        WindowManager wm = this.getWindowManager();
        Point outSize = new Point();
        wm.getDefaultDisplay().getSize(outSize);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.nav_back_img:
            {
                this.finish();
                break;
            }
            case R.id.user_edit_info_head_img:
            {
                uploadHeadImage();
                break;
            }
            case R.id.user_edit_info_age:
            {
                // Hides the keyboard before the date picker opens, so the keyboard does not cover
                // the picker.
                RegistComplete.hideSoftKeyboard(mNickET,UserInfoEditActivity.this);
                RegistComplete.hideSoftKeyboard(mAboutMeET,UserInfoEditActivity.this);
                onClickAge();
                break;
            }
            case R.id.nav_right_btn:
            {
                RegistComplete.hideSoftKeyboard(mNickET,UserInfoEditActivity.this);
                RegistComplete.hideSoftKeyboard(mAgeET,UserInfoEditActivity.this);
                RegistComplete.hideSoftKeyboard(mAboutMeET,UserInfoEditActivity.this);

                String nickStr = mNickET.getText().toString().trim();
                String aboutmeStr = mAboutMeET.getText().toString().trim();
                // This local shadows the birthStr field; it is used only for the unchanged check,
                // while the field is what gets sent.
                String birthStr = mAgeET.getText().toString().trim();

                // Leaves without saving when no cropped avatar is pending and the trimmed texts
                // equal the stored birth (or its "无" placeholder), nickName and aboutme values.
                if(TextUtils.isEmpty(imageFilePath) && (birthStr.equals(mUserInfo.getString("birth")) || birthStr.equals("无")) && nickStr.equals(mUserInfo.getString("nickName")) && aboutmeStr.equals(mUserInfo.getString("aboutme"))){

                    // Nothing is posted; the screen closes without setting a result.
                    ShowToas.showToast(this,"您未做任何修改！");
                    this.finish();

                    return;
                }

                // An empty nickname after trimming blocks saving.
                if(TextUtils.isEmpty(nickStr))
                {
                    ShowToas.showToast(this, "请设置一个昵称");
                    return;
                }
                // Rejects nicknames shorter than 2 or longer than 18 characters after trimming;
                // for example, "A" (length 1) is refused, and so is a 19-character name.
                if(nickStr.length()<2 || nickStr.length()>18)
                {
                    ShowToas.showToast(this, "昵称为2~15个字符哦");
                    return;
                }

                // The upload path does not save here; its success callback stores headerUrl and
                // then calls handleRequestSave.
                if(!TextUtils.isEmpty(imageFilePath)) //说明选择了本地图片，需要先上传图片的时候
                {
                    handleUploadImageToAlYun(imageFilePath);

                }
                else
                {
                    handleRequestSave();
                }

                break;
            }

            default:
                break;
        }

    }

    // 设置个人资料成功
    private void handleAlterSuccess() {

        // The Intent is empty; the caller learns only that the save succeeded and must reload the
        // data itself.
        Intent data = new Intent();
        this.setResult(RESULT_OK, data);
        this.finish();

    }

    private void reloadAllViewInfo() {

        // Picasso is asked to load the avatar only when a "pic" URL exists; otherwise the layout's
        // default image stays.
        if(!TextUtils.isEmpty(mUserInfo.getString("pic"))){

            Picasso.with(this).load(mUserInfo.getString("pic")).into(mHeadImg);
        }

        mNickET.setText(mUserInfo.getString("nickName"));
        // An empty stored birth shows "无", which the save check in onClick treats as unchanged.
        if(mUserInfo.getString("birth").length()<=0)
        {
            mAgeET.setText("无");
        }
        else
        {
            mAgeET.setText(mUserInfo.getString("birth"));
        }

        // With no stored about-me text, the field stays empty and the counter is set to "0/100"
        // directly.
        if(mUserInfo.getString("aboutme").length()<=0)
        {
            mPlaceholderTV.setVisibility(View.VISIBLE);
            mAbountCountTV.setText("0/"+String.valueOf(MAX_COUNT));
        }
        else
        {
            mAboutMeET.setText(mUserInfo.getString("aboutme"));
            mPlaceholderTV.setVisibility(View.GONE);
            mAbountCountTV.setText(String.valueOf(mUserInfo.getString("aboutme").length())+"/"+String.valueOf(MAX_COUNT));
        }
        
    }

    private TimePickerDialog birthPicker;
    /**
     * The selectable range runs from 65×365 days ago to 18×365 days ago, and the wheel starts at
     * the 18-year end. Leap days are not counted, so the bounds fall a few days short of exact
     * ages.
     */
    public  void onClickAge() {
        birthPicker = new TimePickerDialog.Builder()
                .setCallBack(this)
                .setCancelStringId("取消")
                .setSureStringId("确定")
                .setTitleStringId("出生日期")
                .setCyclic(false)
                .setMinMillseconds(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(365 * 65))
                .setMaxMillseconds(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(365 * 18))
                .setCurrentMillseconds(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(365 * 18))
                .setThemeColor(getResources().getColor(R.color.timepicker_dialog_bg))
                .setType(Type.YEAR_MONTH_DAY)
                .setWheelItemTextNormalColor(getResources().getColor(R.color.timetimepicker_default_text_color))
                .setWheelItemTextSelectorColor(getResources().getColor(R.color.timepicker_toolbar_bg))
                .setWheelItemTextSize(12)
                .build();
        // The selected date comes back through onDateSet on this activity, which was set as the
        // callback.
        birthPicker.show(getSupportFragmentManager(), "all");
    }

    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
        Log.d("age time", Long.toString(millseconds));

        // Stores the chosen day as "yyyy-MM-dd" text, both in the field that gets posted and in
        // the visible age box.
        Date birthDate = new Date(millseconds);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        birthStr = dateFormat.format(birthDate);
        mAgeET.setText(birthStr);

    }

    /**
     * Parses "yyyy-MM-dd"; any parse failure is swallowed and the current moment is returned
     * instead.
     */
    public static Date getDateWithStr(String datestr) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date result = new Date();
        try {
            result = dateFormat.parse(datestr);
        } catch (Exception e){}
        return result;
    }

    private void uploadHeadImage() {

        // Hides all three keyboards so the bottom popup is not hidden behind the soft keyboard.
        RegistComplete.hideSoftKeyboard(mNickET,UserInfoEditActivity.this);
        RegistComplete.hideSoftKeyboard(mAgeET,UserInfoEditActivity.this);
        RegistComplete.hideSoftKeyboard(mAboutMeET,UserInfoEditActivity.this);

        View popupView = LayoutInflater.from(this).inflate(R.layout.layout_popupwindow, null);
        TextView cameraBtn = (TextView)popupView.findViewById(R.id.btn_camera);
        TextView photoBtn = (TextView)popupView.findViewById(R.id.btn_photo);
        TextView cancelBtn = (TextView)popupView.findViewById(R.id.btn_cancel);
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置PoupWindow弹出窗体可点击
        popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        popupWindow.setOutsideTouchable(true);
        View parentView = LayoutInflater.from(this).inflate(R.layout.activity_main, null);

        popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);

        // Dims the activity to half opacity while the popup is open; the dismiss listener restores
        // alpha to 1 on every way of closing.
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
        // The camera path needs write access for the output file. Without it, a permission request
        // is made and onRequestPermissionsResult opens the camera once it is granted.
        cameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //检测权限
                if (ContextCompat.checkSelfPermission(UserInfoEditActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(UserInfoEditActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            WRITE_EXTERNAL_STORAGE_REQUEST_CODE);

                } else {
                    gotoCamera();
                }
                // The popup closes at once, whether the camera opened or a permission prompt was
                // shown.
                popupWindow.dismiss();
            }
        });

        // The gallery path needs read access; a missing grant is handled the same way through
        // READ_EXTERNAL_STORAGE_REQUEST_CODE.
        photoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //检测权限
                if (ContextCompat.checkSelfPermission(UserInfoEditActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(UserInfoEditActivity.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            READ_EXTERNAL_STORAGE_REQUEST_CODE);
                } else {
                    gotoPhoto();
                }

                popupWindow.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Continues the step that was waiting on the grant; a denial or an empty result array does
        // nothing, so the user must tap again.
        if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                gotoCamera();
            }
        }

        if (requestCode == READ_EXTERNAL_STORAGE_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                gotoPhoto();
            }
        }
    }

    private void gotoPhoto() {
        Log.d("dev","*****************打开图库********************");
        //跳转到调用系统图库页面
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Wraps the pick intent in a chooser so the user picks which gallery app to use; the
        // result arrives as REQUEST_PICK.
        startActivityForResult(Intent.createChooser(intent, "请选择图片"),REQUEST_PICK);


    }

    // 去照相
    private void gotoCamera() {
        Log.d("dev","*****************打开相机********************");
        //创建拍照存储的图片文件
        tempFile = new File(FileUtil.checkDirPath(Environment.getExternalStorageDirectory().getPath()+"/image/"), System.currentTimeMillis()+".jpg");
        //跳转到调用系统相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){   //如果在Android7.0以上,使用FileProvider获取Uri
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this,"com.dralabex.DralaBexTongXing.fileProvider", tempFile));
        }else{    //否则使用Uri.fromFile(file)方法获取Uri
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        }
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Cancelled camera, gallery or crop results fall through without changing anything.
            case REQUEST_CAPTURE: //调用相机后返回
                if (resultCode == RESULT_OK) {

                    //用相机返回的照片去调用剪裁也需要对Uri进行处理
                    Uri uri = Uri.fromFile(tempFile);
                    gotoClipActivity(uri);

                }
                break;
            case REQUEST_PICK:  //调用图库后返回
                if (resultCode == RESULT_OK) {

                    //直接调用返回的图库照片去剪裁
                    Uri uri = data.getData();
                    gotoClipActivity(uri);
                }
                break;
            case REQUEST_CROP_PHOTO:  //剪切图片返回

                if (resultCode == RESULT_OK) {
                    // A crop result with no URI is ignored, leaving any earlier pending image in
                    // place.
                    final Uri uri = data.getData();
                    if (uri == null) {
                        return;
                    }
                    // Turns the crop URI into a file path, shows it as a preview, and records it
                    // so that the next save uploads it.
                    String cropImagePath = FileUtil.getRealFilePathFromUri(getApplicationContext(), uri);
                    Bitmap bitMap = BitmapFactory.decodeFile(cropImagePath);

                    mHeadImg.setImageBitmap(bitMap);

                    imageFilePath = cropImagePath;

                }
                break;
        }

    }

    // 裁剪图片
    public void gotoClipActivity(Uri uri) {
        // A null URI skips cropping entirely, so no crop result will come back.
        if (uri == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, ClipImageActivity.class);
        intent.putExtra("type", type);
        intent.setData(uri);
        startActivityForResult(intent, REQUEST_CROP_PHOTO);
    }

    public void handleUploadImageToAlYun(String filePath) {

        // Each upload gets a random UUID object key under "tongxing/", so repeated uploads never
        // overwrite one another.
        String objectName = "tongxing/" + UUID.randomUUID().toString() + ".jpg";
        ZWaitDialog.show();

        ossService.asyncUploadImage(objectName, filePath, new OssService.ZOSSCompleteCallBack() {
            @Override
            public void onSuccess(String url) {

                ZWaitDialog.dismiss();

                Log.d("上传图片地址:", url);

                // The uploaded URL is stored before the save request, so handleRequestSave
                // includes it as "picture".
                headerUrl = url;
                handleRequestSave();

            }

            @Override
            public void onProgress(long currentSize, long totalSize) {


            }

            @Override
            public void onFailure(String msg) {
                // On failure no save request is sent, and imageFilePath stays set, so the next
                // save attempt uploads again.
                ShowToas.showToast(UserInfoEditActivity.this, "上传头像失败，请重试");

                ZWaitDialog.dismiss();
            }
        });

    }

    private void handleRequestSave() {

        // Re-reads the text fields at send time, because when an upload runs first this is called
        // from the upload callback.
        String nickStr = mNickET.getText().toString().trim();
        String aboutmeStr = mAboutMeET.getText().toString().trim();


        String url = "https://api.example/mine/user/info";

        Map<String,String> paramMap = new HashMap<String,String>();
        paramMap.put("userId", Global.getmUserId());
        // Each optional value is added only when it is non-empty, so a cleared about-me box leaves
        // "aboutme" out of the request instead of sending an empty string.
        if(!TextUtils.isEmpty(headerUrl))
        {
            paramMap.put("picture", headerUrl);
        }

        if(!TextUtils.isEmpty(nickStr))
        {
            paramMap.put("nickName", nickStr);
        }
        if(!TextUtils.isEmpty(birthStr))
        {
            paramMap.put("birth", birthStr);
        }
        if(!TextUtils.isEmpty(aboutmeStr))
        {
            paramMap.put("aboutme", aboutmeStr);
        }


        // The wait dialog is shown again here because the upload path has already dismissed its
        // own dialog before chaining to this method.
        ZWaitDialog.show();

        OkHttpManager.getInstance().sendFastJsonFormDataToService(url, paramMap, new OkHttpManager.FastJsonFunc() {
            @Override
            public void onResponse(JSONObject resp){

                Log.d("----------",resp.toString());
                ZWaitDialog.dismiss();

                try {

                    // Success means a "code" of 0. A missing code makes getLong return null, and
                    // Long.valueOf(0).equals(null) is false, so the error branch runs.
                    if (Long.valueOf(0).equals(resp.getLong("code"))) {

                        ShowToas.showToast(UserInfoEditActivity.this, "修改成功");
                        handleAlterSuccess();

                    } else {
                        // Shows the server's "msg" text and leaves the screen open, so the user
                        // can correct the input and retry.
                        ShowToas.showToast(UserInfoEditActivity.this, resp.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }



            }

            @Override
            public void onFailure(IOException e) {
                Log.d("----------",e.toString());

                // On a transport failure, the wait dialog is closed and the edits stay on screen
                // for another attempt.
                ShowToas.showToast(UserInfoEditActivity.this, "网络异常");
                ZWaitDialog.dismiss();


            }
        });

    }
}
