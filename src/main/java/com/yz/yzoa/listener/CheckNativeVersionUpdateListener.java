package com.yz.yzoa.listener;

import com.yz.yzoa.model.GetMobileTypeVersionBean;

/**
 * 原生版本检查回调
 */
public interface CheckNativeVersionUpdateListener {

    /**
     * 已是最新版本
     */
    void isLast();

    /**
     * 有新版本
     */
    void update(GetMobileTypeVersionBean bean);
}
