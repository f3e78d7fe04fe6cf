/*
 * Hosts a general web page with a configurable toolbar, building on WebViewCommonBaseActivity's
 * shared fields, receivers and helpers. The page client and URL come from the saved bundle after
 * recreation, or from the intent on a fresh start. An extra userBeanStorage or getMessageInfoBean
 * bean selects the matching WebPageClient constructor. onSaveInstanceState writes the same keys
 * back, together with the WebView's state, so a recreated screen rebuilds the same client and
 * history. Toolbar menus either open a popup or send one action into the page.
 */
package com.yz.yzoa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.yz.yzoa.R;
import com.yz.yzoa.manager.LogManager;
import com.yz.yzoa.model.GetMessageInfoBean;
import com.yz.yzoa.model.UpdateNavBarStyleBean;
import com.yz.yzoa.model.UserBeanStorage;
import com.yz.yzoa.ui.MyWebview;
import com.yz.yzoa.web.WebPageClient;

/**
 * 网页页面
 */
public class WebViewCommonActivity extends WebViewCommonBaseActivity {

    /**
     * Bundle from initViews, used by loadData and getMyWebViewClient. onResume clears it after its
     * first restore, so later resumes do not reset the page.
     */
    private Bundle savedState;

    @Override
    public void initViews(Bundle savedInstanceState) {
        savedState = savedInstanceState;
        navBar = findViewById(R.id.toolbar);
        navBarLayout = (LinearLayout) findViewById(R.id.toolbar_content_llyt);
        backIcon = (AppCompatImageView) findViewById(R.id.toolbar_left_btn);
        titleText = (TextView) findViewById(R.id.toolbar_title_tv);
        backText = (TextView) findViewById(R.id.toolbar_right_tv);
        rightMenuLayout = (LinearLayout) findViewById(R.id.toolbar_menu_layout);
        rightMenuIcon = (AppCompatImageView) findViewById(R.id.toolbar_menu_iv);
        rightMenuText = (TextView) findViewById(R.id.toolbar_menu_tv);
        webView = (MyWebview) findViewById(R.id.wv);
        backText.setVisibility(View.VISIBLE);
        backText.setText(R.string.close);
    }

    @Override
    public void bindListeners() {
        try {
            registerUpdateWebReceiver();
            findViewById(R.id.toolbar_left_layout).setOnClickListener(this::onLeftClicked);
            findViewById(R.id.toolbar_right_layout).setOnClickListener(this::onRightClicked);
            rightMenuLayout.setOnClickListener(this::onMenuClicked);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadData() {
        // Both branches build the client the same way. A recreated screen restores its saved
        // history instead of loading the URL, and a fresh start loads url, which
        // getMyWebViewClient has just set.
        if (savedState != null) {
            initWebView(getMyWebViewClient(), titleText);
            webView.restoreState(savedState);
        } else {
            initWebView(getMyWebViewClient(), titleText);
            webView.loadUrl(url);
        }
    }

    /**
     * Also sets url, and whichever bean it finds, as a side effect. userBeanStorage wins over
     * getMessageInfoBean when both are present. For example, an intent with "url" and only
     * "getMessageInfoBean" gives the message-info client. It returns null only when there is no
     * saved state and no intent.
     */
    private WebPageClient getMyWebViewClient() {
        if (savedState != null) {
            //页面重建或者内存重启
            url = savedState.getString("url");
            if (savedState.containsKey("userBeanStorage")) {
                userBeanStorage = (UserBeanStorage) savedState.getSerializable("userBeanStorage");
                LogManager.logTaggedDebug("WebViewCommonActivity", "getMyWebViewClient-savedInstanceState-url:" + url + "-userBeanStorage-" + userBeanStorage);
                return new WebPageClient(false, url, userBeanStorage, webViewClientListener);
            } else if (savedState.containsKey("getMessageInfoBean")) {
                messageInfoBean = (GetMessageInfoBean) savedState.getSerializable("getMessageInfoBean");
                LogManager.logTaggedDebug("WebViewCommonActivity", "getMyWebViewClient-savedInstanceState-url:" + url + "-getMessageInfoBean-" + messageInfoBean);
                return new WebPageClient(false, url, messageInfoBean, webViewClientListener);
            } else {
                LogManager.logTaggedDebug("WebViewCommonActivity", "getMyWebViewClient-savedInstanceState-url:" + url);
                return new WebPageClient(false, url, webViewClientListener);
            }
        } else {
            //正常启动
            Intent intent = getIntent();
            if (intent != null) {
                url = intent.getStringExtra("url");
                if (intent.hasExtra("userBeanStorage")) {
                    userBeanStorage = (UserBeanStorage) intent.getSerializableExtra("userBeanStorage");
                    LogManager.logTaggedDebug("WebViewCommonActivity", "getMyWebViewClient-intent-url:" + url + "-userBeanStorage-" + userBeanStorage);
                    return new WebPageClient(false, url, userBeanStorage, webViewClientListener);
                } else if (intent.hasExtra("getMessageInfoBean")) {
                    messageInfoBean = (GetMessageInfoBean) intent.getSerializableExtra("getMessageInfoBean");
                    LogManager.logTaggedDebug("WebViewCommonActivity", "getMyWebViewClient-intent-url:" + url + "-getMessageInfoBean-" + messageInfoBean);
                    return new WebPageClient(false, url, messageInfoBean, webViewClientListener);
                } else {
                    LogManager.logTaggedDebug("WebViewCommonActivity", "getMyWebViewClient-intent-url:" + url);
                    return new WebPageClient(false, url, webViewClientListener);
                }
            }
        }
        return null;
    }

    private void onLeftClicked(View v) {
        goBackOrFinish();
    }

    private void onRightClicked(View v) {
        finish();
    }

    /**
     * Page messages replace the toolbar title text.
     */
    @Override
    public void onWebMessage(String content) {
        try {
            titleText.setText(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void onMenuClicked(View v) {
        // With more than one menu item a popup anchored on the menu layout lists them. A single
        // item sends its clickAction to the page directly, and only when that action is non-empty.
        if (hasMenus(rightMenusBean)) {
            if (rightMenusBean.getMenus().size() > 1) {
                //显示多个菜单列表
                showRightMenuPopup(rightMenusBean, rightMenuLayout);
            } else {
                UpdateNavBarStyleBean.MenusBean menusBean = rightMenusBean.getMenus().get(0);
                //显示单个菜单
                if (menusBean != null && !TextUtils.isEmpty(menusBean.getClickAction())) {
                    //执行网页事件
                    sendToWebView(menusBean.getClickAction());
                }
            }
        }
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
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reuses this screen: the new URL is loaded into the current page without rebuilding the
        // client chosen at start.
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
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        LogManager.logTaggedDebug("WebViewCommonActivity", "onSaveInstanceState");
        try {
            outState.putString("url", url);
            // Beans are stored only when set, so the containsKey checks in getMyWebViewClient pick
            // the same constructor after recreation.
            if (userBeanStorage != null) {
                outState.putSerializable("userBeanStorage", userBeanStorage);
            }
            if (messageInfoBean != null) {
                outState.putSerializable("getMessageInfoBean", messageInfoBean);
            }
            //保存webView的状态
            webView.saveState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            //恢复webView的状态
            if (webView != null) {
                // Restores a second time after loadData did, then clears savedState so the restore
                // happens once per recreation.
                if (savedState != null) {
                    webView.restoreState(savedState);
                    savedState = null; // restored once; later resumes keep where the user went
                }
                // Resume and pause are passed on to the WebView so its page pauses and resumes
                // with the activity.
                webView.onResume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (webView != null) {
                webView.onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        goBackOrFinish();
    }

    @Override
    protected void onDestroy() {
        try {
            // Receivers are unregistered first so no broadcast reaches a web view that is being
            // destroyed.
            if (updateWebReceiver != null) {
                unregisterReceiver(updateWebReceiver);
            }
            unregisterWpsStateReceiver();
            if (webView != null) {
                // The client's listener is detached before teardown, so page events that arrive
                // late do not call back into this activity.
                if (webView.getMyWebViewClient() != null) {
                    webView.getMyWebViewClient().detachListener();
                }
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
            // Any pending base-class subscription is disposed and the nav bar style is reset
            // before the base onDestroy runs.
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
            disposable = null;
            resetNavBarStyle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public boolean isAnimated() {
        return true;
    }

    @Override
    protected int getTitleResId() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview_common;
    }

    @Override
    protected void setWindowFeatures() {

    }
}
