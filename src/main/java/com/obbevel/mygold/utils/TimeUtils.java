package com.obbevel.mygold.utils;

import android.os.SystemClock;

/**
 * Time for reports and timers. now(), currentTime(), currentTimeMillis() and currentMilSec() are
 * the wall clock in milliseconds; getClock() is the milliseconds the process has run since init(),
 * which Application.onCreate calls first, so it does not jump when the wall clock is changed.
 */
public class TimeUtils {
    public static long startElapsed = SystemClock.elapsedRealtime();

    public static void init() {
        startElapsed = SystemClock.elapsedRealtime();
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long currentMilSec() {
        return System.currentTimeMillis();
    }

    public static long getClock() {
        return SystemClock.elapsedRealtime() - startElapsed;
    }
}
