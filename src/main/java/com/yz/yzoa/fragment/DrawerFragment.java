package com.yz.yzoa.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.orhanobut.hawk.Hawk;
import com.yz.yzoa.R;
import com.yz.yzoa.adapter.WorkListAdapter;
import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.glide.RoundCornerTransform;
import com.yz.yzoa.model.GetModulesUnReadCountItemBean;
import com.yz.yzoa.model.QueryByUser;
import com.yz.yzoa.model.WebItemBean;
import com.yz.yzoa.retrofit.ApiServiceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧滑菜单：用户信息和应用模块（带未读数），未读总数显示在各页面的菜单按钮上
 */
public class DrawerFragment extends BaseFragment {

    private ImageView headView;
    private TextView nameView;
    private TextView deptView;
    private WorkListAdapter moduleAdapter;
    private DrawerReceiver drawerReceiver;

    public static DrawerFragment newInstance() {
        return new DrawerFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_drawer;
    }

    @Override
    public void initView() {
        headView = rootView.findViewById(R.id.iv_head);
        nameView = rootView.findViewById(R.id.tv_name);
        deptView = rootView.findViewById(R.id.tv_dept);

        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        moduleAdapter = new WorkListAdapter(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(moduleAdapter);
    }

    @Override
    public void initListener() {
        moduleAdapter.setOnItemClickListener((adapter, view, position) -> onModuleClick(position));
    }

    @Override
    public void initData() {
        bindUserInfo();
        loadModules();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and removed in onDestroy, so broadcasts also arrive while the
        // view is gone. The handlers check for missing views.
        try {
            drawerReceiver = new DrawerReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.yz.yzoa.action.updateuserinfo");
            intentFilter.addAction("com.yz.yzoa.action.refreshunread");
            // Both unread actions, including the spelling refreunreadstate, must match the
            // senders' strings exactly.
            intentFilter.addAction("com.yz.yzoa.action.refreunreadstate");
            requireContext().registerReceiver(drawerReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        try {
            if (drawerReceiver != null) {
                // Unregistering a receiver that was never registered throws, and the catch absorbs
                // it.
                requireContext().unregisterReceiver(drawerReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * 用户头像、姓名和部门
     */
    private void bindUserInfo() {
        try {
            QueryByUser queryByUser = Hawk.get("queryByUser", null);
            // Without a cached user or a bound view, the drawer is left as it was.
            if (queryByUser == null || headView == null) {
                return;
            }
            int cornerRadius = (int) getResources().getDimension(R.dimen.mine_head_new_size_radius);
            Glide.with(this)
                    .load(Hawk.get("baseUrl", "") + queryByUser.getUserImage())
                    .apply(new RequestOptions().fitCenter().transform(new RoundCornerTransform(cornerRadius)).error(R.drawable.icon_user_head))
                    .into(headView);
            nameView.setText(TextUtils.isEmpty(queryByUser.getAppUNM()) ? "" : queryByUser.getAppUNM());
            deptView.setText(TextUtils.isEmpty(queryByUser.getAppDepM()) ? "" : queryByUser.getAppDepM());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadModules() {
        ApiServiceManager.getModuleList(this::onModulesResult);
    }

    private void onModulesResult(int code, String msg, List<WebItemBean> modules) {
        List<WebItemBean> items = new ArrayList<>();
        if (modules != null) {
            WorkListAdapter.buildModuleItems(modules, items, 21);
        }
        // The list is shown even on failure, so an empty list clears the modules shown before.
        handler.post(() -> showModules(items));
        // The module list treats code 0 as success, while the unread counts treat 200 as success.
        // Counts are requested only after a good module list.
        if (code == 0) {
            loadUnreadCounts();
        }
    }

    private void showModules(List<WebItemBean> items) {
        try {
            if (moduleAdapter != null) {
                moduleAdapter.setNewData(items);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadUnreadCounts() {
        ApiServiceManager.getUnreadCounts(this::onUnreadCountsResult);
    }

    private void onUnreadCountsResult(int code, String msg, List<GetModulesUnReadCountItemBean> counts) {
        // Any other code, or a null list, leaves the shown counts unchanged.
        if (code == 200 && counts != null) {
            handler.post(() -> showUnreadCounts(counts));
        }
    }

    /**
     * 更新模块未读数，并把未读总数通知到各页面的菜单按钮
     */
    private void showUnreadCounts(List<GetModulesUnReadCountItemBean> counts) {
        try {
            if (moduleAdapter == null) {
                return;
            }
            // The returned sum is broadcast to the menu button of every screen.
            int total = moduleAdapter.setUnreadCounts(counts);
            MyApplicationLike.instance.getNotifyManager().sendUnreadCountBroadcast(total);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开模块并收起侧滑菜单
     */
    private void onModuleClick(int position) {
        try {
            WebItemBean item = moduleAdapter.getData().get(position);
            // Only rows of item type 22 open a module. Other rows do nothing on click.
            if (item == null || item.getItemType() != 22) {
                return;
            }
            openWorkModule(item);
            MyApplicationLike.instance.getNotifyManager().sendDrawerBroadcast(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class DrawerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without an action are ignored.
            if (intent == null || intent.getAction() == null) {
                return;
            }
            switch (intent.getAction()) {
                case "com.yz.yzoa.action.updateuserinfo":
                    // A receiver registered without a handler runs on the main thread, so views
                    // are touched directly.
                    bindUserInfo();
                    break;
                case "com.yz.yzoa.action.refreshunread":
                case "com.yz.yzoa.action.refreunreadstate":
                    // This reloads only the counts, not the module list.
                    loadUnreadCounts();
                    break;
                default:
                    break;
            }
        }
    }
}
