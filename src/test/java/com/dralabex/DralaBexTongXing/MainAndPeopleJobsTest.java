/*
 * Drives whole user journeys through real activities against the local BackendServer that
 * freshStart returns: logging in, the main screen's trips, the companions list and its paging,
 * another person's profile page, and editing one's own profile with a new avatar. The first group
 * of tests follows one job each, and the second checks the rules those jobs depend on. Requests
 * are redirected through the "dralabex.server" system property. Pointing it at an unreachable
 * address makes the screens report 网络异常, and appending a wrong path produces an error reply.
 * restoreServer points the property back, both mid-test and after every test.
 */
package com.dralabex.DralaBexTongXing;

import static com.dralabex.DralaBexTongXing.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralabex.DralaBexTongXing.ClipImage.ClipImageActivity;
import com.dralabex.DralaBexTongXing.activity.MainActivity;
import com.dralabex.DralaBexTongXing.activity.SystemSettingActivity;
import com.dralabex.DralaBexTongXing.activity.TravelTogetherUserListActivity;
import com.dralabex.DralaBexTongXing.activity.UserInfoActivity;
import com.dralabex.DralaBexTongXing.activity.UserInfoEditActivity;
import com.dralabex.DralaBexTongXing.utils.Global;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.jzxiang.pickerview.TimePickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MainAndPeopleJobsTest {

    /**
     * Set by setUp from freshStart and read by restoreServer and by the avatar URL check.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        server = freshStart();
    }

    @After
    public void restoreServer() {
        // Runs after each test, because several tests leave the property pointing at a failing
        // address.
        System.setProperty("dralabex.server", server.baseUrl());
    }

    // ---- one test a job

    @Test
    public void mainScreenLoadsMeAndMyTripsAndOpensTheRest() {
        // login returns the main screen. Global.mUserInfo then holds the logged-in user as JSON.
        MainActivity main = login("13800000001", "123456");
        assertEquals("10001", Global.mUserInfo.getString("uid"));
        ListView trips = main.findViewById(R.id.main_travel_list);
        // Trips load asynchronously, so the test waits until the adapter holds both of them.
        waitUntil("trips", () -> trips.getAdapter().getCount() == 2);
        // Tapping the first trip passes its travel id and city as extras to the companions screen.
        trips.performItemClick(null, 0, 0);
        Intent companions = awaitStarted(TravelTogetherUserListActivity.class);
        assertEquals("t1", companions.getStringExtra("travelid"));
        assertEquals("上海", companions.getStringExtra("city"));
        // Each navigation button starts its own activity, and awaitStarted returns the intent that
        // was used.
        click(main, R.id.main_my_btn);
        assertEquals("10001", awaitStarted(UserInfoActivity.class).getStringExtra("userid"));
        click(main, R.id.main_setting_btn);
        awaitStarted(SystemSettingActivity.class);
        click(main, R.id.main_msg_btn);
        awaitStarted(com.hyphenate.chatuidemo.ui.MainActivity.class);
    }

    @Test
    public void companionsPageJoinTheGroupAndOpenPeople() {
        TravelTogetherUserListActivity list = openCompanions();
        // The join label is built from the city extra.
        assertEquals("加入上海群组", ((TextView) list.findViewById(R.id.travel_users_add)).getText().toString());
        // Pulling up at the end of the list loads page 1, which takes the list from 6 to 8 rows.
        // After that only pull-down is allowed.
        pull(list, false);
        waitUntil("page 1", () -> rows(list) == 8);
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, listView(list).getMode());

        // Row position 1 opens the companion with uid 10002.
        listView(list).getRefreshableView().performItemClick(null, 1, 1);
        assertEquals("10002", awaitStarted(UserInfoActivity.class).getStringExtra("userid"));
        // Joining opens ChatActivity titled with the city's group name and passes the group id as
        // userId.
        click(list, R.id.travel_users_add);
        ChatActivity chat = follow(ChatActivity.class);
        assertEquals("上海群", ((TextView) chat.findViewById(ChatActivity.TITLE_ID)).getText().toString());
        assertEquals("group_e94e8bd35fc8", chat.getIntent().getStringExtra("userId"));
        click(list, R.id.main_right_btn);
        awaitStarted(com.hyphenate.chatuidemo.ui.MainActivity.class);
        click(list, R.id.main_filter_btn);
        // The filter button only shows this toast.
        assertEquals("筛选按钮", toast());
    }

    @Test
    public void personPageShowsTheProfileAddsTheContactAndOpensChat() {
        TravelTogetherUserListActivity list = openCompanions();
        listView(list).getRefreshableView().performItemClick(null, 1, 1);
        UserInfoActivity page = follow(UserInfoActivity.class);
        // The profile loads asynchronously, so the test waits until the auth line is filled in
        // before checking the other fields.
        waitUntil("profile", () -> "已实名认证".equals(text(page, R.id.user_info_auth)));
        assertEquals("小红的主页", text(page, R.id.nav_center_title));
        assertEquals("小红", text(page, R.id.user_info_nick));
        // The expected age is computed from the birth date and today's date, so the check stays
        // correct as time passes.
        assertEquals(String.valueOf(Period.between(LocalDate.parse("1995-03-12"), LocalDate.now()).getYears()),
                text(page, R.id.user_info_age));
        assertEquals("喜欢旅行", text(page, R.id.user_about_me_content));
        assertEquals("关于她", text(page, R.id.user_about_me_tip));
        assertEquals(R.drawable.mycenter_woman3x, drawableId(page, R.id.user_sex_img));
        // The edit icon is hidden on another user's page.
        assertEquals(View.GONE, page.findViewById(R.id.nav_right_img).getVisibility());
        Button add = page.findViewById(R.id.user_info_add_btn);
        // The button state is checked only after the logged contact-check reply, so the test never
        // reads the button's initial state by mistake.
        awaitReply("不是联系人");
        assertTrue(add.isEnabled());
        assertEquals("+联系人", add.getText().toString());
        click(page, R.id.user_info_add_btn);
        // A successful add disables the button and relabels it.
        waitUntil("added", () -> !add.isEnabled() && "已添加".contentEquals(add.getText()));
        assertEquals("已添加至您的联系人列表", toast());
        click(page, R.id.user_info_send_btn);
        Intent chat = awaitStarted(ChatActivity.class);
        assertEquals("10002", chat.getStringExtra("userId"));
        // A person chat sends chatType 1, whereas the group join sends 2.
        assertEquals(1, chat.getIntExtra("chatType", 0));
    }

    @Test
    public void editMyProfileWithANewAvatarAndThePageReloads() throws Exception {
        MainActivity main = login("13800000001", "123456");
        click(main, R.id.main_my_btn);
        UserInfoActivity me = follow(UserInfoActivity.class);
        waitUntil("my profile", () -> "未实名认证".equals(text(me, R.id.user_info_auth)));
        // On the user's own page the tool bar is hidden and the edit icon is shown.
        assertEquals(View.GONE, me.findViewById(R.id.user_info_tool_bar).getVisibility());
        assertEquals("我的主页", text(me, R.id.nav_center_title));
        assertEquals(R.drawable.mycenter_man3x, drawableId(me, R.id.user_sex_img));
        click(me, R.id.nav_right_img);
        // Robolectric records the edit screen's start-for-result without running it, so the test
        // launches it with the same intent.
        ShadowActivity.IntentForResult toEdit = shadowOf(me).getNextStartedActivityForResult();
        assertEquals(UserInfoEditActivity.class.getName(), toEdit.intent.getComponent().getClassName());
        UserInfoEditActivity edit = launch(UserInfoEditActivity.class, toEdit.intent);
        assertEquals("小明", text(edit, R.id.user_edit_info_nick));
        assertEquals("1990-05-20", text(edit, R.id.user_edit_info_age));
        // The counter shows the length of the about text out of 100.
        assertEquals("0/100", text(edit, R.id.user_about_me_count));

        pickAvatar(edit);
        type(edit, R.id.user_edit_info_nick, "小明明");
        type(edit, R.id.user_edit_about_me_content, "爱旅行");
        // "爱旅行" is three characters, so the counter reads "3/100".
        assertEquals("3/100", text(edit, R.id.user_about_me_count));
        click(edit, R.id.user_edit_info_age);
        // The date picker is a fragment tagged "all". The idle calls let its view exist before the
        // click and let the chosen date reach the field afterwards.
        TimePickerDialog picker = (TimePickerDialog) edit.getSupportFragmentManager().findFragmentByTag("all");
        idle();
        picker.getView().findViewById(TimePickerDialog.SURE_ID).performClick();
        idle();
        String birth = text(edit, R.id.user_edit_info_age);
        // Only the format is checked, because the value is whatever date the picker held.
        assertTrue(birth, birth.matches("\\d{4}-\\d{2}-\\d{2}"));
        click(edit, R.id.nav_right_btn);
        // The avatar upload must finish before the save, and the screen closes only when the save
        // succeeds.
        waitLong("upload and save", edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        // The edit result is handed back by hand, because Robolectric does not deliver it. This
        // result is what makes the profile page reload.
        shadowOf(me).receiveResult(toEdit.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        waitUntil("reload", () -> "小明明".equals(text(me, R.id.user_info_nick)));
        assertEquals("爱旅行", text(me, R.id.user_about_me_content));
        assertEquals(birth, Global.mUserInfo.getString("birth"));
        String pic = Global.mUserInfo.getString("pic");
        // The picture URL must point into the server's bucket path, and a GET on it must return
        // 200 with a non-empty body, proving the upload was stored.
        assertTrue(pic, pic.startsWith(server.baseUrl() + "/example-bucket/tongxing/"));
        HttpURLConnection get = (HttpURLConnection) new URL(pic).openConnection();
        assertEquals(200, get.getResponseCode());
        assertTrue(get.getContentLength() > 0);
    }

    // ---- rules the jobs rest on

    @Test
    public void companionsPagingRefreshesAndStepsBack() {
        TravelTogetherUserListActivity list = openCompanions();
        // a failed page steps back: the next pull asks for page 1 again
        System.setProperty("dralabex.server", "http://127.0.0.1:9");
        // With the server unreachable, the page request fails.
        pull(list, false);
        awaitToast("网络异常");
        // a page with a non-zero code steps back as well
        System.setProperty("dralabex.server", server.baseUrl() + "/none");
        // A wrong base path yields an error reply that names the path, which the screen shows as a
        // toast.
        pull(list, false);
        awaitToast("接口或资源不存在: /none/mine/trip/list");
        restoreServer();
        pull(list, false);
        // Getting 8 rows proves the two failed pulls did not advance the page.
        waitUntil("page 1", () -> rows(list) == 8);
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, listView(list).getMode());
        // pull down refreshes from page 0 and turns pull-up back on
        pull(list, true);
        // A refresh replaces the rows with page 0's six.
        waitUntil("page 0", () -> rows(list) == 6);
        assertEquals(PullToRefreshBase.Mode.BOTH, listView(list).getMode());
        pull(list, false);
        waitUntil("page 1 again", () -> rows(list) == 8);
    }

    @Test
    public void joiningBeforeTheGroupInfoArrivesOpensTheChatAfterIt() {
        // The group info request made when the companions screen opens is forced to fail, so no
        // group info is present when the join button is clicked.
        login("13800000001", "123456");
        System.setProperty("dralabex.server", "http://127.0.0.1:9");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TravelTogetherUserListActivity.class)
                .putExtra("travelid", "t1").putExtra("city", "上海");
        TravelTogetherUserListActivity list = launch(TravelTogetherUserListActivity.class, intent);
        awaitToast("网络异常");
        // This lets the screen's other first-load failures arrive before the server is restored,
        // so they cannot interfere with the click.
        settle();
        restoreServer();
        // The click must obtain the group info before ChatActivity starts, and that chat then uses
        // chatType 2.
        click(list, R.id.travel_users_add);
        Intent chat = awaitStarted(ChatActivity.class);
        assertEquals("group_e94e8bd35fc8", chat.getStringExtra("userId"));
        assertEquals(2, chat.getIntExtra("chatType", 0));
    }

    @Test
    public void contactCodesAndAFailedProfileKeepThePlaceholders() {
        login("13800000001", "123456");
        // The first visit must see the user as not yet a contact before adding them.
        UserInfoActivity first = openPage("10002", "小红");
        Button add = first.findViewById(R.id.user_info_add_btn);
        awaitReply("不是联系人");
        assertEquals("+联系人", add.getText().toString());
        click(first, R.id.user_info_add_btn);
        waitUntil("added", () -> "已添加".contentEquals(add.getText()));
        // 302: an added contact shows as added on a new visit
        UserInfoActivity again = openPage("10002", "小红");
        Button added = again.findViewById(R.id.user_info_add_btn);
        waitUntil("302", () -> !added.isEnabled() && "已添加".contentEquals(added.getText()));

        System.setProperty("dralabex.server", "http://127.0.0.1:9");
        // When the profile request fails, the title is still built from the nick extra, and the
        // fields keep their placeholder texts.
        UserInfoActivity offline = openPage("10003", "阿强");
        awaitToast("网络异常");
        assertEquals("阿强的主页", text(offline, R.id.nav_center_title));
        assertEquals("-", text(offline, R.id.user_info_age));
        assertEquals("-", text(offline, R.id.user_info_auth));
        assertEquals("无", text(offline, R.id.user_about_me_content));
        assertEquals("关于他", text(offline, R.id.user_about_me_tip));
    }

    @Test
    public void editScreenChecksAndSendsOnlyTheFieldsSet() throws Exception {
        login("13800000002", "654321");
        UserInfoEditActivity edit = launch(UserInfoEditActivity.class);
        // User 10002's existing about text is four characters, so the counter reads "4/100".
        assertEquals("4/100", text(edit, R.id.user_about_me_count));
        type(edit, R.id.user_edit_info_nick, " ");
        click(edit, R.id.nav_right_btn);
        // A nickname of a single space is rejected as unset, and a one-character nickname fails
        // the 2 to 15 length rule.
        assertEquals("请设置一个昵称", toast());
        type(edit, R.id.user_edit_info_nick, "红");
        click(edit, R.id.nav_right_btn);
        assertEquals("昵称为2~15个字符哦", toast());
        // a failed save keeps the screen open
        type(edit, R.id.user_edit_info_nick, "红红");
        type(edit, R.id.user_edit_about_me_content, "");
        assertEquals("0/100", text(edit, R.id.user_about_me_count));
        System.setProperty("dralabex.server", "http://127.0.0.1:9");
        click(edit, R.id.nav_right_btn);
        awaitToast("网络异常");
        // A failed save shows the error and leaves the screen open for another try.
        assertFalse(edit.isFinishing());
        // a cleared about and an unpicked birth are not sent, so the server keeps them
        restoreServer();
        click(edit, R.id.nav_right_btn);
        waitUntil("saved", edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        String profile = profileOnServer("10002");
        // The new nickname was saved, while the about text and birth date the server held are
        // unchanged.
        assertTrue(profile, profile.contains("\"nickName\":\"红红\"") && profile.contains("\"aboutme\":\"喜欢旅行\"")
                && profile.contains("\"birth\":\"1995-03-12\""));
        // nothing changed: told so and closed without a result
        UserInfoEditActivity same = launch(UserInfoEditActivity.class);
        // Saving without any change shows a toast and closes the screen with RESULT_CANCELED.
        click(same, R.id.nav_right_btn);
        assertEquals("您未做任何修改！", toast());
        assertTrue(same.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(same).getResultCode());
    }

    // ---- helpers

    private static TravelTogetherUserListActivity openCompanions() {
        // Logs in, opens the first trip's companions and waits for page 0's six rows, which is the
        // state the companions tests start from.
        MainActivity main = login("13800000001", "123456");
        ListView trips = main.findViewById(R.id.main_travel_list);
        waitUntil("trips", () -> trips.getAdapter().getCount() == 2);
        trips.performItemClick(null, 0, 0);
        TravelTogetherUserListActivity list = follow(TravelTogetherUserListActivity.class);
        waitUntil("page 0", () -> rows(list) == 6);
        return list;
    }

    private static UserInfoActivity openPage(String uid, String nick) {
        // The avatar extra is empty, so the page starts with no picture URL.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class)
                .putExtra("userid", uid).putExtra("nick", nick).putExtra("avatar", "");
        return launch(UserInfoActivity.class, intent);
    }

    private static PullToRefreshListView listView(Activity a) {
        return a.findViewById(R.id.travel_user_list_view);
    }

    private static int rows(Activity a) {
        // The wrapped adapter counts data rows only, leaving out the header and footer views that
        // the list adds.
        return ((HeaderViewListAdapter) listView(a).getRefreshableView().getAdapter()).getWrappedAdapter().getCount();
    }

    /** Drags the list down at its top (down) or up at its end, as a finger would. */
    private static void pull(Activity a, boolean down) {
        PullToRefreshListView view = listView(a);
        ListView lv = view.getRefreshableView();
        // Scrolling five list heights makes sure the list is at its top or at its end, where a
        // drag starts a pull.
        for (int i = 0; i < 5; i++) {
            lv.scrollListBy(down ? -lv.getHeight() : lv.getHeight());
        }
        // A drag down moves from y 50 to 200, and a drag up moves from 300 to 100. Each drag
        // covers a distance larger than a plain tap.
        int from = down ? 50 : 300, to = down ? 200 : 100;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, to, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, to, 0));
        // The refresh started by the drag runs only once the looper idles.
        idle();
    }

    /** As waitUntil, for the avatar upload: the object store client loads many classes at first use. */
    private static void waitLong(String what, java.util.function.BooleanSupplier condition) {
        // The helper polls every 50 ms with an idle call until the condition holds or 60 s pass.
        // It then checks the condition once more, so a late success still passes.
        long deadline = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            SystemClock.sleep(50);
            idle();
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** The user as the stand-in now holds it, read straight from its API. */
    private static String profileOnServer(String uid) throws Exception {
        // The request goes to whatever the property currently names. Setting doOutput makes
        // HttpURLConnection send a POST with the form body userId=….
        HttpURLConnection post = (HttpURLConnection) new URL(System.getProperty("dralabex.server") + "/mine/user/info/get").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(("userId=" + uid).getBytes(StandardCharsets.UTF_8));
        return new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Waits for the reply that UserInfoActivity logs under "----------" with this text. */
    private static void awaitReply(String part) {
        waitUntil("reply " + part, () -> ShadowLog.getLogsForTag("----------").stream().anyMatch(l -> l.msg.contains(part)));
        // Clearing the log stops a later awaitReply from matching this reply again.
        ShadowLog.clear();
    }

    /** Lets replies still on the way (e.g. failures of a screen's first requests) arrive. */
    private static void settle() {
        // Ten rounds of 20 ms sleep followed by an idle call, which is about 200 ms in all.
        for (int i = 0; i < 10; i++) {
            SystemClock.sleep(20);
            idle();
        }
    }

    private static int drawableId(Activity a, int id) {
        // This is the resource id the shown drawable was created from, so the sex icon can be
        // compared with R.drawable values.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Gallery pick → ClipImageActivity → cropped file back on the edit screen. */
    private static void pickAvatar(UserInfoEditActivity edit) throws Exception {
        // The storage permission is granted so that the gallery path proceeds without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        click(edit, R.id.user_edit_info_head_img);
        // The avatar button opens a popup, and its photo button starts a chooser for result.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.btn_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        File photo = new File(edit.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 40x30 PNG file is written and returned as the picked image, so that the crop
            // screen has something to load.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The pick result makes the edit screen start ClipImageActivity for result. The test runs
        // that activity itself and feeds its result back to the edit screen.
        ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        ClipImageActivity clip = launch(ClipImageActivity.class, crop.intent);
        click(clip, R.id.clip_ok);
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(clip).getResultIntent());
    }
}
