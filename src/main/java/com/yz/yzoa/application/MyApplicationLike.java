package com.yz.yzoa.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.orhanobut.hawk.Hawk;
import com.tencent.smtt.sdk.WebStorage;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.tinker.entry.DefaultApplicationLike;
import com.yz.yzoa.activity.LoginActivity;
import com.yz.yzoa.activity.LoginZhxtActivity;
import com.yz.yzoa.manager.ActivityTracker;
import com.yz.yzoa.manager.BroadcastSender;
import com.yz.yzoa.manager.CacheManager;
import com.yz.yzoa.manager.LocationHelper;
import com.yz.yzoa.manager.LogManager;
import com.yz.yzoa.manager.NativeUpdateManager;
import com.yz.yzoa.manager.NotificationManager;
import com.yz.yzoa.manager.OaWebHelper;
import com.yz.yzoa.manager.PushMessageManager;
import com.yz.yzoa.manager.TinkerManager;
import com.yz.yzoa.model.StorageEnum;
import com.yz.yzoa.model.TestModelUIBean;
import com.yz.yzoa.ui.MyWebview;
import com.yz.yzoa.util.TaskUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application delegate that Tinker starts: holds the app-wide managers and run-time data.
 */
public class MyApplicationLike extends DefaultApplicationLike {

    /**
     * Set in onBaseContextAttached before onCreate, so code that Tinker runs early can already
     * reach it. It lives for the whole process.
     */
    public static MyApplicationLike instance;

    public int mAppStatus;

    private final Map<String, Object> data = new HashMap<>();
    /**
     * A cached pool reuses idle threads and creates new ones without a limit.
     */
    private final ExecutorService threadPool = Executors.newCachedThreadPool();
    private final ActivityTracker activityLifecycleManager = new ActivityTracker();
    private CacheManager hawkManager;
    private OaWebHelper webViewManager;
    private BroadcastSender notifyManager;
    private NativeUpdateManager nativeUpdateManager;
    private PushMessageManager pushMessageManager;
    private NotificationManager notificationManager;
    private LocationHelper bdLocationManager;
    private MyWebview myWebview;

    public MyApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                             long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // Set as soon as a context exists. onCreate sets it again.
        instance = this;
        TinkerManager.setApplicationLike(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Hawk must be initialised before anything reads it, including CacheManager and the
        // baseUrl check below.
        Hawk.init(getApplication()).build();
        hawkManager = new CacheManager();
        if (Hawk.get("baseUrl", "").isEmpty()) {
            hawkManager.resetServerUrl(); // a first start: the default server
        }
        webViewManager = new OaWebHelper();
        notifyManager = new BroadcastSender();
        nativeUpdateManager = new NativeUpdateManager();
        pushMessageManager = new PushMessageManager();
        notificationManager = new NotificationManager();
        bdLocationManager = new LocationHelper(getApplication());
        // Only activities created from here on are tracked.
        getApplication().registerActivityLifecycleCallbacks(activityLifecycleManager);
    }

    /** Runs when the splash starts: the parts that need no agreement. */
    public void initData() {
        // Logging starts before the agreement, unlike Tinker and the other SDKs.
        LogManager.initLogging();
    }

    /** Installs Tinker once the user agreed. */
    public void installTinker() {
        TinkerManager.installTinker(this);
    }

    /** Starts the third-party SDKs once the user agreed. */
    public void initOtherSdk() {
    }

    /** The app's own web view, which keeps the pages' localStorage for the server; null once destroyed. */
    public MyWebview getMyWebview() {
        return myWebview;
    }

    private MyWebview obtainMyWebview() {
        // Built and initialised on first use, then reused. After destroyMyWebview the next call
        // builds a fresh one.
        if (myWebview == null) {
            myWebview = new MyWebview(getApplication());
            myWebview.initWeb();
        }
        return myWebview;
    }

    public void destroyMyWebview() {
        if (myWebview != null) {
            myWebview.destroy();
            myWebview = null;
        }
    }

    /**
     * Loads the init-store page key (a url) in the app's web view, which writes the pages' localStorage; callback
     * runs once the page has loaded.
     */
    public void registerLocalstorage(String key, Runnable callback) {
        if (key == null || key.isEmpty()) {
            return;
        }
        // The client is replaced on every call, so only the latest callback runs, even for a page
        // that an earlier call started loading.
        obtainMyWebview().setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (callback != null) {
                    callback.run();
                }
            }
        });
        obtainMyWebview().loadUrl(key);
    }

    /** Writes one kind of storage (base url, token, public key, user info) into webView, or the app's own. */
    public void registerLocalstorage(WebView webView, StorageEnum type, Runnable callback) {
        // Any other WebView, including null, falls back to the app's own.
        MyWebview target = webView instanceof MyWebview ? (MyWebview) webView : obtainMyWebview();
        target.setLocalStorage(type);
        // The callback runs straight after the write and does not wait for any page load.
        if (callback != null) {
            callback.run();
        }
    }

    /** Deletes the localStorage of the origin of key (a url). */
    public void clearLocalstorage(String key, Runnable callback) {
        if (key != null && !key.isEmpty()) {
            Uri uri = Uri.parse(key);
            String origin = uri.getScheme() + "://" + uri.getAuthority();
            WebStorage.getInstance().deleteOrigin(origin);
        }
        // The callback runs even when the key is empty and nothing was deleted.
        if (callback != null) {
            callback.run();
        }
    }

    public void putData(String key, boolean value) {
        data.put(key, value);
    }

    /** The ZHXT variant: its login screen is the one the manifest names. */
    public boolean isZhxt() {
        // With no meta-data the login class is LoginActivity, so the app does not count as ZHXT.
        return getActivityClassByType("LOGIN_ACTIVITY", LoginActivity.class) == LoginZhxtActivity.class;
    }

    /** The demo account of the default yozooa server, which the ZHXT variant does not accept. */
    public boolean isYozooaTestAccount(String account, String password) {
        return "http://oa.example:8888/app/".equals(Hawk.get("baseUrl", ""))
                && "demo".equals(account) && "PASSWORD_PLACEHOLDER".equals(password);
    }

    /** The ZHXT variant shows its normal screens once someone other than the demo account has logged in. */
    public boolean showZhxtNormalMode() {
        return getHawkManager().isNonDefaultLogin();
    }

    /** The server's test model asks for the test screens. */
    public boolean showTestMode() {
        TestModelUIBean testModel = Hawk.get("testModel", null);
        // Only showModel 1 turns the test screens on. No stored model means they stay off.
        return testModel != null && testModel.getShowModel() == 1;
    }

    public ExecutorService getThreadPool() {
        return threadPool;
    }

    public CacheManager getHawkManager() {
        return hawkManager;
    }

    public OaWebHelper getWebViewManager() {
        return webViewManager;
    }

    public BroadcastSender getNotifyManager() {
        return notifyManager;
    }

    public NativeUpdateManager getNativeUpdateManager() {
        return nativeUpdateManager;
    }

    public PushMessageManager getPushMessageManager() {
        return pushMessageManager;
    }

    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    public LocationHelper getBDLocationManager() {
        return bdLocationManager;
    }

    public ActivityTracker getActivityLifecycleManager() {
        return activityLifecycleManager;
    }

    /**
     * The activity class that the manifest's meta-data names for type (SPLASH_ACTIVITY, LOGIN_ACTIVITY),
     * or defaultClass when it names none.
     */
    public Class<?> getActivityClassByType(String type, Class<? extends Activity> defaultClass) {
        try {
            // The meta-data is read again on every call. Any failure to load the named class falls
            // back to defaultClass.
            String className = TaskUtil.getMetaDataString(getApplication(), type);
            if (className != null && !className.isEmpty()) {
                return Class.forName(className);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultClass;
    }
}
