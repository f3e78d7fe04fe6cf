/*
 * Started service that asks the native update manager to download the cached package, then stops
 * itself whether or not that call throws.
 */
package com.yz.yzoa.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.yz.yzoa.application.MyApplicationLike;

/**
 * 下载新版本安装包（8.0以下），8.0及以上见DownloadNativePackageJobIntentService
 */
public class DownloadNativePackageService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            //下载缓存的版本信息中的安装包，进度和结果由NativeUpdateManager通知
            MyApplicationLike.instance.getNativeUpdateManager().downloadCachedPackage();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Stopping by startId leaves any later start requests running.
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }
}
