/*
 * Collects the rest of a new account's profile after the phone number and password: an avatar, a
 * nickname, a sex and a birth date, and then registers it. Tapping the avatar opens a popup that
 * offers the camera or the gallery, asking for storage permission first if needed.
 * onActivityResult sends the chosen picture through ClipImageActivity and keeps the cropped file's
 * path in imageFilePath. Submit validates the fields and uploads that file to OSS, and only the
 * upload's success callback stores headerUrl and posts the registration form. Response code 0
 * opens MainActivity, and 109 returns to LoginActivity.
 */
package com.dralabex.DralaBexTongXing.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.dralabex.DralaBexTongXing.ALiOSS.OssService;
import com.dralabex.DralaBexTongXing.ALiOSS.UIDisplayer;
import com.dralabex.DralaBexTongXing.ClipImage.ClipImageActivity;
import com.dralabex.DralaBexTongXing.R;
import com.dralabex.DralaBexTongXing.http.OkHttpManager;
import com.dralabex.DralaBexTongXing.utils.FileUtil;
import com.dralabex.DralaBexTongXing.utils.Global;
import com.dralabex.DralaBexTongXing.utils.ShowToas;
import com.dralabex.DralaBexTongXing.utils.ZWaitDialog;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Serves as its own click listener for the buttons and the two tappable fields, and as the date
 * picker's callback.
 */
public class RegistComplete extends FragmentActivity implements View.OnClickListener, OnDateSetListener {

    // UI
    private TextView myTitleView;

    /**
     * Read twice: once when submit is validated and again when the upload succeeds, and the second
     * read is the value sent.
     */
    private EditText nickET;
    private Button doneBtn;
    private Button backBtn;
    private RoundedImageView headerImagView;
    /**
     * Filled by the sex popup with one of two fixed values, which submit accepts and
     * requestRegistInfo maps to a code.
     */
    private EditText sexET;
    /**
     * Displays birthStr. A tap opens the birth date picker rather than typing.
     */
    private EditText ageET;

    /**
     * Rebuilt on every tap of ageET, so each picker starts again at the 18-years-ago default.
     */
    private TimePickerDialog birthPicker;

    //OSS
    private UIDisplayer mUIDisplayer;
    /**
     * Created in onCreate with headerImagView's displayer and used by handleUploadImageToAlYun.
     */
    private OssService ossService;
    private String imgEndpoint = "http://img-cn-hangzhou.aliyuncs.com";
    private final String mBucket = "example-bucket";
    private String mRegion = "";

    /**
     * Set by gotoCamera before the camera starts and read back for REQUEST_CAPTURE, because the
     * photo is written to this file.
     */
    private File tempFile;
    /**
     * Sent as the "type" extra to ClipImageActivity. No code in this class assigns it, so it stays
     * 0.
     */
    private int type;
    private String picturePath = "";

    /**
     * Absolute path of the cropped avatar. While null or empty, submit stops at the first check.
     */
    private String imageFilePath;
    /**
     * Set only in the OSS upload's onSuccess and sent as the "picture" parameter.
     */
    private String headerUrl;
    /**
     * A yyyy-MM-dd string written by onDateSet. It is null until a date is picked, and submit
     * rejects that.
     */
    private String birthStr;
    /**
     * Both are replaced in initView by the launching intent's extras, which are null when an extra
     * is absent.
     */
    private String myPhone = "";
    private String myPswd = "";

    /**
     * The request codes tell results apart in onActivityResult and onRequestPermissionsResult, so
     * each must be distinct.
     */
    private static final int REQUEST_CAPTURE = 100;
    private static final int REQUEST_PICK = 101;
    private static final int REQUEST_CROP_PHOTO = 102;
    //Permissions Request Code
    private static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 103;
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 104;

    private MaterialDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_complete);
        // initView must run before the UIDisplayer is built, because that displayer is given
        // headerImagView.
        initView();

        //初始化OSS服务类
        mUIDisplayer = new UIDisplayer(headerImagView, null, null, this);
        ossService = OssService.initOSS("http://oss-cn-shanghai.aliyuncs.com", mBucket, mUIDisplayer);
        ossService.setCallbackAddress("");
    }

    private void initView() {
        myTitleView = (TextView) findViewById(R.id.regist_complete_title);
        backBtn = (Button) findViewById(R.id.regist_com_back_button);
        doneBtn = (Button) findViewById(R.id.regist_com_submit);
        headerImagView = (RoundedImageView) findViewById(R.id.regist_com_avatar);
        nickET = (EditText) findViewById(R.id.et_regist_nickname);
        sexET = (EditText) findViewById(R.id.et_regist_sex);
        ageET = (EditText) findViewById(R.id.et_regist_age);

        backBtn.setOnClickListener(this);
        doneBtn.setOnClickListener(this);
        headerImagView.setOnClickListener(this);
        sexET.setOnClickListener(this);
        ageET.setOnClickListener(this);

        myPhone = getIntent().getStringExtra("phone");
        myPswd = getIntent().getStringExtra("pswd");
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped view. Ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.regist_com_back_button:
                finish();
                break;

            case R.id.regist_com_avatar:
                uploadHeadImage();
                break;

            // Checks run in order: avatar, nickname, sex, birth date. The first failure shows a
            // toast and returns. A nickname is accepted at 2 to 18 characters after trimming, so "
            // a " trims to "a", has length 1 and is rejected.
            case R.id.regist_com_submit: {
                String nickname = nickET.getText().toString().trim();
                String sex = sexET.getText().toString().trim();

                if (TextUtils.isEmpty(imageFilePath)) {
                    ShowToas.showToast(RegistComplete.this, "请上传一个头像让大家更好地认识你");
                    return;
                } else if (TextUtils.isEmpty(nickname)) {
                    ShowToas.showToast(RegistComplete.this, "请设置一个昵称");
                    return;
                } else if (nickname.length()>=2 && nickname.length()<=18){

                } else {
                    ShowToas.showToast(RegistComplete.this, "昵称为2~15个字符哦");
                    return;
                }

                if (TextUtils.isEmpty(sex)) {
                    ShowToas.showToast(RegistComplete.this, "请选择性别");
                    return;
                } else if (sex.equals("男") || sex.equals("女")) {
                    //正确
                } else {
                    ShowToas.showToast(RegistComplete.this, "性别错误");
                    return;
                }

                if (TextUtils.isEmpty(birthStr)) {
                    ShowToas.showToast(RegistComplete.this, "请填写年龄");
                    return;
                }

                // Starts the upload chain. Registration is only requested from the upload's
                // success callback.
                handleUploadImageToAlYun(imageFilePath);
                break;
            }

            case R.id.et_regist_sex:
                onClickSex();
                break;

            case R.id.et_regist_age:
                onClickAge();
                break;

        }
    }

    private void popToRoot() {
        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TOP brings an existing LoginActivity to the front and finishes the activities
        // above it in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void pushToMainActivity() {
        // Global.loginToECM runs before the switch to MainActivity. finish only schedules this
        // activity's end, so startActivity still launches.
        Global.loginToECM();
        finish();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    private void handleRegistSuccess(JSONObject jsonObject) {
        // Keeps the whole register response in Global.mRegistInfo.
        Global.mRegistInfo = jsonObject;
    }

    // 注册界面提交点击处理
    private void handleRequestRegist() {
        // The fields are read when the upload finishes, so edits made during the upload are what
        // get sent.
        String nickname = nickET.getText().toString().trim();
        String sex = sexET.getText().toString().trim();

        // 请求注册信息服务
        requestRegistInfo(myPhone, myPswd, nickname, headerUrl, birthStr, sex);
    }

    // 向服务器发送注册请求
    private void requestRegistInfo(String phoneNum, String pswd, String nickname, String headerimageURL, String birth, String sex) {
        // Builds the form body. Example: sex "女" is sent as "2", "男" as "1", and anything else as
        // "0".
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("phone", phoneNum);
        paramsMap.put("password", pswd);
        paramsMap.put("nickName", nickname);
        paramsMap.put("picture", headerimageURL);
        paramsMap.put("birth", birth);
        if (sex.equals("男"))
            paramsMap.put("sex", "1");
        else if (sex.equals("女"))
            paramsMap.put("sex", "2");
        else
            paramsMap.put("sex", "0");

        // Shows the wait dialog. Both the response and the failure callbacks dismiss it.
        ZWaitDialog.show();
        OkHttpManager.getInstance().sendFastJsonFormDataToService("https://api.example/user/register",
                paramsMap, new OkHttpManager.FastJsonFunc() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Log.d("----------", jsonObject.toString());
                        ShowToas.showToast(RegistComplete.this, jsonObject.toString());
                        ZWaitDialog.dismiss();
                        try {
                            // Comparing with Long.valueOf(...).equals avoids unboxing, so a
                            // missing "code" gives null and matches no branch instead of throwing.
                            Long code = jsonObject.getLong("code");
                            if (Long.valueOf(0).equals(code)) {
                                handleRegistSuccess(jsonObject);
                                pushToMainActivity();
                            }
                            // The 109 test follows the code-0 test as a separate if. For code 0
                            // its else branch still runs, so msg is also shown after MainActivity
                            // is started.
                            if (Long.valueOf(109).equals(code)) {
                                ShowToas.showToast(RegistComplete.this, jsonObject.getString("msg"));
                                popToRoot();
                            } else {
                                ShowToas.showToast(RegistComplete.this, jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                        }

                    }

                    @Override
                    public void onFailure(IOException e) {
                        // A transport failure shows a generic network toast and leaves the user on
                        // this screen to retry.
                        Log.d("----------", e.toString());
                        ShowToas.showToast(RegistComplete.this, "网络异常");
                        ZWaitDialog.dismiss();
                    }
                });
    }

    //隐藏软键盘
    public static void hideSoftKeyboard(EditText et, Context context) {
        // Does nothing when either argument is null. Otherwise it closes the keyboard tied to the
        // field's window token.
        if (et != null && context != null) {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
        }
    }

    //显示软键盘
    public static void showSoftKeyboard(EditText et, Context context) {
        // Flags of 0 request the keyboard with no extra conditions. Nothing in this class calls
        // it.
        if (et != null && context != null) {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(et, 0);
        }
    }

    /**
     * Reuses the avatar popup layout, relabeling its camera and photo buttons as the two sex
     * choices.
     */
    public void onClickSex() {
        //隐藏输入法
        hideSoftKeyboard(nickET, this);
        hideSoftKeyboard(ageET, this);
        //需要先初始化布局
        View popView = LayoutInflater.from(this).inflate(R.layout.layout_popupwindow, null);
        final TextView maleBtn = (TextView) popView.findViewById(R.id.btn_camera);
        maleBtn.setText("男");
        final TextView femaleBtn = (TextView) popView.findViewById(R.id.btn_photo);
        femaleBtn.setText("女");
        final TextView cmcBtn = (TextView) popView.findViewById(R.id.btn_cancel);

        // Full width and content height, so the popup sits as a sheet at the bottom.
        final PopupWindow pop = new PopupWindow(popView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // With a background set, the outside-touchable flag on the next line makes a touch outside
        // the popup dismiss it.
        pop.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        pop.setOutsideTouchable(true);
        //在根布局中设置其显示的位置
        View rootview = LayoutInflater.from(RegistComplete.this).inflate(R.layout.activity_regist_complete, null);
        pop.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
        //设置包罩参数
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        //监听PopupWindow的点击消失时间
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });

        //设置按钮的点击事件
        maleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sexET.setText("男");
                pop.dismiss();
            }
        });

        femaleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sexET.setText("女");
                pop.dismiss();
            }
        });

        cmcBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
    }

    public void onClickAge() {
        // Limits birth dates to between 65 and 18 years before now, counting 365-day years. The
        // (long) cast comes before the multiplication: 65 years is 2,049,840,000,000 ms, far past
        // the int maximum of 2,147,483,647. The 18-year bound is 567,648,000,000 ms.
        birthPicker = new TimePickerDialog.Builder()
                .setCallBack(this)
                .setCancelStringId("取消")
                .setSureStringId("确定")
                .setTitleStringId("出生日期")
                .setCyclic(false)
                .setMinMillseconds(System.currentTimeMillis() - (long)65 * 365 * 24 * 60 * 60 * 1000)               // 65 years ago
                .setMaxMillseconds(System.currentTimeMillis() - (long)18 * 365 * 24 * 60 * 60 * 1000)               // 18 years ago
                .setCurrentMillseconds(System.currentTimeMillis() - (long)18 * 365 * 24 * 60 * 60 * 1000)
                .setThemeColor(getResources().getColor(R.color.timepicker_dialog_bg))
                .setType(Type.YEAR_MONTH_DAY)
                .setWheelItemTextNormalColor(getResources().getColor(R.color.timetimepicker_default_text_color))
                .setWheelItemTextSelectorColor(getResources().getColor(R.color.timepicker_toolbar_bg))
                .setWheelItemTextSize(12)
                .build();
        // The chosen date returns through onDateSet, since this activity is the picker's callback.
        birthPicker.show(getSupportFragmentManager(), "all");
    }

    /**
     * 把 yyyy-MM-dd 格式的字符串解析为日期，解析失败时返回当前日期
     */
    public static Date getDateWithStr(String date) {
        Date dateObj;
        // A new formatter is made per call. SimpleDateFormat is lenient by default, so
        // "2000-13-01" parses as 2001-01-01 rather than failing.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            dateObj = simpleDateFormat.parse(date);
        } catch (Exception objEx) {
            dateObj = new Date();
        }
        return dateObj;
    }

    /**
     * A null birth returns 0, and a birth after now throws. The age is the year difference,
     * reduced by one when today's month and day come before the birth month and day. Example: 30
     * years apart with now on 30 May and birth on 19 July gives 29.
     */
    public static int getAge(Date birth) {
        int age = 0;
        Calendar born = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        if (birth != null) {
            now.setTime(new Date());
            born.setTime(birth);
            if (born.after(now)) {
                throw new IllegalArgumentException("Can't be born in the future");
            }
            age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
            // && binds tighter than ||, so the birthday counts as not yet reached when the current
            // month is earlier, or the month is the same and the day is earlier. Example: born on
            // 19 July and now 19 July gives no decrement.
            if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH) || now.get(Calendar.MONTH) == born.get(Calendar.MONTH)
                    && now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH)) {
                age -= 1;
            }
        }
        return age;
    }

    /**
     * 上传头像事件
     */
    private void uploadHeadImage() {
        //隐藏输入法
        hideSoftKeyboard(nickET, this);
        hideSoftKeyboard(ageET, this);
        //需要先初始化布局
        View popView = LayoutInflater.from(this).inflate(R.layout.layout_popupwindow, null);
        final TextView cameraBtn = (TextView) popView.findViewById(R.id.btn_camera);
        final TextView photoBtn = (TextView) popView.findViewById(R.id.btn_photo);
        final TextView cmcBtn = (TextView) popView.findViewById(R.id.btn_cancel);

        final PopupWindow pop = new PopupWindow(popView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        pop.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        pop.setOutsideTouchable(true);
        //在根布局中设置其显示的位置
        View rootview = LayoutInflater.from(RegistComplete.this).inflate(R.layout.activity_main, null);
        pop.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);

        //设置包罩参数
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        //监听PopupWindow的点击消失时间
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
        //设置按钮的点击事件
        cameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //相机打开,需要注意，android6.0后需要添加动态权限,动态权限申请
                if (ContextCompat.checkSelfPermission(RegistComplete.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // When the permission is granted, onRequestPermissionsResult opens the camera.
                    // The popup is dismissed in both branches.
                    ActivityCompat.requestPermissions(RegistComplete.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
                } else {
                    gotoCamera();
                }
                pop.dismiss();
            }
        });

        photoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //相册打开
                if (ContextCompat.checkSelfPermission(RegistComplete.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // When the permission is granted, onRequestPermissionsResult opens the gallery.
                    ActivityCompat.requestPermissions(RegistComplete.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_EXTERNAL_STORAGE_REQUEST_CODE);
                } else {
                    gotoPhoto();
                }
                pop.dismiss();
            }
        });

        cmcBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each request asks for one permission, so only grantResults[0] is checked. A denial or an
        // empty result does nothing.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case WRITE_EXTERNAL_STORAGE_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    gotoCamera();
                }
                break;
            case READ_EXTERNAL_STORAGE_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    gotoPhoto();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 跳转到相册的方法
     */
    private void gotoPhoto() {

        Log.d("evan", "*****************打开图库********************");
        //跳转到调用系统图库
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(intent, "请选择图片"), REQUEST_PICK);
    }

    /**
     * 跳转到照相的方法
     */
    private void gotoCamera() {

        Log.d("evan", "*****************打开相机********************");
        // The file is named by the current time in milliseconds, so each capture gets a new file
        // under the "image" folder of external storage.
        String saveDir = Environment.getExternalStorageDirectory() + "/image/";
        tempFile = new File(FileUtil.checkDirPath(saveDir), System.currentTimeMillis() + ".jpg");

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //判读版本是否在7.0以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            //通过FileProvider创建一个content类型的Uri
            Uri contentUri = FileProvider.getUriForFile(this, "com.dralabex.DralaBexTongXing.fileProvider", tempFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        }

        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case REQUEST_CAPTURE: //调用相机后返回
                // The photo is read from tempFile rather than the result intent, since the camera
                // writes to EXTRA_OUTPUT. A cancelled capture does nothing.
                if (resultCode == RESULT_OK) {
                    //用相机返回的照片去调用剪切
                    Uri uri = Uri.fromFile(tempFile);
                    gotoClipActivity(uri);
                }
                break;
            case REQUEST_PICK:  //调用相册后返回
                if (resultCode == RESULT_OK) {
                    // The gallery returns the chosen image as the result URI, which goes straight
                    // to cropping.
                    Uri uri = data.getData();
                    gotoClipActivity(uri);
                }
                break;
            case REQUEST_CROP_PHOTO:  //剪切图片返回
                if (resultCode == RESULT_OK) {
                    // A crop result with no URI returns early and keeps the previous avatar and
                    // path.
                    final Uri uri = data.getData();
                    if (uri == null) {
                        return;
                    }
                    //获取剪切图片的绝对路径
                    String cropImagePath = FileUtil.getRealFilePathFromUri(getApplicationContext(), uri);
                    Bitmap bitmap = BitmapFactory.decodeFile(cropImagePath);
                    headerImagView.setImageBitmap(bitmap);
                    imageFilePath = cropImagePath;
                }
                break;

            default:
                break;
        }
    }

    //打开截图界面
    public void gotoClipActivity(Uri uri) {
        // A null URI is ignored, so no crop screen opens.
        if (uri == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, ClipImageActivity.class);
        intent.putExtra("type", type);
        intent.setData(uri);
        // Its result returns as REQUEST_CROP_PHOTO.
        startActivityForResult(intent, REQUEST_CROP_PHOTO);
    }

    public void handleUploadImageToAlYun(String imagePath) {
        //OSS中的对象名
        String objectName = "tongxing/" + UUID.randomUUID().toString() + ".jpg";

        ZWaitDialog.show();

        //上传图片至服务器，获得url
        ossService.asyncUploadImage(objectName, imagePath, new OssService.ZOSSCompleteCallBack() {
            @Override
            public void onSuccess(String imgUrl) {
                // This dismiss comes before handleRequestRegist, which shows the wait dialog again
                // for the form request.
                ZWaitDialog.dismiss();
                Log.d("上传图片地址:", imgUrl);
                headerUrl = imgUrl;
                // 此处解决请求服务
                handleRequestRegist();

            }

            @Override
            public void onProgress(long currentSize, long totalSize) {

            }

            @Override
            public void onFailure(String error) {
                // On failure no registration is sent. The user can tap submit again, which starts
                // a fresh upload.
                ShowToas.showToast(RegistComplete.this, "上传头像失败，请重试");
                ZWaitDialog.dismiss();
            }
        });
    }

    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
        Log.d("age time", Long.toString(millseconds));
        Date myAgeTime = new Date(millseconds);
        birthStr = new SimpleDateFormat("yyyy-MM-dd").format(myAgeTime);
        ageET.setText(birthStr);
    }

}
