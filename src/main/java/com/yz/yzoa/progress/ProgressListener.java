package com.yz.yzoa.progress;

/**
 * 下载进度监听
 */
public abstract class ProgressListener {

    /**
     * 开始读取
     *
     * @param total 总长度，未知时为-1
     */
    public void onProgressStart(long total) {
    }

    /**
     * 进度变化
     *
     * @param bytesRead     已读取字节数
     * @param contentLength 总长度，未知时为-1
     * @param kbsRead       读取速度 KB/s
     * @param percent       进度 0~1
     */
    public abstract void onProgressChanged(long bytesRead, long contentLength, float kbsRead, float percent);

    /**
     * 读取完成
     */
    public void onProgressFinish() {
    }
}
