/*
 * Builds the settings screen: rows are bound in initView, click handlers and a broadcast receiver
 * are wired in initListener, and the patch, push-permission and version labels are filled from the
 * application singleton. The push switch value is saved to Hawk storage on a thread pool. Patch
 * and native-update results arrive as broadcasts that re-run refreshPatchInfo or
 * checkVersionUpdate. A hidden developer-debug row is revealed by seven taps on the toolbar's
 * right area within three seconds, tracked in a shared timestamp window. The receiver registered
 * in initListener is unregistered in onDestroy, so the two must stay paired.
 */
package com.yz.yzoa.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;
import com.yz.yzoa.R;
import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.dialog.AgreementDialog;
import com.yz.yzoa.listener.CheckNativeVersionUpdateListener;
import com.yz.yzoa.manager.TinkerManager;
import com.yz.yzoa.model.GetMobileTypeVersionBean;
import com.yz.yzoa.model.NotificationOpenStateEnum;
import com.yz.yzoa.model.UploadPatchFileBean;
import com.yz.yzoa.util.AppUtil;
import com.yz.yzoa.util.ToastUtil;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;

public class SettingActivity extends BaseActivity {

    private Switch pushSwitch;
    private TextView pushPermissionText;
    private ImageView pushPermissionArrow;
    private TextView versionUpdateText;
    private ImageView versionUpdateArrow;
    private LinearLayout patchLineLayout;
    private LinearLayout patchLayout;
    private TextView patchVersionText;
    private TextView patchStateText;
    private LinearLayout developerDebugLineLayout;
    private LinearLayout developerDebugLayout;
    private TextView privacyText;

    /**
     * Sliding window of the last seven tap times from SystemClock.uptimeMillis, oldest at index 0
     * and newest at the end; a 0 slot means no tap has been recorded there yet. Whenever the
     * sequence resets, the field is replaced with a fresh zeroed array.
     */
    private long[] clickTimestamps = new long[7];

    /**
     * Handles the two update-result actions registered in initListener and refreshes the matching
     * part of the screen; any other action falls through the switch and does nothing. Exceptions,
     * including the one a null action raises when it reaches the switch, are caught and printed.
     */
    public class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            try {
                String action = intent.getAction();
                switch (action) {
                    case "com.yz.yzoa.action.patchresult":
                        // A patch result may change the stored patch bean, so the patch row is
                        // re-evaluated and may appear or hide.
                        refreshPatchInfo();
                        break;
                    case "com.yz.yzoa.action.nativeupdateresult":
                        // Reruns the native check so the version label reflects whether the
                        // offered APK is now reported as downloaded.
                        checkVersionUpdate();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private UpdateReceiver updateReceiver;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        try {
            TextView tvTitle = findViewById(R.id.toolbar_title_tv);
            tvTitle.setText(R.string.setting);

            pushSwitch = findViewById(R.id.s_push);
            findViewById(R.id.toolbar_right_tv).setVisibility(View.GONE);

            // 接收消息通知
            boolean isReceive = Hawk.get("receiveMessageNotification", true);
            // The key defaults to true when it has never been written;
            // saveReceiveMessageNotification writes the same key.
            pushSwitch.setChecked(isReceive);

            // 推送权限
            pushPermissionText = findViewById(R.id.tv_push_permission);
            pushPermissionArrow = findViewById(R.id.iv_push_permission_arrow);

            // 版本升级
            versionUpdateText = findViewById(R.id.tv_version_update);
            versionUpdateArrow = findViewById(R.id.iv_version_update_arrow);
            patchLineLayout = findViewById(R.id.ll_line_patch);
            patchLayout = findViewById(R.id.ll_patch);
            patchVersionText = findViewById(R.id.tv_patch_version);
            patchStateText = findViewById(R.id.tv_patch_state);

            // 开发者调试
            developerDebugLineLayout = findViewById(R.id.ll_line_developer_debug);
            developerDebugLayout = findViewById(R.id.ll_developer_debug);
            // Patch and developer-debug rows start hidden; refreshPatchInfo and showDeveloperDebug
            // are the only methods here that make them visible.
            patchLineLayout.setVisibility(View.GONE);
            patchLayout.setVisibility(View.GONE);
            developerDebugLineLayout.setVisibility(View.GONE);
            developerDebugLayout.setVisibility(View.GONE);

            // 隐私协议
            privacyText = findViewById(R.id.tv_privacy);

            // 检查版本更新
            checkVersionUpdate();

            // 初始化隐私协议
            initPrivacyText();

            // 隐藏测试功能
            hideTestModeItems();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initExtras() {

    }

    @Override
    public void initListener() {
        try {
            findViewById(R.id.toolbar_left_layout).setOnClickListener(this::onBackClick);
            pushSwitch.setOnCheckedChangeListener(this::onPushSwitchChanged);
            findViewById(R.id.ll_push_permission).setOnClickListener(SettingActivity::onPushPermissionClick);
            findViewById(R.id.ll_message_reminder).setOnClickListener(this::onMessageReminderClick);
            findViewById(R.id.ll_default_main_fragment).setOnClickListener(this::onDefaultMainFragmentClick);
            findViewById(R.id.ll_attachment_style).setOnClickListener(this::onAttachmentStyleClick);
            // Version-update taps go through an RxBinding click stream, where throttleFirst passes
            // the first click and drops the rest for five seconds. Repeated taps therefore start
            // at most one update per window.
            com.jakewharton.rxbinding3.view.RxView
                    .clicks(findViewById(R.id.ll_version_update))
                    .throttleFirst(5L, TimeUnit.SECONDS)
                    .subscribe(SettingActivity::onVersionUpdateClick);
            patchLayout.setOnClickListener(SettingActivity::onPatchClick);
            findViewById(R.id.toolbar_right_layout).setOnClickListener(this::onToolbarRightClick);
            developerDebugLayout.setOnClickListener(this::onDeveloperDebugClick);

            // 更新结果接收
            updateReceiver = new UpdateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.yz.yzoa.action.patchresult");
            intentFilter.addAction("com.yz.yzoa.action.nativeupdateresult");
            registerReceiver(updateReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onPushSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        setReceiveMessage(isChecked);
    }

    private static void onPushPermissionClick(View view) {
        // The permission state that results is read by refreshPushPermissionState the next time
        // the activity resumes.
        MyApplicationLike.instance.getNotificationManager().requestNotificationPermission(false, true, true);
    }

    private void onMessageReminderClick(View view) {
        startActivity(new Intent(this, SettingMessageReminderActivity.class));
    }

    private void onDefaultMainFragmentClick(View view) {
        startActivity(new Intent(this, SettingDefaultMainFragmentActivity.class));
    }

    private void onAttachmentStyleClick(View view) {
        startActivity(new Intent(this, SettingAttachmentStyleActivity.class));
    }

    private static void onVersionUpdateClick(Unit unit) throws Exception {
        MyApplicationLike.instance.getNativeUpdateManager().startUpdate();
    }

    private static void onPatchClick(View view) {
        // The row is clickable only while refreshPatchInfo has made it visible.
        TinkerManager.handlePatchState(true);
    }

    private void onToolbarRightClick(View view) {
        // Each tap on the toolbar's right area counts toward the seven-tap sequence in
        // onDeveloperDebugTap.
        onDeveloperDebugTap();
    }

    private void onDeveloperDebugClick(View view) {
        startActivity(new Intent(this, SettingDeveloperDebugActivity.class));
    }

    @Override
    public void initData() {
        try {
            refreshPatchInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isToolbarShown() {
        return true;
    }

    @Override
    protected int getToolbarMenuId() {
        return 0;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the label updates each time the user comes back to this screen,
        // for example after the request started by onPushPermissionClick.
        refreshPushPermissionState();
    }

    /**
     * 在线程池中保存接收消息通知设置
     */
    private void setReceiveMessage(boolean isReceive) {
        try {
            // The Hawk write runs on the application thread pool instead of the UI thread. The
            // catch covers only submitting the task, not the write itself.
            MyApplicationLike.instance.getThreadPool().execute(() -> saveReceiveMessageNotification(isReceive));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存接收消息通知
     */
    private static void saveReceiveMessageNotification(boolean isReceive) {
        Hawk.put("receiveMessageNotification", isReceive);
    }

    /**
     * 刷新补丁信息显示
     */
    private void refreshPatchInfo() {
        try {
            UploadPatchFileBean uploadPatchFileBean = MyApplicationLike.instance.getHawkManager().getUpdatePatchFileBean();
            // The row appears only when a stored patch bean exists with both a non-empty path and
            // a non-empty version. Any other case, including a null bean, hides both the row and
            // its divider line.
            if (uploadPatchFileBean != null && !TextUtils.isEmpty(uploadPatchFileBean.getPath()) && !TextUtils.isEmpty(uploadPatchFileBean.getVersion())) {
                patchLineLayout.setVisibility(View.VISIBLE);
                patchLayout.setVisibility(View.VISIBLE);
                patchVersionText.setText(uploadPatchFileBean.getVersion());
                // TinkerManager turns the state stored in the bean into the display text.
                patchStateText.setText(TinkerManager.getPatchStateText(uploadPatchFileBean.getState()));
            } else {
                patchLineLayout.setVisibility(View.GONE);
                patchLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新推送权限状态
     */
    private void refreshPushPermissionState() {
        try {
            // Only ALL_OPEND counts as opened; every other state shows the unopened text with the
            // arrow shown.
            if (MyApplicationLike.instance.getNotificationManager().getNotificationOpenState() == NotificationOpenStateEnum.ALL_OPEND) {
                setTextAndShow(pushPermissionText, getResources().getString(R.string.text_opened));
                setArrowVisible(pushPermissionArrow, false);
            } else {
                setTextAndShow(pushPermissionText, getResources().getString(R.string.text_unopened));
                setArrowVisible(pushPermissionArrow, true);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查原生版本更新并显示结果
     */
    private void checkVersionUpdate() {
        // Both callbacks write the same label and arrow, so whichever runs last decides what is
        // shown. This method is called from initView and again on each native update result
        // broadcast.
        MyApplicationLike.instance.getNativeUpdateManager().checkNativeVersionUpdate(new CheckNativeVersionUpdateListener() {
            @Override
            public void isLast() {
                // The up-to-date message is formatted with the installed app's version name, and
                // the arrow is hidden.
                setTextAndShow(versionUpdateText, String.format(getResources().getString(R.string.text_last_version_code), AppUtil.getVersionName(MyApplicationLike.instance.getApplication())));
                setArrowVisible(versionUpdateArrow, false);
            }

            @Override
            public void update(final GetMobileTypeVersionBean getMobileTypeVersionBean) {
                // A null bean leaves the label as it was.
                if (getMobileTypeVersionBean == null) {
                    return;
                }
                String text;
                // The wording depends on whether isApkDownloaded reports the offered version as
                // downloaded: the install text if so, the download text otherwise. In both cases
                // the arrow is shown.
                if (MyApplicationLike.instance.getNativeUpdateManager().isApkDownloaded(getMobileTypeVersionBean)) {
                    text = String.format(getResources().getString(R.string.text_version_press_install), getMobileTypeVersionBean.getNativeVersion());
                } else {
                    text = String.format(getResources().getString(R.string.text_version_press_download), getMobileTypeVersionBean.getNativeVersion());
                }
                setTextAndShow(versionUpdateText, text);
                setArrowVisible(versionUpdateArrow, true);
            }
        });
    }

    /**
     * 设置文字并显示
     */
    private void setTextAndShow(TextView textView, String text) {
        // Null views are skipped silently, and any exception while updating is printed rather than
        // thrown.
        if (textView != null) {
            try {
                textView.setText(text);
                textView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置箭头可见性
     */
    private void setArrowVisible(ImageView imageView, boolean isVisible) {
        if (imageView != null) {
            // Hidden arrows use GONE, not INVISIBLE, so they take no space in the row.
            int visibility = isVisible ? View.VISIBLE : View.GONE;
            try {
                imageView.setVisibility(visibility);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示开发者调试
     */
    private void showDeveloperDebug() {
        try {
            if (developerDebugLineLayout != null) {
                developerDebugLineLayout.setVisibility(View.VISIBLE);
            }
            if (developerDebugLayout != null) {
                developerDebugLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断开发者调试是否显示
     */
    private boolean isDeveloperDebugShown() {
        try {
            // The row's visibility is the only record of whether debug mode was unlocked. This
            // class never stores it, and initView hides the row, so a new instance starts locked.
            return developerDebugLayout != null && developerDebugLayout.getVisibility() == View.VISIBLE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 初始化隐私协议
     */
    private void initPrivacyText() {
        try {
            String text1 = getString(R.string.agreement_1);
            String text2 = getString(R.string.agreement_2);
            // Both agreement titles are inserted into the privacy sentence, and the spans below
            // mark character ranges of the result as tappable links.
            String text = String.format(getString(R.string.setting_privacy_content), text1, text2);
            SpannableString spannableString = new SpannableString(text);

            int index = 0;

            // textview可点击设置的核心，noUnderlineSpan用于去除下滑线
            spannableString.setSpan(new AgreementDialog.NoUnderlineSpan() {
                @Override
                public void onClick(View widget) {
                    openUrl(Hawk.get("baseUrl", "") + "OAPlus/view/agreement/servicesExampleOa.html", getString(R.string.text_url_fail));
                }
            }, index, index += text1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // 分段设置超链接
            index = 7;
            // The second link opens the privacy page and runs from offset 7 for the length of
            // text2, using the same in-argument increment.
            spannableString.setSpan(new AgreementDialog.NoUnderlineSpan() {
                @Override
                public void onClick(View widget) {
                    openUrl(Hawk.get("baseUrl", "") + "OAPlus/view/agreement/privacyExampleOa.html", getString(R.string.text_url_fail));
                }
            }, index, index += text2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            index = 0;
            // The blue color comes from separate ForegroundColorSpans over the same two ranges as
            // the links, so changing a link range means changing its color range too.
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_70)), index, index += text1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = 7;
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_70)), index, index += text2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // 将拼接完毕的字符串设置给TextView
            privacyText.setText(spannableString);
            privacyText.setHighlightColor(getResources().getColor(android.R.color.transparent)); // 设置点击后的颜色为透明
            privacyText.setMovementMethod(LinkMovementMethod.getInstance()); // 开始响应点击事件
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏测试功能
     */
    private void hideTestModeItems() {
        try {
            // In test mode the message reminder, default main fragment and attachment style rows
            // are hidden together with their divider lines, so their click listeners cannot fire.
            if (MyApplicationLike.instance.showTestMode()) {
                findViewById(R.id.ll_line_message_reminder).setVisibility(View.GONE);
                findViewById(R.id.ll_message_reminder).setVisibility(View.GONE);
                findViewById(R.id.ll_line_default_main_fragment).setVisibility(View.GONE);
                findViewById(R.id.ll_default_main_fragment).setVisibility(View.GONE);
                findViewById(R.id.ll_line_attachment_style).setVisibility(View.GONE);
                findViewById(R.id.ll_attachment_style).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开发者调试点击
     */
    private void onDeveloperDebugTap() {
        try {
            String text = MyApplicationLike.instance.getApplication().getResources().getString(R.string.text_developer_debug_opended);
            // Once the debug row is visible, further taps only show the already-opened message and
            // leave the window untouched.
            if (isDeveloperDebugShown()) {
                ToastUtil.showToast(text);
                return;
            }
            // Any recorded tap more than 3000 ms old discards the whole window, so all seven taps
            // must fall within three seconds. Zero slots are skipped because they hold no tap.
            for (long clickTimestamp : clickTimestamps) {
                // 存在超过3秒的点击记录时重置
                if (clickTimestamp != 0L) {
                    if (android.os.SystemClock.uptimeMillis() - clickTimestamp > 3000L) {
                        clickTimestamps = new long[7];
                        break;
                    }
                }
            }
            // Shifts every entry one slot left, dropping the oldest, before the current uptime
            // goes into the last slot. Example: after taps at 100, 400 and 700 the array is
            // [0,0,0,0,100,400,700].
            System.arraycopy(clickTimestamps, 1, clickTimestamps, 0, clickTimestamps.length - 1);
            clickTimestamps[clickTimestamps.length - 1] = android.os.SystemClock.uptimeMillis(); // 每次点击记录系统时间(开机到现在得时间)
            // Slot 0 stays 0 until seven taps are stored, and the newest uptime minus 0 exceeds
            // 3000 once the device has been up longer than three seconds. This branch therefore
            // fires on the seventh tap within three seconds of the first, and the window is then
            // reset.
            if (clickTimestamps[clickTimestamps.length - 1] - clickTimestamps[0] <= 3000L) {
                showDeveloperDebug();
                clickTimestamps = new long[7]; // 重置点击记录
            } else {
                // The number of empty slots equals the taps still needed. After three taps four
                // slots are zero, so the string is formatted with 4.
                int count = 0;
                for (long clickTimestamp : clickTimestamps) {
                    if (clickTimestamp == 0L) {
                        count++;
                    }
                }
                // With five or more empty slots, that is after the first or second tap, the text
                // is cleared and no toast is shown.
                if (count > 4) {
                    text = "";
                } else {
                    text = MyApplicationLike.instance.getApplication().getResources().getString(R.string.text_developer_debug_click_times, count);
                }
            }
            if (!TextUtils.isEmpty(text)) {
                ToastUtil.showToast(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure clears the window, so the next tap starts a fresh sequence.
            clickTimestamps = new long[7];
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The null check covers the case where initListener failed before creating the
            // receiver; errors from unregisterReceiver are printed, not rethrown.
            if (updateReceiver != null) {
                unregisterReceiver(updateReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
