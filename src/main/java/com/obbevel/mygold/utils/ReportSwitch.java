package com.obbevel.mygold.utils;

/**
 * Whether Reporter uploads its queued events; on unless switched off.
 */
public final class ReportSwitch {

    private static volatile boolean enabled = true;

    private ReportSwitch() {
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
