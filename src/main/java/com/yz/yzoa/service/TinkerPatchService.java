/*
 * Downloads the stored patch file and hands it to Tinker for merging. downloadPatch is shared with
 * the job-based service, and onStartCommand calls it when this service is started. The patch
 * record comes from the app's Hawk store. A missing record, path or version ends at once through
 * onFinish. On download status 0 the record is marked with state 1 and Tinker receives the file
 * path. onFinish runs on the early return and in the finally of the status callback, which lets
 * each caller stop the service or release a latch.
 */
package com.yz.yzoa.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.listener.ApiSerivceDownLoadWebFileListener;
import com.yz.yzoa.manager.LogManager;
import com.yz.yzoa.manager.TinkerManager;
import com.yz.yzoa.model.UploadPatchFileBean;
import com.yz.yzoa.retrofit.ApiServiceManager;
import com.yz.yzoa.util.CommonUtil;

import okhttp3.Call;

/**
 * 下载补丁包并交给tinker合成（8.0以下），8.0及以上见TinkerPatchJobIntentService
 */
public class TinkerPatchService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returns no binder, so clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // stopSelf(startId) stops the service only if no newer start request has arrived, so
        // overlapping starts are not cut short.
        downloadPatch(getApplicationContext(), () -> stopSelf(startId));
        // If the process is killed, the system does not recreate the service unless start intents
        // are still pending.
        return START_NOT_STICKY;
    }

    /**
     * 下载存储的补丁包（updatePatchFileBean）到 files/tinkerpatch/，成功后状态置为待安装并开始合成
     */
    public static void downloadPatch(final Context context, final Runnable onFinish) {
        final UploadPatchFileBean patchFileBean = MyApplicationLike.instance.getHawkManager().getUpdatePatchFileBean();
        if (patchFileBean == null || TextUtils.isEmpty(patchFileBean.getPath()) || TextUtils.isEmpty(patchFileBean.getVersion())) {
            onFinish.run();
            return;
        }
        final String url = CommonUtil.prependBaseUrl(patchFileBean.getPath());
        // The destination path is derived by TinkerManager from the patch version.
        final String path = TinkerManager.getPatchFilePath(patchFileBean.getVersion());
        LogManager.logMessage("TinkerPatchService--download patch:" + url + " to " + path);
        ApiServiceManager.downloadWebFile(url, path, new ApiSerivceDownLoadWebFileListener() {
            @Override
            public void call(Call call) {
            }

            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onDownStatus(int status, String msg) {
                try {
                    LogManager.logMessage("TinkerPatchService--download patch status:" + status + " " + msg);
                    // Only status 0 counts as a finished download; any other status is logged and
                    // then finishes.
                    if (status == 0) {
                        //已下载，待安装
                        TinkerManager.savePatchState(patchFileBean, 1);
                        // State 1 is saved before the file is handed to Tinker.
                        TinkerInstaller.onReceiveUpgradePatch(context, path);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs in finally, so an exception from saving state or starting Tinker still
                    // releases the caller.
                    onFinish.run();
                }
            }
        });
    }
}
