/*
 * Keeps two pools of feed ads, one for in-line slots and one for middle pages, loaded through the
 * ad SDK. getInstance lazily makes the shared instance, whose target pool size comes from server
 * config and is at least 1. A get call serves a pooled ad at once and then tops the pool up; with
 * an empty pool it loads cacheSize + 1 ads, hands the first to the caller and pools the rest.
 * Loads are skipped when config has no ad code, and report sends tracking events.
 */
package app.feed;

import android.text.TextUtils;

import com.baidu.mobads.sdk.api.RequestParameters;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.cfg.VideoOption;
import com.obbevel.mygold.Application;
import com.obbevel.mygold.ResultCallback;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.AppServerBackend;
import com.obbevel.mygold.utils.AdCacheProvider;
import com.obbevel.mygold.utils.DisplayUtils;
import com.obbevel.mygold.utils.EventTracker;
import com.obbevel.mygold.utils.EventTracker2;
import com.obbevel.mygold.utils.Logger;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class StoryAdCache implements AdCacheProvider {
    /**
     * Middle-page ads loaded but not yet handed out, filled by deliverMiddlePageAd and drained
     * from the head by getMiddlePageAd.
     */
    public LinkedList<TTFeedAd> middlePageCache = new LinkedList<>();
    /**
     * In-line ads waiting to be served, filled by deliverLineAd and drained from the head by
     * getLineAd.
     */
    public LinkedList<TTFeedAd> lineCache = new LinkedList<>();

    public static StoryAdCache sInstance;

    public int imageWidth;
    public int imageHeight;
    public int cacheSize;

    /**
     * Makes the instance on the first call; the class lock and second null check stop two threads
     * that both saw null from each creating one.
     */
    public static StoryAdCache getInstance() {
        if (sInstance == null) {
            synchronized (StoryAdCache.class) {
                if (sInstance == null) {
                    sInstance = new StoryAdCache();
                }
            }
        }
        return sInstance;
    }

    /**
     * Last callbacks given to the get methods; each load still answers the callback it was started
     * with, captured in its lambda.
     */
    public ResultCallback middlePageCallback;
    public ResultCallback lineCallback;

    /**
     * cacheSize is how many ads each pool aims to hold; a zero or negative config value is raised
     * to 1.
     */
    public StoryAdCache() {
        cacheSize = AppServer.getConfig(Application.get()).storyAdCacheNum;
        if (cacheSize <= 0) {
            cacheSize = 1;
        }
    }

    /**
     * The first loaded ad goes to the callback if there is one and the rest join middlePageCache;
     * with no callback every ad is pooled. With 3 ads and a callback, one is delivered and two are
     * pooled.
     */
    private void deliverMiddlePageAd(ResultCallback callback, List<TTFeedAd> list) {
        if (list != null && list.size() > 0) {
            Logger.info("xxq", "loadMiddlePageAd: 加载数量 = " + list.size());
            if (callback != null) {
                TTFeedAd feedAd = list.remove(0);
                Logger.info("xxq", "loadMiddlePageAd: 加载成功就显示一条");
                callback.onResult(feedAd);
            }
            if (list.size() > 0) {
                Logger.info("xxq", "loadMiddlePageAd: 剩下" + list.size());
                middlePageCache.addAll(list);
            }
        }
    }

    /**
     * Same split as for middle pages, but leftovers go to lineCache.
     */
    private void deliverLineAd(ResultCallback callback,  List<TTFeedAd> list) {
        if (list != null && list.size() > 0) {
            Logger.info("xxq", "loadLineAd: 加载数量 = " + list.size());
            if (callback != null) {
                TTFeedAd feedAd = list.remove(0);
                Logger.info("xxq", "loadLineAd:  加载成功就显示一条");
                callback.onResult(feedAd);
            }
            if (list.size() > 0) {
                Logger.info("xxq", "loadLineAd: 剩下" + list.size());
                lineCache.addAll(list);
            }
        }
    }


    /**
     * Answers from the pool when it has ads; otherwise the caller waits for a fresh load. The
     * top-up asks for cacheSize ads, not the shortfall: with cacheSize 2 and one pooled ad,
     * serving it leaves 0, which is below 2, so 2 more are requested.
     */
    public void getLineAd(ResultCallback<TTFeedAd> lineCallback) {
        this.lineCallback = lineCallback;
        if (lineCache.size() > 0) {
            if (this.lineCallback != null) {
                Logger.info("xxq", "getLineAd: 有缓存");
                this.lineCallback.onResult(lineCache.poll());
            }
            if (lineCache.size() < cacheSize) {
                Logger.info("xxq", "getLineAd: 缓存不足，加载下一个");
                prefetchLineAds(cacheSize, null);
            }
        } else {
            Logger.info("xxq", "getLineAd: 没有缓存，加载2条");
            // Loading one more than cacheSize lets the first go to the caller and, if the SDK
            // returns the full count, leaves cacheSize in the pool.
            prefetchLineAds(cacheSize + 1, this.lineCallback);
        }

    }

    /**
     * Mirrors getLineAd for the middle-page pool and its own config code.
     */
    public void getMiddlePageAd(ResultCallback<TTFeedAd> middlePageCallback) {
        this.middlePageCallback = middlePageCallback;
        if (middlePageCache.size() > 0) {
            if (this.middlePageCallback != null) {
                Logger.info("xxq", "getMiddlePageAd: 有缓存");
                this.middlePageCallback.onResult(middlePageCache.poll());
            }
            if (middlePageCache.size() < cacheSize) {
                Logger.info("xxq", "getMiddlePageAd: 预加载下一个");
                prefetchMiddlePageAds(cacheSize, null);
            }
        } else {
            Logger.info("xxq", "getMiddlePageAd: 没有缓存，加载2条");
            prefetchMiddlePageAds(cacheSize + 1, this.middlePageCallback);
        }
    }

    /**
     * Fills both pools with cacheSize ads each and no callback, so later get calls can answer from
     * cache.
     */
    public void initialize() {
        Logger.info("xxq", "init: 先预加载广告");
        report("NativeManager", "init", null);
        prefetchLineAds(cacheSize, null);
        prefetchMiddlePageAds(cacheSize, null);
    }


    public final void prefetchLineAds(int needLoadCount, ResultCallback<TTFeedAd> callback) {
        // The image size is worked out once from the real screen width at a 7:5 ratio; a width of
        // 1080 gives 1080 * 5 / 7 = 771 with integer division.
        if (imageWidth == 0) {
            imageWidth = DisplayUtils.getRealWidth(Application.get());
            imageHeight = imageWidth * 5 / 7;
        }
        // Without an insert ad code, nothing loads and any callback gets null at once.
        if (TextUtils.isEmpty(AppServer.getConfig(Application.get()).storyInsertAdCode)) {
            if (callback != null) {
                callback.onResult(null);
            }
        } else {
            report("NativeManager","loadLineAd",null );
            loadFeedAds("loadLineAd", AppServer.getConfig(Application.get()).storyInsertAdCode, needLoadCount,
                    imageWidth, imageHeight, list -> deliverLineAd(callback, list));
        }
    }

    public final void prefetchMiddlePageAds(int needLoadCount, ResultCallback<TTFeedAd> callback) {
        AppServerBackend.Config config = AppServer.getConfig(Application.get());
        if (TextUtils.isEmpty(config.storyMiddlePageCode)) {
            if (callback != null) {
                callback.onResult(null);
            }
        } else {
            // Middle-page ads always ask for a fixed 1080 by 720 image size.
            loadFeedAds("loadMiddlePageAd", config.storyMiddlePageCode, needLoadCount,
                    1080, 720, list -> deliverMiddlePageAd(callback, list));
        }
    }

    /**
     * Builds an AdSlot with the ad code, image size and count, plus mediation extras for other
     * networks' video and download options, then loads through the SDK's feed listener. callback
     * runs only for a non-empty list; on error or an empty result it is not called, so a get
     * caller waiting on this load gets no answer.
     */
    public final void loadFeedAds(String from, String adId, int loadNum, int imageWidth, int imageHeight, ResultCallback<List<TTFeedAd>> callback){
        Logger.info("xxq", "loadAd: 加载广告 from = " + from);
        TTAdSdk.getAdManager().createAdNative(EventTracker.getInstance().getContext())
                .loadFeedAd(new AdSlot.Builder()
                                .setCodeId(adId)
                                .setImageAcceptedSize(imageWidth, imageHeight)
                                .setAdCount(loadNum)
                                .setMediationAdSlot(new MediationAdSlot.Builder()
                                        .setExtraObject("key_gdt_video_option", new VideoOption.Builder()
                                                .setAutoPlayMuted(true) //设置视频素材自动播放时无声
                                                .setAutoPlayPolicy(1) //设置视频素材自动播放策略
                                                .build())

                                        .setExtraObject("key_baidu_request_parameters", new RequestParameters.Builder().downloadAppConfirmPolicy(2).build())
                                        .setExtraObject("key_baidu_cache_video_only_wifi", true)
                                        .setExtraObject("key_gdt_min_video_duration", 1000)
                                        .setExtraObject("key_gdt_max_video_duration", 2000)
                                        .setExtraObject("key_gdt_down_app_config_policy", DownAPPConfirmPolicy.NOConfirm)
                                        .build())
                                .build(),
                        new TTAdNative.FeedAdListener() {
                            @Override
                            public void onError(int i, String s) {
                                Logger.info("xxq", "onError: i = " + i + ", s = " + s + " from = " + from);
                                // Both outcomes are tracked under the loadLineAd action whichever
                                // pool asked, with from telling them apart; nullToEmpty is needed
                                // because ImmutableMap rejects null values.
                                report("NativeManager","loadLineAd", ImmutableMap.of("from",from,  "loadNum",""+loadNum, "errorCode",""+i, "errorMsg", Strings.nullToEmpty(s)) );

                            }
                            @Override
                            public void onFeedAdLoad(List<TTFeedAd> list) {
                                // A null list is reported as size 0.
                                report("NativeManager","loadLineAd", ImmutableMap.of("from",from,  "loadNum",""+loadNum, "size", ""+(list == null?0:list.size()) ) );
                                if (list != null && list.size() > 0){
                                    Logger.info("xxq", "onFeedAdLoad: list 数量 = " + list.size() + "  loadNum = "+ loadNum+ " from = " + from);
                                    if (callback != null) {
                                        callback.onResult(list);
                                    }
                                }
                            }
            });
    }

    /**
     * Forwards to EventTracker2 with this cache as the source.
     */
    public void report(String category, String action, Map map) {
        EventTracker2.track(this, category, action, map);
    }
}
