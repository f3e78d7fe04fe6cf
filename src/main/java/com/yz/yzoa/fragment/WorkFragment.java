package com.yz.yzoa.fragment;

import android.view.View;
import android.widget.TextView;

import com.yz.yzoa.R;
import com.yz.yzoa.listener.WorkNewTwoListener;
import com.yz.yzoa.model.GetChannelDataBean;
import com.yz.yzoa.model.GetMyPortalBean;
import com.yz.yzoa.retrofit.ApiServiceManager;
import com.yz.yzoa.ui.MySwipeRefreshLayout;
import com.yz.yzoa.ui.WorkLinearView;
import com.yz.yzoa.util.ToastUtil;

import java.util.List;

/**
 * 测试模式的工作页：门户看板（WorkLinearView）
 */
public class WorkFragment extends BaseFragment implements WorkNewTwoListener {

    private MySwipeRefreshLayout refreshLayout;
    private WorkLinearView workLinearView;

    private boolean loaded = false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_work_new;
    }

    @Override
    public void initView() {
        rootView.findViewById(R.id.rl_toolbar_left).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.recycler_view).setVisibility(View.GONE);
        ((TextView) rootView.findViewById(R.id.toolbar_title_tv)).setText(R.string.work);
        refreshLayout = rootView.findViewById(R.id.layout_srl);
        workLinearView = rootView.findViewById(R.id.work_linear_view);
        workLinearView.setHandler(handler);
    }

    @Override
    public void initListener() {
        refreshLayout.setOnRefreshListener(() -> loadPortal(false));
        workLinearView.setWorkNewTwoListener(this);
    }

    @Override
    public void initData() {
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
        if (workLinearView == null) {
            return;
        }
        if (hidden) {
            workLinearView.onStopView();
        } else {
            workLinearView.onResumeView();
        }
        loadWhenVisible();
    }

    @Override
    public void onDestroyView() {
        workLinearView.onDestroyView();
        super.onDestroyView();
    }

    private void loadWhenVisible() {
        if (!loaded && !isHidden()) {
            loadPortal(true);
            loaded = true;
        }
    }

    private void loadPortal(boolean showLoading) {
        if (showLoading) {
            showLoading(getResources().getString(R.string.loading_get_data));
        }
        ApiServiceManager.getPortalInfo(this::onPortalResult);
    }

    private void onPortalResult(int code, String msg, List<GetMyPortalBean> portals) {
        hideLoading();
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
}
