/*
 * Sets up the process at start and gives static access to its context. It keeps an ordered list of
 * open screens, with the most recently created or resumed one last. It sets up the cloud user
 * records, the chat helper, push and the image loader. The static helpers all read instance, so
 * they depend on onCreate having run.
 */
package com.dralabex.DralaBexTongXing.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dralabex.DralaBexTongXing.LeanCloudUtils.UserWebManager;
import com.dralabex.DralaBexTongXing.R;
import com.dralabex.DralaBexTongXing.utils.ZImageLoader;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.HMSPushHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start: keeps the context, tracks the open screens, and sets up the cloud user
 * records, the chat settings, push and the image loader.
 */
public class MyApplication extends Application {

    /**
     * Set as the first thing after super.onCreate. getContext, finishAllActivity and
     * packageVerName all go through it.
     */
    private static MyApplication instance;
    /**
     * Ordered by recency: the last element is the screen on top. It is changed only by the
     * lifecycle callbacks below and by finishAllActivity.
     */
    private final List<Activity> activities = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // New screens go to the end, so a freshly created screen counts as the top one.
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // The resumed screen is the one on top.
                activities.remove(activity);
                // Removing first keeps a screen from appearing twice. For example, with [A, B],
                // resuming A again gives [B, A].
                activities.add(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Screens leave the list when destroyed, not when paused or stopped, so covered
                // screens stay tracked.
                activities.remove(activity);
            }
        });

        // The ids passed to the cloud user records come from string resources.
        UserWebManager.configLeanCloud(this, getString(R.string.leancloud_app_id), getString(R.string.leancloud_client_key));
        DemoHelper.getInstance().init(this);
        HMSPushHelper.getInstance().initHMSAgent(this);
        ZImageLoader.getImageLoader();
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * The screen on top, or null when none is open.
     */
    public Activity getTopActivity() {
        // The last element of the list, or null when the list is empty.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * Closes every open screen.
     */
    public static void finishAllActivity() {
        // Iterates over a copy so that lifecycle callbacks changing the list cannot break the
        // loop.
        for (Activity activity : new ArrayList<Activity>(instance.activities)) {
            activity.finish();
        }
        // Clears the list at once instead of waiting for each onActivityDestroyed.
        instance.activities.clear();
    }

    /**
     * The app's version name, e.g. "1.0".
     */
    public static String packageVerName() {
        try {
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Gives an empty string if the package manager cannot find the app's own package.
            return "";
        }
    }
}
