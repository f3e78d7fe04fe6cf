/*
 * Shows the contacts directory as a tree of departments and users. Loading runs on the app thread
 * pool. readContacts uses the user and department lists saved in Hawk, or fetches both from the
 * server when the cache is skipped or both lists are empty. bindContacts refills the shared
 * contacts list, users first and then departments, marking the signed-in user's department and its
 * ancestors. It then posts showContacts, which builds a new tree adapter and scrolls to that
 * department. The first load happens once, on the first resume or unhide while visible;
 * pull-to-refresh always fetches from the server.
 */
package com.yz.yzoa.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yz.yzoa.R;
import com.yz.yzoa.activity.SearchUserActivity;
import com.yz.yzoa.activity.UserInfoNewActivity;
import com.yz.yzoa.adapter.ContactsTreeAdapter;
import com.yz.yzoa.adapter.TreeAdapter;
import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.model.ContactsBean;
import com.yz.yzoa.model.DepartmentBean;
import com.yz.yzoa.model.UserBean;
import com.yz.yzoa.retrofit.ApiServiceManager;
import com.yz.yzoa.tree.Node;
import com.yz.yzoa.ui.MySwipeRefreshLayout;
import com.yz.yzoa.util.ContactBuilder;
import com.yz.yzoa.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 通讯录
 */
public class ContactsFragment extends MenuBadgeFragment {

    private MySwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ContactsTreeAdapter adapter;

    /**
     * Filled by bindContacts on a worker thread and handed to the adapter on the UI thread. It is
     * cleared and refilled on every load.
     */
    private List<ContactsBean> contacts = new ArrayList<>();
    /**
     * Set right after the first load is scheduled, so later resumes and unhides do not reload.
     */
    private boolean loaded = false;
    /**
     * Written by onHiddenChanged; loadContactsOnce reads isHidden() instead.
     */
    private boolean hidden = true;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_contacts;
    }

    @Override
    public void initView() {
        try {
            menuIcon = rootView.findViewById(R.id.toolbar_left_iv);
            menuIcon.setImageResource(R.drawable.icon_menu_black);
            badgeView = rootView.findViewById(R.id.toolbar_left_tv_read);

            //标题
            TextView titleView = rootView.findViewById(R.id.toolbar_title_tv);
            titleView.setText(R.string.contacts);

            //导航右侧搜索
            ImageView rightView = rootView.findViewById(R.id.toolbar_right_iv);
            rightView.setImageResource(R.drawable.icon_search_block);
            rightView.setVisibility(View.VISIBLE);

            refreshLayout = rootView.findViewById(R.id.layout_srl);

            recyclerView = rootView.findViewById(R.id.mRecyclerView);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            layoutManager.setAutoMeasureEnabled(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);

            // A value of 1 selects the black menu icons in setBadgeCount. Reapplying badgeCount
            // shows any count set before the views existed.
            iconStyle = 1;
            setBadgeCount(badgeCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initListener() {
        refreshLayout.setOnRefreshListener(() -> onRefreshRequested());

        rootView.findViewById(R.id.rl_toolbar_left).setOnClickListener(view -> onToolbarLeftClick(view));
        rootView.findViewById(R.id.rl_toolbar_right).setOnClickListener(view -> onToolbarRightClick(view));
    }

    private void onRefreshRequested() {
        recyclerView.scrollToPosition(0);
        // cache false forces a server fetch. showLoading is false because the swipe indicator
        // already shows progress.
        loadContacts(false, false);
    }

    private static void onToolbarLeftClick(View view) {
        try {
            // Asks the drawer to open through the notify manager's broadcast. The method is static
            // because it needs no fragment state.
            MyApplicationLike.instance.getNotifyManager().sendDrawerBroadcast(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onToolbarRightClick(View view) {
        try {
            // Nothing can be searched before the first bind; the adapter is only created after
            // contacts are filled.
            if (contacts.isEmpty()) {
                return;
            }

            Node rootNode = adapter.getRootNode();
            // The search is scoped to the tree's root department, passed by name and id, with
            // showAllData set.
            if (rootNode != null && rootNode.getmData() != null && rootNode.getmData() instanceof ContactsBean) {
                DepartmentBean departmentBean = ((ContactsBean) rootNode.getmData()).getdBean();
                if (departmentBean != null) {
                    Intent intent = new Intent(getActivity(), SearchUserActivity.class);
                    intent.putExtra("parentdepartment", departmentBean.getDeptName());
                    intent.putExtra("parentdepartmentId", departmentBean.getDeptID());
                    intent.putExtra("showAllData", true);
                    getActivity().startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        loadContactsOnce();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadContactsOnce();
    }

    private void loadContactsOnce() {
        // isHidden() is false for a fragment that was never hidden, so the first resume triggers
        // the load.
        if (!loaded && !isHidden()) {
            loadContacts(true, true);
            loaded = true;
        }
    }

    @Override
    public void initData() {//onResume()中实现
    }

    public void loadContacts(final boolean cache, final boolean showLoading) {
        try {
            // Hawk reads and list building run off the main thread; every UI step is posted back
            // through handler.
            MyApplicationLike.instance.getThreadPool().execute(() -> readContacts(cache, showLoading));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void readContacts(boolean cache, boolean showLoading) {
        // Both reads default to empty lists, so a missing key counts as empty.
        List<UserBean> users = MyApplicationLike.instance.getHawkManager().getList("searchUserBeans", new ArrayList<UserBean>(), UserBean.class);
        List<DepartmentBean> departments = MyApplicationLike.instance.getHawkManager().getList("searchDepartmentBeans", new ArrayList<DepartmentBean>(), DepartmentBean.class);
        // Example: with cache true, 0 saved users and 0 saved departments, the data is fetched.
        // With cache true and either list non-empty, the saved lists are bound with no network
        // call.
        if (!cache || (users.isEmpty() && departments.isEmpty())) {
            if (showLoading) {
                // Safe to call from this worker thread because showLoading posts to the handler.
                showLoading(getResources().getString(R.string.loading_get_contacts));//显示loading
            }
            ApiServiceManager.getDepartAndUserDatas((code, message, users1, departments1) -> onContactsResult(code, message, users1, departments1));
        } else {
            bindContacts(users, departments);
        }
    }

    private void onContactsResult(int code, String message, List<UserBean> users, List<DepartmentBean> departments) {
        // Stops the swipe spinner and scrolls to the top whatever the result.
        handler.post(() -> onRefreshDone());
        hideLoading();//进度条
        // 0 binds the new data, 401 asks the user to sign in again, and any other code shows the
        // server message.
        if (code == 0) {
            bindContacts(users, departments);
        } else if (code == 401) {
            activity.showReloginPrompt();
        } else {
            ToastUtil.showToast(message);
        }
    }

    private void onRefreshDone() {
        refreshLayout.setRefreshing(false);
        recyclerView.scrollToPosition(0);
    }

    private void bindContacts(List<UserBean> users, List<DepartmentBean> departments) {
        // The list is cleared first, so each load replaces the previous contents instead of
        // appending.
        contacts.clear();
        if (users != null && !users.isEmpty()) {//首先添加人员列表
            List<ContactsBean> userList = ContactBuilder.buildUserContacts(users, null);
            contacts.addAll(userList);
        }

        // Stays empty if the signed-in user is not in the list. Then no department is marked and
        // the later scroll looks up an empty id.
        String rootDepartmentId = "";
        Set<String> checkedIds = new HashSet<>();
        if (contacts != null && !contacts.isEmpty()) {//记录人员对应的部门id
            String userId = MyApplicationLike.instance.getHawkManager().getUserId();
            checkedIds.clear();
            for (ContactsBean bean : contacts) {
                // Matched against the user id from Hawk. If several entries match, each department
                // is added, and the last one becomes the scroll target.
                if (bean == null || bean.getuBean() == null || !TextUtils.equals(userId, bean.getuBean().getUserID())) {
                    continue;
                }
                rootDepartmentId = bean.getuBean().getDeptId();
                checkedIds.add(rootDepartmentId);
            }

            Set<String> newIds = new HashSet<>();
            // Example: the user is in D3, D3's parent is D2 and D2's parent is D1. newIds ends as
            // {D3, D2, D1}.
            collectAncestorDepartmentIds(checkedIds, newIds, departments);
            if (!newIds.isEmpty()) {
                checkedIds.addAll(newIds);
            }
        }

        if (departments != null && !departments.isEmpty()) {//添加部门列表
            // The builder receives the user's department chain so it can mark those departments.
            List<ContactsBean> departmentList = ContactBuilder.buildDepartmentContacts(departments, checkedIds);
            contacts.addAll(departmentList);
        }

        // A final copy is needed for the lambda because rootDepartmentId is reassigned above.
        String nodeId = rootDepartmentId;
        handler.post(() -> showContacts(nodeId));
    }

    private TreeAdapter.OnNodeClickListener itemClickListener = new TreeAdapter.OnNodeClickListener() {
        @Override
        public void onNodeClick(Node node, int position) {
            try {
                // Only leaf nodes holding a user open the profile; department rows are left to the
                // adapter.
                if (node.isLeaf()) {
                    ContactsBean bean = (ContactsBean) node.getmData();
                    if (bean != null && bean.getuBean() != null) {
                        Intent intent = new Intent(getActivity(), UserInfoNewActivity.class);
                        intent.putExtra("userBean", bean.getuBean());
                        getActivity().startActivity(intent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void showContacts(String nodeId) {
        try {
            // A new adapter is built over the whole list on every load.
            adapter = new ContactsTreeAdapter<>(recyclerView, this.getContext(), contacts, contacts.size());
            recyclerView.setAdapter(adapter);
            adapter.setOnNodeClickListener(itemClickListener);
            // Posted again so the scroll runs in a later message, after the RecyclerView has taken
            // the new adapter.
            handler.post(() -> scrollToNode(nodeId));
            saveRootDepartmentNameAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scrollToNode(String nodeId) {
        try {
            int index = adapter.getPositionById(nodeId);
            recyclerView.scrollToPosition(index);
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(index, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDataLoaded(Object object) {

    }

    private void saveRootDepartmentNameAsync() {
        MyApplicationLike.instance.getThreadPool().execute(() -> saveRootDepartmentName());
    }

    private void saveRootDepartmentName() {
        // Runs on the thread pool. The root name is saved under "rootDepartmentName" only when it
        // is non-empty.
        Node rootNode = adapter.getRootNode();
        if (rootNode != null && !TextUtils.isEmpty(rootNode.getName())) {
            com.orhanobut.hawk.Hawk.put("rootDepartmentName", rootNode.getName());
        }
    }

    /**
     * Recursive. Each department whose id is in rootNodeIds is added to newIds, then the search
     * restarts with its parent id alone. The chain stops at a department with an empty parent id
     * or a parent absent from the list. Each level scans the whole list.
     */
    private void collectAncestorDepartmentIds(Set<String> rootNodeIds, Set<String> newIds, List<DepartmentBean> departments) {
        if (departments == null || departments.isEmpty()) {
            return;
        }

        for (DepartmentBean bean : departments) {
            if (bean == null || TextUtils.isEmpty(bean.getDeptID())) {
                continue;
            }

            if (rootNodeIds.contains(bean.getDeptID())) {
                newIds.add(bean.getDeptID());
                if (!TextUtils.isEmpty(bean.getDeptParentID())) {
                    Set<String> parentNodeIds = new HashSet<>();
                    parentNodeIds.add(bean.getDeptParentID());
                    collectAncestorDepartmentIds(parentNodeIds, newIds, departments);
                }
            }
        }
    }

    @Override
    public boolean hideBadgeWhenEmpty() {
        // At zero, the badge is GONE instead of INVISIBLE.
        return true;
    }
}
