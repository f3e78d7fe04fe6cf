/*
 * Web navigation callbacks: the start of a page with its URL, and a jump flagged as a redirect or
 * not.
 */
package com.yz.yzoa.listener;

/**
 * 网页加载回调
 */
public interface WebViewClientListener {

    void onPageStarted(String url);

    void goToJump(boolean isRedirect, String url);
}
