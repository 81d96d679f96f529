// Stand-in for the CSJ/GroMore ad SDK (com.bytedance.sdk.openadsdk): a loaded full-screen (interstitial) video (see StubVideoAd).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;

public class TTFullScreenVideoAd extends StubVideoAd {
    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    private FullScreenVideoAdInteractionListener listener;

    TTFullScreenVideoAd(AdSlot slot, MediationAdEcpmInfo ecpm) {
        super(slot, ecpm);
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        show(activity, "插屏视频广告");
    }

    @Override
    void shown() {
        if (listener != null) {
            listener.onAdShow();
        }
    }

    @Override
    void watched() {
        if (listener != null) {
            listener.onVideoComplete();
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
