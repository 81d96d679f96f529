// Stand-in for the Aliyun device-risk SDK (net.security.device.api): init answers 10000 on the main looper; getSession always answers 10000 with a token of its own making.
package net.security.device.api;

import android.content.Context;

import java.util.UUID;

import stubdata.StubContent;

public final class SecurityDevice {
    public static final int CODE_SUCCESS = 10000;

    private static final SecurityDevice INSTANCE = new SecurityDevice();
    private volatile boolean initialized;
    private final String deviceId = UUID.randomUUID().toString().replace("-", "");

    private SecurityDevice() {
    }

    public static SecurityDevice getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appKey, SecurityInitListener listener) {
        initialized = true;
        if (listener != null) {
            StubContent.post(() -> listener.onInitFinish(CODE_SUCCESS));
        }
    }

    public SecuritySession getSession() {
        return new SecuritySession(CODE_SUCCESS, "stub-" + deviceId + "-" + System.currentTimeMillis());
    }
}
