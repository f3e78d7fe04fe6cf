/*
 * Carries only the version string, with no separate code or message argument.
 */
package com.yz.yzoa.listener;

/**
 * 获取当前本地网页版本回调
 */
public interface GetCurrentLocalVersionListener {

    void onResult(String version);
}
