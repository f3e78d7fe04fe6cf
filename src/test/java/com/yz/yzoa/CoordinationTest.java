package com.yz.yzoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pinyin.util.PinyinSearchUtil;
import com.yz.yzoa.activity.FileSelectorActivity;
import com.yz.yzoa.activity.ImagePreviewActivity;
import com.yz.yzoa.activity.web.InitiateCoordinationActivity;
import com.yz.yzoa.activity.web.SelectedUserListActivity;
import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.dialog.UserSelectDialog;
import com.yz.yzoa.model.GetMessListParams;
import com.yz.yzoa.model.MessageListBean;
import com.yz.yzoa.model.UserBean;
import com.yz.yzoa.popup.FileActionPopup;
import com.yz.yzoa.retrofit.ApiServiceManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Step 10: initiating a coordination: receivers, content, SMS switch, send, and the refusals. */
public class CoordinationTest extends AppTestBase {

    private static InitiateCoordinationActivity open() {
        return launch(new Intent(RuntimeEnvironment.getApplication(), InitiateCoordinationActivity.class));
    }

    /** Picks the people the searches find, one each, in the dialog the "+" cell opens, and submits. */
    private static void pickReceivers(InitiateCoordinationActivity screen, String... searches) {
        RecyclerView receivers = screen.findViewById(R.id.rv_receiver);
        int before = receivers.getChildCount();
        receivers.getChildAt(before - 1).findViewById(R.id.ll_content).performClick();
        UserSelectDialog dialog = (UserSelectDialog) ShadowDialog.getLatestDialog();
        RecyclerView tree = dialog.findViewById(R.id.rv_list);
        for (String search : searches) {
            ((EditText) dialog.findViewById(R.id.et_search)).setText(search);
            waitFor("one found by " + search, () -> tree.getChildCount() == 1);
            tree.getChildAt(0).performClick();
        }
        dialog.findViewById(R.id.button_submit).performClick();
        waitFor("the receivers", () -> receivers.getChildCount() == before + searches.length);
    }

    private static File file(Activity activity, String name) {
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
        waitFor("the + cell", () -> receivers.getChildCount() == 1);
        pickReceivers(screen, "ls", "ww");
        assertEquals("李四", ((TextView) receivers.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("王五", ((TextView) receivers.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());

        ((EditText) screen.findViewById(R.id.et_content)).setText("请于周五前提交季度总结");
        assertEquals("11/4000", ((TextView) screen.findViewById(R.id.tv_et_count)).getText().toString());
        ((Switch) screen.findViewById(R.id.s_send_message)).setChecked(true);

        // a photo from the image picker and a file from the file selector, each uploaded and listed
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        File photo = file(screen, "photo.png");
        File report = file(screen, "季度总结.txt");
        RecyclerView files = screen.findViewById(R.id.rv_file);
        screen.findViewById(R.id.ll_photo).performClick();
        shadowOf(screen).receiveResult(waitForStarted(screen), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor("the photo", () -> files.getChildCount() == 1);
        screen.findViewById(R.id.ll_file).performClick();
        Intent selector = waitForStarted(screen);
        assertEquals(FileSelectorActivity.class.getName(), selector.getComponent().getClassName());
        shadowOf(screen).receiveResult(selector, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("selectorFileResult", new ArrayList<>(List.of(report.getPath()))));
        waitFor("the file", () -> files.getChildCount() == 2);
        // tap the photo: the preview; long press the file: its menu (save or preview)
        files.getChildAt(0).findViewById(R.id.ll_content).performClick();
        Intent preview = waitForStarted(screen);
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(1, preview.getStringArrayListExtra("imagePrewviewList").size());
        files.getChildAt(1).findViewById(R.id.ll_content).performLongClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu instanceof FileActionPopup && menu.isShowing());
        menu.dismiss();

        screen.findViewById(R.id.button_check).performClick();
        waitForToast("协同发送成功");
        assertTrue(screen.isFinishing());

        // the receiver, logged in, has it first in his messages
        login("lisi", "Ls@123456");
        List<MessageListBean> messages = new ArrayList<>();
        ApiServiceManager.getMessageList(new GetMessListParams("u1002", 0, -1, 10), (code, msg, list) -> messages.addAll(list));
        waitFor("lisi's messages", () -> !messages.isEmpty());
        assertEquals("请于周五前提交季度总结", messages.get(0).getTitle());
        assertEquals("0", messages.get(0).getReadState());
    }

    @Test
    public void refusals() {
        login("zhangsan", "Zs@123456");
        // a colleague who has left: still in the cached contacts, no longer on the server
        boolean[] cached = {false};
        ApiServiceManager.getDepartAndUserDatas((code, message, all, departments) -> cached[0] = code == 0);
        waitFor("the contacts", () -> cached[0]);
        List<UserBean> users = new ArrayList<>(MyApplicationLike.instance.getHawkManager().getList("searchUserBeans", new ArrayList<>(), UserBean.class));
        UserBean left = new Gson().fromJson("{\"userID\":\"u1009\",\"userName\":\"离职员工\",\"deptId\":\"d121\"}", UserBean.class);
        left.getLabelPinyinSearchUnit().setBaseData(left.getUserName()); // as the contacts are cached
        PinyinSearchUtil.parse(left.getLabelPinyinSearchUnit());
        left.setSortKey("LIZHIYUANGONG");
        users.add(left);
        MyApplicationLike.instance.getHawkManager().saveData("searchUserBeans", users);
        InitiateCoordinationActivity screen = open();
        RecyclerView receivers = screen.findViewById(R.id.rv_receiver);
        waitFor("the + cell", () -> receivers.getChildCount() == 1);

        screen.findViewById(R.id.button_check).performClick();
        waitForToast("请选择接收人");
        pickReceivers(screen, "lzyg");
        screen.findViewById(R.id.button_check).performClick();
        waitForToast("请输入协同内容");
        ((EditText) screen.findViewById(R.id.et_content)).setText("  会议改期  ");
        screen.findViewById(R.id.button_check).performClick();
        waitForToast("接收人不存在: u1009");
        assertFalse(screen.isFinishing());

        // a receiver's delete removes it
        receivers.getChildAt(0).findViewById(R.id.ll_content).performClick();
        waitFor("no receivers", () -> receivers.getChildCount() == 1);
    }

    /** The screen of all receivers: a receiver removed, the rest confirmed back to the coordination screen. */
    @Test
    public void allReceiversScreenRemovesOneAndConfirms() {
        login("zhangsan", "Zs@123456");
        List<UserBean> picked = new Gson().fromJson("[{\"userID\":\"u1002\",\"userName\":\"李四\"},"
                + "{\"userID\":\"u1003\",\"userName\":\"王五\"}]", new TypeToken<List<UserBean>>() { }.getType());
        MyApplicationLike.instance.getHawkManager().saveData("selectedUserList", picked);
        SelectedUserListActivity all = launch(new Intent(RuntimeEnvironment.getApplication(), SelectedUserListActivity.class));
        RecyclerView list = all.findViewById(R.id.rv_receiver);
        waitFor("the two receivers", () -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(1, list.getAdapter().getItemCount());

        all.findViewById(R.id.button_sure).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(all).getResultCode());
        assertTrue(all.isFinishing());
        List<UserBean> kept = MyApplicationLike.instance.getHawkManager().getList("selectedUserList", new ArrayList<UserBean>(), UserBean.class);
        assertEquals(1, kept.size());
        assertEquals("王五", kept.get(0).getUserName());
    }
}
