/*
 * Tests the Work tab of MainActivity and the portal in the test-mode MainTestActivity, logged in
 * as different users whose data differ. Static helpers find a fragment by class, collect views of
 * a type from a view tree, and read the module grid into strings such as "协同工作 1条未读". Loading is
 * asynchronous, so each check first waits with waitFor for the data to show.
 */
package com.yz.yzoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.orhanobut.hawk.Hawk;
import com.youth.banner.Banner;
import com.yz.yzoa.activity.LoginZhxtActivity;
import com.yz.yzoa.activity.MainActivity;
import com.yz.yzoa.activity.MainTestActivity;
import com.yz.yzoa.activity.WebViewCommonActivity;
import com.yz.yzoa.activity.web.InitiateCoordinationActivity;
import com.yz.yzoa.fragment.MessageFragment2;
import com.yz.yzoa.fragment.WorkFragment;
import com.yz.yzoa.model.GetTokenBean;
import com.yz.yzoa.model.TestModelUIBean;
import com.yz.yzoa.ui.WorkLinearView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The Work tab (modules with unread counts, the portal dashboard) and the test-mode main screen. */
public class WorkTest extends AppTestBase {

    /**
     * Returns the first fragment of the class among those the support manager currently holds;
     * throws AssertionError when none matches.
     */
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /**
     * The index is stored before setup(), so it is already in place when the activity is created.
     */
    private static MainActivity openWorkTab() {
        Hawk.put("defaultMainFragmentIndex", 2);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Walks the tree depth-first, a parent before its children, appending matches to into and
     * returning it; get(0) on the result is therefore the first match in that order.
     */
    private static <T extends View> List<T> find(View view, Class<T> cls, List<T> into) {
        if (cls.isInstance(view)) {
            into.add(cls.cast(view));
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                find(((android.view.ViewGroup) view).getChildAt(i), cls, into);
            }
        }
        return into;
    }

    /** The module grid, after the portal (whose blocks have lists of the same id). */
    private static RecyclerView moduleGrid(View root) {
        // Child 1 of the portal's parent is taken by position, since the portal's blocks hold
        // lists with the same id and findViewById could return one of those.
        return (RecyclerView) ((android.view.ViewGroup) root.findViewById(R.id.work_linear_view).getParent()).getChildAt(1);
    }

    /** The module grid's cells: name, and the unread badge when shown. */
    private static List<String> modules(RecyclerView grid) {
        // Cells without tv_content are skipped; the badge text is appended after a space only
        // while it is visible, e.g. "公文管理 1条未读", otherwise only the name, e.g. "日程安排".
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.tv_content);
            TextView unread = grid.getChildAt(i).findViewById(R.id.tv_unread);
            if (name != null) {
                shown.add(name.getText() + (unread != null && unread.getVisibility() == View.VISIBLE ? " " + unread.getText() : ""));
            }
        }
        return shown;
    }

    @Test
    public void modulesWithUnreadCountsAndThePortal() {
        login("lisi", "Ls@123456");
        MainActivity main = openWorkTab();
        View root = fragment(main, MessageFragment2.class).getView();
        RecyclerView grid = moduleGrid(root);
        // lisi's modules, with his unread messages counted per module
        waitFor("unread counts", () -> modules(grid).toString().contains("协同工作 1条未读"));
        List<String> shown = modules(grid);
        // Only the first eight cells are compared; the full list is the failure message.
        assertEquals(shown.toString(), List.of("公文管理 1条未读", "协同工作 1条未读", "日程安排", "发起协同", "我的附件", "扫一扫", "清除缓存", "关于"), shown.subList(0, 8));

        // the portal: a banner of the picture news, the monthly line chart, the notices in two tabs
        WorkLinearView portal = root.findViewById(R.id.work_linear_view);
        // The banner gets its adapter only once the picture news has loaded.
        waitFor("the banner", () -> find(portal, Banner.class, new ArrayList<>()).get(0).getAdapter() != null);
        assertEquals(2, find(portal, Banner.class, new ArrayList<>()).get(0).getAdapter().getRealCount());
        LineChart chart = find(portal, LineChart.class, new ArrayList<>()).get(0);
        waitFor("the chart", () -> chart.getData() != null);
        assertEquals(5, chart.getData().getEntryCount());
        TabLayout tabs = find(portal, TabLayout.class, new ArrayList<>()).get(0);
        assertEquals(2, tabs.getTabCount());
        RecyclerView notices = ((View) tabs.getParent()).findViewById(R.id.recycler_view);
        // Two notices in the tab list, found next to the tabs by way of their shared parent.
        waitFor("the notices", () -> notices.getChildCount() == 2);
        // a notice reaches the listener, which has no page for portal items yet
        notices.getChildAt(0).performClick();
        waitForToast(main.getString(R.string.function_coding));

        // a module opens its page, the coordination module the native screen
        grid.getChildAt(1).performClick(); // 公文管理
        Intent page = waitForStarted(main);
        assertEquals(WebViewCommonActivity.class.getName(), page.getComponent().getClassName());
        // a local page of the offline web package
        assertEquals("file:///android_asset/www/OAPlus/view/document/documentList.html", page.getStringExtra("url"));
        // The url must name a file that exists in the app's assets.
        assertTrue(pageExists(page.getStringExtra("url")));
        grid.getChildAt(4).performClick(); // 发起协同
        assertEquals(InitiateCoordinationActivity.class.getName(), waitForStarted(main).getComponent().getClassName());
    }

    @Test
    public void anEmptyPortalAndAnExpiredLogin() {
        login("wangwu", "Ww@123456");
        MainActivity main = openWorkTab();
        View root = fragment(main, MessageFragment2.class).getView();
        WorkLinearView portal = root.findViewById(R.id.work_linear_view);
        RecyclerView grid = moduleGrid(root);
        waitFor("modules", () -> grid.getChildCount() > 0);
        // wangwu's empty portal is a single TextView and nothing else.
        waitFor("the empty portal", () -> portal.getChildCount() == 1 && portal.getChildAt(0) instanceof TextView);

        // the token expires: the refresh gets 401 and asks to log in again
        Hawk.put("getToken", new Gson().fromJson("{\"access_token\":\"expired\"}", GetTokenBean.class));
        // Reloading with the expired token makes the refresh fail, which must end in a showing
        // dialog.
        fragment(main, MessageFragment2.class).onDataLoaded(null);
        waitFor("the relogin prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theTestModeMainScreen() {
        // The phone state permission is granted before the login screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TestModelUIBean testModel = new TestModelUIBean();
        testModel.setShowModel(1);
        Hawk.put("testModel", testModel);
        Hawk.put("agreementAgree", true);
        LoginZhxtActivity screen = Robolectric.buildActivity(LoginZhxtActivity.class).setup().get();
        // The checkbox is ticked before the login button is clicked.
        screen.findViewById(R.id.checkbox).performClick();
        ((EditText) screen.findViewById(R.id.ed_login_account)).setText("zhangsan");
        ((EditText) screen.findViewById(R.id.ed_login_password)).setText("Zs@123456");
        screen.findViewById(R.id.button_login).performClick();
        // The started intent is launched as the test-mode main screen, whose WorkFragment holds
        // the portal.
        MainTestActivity main = launch(waitForStarted(screen));
        WorkLinearView portal = fragment(main, WorkFragment.class).getView().findViewById(R.id.work_linear_view);
        // zhangsan's portal also has the statistics grid
        waitFor("the portal", () -> portal.getChildCount() == 4);
    }
}
