/*
 * Hosts a file picker from a library and returns the paths the user picked. initData copies the
 * allowed file count and per-file size from the intent into the library's static Constant fields
 * and empties its shared selection map. initListener registers a handler with the library's
 * singleton, and onDestroy removes it. When the handler receives FILE, the selection map's keys
 * are sent back as the result and the screen closes.
 */
package com.yz.yzoa.activity;

import android.content.Intent;
import android.os.Bundle;

import com.martian.fileselector.base.Constant;
import com.martian.fileselector.bean.FileInfo;
import com.martian.fileselector.utils.OperateReceiveHandlerUtilSync;
import com.martian.fileselector.receivehandler.ReceiverSendFileHandler;
import com.yz.yzoa.R;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class FileSelectorActivity extends BaseActivity {
    /**
     * 文件选择控件回调数据
     */
    private ReceiverSendFileHandler sendFileHandler = new ReceiverSendFileHandler() {
        @Override
        public void handler(int what) {

            if (what == ReceiverSendFileHandler.FILE) {

                returnSelectedFiles();

            }

        }
    };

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
        return R.layout.activity_file_selector;
    }

    /**
     * 重写方法，用于初始化视图
     *
     * @param savedInstanceState 保存的状态
     */
    @Override
    public void initView(Bundle savedInstanceState) {

    }

    /**
     * 重写方法，用于初始化数据内容
     */
    @Override
    public void initData() {

        int size = getIntent().getIntExtra("selectorFileMaxSize", 0);

        long fileSize = getIntent().getLongExtra("selectorFileSingleFileSize", 0);

        // A count of zero or less, including a missing extra, closes the screen before the static
        // limits are set; the size defaults to 0 when absent and is stored as is.
        if (size <= 0) {

            finish();

            return;
        }

        Constant.fileCountMax = size;
        Constant.fileSizeMax = fileSize;

        // Constant.files is static and outlives this activity, so it is emptied here and again
        // after returning, keeping one picker session's choices out of the next.
        Constant.files.clear();

    }

    /**
     * 重写方法，用于初始化监听事件
     */
    @Override
    public void initListener() {

        OperateReceiveHandlerUtilSync.getInstance().registReceiveHandler(sendFileHandler);

    }

    private void returnSelectedFiles() {

        try {

            Set<Map.Entry<String, FileInfo>> set = Constant.files.entrySet();

            // With nothing selected the screen closes without setResult, so the caller gets the
            // default cancelled result rather than RESULT_OK.
            if (set.size() == 0) {

                finish();

                return;

            }

            ArrayList<String> paths = new ArrayList<>();

            for (Map.Entry<String, FileInfo> entry : set) {

                paths.add(entry.getKey());

            }

            if (!paths.isEmpty()) {

                Intent intent = new Intent();

                intent.putStringArrayListExtra("selectorFileResult", paths);

                setResult(RESULT_OK, intent);

            }

            Constant.files.clear();

            finish();

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * 重写方法，销毁当前Activity时，清理资源
     */
    @Override
    protected void onDestroy() {

        // Unregistering drops the singleton's reference to this handler, so no later FILE message
        // reaches a destroyed activity.
        OperateReceiveHandlerUtilSync.getInstance().unregistReceiveHandler(sendFileHandler);

        super.onDestroy();

    }

}
