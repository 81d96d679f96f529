package com.obbevel.mygold.utils;

import android.app.Activity;

/**
 * Checks before touching an activity's windows or fragments.
 */
public class ActivityUtils {

    /** True when the activity exists and is neither finishing nor destroyed. */
    public static boolean isAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isActivityAlive(Activity activity) {
        return isAlive(activity);
    }
}
