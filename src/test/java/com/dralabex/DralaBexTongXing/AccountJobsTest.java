/*
 * Robolectric tests drive the account screens end to end against the stub backend that freshStart
 * returns. They cover the splash, login, SMS code, password, registration, WeChat and agreement
 * screens, using the shared TestSupport helpers to launch, type, click and follow screens. Each
 * step expects the screen opened by the step before, so the order of calls inside a test matters.
 * The private helpers point the app at another server through the dralabex.server system property,
 * to make it unreachable or answer without a code. Other helpers feed a generated PNG through the
 * avatar popup and the crop screen, and set dates in the picker dialog.
 */
package com.dralabex.DralaBexTongXing;

import static com.dralabex.DralaBexTongXing.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dralabex.DralaBexTongXing.ClipImage.ClipImageActivity;
import com.dralabex.DralaBexTongXing.activity.*;
import com.dralabex.DralaBexTongXing.utils.Global;
import com.dralabex.DralaBexTongXing.utils.PasswordHelp;
import com.dralabex.DralaBexTongXing.utils.SPHelper;
import com.dralabex.DralaBexTongXing.utils.ZStringUtils;
import com.hyphenate.chat.EMClient;
import com.jzxiang.pickerview.TimePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import stubs.backend.BackendServer;

/** Account jobs 1-7 of shared/JOBS.md: start and auto-login, phone check, password login, registration, reset, WeChat, agreement. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Stub backend from setUp; tests read the SMS codes it sent and its base URL from it.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        server = freshStart();
    }

    // Job 1 (with 2 and 3 on the way): the launcher asks for storage, a new install logs in by password, and the next start logs in by itself.
    @Test
    public void nextStartLogsInWithWhatPasswordLoginSaved() {
        // Nothing is saved yet, so after storage is granted the splash goes on to the login
        // screen.
        SplahsActivity splash = launch(SplahsActivity.class);
        answerPermissions(splash, true);
        LoginActivity login = follow(LoginActivity.class);
        type(login, R.id.login_username_edit, "13800000001");
        click(login, R.id.login_button);
        InuputPswdActivity pswd = follow(InuputPswdActivity.class);
        // Type 2 is the login mode of the password screen; forgottenPasswordReset expects 0 for
        // reset.
        assertEquals(2, pswd.getIntent().getIntExtra("type", -1));
        type(pswd, R.id.input_pswd_et, "123456");
        click(pswd, R.id.input_pswd_login_button);
        follow(MainActivity.class);
        // The login also signs the chat client in, under uid 10001 rather than the phone number.
        assertEquals("10001", EMClient.getInstance().getCurrentUser());

        // The return value is dropped; the second launch relies on the password saved by the login
        // above still being there.
        freshStart();
        splash = launch(SplahsActivity.class);
        // Permissions were granted on the first run, so the splash must log in by itself without
        // asking again.
        assertNull("asked again", shadowOf(splash).getLastRequestedPermission());
        follow(MainActivity.class);
        assertEquals("10001", Global.getmUserId());
        assertEquals("10001", EMClient.getInstance().getCurrentUser());
    }

    // Job 1: a saved password goes before a remembered WeChat account; a refused or failed auto-login ends on the login screen.
    @Test
    public void autoLoginOrderAndItsFailures() throws IOException {
        // Granting storage up front keeps the splash from stopping at a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new SPHelper(RuntimeEnvironment.getApplication(), "remember_sns_file_name").putValues(new SPHelper.ContentValue("remember_uid", "wx-seen"));
        // Both a WeChat uid and a password are saved; landing as 10002, the password account,
        // shows the password goes first.
        PasswordHelp.savePassword(RuntimeEnvironment.getApplication(), "13800000002", ZStringUtils.md5("654321"), true);
        launch(SplahsActivity.class);
        follow(MainActivity.class);
        assertEquals("10002", Global.getmUserId());

        freshStart();
        // Same phone with the md5 of a wrong password: the auto-login is refused and the server's
        // msg is toasted on the login screen.
        PasswordHelp.savePassword(RuntimeEnvironment.getApplication(), "13800000002", ZStringUtils.md5("000000"), true);
        launch(SplahsActivity.class);
        awaitStarted(LoginActivity.class);
        assertEquals("手机号或密码错误", toast());
        // A refused auto-login must leave no chat session behind.
        assertNull(EMClient.getInstance().getCurrentUser());

        freshStart(); // now only the WeChat account, with the server unreachable
        // clearPswd empties the whole file, phone included, so the splash has nothing for a
        // password login.
        PasswordHelp.clearPswd(RuntimeEnvironment.getApplication());
        // Launch and wait both run inside offline, since the property is restored as soon as the
        // steps return.
        offline(() -> {
            launch(SplahsActivity.class);
            awaitStarted(LoginActivity.class);
        });
        assertEquals("网络异常", toast());
        // The wait dialog opened for the auto-login must also be closed on the network failure
        // path.
        assertFalse("wait dialog left open", ShadowDialog.getLatestDialog().isShowing());

        freshStart(); // a reply without a code is a refused login
        PasswordHelp.savePassword(RuntimeEnvironment.getApplication(), "13800000002", ZStringUtils.md5("654321"), true);
        // With no code in the reply the login counts as refused, and the reply's msg is toasted as
        // it is.
        answeringWithoutCode(() -> {
            launch(SplahsActivity.class);
            awaitStarted(LoginActivity.class);
        });
        assertEquals("维护中", toast());
    }

    // Job 2: the phone pattern and a failed check stay on the login screen with a toast; 107 opens the SMS code screen.
    @Test
    public void phoneCheck() {
        LoginActivity login = launch(LoginActivity.class);
        // Cases in order: empty, 10 digits, 11 digits starting with 2, and 11 characters with a
        // letter.
        String[][] cases = {{"", "输入手机号为空"}, {"1380000000", "手机号码不正确"}, {"23800000001", "手机号码不正确"},
                {"1380000000a", "手机号码不正确"}};
        for (String[] c : cases) {
            type(login, R.id.login_username_edit, c[0]);
            click(login, R.id.login_button);
            // The typed text doubles as the assertion message, so a failure names its case.
            assertEquals(c[0], c[1], toast());
            assertTrue(c[0], nothingStarted());
        }
        // A check that cannot reach the server must stay on the login screen and close its wait
        // dialog.
        offline(() -> {
            type(login, R.id.login_username_edit, "13800000001");
            click(login, R.id.login_button);
            awaitToast("网络异常");
        });
        assertTrue(nothingStarted());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // An unknown number opens the SMS code screen in registration mode, type 1, carrying the
        // phone.
        type(login, R.id.login_username_edit, "13912345678");
        click(login, R.id.login_button);
        Intent code = awaitStarted(VerifyCode.class);
        assertEquals("13912345678", code.getStringExtra("phone"));
        assertEquals(1, code.getIntExtra("type", -1));
    }

    // Job 3: password length checks, then a wrong password shows the server's msg and saves nothing.
    @Test
    public void passwordChecksAndWrongPassword() {
        InuputPswdActivity pswd = passwordScreen("13800000001", 2);
        // Lengths 0, 5 and 19 fail on the screen; 18 characters pass those checks and reach the
        // server, which rejects them.
        String[][] cases = {{"", "密码不能为空"}, {"12345", "密码不能少于6位"}, {"1234567890123456789", "密码不能超过18位"},
                {"123456789012345678", "手机号或密码错误"}};
        for (String[] c : cases) {
            type(pswd, R.id.input_pswd_et, c[0]);
            click(pswd, R.id.input_pswd_login_button);
            awaitToast(c[1]);
        }
        assertTrue(nothingStarted());
        // Index 1 is the stored password; a failed login must leave it empty.
        assertEquals("", PasswordHelp.readPassword(RuntimeEnvironment.getApplication())[1]);
    }

    // Job 4: SMS code, password, avatar from the gallery cropped and uploaded to the object store, then registered and logged in.
    @Test
    public void registrationWithGalleryAvatar() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.login_username_edit, "13900000009");
        click(login, R.id.login_button);
        VerifyCode verify = follow(VerifyCode.class);
        awaitToast("短信验证码已发送至你的手机号");
        // The code is read back from the stub, which records the last code it sent to each phone.
        type(verify, R.id.item_edittext, server.lastSmsCode("13900000009"));
        click(verify, R.id.verify_code_next_button);
        InuputPswdActivity pswd = follow(InuputPswdActivity.class);
        // Six characters, the shortest password the screen accepts.
        type(pswd, R.id.input_pswd_et, "abcdef");
        click(pswd, R.id.input_pswd_login_button);
        RegistComplete reg = follow(RegistComplete.class);

        click(reg, R.id.regist_com_avatar);
        popupClick(R.id.btn_photo);
        // The gallery button asks for storage permissions before it starts the picker.
        answerPermissions(reg, true);
        IntentForResult pick = shadowOf(reg).getNextStartedActivityForResult();
        // The pick is wrapped in a chooser, so the ACTION_PICK intent sits in EXTRA_INTENT.
        assertEquals(Intent.ACTION_PICK, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // A generated PNG in the app cache, returned through the FileProvider authority as a
        // content Uri, like a gallery reply.
        File png = new File(reg.getCacheDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(png)) {
            writePng(out);
        }
        Uri picked = FileProvider.getUriForFile(reg, "com.dralabex.DralaBexTongXing.fileProvider", png);
        shadowOf(reg).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // clip checks that the crop screen got this Uri and returns the cropped bytes for
        // comparing with the upload.
        byte[] cropped = clip(reg, picked);

        type(reg, R.id.et_regist_nickname, "新朋友");
        click(reg, R.id.et_regist_sex);
        // The sex popup reuses the avatar popup's button ids; btn_photo here ends up as sex 2 in
        // the saved record.
        popupClick(R.id.btn_photo);
        click(reg, R.id.et_regist_age);
        // Months are zero-based: (1990, 4, 1) is saved as 1990-05-01.
        pickDate(reg, 1990, 4, 1);
        click(reg, R.id.regist_com_submit);
        follow(MainActivity.class);
        assertEquals("10012", EMClient.getInstance().getCurrentUser());
        com.alibaba.fastjson.JSONObject user = Global.mRegistInfo.getJSONObject("data");
        assertEquals("新朋友 2 1990-05-01", user.getString("nickName") + " " + user.getString("sex") + " " + user.getString("birth"));
        // The avatar must be an object-store URL under the stub's base address.
        assertTrue(user.getString("pic"), user.getString("pic").startsWith(server.baseUrl() + "/example-bucket/tongxing/"));
        // Downloading it back proves the uploaded bytes are exactly the cropped file.
        try (InputStream in = new URL(user.getString("pic")).openStream()) {
            assertArrayEquals(cropped, in.readAllBytes());
        }
        // Dropping the session and logging in again proves the registered password works.
        Global.cleanLoginInfo();
        login("13900000009", "abcdef");
        assertEquals("10012", Global.getmUserId());
    }

    // Job 4: the avatar by camera, the nickname, sex and birth checks in order, and a phone taken meanwhile (109) back to login.
    @Test
    public void registrationChecksAndPhoneTaken() throws Exception {
        // Opened directly with the phone and md5 password the earlier screens would pass; this
        // phone already exists on the stub, so the final submit is refused.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegistComplete.class);
        intent.putExtra("phone", "13800000001").putExtra("pswd", ZStringUtils.md5("abcdef"));
        RegistComplete reg = launch(RegistComplete.class, intent);
        // Nothing filled in: the avatar is the first check.
        click(reg, R.id.regist_com_submit);
        assertEquals("请上传一个头像让大家更好地认识你", toast());

        click(reg, R.id.regist_com_avatar);
        popupClick(R.id.btn_camera);
        answerPermissions(reg, true);
        IntentForResult shot = shadowOf(reg).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The camera is told to write to a content Uri; the test writes the picture itself to the
        // file behind it, image/ plus its last segment under external storage.
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        File shotFile = new File(android.os.Environment.getExternalStorageDirectory(), "image/" + output.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(shotFile)) {
            writePng(out);
        }
        // No result data: the screen must take the picture from the Uri it passed out.
        shadowOf(reg).receiveResult(shot.intent, Activity.RESULT_OK, null);
        // Null skips the source check, since the camera Uri was checked above.
        clip(reg, null);

        // Checks run in order: empty nickname, one character, then a nickname that passes, so the
        // sex check fails next.
        String[][] cases = {{"", "请设置一个昵称"}, {"小", "昵称为2~15个字符哦"}, {"一二三四五六七八九十一二三四五六七八", "请选择性别"}};
        for (String[] c : cases) {
            type(reg, R.id.et_regist_nickname, c[0]);
            click(reg, R.id.regist_com_submit);
            assertEquals(c[0], c[1], toast());
        }
        click(reg, R.id.et_regist_sex);
        popupClick(R.id.btn_camera);
        click(reg, R.id.regist_com_submit);
        // With sex chosen, the missing birth date is the next check.
        assertEquals("请填写年龄", toast());
        click(reg, R.id.et_regist_age);
        // 1950 is earlier than the picker allows, so the field shows the earliest date instead.
        pickDate(reg, 1950, 2, 3);
        // Computed as 65 times 365 days back from now, not 65 calendar years, so leap days move it
        // a few days later.
        String earliest = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 65L * 365 * 24 * 3600 * 1000));
        assertEquals(earliest, ((TextView) reg.findViewById(R.id.et_regist_age)).getText().toString());
        click(reg, R.id.et_regist_age);
        // Month 0 is January, so the field reads 1991-01-31.
        pickDate(reg, 1991, 0, 31);
        assertEquals("1991-01-31", ((TextView) reg.findViewById(R.id.et_regist_age)).getText().toString());

        click(reg, R.id.regist_com_submit);
        Intent back = awaitStarted(LoginActivity.class);
        // The stub reports the phone as taken; the screen returns to login with
        // FLAG_ACTIVITY_CLEAR_TOP set.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("该手机号已注册", toast());
    }

    // Job 4: a failed first send leaves resend open; a sent code starts the 60 s resend countdown; only a full code is checked, a wrong one shows the server's msg.
    @Test
    public void smsCodeCountdownAndChecks() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifyCode.class);
        VerifyCode[] opened = new VerifyCode[1];
        // The screen sends the first code as it opens, so it is launched offline to make that send
        // fail; the array carries the activity out of the lambda.
        offline(() -> {
            opened[0] = launch(VerifyCode.class, intent.putExtra("phone", "13900000001").putExtra("type", 1));
            awaitToast("网络异常");
        });
        VerifyCode verify = opened[0];
        TextView send = verify.findViewById(R.id.verify_code_send_btn);
        assertTrue("resend after a failed first send", send.isClickable());
        click(verify, R.id.verify_code_send_btn);
        awaitToast("短信验证码已发送至你的手机号");
        assertEquals("手机号注册", ((TextView) verify.findViewById(R.id.verify_code_title)).getText().toString());
        // Two seconds into the 60 s countdown the label shows 57 or 58 seconds left, depending on
        // where the tick lands, and resend is locked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(send.getText().toString(), send.getText().toString().matches("重新发送（5[78] s）"));
        assertFalse(send.isClickable());
        // After the countdown runs out the label resets and resend opens again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("再次发送验证码", send.getText().toString());
        assertTrue(send.isClickable());

        String first = server.lastSmsCode("13900000001");
        // Three digits fill three boxes; the third box shows the third digit, substring 2 to 3.
        type(verify, R.id.item_edittext, first.substring(0, 3));
        assertEquals(first.substring(2, 3), ((TextView) verify.findViewById(R.id.item_code_iv3)).getText().toString());
        click(verify, R.id.verify_code_next_button);
        // A partial code never reaches the server, so no wait dialog opens.
        assertNull(ShadowDialog.getLatestDialog());
        // A four-digit code that always differs from the one sent.
        String wrong = first.equals("1111") ? "2222" : "1111";
        type(verify, R.id.item_edittext, wrong);
        click(verify, R.id.verify_code_next_button);
        awaitToast("验证码错误");
        assertTrue(nothingStarted());
    }

    // Job 5: forgotten password → SMS code (type 0) → new password → "重置成功" → login screen; the new password then logs in.
    @Test
    public void forgottenPasswordReset() {
        InuputPswdActivity pswd = passwordScreen("13800000002", 2);
        click(pswd, R.id.input_pswd_forget_btn);
        VerifyCode verify = follow(VerifyCode.class);
        assertEquals("重置密码", ((TextView) verify.findViewById(R.id.verify_code_title)).getText().toString());
        // The code is sent as the screen opens, so its toast is awaited before the code is read
        // from the stub.
        awaitToast("短信验证码已发送至你的手机号");
        type(verify, R.id.item_edittext, server.lastSmsCode("13800000002"));
        click(verify, R.id.verify_code_next_button);
        InuputPswdActivity reset = follow(InuputPswdActivity.class);
        // Type 0 puts the password screen in reset mode.
        assertEquals(0, reset.getIntent().getIntExtra("type", -1));
        type(reset, R.id.input_pswd_et, "newpass1");
        click(reset, R.id.input_pswd_login_button);
        awaitStarted(LoginActivity.class);
        assertEquals("重置成功", toast());

        // The login helper then proves the new password.
        login("13800000002", "newpass1");
        assertEquals("10002", EMClient.getInstance().getCurrentUser());
    }

    // Job 6: no WeChat → the failure toast; signed in → /user/third/login → main, and the next start logs in with the same account.
    @Test
    public void wechatLoginRememberedForNextStart() {
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.login_wx_button);
        // The SDK's error text reaches the toast unchanged, and no screen opens.
        assertEquals("失败：WeChat is not installed", toast());
        assertTrue(nothingStarted());

        // Prepares the WeChat account the button logs in with; the stub gives it uid 10012.
        signInWeChat("女");
        click(login, R.id.login_wx_button);
        follow(MainActivity.class);
        String uid = EMClient.getInstance().getCurrentUser();
        assertEquals("10012", uid);
        assertEquals("微信用户", Global.getNickName());

        freshStart();
        SplahsActivity splash = launch(SplahsActivity.class);
        // Refusing storage does not stop the remembered WeChat uid from logging in on the next
        // start.
        answerPermissions(splash, false);
        follow(MainActivity.class);
        assertEquals(uid, Global.getmUserId());
        assertEquals(uid, EMClient.getInstance().getCurrentUser());
    }

    // Job 7: the agreement page from the login screen (settings' link is in SettingsJobsTest).
    @Test
    public void agreementFromLogin() {
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.xieyi_btn);
        ZWebViewActivity web = follow(ZWebViewActivity.class);
        assertEquals("用户服务协议", text(web, R.id.nav_center_title));
        // The agreement page is a web view whose last loaded URL must end in /page/agreement.
        String url = shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/page/agreement"));
    }

    /**
     * Opens the password screen directly, as the login screen would, with the phone and mode: 2
     * for login, 0 for reset.
     */
    private static InuputPswdActivity passwordScreen(String phone, int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InuputPswdActivity.class);
        return launch(InuputPswdActivity.class, intent.putExtra("phone", phone).putExtra("type", type));
    }

    /** Runs the steps with the server setting on a closed port, and puts it back. */
    private static void offline(Runnable steps) {
        onServer("http://127.0.0.1:9", steps);
    }

    /** Runs the steps against a server whose every reply is JSON with a msg and no code. */
    private static void answeringWithoutCode(Runnable steps) throws IOException {
        // Port 0 lets the system choose a free port, read back with getAddress to build the server
        // URL.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            byte[] body = "{\"msg\":\"维护中\"}".getBytes(StandardCharsets.UTF_8);
            // The length is sent up front, so the whole body goes out before the exchange is
            // closed.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
        try {
            onServer("http://127.0.0.1:" + http.getAddress().getPort(), steps);
        } finally {
            http.stop(0);
        }
    }

    /**
     * Swaps the address the app reads from the dralabex.server property and restores the old value
     * even when the steps throw.
     */
    private static void onServer(String url, Runnable steps) {
        String server = System.getProperty("dralabex.server");
        System.setProperty("dralabex.server", url);
        try {
            steps.run();
        } finally {
            System.setProperty("dralabex.server", server);
        }
    }

    /**
     * A small solid-color 60x40 image, enough to decode and crop.
     */
    private static void writePng(OutputStream out) {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }

    /**
     * Clicks a button in the latest popup, then checks the popup closed itself once the looper
     * settles.
     */
    private static void popupClick(int id) {
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(id).performClick();
        idle();
        assertFalse(pop.isShowing());
    }

    /** Opens the crop screen that the registration screen started, confirms the crop, hands its result back, and returns the cropped file. */
    private static byte[] clip(RegistComplete reg, Uri source) throws Exception {
        // The crop screen must be the next activity started for a result.
        IntentForResult crop = shadowOf(reg).getNextStartedActivityForResult();
        assertEquals(ClipImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        if (source != null) {
            assertEquals(source, crop.intent.getData());
        }
        // Runs the crop screen with the same intent, then hands its result to the registration
        // screen as the system would.
        ClipImageActivity clip = launch(ClipImageActivity.class, crop.intent);
        click(clip, R.id.clip_ok);
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
        Intent result = shadowOf(clip).getResultIntent();
        shadowOf(reg).receiveResult(crop.intent, Activity.RESULT_OK, result);
        idle();
        // The result Uri carries a file path, so the cropped file is read straight from disk.
        return Files.readAllBytes(Paths.get(result.getData().getPath()));
    }

    private static void pickDate(RegistComplete reg, int year, int month, int day) {
        // Idling first lets the dialog tagged all attach; the sure button then commits the
        // DatePicker's date to the screen.
        idle();
        TimePickerDialog dialog = (TimePickerDialog) reg.getSupportFragmentManager().findFragmentByTag("all");
        ((DatePicker) dialog.getView().findViewById(TimePickerDialog.DATE_PICKER_ID)).updateDate(year, month, day);
        dialog.getView().findViewById(TimePickerDialog.SURE_ID).performClick();
        idle();
    }
}
