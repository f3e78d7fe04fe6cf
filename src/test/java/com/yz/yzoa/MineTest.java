/*
 * Exercises the Mine tab of the main screen and of the test-mode main screen. openMine logs in
 * through the base class and stores tab index 3 before building MainActivity, and mine finds the
 * tab's MineFragment2 among the added fragments. menu and click walk the attached rows of the menu
 * RecyclerView: each row's ll_content holds items, and each item has a tv_name label. pullDown
 * builds a stream of touch events to trigger the header refresh. The first test runs through every
 * menu item in one sequence, and the settings screen it opens is checked again at logout, so the
 * steps must stay in this order.
 */
package com.yz.yzoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.orhanobut.hawk.Hawk;
import com.yz.yzoa.activity.FeedbackActivity;
import com.yz.yzoa.activity.FileListActivity;
import com.yz.yzoa.activity.LoginActivity;
import com.yz.yzoa.activity.MainActivity;
import com.yz.yzoa.activity.MainTestActivity;
import com.yz.yzoa.activity.SettingActivity;
import com.yz.yzoa.activity.WebViewCommonActivity;
import com.yz.yzoa.dialog.AboutDialog;
import com.yz.yzoa.fragment.MineFragment;
import com.yz.yzoa.fragment.MineFragment2;
import com.yz.yzoa.model.TestModelUIBean;
import com.yz.yzoa.ui.pulltozoomview.PullToZoomScrollView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The Mine tab, its menu items, feedback and logout. */
public class MineTest extends AppTestBase {

    /** Logs in and opens the main screen on the Mine tab. */
    protected MainActivity openMine() {
        login("zhangsan", "Zs@123456");
        // Stored before the activity is built, so the main screen opens on this tab. setup takes
        // the activity through create, start and resume.
        Hawk.put("defaultMainFragmentIndex", 3);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static MineFragment2 mine(MainActivity main) {
        // Looks only at fragments currently added to the support fragment manager. The first
        // MineFragment2 found is returned. If there is none, an AssertionError fails the test with
        // a clear message.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment2) {
                return (MineFragment2) f;
            }
        }
        throw new AssertionError("no Mine tab");
    }

    /** The menu's items, group by group, by name. */
    private static List<List<String>> menu(RecyclerView list) {
        List<List<String>> groups = new ArrayList<>();
        // Only the rows currently attached to the RecyclerView are read. This is why the test
        // first waits for the child count to reach three.
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup group = list.getChildAt(i).findViewById(R.id.ll_content);
            List<String> names = new ArrayList<>();
            for (int j = 0; j < group.getChildCount(); j++) {
                // Every item is expected to have a tv_name TextView. An item without one throws a
                // NullPointerException here.
                names.add(((TextView) group.getChildAt(j).findViewById(R.id.tv_name)).getText().toString());
            }
            groups.add(names);
        }
        return groups;
    }

    private static void click(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup group = list.getChildAt(i).findViewById(R.id.ll_content);
            for (int j = 0; j < group.getChildCount(); j++) {
                if (name.equals(((TextView) group.getChildAt(j).findViewById(R.id.tv_name)).getText().toString())) {
                    // Only the first item whose name matches is clicked. A second item with the
                    // same name is never reached.
                    group.getChildAt(j).performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no item " + name);
    }

    /** Pulls the header down past the refresh point and lets go. */
    private static void pullDown(View view) {
        // All events share the down time t. Each event's time is t plus its y value in
        // milliseconds, so the times rise with the finger.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Moves from y = 60 to y = 1460 in steps of 50, which is 29 moves (1510 would pass 1500).
        // Each move is followed by 16 ms of looper time so frame work can run. The up event at
        // 1500 and t+1600 comes after the last move at t+1460.
        for (int y = 60; y <= 1500; y += 50) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1600, MotionEvent.ACTION_UP, x, 1500, 0));
    }

    @Test
    public void headerMenuItemsFeedbackAndLogout() {
        MainActivity main = openMine();
        View root = mine(main).getView();
        PullToZoomScrollView scroll = root.findViewById(R.id.scroll_view);
        View header = scroll.getHeaderView();
        assertEquals("张三", ((TextView) header.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("综合办公室", ((TextView) header.findViewById(R.id.tv_dept)).getText().toString());

        // the module groups, last group first, then the fixed Feedback / Settings / Logout group
        RecyclerView list = scroll.getContentView().findViewById(R.id.recycler_view);
        waitFor("the menu", () -> list.getChildCount() == 3);
        assertEquals(List.of(List.of("我的附件", "扫一扫", "清除缓存", "关于", "签到"),
                List.of("公文管理", "协同工作", "日程安排", "财务报销"), List.of("意见反馈", "设置", "退出登录")), menu(list));

        // pulling the header reloads the menu and the user's info
        Hawk.delete("queryByUser");
        pullDown(scroll);
        waitFor("user info reloaded", () -> Hawk.contains("queryByUser"));

        click(list, "公文管理");
        Intent page = waitForStarted(main);
        assertEquals(WebViewCommonActivity.class.getName(), page.getComponent().getClassName());
        // the offline web package, until the developer page turns on online mode
        assertEquals("file:///android_asset/www/OAPlus/view/document/documentList.html", page.getStringExtra("url"));
        click(list, "我的附件");
        assertEquals(FileListActivity.class.getName(), waitForStarted(main).getComponent().getClassName());
        click(list, "清除缓存");
        waitForToast("缓存已清除");
        click(list, "签到");
        waitForToast("功能开发中，敬请期待");
        click(list, "关于");
        // Dismissed so the about dialog does not stay open during the clicks that follow.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AboutDialog);
        ShadowDialog.getLatestDialog().dismiss();
        click(list, "设置");
        // Kept so the end of the test can check that logging out closes this screen too.
        SettingActivity settings = launch(waitForStarted(main));

        // feedback: a live counter, empty text refused, a submit thanks and closes
        click(list, "意见反馈");
        FeedbackActivity feedback = launch(waitForStarted(main));
        feedback.findViewById(R.id.toolbar_right_layout).performClick();
        waitForToast("请输入反馈内容");
        ((EditText) feedback.findViewById(R.id.et_content)).setText("很好用");
        // The counter shows the typed length over the 200 limit: the three-character text gives
        // 3/200.
        assertEquals("3/200", ((TextView) feedback.findViewById(R.id.tv_et_count)).getText().toString());
        feedback.findViewById(R.id.toolbar_right_layout).performClick();
        waitForToast("提交成功，感谢您的反馈");
        assertTrue(feedback.isFinishing());

        // logout: confirmed, the login screen opens from the exit button, the main screen closes
        click(list, "退出登录");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定要退出登录吗？", ((TextView) confirm.findViewById(R.id.dialog_content)).getText().toString());
        confirm.findViewById(R.id.dialog_yes).performClick();
        Intent login = waitForStarted(main);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("isFromExitApp", false));
        assertTrue(main.isFinishing());
        // Launching the login screen is the step expected to close the other open screens, which
        // the next line checks.
        launch(login);
        assertTrue("the other screens close", settings.isFinishing());
    }

    @Test
    public void testModeMineAndItsSettings() {
        login("zhangsan", "Zs@123456");
        // Stored before MainTestActivity is built, so the test-mode screen finds it at start-up.
        Hawk.put("testModel", new TestModelUIBean(1));
        MainTestActivity main = Robolectric.buildActivity(MainTestActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.tab_view)).getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        MineFragment mine = null;
        // Keeps the last MineFragment found. If none is found, mine stays null and getView throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                mine = (MineFragment) f;
            }
        }
        View root = mine.getView();
        assertEquals("张三", ((TextView) root.findViewById(R.id.tv_name)).getText().toString());

        // its modules come from the test-mode host (mock-api.example, https), not served here: only the fixed group
        RecyclerView list = root.findViewById(R.id.mRecyclerView);
        waitFor("the menu", () -> list.getChildCount() > 0);
        // The fixed group is expected as the last attached row, at index childCount minus one.
        assertEquals(List.of("意见反馈", "设置", "退出登录"), menu(list).get(list.getChildCount() - 1));

        // settings in test mode leave out the reminder, default tab and attachment style rows
        click(list, "设置");
        SettingActivity settings = launch(waitForStarted(main));
        assertEquals(View.GONE, settings.findViewById(R.id.ll_message_reminder).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.ll_default_main_fragment).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.ll_attachment_style).getVisibility());
    }
}
