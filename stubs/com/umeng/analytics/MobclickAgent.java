// Stand-in for the Umeng SDK (com.umeng): analytics calls are accepted and dropped.
package com.umeng.analytics;

import android.content.Context;

public final class MobclickAgent {
    public enum PageMode {
        AUTO,
        MANUAL
    }

    private static volatile PageMode pageMode = PageMode.AUTO;
    private static volatile String profileId;

    private MobclickAgent() {
    }

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onProfileSignIn(String id) {
        profileId = id;
    }
}
