package com.obbevel.mygold.utils;

import android.os.Build;
import android.text.TextUtils;

/**
 * Which phone system the app runs on, for the status bar text colour calls that only MIUI and
 * Flyme understand below Android 6.
 */
public class StatusBarRomType {

    /** MIUI sets the ro.miui.ui.version.name system property. */
    public static boolean isMiui() {
        return !TextUtils.isEmpty(MarketUtils.getSystemProperty("ro.miui.ui.version.name", ""));
    }

    /** Flyme names itself in the build display id. */
    public static boolean isFlyme() {
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme");
    }
}
