/*
 * Callback for a request that yields one typed object: onSubscribe hands over the RxJava
 * Disposable, and onResult carries the code, message and data.
 */
package com.yz.yzoa.listener;

import io.reactivex.disposables.Disposable;

/**
 * 接口请求结果回调（单个数据对象）
 */
public interface ApiSerivceDataListener<T> {

    void onSubscribe(Disposable d);

    void onResult(int code, String msg, T data);
}
