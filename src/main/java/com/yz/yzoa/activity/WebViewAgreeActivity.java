/*
 * Shows the page named by the "url" extra in a MyWebview, with the toolbar title following the
 * page title and a Close button on the right. Back actions, whether from the toolbar, the hardware
 * key or a key on the web view, first step back through the web history and close the screen only
 * when there is none. A new intent reuses the screen and loads its URL. onDestroy empties and
 * detaches the web view before destroying it.
 */
package com.yz.yzoa.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yz.yzoa.R;
import com.yz.yzoa.listener.WorkJSInterfaceListener;
import com.yz.yzoa.ui.MyWebview;
import com.yz.yzoa.web.WorkJsBridge;

/**
 * 网页页面
 */
public class WebViewAgreeActivity extends BaseActivity {
    private TextView titleText;
    private TextView rightText;
    private MyWebview webView;
    private String url;

    @Override
    public void initViews(Bundle savedInstanceState) {
        titleText = (TextView) findViewById(R.id.toolbar_title_tv);
        rightText = (TextView) findViewById(R.id.toolbar_right_tv);
        webView = (MyWebview) findViewById(R.id.wv);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(R.string.close);
    }

    @Override
    public void bindListeners() {
        findViewById(R.id.toolbar_left_layout).setOnClickListener(this::onBackClicked);
        findViewById(R.id.toolbar_right_layout).setOnClickListener(this::onCloseClicked);
        webView.setOnKeyListener(this::onWebKey);
    }

    @Override
    protected void setWindowFeatures() {

    }

    private void onBackClicked(View v) {
        goBackOrFinish();
    }

    private void onCloseClicked(View v) {
        finish();
    }

    /**
     * Consumes only the key-down of Back while history exists. Returning false lets the activity's
     * onBackPressed handle it, which then finishes.
     */
    private boolean onWebKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        return false;
    }

    @Override
    protected int getTitleResId() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview_agree;
    }

    @Override
    public void loadData() {
        url = getIntent().getStringExtra("url");
        initWebView();
        webView.loadUrl(url);
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public boolean isAnimated() {
        return true;
    }

    @SuppressLint("CheckResult")
    private void initWebView() {
        // initWeb must run before the listener and bridge are attached, and loadData calls this
        // before loadUrl.
        webView.initWeb();
        webView.setMyWebViewListener(this::updateTitle);
        // The bridge's listener overrides nothing. It is exposed to page scripts as the "android"
        // object.
        WorkJsBridge jsBridge = new WorkJsBridge(new WorkJSInterfaceListener() {
        });
        webView.addJavascriptInterface(jsBridge, "android");
    }

    private void updateTitle(String title) {
        titleText.setText(title);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Loads the new URL in the existing view, so the old page stays in the back history.
        if (intent != null) {
            try {
                url = intent.getStringExtra("url");
                if (webView != null) {
                    //加载url地址
                    webView.loadUrl(url);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        goBackOrFinish();
    }

    private void goBackOrFinish() {
        //返回事件优先交给网页处理，网页处理不了再关闭页面
        try {
            if (webView.canGoBack()) {
                webView.goBack(); // goBack()表示返回WebView的上一页面
            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            if (webView != null) {
                // Loads a blank page, clears cache, form data and history, and removes the view
                // from its parent before destroy, so the view is no longer in the layout when it
                // is destroyed.
                webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                webView.stopLoading();
                webView.clearCache(false);
                webView.clearFormData();
                webView.clearHistory();
                webView.setVisibility(View.GONE);
                webView.setMyWebViewClient(null);
                webView.removeAllViews();
                ((ViewGroup) webView.getParent()).removeView(webView);
                webView.destroy();
                webView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
