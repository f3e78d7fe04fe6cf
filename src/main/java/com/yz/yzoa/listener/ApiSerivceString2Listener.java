/*
 * Works like the plain string callback, but onResult also carries a string payload, and
 * onSubscribe hands over the RxJava Disposable.
 */
package com.yz.yzoa.listener;

import io.reactivex.disposables.Disposable;

/**
 * 接口请求结果回调（附带一个字符串结果）
 */
public interface ApiSerivceString2Listener {

    void onSubscribe(Disposable d);

    void onResult(int code, String msg, String data);
}
