/*
 * Receives the scan text as one string; there is no separate failure method.
 */
package com.yz.yzoa.listener;

/**
 * 扫码结果回调
 */
public interface RequestCodeScanListener {

    void onResult(String result);
}
