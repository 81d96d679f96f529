/*
 * Loads and shows mediated full-screen video ads through the ad SDK, keeping one cached manager
 * per code ID in a static map. Every load goes through loadFullScreenAd. A caller that passed an
 * activity gets the ad shown as soon as it is ready; the preload path only loads it. Each show
 * attaches an interaction listener that reports show, click, completion, skip and close events. A
 * static close flag and a weak close-listener reference are shared by all instances, so that a
 * close reaches the callback at most once, whether it comes from the ad itself or from
 * dispatchClose.
 */
package com.obbevel.mygold.ad;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.obbevel.mygold.Application;
import com.obbevel.mygold.ResultCallback;
import com.obbevel.mygold.chat.AdReportHelper;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.utils.AppInfoUtils;
import com.obbevel.mygold.utils.Logger;
import com.obbevel.mygold.utils.Reporter;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import app.ads.AdEventReporter;
import app.ads.AdInfoUtils;
import app.ads.AdTrace;
import executor.BackgroundExecutor;

/**
 * Each instance owns at most one loaded ad for its code ID. Its activity and listener fields are
 * overwritten by whichever caller loaded last, and the SDK callbacks read them only when they
 * fire.
 */
public class DialogAdManager {
    /**
     * onLoad can be followed by onClose when a load fails. onShow receives the show eCPM as report
     * JSON. onMessage receives the raw eCPM string.
     */
    public interface AdCallback {
        void onLoad(boolean loaded);
        void onClose();
        void onShow(String data);
        void onMessage(String data);
    }

    /**
     * Non-null only after loadAd, and it is what turns a finished load into an immediate show.
     * clearRefs resets it to null after a show, after a load error and on destroy.
     */
    private Activity activity = null;
    private String codeId;
    /**
     * Set while an SDK request is outstanding, so that repeated calls attach their listener
     * without starting a second request.
     */
    private boolean loading;

    /**
     * Replaced on every loadFullScreenAd call, so an in-flight load reports to the most recent
     * caller, not to the one that started it.
     */
    private AdCallback listener;
    private AdTrace tracker;

    /**
     * Elapsed-realtime start of the current request, used to drop an ad that is still not ready
     * after 60 seconds.
     */
    private long loadStartTime;
    private TTFullScreenVideoAd fullScreenAd;

    /**
     * Counts load requests across all instances. RewardAdManager includes it in its mix-bidding
     * report.
     */
    public static AtomicInteger loadCount = new AtomicInteger(0);
    /**
     * Set by showAd and sent with every event that report logs for this instance.
     */
    private String scene;

    // 记录当前Dialog广告关闭状态
    private static boolean closed = false;
    /**
     * Holds the callback of the ad now on screen, set in onAdShow and cleared on close, so
     * dispatchClose can deliver a close without keeping the callback alive.
     */
    public static WeakReference<AdCallback> closeListenerRef = null;
    /**
     * Created lazily by getInstance. Entries are never removed; destroyAd only clears their
     * references.
     */
    private static Map<String, DialogAdManager> instances = null;

    DialogAdManager(String id) {
        codeId = id;
    }

    /**
     * Frees the held ad's mediation resources, then drops the ad and activity. A missing registry
     * or an unknown ID is a no-op.
     */
    public static void destroyAd(String id) {
        if (instances == null) {
            return;
        }

        DialogAdManager slot = instances.get(id);
        if (slot == null) {
            return;
        }

        if (slot.fullScreenAd != null) {
            if (slot.fullScreenAd.getMediationManager() != null) {
                slot.fullScreenAd.getMediationManager().destroy();
            }
        }
        // Runs even when no ad was held, so a pending show request for this ID is cancelled as
        // well.
        slot.clearRefs();
    }

    /**
     * Creates the instance if it is absent, in which case the result is 0.
     */
    public static float getEcpm2(String id) {
        DialogAdManager slot = getInstance(id);
        return slot.getBestEcpm3();
    }

    public static void preload(Context context, String codeId) {
        preloadWithCallback(context, codeId, null);
    }

    /**
     * An empty ID reports false at once. Otherwise the boolean from onLoad is forwarded. No
     * activity is set here, so the ad is only loaded, unless an earlier showAd left one behind.
     */
    public static void preloadWithCallback(Context context, String codeId, ResultCallback<Boolean> callback) {
        if (Strings.isNullOrEmpty(codeId)) {
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }
        // If a load for this ID is already running, this call returns without a result, but its
        // listener replaces the stored one and receives onLoad when that request finishes.
        getInstance(codeId).loadFullScreenAd(context, new AdCallback() {
            @Override
            public void onLoad(boolean loaded) {
                if (callback != null) {
                    callback.onResult(loaded);
                }
            }

            @Override
            public void onClose() {

            }

            @Override
            public void onShow(String data) {

            }

            @Override
            public void onMessage(String data) {
                AdEventReporter.logAdEvent(this, data);
            }
        });
    }

    public static void show(Activity activity, String scene, String codeId) {
        showAd(activity, scene, codeId, null);
    }

    /**
     * An empty ID reports onClose straight away, so callers waiting for the ad to end are not left
     * hanging.
     */
    public static void showAd(Activity activity, String scene, String codeId, AdCallback callback) {
        if (Strings.isNullOrEmpty(codeId)) {
            if (callback != null) {
                callback.onClose();
            }
            return;
        }

        DialogAdManager slot = getInstance(codeId);
        // The scene must be stored before loading, because report reads it in every SDK callback.
        slot.scene = scene;
        slot.loadAd(activity, callback);
    }

    /**
     * Lazily creates both the registry and the instance, so the result is never null.
     */
    public static DialogAdManager getInstance(String id) {
        if (instances == null) {
            instances = new HashMap<>();
        }
        DialogAdManager slot = instances.get(id);
        if (slot == null) {
            slot = new DialogAdManager(id);
            instances.put(id, slot);
        }
        return slot;
    }

    /**
     * Returns 0 when no ad is held, no best-eCPM info exists, or the string is empty or not a
     * number.
     */
    public float getBestEcpm3() {
        float ecpm = 0;
        if (fullScreenAd != null) {
            MediationAdEcpmInfo bestEcpm = fullScreenAd.getMediationManager().getBestEcpm();
            if (bestEcpm != null) {
                try {
                    // An empty eCPM becomes "0", giving 0.0. A value of "abc" throws, the
                    // exception is swallowed, and the result stays 0.
                    ecpm = Float.parseFloat(!TextUtils.isEmpty(bestEcpm.getEcpm()) ? bestEcpm.getEcpm() : "0");
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return ecpm;
    }

    /**
     * The shared parameters from AdReportHelper are merged after extra, so they win on any key
     * that appears in both.
     */
    private void report(String tag, String value, Map<String, String> extra) {
        Map<String, String> entity = new HashMap<>();
        if (extra != null) {
            entity.putAll(extra);
        }
        entity.putAll(AdReportHelper.getReportParams());
        Reporter.logEventNoDuration("DialogAdManagerV2", scene, 0, 0, tag, value, entity);
    }

    private static void resetState(DialogAdManager manager) {
        manager.clearRefs();
    }

    private void clearRefs() {
        activity = null;
        fullScreenAd = null;
    }

    /**
     * The static helpers below only forward to instance members, and the anonymous SDK listeners
     * call them.
     */
    private static void tryShow(DialogAdManager dialogAd, AdCallback callback) {
        dialogAd.showLoadedAd(callback);
    }

    private static void setLoading(DialogAdManager dialogAdManager, boolean b) {
        dialogAdManager.loading = b;
    }

    private static void reportEvent(DialogAdManager dialogAdManager, String event, String source, Map<String, String> params) {
        dialogAdManager.report(event, source, params);
    }

    private static AdCallback getListener(DialogAdManager dialogAdManager) {
        return dialogAdManager.listener;
    }

    /**
     * The flag is static, so it is shared by every code ID. Each new load request sets it back to
     * false.
     */
    private static boolean isClosed() {
        return closed;
    }

    private static void setClosed(boolean b) {
        closed = b;
    }

    private static void setCloseListenerRef(WeakReference ref) {
        closeListenerRef = ref;
    }

    /**
     * Delivers onClose to the on-screen ad's callback if it is still reachable and no close has
     * been delivered since the last load began. The reference is cleared whenever it was set, so a
     * second call does nothing.
     */
    public static void dispatchClose() {
        if (closeListenerRef == null) {
            return;
        }

        AdCallback listener = closeListenerRef.get();
        if (listener != null && !isClosed()) {
            listener.onClose();
            setClosed(true);
        }
        closeListenerRef = null;
    }

    /**
     * Checks run in order: SDK not initialised, then empty ID, then a stale cached ad, then a
     * reusable ad, then an in-flight request. Only after all of them is a new request started.
     * Both failure branches call onLoad(false) followed by onClose.
     */
    public void loadFullScreenAd(Context context, AdCallback listener) {
        this.listener = listener;

        if (!TTAdSdk.isInitSuccess()) {
            if (this.listener != null) {
                this.listener.onLoad(false);
            }

            if (this.listener != null) {
                this.listener.onClose();
            }

            return;
        }

        if (Strings.isNullOrEmpty(codeId)) {
            if (this.listener != null) {
                this.listener.onLoad(false);
            }

            if (this.listener != null) {
                this.listener.onClose();
            }

            return;
        }

        // Example: a request started at t=0 that is still not ready at t=61 s is discarded and
        // reloaded. At t=30 s it would be kept and reported as loaded.
        if (fullScreenAd != null && !fullScreenAd.getMediationManager().isReady() &&
                SystemClock.elapsedRealtime() > loadStartTime + 60 * 1000) {
            fullScreenAd = null;
        }

        // A held ad counts as loaded even if it is not ready yet. In that case, or when no
        // activity was given, the method returns without starting a new request.
        if (fullScreenAd != null) {
            if (this.listener != null) {
                this.listener.onLoad(true);
            }

            if (activity == null || !fullScreenAd.getMediationManager().isReady()) {
                return;
            }
            showLoadedAd(this.listener);
            return;
        }

        // The listener and activity were already stored, so the request in flight will serve this
        // caller.
        if (loading) {
            Logger.info("xxq", "插屏正在加载中: ");
            return;
        }
        loading = true;

        loadStartTime = SystemClock.elapsedRealtime();
        tracker = new AdTrace();
        // Re-arms the shared close flag, so the ad about to load can deliver its own close.
        closed = false;
        loadCount.incrementAndGet();
        AppServer.updateAdConfig();

        // The user ID is the server UID once the base login is done, otherwise the device ID. The
        // tracker travels with the slot under "ref".
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setUserID(AppServer.hasBaseLogged() ? AppServer.getUid() : AppInfoUtils.getDeviceId(context))
                .setOrientation(TTAdConstant.VERTICAL)
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setMuted(false)
                        .setVolume(1.0f)
                        .setBidNotify(true)
                        .setExtraObject("ref", tracker)
                        .setExtraObject("key_gdt_video_option", VideoAdOptionUtil.getSlotGDTOption())
                        .setExtraObject("key_baidu_request_parameters", VideoAdOptionUtil.getSlotBaiduOption())
                        .build()
                ).build();
        TTAdNative tt = TTAdSdk.getAdManager().createAdNative(context);

        tt.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // Clearing the refs here also drops any pending activity, so a later successful
                // load will not show by surprise.
                setLoading(DialogAdManager.this, false);
                DialogAdManager.this.resetState(DialogAdManager.this);

                Map<String, String> extra = ImmutableMap.of("info", AdInfoUtils.toErrorJson("" + code, Strings.nullToEmpty(message), "Interstitial", codeId));
                reportEvent(DialogAdManager.this, "onInterstitialFullLoadFail", "load", extra);

                if (getListener(DialogAdManager.this) != null) {
                    getListener(DialogAdManager.this).onLoad(false);
                    getListener(DialogAdManager.this).onClose();
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                setLoading(DialogAdManager.this, false);

                // Must be stored before tryShow, because showLoadedAd reads the field.
                fullScreenAd = ad;
                if (tracker != null) {
                    tracker.onLoaded();
                    tracker.bindAd(fullScreenAd);
                }

                if (getListener(DialogAdManager.this) != null) {
                    getListener(DialogAdManager.this).onLoad(true);
                }
                // The show clears the field, which is why the eCPM below is read from the ad
                // parameter and not from the field.
                if (activity != null) {
                    tryShow(DialogAdManager.this, getListener(DialogAdManager.this));
                }

                MediationAdEcpmInfo info = ad.getMediationManager().getBestEcpm();
                AdInfoUtils.saveAdInfo(info, 3, 1, tracker);

                Map<String, String> extra = ImmutableMap.of("info", AdInfoUtils.toReportJson(info, "Interstitial", codeId));
                reportEvent(DialogAdManager.this, "onInterstitialAdLoaded", "load", extra);
            }

            @Override
            public void onFullScreenVideoCached() {
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                // Clears loading again and only reports. The ad itself was already delivered by
                // onFullScreenVideoAdLoad.
                setLoading(DialogAdManager.this, false);

                Map<String, String> extra = ImmutableMap.of("info", AdInfoUtils.toReportJson(ad.getMediationManager().getBestEcpm(), "Interstitial", codeId));

                reportEvent(DialogAdManager.this, "onFullScreenVideoCached", "load", extra);
            }
        });
    }

    /**
     * An empty ID reports onClose and does not touch the stored activity.
     */
    public void loadAd(Activity activity, AdCallback callback) {
        if (Strings.isNullOrEmpty(codeId)) {
            if (callback != null) {
                callback.onClose();
            }
            return;
        }

        this.activity = activity;
        loadFullScreenAd(activity, callback);
    }

    /**
     * Does nothing if the ad is missing or not ready. The callback is not told in that case.
     */
    private void showLoadedAd(AdCallback callback) {
        if (fullScreenAd == null) {
            return;
        }

        if (fullScreenAd.getMediationManager().isReady()) {
            fullScreenAd.setFullScreenVideoAdInteractionListener(createInteractionListener(fullScreenAd, callback));
            fullScreenAd.showFullScreenVideoAd(activity);
            // The manager lets go of the ad once it is shown, and the interaction listener keeps
            // its own reference. The next load therefore starts fresh.
            clearRefs();
        }
    }

    /**
     * The parameter shadows the field, so these callbacks always refer to the ad that was shown,
     * even after the field has been cleared or replaced.
     */
    private TTFullScreenVideoAd.FullScreenVideoAdInteractionListener createInteractionListener(TTFullScreenVideoAd fullScreenAd, AdCallback callback) {
        return new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
                boolean closeAdd = Application.get().addAdCloseView("FullScreenVideoAd", codeId);
                if (closeAdd) {
                    // When the first add returns true, it is tried once more after 300 ms on the
                    // main thread.
                    BackgroundExecutor.getMainHandler().postDelayed(() -> retryAddCloseView(), 300);
                }

                if (fullScreenAd != null) {
                    MediationAdEcpmInfo info = fullScreenAd.getMediationManager().getShowEcpm();
                    AdInfoUtils.saveAdInfo(info, 3, 2, tracker);

                    String jsonInfo = AdInfoUtils.toReportJson(info, "Interstitial", codeId);
                    AdReportHelper.recordShow(jsonInfo);

                    Map<String, String> extra = ImmutableMap.of("entity", Strings.nullToEmpty(jsonInfo));
                    reportEvent(DialogAdManager.this, "onInterstitialAdShow", "load", extra);
                }
                if (callback != null) {
                    // Registering the callback before onShow lets dispatchClose close this ad even
                    // if its onAdClose never arrives.
                    setCloseListenerRef(new WeakReference<AdCallback>(callback));
                    callback.onShow(AdInfoUtils.toReportJson(fullScreenAd.getMediationManager().getShowEcpm(), "Interstitial", codeId));
                    callback.onMessage(fullScreenAd.getMediationManager().getShowEcpm().getEcpm());
                }
            }

            private void retryAddCloseView() {
                Logger.info("xxq", "插屏重试 addAdCloseView");
                Application.get().addAdCloseView("FullScreenVideoAd", codeId);
            }

            @Override
            public void onAdVideoBarClick() {
                if (fullScreenAd != null) {
                    MediationAdEcpmInfo info = fullScreenAd.getMediationManager().getShowEcpm();
                    AdInfoUtils.saveAdInfo(info, 3, 3, tracker);

                    Map<String, String> extra = ImmutableMap.of("info", AdInfoUtils.toReportJson(info, "Interstitial", codeId));
                    reportEvent(DialogAdManager.this, "onInterstitialAdClicked", "load", extra);
                }
            }

            @Override
            public void onAdClose() {
                if (fullScreenAd != null) {
                    String jsonInfo = AdInfoUtils.toReportJson(fullScreenAd.getMediationManager().getShowEcpm(), "Interstitial", codeId);
                    Map<String, String> extra = ImmutableMap.of("entity", Strings.nullToEmpty(jsonInfo));
                    reportEvent(DialogAdManager.this, "onInterstitialAdClose", "load", extra);
                }

                // Together with dispatchClose, this guard keeps onClose to at most once per load.
                if (callback != null && !isClosed()) {
                    callback.onClose();
                    setClosed(true);
                }
                setCloseListenerRef(null);
                // Resets only if the manager still holds this very ad, so a newer ad loaded after
                // the show is not discarded.
                if (DialogAdManager.this.fullScreenAd == fullScreenAd) {
                    resetState(DialogAdManager.this);
                }
            }

            @Override
            public void onVideoComplete() {
                if (fullScreenAd != null) {
                    String jsonInfo = AdInfoUtils.toReportJson(fullScreenAd.getMediationManager().getShowEcpm(), "Interstitial", codeId);
                    Map<String, String> extra = ImmutableMap.of("entity", Strings.nullToEmpty(jsonInfo));
                    reportEvent(DialogAdManager.this, "onInterstitialAdVideoEnd", "load", extra);
                }
            }

            @Override
            public void onSkippedVideo() {
                if (fullScreenAd != null) {
                    String jsonInfo = AdInfoUtils.toReportJson(fullScreenAd.getMediationManager().getShowEcpm(), "Interstitial", codeId);
                    Map<String, String> extra = ImmutableMap.of("entity", Strings.nullToEmpty(jsonInfo));
                    reportEvent(DialogAdManager.this, "onSkippedVideo", "load", extra);
                }
            }
        };
    }
}
