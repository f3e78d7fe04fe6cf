/*
 * Permission outcomes are split across four hooks that take no arguments; the requesting code
 * chooses which one to call.
 */
package com.yz.yzoa.listener;

/**
 * 权限申请结果回调
 */
public interface RxPermissionsResultListener {

    void isGranted();

    void isDenied();

    void showToast();

    void nothing();
}
