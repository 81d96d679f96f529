// Stand-in for the Umeng SDK (com.umeng): accepts init calls; getOaid answers an empty OAID (no device id service here) on the main looper.
package com.umeng.commonsdk;

import android.content.Context;

import com.umeng.commonsdk.listener.OnGetOaidListener;

import stubdata.StubContent;

public final class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static volatile boolean initialized;
    private static volatile boolean logEnabled;

    private UMConfigure() {
    }

    public static void preInit(Context context, String appKey, String channel) {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        initialized = true;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static boolean isInit() {
        return initialized;
    }

    public static void getOaid(Context context, OnGetOaidListener listener) {
        if (listener != null) {
            StubContent.post(() -> listener.onGetOaid(""));
        }
    }
}
