/*
 * Drives the contacts tab and the screens it leads to against the server replacement, logging in
 * first through AppTestBase. treeSearchAndProfile goes from the department tree in MainActivity
 * through pull-to-refresh, people search and department search to a colleague's profile; each next
 * screen is launched from the intent the previous one started. pinyinFilterRulesAndIndex runs a
 * table of typed filters through SelectUserActivity and then uses its A-Z index bar on a
 * deliberately short screen. The helpers read names from the laid-out rows or from the adapter's
 * items, set search text, and synthesise the touches of a pull-down and of an index tap.
 */
package com.yz.yzoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.orhanobut.hawk.Hawk;
import com.yz.yzoa.activity.MainActivity;
import com.yz.yzoa.activity.SearchDepartmentActivity;
import com.yz.yzoa.activity.SearchUserActivity;
import com.yz.yzoa.activity.SelectUserActivity;
import com.yz.yzoa.activity.UserInfoNewActivity;
import com.yz.yzoa.adapter.SearchListAdapter;
import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.fragment.ContactsFragment;
import com.yz.yzoa.model.UserBean;
import com.yz.yzoa.retrofit.ApiServiceManager;
import com.yz.yzoa.ui.IndexBar;
import com.yz.yzoa.ui.IndexLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The contacts tab, people and department search, a colleague's profile. */
public class ContactsTest extends AppTestBase {

    /**
     * Reads only the attached child views, that is the rows currently laid out, not items scrolled
     * out of view; every row must have a tv_name.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    @SuppressWarnings("unchecked")
    private static List<String> userNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (UserBean user : ((SearchListAdapter<UserBean>) list.getAdapter()).getItems()) {
            names.add(user.getUserName());
        }
        return names;
    }

    /**
     * Sets the search text directly, without key events; callers then wait for the list to reflect
     * it.
     */
    private static void type(android.app.Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.et_search)).setText(text);
    }

    /** Pulls the list down far enough to refresh. */
    private static void swipeDown(ViewGroup view) throws Exception {
        // All events share the down time t, and each move's event time is offset by its y, so the
        // gesture spans 1.6 seconds.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Moves run at y = 10, 110, … 1410, fifteen steps of 100 pixels, before the finger lifts
        // at 1500.
        for (int y = 10; y <= 1500; y += 100) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1600, MotionEvent.ACTION_UP, x, 1500, 0));
        // One second of looper time lets the release and the spinner's animation start before the
        // frame callback is made by hand.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The refresh starts when the spinner's animation ends, which a drawn frame reports to the spinner view;
        // Robolectric's legacy graphics (the only ones on Linux arm64) draw no frames, so that frame's call is made here.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        // onAnimationEnd is a protected View method, so reflection needs setAccessible to call it.
        animationEnd.setAccessible(true);
        for (int i = 0; i < view.getChildCount(); i++) {
            // Every ImageView child of the refresh layout is treated as the spinner and gets the
            // call.
            if (view.getChildAt(i) instanceof ImageView) { // the spinner
                animationEnd.invoke(view.getChildAt(i));
            }
        }
    }

    @Test
    public void treeSearchAndProfile() throws Exception {
        login("zhangsan", "Zs@123456");
        // Stored before the activity is built, so MainActivity reads it while it starts.
        Hawk.put("defaultMainFragmentIndex", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ContactsFragment contacts = null;
        // The last ContactsFragment found wins; if there is none, contacts stays null and getView
        // below throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ContactsFragment) {
                contacts = (ContactsFragment) f;
            }
        }
        View root = contacts.getView();
        RecyclerView tree = root.findViewById(R.id.mRecyclerView);
        // The tree loads in the background, so the rows are waited for instead of read right away.
        waitFor("the tree", () -> tree.getChildCount() > 0);

        // users and departments are cached with their pinyin sort keys
        List<UserBean> users = MyApplicationLike.instance.getHawkManager().getList("searchUserBeans", new ArrayList<>(), UserBean.class);
        assertEquals(4, users.size());
        // Sort keys are upper-case pinyin of the name, written as one word: zhangsan's key is
        // ZHANGSAN.
        assertEquals("ZHANGSAN", users.get(0).getSortKey());
        // expanded along zhangsan's department (综合办公室 under the company), which is scrolled to the top
        List<String> shown = names(tree);
        assertTrue(shown.toString(), shown.contains("张三"));
        assertEquals("综合办公室", shown.get(0));

        // pull to refresh reloads from the server
        Hawk.delete("searchUserBeans");
        swipeDown(root.findViewById(R.id.layout_srl));
        SwipeRefreshLayout refresh = root.findViewById(R.id.layout_srl);
        // Both conditions matter: the cache being back shows the reload finished, and the spinner
        // having stopped shows the refresh ended.
        waitFor("reloaded contacts", () -> Hawk.contains("searchUserBeans") && !refresh.isRefreshing());

        // the search icon opens the people search over everyone
        root.findViewById(R.id.rl_toolbar_right).performClick();
        // waitForStarted consumes the intent, so later waits on main see only activities started
        // after this one.
        Intent next = waitForStarted(main);
        assertEquals(SearchUserActivity.class.getName(), next.getComponent().getClassName());
        SearchUserActivity search = launch(next);
        RecyclerView people = search.findViewById(R.id.mRecyclerView);
        // Four rows means every user the server has, before any filter is typed.
        waitFor("everyone", () -> people.getChildCount() == 4);
        // "zs" matches by initials; "qq" matches no one, which leaves zero rows.
        type(search, "zs");
        waitFor("zs finds 张三", () -> names(people).equals(List.of("张三")));
        type(search, "qq");
        waitFor("no match", () -> people.getChildCount() == 0);

        // a department opens its people, a person opens the profile
        search.findViewById(R.id.toolbar_right_layout).performClick();
        SearchDepartmentActivity departments = launch(waitForStarted(search));
        RecyclerView depts = departments.findViewById(R.id.mRecyclerView);
        // Five rows is every department before filtering; "xxzx" then narrows them to one by its
        // initials.
        waitFor("departments", () -> depts.getChildCount() == 5);
        type(departments, "xxzx");
        waitFor("信息中心", () -> names(depts).equals(List.of("信息中心")));
        // After the filter only one row is left, so child 0 is that department.
        depts.getChildAt(0).performClick();
        SearchUserActivity members = launch(waitForStarted(departments));
        RecyclerView memberList = members.findViewById(R.id.mRecyclerView);
        waitFor("its people", () -> names(memberList).equals(List.of("李四")));
        // The member list shows the department's name as its toolbar title.
        assertEquals("信息中心", ((TextView) members.findViewById(R.id.toolbar_title_tv)).getText().toString());
        memberList.getChildAt(0).performClick();
        UserInfoNewActivity profile = launch(waitForStarted(members));
        assertEquals("李四", ((TextView) profile.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("信息中心", ((TextView) profile.findViewById(R.id.tv_department)).getText().toString());
        assertEquals("工程师", ((TextView) profile.findViewById(R.id.tv_position)).getText().toString());
    }

    /**
     * The qualifiers give a 320 by 300 dp screen, too short to show all four rows at once.
     */
    @Test
    @Config(qualifiers = "w320dp-h300dp") // a screen too short for the whole list, so the A-Z index has to scroll
    public void pinyinFilterRulesAndIndex() {
        login("zhangsan", "Zs@123456");
        boolean[] loaded = {false};
        // The callback sets loaded only on code 0, so a failing load leaves it false and the wait
        // times out.
        ApiServiceManager.getDepartAndUserDatas((code, message, users, departments) -> loaded[0] = code == 0);
        waitFor("contacts cached", () -> loaded[0]);
        SelectUserActivity select = Robolectric.buildActivity(SelectUserActivity.class).setup().get();
        RecyclerView list = select.findViewById(R.id.mRecyclerView);
        waitFor("everyone", () -> list.getChildCount() > 0);
        // Rows follow the pinyin sort key, so LI… comes before WANG…, ZHANG… and ZHAO….
        assertEquals("sorted by pinyin", "李四", names(list).get(0));

        // initials, whole or partial pinyin in any case, and the name itself all match; empty shows everyone
        String[][] rules = {{"zs", "张三"}, {"ZHANG", "张三"}, {"li", "李四,赵六"}, {"wu", "王五"}, {"六", "赵六"},
                {"hangs", "张三"}, {"x", ""}, {"", "李四,王五,张三,赵六"}};
        // Each rule pairs the typed text with the expected names joined by commas in list order.
        // "li" finds both 李四 and 赵六, because ZHAO LIU contains li. "x" expects "", the join of an
        // empty list.
        for (String[] rule : rules) {
            type(select, rule[0]);
            // rule is a fresh loop variable on each pass, so the lambda may capture it.
            waitFor(rule[0] + " finds " + rule[1], () -> String.join(",", userNames(list)).equals(rule[1]));
        }

        // A-Z: a header over each initial's first person; the index bar (↑, L, W, Z) jumps to an initial and back
        int header = (int) select.getResources().getDimension(R.dimen.dp_30);
        // The gap between row 0's bottom and row 1's top must equal dp_30, which is room for the
        // header drawn above row 1 and nothing else.
        assertEquals(header, list.getChildAt(1).getTop() - list.getChildAt(0).getBottom());
        IndexBar bar = ((IndexLayout) select.findViewById(R.id.index_layout)).getIndexBar();
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        // On the short screen the last row, position 3, is not yet fully visible.
        assertTrue(layout.findLastCompletelyVisibleItemPosition() < 3);
        // The bar has four entries (↑, L, W, Z), so 3.5/4 of its height is the centre of Z and
        // 0.5/4 is the centre of ↑.
        touch(bar, 3.5f / 4);
        waitFor("scrolled to Z", () -> layout.findLastCompletelyVisibleItemPosition() == 3);
        // Jumping to Z must also scroll the first row partly or wholly out of view.
        assertTrue(layout.findFirstCompletelyVisibleItemPosition() > 0);
        touch(bar, 0.5f / 4);
        waitFor("back to the top", () -> layout.findFirstCompletelyVisibleItemPosition() == 0);

        // Row 0 is 李四 again after the jump back, and the profile intent carries that user as the
        // userBean extra.
        list.getChildAt(0).performClick();
        Intent profile = waitForStarted(select);
        assertEquals(UserInfoNewActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("李四", ((UserBean) profile.getSerializableExtra("userBean")).getUserName());
    }

    private static void touch(View view, float fraction) {
        // Down and up happen at the same point, horizontally centred, 50 ms apart, so the bar sees
        // a tap with no drag.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() * fraction, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() * fraction, 0));
    }
}
