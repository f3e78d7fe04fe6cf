/*
 * Tracks the app's activities through the lifecycle callbacks in two lists. One holds created
 * activities, newest first, until they are destroyed. The other holds activities that have resumed
 * and not yet stopped. The front of the created list is reported as the current activity, and the
 * same list is used to finish every activity whose class differs from a given one.
 */
package com.yz.yzoa.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Index 0 always holds the most recently created activity not yet destroyed, because each
     * creation inserts at the front and destruction removes it.
     */
    private List<Activity> createdActivities = new ArrayList<>();

    private List<Activity> resumedActivities = new ArrayList<>();

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        createdActivities.add(0, activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Guarded so an activity resumed again without stopping in between is listed only once.
        if (!resumedActivities.contains(activity)) {
            resumedActivities.add(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        resumedActivities.remove(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        createdActivities.remove(activity);
    }

    public Activity getCurrentActivity(){
        // Returns null once every created activity has been destroyed.
        return createdActivities.size()>0?createdActivities.get(0):null;
    }

    /**
     * 结束除指定Activity以外的所有Activity
     */
    public void finishOtherActivities(Class cls) {
        try {
            for (Activity activity:createdActivities) {
                if (activity != null) {
                    // Compares the exact runtime class, so even a subclass of cls is finished; any
                    // exception is logged and ends the loop.
                    if (!activity.getClass().equals(cls)) {
                        activity.finish();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
