/*
 * Shows a searchable, letter-indexed list of users and opens a user's detail screen when one is
 * tapped. initData reads the department extras and loads users from the Hawk list
 * "searchUserBeans" on the app thread pool. The result is posted to the main thread, where
 * showUsers builds the adapter, the sticky letter headers and the side index bar. Typing in the
 * search box filters on the thread pool and posts the result back, dropping it if the text changed
 * meanwhile. Clearing the text restores the full list. The index bar and headers both derive
 * letters from each item's pinyin first letter, uppercased.
 */
package com.yz.yzoa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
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
import com.yz.yzoa.util.SearchFilterUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选择人员
 */
public class SelectUserActivity extends BaseActivity {
    private TextView toolbarTitleTv;
    private TextView toolbarRightTv;
    private EditText searchEdit;
    private TextView searchButton;
    private AppBarLayout appBarLayout;
    private RecyclerView recyclerView;
    private IndexLayout indexLayout;
    private SearchListAdapter<UserBean> userAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Written under the activity's monitor by loadUsers and read under it by filterUsers, since
     * both run on pool threads; it is filled once and then only read.
     */
    private List<UserBean> allUsers = new ArrayList<>();
    /**
     * Start as empty strings, but initData replaces them with the raw extras, which can be null,
     * so readers check with TextUtils.isEmpty.
     */
    private String parentDepartment = "", parentDepartmentId = "";

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_user;
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected int getToolbarMenuId() {
        return 0;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        toolbarTitleTv = findViewById(R.id.toolbar_title_tv);
        toolbarRightTv = findViewById(R.id.toolbar_right_tv);
        searchEdit = findViewById(R.id.et_search);
        searchButton = findViewById(R.id.button_search);
        appBarLayout = findViewById(R.id.appbar);
        recyclerView = findViewById(R.id.mRecyclerView);

        // Hidden until loading finishes; showUsers shows it only when the whole user list is
        // loaded.
        toolbarRightTv.setVisibility(View.GONE);
        toolbarRightTv.setText(R.string.organization);
        searchEdit.setHint(R.string.search_user);

        indexLayout = findViewById(R.id.index_layout);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void initListener() {
        try {
            findViewById(R.id.toolbar_left_layout).setOnClickListener(this::onBackClick);
            findViewById(R.id.toolbar_right_layout).setOnClickListener(this::onDepartmentClick);
            searchButton.setOnClickListener(this::clearSearch);
            // The index bar reports a tapped letter, and this scrolls the list to the first
            // current item whose pinyin first letter matches it. If no item matches, the list does
            // not move.
            indexLayout.getIndexBar().setIndexChangeListener(new IndexBar.IndexChangeListener() {
                @Override
                public void indexChanged(String index) {
                    try {
                        if (userAdapter != null && userAdapter.getItems() != null) {
                            List<UserBean> list = userAdapter.getItems();
                            for (int i = 0; i < list.size(); i++) {
                                if (TextUtils.equals(index, PinyinSearchUtil.getFirstLetter(list.get(i).getLabelPinyinSearchUnit()).toUpperCase())) {
                                    // An offset of 0 puts the matched item at the top of the list,
                                    // right under its sticky header.
                                    layoutManager.scrollToPositionWithOffset(i, 0);
                                    return;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void backTop() {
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
            //输入内容时进行搜索
            searchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String msg = s.toString();
                    // An empty box means the search was cleared, so the full list comes back and
                    // the clear button hides. Any other text shows the clear button and starts a
                    // background filter.
                    if (TextUtils.isEmpty(msg)) {
                        showAllUsers();
                    } else {
                        if (searchButton != null) {
                            searchButton.setVisibility(View.VISIBLE);
                        }
                        searchUsersAsync(msg);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Opens department search, passing the current department name and id, with null turned into
     * an empty string.
     */
    private void onDepartmentClick(View view) {
        Intent intent = new Intent(SelectUserActivity.this, SearchDepartmentActivity.class);
        intent.putExtra("parentdepartment", TextUtils.isEmpty(parentDepartment) ? "" : parentDepartment);
        intent.putExtra("parentdepartmentId", !TextUtils.isEmpty(parentDepartmentId) ? parentDepartmentId : "");
        startActivity(intent);
    }

    /**
     * Emptying the text fires afterTextChanged, which restores the full list, so no list update is
     * needed here.
     */
    private void clearSearch(View view) {
        if (searchEdit != null) {
            searchEdit.setText("");
        }
    }

    private void searchUsersAsync(String msg) {
        try {
            // Filtering runs off the main thread, so each keystroke queues a separate task;
            // filterUsers discards stale results.
            MyApplicationLike.instance.getThreadPool().execute(() -> filterUsers(msg));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void filterUsers(String msg) {
        List<UserBean> list;
        synchronized (this) { // read once the load has filled it
            // Holding the monitor makes the filter wait for a running loadUsers, so it never reads
            // a half-filled list.
            list = SearchFilterUtil.filterUsersByPinyin(msg, allUsers);
        }
        // The filtered list is sorted the same way as allUsers, so the letter headers and index
        // still group correctly.
        Collections.sort(list, UserBean.mAscComparator);
        mainHandler.post(() -> {
            // Results can arrive out of order. Only a result whose query still equals the box text
            // is applied. For example, typing "z" then "zh" may finish "zh" first; the later "z"
            // result is then ignored.
            if (TextUtils.equals(msg, searchEdit.getText().toString())) { // an older search's result is dropped
                updateUsers(list);
            }
        });
    }

    @Override
    public void initData() {
        try {
            Intent intent = getIntent();
            // These extras may be absent; the title falls back to an empty string when the name is
            // null or empty.
            parentDepartment = intent.getStringExtra("parentdepartment");
            parentDepartmentId = intent.getStringExtra("parentdepartmentId");
            // Defaults to true, so without the extra every stored user is listed.
            boolean showAll = intent.getBooleanExtra("showAllData", true);
            // The read from storage runs on the pool; the title is set right away without waiting
            // for it.
            MyApplicationLike.instance.getThreadPool().execute(() -> loadUsers(showAll));
            toolbarTitleTv.setText(TextUtils.isEmpty(parentDepartment) ? "" : parentDepartment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When showAll is false, only users whose dept id equals parentDepartmentId are kept. If
     * storage is empty, the list stays empty and showUsers still runs.
     */
    private synchronized void loadUsers(boolean showAll) { // searches read the list on other threads
        List<UserBean> users = MyApplicationLike.instance.getHawkManager().getList("searchUserBeans",
                new ArrayList<UserBean>(), UserBean.class);
        if (users != null && !users.isEmpty()) {
            if (showAll) {
                allUsers.addAll(users);
            } else {
                for (UserBean user : users) {
                    if (user != null
                            && TextUtils.equals(user.getDeptId(), parentDepartmentId)) {
                        allUsers.add(user);
                    }
                }
            }
            // Sorting here lets every later copy or filter start from the same order.
            Collections.sort(allUsers, UserBean.mAscComparator);
        }
        // Views and the adapter are created on the main thread only after the list is complete.
        mainHandler.post(() -> showUsers(showAll));
    }

    private void showUsers(boolean showAll) {
        //设置悬浮头部
        toolbarRightTv.setVisibility(showAll ? View.VISIBLE : View.GONE);
        NormalDecoration decoration = new NormalDecoration() {
            @Override
            public String getHeaderName(int pos) {
                String label = "";
                try {
                    label = PinyinSearchUtil.getFirstLetter(userAdapter.getItems().get(pos).getLabelPinyinSearchUnit()).toUpperCase();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return label;
            }
        };
        decoration.setHeaderHeight((int) getResources().getDimension(R.dimen.dp_30));
        decoration.setTextSize((int) getResources().getDimension(R.dimen.sp_16));
        decoration.setTextPaddingLeft((int) getResources().getDimension(R.dimen.dp_15));
        recyclerView.addItemDecoration(decoration);

        // The adapter gets its own copy, so later setItems calls from a search do not change it
        // through allUsers.
        List<UserBean> list = new ArrayList<>(allUsers);
        userAdapter = new SearchListAdapter<>(this, list);
        recyclerView.setAdapter(userAdapter);
        userAdapter.setListener(itemClickListener);
        // Styles the index bar first, then fills it with the letters of the current items.
        initIndexBar();
        if (indexLayout != null && indexLayout.getIndexBar() != null) {
            indexLayout.getIndexBar().setIndexsList(buildIndexList());
        }
    }

    private void initIndexBar() {
        if (indexLayout != null) {
            indexLayout.setIndexBarHeightRatio(0.9f);
            indexLayout.setCircleColor(0xFFFF0000);
            indexLayout.setCircleRadius((int) getResources().getDimension(R.dimen.dp_60));
            indexLayout.setIndexBarWidth((int) getResources().getDimension(R.dimen.dp_30));
            indexLayout.getIndexBar().setIndexTextSize((int) getResources().getDimension(R.dimen.sp_10));
            indexLayout.getIndexBar().setNorTextColor(getResources().getColor(R.color.text_color_block_1));
            indexLayout.getIndexBar().setSelTextColor(getResources().getColor(R.color.white));
            indexLayout.setCircleColor(ContextCompat.getColor(this, R.color.index_circle_bg));
        }
    }

    private void showAllUsers() {
        if (searchButton != null) {
            searchButton.setVisibility(View.GONE);
        }
        postUsers(allUsers);
    }

    private void postUsers(List<UserBean> users) {
        mainHandler.post(() -> updateUsers(users));
    }

    private void updateUsers(List<UserBean> users) {
        try {
            if (userAdapter != null) {
                userAdapter.setItems(users);
            }
            indexLayout.getIndexBar().setIndexsList(buildIndexList());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects each distinct non-empty uppercase first letter in item order. For example, items
     * starting A, A, B, D give [A, B, D], so the bar lists only letters that have rows.
     */
    private List<String> buildIndexList() {
        List<String> list = new ArrayList<>();
        if (userAdapter != null && userAdapter.getItems() != null) {
            for (UserBean bean : userAdapter.getItems()) {
                if (bean != null) {
                    String label = PinyinSearchUtil.getFirstLetter(bean.getLabelPinyinSearchUnit()).toUpperCase();
                    if (!TextUtils.isEmpty(label) && !list.contains(label)) {
                        list.add(label);
                    }
                }
            }
        }
        return list;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (userAdapter != null) {
            // Clears the click listener so the adapter holds no reference back to this activity
            // after destroy.
            userAdapter.setListener(null);
        }
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public boolean isToolbarEnabled() {
        return true;
    }

    private SearchListItemListener itemClickListener = new SearchListItemListener() {
        @Override
        public void onItemClickListener(int position) {
            try {
                if (userAdapter != null) {
                    List<UserBean> list = userAdapter.getItems();
                    // The position is checked against the adapter's current items, which change
                    // with each search, before the user is passed to the detail screen.
                    if (list != null && !list.isEmpty() && position >= 0 && position < list.size() && list.get(position) != null) {
                        Intent intent = new Intent(SelectUserActivity.this, UserInfoNewActivity.class);
                        intent.putExtra("userBean", list.get(position));
                        startActivity(intent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
