/*
 * Lists the files in the app's download directory and filters them as the user types. initData
 * shows a loading dialog and scans the directory on the application's thread pool. Each file
 * becomes a FileLocalInfo whose name is parsed into pinyin for search and given an upper-case sort
 * key, and the list is sorted once. fileList holds the full scan and is guarded by this activity's
 * monitor, because the scan, searches and the reset to the full list run on different threads.
 * Every display path ends in showFiles, and tapping a row opens that file's path.
 */
package com.yz.yzoa.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pinyin.util.PinyinSearchUtil;
import com.yz.yzoa.R;
import com.yz.yzoa.adapter.FileListAdapter;
import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.model.FileLocalInfo;
import com.yz.yzoa.util.CommonUtil;
import com.yz.yzoa.util.SearchFilterUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileListActivity extends BaseActivity {
    /**
     * 文件列表适配器
     */
    private FileListAdapter fileAdapter;

    private EditText searchEdit;

    /**
     * Shown only while the query is non-empty; clicking it empties the query (see onClearClick).
     */
    private TextView searchButton;

    /**
     * Full, sorted scan result. Only loadFiles writes it, under the activity lock. Readers either
     * filter it under the same lock or pass a copy to the adapter, so the adapter never holds this
     * live list.
     */
    private List<FileLocalInfo> fileList = new ArrayList<>();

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
        return R.layout.activity_file_list;
    }

    /**
     * 重写父类方法，用于初始化视图
     *
     * @param savedInstanceState 保存的状态
     */
    @Override
    public void initView(Bundle savedInstanceState) {

        TextView titleText = findViewById(R.id.toolbar_title_tv);

        titleText.setText(R.string.my_file);

        searchEdit = findViewById(R.id.et_search);

        searchButton = findViewById(R.id.button_search);

        RecyclerView mRecyclerView = findViewById(R.id.mRecyclerView);

        TextView rightText = findViewById(R.id.toolbar_right_tv);

        rightText.setVisibility(View.GONE);

        searchEdit.setHint(R.string.search_file);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        // 设置布局管理器
        mRecyclerView.setLayoutManager(layoutManager);

        fileAdapter = new FileListAdapter(this);

        View emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty_view, null, false);

        fileAdapter.setEmptyView(emptyView);

        mRecyclerView.setAdapter(fileAdapter);

    }

    /**
     * 重写方法，用于初始化监听事件
     */
    @Override
    public void initListener() {

        try {

            findViewById(R.id.toolbar_left_layout).setOnClickListener(v -> FileListActivity.this.onBackClick(v));

            searchButton.setOnClickListener(v -> FileListActivity.this.onClearClick(v));

            searchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    // afterTextChanged sees the final text, giving one branch per edit. Empty text
                    // shows the whole scan again and hides the clear button. Any other text shows
                    // the button and starts a background search for that text.
                    String searchKey = s.toString();

                    if (TextUtils.isEmpty(searchKey)) {

                        showAllFiles();

                    } else {

                        if (searchButton != null) {

                            searchButton.setVisibility(View.VISIBLE);

                        }

                        startSearch(searchKey);
                    }

                }
            });

            fileAdapter.setOnItemClickListener((adapter, v, position) -> FileListActivity.this.onItemClick(adapter, v, position));

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    private void onBackClick(View v) {

        finish();

    }

    private void onClearClick(View v) {

        if (searchEdit != null) {

            // Setting "" fires afterTextChanged with an empty key, which takes the showAllFiles
            // branch, so clearing needs no separate reset.
            searchEdit.setText("");

        }

    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {

        try {

            if (fileAdapter != null) {

                List<FileLocalInfo> list = fileAdapter.getData();

                if (list != null && !list.isEmpty()) {

                    // Position is checked against the adapter's current data, which may be a
                    // filtered list, so the path opened belongs to the row as displayed.
                    if (position >= 0 && position < list.size()) {

                        FileLocalInfo info = list.get(position);

                        if (info == null) {

                            return;

                        }

                        openFile(list.get(position).getFilePath());

                    }

                }

            }

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    private void startSearch(String searchKey) {

        try {

            // Each keystroke submits its own task, so several searches can run at once and
            // whichever calls showFiles last decides what the list shows.
            MyApplicationLike.instance.getThreadPool().execute(() -> FileListActivity.this.doSearch(searchKey));

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    private void doSearch(String searchKey) {

        showLoadingDialog(getResources().getString(R.string.loading_search));

        List<FileLocalInfo> searchList;
        // The filter runs inside the lock so it cannot see fileList half-cleared by a scan in
        // progress; sorting afterwards puts matches in the same order as the full list.
        synchronized (this) { // read once the scan has filled it
            searchList = SearchFilterUtil.filterFilesByPinyin(searchKey, fileList);
        }

        Collections.sort(searchList, FileLocalInfo.mAscComparator);

        showFiles(searchList);

    }

    /**
     * 重写方法，用于初始化数据内容
     */
    @Override
    public void initData() {

        try {

            showLoadingDialog(getResources().getString(R.string.loading_load_files));

            MyApplicationLike.instance.getThreadPool().execute(() -> FileListActivity.this.loadFiles());

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * synchronized holds the lock for the whole scan, so a search or showAllFiles started
     * meanwhile waits and then sees the finished list; showAllFiles runs on the UI thread, so that
     * thread waits too.
     */
    private synchronized void loadFiles() { // searches read the list on other threads

        String dirPath = MyApplicationLike.instance.getWebViewManager().getDownloadDir();

        File dirFile = new File(dirPath);

        fileList.clear();

        if (dirFile.exists()) {

            File[] files = dirFile.listFiles();

            // listFiles returns null when the path is not a readable directory. That case and an
            // empty directory leave fileList empty and still reach showFiles, which hides the
            // loading dialog.
            if (files != null && files.length > 0) {

                for (File file : files) {

                    if (file == null) {

                        continue;

                    }

                    FileLocalInfo info = new FileLocalInfo(file.getName(), file.getAbsolutePath());

                    // 解析文件名拼音，用于搜索和排序
                    info.getLabelPinyinSearchUnit().setBaseData(info.getFileName());
                    PinyinSearchUtil.parse(info.getLabelPinyinSearchUnit());
                    // The sort key is the upper-cased pinyin of the file name, passed through
                    // ensureLetterPrefix before being stored for the comparator.
                    String sortKey = PinyinSearchUtil.getPinyin(info.getLabelPinyinSearchUnit()).toUpperCase();
                    info.setSortKey(CommonUtil.ensureLetterPrefix(sortKey));

                    fileList.add(info);

                }

                Collections.sort(fileList, FileLocalInfo.mAscComparator);

            }

        }

        // A copy is handed over so that later clearing or refilling of fileList does not change
        // the list the adapter holds.
        showFiles(new ArrayList<>(fileList));

    }

    private synchronized void showAllFiles() {

        if (searchButton != null) {

            searchButton.setVisibility(View.GONE);

        }

        showFiles(new ArrayList<>(fileList)); // a copy, as the scan shows it

    }

    private void showFiles(List<FileLocalInfo> list) {

        // Only the adapter update is posted to mainHandler; hideLoadingDialog runs on the calling
        // thread, often a pool thread, right after posting.
        mainHandler.post(() -> FileListActivity.this.setAdapterData(list));

        hideLoadingDialog();

    }

    private void setAdapterData(List list) {

        if (fileAdapter != null) {

            fileAdapter.setNewData(list);

        }

    }

    /**
     * 重写方法，销毁当前Activity时，清理资源
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();

        if (fileAdapter != null) {

            fileAdapter.setOnItemClickListener(null);

        }

    }

}
