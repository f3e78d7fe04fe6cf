/*
 * Developer screen that shows the app version, toggles the web load mode and zips the log files
 * for sharing. The switch state comes from the Hawk key webLoadModel, where any non-zero value
 * means on. Changing it saves 1 or 0 and, half a second later, resets the shared web view state
 * held by the application object. Tapping the log row checks storage permissions, zips the logs on
 * the application's thread pool, offers the zip to another app on success and shows its path on
 * the main thread.
 */
package com.yz.yzoa.activity;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.yz.yzoa.R;
import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.manager.LogManager;
import com.yz.yzoa.util.AppUtil;
import com.yz.yzoa.util.ToastUtil;

public class SettingDeveloperDebugActivity extends BaseActivity {

    private Switch webSwitch;
    private TextView logPathView;

    @Override
    public void initViews(Bundle savedInstanceState) {
        try {
            ((TextView) findViewById(R.id.toolbar_title_tv)).setText(R.string.text_developer_debug);
            findViewById(R.id.toolbar_right_tv).setVisibility(View.GONE);
            logPathView = (TextView) findViewById(R.id.tv_log_path);
            webSwitch = (Switch) findViewById(R.id.s_web);
            ((TextView) findViewById(R.id.tv_version)).setText(String.format(getResources().getString(R.string.text_version_name),
                    AppUtil.getVersionName(MyApplicationLike.instance.getApplication())));
            showWebLoadModel();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_developer_debug;
    }

    // Shows the saved web load mode on the switch
    private void showWebLoadModel() {
        try {
            int webModel = Hawk.get("webLoadModel", 0);
            // Any non-zero stored value shows as checked, which matches the 1 and 0 that
            // saveWebModel writes.
            webSwitch.setChecked(webModel != 0);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void bindListeners() {
        try {
            findViewById(R.id.toolbar_left_layout).setOnClickListener(this::onBackClick);
            findViewById(R.id.ll_log_path).setOnClickListener(this::onLogPathClick);
            // Each toggle goes straight to saveWebModel, so every flip saves the mode and
            // schedules its own reload.
            webSwitch.setOnCheckedChangeListener(this::onWebModelChanged);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onWebModelChanged(CompoundButton button, boolean checked) {
        saveWebModel(checked);
    }

    private void onLogPathClick(View view) {
        zipLogsWithPermission();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void saveWebModel(boolean checked) {
        try {
            Hawk.put("webLoadModel", checked?1:0);
            // The reload runs on the main handler 500 ms after saving. It is static and works only
            // through the application singleton, so it does not reference this activity.
            mainHandler.postDelayed(SettingDeveloperDebugActivity::reloadWebView, 500);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The steps run in a fixed order. First the manager is reset, then its current web view's
     * local storage is cleared and that view destroyed. Local storage is then registered on the
     * web view the manager returns afterwards, and finally a success toast is shown.
     */
    private static void reloadWebView() {
        MyApplicationLike.instance.getWebViewManager().reset();
        MyApplicationLike.instance.clearLocalstorage(MyApplicationLike.instance.getWebViewManager().getLocalStorage(MyApplicationLike.instance.getWebViewManager().getWebView()), null);
        MyApplicationLike.instance.destroyMyWebview();
        MyApplicationLike.instance.registerLocalstorage(MyApplicationLike.instance.getWebViewManager().getLocalStorage(MyApplicationLike.instance.getWebViewManager().getWebView()), null);
        ToastUtil.showToast(MyApplicationLike.instance.getApplication().getString(R.string.text_modify_success));
    }

    // Checks the storage permissions and then zips the log files
    public void zipLogsWithPermission() {
        try {
            RxPermissions rxPermissions = new RxPermissions(this);
            // blockingSubscribe waits for the rationale check on the calling thread. res is true
            // when a rationale should be shown, and zipping starts at once only when both
            // permissions are already granted.
            rxPermissions.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .blockingSubscribe(res -> {
                        if (res && rxPermissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)
                                && rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            MyApplicationLike.instance.getThreadPool().execute(this::zipLogFiles);
                        } else {
                            if (res) { // refused before: why it is needed, then the request again
                                ToastUtil.showToast(getResources().getString(R.string.permission_deny_write_external_storage));
                            }
                            // In every other case both permissions are requested again. A grant
                            // starts zipping on the thread pool, while a refusal opens the denied
                            // dialog with false as its first argument.
                            rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    .subscribe(granted -> {
                                        if (granted) {
                                            MyApplicationLike.instance.getThreadPool().execute(this::zipLogFiles);
                                        } else {
                                            showPermissionDeniedDialog(false, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                        }
                                    });
                        }
                    });
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * This runs on a pool thread. Device and app info are written to the log before zipping
     * starts, and the loading dialog stays up until the zip callback.
     */
    private void zipLogFiles() {
        LogManager.logMessage(AppUtil.getDeviceInfo(MyApplicationLike.instance.getApplication()));
        LogManager.logMessage(AppUtil.getAppInfo(MyApplicationLike.instance.getApplication()));
        showLoadingDialog(getString(R.string.text_zipping_log_file));
        // Code 0 is treated as success and hands the zip path to another app. The message is
        // toasted and the path is shown whatever the code.
        LogManager.zipLogs((code, msg) -> {
            hideLoadingDialog();
            ToastUtil.showToast(msg);
            if (code == 0) {
                sendFileToOtherApp(LogManager.getZipFilePath());
            }
            showTextLater(logPathView, LogManager.getZipFilePath());
        });
    }

    /**
     * The update is posted to the main handler because zipping was started from a pool thread. A
     * null view is ignored.
     */
    private void showTextLater(TextView textView, String text) {
        mainHandler.post(() -> {
            try {
                if (textView != null) {
                    textView.setText(text);
                    textView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getMenuResId() {
        return 0;
    }

    @Override
    public boolean isImmersive() {
        return false;
    }

    @Override
    public boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void initAppData() {
        
    }

    @Override
    public void loadData() {
        
    }
}
