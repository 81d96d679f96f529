package com.obbevel.mygold.ad;

/**
 * The listener names some callers use for RewardAdCallbacks.RewardAdListener.
 */
public final class RewardAd {

    private RewardAd() {
    }

    public abstract static class RewardAdListener extends RewardAdCallbacks.RewardAdListener {
    }

    public abstract static class Listener extends RewardAdCallbacks.RewardAdListener {
    }
}
