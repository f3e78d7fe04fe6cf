package com.yz.yzoa;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.webkit.WebView;

import com.google.gson.Gson;

import com.orhanobut.hawk.Hawk;
import com.yz.oaserver.OaServer;
import com.yz.yzoa.listener.ApiSerivceDataListener;
import com.yz.yzoa.listener.ApiSerivceString2Listener;
import com.yz.yzoa.listener.ApiSerivceStringListener;
import com.yz.yzoa.manager.RetrofitManager;
import com.yz.yzoa.model.QueryByUser;
import com.yz.yzoa.retrofit.ApiServiceManager;
import com.yz.yzoa.service.MQTTService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.reactivex.disposables.Disposable;

/**
 * What the app's job tests share: the OA server replacement on 127.0.0.1 with the app's base url pointed at it,
 * and waiting for the app's background network work to reach the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected String baseUrl;

    /** A test that begins as a fresh install: the server address stays the one the app's start stored. */
    @Retention(RetentionPolicy.RUNTIME)
    protected @interface FreshInstall {
    }

    @Rule
    public final TestName test = new TestName();

    /** Starts the server, with the fixed http addresses the app names sent to it as their proxy. */
    @Before
    public void startServer() throws Exception {
        System.setProperty("oaserver.mqttPort", "0"); // a restart at the server's port puts the broker at a free port
        // Port 0 lets the server take a free port. baseUrl and the proxy both use the one it
        // returns.
        int port = OaServer.start(0);
        baseUrl = "http://127.0.0.1:" + port + "/";
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        // getMethod finds only public methods without parameters, as JUnit test methods are.
        // FreshInstall tests keep whatever address the app stores itself.
        if (getClass().getMethod(test.getMethodName()).getAnnotation(FreshInstall.class) == null) {
            Hawk.put("baseUrl", baseUrl);
        }
        RetrofitManager.getInstance().initRetrofit(true); // from the stored address, as in a new process
    }

    /** Binding the push service hands back the service's own binder, as the system does (Robolectric gives null). */
    @Before
    public void bindPushService() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MQTTService.class),
                Robolectric.setupService(MQTTService.class).onBind(null));
    }

    @After
    public void stopServer() {
        OaServer.stop();
    }

    /**
     * Runs the main looper until condition holds (the app's calls run on background threads), or fails; the
     * looper's clock follows the time waited, so the app's delayed steps run too.
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The limit is 15 s. Each round idles the looper 20 ms, then sleeps 20 ms of real time so
        // the app's background threads can finish.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // Checked once more after the deadline, so a result that arrives late still passes.
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Waits for a toast with this text. */
    protected static void waitForToast(String text) {
        // Only the latest toast counts, so one already replaced by another is missed.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until activity starts another activity, and returns its intent. */
    protected static Intent waitForStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent, so it is kept in the array for the return.
        waitFor("a started activity", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the activity that intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) {
        try {
            // The intent must name its component explicitly.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logs in as the login screen does: public key, token, then the user's info. */
    protected static void login(String account, String password) {
        RetrofitManager.getInstance().initRetrofit(true); // at this test's server, as a verified server address does
        // step holds the last finished stage. A failure sets -1, which never matches, so the test
        // fails by timeout. Each call starts only after the previous one succeeded.
        int[] step = {0};
        ApiServiceManager.fetchPublicKey(Hawk.get("baseUrl", ""), true, new ApiSerivceString2Listener() {
            public void onSubscribe(Disposable d) {
            }

            public void onResult(int code, String msg, String data) {
                step[0] = code == 0 ? 1 : -1;
            }
        });
        waitFor("public key", () -> step[0] == 1);
        ApiServiceManager.login(account, password, new ApiSerivceStringListener() {
            public void onSubscribe(Disposable d) {
            }

            public void onResult(int code, String msg) {
                step[0] = code == 0 ? 2 : -1;
            }
        });
        waitFor("token", () -> step[0] == 2);
        ApiServiceManager.queryUserInfo(new ApiSerivceDataListener<QueryByUser>() {
            public void onSubscribe(Disposable d) {
            }

            public void onResult(int code, String msg, QueryByUser data) {
                step[0] = code == 0 ? 3 : -1;
            }
        });
        waitFor("user info", () -> step[0] == 3);
    }

    /** Whether the page a url opens exists: in the APK's web root, in the unzipped web package or on the server. */
    protected static boolean pageExists(String url) {
        String path = url.replaceFirst("[?#].*", "");
        String assets = "file:///android_asset/";
        try {
            if (path.startsWith(assets)) {
                RuntimeEnvironment.getApplication().getAssets().open(path.substring(assets.length())).close();
                return true;
            }
            if (path.startsWith("file://")) {
                return new File(URI.create(path)).isFile();
            }
            // Only a 200 answer counts. An I/O error counts as missing.
            return ((HttpURLConnection) new URL(path).openConnection()).getResponseCode() == 200;
        } catch (IOException e) {
            return false;
        }
    }

    /** The page navigates to url, as its script does. */
    protected static void pageNavigates(WebView web, String url) {
        // true means the page's client handled the url itself instead of the WebView loading it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        ShadowLooper.idleMainLooper();
    }

    /** The page calls a bridge function: jhoabrowser://function?args=base64&tag=base64. */
    protected static void pageCalls(WebView web, String function, String args, String tag) {
        pageNavigates(web, "jhoabrowser://" + function + "?args=" + base64(args) + "&tag=" + base64(tag));
    }

    static String base64(String text) {
        // Standard alphabet, with padding and no line breaks. The app decodes it with
        // android.util.Base64.DEFAULT.
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** args of the functions whose parameters come in the {businessJson} envelope */
    static String envelope(String businessJson) {
        // businessJson goes in as a JSON string, not an object: {"a":1} becomes
        // {"businessJson":"{\"a\":1}","businessType":1}.
        return "{\"businessJson\":" + new Gson().toJson(businessJson) + ",\"businessType\":1}";
    }
}
