// Stand-in for the ByteDance drama SDK (com.bytedance.sdk.djx): the shared base of the drama and novel SDKs; DJXSdk.start sets its started flag.
package com.bytedance.sdk.djx;

import android.content.Context;

public final class EMBaseSdk {
    private static volatile boolean started;
    private static volatile Context context;

    private EMBaseSdk() {
    }

    public static boolean isStartSuccess() {
        return started;
    }

    /** The application context given to DJXSdk.init. */
    public static Context getContext() {
        return context;
    }

    static void setContext(Context c) {
        context = c != null ? c.getApplicationContext() : null;
    }

    static void markStarted() {
        started = true;
    }
}
