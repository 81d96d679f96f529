package com.obbevel.mygold.utils;

import android.content.Context;

import com.bytedance.sdk.dp.DPSdk;
import com.bytedance.sdk.dp.DPWidgetDrawParams;
import com.bytedance.sdk.dp.IDPWidget;
import com.tencent.mmkv.MMKV;

/**
 * Starts the short-video content SDK (DPSdk) once, after the privacy consent, and builds its draw
 * (full-screen video feed) widgets.
 */
public final class DPWidgetManager {
    private static final DPWidgetManager INSTANCE = new DPWidgetManager();

    private volatile boolean inited;

    private DPWidgetManager() {
    }

    public static DPWidgetManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (inited || context == null) {
            return;
        }
        if (MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getInt("privacyAgreed", 0) == 0) {
            return;
        }
        DPSdk.init(context.getApplicationContext());
        inited = true;
    }

    public boolean isInited() {
        return inited;
    }

    public boolean isInitialized() {
        return inited;
    }

    /** Null when the SDK is not started. */
    public IDPWidget createDraw(DPWidgetDrawParams params) {
        if (!inited || DPSdk.factory() == null) {
            return null;
        }
        return DPSdk.factory().createDraw(params);
    }
}
