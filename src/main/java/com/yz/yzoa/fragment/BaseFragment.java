/*
 * Base for the app's fragments. onCreateView inflates the subclass layout, then runs initView,
 * creates the loading dialog, and calls initListener and initData in that order, so all three
 * hooks can use rootView. Show and hide requests for the loading dialog are posted through a
 * main-looper handler, so worker threads can call them. The single tracked Disposable is disposed
 * whenever the dialog is dismissed or the view is destroyed. Work-module items go either to a web
 * page, to the native coordination screen, or to a fixed set of app-key actions.
 */
package com.yz.yzoa.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.yz.yzoa.R;
import com.yz.yzoa.activity.BaseActivity;
import com.yz.yzoa.activity.FeedbackActivity;
import com.yz.yzoa.activity.FileListActivity;
import com.yz.yzoa.activity.SettingActivity;
import com.yz.yzoa.activity.WebViewCommonActivity;
import com.yz.yzoa.activity.web.InitiateCoordinationActivity;
import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.dialog.ProgressDialog;
import com.yz.yzoa.model.WebItemBean;
import com.yz.yzoa.util.ToastUtil;

import io.reactivex.disposables.Disposable;

public abstract class BaseFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach, so it is null outside that window. The cast means a
     * host activity that is not a BaseActivity fails at attach time.
     */
    protected BaseActivity activity;
    protected View rootView;

    /**
     * Created only while null, so one dialog serves the fragment instance across view recreation.
     */
    private ProgressDialog loadingDialog;
    /**
     * Every lambda posted here runs on the UI thread. onDestroyView drops all of its pending
     * messages.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Subclasses store their in-flight request here. cancelRequest disposes it, and only this one
     * reference is tracked.
     */
    protected Disposable disposable;

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initListener();

    public abstract void initData();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        // 初始化UI
        initView();
        // Runs before initListener and initData, so a subclass may call showLoading from either of
        // them.
        initLoadingDialog();
        initListener();
        initData();
        return rootView;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (BaseActivity) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onDestroyView() {
        try {
            super.onDestroyView();
            dismissLoading(); // at once, since the posted ones are removed below
            // Drops queued show and hide posts along with subclass posts. Without this, a pending
            // show could reopen the dialog after the view is gone.
            handler.removeCallbacksAndMessages(null);
            // The dialog argument is ignored; this only disposes the current request.
            cancelRequest(loadingDialog);
            disposable = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initLoadingDialog() {
        try {
            if (loadingDialog == null) {
                // activity is already set here because onAttach runs before onCreateView.
                loadingDialog = new ProgressDialog(activity);
                // Any dismissal disposes the current request, whether it comes from hideLoading or
                // from the user cancelling the dialog (it is cancelable).
                loadingDialog.setOnDismissListener(dialog -> cancelRequest(dialog));
                loadingDialog.setCancelable(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cancelRequest(DialogInterface dialog) {
        try {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posting makes the call valid from any thread. A null or empty msg falls back to the
     * get_data_now string in showLoadingDialog.
     */
    public void showLoading(final String msg) {
        try {
            this.handler.post(() -> showLoadingDialog(msg));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until initLoadingDialog has created the dialog.
     */
    private void showLoadingDialog(String msg) {
        if (loadingDialog != null) {
            loadingDialog.setMessage(TextUtils.isEmpty(msg) ? getString(R.string.get_data_now) : msg);
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        try {
            // Uses the same handler as showLoading, so a show followed by a hide from one thread
            // run in that order.
            this.handler.post(() -> dismissLoading());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 打开模块：本地页面按地址打开（发起协同为原生页面），其余按应用key处理
     */
    protected void openWorkModule(WebItemBean item) {
        // Local page addresses are resolved to a full path and sent through handleUrl. Everything
        // else goes to handleAppKey, which checks the HTML, HTTP and app-key forms again.
        if (MyApplicationLike.instance.getWebViewManager().isHtmlUrl(item.getModuUrl())) {
            handleUrl(MyApplicationLike.instance.getWebViewManager().resolveRelativePath(item.getModuUrl()));
        } else {
            handleAppKey(item.getModuUrl());
        }
    }

    protected void handleUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // This is a substring test, so any address containing this path, with or without a query,
        // opens the native coordination screen instead of a web view.
        if (url.contains("netCall/sendNetCall.html")) {
            //发起协同
            startActivity(new Intent(getContext(), InitiateCoordinationActivity.class));
        } else {
            //打开普通界面
            openWebView(url);
        }
    }

    protected void openWebView(String url) {
        Intent intent = new Intent(activity, WebViewCommonActivity.class);
        // The target activity reads the address from the "url" extra.
        intent.putExtra("url", url);
        startActivity(intent);
    }

    protected void handleAppKey(String appkey) {
        try {
            // Checks run in order: local HTML, then an HTTP address, then an app key. A value
            // matching none of them does nothing.
            if (MyApplicationLike.instance.getWebViewManager().isHtmlUrl(appkey)) {
                openWebView(MyApplicationLike.instance.getWebViewManager().resolveRelativePath(appkey));
            } else if (MyApplicationLike.instance.getWebViewManager().isHttpUrl(appkey)) {
                openWebView(appkey);
            } else if (MyApplicationLike.instance.getWebViewManager().isAppKey(appkey)) {
                // Each case must equal the whole string exactly, including the '#'-joined
                // variants. An app key not listed here, such as a lone "appkey-richScan", falls to
                // the default toast.
                switch (appkey) {
                    case "appkey-myaccessories"://我的附件
                        openFileList();
                        break;
                    case "appkey-clearcachedata#weixinkey-clearcachedata#dingdingkey-clearcachedata"://清除缓存数据
                        // Clears the local storage whose key comes from the base URL;
                        // onCacheCleared then shows a completion toast.
                        MyApplicationLike.instance.clearLocalstorage(MyApplicationLike.instance.getWebViewManager().getStorageKey(MyApplicationLike.instance.getWebViewManager().getBaseUrl()), () -> onCacheCleared());
                        break;
                    case "appkey-richScan#weixinkey-richScan#dingdingkey-richScan"://扫一扫
                        activity.startCodeScan(result -> onScanResult(result));
                        break;
                    case "appkey-aboutBtn#weixinkey-aboutBtn#dingdingkey-aboutBtn":
                        activity.showAboutDialog();
                        break;
                    case "appkey-feedbackBtn#weixinkey-feedbackBtn#dingdingkey-feedbackBtn"://反馈
                        startActivity(new Intent(getContext(), FeedbackActivity.class));
                        break;
                    case "appkey-settingBtn#weixinkey-settingBtn#dingdingkey-settingBtn"://设置
                        startActivity(new Intent(getContext(), SettingActivity.class));
                        break;
                    case "appkey-exitBtn#weixinkey-exitBtn#dingdingkey-exitBtn":
                        // Asks for confirmation through the activity's prompt dialog, using the
                        // sign-out text.
                        activity.showPromptDialog(activity, getString(R.string.prompt_sure_login_out), false, true, true);
                        break;
                    default:
                        ToastUtil.showToast(getString(R.string.function_coding));
                        break;
                }
            }
        } catch (Exception e) {
            // Any exception is printed and swallowed, so a failing action leaves the screen
            // unchanged.
            e.printStackTrace();
        }
    }

    private void onCacheCleared() {
        ToastUtil.showToast(getString(R.string.clear_cache_data_complete));
    }

    private void onScanResult(String result) {
        // A null or empty result opens nothing. Otherwise the web view manager turns the scanned
        // text into a page address.
        if (!TextUtils.isEmpty(result)) {
            openWebView(MyApplicationLike.instance.getWebViewManager().buildScanCodeUrl(result));
        }
    }

    public void openFileList() {
        try {
            // Failures starting the activity are printed instead of propagated.
            startActivity(new Intent(activity, FileListActivity.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
