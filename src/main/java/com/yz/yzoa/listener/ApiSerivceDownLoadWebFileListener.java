package com.yz.yzoa.listener;

import okhttp3.Call;

/**
 * 文件下载回调
 */
public interface ApiSerivceDownLoadWebFileListener {

    /**
     * 下载请求已创建，可用于取消下载
     */
    void call(Call call);

    /**
     * 下载进度 0~1
     */
    void onProgress(float progress);

    /**
     * 下载结果 0 成功，-1 失败
     */
    void onDownStatus(int status, String msg);
}
