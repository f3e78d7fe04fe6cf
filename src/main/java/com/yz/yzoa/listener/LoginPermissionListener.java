/*
 * Only a success hook exists; a denial has no callback in this interface.
 */
package com.yz.yzoa.listener;

/**
 * 登录所需权限已授予
 */
public interface LoginPermissionListener {

    void onSuccess();
}
