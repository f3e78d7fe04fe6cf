/*
 * Decides which navigations a web page may load itself and sets up each page once it has loaded.
 * Bridge URLs, and when isRedirect is true every other non-empty URL than the one given at
 * construction, go to the listener's goToJump and are cancelled; the rest load in place. Page
 * starts are forwarded to the listener, and each finished page in a MyWebview gets the user or
 * message bean, at most one of which a constructor sets.
 */
package com.yz.yzoa.web;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.listener.WebViewClientListener;
import com.yz.yzoa.manager.LogManager;
import com.yz.yzoa.model.GetMessageInfoBean;
import com.yz.yzoa.model.UserBeanStorage;
import com.yz.yzoa.ui.MyWebview;

/**
 * 网页加载客户端：
 * 拦截js调用原生的链接（jhoabrowser://、tel:、smsto:）交给页面处理；
 * 页面开始加载时通知页面（重置导航栏样式），并把登录信息、用户和消息参数写入网页的localStorage/sessionStorage。
 */
public class WebPageClient extends WebViewClient {

    /**
     * true：网页中打开的新链接都交给回调处理（首页tab网页，新链接在新页面打开）；
     * false：只拦截js调用原生的链接，其它链接在当前网页中加载
     */
    private final boolean isRedirect;
    /**加载的地址*/
    private final String url;
    /**传给网页的用户*/
    private UserBeanStorage userBeanStorage;
    /**消息实体*/
    private GetMessageInfoBean getMessageInfoBean;

    /**
     * Null after detachListener; every use checks it, so callbacks after that are dropped.
     */
    private WebViewClientListener webViewClientListener;

    public WebPageClient(boolean isRedirect, String url, WebViewClientListener webViewClientListener) {
        this.isRedirect = isRedirect;
        this.url = url;
        this.webViewClientListener = webViewClientListener;
    }

    public WebPageClient(boolean isRedirect, String url, UserBeanStorage userBeanStorage, WebViewClientListener webViewClientListener) {
        this(isRedirect, url, webViewClientListener);
        this.userBeanStorage = userBeanStorage;
    }

    public WebPageClient(boolean isRedirect, String url, GetMessageInfoBean getMessageInfoBean, WebViewClientListener webViewClientListener) {
        this(isRedirect, url, webViewClientListener);
        this.getMessageInfoBean = getMessageInfoBean;
    }

    /**页面销毁时解除回调*/
    public void detachListener() {
        webViewClientListener = null;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        try {
            LogManager.logTaggedDebug("WebPageClient", "shouldOverrideUrlLoading-url:" + url);
            // E.g. with isRedirect true, a link to another page goes to goToJump(true, url), while
            // loading the construction URL again returns false and stays in this view.
            if (MyApplicationLike.instance.getWebViewManager().isJsBridgeUrl(url)
                    || (isRedirect && !TextUtils.isEmpty(url) && !TextUtils.equals(url, this.url))) {
                if (webViewClientListener != null) {
                    webViewClientListener.goToJump(isRedirect, url);
                }
                // The load is cancelled even when the listener is already detached, so such URLs
                // then go nowhere.
                return true;
            }
        } catch (Exception e) {
            // A failing check falls through to false, letting the WebView load the URL itself.
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
        if (webViewClientListener != null) {
            webViewClientListener.onPageStarted(url);
        }
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        try {
            // Runs after every finished page, passing whichever bean was not set as null.
            if (webView instanceof MyWebview) {
                ((MyWebview) webView).setLocalStorage(userBeanStorage, getMessageInfoBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
