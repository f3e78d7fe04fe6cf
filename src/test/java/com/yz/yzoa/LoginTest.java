/*
 * Drives the login screens through Robolectric. startToLogin builds the splash with the agreement
 * flag already stored, runs the main looper for one second and launches the screen the splash
 * started. login fills both fields and clicks the login button. The tests check four things: a
 * first login with its permission grant and the state it saves, the automatic login on the next
 * start, the localStorage page callback, and the toasts for refused logins. A last test runs the
 * separate splash/login pair chosen by package meta-data. Tests share state through Hawk and the
 * MyApplicationLike.instance singleton, so the order of steps inside each test matters.
 */
package com.yz.yzoa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.orhanobut.hawk.Hawk;
import com.yz.yzoa.activity.LoginActivity;
import com.yz.yzoa.activity.LoginZhxtActivity;
import com.yz.yzoa.activity.MainActivity;
import com.yz.yzoa.activity.SettingDeveloperDebugActivity;
import com.yz.yzoa.activity.SplashActivity;
import com.yz.yzoa.activity.SplashZhxtActivity;
import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.manager.CacheManager;
import com.yz.yzoa.model.LoginUserInfoBean;
import com.yz.yzoa.model.QueryByUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Login from the splash, automatic login on the next start, and the refused logins. */
public class LoginTest extends AppTestBase {

    /** Starts the app at its splash (agreement given before) and returns the login screen it opens. */
    static LoginActivity startToLogin() {
        // Stored before the splash is built, so the flag is already in Hawk when the splash runs
        // its start-up.
        Hawk.put("agreementAgree", true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper's clock by one second so that work the splash posted with a
        // delay can run. The started intent is read right after, so if nothing was started in that
        // time, null is passed to launch.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return launch(shadowOf(splash).getNextStartedActivity());
    }

    static void login(Activity screen, String account, String password) {
        ((EditText) screen.findViewById(R.id.ed_login_account)).setText(account);
        ((EditText) screen.findViewById(R.id.ed_login_password)).setText(password);
        // Both fields are overwritten on every call, so a call with an empty account also clears
        // the account typed before. The click always comes after both texts are set.
        screen.findViewById(R.id.button_login).performClick();
    }

    @Test
    public void loginOpensMainAndTheNextStartLogsInByItself() {
        LoginActivity screen = startToLogin();
        CheckBox agree = screen.findViewById(R.id.checkbox);
        // A fresh screen starts with the agreement box unticked. performClick toggles it, so
        // clicking it a second time would untick it again.
        assertFalse(agree.isChecked());
        agree.performClick();
        login(screen, "zhangsan", "Zs@123456");

        // READ_PHONE_STATE is asked for through RxPermissions; the user allows it
        PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, request.requestedPermissions);
        // The permission request also shows up as a started activity. Reading it here takes it off
        // the started-activity queue, so the next intent read from this screen is the main
        // screen's.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(screen).getNextStartedActivity().getAction());
        // The grant is recorded on the application shadow before the result is delivered, so any
        // later permission check also sees it as granted.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        Intent main = waitForStarted(screen);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(screen.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // The same cache object is read again after the second start, so getAccessToken below
        // returns whatever that start stored.
        CacheManager cache = MyApplicationLike.instance.getHawkManager();
        assertTrue(cache.isAutoLogin());
        LoginUserInfoBean saved = Hawk.get("loginUserInfo");
        assertEquals(baseUrl, saved.getUrl());
        assertEquals("zhangsan", saved.getAccount());
        assertEquals("u1001", Hawk.<QueryByUser>get("queryByUser").getAppUID());
        // the user's localStorage key is loaded in the app's web view (its web root is the offline package)
        assertTrue(MyApplicationLike.instance.getMyWebview().getUrl().endsWith("OAPlus/initStore.html?access_token=u1001"));

        // the next start logs in with the saved login, without typing
        String token = cache.getAccessToken();
        // Hawk still holds the saved login and the auto-login flag from the first start. Neither
        // field is filled and nothing is clicked here.
        LoginActivity again = startToLogin();
        assertEquals(MainActivity.class.getName(), waitForStarted(again).getComponent().getClassName());
        // A different token shows that the second start fetched a new one instead of reusing the
        // saved one.
        assertNotEquals(token, cache.getAccessToken());
        assertTrue(again.isFinishing());
    }

    @Test
    public void theInitStorePageCallsBackOnceItHasLoaded() {
        String page = baseUrl + "OAPlus/initStore.html?access_token=u1001";
        boolean[] stored = {false};
        // A one-element array lets the lambda set a flag, because local variables a lambda
        // captures must be effectively final.
        MyApplicationLike.instance.registerLocalstorage(page, () -> stored[0] = true);
        WebView web = (WebView) MyApplicationLike.instance.getMyWebview().getView();
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertFalse(stored[0]);
        // Robolectric's web view runs no page, so the test calls the client's onPageFinished
        // itself. The assertFalse above shows the callback does not fire from loading alone.
        shadowOf(web).getWebViewClient().onPageFinished(web, page); // its script has written the storage
        assertTrue(stored[0]);
    }

    @Test
    public void refusedLoginsShowWhyAndTheDeveloperAccountOpensDebugging() {
        // Granted up front, unlike the first test, so no permission request has to be answered
        // before each attempt.
        shadowOf(MyApplicationLike.instance.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity screen = startToLogin();
        login(screen, "zhangsan", "Zs@123456");
        // The box is still unticked at this point, so the first attempt is refused with the
        // agreement message even though the credentials are valid.
        waitForToast(screen.getString(R.string.please_agree_agreement));
        // Ticked once only, since every later attempt on this screen expects the agreement to be
        // given.
        screen.findViewById(R.id.checkbox).performClick();
        login(screen, "", "x");
        waitForToast(screen.getString(R.string.please_input_account));
        login(screen, "zhangsan", "");
        waitForToast(screen.getString(R.string.please_input_password));

        // This account with any password opens the developer debug screen instead of logging in.
        login(screen, "_develop", "x");
        assertEquals(SettingDeveloperDebugActivity.class.getName(), waitForStarted(screen).getComponent().getClassName());

        // lisi's account is bound to another device
        login(screen, "lisi", "Ls@123456");
        waitForToast("该账号已绑定其他设备，请使用已绑定的设备登录");
        // with a saved login the wrong password reaches getToken, which refuses it
        ShadowToast.reset();
        login(screen, "zhangsan", "wrong");
        waitForToast("账号或者密码错误");
        // Nothing is stored under getToken, so the refused login saved no token.
        assertNull(Hawk.get("getToken"));
        assertFalse(screen.isFinishing());
        // Null means the refused login started no other screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void theZhxtVariantLogsInThroughItsOwnScreens() {
        shadowOf(MyApplicationLike.instance.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        PackageManager pm = MyApplicationLike.instance.getApplication().getPackageManager();
        // Changes the LOGIN_ACTIVITY meta-data in the package info before the splash is built, so
        // code reading it at start-up gets the Zhxt login class name.
        shadowOf(pm).getInternalMutablePackageInfo(MyApplicationLike.instance.getApplication().getPackageName())
                .applicationInfo.metaData.putString("LOGIN_ACTIVITY", LoginZhxtActivity.class.getName());
        Hawk.put("agreementAgree", true);
        SplashZhxtActivity splash = Robolectric.buildActivity(SplashZhxtActivity.class).setup().get();

        // its test-model host (mock.example, https) is not served here: getTestModel fails and the splash goes on
        // in normal mode
        LoginZhxtActivity screen = launch(waitForStarted(splash));
        // With no testModel stored, the splash has gone on in normal mode.
        assertNull(Hawk.get("testModel"));
        screen.findViewById(R.id.checkbox).performClick();
        login(screen, "zhangsan", "Zs@123456");
        assertEquals(MainActivity.class.getName(), waitForStarted(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
