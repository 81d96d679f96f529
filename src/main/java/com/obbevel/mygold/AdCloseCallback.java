/*
 * Bridges the dialog ad used for unlocking to the drama unlock. Closing the ad runs the view's
 * unlock with no delay, using the request held by the try callback. Ad messages go to the ad event
 * log.
 */
package com.obbevel.mygold;

import com.obbevel.mygold.ad.DialogAdManager;

import app.ads.AdEventReporter;

public class AdCloseCallback implements DialogAdManager.AdCallback {
    public final UnlockTryCallback tryCallback;

    public AdCloseCallback(UnlockTryCallback callback) {
        this.tryCallback = callback;
    }

    @Override
    public void onMessage(String s) {

        AdEventReporter.logAdEvent(this, s);
    }

    @Override
    public void onClose() {
        RewardMainCoverView.unlockWithDelay(tryCallback.rewardView, tryCallback.req, 0);
    }

    @Override
    public void onShow(String s) {

    }

    @Override
    public void onLoad(boolean fail) {

    }
}
