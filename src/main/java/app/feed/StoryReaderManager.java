/*
 * Connects the reader SDK's story reader to this app's reward-ad unlocking, ad slots, event
 * logging and backend reporting. createReaderConfig builds a NovReaderConfig whose listener,
 * locker interceptor and unlock listener all share one set of fields on the singleton. On entering
 * a story, onEnter fills chapterUnlockState with the lockable chapters from the stored
 * StoryConfigModel and the persisted unlock records. The interceptor and page callbacks then read
 * that map, and onUnlockEnd marks a chapter unlocked, persists it to MMKV and reports it through
 * RewardMainCoverView. Because this state is reset on each onEnter, only one reader session is
 * tracked at a time.
 */
package app.feed;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.nov.api.NovRewardAdResult;
import com.bytedance.sdk.nov.api.iface.INovBannerAdProvider;
import com.bytedance.sdk.nov.api.iface.INovLockerInterceptor;
import com.bytedance.sdk.nov.api.iface.INovMiddleLineAdProvider;
import com.bytedance.sdk.nov.api.iface.INovMiddlePageAdProvider;
import com.bytedance.sdk.nov.api.iface.INovReaderListener;
import com.bytedance.sdk.nov.api.iface.INovUnlockListener;
import com.bytedance.sdk.nov.api.model.NovPage;
import com.bytedance.sdk.nov.api.model.NovStory;
import com.bytedance.sdk.nov.api.params.NovReaderConfig;
import com.bytedance.sdk.nov.api.widget.AbsNovBannerView;
import com.bytedance.sdk.nov.api.widget.AbsNovLineView;
import com.bytedance.sdk.nov.api.widget.AbsNovLockerView;
import com.bytedance.sdk.nov.api.widget.AbsNovMenuDialogView;
import com.bytedance.sdk.nov.api.widget.AbsNovPageView;
import com.bytedance.sdk.nov.core.reader.NovReaderActivity;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obbevel.mygold.Application;
import com.obbevel.mygold.RewardMainCoverView;
import com.obbevel.mygold.ad.RewardAdCallbacks;
import com.obbevel.mygold.ad.RewardAdManager;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.ReadTimerBackend;
import com.obbevel.mygold.service.TasksServiceBackend;
import com.obbevel.mygold.story.MiddlePageAdView;
import com.obbevel.mygold.story.NovBannerView;
import com.obbevel.mygold.story.NovLineView;
import com.obbevel.mygold.story.NovReaderActivityEvent;
import com.obbevel.mygold.story.NovelLockView;
import com.obbevel.mygold.story.StoryConfigModel;
import com.obbevel.mygold.story.StoryDialogView;
import com.obbevel.mygold.utils.AdCacheProvider;
import com.obbevel.mygold.utils.ActivityTracker;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.AppInfoUtils;
import com.obbevel.mygold.utils.EventTracker;
import com.obbevel.mygold.utils.EventTracker2;
import com.obbevel.mygold.utils.Logger;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.spdq.R;
import com.tencent.mmkv.MMKV;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import executor.BackgroundExecutor;

public class StoryReaderManager implements AdCacheProvider {
    /**
     * Entry source passed into createReaderConfig; it is copied into every unlock request and
     * completion report made during the session.
     */
    private String referrer;
    /**
     * Toast shown while a reward ad is in progress. A non-null value also tells onShowCustomAd
     * that an ad is already in flight, so the ad callbacks and createReaderConfig clear it to
     * null.
     */
    private Toast toast;

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a half-built
     * instance.
     */
    private static volatile StoryReaderManager instance;
    /**
     * Story id -> set of unlocked chapter ids, persisted as JSON under "novel_has_unlock". It
     * stays null until loadUnlockRecords finds stored data or onUnlockEnd records a first unlock.
     */
    private HashMap<String, HashSet<String>> unlockedChapters;

    /**
     * One banner view shared by the banner provider across calls; onExit releases it and clears
     * the field so the next story gets a fresh one.
     */
    private NovBannerView bannerView;
    /**
     * Lock view most recently built by the locker provider; onEnter updates its config, page
     * changes start and stop its countdown, and onExit clears it.
     */
    private NovelLockView lockView;

    // 章节号 -> 是否已解锁
    private LinkedHashMap<String, Boolean> chapterUnlockState = new LinkedHashMap<>();
    /**
     * Number of page selections since the last onEnter; triggerRewardUnlock does nothing until
     * this reaches 2.
     */
    private int pageSelectCount = 0;
    /**
     * Page index and chapter id of the previous selection, compared against the new page in
     * onPageSelected; -1 means no page has been selected since onEnter, so any real chapter counts
     * as moving forward.
     */
    private int currentPageIndex = -1;
    private int currentChapterId = -1;

    /**
     * Lazily creates the single shared instance; the second null check inside the lock stops two
     * threads that both passed the first check from each creating one.
     */
    public static StoryReaderManager getInstance() {
        if (instance == null) {
            synchronized (StoryReaderManager.class) {
                if (instance == null) {
                    instance = new StoryReaderManager();
                }
            }
        }
        return instance;
    }

    /**
     * 创建自定义锁视图
     */
    private AbsNovLockerView createLockerView(StoryConfigModel model) {
        // Kept in a field because the page callbacks and onExit drive this view's countdown after
        // the SDK has taken it.
        lockView = new NovelLockView(getCurrentActivity());
        lockView.setLockConfig(model);
        return lockView;
    }

    /**
     * 创建自定义菜单弹窗视图
     */
    private AbsNovMenuDialogView createMenuDialogView() {
        return new StoryDialogView(getCurrentActivity());
    }

    /**
     * Fades the reward cover in or out, but only when the current activity is the reader and its
     * layout contains the cover view; otherwise it does nothing.
     */
    public void setCoverVisible(boolean visible) {
        Activity activity = EventTracker.getInstance().getCurrentActivity();
        if (activity instanceof NovReaderActivity) {
            RewardMainCoverView coverView = activity.findViewById(R.id.reward_main_cover_view);
            if (coverView == null) {
                return;
            }
            coverView.fadeVisibility(visible);
        }
    }

    /**
     * Success callback for the cover: when autoHide is true and rewardViewStyle is 0, the cover
     * hides 3000 ms later on the main thread; any other combination leaves it showing.
     */
    private void scheduleCoverHide(Boolean autoHide) {
        if (autoHide && AppServer.getConfig(Application.get()).rewardViewStyle == 0) {
            BackgroundExecutor.getMainHandler().postDelayed(() -> hideCoverDelayed(), 3000);
        }
    }

    private void hideCoverDelayed() {
        setCoverVisible(false);
    }

    /**
     * Sends an unlock request through the cover view on the reader screen and registers
     * scheduleCoverHide to run when that request succeeds. Nothing is sent if the reader is not in
     * front or has no cover view.
     */
    private void showRewardCover(ReadTimerBackend.UnlockDramaReq req) {
        Activity activity = EventTracker.getInstance().getCurrentActivity();
        if (activity instanceof NovReaderActivity) {
            RewardMainCoverView coverView = activity.findViewById(R.id.reward_main_cover_view);
            if (coverView == null) {
                return;
            }
            coverView.setSuccessCallback(this::scheduleCoverHide);
            coverView.unlockDramaSilently(req);
        }
    }

    /**
     * 创建阅读器配置。
     */
    public NovReaderConfig createReaderConfig(String referrer) {
        // Reads persisted unlock records before any listener below consults unlockedChapters.
        loadUnlockRecords();
        // Cancelling the toast and clearing the field resets the in-flight guard used by
        // onShowCustomAd, so a new session can always start an ad.
        if (toast != null) {
            toast.cancel();
        }
        toast = null;
        this.referrer = referrer;
        // 1. 创建阅读器配置
        NovReaderConfig config = new NovReaderConfig();

        // ✅ 设置激励广告控制模式为自定义模式
        config.setRewardAdMode(NovReaderConfig.NovRewardAdMode.MODE_CUSTOM);

        // ✅ 设置自定义锁视图提供器。
        StoryConfigModel model = readStoredStoryConfig();
        // The model is read once here and captured by the lambda, so locker views built later in
        // this config use this snapshot until onEnter pushes a newer one.
        config.setCustomLockerViewProvider(() -> createLockerView(model));

        // 设置阅读器监听器
        config.setReaderListener(new INovReaderListener() {
            // Resets all session state and rebuilds chapterUnlockState for the story being opened.
            // Example: unlockStartPosition 3, unlockInterval 2 and 10 chapters give keys "3", "6"
            // and "9", each true only if that story's stored set holds the chapter.
            @Override
            public void onEnter(@NonNull Map<String, ?> extraInfo) {
                ActivityTracker.track(StoryReaderManager.this);
                // The request is asynchronous, so any new config it saves is only seen by later
                // readStoredStoryConfig calls, not by the read a few lines below.
                fetchStoryConfig();
                Logger.info("xxq", "onEnter: ");
                // Cleared rather than replaced, so that the interceptor and callbacks that hold a
                // reference through this instance keep working on the same map.
                if (chapterUnlockState != null) {
                    chapterUnlockState.clear();
                } else
                    chapterUnlockState = new LinkedHashMap<>();

                pageSelectCount = 0;
                currentPageIndex = -1;
                currentChapterId = -1;

                logEvent("story_Detail", "onEnter", buildEventParams(extraInfo));

                try {
                    if (extraInfo != null && extraInfo.containsKey("storyInfo")) {
                        NovStory story = (NovStory) extraInfo.get("storyInfo");
                        StoryConfigModel model = readStoredStoryConfig();

                        if (lockView != null) {
                            lockView.setLockConfig(model);
                        }

                        // A start position of 0 or less falls back to chapter 1.
                        int p = model.unlockStartPosition > 0 ? model.unlockStartPosition : 1;

                        // With no story there is nothing to lock, so the map is left empty and the
                        // interceptor locks nothing.
                        if (story == null) return;

                        HashSet<String> chapter = null;
                        if (unlockedChapters != null && unlockedChapters.containsKey(story.getId() + "")) {
                            chapter = unlockedChapters.get(story.getId() + "");
                        }
                        // Keys are chapter numbers as strings in ascending order;
                        // onChapterSelected relies on this LinkedHashMap order to find the
                        // earliest locked chapter.
                        while (p <= story.getTotal()) {
                            if (chapter == null) {
                                chapterUnlockState.put(p + "", false);
                            } else {
                                chapterUnlockState.put(p + "", chapter.contains(p + ""));
                            }

                            // Steps over unlockInterval free chapters between locks; an interval
                            // of 0 makes every chapter from the start position lockable.
                            p += model.unlockInterval + 1;
                        }
                        Logger.info("xxq", "onEnter: ");
                    }
                } catch (Exception e) {

                }
            }

            // Stops the lock countdown and releases the banner, nulling both so that stale views
            // are not touched after the reader closes.
            @Override
            public void onExit(@NonNull Map<String, ?> extraInfo) {
                ActivityTracker.track(StoryReaderManager.this);
                logEvent("story_Detail", "onExit", buildEventParams(extraInfo));
                if (lockView != null) {
                    lockView.stopCountdown();
                    lockView = null;
                }
                if (bannerView != null) {
                    bannerView.release();
                    bannerView = null;
                }
            }

            // Works out the direction of travel from the previous chapter and page, starts or
            // stops the lock countdown, shows or hides the cover when rewardViewStyle is 1,
            // handles the last page of a chapter and may fire a silent reward unlock.
            @Override
            public void onPageSelected(@NonNull Map<String, ?> extraInfo) {
                // Counted before any checks, so selections that fail the checks below still count
                // toward the two-selection threshold in triggerRewardUnlock.
                pageSelectCount++;
                Logger.info("xxq", "onPageSelected: " + extraInfo.toString());
                try {
                    if (chapterUnlockState != null && extraInfo.containsKey("pageInfo")) {
                        NovStory story = null;

                        if (extraInfo.containsKey("storyInfo"))
                            story = (NovStory) extraInfo.get("storyInfo");

                        // Chapter ids arrive as strings but are parsed to ints so chapters can be
                        // compared by number.
                        NovPage page = (NovPage) extraInfo.get("pageInfo");
                        if (page != null) {
                            try {
                                int pageIndex = page.getPageIndex();
                                // If the id is not numeric, the direction logic and the update of
                                // the current position are skipped for this page.
                                int newChapterId = Integer.parseInt(page.getChapterId());

                                // 上滑
                                if (currentChapterId < newChapterId) {
                                    // 只有明确记录为未解锁的章节才需要解锁
                                    boolean isUnLock = !Boolean.FALSE.equals(chapterUnlockState.get(newChapterId + ""));
                                    // Only a chapter stored as false counts as locked; chapters
                                    // absent from the map count as unlocked.
                                    if (!isUnLock) {
                                        // The countdown only starts on the chapter's first page,
                                        // the one the interceptor locks.
                                        if (pageIndex == 0) {
                                            Logger.info("xxq", "onPageSelected: 需要显示解锁");
                                            if (lockView != null) {
                                                if (AppServer.getConfig(Application.get()).rewardViewStyle == 1) {
                                                    setCoverVisible(true);
                                                }
                                                lockView.startCountdown();
                                            }
                                        }
                                    }
                                } else if (currentChapterId == newChapterId) {
                                    // Same chapter and a higher page: -1 marks the first selection
                                    // after entering, otherwise this is a normal forward swipe
                                    // that hides the cover for style 1.
                                    if (currentPageIndex < pageIndex) {
                                        if (currentPageIndex == -1) {
                                            Logger.info("xxq", "onPageSelected: 刚进入故事详情");
                                        } else {
                                            Logger.info("xxq", "onPageSelected: 正常滑动");
                                            if (AppServer.getConfig(Application.get()).rewardViewStyle == 1) {
                                                setCoverVisible(false);
                                            }
                                        }
                                    } else if (currentPageIndex == pageIndex) {
                                        Logger.info("xxq", "onPageSelected: 没有变动");
                                    } else {
                                        // Moving back a page stops the countdown so it cannot run
                                        // out while the user is away from the locked page.
                                        Logger.info("xxq", "onPageSelected: 倒退了页数");
                                        if (lockView != null) {
                                            lockView.stopCountdown();
                                        }
                                    }
                                } else {
                                    // Any move to a lower chapter id hides the cover for style 1
                                    // and stops the countdown.
                                    Logger.info("xxq", "onPageSelected: 倒退了章节");
                                    if (AppServer.getConfig(Application.get()).rewardViewStyle == 1) {
                                        setCoverVisible(false);
                                    }
                                    if (lockView != null) {
                                        lockView.stopCountdown();
                                    }
                                }
                                Logger.info("xxq", "onPageSelected: last currentChapterId = " + currentChapterId + " newChapterId = " + newChapterId);
                                Logger.info("xxq", "onPageSelected: last = " + currentPageIndex + " newPage = " + pageIndex);
                                // Saved only after the comparisons so that the next call compares
                                // against this page.
                                currentPageIndex = pageIndex;
                                currentChapterId = newChapterId;
                            } catch (NumberFormatException ignored) {
                            }
                        }

                        // Unboxes the pageCount extra; if that key is missing, the surrounding
                        // catch ends the handler before triggerRewardUnlock and the rest of this
                        // block run.
                        int pageCount = (int) extraInfo.get("pageCount");

                        if (page != null) {
                            // Last page of the chapter: with pageCount 5, page index 4 matches.
                            // This preloads a reward ad and reports the chapter as completed.
                            if (pageCount == page.getPageIndex() + 1) {
                                Logger.info("xxq", "onPageSelected: 最后一页，预加载广告");
                                RewardAdManager.preload(getCurrentActivity());
                                if (story != null) reportCompletion(story, page);
                            }
                        }

                        // 触发激励解锁
                        triggerRewardUnlock(story, page);
                    }
                } catch (Exception e) {
                }

                // Logged even when the block above exited early.
                logEvent("story_Detail", "onPageSelected", buildEventParams(extraInfo));
            }

            // Returns null for chapters not tracked in chapterUnlockState. Otherwise it returns
            // whether the chosen chapter is unlocked, paired with the first locked chapter in map
            // order. Example: {3:true, 6:false, 9:false} and chapter "9" give (false, "6"); with
            // no locked chapters the second value is "".
            @Nullable
            @Override
            public Pair<Boolean, String> onChapterSelected(@NonNull Map<String, ?> extraInfo) {
                if (extraInfo.containsKey("chapterId")) {
                    String chapterId = (String) extraInfo.get("chapterId");
                    if (chapterUnlockState == null || !chapterUnlockState.containsKey(chapterId)) {
                        return null;
                    }
                    boolean isUnLock = chapterUnlockState.get(chapterId);
                    Logger.info("xxq", "onChapterSelected: isUnLock = " + isUnLock);

                    // An empty string stays as the jump target when every tracked chapter is
                    // unlocked.
                    String jumpChapterId = "";
                    for (Map.Entry<String, Boolean> entry : chapterUnlockState.entrySet()) {
                        if (!entry.getValue()) {
                            jumpChapterId = entry.getKey();
                            break;
                        }
                    }
                    Pair<Boolean, String> pair;
                    if (isUnLock) {
                        pair = new Pair<>(true, jumpChapterId);
                        logEvent("story_Detail", "onChapterSelected", ImmutableMap.of("isJump", true + "", "jumpChapterId", jumpChapterId));
                    } else {
                        pair = new Pair<>(false, jumpChapterId);
                        logEvent("story_Detail", "onChapterSelected", ImmutableMap.of("isJump", false + "", "jumpChapterId", jumpChapterId));
                    }
                    return pair;
                }
                return null;
            }

            // The ad is preloaded before the null check, so it runs even when there is nothing to
            // log.
            @Override
            public void onBookEnd(@NonNull Map<String, ?> extraInfo) {
                RewardAdManager.preload(getCurrentActivity());
                if (extraInfo == null) return;
                logEvent("story_Detail", "onBookEnd", buildEventParams(extraInfo));
            }

            // Closes the reader straight away rather than handing the back press to the SDK's
            // callback.
            @Override
            public void onBackPressed(@NonNull Activity activity, @NonNull NovStory story, @NonNull INovBackCallback callback) {
                activity.finish();
                logEvent("story_Detail", "onBackPressed", null);
            }

            @Override
            public boolean isDelegateBackPressed() {
                return false;
            }
        });

        // 3. 设置自定义菜单弹窗提供器
        config.setCustomMenuDialogViewProvider(this::createMenuDialogView);

        // One config snapshot decides which of the three ad slots are installed; a slot whose code
        // is empty is never added.
        var appConfig = AppServer.getConfig(Application.get());
        // Strings.nullToEmpty is needed because ImmutableMap rejects null values.
        logEvent("story_Detail", "addAd", ImmutableMap.of("storyBannerCode", Strings.nullToEmpty(appConfig.storyBannerCode),
            "storyInsertAdCode", Strings.nullToEmpty(appConfig.storyInsertAdCode),
            "storyMiddlePageCode", Strings.nullToEmpty(appConfig.storyMiddlePageCode)));
        // 4. 设置中间页广告
        if (!TextUtils.isEmpty(appConfig.storyMiddlePageCode)) {
            // A new middle-page view is built on each call, and the SDK places one every
            // storyMiddlePageInterval pages.
            config.setMiddlePageAdProvider(new INovMiddlePageAdProvider() {
                @Nullable
                @Override
                public AbsNovPageView getView() {
                    return new MiddlePageAdView(getCurrentActivity());
                }

                @Override
                public int getPageInterval() {
                    return appConfig.storyMiddlePageInterval;
                }
            });
        }

        // 5. 底部广告
        if (!TextUtils.isEmpty(appConfig.storyBannerCode)) {
            config.setBannerViewAdProvider(new INovBannerAdProvider() {
                @Nullable
                @Override
                public AbsNovBannerView getView() {
                    // Reuses the single banner so that pause and resume from the unlock listener
                    // and activity events reach the view that is on screen.
                    if (bannerView == null) {
                        bannerView = new NovBannerView(getCurrentActivity());
                    }
                    return bannerView;
                }
            });
        }

        // 6. 中间插入文本广告
        if (!TextUtils.isEmpty(appConfig.storyInsertAdCode)) {
            config.setMiddleLineAdProvider(new INovMiddleLineAdProvider() {
                @Nullable
                @Override
                public AbsNovLineView getView() {
                    return new NovLineView(getCurrentActivity());
                }

                // The same interval is returned for every position, so inline ads are evenly
                // spaced after storyInsertLineNumber.
                @Nullable
                @Override
                public Integer getInsertInterval(int position) {
                    return appConfig.storyInsertAdInterval;
                }

                @Override
                public int getStartLineNumber() {
                    return appConfig.storyInsertLineNumber;
                }
            });
        }

        // 7. 锁拦截器：未解锁章节的首页需要锁定
        config.setLockerInterceptor(new INovLockerInterceptor() {
            // Locks a page only when its chapter is tracked, stored as false, and the page is the
            // first one in that chapter; untracked chapters and later pages always pass.
            @Override
            public boolean onInterceptPage(@NonNull NovPage novPage) {
                String chapterId = novPage.getChapterId();

                boolean isNeedLock = false;
                if (chapterUnlockState.containsKey(chapterId)) {
                    isNeedLock = !chapterUnlockState.get(novPage.getChapterId()) && novPage.getPageIndex() == 0;
                }

                Logger.info("xxq", "onInterceptPage: 是否有锁 = " + isNeedLock + " " + novPage.toString());
                return isNeedLock;
            }
        });

        // 8. 解锁监听器
        config.setUnlockListener(new INovUnlockListener() {
            // If a toast is already set, an ad is in progress, so this call only swaps in a
            // loading toast and returns without starting a second ad. Otherwise it shows the
            // prompt, starts the reward ad, and on the first call ever sets a persisted flag that
            // initialises StoryAdCache.
            @Override
            public void onShowCustomAd(@NonNull CustomAdCallback callback) {
                logEvent("story_Detail", "onShowCustomAd", null);
                Logger.info("xxq", "onShowCustomAd: ");
                if (toast != null) {
                    toast.cancel();
                    toast = RewardAdManager.createToastWithText(getCurrentActivity(), "广告加载中...");
                    return;
                } else {
                    toast = RewardAdManager.createToastWithText(getCurrentActivity(), "看完广告解锁小说");
                    RewardAdManager.show(getCurrentActivity(), "novel", new RewardAdCallbacks.RewardAdListener() {
                        // A skipped ad grants nothing. A failed load still calls onRewardVerify
                        // with success, so the reader unlocks the chapter even though no ad was
                        // watched.
                        @Override
                        public void onCancel(boolean skip) {
                            if (toast != null) {
                                toast.cancel();
                            }
                            toast = null;

                            if (skip) {
                                ToastUtils.showToast(getCurrentActivity(), "跳过广告无法获得奖励");
                            } else {
                                Logger.info("xxq", "onCancel: 加载广告失败，请稍候再试");
                                ToastUtils.showToast(getCurrentActivity(), "加载广告失败，请稍候再试");
                                if (callback != null) {
                                    NovRewardAdResult result = new NovRewardAdResult(true, null);
                                    callback.onRewardVerify(result);
                                }
                            }
                        }

                        // Stores the reward payload for the next unlock request before verifying,
                        // so onUnlockEnd can attach it.
                        @Override
                        public void onReward(String s) {
                            if (AppServer.getConfig(Application.get()).rewardViewStyle == 0) {
                                setCoverVisible(true);
                            }
                            pendingAd = s;
                            if (callback != null) {
                                NovRewardAdResult result = new NovRewardAdResult(true, null);
                                callback.onRewardVerify(result);
                            }
                        }

                        // Clearing the toast reopens the guard in onShowCustomAd for the next
                        // unlock.
                        @Override
                        public void onDismiss() {
                            if (toast != null) {
                                toast.cancel();
                            }
                            toast = null;
                        }

                        // Forwards the eCPM to the SDK callback when an ad appears.
                        @Override
                        public void onShow(String ecpm) {
                            Logger.info("xxq", "onShow: ecpm = " + ecpm);
                            if (callback != null) {
                                callback.onShow(ecpm);
                            }
                        }
                    });
                }

                // The flag is stored in multi-process MMKV, so this block runs once per install,
                // not once per session.
                if (!MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).decodeBool("story_detail_show_reward", false)) {
                    MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).encode("story_detail_show_reward", true);
                    var unlockConfig = AppServer.getConfig(Application.get());
                    if (unlockConfig == null) {
                        return;
                    }
                    // The ad cache is initialised only when the middle-page or inline ad slot is
                    // configured.
                    if (!TextUtils.isEmpty(unlockConfig.storyMiddlePageCode) || !TextUtils.isEmpty(unlockConfig.storyInsertAdCode)) {
                        StoryAdCache.getInstance().initialize();
                    }
                }
            }

            // Pauses the countdown and the banner while the unlock ad runs; onUnlockEnd resumes
            // the banner.
            @Override
            public void onUnlockStart(@NonNull NovStory novStory, @NonNull NovPage novPage) {
                Logger.info("xxq", "onUnlockStart: novPage = " + novPage.toString());
                HashMap<String, String> params = StoryUtil.storyToMap(novStory);
                params.put("chapterId", novPage.getChapterId() + "");
                params.put("pageIndex", novPage.getPageIndex() + "");
                logEvent("story_Detail", "onUnlockStart", params);
                if (lockView != null) lockView.stopCountdown();
                if (bannerView != null) {
                    bannerView.pause();
                }
            }

            // On success this reports the unlock, marks the chapter unlocked for this session and
            // persists it for future sessions. The banner resumes whether or not the unlock
            // succeeded.
            @Override
            public void onUnlockEnd(boolean success, @Nullable INovUnlockListener.UnlockErrorStatus errorStatus, @Nullable NovStory novStory, @Nullable NovPage novPage) {
                Logger.info("xxq", "onUnlockEnd: ");
                if (success && novPage != null && novStory != null) {
                    String id = novStory.getId() + "";

                    ReadTimerBackend.UnlockDramaReq req = new ReadTimerBackend.UnlockDramaReq();
                    req.dramaId = id;
                    req.dramaPos = novPage.getChapterId() + "";
                    req.name = novStory.getTitle();
                    req.image = novStory.getCoverImage();
                    req.dramaSrc = "ttStory";
                    req.refer = referrer;
                    req.adCompleted = true;
                    // The pending reward payload is used once and then cleared, so it is not sent
                    // again with a later request.
                    req.ad = pendingAd;
                    pendingAd = "";

                    showRewardCover(req);

                    // Updating the session map lets the interceptor and onChapterSelected see the
                    // chapter as unlocked right away.
                    chapterUnlockState.put(novPage.getChapterId(), true);

                    // Created on the first unlock when no records were loaded.
                    if (unlockedChapters == null) {
                        unlockedChapters = new HashMap<>();
                    }

                    HashSet<String> chapters = null;
                    if (unlockedChapters.containsKey(id)) {
                        chapters = unlockedChapters.get(id);
                    }
                    if (chapters == null) {
                        chapters = new HashSet<>();
                    }
                    chapters.add(novPage.getChapterId());
                    unlockedChapters.put(novStory.getId() + "", chapters);
                    // Saves the whole map again on every unlock; loadUnlockRecords reads this key
                    // back in later sessions.
                    MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).encode("novel_has_unlock", new Gson().toJson(unlockedChapters));

                    HashMap<String, String> params = StoryUtil.storyToMap(novStory);
                    params.put("chapterId", novPage.getChapterId() + "");
                    params.put("pageIndex", novPage.getPageIndex() + "");
                    logEvent("story_Detail", "onUnlockEnd", params);
                }
                // Balances the pause done in onUnlockStart.
                if (bannerView != null) {
                    bannerView.resume();
                }
            }
        });

        return config;
    }

    /**
     * Flattens the SDK extras into string params for logging; returns null for null or empty
     * extras, which logEvent receives as-is.
     */
    private HashMap<String, String> buildEventParams(Map<String, ?> extraInfo) {
        if (extraInfo == null || extraInfo.isEmpty()) {
            return null;
        }
        HashMap<String, String> params = new HashMap<>();

        if (extraInfo.containsKey("storyInfo")) {
            NovStory story = (NovStory) extraInfo.get("storyInfo");
            if (story != null) {
                params.put("id", story.getId() + "");
                params.put("title", story.getTitle());
                params.put("total", story.getTotal() + "");
            }
        }

        if (extraInfo.containsKey("pageCount")) {
            params.put("pageCount", extraInfo.get("pageCount") + "");
        }

        if (extraInfo.containsKey("isContentPage")) {
            params.put("isContentPage", extraInfo.get("isContentPage") + "");
        }

        if (extraInfo.containsKey("pageInfo")) {
            NovPage page = (NovPage) extraInfo.get("pageInfo");
            if (page != null) {
                params.put("chapterId", page.getChapterId() + "");
                params.put("pageIndex", page.getPageIndex() + "");
            }
        }

        return params;
    }

    /**
     * Falls back to a default config when fetchStoryConfig has never saved one.
     */
    private StoryConfigModel readStoredStoryConfig() {
        StoryConfigModel model = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).decodeParcelable("key_story_config", StoryConfigModel.class);
        if (model == null) {
            model = new StoryConfigModel();
            model.defaultConfig();
        }
        return model;
    }

    private Activity getCurrentActivity() {
        return EventTracker.getInstance().getCurrentActivity();
    }

    /**
     * Loads from MMKV only while the map is null. If nothing is stored, the map stays null, so the
     * next call reads storage and fetches the config again.
     */
    private void loadUnlockRecords() {
        if (unlockedChapters == null) {
            String chapterString = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).decodeString("novel_has_unlock", "");
            if (!TextUtils.isEmpty(chapterString)) {
                unlockedChapters = new Gson().fromJson(chapterString, new TypeToken<HashMap<String, HashSet<String>>>() {
                }.getType());
            }
            // The config fetch runs only on this loading path, so once records are loaded no
            // further fetch happens from here.
            fetchStoryConfig();
        }
    }

    // 最近一次激励广告回传的信息，随下一次解锁上报
    private String pendingAd;

    /**
     * Reports a finished chapter to the backend with the chapter id parsed as an int. The response
     * and any failure are ignored.
     */
    void reportCompletion(NovStory story, NovPage page) {
        Logger.info("xxq", "onComplete: 短故事 " + story.getTitle() + " 看完了第 " + page.getChapterId() + " 章");
        ApiClient.getInstance().create(ReadTimerBackend.class).dramaVideoCompleted("ttStory", story.getId() + "", Integer.parseInt(page.getChapterId()), story.getTotal(), story.getTitle(), story.getCategoryName(), "player", referrer).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }
        });
    }

    /**
     * Forwards to EventTracker2 with this manager as the first argument.
     */
    @Override
    public void logEvent(String source, String event, Map params) {
        EventTracker2.logEvent(this, source, event, params);
    }

    /**
     * Saves the server's story config to MMKV only when the response succeeds and has a body;
     * failures leave the stored or default config in use.
     */
    private void fetchStoryConfig() {
        ApiClient.getInstance().create(TasksServiceBackend.class).getStoryConfig().enqueue(new Callback<StoryConfigModel>() {
            @Override
            public void onResponse(Call<StoryConfigModel> call, Response<StoryConfigModel> response) {
                if (response != null && response.isSuccessful() && response.body() != null) {
                    StoryConfigModel model = response.body();
                    MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).encode("key_story_config", model);
                }
            }

            @Override
            public void onFailure(Call<StoryConfigModel> call, Throwable t) {
            }
        });
    }

    /**
     * Sends a silent unlock through the cover on page changes. It only runs on the "ad" channel,
     * with both story and page present, and from the second page selection of the session on.
     */
    private void triggerRewardUnlock(NovStory story, NovPage page) {
        if (!TextUtils.equals(AppInfoUtils.getChannel(Application.get()), "ad")) {
            return;
        }
        if (story == null || page == null) return;
        if (pageSelectCount < 2) {
            return;
        }
        ReadTimerBackend.UnlockDramaReq req = new ReadTimerBackend.UnlockDramaReq();
        req.dramaId = "" + story.getId();
        // String concatenation, not addition: chapter id "12" and page index 3 give "123".
        req.dramaPos = page.getChapterId() + page.getPageIndex();
        req.name = story.getTitle();
        req.image = story.getCoverImage();
        req.dramaSrc = "ttStory";
        req.refer = referrer;
        req.adCompleted = true;
        // Uses up any reward payload left over, so onUnlockEnd will send an empty one unless a new
        // reward arrives first.
        req.ad = pendingAd;
        pendingAd = "";
        showRewardCover(req);
    }

    /**
     * Runs on the main thread; state 2 resumes the banner, state 3 pauses it, and any other state
     * or a missing banner does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNovReaderActivityEvent(NovReaderActivityEvent event) {
        Logger.info("xxq", "onNovReaderActivityEvent:收到 事件 " + event.state);
        if (bannerView != null) {
            if (event.state == 2) {
                bannerView.resume();
            } else if (event.state == 3) {
                bannerView.pause();
            }
        }
    }
}
