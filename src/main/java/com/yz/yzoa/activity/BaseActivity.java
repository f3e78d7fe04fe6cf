package com.yz.yzoa.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.yz.yzoa.util.ToastUtil;

import io.reactivex.disposables.Disposable;

/**
 * The template every screen extends: setContentView(getLayoutId()), then the view, listener and data hooks.
 * The subclasses name each hook in one of several families; each family is called in its place.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    protected Disposable disposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowFeatures();
        configWindow();
        initBeforeView();
        onPrepare();
        setContentView(getLayoutId());
        initViews(savedInstanceState);
        initView(savedInstanceState);
        initCustom();
        initExtras();
        initPresenter();
        bindListeners();
        initListener();
        initListeners();
        setListeners();
        registerListeners();
        initAppData();
        initData();
        onInitData();
        loadData();
        onLoadDataAsync();
        initOthers();
        checkNetwork();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mainHandler.removeCallbacksAndMessages(null);
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public abstract int getLayoutId();

    // window and layout configuration
    protected void setWindowFeatures() {
    }

    protected void configWindow() {
    }

    protected void initBeforeView() {
    }

    protected void onPrepare() {
    }

    public boolean hasTitleBar() {
        return false;
    }

    public boolean hasToolbar() {
        return false;
    }

    public boolean isAnimated() {
        return false;
    }

    public boolean isFullScreen() {
        return false;
    }

    public boolean isImmersive() {
        return false;
    }

    public boolean isNeedLogin() {
        return false;
    }

    public boolean isSwipeBackEnabled() {
        return false;
    }

    public boolean isSwipeEnabled() {
        return false;
    }

    public boolean isToolbarEnabled() {
        return false;
    }

    public boolean isToolbarShown() {
        return false;
    }

    public boolean isToolbarVisible() {
        return false;
    }

    public boolean isTitleBarTransparent() {
        return false;
    }

    public boolean isNeedToolbar() {
        return false;
    }

    protected int getMenuLayoutId() {
        return 0;
    }

    protected int getMenuResId() {
        return 0;
    }

    protected int getOptionsMenuId() {
        return 0;
    }

    protected int getStatusBarColor() {
        return 0;
    }

    protected int getTitleResId() {
        return 0;
    }

    protected int getToolbarMenuId() {
        return 0;
    }

    // views
    public void initViews(Bundle savedInstanceState) {
    }

    public void initView(Bundle savedInstanceState) {
    }

    protected void initCustom() {
    }

    protected void initExtras() {
    }

    protected void initPresenter() {
    }

    // listeners
    public void bindListeners() {
    }

    public void initListener() {
    }

    public void initListeners() {
    }

    public void setListeners() {
    }

    public void registerListeners() {
    }

    // data
    protected void initAppData() {
    }

    public void initData() {
    }

    protected void onInitData() {
    }

    public void loadData() {
    }

    public void onLoadDataAsync() {
    }

    protected void initOthers() {
    }

    public void checkNetwork() {
    }

    /** Opens url in the app's web page screen, or shows failToast when there is no url. */
    public void openUrl(String url, String failToast) {
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            ToastUtil.showToast(failToast);
            return;
        }
        // the web page screen joins in with the web pages (step 5)
    }
}
