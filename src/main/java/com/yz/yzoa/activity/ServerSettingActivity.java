/*
 * Edits the server address, account and password, and checks them against the server before
 * accepting them. Saved values are filled in at startup: the stored login info is used first,
 * otherwise the Hawk "baseUrl". A dropdown lists previously checked addresses; picking one fills
 * the address, and removing one deletes it from storage. Submitting first fetches a public key
 * from the address, and only with a key does it run the server check. On success the activity
 * clears the login and WebView caches and finishes with RESULT_OK. While the dropdown is open,
 * back and cancel close it instead of leaving.
 */
package com.yz.yzoa.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;
import com.yz.yzoa.R;
import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.dialog.ServerListPopup;
import com.yz.yzoa.listener.ApiSerivceString2Listener;
import com.yz.yzoa.listener.ApiSerivceStringListener;
import com.yz.yzoa.model.LoginUserInfoBean;
import com.yz.yzoa.retrofit.ApiServiceManager;
import com.yz.yzoa.util.AppUtil;
import com.yz.yzoa.util.NetworkUtils;
import com.yz.yzoa.util.ToastUtil;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器设置
 */
public class ServerSettingActivity extends BaseActivity {
    private LinearLayout urlLayout;
    private ImageView urlArrowImage;
    private EditText urlEdit, accountEdit, passwordEdit;
    /**
     * Non-null only while the dropdown exists; its dismiss listener and dismissPopup both reset it
     * to null, and showServerList uses that to toggle.
     */
    private ServerListPopup serverPopup = null;

    @Override
    public int getLayoutId() {
        return R.layout.activity_server_setting;
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected int getToolbarMenuId() {
        return 0;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.toolbar_title_tv)).setText(R.string.server_setting);
        urlLayout = findViewById(R.id.ll_url);
        urlArrowImage = findViewById(R.id.iv_url_arrow);
        urlEdit = findViewById(R.id.ed_url);
        accountEdit = findViewById(R.id.ed_account);
        passwordEdit = findViewById(R.id.ed_password);
        ((TextView) findViewById(R.id.tv_version)).setText(String.format(
                getResources().getString(R.string.text_version_name), AppUtil.getVersionName(MyApplicationLike.instance.getApplication())));
        fillSavedServer();
    }

    //回填已保存的服务器地址和账号
    private void fillSavedServer() {
        LoginUserInfoBean info = Hawk.get("loginUserInfo", null);
        String url = Hawk.get("baseUrl", "");
        // Saved login info wins only when it has a URL, and then account and password are filled
        // too. Otherwise only the bare base URL is restored, and with neither, the fields stay as
        // they are.
        if (info != null && !TextUtils.isEmpty(info.getUrl())) {
            fillText(urlEdit, info.getUrl());
            fillText(accountEdit, info.getAccount());
            fillText(passwordEdit, info.getPassword());
        } else if (!TextUtils.isEmpty(url)) {
            fillText(urlEdit, url);
        }
    }

    private void fillText(EditText editText, String text) {
        if (editText != null) {
            try {
                editText.setText(text);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //动作监听初始化
    @Override
    public void initListener() {
        findViewById(R.id.toolbar_left_layout).setOnClickListener(this::onBackClick);
        passwordEdit.setOnEditorActionListener(this::onEditorAction);
        urlArrowImage.setOnClickListener(this::showServerList);
        findViewById(R.id.button_cancel).setOnClickListener(this::onCancelClick);
        findViewById(R.id.button_check).setOnClickListener(this::onCheckClick);
    }

    private void onBackClick(View view) {
        if (!dismissPopupIfShowing()) {
            finish();
        }
    }

    /**
     * The Done key on the password field submits just like the check button, and returning true
     * consumes the action.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitServerSetting();
            return true;
        }
        return false;
    }

    //显示服务器地址下拉框
    private void showServerList(View view) {
        List<String> list = MyApplicationLike.instance.getHawkManager().getList("checkServerUrl",
                new ArrayList<String>(), String.class);
        // Nothing happens when no addresses are stored. Otherwise a tap opens the dropdown, sized
        // to the URL row's width, or closes it if it is already open.
        if (list != null && !list.isEmpty()) {
            if (serverPopup == null) {
                serverPopup = new ServerListPopup(this, list, urlLayout.getWidth());
                serverPopup.setOnServerSelectedListener(this::onServerSelected);
                serverPopup.setOnDismissListener(() -> serverPopup = null);
                if (urlEdit != null) {
                    serverPopup.showAsDropDown(urlLayout);
                }
            } else {
                dismissPopup();
            }
        }
    }

    //选中服务器地址后进行赋值
    private void onServerSelected(int action, String url) {
        // Action 0 deletes the address from storage and reloads the saved values into the fields.
        // Action 1 puts the chosen address in the field and clears the credentials, which belong
        // to another server. Other action values are ignored.
        if (action == 0) {
            List<String> list = serverPopup.getServerList();
            // When the popup's list has emptied, the stored address list is reset before the
            // removal.
            if (list == null || list.isEmpty()) {
                MyApplicationLike.instance.getHawkManager().resetServerUrl();
            }
            MyApplicationLike.instance.getHawkManager().removeServerUrl(url);
            fillSavedServer();
        } else if (action == 1) {
            fillText(urlEdit, url);
            fillText(accountEdit, "");
            fillText(passwordEdit, "");
        }
    }

    private void onCancelClick(View view) {
        if (!dismissPopupIfShowing()) {
            finish();
        }
    }

    private void onCheckClick(View view) {
        submitServerSetting();
    }

    //校验输入并提交服务器设置
    private void submitServerSetting() {
        try {
            String url = "";
            if (urlEdit != null) {
                url = urlEdit.getText().toString().trim();
            }
            // Checks fields in the order URL, account, password, stops at the first empty one and
            // shows its prompt. Values are trimmed, so input of only spaces counts as empty.
            if (TextUtils.isEmpty(url)) {
                ToastUtil.showToast(getString(R.string.please_input_url));
                return;
            }
            String account = "";
            if (accountEdit != null) {
                account = accountEdit.getText().toString().trim();
            }
            if (TextUtils.isEmpty(account)) {
                ToastUtil.showToast(getString(R.string.please_input_account));
                return;
            }
            String password = "";
            if (passwordEdit != null) {
                password = passwordEdit.getText().toString().trim();
            }
            if (TextUtils.isEmpty(password)) {
                ToastUtil.showToast(getString(R.string.please_input_password));
                return;
            }
            showLoadingDialog(getResources().getString(R.string.loading_get_public_key));
            final String baseUrl = TextUtils.equals(String.valueOf(url.charAt(url.length() - 1)), "/")
                    ? url : url + "/";
            fetchPublicKey(baseUrl, account, password);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取公钥并校验服务的有效性
    private void fetchPublicKey(final String baseUrl, final String account, final String password) {
        try {
            ApiServiceManager.fetchPublicKey(baseUrl, false, new ApiSerivceString2Listener() {
                @Override
                public void onSubscribe(Disposable d) {
                    // The subscription goes into the inherited disposable field, which checkServer
                    // later overwrites.
                    disposable = d;
                }

                @Override
                public void onResult(int code, String data, String publicKey) {
                    // A key is required to go on; any other result hides the loading dialog and
                    // shows the returned message as a toast.
                    if (code == 0 && !TextUtils.isEmpty(publicKey)) {
                        checkServer(baseUrl, account, password, publicKey);
                    } else {
                        hideLoadingDialog();
                        ToastUtil.showToast(data);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkServer(String baseUrl, String account, String password, String publicKey) {
        try {
            // Replaces the loading text for the second step; the dialog stays up across both
            // requests.
            showLoadingDialog(getResources().getString(R.string.loading_check_server_settting));
            ApiServiceManager.checkServerSetting(baseUrl, account, password, publicKey, new ApiSerivceStringListener() {
                @Override
                public void onSubscribe(Disposable d) {
                    disposable = d;
                }

                @Override
                public void onResult(int code, String msg) {
                    hideLoadingDialog();
                    if (code == 0) {
                        // On success the old login data is cleared before update checking, and
                        // finishing is posted to the main thread.
                        clearLoginCache();
                        checkNativeUpdate();
                        mainHandler.post(() -> finishWithResult());
                    } else {
                        ToastUtil.showToast(msg);
                    }
                }

                //返回结果
                private void finishWithResult() {
                    // Clears the WebView cache before returning, then returns RESULT_OK with an
                    // empty Intent.
                    MyApplicationLike.instance.getWebViewManager().clearCache();//清空缓存
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void checkNetwork() {
        // Only warns when offline and does not block submitting.
        if (!NetworkUtils.isConnected(this)) {
            ToastUtil.showToast(getResources().getString(R.string.text_network_is_disconnect));
        }
    }

    //消失指定popup
    private boolean dismissPopupIfShowing() {
        // Returns true when it closed an open dropdown, so back, cancel and the toolbar back arrow
        // close only the dropdown on that press.
        if (serverPopup != null && serverPopup.isShowing()) {
            dismissPopup();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        if (!dismissPopupIfShowing()) {
            super.onBackPressed();
        }
    }

    //关闭PopupWindow
    private void dismissPopup() {
        serverPopup.dismiss();
        serverPopup = null;
    }

    //销毁PopupWindow
    @Override
    protected void onDestroy() {
        // Closes an open dropdown before the activity is destroyed, so the popup window is not
        // left attached to it.
        if (serverPopup != null && serverPopup.isShowing()) {
            dismissPopup();
        }
        super.onDestroy();
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public boolean isToolbarEnabled() {
        return true;
    }
}
