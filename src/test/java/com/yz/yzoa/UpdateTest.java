/*
 * Tests the app's three update paths against a local stub server that a JSON data file drives.
 * Each test may restart the server with edited data. It then drives the main or settings screen
 * and plays the parts Robolectric leaves out. It runs enqueued jobs on a worker thread, starts
 * services the app asked for and answers the install-permission screen. The app's log4j messages
 * are collected, so steps that show nothing on screen can be waited on by their log lines.
 */
package com.yz.yzoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.JobIntentService;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.orhanobut.hawk.Hawk;
import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.lib.service.TinkerPatchService;
import com.yz.oaserver.OaServer;
import com.yz.yzoa.activity.MainActivity;
import com.yz.yzoa.activity.SettingActivity;
import com.yz.yzoa.activity.WebUpdateActivity;
import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.dialog.PromptDialog;
import com.yz.yzoa.dialog.WebUpdateDialog;
import com.yz.yzoa.model.GetMobileTypeVersionBean;
import com.yz.yzoa.service.TinkerResultService;
import com.yz.yzoa.util.CommonUtil;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * The updates. The native APK update (from the main screen and the settings' version row), the offline web
 * package (WebUpdateDialog, WebUpdateActivity) and the Tinker patch, against the server's versions, packages and
 * patches. The test plays the system's part where Robolectric has none: it runs the jobs the app enqueues, and
 * grants the install permission.
 */
public class UpdateTest extends AppTestBase {

    /**
     * The Robolectric application the app runs in, used for its package manager, job scheduler and
     * started intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /** what the app logs (LogManager) */
    private final List<String> log = new CopyOnWriteArrayList<>();

    /**
     * Records each log event's message as a string. It needs no layout, so it is added without
     * one.
     */
    private final AppenderSkeleton appLog = new AppenderSkeleton() {
        @Override
        protected void append(LoggingEvent event) {
            log.add(String.valueOf(event.getMessage()));
        }

        @Override
        public void close() {
        }

        @Override
        public boolean requiresLayout() {
            return false;
        }
    };

    @Before
    public void setUp() throws Exception {
        // androidx keeps each JobIntentService's enqueuer, with the JobScheduler of the test that first used it, in a
        // static map: each test enqueues to its own
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
        // Added before each test and removed in tearDown, so appenders do not pile up on the
        // shared root logger across tests.
        Logger.getRootLogger().addAppender(appLog);
    }

    @After
    public void tearDown() {
        Logger.getRootLogger().removeAppender(appLog);
    }

    /** Restarts the server, at its address, on its data file with an edit, e.g. other versions. */
    private void serve(Consumer<JsonObject> edit) throws IOException {
        // The stub data file is read fresh each time, so edits never carry over from one serve
        // call to the next.
        JsonObject data = JsonParser.parseString(read(new File("stubs/server/data.json"))).getAsJsonObject();
        edit.accept(data);
        // The edited data goes to a temp file that the server is pointed at through the system
        // property.
        File file = File.createTempFile("data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("oaserver.data", file.getPath());
        try {
            // Starts on the port in baseUrl, so the app reaches the restarted server at its stored
            // address.
            OaServer.start(URI.create(baseUrl).getPort());
        } finally {
            // Cleared even if the start fails, so the property is set only around this one start.
            System.clearProperty("oaserver.data");
        }
    }

    /** The installed app is already the server's newest version. */
    private void installedIsNewest() {
        // Sets the installed version name to 1.0.6, the newest version in the stub data, so no app
        // update is offered.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.6";
    }

    private static <T extends Dialog> T shown(Class<T> cls) {
        Dialog[] found = new Dialog[1];
        // Polls all shown dialogs. The last matching one that is still showing is returned, so a
        // dismissed earlier dialog of the same class is skipped.
        waitFor(cls.getSimpleName(), () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (cls.isInstance(dialog) && dialog.isShowing()) {
                    found[0] = dialog;
                }
            }
            return found[0] != null;
        });
        return cls.cast(found[0]);
    }

    private static String text(Object parent, int id) {
        // Only a Dialog or an Activity is accepted; any other parent fails its cast.
        View view = parent instanceof Dialog ? ((Dialog) parent).findViewById(id) : ((Activity) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Runs the job the app enqueued, as the system's job scheduler would: the JobIntentService's work, off the main thread. */
    private void runJob(int id) throws Exception {
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        // The app enqueues the job asynchronously, so the test waits until the scheduler holds it.
        waitFor("job " + id, () -> scheduler.getPendingJob(id) != null);
        JobInfo job = scheduler.getPendingJob(id);
        // The job is cancelled so it is not pending any more, and the test runs its work itself.
        scheduler.cancel(id);
        @SuppressWarnings("unchecked")
        Service service = Robolectric.buildService((Class<? extends Service>) Class.forName(job.getService().getClassName())).create().get();
        // onHandleWork is protected, so it is called reflectively. The work runs on a new thread,
        // as the scheduler would run it off the main thread. An exception there ends that thread
        // and does not fail the test directly.
        Method work = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        new Thread(() -> {
            try {
                work.invoke(service, new Intent());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }).start();
    }

    /** Waits for the app to start the service cls (an IntentService), runs it as the system would, and returns its intent. */
    private Intent waitForService(Class<? extends IntentService> cls) {
        Intent[] next = new Intent[1];
        // Each poll takes the next started service, so services of other classes started before
        // cls are passed over and dropped.
        waitFor(cls.getSimpleName(), () -> (next[0] = shadowOf(app).getNextStartedService()) != null
                && next[0].getComponent().getClassName().equals(cls.getName()));
        // The service is built with the app's own intent and one start command is delivered. The
        // intent is returned so its extras can be checked.
        Robolectric.buildService(cls, next[0]).create().startCommand(0, 1);
        return next[0];
    }

    private static MainActivity startMain() {
        login("zhangsan", "Zs@123456");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void newerApkIsOfferedDownloadedAndInstalled() throws Exception {
        MainActivity main = startMain();
        // The main screen checks the server's versions on start. The installed version is older
        // than 1.0.6, so a normal update is offered with a later button.
        PromptDialog offer = shown(PromptDialog.class);
        assertEquals(main.getString(R.string.text_native_update_version_normal_tempt, "1.0.6"), text(offer, R.id.dialog_content));
        assertEquals(main.getString(R.string.later), text(offer, R.id.dialog_no));
        offer.findViewById(R.id.dialog_yes).performClick();

        // The download runs as job 100002.
        runJob(100002);
        // downloaded: the install permission is asked for first
        Intent permission = waitForStarted(main);
        // Without the install permission granted, the downloaded APK first sends the user to the
        // system's unknown-sources screen for this package.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, permission.getAction());
        assertEquals("package:com.yz.yzoa", permission.getDataString());
        // The stored version record holds the path of the downloaded file, and the file's content
        // is the stub server's placeholder package.
        File apk = new File(Hawk.<GetMobileTypeVersionBean>get("mobileTypeVersion").getLocalPath());
        assertEquals("placeholder package 1.0.6", read(apk));

        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // Answering the permission screen with the permission granted makes the app start the
        // installer at once.
        shadowOf(main).receiveResult(permission, Activity.RESULT_OK, null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK goes to the installer as a FileProvider content URI with read permission, not as
        // a file path.
        assertEquals("content://com.yz.yzoa.fileprovider/external_files/apk/yzoa_1.0.6.apk", install.getDataString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // the next start cannot reach the server: the downloaded package stays known
        OaServer.stop();
        log.clear();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The patch-check log line marks that this start's update checks ran. Only then is the
        // stored path checked, so the failed version check did not clear it.
        waitFor("patch check", () -> log.contains("TinkerManager--update patch info is not valid "));
        assertEquals(apk.getPath(), Hawk.<GetMobileTypeVersionBean>get("mobileTypeVersion").getLocalPath());
    }

    @Test
    public void settingsVersionRowOffersForcedUpdateOrSaysLatest() throws Exception {
        serve(data -> {
            JsonArray versions = data.getAsJsonArray("appVersions");
            // Marks the second app version as forced, so the settings row must offer it without a
            // later button.
            versions.get(1).getAsJsonObject().addProperty("isForce", "1");
        });
        SettingActivity settings = launch(new Intent(app, SettingActivity.class));
        // Before the click, the row shows the installed version 1.0.0.
        assertEquals(settings.getString(R.string.text_last_version_code, "1.0.0"), text(settings, R.id.tv_version_update));
        settings.findViewById(R.id.ll_version_update).performClick();
        PromptDialog offer = shown(PromptDialog.class);
        assertEquals(settings.getString(R.string.text_native_update_version_force_tempt, "1.0.6"), text(offer, R.id.dialog_content));
        assertEquals(View.GONE, offer.findViewById(R.id.dialog_no).getVisibility());
        // Once a newer version is known, the row text changes to offer the download.
        assertEquals(settings.getString(R.string.text_version_press_download, "1.0.6"), text(settings, R.id.tv_version_update));
        offer.dismiss();

        installedIsNewest();
        SettingActivity again = launch(new Intent(app, SettingActivity.class));
        again.findViewById(R.id.ll_version_update).performClick();
        waitForToast(again.getString(R.string.text_last_version));
        // With 1.0.6 installed, the check finds nothing newer, and no version record is stored.
        assertNull(MyApplicationLike.instance.getHawkManager().getMobileTypeVersion());
        assertEquals(again.getString(R.string.text_last_version_code, "1.0.6"), text(again, R.id.tv_version_update));
        // the server cannot be reached: the row says so, not that this is the latest version
        OaServer.stop();
        launch(new Intent(app, SettingActivity.class)).findViewById(R.id.ll_version_update).performClick();
        // A failed request shows its own toast, not the latest-version one.
        waitForToast("连接失败");
    }

    @Test
    public void newerWebPackageIsDownloadedUnzippedAndServed() throws Exception {
        installedIsNewest();
        MainActivity main = startMain();
        WebUpdateDialog offer = shown(WebUpdateDialog.class);
        // the installed app is the newest: no app update is offered, the web package is
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof PromptDialog));
        // The dialog shows the stored web version as current and 1.0.6 as the target.
        assertEquals("当前版本：V" + Hawk.get("webVersionCode", "") + "升级至V1.0.6", text(offer, R.id.tv_version));
        offer.findViewById(R.id.button_download).performClick();
        WebUpdateActivity update = launch(waitForStarted(main));

        // The update screen finishes by itself once the package is downloaded and unzipped.
        waitFor("installed", update::isFinishing);
        assertEquals("1.0.6", Hawk.get("webVersionCode"));
        String root = MyApplicationLike.instance.getWebViewManager().getBaseUrl();
        assertEquals("file://" + Hawk.get("loadWebViewFilePath"), root);
        // The web root becomes the www folder in the app's files directory, as a file URL.
        assertEquals("file://" + app.getFilesDir() + "/www/", root);
        assertTrue(read(new File(URI.create(root + "OAPlus/index.html"))).contains("OA 1.0.6"));
        // a message and a Work module open pages of the package
        assertTrue(pageExists(CommonUtil.resolveRelativeUrl("../document/documentDetail.html?docId=doc002")));
        assertTrue(pageExists(MyApplicationLike.instance.getWebViewManager().resolveRelativePath("../finance/expenseList.html")));
        // The downloaded archive is removed once unzipped.
        assertFalse(new File(MyApplicationLike.instance.getWebViewManager().getOfflinePackagePath()).exists());
    }

    @Test
    public void failedWebDownloadIsRetried() throws Exception {
        installedIsNewest();
        MainActivity main = startMain();
        WebUpdateDialog offer = shown(WebUpdateDialog.class);
        offer.findViewById(R.id.button_download).performClick();
        // The port is taken from baseUrl so the server can be restarted at the same address the
        // app has stored.
        int port = URI.create(baseUrl).getPort();
        // Stopped after the dialog's click but before the update screen runs, so the screen's
        // download fails.
        OaServer.stop();
        WebUpdateActivity update = launch(waitForStarted(main));
        waitFor("failed", () -> text(update, R.id.tv_status).equals("下载失败"));
        assertEquals(View.VISIBLE, update.findViewById(R.id.button_retry).getVisibility());

        OaServer.start(port);
        // Retry downloads again from the restarted server and installs as normal.
        update.findViewById(R.id.button_retry).performClick();
        waitFor("installed", update::isFinishing);
        assertEquals("1.0.6", Hawk.get("webVersionCode"));
    }

    @Test
    public void patchIsTakenForTheBaseVersionOnlyAndHandedToTinker() throws Exception {
        MyApplicationLike.instance.installTinker(); // as the splash does once the user agreed
        installedIsNewest();
        // a patch for base version 10.4 (the same digits as the app's 1.0.4) is no patch for this app
        serve(data -> data.getAsJsonArray("patches").get(1).getAsJsonObject().addProperty("version", "10.4-1"));
        startMain();
        waitFor("patch refused", () -> log.contains("TinkerManager--never patched but update version is not from local base version"));
        assertFalse(Hawk.contains("updatePatchFileBean"));
        assertNull(app.getSystemService(JobScheduler.class).getPendingJob(100001));
        assertEquals(View.GONE, launch(new Intent(app, SettingActivity.class)).findViewById(R.id.ll_patch).getVisibility());

        // Restarts with the unedited data, whose patch 1.0.4-2 is taken for the base version.
        serve(data -> { });
        startMain();
        // The patch download runs as job 100001, and state 1 marks the download as done.
        runJob(100001);
        waitFor("patch downloaded", () -> MyApplicationLike.instance.getHawkManager().getUpdatePatchFileBean().getState() == 1);
        // The patch is saved in the files directory under a name built from its version.
        File patch = new File(app.getFilesDir(), "tinkerpatch/patch_signed_7zip_1.0.4-2.apk");
        assertEquals("placeholder patch 1.0.4-2", read(patch));
        SettingActivity settings = launch(new Intent(app, SettingActivity.class));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_patch).getVisibility());
        assertEquals("1.0.4-2", text(settings, R.id.tv_patch_version));
        assertEquals("待安装", text(settings, R.id.tv_patch_state));

        // Tinker's patch service (process :patch) tries the patch and hands its result to TinkerResultService: a
        // placeholder is no signed patch of this apk, so it fails and the patch stays to be installed
        Intent patchWork = waitForService(TinkerPatchService.class);
        assertEquals(patch.getPath(), patchWork.getStringExtra("patch_path_extra"));
        // The result service gets Tinker's PatchResult. The placeholder file fails, and the
        // settings row still shows the patch as waiting to be installed.
        PatchResult result = (PatchResult) waitForService(TinkerResultService.class).getSerializableExtra("result_extra");
        assertFalse(result.isSuccess);
        assertEquals(patch.getPath(), result.rawPatchFilePath);
        assertEquals("待安装", text(settings, R.id.tv_patch_state));
    }
}
