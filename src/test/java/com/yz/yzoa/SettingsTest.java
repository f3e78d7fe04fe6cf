/*
 * Tests the settings page and the pages it opens. Most steps click a row and then check the effect
 * where it lands: a local Hawk value, a server-side setting read back through the API, an intent
 * sent to the system, or the tab a new main screen shows. One test follows the developer page's
 * log export through a storage permission refused once. Another gives a stale token and checks
 * that settings changed optimistically are rolled back and a relogin prompt is shown.
 */
package com.yz.yzoa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.orhanobut.hawk.Hawk;
import com.yz.yzoa.activity.MainActivity;
import com.yz.yzoa.activity.SettingActivity;
import com.yz.yzoa.activity.SettingAttachmentStyleActivity;
import com.yz.yzoa.activity.SettingDefaultMainFragmentActivity;
import com.yz.yzoa.activity.SettingDeveloperDebugActivity;
import com.yz.yzoa.activity.SettingMessageReminderActivity;
import com.yz.yzoa.activity.WebViewAgreeActivity;
import com.yz.yzoa.adapter.SettingFunctionManagerAdapter;
import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.dialog.PromptDialog;
import com.yz.yzoa.fragment.BaseFragment;
import com.yz.yzoa.fragment.ContactsFragment;
import com.yz.yzoa.fragment.DrawerFragment;
import com.yz.yzoa.manager.LogManager;
import com.yz.yzoa.model.GetTokenBean;
import com.yz.yzoa.model.MessageReminderBean;
import com.yz.yzoa.model.QueryByUser;
import com.yz.yzoa.model.SettingFunctionManagerInfo;
import com.yz.yzoa.retrofit.ApiServiceManager;
import com.yz.yzoa.util.AppUtil;

import net.lingala.zip4j.ZipFile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The settings page and its sub-pages, and the developer page. */
public class SettingsTest extends AppTestBase {

    /**
     * Works on any view holding a TextView with that id, such as an activity's decor view, a list
     * row or a dialog window.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The message reminder states the server holds for the logged-in user, by module id. */
    private static String reminderOnServer(String moduId) {
        // A one-slot array, because the callback lambda cannot assign a local variable.
        String[] state = {null};
        ApiServiceManager.getMessageReminders((code, msg, data) -> {
            // The last bean whose module id matches wins. If none matches, the slot stays null and
            // the wait below never succeeds.
            for (MessageReminderBean bean : data) {
                if (bean.getModuId().equals(moduId)) {
                    state[0] = bean.getState();
                }
            }
        });
        // The API answers asynchronously, so this waits until the callback has filled the slot.
        waitFor("reminders", () -> state[0] != null);
        return state[0];
    }

    @Test
    public void settingsAndTheirEffects() throws Exception {
        // Sets up the log file that the developer page later zips.
        MyApplicationLike.instance.initData(); // as the splash does: the log file
        login("zhangsan", "Zs@123456");
        // The main looper's clock is advanced five seconds before the settings page is built.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS); // the device has been up a while
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        // receive notifications switch
        Switch push = settings.findViewById(R.id.s_push);
        // Notifications start on. The get below defaults to true, so only a stored false ends the
        // wait.
        assertTrue(push.isChecked());
        push.performClick();
        waitFor("notifications off", () -> !Hawk.get("receiveMessageNotification", true));

        // push permission row: its state, and a click opens the system's notification settings
        assertEquals("已开启", text(settings.getWindow().getDecorView(), R.id.tv_push_permission));
        settings.findViewById(R.id.ll_push_permission).performClick();
        // The row opens the system's per-app notification settings; the test only checks the
        // action.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, waitForStarted(settings).getAction());

        // version row: no newer version known yet (the main screen's check finds one, see UpdateTest)
        assertEquals("已是最新版本V" + AppUtil.getVersionName(settings), text(settings.getWindow().getDecorView(), R.id.tv_version_update));

        // privacy links open the agreements from the server
        Spanned privacy = (Spanned) ((TextView) settings.findViewById(R.id.tv_privacy)).getText();
        // The privacy text has at least two links. Index 1 is the privacy link, and its URL is
        // built from the logged-in server's base URL.
        ClickableSpan[] links = privacy.getSpans(0, privacy.length(), ClickableSpan.class);
        links[1].onClick(settings.findViewById(R.id.tv_privacy));
        Intent agreement = waitForStarted(settings);
        assertEquals(WebViewAgreeActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals(baseUrl + "OAPlus/view/agreement/privacyExampleOa.html", agreement.getStringExtra("url"));

        // message reminder: switching a module off is stored on the server
        settings.findViewById(R.id.ll_message_reminder).performClick();
        SettingMessageReminderActivity reminders = launch(waitForStarted(settings));
        RecyclerView reminderList = reminders.findViewById(R.id.recycler_view);
        // The list is filled from the server, so the test waits for four rows before it reads
        // them.
        waitFor("reminder list", () -> reminderList.getChildCount() == 4);
        assertEquals("公文管理", text(reminderList.getChildAt(0), R.id.tv_name));
        // The first row is the module checked as m101 below. Switching it off is read back from
        // the server as state "0", not from local storage.
        reminderList.getChildAt(0).findViewById(R.id.s_state).performClick();
        waitForToast("更新消息提醒成功");
        assertEquals("0", reminderOnServer("m101"));

        // attachment style: tile is stored on the server and in the user's info
        settings.findViewById(R.id.ll_attachment_style).performClick();
        SettingAttachmentStyleActivity style = launch(waitForStarted(settings));
        RecyclerView styles = style.findViewById(R.id.recycler_view);
        assertEquals("平铺样式", text(styles.getChildAt(1), R.id.tv_name));
        // Row 1 is the tile style. It is stored as "1" in the user's cached QueryByUser, and the
        // test waits for it because the server answers first.
        styles.getChildAt(1).performClick();
        waitForToast("更新附件样式成功");
        waitFor("stored style", () -> "1".equals(((QueryByUser) Hawk.get("queryByUser")).getAttachmentStyle()));

        // default tab: contacts, which the main screen opens on its next start
        settings.findViewById(R.id.ll_default_main_fragment).performClick();
        SettingDefaultMainFragmentActivity tabs = launch(waitForStarted(settings));
        RecyclerView tabList = tabs.findViewById(R.id.recycler_view);
        // Row 1 is the contacts tab. The new MainActivity must open on it.
        tabList.getChildAt(1).performClick();
        waitForToast("已将“通讯录”设为默认首页");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // The last visible BaseFragment other than the side menu is taken as the shown tab.
            if (f instanceof BaseFragment && !f.isHidden() && !(f instanceof DrawerFragment)) { // the tab shown beside the side menu
                shown = f;
            }
        }
        // The fragment's string form is the failure message, so a wrong tab is named.
        assertTrue(String.valueOf(shown), shown instanceof ContactsFragment);

        // the developer row shows after 7 quick taps on the title bar's right
        View developerRow = settings.findViewById(R.id.ll_developer_debug);
        // Six taps are one short of the seven needed. The row stays hidden, and a toast tells how
        // many taps remain.
        for (int i = 0; i < 6; i++) {
            settings.findViewById(R.id.toolbar_right_layout).performClick();
        }
        assertEquals(View.GONE, developerRow.getVisibility());
        waitForToast("再点击1次开启开发者调试");
        settings.findViewById(R.id.toolbar_right_layout).performClick();
        assertEquals(View.VISIBLE, developerRow.getVisibility());
        developerRow.performClick();
        SettingDeveloperDebugActivity developer = launch(waitForStarted(settings));

        // online web mode: pages come from the server
        Switch online = developer.findViewById(R.id.s_web);
        // Web pages load offline by default. The get below defaults to 0, so 1 means the switch
        // stored the online mode.
        assertFalse(online.isChecked());
        online.performClick();
        waitForToast("修改成功");
        assertEquals(1, (int) Hawk.get("webLoadModel", 0));

        // the log path: device and app info logged, the log folder zipped with its password and shared
        shadowOf(developer.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With storage granted, the click zips the log folder and offers it through a share
        // chooser.
        developer.findViewById(R.id.ll_log_path).performClick();
        Intent share = waitForStarted(developer);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The zip path is shown on the row once the zip exists. That path is then opened with the
        // zip's password.
        waitFor("the zip's path shown", () -> LogManager.getZipFilePath().equals(text(developer.getWindow().getDecorView(), R.id.tv_log_path)));
        ZipFile zip = new ZipFile(new File(LogManager.getZipFilePath()), "ZIP_PASSWORD_PLACEHOLDER".toCharArray());
        assertTrue(zip.isEncrypted());
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "unzipped");
        zip.extractAll(out.getPath());
        // The extracted log must contain the app info line that initData wrote.
        String log = new String(java.nio.file.Files.readAllBytes(new File(out, "logs/log.txt").toPath()), "UTF-8");
        assertTrue(log, log.contains(AppUtil.getAppInfo(RuntimeEnvironment.getApplication())));
    }

    @Test
    public void logPathAsksAgainForStorageRefusedOnce() {
        MyApplicationLike.instance.initData();
        String[] storage = {android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // A rationale flag on both storage permissions stands for a user who refused them once.
        for (String p : storage) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
        }
        SettingDeveloperDebugActivity developer = Robolectric.buildActivity(SettingDeveloperDebugActivity.class).setup().get();
        developer.findViewById(R.id.ll_log_path).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(developer).getLastRequestedPermission();
        // Both permissions are asked for together, in this order.
        assertArrayEquals(storage, request.requestedPermissions);
        shadowOf(developer.getApplication()).grantPermissions(storage);
        // The test plays the system's answer, granting both, and calls the activity's permission
        // callback itself.
        developer.onRequestPermissionsResult(request.requestCode, storage,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitFor("the zipped logs shared", () -> {
            // Each poll takes the next started activity, so activities started before the share
            // chooser are skipped.
            Intent next = shadowOf(developer).getNextStartedActivity(); // after the system's permission screen
            return next != null && Intent.ACTION_CHOOSER.equals(next.getAction());
        });
    }

    @Test
    public void expiredLoginRevertsChangesAndAsksToLogInAgain() {
        login("zhangsan", "Zs@123456");
        SettingMessageReminderActivity reminders = Robolectric.buildActivity(SettingMessageReminderActivity.class).setup().get();
        RecyclerView reminderList = reminders.findViewById(R.id.recycler_view);
        // Both pages are opened and filled before the token is replaced, so their first loads
        // still succeed.
        waitFor("reminder list", () -> reminderList.getChildCount() == 4);
        SettingAttachmentStyleActivity style = Robolectric.buildActivity(SettingAttachmentStyleActivity.class).setup().get();
        RecyclerView styles = style.findViewById(R.id.recycler_view);

        // the server no longer knows the token
        Hawk.put("getToken", new Gson().fromJson("{\"access_token\": \"expired\"}", GetTokenBean.class));

        Switch first = reminderList.getChildAt(0).findViewById(R.id.s_state);
        // The switch flips at once; the server's refusal must flip it back.
        first.performClick();
        waitFor("relogin prompt", () -> ShadowDialog.getLatestDialog() instanceof PromptDialog);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("登录已失效，请重新登录", text(prompt.getWindow().getDecorView(), R.id.dialog_content));
        // The row is looked up again, because the list may rebind its views when the switch is
        // reverted.
        waitFor("switch reverted", () -> ((Switch) reminderList.getChildAt(0).findViewById(R.id.s_state)).isChecked());

        List<SettingFunctionManagerInfo> choices = ((SettingFunctionManagerAdapter) styles.getAdapter()).getData();
        // Selecting row 1 marks it selected before the server answers. The failed request then
        // moves the selection back to row 0, and the cached style stays "0".
        styles.getChildAt(1).performClick();
        assertTrue(choices.get(1).isSelector());
        waitFor("style reverted", () -> choices.get(0).isSelector() && !choices.get(1).isSelector());
        assertEquals("0", ((QueryByUser) Hawk.get("queryByUser")).getAttachmentStyle());

        // Confirming the relogin prompt closes the reminder page.
        prompt.findViewById(R.id.dialog_yes).performClick();
        assertTrue(reminders.isFinishing());
    }
}
