/*
 * Shows one web page full screen: the "url" and "title" extras from the launching intent are put
 * into the WebView and the nav-bar title, and the back icon closes the screen. onCreate requests
 * window features before setContentView and reads the extras before initView uses them.
 */
package com.dralabex.DralaBexTongXing.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralabex.DralaBexTongXing.R;

/**
 * 浏览器
 */
public class ZWebViewActivity extends AppCompatActivity implements View.OnClickListener {

    private WebView mWebView;

    private ImageView mBackImg;
    private TextView mCenterTitleTV;

    private String paramUrlStr;
    private String paramTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initWindowInfo();

        setContentView(R.layout.activity_zweb_view);

        initData();
        initView();


    }

    private void initWindowInfo() {
        //去标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // From Lollipop on, the translucent flags are cleared and content is laid out behind
        // transparent status and navigation bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        // From Marshmallow on, this replaces the flags set above with the same set plus a light
        // status bar, so the status icons draw dark over light content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    private void initData() {
        // getExtras() returns null when the intent carries no extras, so callers must always
        // supply them; a missing key leaves the URL or title null.
        paramUrlStr = getIntent().getExtras().getString("url");
        paramTitle = getIntent().getExtras().getString("title");
    }

    private void initView() {
        mBackImg = (ImageView)findViewById(R.id.nav_back_img);
        mCenterTitleTV = (TextView)findViewById(R.id.nav_center_title);
        mWebView = (WebView)findViewById(R.id.webView);

        mBackImg.setOnClickListener(this);
        mCenterTitleTV.setText(paramTitle);
        mWebView.loadUrl(paramUrlStr);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_back_img:
                finish();
                break;
            default:
                break;
        }
    }
}
