package com.yz.yzoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.orhanobut.hawk.Hawk;
import com.yz.oaserver.OaServer;
import com.yz.yzoa.activity.LoginActivity;
import com.yz.yzoa.activity.MainActivity;
import com.yz.yzoa.activity.WebViewCommonActivity;
import com.yz.yzoa.adapter.MessageListAdapter;
import com.yz.yzoa.dialog.PromptDialog;
import com.yz.yzoa.fragment.ContactsFragment;
import com.yz.yzoa.fragment.MessageFragment;
import com.yz.yzoa.fragment.MessageFragment2;
import com.yz.yzoa.fragment.MineFragment2;
import com.yz.yzoa.model.GetMessageInfoBean;
import com.yz.yzoa.model.MessageListBean;
import com.yz.yzoa.receiver.NetWorkConnectionChangeReceiver;
import com.yz.yzoa.ui.TabView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/** The main screen (tabs, drawer, unread badges) and its Messages tab, run from login as zhangsan. */
public class MainTest extends AppTestBase {

    /**
     * Tab order: TABS.get(i) is the fragment class of tab i, and fragment() and assertShown() look
     * tabs up by this index.
     */
    private static final List<Class<? extends Fragment>> TABS =
            List.of(MessageFragment.class, ContactsFragment.class, MessageFragment2.class, MineFragment2.class);

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void tabsDrawerAndBadges() {
        // Stored before login so the main screen reads it when it is created: it opens on tab 2,
        // the MessageFragment2 tab.
        Hawk.put("defaultMainFragmentIndex", 2);
        MainActivity main = loginAndOpenMain();
        TabView tabView = main.findViewById(R.id.tab_view);
        assertTrue(tabView.getChildAt(2).isSelected());
        assertShown(main, 2);
        // The network receiver is registered by the time the main screen is set up.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof NetWorkConnectionChangeReceiver));

        tabView.getChildAt(0).performClick();
        // Tab switches are committed on the main looper, so it is idled before isHidden() is
        // checked.
        ShadowLooper.idleMainLooper();
        assertTrue(tabView.getChildAt(0).isSelected() && !tabView.getChildAt(2).isSelected());
        assertShown(main, 0);

        // zhangsan has 3 unread messages over his modules: each tab's menu badge shows them
        for (int i = 0; i < TABS.size(); i++) {
            TextView badge = fragment(main, i).getView().findViewById(R.id.toolbar_left_tv_read);
            // Badges are filled by requests that answer later, so this polls instead of asserting
            // once.
            waitFor("badge of tab " + i, () -> "3".equals(badge.getText().toString()));
            assertEquals(View.VISIBLE, badge.getVisibility());
        }

        // the menu icon and the openDrawer/closeDrawer broadcasts open and close the drawer; back closes it first
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        View drawerContent = main.findViewById(R.id.drawer_content);
        fragment(main, 0).getView().findViewById(R.id.rl_toolbar_left).performClick();
        // The drawer slides open frame by frame; isDrawerOpen() turns true only after settle() has
        // drawn those frames.
        settle(main);
        assertTrue(drawer.isDrawerOpen(drawerContent));
        assertEquals("张三", ((TextView) drawerContent.findViewById(R.id.tv_name)).getText().toString());
        app.sendBroadcast(new Intent("com.yz.yzoa.action.closeDrawer"));
        settle(main);
        assertFalse(drawer.isDrawerOpen(drawerContent));
        app.sendBroadcast(new Intent("com.yz.yzoa.action.openDrawer"));
        settle(main);
        assertTrue(drawer.isDrawerOpen(drawerContent));
        // The first back only closes the open drawer.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle(main);
        assertFalse(drawer.isDrawerOpen(drawerContent));
        // With the drawer closed, a second back still leaves the main screen running.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
    }

    @Test
    public void messagesPageOpenAndMarkAllRead() throws Exception {
        Hawk.put("webLoadModel", 1); // the pages load from the server
        MainActivity main = loginAndOpenMain();
        View view = fragment(main, 0).getView();
        RecyclerView list = view.findViewById(R.id.mRecyclerView);
        MessageListAdapter adapter = (MessageListAdapter) list.getAdapter();
        TextView badge = view.findViewById(R.id.toolbar_left_tv_read);

        waitFor("first page", () -> adapter.getData().size() == 10);
        // Lets the adapter bind its rows, so findViewHolderForAdapterPosition() returns holders
        // for the checks below.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Newest first: msg005 heads the first page of 10.
        assertEquals("msg005", adapter.getData().get(0).getMsgId());
        assertEquals(View.VISIBLE, unreadDot(list, 0));
        assertEquals(View.GONE, unreadDot(list, 3));
        waitFor("badge 3", () -> "3".equals(badge.getText().toString()));

        // scrolling to the end loads the page older than the last sendTime: 12 in all
        list.scrollToPosition(adapter.getItemCount() - 1);
        waitFor("second page", () -> {
            // The next page's result comes back on the main thread, so each poll idles the looper
            // before counting.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return adapter.getData().size() == 12;
        });
        assertEquals("msg013", adapter.getData().get(11).getMsgId());

        // open the newest (unread): its page opens with the resolved url, and it is marked read
        list.scrollToPosition(0);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent page = waitForStarted(main);
        assertEquals(WebViewCommonActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(baseUrl + "OAPlus/view/document/documentDetail.html?docId=doc002", page.getStringExtra("url"));
        // The resolved URL must point to a page the server serves, not just match the expected
        // string.
        assertTrue(pageExists(page.getStringExtra("url")));
        assertEquals("doc002", ((GetMessageInfoBean) page.getSerializableExtra("getMessageInfoBean")).getBusId());
        waitFor("read", () -> "1".equals(adapter.getData().get(0).getReadState()));
        waitFor("badge 2", () -> "2".equals(badge.getText().toString()));

        // all read: the list and the badges follow, and the server keeps it (a pull to refresh reloads the list)
        view.findViewById(R.id.rl_toolbar_right).performClick();
        waitForToast("更新消息状态成功");
        assertTrue(adapter.getData().stream().allMatch(m -> "1".equals(m.getReadState())));
        waitFor("badges 0", () -> "0".equals(badge.getText().toString()));
        assertEquals(View.GONE, badge.getVisibility());
        // Kept by reference so the check below can tell that the rows were rebuilt from the
        // server's answer.
        MessageListBean before = adapter.getData().get(0);
        pullToRefresh(view.findViewById(R.id.layout_srl));
        waitFor("reloaded", () -> adapter.getData().size() == 10 && adapter.getData().get(0) != before);
        assertTrue(adapter.getData().stream().allMatch(m -> "1".equals(m.getReadState())));
    }

    @Test
    public void leavingWhileAMessageOpensEndsItsLoadingAndRequest() throws Exception {
        login("zhangsan", "Zs@123456");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        RecyclerView list = fragment(main, 0).getView().findViewById(R.id.mRecyclerView);
        waitFor("first page", () -> ((MessageListAdapter) list.getAdapter()).getData().size() == 10);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The app's server is stopped and its port is taken by a socket that accepts connections
        // and never answers, so the message's request hangs with its loading dialog still shown.
        int port = Uri.parse(baseUrl).getPort();
        OaServer.stop();
        List<Socket> taken = new CopyOnWriteArrayList<>();
        try (ServerSocket slow = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))) { // takes, answers not yet
            new Thread(() -> {
                try {
                    while (true) {
                        // accept() throws once the socket is closed, which is the only way this
                        // thread's loop ends.
                        taken.add(slow.accept());
                    }
                } catch (IOException closed) {
                }
            }).start();
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            ShadowLooper.idleMainLooper();
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            // Waits until the request really reached the socket before the screen is torn down.
            waitFor("the message's request sent", () -> !taken.isEmpty());
            screen.pause().stop().destroy(); // the user leaves
            assertFalse(loading.isShowing());
            // Without a timeout, a connection the app never closes would hang the test; with it,
            // read() fails after 5 s.
            taken.get(0).setSoTimeout(5000);
            InputStream request = taken.get(0).getInputStream();
            // read() returns -1 only after the app closes its side of the connection.
            while (request.read() != -1) { // the app closes the request's connection
            }
        }
    }

    @Test
    public void expiredTokenAsksToLogInAgain() throws Exception {
        MainActivity main = loginAndOpenMain();
        View view = fragment(main, 0).getView();
        MessageListAdapter adapter = (MessageListAdapter) ((RecyclerView) view.findViewById(R.id.mRecyclerView)).getAdapter();
        waitFor("first page", () -> adapter.getData().size() == 10);

        // Starting on the same port replaces the server's state, so the app's stored token is
        // unknown to it.
        OaServer.start(Uri.parse(baseUrl).getPort()); // the restarted server knows the token no more, as when it expires
        pullToRefresh(view.findViewById(R.id.layout_srl));

        waitFor("relogin prompt", () -> ShadowDialog.getLatestDialog() instanceof PromptDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.prompt_login_expired),
                ((TextView) prompt.findViewById(R.id.dialog_content)).getText().toString());
        prompt.findViewById(R.id.dialog_yes).performClick();
        assertEquals(LoginActivity.class.getName(), waitForStarted(main).getComponent().getClassName());
    }

    private MainActivity loginAndOpenMain() {
        Hawk.put("agreementAgree", true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.ed_login_account)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.ed_login_password)).setText("Zs@123456");
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        login.findViewById(R.id.button_login).performClick();
        Intent[] next = new Intent[1];
        waitFor("main screen", () -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // Lambdas need effectively final locals, so the started intent is passed out through a
            // one-element array.
            return (next[0] = shadowOf(login).getNextStartedActivity()) != null;
        });
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // Builds the main screen from the intent the login screen started.
        return launch(next[0]);
    }

    private static Fragment fragment(MainActivity main, int index) {
        // findFirst().get() throws if that tab's fragment has not been added yet.
        return main.getSupportFragmentManager().getFragments().stream()
                .filter(TABS.get(index)::isInstance).findFirst().get();
    }

    private static void assertShown(MainActivity main, int index) {
        for (int i = 0; i < TABS.size(); i++) {
            // Exactly the chosen tab is visible and every other one hidden; the class name labels
            // a failure.
            assertEquals(TABS.get(i).getSimpleName(), i != index, fragment(main, i).isHidden());
        }
    }

    private static int unreadDot(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.v_unread).getVisibility();
    }

    /** Lets the screen run for 0.64 s: the main thread's work, and frames drawn (they run the drawer's slide). */
    private static void settle(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        // Bitmap.createBitmap() throws for a zero width or height, so the decor view must already
        // be laid out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // 40 frames of 16 ms each make the 0.64 s.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            screen.draw(canvas);
        }
    }

    /**
     * A finger pulls the list down from its top and lets go. The spinner's slide-in then ends as on a screen:
     * Robolectric runs view animations but never calls View.onAnimationEnd, where the spinner (CircleImageView)
     * tells SwipeRefreshLayout to start the refresh.
     */
    private static void pullToRefresh(View layout) throws Exception {
        long time = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        // The drag starts 10 px from the top of the list.
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Ten moves, 60 px and 20 ms apart, take the finger down to y = 610.
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, MotionEvent.ACTION_MOVE, x, 10 + i * 60, 0));
        }
        // The finger lifts at 220 ms, 600 px below where it started, far enough for isRefreshing()
        // to be true.
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 220, MotionEvent.ACTION_UP, x, 610, 0));
        assertTrue(((SwipeRefreshLayout) layout).isRefreshing());
        // onAnimationEnd is protected in View, so it is called through reflection.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        ViewGroup group = (ViewGroup) layout;
        for (int i = 0; i < group.getChildCount(); i++) {
            // The spinner is found by its simple name; if no child matches, nothing is called and
            // the refresh never starts.
            if (group.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
                animationEnd.invoke(group.getChildAt(i));
            }
        }
    }
}
