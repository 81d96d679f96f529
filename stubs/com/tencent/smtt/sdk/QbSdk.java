// Stand-in for the Tencent TBS/X5 web core (com.tencent.smtt): accepts the settings; init reports the core ready but not X5 (pages use Android's WebView).
package com.tencent.smtt.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import stubdata.StubContent;

public final class QbSdk {
    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5);
    }

    private static final Map<String, Object> SETTINGS = new HashMap<>();
    private static volatile boolean downloadWithoutWifi;
    private static volatile TbsListener tbsListener;

    private QbSdk() {
    }

    public static void setDownloadWithoutWifi(boolean enable) {
        downloadWithoutWifi = enable;
    }

    public static synchronized void initTbsSettings(Map<String, Object> settings) {
        if (settings != null) {
            SETTINGS.putAll(settings);
        }
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback != null) {
            StubContent.post(() -> {
                callback.onCoreInitFinished();
                callback.onViewInitFinished(false);
            });
        }
    }

    public static void setTbsListener(TbsListener listener) {
        tbsListener = listener;
    }
}
