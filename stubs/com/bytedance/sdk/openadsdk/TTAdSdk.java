// Stand-in for the CSJ/GroMore ad SDK (com.bytedance.sdk.openadsdk): init/start mark the SDK ready; the ad manager hands out loaders that answer at once.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import stubdata.StubContent;

public final class TTAdSdk {
    private static volatile boolean initialized;
    private static volatile boolean started;
    private static volatile TTAdConfig config;
    private static final TTAdManager MANAGER = new TTAdManager();
    private static final MediationManager MEDIATION = new MediationManager();

    private TTAdSdk() {
    }

    /** Called back on the main looper by start. */
    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    /** What getMediationManager answers: keeps the segment info it is given. */
    public static class MediationManager {
        private volatile String userInfoForSegment;

        public void setUserInfoForSegment(String json) {
            userInfoForSegment = json;
        }

        public String getUserInfoForSegment() {
            return userInfoForSegment;
        }
    }

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
        initialized = true;
    }

    public static void start(final Callback callback) {
        started = initialized;
        StubContent.post(() -> {
            if (callback == null) {
                return;
            }
            if (started) {
                callback.success();
            } else {
                callback.fail(4000, "init was not called");
            }
        });
    }

    public static boolean isInitSuccess() {
        return started;
    }

    public static boolean isSdkReady() {
        return started;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    public static MediationManager getMediationManager() {
        return started ? MEDIATION : null;
    }

    public static void updateAdConfig(TTAdConfig adConfig) {
        config = adConfig;
    }

    public static TTAdConfig getConfig() {
        return config;
    }
}
