/*
 * Shows locally cached users as a letter-indexed list that is filtered by pinyin as the user
 * types, optionally limited to one department. initData reads the parent department extras and
 * starts loadLocalUsers on the thread pool. That method prepares each user's pinyin search unit
 * and sort key, keeps either every user or only those whose department id matches, sorts the
 * result and posts setupAdapter to the main thread. Loading and searching synchronize on the
 * activity itself, so a search never reads userList while it is being filled. Edits to the search
 * box show the full list or post a filtered, sorted result to the adapter, and tapping a user
 * opens UserInfoNewActivity for that user.
 */
package com.yz.yzoa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pinyin.util.PinyinSearchUtil;
import com.google.android.material.appbar.AppBarLayout;
import com.yz.yzoa.R;
import com.yz.yzoa.adapter.SearchListAdapter;
import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.listener.SearchListItemListener;
import com.yz.yzoa.model.UserBean;
import com.yz.yzoa.ui.IndexBar;
import com.yz.yzoa.ui.IndexLayout;
import com.yz.yzoa.ui.NormalDecoration;
import com.yz.yzoa.util.CommonUtil;
import com.yz.yzoa.util.SearchFilterUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 描述:人员搜索
 */
public class SearchUserActivity extends BaseActivity {

    private TextView titleTextView;
	private ImageView rightImageView;
    private EditText searchEditText;
    private TextView searchButton;
    private AppBarLayout appBarLayout;
    private RecyclerView recyclerView;
    private IndexLayout indexLayout;
    /**
     * Null until setupAdapter runs on the main thread; every use checks for null first.
     */
    private SearchListAdapter<UserBean> userAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Replaced in initData by the intent extras, which may be null; the id decides which users are
     * kept when not showing all, and both values are passed on when department search is opened.
     */
    private String parentDepartmentName = "";
    private String parentDepartmentId = "";
    /**
     * Master list filled once by loadLocalUsers; the load and each search lock on the activity, so
     * the list must not be read elsewhere off the main thread without that lock.
     */
    private List<UserBean> userList = new ArrayList<>();

    @Override
    protected void initCustom() {

    }

    @Override
    protected int getTitleResId() {
        return 0;
    }

    @Override
    public boolean isImmersive() {
        return false;
    }

    @Override
    public boolean isToolbarVisible() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        titleTextView = findViewById(R.id.toolbar_title_tv);
        rightImageView = findViewById(R.id.toolbar_right_iv);
        searchEditText = findViewById(R.id.et_search);
        searchButton = findViewById(R.id.button_search);
        appBarLayout = findViewById(R.id.appbar);
        recyclerView = findViewById(R.id.mRecyclerView);
        rightImageView.setVisibility(View.GONE);
        findViewById(R.id.toolbar_content_line).setVisibility(View.GONE);

        // The icon is set here but stays hidden until setupAdapter shows it for the all-users
        // view.
        rightImageView.setImageResource(R.drawable.icon_contacts_organiz);
        searchEditText.setHint(R.string.search_user);
        indexLayout = findViewById(R.id.index_layout);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void initListener() {
        findViewById(R.id.toolbar_left_layout).setOnClickListener(this::onBackClick);
        findViewById(R.id.toolbar_right_layout).setOnClickListener(this::onDepartmentClick);
        searchButton.setOnClickListener(this::onClearClick);

        indexLayout.getIndexBar().setIndexChangeListener(new IndexBar.IndexChangeListener() {
            @Override
            public void indexChanged(String letter) {
                // Scrolls the first displayed user whose upper-cased first pinyin letter equals
                // the touched letter to the top; e.g. with letters A, B, B, D, touching B goes to
                // position 1 and touching C does nothing.
                try {
                    if(userAdapter != null && userAdapter.getItems() != null) {
                        List<UserBean> list = userAdapter.getItems();
                        for (int i = 0; i < list.size(); i++) {
                            String tempPayun = PinyinSearchUtil.getFirstLetter(list.get(i).getLabelPinyinSearchUnit()).toUpperCase();
                            if (TextUtils.equals(letter, tempPayun)) {
                                layoutManager.scrollToPositionWithOffset(i, 0);
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void backTop() {
                // Returns to the first row and expands the app bar so the search box shows again.
                try {
                    if (recyclerView != null) {
                        recyclerView.scrollToPosition(0);
                    }
                    if (appBarLayout != null) {
                        appBarLayout.setExpanded(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Input is trimmed, so spaces alone count as empty, which restores the full list
                // and hides the clear button.
                String keyword = s.toString().trim();
                if (TextUtils.isEmpty(keyword)) {
                    showAllUsers();
                } else {
                    if(null != searchButton) searchButton.setVisibility(View.VISIBLE);
                    searchUsers(keyword);
                }
            }
        });
    }

	private void onBackClick(View view) {
		finish();
	}

    private void onDepartmentClick(View view) {
        // Opens department search for the current parent department; null values read from the
        // intent are sent on as empty strings.
        Intent intent = new Intent(this, SearchDepartmentActivity.class);
        intent.putExtra("parentdepartment", TextUtils.isEmpty(parentDepartmentName) ? "" : parentDepartmentName);
        intent.putExtra("parentdepartmentId", TextUtils.isEmpty(parentDepartmentId) ? "" : parentDepartmentId);
        startActivity(intent);
    }

    private void onClearClick(View view) {
        // Setting empty text triggers afterTextChanged, which shows all users and hides this
        // button.
        if(null != searchEditText) searchEditText.setText("");
    }

    /**
     * 在后台线程中执行搜索
     * @param keyword 搜索关键字
     */
    private void searchUsers(String keyword) {
        try {
            // Each keystroke submits its own filtering task to the pool, and each posts its own
            // result back to the main thread.
            MyApplicationLike.instance.getThreadPool().execute(() -> doSearch(keyword));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 执行搜索
     * @param keyword 搜索关键字
     */
    private void doSearch(String keyword) {
        List<UserBean> filteredUsers;
        // The activity is the same monitor that the synchronized loadLocalUsers holds, so a search
        // started during loading waits until all users are added and sorted.
        synchronized (this) { // read once the load has filled it
            filteredUsers = SearchFilterUtil.filterUsersByPinyin(keyword, userList);
        }
        Collections.sort(filteredUsers, UserBean.mAscComparator);
        showResults(filteredUsers);
    }

    @Override
    public void initData() {
        try {
            Intent intent = getIntent();
            parentDepartmentName = intent.getStringExtra("parentdepartment");
            parentDepartmentId = intent.getStringExtra("parentdepartmentId");
            // Defaults to true, so only a caller that sets it false, such as a tap in the
            // department search, narrows the list to one department.
            boolean showAllData = intent.getBooleanExtra("showAllData", true);

            // 在后台线程中加载本地数据
            MyApplicationLike.instance.getThreadPool().execute(() -> loadLocalUsers(showAllData));

            titleTextView.setText(TextUtils.isEmpty(parentDepartmentName) ? "" : parentDepartmentName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载本地用户列表并渲染到界面
     */
    private synchronized void loadLocalUsers(boolean showAllData) { // searches read the list on other threads
        // Reads the cached user list stored under the key searchUserBeans, with an empty list as
        // the default when nothing is stored.
        List<UserBean> localData = MyApplicationLike.instance.getHawkManager().getList("searchUserBeans", new ArrayList<UserBean>(), UserBean.class);

        if (localData != null && !localData.isEmpty()) {
            for (UserBean user : localData) {
                // Null entries in the stored list are skipped.
                if(user != null) {
                    // The user's name is the base text for the pinyin search unit that the filter,
                    // headers and index bar read later.
                    user.getLabelPinyinSearchUnit().setBaseData(user.getUserName());
                    PinyinSearchUtil.parse(user.getLabelPinyinSearchUnit());

                    String pinyin = "";
                    // If pinyin conversion fails, the sort key is built from an empty string and
                    // the user is still kept.
                    try {
                        pinyin = PinyinSearchUtil.getPinyin(user.getLabelPinyinSearchUnit()).toUpperCase();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    user.setSortKey(CommonUtil.ensureLetterPrefix(pinyin));
                    if(showAllData) {
                        userList.add(user);
                    } else {
                        // TextUtils.equals treats two nulls as equal, so with no id extra only
                        // users whose department id is also null are kept.
                        if(TextUtils.equals(user.getDeptId(), parentDepartmentId)) {
                            userList.add(user);
                        }
                    }
                }
            }

            // Sorting happens while the lock is still held, before setupAdapter copies the list on
            // the main thread.
            Collections.sort(userList, UserBean.mAscComparator);
        }

        // 回到主线程更新UI
        mainHandler.post(() -> setupAdapter(showAllData));
    }

    /**
     * 设置 RecyclerView 的适配器和装饰器
     * @param showAllData 是否显示全部数据
     */
    private void setupAdapter(boolean showAllData) {
		// The department-search icon appears only when all users are shown.
		rightImageView.setVisibility(showAllData ? View.VISIBLE : View.GONE);
        NormalDecoration decoration = new NormalDecoration() {
            @Override
            public String getHeaderName(int pos) {
                String pinyin = "";
                try {
                    // Header text is the upper-cased first pinyin letter of the adapter item at
                    // that position; any failure yields an empty header.
                    pinyin = PinyinSearchUtil.getFirstLetter(userAdapter.getItems().get(pos).getLabelPinyinSearchUnit()).toUpperCase();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return pinyin;
            }
        };

        decoration.setHeaderHeight((int) getResources().getDimension(R.dimen.dp_30));
        decoration.setTextSize((int) getResources().getDimension(R.dimen.sp_13));
        decoration.setTextPaddingLeft((int) getResources().getDimension(R.dimen.dp_15));
        // When the top header changes, the index bar highlight follows it.
        decoration.setOnHeaderChangeListener(this::scrollToHeader);
        recyclerView.addItemDecoration(decoration);

        // The adapter starts from a separate copy of the sorted user list.
        List<UserBean> showList = new ArrayList<>(userList);
        userAdapter = new SearchListAdapter<>(this, showList);
        recyclerView.setAdapter(userAdapter);
        userAdapter.setListener(itemClickListener);
        initIndexBar();
        // Index letters are read from the adapter's items, so this must follow setAdapter.
        indexLayout.getIndexBar().setIndexsList(buildIndexList());

        // 添加滚动监听器
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    /**
     * 列表头部变化时，同步索引栏的选中位置
     * @param title 标题
     */
    private void scrollToHeader(String title) {
        try {
            // The position is the title's index in the deduplicated letter list, e.g. [A, B, D]
            // with header D gives 2; a header not in that list changes nothing.
            List<String> mHeaderList = buildIndexList();
            if (mHeaderList.contains(title)) {
                indexLayout.getIndexBar().setPosition(mHeaderList.indexOf(title));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置索引栏样式
     */
    private void initIndexBar() {
        if (indexLayout != null) {
            // Sizes come from dimension resources, truncated to whole pixels; the bar uses 90
            // percent of the available height.
            indexLayout.setIndexBarHeightRatio(0.9f);
            indexLayout.setCircleColor(0xffff0000);
            indexLayout.setCircleRadius((int) getResources().getDimension(R.dimen.dp_60));
            indexLayout.setIndexBarWidth((int) getResources().getDimension(R.dimen.dp_30));
            indexLayout.getIndexBar().setIndexTextSize((int) getResources().getDimension(R.dimen.sp_10));
            indexLayout.getIndexBar().setNorTextColor(getResources().getColor(R.color.text_color_block_1));
            indexLayout.getIndexBar().setSelTextColor(getResources().getColor(R.color.white));
            indexLayout.setCircleColor(ContextCompat.getColor(this, R.color.index_circle_bg));
        }
    }

    /**
     * 搜索内容清空时隐藏按钮并显示全部数据
     */
    private void showAllUsers() {
        if(null != searchButton) searchButton.setVisibility(View.GONE);
        // The master list itself is handed to the adapter, not a copy.
        showResults(userList);
    }

    /**
     * 统一显示结果
     * @param data 数据源
     */
    private void showResults(List<UserBean> data) {
        // Results may come from pool threads, so the adapter update is always posted to the main
        // thread.
        mainHandler.post(() -> updateAdapter(data));
    }

    /**
     * 更新适配器数据
     * @param data 数据源
     */
    private void updateAdapter(List<UserBean> data) {
        // Data posted before the adapter exists is dropped, but the index bar is still rebuilt.
        if(userAdapter != null) {
            userAdapter.setItems(data);
        }
        indexLayout.getIndexBar().setIndexsList(buildIndexList());
    }

    /**
     * 加载索引引索数据
     * @return 筛选出来的头部索引引索
     */
    private List<String> buildIndexList() {
        // Collects distinct upper-cased first letters in item order, e.g. A, A, C gives [A, C];
        // null users and empty letters are skipped, and the emptiness check runs before
        // upper-casing.
        List<String> headerList = new ArrayList<>();
        if (userAdapter != null && userAdapter.getItems() != null) {
            for (UserBean user :userAdapter.getItems()) {
                if(user != null) {
                    String pinyin = PinyinSearchUtil.getFirstLetter(user.getLabelPinyinSearchUnit());
                    if (!TextUtils.isEmpty(pinyin) && !headerList.contains(pinyin.toUpperCase())) {
                        headerList.add(pinyin.toUpperCase());
                    }
                }
            }
        }
        return headerList;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the click listener so the adapter stops calling back into this activity.
        if(userAdapter != null) userAdapter.setListener(null);
    }

    /**
     * RecyclerView 项目点击事件
     */
    private SearchListItemListener itemClickListener = position -> {
		try {
			if(userAdapter != null) {
				List<UserBean> itemList = userAdapter.getItems();
				// The position is checked against the adapter's current items; the selected
				// UserBean object is passed whole as the userBean extra.
				if(itemList != null && !itemList.isEmpty() && position >= 0 && position < itemList.size() && itemList.get(position) != null) {
					Intent intent = new Intent(SearchUserActivity.this, UserInfoNewActivity.class);
					intent.putExtra("userBean", itemList.get(position));
					startActivity(intent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    };

}
