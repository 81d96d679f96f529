package com.obbevel.mygold.ad;

import android.app.Activity;

/**
 * Shows the app's reward ad for a scene through RewardAdManager.
 */
public final class RewardAdLauncher {

    private RewardAdLauncher() {
    }

    public static void show(Activity activity, String scene, RewardAdCallbacks.RewardAdListener listener) {
        RewardAdManager.show(activity, scene, listener);
    }
}
