package com.yz.yzoa.listener;

/**
 * 版本检查完成回调
 */
public interface CheckVersionCompleteListener<T> {

    void onComplete(T result);
}
