/*
 * Shows a full-screen, non-cancelable spinner dialog over the top activity, or adds a spinner
 * overlay to an activity's content layout. show() and dismiss() post their work to the main
 * looper, so any thread may call them and the work runs in posting order. The three static fields
 * hold the single current dialog and its views. Each show replaces them and dismiss clears them.
 * showInActivity returns its overlay, which the caller later passes to dismissInActivity.
 */
package com.dralabex.DralaBexTongXing.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.SpriteFactory;
import com.github.ybq.android.spinkit.Style;
import com.github.ybq.android.spinkit.sprite.Sprite;
import com.dralabex.DralaBexTongXing.R;
import com.dralabex.DralaBexTongXing.activity.MyApplication;

/**
 * 自定义等待框
 */

@SuppressLint("StaticFieldLeak")
public class ZWaitDialog {

    /**
     * The one live dialog, shared by show and dismiss; null when nothing is shown.
     */
    private static Dialog mWaitDialog;
    private static SpinKitView mSpinKitView;
    /**
     * Becomes the dialog's content view, so initSpinKitView must run before initDialog in show.
     */
    private static RelativeLayout mSpinKitLayout;

    /**
     * 初始化等待框
     */
    protected static void initDialog(Context context) {
        //每次show，都初始化Dialog
        if (mWaitDialog != null) {
            // Closing the previous dialog first keeps at most one wait window on screen.
            mWaitDialog.dismiss();
            mWaitDialog = null;
        }

        mWaitDialog = new Dialog(context);
        mWaitDialog.setCancelable(false);
        // Returning true consumes Back and Search so they cannot close the dialog; any other key
        // returns false and gets default handling.
        mWaitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                //按Back键和搜索键都不关闭
                return keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        // Uses the layout just built by initSpinKitView; calling initDialog first would attach the
        // previous or a null layout.
        mWaitDialog.setContentView(mSpinKitLayout);

        mWaitDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // No dimming of the activity behind; the background color set next is the only tint.
        mWaitDialog.getWindow().setDimAmount(0f);
        mWaitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#10000000")));

        Window dialogWindow = mWaitDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Matching the parent on both axes makes the window cover the screen, so the centered
        // spinner sits mid-screen.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
    }

    /**
     * 初始化SpinKitView
     */
    protected static void initSpinKitView(Context context) {
        // The old layout may still sit in the previous dialog's content; it is detached so nothing
        // keeps a parent on it.
        if (mSpinKitLayout != null) {
            try {
                ((ViewGroup) mSpinKitLayout.getParent()).removeView(mSpinKitLayout);
            } catch (Exception e) {
                // If the layout has no parent, getParent returns null and the cast call throws;
                // the error is printed and the field is still cleared.
                e.printStackTrace();
            }
            mSpinKitLayout = null;
        }

        mSpinKitView = new SpinKitView(context);
        mSpinKitView.setColor(context.getResources().getColor(R.color.red_main));
        Sprite sprite = SpriteFactory.create(Style.CIRCLE);
        mSpinKitView.setIndeterminateDrawable(sprite);

        mSpinKitLayout = new RelativeLayout(context);
        mSpinKitLayout.addView(mSpinKitView);

        RelativeLayout.LayoutParams relativeLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        mSpinKitView.setLayoutParams(relativeLayout);

        // The full-size layout lets the child's CENTER_IN_PARENT rule place the spinner in the
        // middle.
        RelativeLayout.LayoutParams relativeLayout2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        relativeLayout2.addRule(RelativeLayout.CENTER_IN_PARENT);
        mSpinKitLayout.setLayoutParams(relativeLayout2);
    }

    /**
     * 获取spinkit布局，并添加到viewGroup中
     */
    protected static RelativeLayout getLayoutWithParent(ViewGroup viewGroup) {
        // Taking the context from the parent ties the new views to that parent's activity.
        Context context = viewGroup.getContext();

        SpinKitView spinKitView = new SpinKitView(context);
        spinKitView.setColor(context.getResources().getColor(R.color.red_main));
        Sprite sprite = SpriteFactory.create(Style.CIRCLE);
        spinKitView.setIndeterminateDrawable(sprite);

        RelativeLayout spinKitLayout = new RelativeLayout(context);
        spinKitLayout.addView(spinKitView);

        RelativeLayout.LayoutParams relativeLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        spinKitView.setLayoutParams(relativeLayout);

        RelativeLayout.LayoutParams relativeLayout2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        relativeLayout2.addRule(RelativeLayout.CENTER_IN_PARENT);
        spinKitLayout.setLayoutParams(relativeLayout2);

        // A new layout is created and added on every call, so each call needs its own
        // dismissInActivity.
        viewGroup.addView(spinKitLayout);

        return spinKitLayout;
    }

    /**
     * 展示等待框
     */
    public static void show() {
        // Posting lets background threads call show; the dialog appears later, after show has
        // returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The activity is looked up when the post runs, not when show was called.
                Context context = MyApplication.getInstance().getTopActivity();

                //初始化SpinKitView
                initSpinKitView(context);

                //初始化Dialog
                initDialog(context);

                //每次show，都先dismiss
                mWaitDialog.dismiss();

                mWaitDialog.show();
            }
        });
    }

    /**
     * 关闭等待框
     */
    public static void dismiss() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Clearing the field now, while the hide animation runs, lets a following show
                // build a fresh layout.
                if (mSpinKitLayout != null) {
                    AnimationUtils.hiddenAnimation(mSpinKitLayout, 200, true);
                    mSpinKitLayout = null;
                }
                mSpinKitView = null;

                // The null check makes a second dismiss, or a dismiss with no prior show, do
                // nothing here.
                if (mWaitDialog != null) {
                    mWaitDialog.dismiss();
                    mWaitDialog = null;
                }
            }
        });
    }

    /**
     * 在Activity的内容布局中展示等待状态
     */
    public static RelativeLayout showInActivity(Context context) {
        //获取当前显示的Activity
        Activity activity = (Activity) context;
        //获取内容布局的第一个子布局
        ViewGroup viewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
        // The first child of android.R.id.content is the activity's own root view; the casts throw
        // if the context is not an Activity or that child is not a ViewGroup.
        viewGroup = (ViewGroup) viewGroup.getChildAt(0);

        return getLayoutWithParent(viewGroup);
    }

    /**
     * Takes the layout returned by showInActivity; null is ignored.
     */
    public static void dismissInActivity(RelativeLayout relativeLayout) {
        if (relativeLayout != null) {
            AnimationUtils.hiddenAnimation(relativeLayout, 200, true);
        }
    }
}
