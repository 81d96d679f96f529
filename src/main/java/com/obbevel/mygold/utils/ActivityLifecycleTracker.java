/*
 * Feeds activity lifecycle events into the shared EventTracker and logs each callback. Creating an
 * activity adds it to the tracker and destroying it removes it. Each resume records the activity's
 * class name in a static field that other code can read.
 */
package com.obbevel.mygold.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    public EventTracker tracker;
    /**
     * Empty until the first resume. After that it keeps the last resumed activity's name, even
     * once that activity has paused or been destroyed.
     */
    public static String currentActivityName = "";

    public ActivityLifecycleTracker(Application application) {
        // The EventTracker singleton is initialised with the application here, before any
        // lifecycle callback reaches it.
        tracker = EventTracker.getInstance().init(application);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        tracker.addActivity(activity);
        Logger.debug("ActivityLifecycle", activity.getClass().getName() + " onActivityCreated->");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        tracker.removeActivity(activity);
        Logger.debug("ActivityLifecycle", activity.getClass().getName() + " onActivityDestroyed->");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger.debug("ActivityLifecycle", activity.getClass().getName() + " onActivityPaused->");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger.debug("ActivityLifecycle", activity.getClass().getName() + " onActivityResumed->");
        currentActivityName = activity.getClass().getName();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Logger.debug("ActivityLifecycle", activity.getClass().getName() + " onActivitySaveInstanceState->");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Logger.debug("ActivityLifecycle", activity.getClass().getName() + " onActivityStarted->");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger.debug("ActivityLifecycle", activity.getClass().getName() + " onActivityStopped->");
    }
}
