/*
 * Lets the owner of a web view receive the page title as a string.
 */
package com.yz.yzoa.listener;

/**
 * 网页标题回调
 */
public interface MyWebViewListener {

    void onReceivedTitle(String title);
}
