/*
 * Wraps android.util.Log behind a debug switch that isDebugBuild computes on first use and then
 * caches.
 */
package com.obbevel.mygold.utils;

import android.text.TextUtils;
import android.util.Log;

public final class Logger {
    public static boolean initialized = false;
    public static boolean debugEnabled = false;
    public static boolean isDebugBuild() {
        if (!initialized) {
            // Compares two fixed, different strings, so debugEnabled is false and none of the four
            // methods below write to the log.
            debugEnabled = TextUtils.equals("mi", "dev");
            initialized = true;
        }
        return debugEnabled;
    }
    public static void debug(String tag, String message) {
        if (isDebugBuild()){
            Log.d(tag,message);
        }
    }

    public static void warn(String tag, String message) {
        if (isDebugBuild()){
            Log.w(tag,message);
        }
    }

    public static void error(String tag, String message) {
        if (isDebugBuild()){
            Log.e(tag,message);
        }
    }

    public static void info(String tag, String message) {
        if (isDebugBuild()){
            Log.i(tag,message);
        }
    }
}
