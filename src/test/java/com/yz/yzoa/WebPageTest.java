/*
 * Drives the two web screens under Robolectric and plays the page's side of the conversation.
 * show() launches a screen and stores its inner WebView in the shared field web; page() and
 * pageCalls() then act on that field, so each test must open a screen before using them. The tests
 * feed page events through the shadow's WebViewClient and WebChromeClient, or send bridge calls,
 * and then check what the app loaded, evaluated, broadcast, started or showed.
 */
package com.yz.yzoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.orhanobut.hawk.Hawk;
import com.yz.yzoa.activity.LoginActivity;
import com.yz.yzoa.activity.SplashActivity;
import com.yz.yzoa.activity.WebViewAgreeActivity;
import com.yz.yzoa.activity.WebViewCommonActivity;
import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.listener.ApiSerivceDataListener;
import com.yz.yzoa.model.GetMessageInfoBean;
import com.yz.yzoa.model.GetMsgInfoParams;
import com.yz.yzoa.model.GetTokenBean;
import com.yz.yzoa.retrofit.ApiServiceManager;
import com.yz.yzoa.ui.MyWebview;
import com.yz.yzoa.util.CommonUtil;
import com.yz.yzoa.web.WorkJsBridge;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.Base64;

import io.reactivex.disposables.Disposable;

/**
 * Web pages (WebViewCommonActivity, WebViewAgreeActivity) and the page-to-app bridge. Robolectric's system
 * WebView stands under the X5 one: it records what the app loads and runs, and the test plays the page's part by
 * calling the WebView's clients as the page would (page finished, title, navigating to a jhoabrowser:// url).
 */
public class WebPageTest extends AppTestBase {

    /**
     * Set by show(), or directly in the restore test, and read by page() and pageCalls(); JUnit
     * builds a new test instance per method, so it never carries over between tests.
     */
    private WebView web;

    /**
     * The generic return lets callers get the concrete activity type without a cast; getView()
     * unwraps MyWebview to the system WebView the shadows work on.
     */
    private <T extends android.app.Activity> T show(Intent intent) {
        T activity = launch(intent);
        web = (WebView) ((MyWebview) activity.findViewById(R.id.wv)).getView();
        return activity;
    }

    /**
     * A WebViewCommonActivity gets its address only through the "url" extra here.
     */
    private WebViewCommonActivity openPage(String url) {
        return show(new Intent(RuntimeEnvironment.getApplication(), WebViewCommonActivity.class).putExtra("url", url));
    }

    private ShadowWebView page() {
        return shadowOf(web);
    }

    private void pageCalls(String function, String args) {
        pageCalls(web, function, args, "page1");
    }

    @Test
    public void aRestoredPageKeepsWhereTheUserWentAcrossPauses() {
        String first = baseUrl + "OAPlus/view/document/documentDetail.html";
        String next = baseUrl + "OAPlus/view/calendar/calendarDetail.html?calendarId=cal001";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewCommonActivity.class).putExtra("url", first);
        ActivityController<WebViewCommonActivity> before = Robolectric.buildActivity(WebViewCommonActivity.class, intent).setup();
        // Marks the first url as loaded in the first instance's history, so saveInstanceState has
        // a page to record.
        shadowOf((WebView) ((MyWebview) before.get().findViewById(R.id.wv)).getView()).pushEntryToHistory(first); // loaded
        Bundle state = new Bundle();
        before.saveInstanceState(state);
        // Writing the Bundle to a Parcel and reading it back keeps only what survives
        // serialization, not live object references.
        Parcel kept = Parcel.obtain(); // as the system keeps it while the app's process is gone
        state.writeToParcel(kept, 0);
        // Rewinds the parcel, otherwise createFromParcel would read from the end and get nothing.
        kept.setDataPosition(0);
        ActivityController<WebViewCommonActivity> screen = Robolectric.buildActivity(WebViewCommonActivity.class, intent)
                .setup(Bundle.CREATOR.createFromParcel(kept));
        web = (WebView) ((MyWebview) screen.get().findViewById(R.id.wv)).getView();
        // The recreated screen shows the page restored from the saved state, the same first url.
        assertEquals(first, web.getUrl());
        page().pushEntryToHistory(next); // the user follows a link
        // A pause and resume must not reload the intent's url over the page the user moved to; the
        // two history entries also leave canGoBack true.
        screen.pause().resume();
        assertEquals(next, web.getUrl());
        assertTrue(web.canGoBack());
    }

    @Test
    public void messagePageLoadsWithItsContextTitleAndBack() {
        Hawk.put("webLoadModel", 1);
        login("zhangsan", "Zs@123456");
        // One-element array, so the anonymous listener can hand its result out through an
        // effectively final local.
        GetMessageInfoBean[] info = new GetMessageInfoBean[1];
        ApiServiceManager.getMessageInfo(new GetMsgInfoParams("calendar/detail/cal001", "", "calendar"),
                new ApiSerivceDataListener<GetMessageInfoBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onResult(int code, String msg, GetMessageInfoBean data) {
                        info[0] = data;
                    }
                });
        // getMessageInfo answers asynchronously; waitFor polls until onResult has stored the bean.
        waitFor("message info", () -> info[0] != null);
        // as MessageFragment opens a message
        String url = CommonUtil.resolveRelativeUrl(info[0].getPhoneMsgUrl());
        WebViewCommonActivity activity = show(new Intent(RuntimeEnvironment.getApplication(), WebViewCommonActivity.class)
                .putExtra("url", url).putExtra("getMessageInfoBean", info[0]));

        assertEquals(baseUrl + "OAPlus/view/calendar/calendarDetail.html?calendarId=cal001", page().getLastLoadedUrl());
        assertTrue(page().getJavascriptInterface("android") instanceof WorkJsBridge);
        // Finishing the page makes the app inject its context into localStorage; all four setItem
        // calls are looked for in the last evaluated script.
        page().getWebViewClient().onPageFinished(web, url);
        String js = page().getLastEvaluatedJavascript();
        // The token is the one login() stored under "getToken", so the injected value must match
        // the current login.
        String token = Hawk.<GetTokenBean>get("getToken").getAccess_token();
        assertTrue(js.contains("window.localStorage.setItem('baseurl','" + baseUrl + "');"));
        assertTrue(js.contains("window.localStorage.setItem('access_token','" + token + "');"));
        assertTrue(js.contains("window.localStorage.setItem('appUID','u1001');"));
        assertTrue(js.contains("window.localStorage.setItem('calendarId','cal001');"));

        page().getWebChromeClient().onReceivedTitle(web, "日程详情");
        assertEquals("日程详情", ((TextView) activity.findViewById(R.id.toolbar_title_tv)).getText().toString());

        // back goes back in the page while it has history, then closes the screen
        page().setCanGoBack(true);
        activity.findViewById(R.id.toolbar_left_layout).performClick();
        assertEquals(1, page().getGoBackInvocations());
        assertFalse(activity.isFinishing());
        page().setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void navBarStyleAndRightMenuFromThePage() {
        WebViewCommonActivity activity = openPage(baseUrl + "OAPlus/view/document/documentDetail.html");
        View menu = activity.findViewById(R.id.toolbar_menu_layout);
        TextView menuText = activity.findViewById(R.id.toolbar_menu_tv);
        assertEquals(View.GONE, menu.getVisibility());

        // one menu: its title shows and a click runs its action in the page
        pageCalls("updateNavBarStyle", "{\"baseStyle\":\"dark\",\"rightMenus\":{\"menus\":"
                + "[{\"title\":\"保存\",\"clickAction\":\"window.save();\"}]}}");
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals("保存", menuText.getText().toString());
        assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.toolbar_title_tv)).getCurrentTextColor());
        menu.performClick();
        // The test drains the main looper before the assertion, so anything the click posted there
        // has run.
        ShadowLooper.idleMainLooper();
        assertEquals("window.save();", page().getLastEvaluatedJavascript());

        // several menus: the menu icon opens a list, a picked item runs its action
        pageCalls("updateNavBarStyle", "{\"rightMenus\":{\"menus\":[{\"title\":\"转发\",\"clickAction\":\"window.forward();\"},"
                + "{\"title\":\"收藏\",\"clickAction\":\"window.favorite();\"}]}}");
        assertEquals(View.GONE, menuText.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar_menu_iv).getVisibility());
        menu.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView list = popup.getContentView().findViewById(R.id.rv_menu);
        // A RecyclerView creates no children until measured and laid out; without this
        // getChildCount would be 0.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(2, list.getChildCount());
        // Child 1 is the second menu, so its action window.favorite() is the one evaluated, and
        // the popup closes.
        list.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(popup.isShowing());
        assertEquals("window.favorite();", page().getLastEvaluatedJavascript());

        // a new page keeps the style only when it asks to; the bar can be hidden
        page().getWebViewClient().onPageStarted(web, baseUrl + "OAPlus/view/a.html?isResetNavbarStyle=false", null);
        assertEquals(View.VISIBLE, menu.getVisibility());
        page().getWebViewClient().onPageStarted(web, baseUrl + "OAPlus/view/b.html", null);
        assertEquals(View.GONE, menu.getVisibility());
        // barVisible false hides the whole toolbar.
        pageCalls("updateNavBarStyle", "{\"barVisible\":false}");
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());

        TextView close = activity.findViewById(R.id.toolbar_right_tv);
        assertEquals(activity.getString(R.string.close), close.getText().toString());
        activity.findViewById(R.id.toolbar_right_layout).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void agreementLinkOpensTheAgreementPage() {
        // The splash screen shows a dialog whose content text carries clickable links; links[0]
        // opens the services agreement.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content);
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        links[0].onClick(content);
        WebViewAgreeActivity agreement = show(shadowOf(splash).getNextStartedActivity());

        assertEquals(baseUrl + "OAPlus/view/agreement/servicesYozoZhxt.html", page().getLastLoadedUrl());
        page().getWebChromeClient().onReceivedTitle(web, "服务协议");
        assertEquals("服务协议", ((TextView) agreement.findViewById(R.id.toolbar_title_tv)).getText().toString());
        // Back with history goes back in the page instead of closing; the right toolbar button
        // closes the screen.
        page().setCanGoBack(true);
        agreement.onBackPressed();
        assertEquals(1, page().getGoBackInvocations());
        agreement.findViewById(R.id.toolbar_right_layout).performClick();
        assertTrue(agreement.isFinishing());

        // without a server address there is no page to open
        Hawk.delete("baseUrl");
        links[1].onClick(content);
        waitForToast(splash.getString(R.string.text_url_fail));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void bridgeFunctionsAnswerThePage() {
        WebViewCommonActivity activity = openPage(baseUrl + "OAPlus/view/document/documentDetail.html");

        pageCalls("getCurrentLocalVersion", "{}");
        // The answer is a call to a page function with the app's version as a quoted string.
        assertEquals("window.setCurrentLocalVersion(\"1.0.4\");", page().getLastEvaluatedJavascript());

        // The new token from the page is stored and becomes the one getAccessToken() returns.
        pageCalls("refreshedToken", "{\"access_token\":\"t-new\",\"token_type\":\"bearer\",\"expires_in\":7200}");
        assertEquals("t-new", MyApplicationLike.instance.getHawkManager().getAccessToken());

        // The flags are strings; "false" turns zoom support off and "true" turns it back on.
        pageCalls("webViewScalable", envelope("{\"scalable\":\"false\",\"displayZoomControls\":\"false\"}"));
        assertFalse(web.getSettings().supportZoom());
        pageCalls("webViewScalable", envelope("{\"scalable\":\"true\",\"displayZoomControls\":\"false\"}"));
        assertTrue(web.getSettings().supportZoom());

        // Both functions send the same refresh broadcast; clearing first makes get(0) the one from
        // this call.
        for (String function : new String[]{"loadHomePage", "refreshParentPage"}) {
            shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
            pageCalls(function, "{}");
            assertEquals("com.yz.yzoa.action.refreshweb",
                    shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        }

        // tel: and smsto: urls go to the system as ACTION_DIAL and ACTION_SENDTO with the same
        // Uri, not loaded in the page.
        pageNavigates(web, "tel:10086");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:10086"), dial.getData());
        pageNavigates(web, "smsto:10086");
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(Uri.parse("smsto:10086"), sms.getData());

        // closing: back in the page while it has history, else the screen closes
        page().setCanGoBack(true);
        // Close with empty args and tag: while the page has history it goes back once and the
        // screen stays.
        pageNavigates(web, "jhoabrowser://closeCurrentPagetFuction?args=&tag=");
        assertEquals(1, page().getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        // refresh 1 sends the refresh broadcast; backCount "-1" finishes the screen although
        // canGoBack is still true.
        pageCalls("backToPage", "{\"refresh\":1,\"backCount\":\"-1\"}");
        assertEquals("com.yz.yzoa.action.refreshweb",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logoutAndExpiredTokenGoBackToLogin() {
        // Auto login is turned on first, so its being false afterwards shows that logout cleared
        // it.
        MyApplicationLike.instance.getHawkManager().setAutoLogin(true);
        WebViewCommonActivity activity = openPage(baseUrl + "OAPlus/view/document/documentDetail.html");
        // Logout starts LoginActivity with isFromExitApp true and finishes the web screen.
        pageCalls("oaPlusOrJCPlusLoginOutFuction", "{}");
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("isFromExitApp", false));
        assertFalse(MyApplicationLike.instance.getHawkManager().isAutoLogin());
        assertTrue(activity.isFinishing());

        WebViewCommonActivity other = openPage(baseUrl + "OAPlus/view/document/documentDetail.html");
        // An expired token only shows a prompt; LoginActivity starts once the user confirms it.
        pageCalls("tokenExpiredFunction", "{}");
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(other.getString(R.string.prompt_login_expired),
                ((TextView) prompt.findViewById(R.id.dialog_content)).getText().toString());
        assertNull(shadowOf(other).getNextStartedActivity());
        prompt.findViewById(R.id.dialog_yes).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void badArgsAreIgnored() {
        openPage(baseUrl + "OAPlus/view/document/documentDetail.html");
        // Seeded after the page opens, so an unchanged "t-old" later shows that no refreshedToken
        // call stored anything.
        Hawk.put("getToken", new Gson().fromJson("{\"access_token\":\"t-old\"}", GetTokenBean.class));

        // args that are no Base64 reach the function without parameters; args that are no JSON parse to nothing
        pageNavigates(web, "jhoabrowser://refreshedToken?args=@@@&tag=" + base64("page1"));
        pageCalls("refreshedToken", "not json");
        pageCalls("webViewScalable", "{\"businessJson\":\"{scalable:\"}");

        assertEquals("t-old", MyApplicationLike.instance.getHawkManager().getAccessToken());
        assertTrue(web.getSettings().supportZoom());
        assertNull(page().getLastEvaluatedJavascript());
    }
}
