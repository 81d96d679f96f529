/*
 * Displays an auto-refreshing express banner ad, sized to the real screen width with a 300:75
 * shape. Attaching the view calls loadAd, which reads the ad code from the app config and requests
 * one banner. The load callback keeps the first ad and calls showAd. showAd wires the click,
 * render and dislike listeners, places the ad view in a lazily created container and starts a
 * countdown. When a countdown tick reports zero, onCountdownTick calls loadAd again, which closes
 * the refresh loop; pause, resume and the paused flag hold that loop. Detaching or release
 * destroys the ad and detaches the timer.
 */
package com.obbevel.mygold.story;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.nov.api.widget.AbsNovBannerView;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.obbevel.mygold.Application;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.utils.AdCacheProvider;
import com.obbevel.mygold.utils.CountdownTimer;
import com.obbevel.mygold.utils.DisplayUtils;
import com.obbevel.mygold.utils.EventTracker2;
import com.obbevel.mygold.utils.Logger;

import java.util.List;
import java.util.Map;

public class NovBannerView extends AbsNovBannerView implements AdCacheProvider {

    public FrameLayout container;
    public int bannerHeight;
    public int bannerWidth;
    public TTNativeExpressAd expressAd;
    /**
     * Set by pause and cleared by resume; while it is true, a tick cancels the timer again instead
     * of reloading.
     */
    public boolean paused;
    public CountdownTimer countdownTimer;

    public NovBannerView(@NonNull Context context) {
        this(context, null);
    }

    public NovBannerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NovBannerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        bannerWidth = DisplayUtils.getRealWidth(context);
        // Integer arithmetic keeps a 300:75 ratio, so the height is a quarter of the width rounded
        // down; for example, width 1081 gives 81075 / 300 = 270.
        bannerHeight = bannerWidth * 75 / 300;
    }

    private void onCountdownTick(long nextRefreshMillis) {
        Logger.info("xxq", "statCountdownTimer: banner 倒计时 = " + nextRefreshMillis);

        // Only a tick of exactly 0 reloads; any other value while not paused just logs.
        if (paused) {
            Logger.info("xxq", "statCountdownTimer: 现在是暂停状态");
            pause(); // 暂停倒计时
        } else if (nextRefreshMillis == 0) {
            Logger.info("xxq", "onCountDown: 倒计时结果，重新加载");
            loadAd();
        }
    }

    /**
     * Performs the same teardown as onDetachedFromWindow, without its event report.
     */
    public void release() {
        destroyAd();
        if (countdownTimer != null) {
            countdownTimer.detachTimer();
        }
    }

    public final void destroyAd() {

        reportEvent("NovBannerView", "destroyAd", null);

        // A second call finds expressAd null and only clears the container, which may not exist
        // yet if no ad was ever shown.
        if (expressAd != null) {
            expressAd.destroy();
            expressAd = null;
        }

        if (container != null) {
            container.removeAllViews();
        }
    }

    @Override
    public int getRealMeasureHeight() {
        // Returns the height computed in the constructor, so the same value is reported whether or
        // not an ad has loaded.
        return bannerHeight;
    }


    public final void ensureContainer() {
        // The container is created on the first showAd, sized to the banner and pinned to the
        // bottom, so a banner that never loads adds no child view.
        if (container == null) {
            container = new FrameLayout(getContext());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(bannerWidth, bannerHeight);
            layoutParams.gravity = Gravity.BOTTOM;
            addView(container, layoutParams);
        }
    }

    public final void loadAd() {

        String code = AppServer.getConfig(Application.get()).storyBannerCode;
        reportEvent("NovBannerView", "loadAd", ImmutableMap.of("code", Strings.nullToEmpty(code)));

        // With no code, nothing is requested and no countdown starts, so the refresh loop ends
        // here.
        if (TextUtils.isEmpty(code)) {
            Logger.info("xxq", "loadAd: code is empty");
            return;
        }

        TTAdManager adManger = TTAdSdk.getAdManager();
        // Both the image size and the express size use the computed banner dimensions, and only
        // one ad is requested per load.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(code)
                .setImageAcceptedSize(bannerWidth, bannerHeight)
                .setExpressViewAcceptedSize(bannerWidth, bannerHeight)
                .setAdCount(1)
                .build();

        TTAdNative mTTAdNative = adManger.createAdNative(getContext());
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                reportEvent("NovBannerView", "onError", ImmutableMap.of("errorCode", "" + errorCode, "errorMsg", Strings.nullToEmpty(errorMsg)));
                if (container != null) {
                    // On error the container is hidden and any current ad is destroyed; showAd
                    // makes the container visible again on the next successful load.
                    container.setVisibility(GONE);
                }
                destroyAd();

            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                reportEvent("NovBannerView", "onNativeExpressAdLoad", ImmutableMap.of("size", ads == null ? "0" : "" + ads.size()));

                if (ads == null || ads.size() <= 0) {
                    Logger.info("xxq", "banner load success, but list is null");
                    return;
                }

                Logger.info("xxq", "banner load success");
                // A load that completes after the view has left the window destroys every returned
                // ad instead of showing it.
                if (!NovBannerView.this.isAttachedToWindow()) {
                    for (TTNativeExpressAd ad : ads) {
                        ad.destroy();
                    }
                    return;
                }
                // The previous ad is destroyed before it is replaced, so each refresh releases the
                // old one.
                if (NovBannerView.this.expressAd != null) {
                    NovBannerView.this.expressAd.destroy();
                }
                NovBannerView.this.expressAd = ads.get(0);
                showAd();
            }
        });
    }

    public void pause() {
        Logger.info("xxq", "pause:  暂停倒计时 ");
        reportEvent("NovBannerView", "pause", null);

        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        paused = true;
    }

    public void reportEvent(String screen, String action, Map<String, String> dimension) {
        EventTracker2.report(this, screen, action, dimension);
    }

    public void resume() {
        reportEvent("NovBannerView", "resume", null);
        Logger.info("xxq", "resume: 恢复倒计时 ");

        // The flag is cleared before the timer resumes, so the first tick after resuming is not
        // treated as paused.
        paused = false;
        if (countdownTimer != null) {
            countdownTimer.resume();
        }
    }

    public final void showAd() {

        ensureContainer();
        container.setVisibility(VISIBLE);
        if (expressAd != null) {
            // 在显示的时候就要开启定时器刷新数据

            expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                // 广告点击回调
                @Override
                public void onAdClicked(View view, int type) {
                    Logger.info("xxq", "banner clicked");
                    reportEvent("NovBannerView", "onAdClicked", null);
                }

                // 广告展示回调
                @Override
                public void onAdShow(View view, int type) {
                    Logger.info("xxq", "banner showed");
                    reportEvent("NovBannerView", "onAdShow", null);
                }

                // 广告渲染失败回调
                @Override
                public void onRenderFail(View view, String errorMsg, int errorCode) {
                    Logger.info("xxq", "banner renderFail, errCode" + errorCode + ", errMsg: " + errorMsg);
                    reportEvent("NovBannerView", "onRenderFail", ImmutableMap.of("errCode", "" + errorCode, "errMsg", Strings.nullToEmpty(errorMsg)));
                }

                // 广告渲染成功回调
                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    Logger.info("xxq", "banner render success");
                    reportEvent("NovBannerView", "onRenderSuccess", null);
                }
            });
            // The cast requires the view's context to be an Activity; any other context throws
            // ClassCastException here.
            expressAd.setDislikeCallback((Activity) getContext(), new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onCancel() {
                    reportEvent("NovBannerViewDislike", "onCancel", null);
                }

                // 广告关闭回调
                @Override
                public void onSelected(int position, String msg, boolean isSelected) {
                    Logger.info("xxq", "banner closed");
                    // Choosing a dislike reason destroys the ad and clears the container.
                    destroyAd();
                    reportEvent("NovBannerViewDislike", "onSelected", ImmutableMap.of("msg", Strings.nullToEmpty(msg)));
                }

                @Override
                public void onShow() {
                    Logger.info("xxq", "banner render success");
                    reportEvent("NovBannerViewDislike", "onShow", null);
                }


            });
            View expressAdView = expressAd.getExpressAdView();
            if (expressAdView != null) {
                // add 进去
                if (container != null) {
                    // The countdown starts only once an ad view has actually been placed, so an ad
                    // without an express view schedules no refresh.
                    container.removeAllViews();
                    container.addView(expressAdView);
                    startCountdown();
                }
            }
        } else {
            Logger.info("xxq", "请先加载广告或等待广告加载完毕后再展示广告");
        }
    }

    public final void startCountdown() {
        int bannerInterval = AppServer.getConfig(Application.get()).storyBannerInterval;
        // Intervals below 1, such as 0 or a negative value from config, turn refreshing off.
        if (bannerInterval < 1) {
            Logger.info("xxq", "statCountdownTimer: 不需要刷新");
            return; // 不需要刷新
        }
        reportEvent("NovBannerView", "statCountdownTimer", null);

        // One timer is created on first use and reused across refreshes, and each start passes the
        // configured interval again.
        if (countdownTimer == null) {
            countdownTimer = new CountdownTimer();
        }

        countdownTimer.start(bannerInterval, this::onCountdownTick); // 开始倒计时
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        Logger.info("xxq", "onAttachedToWindow: banner");
        reportEvent("NovBannerView", "onAttachedToWindow", null);

        loadAd(); // 加载并显示
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.info("xxq", "onDetachedFromWindow: banner");
        reportEvent("NovBannerView", "onDetachedFromWindow", null);
        destroyAd();

        if (countdownTimer != null) {
            countdownTimer.detachTimer(); // 终止定时器
        }
    }

    @Override
    public void updateByTheme(int theme) {

    }
}
