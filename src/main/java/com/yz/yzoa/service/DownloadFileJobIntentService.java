/*
 * JobIntentService front for DownloadFileService.downloadFile; the work thread blocks on a latch
 * until the download's finish callback runs, and only then is the work complete.
 */
package com.yz.yzoa.service;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import java.util.concurrent.CountDownLatch;

/**
 * 下载文件（8.0及以上），与DownloadFileService做同一件事
 */
public class DownloadFileJobIntentService extends JobIntentService {

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        CountDownLatch done = new CountDownLatch(1);
        DownloadFileService.downloadFile(getApplicationContext(), intent, done::countDown);
        try {
            //等待下载结束，任务才算完成
            done.await();
        } catch (InterruptedException e) {
            // If interrupted, the work returns before the download has finished.
            e.printStackTrace();
        }
    }
}
