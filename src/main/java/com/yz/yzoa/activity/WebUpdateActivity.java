/*
 * Shows a bottom-sheet dialog that downloads a web package, unzips it and then stores where the
 * unpacked files are. The stage is held in updateState: 0 means downloading, 1 means installing,
 * and 2 means done. The download callback switches to the unzip stage through updateHandler
 * message 2, and success from unzipHandler leads to message 3, which closes the dialog after a
 * delay. Progress from both stages goes through updateProgress. The stage and the bean are saved
 * across recreation, so loadData can resume either stage.
 */
package com.yz.yzoa.activity;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.orhanobut.hawk.Hawk;
import com.yz.yzoa.R;
import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.listener.ApiSerivceDownLoadWebFileListener;
import com.yz.yzoa.manager.LogManager;
import com.yz.yzoa.model.UploadWebFileBean;
import com.yz.yzoa.retrofit.ApiServiceManager;
import com.yz.yzoa.util.FileUtil;
import com.yz.yzoa.util.task.DownloadTask;
import com.yz.yzoa.util.task.TaskExecutor;

import java.io.File;

import okhttp3.Call;

public class WebUpdateActivity extends BaseActivity {

    /**
     * Stage shown and resumed by loadData and updateUi: 0 is download, 1 is unzip, 2 is complete.
     * Any other value leaves the texts as they are.
     */
    private int updateState = 0;

    private TextView statusText;
    private TextView progressText;
    private ImageView iconImage;
    private ProgressBar progressBar;
    private TextView cancelButton;
    private TextView retryButton;
    /**
     * The package to fetch. Its path is appended to the stored base URL, and its version and force
     * flag are read from it.
     */
    private UploadWebFileBean updateBean;
    /**
     * Kept so that cancel and onDestroy can stop a running download.
     */
    private Call downloadCall;
    /**
     * Failed downloads in a row during a forced update; the third one lifts the force restriction.
     */
    private int failCount = 0;

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Any exception here is only printed, so later code that touches the views can still meet
        // null fields.
        try {
            //底部弹窗显示
            Window window = this.getWindow();
            window.setGravity(Gravity.BOTTOM);
            View decorView = window.getDecorView();
            decorView.setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Fixed height with full width and bottom gravity, so the activity appears as a strip
            // at the bottom of the screen.
            lp.height = (int) getResources().getDimension(R.dimen.dp_180);
            window.setAttributes(lp);
            //获取传递的数据
            if(savedInstanceState != null){
                updateState = savedInstanceState.getInt("updataState");
                updateBean = (UploadWebFileBean) savedInstanceState.getSerializable("updateBean");
            }else{
                updateState = getIntent().getIntExtra("updataState",0);
                updateBean = (UploadWebFileBean) getIntent().getSerializableExtra("updateBean");
            }
            //初始化控件
            statusText = (TextView) findViewById(R.id.tv_status);
            progressText = (TextView) findViewById(R.id.tv_progress);
            iconImage = (ImageView) findViewById(R.id.iv_image);
            progressBar = (ProgressBar) findViewById(R.id.update_progress);
            cancelButton = (TextView) findViewById(R.id.button_cancel);
            retryButton = (TextView) findViewById(R.id.button_retry);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The keys match the ones read in initViews, including the spelling "updataState".
        outState.putInt("updataState", updateState);
        outState.putSerializable("updateBean", updateBean);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void setWindowFeatures() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void bindListeners() {
        cancelButton.setOnClickListener(this::onCancelClicked);
        retryButton.setOnClickListener(this::onRetryClicked);
    }

    private void onCancelClicked(View v) {
        // Stores a flag in Hawk before closing, whether or not a download was running.
        Hawk.put("isGetWebVersion", true);
        if (downloadCall != null) {
            downloadCall.cancel();
            downloadCall = null;
        }
        finish();
    }

    private void onRetryClicked(View v) {
        // Goes back to stage 0 so updateUi shows the download layout and hides the retry button
        // again.
        updateState = 0;
        updateUi();
        startDownload();
    }

    @Override
    protected int getTitleResId() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_update_web_file;
    }

    @Override
    public void loadData() {
        // Without a bean there is nothing to download, so the dialog closes. Stage 1 does not need
        // the bean to start unzipping.
        if(updateState == 0 && updateBean == null){
            finish();
            return;
        }
        // Reset on every load, so the three-failure rule counts only failures from this showing.
        failCount = 0;
        updateUi();
        if(updateState == 0){
            //开始下载
            startDownload();
        }else if(updateState == 1){
            //开始解压
            startUnzip();
        }
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public boolean isAnimated() {
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Left empty so the back key cannot close the dialog. It closes only through the cancel button
     * or after completion.
     */
    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

    @Override
    protected void onDestroy() {
        try {
            // Clears pending progress and stage messages so they don't update views after the
            // activity has gone.
            updateHandler.removeCallbacksAndMessages(null);
            unzipHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
        if (downloadCall != null) {
            downloadCall.cancel();
        }
        downloadCall = null;
    }

    /**
     * Serialises download progress and stage changes. Messages 0 and 1 carry a percent in arg1, 2
     * starts the unzip, and 3 finishes.
     */
    protected Handler updateHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0: {
                    // Drops any other queued message of the same kind, so only the latest percent
                    // is drawn.
                    removeMessages(0);
                    int progress = msg.arg1;
                    updateProgress(progress);
                    break;
                }
                case 1: {
                    removeMessages(1);
                    int progress = msg.arg1;
                    updateProgress(progress);
                    break;
                }
                // Sent by onDownStatus after updateState has become 1, so updateUi draws the
                // install layout before the unzip starts.
                case 2: {
                    updateUi();
                    startUnzip();
                    break;
                }
                case 3: {
                    updateUi();
                    finishLater();
                    break;
                }
            }
        }
    };

    /**
     * Receives DownloadTask status messages for the unzip job and moves the dialog to stage 2 on
     * success.
     */
    protected Handler unzipHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    case DownloadTask.MSG_START: {
                        LogManager.logTaggedDebug("-WebUpdateActivity-", "unzip start");
                        break;
                    }
                    case DownloadTask.MSG_PROGRESS: {
                        Bundle bundle = msg.getData();
                        int progress = bundle.getInt("PERCENT");
                        // Capped at 99 so that 100% appears only when success sets stage 2 and
                        // updateUi draws the finished layout.
                        progress = progress > 99 ? 99:progress;
                        updateProgress(progress);
                        break;
                    }
                    case DownloadTask.MSG_SUCCESS: {
                        updateState = 2;
                        if (updateHandler.hasMessages(1)) {
                            updateHandler.removeMessages(1);
                        }
                        // The stored paths and version are written on the thread pool. Zip files
                        // are then deleted and the close sequence starts without waiting for that
                        // write.
                        MyApplicationLike.instance.getThreadPool().execute(this::prepareWebFiles);
                        FileUtil.deleteZipFiles(MyApplicationLike.instance.getApplication(), MyApplicationLike.instance.getWebViewManager().getUnzipDirPath());
                        updateHandler.sendEmptyMessage(3);
                        break;
                    }
                    case DownloadTask.MSG_FAIL: {
                        //解压失败
                        if(msg.getData() != null && msg.getData().containsKey("hkError")){
                            LogManager.logTaggedDebug("-WebUpdateActivity-","unzip fail:" + msg.getData().getString("hkError"));
                        }
                        // Unzip failure offers no retry. The cancel button becomes an enabled
                        // Close so the user can leave the dialog.
                        statusText.setText("安装失败");
                        iconImage.setImageResource(R.drawable.icon_download);
                        cancelButton.setText(R.string.close);
                        cancelButton.setEnabled(true);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Records the www folder inside the unzip directory, the bean and its version in Hawk. It
        // then posts registration back to updateHandler.
        private void prepareWebFiles() {
            Hawk.put("loadWebViewFilePath", MyApplicationLike.instance.getWebViewManager().getWwwDir(MyApplicationLike.instance.getWebViewManager().getUnzipDirPath()));
            Hawk.put("UploadWebFileBean", updateBean);
            Hawk.put("webVersionCode", updateBean.getVersion());
            updateHandler.post(this::registerLocalStorage);
        }

        private void registerLocalStorage() {
            MyApplicationLike.instance.registerLocalstorage(
                    MyApplicationLike.instance.getWebViewManager().getStorageKey(MyApplicationLike.instance.getWebViewManager().getBaseUrl()), null);
        }
    };

    /**
     * 开启解压任务
     */
    @SuppressLint("CheckResult")
    private void startUnzip() {
        try {
            MyApplicationLike.instance.getThreadPool().execute(this::unzipWebFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解压文件
     */
    private void unzipWebFile() {
        // Destination directory for the unpacked files. The downloaded package is read from the
        // offline package path.
        String sdcardPath = MyApplicationLike.instance.getWebViewManager().getUnzipDirPath();
        String folderPath = MyApplicationLike.instance.getWebViewManager().getOfflinePackagePath();
        // With no destination the method returns without a message, so the dialog stays on the
        // install layout.
        if(TextUtils.isEmpty(sdcardPath)){
            return;
        }
        DownloadTask downloadTask = new DownloadTask();
        downloadTask.setHandler(unzipHandler);
        downloadTask.setTargetPath(sdcardPath);
        //需要一个文件或文件夹对象
        downloadTask.setFile(new File(folderPath));
        //将DownLoadTask交给工作者处理
        TaskExecutor.getInstance().execute(downloadTask);
    }

    private void startDownload() {
        if(updateBean == null){
            finish();
            return;
        }
        //开始下载
        String downUri = Hawk.get("baseUrl","") + updateBean.getPath();
        String folderPath = MyApplicationLike.instance.getWebViewManager().getOfflinePackagePath();
        ApiServiceManager.downloadWebFile(downUri, folderPath, new ApiSerivceDownLoadWebFileListener() {
            @Override
            public void onProgress(float progress) {
                // Converts the 0..1 fraction to a whole percent capped at 100; for example, 0.456
                // becomes 45.
                int currentProgress = (int) (progress * 100);
                currentProgress = currentProgress >= 100 ? 100 : currentProgress;
                // Queues a message only when none is pending, delayed by one second. The bar
                // therefore updates about once a second, showing the value from when that message
                // was queued.
                if(!updateHandler.hasMessages(0)){
                    Message msg1 = updateHandler.obtainMessage();
                    msg1.what = 0;
                    msg1.arg1 = currentProgress;
                    updateHandler.sendMessageDelayed(msg1, 1000);
                }
            }

            @Override
            public void onDownStatus(int status, String desc) {
                // Status 0 means success. Any other status is treated as a failure, and the desc
                // text is not shown.
                if (status == 0) {
                    updateState = 1;
                    if(updateHandler.hasMessages(0)){
                        updateHandler.removeMessages(0);
                    }
                    // The two-second delay holds the download layout briefly before message 2
                    // switches to installing.
                    updateHandler.sendEmptyMessageDelayed(2, 2000);
                } else {
                    //强制更新的话下载失败3次也解除限制按钮
                    if(isForceUpdate()){
                        failCount++;
                        // On the third and later failures the stored force flag is cleared and the
                        // cancel button is enabled. isForceUpdate still reads the bean, so
                        // updateUi on a retry disables it again.
                        if(failCount >= 3){
                            MyApplicationLike.instance.getHawkManager().setForceUpdate(false);
                            mainHandler.post(this::enableCancelButton);
                        }
                    }
                    mainHandler.post(this::showDownloadFailed);
                }
            }

            private void enableCancelButton() {
                cancelButton.setText(R.string.cancel);
                cancelButton.setEnabled(true);
            }

            private void showDownloadFailed() {
                statusText.setText("下载失败");
                iconImage.setImageResource(R.drawable.icon_download);
                retryButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void call(Call call) {
                downloadCall = call;
            }
        });
    }

    /**
     * 延迟关闭
     */
    @SuppressLint("CheckResult")
    private void finishLater() {
        //延迟1秒关闭
        try {
            // Runs on the thread pool only to post the delayed close. If execution throws, the
            // dialog closes at once instead.
            MyApplicationLike.instance.getThreadPool().execute(this::postDismiss);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    private void postDismiss() {
        mainHandler.postDelayed(this::dismiss, 1000);
    }

    private void dismiss() {
        // Broadcasts that the web files were updated, then closes.
        MyApplicationLike.instance.getNotifyManager().sendUpdateWebBroadcast();
        finish();
    }

    /**
     * 更新界面
     */
    private void updateUi(){
        try {
            //初始化界面
            switch (updateState){
                case 0:{
                    statusText.setText("下载中");
                    progressText.setText("0%");
                    iconImage.setImageResource(R.drawable.icon_download);
                    progressBar.setProgress(0);
                    // A forced update shows the not-cancel label with the button disabled.
                    // Otherwise the button reads "later" and stays usable.
                    cancelButton.setText(isForceUpdate() ? R.string.not_cancel : R.string.later);
                    cancelButton.setEnabled(!isForceUpdate());
                    break;
                }
                case 1:{
                    statusText.setText("安装中");
                    progressText.setText("0%");
                    iconImage.setImageResource(R.drawable.icon_install);
                    progressBar.setProgress(0);
                    cancelButton.setText(R.string.not_cancel);
                    cancelButton.setEnabled(false);
                    break;
                }
                case 2:{
                    statusText.setText("安装完毕");
                    progressText.setText("100%");
                    iconImage.setImageResource(R.drawable.icon_install);
                    progressBar.setProgress(100);
                    cancelButton.setText(R.string.close);
                    cancelButton.setEnabled(true);
                    break;
                }
            }
            // Retry is hidden in every stage. Only a download failure makes it visible again.
            retryButton.setVisibility(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 更新进度
     */
    private void updateProgress(int progress){
        try {
            // The guard covers the case where initViews failed before the views were found.
            if(progressText != null) {
                progressText.setText(progress + "%");
                progressBar.setProgress(progress);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 是否强制更新
     */
    private boolean isForceUpdate(){
        try {
            // A force update is only the exact string "1". A null bean, or any other value, means
            // not forced.
            return updateBean != null && TextUtils.equals("1", updateBean.getIsforce());
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }
}
