package com.obbevel.mygold.ad;

import android.app.Activity;
import android.os.SystemClock;

import com.obbevel.mygold.utils.Reporter;
import com.obbevel.mygold.utils.TimeUtils;

import java.util.Map;

/**
 * The state every reward ad shares: loaded, shown, failed and expired, and the calls that tell
 * the listener. A subclass loads and plays the ad in showImpl and reports back through onLoaded,
 * onShowEcpm, finishAd (ended without a reward) and finishWithReward. An ad plays once: after it
 * ends, or an hour after loading, it is expired.
 */
public abstract class BaseRewardAd extends RewardAdCallbacks {

    private static final long EXPIRE_MS = 60 * 60 * 1000;

    public RewardAdCallbacks.RewardAdListener listener;
    public String scene = "";
    private boolean loaded;
    private boolean shownNow;
    private boolean failed;
    private boolean ended;
    private long loadedAt;

    public abstract float getEcpm();

    public abstract String getEcpmInfo();

    public abstract void showImpl(Activity activity, boolean show);

    @Override
    public String getInfo() {
        return loaded ? getEcpmInfo() : null;
    }

    @Override
    public float getCpm() {
        return getEcpm();
    }

    @Override
    public boolean isReady() {
        return loaded && !isExpired();
    }

    @Override
    public boolean isExpired() {
        return ended || (loaded && SystemClock.elapsedRealtime() - loadedAt >= EXPIRE_MS);
    }

    @Override
    public boolean isFailed() {
        return failed;
    }

    @Override
    public void load(Activity activity, String scene, RewardAdCallbacks.RewardAdListener listener, boolean show) {
        this.scene = scene == null ? "" : scene;
        this.listener = listener;
        failed = false;
        showImpl(activity, show);
    }

    /** Whether showing is refused; no rule refuses it here. */
    public boolean isBlocked() {
        return false;
    }

    public void reportEvent(String event, String action, Map<String, String> params) {
        Reporter.logEventNoDuration(getClass().getSimpleName(), scene, 0L, TimeUtils.now(), event, action, params);
    }

    public void onLoaded() {
        loaded = true;
        loadedAt = SystemClock.elapsedRealtime();
        if (listener != null) {
            listener.onAdReady(true);
        }
    }

    public void onShowEcpm(String ecpm) {
        shownNow = true;
        if (listener != null) {
            listener.onShow(ecpm);
        }
    }

    /** The user clicked the playing ad; the subclass has reported it already. */
    public void onAdClick() {
    }

    /**
     * Ends without a reward: a failed load or start, or a close before the reward.
     */
    public void finishAd() {
        boolean wasShown = shownNow;
        if (!loaded) {
            failed = true;
        }
        if (wasShown) {
            ended = true;
        }
        shownNow = false;
        RewardAdCallbacks.RewardAdListener current = listener;
        if (current != null) {
            current.onResult(wasShown);
            current.onClose(false);
        }
    }

    public void finishWithReward(String info) {
        ended = true;
        shownNow = false;
        RewardAdCallbacks.RewardAdListener current = listener;
        if (current != null) {
            current.onRewarded(info);
            current.onClose(true);
        }
    }
}
