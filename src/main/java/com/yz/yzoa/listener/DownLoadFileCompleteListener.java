/*
 * Signals only that a download finished; it carries no status and no file path.
 */
package com.yz.yzoa.listener;

/**
 * 文件下载完成回调
 */
public interface DownLoadFileCompleteListener {

    void onComplete();
}
