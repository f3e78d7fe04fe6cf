/*
 * Full-screen picker for choosing users from an organisation tree. It has a horizontal strip
 * showing the current picks, a pinyin search box and pull-to-refresh. The caller's initial
 * selection is copied into selectedUsers; that list feeds the strip adapter and is handed to
 * OnSubmitListener on submit. Loading, contact building, searching and setting adapter data run on
 * the application thread pool, while adapter notifications and scrolling are posted to
 * mainHandler. Contacts come from the Hawk cache on first open when it has data, otherwise from
 * ApiServiceManager. The tree then scrolls to the logged-in user's department, and the root node's
 * name is cached.
 */
package com.yz.yzoa.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.yz.yzoa.R;
import com.yz.yzoa.activity.BaseActivity;
import com.yz.yzoa.adapter.SelectUserSelectedListAdapter;
import com.yz.yzoa.adapter.SelectUserTreeAdapter;
import com.yz.yzoa.adapter.TreeAdapter;
import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.model.ContactsBean;
import com.yz.yzoa.model.DepartmentBean;
import com.yz.yzoa.model.UserBean;
import com.yz.yzoa.retrofit.ApiServiceManager;
import com.yz.yzoa.tree.Node;
import com.yz.yzoa.ui.MySwipeRefreshLayout;
import com.yz.yzoa.util.ContactBuilder;
import com.yz.yzoa.util.SearchFilterUtil;
import com.yz.yzoa.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import java8.util.stream.StreamSupport;

/**
 * 用户选择器
 */
public class UserSelectDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.OnItemClickListener, TreeAdapter.OnNodeClickListener {
    /**
     * Every view update made from worker threads is funnelled through this main-looper handler.
     * onDismiss removes its pending callbacks.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    private BaseActivity activity;
    /**
     * Department ID of the logged-in user, used by refreshList to scroll the tree to that
     * department. It is empty when the user is not among the loaded contacts.
     */
    private String rootDeptId;
    /**
     * The same list object is handed to selectedAdapter. Each add, remove or clear of this list is
     * followed by notifySelectionChanged so the strip and the count label follow.
     */
    private List<UserBean> selectedUsers = new ArrayList<>();
    /**
     * searchResults holds the user contacts followed by the department contacts and feeds the
     * tree. allContacts holds only the user contacts and is the list that searches filter.
     */
    private List<ContactsBean> searchResults = new ArrayList<>(), allContacts = new ArrayList<>();
    private OnSubmitListener listener;
    private EditText searchEdit;
    private MySwipeRefreshLayout refreshLayout;
    private RecyclerView selectedRecycler, userRecycler;
    private TextView selectedCountText, cancelButton;
    private SelectUserSelectedListAdapter selectedAdapter;
    private SelectUserTreeAdapter userAdapter;

    //构造方法
    public UserSelectDialog(BaseActivity context, List<UserBean> selected, OnSubmitListener listener) {
        super(context, R.style.dialog_input);
        this.activity = context;
        // The caller's list is copied, so picking does not change it before submit. A null
        // selection starts empty.
        selectedUsers.clear();
        if (selected != null) {
            selectedUsers.addAll(selected);
        }
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_selector_user);
        initViews();
        //初始化数据
        initData();
        initWindow();
    }

    //初始化视图
    private void initViews() {
        try {
            selectedRecycler = findViewById(R.id.rv_selected);
            selectedCountText = findViewById(R.id.tv_selected);
            searchEdit = findViewById(R.id.et_search);
            cancelButton = findViewById(R.id.button_cancel);
            refreshLayout = findViewById(R.id.layout_srl);
            //列表
            userRecycler = findViewById(R.id.rv_list);
            //顶部已选择
            LinearLayoutManager selectedManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            selectedRecycler.setLayoutManager(selectedManager);
            // The size of each strip item is the dp_30 dimension, converted to pixels.
            selectedAdapter = new SelectUserSelectedListAdapter(getContext(), selectedUsers, (int) getContext().getResources().getDimension(R.dimen.dp_30));
            selectedAdapter.setEmptyView(LayoutInflater.from(getContext()).inflate(R.layout.layout_empty_view_left, null, false));
            selectedRecycler.setAdapter(selectedAdapter);
            //用户列表
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getContext(), RecyclerView.VERTICAL, false);
            linearLayoutManager.setAutoMeasureEnabled(true);
            userRecycler.setLayoutManager(linearLayoutManager);
            userRecycler.setHasFixedSize(true);
            userAdapter = new SelectUserTreeAdapter(userRecycler, activity);
            userAdapter.setSelectable(true);
            userRecycler.setAdapter(userAdapter);
            userAdapter.setOnNodeClickListener(this);
            // The count label is formatted from a string resource with the selection size. A
            // non-empty initial selection scrolls the strip to its last pick.
            selectedCountText.setText(String.format(activity.getString(R.string.text_seleceted), selectedUsers.size()));
            if (!selectedUsers.isEmpty()) {
                selectedRecycler.scrollToPosition(selectedUsers.size() - 1);
            }
            //点击事件
            refreshLayout.setOnRefreshListener(this);
            findViewById(R.id.iv_clear).setOnClickListener(this);
            findViewById(R.id.button_cancel).setOnClickListener(this);
            findViewById(R.id.button_submit).setOnClickListener(this);
            findViewById(R.id.iv_close).setOnClickListener(this);
            selectedAdapter.setOnItemClickListener(this);
            //搜索
            searchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String txt = s.toString().trim();
                    // Blank or whitespace-only input restores the full tree with refresh=true and
                    // hides the clear button. Any other text shows the clear button and runs a
                    // pinyin search.
                    if (TextUtils.isEmpty(txt)) {
                        showContactsAsync(searchResults, true);
                        if (cancelButton != null)
                            cancelButton.setVisibility(View.GONE);
                    } else {
                        if (cancelButton != null)
                            cancelButton.setVisibility(View.VISIBLE);
                        searchContactsAsync(txt);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        // restore=true lets the first load use the cached lists instead of a network request.
        loadDataAsync(true);
    }

    /**
     * 参数设置
     */
    private void initWindow() {

        WindowManager m = getWindow().getWindowManager();
        Display d = m.getDefaultDisplay();
        d.getWidth();
        Window dialogWindow = getWindow();
        //设置Dialog的宽度
        android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setAttributes(lp);
        // Back and outside touch can always close this picker. Any close reaches onDismiss, and
        // only button_submit calls the listener.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        setOnDismissListener(this);
    }

    //点击事件处理
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.button_cancel:
                    // Clearing the text fires afterTextChanged, which brings back the full tree.
                    if (searchEdit != null) {
                        searchEdit.setText("");
                    }
                    break;
                case R.id.button_submit:
                    if (listener != null) {
                        // The listener receives selectedUsers itself, and the dialog then closes.
                        this.listener.sumbit(selectedUsers);
                    }
                    dismiss();
                    break;
                case R.id.iv_clear:
                    //重置已经选择的
                    selectedUsers.clear();
                    // Action 0 makes updateSelectedView redraw the whole strip, which is needed
                    // because every item went at once.
                    notifySelectionChanged(0, 0);
                    if (userAdapter != null) {
                        userAdapter.setSelectionById(null, true);
                    }
                    break;
                case R.id.iv_close:
                    dismiss();
                    break;
                default:
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //刷新
    @Override
    public void onRefresh() {
        // Pull-to-refresh passes restore=false, so the cache is skipped and the server is always
        // queried.
        loadDataAsync(false);
    }

    //加载数据
    public void loadDataAsync(boolean restore) {
        try {
            // The load runs off the main thread on the application pool. An error while handing
            // the task to the pool is only logged.
            MyApplicationLike.instance.getThreadPool().execute(() -> loadData(restore));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //读取缓存或请求联系人列表
    private void loadData(boolean restore) {
        //查询本地数据列表
        List<UserBean> cachedUsers = MyApplicationLike.instance.getHawkManager().getList("searchUserBeans", new ArrayList<>(), UserBean.class);
        List<DepartmentBean> departs = MyApplicationLike.instance.getHawkManager().getList("searchDepartmentBeans", new ArrayList<>(), DepartmentBean.class);
        // The cache is used only on the initial load, and only when at least one list is
        // non-empty. For example, 0 users and 5 departments still count as cached data.
        if (restore && (!cachedUsers.isEmpty() || !departs.isEmpty())) {
            buildContacts(cachedUsers, departs);
        } else {
            //请求组织架构列表
            ApiServiceManager.getDepartAndUserDatas((c, m, u, d) -> {
                // The callback forwards the result code, the message and both lists to
                // onLoadResult.
                onLoadResult(c, m, u, d);
            });
        }

    }

    //加载数据结果
    private void onLoadResult(int code, String msg, List<UserBean> usersList, List<DepartmentBean> deptList) {
        // The refresh spinner is stopped on the main thread for every outcome, whether the load
        // succeeded or failed.
        mainHandler.post(() -> {
            finishRefresh();
        });
        // Code 0 rebuilds the contacts. Code 401 asks the hosting activity to prompt for re-login,
        // and any other code shows msg as a toast.
        if (code == 0) {
            // 请求成功，则构建联系人列表
            buildContacts(usersList, deptList);
        } else if (code == 401) {
            if (activity != null) {
                this.activity.showReloginPrompt();
            }
        } else {
            ToastUtil.showToast(msg);
        }
    }

    //完成刷新
    private void finishRefresh() {
        refreshLayout.setRefreshing(false);
        // Jumping to the first row after a refresh keeps the list from staying at an old scroll
        // offset.
        userRecycler.scrollToPosition(0);
    }

    /**
     * 由用户和部门构建联系人列表
     */
    private void buildContacts(List<UserBean> users, List<DepartmentBean> deptList) {
        //更新联系人列表
        searchResults.clear();
        // searchResults is rebuilt from scratch, starting with the user contacts that
        // ContactBuilder makes from the users and the current selection.
        if (users != null && !users.isEmpty()) {
            searchResults.addAll(ContactBuilder.buildUserContacts(users, selectedUsers));
        }
        allContacts.clear();
        // allContacts takes a copy of only the user contacts before departments are appended, so
        // searches never return department rows.
        allContacts.addAll(searchResults);
        Set<String> userDeptId = new HashSet();
        String tempRootDeptId = "";
        if (searchResults != null && !searchResults.isEmpty()) {
            Set<String> deptTreeIds = new HashSet<>();
            String loginUserId = MyApplicationLike.instance.getHawkManager().getUserId();
            userDeptId.clear();
            // Looks for the logged-in user's contact. If several rows match, the last one's
            // department becomes tempRootDeptId.
            for (ContactsBean bean : searchResults) {
                if (null != bean && bean.getuBean() != null) {
                    if (TextUtils.equals(loginUserId, bean.getuBean().getUserID())) {
                        tempRootDeptId = bean.getuBean().getDeptId();
                        userDeptId.add(tempRootDeptId);
                    }
                }
            }
            // Expands the user's department into its ancestor chain. For example, a user in D3
            // whose parent is D2, whose parent is D1, gives deptTreeIds {D3, D2, D1}.
            collectDeptIds(userDeptId, deptTreeIds, deptList);
            if (!deptTreeIds.isEmpty()) {
                userDeptId.addAll(deptTreeIds);
            }
        }
        //添加部门
        if (deptList != null && !deptList.isEmpty()) {
            // Department contacts are appended after the users and receive the set holding the
            // user's department and its ancestors.
            searchResults.addAll(ContactBuilder.buildDepartmentContacts(deptList, userDeptId));
        }
        // rootDeptId is replaced only after the list is rebuilt. It becomes empty when the
        // logged-in user was not found.
        rootDeptId = tempRootDeptId;
        // Text typed into the search box during loading is applied again to the fresh data instead
        // of showing the whole tree.
        String text = searchEdit.getText().toString().trim();
        //显示联系人
        if (TextUtils.isEmpty(text)) {
            showContactsAsync(searchResults, true);
        } else {
            searchContactsAsync(searchEdit.getText().toString().trim());
        }
    }

    /**
     * 显示联系人
     */
    private void showContactsAsync(List<ContactsBean> contacts, boolean refresh) {
        // The adapter data is set on a worker thread. Only the notify and scroll step is posted to
        // the main thread.
        MyApplicationLike.instance.getThreadPool().execute(() -> showContacts(contacts, refresh));
    }

    //显示联系人
    private void showContacts(List<ContactsBean> contacts, boolean refresh) {
        //显示
        userAdapter.setData(contacts, contacts.size());
        //刷新列表
        mainHandler.post(() -> refreshList(refresh));
    }

    /**
     * 刷新联系人列表
     */
    private void refreshList(boolean refresh) {
        try {
            userAdapter.notifyDataSetChanged();
            // refresh=true is used for the full tree. It puts the root department's row at the top
            // with zero offset and then caches the root node's name. refresh=false is used for
            // search results and only jumps to the first row.
            if (refresh) {
                int rootPosition = userAdapter.getPositionById(rootDeptId);
                userRecycler.scrollToPosition(rootPosition);
                LinearLayoutManager mLayoutManager = (LinearLayoutManager) userRecycler.getLayoutManager();
                // 第二个参数可以辅助你完成偏移位置的调整
                mLayoutManager.scrollToPositionWithOffset(rootPosition, 0);
                //缓存根部门
                saveRootDeptAsync();
            } else {
                //滚动
                userRecycler.scrollToPosition(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //递归收集部门完整树形id
    private void collectDeptIds(Set<String> deptId, Set<String> deptTreeIds, List<DepartmentBean> deptList) {
        // Walks upward through the tree. Each department whose ID is in deptId is recorded, and
        // the whole list is then scanned again for its parent, so the cost is one full scan per
        // ancestor level.
        if (deptList != null && !deptList.isEmpty()) {
            for (DepartmentBean bean : deptList) {
                // Departments that are null or have an empty ID are skipped.
                if (bean != null && !TextUtils.isEmpty(bean.getDeptID())) {
                    if (deptId.contains(bean.getDeptID())) {
                        deptTreeIds.add(bean.getDeptID());
                        // A department with an empty parent ID ends the walk.
                        if (!TextUtils.isEmpty(bean.getDeptParentID())) {
                            Set<String> pid = new HashSet<>();
                            pid.add(bean.getDeptParentID());
                            collectDeptIds(pid, deptTreeIds, deptList);
                        }
                    }
                }
            }
        }
    }

    //缓存根部门
    private void saveRootDeptAsync() {
        MyApplicationLike.instance.getThreadPool().execute(() -> saveRootDept());
    }

    //缓存根部门
    private void saveRootDept() {
        // Stores the tree root's name in Hawk under rootDepartmentName. A null root or an empty
        // name leaves any earlier stored value in place.
        Node<ContactsBean> node = userAdapter.getRootNode();
        if (node != null && !TextUtils.isEmpty(node.getName())) {
            com.orhanobut.hawk.Hawk.put("rootDepartmentName", node.getName());
        }
    }

    //搜索
    private void searchContactsAsync(String text) {
        try {
            // Searching runs on the pool. An error while handing the task to the pool is only
            // logged.
            MyApplicationLike.instance.getThreadPool().execute(() -> searchContacts(text));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //搜索
    private void searchContacts(String text) {
        // Filters only the user contacts in allContacts by pinyin, sorts them with
        // ContactsBean.mAscComparator, and shows them with refresh=false so the list starts at the
        // top rather than at the root department.
        List<ContactsBean> res = SearchFilterUtil.filterContactsByPinyin(text, allContacts);
        Collections.sort(res, ContactsBean.mAscComparator);
        showContactsAsync(res, false);
    }

    /**
     * 条目被点击
     */
    @Override
    public void onNodeClick(Node item, int adapterPosition) {
        if (null == item) {
            return;
        }
        try {
            // Department rows are not leaves and are ignored. Only leaf rows that carry a user
            // bean change the selection.
            if (!item.isLeaf()) {
                return;
            }
            ContactsBean contactsBean = (ContactsBean) item.getmData();
            if (contactsBean == null || contactsBean.getuBean() == null) {
                return;
            }
            UserBean userBean = contactsBean.getuBean();
            // The node's selected flag decides the direction: when it is set the user is added,
            // and when it is cleared the user is removed.
            if (item.isSelected()) {
                //判断是否存在
                if (!selectedUsers.contains(userBean)) {
                    //添加到已选
                    selectedUsers.add(userBean);
                    // The user is appended, so the position is the last index. For example, with 3
                    // earlier picks the new one is at index 3.
                    notifySelectionChanged(selectedUsers.size() - 1, 1);
                    // Every tree row whose ID equals this user's ID is flagged, so several rows
                    // for one user stay in step.
                    StreamSupport.stream(searchResults).filter(contact -> matchesAddedUser(userBean, contact)).forEach(contact -> markSelected(contact));
                }
            } else {
                if (selectedUsers.contains(userBean)) {
                    // The index is taken before removal so the strip can remove that exact row. An
                    // out-of-range value falls back to the last index after removal.
                    int position = selectedUsers.indexOf(userBean);
                    if (position < 0 || position >= selectedUsers.size()) {
                        position = -1;
                    }
                    //移除
                    selectedUsers.remove(userBean);
                    notifySelectionChanged(position == -1 ? selectedUsers.size() - 1 : position, -1);
                    StreamSupport.stream(searchResults).filter(contact -> matchesRemovedUser(userBean, contact)).forEach(contact -> markUnselected(contact));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean matchesAddedUser(UserBean user, ContactsBean contact) {
        // Matches leaf contacts that have a user bean and whose mId equals the user's ID. The IDs
        // are compared, not the beans.
        return contact != null && contact.isLeaf() && contact.getuBean() != null && TextUtils.equals(contact.getmId(), user.getUserID());
    }

    private static void markSelected(ContactsBean contact) {
        contact.setSelected(true);
    }

    /**
     * The same test as matchesAddedUser, used for the removal pass.
     */
    private static boolean matchesRemovedUser(UserBean user, ContactsBean contact) {
        return contact != null && contact.isLeaf() && contact.getuBean() != null && TextUtils.equals(contact.getmId(), user.getUserID());
    }

    private static void markUnselected(ContactsBean contact) {
        contact.setSelected(false);
    }

    /**
     * 点击删除已选择
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        try {
            // Tapping a strip item unpicks that user. The position is range-checked, the tree row
            // is cleared by user ID, and then the user is removed by index.
            if (position < 0 || position >= selectedUsers.size()) {
                return;
            }
            //从已选中移除
            UserBean user = selectedUsers.get(position);
            //设置取消选中
            if (user != null && !TextUtils.isEmpty(user.getUserID())) {
                if (userAdapter != null) {
                    userAdapter.setSelectionById(user.getUserID(), false);
                }
            }
            selectedUsers.remove(position);
            notifySelectionChanged(position, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 已选数据发生变更，在主线程更新已选界面
     */
    private void notifySelectionChanged(int position, int action) {
        try {
            StreamSupport.stream(selectedUsers).count();
            // Posting lets callers on any thread change the selection. The strip updates run on
            // the main thread in the order they were posted.
            mainHandler.post(() -> updateSelectedView(action, position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 更新已选界面
     *
     * @param action 0全部刷新 -1移除 1新增
     */
    private void updateSelectedView(int action, int adapterPosition) {
        try {
            if (selectedAdapter == null) {
                return;
            }
            if (selectedRecycler == null) {
                return;
            }
            switch (action) {
                case -1:
                    // Action -1 removes a single row, using the index the caller captured before
                    // the list shrank.
                    selectedAdapter.notifyItemRemoved(adapterPosition);
                    break;
                case 0:
                    selectedAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    // Action 1 refreshes the position of the new pick and scrolls the strip to it.
                    selectedAdapter.notifyItemChanged(adapterPosition);
                    selectedRecycler.scrollToPosition(adapterPosition);
                    break;
            }
            if (selectedCountText != null) {
                // The count label is refreshed after every action, using the list's current size.
                selectedCountText.setText(String.format(activity.getString(R.string.text_seleceted), selectedUsers.size()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //关闭事件
    @Override
    public void onDismiss(DialogInterface dialog) {
        try {
            //移除未执行的回调
            mainHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //委托接口
    public interface OnSubmitListener {
        /**
         * Called only from the submit button, with the live selectedUsers list.
         */
        void sumbit(List<UserBean> users);
    }
}
