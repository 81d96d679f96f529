// Stand-in for the GDT (Tencent Youlianghui) ad SDK (com.qq.e): global settings; the stand-in keeps what it is given.
package com.qq.e.comm.managers.setting;

import java.util.HashMap;
import java.util.Map;

public final class GlobalSetting {
    private static final Map<String, String> EXTRA_USER_DATA = new HashMap<>();
    private static final Map<String, String> MEDIA_EXT_DATA = new HashMap<>();
    private static int channel;
    private static boolean collectAppInstallStatus = true;

    private GlobalSetting() {
    }

    public static synchronized void setExtraUserData(Map<String, String> data) {
        if (data != null) {
            EXTRA_USER_DATA.putAll(data);
        }
    }

    public static synchronized void setMediaExtData(Map<String, String> data, boolean replace) {
        if (replace) {
            MEDIA_EXT_DATA.clear();
        }
        if (data != null) {
            MEDIA_EXT_DATA.putAll(data);
        }
    }

    public static void setChannel(int value) {
        channel = value;
    }

    public static void setEnableCollectAppInstallStatus(boolean enable) {
        collectAppInstallStatus = enable;
    }

    public static synchronized Map<String, String> getExtraUserData() {
        return new HashMap<>(EXTRA_USER_DATA);
    }

    public static int getChannel() {
        return channel;
    }
}
