/*
 * Opens dramas in the CPUManager detail player, tracks playback progress, and turns player
 * callbacks into reports, like toggles, unlock dialogs and ad preloads. loadDramas fills "tt"
 * items with metadata from DJXSdk and hands the list to PendingResult, which drops incomplete
 * entries before calling back. playBaiduDrama builds or restores a CPUDramaResponse, resets
 * per-drama state and opens the player with the listener from createDramaListener. On play or
 * continue, the listener binds the visible player by reflection and starts a one-second timer that
 * records "duration@progress" per episode and preloads an ad near each episode's end; pause and
 * completion stop the timer and drop the player. The fields drama, scene, player, progressByPos
 * and adShownPositions are mutable state shared by these callbacks, so playBaiduDrama has to run
 * before the listener fires.
 */
package com.obbevel.mygold.drama;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mobads.cpu.api.CPUAdType;
import com.baidu.mobads.cpu.api.CPUDramaCommonActivity;
import com.baidu.mobads.cpu.api.CPUDramaDetailConfig;
import com.baidu.mobads.cpu.api.CPUDramaListener;
import com.baidu.mobads.cpu.api.CPUDramaRequestParams;
import com.baidu.mobads.cpu.api.CPUDramaResponse;
import com.baidu.mobads.cpu.api.CPUDramaRewardCallback;
import com.baidu.mobads.cpu.api.CPUManager;
import com.baidu.mobads.cpu.internal.DialogCallBack;
import com.baidu.mobads.cpu.internal.q.d_2;
import com.baidu.mobads.cpu.internal.q.k_2;
import com.bytedance.sdk.djx.DJXSdk;
import com.bytedance.sdk.djx.IDJXService;
import com.bytedance.sdk.djx.model.DJXDrama;
import com.google.common.collect.ImmutableMap;
import com.google.common.primitives.Longs;
import com.obbevel.mygold.Application;
import com.obbevel.mygold.RewardMainCoverView;
import com.obbevel.mygold.ResultCallback;
import com.obbevel.mygold.ad.DialogAdManager;
import com.obbevel.mygold.ad.RewardAdManager;
import com.obbevel.mygold.chat.AdReportHelper;
import com.obbevel.mygold.message.DramaUnlockMessage;
import com.obbevel.mygold.service.ReadTimerBackend;
import com.obbevel.mygold.utils.Reporter;
import com.obbevel.mygold.utils.EventTracker;
import com.obbevel.mygold.utils.Logger;
import com.obbevel.mygold.utils.ViewUtils;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.AppInfoUtils;
import com.obbevel.mygold.utils.TimeUtils;
import com.obbevel.mygold.utils.DisposableUtils;
import com.obbevel.mygold.utils.DisposableHost;
import com.obbevel.mygold.utils.ReflectUtils;
import com.obbevel.spdq.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements DisposableHost so that DisposableUtils can keep the timer subscription in the lazily
 * created compositeDisposable.
 */
public class BaiduDramaController implements DisposableHost {
    /**
     * Ad settings copied from the latest unlock message; preloadAdType 0 selects the reward-ad
     * path in preloadNextAd, and any other value selects the dialog-ad path.
     */
    public String preloadAd;
    public int preloadAdType;
    /**
     * The drama last passed to playBaiduDrama; listener callbacks read its id, title, src and
     * scene, and most of them return early when it is null.
     */
    public DramaItem drama;
    /**
     * Copied from drama.scene when the player opens and sent as refer in unlock requests.
     */
    public String scene;
    /** The reward cover's scene in the Baidu drama player. */
    public static final String SCENE = "baiduDrama";
    /**
     * Static, so the last value written through any instance is shared by all instances.
     */
    public static String playSource;
    /**
     * Player request parameters: one free episode, one episode unlocked per unlock, and the user
     * id from AppInfoUtils as the custom user id.
     */
    public CPUDramaRequestParams buildRequestParams() {
        CPUDramaDetailConfig cpuDramaDetailConfig = new CPUDramaDetailConfig().setFreeCount(1).setUnLockCount(1);
        return new CPUDramaRequestParams.Builder().setAppSid("YOUR_APP_SID")
                .setSubChannelId("166186")
                .setCustomUserId(AppInfoUtils.getUserId(Application.get()))
                .setDetailConfig(cpuDramaDetailConfig)
                .build();
    }

    /**
     * Counts outstanding load parts; when the count reaches zero it filters items in place and
     * passes them to the callback.
     */
    public static class PendingResult {
        public int pending;
        public List<DramaItem> items;
        public ResultCallback<List<DramaItem>> callback;

        public PendingResult(int pending, List<DramaItem> items, ResultCallback<List<DramaItem>> callback) {
            this.pending = pending;
            this.items = items;
            this.callback = callback;
        }

        /**
         * The decrement never goes below zero, so a call after completion runs the filtering again
         * and calls the callback a second time.
         */
        public void onPartDone() {
            if (this.pending > 0) {
                this.pending -= 1;
            }

            if (this.pending == 0) {
                // With no items, the callback gets an empty list here, whereas loadDramas passes
                // null for empty input.
                if (items == null || items.size() == 0) {
                    if (callback != null) {
                        callback.onResult(new ArrayList<>());
                    }

                    return;
                }
                int size = items.size();
                for (int i = 0 ; i < size; i++) {
                    DramaItem item = items.get(i);
                    // Items that carry a nested list are kept as they are, without the field
                    // checks below.
                    if (item.list != null && item.list.size() > 0) {
                        continue;
                    }
                    if (TextUtils.isEmpty(item.src) || TextUtils.isEmpty(item.id) || TextUtils.isEmpty(item.coverImgUrl)) {
                        // Removal shifts later items left, so size and i are both decremented to
                        // revisit the same index; with three items and an invalid middle one,
                        // index 1 is removed, i returns to 1, and that slot now holds the former
                        // third item.
                        items.remove(i);
                        size -= 1;
                        i -= 1;
                        continue;
                    }

                    // tt and ks items stay only if SDK data was merged into them; within this
                    // class the flag is set only in the tt success callback.
                    if ((TextUtils.equals(item.src, "tt") || TextUtils.equals(item.src, "ks")) && !item.hasLoadSuccessFromSdk) {
                        items.remove(i);
                        size -= 1;
                        i -= 1;
                        continue;
                    }
                }
                // The callback receives the same list instance that was passed in, now filtered.
                if (callback != null) {
                    callback.onResult(items);
                }
            }
        }
    }

    /**
     * Logs under the "DramaLoader" page with no duration and the current time.
     */
    public final void reportLoaderEvent(String event, String source, Map<String, String> extra) {
        Reporter.logEventNoDuration("DramaLoader", "", 0, TimeUtils.currentTime(), event, source, extra);
    }

    /**
     * Merges DJXSdk metadata into tt items, then filters the whole list through PendingResult;
     * null or empty input calls back with null right away.
     */
    public void loadDramas(List<DramaItem> items, ResultCallback<List<DramaItem>> callback) {
        if (items == null || items.size() == 0) {
            if (callback != null) {
                callback.onResult(null);
            }

            return;
        }
        // Keyed by numeric id because the SDK response identifies dramas by numeric id; the map
        // lets each result find the item it fills.
        HashMap<Long, DramaItem> itemHashMap = new HashMap<>();
        List<Long> ttIds = new LinkedList<>();

        for (int i = 0; i < items.size(); i++) {
            DramaItem d = items.get(i);
            if (TextUtils.equals("tt", d.src) || TextUtils.equals("ks", d.src)) {
                // Ids that fail to parse as a long are skipped, so such items are neither
                // requested nor mapped, and PendingResult removes them unless they are already
                // flagged as loaded.
                Long id = Longs.tryParse(d.id);
                if (id == null) {
                    continue;
                }
                if (TextUtils.equals("tt", d.src)) {
                    ttIds.add(id);
                } else if (TextUtils.equals("ks", d.src)) {
                }

                itemHashMap.put(id, d);
            }
        }

        // At most one part is awaited, the single batched tt request; with no tt ids, pending
        // starts at 0 and onPartDone filters immediately.
        PendingResult result = new PendingResult(ttIds.size() > 0 ? 1 : 0, items, callback);
        if (!(ttIds.size() > 0)) {
            result.onPartDone();

            return;
        }

        if (ttIds.size() > 0) {
            // If the SDK has not started, no request is made and filtering runs at once, so tt
            // items without the loaded flag are removed.
            if (DJXSdk.isStartSuccess()) {
                DJXSdk.service().requestDrama(ttIds, new IDJXService.IDJXDramaCallback() {
                    @Override
                    public void onError(int i, String s) {
                        // An SDK error is reported, and the load still completes so that the
                        // callback fires.
                        reportLoaderEvent("onError", "requestDrama", ImmutableMap.of("code", "" + i, "error", "" + s));
                        result.onPartDone();
                    }

                    @Override
                    public void onSuccess(List<? extends DJXDrama> list, Map<String, Object> map) {
                        // Copies SDK fields into the matching item and marks it loaded; matched
                        // ids are removed from ttIds, so the ids left afterwards are the ones the
                        // SDK did not return.
                        for (DJXDrama d :  list) {
                            if (itemHashMap != null && itemHashMap.containsKey(d.id)) {
                                DramaItem drama = itemHashMap.get(d.id);
                                drama.title = d.title;
                                drama.introduce = d.desc;
                                drama.pos = d.index;
                                drama.coverImgUrl = d.coverImage;
                                drama.status = d.status;
                                drama.totalOfEpisodes = d.total;
                                drama.type = d.type;
                                drama.scriptName = d.scriptName;
                                drama.scriptAuthor = d.scriptAuthor;
                                drama.hasLoadSuccessFromSdk = true;
                                if (ttIds != null && ttIds.size() > 0) {
                                    ttIds.remove(d.id);
                                }
                            }
                        }
                        // Each tt id the SDK did not return is reported as missDrama with the
                        // item's fields.
                        if (ttIds != null && ttIds.size() > 0) {
                            for (Long i : ttIds) {
                                DramaItem d = itemHashMap.get(i);
                                if (d != null) {
                                    reportLoaderEvent("tt", "missDrama", d.toMap());
                                }
                            }
                        }
                        result.onPartDone();
                    }
                });
            } else {
                Logger.info("xxq", "getDramasById: tt 还没有初始化成功");
                result.onPartDone();
            }
        }
    }

    /**
     * Expects drama.id in the form contentId@subVideoId, for example "12345@678" splits into
     * "12345" and "678"; any other form returns after storing drama and playSource, without
     * opening the player.
     */
    public void playBaiduDrama(Context context, DramaItem drama, String s) {
        this.drama = drama;
        this.playSource = s;
        if (drama == null || TextUtils.isEmpty(drama.id) || !drama.id.contains("@")) {
            return;
        }
        String[] videoIds = drama.id.split("@");
        if (videoIds == null || videoIds.length != 2) {
            return;
        }
        // Progress from a previous drama is discarded and its timer stopped, so buildReportParams
        // cannot report stale per-episode values.
        if (progressByPos != null) {
            progressByPos.clear();
            progressByPos = null;
        }
        cancelTimer();
        // A saved response for this content id resumes from history; otherwise a new one is built
        // from drama fields, with current raised to episode 1 when it is zero or negative.
        CPUDramaResponse response = DramaHistoryCache.getBaiduDramaFromHistory(videoIds[0]);
        if (response == null) {
            response = new CPUDramaResponse();
            response.setTabs(new ArrayList<>());
            response.setTotal(drama.totalOfEpisodes);
            response.setContentId(videoIds[0]);
            response.setSubVideoId(videoIds[1]);
            response.setCurrent(drama.current);
            if (response.getCurrent() <= 0) {
                response.setCurrent(1);
            }
            response.setCoverImageUrl(drama.coverImgUrl);
            response.setTitle(drama.title);
            response.setRepresent(2);
        }
        Logger.info("xxq", "playBaiduDrama: 跳转前确认下 videoSubId = " + response.getDramaSubVideoId() + " 位置 = " + response.getCurrent());
        CPUManager cpuManager = new CPUManager(context);
        // scene is set before the player opens because the listener's unlock requests read it.
        this.scene = drama.scene;
        cpuManager.showDramaDetailActivity(buildRequestParams(), response, createDramaListener());
    }

    /**
     * Hands timerDisposable to addDisposable and forgets it; this runs before a new drama opens,
     * on pause, on play and on completion.
     */
    public final void cancelTimer() {
        addDisposable(timerDisposable);
        timerDisposable = null;
    }

    /**
     * Stops the timer once a listener callback has cleared player; otherwise records one progress
     * sample per tick.
     */
    private void onTimerTick(CPUDramaResponse response, Long aLong) throws Exception {
        if (player == null) {
            cancelTimer();
            return;
        }

        recordProgress(response);
    }

    /**
     * The first tick comes after one second and then one every second; the final observeOn puts
     * onTimerTick on the main thread, and trackDisposable registers the subscription with this
     * host.
     */
    public final void startProgressTimer(CPUDramaResponse response) {
        // 开始定时处理刷新
        timerDisposable = Observable.interval(1, 1, TimeUnit.SECONDS).observeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> onTimerTick(response, aLong));
        trackDisposable(timerDisposable);
    }

    /**
     * Stores the ad settings that the next preloadNextAd call uses.
     */
    public final void applyUnlockMessage(DramaUnlockMessage message) {
        this.preloadAd = message.preloadAd;
        this.preloadAdType = message.preloadAdType;
    }

    /**
     * Type 0 preloads a reward ad, a specific one when preloadAd is set; other types preload a
     * dialog ad only when preloadAd is set and otherwise do nothing.
     */
    public final void preloadNextAd() {
        if (this.preloadAdType == 0) {
            if (TextUtils.isEmpty(this.preloadAd)) {
                RewardAdManager.preload(EventTracker.getInstance().getCurrentActivity());
            } else {
                RewardAdManager.preloadAd(EventTracker.getInstance().getCurrentActivity(), preloadAd);
            }
        } else {
            if (!TextUtils.isEmpty(this.preloadAd)) {
                DialogAdManager.preload(EventTracker.getInstance().getCurrentActivity(), preloadAd);
            }
        }
    }

    /**
     * Removes the disposable from this host through DisposableUtils.remove; cancelTimer stops the
     * timer this way.
     */
    public void addDisposable(Disposable disposable) {
        DisposableUtils.remove(this, disposable);
    }

    @Override
    public CompositeDisposable getCompositeDisposable() {
        // Created on first request, so the host always returns a non-null composite.
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }

        return compositeDisposable;
    }

    public void trackDisposable(Disposable disposable) {
        DisposableUtils.add(this, disposable);
    }

    public CompositeDisposable compositeDisposable;
    public Disposable timerDisposable;
    /**
     * Set by bindPlayerFromActivity; while it is null no progress is recorded, and a running timer
     * stops on its next tick.
     */
    public com.baidu.mobads.cpu.internal.j.a_2 player;
    /**
     * Maps episode number to "duration@progress" in whole seconds; recordProgress writes it and
     * buildReportParams reads it.
     */
    public HashMap<Integer, String> progressByPos;
    /**
     * Episodes that have already triggered an ad preload, so each episode triggers at most one
     * until the set is cleared on play or completion.
     */
    public HashSet<Integer> adShownPositions;

    /**
     * Returns null when response or drama is missing, and callers pass that null on as the
     * report's extra map.
     */
    public final Map<String,String> buildReportParams(CPUDramaResponse response) {
        if (response == null || drama == null) {
            return null;
        }
        Map<String,String> params = new HashMap<>();
        params.put("id", drama.id);
        params.put("title", drama.title);
        params.put("pos", "" + response.getCurrent());
        params.put("src", drama.src);
        params.put("scene", drama.scene);
        params.put("total", "" + response.getTotal());
        params.put("refer", drama.scene);

        // A stored "90@62" splits into duration 90 and progress 62; a value without "@" adds
        // neither key.
        if (progressByPos != null) {
            if (progressByPos.containsKey(response.getCurrent())) {
                String p = progressByPos.get(response.getCurrent());
                if (!TextUtils.isEmpty(p) && p.contains("@")) {
                    String[] pp = p.split("@");
                    params.put("progress", pp[1]);
                    params.put("duration", pp[0]);
                }
            }
        }

        return params;
    }

    public void reportPlayerEvent(String event, String source, Map<String, String> extra) {
        Reporter.logEventNoDuration("BaiduDramaPlayerActivity", "", 0, TimeUtils.currentTime(), event, source, extra);
    }

    /**
     * Works only when the current activity is a CPUDramaCommonActivity: it reads mDramaActivity by
     * reflection, takes the holder at the first visible RecyclerView position and, if that holder
     * is a k_2, stores its c field as player, then calls simulateTouch on player.i at 0,0.
     */
    public final void bindPlayerFromActivity() {
        // 通过反射取出短剧页当前可见条目的播放器
        Activity activity = EventTracker.getInstance().getCurrentActivity();
        if (activity instanceof CPUDramaCommonActivity) {
            try {
                d_2 dramaActivity = (d_2) ReflectUtils.on(activity).field("mDramaActivity").get();
                if (dramaActivity != null) {
                    RecyclerView rv = dramaActivity.m.k;
                    if (rv != null && rv.getLayoutManager() instanceof LinearLayoutManager) {
                        LinearLayoutManager manager = (LinearLayoutManager) rv.getLayoutManager();
                        int currentPosition = manager.findFirstVisibleItemPosition();
                        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(currentPosition);
                        if (holder != null && holder instanceof k_2) {
                            k_2 shortVideoHolder = (k_2) holder;
                            player = shortVideoHolder.c;
                            if (player != null) {
                                ViewUtils.simulateTouch(player.i, 0, 0);
                            }
                        }
                    }
                }
            } catch (ReflectUtils.ReflectException exception) {
            }
        }
    }

    /**
     * Samples need player, its a_5 field and response to be non-null; millisecond values from the
     * player are divided by 1000 with integer truncation.
     */
    public final void recordProgress(CPUDramaResponse response) {
        if (player != null  && player.a_5 != null && response != null) {
            if (progressByPos == null) {
                progressByPos = new HashMap<>();
            }
            Integer pos = response.getCurrent();
            int duration = player.getDuration() / 1000;
            int progress = player.getCurrentPosition() / 1000;
            progressByPos.put(pos, duration + "@" + progress);
            if (adShownPositions == null) {
                adShownPositions = new HashSet<>();
            }
            // 每集剩余不超过 30 秒时预加载一次广告
            if (!(duration - progress > 30) && !adShownPositions.contains(pos)) {
                preloadNextAd();
                adShownPositions.add(pos);
            }
        }
    }

    /**
     * Lets every episode trigger a preload again.
     */
    public final void clearAdShown() {
        if (adShownPositions != null) {
            adShownPositions.clear();
        }
    }

    /**
     * Marks the episode as liked in DramaLikeStore before sending the request; both network
     * callbacks do nothing.
     */
    public final void reportLike(String src, String like) {
        if (drama == null) {
            return;
        }
        Logger.info("xxq", "onLike: position = " + like);
        DramaLikeStore.setLiked(src, like, true);
        ApiClient.getInstance().create(ReadTimerBackend.class).like("baidu", src, like, drama.title).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {

            }
        });
    }

    /**
     * Logs before the null check, then clears the local like and sends the unlike request; both
     * network callbacks do nothing.
     */
    public final void reportUnlike(String src, String like) {
        Logger.info("xxq", "onUnlike: position = " + like);
        if (drama == null) {
            return;
        }
        DramaLikeStore.setLiked(src, like, false);
        ApiClient.getInstance().create(ReadTimerBackend.class).unLike("baidu", src, like, drama.title).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {

            }
        });
    }

    /**
     * The listener given to showDramaDetailActivity; its callbacks drive the timer, progress
     * samples, reports, likes and unlocks through this controller's fields.
     */
    public final CPUDramaListener createDramaListener() {
        return new CPUDramaListener() {
            @Override
            public void showRewardAd(CPUDramaResponse response,  CPUDramaRewardCallback callback) {

            }

            @Override
            public void showRewardAdDialog(CPUDramaResponse response, DialogCallBack callBack) {
                // Returns without calling callBack when the current activity is not the drama
                // activity or when the cover view or drama is missing.
                if (!(EventTracker.getInstance().getCurrentActivity() instanceof CPUDramaCommonActivity)) {
                    return;
                }
                CPUDramaCommonActivity activity = (CPUDramaCommonActivity) EventTracker.getInstance().getCurrentActivity();
                RewardMainCoverView rewardView = activity.findViewById(R.id.reward_main_cover_view);
                if (drama == null || rewardView == null) {
                    return;
                }

                // The unlock request carries the episode number as a string, the trimmed title,
                // the cover image, the fixed source "baidu" and the launch scene as refer.
                ReadTimerBackend.UnlockDramaReq unlockDramaReq = new ReadTimerBackend.UnlockDramaReq();
                unlockDramaReq.dramaId = drama.id;
                unlockDramaReq.dramaPos = "" + response.getCurrent();
                unlockDramaReq.name = response.getDramaTitle();
                if (!TextUtils.isEmpty(unlockDramaReq.name)) {
                    // A title such as X第3集 is cut at its last 第, which leaves X; a title ending in
                    // 集 without any 第 keeps its full text.
                    if (unlockDramaReq.name.endsWith("集")) {
                        int index = unlockDramaReq.name.lastIndexOf("第");
                        if (index >= 0) {
                            unlockDramaReq.name = unlockDramaReq.name.substring(0, index);
                        }
                    }
                }
                unlockDramaReq.image = response.getDramaCoverImage();
                unlockDramaReq.dramaSrc = "baidu";
                unlockDramaReq.refer = scene;
                // The first lambda receives the unlock message with the next ad settings; the
                // second receives the unlock outcome.
                rewardView.requestUnlockDrama(unlockDramaReq, message -> {
                    onUnlockMessage(message);
                }, unlockResult -> {
                    onDialogResult(callBack, unlockResult);
                });
            }

            private void onUnlockMessage(DramaUnlockMessage message) {
                applyUnlockMessage(message);
            }

            // true tells the SDK the ad completed and false that it was dismissed; a null callBack
            // is ignored.
            private void onDialogResult(DialogCallBack callBack, Boolean unlockResult) {
                if (callBack != null) {
                    Logger.info("xxq", "showRewardAdDialog: unlock = " + unlockResult);
                    if (unlockResult) {
                        callBack.onAdComplete();
                    } else {
                        callBack.onDismiss();
                    }
                }
            }

            @Override
            public CPUDramaResponse handleVideoContinuation(CPUDramaResponse cpuDramaResponse) {
               // Every continuation request gets null back.
               return null;
            }

            @Override
            public void onADExposed(CPUAdType cpuAdType) {
            }

            /**
             * 广告曝光失败回调
             *
             * @param cpuAdType 广告类型
             */
            @Override
            public void onADExposureFailed(CPUAdType cpuAdType) {

            }

            /**
             * 广告点击事件回调
             *
             * @param cpuAdType 广告类型
             */
            @Override
            public void onAdClick(CPUAdType cpuAdType) {

            }

            /**
             * 内容加载失败回调。
             *
             * @param i 错误码
             * @param s 错误提示
             */
            @Override
            public void onContentFailed(int i, String s) {
                // The error code and message go into the player report under the keys i and s.
                HashMap<String, String> extra = new HashMap<>();
                extra.put("i", "" + i);
                extra.put("s", s);
                reportPlayerEvent("onContentFailed", "drama", extra);
                Logger.info("xxq", "百度短剧 onContentFailed: i = " + i + " s = " + s);
            }

            @Override
            public void onContentLoaded() {
            }

            @Override
            public void onDramaTabListLoaded() {
            }

            @Override
            public void onFragmentShow() {
            }

            @Override
            public void onVideCompletion(CPUDramaResponse response) {
                // stopplay is reported with the last recorded progress before any state is
                // cleared; with no drama the extra map is null and the method then returns.
                reportPlayerEvent("stopplay", "drama", buildReportParams(response));
                if (drama == null) {
                    return;
                }
                // Notifies the backend of the finished episode; both success and failure flush
                // logs and run AdReportHelper on the current activity.
                ApiClient.getInstance().create(ReadTimerBackend.class).dramaVideoCompleted(drama.src, drama.id, response.getCurrent(), response.getTotal(), drama.title, drama.classifyId, "player", drama.scene).enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        Reporter.flushLogs();
                        AdReportHelper.report(EventTracker.getInstance().getCurrentActivity());
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        Reporter.flushLogs();
                        AdReportHelper.report(EventTracker.getInstance().getCurrentActivity());
                    }
                });

                // Clearing player, the timer and the ad markers lets the next episode start from a
                // clean state.
                player = null;
                cancelTimer();
                clearAdShown();
            }

            @Override
            public void onVideoCollect(CPUDramaResponse response) {
                if (response == null || drama == null) {
                    return;
                }
                // Collect acts as a toggle keyed by drama id and episode number, reading the
                // current like state from DramaLikeStore.
                if (DramaLikeStore.isLiked(drama.id,  "" + response.getCurrent())) {
                    reportUnlike(drama.id, "" + response.getCurrent());
                } else {
                    reportLike(drama.id, "" + response.getCurrent());
                }
            }

            @Override
            public void onVideoContinue(CPUDramaResponse response) {
                // Rebinds the visible player without clearing ad markers, so an episode that has
                // already triggered a preload does not trigger another after resuming.
                bindPlayerFromActivity();
                if (player != null) {
                    startProgressTimer(response);
                }
            }

            @Override
            public void onVideoPause(CPUDramaResponse response) {
                // 暂停后不要记录
                cancelTimer();
                // Clearing player means a tick that is already queued stops rather than records.
                player = null;
            }

            @Override
            public void onVideoPlay(CPUDramaResponse response) {
                // The timer is stopped and player cleared before rebinding, so a failed bind
                // leaves no timer running on the old player.
                cancelTimer();
                clearAdShown();
                player = null;
                bindPlayerFromActivity();
                if (player != null) {
                    startProgressTimer(response);
                }
                // A view report is sent and the response is saved to history, so a later
                // playBaiduDrama for the same content id resumes from it.
                if (response != null) {
                    reportPlayerEvent("view", "drama", buildReportParams(response));
                    DramaHistoryCache.saveBaiduDramaHistory(response);
                }
            }

        };
    }
}
