/*
 * Shows the user's page: a pull-to-zoom scroll view whose header holds the avatar, name and
 * department, over a RecyclerView of grouped module entries. Module data is fetched through
 * ApiServiceManager the first time the fragment is resumed or shown. It is regrouped, reversed and
 * followed by a fixed group of feedback, settings and logout entries, then posted to the adapter
 * through the handler. Scrolling fades the status bar from transparent to white and swaps the menu
 * icon. Stretching the header past a threshold and releasing spins the refresh icon and reloads
 * both the menu and the user info from the server.
 */
package com.yz.yzoa.fragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.yz.yzoa.R;
import com.yz.yzoa.adapter.MineListGroupAdapter;
import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.listener.ApiSerivceDataListener;
import com.yz.yzoa.model.QueryByUser;
import com.yz.yzoa.model.StorageEnum;
import com.yz.yzoa.model.WebItemBean;
import com.yz.yzoa.retrofit.ApiServiceManager;
import com.yz.yzoa.glide.RoundCornerTransform;
import com.yz.yzoa.ui.CircleRoundDrawable;
import com.yz.yzoa.ui.StatusBarHeightView;
import com.yz.yzoa.ui.pulltozoomview.PullToZoomBase;
import com.yz.yzoa.ui.pulltozoomview.PullToZoomScrollView;
import com.yz.yzoa.util.ScreenUtils;
import com.yz.yzoa.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.disposables.Disposable;

public class MineFragment2 extends MenuBadgeFragment {

    /***************************************顶部样式相关值***************************************/
    //沉浸式顶部
    private StatusBarHeightView statusBarView;
    // 右侧刷新按钮
    private ImageView toolbarRightIcon;

    /*****************************************顶部相关view*****************************************/
    private PullToZoomScrollView scrollView;
    /**
     * Takes a list of group items, each of whose son modules is shown as one block; rebuilt
     * through updateMenuAdapter.
     */
    private MineListGroupAdapter groupAdapter;
    private ImageView headImage;
    private TextView nameText;
    private TextView deptText;
    private LinearLayout deptLayout;

    /*****************************************滑动相关监听*****************************************/
    //是否加载过数据
    private boolean dataLoaded = false;
    //当前页面是否隐藏
    private boolean hidden = true;
    //下拉达到刷新位置标识
    private boolean pullReachedLimit = false;

    /**
     * Defaults are replaced with pixel dimensions in initView; initListener reads both fields, so
     * initView must run first or the fade and pull thresholds use these defaults.
     */
    private int headerHeight = 178;
    private int arcHeight = 30;

    @Override
    public void initView() {
        //设置沉浸式
        this.statusBarView = this.rootView.findViewById(R.id.status_bar_height_view);

        //工具栏相关
        this.menuIcon = this.rootView.findViewById(R.id.toolbar_left_iv);
        this.badgeView = this.rootView.findViewById(R.id.toolbar_left_tv_read);
        this.toolbarRightIcon = this.rootView.findViewById(R.id.toolbar_right_iv);
        this.toolbarRightIcon.setImageResource(R.drawable.icon_refresh);
        this.toolbarRightIcon.setAlpha(0f);

        //列表相关
        this.scrollView = this.rootView.findViewById(R.id.scroll_view);
        // The list lives inside the zoom view's content view, so it scrolls with the header
        // instead of by itself.
        RecyclerView recyclerview = (RecyclerView) this.scrollView.getContentView().findViewById(R.id.recycler_view);
        this.groupAdapter = new MineListGroupAdapter(this.getContext());
        recyclerview.setAdapter(this.groupAdapter);
        //禁止滑动
        recyclerview.setNestedScrollingEnabled(false);
        //设置布局为ListView的布局
        recyclerview.setLayoutManager(new LinearLayoutManager(this.getContext()));

        //头部区域相关
        int width = ScreenUtils.getScreenWidth(this.getContext());
        // getDimension returns pixels as a float; the cast drops the fraction.
        this.headerHeight = (int) this.activity.getResources().getDimension(R.dimen.dp_220);
        this.arcHeight = (int) this.getContext().getResources().getDimension(R.dimen.mine_head_arc_height);
        // The header spans the full screen width and starts at headerHeight, the base height that
        // the pull thresholds below are measured against.
        this.scrollView.setHeaderViewSize(width, this.headerHeight);
        View headerView = this.scrollView.getHeaderView();
        this.headImage = headerView.findViewById(R.id.iv_head);
        this.nameText = headerView.findViewById(R.id.tv_name);
        this.deptText = headerView.findViewById(R.id.tv_dept);
        this.deptLayout = headerView.findViewById(R.id.ll_dept);

        //让headview获取焦点，便于滑动列表
        headerView.setFocusable(true);
        headerView.setFocusableInTouchMode(true);
        headerView.requestFocus();

        // Style 0 pairs the light icon with the transparent bar at the top; setBadgeCount then
        // re-applies the stored count now that menuIcon and badgeView are bound.
        this.iconStyle = 0;
        this.setBadgeCount(this.badgeCount);
    }

    @Override
    public void initListener() {
        //工具栏左侧按钮
        this.rootView.findViewById(R.id.rl_toolbar_left).setOnClickListener(v -> MineFragment2.onToolbarLeftClick(v));
        this.groupAdapter.setOnModuleClickListener(this::onWebItemClick);

        // Scroll distance over which the status bar goes from transparent to opaque, e.g.
        // headerHeight 660 px and arcHeight 90 px give 570 px.
        int fadeHeight = this.headerHeight - this.arcHeight;
        if (this.scrollView.getPullRootView() != null) {
            this.scrollView.getPullRootView().setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) ->
                    updateToolbarAlpha(fadeHeight, v, scrollX, scrollY, oldScrollX, oldScrollY)
            );
        }

        //滑动监听
        this.scrollView.setOnPullZoomListener(new PullToZoomBase.OnPullZoomListener() {
            // Both values are fixed when the listener is built, e.g. headerHeight 600 gives
            // deviation 300 and transitionPoint 900.
            int deviation = headerHeight / 2;
            int transitionPoint = headerHeight + deviation;

            @Override
            public void onPullZooming(int scrollValue) {
                try {
                    // scope stays negative until the stretched header reaches transitionPoint,
                    // which is when a release will refresh.
                    int scope = scrollView.getHeaderView().getHeight() - transitionPoint;
                    pullReachedLimit = scope >= 0;
                    if (toolbarRightIcon != null) {
                        // With headerHeight 600, a 600 px header gives alpha 0, 750 gives 0.5 and
                        // 900 gives 1, so the icon fades in and turns one full circle as the pull
                        // nears the limit.
                        float alpha = (float) scope / deviation + 1.0F;
                        toolbarRightIcon.setAlpha(alpha);
                        toolbarRightIcon.setRotation(alpha * 360);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPullZoomEnd() {
                // Only a release past the limit refreshes; the icon starts spinning at once and
                // the reload follows 500 ms later.
                if (pullReachedLimit) {
                    showRefreshIndicator();
                    handler.postDelayed(() -> reloadHeaderData(), 500);
                } else {
                    toolbarRightIcon.setAlpha(0f);
                }
            }

            // Reloads without the progress dialog because the spinning toolbar icon already shows
            // progress.
            private void reloadHeaderData() {
                MineFragment2.this.loadData(false);
                MineFragment2.this.refreshUserInfo();
            }
        });

    }

    /**
     * Reads no fragment state, so it can be static; it sends the drawer broadcast with true
     * through the application's notify manager.
     */
    private static void onToolbarLeftClick(View v) {
        MyApplicationLike.instance.getNotifyManager().sendDrawerBroadcast(true);
    }


    /**
     * 点击监听
     */
    private void onWebItemClick(WebItemBean item) {
        try {
            // The module URL is handed to handleAppKey; any exception is only printed, so the
            // click then has no visible effect.
            this.handleAppKey(item.getModuUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 随列表高度变化改变顶部样式
     */
    private void updateToolbarAlpha(int fadeHeight, NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int olScrollY) {
        try {
            // At the top the bar is fully transparent and the light icon is used; the count
            // variant of each icon is chosen whenever badgeCount is above zero.
            if (scrollY <= 0) {
                this.menuIcon.setImageResource(this.badgeCount <= 0 ? R.drawable.icon_menu : R.drawable.icon_menu_count);
                this.statusBarView.setBackgroundColor(Color.argb(0, 255, 255, 255));
                this.iconStyle = 0;
            } else if (scrollY < fadeHeight) {
                //过度区域
                this.statusBarView.setBackgroundColor(Color.argb((int) ((float) scrollY / fadeHeight * 255), 255, 255, 255));
                // The icon switches to the dark variant at half of fadeHeight, while the bar is
                // about half opaque.
                if (scrollY < fadeHeight / 2) {
                    this.menuIcon.setImageResource(this.badgeCount <= 0 ? R.drawable.icon_menu : R.drawable.icon_menu_count);
                    this.iconStyle = 0;
                } else {
                    this.menuIcon.setImageResource(this.badgeCount <= 0 ? R.drawable.icon_menu_black : R.drawable.icon_menu_count_black);
                    this.iconStyle = 1;
                }
            } else {
                // Past fadeHeight the bar stays opaque white with the dark icon.
                this.menuIcon.setImageResource(this.badgeCount <= 0 ? R.drawable.icon_menu_black : R.drawable.icon_menu_count_black);
                this.statusBarView.setBackgroundColor(Color.argb(255, 255, 255, 255));
                this.iconStyle = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the user saved under the Hawk key "queryByUser"; with nothing saved, null reaches
     * bindUserInfo, which then leaves the header untouched.
     */
    @Override
    public void initData() {
        //存储的用户信息
        this.bindUserInfo(com.orhanobut.hawk.Hawk.get("queryByUser", null));
    }

    /**
     * 根据界面是否显示，加载数据
     */
    @Override
    public void onResume() {
        super.onResume();
        // Both onResume and onHiddenChanged route through loadDataOnce, so whichever first finds
        // the fragment visible triggers the initial load.
        this.loadDataOnce();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        this.loadDataOnce();
    }

    private void loadDataOnce() {
        // dataLoaded is set as soon as the request starts, not on success, so a failed first load
        // is not retried on later visibility changes; later loads come from the pull gesture or
        // onDataLoaded.
        if (!this.dataLoaded && !this.isHidden()) {
            //显示加载对话框
            this.loadData(true);
            this.dataLoaded = true;
        }
    }

    /**
     * 绑定用户信息
     */
    private void bindUserInfo(QueryByUser userResult) {
        if (userResult != null) {
            try {
                RoundCornerTransform mRoundCornerTransform;
                // Both sizes are in pixels; the fallback drawable is a square of new_size with
                // corner radius new_size / 2, which draws a circle.
                int  radius = (int) this.activity.getResources().getDimension(R.dimen.mine_head_new_size_radius);
                int new_size = (int) this.activity.getResources().getDimension(R.dimen.mine_head_new_size);
                final CircleRoundDrawable defaultDrawable = new CircleRoundDrawable(this.activity, R.drawable.icon_user_head, new_size, new_size, new_size / 2);
                mRoundCornerTransform = new RoundCornerTransform(radius);
                // The image URL is the stored "baseUrl" value followed by the user's image path.
                com.bumptech.glide.Glide.with(this)
                        .load(com.orhanobut.hawk.Hawk.get("baseUrl", "") + userResult.getUserImage())
                        .apply(new com.bumptech.glide.request.RequestOptions().fitCenter().transform(mRoundCornerTransform))
                        .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object o, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                                headImage.setImageDrawable(defaultDrawable);
                                // Returning true tells Glide the listener handled the result, so
                                // Glide does not set the target itself; the listener sets the
                                // fallback on failure and the loaded drawable on success.
                                return true;
                            }

                            @Override
                            public boolean onResourceReady(Drawable drawable, Object o, com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                headImage.setImageDrawable(drawable);
                                return true;
                            }
                        }).into(this.headImage);
                // A missing name leaves the name text blank rather than keeping the previous
                // user's name.
                String userName = "";
                if (!TextUtils.isEmpty(userResult.getAppUNM())) {
                    userName = userResult.getAppUNM();
                }
                this.nameText.setText(userName);
                // The whole department row is hidden when the department is empty.
                if (TextUtils.isEmpty(userResult.getAppDepM())) {
                    this.deptLayout.setVisibility(View.GONE);
                } else {
                    this.deptLayout.setVisibility(View.VISIBLE);
                    this.deptText.setText(userResult.getAppDepM());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 加载菜单数据
     */
    public void loadData(boolean isShowProgressDialog) {
        // Only the first load shows the dialog; refreshes pass false and rely on the spinning
        // icon.
        if (isShowProgressDialog) {
            this.showLoading(getResources().getString(R.string.loading_get_data));
        }
        ApiServiceManager.getModuleListByGroup((code, message, data) -> this.onModuleListResult(code, message, data));
    }

    /**
     * 数据返回监听
     */
    private void onModuleListResult(int code, String message, List<WebItemBean> modules) {
        // The list is posted before the code is checked, so a failed call still rebuilds it; null
        // modules then leave only the bottom group.
        this.hideLoading();
        this.hideRefreshIndicator();
        this.postMenuData(this.buildMenuList(modules));
        if (code != 0) {
            // 401 asks the activity to prompt for login again; any other non-zero code shows the
            // server message as a toast.
            if (code == 401) {
                activity.showReloginPrompt();
            } else {
                ToastUtil.showToast(message);
            }
        }
    }

    public void refreshUserInfo() {
        ApiServiceManager.queryUserInfo(new ApiSerivceDataListener() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onResult(int code, String message, Object data) {
                // The untyped result is cast here so handleResult works with QueryByUser.
                this.handleResult(code, message, (QueryByUser) data);
            }

            public void handleResult(int code, String message, QueryByUser data) {
                // Non-zero codes other than 401 are dropped silently and the header keeps its
                // current data.
                if (code != 0) {
                    if (code == 401) {
                        MineFragment2.this.activity.showReloginPrompt();
                    }
                } else {
                    // The view update is posted through the fragment's handler rather than run
                    // inside the callback.
                    handler.post(() -> updateUserInfo(data));
                }
            }

            // Binds the header first, then sends the user-info broadcast, then registers the user
            // info into local storage for the web view of the base URL.
            private void updateUserInfo(QueryByUser queryByUser) {
                //绑定用户信息
                MineFragment2.this.bindUserInfo(queryByUser);
                //刷新系统通知
                MyApplicationLike.instance.getNotifyManager().sendUpdateUserInfoBroadcast();
                //更新本地存储的用户信息
                MyApplicationLike.instance.registerLocalstorage(MyApplicationLike.instance.getWebViewManager().getWebView(MyApplicationLike.instance.getWebViewManager().getBaseUrl()), StorageEnum.USERINFO, null);
            }

        });
    }

    /**
     * List<WebItemBean>结构改变
     *
     * @param allMenuData 原菜单数据
     * @return 菜单数据
     */
    private List<WebItemBean> buildMenuList(List<WebItemBean> allMenuData) {
        // Example: [A with sons [a1, a2], b, c] flattens to [[a1, a2], [b, c]], is reversed to
        // [[b, c], [a1, a2]], then gets the bottom group appended.
        List<WebItemBean> result = new ArrayList<>();
        try {
            if (allMenuData != null) {
                List<WebItemBean> allData = new ArrayList<>();
                this.flattenModules(allData, allMenuData);
                // Only the order of groups is reversed; entries inside each group keep their
                // server order.
                Collections.reverse(allData);
                result.addAll(allData);
            }
            // The bottom group is added even for a null list; if an exception is thrown, whatever
            // was built so far is returned.
            result.add(this.createBottomItems());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 底部独立列表数据
     */
    private WebItemBean createBottomItems() {
        // A bare container whose son modules form the last block of the list.
        WebItemBean bottomItems = new WebItemBean();
        List<WebItemBean> singleOpen = new ArrayList<>();
        // Three fixed entries in the order feedback, settings, logout, each titled from string
        // resources.
        WebItemBean feedback = new WebItemBean(String.valueOf(System.currentTimeMillis()), getString(R.string.feedback), "#ffffff,login_yjfk.png", "appkey-feedbackBtn#weixinkey-feedbackBtn#dingdingkey-feedbackBtn");
        WebItemBean settingBean = new WebItemBean(String.valueOf(System.currentTimeMillis()), getString(R.string.setting), "#ffffff,login_setting.png", "appkey-settingBtn#weixinkey-settingBtn#dingdingkey-settingBtn");
        WebItemBean loginoutBean = new WebItemBean(String.valueOf(System.currentTimeMillis()), getString(R.string.login_out), "#ffffff,login_exit.png", "appkey-exitBtn#weixinkey-exitBtn#dingdingkey-exitBtn");
        singleOpen.add(feedback);
        singleOpen.add(settingBean);
        singleOpen.add(loginoutBean);
        bottomItems.setSonModule(singleOpen);
        return bottomItems;
    }

    /**
     * List<WebItemBean>结构改变
     */
    private void flattenModules(List<WebItemBean> result, List<WebItemBean> modules) {
        // Recursive: a module with non-empty son modules is replaced by the groups built from its
        // children, while leaf siblings at one level are gathered into one wrapper added after
        // their siblings' groups.
        try {
            List<WebItemBean> closeModules = new ArrayList<>();
            for (WebItemBean module : modules) {
                // Null entries are skipped, and a module with an empty son list counts as a leaf.
                if (module == null) {
                    continue;
                }
                if (module.getSonModule() != null && !module.getSonModule().isEmpty()) {
                    this.flattenModules(result, module.getSonModule());
                } else {
                    closeModules.add(module);
                }
            }
            if (!closeModules.isEmpty()) {
                WebItemBean singleOpen = new WebItemBean();
                singleOpen.setSonModule(closeModules);
                result.add(singleOpen);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 菜单数据更新
     *
     * @param menuData 原菜单数据
     */
    private void postMenuData(List<WebItemBean> menuData) {
        // Adapter changes always go through the handler, whichever thread delivered the data.
        this.handler.post(() -> this.updateMenuAdapter(menuData));
    }

    /**
     * 更新菜单数据
     */
    private void updateMenuAdapter(List menuData) {
        try {
            if (this.groupAdapter != null) {
                // setNewData alone is followed by notifyDataSetChanged so the whole list redraws.
                this.groupAdapter.setNewData(menuData);
                this.groupAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDataLoaded(Object data) {
        try {
            // Reloads the menu with the spinning icon instead of the dialog; hideRefreshIndicator
            // in the result callback stops it again.
            this.showRefreshIndicator();
            this.loadData(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下拉动画
     */
    private void showRefreshIndicator() {
        try {
            this.handler.post(() -> startRefreshAnimation());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startRefreshAnimation() {
        // The icon is forced fully visible because the pull may have left it partly faded.
        this.toolbarRightIcon.setAlpha(1f);
        Animation animation = AnimationUtils.loadAnimation(this.activity, R.anim.loading_dialog_progressbar_anim);
        this.toolbarRightIcon.startAnimation(animation);
    }

    /**
     * 下拉动画消失
     */
    private void hideRefreshIndicator() {
        try {
            // The 500 ms delay keeps the spin visible briefly even when the response arrives at
            // once.
            this.handler.postDelayed(() -> this.stopRefreshAnimation(), 500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopRefreshAnimation() {
        this.toolbarRightIcon.clearAnimation();
        this.toolbarRightIcon.setAlpha(0f);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine_new_two;
    }

    @Override
    public boolean hideBadgeWhenEmpty() {
        return true;
    }
}
