/*
 * Shows the "mine" tab: a header bound from the user cached under the Hawk key "queryByUser", and
 * a grouped module menu. Menus load once, with a loading overlay, the first time the tab is
 * resumed or unhidden while visible. Pull-to-refresh reloads the menus without the overlay and
 * re-queries the user, which rebinds the header and broadcasts the change. Server menus are
 * flattened into groups of leaf items and reversed, then a fixed group of feedback, settings and
 * exit entries is appended, and the result is posted to the adapter through handler. In this file,
 * code 0 means success and 401 triggers a re-login prompt.
 */
package com.yz.yzoa.fragment;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.yz.yzoa.R;
import com.yz.yzoa.adapter.MineListGroupAdapter;
import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.glide.RoundCornerTransform;
import com.yz.yzoa.listener.ApiSerivceDataListener;
import com.yz.yzoa.model.QueryByUser;
import com.yz.yzoa.model.StorageEnum;
import com.yz.yzoa.model.WebItemBean;
import com.yz.yzoa.retrofit.ApiServiceManager;
import com.yz.yzoa.ui.CircleRoundDrawable;
import com.yz.yzoa.ui.MySwipeRefreshLayout;
import com.yz.yzoa.util.ToastUtil;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MineFragment extends BaseFragment {
	private MySwipeRefreshLayout refreshLayout;
	private MineListGroupAdapter menuAdapter;
	private ImageView headView;
	private TextView nameView;
	private TextView deptView;

	/**
	 * Makes sure the automatic menu load runs only once; later loads come from pull-to-refresh.
	 */
	private boolean loaded = false;
	private boolean hidden = true;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_mine_new;
	}

	@Override
	public void initView() {
		// INVISIBLE keeps the left icon's space in the toolbar, while the right area is removed
		// entirely.
		rootView.findViewById(R.id.toolbar_left_iv).setVisibility(View.INVISIBLE);
		rootView.findViewById(R.id.rl_toolbar_right).setVisibility(View.GONE);
		((TextView)rootView.findViewById(R.id.toolbar_title_tv)).setText(R.string.mine);
		refreshLayout = rootView.findViewById(R.id.layout_srl);

		RecyclerView recyclerView = rootView.findViewById(R.id.mRecyclerView);

		menuAdapter = new MineListGroupAdapter(getContext(),false);

		recyclerView.setAdapter(menuAdapter);
		recyclerView.setNestedScrollingEnabled(false);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		recyclerView.setLayoutManager(layoutManager);

		headView = rootView.findViewById(R.id.iv_head);
		nameView = rootView.findViewById(R.id.tv_name);
		deptView = rootView.findViewById(R.id.tv_dept);
	}

	@Override
	public void initData() {
		// The header is filled from the cached user before any network call. Nothing is bound if
		// the cache is empty.
		bindUserInfo(com.orhanobut.hawk.Hawk.get("queryByUser",null));
	}

	@Override
	public void initListener() {
		menuAdapter.setOnModuleClickListener(this::openModule);
		refreshLayout.setOnRefreshListener(this::reloadData);
	}

	/**
	 * @param bean
	 * 点击菜单，打开网页地址
	 */
	private void openModule(WebItemBean bean) {
		try {
			// The module's moduUrl is passed to the inherited handleAppKey. Any exception is only
			// printed.
			handleAppKey(bean.getModuUrl());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 重新加载列表页
	 */
	private void reloadData() {
		// No overlay is shown here because the swipe spinner already indicates the refresh.
		loadMenus(false);

		refreshUserInfo();
	}

	@Override
	public void onResume() {
		super.onResume();
		loadMenusWhenVisible();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		this.hidden = hidden;

		loadMenusWhenVisible();
	}

	private void loadMenusWhenVisible() {
		if (!loaded && !isHidden()) {
			loadMenus(true);
			loaded = true;
		}
	}

	/**
	 * 若存在用户数据，则更新视图
	 */
	private void bindUserInfo(QueryByUser queryByUser) {
		try {
			if (queryByUser !=null) {
				int cornerRadius = (int) activity.getResources().getDimension(R.dimen.mine_head_new_size_radius);
				int imageSize = (int) activity.getResources().getDimension(R.dimen.mine_head_new_size);

				// The fallback head is the default icon drawn with radius imageSize/2, which makes
				// it a full circle.
				CircleRoundDrawable circleRoundDrawable = new CircleRoundDrawable(activity,R.drawable.icon_user_head,imageSize,imageSize,imageSize/2);
				// The image URL is the cached base URL concatenated with the user's image path. If
				// no base URL is cached, the path is used alone.
				String imageAddress = com.orhanobut.hawk.Hawk.get("baseUrl", "")+queryByUser.getUserImage();
				//加载头像，失败时显示默认圆形头像
				Glide.with(this)
						.load(imageAddress)
						.apply(new RequestOptions().fitCenter()
								.transform(new RoundCornerTransform( cornerRadius))
						)
						.listener(new RequestListener<Drawable>() {
							@Override
							public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
								headView.setImageDrawable(circleRoundDrawable);
								return true;
							}

							@Override
							public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
								headView.setImageDrawable(resource);
								return true;
							}
						})
						.into(headView);

				String username = "";
				if (!TextUtils.isEmpty(queryByUser.getAppUNM())) {
					username = queryByUser.getAppUNM();
				}
				nameView.setText(username);

				// An empty department leaves whatever text deptView already shows.
				if (!TextUtils.isEmpty(queryByUser.getAppDepM())) {
					deptView.setText(queryByUser.getAppDepM());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param showLoading
	 * 加载菜单列表数据
	 */
	public void loadMenus(boolean showLoading) {
		if (showLoading) {
			showLoading(getResources().getString(R.string.loading_get_data));//初始化loadingview提示内容
		}

		// In test mode the menus come from a fixed mock URL; otherwise they come grouped from the
		// regular API. Both replies end in onMenusReceived.
		if (MyApplicationLike.instance.showTestMode()) {
			ApiServiceManager.getModuleListByType("https://mock-api.example/app/api/login/getMyModules", this::onMenusLoadedForTest);
		} else {
			ApiServiceManager.getModuleListByGroup(this::onMenusLoaded);
		}
	}

	/**
	 * @param code
	 * @param msg
	 * @param menuList
	 * 测试环境我的页面加载
	 */
	private void onMenusLoadedForTest(int code, String msg, List menuList) {
		onMenusReceived(code,msg,menuList);
	}


	/**
	 * @param code
	 * @param msg
	 * @param menuList
	 * 生产环境我的页面加载
	 */
	private void onMenusLoaded(int code, String msg, List menuList) {
		onMenusReceived(code,msg,menuList);
	}

	private void onMenusReceived(int code, String msg, List<WebItemBean> menuList) {
		try {
			hideLoading();

			// The list is built and posted before the code is checked. On an error with a null
			// list, only the fixed feedback, settings and exit group appears.
			List menus = buildMenuList(menuList);
			postMenus(menus);

			//异常情况处理渲染
			if (code != 0) {
				if (code == 401) {
					// 登录失效
					activity.showReloginPrompt();
				} else {
					ToastUtil.showToast(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取用户信息，更新视图和本地储存
	 */
	public void refreshUserInfo() {
		//更新用户个人信息
		ApiServiceManager.queryUserInfo(new ApiSerivceDataListener() {

			@Override
			public void onSubscribe(Disposable d) {

			}

			@Override
			public void onResult(int code, String msg, Object data) {
				handleUserInfo(code,msg, (QueryByUser)data);
			}

			public void handleUserInfo(int code, String msg, QueryByUser queryByUser) {
				// Code 0 is success here. Other failures apart from 401 are dropped silently.
				if (code == 0) {
					//返回数据解析
					handler.post(()->updateUserInfo(queryByUser));
				} else {
					if (code == 401) {
						// 登录失效
						activity.showReloginPrompt();
					}
				}
			}

			/**
			 * @param queryByUser
			 * 更新用户信息展示视图
			 * 写入localstorage
			 */
			private void updateUserInfo(QueryByUser queryByUser) {
				//更新mine fragment个人头像和数据
				bindUserInfo(queryByUser);

				// After rebinding the header, other screens are told the user info changed.
				MyApplicationLike.instance.getNotifyManager().sendUpdateUserInfoBroadcast();

				//写入userinfo数据
				MyApplicationLike.instance.registerLocalstorage(
						MyApplicationLike.instance.getWebViewManager().getWebView(MyApplicationLike.instance.getWebViewManager().getBaseUrl())
						, StorageEnum.USERINFO, null);
			}
		});
	}


	/**
	 * For example, a server list [A{a1,a2}, b, C{c1}] flattens to [{a1,a2}, {c1}, {b}], reverses
	 * to [{b}, {c1}, {a1,a2}], and then gets the fixed group appended.
	 */
	private List<WebItemBean> buildMenuList(List<WebItemBean> menuList) {
		List list = new ArrayList();

		try {
			if(menuList != null) {
				List<WebItemBean> flatMenus = new ArrayList<>();
				//将多层级菜单铺开到同一层级
				flattenModules(flatMenus,menuList);
				//反转列表
				Collections.reverse(flatMenus);
				list.addAll(flatMenus);
			}

			//添加反馈、设置、退出功能菜单
			WebItemBean moreMenus = createMoreMenus();
			// The fixed group is appended even when menuList is null.
			list.add(moreMenus);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	private WebItemBean createMoreMenus() {
		WebItemBean webItemBean = new WebItemBean();

		List<WebItemBean> sonMenuList = new ArrayList<>();
		boolean isTestMode = MyApplicationLike.instance.showTestMode();
		// Each icon string is "#ffffff," followed by a file name, and test mode picks the "_1"
		// variant. The last argument joins three keys with '#'.
		WebItemBean feedbackModule = new WebItemBean(
				String.valueOf(System.currentTimeMillis())
				, getString(R.string.feedback)
				, "#ffffff,".concat(isTestMode ? "login_yjfk_1.png" : "login_yjfk.png")
				, "appkey-feedbackBtn#weixinkey-feedbackBtn#dingdingkey-feedbackBtn");
		WebItemBean settingModule = new WebItemBean(
				String.valueOf(System.currentTimeMillis())
				, getString(R.string.setting)
				, "#ffffff,".concat(isTestMode ? "login_setting_1.png" : "login_setting.png")
				, "appkey-settingBtn#weixinkey-settingBtn#dingdingkey-settingBtn");
		WebItemBean exitModule = new WebItemBean(
				String.valueOf(System.currentTimeMillis())
				, getString(R.string.login_out)
				, "#ffffff,".concat(isTestMode ? "login_exit_1.png" : "login_exit.png")
				, "appkey-exitBtn#weixinkey-exitBtn#dingdingkey-exitBtn");

		sonMenuList.add(feedbackModule);
		sonMenuList.add(settingModule);
		sonMenuList.add(exitModule);

		webItemBean.setSonModule(sonMenuList);

		return webItemBean;
	}

	/**
	 * @param result
	 * @param modules
	 * 将多级列表菜单平铺至同层级菜单
	 */
	private void flattenModules(List<WebItemBean> result,List<WebItemBean> modules) {
		try {
			List<WebItemBean> subList = new ArrayList<>();

			for (WebItemBean item:modules) {
				if (item == null) continue;

				List<WebItemBean> sonModule = item.getSonModule();
				if (sonModule!=null && !sonModule.isEmpty()) {
					// Nested groups are flattened first, so the group of this level's own leaf
					// items lands after all of them.
					flattenModules(result,sonModule);
				} else {
					subList.add(item);
				}
			}

			// Leaf items at one level are gathered into a single new group. A level with no leaves
			// adds no group.
			if (!subList.isEmpty()) {
				WebItemBean webItemBean = new WebItemBean();
				webItemBean.setSonModule(subList);
				result.add(webItemBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void postMenus(List<WebItemBean> menuList) {
		handler.post(()->showMenus(menuList));
	}

	private void showMenus(List menuList) {
		try {
			// Stops the spinner on every load, whether it was started by pull-to-refresh or not.
			if (refreshLayout!=null) {
				refreshLayout.setRefreshing(false);
			}

			if (menuAdapter!=null) {
				// setNewData replaces the whole list, so an earlier load is never mixed with this
				// one.
				menuAdapter.setNewData(menuList);
				menuAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
