/*
 * Version-check callback; a failure defaults to onComplete with null.
 */
package com.yz.yzoa.listener;

/**
 * 版本检查完成回调
 */
public interface CheckVersionCompleteListener<T> {

    void onComplete(T result);

    /**
     * 版本检查失败，默认按没有新版本处理
     */
    default void onFailed(String msg) {
        onComplete(null);
    }
}
