package com.yz.yzoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.orhanobut.hawk.Hawk;
import com.yz.yzoa.activity.MainActivity;
import com.yz.yzoa.activity.WebViewCommonActivity;
import com.yz.yzoa.fragment.WorkWebFragment;
import com.yz.yzoa.model.GetTokenBean;
import com.yz.yzoa.ui.MyWebview;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Location and scan functions of the web pages, asked for through the bridge (as in WebPageTest) from a
 * page screen and from a tab web page. Robolectric's location shadow is the device's position; the scanner is
 * another app, whose part the run plays by answering the scan intent.
 */
public class LocationScanTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Intent action the pages' scan functions must start; scannerReads checks every started scan
     * against it.
     */
    private static final String SCAN = "com.google.zxing.client.android.SCAN";

    /** A page screen, as the app opens one. */
    private WebViewCommonActivity openPage() {
        return launch(new Intent(app, WebViewCommonActivity.class)
                .putExtra("url", baseUrl + "OAPlus/view/attendance/signIn.html"));
    }

    /**
     * A tab web page (the work tab) in the main screen. No main screen of the app puts a BaseWebFragment in its tabs
     * yet, so the run adds it as the main screen adds its tabs.
     */
    private WorkWebFragment openTab() {
        MainActivity main = launch(new Intent(app, MainActivity.class));
        WorkWebFragment tab = new WorkWebFragment();
        // commitNow runs the transaction at once, so the tab's view and web view exist before
        // webOf reads them.
        main.getSupportFragmentManager().beginTransaction().add(R.id.ll_fragment, tab).commitNow();
        return tab;
    }

    private static WebView webOf(View root) {
        // The shadow that records evaluated script belongs to the platform WebView, so the
        // MyWebview wrapper is unwrapped to it.
        return (WebView) ((MyWebview) root.findViewById(R.id.wv)).getView();
    }

    /** The page navigates to a bridge url, as its script does. */
    private static void pageCalls(WebView web, String function, String args) {
        // Tag 7 is the one locationResult expects back at the end of
        // window.setLocationInfo(...,7);.
        pageCalls(web, function, args, "7");
    }

    private static String lastJs(WebView web) {
        // Null until the page has been sent any script; the tests poll it or assert on that null.
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    /** The device's position fix, as the satellite receiver reports it (WGS-84). */
    private void deviceFix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // Accuracy and both timestamps are set so the fix counts as current; the tab page later
        // gets this same fix without a new one.
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** The {code, businessJson} the page got through window.setLocationInfo(result, tag). */
    private static JsonObject locationResult(String js) {
        // The page call must end with the same tag pageCalls sent, or this fails before parsing.
        assertTrue(js, js.startsWith("window.setLocationInfo(") && js.endsWith(",7);"));
        return JsonParser.parseString(js.substring("window.setLocationInfo(".length(), js.length() - ",7);".length()))
                .getAsJsonObject();
    }

    private static void assertLocated(String js) {
        JsonObject result = locationResult(js);
        assertEquals("10000", result.get("code").getAsString());
        // businessJson is a JSON string inside the result, so it is parsed a second time.
        JsonObject at = JsonParser.parseString(result.get("businessJson").getAsString()).getAsJsonObject();
        // Tiananmen's WGS-84 fix 39.9087,116.3975 reaches the page in GCJ-02 (the national datum maps use)
        assertEquals(39.91010, at.get("latitude").getAsDouble(), 0.00002);
        assertEquals(116.40374, at.get("longitude").getAsDouble(), 0.00002);
        assertEquals("北京市东城区天安门广场", at.get("addresses").getAsString());
    }

    /** The device's geocoder service (Robolectric's has no places): it knows the address of Tiananmen's fix. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setAddressLine(0, "北京市东城区天安门广场");
            // Matches only within 0.001 degrees of the raw fix, less than the conversion shift, so
            // the address in assertLocated proves the lookup used the device coordinates, not the
            // converted ones.
            return Math.abs(latitude - 39.9087) < 0.001 && Math.abs(longitude - 116.3975) < 0.001
                    ? Collections.singletonList(address) : Collections.emptyList();
        }
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void locationReachesThePageConverted() {
        // page screen: the location permission is asked for; the user allows it; the device then gets a fix
        WebViewCommonActivity screen = openPage();
        WebView web = webOf(screen.getWindow().getDecorView());
        pageCalls(web, "locationFuction", envelope("{\"timeoutTime\":10000}"));
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // One result per permission in the request, both granted.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The fix comes only after the grant, so the location request must start from the
        // permission callback.
        deviceFix(39.9087, 116.3975);
        waitFor("location in the page", () -> lastJs(web) != null);
        assertLocated(lastJs(web));

        // tab web page, permission already given: the same fix (still fresh) reaches its page
        WebView tab = webOf(openTab().getView());
        // No new fix is simulated; the tab page must be answered from the last known fix.
        pageCalls(tab, "locationFuction", envelope("{\"timeoutTime\":10000}"));
        waitFor("location in the tab page", () -> lastJs(tab) != null);
        assertLocated(lastJs(tab));
    }

    @Test
    public void noFixWithinTheTimeoutGivesTheFailure() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        WebView page = webOf(openPage().getWindow().getDecorView());
        WebView tab = webOf(openTab().getView());
        for (WebView web : new WebView[]{page, tab}) {
            pageCalls(web, "locationFuction", envelope("{\"timeoutTime\":10000}"));
            // With timeoutTime 10000 ms, nothing is sent after 8 s and the failure arrives by 10
            // s.
            ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
            assertNull(lastJs(web));
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            JsonObject result = locationResult(lastJs(web));
            assertEquals("500", result.get("code").getAsString());
            assertEquals("定位获取失败", result.get("message").getAsString());
        }
        // a fix after the timeout no longer reaches the pages
        deviceFix(39.9087, 116.3975);
        // After the timeout has answered, a late fix must not send a second result.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(lastJs(page).contains("\"500\"") && lastJs(tab).contains("\"500\""));
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void aRefusedLocationIsAskedForAgainAndAZeroTimeoutWaitsForTheFix() {
        for (String p : new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}) {
            // A rationale flag means the user refused before; the pages must still ask again.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, true); // the user refused once
        }
        WebViewCommonActivity screen = openPage();
        WorkWebFragment tab = openTab();
        WebView page = webOf(screen.getWindow().getDecorView());
        WebView tabPage = webOf(tab.getView());
        // A timeoutTime of 0 sets no deadline: the call waits for a fix however long it takes.
        pageCalls(page, "locationFuction", envelope("{\"timeoutTime\":0}"));
        pageCalls(tabPage, "locationFuction", envelope("{\"timeoutTime\":0}"));
        for (Activity activity : new Activity[]{screen, tab.getActivity()}) {
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
            shadowOf(app).grantPermissions(request.requestedPermissions);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        }
        // A second passes with no fix, and neither page may have failed in that time.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        deviceFix(39.9087, 116.3975);
        waitFor("location in both pages", () -> lastJs(page) != null && lastJs(tabPage) != null);
        assertLocated(lastJs(page));
        assertLocated(lastJs(tabPage));
    }

    /** The scanner app answers the scan intent the activity started with the code it read. */
    private static void scannerReads(Activity activity, String code) {
        // Each started scan is taken off the queue here, so every scan call needs exactly one
        // scannerReads or cancel.
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SCAN, scan.getAction());
        // SCAN_RESULT is the extra the scanner answers with.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void scannedCodesReachThePages() {
        WebViewCommonActivity screen = openPage();
        WebView page = webOf(screen.getWindow().getDecorView());
        pageCalls(page, "QRCodeLoginForPC", "{}");
        scannerReads(screen, "pcLogin:8f2c");
        assertEquals("window.scanLocationHref(\"pcLogin:8f2c\");", lastJs(page));
        pageCalls(page, "scanCodeForOA", "{}");
        scannerReads(screen, "asset-0042");
        // The scan code reaches ScanningInfo followed by two zeros.
        assertEquals("window.ScanningInfo(\"asset-0042\",0,0);", lastJs(page));

        WorkWebFragment tab = openTab();
        WebView tabPage = webOf(tab.getView());
        pageCalls(tabPage, "QRCodeLoginForPC", "{}");
        scannerReads(tab.getActivity(), "pcLogin:77aa");
        assertEquals("window.scanLocationHref(\"pcLogin:77aa\");", lastJs(tabPage));
        pageCalls(tabPage, "scanCodeForOA", "{}");
        scannerReads(tab.getActivity(), "asset-0043");
        assertEquals("window.ScanningInfo(\"asset-0043\",0,0);", lastJs(tabPage));

        // the user leaves the scanner without a code: the page gets nothing
        pageCalls(tabPage, "scanCodeForOA", "{}");
        Intent scan = shadowOf(tab.getActivity()).getNextStartedActivityForResult().intent;
        shadowOf(tab.getActivity()).receiveResult(scan, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        // A cancelled scan sends no script, so the last one is still the previous code.
        assertEquals("window.ScanningInfo(\"asset-0043\",0,0);", lastJs(tabPage));
    }

    @Test
    public void mineRichScanOpensTheScannedPage() {
        login("zhangsan", "Zs@123456");
        Hawk.put("webLoadModel", 1);
        Hawk.put("defaultMainFragmentIndex", 3);
        MainActivity main = launch(new Intent(app, MainActivity.class));
        View[] item = new View[1];
        waitFor("the scan item", () -> (item[0] = withText(main.getWindow().getDecorView(), "扫一扫")) != null);
        // Climbs from the text to the nearest ancestor that holds a click listener.
        while (!item[0].hasOnClickListeners()) {
            item[0] = (View) item[0].getParent();
        }
        item[0].performClick();
        scannerReads(main, "c9f1e2");

        // the scanned code's page opens, with the user's token
        String token = Hawk.<GetTokenBean>get("getToken").getAccess_token();
        WebViewCommonActivity page = launch(shadowOf(main).getNextStartedActivity());
        // The page url carries the stored access token and the scanned code, with appType as the
        // literal undefined.
        assertEquals(baseUrl + "OAPlus/view/login/scanCode.html?access_token=" + token + "&appType=undefined&code=c9f1e2",
                shadowOf(webOf(page.getWindow().getDecorView())).getLastLoadedUrl());
    }

    /**
     * Depth-first, children in order; the first match wins, null when none.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
