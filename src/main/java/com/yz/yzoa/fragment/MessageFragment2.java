package com.yz.yzoa.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yz.yzoa.R;
import com.yz.yzoa.adapter.WorkListAdapter;
import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.listener.WorkNewTwoListener;
import com.yz.yzoa.model.GetChannelDataBean;
import com.yz.yzoa.model.GetModulesUnReadCountItemBean;
import com.yz.yzoa.model.GetMyPortalBean;
import com.yz.yzoa.model.WebItemBean;
import com.yz.yzoa.retrofit.ApiServiceManager;
import com.yz.yzoa.ui.MySwipeRefreshLayout;
import com.yz.yzoa.ui.WorkLinearView;
import com.yz.yzoa.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作：门户看板（WorkLinearView）和按分组的应用模块（带未读数）
 */
public class MessageFragment2 extends MenuBadgeFragment implements WorkNewTwoListener {

    private MySwipeRefreshLayout refreshLayout;
    private WorkLinearView workLinearView;
    private WorkListAdapter moduleAdapter;

    private boolean loaded = false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_work_new;
    }

    @Override
    public void initView() {
        menuIcon = rootView.findViewById(R.id.toolbar_left_iv);
        badgeView = rootView.findViewById(R.id.toolbar_left_tv_read);
        ((TextView) rootView.findViewById(R.id.toolbar_title_tv)).setText(R.string.work);
        refreshLayout = rootView.findViewById(R.id.layout_srl);

        workLinearView = rootView.findViewById(R.id.work_linear_view);
        workLinearView.setHandler(handler);

        //应用模块：分组标题占满一行，模块每行4个
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        moduleAdapter = new WorkListAdapter(getContext());
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Type 12 is a module cell and takes 1 of the 4 spans. Every other type, such as a
                // group header, takes all 4 and so fills its own row.
                return moduleAdapter.getItemViewType(position) == 12 ? 1 : 4;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // With nested scrolling off, the grid does not scroll on its own and moves with the
        // surrounding layout.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(moduleAdapter);

        // Setting iconStyle before setBadgeCount lets the stored count be re-applied now that
        // menuIcon and badgeView are bound.
        iconStyle = 1;
        setBadgeCount(badgeCount);
    }

    @Override
    public void initListener() {
        rootView.findViewById(R.id.rl_toolbar_left).setOnClickListener(MessageFragment2::onMenuClick);
        refreshLayout.setOnRefreshListener(() -> loadData(false));
        workLinearView.setWorkNewTwoListener(this);
        moduleAdapter.setOnItemClickListener((adapter, view, position) -> onModuleClick(position));
    }

    @Override
    public void initData() {
    }

    private static void onMenuClick(View view) {
        MyApplicationLike.instance.getNotifyManager().sendDrawerBroadcast(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadWhenVisible();
        if (!isHidden()) {
            workLinearView.onResumeView();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        workLinearView.onStopView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // There is nothing to pause or resume until initView has bound the views.
        if (workLinearView == null) {
            return;
        }
        if (hidden) {
            workLinearView.onStopView();
        } else {
            workLinearView.onResumeView();
        }
        // When the fragment is first shown, this triggers the initial load.
        loadWhenVisible();
    }

    @Override
    public void onDestroyView() {
        // The portal view is torn down before super while rootView still holds it.
        workLinearView.onDestroyView();
        super.onDestroyView();
    }

    /**
     * This loads only once per fragment instance, because the shown code never resets loaded.
     * Later loads come from pull-to-refresh or onDataLoaded.
     */
    private void loadWhenVisible() {
        if (!loaded && !isHidden()) {
            loadData(true);
            loaded = true;
        }
    }

    /**
     * 加载门户看板和应用模块
     */
    private void loadData(boolean showLoading) {
        // Only the first load shows the loading dialog. A pull-to-refresh already shows the
        // refresh spinner.
        if (showLoading) {
            showLoading(getResources().getString(R.string.loading_get_data));
        }
        // The portal and module requests run side by side. Only the portal result hides the
        // loading dialog.
        ApiServiceManager.getPortalInfo(this::onPortalResult);
        loadModules();
    }

    protected void loadModules() {
        ApiServiceManager.getModuleListByGroup(this::onModulesResult);
    }

    private void onPortalResult(int code, String msg, List<GetMyPortalBean> portals) {
        hideLoading();
        // Views are changed only inside handler.post. The portal is still shown on a 401, even
        // when the list is null.
        handler.post(() -> showPortal(portals));
        if (code == 401) {
            activity.showReloginPrompt();
        }
    }

    private void showPortal(List<GetMyPortalBean> portals) {
        try {
            refreshLayout.setRefreshing(false);
            if (portals != null) {
                workLinearView.updateView(getChildFragmentManager(), this, portals);
            }
            workLinearView.addEmptyView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onModulesResult(int code, String msg, List<WebItemBean> modules) {
        List<WebItemBean> items = new ArrayList<>();
        if (modules != null) {
            WorkListAdapter.buildModuleItems(modules, items, 11);
        }
        // The list is posted even when it is empty, so a failed load clears the grid instead of
        // keeping old modules.
        handler.post(() -> showModules(items));
        // Unread counts are requested only after the module list reports code 0. Their own result
        // is accepted only with code 200.
        if (code == 0) {
            ApiServiceManager.getUnreadCounts(this::onUnreadCountsResult);
        } else if (code == 401) {
            activity.showReloginPrompt();
        }
    }

    private void showModules(List<WebItemBean> items) {
        try {
            moduleAdapter.setNewData(items);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onUnreadCountsResult(int code, String msg, List<GetModulesUnReadCountItemBean> counts) {
        // On any other result, the existing badges stay as they are.
        if (code == 200 && counts != null) {
            handler.post(() -> showUnreadCounts(counts));
        }
    }

    private void showUnreadCounts(List<GetModulesUnReadCountItemBean> counts) {
        try {
            moduleAdapter.setUnreadCounts(counts);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开模块：本地页面按地址打开（发起协同为原生页面），其余按应用key处理
     */
    private void onModuleClick(int position) {
        try {
            // An out-of-range position throws and is caught here. Only module cells (type 12) open
            // anything.
            WebItemBean item = moduleAdapter.getData().get(position);
            if (item == null || item.getItemType() != 12) {
                return;
            }
            openWorkModule(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClickListener(GetChannelDataBean data) {
        ToastUtil.showToast(getString(R.string.function_coding));
    }

    @Override
    public void tokenExpired() {
        activity.showReloginPrompt();
    }

    /**
     * 外部刷新（refreshweb、refreshwebwork）
     */
    @Override
    public void onDataLoaded(Object object) {
        // This refreshes without the loading dialog.
        loadData(false);
    }

    @Override
    public boolean hideBadgeWhenEmpty() {
        return true;
    }
}
