/*
 * Manages rewarded-video slots keyed by code ID, and can race a rewarded ad against an
 * interstitial that stands in as a reward. Each RewardAdSlot holds one ad object and reloads it
 * when it is missing, expired, failed, too old, or stuck loading. Replaced ads go into a static
 * list and are destroyed once they expire. showMixBidding loads both ads, waits for two of three
 * signals (interstitial loaded, reward loaded, a 10-second timeout), then shows whichever has the
 * higher eCPM and destroys the other. The toast helpers build a centred, long-duration toast from
 * a layout.
 */
package com.obbevel.mygold.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.utils.Logger;
import com.obbevel.mygold.utils.Reporter;
import com.obbevel.spdq.R;

import logging.ErrorLogger;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RewardAdManager {
    /**
     * Lives in the static slot map for the whole process. The ad it holds is replaced in place on
     * reload.
     */
    public static class RewardAdSlot {
        private String codeId;
        private RewardAdCallbacks rewardAd;

        /**
         * Elapsed-realtime time of the last load request. 0 forces a reload on the next loadAd.
         */
        private long loadTime = 0;

        RewardAdSlot(String codeId) {
            this.codeId = codeId;
        }

        public String getInfo() {
            if (rewardAd == null) {
                return null;
            }
            return rewardAd.getInfo();
        }

        public float getCpm() {
            if (rewardAd == null) {
                return 0;
            }
            return rewardAd.getCpm();
        }

        /**
         * Reports failure through onResult(false) only. onLoad is not called.
         */
        public static void notifyLoadFailed(RewardAdCallbacks.RewardAdListener listener) {
            listener.onResult(false);
        }

        /**
         * The runnable is called once in every path: at once when the ad is reused or no ID is
         * set, and otherwise from the new ad's onLoad, whether the load succeeded or failed.
         */
        public void loadAd(Activity activity, Runnable runnable) {
            removeExpiredAds();

            // A ready ad is reused for one hour (3,600,000 ms). A not-ready ad is reused only
            // while it is neither expired nor failed and less than 60 s old. Example: ready,
            // loaded 30 minutes ago: reuse. Not ready, 70 s old: reload.
            boolean needLoad = rewardAd == null || (rewardAd.isReady() ?
                    SystemClock.elapsedRealtime() >= loadTime + 60 * 60 * 1000 :
                    (rewardAd.isExpired() || rewardAd.isFailed() || SystemClock.elapsedRealtime() >= loadTime + 60 * 1000)
            );

            if (needLoad) {
                // The old ad is parked in the shared list without being destroyed, so it can be
                // destroyed later by removeExpiredAds once it expires.
                if (rewardAd != null && !RewardAdManager.getRewardAds().contains(rewardAd)) {
                    RewardAdManager.getRewardAds().add(rewardAd);
                }

                // The time is recorded before the ID check, so an empty ID also restarts the reuse
                // window.
                loadTime = SystemClock.elapsedRealtime();

                if (Strings.isNullOrEmpty(codeId)) {
                    rewardAd = null;
                    if (runnable != null) {
                        runnable.run();
                    }

                    return;
                }

                rewardAd = new MRewardAdV2(codeId);
                rewardAd.load(activity, "", new RewardAdCallbacks.RewardAdListener() {
                    @Override
                    public void onLoad(boolean loaded) {
                        if (runnable != null) {
                            runnable.run();
                        }
                    }

                    @Override
                    public void onShow() {

                    }

                    @Override
                    public void onResult(boolean completed) {

                    }

                    @Override
                    public void onRewarded(String data) {

                    }
                }, false);
            } else {
                if (runnable != null) {
                    runnable.run();
                }
            }
        }

        public void reset() {
            rewardAd = null;
            loadTime = 0;
        }

        /**
         * Null entries are removed. Expired ones are destroyed and then removed. Ads that have not
         * expired stay in the list.
         */
        private void removeExpiredAds() {
            if (getRewardAds() == null || getRewardAds().size() == 0) {
                return;
            }

            for (int i = 0; i < getRewardAds().size(); i++) {
                RewardAdCallbacks ad = getRewardAds().get(i);

                if (ad == null) {
                    getRewardAds().remove(i);
                    // Stepping back keeps the index on the element that moved into the freed
                    // position, so nothing is skipped.
                    i--;
                    continue;
                }

                // 失效的广告销毁
                if (ad.isExpired()) {
                    Logger.info("xxq", "destroyRewardAdList: 移除");
                    ad.destroy();
                    getRewardAds().remove(i);
                    i--;
                }
            }
        }

        /**
         * A missing, failed or expired ad is destroyed and a fresh one is loaded with the show
         * flag set. Otherwise the existing ad is asked to load and show for the given scene.
         */
        public void showAd(Activity activity, String scene, RewardAdCallbacks.RewardAdListener adListener) {
            if (rewardAd == null || rewardAd.isFailed() || rewardAd.isExpired()) {
                if (rewardAd != null) {
                    rewardAd.destroy();
                }

                if (Strings.isNullOrEmpty(codeId)) {
                    // Posting makes the failure arrive after showAd returns. The no-argument
                    // Handler requires the calling thread to have a Looper.
                    new Handler().post(() -> notifyLoadFailed(adListener));
                } else {
                    rewardAd = new MRewardAdV2(codeId);
                    rewardAd.load(activity, "", adListener, true);
                }
            } else {
                rewardAd.load(activity, scene, adListener, true);
            }
        }

        public static RewardAdCallbacks getRewardAd(RewardAdSlot slot) {
            return slot.rewardAd;
        }
    }

    /**
     * Concurrent map, so getSlot can be called from several threads. Slots are never removed.
     */
    private static Map<String, RewardAdSlot> slots = new ConcurrentHashMap<>();
    private static Handler handler;
    /**
     * Replaced ads waiting to be destroyed once they expire.
     */
    private static ArrayList<RewardAdCallbacks> rewardAds = new ArrayList<>();

    public static ArrayList<RewardAdCallbacks> getRewardAds() {
        return rewardAds;
    }

    /**
     * Destroys the slot's ad and resets the slot, so its next loadAd always requests a new ad.
     */
    public static void destroyAd(String id) {
        if (slots == null) {
            return;
        }

        RewardAdSlot slot = slots.get(id);
        if (slot == null) {
            return;
        }

        if (RewardAdSlot.getRewardAd(slot) != null) {
            RewardAdSlot.getRewardAd(slot).destroy();
            slot.reset();
        }
    }

    /**
     * Creates the slot if it is missing. Returns null while it holds no ad.
     */
    static public String getAdInfo(String id) {
        RewardAdSlot slot = getSlot(id);
        return slot.getInfo();
    }

    static public void preload(Activity activity) {
        preloadAd(activity, AppServer.getConfig(activity).mRewardAd);

    }

    public static RewardAdSlot getSlot(String id) {
        if (slots == null) {
            slots = new ConcurrentHashMap<>();
        }
        RewardAdSlot slot = slots.get(id);
        if (slot == null) {
            slot = new RewardAdSlot(id);
            slots.put(id, slot);
        }
        return slot;
    }

    /**
     * When an interstitial-as-reward ID is configured, it is preloaded as well, so showMixBidding
     * can compare the two sooner.
     */
    static public void preloadAd(Activity activity, String id) {
        Logger.info("xxq", "RewardAdManagerV2 preload: 预加载激励视频");
        // 预加载插屏作为激励
        if (!Strings.isNullOrEmpty(AppServer.getConfig(activity).intstAsReward)) {
            DialogAdManager.preload(activity, AppServer.getConfig(activity).intstAsReward);
        }

        RewardAdSlot slot = getSlot(id);
        slot.loadAd(activity, null);
    }

    static public void show(Activity activity, String scene, RewardAdCallbacks.RewardAdListener adListener) {
        String adId = AppServer.getConfig(activity).mRewardAd;
        showMixBidding(activity, adId, scene, adListener);
    }

    /**
     * The load result is ignored: a failed interstitial load still counts as one of the two
     * signals.
     */
    static private void runCallback(Runnable callback, Boolean result) {
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * With no interstitial ID configured, the rewarded ad is shown directly and nothing is
     * compared.
     */
    static public void showMixBidding(Activity activity, String adId, String scene, RewardAdCallbacks.RewardAdListener adListener) {
        String intstId = AppServer.getConfig(activity).intstAsReward;
        if (Strings.isNullOrEmpty(intstId)) {
            getSlot(adId).showAd(activity, scene, adListener);
            return;
        }

        Runnable pickRunnable = new Runnable() {
            // Counts signals from the interstitial load, the reward load and the timeout. Only the
            // second signal acts, and a third call is ignored.
            public int count = 0;

            @Override
            public void run() {
                count++;
                ErrorLogger.log("MixBidding " + count);
                // Example: the reward loads at 2 s (count 1) and the interstitial at 4 s (count 2,
                // compare), then the timeout at 10 s (count 3) does nothing. If only one load
                // finishes, the timeout supplies the second signal.
                if (count == 2) {
                    float rewardCPm = getSlot(adId).getCpm();
                    float intstCPm = DialogAdManager.getEcpm2(intstId);

                    // The raw CPM values are divided by 100.0 for the report, for example 150
                    // becomes "1.5".
                    Reporter.logEventNoDuration("RewardAdManagerV2", "", 0, 0, "load", "MixBidding", ImmutableMap.of("scene", scene,
                            "rewardAd", adId,
                            "intstAd", intstId,
                            "rewardCpm", "" + rewardCPm / 100.0,
                            "intstCpm", "" + intstCPm / 100.0,
                            "rewardLoadNum", "" + MRewardAdV2.sLoadCount.get(),
                            "FullLoadNum", "" + DialogAdManager.loadCount.get()));

                    // The interstitial wins ties but must be above 0. Example: 150 vs 150 shows
                    // the interstitial. 0 vs 0 shows the rewarded ad.
                    if (intstCPm > 0 && intstCPm >= rewardCPm) {
                        DialogAdManager.showAd(activity, scene, intstId, new DialogAdManager.AdCallback() {
                            private String showInfo = "";
                            // Translates interstitial events into the reward contract. A failed
                            // load is reported as a failed result too.
                            @Override
                            public void onLoad(boolean loaded) {
                                if (adListener != null) {
                                    if (loaded) {
                                        adListener.onLoad(loaded);
                                    } else {
                                        adListener.onLoad(false);
                                        adListener.onResult(false);
                                    }
                                }
                            }

                            @Override
                            public void onClose() {
                                if (adListener != null) {
                                    adListener.onClose();
                                    if (Strings.isNullOrEmpty(showInfo)) {
                                        adListener.onResult(false);
                                    } else {
                                        adListener.onRewarded(showInfo);
                                    }
                                }
                            }

                            @Override
                            public void onShow(String data) {
                                showInfo = data;
                                if (adListener != null) {
                                    adListener.onShow();
                                }
                            }

                            @Override
                            public void onMessage(String data) {
                                if (adListener != null) {
                                    adListener.onEcpm(data);
                                }
                            }
                        });

                        // The interstitial was chosen, so the rewarded slot's ad is destroyed and
                        // its slot reset.
                        RewardAdManager.destroyAd(adId);;
                    } else {
                        // The interstitial lost, so it is destroyed while the rewarded ad is
                        // shown.
                        getSlot(adId).showAd(activity, scene, adListener);
                        DialogAdManager.destroyAd(intstId);
                    }
                }
            }
        };

        // Created lazily on the first calling thread's Looper. Either load below may call
        // pickRunnable at once if its ad is already cached. Only then is the 10-second timeout
        // posted.
        if (handler == null) {
            handler = new Handler();
        }

        // 加载插屏广告
        DialogAdManager.preloadWithCallback(activity, intstId, (result) -> runCallback(pickRunnable, result));
        // 加载激励广告
        getSlot(adId).loadAd(activity, pickRunnable);
        // 超时后触发比价
        handler.postDelayed(pickRunnable, 10 * 1000);
    }


    /**
     * Shows the toast with the layout's own text.
     */
    static public Toast createToast(Activity activity) {
        return createToastWithText(activity, "");
    }

    /**
     * The toast is shown before it is returned. A non-empty text is parsed as HTML. An empty one
     * leaves the layout's text in place.
     */
    static public Toast createToastWithText(Activity activity, String text) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.reward_video_toast, null);

        TextView textNode = view.findViewById(com.kwad.sdk.R.id.text);

        if (!Strings.isNullOrEmpty(text)) {
            textNode.setText(Html.fromHtml(text));
        }

        Toast toast = new Toast(activity);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();

        return toast;
    }

}
