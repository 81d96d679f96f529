/*
 * Loads and plays one rewarded video ad for a configured code id through the TTAdSdk mediation
 * layer, reporting each playback stage as an event. showImpl either preloads (show false) or loads
 * and plays; a load result is kept in rewardAd and reused until destroy clears it, and a show
 * request made while a load is running is carried out when the load callback fires. The playback
 * listener tracks whether the reward was granted, and the close path uses that to end the request
 * with or without a reward. A static weak reference to the ad being shown lets releaseCurrent
 * force the close report from outside.
 */
package com.obbevel.mygold.ad;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.obbevel.mygold.Application;
import com.obbevel.mygold.chat.AdReportHelper;
import com.obbevel.mygold.service.AdCloseConfig;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.utils.Logger;
import com.obbevel.mygold.utils.AppInfoUtils;
import com.obbevel.spdq.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import app.ads.AdInfoUtils;
import app.ads.AdTrace;
import app.ads.RewardBundle;

public class MRewardAdV2 extends BaseRewardAd {
    /**
     * Ad whose playback started and has not closed yet; set in onAdShow, cleared on close or by
     * releaseCurrent. A weak reference, so it does not keep the instance alive on its own.
     */
    private static WeakReference<MRewardAdV2> sCurrent;
    /**
     * Counts load requests started by every instance together; showImpl increments it only when it
     * really starts a new SDK load, not when it reuses a loaded ad or finds one loading.
     */
    public static AtomicInteger sLoadCount = new AtomicInteger(0);

    private String codeId;

    public MRewardAdV2(String codeId) {
        this.codeId = codeId;
    }

    private boolean loading;
    /**
     * Read by the load callback, so the latest showImpl call decides whether a finished load also
     * plays.
     */
    public boolean showRequested = false;

    private AdTrace adTrace;
    private TTRewardVideoAd rewardAd;
    private TTRewardVideoAd.RewardAdInteractionListener interactionListener;
    /**
     * Set when playback is requested, even if no ad is loaded yet; stops the same loaded ad from
     * being shown twice.
     */
    private boolean shown;

    /**
     * Once true, the reward report and AdReportHelper.onRewardGranted are skipped for this ad, so
     * a reward that fires both onVideoComplete and onRewardArrived is counted once.
     */
    private boolean rewardGranted = false;
    /**
     * Guards reportClosed so that the close event and the finish call happen at most once per
     * loaded ad.
     */
    private boolean closed = false;

    private long loadStartTime;
    /**
     * Set from elapsedRealtime in onAdShow; every "clock" value below is milliseconds since then,
     * e.g. a click 4500 ms after start reports clock "4500".
     */
    private long showTime;

    /**
     * Builds the listener once per instance; later calls return early, so the activity captured
     * here is the one passed to AdReportHelper.onRewardGranted for the instance's lifetime.
     */
    private void createListener(final Activity activity) {
        if (interactionListener != null) {
            return;
        }
        interactionListener = new TTRewardVideoAd.RewardAdInteractionListener() {
            private void retryAddAdCloseView() {
                Logger.info("xxq", "run: 激励视频重试 addAdCloseView");
                Application.get().addAdCloseView("RewardVideoAd", codeId);
            }

            @Override
            public void onAdShow() {
                // When addAdCloseView returns true, the same call is made once more after 300 ms
                // on the main handler; its result is then ignored.
                if (Application.get().addAdCloseView("RewardVideoAd", codeId)) {
                    executor.BackgroundExecutor.getMainHandler().postDelayed(() -> retryAddAdCloseView(), 300);
                }
                showTime = SystemClock.elapsedRealtime();
                Map<String, String> attrs = new HashMap<>();
                if (rewardAd != null) {
                    MediationAdEcpmInfo ecpm = rewardAd.getMediationManager().getShowEcpm();
                    // Stores the shown ad's eCPM in the trace before the show event is reported,
                    // the same way load and click save theirs with a different stage argument.
                    AdInfoUtils.saveAdInfo(ecpm, 2, 2, adTrace);
                    attrs.put("info", AdInfoUtils.toReportJson(ecpm, "RewardedVideo", codeId));
                    attrs.putAll(AdReportHelper.getCommonParams());
                    reportEvent("show", "onRewardedVideoAdPlayStart", attrs);
                    // Registers this instance as the one playing, so releaseCurrent can still
                    // close it if the SDK close callback never arrives.
                    sCurrent = new WeakReference<MRewardAdV2>(MRewardAdV2.this);
                    String ecpmVal = ecpm != null ? ecpm.getEcpm() : "";
                    onShowEcpm(ecpmVal);
                }
            }

            @Override
            public void onAdVideoBarClick() {
                Map<String, String> attrs = new HashMap<>();
                if (rewardAd != null) {
                    MediationAdEcpmInfo ecpm = rewardAd.getMediationManager().getShowEcpm();
                    AdInfoUtils.saveAdInfo(ecpm, 2, 3, adTrace);
                    attrs.put("info", AdInfoUtils.toReportJson(ecpm, "RewardedVideo", codeId));
                }
                long clock = SystemClock.elapsedRealtime() - showTime;
                attrs.put("clock", "" + clock);
                attrs.putAll(AdReportHelper.getCommonParams());
                reportEvent("show", "onRewardedVideoAdPlayClicked", attrs);
                onAdClick();
                // Called after the click is reported and passed to onAdClick, so the click event
                // is logged even if this step fails.
                Application.requireInstallPermission();
            }

            @Override
            public void onAdClose() {
                // Cleared before reporting, so a releaseCurrent call made from inside the close
                // handling finds nothing to close again.
                sCurrent = null;
                notifyClosed(MRewardAdV2.this);
            }

            @Override
            public void onVideoComplete() {
                Map<String, String> attrs = new HashMap<>();
                if (rewardAd != null) {
                    MediationAdEcpmInfo ecpm = rewardAd.getMediationManager().getShowEcpm();
                    attrs.put("info", AdInfoUtils.toReportJson(ecpm, "RewardedVideo", codeId));
                }
                long clock = SystemClock.elapsedRealtime() - showTime;
                attrs.put("clock", "" + clock);
                reportEvent("show", "onRewardedVideoAdPlayEnd", attrs);
                // Finishing the video counts as the reward on its own; this block runs only if
                // onRewardArrived has not already granted it.
                if (!rewardGranted) {
                    if (rewardAd != null) {
                        MediationAdEcpmInfo ecpm = rewardAd.getMediationManager().getShowEcpm();
                        String info = AdInfoUtils.toReportJson(ecpm, "RewardedVideo", codeId);
                        AdReportHelper.reportReward(info);
                    }
                    AdReportHelper.onRewardGranted(activity);
                }
                rewardGranted = true;
                Activity act = Application.get().getCurrentActivity();
                if (act != null) {
                    // The floating tip view is looked up on whatever activity is current now,
                    // which may not be the one that started the ad; nothing changes if the view or
                    // config is missing or finishTips is empty.
                    AdCloseConfig config = AppServer.getConfig(act).rewardAdCloseCfg;
                    TextView tipsView = act.findViewById(R.id.force_close_ad_float_tips);
                    if (tipsView != null && config != null) {
                        if (!TextUtils.isEmpty(config.finishTips)) {
                            tipsView.setText(Html.fromHtml(config.finishTips));
                        }
                    }
                }
            }

            @Override
            public void onVideoError() {
                Map<String, String> attrs = new HashMap<>();
                if (rewardAd != null) {
                    MediationAdEcpmInfo ecpm = rewardAd.getMediationManager().getShowEcpm();
                    attrs.put("info", AdInfoUtils.toReportJson(ecpm, "RewardedVideo", codeId));
                }
                long clock = SystemClock.elapsedRealtime() - showTime;
                attrs.put("clock", "" + clock);
                attrs.putAll(AdReportHelper.getCommonParams());
                reportEvent("show", "onVideoError", attrs);
                // Ends the request without a reward and without the close report; closed stays
                // false, so a later close callback can still report and finish again.
                finishAd();
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
            }

            @Override
            public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                Map<String, String> attrs = new HashMap<>();
                if (rewardAd != null) {
                    MediationAdEcpmInfo ecpm = rewardAd.getMediationManager().getShowEcpm();
                    String info = AdInfoUtils.toReportJson(ecpm, "RewardedVideo", codeId);
                    attrs.put("info", info);
                }
                // RewardBundle reads name and amount from the SDK extras; both are reported even
                // when the reward is not valid.
                RewardBundle item = new RewardBundle(extraInfo);
                attrs.put("name", item.getName());
                attrs.put("amount", "" + item.getAmount());
                long clock = SystemClock.elapsedRealtime() - showTime;
                attrs.put("clock", "" + clock);
                attrs.putAll(AdReportHelper.getCommonParams());
                reportEvent("show", "onRewardVerify", attrs);
                // An invalid reward is logged as an event only; it neither grants nor notifies the
                // listener.
                if (!isRewardValid) {
                    return;
                }
                // This is the same once-only guard as in onVideoComplete. onRewarded below runs on
                // every valid call, outside the guard.
                if (!rewardGranted) {
                    if (rewardAd != null) {
                        MediationAdEcpmInfo ecpm = rewardAd.getMediationManager().getShowEcpm();
                        String info = AdInfoUtils.toReportJson(ecpm, "RewardedVideo", codeId);
                        AdReportHelper.reportReward(info);
                    }
                    AdReportHelper.onRewardGranted(activity);
                }
                rewardGranted = true;
                Activity act = Application.get().getCurrentActivity();
                if (act != null) {
                    AdCloseConfig config = AppServer.getConfig(act).rewardAdCloseCfg;
                    TextView tipsView = act.findViewById(R.id.force_close_ad_float_tips);
                    if (tipsView != null && config != null) {
                        if (!TextUtils.isEmpty(config.rewardTips)) {
                            // Replaces the text set by onVideoComplete, so whichever of the two
                            // callbacks runs last decides the tip shown.
                            tipsView.setText(Html.fromHtml(config.rewardTips));
                        }
                    }
                }
                // Copied to a local first so the null check and the call use the same reference
                // even if the field changes in between.
                RewardAdCallbacks.RewardAdListener rewardAdListener = listener;
                if (rewardAdListener != null) {
                    rewardAdListener.onRewarded();
                }
            }

            @Override
            public void onSkippedVideo() {
                Map<String, String> attrs = new HashMap<>();
                if (rewardAd != null) {
                    MediationAdEcpmInfo ecpm = rewardAd.getMediationManager().getShowEcpm();
                    attrs.put("info", AdInfoUtils.toReportJson(ecpm, "RewardedVideo", codeId));
                }
                long clock = SystemClock.elapsedRealtime() - showTime;
                attrs.put("clock", "" + clock);
                // A skip only reports; whether the user is rewarded is settled later by
                // reportClosed from rewardGranted.
                reportEvent("show", "onSkippedVideo", attrs);
            }
        };
    }

    /**
     * Static forwarders like this one and the helpers below only read or write a single field of
     * the given instance.
     */
    private static void notifyClosed(MRewardAdV2 self) {
        self.reportClosed();
    }

    private void reportClosed() {
        // Returning early here does not set closed, so a call made before any ad is loaded leaves
        // a later close able to report.
        if (rewardAd == null) return;
        if (closed) return;
        closed = true;
        Map<String, String> attrs = new HashMap<>();
        MediationAdEcpmInfo ecpm = rewardAd.getMediationManager().getShowEcpm();
        attrs.put("info", AdInfoUtils.toReportJson(ecpm, "RewardedVideo", codeId));
        long clock = SystemClock.elapsedRealtime() - showTime;
        attrs.put("clock", "" + clock);
        attrs.putAll(AdReportHelper.getCommonParams());
        reportEvent("show", "onRewardedVideoAdClosed", attrs);
        // The result goes to finishWithReward with the shown ad's eCPM info when a reward was
        // granted by either callback, otherwise to finishAd.
        if (rewardGranted) {
            finishWithReward(AdInfoUtils.toReportJson(ecpm, "RewardedVideo", codeId));
        } else {
            finishAd();
        }
    }

    private static void showAfterLoad(MRewardAdV2 self, Activity activity) {
        self.showRewardVideo(activity);
    }

    private void showRewardVideo(Activity activity) {
        // Marked before the null check, so a call with no loaded ad still blocks the load callback
        // from auto-playing.
        shown = true;
        if (rewardAd != null) {
            rewardAd.setRewardAdInteractionListener(interactionListener);
            rewardAd.showRewardVideoAd(activity);
        }
    }

    private static void setLoading(MRewardAdV2 self, boolean loading) {
        self.loading = loading;
    }

    private static String getCodeId(MRewardAdV2 self) {
        return self.codeId;
    }

    private static AdTrace getAdTrace(MRewardAdV2 self) {
        return self.adTrace;
    }

    private static void setRewardAd(MRewardAdV2 self, TTRewardVideoAd ad) {
        self.rewardAd = ad;
    }

    private static TTRewardVideoAd getRewardAd(MRewardAdV2 self) {
        return self.rewardAd;
    }

    private static long getLoadStartTime(MRewardAdV2 self) {
        return self.loadStartTime;
    }

    private static boolean isShown(MRewardAdV2 self) {
        return self.shown;
    }

    /**
     * Closes the ad being played from outside the SDK callbacks; because reportClosed is
     * once-only, a later real onAdClose will not report or finish a second time.
     */
    public static void releaseCurrent() {
        if (sCurrent == null) return;
        MRewardAdV2 ad = sCurrent.get();
        if (ad != null) {
            ad.reportClosed();
        }
        sCurrent = null;
    }

    @Override
    public float getEcpm() {
        // Returns 0 when nothing is loaded, the SDK gives no best eCPM, or the value does not
        // parse: "12.5" gives 12.5f, an empty value becomes "0" and gives 0, "abc" throws and
        // gives 0.
        if (rewardAd == null) {
            return 0;
        }
        MediationAdEcpmInfo ecpm = rewardAd.getMediationManager().getBestEcpm();
        if (ecpm == null) {
            return 0;
        }
        try {
            String ecpmVal = !TextUtils.isEmpty(ecpm.getEcpm()) ? ecpm.getEcpm() : "0";
            return Float.parseFloat(ecpmVal);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public String getEcpmInfo() {
        // With no loaded ad, a null eCPM is passed to toReportJson so the report still carries the
        // ad type and code id.
        MediationAdEcpmInfo ecpm = rewardAd != null ? rewardAd.getMediationManager().getBestEcpm() : null;
        return AdInfoUtils.toReportJson(ecpm, "RewardedVideo", codeId);
    }

    @Override
    public void destroy() {
        // After this, rewardAd is null, so the next showImpl starts a fresh load. The listener is
        // kept and the flags are reset.
        if (rewardAd != null) {
            rewardAd.getMediationManager().destroy();
        }
        rewardAd = null;
        shown = false;
        closed = false;
        rewardGranted = false;
    }

    /**
     * @param show     是否播放广告, {@code true} 播放广告, {@code false}不播放广告而预加载广告
     */
    @Override
    public void showImpl(@NonNull Activity activity, boolean show) {
        Logger.info("xxq", "showImpl: show = " + show);
        // Each early exit here ends the request through finishAd before any state is touched, so
        // showRequested and the listener stay as they were.
        if (!TTAdSdk.isInitSuccess()) {
            reportEvent("show", "waitingConfigLoadSuccess", null);
            finishAd();
            return;
        }
        if (isBlocked()) {
            finishAd();
            return;
        }
        if (Strings.isNullOrEmpty(codeId)) {
            finishAd();
            return;
        }
        showRequested = show;
        if (show) {
            // A preload call does not build the listener, so an ad preloaded and never asked to
            // play has no interaction listener set.
            createListener(activity);
        }
        // A loaded ad is reused: the caller hears onAdReady(true) at once, and playback starts
        // only on a show call for an ad not yet shown.
        if (rewardAd != null) {
            if (listener != null) {
                listener.onAdReady(true);
            }
            Logger.info("xxq", "showImpl: 广告");
            if (show && !shown) {
                showRewardVideo(activity);
            }
            return;
        }
        Logger.info("xxq", "showImpl: adLoading = " + loading);
        // A second call during a load starts nothing; its show flag is already stored, so the
        // pending callback plays the ad if this call asked for it.
        if (loading) {
            Logger.info("xxq", "showImpl: 正在加载广告");
            return;
        }
        sLoadCount.incrementAndGet();
        AppServer.updateAdConfig();
        // A fresh trace per load; it is handed to the SDK through the slot extras and later marked
        // loaded and given the ad.
        adTrace = new AdTrace();
        AdSlot adSlot =
                new AdSlot.Builder()
                        .setCodeId(codeId)
                        .setUserID(AppServer.hasBaseLogged() ? AppServer.getUid() : AppInfoUtils.getDeviceId(activity))
                        .setOrientation(1)
                        .setMediationAdSlot(
                                new MediationAdSlot.Builder()
                                        .setMuted(false) //视频是否静音
                                        .setVolume(1.0f) //音量大小
                                        .setExtraObject("key_gdt_video_option", VideoAdOptionUtil.getSlotGDTOption())
                                        .setUseSurfaceView(false)
                                        .setBidNotify(true)
                                        .setExtraObject("ref", adTrace)
                                        .build())
                        .build();
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        setLoading(this, true);
        // Wall-clock start of the load, used only for the two load-duration log lines.
        loadStartTime = System.currentTimeMillis();
        Logger.info("xxq", "showImpl: 开始加载广告");
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Logger.info("xxq", "onError:加载失败");
                // loading is cleared and rewardAd stays null, so the next showImpl call starts a
                // new load.
                setLoading(MRewardAdV2.this, false);
                reportEvent("show", "onError", ImmutableMap.of("info", AdInfoUtils.toErrorJson("" + code, Strings.nullToEmpty(message), "RewardedVideo", getCodeId(MRewardAdV2.this))));
                finishAd();
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                Logger.info("xxq", "onRewardVideoAdLoad: 加载广告耗时1 = " + (System.currentTimeMillis() - getLoadStartTime(MRewardAdV2.this)));
                setLoading(MRewardAdV2.this, false);
                // Runs before the ad is stored, so code inside onLoaded still sees rewardAd as
                // null.
                onLoaded();
                setRewardAd(MRewardAdV2.this, ad);
                if (getAdTrace(MRewardAdV2.this) != null) {
                    getAdTrace(MRewardAdV2.this).markLoaded();
                    getAdTrace(MRewardAdV2.this).setAd(getRewardAd(MRewardAdV2.this));
                }
                // Read right after storing the ad; the trace gets stage 1 here before the load
                // event is reported.
                MediationAdEcpmInfo ecpm = getRewardAd(MRewardAdV2.this).getMediationManager().getBestEcpm();
                AdInfoUtils.saveAdInfo(ecpm, 2, 1, getAdTrace(MRewardAdV2.this));
                MRewardAdV2 self = MRewardAdV2.this;
                reportEvent("show", "onRewardVideoAdLoad", ImmutableMap.of("info", AdInfoUtils.toReportJson(ecpm, "RewardedVideo", getCodeId(self))));
                // The activity used here is the one given to the call that started the load, even
                // if a later call asked for playback.
                if (showRequested && getRewardAd(MRewardAdV2.this) != null && !isShown(MRewardAdV2.this)) {
                    showAfterLoad(MRewardAdV2.this, activity);
                }
            }

            @Override
            public void onRewardVideoCached() {
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
                // Logs how long caching took after the load start, measured with the same wall
                // clock as the load log line.
                Logger.info("xxq", "onRewardVideoCached: 加载广告耗时2 = " + (System.currentTimeMillis() - getLoadStartTime(MRewardAdV2.this)));
            }
        });
    }
}
