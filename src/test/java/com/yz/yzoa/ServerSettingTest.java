/*
 * Tests the server address screen that the login screen opens from its settings icon. A check
 * sends the address with an account to the server. On success the screen saves the address, the
 * server's public key and the base URL, then closes with a result that fills in the login account.
 * The tests also cover the saved-address popup (picking and deleting rows) and the prompts for
 * empty fields and a wrong password. Screens are driven by clicks and by waiting on the main
 * looper.
 */
package com.yz.yzoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.orhanobut.hawk.Hawk;
import com.yz.yzoa.activity.LoginActivity;
import com.yz.yzoa.activity.MainActivity;
import com.yz.yzoa.activity.ServerSettingActivity;
import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.manager.CacheManager;
import com.yz.yzoa.manager.RetrofitManager;
import com.yz.yzoa.model.CheckServerSettingBean;
import com.yz.yzoa.model.LoginUserInfoBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The server setting screen (the login screen's gear) checks an address with an account and stores it;
 * the saved address list.
 */
public class ServerSettingTest extends AppTestBase {

    /**
     * The address the screen shows before any check. It stays first in the saved list, and its row
     * refuses deletion.
     */
    private static final String DEFAULT_URL = "http://oa.example:8888/app/";

    /**
     * Only fills the three fields. Callers press the check button themselves.
     */
    private static void fill(Activity screen, String url, String account, String password) {
        ((EditText) screen.findViewById(R.id.ed_url)).setText(url);
        ((EditText) screen.findViewById(R.id.ed_account)).setText(account);
        ((EditText) screen.findViewById(R.id.ed_password)).setText(password);
    }

    private static String text(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    /** Opens the address list by its arrow and returns the list's row views. */
    private static ListView openServerList(Activity screen) {
        // The arrow shows the popup. Idling the main looper lets it be laid out before it is
        // looked up.
        screen.findViewById(R.id.iv_url_arrow).performClick();
        ShadowLooper.idleMainLooper();
        // Takes the latest popup the application has shown, so this must follow the arrow click
        // that opens a new one.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The popup's content view is the list, and its children are the rows in saved order.
        return (ListView) popup.getContentView();
    }

    @Test
    @FreshInstall
    public void checkStoresTheServerAndTheListPicksAndDeletes() {
        CacheManager cache = MyApplicationLike.instance.getHawkManager();
        shadowOf(MyApplicationLike.instance.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Hawk.put("agreementAgree", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.iv_setting).performClick();
        Intent opened = shadowOf(login).getNextStartedActivity();
        ServerSettingActivity screen = launch(opened);
        assertEquals(DEFAULT_URL, text(screen, R.id.ed_url));

        // The address goes in without its last character, the trailing slash. Each check below
        // still expects baseUrl itself, so the check adds the slash before storing.
        fill(screen, baseUrl.substring(0, baseUrl.length() - 1), "zhangsan", "Zs@123456");
        screen.findViewById(R.id.button_check).performClick();

        // The check is a request to the server, so the test waits for the screen to finish and
        // does not assert right after the click.
        waitFor("the screen to close", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertFalse(Hawk.get("publicKey", "").isEmpty());
        assertEquals("1", Hawk.<CheckServerSettingBean>get("checkServerSetting").getStatus());
        assertEquals(baseUrl, Hawk.get("baseUrl"));
        assertEquals(baseUrl, RetrofitManager.getInstance().getRetrofit().baseUrl().toString());
        // The new address is appended after the default. The default stays at index 0 for the
        // popup tests below.
        assertEquals(Arrays.asList(DEFAULT_URL, baseUrl), cache.getList("checkServerUrl", null, String.class));
        // Robolectric does not hand a finished activity's result back to its caller, so it is
        // passed to the login screen here. That is what puts the account into its field.
        shadowOf(login).receiveResult(opened, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("zhangsan", text(login, R.id.ed_login_account));
        login.findViewById(R.id.checkbox).performClick();
        LoginTest.login(login, "zhangsan", "Zs@123456");
        assertEquals(MainActivity.class.getName(), waitForStarted(login).getComponent().getClassName());

        // again: prefilled from the saved login; the list holds both addresses
        screen = Robolectric.buildActivity(ServerSettingActivity.class).setup().get();
        assertEquals(baseUrl, text(screen, R.id.ed_url));
        assertEquals("zhangsan", text(screen, R.id.ed_account));
        assertEquals("Zs@123456", text(screen, R.id.ed_password));
        ListView list = openServerList(screen);
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 is the default address. Its delete icon only raises the toast, and the count stays
        // at two.
        list.getChildAt(0).findViewById(R.id.iv_close).performClick();
        waitForToast(screen.getString(R.string.base_server_url_can_not_delete));
        assertEquals(2, list.getAdapter().getCount());
        // Picking the default row loads that address and clears the account, because no login is
        // saved for it.
        list.getChildAt(0).findViewById(R.id.layout_container).performClick();
        assertEquals(DEFAULT_URL, text(screen, R.id.ed_url));
        assertEquals("", text(screen, R.id.ed_account));

        // deleting the logged-in address forgets its login and falls back to the default
        list = openServerList(screen);
        // Row 1 is baseUrl, the address logged in above. The next four lines check that its
        // removal also drops the saved login and resets the base URL.
        list.getChildAt(1).findViewById(R.id.iv_close).performClick();
        assertEquals(new ArrayList<>(Arrays.asList(DEFAULT_URL)), cache.getList("checkServerUrl", null, String.class));
        assertNull(Hawk.<LoginUserInfoBean>get("loginUserInfo"));
        assertEquals(DEFAULT_URL, Hawk.get("baseUrl"));
        assertEquals(DEFAULT_URL, text(screen, R.id.ed_url));
    }

    @Test
    public void deletingAnotherAddressKeepsTheOneInUse() {
        // The same server under a second host name, so the list gains a second distinct entry and
        // one address can be deleted while the other stays in use.
        String other = baseUrl.replace("127.0.0.1", "localhost");
        // Checked in this order, so baseUrl is checked last and stays as the active address.
        for (String url : new String[]{other, baseUrl}) {
            ServerSettingActivity screen = Robolectric.buildActivity(ServerSettingActivity.class).setup().get();
            fill(screen, url, "zhangsan", "Zs@123456");
            screen.findViewById(R.id.button_check).performClick();
            waitFor("the screen to close", screen::isFinishing);
        }
        ListView list = openServerList(Robolectric.buildActivity(ServerSettingActivity.class).setup().get());
        // The list is [default, other, baseUrl]. Deleting row 1 removes other, so the list ends as
        // [default, baseUrl] and the active base URL does not change.
        list.getChildAt(1).findViewById(R.id.iv_close).performClick();
        assertEquals(Arrays.asList(DEFAULT_URL, baseUrl), MyApplicationLike.instance.getHawkManager().getList("checkServerUrl", null, String.class));
        assertEquals(baseUrl, Hawk.get("baseUrl"));
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() {
        ServerSettingActivity screen = Robolectric.buildActivity(ServerSettingActivity.class).setup().get();
        // Each row holds an address, an account, a password and the expected toast. Exactly one
        // field is empty per row, so each prompt is tested on its own.
        String[][] cases = {{"", "zhangsan", "x", screen.getString(R.string.please_input_url)},
                {baseUrl, "", "x", screen.getString(R.string.please_input_account)},
                {baseUrl, "zhangsan", "", screen.getString(R.string.please_input_password)}};
        for (String[] c : cases) {
            fill(screen, c[0], c[1], c[2]);
            screen.findViewById(R.id.button_check).performClick();
            waitForToast(c[3]);
        }

        // All fields are filled, so the request reaches the server, and the server refuses the
        // password.
        fill(screen, baseUrl, "zhangsan", "wrong");
        screen.findViewById(R.id.button_check).performClick();

        waitForToast("账号或者密码错误");
        // On refusal the screen stays open, and neither a public key nor a login is kept.
        assertFalse(screen.isFinishing());
        assertEquals("", Hawk.get("publicKey", ""));
        assertNull(Hawk.get("loginUserInfo"));
    }
}
