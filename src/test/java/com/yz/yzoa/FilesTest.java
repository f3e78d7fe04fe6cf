/*
 * Runs the app's file, image and audio features end to end under Robolectric against the test
 * server at baseUrl. Most tests log in, open the document detail page through openPage, send a
 * bridge call with pageCalls, then act out the other side by hand: they feed results back with
 * receiveResult, click dialog buttons, write the bytes the shadows don't, and run queued jobs.
 * Outcomes are read from the JavaScript the app evaluates in the page, parsed with fileOf, and
 * from content fetched back from the server or read from local files. The helpers share the web
 * field, so openPage must run before page, pageCalls or scriptsRun.
 */
package com.yz.yzoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.JobSchedulerImpl;
import android.app.Service;
import android.app.job.IJobCallback;
import android.app.job.IJobService;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobWorkItem;
import android.app.Notification;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.martian.fileselector.bean.FileInfo;
import com.yz.oaserver.OaServer;
import com.yz.yzoa.activity.BaseActivity;
import com.yz.yzoa.activity.FileListActivity;
import com.yz.yzoa.activity.FileOpenActivity;
import com.yz.yzoa.activity.FileSelectorActivity;
import com.yz.yzoa.activity.ImagePreviewActivity;
import com.yz.yzoa.activity.MainActivity;
import com.yz.yzoa.activity.WebViewCommonActivity;
import com.yz.yzoa.adapter.FileListAdapter;
import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.dialog.AudioPlayDialog;
import com.yz.yzoa.model.FileLocalInfo;
import com.yz.yzoa.ui.MyWebview;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Files, images and audio. The page asks through the bridge (as in WebPageTest); the run plays the user's
 * part in the pickers, the recorder and the dialogs, the system's in permissions and jobs, and the office app's.
 */
public class FilesTest extends AppTestBase {

    /**
     * Set by openPage; page() takes a fresh shadow of it on each call, so the last evaluated
     * script is always read from the current page.
     */
    private WebView web;

    /**
     * Logs in first so the page and the later upload and download requests run in a signed-in
     * session.
     */
    private WebViewCommonActivity openPage() {
        login("zhangsan", "Zs@123456");
        WebViewCommonActivity activity = launch(new Intent(RuntimeEnvironment.getApplication(), WebViewCommonActivity.class)
                .putExtra("url", baseUrl + "OAPlus/view/document/documentDetail.html"));
        // The layout holds a MyWebview wrapper; getView unwraps it to the android WebView whose
        // shadow records evaluated scripts.
        web = (WebView) ((MyWebview) activity.findViewById(R.id.wv)).getView();
        return activity;
    }

    private ShadowWebView page() {
        return shadowOf(web);
    }

    /**
     * Wraps businessJson with envelope and uses tag "7". The app passes the tag back as the last
     * argument of its answer, which is why the tests check that scripts end with ",7);".
     */
    private void pageCalls(String function, String businessJson) {
        pageCalls(web, function, envelope(businessJson), "7");
    }

    /** The scripts the app runs in the page from now on, one by one, until n have run. */
    private List<String> scriptsRun(int n) {
        List<String> scripts = new ArrayList<>();
        // Records the script evaluated before this call as the baseline, so an earlier evaluation
        // is not counted as new.
        String last = page().getLastEvaluatedJavascript();
        // Gives the app 15 seconds in total. If fewer than n scripts arrive by then, the
        // assertEquals below fails and reports how many were seen.
        long end = System.currentTimeMillis() + 15000;
        while (scripts.size() < n && System.currentTimeMillis() < end) {
            // An idle main looper means background work such as an upload has not posted anything
            // yet, so the loop sleeps briefly instead of spinning.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                sleep(20);
                continue;
            }
            // Runs one task at a time because the shadow keeps only the last evaluated script.
            // Running several tasks at once could overwrite one answer with the next before it is
            // recorded.
            shadowOf(Looper.getMainLooper()).runOneTask();
            String js = page().getLastEvaluatedJavascript();
            // Compares references, not contents, so a fresh evaluation is noticed even when its
            // text equals the previous one.
            if (js != last) {
                scripts.add(last = js);
            }
        }
        assertEquals(n, scripts.size());
        return scripts;
    }

    /** The (first) file of a result the app hands to the page: window.f({code, businessJson, message}, tag); */
    private static JsonObject fileOf(String js) {
        // Takes the text between the first '(' and the last ','. For "window.f({...},7);" that
        // gives "{...}". The last comma is the one before the tag, so commas inside the JSON don't
        // cut it short.
        JsonObject result = JsonParser.parseString(js.substring(js.indexOf('(') + 1, js.lastIndexOf(','))).getAsJsonObject();
        // The tests treat "10000" as the success code. The whole script is the failure message, so
        // a refusal shows what the page was told.
        assertEquals(js, "10000", result.get("code").getAsString());
        // businessJson is itself a JSON string and is parsed a second time. An array yields its
        // first element and an object is used as it is.
        JsonElement files = JsonParser.parseString(result.get("businessJson").getAsString());
        return (files.isJsonArray() ? files.getAsJsonArray().get(0) : files).getAsJsonObject();
    }

    /**
     * Reads the whole body as UTF-8, so tests can compare what was uploaded with what was written.
     */
    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Places the file under the shadowed external storage directory and creates missing parent
     * folders. It returns the file so its Uri can be handed to a picker.
     */
    private static File deviceFile(String path, String content) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Granting through the application shadow makes the app's runtime checks pass, so no
     * permission request interrupts the flow.
     */
    private static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /**
     * Rethrows an interrupt unchecked, so polling loops and lambdas need no throws clause.
     */
    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given text exactly,
     * or null. contentEquals also matches styled CharSequence text. The loop condition repeats the
     * ViewGroup test, so a leaf view ends at once.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The download prompt shows; the user says yes. */
    private static String confirmDownload() {
        // Waits because the prompt may be posted after the bridge call returns. The same wait
        // serves any showing dialog, so callers reset ShadowDialog when a stale dialog could
        // match.
        waitFor("download prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog prompt = ShadowDialog.getLatestDialog();
        String content = ((TextView) prompt.findViewById(R.id.dialog_content)).getText().toString();
        // Clicks yes before returning the prompt text, so the download starts while the caller
        // checks the wording.
        prompt.findViewById(R.id.dialog_yes).performClick();
        return content;
    }

    /** The user ticks files in the file selector the activity opened, and confirms; its result goes back. */
    private static void chooseFiles(Activity activity, String folder, String... names) {
        // Takes the activity's pending request for a result; 10003 is the code the app uses for
        // the file selector.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10003, request.requestCode);
        // Builds the real selector from the next started activity's intent and runs it through
        // setup, so its list is populated.
        ActivityController<FileSelectorActivity> controller =
                Robolectric.buildActivity(FileSelectorActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        Activity selector = controller.get();
        ViewGroup view = selector.findViewById(R.id.file_selector_view);
        // Relies on the selector view's child order: child 1 is the list and child 2 the confirm
        // control. A change in that layout breaks these casts.
        ListView list = (ListView) view.getChildAt(1);
        // Clicks the folder first so its files appear in the list, then clicks each file name.
        tick(list, folder);
        for (String name : names) {
            tick(list, name);
        }
        view.getChildAt(2).performClick();
        // The confirm click must finish the selector; otherwise no result is set to hand back.
        assertTrue(selector.isFinishing());
        // Finishes the selector's lifecycle before its result is delivered, as the system would.
        controller.pause().stop().destroy();
        // Delivers the selector's result code and intent to the requesting activity's
        // onActivityResult under the original request.
        shadowOf(activity).receiveResult(request.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
    }

    /**
     * Clicks the first entry with this exact file name and uses the position as the id. The test
     * fails at once if the name is absent.
     */
    private static void tick(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (((FileInfo) list.getItemAtPosition(i)).getFileName().equals(name)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        fail("no " + name + " in the file selector");
    }

    /**
     * Lists the adapter's file names in display order so whole lists can be compared with equals.
     */
    private static List<String> names(FileListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (FileLocalInfo info : adapter.getData()) {
            names.add(info.getFileName());
        }
        return names;
    }

    @Test
    public void pickedImagesAreUploadedAndGivenToThePage() throws Exception {
        WebViewCommonActivity activity = openPage();
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Allows up to two images and names the upload endpoint the app posts them to.
        pageCalls("selectImgFuction", "{\"maxSelectNum\":2,\"picUploadUrl\":\"" + baseUrl + "OASoft/Attachment/UploadFile\"}");

        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // 10002 is the request code the app uses for its image picker.
        assertEquals(10002, picker.requestCode);
        // the user picks two images in the system's picker
        ClipData picked = ClipData.newRawUri("", Uri.fromFile(deviceFile("Pictures/a.png", "image a")));
        picked.addItem(new ClipData.Item(Uri.fromFile(deviceFile("Pictures/b.png", "image b"))));
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, result);

        // Expects one script per image, in pick order. Each one is checked for its file name and
        // for the content served back from its webUrl.
        List<String> scripts = scriptsRun(2);
        for (int i = 0; i < 2; i++) {
            assertTrue(scripts.get(i), scripts.get(i).startsWith("window.setLocalImgInfo(") && scripts.get(i).endsWith(",7);"));
            JsonObject image = fileOf(scripts.get(i));
            assertEquals(i == 0 ? "a.png" : "b.png", image.get("fileName").getAsString());
            assertEquals(i == 0 ? "image a" : "image b", fetch(image.get("webUrl").getAsString()));
        }
    }

    @Test
    public void chosenFilesAreUploadedPlainAndInBlocks() throws Exception {
        WebViewCommonActivity activity = openPage();
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        deviceFile("Documents/plan.txt", "the plan");
        deviceFile("Documents/notes.txt", "the notes");
        // Each row holds the bridge function, the server endpoint, the file to choose and its
        // content. Both functions answer through the same page function.
        String[][] calls = {{"uploadFileForJC", "UploadFile", "plan.txt", "the plan"},
                {"uploadFileForBlock", "UploadFileForBlock", "notes.txt", "the notes"}};
        for (String[] call : calls) {
            // Sets SingleFileSize to "1". The small files here pass under it, while the
            // 1,126,400-byte file in the oversize test is refused under the same value.
            pageCalls(call[0], "{\"AllowUploadFileNumber\":\"2\",\"SingleFileSize\":\"1\",\"UploadURL\":\""
                    + baseUrl + "OASoft/Attachment/" + call[1] + "\"}");
            chooseFiles(activity, "Documents", call[2]);

            String js = scriptsRun(1).get(0);
            assertTrue(js, js.startsWith("window.uploadFilesInfoForJC(") && js.endsWith(",7);"));
            JsonObject file = fileOf(js);
            assertEquals(call[2], file.get("fileName").getAsString());
            // realUrl is relative to the server root, so it is joined to baseUrl before fetching.
            assertEquals(call[3], fetch(baseUrl + file.get("realUrl").getAsString()));
            // a copy is kept among my files
            String kept = MyApplicationLike.instance.getWebViewManager().buildDownloadFilePath(call[2], file.get("attachmentId").getAsString());
            assertEquals(call[3], read(kept));
        }
    }

    @Test
    public void downloadedFileOpensAndMyFilesFindIt() throws Exception {
        WebViewCommonActivity activity = openPage();
        // Passes fileID and fileName in the envelope; the prompt text below quotes the file name.
        pageCalls("downloadSingleFunction", "{\"fileID\":\"att0001\",\"fileName\":\"用户手册.txt\"}");
        assertEquals("是否下载文件“用户手册.txt”？", confirmDownload());
        // Returns the next activity the page activity started; after the yes click this should be
        // the file viewer.
        Intent open = waitForStarted(activity);
        assertEquals(FileOpenActivity.class.getName(), open.getComponent().getClassName());
        String manual = open.getStringExtra("fileUrl");
        // The saved name inserts the id before the extension. For example, 用户手册.txt with id
        // att0001 becomes 用户手册att0001.txt.
        assertTrue(manual, manual.endsWith("/download/用户手册att0001.txt"));
        assertTrue(read(manual).startsWith("示例政务办公平台用户手册"));
        FileOpenActivity reader = launch(open);
        assertEquals(reader.getString(R.string.file_open), ((TextView) reader.findViewById(R.id.toolbar_title_tv)).getText().toString());

        // a simple download of a url; once there, a file opens without asking again
        String url = baseUrl + "download/download.action?attachmentId=C9425B6C536000014F2D95006D69AC80&fileName=督办任务.docx";
        // simpleDownload takes the raw url as its argument, not an envelope.
        pageCalls(web, "simpleDownload", url, "7");
        confirmDownload();
        assertTrue(waitForStarted(activity).getStringExtra("fileUrl").endsWith("/download/督办任务C9425B6C536000014F2D95006D69AC80.docx"));
        // Clears the first prompt so the assertNull below sees only dialogs raised by the second
        // call.
        ShadowDialog.reset();
        // The same url again: the file already exists, so it opens with no prompt.
        pageCalls(web, "simpleDownload", url, "7");
        assertTrue(waitForStarted(activity).getStringExtra("fileUrl").endsWith("督办任务C9425B6C536000014F2D95006D69AC80.docx"));
        assertNull(ShadowDialog.getLatestDialog());

        // my files: the downloads, found by name and by pinyin; a tap opens one
        pageCalls("showAttachmentManagerFunction", "{}");
        // Launches the started intent, which is expected to open FileListActivity.
        FileListActivity files = launch(waitForStarted(activity));
        RecyclerView rv = files.findViewById(R.id.mRecyclerView);
        FileListAdapter adapter = (FileListAdapter) rv.getAdapter();
        // Exactly the two files downloaded above should be listed.
        waitFor("my files", () -> adapter.getData().size() == 2);
        EditText search = files.findViewById(R.id.et_search);
        // Each key matches only the manual: part of its characters, upper-case initials and a
        // partial full spelling. Lower-case initials match the other file below.
        for (String key : new String[]{"手册", "YHSC", "yonghu"}) {
            search.setText(key);
            // Waits because the adapter is refreshed after the text changes, not during setText.
            waitFor("files with " + key, () -> names(adapter).equals(List.of("用户手册att0001.txt")));
        }
        search.setText("dbrw");
        waitFor("files with dbrw", () -> names(adapter).equals(List.of("督办任务C9425B6C536000014F2D95006D69AC80.docx")));
        // A RecyclerView creates no child views until it is measured and laid out, so
        // getChildAt(0) would be null without these two calls.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 1000);
        rv.getChildAt(0).performClick();
        assertTrue(waitForStarted(files).getStringExtra("fileUrl").endsWith("/download/督办任务C9425B6C536000014F2D95006D69AC80.docx"));
        // Pressing the search button brings back both files, even though the field still holds
        // "dbrw".
        files.findViewById(R.id.button_search).performClick();
        waitFor("all files", () -> adapter.getData().size() == 2);
    }

    @Test
    public void recordedClipIsUploadedAndPlays() throws Exception {
        WebViewCommonActivity activity = openPage();
        grant(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Sets limits on recording length and names the endpoint for the recorded clip.
        pageCalls("audioFunction", "{\"maxLength\":60000,\"minLength\":1000,\"voiceUploadUrl\":\"" + baseUrl + "OASoft/Attachment/UploadFile\"}");
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // 10004 is the request code the app uses for the recorder.
        assertEquals(10004, request.requestCode);

        // the user records three seconds and finishes
        Activity recorder = launch(request.intent);
        View content = recorder.findViewById(android.R.id.content);
        withText(content, "开始录音").performClick();
        // Advances the main looper clock by three seconds and runs the timers the recorder posted
        // in that time.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        withText(content, "停止").performClick();
        withText(content, "完成").performClick();
        Intent clip = shadowOf(recorder).getResultIntent();
        // the microphone's sound, which Robolectric's MediaRecorder does not write
        String path = clip.getStringExtra("path");
        Files.write(new File(path).toPath(), "clip".getBytes(StandardCharsets.UTF_8));
        // Hands the recorder's own result code and intent back under the original request.
        shadowOf(activity).receiveResult(request.intent, shadowOf(recorder).getResultCode(), clip);

        String js = scriptsRun(1).get(0);
        assertTrue(js, js.startsWith("window.setAudioInfo(") && js.endsWith(",7);"));
        JsonObject audio = fileOf(js);
        // For audio, the file name sits in a nested fileInfo object, not at the top level.
        assertEquals(new File(path).getName(), audio.get("fileInfo").getAsJsonObject().get("fileName").getAsString());
        assertEquals("clip", fetch(audio.get("webUrl").getAsString()));

        // the recording plays
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
        AudioPlayDialog player = new AudioPlayDialog(activity, "录音", path);
        player.show();
        // Runs the posted preparation callbacks that fill in the name and the time.
        ShadowLooper.idleMainLooper();
        assertEquals("录音", ((TextView) player.findViewById(R.id.tv_name)).getText().toString());
        TextView time = player.findViewById(R.id.tv_time);
        assertTrue(time.getText().toString(), time.getText().toString().endsWith("00:05"));
        player.findViewById(R.id.button_close).performClick();
        assertFalse(player.isShowing());
    }

    /** Keeps the work enqueued for JobIntentServices, which Robolectric's JobScheduler drops. */
    @Implements(value = JobSchedulerImpl.class, isInAndroidSdk = false)
    public static class WorkKeepingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Static and shared across tests, so pageImagesPreviewAndSave clears it before it waits
         * for a new entry.
         */
        static final List<Object[]> enqueued = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            // Records the job and its work item, then delegates so the shadow's own bookkeeping
            // still runs.
            enqueued.add(new Object[]{job, work});
            return super.enqueue(job, work);
        }
    }

    /** Runs an enqueued job as the system does: binds the JobIntentService and hands it the work. */
    private static void runJob(JobInfo job, JobWorkItem work) throws Exception {
        // Creates the service named in the JobInfo without starting it, as the system does before
        // binding.
        Service service = Robolectric.buildService(Class.forName(job.getService().getClassName()).asSubclass(Service.class)).create().get();
        // A one-element array lets the anonymous callback set a flag the waiting code can read.
        boolean[] done = new boolean[1];
        IJobCallback callback = new IJobCallback.Stub() {
            // Hands out the single work item once and null afterwards, so the service sees its
            // queue empty after one item and can finish.
            private JobWorkItem next = work;

            @Override
            public JobWorkItem dequeueWork(int jobId) {
                JobWorkItem item = next;
                next = null;
                return item;
            }

            @Override
            public boolean completeWork(int jobId, int workId) {
                done[0] = true;
                return true;
            }

            @Override
            public void jobFinished(int jobId, boolean reschedule) {
            }

            @Override
            public void acknowledgeStartMessage(int jobId, boolean ongoing) {
            }

            @Override
            public void acknowledgeStopMessage(int jobId, boolean reschedule) {
            }

            @Override
            public void acknowledgeGetTransferredDownloadBytesMessage(int jobId, int workId, long bytes) {
            }

            @Override
            public void acknowledgeGetTransferredUploadBytesMessage(int jobId, int workId, long bytes) {
            }

            @Override
            public void updateEstimatedNetworkBytes(int jobId, JobWorkItem item, long down, long up) {
            }

            @Override
            public void updateTransferredNetworkBytes(int jobId, JobWorkItem item, long down, long up) {
            }

            @Override
            public void setNotification(int jobId, int id, Notification notification, int policy) {
            }
        };
        // Binds the service and calls startJob with parameters built around this callback, the job
        // id and the extras. The remaining fields are left null or false.
        IJobService.Stub.asInterface(service.onBind(new Intent())).startJob(new JobParameters(callback.asBinder(), null,
                job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
        waitFor("the job's work", () -> done[0]);
    }

    @Test
    @Config(shadows = WorkKeepingJobScheduler.class)
    public void pageImagesPreviewAndSave() throws Exception {
        WebViewCommonActivity activity = openPage();
        // Shares one attachment id for both images; only the appended fileName differs.
        String image = baseUrl + "download/download.action?attachmentId=att0001&fileName=";
        // Two urls are joined by "||". Position "1" counts from zero, so the second of two images
        // shows and the title reads 2/2.
        pageCalls("PicViewerForH5", "{\"picCurrentPosition\":\"1\",\"picUrlList\":\"" + image + "p1.png||" + image + "p2.png\"}");
        ImagePreviewActivity preview = launch(waitForStarted(activity));
        assertEquals("预览（2/2）", ((TextView) preview.findViewById(R.id.toolbar_title_tv)).getText().toString());

        // save: the image downloads through the job service into the image folder
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The save path checks that storage is mounted and has room. registerStats gives 100000
        // blocks in total, with 50000 free and 50000 available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        WorkKeepingJobScheduler.enqueued.clear();
        // The right toolbar control saves the image shown, here p2.png.
        preview.findViewById(R.id.toolbar_right_layout).performClick();
        waitFor("the download job", () -> !WorkKeepingJobScheduler.enqueued.isEmpty());
        assertEquals("下载中...", ShadowToast.getTextOfLatestToast());
        Object[] job = WorkKeepingJobScheduler.enqueued.get(0);
        runJob((JobInfo) job[0], (JobWorkItem) job[1]);
        File saved = new File(MyApplicationLike.instance.getWebViewManager().getImageSaveDir(), "p2.png");
        // The attachment the server serves for att0001 is the manual, so the saved image holds its
        // text.
        assertTrue(read(saved.getPath()).startsWith("示例政务办公平台用户手册"));

        // Saving the same image again enqueues no job; the test waits for a different toast.
        preview.findViewById(R.id.toolbar_right_layout).performClick();
        waitForToast("图片已保存");
    }

    @Test
    public void officeDocumentIsEditedAndUploadedBack() throws Exception {
        WebViewCommonActivity activity = openPage();
        // an office app is installed
        ResolveInfo wps = new ResolveInfo();
        wps.activityInfo = new ActivityInfo();
        wps.activityInfo.packageName = "cn.wps.moffice_eng";
        wps.activityInfo.name = "cn.wps.moffice.documentmanager.PreStartActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW).setType("application/msword"), wps);
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String docId = "C9425B6C536000014F2D95006D69AC80";
        // This call uses the document id as its tag instead of "7".
        pageCalls(web, "C6OfficeSign", envelope("{\"fileUrl\":\"" + baseUrl + "download/download.action?attachmentId=" + docId
                + "&fileName=督办任务.docx\",\"uploadUrl\":\"" + baseUrl + "OASoft/Attachment/SaveDocument\"}"), docId);
        confirmDownload();

        // the office app opens the document, edits and saves it
        waitFor("the office app", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult office = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BaseActivity.REQUEST_CODE_OFFICE, office.requestCode);
        assertEquals(Intent.ACTION_VIEW, office.intent.getAction());
        // Writes through the content resolver to the Uri the app shared. Mode "wt" truncates, so
        // only the edit remains.
        try (OutputStream out = activity.getContentResolver().openOutputStream(office.intent.getData(), "wt")) {
            out.write("edited".getBytes(StandardCharsets.UTF_8));
        }
        // Baseline script, so the wait below notices a new evaluation.
        String before = page().getLastEvaluatedJavascript();
        // The app takes this broadcast as the sign that the document was saved.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("cn.wps.moffice.file.save"));
        // Advances the clock 1.5 seconds so any delay the app posts before uploading has passed.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);

        // the saved document goes back to the server, and the page hears of it
        waitFor("the page told", () -> page().getLastEvaluatedJavascript() != before);
        String js = page().getLastEvaluatedJavascript();
        // businessJson is an escaped string inside the script, so the attachment id is searched in
        // escaped form.
        assertTrue(js, js.startsWith("window.getFileEditStatus(") && js.contains("\\\"attachmentId\\\":\\\"" + docId));
        waitForToast(activity.getString(R.string.text_modify_file_upload_success));
        // The server now serves the edited bytes under the same id.
        assertEquals("edited", fetch(baseUrl + "download/download.action?attachmentId=" + docId));
    }

    @Test
    public void oversizeFileAndUnknownAttachmentAreRefused() throws Exception {
        WebViewCommonActivity activity = openPage();
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        // 1100 × 1024 null chars are one byte each in UTF-8, giving 1,126,400 bytes, which the app
        // refuses under SingleFileSize "1".
        deviceFile("Documents/big.bin", new String(new char[1100 * 1024]));
        pageCalls("uploadFileForJC", "{\"AllowUploadFileNumber\":\"1\",\"SingleFileSize\":\"1\",\"UploadURL\":\""
                + baseUrl + "OASoft/Attachment/UploadFile\"}");
        chooseFiles(activity, "Documents", "big.bin");
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("单个文件不能超过"));
        // After a further second, no script has been evaluated at all: a refused file is never
        // reported to the page.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(page().getLastEvaluatedJavascript());
        // the login ran out (the server restarted): the server refuses the upload, the page is told it failed
        OaServer.start(URI.create(baseUrl).getPort());
        deviceFile("Documents/plan.txt", "the plan");
        pageCalls("uploadFileForJC", "{\"AllowUploadFileNumber\":\"1\",\"SingleFileSize\":\"1\",\"UploadURL\":\""
                + baseUrl + "OASoft/Attachment/UploadFile\"}");
        chooseFiles(activity, "Documents", "plan.txt");
        String js = scriptsRun(1).get(0);
        // The server's refusal reaches the page as code 500, not the success code.
        assertTrue(js, js.startsWith("window.uploadFilesInfoForJC({\"code\":\"500\""));

        // The server has no attachment att9999.
        pageCalls("downloadSingleFunction", "{\"fileID\":\"att9999\",\"fileName\":\"没有.txt\"}");
        confirmDownload();
        waitForToast("下载失败");
        assertNull(shadowOf(activity).getNextStartedActivity());
        // No file is left under the name the download would have used, name plus id before the
        // extension.
        assertFalse(new File(MyApplicationLike.instance.getWebViewManager().getDownloadDir(), "没有att9999.txt").exists());
    }

    @Test
    public void mineItemOpensMyFiles() {
        login("zhangsan", "Zs@123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Shows the fragment that holds the item found below.
        main.showFragment(3);
        View decor = main.getWindow().getDecorView();
        // Measures and lays out again on each poll, since the fragment's views may be attached
        // later. The 5000-pixel height lets a long list lay out fully.
        waitFor("the Mine items", () -> {
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1080, 5000);
            return withText(decor, "我的附件") != null;
        });
        View item = withText(decor, "我的附件");
        // The label itself has no click listener, so the search climbs to the ancestor that
        // handles the click.
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
        assertEquals(FileListActivity.class.getName(), waitForStarted(main).getComponent().getClassName());
    }
}
