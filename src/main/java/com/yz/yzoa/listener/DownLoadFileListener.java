/*
 * Download outcome: a status code, a message and the local path of the file.
 */
package com.yz.yzoa.listener;

/**
 * 文件下载结果回调
 */
public interface DownLoadFileListener {

    void onResult(int code, String msg, String filePath);
}
