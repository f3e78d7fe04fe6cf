/*
 * Helpers for activity tasks and app metadata: one checks whether an activity is the root of a
 * running task, one moves this app's task to the front, and one reads a string from the manifest's
 * application meta-data. Both task helpers use ActivityManager.getRunningTasks, which on recent
 * Android versions reports only the caller's own tasks. The class also exposes public static
 * display values, a main-thread Handler and a counter as shared, mutable state.
 */
package com.yz.yzoa.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import java.util.List;

public class TaskUtil {

    /**
     * 判断某一个activity是否存在于栈中
     *
     * @param clss 传入的activity类
     * @return true:存在, false:不存在
     */
    public static boolean isActivityRunning(Context context, Class<?> clss) {
        boolean isClassRun = false;
        Intent intent = new Intent(context.getApplicationContext(), clss);
        // resolveActivity returns null when no manifest entry matches, so an undeclared class
        // reports false without querying tasks.
        ComponentName cmpName = intent.resolveActivity(context.getPackageManager());
        if (cmpName != null) { // 说明系统中存在这个activity
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(Integer.MAX_VALUE);
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                // Only each task's base (root) activity is compared, so an activity stacked above
                // a different root is not found.
                if (taskInfo.baseActivity.equals(cmpName)) {
                    isClassRun = true;  //说明它已经启动了
                    break;
                }
            }
        }
        return isClassRun;
    }

    public static void bringAppToFront(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);//获取ActivityManager
            // Looks at no more than 100 tasks and moves the first one whose top activity belongs
            // to this package. moveTaskToFront needs the REORDER_TASKS permission; without it the
            // call throws the SecurityException caught below.
            List<ActivityManager.RunningTaskInfo> appTask = activityManager.getRunningTasks(100);//获得当前运行的task
            for (ActivityManager.RunningTaskInfo task : appTask) {
                if (task.topActivity.getPackageName().equals(context.getPackageName())) {//找到本应用的task，并且将其启动到前台
                    activityManager.moveTaskToFront(task.id, 0);
                    return;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public static float scale = 1.0f;
    public static Point screenSize = new Point();
    public static DisplayMetrics displayMetrics = new DisplayMetrics();

    /**
     * Bound to the main looper, so any thread can use it to post work onto the UI thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static int taskCount = 0;

    public static String getMetaDataString(Context context, String key) {
        String result = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data, which throws and leaves
            // ""; a missing key instead returns null.
            result = appInfo.metaData.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
