// Stand-in for the CSJ/GroMore ad SDK (com.bytedance.sdk.openadsdk): the ad loader; every load answers loaded on the main looper with an ad built from the request.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import stubdata.StubContent;

public class TTAdNative {
    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface CSJSplashAdListener {
        void onSplashLoadSuccess(CSJSplashAd ad);

        void onSplashLoadFail(CSJAdError error);

        void onSplashRenderSuccess(CSJSplashAd ad);

        void onSplashRenderFail(CSJSplashAd ad, CSJAdError error);
    }

    private static final int ERROR_NO_CODE = 40006;

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    /** The bid info of the stand-in's single bidder: the request's code id, a fresh request id, eCPM 0. */
    private static MediationAdEcpmInfo ecpmFor(AdSlot slot, String ritType) {
        return new MediationAdEcpmInfo(slot.getCodeId(), UUID.randomUUID().toString(), "0", "pangle", 1, ritType);
    }

    private static boolean noCode(AdSlot slot) {
        return slot == null || slot.getCodeId() == null || slot.getCodeId().isEmpty();
    }

    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        StubContent.post(() -> {
            if (noCode(slot)) {
                listener.onError(ERROR_NO_CODE, "code id is empty");
                return;
            }
            TTRewardVideoAd ad = new TTRewardVideoAd(slot, ecpmFor(slot, "reward"));
            listener.onRewardVideoAdLoad(ad);
            listener.onRewardVideoCached();
            listener.onRewardVideoCached(ad);
        });
    }

    public void loadFullScreenVideoAd(final AdSlot slot, final FullScreenVideoAdListener listener) {
        StubContent.post(() -> {
            if (noCode(slot)) {
                listener.onError(ERROR_NO_CODE, "code id is empty");
                return;
            }
            TTFullScreenVideoAd ad = new TTFullScreenVideoAd(slot, ecpmFor(slot, "fullscreen"));
            listener.onFullScreenVideoAdLoad(ad);
            listener.onFullScreenVideoCached();
            listener.onFullScreenVideoCached(ad);
        });
    }

    public void loadFeedAd(final AdSlot slot, final FeedAdListener listener) {
        StubContent.post(() -> {
            if (noCode(slot)) {
                listener.onError(ERROR_NO_CODE, "code id is empty");
                return;
            }
            List<TTFeedAd> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(1, slot.getAdCount()); i++) {
                ads.add(new TTFeedAd(context, slot, ecpmFor(slot, "feed")));
            }
            listener.onFeedAdLoad(ads);
        });
    }

    public void loadBannerExpressAd(final AdSlot slot, final NativeExpressAdListener listener) {
        StubContent.post(() -> {
            if (noCode(slot)) {
                listener.onError(ERROR_NO_CODE, "code id is empty");
                return;
            }
            List<TTNativeExpressAd> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(1, slot.getAdCount()); i++) {
                ads.add(new TTNativeExpressAd(context, slot));
            }
            listener.onNativeExpressAdLoad(ads);
        });
    }

    /** timeout is in milliseconds; the stand-in answers before it runs out. */
    public void loadSplashAd(final AdSlot slot, final CSJSplashAdListener listener, int timeout) {
        StubContent.post(() -> {
            if (noCode(slot)) {
                listener.onSplashLoadFail(new CSJAdError(ERROR_NO_CODE, "code id is empty"));
                return;
            }
            CSJSplashAd ad = new CSJSplashAd(context, slot, ecpmFor(slot, "splash"));
            listener.onSplashLoadSuccess(ad);
            listener.onSplashRenderSuccess(ad);
        });
    }
}
