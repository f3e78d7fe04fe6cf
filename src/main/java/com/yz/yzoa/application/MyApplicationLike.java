package com.yz.yzoa.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.orhanobut.hawk.Hawk;
import com.tencent.tinker.entry.DefaultApplicationLike;
import com.yz.yzoa.manager.ActivityTracker;
import com.yz.yzoa.manager.BroadcastSender;
import com.yz.yzoa.manager.CacheManager;
import com.yz.yzoa.manager.LogManager;
import com.yz.yzoa.manager.OaWebHelper;
import com.yz.yzoa.manager.TinkerManager;
import com.yz.yzoa.util.TaskUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application delegate that Tinker starts: holds the app-wide managers and run-time data.
 */
public class MyApplicationLike extends DefaultApplicationLike {

    public static MyApplicationLike instance;

    public int mAppStatus;

    private final Map<String, Object> data = new HashMap<>();
    private final ExecutorService threadPool = Executors.newCachedThreadPool();
    private final ActivityTracker activityLifecycleManager = new ActivityTracker();
    private CacheManager hawkManager;
    private OaWebHelper webViewManager;
    private BroadcastSender notifyManager;

    public MyApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                             long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        instance = this;
        TinkerManager.setApplicationLike(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Hawk.init(getApplication()).build();
        hawkManager = new CacheManager();
        webViewManager = new OaWebHelper();
        notifyManager = new BroadcastSender();
        getApplication().registerActivityLifecycleCallbacks(activityLifecycleManager);
    }

    /** Runs when the splash starts: the parts that need no agreement. */
    public void initData() {
        LogManager.initLogging();
    }

    /** Installs Tinker once the user agreed. */
    public void installTinker() {
        TinkerManager.installTinker(this);
    }

    /** Starts the third-party SDKs once the user agreed. */
    public void initOtherSdk() {
    }

    public void putData(String key, boolean value) {
        data.put(key, value);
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

    public ActivityTracker getActivityLifecycleManager() {
        return activityLifecycleManager;
    }

    /**
     * The activity class that the manifest's meta-data names for type (SPLASH_ACTIVITY, LOGIN_ACTIVITY),
     * or defaultClass when it names none.
     */
    public Class<?> getActivityClassByType(String type, Class<? extends Activity> defaultClass) {
        try {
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
