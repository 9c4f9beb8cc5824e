/*
 * Exercises the settings screen end to end under Robolectric. Each test logs in through the
 * TestSupport helpers and opens settings from the main screen. It then clicks and types while
 * checking labels, toasts, switch states and which screen the app starts next. The shared
 * BackendServer is reset before every test, and the SMS codes it records are read back to finish
 * phone and password changes. The private helpers at the end open settings, log in through WeChat,
 * enter the last SMS code, and check the three push switches along with the rows they show or
 * hide.
 */
package com.dralabex.DralaBexTongXing;

import static com.dralabex.DralaBexTongXing.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.dralabex.DralaBexTongXing.activity.AlterInputCodeActivity;
import com.dralabex.DralaBexTongXing.activity.AlterInputPhoneActivity;
import com.dralabex.DralaBexTongXing.activity.AlterInputPswdActivity;
import com.dralabex.DralaBexTongXing.activity.LoginActivity;
import com.dralabex.DralaBexTongXing.activity.MainActivity;
import com.dralabex.DralaBexTongXing.activity.SplahsActivity;
import com.dralabex.DralaBexTongXing.activity.SystemSettingActivity;
import com.dralabex.DralaBexTongXing.activity.ZWebViewActivity;
import com.dralabex.DralaBexTongXing.utils.Global;
import com.dralabex.DralaBexTongXing.utils.PasswordHelp;
import com.dralabex.DralaBexTongXing.utils.ZImageLoader;
import com.dralabex.DralaBexTongXing.utils.ZStringUtils;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.hyphenate.easeui.widget.EaseSwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private BackendServer server;

    @Before
    public void setUp() {
        // freshStart first lets earlier HTTP calls finish, then resets the server and clears the
        // session, chat login, WeChat account and FileProvider roots, so every test starts from
        // the same seed.
        server = freshStart();
    }

    // Job 12: phone, version, cache size and clear, rate, agreement, feedback.
    @Test
    public void settingsShowsPhoneVersionCacheAndOpensItsPages() throws Exception {
        // The loader is kept in a static field: build it again on this test's cache folder.
        java.lang.reflect.Field loader = ZImageLoader.class.getDeclaredField("imageLoader");
        // getDeclaredField finds the field whatever its access, and setAccessible lets set write
        // it even if it is private; a static field takes null as its target object.
        loader.setAccessible(true);
        loader.set(null, null);
        MainActivity main = login("13800000001", "123456");
        // 2048 zero bytes go into a folder under the external cache, so the size label has a known
        // amount to report.
        File cache = new File(main.getExternalCacheDir(), "cache-test");
        cache.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(cache, "img"))) {
            out.write(new byte[2048]);
        }
        SystemSettingActivity settings = openSettings(main);
        assertEquals("13800000001", text(settings, R.id.setting_cell_phone_value));
        assertEquals("版本号1.0", text(settings, R.id.setting_cell_version_value));
        // 2048 / 1024 = 2.0, so "2.0KB" expects the cache to hold exactly the file written above.
        assertEquals("2.0KB", text(settings, R.id.setting_cell_huancun_value));

        click(settings, R.id.setting_cell_huancun);
        assertEquals("0B", text(settings, R.id.setting_cell_huancun_value));
        assertEquals("已清除", toast());
        // list() returns null for a missing directory, so a length of 0 shows the folder survives
        // and only its contents were removed.
        assertEquals(0, cache.list().length);

        click(settings, R.id.setting_cell_pingfen);
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.dralabex.DralaBexTongXing", market.getDataString());
        // With checkActivities(true), starting an intent that no activity can handle throws
        // ActivityNotFoundException, so the second click takes the no-market path whose toast is
        // checked next.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(settings, R.id.setting_cell_pingfen);
        assertEquals("您的手机还没有安装任何安装安装应用市场", toast());

        click(settings, R.id.setting_cell_xieyi);
        ZWebViewActivity web = follow(ZWebViewActivity.class);
        assertEquals("用户服务协议", text(web, R.id.nav_center_title));
        // Only the URL suffix is compared, so the test does not depend on the backend base URL.
        assertTrue(shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/page/agreement"));

        click(settings, R.id.setting_cell_fankui);
        ChatActivity chat = follow(ChatActivity.class);
        // Feedback opens a single chat with the account named "1", shown as the chat title.
        assertEquals("1", text(chat, ChatActivity.TITLE_ID));
        assertEquals(EMClient.SINGLE, chat.getIntent().getIntExtra("chatType", 0));
    }

    // Job 12: logout after a password login and after a WeChat login; the next start stays on login.
    @Test
    public void logoutClearsSavedLoginClosesScreensAndNextStartStaysOnLogin() {
        MainActivity main = login("13800000001", "123456");
        // Index 1 of the saved login is the password; it must be non-empty before logout for the
        // cleared pair below to prove anything.
        assertFalse(PasswordHelp.readPassword(main)[1].isEmpty());
        SystemSettingActivity settings = openSettings(main);
        click(settings, R.id.setting_logout_btn);
        assertArrayEquals(new String[]{"", ""}, PasswordHelp.readPassword(main));
        assertNull(EMClient.getInstance().getCurrentUser());
        assertNull(Global.mUserInfo);
        assertTrue(main.isFinishing() && settings.isFinishing());
        // follow consumes the LoginActivity intent, so the WeChat login below starts from a live
        // login screen.
        LoginActivity login = follow(LoginActivity.class);

        main = wechatLogin(login);
        settings = openSettings(main);
        click(settings, R.id.setting_logout_btn);
        // A WeChat logout must also drop the remembered WeChat uid; otherwise the next start could
        // sign back in silently.
        assertNull(RuntimeEnvironment.getApplication()
                .getSharedPreferences("remember_sns_file_name", 0).getString("remember_uid", null));
        assertTrue(main.isFinishing() && settings.isFinishing());
        // Only waits for the start and opens nothing, because the splash launch below is what
        // checks the next start.
        awaitStarted(LoginActivity.class);

        SplahsActivity splash = launch(SplahsActivity.class);
        answerPermissions(splash, true);
        awaitStarted(LoginActivity.class);
        // Granting permissions on the new splash screen still leads to login with no login info
        // restored.
        assertNull(Global.mLoginInfo);
    }

    // Job 12: sound and vibrate rows only while push is on, on open and on each toggle; every
    // switch is kept when settings is left and opened again.
    @Test
    public void pushSwitchRulesAndSwitchesSurviveReopening() {
        MainActivity main = login("13800000001", "123456");
        SystemSettingActivity settings = openSettings(main);
        // All three switches start on, with the sound and vibrate rows visible.
        assertSwitches(settings, true, true, true);

        click(settings, R.id.setting_sound_switch);
        click(settings, R.id.setting_cell_push_shake);
        // Both the switch itself and its row toggle a setting: sound is turned off by its switch,
        // vibrate by its row.
        assertSwitches(settings, true, false, false);
        click(settings, R.id.setting_push_switch);
        // Turning push off reports sound and vibrate off as well and hides their rows.
        assertSwitches(settings, false, false, false);
        click(settings, R.id.setting_cell_push);
        // Clicking the push row turns push back on, but sound and vibrate stay off, so they keep
        // their own stored values. The next click leaves push off again.
        assertSwitches(settings, true, false, false);
        click(settings, R.id.setting_cell_push);

        click(settings, R.id.nav_back_img);
        assertTrue(settings.isFinishing());
        settings = openSettings(main);
        // Reopening after going back shows the stored state, not the defaults.
        assertSwitches(settings, false, false, false);
        click(settings, R.id.setting_push_switch);
        click(settings, R.id.setting_cell_push_sound);
        // Settings is opened again without going back first. This checks that sound turned on here
        // is stored right away, while vibrate stays off.
        settings = openSettings(main);
        assertSwitches(settings, true, true, false);
    }

    // Job 13: settings → new phone → SMS code → /mine/user/info → settings shows the new phone.
    @Test
    public void changedPhoneShowsInSettings() {
        MainActivity main = login("13800000001", "123456");
        SystemSettingActivity settings = openSettings(main);
        click(settings, R.id.setting_cell_phone);
        AlterInputPhoneActivity phone = follow(AlterInputPhoneActivity.class);
        type(phone, R.id.alter_input_phone, "13900000009");
        click(phone, R.id.alter_input_phone_button);
        AlterInputCodeActivity code = follow(AlterInputCodeActivity.class);
        enterCode(code, "13900000009");
        settings = follow(SystemSettingActivity.class);
        assertEquals("修改成功", toast());
        assertEquals("13900000009", text(settings, R.id.setting_cell_phone_value));
        // The saved login info must carry the new phone too, and the login with the new number and
        // the old password below must succeed.
        assertEquals("13900000009", Global.mLoginInfo.getString("phone"));
        login("13900000009", "123456");
    }

    // Job 13: the phone and code screens' checks.
    @Test
    public void changePhoneChecks() {
        MainActivity main = login("13800000001", "123456");
        click(openSettings(main), R.id.setting_cell_phone);
        AlterInputPhoneActivity phone = follow(AlterInputPhoneActivity.class);
        click(phone, R.id.alter_input_phone_button);
        assertEquals("输入手机号为空", toast());
        // Ten digits that do not start with 1 are caught locally by the format check, so the toast
        // appears at once.
        type(phone, R.id.alter_input_phone, "2380000000");
        click(phone, R.id.alter_input_phone_button);
        assertEquals("手机号码不正确", toast());
        type(phone, R.id.alter_input_phone, "13800000002");
        click(phone, R.id.alter_input_phone_button);
        // The duplicate check waits on a server reply, so the toast is awaited instead of read at
        // once.
        awaitToast("该手机号码已存在");
        assertTrue(nothingStarted());

        type(phone, R.id.alter_input_phone, "13900000009");
        click(phone, R.id.alter_input_phone_button);
        AlterInputCodeActivity code = follow(AlterInputCodeActivity.class);
        awaitToast("短信验证码已发送至你的手机号");
        // Picks whichever of two fixed codes differs from the code really sent, so the entry is
        // always wrong.
        String wrong = server.lastSmsCode("13900000009").equals("1111") ? "2222" : "1111";
        type(code, R.id.item_edittext, wrong);
        click(code, R.id.verify_code_next_button);
        awaitToast("验证码错误");
        assertTrue(nothingStarted());
        // A rejected code leaves the profile's phone unchanged.
        assertEquals("13800000001", Global.mUserInfo.getString("phone"));
    }

    // Job 14: settings → SMS code → new password → /mine/user/info → settings; the new password logs in.
    @Test
    public void setPasswordThenNewPasswordLogsIn() {
        MainActivity main = login("13800000001", "123456");
        SystemSettingActivity settings = openSettings(main);
        click(settings, R.id.setting_cell_pswd);
        AlterInputCodeActivity code = follow(AlterInputCodeActivity.class);
        enterCode(code, "13800000001");
        AlterInputPswdActivity pswd = follow(AlterInputPswdActivity.class);
        type(pswd, R.id.input_pswd_et, "abcdef12");
        click(pswd, R.id.input_pswd_login_button);
        follow(SystemSettingActivity.class);
        assertEquals("修改成功", toast());
        // The stored password is the MD5 of the new one, which the login below relies on.
        assertEquals(ZStringUtils.md5("abcdef12"), Global.mLoginInfo.getString("password"));
        // Clears the session so the next login really checks the new password.
        Global.cleanLoginInfo();
        login("13800000001", "abcdef12");
    }

    // Job 14: no phone → toast; the password screen's length checks.
    @Test
    public void setPasswordChecks() {
        MainActivity main = wechatLogin(launch(LoginActivity.class));
        SystemSettingActivity settings = openSettings(main);
        // A WeChat account starts with no phone, which blocks the password path.
        assertEquals("", text(settings, R.id.setting_cell_phone_value));
        click(settings, R.id.setting_cell_pswd);
        assertEquals("您未设置手机号，请您先设置手机号再设置密码", toast());
        assertTrue(nothingStarted());

        // The screen is launched directly with a phone extra because settings will not open it
        // without one.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlterInputPswdActivity.class);
        intent.putExtra("phone", "13800000001");
        AlterInputPswdActivity pswd = launch(AlterInputPswdActivity.class, intent);
        // The cases are an empty password, 5 characters and 19 characters, so only lengths 6 to 18
        // pass.
        String[][] cases = {{"", "密码为空"}, {"12345", "密码不能少于6位"}, {"1234567890123456789", "密码不能超过18位"}};
        for (String[] c : cases) {
            type(pswd, R.id.input_pswd_et, c[0]);
            click(pswd, R.id.input_pswd_login_button);
            assertEquals(c[1], toast());
        }
        assertTrue(nothingStarted());
    }

    private static SystemSettingActivity openSettings(MainActivity main) {
        click(main, R.id.main_setting_btn);
        return follow(SystemSettingActivity.class);
    }

    private static MainActivity wechatLogin(LoginActivity login) {
        signInWeChat("男");
        click(login, R.id.login_wx_button);
        MainActivity main = follow(MainActivity.class);
        // Waits for the profile to load, as login does, so callers can read Global.mUserInfo.
        waitUntil("my profile", () -> Global.mUserInfo != null);
        return main;
    }

    private void enterCode(AlterInputCodeActivity code, String phone) {
        // Waiting for this toast makes sure the server has recorded a code before it is read
        // below.
        awaitToast("短信验证码已发送至你的手机号");
        type(code, R.id.item_edittext, server.lastSmsCode(phone));
        click(code, R.id.verify_code_next_button);
    }

    private static void assertSwitches(SystemSettingActivity s, boolean push, boolean sound, boolean vibrate) {
        assertEquals(push, ((EaseSwitchButton) s.findViewById(R.id.setting_push_switch)).isSwitchOpen());
        assertEquals(sound, ((EaseSwitchButton) s.findViewById(R.id.setting_sound_switch)).isSwitchOpen());
        assertEquals(vibrate, ((EaseSwitchButton) s.findViewById(R.id.setting_shake_switch)).isSwitchOpen());
        // The sound and vibrate rows and both divider lines are VISIBLE only while push is on, and
        // GONE otherwise.
        int rows = push ? View.VISIBLE : View.GONE;
        for (int id : new int[]{R.id.setting_cell_push_sound, R.id.setting_cell_push_shake, R.id.push_line_1, R.id.push_line_2}) {
            assertEquals(rows, s.findViewById(id).getVisibility());
        }
    }
}
