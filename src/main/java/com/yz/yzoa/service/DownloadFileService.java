/*
 * Started service that downloads one file described by intent extras and broadcasts the outcome
 * locally. The static downloadFile holds the logic so that the job-based service can share it.
 * Each call ends by running onFinish, which here stops this start id and in the job service
 * releases its latch.
 */
package com.yz.yzoa.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.yz.yzoa.listener.ApiSerivceDownLoadWebFileListener;
import com.yz.yzoa.manager.LogManager;
import com.yz.yzoa.retrofit.ApiServiceManager;

import java.io.File;

import okhttp3.Call;

/**
 * 下载文件（8.0以下），8.0及以上见DownloadFileJobIntentService
 * 参数：url 下载地址，targFileDir 保存目录，targFile 保存文件；结果以本地广播 com.yz.yzoa.action.downloadfile 通知（code、message）
 */
public class DownloadFileService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Stopping by startId keeps the service alive while later start requests are still
        // downloading.
        downloadFile(getApplicationContext(), intent, () -> stopSelf(startId));
        return START_NOT_STICKY;
    }

    public static void downloadFile(final Context context, Intent intent, final Runnable onFinish) {
        String url = intent == null ? null : intent.getStringExtra("url");
        String targFileDir = intent == null ? null : intent.getStringExtra("targFileDir");
        String targFile = intent == null ? null : intent.getStringExtra("targFile");
        // Without a URL or target file nothing is broadcast, but onFinish still runs so the caller
        // does not wait forever.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(targFile)) {
            onFinish.run();
            return;
        }
        // Create the whole directory tree up front; an empty directory extra skips this step.
        if (!TextUtils.isEmpty(targFileDir)) {
            File dir = new File(targFileDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        LogManager.logTaggedDebug("DownloadFileService", "download:" + url + " to " + targFile);
        ApiServiceManager.downloadWebFile(url, targFile, new ApiSerivceDownLoadWebFileListener() {
            @Override
            public void call(Call call) {
            }

            @Override
            public void onProgress(float progress) {
            }

            // Status and message are forwarded unchanged as the code and message extras; the
            // finally block runs onFinish even if broadcasting throws.
            @Override
            public void onDownStatus(int status, String msg) {
                try {
                    Intent result = new Intent();
                    result.setAction("com.yz.yzoa.action.downloadfile");
                    result.putExtra("code", status);
                    result.putExtra("message", msg);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(result);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    onFinish.run();
                }
            }
        });
    }
}
