// Stand-in for the CSJ/GroMore ad SDK (com.bytedance.sdk.openadsdk): a loaded reward video; showing it opens the SDK's portrait page.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;
import com.bytedance.sdk.openadsdk.stub.activity.Stub_Standard_Portrait_Activity;

import stubdata.StubAdActivity;

public class TTRewardVideoAd {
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

    private final AdSlot slot;
    private final MediationBaseManager manager;
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(AdSlot slot, MediationAdEcpmInfo ecpm) {
        this.slot = slot;
        this.manager = new MediationBaseManager(ecpm);
    }

    public MediationBaseManager getMediationManager() {
        return manager;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        manager.markShown();
        StubAdActivity.launch(activity, Stub_Standard_Portrait_Activity.class, new StubAdActivity.Session() {
            @Override
            public String title() {
                return "激励视频广告 " + slot.getCodeId();
            }

            @Override
            public void onShown(Activity page) {
                if (listener != null) {
                    listener.onAdShow();
                }
            }

            @Override
            public void onWatchedAndClosing() {
                if (listener == null) {
                    return;
                }
                listener.onVideoComplete();
                listener.onRewardVerify(true, 1, "reward", 0, "");
                Bundle extra = new Bundle();
                extra.putString(REWARD_EXTRA_KEY_REWARD_NAME, "reward");
                extra.putInt(REWARD_EXTRA_KEY_REWARD_AMOUNT, 1);
                listener.onRewardArrived(true, 0, extra);
            }

            @Override
            public void onClicked() {
                if (listener != null) {
                    listener.onAdVideoBarClick();
                }
            }

            @Override
            public void onClosed(boolean watched) {
                if (listener == null) {
                    return;
                }
                if (!watched) {
                    listener.onSkippedVideo();
                }
                listener.onAdClose();
            }
        });
    }
}
