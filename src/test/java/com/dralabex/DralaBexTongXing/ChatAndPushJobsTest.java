/*
 * Robolectric tests cover chat, push registration, the cloud user record kept through
 * UserWebManager, the session values in Global, and the wait dialog and toast helpers. Each test
 * starts from freshStart and drives screens with the shared TestSupport helpers. Results are read
 * from views, shared preferences, and Robolectric's log, dialog and toast shadows. The private
 * helpers below read adapter rows, send chat messages, and join session fields into one string.
 * They also turn the cloud lookups and updates into plain values by idling the main looper until
 * the callbacks run.
 */
package com.dralabex.DralaBexTongXing;

import static com.dralabex.DralaBexTongXing.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.dralabex.DralaBexTongXing.LeanCloudUtils.UserWebInfo;
import com.dralabex.DralaBexTongXing.LeanCloudUtils.UserWebManager;
import com.dralabex.DralaBexTongXing.activity.LoginActivity;
import com.dralabex.DralaBexTongXing.activity.MainActivity;
import com.dralabex.DralaBexTongXing.activity.SplahsActivity;
import com.dralabex.DralaBexTongXing.activity.TravelTogetherUserListActivity;
import com.dralabex.DralaBexTongXing.activity.UserInfoActivity;
import com.dralabex.DralaBexTongXing.utils.Global;
import com.dralabex.DralaBexTongXing.utils.PasswordHelp;
import com.dralabex.DralaBexTongXing.utils.SPHelper;
import com.dralabex.DralaBexTongXing.utils.ShowToas;
import com.dralabex.DralaBexTongXing.utils.ZWaitDialog;
import com.dralabex.DralaBexTongXing.wxapi.WXEntryActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.huawei.hms.support.api.push.PushReceiver;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMipushReceiver;
import com.hyphenate.chatuidemo.HMSPushHelper;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.util.Arrays;
import java.util.Date;

/** Jobs 15-17, 20, 21, 23 (list rows) and 24: chat, push, the cloud user record, session, wait dialog. */
@RunWith(RobolectricTestRunner.class)
public class ChatAndPushJobsTest {

    @Before
    public void setUp() {
        freshStart();
    }

    @Test
    public void tripRowsThenSingleAndGroupChatShowInTheConversationListUntilLogout() {
        // 丽丽 joins the Shanghai group first: the app opens its chat for her.
        MainActivity lili = login("13800000004", "123456");
        // Her only trip opens the companion list, whose add button joins the trip's group chat.
        ListView herTrips = lili.findViewById(R.id.main_travel_list);
        waitUntil("her trips", () -> herTrips.getAdapter().getCount() == 1);
        herTrips.performItemClick(null, 0, 0);
        click(follow(TravelTogetherUserListActivity.class), R.id.travel_users_add);
        assertEquals("上海群", text(follow(ChatActivity.class), ChatActivity.TITLE_ID));
        // Log out before the second account signs in on the same chat client.
        Global.loginOut();

        MainActivity main = login("13800000001", "123456");
        assertEquals("10001", EMClient.getInstance().getCurrentUser());
        Application app = RuntimeEnvironment.getApplication();
        // The password login saved its phone and md5 password, as readPassword returns them.
        assertArrayEquals(new String[]{"13800000001", "e14fcd72fc01736928c70c08a0328de5"}, PasswordHelp.readPassword(app));

        ListView trips = main.findViewById(R.id.main_travel_list);
        waitUntil("trips", () -> trips.getAdapter().getCount() == 2);
        // The trip's date is formatted in the local zone from its epoch milliseconds, so the
        // expectation is formatted the same way.
        String day = new SimpleDateFormat("yyyy.MM.dd").format(new Date(1767240000000L));
        assertEquals("通过 " + day + " 上海 8 人与你同行", row(trips, 0, R.id.travel_item_status, R.id.travel_item_date,
                R.id.travel_item_city, R.id.travel_item_count));
        assertEquals("待审", row(trips, 1, R.id.travel_item_status));
        trips.performItemClick(null, 0, 0);
        TravelTogetherUserListActivity people = follow(TravelTogetherUserListActivity.class);
        ListView rows = ((PullToRefreshListView) people.findViewById(R.id.travel_user_list_view)).getRefreshableView();
        // Rows load asynchronously; more than 6 means row 5 exists.
        waitUntil("companions", () -> rows.getAdapter().getCount() > 6);
        int[] ids = {R.id.travel_users_item_nick, R.id.travel_users_item_city, R.id.travel_users_item_same};
        // The city view also holds the age: a space and whole years since birth, or - with no
        // space when no birth is known.
        int age = Period.between(LocalDate.of(1995, 3, 12), LocalDate.now()).getYears();
        assertEquals("小红 来自上海 " + age + "岁 同航班", row(rows, 1, ids));
        assertEquals("小美 来自上海-岁 同航班", row(rows, 5, ids));
        // Row 3 shares only the destination, not the flight.
        assertTrue(row(rows, 3, ids).endsWith(" 同目的地"));
        rows.performItemClick(null, 1, 1);
        UserInfoActivity person = follow(UserInfoActivity.class);
        click(person, R.id.user_info_send_btn);
        ChatActivity single = follow(ChatActivity.class);
        assertEquals("10002", text(single, ChatActivity.TITLE_ID));
        // nanoTime makes the text unique, so old messages cannot pass the checks.
        String hello = "你好 " + System.nanoTime();
        send(single, hello);

        click(people, R.id.travel_users_add);
        ChatActivity group = follow(ChatActivity.class);
        assertEquals("上海群", text(group, ChatActivity.TITLE_ID));
        String hi = "大家好 " + System.nanoTime();
        send(group, hi);

        click(main, R.id.main_msg_btn);
        com.hyphenate.chatuidemo.ui.MainActivity list = follow(com.hyphenate.chatuidemo.ui.MainActivity.class);
        ListView conversations = list.findViewById(com.hyphenate.chatuidemo.ui.MainActivity.LIST_ID);
        int[] row = {com.hyphenate.chatuidemo.ui.MainActivity.ROW_TITLE_ID, com.hyphenate.chatuidemo.ui.MainActivity.ROW_MESSAGE_ID};
        // Newest conversation first: the group message was sent last, so it is row 0.
        assertEquals("上海群 " + hi, row(conversations, 0, row));
        assertEquals("10002 " + hello, row(conversations, 1, row));

        SPHelper sns = new SPHelper(app, "remember_sns_file_name");
        // SPHelper stores a string and an int in one call; the read-back shows both.
        sns.putValues(new SPHelper.ContentValue("remember_uid", "wx-1"), new SPHelper.ContentValue("n", 7));
        assertEquals("wx-1 7", sns.getString("remember_uid") + " " + sns.getInt("n"));
        // Logout clears the saved phone and password, the remembered WeChat uid, the chat session
        // and the login info.
        Global.loginOut();
        assertArrayEquals(new String[]{"", ""}, PasswordHelp.readPassword(app));
        assertNull(sns.getString("remember_uid"));
        assertNull(EMClient.getInstance().getCurrentUser());
        assertNull(Global.mLoginInfo);

        // The group message reached 丽丽.
        Global.mLoginInfo = JSONObject.parseObject("{\"uid\":\"10004\"}");
        // A uid alone is enough to sign 10004 into chat; her list shows the group message 10001
        // sent.
        Global.loginToECM();
        ListView hers = launch(com.hyphenate.chatuidemo.ui.MainActivity.class).findViewById(com.hyphenate.chatuidemo.ui.MainActivity.LIST_ID);
        assertEquals("上海群 " + hi, row(hers, 0, row));
    }

    @Test
    public void hmsTokenOnlyOnEmuiAndPushBroadcastsReachTheReceivers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The helper is a singleton; clearing its private instance field gives this test a new
        // one, and finally clears it again for later tests.
        Field instance = HMSPushHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        try {
            HMSPushHelper.getInstance().initHMSAgent(app);
            // Without the EMUI property the helper does not use HMS push.
            assertFalse(HMSPushHelper.getInstance().isUseHMSPush());
            launch(SplahsActivity.class);
            Global.mLoginInfo = JSONObject.parseObject("{\"uid\":\"10001\"}");
            Global.loginToECM();
            idle();
            // The chat login still logs a token request, but the HMS agent logs nothing.
            assertTrue(logged("HWHMSPush", "getHMSPushToken"));
            assertTrue(ShadowLog.getLogsForTag("HMSAgent").isEmpty());
            Global.loginOut();

            // An EMUI phone: the app starts, connects, and its login hands the delivered token to the chat service.
            ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_9.1.0");
            // Initialized again after the override, so it sees the EMUI build property.
            HMSPushHelper.getInstance().initHMSAgent(app);
            launch(SplahsActivity.class);
            assertTrue(logged("HWHMSPush", "huawei hms push connect result code:0"));
            login("13800000001", "123456");
            assertTrue(logged("HWHMSPush", "get huawei hms push token result code:0"));
            // The token the agent delivered must be the one handed to the chat client.
            String token = ShadowLog.getLogsForTag("HMSAgent").stream().filter(l -> l.msg.startsWith("token delivered: "))
                    .findFirst().get().msg.substring("token delivered: ".length());
            assertFalse(token.isEmpty());
            assertTrue(logged("EMClient", "HMS push token for YOUR_HMS_APP_ID: " + token));
        } finally {
            instance.set(null, null);
        }

        String pkg = app.getPackageName();
        // An empty token broadcast is rejected, and no token is handed to the chat client.
        app.sendBroadcast(new Intent(PushReceiver.ACTION_TOKEN).setPackage(pkg).putExtra(PushReceiver.EXTRA_TOKEN, ""));
        idle();
        assertTrue(logged("HWHMSPush", "register huawei hms push token fail!"));
        assertFalse(logged("EMClient", "HMS push token for YOUR_HMS_APP_ID: "));

        // One success carrying a reg id and one failure with a nonzero result code, each sent as a
        // MiPush command broadcast.
        for (MiPushCommandMessage result : Arrays.asList(new MiPushCommandMessage("register", Arrays.asList("reg-1"), 0),
                new MiPushCommandMessage("register", null, 70000001))) {
            app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(pkg)
                    .putExtra(EMMipushReceiver.EXTRA_COMMAND, result));
        }
        idle();
        assertTrue(logged("XMPushReceiver", "小米推送注册成功:reg-1"));
        assertTrue(logged("XMPushReceiver", "小米推送注册失败！"));
    }

    @Test
    public void cloudRecordIsCreatedOnceOverwrittenAndUpdatedOnlyWhenItExists() {
        // A unique id keeps records from earlier runs from matching.
        String id = "cloud-" + System.nanoTime();
        Global.mLoginInfo = JSONObject.parseObject("{\"uid\":\"" + id + "\",\"nickName\":\"甲\",\"pic\":\"a.png\"}");
        // Signing into chat creates the cloud record from the login info's nickName and pic.
        Global.loginToECM();
        idle();
        assertEquals(id, EMClient.getInstance().getCurrentUser());
        assertRecord(id, "甲", "a.png");
        // createUser on an existing id changes nothing, and the cloud log mentions the id only
        // once.
        UserWebManager.createUser(id, "乙", "b.png");
        idle();
        assertRecord(id, "甲", "a.png");
        assertEquals(1, ShadowLog.getLogsForTag("AVOSCloud").stream().filter(l -> l.msg.contains(id)).count());
        // saveUser overwrites both fields.
        UserWebManager.saveUser(id, "丙", "c.png");
        idle();
        assertRecord(id, "丙", "c.png");
        // An empty openId calls back with null; the array starts non-null to prove the callback
        // ran.
        UserWebInfo[] none = {new UserWebInfo()};
        UserWebManager.getUserInfo("", info -> none[0] = info);
        assertNull(none[0]);

        // Updates target the record of the current login uid; with no record they report false.
        Global.mLoginInfo = JSONObject.parseObject("{\"uid\":\"nobody-" + id + "\"}");
        assertFalse(update(true, "丁"));
        assertFalse(update(false, "d.png"));
        Global.mLoginInfo = JSONObject.parseObject("{\"uid\":\"" + id + "\",\"nickName\":\"甲\",\"pic\":\"a.png\"}");
        // Each update touches only its own field, leaving the other as it was.
        assertTrue(update(true, "丁"));
        assertRecord(id, "丁", "c.png");
        assertTrue(update(false, "d.png"));
        assertRecord(id, "丁", "d.png");
        // These getters read the login info, not the cloud record, so they still show the first
        // values.
        assertEquals(id + " 甲 a.png", UserWebManager.getMyInfo().openId + " " + UserWebManager.getMyNick() + " "
                + UserWebManager.getMyAvatarUrl());
    }

    @Test
    public void sessionTakesLoginThenRegistrationThenUserInfoAndKeepsDailyFlagsPerUser() {
        // Global takes the session from mLoginInfo first, then mRegistInfo, then mUserInfo; after
        // cleanLoginInfo the uid is null, the nickname a default and the avatar empty.
        Global.mUserInfo = JSONObject.parseObject("{\"uid\":\"u3\",\"nickName\":\"丙\",\"pic\":\"p3\"}");
        assertEquals("u3 丙 p3", session());
        Global.mRegistInfo = JSONObject.parseObject("{\"uid\":\"u2\",\"nickName\":\"乙\",\"pic\":\"p2\"}");
        assertEquals("u2 乙 p2", session());
        Global.mLoginInfo = JSONObject.parseObject("{\"uid\":\"u1\",\"nickName\":\"甲\",\"pic\":\"p1\"}");
        assertEquals("u1 甲 p1", session());
        Global.cleanLoginInfo();
        assertEquals("null 昵称 ", session());

        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        Global.mLoginInfo = JSONObject.parseObject("{\"uid\":\"day-u1\"}");
        assertFalse(Global.isIsAutoSynFZCTravels());
        // Once set true, the day's automatic flag stays true; the later false is ignored.
        Global.setIsAutoSynFZCTravels(true);
        Global.setIsAutoSynFZCTravels(false);
        assertTrue(Global.isIsAutoSynFZCTravels());
        assertFalse(Global.isIsAutoSynHLZHTravels());
        Global.setIsAutoSynHLZHTravels(false);
        // A negative count is stored as 0.
        Global.setManuallyUploadFCZCount(-3);
        Global.setManuallyUploadHLZHCount(2);
        // Flags and counts live in preferences named after the uid, under keys ending in today's
        // date; counts are stored as strings.
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("day-u1", 0);
        assertTrue(sp.getBoolean("fch_data_upload_key" + today + "isAuto", false));
        assertFalse(sp.contains("hlzh_data_upload_key" + today + "isAuto"));
        assertEquals("0", sp.getString("fch_data_upload_key" + today, null));
        assertEquals("2", sp.getString("hlzh_data_upload_key" + today, null));
        assertEquals(0, Global.getManuallyUploadFCZCount());
        assertEquals(2, Global.getManuallyUploadHLZHCount());

        // Another uid reads its own file, so nothing carries over.
        Global.mLoginInfo = JSONObject.parseObject("{\"uid\":\"day-u2\"}");
        assertFalse(Global.isIsAutoSynFZCTravels());
        assertEquals(0, Global.getManuallyUploadHLZHCount());
    }

    @Test
    public void waitDialogShowsOverTheTopScreenAndToastIsReused() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        Activity top = launch(com.hyphenate.chatuidemo.ui.MainActivity.class);
        // show from a worker thread is posted to the main looper and puts the dialog on the top
        // activity, here the chat list.
        Thread worker = new Thread(ZWaitDialog::show);
        worker.start();
        worker.join();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertSame(top, ((ContextWrapper) dialog.getContext()).getBaseContext());
        // dismiss is posted too: the dialog stays until the looper runs.
        ZWaitDialog.dismiss();
        assertTrue(dialog.isShowing());
        idle();
        assertFalse(dialog.isShowing());

        ViewGroup content = (ViewGroup) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        // The spinner is added to the first child of the content root and gone within 500 ms of
        // dismissInActivity.
        RelativeLayout spinner = ZWaitDialog.showInActivity(login);
        assertSame(content, spinner.getParent());
        ZWaitDialog.dismissInActivity(spinner);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(spinner.getParent());

        // ShowToas reuses one Toast across activities and only changes its text.
        ShowToas.showToast(login, "一");
        Toast first = ShadowToast.getLatestToast();
        ShowToas.showToast(top, "二");
        assertSame(first, ShadowToast.getLatestToast());
        assertEquals("二", toast());
    }

    @Test
    public void weChatCallbackScreenClosesTheWaitDialog() {
        launch(LoginActivity.class);
        ZWaitDialog.show();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The WeChat callback screen finishes at once; once it is torn down and the looper idles,
        // the wait dialog is closed.
        ActivityController<WXEntryActivity> callback = Robolectric.buildActivity(WXEntryActivity.class).setup();
        assertTrue(callback.get().isFinishing());
        callback.pause().stop().destroy();
        idle();
        assertFalse(dialog.isShowing());
    }

    private static void send(ChatActivity chat, String message) {
        type(chat, ChatActivity.INPUT_ID, message);
        click(chat, ChatActivity.SEND_ID);
        // The sent text must appear in the last child of the message view.
        ViewGroup messages = chat.findViewById(ChatActivity.MESSAGES_ID);
        assertEquals(message, ((TextView) messages.getChildAt(messages.getChildCount() - 1)).getText().toString());
    }

    private static String row(ListView list, int position, int... ids) {
        // Builds a fresh row through the adapter and joins the given views' texts with single
        // spaces, so a whole row fits one assert.
        View row = list.getAdapter().getView(position, null, list);
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            s.append(s.length() == 0 ? "" : " ").append(((TextView) row.findViewById(id)).getText());
        }
        return s.toString();
    }

    private static boolean logged(String tag, String message) {
        // Matches the whole message, not a prefix.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> message.equals(l.msg));
    }

    private static UserWebInfo cloudRecord(String openId) {
        // Turns the async lookup into a value by idling the main looper; fails when no record
        // comes back.
        UserWebInfo[] found = new UserWebInfo[1];
        UserWebManager.getUserInfo(openId, info -> found[0] = info);
        idle();
        assertNotNull("no cloud record for " + openId, found[0]);
        return found[0];
    }

    private static void assertRecord(String openId, String nick, String avatar) {
        UserWebInfo info = cloudRecord(openId);
        assertEquals(nick + " " + avatar, info.getString("nickName") + " " + info.getString("avatarUrl"));
    }

    /**
     * Runs a nick or avatar update and returns its callback result after idling; a callback that
     * never runs leaves null, which fails when unboxed.
     */
    private static boolean update(boolean nick, String value) {
        Boolean[] result = new Boolean[1];
        if (nick) {
            UserWebManager.updateNick(value, ok -> result[0] = ok);
        } else {
            UserWebManager.updateAvatarUrl(value, ok -> result[0] = ok);
        }
        idle();
        return result[0];
    }

    private static String session() {
        return Global.getmUserId() + " " + Global.getNickName() + " " + Global.getAvatarUrl();
    }
}
