package com.yz.yzoa.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.gyf.immersionbar.ImmersionBar;
import com.orhanobut.hawk.Hawk;
import com.yz.yzoa.R;
import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.dialog.AboutDialog;
import com.yz.yzoa.dialog.ProgressDialog;
import com.yz.yzoa.dialog.PromptDialog;
import com.yz.yzoa.dialog.WebUpdateDialog;
import com.yz.yzoa.listener.ApiSerivceDataListener;
import com.yz.yzoa.listener.RequestCodeScanListener;
import com.yz.yzoa.model.DownLoadFileByWPSFunctionBean;
import com.yz.yzoa.model.ShowImageFunctionBean;
import com.yz.yzoa.model.UploadWebFileBean;
import com.yz.yzoa.retrofit.ApiServiceManager;
import com.yz.yzoa.util.ToastUtil;

import java.io.File;

import io.reactivex.disposables.Disposable;

/**
 * The template every screen extends: setContentView(getLayoutId()), then the view, listener and data hooks.
 * The subclasses name each hook in one of several families; each family is called in its place.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Bound to the main looper, so work posted from network callbacks runs on the UI thread.
     * onDestroy clears anything still pending.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Holds the subscription from checkWebUpdate so that onDestroy can dispose it. A later check
     * overwrites it.
     */
    protected Disposable disposable;

    /** Request code of the scanner app's result. */
    public static final int REQUEST_CODE_SCAN = 10005;

    /** Request code of the office app that edits a document. */
    public static final int REQUEST_CODE_OFFICE = 10006;

    /**
     * Created on first show and reused afterwards, so repeated calls change the message of one
     * dialog instead of stacking new ones.
     */
    private ProgressDialog loadingDialog;

    /**
     * Set by startCodeScan. A later call replaces it, so only the latest caller gets the scan
     * result.
     */
    private RequestCodeScanListener scanListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first so the window exists for the hooks below.
        super.onCreate(savedInstanceState);
        // setWindowFeatures and configWindow run before setContentView because window features
        // must be requested before content is set.
        setWindowFeatures();
        configWindow();
        initBeforeView();
        onPrepare();
        // Every hook above runs before any view exists, and every hook below can look views up.
        // The base versions are empty, so an override runs only if its name appears in this list.
        setContentView(getLayoutId());
        initViews(savedInstanceState);
        initView(savedInstanceState);
        initCustom();
        initExtras();
        initPresenter();
        // The listener hooks run before the data hooks, so views are wired before any data is
        // bound to them.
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
        // This drops the posts that update checks left pending, so none of them reaches this
        // finished screen.
        super.onDestroy();
        // Dismisses the loading dialog so its window does not outlive the screen.
        hideLoadingDialog();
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed scan that carries data reaches the listener, and a cancelled scan is
        // silent. The scanner returns its text in the SCAN_RESULT extra.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK && data != null && scanListener != null) {
            scanListener.onResult(data.getStringExtra("SCAN_RESULT"));
        }
    }

    public void showLoadingDialog(final String msg) {
        // This may be called from any thread, because the dialog is touched only on the UI thread.
        // Nothing is shown once the screen is finishing.
        runOnUiThread(() -> {
            if (isFinishing()) {
                return;
            }
            if (loadingDialog == null) {
                loadingDialog = new ProgressDialog(this);
            }
            loadingDialog.setMessage(msg);
            loadingDialog.show();
        });
    }

    public void hideLoadingDialog() {
        runOnUiThread(() -> {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        });
    }

    /** Tells that permissions are missing; yes opens the app's settings, no closes the screen when finish is set. */
    public void showPermissionDeniedDialog(final boolean finish, String... permissions) {
        runOnUiThread(() -> new PromptDialog(this, getString(R.string.prompt_permission_denied), false, true,
                new PromptDialog.OnButtonClickListener() {
                    @Override
                    public void onNegative() {
                        if (finish) {
                            finish();
                        }
                    }

                    @Override
                    public void onPositive(Dialog dialog) {
                        // Opens this app's own details page in system settings, where permissions
                        // can be granted. The screen stays open.
                        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null)));
                    }
                }).show());
    }

    /** Opens url in the app's web page screen, or shows failToast when there is no url. */
    public void openUrl(String url, String failToast) {
        // Only strings that start with "http" are opened. For example, "host/page" is refused with
        // failToast.
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            ToastUtil.showToast(failToast);
            return;
        }
        startActivity(new Intent(this, WebViewAgreeActivity.class).putExtra("url", url));
    }

    /** The login has expired: the only way on is to log in again. */
    public void showReloginPrompt() {
        // Passes isFromExitApp as true, so the login screen receives that flag after yes.
        showPromptDialog(this, getString(R.string.prompt_login_expired), true, true, true);
    }

    /** A prompt whose yes logs out; hideButtons leaves only yes, persistent keeps it from being cancelled. */
    public void showPromptDialog(Activity activity, String msg, boolean hideButtons, boolean persistent, final boolean isFromExitApp) {
        // The dialog is built on the UI thread of the given activity, which need not be this
        // screen.
        activity.runOnUiThread(() -> new PromptDialog(activity, msg, hideButtons, persistent, new PromptDialog.OnButtonClickListener() {
            @Override
            public void onNegative() {
            }

            @Override
            public void onPositive(Dialog dialog) {
                logout(isFromExitApp);
            }
        }).show());
    }

    /** Leaves the account: push stops and the login screen opens; from the exit button it closes the other screens. */
    public void logout(boolean isFromExitApp) {
        // Auto login is cleared before the login screen opens, so that screen starts without it.
        MyApplicationLike.instance.getHawkManager().setAutoLogin(false);
        MyApplicationLike.instance.getPushMessageManager().destroyPushService();
        // The manifest meta-data chooses the login screen for each variant. LoginActivity is used
        // when none is named.
        Intent intent = new Intent(this, MyApplicationLike.instance.getActivityClassByType("LOGIN_ACTIVITY", LoginActivity.class));
        intent.putExtra("isFromExitApp", isFromExitApp);
        startActivity(intent);
        // This closes only this screen. The extra is how the login screen learns the logout came
        // from the exit button.
        finish();
    }

    /** Opens the scanner app; its result comes back to listener. */
    public void startCodeScan(RequestCodeScanListener listener) {
        // Stored before starting because the result arrives later in onActivityResult. It stays
        // set even when no scanner app is installed.
        scanListener = listener;
        try {
            // This implicit action needs an installed app that handles it. Without one, the catch
            // shows a toast.
            startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), REQUEST_CODE_SCAN);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast(getString(R.string.text_no_scanner));
        }
    }

    public void showImageViewer(ShowImageFunctionBean bean) {
        if (bean == null || bean.getList() == null || bean.getList().isEmpty()) {
            return;
        }
        // Starts from the first image when the position is null or not a number, since parseInt
        // throws NumberFormatException for both.
        int position = 0;
        try {
            position = Integer.parseInt(bean.getPicCurrentPosition());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // These extra names must match the ones ImagePreviewActivity reads.
        startActivity(new Intent(this, ImagePreviewActivity.class)
                .putStringArrayListExtra("imagePrewviewList", bean.getList())
                .putExtra("position", position));
    }

    /** Shows the server's preview page of a document, or emptyToast when it has none. */
    public void previewDocument(String url, String emptyToast) {
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showToast(emptyToast);
            return;
        }
        String page = url.startsWith("http") ? url : Hawk.get("baseUrl", "") + url;
        startActivity(new Intent(this, WebViewCommonActivity.class).putExtra("url", page));
    }

    /** Shows a downloaded file in the app's reader. */
    public void openFile(String filePath) {
        startActivity(new Intent(this, FileOpenActivity.class).putExtra("fileUrl", filePath));
    }

    /** Hands a downloaded document to the office app for editing; its result comes back to the page. */
    public void openDocument(String path, DownLoadFileByWPSFunctionBean bean) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The file is passed as a FileProvider content uri, because newer Android refuses plain
        // file uris across apps. The flags let the office app read and write it.
        intent.setDataAndType(getFileUri(new File(path)), "application/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            // The result returns under REQUEST_CODE_OFFICE. onActivityResult here handles only the
            // scan code, so a subclass has to handle this one.
            startActivityForResult(intent, REQUEST_CODE_OFFICE);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast(getString(R.string.text_no_office_app));
        }
    }

    /** Whether an app can edit documents; if none, offers the office app's download. */
    public boolean checkOfficeAppInstalled(String apkUrl) {
        // Word documents are the probe: any app that views application/msword counts as an office
        // app.
        Intent intent = new Intent(Intent.ACTION_VIEW).setType("application/msword");
        if (!getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
            return true;
        }
        new PromptDialog(this, getString(R.string.prompt_install_office_app), false, false, new PromptDialog.OnButtonClickListener() {
            @Override
            public void onNegative() {
            }

            @Override
            public void onPositive(Dialog dialog) {
                // With an empty apkUrl, yes does nothing here.
                if (!TextUtils.isEmpty(apkUrl)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)));
                }
            }
        }).show();
        // Returns at once, while the download prompt stays up for the user.
        return false;
    }

    public void dialNumber(Uri uri) {
        startActivity(new Intent(Intent.ACTION_DIAL, uri));
    }

    public void openSmsTo(Uri uri) {
        startActivity(new Intent(Intent.ACTION_SENDTO, uri));
    }

    /** Status bar colour asked for by a page, e.g. "#ffffff", with dark or light icons. */
    public void setStatusBarColor(String hexColor, boolean lightStatusBar) {
        // When lightStatusBar is true, the icons are dark so they stay readable on a light colour.
        ImmersionBar.with(this).statusBarColor(hexColor).statusBarDarkFont(lightStatusBar).init();
    }

    /** The about dialog (app name and version). */
    public void showAboutDialog() {
        new AboutDialog(this).show();
    }

    /** Forgets the logged-in user after the server address changed. */
    public void clearLoginCache() {
        // Both cached entries belong to the old server. Auto login is cleared as well, so the next
        // start asks for a login.
        Hawk.delete("getToken");
        Hawk.delete("queryByUser");
        MyApplicationLike.instance.getHawkManager().setAutoLogin(false);
    }

    /** Checks the server for a newer app version and offers it. */
    public void checkNativeUpdate() {
        // The offer is posted to mainHandler so it always shows on the UI thread. A null result
        // means there is no newer version.
        MyApplicationLike.instance.getNativeUpdateManager().checkUpdate(result -> {
            if (result != null) {
                mainHandler.post(() -> MyApplicationLike.instance.getNativeUpdateManager().showUpdate(result));
            }
        });
    }

    /** Asks the server for a newer offline web package and offers it; download opens the update screen. */
    public void checkWebUpdate() {
        ApiServiceManager.getOfflinePackageInfo(new ApiSerivceDataListener<UploadWebFileBean>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Kept so onDestroy can cancel the request. A second check replaces this
                // subscription.
                disposable = d;
            }

            @Override
            public void onResult(int code, String msg, UploadWebFileBean data) {
                // Only code 0 with a package is offered. Any other answer is dropped silently.
                if (code != 0 || data == null) {
                    return;
                }
                mainHandler.post(() -> {
                    // A finishing screen cannot show a dialog.
                    if (!isFinishing()) {
                        new WebUpdateDialog(BaseActivity.this, data, bean -> startActivity(
                                new Intent(BaseActivity.this, WebUpdateActivity.class).putExtra("updateBean", bean))).show();
                    }
                });
            }
        });
    }

    /** Shares a file (e.g. the zipped logs) with another app. */
    public void sendFileToOtherApp(String filePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Any type is allowed, so every app that accepts a stream appears in the chooser.
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_STREAM, getFileUri(new File(filePath)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.text_send_to)));
    }

    private Uri getFileUri(File file) {
        // The authority is the package name plus ".fileprovider" and must match the provider
        // declared in the manifest, or getUriForFile throws.
        return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
    }
}
