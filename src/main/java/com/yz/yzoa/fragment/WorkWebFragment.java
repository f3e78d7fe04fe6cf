/*
 * Shows the work page in a web view under a toolbar whose title follows the page title and whose
 * right icon reloads the page with a spinning animation.
 */
package com.yz.yzoa.fragment;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.yz.yzoa.R;
import com.yz.yzoa.application.MyApplicationLike;

/**
 * 描述：work fragment
 */
public class WorkWebFragment extends BaseWebFragment {

    private TextView titleView;
    private ImageView refreshIcon;
    private boolean loaded = false;
    /**
     * Updated by onHiddenChanged with the fragment's shown or hidden state.
     */
    private boolean hidden = true;

    @Override
    public void initView() {
        rootView.findViewById(R.id.toolbar_left_layout).setVisibility(View.GONE);
        titleView = rootView.findViewById(R.id.toolbar_title_tv);
        refreshIcon = rootView.findViewById(R.id.toolbar_right_iv);
        refreshIcon.setImageResource(R.drawable.icon_refresh);
        refreshIcon.setVisibility(View.GONE);
        // The web view must be found here, before initData calls initWebView.
        webView = rootView.findViewById(R.id.wv);
    }

    @Override
    public void initListener() {
        refreshIcon.setOnClickListener(view -> {
            onRefreshClick(view);
        });
    }

    private void onRefreshClick(View view) {
        //刷新图标
        startRefreshAnimation();
        reloadWebView();
    }

    @Override
    public void initData() {
        // Page URL is the manager's base URL plus the login page path with showTabName=1; it must
        // be set before initWebView reads it.
        url = MyApplicationLike.instance.getWebViewManager().getBaseUrl() + "OAPlus/view/login/login.html?showTabName=1";
        initWebView();//加载页面
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_work;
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

    /**
     * 标题栏
     *
     * @param result
     */
    @Override
    public void onTitleChanged(String title) {
        titleView.setText(title);
    }

    /**
     * 刷新图标动画
     */
    private void startRefreshAnimation() {
        try {
            handler.post(() -> {
                playLoadingAnimation();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playLoadingAnimation() {
        // Loads the animation anew on each click and runs it on the refresh icon.
        Animation operatingAnim = AnimationUtils.loadAnimation(activity, R.anim.loading_webview_anim);
        refreshIcon.startAnimation(operatingAnim);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
