/*
 * Shows the locally cached departments as an alphabetical, letter-indexed list and filters it by
 * pinyin as the user types. initData starts loadLocalDepartments on the application thread pool.
 * That method builds each department's pinyin search unit and sort key, sorts the departments,
 * adds them to departmentList under that list's lock, then posts setupAdapter to the main thread,
 * which creates the adapter, the section headers and the index bar. Each edit to the search box
 * either shows the full list or runs doSearch on the pool, and the filtered, sorted result is
 * posted back through showResults to updateAdapter. Tapping a department opens SearchUserActivity
 * limited to that department.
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
import com.yz.yzoa.model.DepartmentBean;
import com.yz.yzoa.ui.IndexBar;
import com.yz.yzoa.ui.IndexLayout;
import com.yz.yzoa.ui.NormalDecoration;
import com.yz.yzoa.util.CommonUtil;
import com.yz.yzoa.util.SearchFilterUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 描述:部门搜索
 */
public class SearchDepartmentActivity extends BaseActivity {

    private TextView titleTextView;
    private EditText searchEditText;
    private TextView searchButton;
	private AppBarLayout appBarLayout;
	private RecyclerView recyclerView;
	private IndexLayout indexLayout;
	/**
	 * Null until setupAdapter runs on the main thread after loading; every reader checks for null
	 * first, so touching the index bar, typing or tapping before then changes nothing in the list.
	 */
	private SearchListAdapter<DepartmentBean> departmentAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Master list of all departments, filled by the loader thread and read by search threads; both
     * sides lock on this object itself, so the field must keep pointing at the same list.
     */
    private List<DepartmentBean> departmentList = new ArrayList<>();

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
        searchEditText = findViewById(R.id.et_search);
        searchButton = findViewById(R.id.button_search);
        appBarLayout = findViewById(R.id.appbar);
        recyclerView = findViewById(R.id.mRecyclerView);
        findViewById(R.id.toolbar_right_tv).setVisibility(View.GONE);
        findViewById(R.id.toolbar_right_iv).setVisibility(View.GONE);
        findViewById(R.id.toolbar_content_line).setVisibility(View.GONE);

        searchEditText.setHint(R.string.search_department);
        indexLayout = findViewById(R.id.index_layout);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void initListener() {
        findViewById(R.id.toolbar_left_layout).setOnClickListener(this::onBackClick);
        searchButton.setOnClickListener(this::onClearClick);

        indexLayout.getIndexBar().setIndexChangeListener(new IndexBar.IndexChangeListener() {
            @Override
            public void indexChanged(String letter) {
                // Finds the first displayed item whose upper-cased first pinyin letter equals the
                // touched letter and pins it to the top with offset 0; e.g. for items with letters
                // A, A, C, touching C scrolls to position 2, while touching B matches nothing and
                // the list stays put.
                try {
                    if(departmentAdapter != null && departmentAdapter.getItems() != null) {
                        List<DepartmentBean> list = departmentAdapter.getItems();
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
                // Returns to the first row and expands the app bar so the search box is visible
                // again.
                try {
                    if(recyclerView != null) {
                        recyclerView.scrollToPosition(0);
                    }
                    if(appBarLayout != null) {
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
                // Input is trimmed, so text of only spaces counts as empty: the clear button is
                // hidden and the full list comes back instead of running a search.
                String keyword = s.toString().trim();
                if (TextUtils.isEmpty(keyword)) {
                    showAllDepartments();
                } else {
                    // The search button acts as a clear button and is shown only while there is a
                    // keyword.
                    if(null != searchButton) searchButton.setVisibility(View.VISIBLE);
                    searchDepartments(keyword);
                }
            }
        });
    }

	private void onBackClick(View view) {
		finish();
	}

    private void onClearClick(View view) {
        // Setting empty text fires afterTextChanged with an empty keyword, which restores the full
        // list and hides this button.
        if(null != searchEditText) searchEditText.setText("");
    }

    /**
     * 在后台线程中执行搜索
     * @param keyword 搜索关键字
     */
    private void searchDepartments(String keyword) {
        try {
            // Filtering runs off the main thread; each keystroke submits its own task, and each
            // task posts its own result to the main thread.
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
        List<DepartmentBean> filteredDepartments;
        // Filtering holds the same lock the loader takes while adding, so it never sees the list
        // half-filled; sorting and posting then work on the returned list after the lock is
        // released.
        synchronized (departmentList) { // read once the load has filled it
            filteredDepartments = SearchFilterUtil.filterDepartmentsByPinyin(keyword, departmentList);
        }
        Collections.sort(filteredDepartments, DepartmentBean.mAscComparator);
        showResults(filteredDepartments);
    }

    @Override
    public void initData() {
        try {
            // Only the parent department name is used here, as the toolbar title, and a missing
            // extra leaves it blank; the list stays empty until the background load posts
            // setupAdapter.
            Intent intent = getIntent();
            String parentDepartmentName = intent.getStringExtra("parentdepartment");
            String parentDepartmentId = intent.getStringExtra("parentdepartmentId");

            // 在后台线程中加载本地数据
            MyApplicationLike.instance.getThreadPool().execute(() -> loadLocalDepartments());

            titleTextView.setText(TextUtils.isEmpty(parentDepartmentName) ? "" : parentDepartmentName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载本地部门列表并渲染到界面
     */
    private void loadLocalDepartments() {
        // Reads the cached department list stored under the key searchDepartmentBeans, with an
        // empty list as the default when nothing is stored.
        List<DepartmentBean> localData = MyApplicationLike.instance.getHawkManager().getList("searchDepartmentBeans", new ArrayList<DepartmentBean>(), DepartmentBean.class);

        // With no cached data nothing is added, but setupAdapter is still posted so the
        // decoration, an empty adapter and an empty index bar are set up.
        if (localData != null && !localData.isEmpty()) {
            for (DepartmentBean department : localData) {
                // Each department's name becomes the base text of its pinyin search unit and is
                // parsed; the filter, the section headers and the index bar all read this unit
                // later.
                department.getLabelPinyinSearchUnit().setBaseData(department.getDeptName());
                PinyinSearchUtil.parse(department.getLabelPinyinSearchUnit());

                String pinyin = "";
                // If pinyin conversion fails, the sort key is built from an empty string rather
                // than skipping the department.
                try {
                    pinyin = PinyinSearchUtil.getPinyin(department.getLabelPinyinSearchUnit()).toUpperCase();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                department.setSortKey(CommonUtil.ensureLetterPrefix(pinyin));
            }

            // Sorted before being added, so the master list and the adapter's first items are
            // already in order when headers and index letters are derived from them.
            Collections.sort(localData, DepartmentBean.mAscComparator);
            synchronized (departmentList) { // searches read the list on other threads
                departmentList.addAll(localData);
            }
        }

        // 回到主线程更新UI
        mainHandler.post(() -> setupAdapter());
    }

    /**
     * 设置 RecyclerView 的适配器和装饰器
     */
    private void setupAdapter() {
        // Header text for a row is the upper-cased first pinyin letter of the adapter item at that
        // position; any failure in the lookup yields an empty header.
        NormalDecoration decoration = new NormalDecoration() {
            @Override
            public String getHeaderName(int pos) {
                String pinyin = "";
                try {
                    pinyin = PinyinSearchUtil.getFirstLetter(departmentAdapter.getItems().get(pos).getLabelPinyinSearchUnit()).toUpperCase();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return pinyin;
            }
        };

        decoration.setHeaderHeight((int) getResources().getDimension(R.dimen.dp_30));
        decoration.setTextSize((int) getResources().getDimension(R.dimen.sp_13));
        decoration.setTextPaddingLeft((int) getResources().getDimension(R.dimen.dp_15));
        // When the header at the top of the list changes, the index bar's highlight follows it.
        decoration.setOnHeaderChangeListener(this::scrollToHeader);
        recyclerView.addItemDecoration(decoration);

        // The adapter starts from a separate copy of the loaded list.
        List<DepartmentBean> showList = new ArrayList<>(departmentList);
        departmentAdapter = new SearchListAdapter<>(this, showList);
        recyclerView.setAdapter(departmentAdapter);
        departmentAdapter.setListener(itemClickListener);
        initIndexBar();
        // Index letters are computed from the adapter's items, so the adapter must be set before
        // this call.
        indexLayout.getIndexBar().setIndexsList(buildIndexList());
    }

    /**
     * 列表头部变化时，同步索引栏的选中位置
     * @param title 标题
     */
    private void scrollToHeader(String title) {
        // The position is the title's index in the same deduplicated letter list given to the
        // index bar, e.g. letters [A, C, D] with header C give position 1; a header not in that
        // list leaves the highlight unchanged.
        try {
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
            // Sizes come from dimension resources and are truncated to whole pixels; the bar takes
            // 90 percent of the available height.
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
    private void showAllDepartments() {
        if(null != searchButton) searchButton.setVisibility(View.GONE);
        // The master list itself is handed to the adapter, not a copy.
        showResults(departmentList);
    }

    /**
     * 统一显示结果
     * @param data 数据源
     */
    private void showResults(List<DepartmentBean> data) {
        // Results may come from pool threads, so the adapter update is always posted to the main
        // thread.
        mainHandler.post(() -> updateAdapter(data));
    }

    /**
     * 更新适配器数据
     * @param data 数据源
     */
    private void updateAdapter(List<DepartmentBean> data) {
        // Data posted before setupAdapter has created the adapter is dropped, while the index bar
        // is still refreshed from whatever the adapter holds, or emptied.
        if(departmentAdapter != null) {
            departmentAdapter.setItems(data);
        }
        indexLayout.getIndexBar().setIndexsList(buildIndexList());
    }

    /**
     * 加载索引引索数据
     * @return 筛选出来的头部索引引索
     */
	private List<String> buildIndexList() {
		// Collects distinct upper-cased first letters in item order; as the items are sorted,
		// first letters A, A, B, D yield [A, B, D]. Null items and empty letters are skipped.
		List<String> headerList = new ArrayList<>();
		if (departmentAdapter != null && departmentAdapter.getItems() != null) {
			for (DepartmentBean department : departmentAdapter.getItems()) {
		        if (department != null) {
		            String pinyin = PinyinSearchUtil.getFirstLetter(department.getLabelPinyinSearchUnit()).toUpperCase();
		        	if (!TextUtils.isEmpty(pinyin) && !headerList.contains(pinyin)) {
		        		headerList.add(pinyin);
		        	}
		        }
			}
		}
		return headerList;
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the click listener so the adapter no longer calls back into this activity.
        if(departmentAdapter != null) departmentAdapter.setListener(null);
    }

    /**
     * RecyclerView 项目点击事件
     */
    private SearchListItemListener itemClickListener = position -> {
		try {
			if(departmentAdapter != null) {
				List<DepartmentBean> itemList = departmentAdapter.getItems();
				// The position is checked against the adapter's current items, which may be a
				// search result; showAllData false makes SearchUserActivity list only users of the
				// chosen department id and keep its department-search icon hidden.
				if(itemList != null && !itemList.isEmpty() && position >= 0 && position < itemList.size() && itemList.get(position) != null) {
					Intent intent = new Intent(SearchDepartmentActivity.this, SearchUserActivity.class);
					intent.putExtra("parentdepartment", itemList.get(position).getDeptName());
					intent.putExtra("parentdepartmentId", itemList.get(position).getDeptID());
					intent.putExtra("showAllData", false);
					startActivity(intent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    };

}
