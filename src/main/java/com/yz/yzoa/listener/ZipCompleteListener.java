package com.yz.yzoa.listener;

/**
 * 压缩完成回调 0 成功，-1 失败
 */
public interface ZipCompleteListener {

    void onComplete(int code, String msg);
}
