/*
 * Runs the install-package download as JobIntentService work, handing the whole job to the
 * application's update manager. Any exception is caught and only printed, so the work always ends
 * normally.
 */
package com.yz.yzoa.service;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.yz.yzoa.application.MyApplicationLike;

/**
 * 下载新版本安装包（8.0及以上），与DownloadNativePackageService做同一件事
 */
public class DownloadNativePackageJobIntentService extends JobIntentService {

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        try {
            //下载缓存的版本信息中的安装包，进度和结果由NativeUpdateManager通知
            MyApplicationLike.instance.getNativeUpdateManager().downloadCachedPackage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
