/*
 * Callback for requests whose only outcome is a code and a message, plus the RxJava Disposable.
 */
package com.yz.yzoa.listener;

import io.reactivex.disposables.Disposable;

/**
 * 接口请求结果回调
 */
public interface ApiSerivceStringListener {

    void onSubscribe(Disposable d);

    void onResult(int code, String msg);
}
