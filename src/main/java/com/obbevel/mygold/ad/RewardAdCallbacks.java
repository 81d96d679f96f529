package com.obbevel.mygold.ad;

import android.app.Activity;

/**
 * One reward-video ad as RewardAdManager keeps it: load (and optionally show) it, ask its state,
 * destroy it.
 */
public abstract class RewardAdCallbacks {

    /**
     * What a reward ad tells its caller. The callers name the same callbacks differently, so each
     * callback is a chain of the names in use: every name by default passes the call on to the
     * next one, and a caller overrides the one name it uses.
     * <ul>
     * <li>loaded: onAdReady(loaded) → onLoad(loaded) → onAdLoaded() (only when loaded)</li>
     * <li>shown: onShow(ecpm) → onAdShow(ecpm) → onAdShow() → onShow() → onShown() → onAdShown()</li>
     * <li>rewarded after the ad ends: onRewarded(info) → onReward(info) → onRewardVerified(info)</li>
     * <li>ended without a reward, shown = whether the ad played at all: onResult(shown) →
     * onFailed(shown) → onFail(shown) → onAdFailed(shown) → onAdClosed(shown) → onCancel(shown) →
     * onFail() → onAdError(null) → onError(null)</li>
     * <li>closed, after either end: onClose(rewarded) or onClose() → onClosed() → onDismiss() →
     * onAdDismissed(); a rewarded close is also told as onAdClosed(false) (not skipped), which
     * then goes no further</li>
     * </ul>
     * onRewarded() alone is told when the reward arrives while the ad is still playing.
     */
    public abstract static class RewardAdListener {

        public void onAdReady(boolean loaded) {
            onLoad(loaded);
        }

        public void onLoad(boolean loaded) {
            if (loaded) {
                onAdLoaded();
            }
        }

        public void onAdLoaded() {
        }

        public void onShow(String ecpm) {
            onAdShow(ecpm);
        }

        public void onAdShow(String ecpm) {
            onAdShow();
        }

        public void onAdShow() {
            onShow();
        }

        public void onShow() {
            onShown();
        }

        public void onShown() {
            onAdShown();
        }

        public void onAdShown() {
        }

        public void onRewarded() {
        }

        public void onRewarded(String info) {
            onReward(info);
        }

        public void onReward(String info) {
            onRewardVerified(info);
        }

        public void onRewardVerified(String info) {
        }

        public void onResult(boolean shown) {
            onFailed(shown);
        }

        public void onFailed(boolean shown) {
            onFail(shown);
        }

        public void onFail(boolean shown) {
            onAdFailed(shown);
        }

        public void onAdFailed(boolean shown) {
            onAdClosed(shown);
        }

        public void onAdClosed(boolean shown) {
            if (!closingRewarded) {
                onCancel(shown);
            }
        }

        /** Set while a rewarded close is told as onAdClosed(false). */
        private boolean closingRewarded;

        public void onCancel(boolean shown) {
            onFail();
        }

        public void onFail() {
            onAdError(null);
        }

        public void onAdError(String reason) {
            onError(reason);
        }

        public void onError(String reason) {
        }

        public void onClose(boolean rewarded) {
            if (rewarded) {
                closingRewarded = true;
                try {
                    onAdClosed(false);
                } finally {
                    closingRewarded = false;
                }
            }
            onClosed();
        }

        /** Closed, whether rewarded is decided by the caller's next call. */
        public void onClose() {
            onClosed();
        }

        /** The report info (ecpm data) of a substitute ad that was shown; nothing by default. */
        public void onEcpm(String info) {
        }

        public void onClosed() {
            onDismiss();
        }

        public void onDismiss() {
            onAdDismissed();
        }

        public void onAdDismissed() {
        }
    }

    /** The shown/best ad's report info, null when there is no ad. */
    public abstract String getInfo();

    public abstract float getCpm();

    public abstract boolean isReady();

    public abstract boolean isExpired();

    public abstract boolean isFailed();

    public abstract void destroy();

    /**
     * Loads the ad for scene; show plays it once loaded, otherwise it is only preloaded. listener
     * replaces the one given before.
     */
    public abstract void load(Activity activity, String scene, RewardAdListener listener, boolean show);
}
