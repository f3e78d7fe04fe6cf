/*
 * Checks the server for a newer native app package and caches the result, offers install or
 * download in a dialog, downloads the APK over OkHttp and hands it to the system installer. A
 * server check runs through checkUpdate and handleResult into the cached version. showUpdate then
 * installs an existing file or starts a download service, and downloadCachedPackage builds the URL
 * from the cached version and feeds downloadFile. Download callbacks post messages to
 * progressHandler on the main looper, which sends broadcasts and updates a notification. The
 * inForeground flag, progressDialog, notification and downloadCall are shared by these paths:
 * inForeground picks dialog or notification, and downloadCall lets a new download cancel the old
 * one.
 */
package com.yz.yzoa.manager;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.orhanobut.hawk.Hawk;
import com.yz.yzoa.R;
import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.dialog.PromptDialog;
import com.yz.yzoa.dialog.PromptProgressDialog;
import com.yz.yzoa.listener.ApiSerivceDataListener;
import com.yz.yzoa.listener.ApiSerivceDownLoadWebFileListener;
import com.yz.yzoa.listener.CheckNativeVersionUpdateListener;
import com.yz.yzoa.listener.CheckVersionCompleteListener;
import com.yz.yzoa.model.GetMobileTypeVersionBean;
import com.yz.yzoa.model.GetMobileTypeVersionParams;
import com.yz.yzoa.retrofit.ApiServiceManager;
import com.yz.yzoa.service.DownloadNativePackageJobIntentService;
import com.yz.yzoa.service.DownloadNativePackageService;
import com.yz.yzoa.util.AppUtil;
import com.yz.yzoa.util.CommonUtil;
import com.yz.yzoa.util.ContactBuilder;
import com.yz.yzoa.util.FileUtil;
import com.yz.yzoa.util.NetworkUtils;
import com.yz.yzoa.util.ToastUtil;

import java.io.File;

import io.reactivex.disposables.Disposable;
import okhttp3.Call;

public class NativeUpdateManager {

    /**
     * Progress dialog shown while downloading in the foreground; cleared to null by its dismiss
     * listener so the next showDownloadProgressDialog builds a new one.
     */
    private PromptProgressDialog progressDialog;
    /**
     * True while progress is shown in a dialog, false once the download moved to a notification.
     * showUpdate resets it to true, and the notification update methods do nothing while it is
     * true.
     */
    private boolean inForeground = true;
    /**
     * Progress notification created by showDownloadNotification and reused for later progress and
     * result updates.
     */
    private Notification notification;
    /**
     * In-flight OkHttp call handed over by the download listener, kept so cancelDownload can stop
     * it before a new download begins.
     */
    private Call downloadCall;

    // what 0: download progress, what 2: download result
    protected Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the main thread, so broadcasts, dialog and notification work from download
            // callbacks on other threads all happen here.
            switch (msg.what) {
                case 0:
                    // Drops any queued progress message so only the value being handled now is
                    // shown.
                    removeMessages(0);
                    notifyDownloadProgress(msg.arg1);
                    updateDownloadNotification(msg.arg1);
                    break;
                case 2:
                    removeMessages(2);
                    LogManager.logTaggedDebug("NativeUpdateManager", "handler-CODE_PROGRESS_DOWNLOAD_RESULT-code:" + msg.arg1);
                    notifyDownloadStatus(msg.arg1);
                    // The notification is updated one second after the status broadcast, not at
                    // once.
                    notifyResultDelayed(msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };

    public void checkUpdate(final CheckVersionCompleteListener<GetMobileTypeVersionBean> completeListener) {
        // The request carries 0, this app's package name and its installed version name.
        GetMobileTypeVersionParams params = new GetMobileTypeVersionParams(0, MyApplicationLike.instance.getApplication().getPackageName(), AppUtil.getVersionName(MyApplicationLike.instance.getApplication()));
        ApiServiceManager.getMobileTypeVersion(params, new ApiSerivceDataListener<GetMobileTypeVersionBean>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onResult(int code, String message, GetMobileTypeVersionBean getMobileTypeVersionBean) {
                handleResult(code, message, getMobileTypeVersionBean);
            }

            // Decides what to cache from the server answer and tells the listener; a null bean
            // passed to onComplete means no newer version.
            public void handleResult(int code, String msg, GetMobileTypeVersionBean resultBean) {
                GetMobileTypeVersionBean cachedBean = getCachedVersion();
                LogManager.logTaggedDebug("NativeUpdateManager", "getNativeVersion--old:" + cachedBean);
                // Any non-zero code counts as failure and returns before anything is saved.
                if (code != 0) {
                    //获取失败：保留缓存的版本及已下载的安装包
                    if (completeListener != null) {
                        completeListener.onFailed(msg);
                    }
                    return;
                }
                // A newer server version reuses an already downloaded file of the same version,
                // for example cached "105" with file and server "105". Otherwise the stale file is
                // deleted so the cache never points at a package of another version.
                if (isNewerThanInstalled(resultBean)) {
                    boolean matched = isCachedPackageMatching(cachedBean, resultBean);
                    if (matched) {
                        resultBean.setLocalPath(cachedBean.getLocalPath());
                    } else {
                        if (cachedBean != null && !TextUtils.isEmpty(cachedBean.getLocalPath())) {
                            FileUtil.deleteFile(cachedBean.getLocalPath());
                        }
                    }
                } else {
                    // When the server has nothing newer, null is what gets saved and passed on.
                    resultBean = null;
                }
                MyApplicationLike.instance.getHawkManager().saveMobileTypeVersion(resultBean);
                // Broadcast after saving so receivers read the updated cache.
                notifyVersionChanged();
                if (completeListener != null) {
                    completeListener.onComplete(resultBean);
                }
            }
        });
    }

    // Whether the cached, already downloaded package belongs to the same version as the server one
    private boolean isCachedPackageMatching(GetMobileTypeVersionBean handled, GetMobileTypeVersionBean resultBean) {
        // True only when the server version is newer, the cached bean has a file on disk, the
        // cached version is newer too, and both version strings parse to the same long. For
        // example, installed "100", cached "105" with file, server "106" gives false.
        if (!isNewerThanInstalled(resultBean)) {
            return false;
        }
        if (!isApkDownloaded(handled)) {
            return false;
        }
        if (!isNewerThanInstalled(handled)) {
            return false;
        }
        long savedHawkOldCode = CommonUtil.parseLongSafe(handled.getNativeVersion());
        long savedServerCode = CommonUtil.parseLongSafe(resultBean.getNativeVersion());
        return savedHawkOldCode == savedServerCode;
    }

    /**
     * Shows the update prompt for a version bean; must run on the main thread, which is why the
     * pool-thread paths post to progressHandler before calling it.
     */
    public void showUpdate(final GetMobileTypeVersionBean bean) {
        if (bean == null) {
            return;
        }

        try {
            // Reset so a download started from this prompt shows its progress in a dialog again.
            inForeground = true;
            Activity activity = MyApplicationLike.instance.getActivityLifecycleManager().getCurrentActivity();
            if (activity == null) {
                return;
            }

            if (activity != null && activity.isFinishing()) {
                return;
            }

            // Only an isForce of exactly "1" makes the update forced; a forced update also clears
            // the skippable flag in storage.
            boolean bForce = (!TextUtils.isEmpty(bean.getIsForce()) && TextUtils.equals(bean.getIsForce(), "1"));
            if (bForce) {
                MyApplicationLike.instance.getHawkManager().setNativeUpdateSkippable(false);
            }

            final boolean localValid = MyApplicationLike.instance.getNativeUpdateManager().isApkDownloaded(bean);

            String versionName = bean.getNativeVersion();
            String content = String.format(MyApplicationLike.instance.getApplication().getResources().getString(bForce ?
                    R.string.text_native_update_version_force_tempt : R.string.text_native_update_version_normal_tempt), versionName);
            // Positive button installs the existing file, or after a network check starts the
            // download service. The dialog stays open if the network check fails, because
            // dismissal on yes is turned off below.
            PromptDialog dialog = new PromptDialog(activity, content, bForce, new PromptDialog.OnButtonClickListener() {
                @Override
                public void onPositive(Dialog dialog) {
                    if (localValid) {
                        dismissDialog(dialog);
                        installPackage(bean.getLocalPath(), true);
                    } else {
                        if (!checkNetworkAvailable(true)) {
                            return;
                        }
                        dismissDialog(dialog);
                        startDownloadService();
                    }
                }

                @Override
                public void onNegative() {
                }
            });

            dialog.setTitle(MyApplicationLike.instance.getApplication().getResources().getString(R.string.text_update_tempt))
                    .setNoText(MyApplicationLike.instance.getApplication().getResources().getString(bForce ? localValid ? R.string.text_install_now : R.string.text_update_now : R.string.later))
                    .setYesText(MyApplicationLike.instance.getApplication().getResources().getString(localValid ? R.string.text_install_now : R.string.text_update_now))
                    .setNoTextColor(MyApplicationLike.instance.getApplication().getResources().getColorStateList(R.color.button_text_color_gray))
                    .setDismissOnYes(false)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissDialog(Dialog dialog) {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Entry point for a manual update check; the work runs on the application thread pool, off the
     * caller's thread.
     */
    public void startUpdate() {
        MyApplicationLike.instance.getThreadPool().execute(() -> checkUpdate());
    }

    /**
     * Uses the cached version first: a cached newer version is installed or offered at once,
     * otherwise the server is asked and a newer result is offered. When there is none, a "last
     * version" toast is shown.
     */
    private void checkUpdate() {
        checkNativeVersionUpdate(new CheckNativeVersionUpdateListener() {
            @Override
            public void update(GetMobileTypeVersionBean resultBean) {
                if (resultBean == null) {
                    String tip = MyApplicationLike.instance.getApplication().getResources().getString(R.string.text_last_version);
                    ToastUtil.showToast(tip);
                    return;
                }

                installOrDownload(resultBean);
            }

            @Override
            public void isLast() {
                if (!checkNetworkAvailable(true)) {
                    return;
                }
                // The server is only asked after the network check passes; a failure message from
                // the server is shown as a toast.
                checkUpdate(new CheckVersionCompleteListener<GetMobileTypeVersionBean>() {
                    @Override
                    public void onComplete(GetMobileTypeVersionBean bean) {
                        onLatestVersion(bean);
                    }

                    @Override
                    public void onFailed(String msg) {
                        ToastUtil.showToast(msg);
                    }
                });
            }

            private void onLatestVersion(GetMobileTypeVersionBean getMobileTypeVersionBean) {
                downloadIfAvailable(getMobileTypeVersionBean);
            }
        });
    }

    /**
     * A downloaded file is installed directly; otherwise the prompt is posted to the main thread
     * because this may run on a pool thread.
     */
    private void installOrDownload(GetMobileTypeVersionBean resultBean) {
        if (resultBean == null) {
            return;
        }
        boolean localValid = MyApplicationLike.instance.getNativeUpdateManager().isApkDownloaded(resultBean);
        if (localValid) {
            installPackage(resultBean.getLocalPath(), true);
        } else {
            progressHandler.post(() -> startDownload(resultBean));
        }
    }

    /**
     * Despite its name this only shows the update prompt, through the manager held by the
     * application.
     */
    private static void startDownload(GetMobileTypeVersionBean resultBean) {
        MyApplicationLike.instance.getNativeUpdateManager().showUpdate(resultBean);
    }

    /**
     * Null means the server reported nothing newer, so a "last version" toast is shown instead of
     * the prompt.
     */
    private void downloadIfAvailable(GetMobileTypeVersionBean getMobileTypeVersionBean) {
        if (getMobileTypeVersionBean != null) {
            progressHandler.post(() -> startNativeDownload(getMobileTypeVersionBean));
        } else {
            String tip = MyApplicationLike.instance.getApplication().getResources().getString(R.string.text_last_version);
            ToastUtil.showToast(tip);
        }
    }

    private static void startNativeDownload(GetMobileTypeVersionBean getMobileTypeVersionBean) {
        MyApplicationLike.instance.getNativeUpdateManager().showUpdate(getMobileTypeVersionBean);
    }

    /**
     * Reports update with the cached bean when it is newer than the installed app, else isLast. A
     * null listener is allowed, and exceptions are caught and printed.
     */
    public void checkNativeVersionUpdate(CheckNativeVersionUpdateListener listener) {
        try {
            GetMobileTypeVersionBean resultBean = getCachedVersion();

            boolean newerThanInstalled = MyApplicationLike.instance.getNativeUpdateManager().hasNewerCachedVersion();
            if (newerThanInstalled) {
                if (listener != null) {
                    listener.update(resultBean);
                }
            } else {
                if (listener != null) {
                    listener.isLast();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public GetMobileTypeVersionBean getCachedVersion() {
        return MyApplicationLike.instance.getHawkManager().getMobileTypeVersion();
    }

    public boolean hasNewerCachedVersion() {
        return isNewerThanInstalled(getCachedVersion());
    }

    /**
     * True only when the bean has a non-empty local path and that file exists.
     */
    public boolean isApkDownloaded(GetMobileTypeVersionBean version) {
        if (version == null || TextUtils.isEmpty(version.getLocalPath())) {
            return false;
        }
        return FileUtil.isFileExists(version.getLocalPath());
    }


    /**
     * Needs both nativeVersion and nativePath; compares the installed version name and the server
     * version after parsing each as a long. For example, installed "20" and server "21" give true,
     * and equal values give false.
     */
    public boolean isNewerThanInstalled(GetMobileTypeVersionBean version) {
        if (version == null || TextUtils.isEmpty(version.getNativeVersion()) || TextUtils.isEmpty(version.getNativePath())) {
            return false;
        }
        long currentCode = CommonUtil.parseLongSafe(AppUtil.getVersionName(MyApplicationLike.instance.getApplication()));
        long serverCode = CommonUtil.parseLongSafe(version.getNativeVersion());
        return currentCode < serverCode;
    }

    /**
     * Deletes the downloaded file first, while its path is still readable, then removes the stored
     * version under the "mobileTypeVersion" Hawk key.
     */
    public void clearUpdateCache() {
        GetMobileTypeVersionBean bean = MyApplicationLike.instance.getHawkManager().getMobileTypeVersion();
        if (bean != null && !TextUtils.isEmpty(bean.getLocalPath())) {
            FileUtil.deleteFile(bean.getLocalPath());
        }
        Hawk.delete("mobileTypeVersion");
    }

    /**
     * Broadcast helpers: each catches and prints its own exception so a failed broadcast never
     * stops the caller.
     */
    public void notifyVersionChanged() {
        try {
            MyApplicationLike.instance.getNotifyManager().sendNativeUpdateResultBroadcast();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void notifyDownloadStatus(int code) {
        try {
            MyApplicationLike.instance.getNotifyManager().sendDownloadNativePackageResultBroadcast(code);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void notifyDownloadProgress(long progress) {
        try {
            MyApplicationLike.instance.getNotifyManager().sendDownloadNativePackageProgressBroadcast(progress);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showInstallPermissionNotice() {
        try {
            MyApplicationLike.instance.getNotifyManager().sendInstallNativePackagePermissionBroadcast();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the "apk" folder under the app's external files directory, ending in "/", and
     * creates it if absent. It returns "" when anything throws, such as a null external directory.
     */
    public String getDownloadDir() {
        String apkFolderPath = "";
        try {
            apkFolderPath = MyApplicationLike.instance.getApplication().getExternalFilesDir(null).getAbsolutePath() + "/apk/";
            File file = new File(apkFolderPath);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
            apkFolderPath = "";
        }
        return apkFolderPath;
    }

    private void startDownloadService() {
        try {
            int currentapiVersion = Build.VERSION.SDK_INT;
            // From Android O on, background service starts are restricted, so work goes through
            // JobIntentService with job id 100002; older versions use a plain started service.
            if (currentapiVersion >= Build.VERSION_CODES.O) {
                DownloadNativePackageJobIntentService.enqueueWork(MyApplicationLike.instance.getApplication(), DownloadNativePackageJobIntentService.class, 100002, new Intent());
            } else {
                Intent downloadService = new Intent(MyApplicationLike.instance.getApplication(), DownloadNativePackageService.class);
                MyApplicationLike.instance.getApplication().startService(downloadService);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the package named by the cached version. It returns when that version is not
     * newer; the URL is the stored "baseUrl" followed by nativePath, and the file name comes from
     * that path.
     */
    public void downloadCachedPackage() {
        GetMobileTypeVersionBean resultBean = MyApplicationLike.instance.getNativeUpdateManager().getCachedVersion();
        boolean newer = MyApplicationLike.instance.getNativeUpdateManager().isNewerThanInstalled(resultBean);
        if (!newer) {
            return;
        }
        String baseUrl = (String) Hawk.get("baseUrl", "");
        String downloadUrl = baseUrl + resultBean.getNativePath();
        String apkName = ContactBuilder.getFileName(resultBean.getNativePath());
        beginDownload(downloadUrl, apkName);
    }

    private void beginDownload(String url, String fileName) {
        // Clears the old notification and cancels any running call first, so only one download
        // writes progress at a time.
        dismissDownloadNotification();
        cancelDownload();
        // The dialog must be created on the main thread, hence the post; the download itself
        // starts either way.
        if (inForeground) {
            progressHandler.post(() -> showDownloadPrompt());
        } else {
            showDownloadNotification();
        }
        downloadFile(url, fileName);
    }

    private void showDownloadPrompt() {
        showDownloadProgressDialog();
    }

    private void downloadFile(String url, String fileName) {
        // The file is written directly to its final name in the download folder.
        String localTempPath = getDownloadDir() + fileName;
        ApiServiceManager.downloadWebFile(url, localTempPath, new ApiSerivceDownLoadWebFileListener() {
            @Override
            public void onProgress(float progress) {
                // Converts the 0..1 fraction to a percent capped at 100, for example 0.375 gives
                // 37.
                int process = (int) (progress * 100);
                if (process >= 100) {
                    process = 100;
                }
                // Queues a progress message only when none is pending, and delays it one second.
                // This throttles updates to about one per second, showing the value current when
                // the message was queued.
                if (!progressHandler.hasMessages(0)) {
                    Message message = progressHandler.obtainMessage();
                    message.what = 0;
                    message.arg1 = process;
                    progressHandler.sendMessageDelayed(message, 1000);
                }
            }

            @Override
            public void onDownStatus(int code, String status) {
                // Drops a pending progress tick so it cannot arrive after the result.
                if (progressHandler.hasMessages(0)) {
                    progressHandler.removeMessages(0);
                }
                GetMobileTypeVersionBean version = getCachedVersion();
                // Code 0 is success: the path is stored on the cached version and the install
                // starts. Any other code deletes the partial file and clears the stored path, so
                // isApkDownloaded turns false.
                if (code == 0) {
                    if (version != null) {
                        version.setLocalPath(localTempPath);
                    }
                    MyApplicationLike.instance.getHawkManager().saveMobileTypeVersion(version);
                    notifyVersionChanged();
                    ToastUtil.showToast(MyApplicationLike.instance.getApplication().getResources().getString(R.string.text_download_complete_and_install));
                    installPackage(localTempPath, true);
                } else {
                    FileUtil.deleteFile(localTempPath);
                    if (version != null) {
                        version.setLocalPath("");
                    }
                    MyApplicationLike.instance.getHawkManager().saveMobileTypeVersion(version);
                }

                // Result message is sent after the cache is updated, carrying the raw code in
                // arg1.
                Message message = progressHandler.obtainMessage();
                message.what = 2;
                message.arg1 = code;
                progressHandler.sendMessage(message);
            }

            @Override
            public void call(Call call) {
                // Called by the download API with its OkHttp call, stored for cancelDownload.
                downloadCall = call;
            }
        });
    }

    public void cancelDownload() {
        try {
            LogManager.logTaggedDebug("NativeUpdateManager", "cancelDownloadUpdatePackageByOkHttp");
            if (downloadCall != null) {
                // Nulled after cancel so a second cancel does nothing.
                downloadCall.cancel();
                downloadCall = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDownloadProgressDialog() {
        try {
            // Keeps a single progress dialog; a call while one is showing does nothing.
            if (progressDialog != null && progressDialog.isShowing()) {
                return;
            }
            Activity activity = MyApplicationLike.instance.getActivityLifecycleManager().getCurrentActivity();
            // Without a usable activity the download continues in the background, with a toast and
            // a notification instead.
            if (activity == null || activity.isFinishing()) {
                String tip = MyApplicationLike.instance.getApplication().getResources().getString(R.string.text_background_downloading);
                ToastUtil.showToast(tip);
                showDownloadNotification();
                inForeground = false;
                return;
            }
            progressDialog = new PromptProgressDialog(activity, true, false, new PromptProgressDialog.PromptCallback() {
                @Override
                public void onYes(Dialog dialog) {
                    // Positive button re-runs the download service after a network check;
                    // beginDownload then cancels the current call and starts over.
                    if (checkNetworkAvailable(true)) {
                        startDownloadService();
                    }
                }

                @Override
                public void onNo(boolean isClick) {
                    // Only an actual click on close moves to background mode; other dismissals
                    // leave inForeground unchanged.
                    if (isClick) {
                        String tip = MyApplicationLike.instance.getApplication().getResources().getString(R.string.text_background_downloading);
                        ToastUtil.showToast(tip);
                        showDownloadNotification();
                        inForeground = false;
                    }
                }
            });
            progressDialog.setDialogTitle(MyApplicationLike.instance.getApplication().getResources().getString(R.string.download_prompt));
            progressDialog.setNoText(MyApplicationLike.instance.getApplication().getResources().getString(R.string.text_close_tempt));
            progressDialog.setNoTextColor(MyApplicationLike.instance.getApplication().getResources().getColorStateList(R.color.button_text_color_gray));
            progressDialog.setOnDismissListener(d -> onProgressDialogDismissed(d));
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onProgressDialogDismissed(DialogInterface d) {
        progressDialog = null;
    }

    private void showDownloadNotification() {
        try {
            String title = MyApplicationLike.instance.getApplication().getString(R.string.download_update);
            String notifyTitle = MyApplicationLike.instance.getApplication().getString(R.string.loading_download_apk);
            String notifyContent = MyApplicationLike.instance.getApplication().getString(R.string.loading_download_apk);
            NotificationManager notificationManager = MyApplicationLike.instance.getNotificationManager();
            String channelType = notificationManager.getChannelId();
            String channelName = notificationManager.getChannelName();
            // Progress notification with maximum 100, kept in the field so later updates reuse it.
            notification = notificationManager.createProgressNotification(title, notifyTitle, notifyContent, 100, null, getNotificationId(), channelType, channelName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateDownloadNotification(int process) {
        try {
            // Skipped while the dialog is showing progress, or when no notification was ever
            // created.
            if (inForeground) {
                return;
            }
            if (notification == null) {
                return;
            }
            String notifyTitle = MyApplicationLike.instance.getApplication().getString(R.string.loading_download_apk);
            String notifyContent = MyApplicationLike.instance.getApplication().getString(R.string.loading_download_apk);
            MyApplicationLike.instance.getNotificationManager().updateProgressNotification(notification, getNotificationId(), 100, process, notifyTitle, notifyContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyResultDelayed(int process) {
        progressHandler.postDelayed(() -> updateNotificationByResult(process), 1000);
    }

    /**
     * Code 0 removes the notification. Any other code turns it into a failure message whose click
     * intent carries nativeUpdateNotifyClickCode 2, the value handleNotificationClick treats as
     * retry.
     */
    private void updateNotificationByResult(int process) {
        try {
            if (inForeground) {
                return;
            }
            NotificationManager notificationManager = MyApplicationLike.instance.getNotificationManager();
            LogManager.logTaggedDebug("NativeUpdateManager", "updateProgressNotificationByResult-code：" + process);
            if (process == 0) {
                dismissDownloadNotification();
            } else {
                String notifyTitle = MyApplicationLike.instance.getApplication().getString(R.string.text_download_fail_click_retry);
                String notifyContent = MyApplicationLike.instance.getApplication().getString(R.string.text_download_fail_click_retry);
                Bundle params = new Bundle();
                params.putInt("nativeUpdateNotifyClickCode", 2);
                Intent clickIntent = notificationManager.buildIntent(params);
                notificationManager.updateNotification(notification, getNotificationId(), clickIntent, notifyTitle, notifyContent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissDownloadNotification() {
        MyApplicationLike.instance.getNotificationManager().cancelNotification(getNotificationId());
    }

    private int getNotificationId() {
        return MyApplicationLike.instance.getNotificationManager().getNotificationId(1);
    }

    /**
     * Code 1 removes the notification. Code 2 checks the network, resets the notification to 0
     * percent and starts the download service again. Other codes are ignored.
     */
    public void handleNotificationClick(int code) {
        switch (code) {
            case 1:
                try {
                    dismissDownloadNotification();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    if (!checkNetworkAvailable(true)) {
                        return;
                    }
                    updateDownloadNotification(0);
                    startDownloadService();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Installs the cached package if it is still newer and present, passing jumpToSetting false. A
     * still-missing permission then shows a toast instead of another permission notice.
     */
    public void onInstallPermissionResult() {
        try {
            GetMobileTypeVersionBean resultBean = getCachedVersion();
            boolean newer = isNewerThanInstalled(resultBean);
            if (!newer) {
                return;
            }
            boolean localValid = isApkDownloaded(resultBean);
            if (localValid) {
                installPackage(resultBean.getLocalPath(), false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing for an empty path or missing file. From API 26 the app needs the
     * install-unknown-apps permission; without it, jumpToSetting picks between broadcasting a
     * permission notice and showing a denial toast.
     */
    public void installPackage(String url, boolean jumpToSetting) {
        try {
            LogManager.logTaggedDebug("NativeUpdateManager", "install-url：" + url + "-jumpToSetting:" + jumpToSetting);
            if (TextUtils.isEmpty(url)) {
                return;
            }
            File file = new File(url);
            if (!file.exists()) {
                return;
            }
            if (Build.VERSION.SDK_INT >= 26) {
                boolean installAllowed = MyApplicationLike.instance.getApplication().getPackageManager().canRequestPackageInstalls();
                LogManager.logTaggedDebug("NativeUpdateManager", "installAllowed:" + installAllowed);
                if (installAllowed) {
                    installApk(file);
                } else {
                    if (jumpToSetting) {
                        showInstallPermissionNotice();
                    } else {
                        String tip = MyApplicationLike.instance.getApplication().getResources().getString(R.string.permission_deny_install);
                        ToastUtil.showToast(tip);
                    }
                }
            } else {
                installApk(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.logTaggedDebug("NativeUpdateManager", "install-Exception：" + e.toString());
        }
    }

    private void installApk(File file) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is required because the activity is started from the application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(MyApplicationLike.instance.getApplication(), MyApplicationLike.instance.getApplication().getPackageName() + ".fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
                intent.setAction(Intent.ACTION_VIEW);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            MyApplicationLike.instance.getApplication().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.logTaggedDebug("NativeUpdateManager", "installApk-Exception：" + e.toString());
        }
    }

    /**
     * Opens the system page where the user can allow this package to install unknown apps.
     */
    public Intent getInstallPermissionIntent() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + MyApplicationLike.instance.getApplication().getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Returns the connectivity state; when offline and needPromptMsg is true it also shows a
     * disconnect toast.
     */
    private boolean checkNetworkAvailable(boolean needPromptMsg) {
        boolean isNetavailable = NetworkUtils.isConnected(MyApplicationLike.instance.getApplication());
        if (!isNetavailable) {
            if (needPromptMsg) {
                String tip = MyApplicationLike.instance.getApplication().getResources().getString(R.string.text_network_is_disconnect);
                ToastUtil.showToast(tip);
            }
        }
        return isNetavailable;
    }
}
