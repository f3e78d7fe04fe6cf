/*
 * RxJava observer base that leaves subscribe and completion empty and routes every error through
 * ExceptionHandle, so subclasses implement only onNext and the typed onError.
 */
package com.yz.yzoa.retrofit;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 网络请求的订阅者，将异常统一转换为 ExceptionHandle.ResponeThrowable
 */
public abstract class BaseSubscriber<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public abstract void onNext(T t);

    @Override
    public void onError(Throwable e) {
        // handleException returns a non-null wrapper for every input, including one that is
        // already wrapped.
        onError(ExceptionHandle.handleException(e));
    }

    public abstract void onError(ExceptionHandle.ResponeThrowable e);

    @Override
    public void onComplete() {
    }
}
