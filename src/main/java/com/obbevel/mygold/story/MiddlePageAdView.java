/*
 * Shows one feed ad inside a full-screen page view. Attaching the view asks the shared
 * StoryAdCache for an ad, and detaching destroys it. The cache answers through handleAdLoaded,
 * which keeps the ad and calls showAd. For express ads, showAd installs a render listener and
 * starts rendering, and the listener's success callback moves the ad view into the single
 * container. feedAd is the state these paths share; destroyAd clears it, so a render success that
 * arrives afterwards adds nothing.
 */
package com.obbevel.mygold.story;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.nov.api.widget.AbsNovPageView;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationNativeManager;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.obbevel.mygold.utils.AdCacheProvider;
import com.obbevel.mygold.utils.DisplayUtils;
import com.obbevel.mygold.utils.EventTracker2;
import com.obbevel.mygold.utils.Logger;

import java.util.Map;

import app.feed.StoryAdCache;

public class MiddlePageAdView extends AbsNovPageView implements AdCacheProvider {

    public FrameLayout container;
    public TTFeedAd feedAd; // 广告对象


    public MiddlePageAdView(@NonNull Context context) {
        this(context, null);
    }

    public MiddlePageAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MiddlePageAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The container takes its pixel size from DisplayUtils.getRealWidth and getRealHeight
        // once, at construction, and does not follow later layout changes of this view.
        container = new FrameLayout(context);
        addView(container, new FrameLayout.LayoutParams(DisplayUtils.getRealWidth(context), DisplayUtils.getRealHeight(context)));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.info("xxq", "onAttachedToWindow: MiddlePageAdView");
        // Loading is tied to attachment, so each attach requests a new ad, and the destroyAd on
        // detach releases the previous one.
        loadAd();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.info("xxq", "onDetachedFromWindow: MiddlePageAdView");
        destroyAd();
    }

    @Override
    public void updateByTheme(int theme) {

    }


    private void handleAdLoaded(TTFeedAd ad) {
        this.feedAd = ad;
        // The cache may hand back null; that is reported as result false and showAd is not called,
        // since showAd dereferences feedAd without a check.
        reportEvent("MiddlePageAdView", "loadAdResult", ImmutableMap.of("result", ad != null ? "true" : "false"));

        if (this.feedAd != null) {
            showAd();
        }
    }

    private MediationExpressRenderListener getExpressAdInteractionListener() {

        return new MediationExpressRenderListener() {
            @Override
            public void onAdClick() {
                reportEvent("MiddlePageAdView", "onAdClick", null);
            }

            @Override
            public void onAdShow() {
                reportEvent("MiddlePageAdView", "onAdShow", null);
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                reportEvent("MiddlePageAdView", "onRenderFail", ImmutableMap.of("errorMsg", Strings.nullToEmpty(msg), "errorCode", "" + code));
            }

            @Override
            public void onRenderSuccess(View view, float width, float height, boolean isExpress) {
                reportEvent("MiddlePageAdView", "onRenderSuccess", null);

                // feedAd may have been cleared by destroyAd while rendering was in progress; in
                // that case the rendered view is not added.
                if (feedAd != null) {

                    View adView = feedAd.getAdView();

                    // add 进去
                    if (adView.getParent() != null) { // 避免重复添加的问题
                        // Android refuses to add a view that already has a parent, so the ad view
                        // is first removed from wherever it is attached.
                        ViewGroup tParent = (ViewGroup) adView.getParent();
                        tParent.removeView(adView);
                    }

                    // Clearing first keeps at most one ad view in the container; the view spans
                    // the width at its own wrapped height and is centred.
                    container.removeAllViews();
                    FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    frameLayoutParams.gravity = Gravity.CENTER;
                    container.addView(adView, frameLayoutParams);
                }
            }
        };
    }

    public final void destroyAd() {
        reportEvent("MiddlePageAdView", "destroyAd", null);

        if (feedAd != null) {
            View adView = feedAd.getAdView();
            if (adView != null && adView.getParent() != null) {
                ViewGroup tParent = (ViewGroup) adView.getParent();
                tParent.removeView(adView);
            }
            // The view is detached before destroy, and the field is then nulled so that the render
            // callback's null check sees no ad.
            feedAd.destroy();
            feedAd = null;
        }

        container.removeAllViews();
    }

    public final void loadAd() {
        reportEvent("MiddlePageAdView", "loadAd", null);

        StoryAdCache.getInstance().getMiddlePageAd(this::handleAdLoaded);
    }

    public void reportEvent(String screen, String action, Map<String, String> dimension) {
        EventTracker2.report(this, screen, action, dimension);
    }

    public final void showAd() {
        MediationNativeManager mMediationNativeManager = feedAd.getMediationManager();
        if (mMediationNativeManager != null) {
            reportEvent("MiddlePageAdView", "showAd", ImmutableMap.of("isExpress", mMediationNativeManager.isExpress() ? "true" : "false"));

            if (mMediationNativeManager.isExpress()) {
                Logger.info("xxq", "showAd: 模板广告");
                // The listener is set before render so that the render success and failure
                // callbacks reach it.
                feedAd.setExpressRenderListener(this.getExpressAdInteractionListener());
                feedAd.render();
            } else {
                Logger.info("xxq", "showAd: 自渲染广告");
                // 自己处理就是了
            }
        }
    }

}
