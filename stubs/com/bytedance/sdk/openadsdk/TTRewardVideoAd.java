// Stand-in for the CSJ/GroMore ad SDK (com.bytedance.sdk.openadsdk): a loaded reward video (see StubVideoAd).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;

public class TTRewardVideoAd extends StubVideoAd {
    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);

        void onSkippedVideo();
    }

    /** Keys of the reward bundle handed to onRewardArrived. */
    public static final String REWARD_EXTRA_KEY_REWARD_NAME = "reward_name";
    public static final String REWARD_EXTRA_KEY_REWARD_AMOUNT = "reward_amount";

    private RewardAdInteractionListener listener;

    TTRewardVideoAd(AdSlot slot, MediationAdEcpmInfo ecpm) {
        super(slot, ecpm);
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        show(activity, "激励视频广告");
    }

    @Override
    void shown() {
        if (listener != null) {
            listener.onAdShow();
        }
    }

    @Override
    void watched() {
        if (listener == null) {
            return;
        }
        listener.onVideoComplete();
        // The reward is fixed (amount 1, name "reward", no error) whatever the slot asks for. The
        // SDK takes these values from the reward set for the ad slot on the platform.
        listener.onRewardVerify(true, 1, "reward", 0, "");
        Bundle extra = new Bundle();
        extra.putString(REWARD_EXTRA_KEY_REWARD_NAME, "reward");
        extra.putInt(REWARD_EXTRA_KEY_REWARD_AMOUNT, 1);
        listener.onRewardArrived(true, 0, extra);
    }

    @Override
    void clicked() {
        if (listener != null) {
            listener.onAdVideoBarClick();
        }
    }

    @Override
    void closed(boolean watched) {
        if (listener == null) {
            return;
        }
        if (!watched) {
            listener.onSkippedVideo();
        }
        listener.onAdClose();
    }
}
