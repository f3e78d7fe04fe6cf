/*
 * Hosts the "mine" tab as a web page: initData builds the page URL from the WebViewManager base
 * URL with showTabName=3 and starts the inherited WebView, whose page title then becomes the
 * toolbar title. A refresh icon plays a loading animation and then reloads the WebView. The icon
 * starts hidden.
 */
package com.yz.yzoa.fragment;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.yz.yzoa.R;
import com.yz.yzoa.application.MyApplicationLike;

public class MineWebFragment extends BaseWebFragment {
	private boolean loading = false;

	private TextView titleView;
	private ImageView refreshView;

	private boolean hidden = true;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_mine;
	}


	@Override
	public void initView() {
		rootView.findViewById(R.id.toolbar_left_layout).setVisibility(View.GONE);
		titleView = rootView.findViewById(R.id.toolbar_title_tv);
		refreshView = rootView.findViewById(R.id.toolbar_right_iv);
		refreshView.setImageResource(R.drawable.icon_refresh);
		// The refresh icon starts GONE, so onRefreshClick runs only once something makes it
		// visible.
		refreshView.setVisibility(View.GONE);
		webView = rootView.findViewById(R.id.wv);
	}


	@Override
	public void initListener() {
		refreshView.setOnClickListener(this::onRefreshClick);
	}


	private void onRefreshClick(View view) {
		// The animation is posted through handler before the reload call returns.
		postLoadingAnimation();
		reloadWebView();
	}

	@Override
	public void initData() {
		// The URL must be set before initWebView runs.
		url = MyApplicationLike.instance.getWebViewManager().getBaseUrl() + "OAPlus/view/login/login.html?showTabName=3";
		initWebView();
	}

	@Override
	public void onTitleChanged(String title){
		// Keeps the toolbar title in step with the loaded page's title.
		titleView.setText(title);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		this.hidden = hidden;
	}


	private void postLoadingAnimation() {
		try {
			handler.post(this::playLoadingAnimation);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 刷新按钮动画
	 */
	private void playLoadingAnimation() {
		Animation loadingAnimation = AnimationUtils.loadAnimation(activity, R.anim.loading_webview_anim);
		refreshView.startAnimation(loadingAnimation);
	}
}
