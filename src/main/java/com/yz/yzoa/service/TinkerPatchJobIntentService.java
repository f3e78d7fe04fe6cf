/*
 * Runs the shared patch download as a work item. The work thread blocks on a one-count latch until
 * the download's finish callback fires, so the job ends only after the download does.
 */
package com.yz.yzoa.service;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import java.util.concurrent.CountDownLatch;

/**
 * 下载补丁包并交给tinker合成（8.0及以上），与TinkerPatchService做同一件事
 */
public class TinkerPatchJobIntentService extends JobIntentService {

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        CountDownLatch done = new CountDownLatch(1);
        TinkerPatchService.downloadPatch(getApplicationContext(), done::countDown);
        try {
            //等待下载结束，任务才算完成
            done.await();
        } catch (InterruptedException e) {
            // If the wait is interrupted, the work returns before the download callback fires.
            e.printStackTrace();
        }
    }
}
