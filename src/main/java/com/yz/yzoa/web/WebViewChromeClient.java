/*
 * Passes each page title the WebView reports to the listener after the base class has handled it;
 * with a null listener titles are simply ignored.
 */
package com.yz.yzoa.web;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.yz.yzoa.listener.MyWebViewListener;

/**
 * 网页标题回调给页面的标题栏
 */
public class WebViewChromeClient extends WebChromeClient {

    private final MyWebViewListener myWebViewListener;

    public WebViewChromeClient(MyWebViewListener myWebViewListener) {
        this.myWebViewListener = myWebViewListener;
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        if (myWebViewListener != null) {
            myWebViewListener.onReceivedTitle(title);
        }
    }
}
