// Stand-in for com.martian.fileselector.util.AppStatusChecker of the file selector library, which is not served.
// Written from the app's caller manager/PushMessageManager: whether the app has a task (activities) alive, and
// whether an activity of a given class is in one of the app's tasks. It asks the ActivityManager.
package com.martian.fileselector.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import java.util.List;

public class AppStatusChecker {

    /** Whether the package has a task with activities. */
    public static boolean isAppRunning(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        if (packageName.equals(context.getPackageName())) {
            for (ActivityManager.AppTask task : am.getAppTasks()) {
                ActivityManager.RecentTaskInfo info = task.getTaskInfo();
                if (info != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || info.numActivities > 0)) {
                    return true;
                }
            }
            return false;
        }
        @SuppressWarnings("deprecation")
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo info : tasks) {
            if ((info.topActivity != null && packageName.equals(info.topActivity.getPackageName()))
                    || (info.baseActivity != null && packageName.equals(info.baseActivity.getPackageName()))) {
                return true;
            }
        }
        return false;
    }

    /** Whether an activity of the class is the base or the top of one of the app's tasks. */
    public static boolean isActivityLaunched(Context context, Class<? extends Activity> activityClass) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        ComponentName target = new ComponentName(context, activityClass);
        for (ActivityManager.AppTask task : am.getAppTasks()) {
            ActivityManager.RecentTaskInfo info = task.getTaskInfo();
            if (info == null) {
                continue;
            }
            if (info.baseIntent != null && target.equals(info.baseIntent.getComponent())) {
                return true;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && (target.equals(info.baseActivity) || target.equals(info.topActivity))) {
                return true;
            }
        }
        return false;
    }
}
