package com.dralabex.DralaBexTongXing;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dralabex.DralaBexTongXing.activity.InuputPswdActivity;
import com.dralabex.DralaBexTongXing.activity.MainActivity;
import com.dralabex.DralaBexTongXing.http.OkHttpManager;
import com.dralabex.DralaBexTongXing.utils.Global;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.squareup.okhttp.Dispatcher;
import com.squareup.okhttp.OkHttpClient;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.backend.BackendServer;

/**
 * Drives the app as a user would under Robolectric: the backend stand-in, screens opened from the
 * intents the app starts, typed text, clicks, and waiting for replies on the main looper.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * The backend stand-in back at its seed, and no session, chat login, WeChat account or file
     * roots left from an earlier test.
     */
    public static BackendServer freshStart() {
        // A reply still on its way from an earlier test lands now, before the session is reset.
        Dispatcher dispatcher = httpClient().getDispatcher();
        waitUntil("earlier replies", () -> dispatcher.getRunningCallCount() + dispatcher.getQueuedCallCount() == 0);
        BackendServer server = BackendServer.shared();
        server.reset();
        Global.cleanLoginInfo();
        EMClient.getInstance().logout(false, new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        UMShareAPI.setSignedInAccount(SHARE_MEDIA.WEIXIN, null);
        // FileProvider keeps its roots per process; each test has data folders of its own.
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return server;
    }

    private static OkHttpClient httpClient() {
        try {
            Field client = OkHttpManager.class.getDeclaredField("client");
            client.setAccessible(true);
            return (OkHttpClient) client.get(OkHttpManager.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds (replies arrive on OkHttp's threads).
     */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /**
     * Waits for the app to start the given screen, and returns that intent; other started
     * screens on the way are passed over.
     */
    public static Intent awaitStarted(Class<? extends Activity> type) {
        final Intent[] found = new Intent[1];
        waitUntil("start of " + type.getSimpleName(), () -> {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Opens the screen that the app starts next of the given type.
     */
    public static <T extends Activity> T follow(Class<T> type) {
        return launch(type, awaitStarted(type));
    }

    /**
     * True when no screen has been started since the last look.
     */
    public static boolean nothingStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null;
    }

    /**
     * Answers the screen's last permission request as the user would: allowed or denied.
     */
    public static void answerPermissions(Activity activity, boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull("no permission was asked", request);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    /**
     * Hands the WeChat sign-in stand-in a signed-in account "微信用户" of the given gender.
     */
    public static void signInWeChat(String gender) {
        Map<String, String> account = new HashMap<>();
        account.put("uid", "wx-union-1");
        account.put("name", "微信用户");
        account.put("gender", gender);
        account.put("iconurl", "");
        UMShareAPI.setSignedInAccount(SHARE_MEDIA.WEIXIN, account);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static void awaitToast(String text) {
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        idle();
    }

    /**
     * Logs in by phone and password on the password screen, and opens the main screen once my
     * profile is loaded.
     */
    public static MainActivity login(String phone, String password) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InuputPswdActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("type", 2);
        InuputPswdActivity screen = launch(InuputPswdActivity.class, intent);
        type(screen, R.id.input_pswd_et, password);
        // The profile that counts is the one this main screen loads.
        Global.mUserInfo = null;
        click(screen, R.id.input_pswd_login_button);
        MainActivity main = follow(MainActivity.class);
        waitUntil("my profile", () -> Global.mUserInfo != null);
        return main;
    }
}
