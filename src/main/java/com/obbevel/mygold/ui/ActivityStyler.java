package com.obbevel.mygold.ui;

import android.app.Activity;

import com.obbevel.mygold.utils.StatusBarUtils;

/**
 * The app's window style for full-bleed screens: content under a transparent status bar with
 * dark status bar icons.
 */
public final class ActivityStyler {
    private ActivityStyler() {
    }

    public static void apply(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        StatusBarUtils.setTranslucentStatusBar(activity);
        StatusBarUtils.setStatusBarDarkMode(activity, true);
    }
}
