/*
 * Shows a feed ad in a fixed-size slot for the novel SDK's line widget. The constructor sizes a
 * centered container to the real screen width at a 7:5 ratio, and getRealMeasureHeight reports
 * that same height to the widget. Each attach asks StoryAdCache for an ad. When one arrives,
 * showAd renders it only if its mediation manager says it is an express ad, and the render
 * listener then moves the rendered view into the container. Detaching destroys the held ad and
 * empties the container, so the next attach starts a new fetch.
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

import com.bytedance.sdk.nov.api.widget.AbsNovLineView;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationNativeManager;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.obbevel.mygold.ResultCallback;
import com.obbevel.mygold.utils.AdCacheProvider;
import com.obbevel.mygold.utils.DisplayUtils;
import com.obbevel.mygold.utils.EventTracker2;
import com.obbevel.mygold.utils.Logger;

import java.util.Map;

import app.feed.StoryAdCache;

/**
 * Holds at most one ad in feedAd. The cache callback sets it and detaching clears it.
 */
public class NovLineView extends AbsNovLineView implements AdCacheProvider {
    /**
     * Pixel sizes of the ad slot. They are computed once in the constructor and never updated
     * afterwards.
     */
    private int height;
    private int width;
    private FrameLayout adContainer;
    private TTFeedAd feedAd;

    public NovLineView(@NonNull Context context) {
        this(context,null);
    }

    public NovLineView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public NovLineView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With a 1080 px wide screen, the next line gives 5400 / 7 = 771 px, because integer
        // division truncates.
        width = DisplayUtils.getRealWidth(context);
        // the ad slot keeps a 7:5 width-to-height ratio
        height = (width * 5) / 7;
        // Ads go into this fixed-size child rather than into the view itself, so clearing the
        // container removes only ad content.
        adContainer = new FrameLayout(context);
        FrameLayout.LayoutParams adLPs = new FrameLayout.LayoutParams(width, height);
        adLPs.gravity = Gravity.CENTER;
        addView(adContainer, adLPs);
    }

    @Override
    public int getRealMeasureHeight() {
        // Returns the constructor's fixed height, which is also the container's height, not a
        // measured value.
        return height;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        trackEvent("NovLineView", "onAttachedToWindow", null);
        // Every attach fetches again, since the ad from any earlier attach was destroyed on
        // detach.
        loadAd();

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        trackEvent("NovLineView", "onDetachedFromWindow", null);
        Logger.info("dbg", "onDetachedFromWindow: 段间");
        // The ad is destroyed and nulled before the container is cleared, so a render that
        // finishes later finds feedAd null and adds no view.
        if (feedAd != null) {
            feedAd.destroy();
            feedAd = null;
        }
        adContainer.removeAllViews();
    }

    private void loadAd() {
        trackEvent("NovLineView", "loadAd", null);
        // The cache may deliver null when it has no ad. In that case only the false result is
        // tracked and the container stays empty.
        StoryAdCache.getInstance().getLineAd(new ResultCallback<TTFeedAd>() {
            @Override
            public void onResult(TTFeedAd ad) {
                trackEvent("NovLineView", "loadAdResult", ImmutableMap.of("result", ad != null ? "true" : "false"));
                feedAd = ad;
                if (feedAd != null) {
                    showAd();
                }
            }
        });
    }

    private void showAd() {
        // A null mediation manager skips display entirely. A self-rendered ad is only logged and
        // is never added to the container here.
        MediationNativeManager mediationManager = feedAd.getMediationManager();
        if (mediationManager != null) {
            trackEvent("NovLineView", "showAd", ImmutableMap.of("isExpress", mediationManager.isExpress() ? "true" : "false"));
            if (mediationManager.isExpress()) {
                Logger.info("dbg", "showAd: 模板广告");
                // The listener is attached before render() so that the render callbacks reach it.
                feedAd.setExpressRenderListener(getExpressAdInteractionListener());
                feedAd.render();
            } else {
                Logger.info("dbg", "showAd: 自渲染广告");
            }
        }

    }



    private MediationExpressRenderListener getExpressAdInteractionListener() {
        return new MediationExpressRenderListener() {

            @Override
            public void onAdClick() {
                trackEvent("NovLineView", "onAdClick", null);
            }

            @Override
            public void onAdShow() {
                trackEvent("NovLineView", "onAdShow", null);
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                // Render failures are tracked under the showAd action. The message goes through
                // nullToEmpty because ImmutableMap rejects null values.
                trackEvent("NovLineView", "showAd", ImmutableMap.of("errorCode", "" + code, "errorMsg", Strings.nullToEmpty(msg)));
            }

            @Override
            public void onRenderSuccess(View view, float width, float height, boolean isExpress) {
                trackEvent("NovLineView", "onRenderSuccess", null);
                if (feedAd != null){
                    // The rendered view may still have a parent, and Android throws when adding a
                    // view that already has one, so it is detached first.
                    View adView = feedAd.getAdView();

                    if (adView.getParent() != null) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                    // Clears any earlier ad view so the container holds a single child.
                    adContainer.removeAllViews();
                    // The ad fills the container's width and wraps its own height, centered inside
                    // the fixed 7:5 box.
                    FrameLayout.LayoutParams adLPs = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    adLPs.gravity = Gravity.CENTER;
                    adContainer.addView(adView,adLPs);
                }

            }
        };
    }


    @Override
    public void updateByTheme(int themeMode) {



    }

    public void trackEvent(String eventName, String eventAction, Map<String,String> eventParams){
        EventTracker2.trackEvent(this, eventName, eventAction, eventParams);
    }

}
