/*
 * Tests the screen that starts a coordination, end to end against the server replacement. The
 * helpers open it, pick receivers through the UserSelectDialog that the "+" cell opens, write
 * small cache files to attach, and add colleagues who exist only in the cached contacts. The first
 * test fills in receivers, content, the SMS switch and three attachments, checks each attachment's
 * tap and long-press actions, sends, and then reads the message as a receiver. The other tests
 * cover the refusals, including a receiver the server rejects, and the screen listing every
 * receiver once more than nine are picked.
 */
package com.yz.yzoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.pinyin.util.PinyinSearchUtil;
import com.yz.yzoa.activity.FileOpenActivity;
import com.yz.yzoa.activity.FileSelectorActivity;
import com.yz.yzoa.activity.ImagePreviewActivity;
import com.yz.yzoa.activity.WebViewCommonActivity;
import com.yz.yzoa.activity.web.InitiateCoordinationActivity;
import com.yz.yzoa.activity.web.SelectedUserListActivity;
import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.dialog.AudioPlayDialog;
import com.yz.yzoa.dialog.UserSelectDialog;
import com.yz.yzoa.model.GetMessListParams;
import com.yz.yzoa.model.MessageListBean;
import com.yz.yzoa.model.UserBean;
import com.yz.yzoa.popup.FileActionPopup;
import com.yz.yzoa.retrofit.ApiServiceManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Initiating a coordination: receivers, content, SMS switch, send, and the refusals. */
public class CoordinationTest extends AppTestBase {

    /**
     * Builds the screen from an explicit intent through launch, as the system would start it.
     */
    private static InitiateCoordinationActivity open() {
        return launch(new Intent(RuntimeEnvironment.getApplication(), InitiateCoordinationActivity.class));
    }

    /** Picks the people the searches find, one each, in the dialog the "+" cell opens, and submits. */
    private static void pickReceivers(InitiateCoordinationActivity screen, String... searches) {
        RecyclerView receivers = screen.findViewById(R.id.rv_receiver);
        // before counts the shown cells including the trailing "+" cell, which is the last child
        // and opens the picker.
        int before = receivers.getChildCount();
        receivers.getChildAt(before - 1).findViewById(R.id.ll_content).performClick();
        // The wait in the next line expects min(before − 1 + picks, 9) + 1 cells: from the "+"
        // cell alone, two picks give 3, and ten picks give 10.
        pickInShownDialog(searches);
        // nine people at most, then the cell of all of them
        waitFor("the receivers", () -> receivers.getChildCount() == Math.min(before - 1 + searches.length, 9) + 1);
    }

    /** Picks the people the searches find, one each, in the UserSelectDialog just shown, and submits. */
    private static void pickInShownDialog(String... searches) {
        // Assumes the latest dialog is the UserSelectDialog just opened; any other dialog makes
        // this cast throw.
        UserSelectDialog dialog = (UserSelectDialog) ShadowDialog.getLatestDialog();
        RecyclerView tree = dialog.findViewById(R.id.rv_list);
        waitFor("the dialog's list", () -> tree.getChildCount() > 0); // a user types once the list shows
        // picked is a one-element array so the lambda can read the name found by the search
        // before.
        String[] picked = {null};
        for (String search : searches) {
            ((EditText) dialog.findViewById(R.id.et_search)).setText(search);
            // one found, not the one the search before found
            waitFor("one found by " + search, () -> tree.getChildCount() == 1 && !name(tree, 0).equals(picked[0]));
            // The found name is kept before the click, so the next search is known to have moved
            // on only when a different name shows.
            picked[0] = name(tree, 0);
            tree.getChildAt(0).performClick();
        }
        // Submitting hands the clicked people back to whichever screen opened the dialog.
        dialog.findViewById(R.id.button_submit).performClick();
    }

    /** Colleagues only in the cached contacts, as the contacts screen caches them; the server has no such users. */
    private static void cacheColleagues(String... idsAndNames) {
        boolean[] cached = {false};
        // The contacts are loaded and cached from the server first, so the made-up colleagues are
        // added to the real list instead of replacing it.
        ApiServiceManager.getDepartAndUserDatas((code, message, all, departments) -> cached[0] = code == 0);
        waitFor("the contacts", () -> cached[0]);
        // Copied into a new ArrayList so the adds below work whatever kind of list the cache
        // returns.
        List<UserBean> users = new ArrayList<>(MyApplicationLike.instance.getHawkManager().getList("searchUserBeans", new ArrayList<>(), UserBean.class));
        for (int i = 0; i < idsAndNames.length; i += 2) {
            // The JSON is built by string concatenation, so ids and names must not contain quotes;
            // every added colleague gets department d121.
            UserBean user = new Gson().fromJson("{\"userID\":\"" + idsAndNames[i] + "\",\"userName\":\"" + idsAndNames[i + 1]
                    + "\",\"deptId\":\"d121\"}", UserBean.class);
            // The pinyin search unit and the upper-case sort key are set as the loaded users have
            // them, so a pinyin search such as "lzyg" in refusals can find these colleagues.
            user.getLabelPinyinSearchUnit().setBaseData(user.getUserName());
            PinyinSearchUtil.parse(user.getLabelPinyinSearchUnit());
            user.setSortKey(PinyinSearchUtil.getPinyin(user.getLabelPinyinSearchUnit()).toUpperCase());
            users.add(user);
        }
        // Saved back under the same key, overwriting the cached list with the extended one.
        MyApplicationLike.instance.getHawkManager().saveData("searchUserBeans", users);
    }

    private static File file(Activity activity, String name) {
        // Each file's content is its own name in UTF-8, so no file is empty, and the name keeps
        // its extension.
        File file = new File(activity.getCacheDir(), name);
        try {
            Files.write(file.toPath(), name.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return file;
    }

    @Test
    public void sendToTwoReceiversWhoGetTheMessage() {
        login("zhangsan", "Zs@123456");
        InitiateCoordinationActivity screen = open();
        RecyclerView receivers = screen.findViewById(R.id.rv_receiver);
        // Before any pick, the only cell is the "+" cell.
        waitFor("the + cell", () -> receivers.getChildCount() == 1);
        // "ls" and "ww" are initials, each matching exactly one colleague.
        pickReceivers(screen, "ls", "ww");
        assertEquals("李四", name(receivers, 0));
        assertEquals("王五", name(receivers, 1));

        ((EditText) screen.findViewById(R.id.et_content)).setText("请于周五前提交季度总结");
        // The counter shows the content length over the 4000 limit: the content here is 11
        // characters.
        assertEquals("11/4000", ((TextView) screen.findViewById(R.id.tv_et_count)).getText().toString());
        ((Switch) screen.findViewById(R.id.s_send_message)).setChecked(true);

        // a photo from the image picker, a file from the file selector and a voice from the recorder, each uploaded and listed
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The camera, storage and audio permissions are granted before the attachment taps below.
        File photo = file(screen, "photo.png");
        File report = file(screen, "季度总结.txt");
        RecyclerView files = screen.findViewById(R.id.rv_file);
        screen.findViewById(R.id.ll_photo).performClick();
        // The picker's result comes back as a file Uri in the data of the result intent.
        shadowOf(screen).receiveResult(waitForStarted(screen), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor("the photo", () -> files.getChildCount() == 1);
        screen.findViewById(R.id.ll_file).performClick();
        Intent selector = waitForStarted(screen);
        assertEquals(FileSelectorActivity.class.getName(), selector.getComponent().getClassName());
        // The file selector answers with a list of paths under selectorFileResult, here holding
        // just the report.
        shadowOf(screen).receiveResult(selector, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("selectorFileResult", new ArrayList<>(List.of(report.getPath()))));
        waitFor("the file", () -> files.getChildCount() == 2);
        screen.findViewById(R.id.ll_audio).performClick();
        // The recorder is started for a result; its request code 10004 is what the result below
        // must match.
        ShadowActivity.IntentForResult recorder = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(10004, recorder.requestCode);
        shadowOf(screen).getNextStartedActivity(); // the recorder, also among the started ones: a later wait is for the next
        File voice = file(screen, "voice.amr");
        // The recorder answers with the file's path and a time of 3.
        shadowOf(screen).receiveResult(recorder.intent, Activity.RESULT_OK, new Intent().putExtra("path", voice.getPath()).putExtra("time", 3));
        waitFor("the voice", () -> files.getChildCount() == 3);

        // tap the photo: the preview; tap the voice: downloaded and played, a tap on play while it prepares waits for it
        files.getChildAt(0).findViewById(R.id.ll_content).performClick();
        // The preview receives a list with just the one photo.
        Intent preview = waitForStarted(screen);
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(1, preview.getStringArrayListExtra("imagePrewviewList").size());
        // The voice is expected to be downloaded into the web view manager's download dir, under
        // its own file name.
        File played = new File(MyApplicationLike.instance.getWebViewManager().getDownloadDir(), "voice.amr");
        // Set before the tap, so the player the dialog creates gets this behaviour.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE)); // as a device
        // MediaInfo gives a 3000 ms duration and a 1000 ms preparation delay; taps during that
        // delay hit a player that is still preparing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(played.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 1000));
        files.getChildAt(2).findViewById(R.id.ll_content).performClick();
        waitFor("the player", () -> ShadowDialog.getLatestDialog() instanceof AudioPlayDialog);
        assertEquals("voice.amr", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_name)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.button_play).performClick();
        SeekBar progress = ShadowDialog.getLatestDialog().findViewById(R.id.progress_bar);
        // The seek bar's maximum becomes the media duration, 3000, only after preparation ends.
        waitFor("prepared", () -> progress.getMax() == 3000);
        // No "音频播放失败" toast means the tap during preparation did not fail the playback.
        assertNotEquals("音频播放失败", ShadowToast.getTextOfLatestToast());
        assertTrue(played.exists());
        ShadowDialog.getLatestDialog().dismiss();
        // long press the file: its menu saves it (then the reader) or previews it
        files.getChildAt(1).findViewById(R.id.ll_content).performLongClick();
        // The long press shows a FileActionPopup, read as the application's latest popup window.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu instanceof FileActionPopup && menu.isShowing());
        menu.getContentView().findViewById(R.id.tv_save).performClick();
        // Choosing an action closes the menu before the next screen starts.
        assertFalse(menu.isShowing());
        Intent reader = waitForStarted(screen);
        assertEquals(FileOpenActivity.class.getName(), reader.getComponent().getClassName());
        assertTrue(reader.getStringExtra("fileUrl").endsWith(".txt"));
        files.getChildAt(1).findViewById(R.id.ll_content).performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_preview).performClick();
        Intent page = waitForStarted(screen);
        assertEquals(WebViewCommonActivity.class.getName(), page.getComponent().getClassName());
        // Preview opens the server's download url for the attachment in a web page.
        assertTrue(page.getStringExtra("url").startsWith(baseUrl + "download/download.action?attachmentId="));

        // Sending succeeds only with receivers and content, both set above; success toasts and
        // finishes the screen.
        screen.findViewById(R.id.button_check).performClick();
        waitForToast("协同发送成功");
        assertTrue(screen.isFinishing());

        // the receiver, logged in, has it first in his messages
        login("lisi", "Ls@123456");
        // Logging in again replaces zhangsan's session with lisi's; the list is queried for the id
        // u1002.
        List<MessageListBean> messages = new ArrayList<>();
        ApiServiceManager.getMessageList(new GetMessListParams("u1002", 0, -1, 10), (code, msg, list) -> messages.addAll(list));
        // Waits until the callback has added at least one message; the newest, index 0, must be
        // the one just sent.
        waitFor("lisi's messages", () -> !messages.isEmpty());
        assertEquals("请于周五前提交季度总结", messages.get(0).getTitle());
        assertEquals("0", messages.get(0).getReadState());
    }

    @Test
    public void refusals() {
        login("zhangsan", "Zs@123456");
        cacheColleagues("u1009", "离职员工"); // has left: still in the cached contacts, no longer on the server
        InitiateCoordinationActivity screen = open();
        RecyclerView receivers = screen.findViewById(R.id.rv_receiver);
        waitFor("the + cell", () -> receivers.getChildCount() == 1);

        // The refusals come in order: no receiver first, then no content, then the server
        // rejecting an unknown receiver.
        screen.findViewById(R.id.button_check).performClick();
        waitForToast("请选择接收人");
        pickReceivers(screen, "lzyg");
        screen.findViewById(R.id.button_check).performClick();
        waitForToast("请输入协同内容");
        ((EditText) screen.findViewById(R.id.et_content)).setText("  会议改期  ");
        screen.findViewById(R.id.button_check).performClick();
        waitForToast("接收人不存在: u1009");
        // A rejected send keeps the screen open.
        assertFalse(screen.isFinishing());

        // a receiver's delete removes it
        receivers.getChildAt(0).findViewById(R.id.ll_content).performClick();
        // Clicking the only receiver leaves just the "+" cell.
        waitFor("no receivers", () -> receivers.getChildCount() == 1);
    }

    /** Past nine receivers the last cell opens all of them: two removed, one picked again with "select more", the rest confirmed back. */
    @Test
    public void allReceiversScreenRemovesPicksMoreAndConfirms() {
        login("zhangsan", "Zs@123456");
        // Seven extra cached colleagues plus three real ones give ten picks, one more than the
        // screen shows.
        cacheColleagues("u2001", "实习生1", "u2002", "实习生2", "u2003", "实习生3", "u2004", "实习生4", "u2005", "实习生5",
                "u2006", "实习生6", "u2007", "实习生7");
        InitiateCoordinationActivity screen = open();
        RecyclerView receivers = screen.findViewById(R.id.rv_receiver);
        waitFor("the + cell", () -> receivers.getChildCount() == 1);
        pickReceivers(screen, "ls", "ww", "zl", "实习生1", "实习生2", "实习生3", "实习生4", "实习生5", "实习生6", "实习生7");
        // With ten picked, cells 0–8 are the first nine picks, so the ninth pick sits at index 8
        // and cell 9 opens the full list.
        assertEquals("实习生6", name(receivers, 8));
        receivers.getChildAt(9).findViewById(R.id.ll_content).performClick();
        Intent allIntent = waitForStarted(screen);
        SelectedUserListActivity all = launch(allIntent);
        RecyclerView list = all.findViewById(R.id.rv_receiver);
        // The full list holds all ten, including the one not shown on the first screen.
        waitFor("the ten receivers", () -> list.getAdapter().getItemCount() == 10);
        for (int i = 0; i < 2; i++) {
            // Measuring and laying out before each click makes sure a holder exists for position 0
            // after the previous removal.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            // Each click removes the first receiver, so two passes take 10 down to 8.
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
        }
        assertEquals(8, list.getAdapter().getItemCount());
        // "Select more" opens the same picker dialog; picking "ls" again brings the list to 9.
        all.findViewById(R.id.tv_selected).performClick();
        pickInShownDialog("ls");
        waitFor("nine receivers", () -> list.getAdapter().getItemCount() == 9);

        all.findViewById(R.id.button_sure).performClick();
        // Confirming sets RESULT_OK and finishes; the result intent is handed to the first screen
        // by hand, as the system would.
        assertEquals(Activity.RESULT_OK, shadowOf(all).getResultCode());
        assertTrue(all.isFinishing());
        shadowOf(screen).receiveResult(allIntent, Activity.RESULT_OK, shadowOf(all).getResultIntent());
        // nine people, no longer the cell of all of them but the + cell
        waitFor("the nine", () -> receivers.getChildCount() == 10 && !"王五".equals(name(receivers, 1)));
        // The list comes back in its new order: 赵六 moves to first and the re-added 李四 is last, at
        // index 8.
        assertEquals("赵六", name(receivers, 0));
        assertEquals("李四", name(receivers, 8));
        // Checked on the adapter's data rather than on a view: the tenth item's type must be 31.
        assertEquals(31, ((UserBean) ((BaseQuickAdapter) receivers.getAdapter()).getData().get(9)).getItemType());
    }

    private static String name(RecyclerView receivers, int index) {
        // Reads the name from the attached child at that index, so the index must be a laid-out
        // cell.
        return ((TextView) receivers.getChildAt(index).findViewById(R.id.tv_name)).getText().toString();
    }
}
