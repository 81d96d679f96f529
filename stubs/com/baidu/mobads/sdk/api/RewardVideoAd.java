// Stand-in for the Baidu ad SDK (com.baidu.mobads.sdk.api): a reward video: load answers loaded on the main looper, show opens MobRewardVideoActivity.
package com.baidu.mobads.sdk.api;

import android.app.Activity;
import android.content.Context;

import stubdata.StubAdActivity;
import stubdata.StubContent;

public class RewardVideoAd {
    public interface RewardVideoAdListener {
        void onAdShow();

        void onAdClick();

        void onAdClose(float playScale);

        void onAdFailed(String message);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void playCompletion();

        void onAdSkip(float playScale);

        void onRewardVerify(boolean rewardVerify);

        void onAdLoaded();
    }

    private final Context context;
    private final String adPlaceId;
    private final RewardVideoAdListener listener;
    private boolean loaded;

    /**
     * useSurfaceView is ignored here.
     */
    public RewardVideoAd(Context context, String adPlaceId, RewardVideoAdListener listener, boolean useSurfaceView) {
        this.context = context;
        this.adPlaceId = adPlaceId;
        this.listener = listener;
    }

    /**
     * Unlike the SDK, which fetches an ad over the network, this fails only on a null or empty
     * place id and otherwise always loads.
     */
    public void load() {
        StubContent.post(() -> {
            if (adPlaceId == null || adPlaceId.isEmpty()) {
                listener.onAdFailed("ad place id is empty");
                return;
            }
            loaded = true;
            listener.onAdLoaded();
            listener.onVideoDownloadSuccess();
        });
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        StubAdActivity.launch(context, MobRewardVideoActivity.class, new StubAdActivity.Session() {
            @Override
            public String title() {
                return "激励视频广告 " + adPlaceId;
            }

            @Override
            public void onShown(Activity page) {
                listener.onAdShow();
            }

            @Override
            public void onWatchedAndClosing() {
                listener.playCompletion();
                listener.onRewardVerify(true);
            }

            @Override
            public void onClosed(boolean watched) {
                if (!watched) {
                    listener.onAdSkip(0f);
                }
                listener.onAdClose(watched ? 1f : 0f);
            }
        });
    }
}
