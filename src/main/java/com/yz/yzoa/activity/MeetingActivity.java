/*
 * Shows one meeting file passed in through the intent by saving it into a local meeting directory
 * and displaying it inside an embedded TbsReaderView. initData reads the MeetingItemBean and calls
 * downloadFile, which shows a loading dialog and moves the work to the application thread pool.
 * There, downloadMeetingFile either reuses a copy already saved on disk or downloads the file, and
 * both paths end in openFileWithPath, which hops back to the main thread to open the reader. Both
 * toolbar buttons finish the activity, and the progress text doubles as a retry button. A
 * configuration change rebuilds the views and repeats the whole load.
 */
package com.yz.yzoa.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.smtt.sdk.TbsReaderView;
import com.yz.yzoa.R;
import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.listener.ApiSerivceDownLoadWebFileListener;
import com.yz.yzoa.manager.LogManager;
import com.yz.yzoa.model.MeetingItemBean;
import com.yz.yzoa.retrofit.ApiServiceManager;
import com.yz.yzoa.util.ContactBuilder;
import com.yz.yzoa.util.ToastUtil;

import java.io.File;

import okhttp3.Call;

public class MeetingActivity extends BaseActivity implements TbsReaderView.ReaderCallback {

    private TextView titleTextView;
    private LinearLayout downloadProgressLayout;
    private TbsReaderView readerView;
    private RelativeLayout contentLayout;
    private TextView progressTitleTextView;
    private ProgressBar progressBar;
    private TextView progressTextView;
    /**
     * Set once in initData from the intent. Retry and configuration changes reuse its file URL, so
     * both depend on initData having found a non-null bean.
     */
    private MeetingItemBean meetingBean;
    /**
     * Built on the looper of the constructing thread, which is the main thread for an activity, so
     * updateProgress can touch views. The message's what field picks the updateProgress type and
     * arg1 carries the percentage.
     */
    protected Handler handler = new Handler(Looper.myLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    // Dropping any still-queued messages of the same kind means only this newest
                    // percentage is applied, so a burst of posts doesn't repaint stale values.
                    removeMessages(0);
                    updateProgress(msg.arg1, 0);
                    break;
                case 1:
                    removeMessages(1);
                    updateProgress(msg.arg1, 1);
                    break;
                case 2:
                    removeMessages(2);
                    updateProgress(msg.arg1, 2);
                    break;
            }
        }
    };

    @Override
    public void initView(Bundle savedInstanceState) {
        LogManager.logTaggedDebug("MeetingActivity", "initView");

        setUpViews();
    }

    /**
     * Looks up the toolbar and progress views and builds a fresh TbsReaderView that fills
     * rl_content. It is called from initView and again after a configuration change, so every view
     * field is overwritten each time.
     */
    private void setUpViews() {
        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.ll_root);
        titleTextView = (TextView) findViewById(R.id.toolbar_title_tv);
        titleTextView.setText(getString(R.string.yozo_meeting));
        TextView rightFinish = (TextView) findViewById(R.id.toolbar_right_tv);
        rightFinish.setTextColor(getResources().getColor(R.color.red));
        rightFinish.setText(getString(R.string.finish));
        rightFinish.setVisibility(View.VISIBLE);

        this.contentLayout = findViewById(R.id.rl_content);
        downloadProgressLayout = (LinearLayout) findViewById(R.id.ll_download_pregress);
        // The progress panel starts hidden; updateProgress types 0 and 1 reveal it and type 2
        // hides it again.
        downloadProgressLayout.setVisibility(View.GONE);
        progressTitleTextView = (TextView) findViewById(R.id.tv_progress_title);
        progressBar = (ProgressBar) findViewById(R.id.update_progress);
        progressTextView = (TextView) findViewById(R.id.tv_progress);
        // The activity itself is passed as the ReaderCallback, and its onCallBackAction is empty.
        readerView = new TbsReaderView(this, this);
        this.contentLayout.addView(readerView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void initListener() {
        findViewById(R.id.toolbar_left_layout).setOnClickListener(v -> onLeftClick(v));
        findViewById(R.id.toolbar_right_layout).setOnClickListener(v -> onRightClick(v));
        // Tapping the progress text retries the load, but updateProgress enables that view only in
        // the failure state, so the listener cannot fire while a download runs or after it
        // succeeds.
        findViewById(R.id.tv_progress).setOnClickListener(v -> onRetryClick(v));
    }

    private void onLeftClick(View view) {
        closePage();
    }

    private void onRightClick(View view) {
        closePage();
    }

    private void onRetryClick(View view) {
        try {
            // Restarts the full load for the same URL. If the file was saved in the meantime, the
            // saved copy opens without a new download.
            downloadFile(meetingBean.getFileUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void closePage() {
        finish();
    }

    @Override
    public void initData() {
        try {
            LogManager.logTaggedDebug("MeetingActivity", "initData");
            // If the "meetingItemBean" extra is missing, the activity closes before any title or
            // download work runs.
            meetingBean = (MeetingItemBean) getIntent().getSerializableExtra("meetingItemBean");
            if (meetingBean == null) {
                finish();
                return;
            }
            titleTextView.setText(meetingBean.getName());
            LogManager.logTaggedDebug("MeetingActivity", "url:" + meetingBean.getFileUrl());
            downloadFile(meetingBean.getFileUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void downloadFile(final String url) {
        // The dialog is hidden only inside downloadMeetingFile, either when a saved copy is found
        // or when the download reports its status.
        showLoadingDialog(getResources().getString(R.string.loading_load_meeting_files));

        // File and network work runs off the main thread, so everything after this point has to
        // hand UI work back, which openFileWithPath does.
        MyApplicationLike.instance.getThreadPool().execute(() -> downloadMeetingFile(url));
    }

    private void downloadMeetingFile(String url) {
        try {
            // A null or empty URL skips all further work.
            if (!TextUtils.isEmpty(url)) {
                String filePath = MyApplicationLike.instance.getWebViewManager().getMeetingDir();
                File file = new File(filePath);
                if (!file.exists()) {
                    file.mkdirs();
                }

                // The file name comes from the URL, so the same URL maps to the same path and
                // later loads find the file on disk instead of downloading it again.
                String fileName = ContactBuilder.getFileName(url);
                final String savePath = filePath + "/" + fileName;
                LogManager.logTaggedDebug("MeetingActivity", "filePath:" + filePath);
                LogManager.logTaggedDebug("MeetingActivity", "fileName:" + fileName);

                File saveFile = new File(savePath);
                // An existing file acts as a cache with no freshness check, so it keeps being
                // shown until it is removed from the meeting directory.
                if (saveFile.exists()) {
                    hideLoadingDialog();
                    openFileWithPath(savePath);
                } else {
                    ApiServiceManager.downloadWebFile(url, savePath, new ApiSerivceDownLoadWebFileListener() {

                        @Override
                        public void call(Call response) {
                        }

                        @Override
                        public void onProgress(float progress) {
                        }

                        @Override
                        public void onDownStatus(int status, String message) {
                            LogManager.logTaggedDebug("MeetingActivity", "onDownStatus:" + status + "----message:" + message);
                            hideLoadingDialog();

                            // Status 0 means the file was written to savePath. Any other status
                            // shows the listener's message as a toast and leaves the reader empty.
                            if (status == 0) {
                                // success
                                openFileWithPath(savePath);
                            } else {
                                ToastUtil.showToast(message);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openFileWithPath(final String path) {
        try {
            LogManager.logTaggedDebug("MeetingActivity", "openFileWithPath:" + path);
            // Callers run on pool threads or in listener callbacks, so the reader is opened
            // through mainHandler from BaseActivity.
            mainHandler.post(() -> openInReaderView(path));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The bundle names the file to open and a scratch directory under the app's external files
     * directory. preOpen receives the extension and gates openFile; when it returns false, nothing
     * is shown.
     */
    private void openInReaderView(String path) {
        Bundle bundle = new Bundle();
        bundle.putString("filePath", path);
        bundle.putString("tempPath", MyApplicationLike.instance.getApplication().getExternalFilesDir(null).getPath());
        if (readerView.preOpen(getFileExtension(path), false)) {
            readerView.openFile(bundle);
        }
    }

    /**
     * Takes the text after the last dot, so "/meeting/plan.docx" gives "docx". With no dot,
     * lastIndexOf returns -1, the substring starts at 0 and the whole path comes back. A null path
     * is caught and yields "".
     */
    private String getFileExtension(String path) {
        String extension = "";
        try {
            extension = path.substring(path.lastIndexOf(".") + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return extension;
    }

    @Override
    protected void onPrepare() {

    }

    @Override
    public boolean isSwipeEnabled() {
        return false;
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_meeting;
    }

    @Override
    protected int getTitleResId() {
        return 0;
    }

    @Override
    public void onCallBackAction(Integer actionType, Object args, Object result) {

    }


    @Override
    protected void onStart() {
        super.onStart();
        LogManager.logTaggedDebug("MeetingActivity", "onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogManager.logTaggedDebug("MeetingActivity", "onResume");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogManager.logTaggedDebug("MeetingActivity", "onStop");
    }

    /**
     * Stops and removes the reader view, inflates the layout again and rebinds views and
     * listeners, then loads the file again. Because the file is usually saved by then, the reload
     * normally reopens the saved copy.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        try {
            if (readerView != null) {
                readerView.onStop();
            }
            contentLayout.removeAllViews();

            setContentView(R.layout.activity_meeting);

            setUpViews();
            initListener();
            LogManager.logTaggedDebug("MeetingActivity", "-bean：" + meetingBean);
            // If meetingBean is null here, the resulting exception is caught and the page stays
            // blank.
            downloadFile(meetingBean.getFileUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every view is null-checked, so a message that arrives before setUpViews has bound a view
     * skips that view instead of crashing.
     */
    private void updateProgress(int progress, int type) {//type 0,下载中  1,下载失败  2,下载成功
        try {
            switch (type) {
                case 0:
                    if (downloadProgressLayout != null) {
                        downloadProgressLayout.setVisibility(View.VISIBLE);
                    }
                    if (progressTitleTextView != null) {
                        progressTitleTextView.setText("下载中");
                    }
                    if (progressTextView != null) {
                        progressTextView.setText(progress + "%");
                        // Disabled while downloading so the retry listener cannot start a second
                        // download.
                        progressTextView.setEnabled(false);
                        progressTextView.setTextColor(getResources().getColor(R.color.text_color));
                    }
                    if (progressBar != null) {
                        progressBar.setProgress(progress);
                    }
                    break;
                case 1:
                    if (downloadProgressLayout != null) {
                        downloadProgressLayout.setVisibility(View.VISIBLE);
                    }
                    if (progressTextView != null) {
                        progressTextView.setText("重试");
                        // Enabled only here, turning the percentage text into the retry control
                        // wired in initListener.
                        progressTextView.setEnabled(true);
                        progressTextView.setTextColor(getResources().getColor(R.color.blue));
                    }
                    if (progressTitleTextView != null) {
                        progressTitleTextView.setText("下载失败");
                    }
                    break;
                case 2:
                    if (progressTextView != null) {
                        // Success forces the text and bar to 100 whatever arg1 held, then hides
                        // the panel.
                        progressTextView.setText(100 + "%");
                        progressTextView.setEnabled(false);
                        progressTextView.setTextColor(getResources().getColor(R.color.text_color));
                    }
                    if (progressTitleTextView != null) {
                        progressTitleTextView.setText("下载成功");
                    }
                    if (progressBar != null) {
                        progressBar.setProgress(100);
                    }
                    if (downloadProgressLayout != null) {
                        downloadProgressLayout.setVisibility(View.GONE);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LogManager.logTaggedDebug("MeetingActivity", "onDestroy");

        try {
            if (readerView != null) {
                readerView.onStop();
            }
            // Clears pending progress messages so none reach updateProgress after the activity is
            // destroyed.
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
