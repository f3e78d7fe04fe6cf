/*
 * Shows a local document inside the activity using TbsReaderView. The path comes from the
 * "fileUrl" intent extra, and without one the screen closes. A full-size reader view is added to
 * the content layout and asked through preOpen whether it can handle the file's extension. It is
 * given the path only if it can, and onDestroy stops it.
 */
package com.yz.yzoa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.smtt.sdk.TbsReaderView;
import com.yz.yzoa.R;

public class FileOpenActivity extends BaseActivity implements TbsReaderView.ReaderCallback {
    /**
     * 腾讯文件浏览控件
     */
    private TbsReaderView readerView;

    private RelativeLayout contentLayout;

    /**
     * 重写方法，TbsReaderView回调接口
     */
    @Override
    public void onCallBackAction(Integer actionType, Object args, Object result) {

    }

    /**
     * 重写父类方法，配置窗口
     */
    @Override
    protected void configWindow() {

    }

    /**
     * 重写父类方法，获取菜单布局ID
     */
    @Override
    protected int getMenuLayoutId() {
        return 0;
    }

    /**
     * 重写父类方法，是否全屏显示
     *
     * @return 是否全屏显示
     */
    @Override
    public boolean isFullScreen() {
        return false;
    }

    /**
     * 重写父类方法，是否启用父类的Toolbar
     *
     * @return 是否启用Toolbar
     */
    @Override
    public boolean isToolbarEnabled() {
        return true;
    }

    /**
     * 重写父类方法，获取资源文件布局ID
     *
     * @return 返回布局资源文件ID
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_file_open;
    }

    /**
     * 重写父类方法，用于初始化视图
     *
     * @param savedInstanceState 保存的状态
     */
    @Override
    public void initView(Bundle savedInstanceState) {

        TextView titleText = findViewById(R.id.toolbar_title_tv);

        titleText.setText(R.string.file_open);

        contentLayout = findViewById(R.id.rl_content);

    }

    /**
     * 重写方法，用于初始化监听事件
     */
    @Override
    public void initListener() {

        findViewById(R.id.toolbar_left_layout).setOnClickListener(v -> FileOpenActivity.this.onBackClick(v));

    }

    private void onBackClick(View v) {

        finish();

    }

    /**
     * 重写方法，用于初始化数据内容
     */
    @Override
    public void initData() {

        try {

            Intent intent = getIntent();

            // A null or empty extra finishes the activity before any reader view is created, which
            // is why onDestroy checks readerView for null.
            String filePath = intent.getStringExtra("fileUrl");

            if (TextUtils.isEmpty(filePath)) {

                finish();

                return;
            }

            readerView = new TbsReaderView(this, this);

            contentLayout.addView(readerView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // Both keys are read by the reader in openFile; the bundle is built before preOpen but
            // used only when preOpen returns true.
            Bundle bundle = new Bundle();

            bundle.putString("filePath", filePath);

            bundle.putString("tempPath", Environment.getExternalStorageDirectory().getPath());

            // preOpen gets the bare extension and false; when it returns false, no file is opened
            // and the content area stays empty.
            boolean flag = readerView.preOpen(getFileExtension(filePath), false);

            if (flag) {

                readerView.openFile(bundle);

            }

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    private String getFileExtension(String filePath) {

        String rc = "";

        try {

            // Takes the text after the last dot: "report.final.pdf" gives "pdf". With no dot,
            // lastIndexOf is -1, so +1 makes it 0 and the whole path comes back, e.g. "README"
            // gives "README".
            rc = filePath.substring(filePath.lastIndexOf(".") + 1);

        } catch (Exception e) {

            e.printStackTrace();

        }

        return rc;

    }

    /**
     * 重写方法，销毁当前Activity时，清理资源
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();

        try {

            // readerView is set only when a path was present, so the stop call is skipped for
            // screens that closed early.
            if (readerView != null) {

                readerView.onStop();

            }

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

}
