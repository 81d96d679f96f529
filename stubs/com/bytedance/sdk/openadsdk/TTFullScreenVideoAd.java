// Stand-in for the CSJ/GroMore ad SDK (com.bytedance.sdk.openadsdk): a loaded full-screen (interstitial) video; showing it opens the SDK's portrait page.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;
import com.bytedance.sdk.openadsdk.stub.activity.Stub_Standard_Portrait_Activity;

import stubdata.StubAdActivity;

public class TTFullScreenVideoAd {
    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    private final AdSlot slot;
    private final MediationBaseManager manager;
    private FullScreenVideoAdInteractionListener listener;

    TTFullScreenVideoAd(AdSlot slot, MediationAdEcpmInfo ecpm) {
        this.slot = slot;
        this.manager = new MediationBaseManager(ecpm);
    }

    public MediationBaseManager getMediationManager() {
        return manager;
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        manager.markShown();
        StubAdActivity.launch(activity, Stub_Standard_Portrait_Activity.class, new StubAdActivity.Session() {
            @Override
            public String title() {
                return "插屏视频广告 " + slot.getCodeId();
            }

            @Override
            public void onShown(Activity page) {
                if (listener != null) {
                    listener.onAdShow();
                }
            }

            @Override
            public void onWatchedAndClosing() {
                if (listener != null) {
                    listener.onVideoComplete();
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
