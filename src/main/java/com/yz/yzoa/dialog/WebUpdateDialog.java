/*
 * Bottom-sheet prompt that offers to download a newer web package described by an
 * UploadWebFileBean. It shows the locally stored web version, the new version and the file size. A
 * forced update, where isforce is "1", hides the cancel button and calls setWebReady(false) as
 * soon as the views are built. The download button hands the bean to OnDownloadListener and closes
 * the dialog. The dialog cannot be cancelled by the back key or an outside tap.
 */
package com.yz.yzoa.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.yz.yzoa.R;
import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.model.UploadWebFileBean;

/**
 * 版本更新
 */
public class WebUpdateDialog extends Dialog {

    private UploadWebFileBean updateInfo;
    private OnDownloadListener listener;

    //构造方法
    public WebUpdateDialog(Activity context, UploadWebFileBean bean, OnDownloadListener listener) {
        super(context, R.style.BottomDialog);
        this.updateInfo = bean;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_web_update);
        initViews();
        initWindow();
    }

    //初始化视图
    private void initViews() {
        TextView tvVersion = findViewById(R.id.tv_version);
        TextView tvAsk = findViewById(R.id.tv_ask);
        TextView cancel = findViewById(R.id.button_cancel);
        // The local version is read from Hawk under webVersionCode and is empty when unset. The
        // remote version and the size fall back to empty strings when the bean or the field is
        // missing.
        String version_local = com.orhanobut.hawk.Hawk.get("webVersionCode", "");
        String version_web = "";
        if (updateInfo != null && !TextUtils.isEmpty(updateInfo.getVersion())) {
            version_web = updateInfo.getVersion();
        }
        String fileSize = "";
        if (updateInfo != null && !TextUtils.isEmpty(updateInfo.getFileSize())) {
            fileSize = updateInfo.getFileSize();
        }
        tvVersion.setText("当前版本：V" + version_local + "升级至V" + version_web);
        // The size is shown by appending M to the raw fileSize string; for example, fileSize 12.5
        // is shown as 12.5M. The wording depends on whether the update is forced.
        tvAsk.setText(isForceUpdate() ? "此次为重要更新，不更新会严重影响您的使用，更新包大小为：" + fileSize + "M" : "此功能需下载插件 才能使用，是否下载（" + fileSize + "M）?");
        cancel.setVisibility(isForceUpdate() ? View.GONE : View.VISIBLE);
        // setWebReady(false) runs when the views are created, before the user taps download.
        if (isForceUpdate()) {
            //强制更新
            MyApplicationLike.instance.getHawkManager().setWebReady(false);
        }
        findViewById(R.id.button_download).setOnClickListener(v -> {
            onDownloadClick(v);
        });
        cancel.setOnClickListener(v -> {
            onCancelClick(v);
        });
    }

    /**
     * 下载点击
     */
    private void onDownloadClick(View v) {
        // The listener is notified first and the dialog is then dismissed; the dialog also closes
        // when no listener is set.
        if (listener != null) {
            listener.download(updateInfo);
        }
        dismiss();
    }

    /**
     * 取消点击
     */
    private void onCancelClick(View v) {
        dismiss();
    }

    /**
     * 参数设置
     */
    private void initWindow() {

        WindowManager m = getWindow().getWindowManager();
        Display d = m.getDefaultDisplay();
        Window dialogWindow = getWindow();
        //显示在底部
        dialogWindow.setGravity(Gravity.BOTTOM);
        //动画
        dialogWindow.setWindowAnimations(R.style.dialog_bottom_anim_style);
        //设置Dialog的宽度
        android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        // With back and outside touch disabled, download is the only way out of a forced update.
        // Optional updates also offer cancel.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    /**
     * 是否为强制更新
     */
    private boolean isForceUpdate() {
        try {
            // Only the exact string 1 marks a forced update. A null bean, a null field or any
            // other value means the update is optional.
            return updateInfo != null && TextUtils.equals("1", updateInfo.getIsforce());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 委托接口
     */
    public interface OnDownloadListener {
        /**
         * Receives the same bean the dialog was built with.
         */
        void download(UploadWebFileBean bean);
    }
}
