/*
 * Shows a vertically paged feed of drama items, fetched from the backend in pages of four and
 * passed through feedLoader before they reach the adapter. Each time a new page settles, the first
 * visible item plays: "tt" items in a DJX drama-detail widget attached as a child fragment, "api"
 * items in the item's own RlRecomendVideoItemView. activeView, currentItem, container and
 * currentPosition hold the single active player, and every page change, visibility change and
 * teardown goes through them. Player callbacks post EventBus play, pause and resume events and
 * report state. When an episode ends, the player is opened for the next episode after two seconds
 * unless the user swipes first. Fully visible items are also reported, at most once per key in any
 * 30 seconds.
 */
package com.obbevel.mygold.drama;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;


import com.bytedance.sdk.djx.DJXSdk;
import com.bytedance.sdk.djx.IDJXWidget;
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaListener;
import com.bytedance.sdk.djx.model.DJXDramaDetailConfig;
import com.bytedance.sdk.djx.model.DJXDramaUnlockAdMode;
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.obbevel.mygold.chat.AdReportHelper;
import com.obbevel.mygold.databinding.FragmentTtDramaFeedBinding;
import com.obbevel.mygold.drama.model.DramaNextModel;
import com.obbevel.mygold.drama.rongliang.RlRecomendVideoItemView;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.ReadTimerBackend;
import com.obbevel.mygold.ui.BaseFragment;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.ActivityUtils;
import com.obbevel.mygold.utils.ActivityUtils2;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.ClickBinder;
import com.obbevel.mygold.utils.DjxSdkManager;
import com.obbevel.mygold.utils.Refreshable;
import com.obbevel.mygold.utils.Refreshable2;
import com.obbevel.mygold.utils.Reporter;
import com.obbevel.mygold.utils.StatusBarUtils;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.mygold.utils.ViewVisibilityUtils;
import com.obbevel.spdq.R;
import com.tencent.mmkv.MMKV;

import events.ActionEvent;
import events.InitEvent;
import events.LoginEvent;
import events.LoginRequestEvent;
import events.VideoPauseEvent;
import events.VideoPlayEvent;
import events.VideoResumeEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * refresh() serves both Refreshable interfaces and reloads from the first page.
 */
public class DramaFeedFragment extends BaseFragment implements Refreshable, Refreshable2 {
    FragmentTtDramaFeedBinding binding;
    DramaFeedAdapter adapter;
    /**
     * While true, the next successful response replaces the list instead of appending. refresh and
     * pull-to-refresh set it back to true.
     */
    boolean firstPage = true;

    ViewPagerLayoutManager layoutManager;
    Runnable pendingRunnable;

    BaiduDramaController feedLoader;
    /**
     * Items per request, and also the step between page offsets.
     */
    final int pageSize = 4;
    /**
     * Set when loadFeed runs before the DJX SDK has started. onInited retries the load once the
     * SDK reports status 1.
     */
    boolean pendingInit = false;
    /**
     * Receives the list from feedLoader. The first page replaces the data, and later pages append
     * and close the load-more state. Either way firstPage ends false.
     */
    private void applyFeedList(List<DramaItem> list) {
        if (firstPage) {
            if (binding != null) {
                binding.recyclerView.scrollToPosition(0);
                adapter.setList(list);
                // Posted so that onPageChanged runs after the new list is laid out. Before layout
                // there is no first visible position, and onPageChanged returns on a negative
                // position.
                binding.recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        onPageChanged();
                        reportIfVisible();
                    }
                });
            }
        } else {
            adapter.addData(list);
            adapter.getLoadMoreModule().loadMoreComplete();
        }
        firstPage = false;
    }

    /**
     * Offset of the last page that loaded successfully. It changes only in handleResponse.
     */
    int pageOffset = 0;
    public void loadFeed() {
        // Without a started SDK nothing is requested. The spinner stops and pendingInit records
        // the deferred load.
        if (!DJXSdk.isStartSuccess()) {
            if (binding != null) {
                binding.refreshLayout.setRefreshing(false);
            }
            pendingInit = true;
            return;
        }
        pendingInit = false;

        // The first page always asks for offset 0. After the page at 0 succeeds, the next call
        // asks for 4, then 8. A failed page leaves pageOffset unchanged, so a retry asks for the
        // same offset.
        final int offset = ((!firstPage) && (adapter != null)) ? pageOffset + pageSize : 0;

        ApiClient.getInstance().create(ReadTimerBackend.class).getDramaFeedList(offset, pageSize).enqueue(new ActivityCallback<DramaFeedModel>(getActivity()) {
            @Override
            public void handleFailure(Call<DramaFeedModel> call, Throwable t) {
                if (binding != null) {
                    binding.refreshLayout.setRefreshing(false);
                }
                if (adapter != null) {
                    adapter.getLoadMoreModule().loadMoreFail();
                }
            }

            @Override
            public void handleResponse(Call<DramaFeedModel> call, Response<DramaFeedModel> response) {
                if (binding != null) {
                    binding.refreshLayout.setRefreshing(false);
                    binding.loadingView.setVisibility(View.GONE);
                }
                // An unsuccessful response, a null body or a missing adapter all end the load-more
                // attempt as failed.
                if (response.isSuccessful() && (response.body() != null) && adapter != null) {
                    DramaFeedModel dramaFeedModel = response.body();
                    pageOffset = offset;

                    adapter.setRewardPd(dramaFeedModel.rewardPd);

                    List<DramaItem> items = dramaFeedModel.items;
                    if ((items != null) && (items.size() > 0)) {
                        processFeedItems(items);
                    } else {
                        // An empty first page clears the list. An empty later page keeps the
                        // loaded items, and either way load-more is marked as ended.
                        if (firstPage) {
                            adapter.setList(null);
                        }
                        adapter.getLoadMoreModule().loadMoreEnd();
                    }
                } else if (adapter != null) {
                    adapter.getLoadMoreModule().loadMoreFail();
                }
            }
        });
    }

    /**
     * Adjusts each item's pos by source before handing the list on. For "api" items pos goes up by
     * one, so 0 becomes 1. For "ks" items only a pos of 0 becomes 1, so 3 stays 3. Other sources
     * are left unchanged.
     */
    private void processFeedItems(List<DramaItem> list) {
        if ((list != null) && (list.size() > 0)) {
            for (DramaItem item : list ) {
                if (TextUtils.equals("api", item.src)) {
                    item.pos++;
                } else if (TextUtils.equals("ks", item.src)) {
                    if (item.pos == 0) {
                        item.pos = 1;
                    }
                }
            }
        }
        if ((list == null) || list.isEmpty() || adapter == null) {
            adapter.setList(null);
            firstPage = false;
            return;
        }
        // feedLoader calls back with the list it produced, and that list, not the input, is what
        // applyFeedList shows.
        feedLoader.loadDramas(list, list1 -> applyFeedList(list1));
    }

    /**
     * The child fragment is added only while the activity is alive and the container is attached
     * to a window; otherwise the widget is simply not shown.
     */
    private void attachWidget(FrameLayout container,  Fragment fragment) {
        if (ActivityUtils.isAlive(getActivity()) && (container != null)) {
            if (container.isAttachedToWindow()) {
                addChildFragment(fragment, container.getId());
            }
        }
    }


    /**
     * Holds either an IDJXWidget or an RlRecomendVideoItemView. setVideoPlaying, onPageChanged and
     * onDestroy branch on its runtime type.
     */
    Object activeView;
    private void pauseCurrentVideo() {
        setVideoPlaying(false);
    }

    /**
     * The FrameLayout that last received a DJX widget. onPageChanged empties it when moving to an
     * item whose source is not "api".
     */
    FrameLayout container;
    DramaItem currentItem;

    /**
     * Taken from "video_duration" when the DJX widget starts playing. It is left unchanged if that
     * value does not parse as an integer.
     */
    long videoDuration;
    /**
     * Holds whatever value onDurationChange last passed in, and is reported as "progress" when a
     * DJX video is over.
     */
    long playProgress;

    /**
     * Makes the item's own video view the active player, maps its callbacks to reports and
     * EventBus events, and starts playback at once.
     */
    private void bindVideoView(RlRecomendVideoItemView view, DramaItem item) {
        activeView = view;
        view.setVideoPlayListener(new DramaVideoListener() {
            @Override
            public void onVideoStart(DramaItem item) {

            }

            @Override
            public void onVideoPlay(DramaItem item) {
                // The duration string is parsed as a float and truncated, then multiplied by 1000
                // for the event. For example "12.7" gives 12 and then 12000. A null or non-numeric
                // duration throws here.
                int duration = (int)Float.parseFloat(item.duration);
                reportState("view", "drama", item.toMap());
                EventBus.getDefault().post(new VideoPlayEvent("", "rLdramaFeed", new Gson().toJson(item), item.id, duration * 1000));
            }

            @Override
            public void onVideoError(DramaItem item) {
                DramaVideoListener.super.onVideoError(item);
            }

            @Override
            public void onVideoPause(DramaItem item) {
                EventBus.getDefault().post(new VideoPauseEvent(item.id));
                reportState("pause", "drama", item.toMap());
            }

            // Reports the end, flushes pending logs and notifies AdReportHelper before scheduling
            // the next episode.
            @Override
            public void onVideoComplete(DramaItem item) {
                if (item != null) {
                    reportState("complete", "drama", item.toMap());
                }
                Reporter.flushLogs();
                AdReportHelper.onVideoFinished(getActivity());
                onEpisodeFinished(item);
            }

            @Override
            public void onVideoResume(DramaItem item) {
                EventBus.getDefault().post(new VideoResumeEvent(item.id));
                reportState("resume", "drama", item.toMap());
            }
        });
        ((RlRecomendVideoItemView) activeView).play(false);
    }

    /**
     * The config hides the DJX top, bottom and back chrome and routes the widget's callbacks to
     * reports and EventBus events. Long.parseLong requires a numeric item id. activeView and
     * this.container change only when both the widget fragment and the container exist.
     */
    private void playDramaDetail(FrameLayout container, DramaItem dramaItem) {
        DJXDramaDetailConfig config = DJXDramaDetailConfig.obtain(DJXDramaUnlockAdMode.MODE_SPECIFIC, 1, new DramaUnlockListener())
                .setBottomOffset(0)
                .hideTopInfo(true)
                .hideBack(true, new DramaBackClickListener())
                .hideBottomInfo(true)
                .listener(new IDJXDramaListener() {
                    @Override
                    public void onDJXPageChange(int position, Map<String, Object> map) {

                    }

                    @Override
                    public void onDJXVideoCompletion(Map<String, Object> map) {
                        // Reports the end and schedules the next episode, then hides the widget
                        // fragment through pauseCurrentVideo.
                        super.onDJXVideoCompletion(map);
                        if (dramaItem != null) {
                            reportState("completed", "drama", dramaItem.toMap());
                        }
                        onEpisodeFinished(dramaItem);
                        pauseCurrentVideo();
                    }

                    @Override
                    public void onDJXVideoContinue(Map<String, Object> map) {
                        Object groupId = map.get("group_id");
                        if (dramaItem != null) {
                            reportState("resume", "drama", dramaItem.toMap());
                        }
                        EventBus.getDefault().post(new VideoResumeEvent(groupId.toString()));
                    }

                    // The whole report sits in a try block, so a map without "group_id" drops the
                    // report silently. Concatenating with "" keeps every value non-null for
                    // ImmutableMap, and a missing key becomes the text "null".
                    @Override
                    public void onDJXVideoOver(Map<String, Object> map) {
                        try {
                            String groupId = map.get("group_id").toString();
                            reportState("stopplay", "drama", ImmutableMap.of(
                                    "key", Strings.nullToEmpty(groupId),
                                    "src", Strings.nullToEmpty(dramaItem == null ? "" : dramaItem.src),
                                    "refer", Strings.nullToEmpty(dramaItem == null ? "" : dramaItem.scene),
                                    "total", "" + map.get("total"),
                                    "pos", "" + currentPosition,
                                    "duration", "" + map.get("video_duration"),
                                    "progress", "" + playProgress,
                                    "dramaId", "" + map.get("drama_id"),
                                    "dramaPos", "" + map.get("index")));
                            Reporter.flushLogs();
                            AdReportHelper.onVideoFinished(getActivity());
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onDJXVideoPause(Map<String, Object> map) {
                        Object groupId = map.get("group_id");
                        if (dramaItem != null) {
                            reportState("pause", "drama", dramaItem.toMap());
                        }
                        EventBus.getDefault().post(new VideoPauseEvent(groupId.toString()));
                    }

                    @Override
                    public void onDJXVideoPlay(Map<String, Object> map) {
                        // Setting currentItem here lets onPageChanged skip rebuilding the widget
                        // when the same item is selected again.
                        super.onDJXVideoPlay(map);
                        currentItem = dramaItem;
                        Object durationValue = map.get("video_duration");
                        int duration = 0;
                        if (durationValue != null) {
                            try {
                                // An integer string such as "95" gives 95 and an event duration of
                                // 95000. A non-integer value leaves duration at 0.
                                duration = Integer.parseInt(durationValue.toString());
                                videoDuration = duration;
                            } catch (Exception e) {
                            }
                        }
                        Object groupId = map.get("group_id");
                        EventBus.getDefault().post(new VideoPlayEvent("", "dramaFeed", new Gson().toJson(map), groupId.toString(), duration * 1000));
                        try {
                            if (dramaItem != null) {
                                reportState("view", "drama", dramaItem.toMap());
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onDurationChange(long duration) {
                        super.onDurationChange(duration);
                        playProgress = duration;
                    }
                });
        DJXWidgetDramaDetailParams params = DJXWidgetDramaDetailParams.obtain(Long.parseLong(dramaItem.id), 1, config);
        IDJXWidget widget = DJXSdk.factory().createDramaDetail(params);
        Fragment fragment = widget.getFragment();
        if (fragment == null) {
            return;
        }
        if (container == null) {
            return;
        }
        container.removeAllViews();
        // Attached on the next message of the container, and attachWidget then checks that the
        // container is in a window.
        container.post(() -> attachWidget(container, fragment));
        activeView = widget;
        this.container = container;
    }

    /**
     * Finds the item at the first visible position and swaps the active player to it. The previous
     * DJX widget has its fragment removed and is destroyed, while a previous item video view is
     * only paused.
     */
    private void onPageChanged() {
        if (layoutManager == null) {
            return;
        }
        //获取第一个可见的View的位置,即条目索引值
        int currentPosition = layoutManager.findFirstVisibleItemPosition();
        if (currentPosition < 0) {
            return;
        }
        if (currentPosition >= adapter.getItemCount()) {
            // An index equal to the item count yields null from getItemOrNull, so the method
            // returns.
            currentPosition = adapter.getItemCount();
        }

        DramaItem dramaItem = adapter.getItemOrNull(currentPosition);
        if (dramaItem == null) {
            return;
        }


        // currentItem is assigned a value only in onDJXVideoPlay, so this skip applies to "tt"
        // items whose widget has already started.
        if (currentItem != null) {
            if (TextUtils.equals(dramaItem.src, currentItem.src) && TextUtils.equals(dramaItem.id, currentItem.id)) {
                return;
            }
        }

        if (activeView != null) {
            if (activeView instanceof IDJXWidget) {
                removeChildFragment(((IDJXWidget)activeView).getFragment());
                ((IDJXWidget)activeView).destroy();
            } else if (activeView instanceof RlRecomendVideoItemView) {
                ((RlRecomendVideoItemView)activeView).pause(false);
            }
        }
        // "api" items play inside their own item view, so the previous widget's container is left
        // as it is for them.
        if ((container != null) && (!TextUtils.equals("api", dramaItem.src))) {
            container.removeAllViews();
        }

        currentItem = null;
        playItemAt(currentPosition, dramaItem);
    }

    /**
     * Raises a pos of 0 or below to 1. A next action with both an action and a param is posted as
     * an ActionEvent instead of opening the player. Otherwise the player opens at pos + 1, so a
     * pos of 0 opens at 2.
     */
    private void playItem(DramaItem item) {
        if (item.pos <= 0) {
            item.pos = 1;
        }
        DramaNextModel next = item.next;
        if ((next != null) && !TextUtils.isEmpty(next.action) && !TextUtils.isEmpty(next.param)) {
            EventBus.getDefault().post(new ActionEvent(next.action, next.param));
        } else {
            DramaHistoryCache.openDramaPlayer(getContext(), item, item.pos + 1, feedLoader);
        }
    }

    private void playItemDelayed(DramaItem item) {
        playItem(item);
    }

    /**
     * Sends the completion to the backend and ignores the reply, then schedules playItem after
     * 2000 ms.
     */
    private void onEpisodeFinished(DramaItem dramaItem) {
        ToastUtils.showToast(getActivity(), "即将播放下一集");
        ApiClient.getInstance().create(ReadTimerBackend.class).dramaVideoCompleted(dramaItem.src, "" + dramaItem.id, dramaItem.pos, dramaItem.totalOfEpisodes, dramaItem.title, dramaItem.type, "feed", dramaItem.scene).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {

            }
        });

        // Only one next-episode run is pending at a time. A second completion before it fires
        // changes neither the timing nor the target item.
        if (pendingRunnable != null) {
            return;
        }
        // 2 秒后播放下一集
        pendingRunnable = () -> {
            pendingRunnable = null;
            playItemDelayed(dramaItem);
        };
        // With no binding the runnable is kept but never posted. Later completions then return
        // early until onPageSelected clears it.
        if (binding != null) {
            binding.recyclerView.postDelayed(pendingRunnable, 2000);
        }
    }
    /**
     * currentPosition is recorded before the null check and is later reported as "pos". Only "tt"
     * and "api" start a player, so "ks" and any other source play nothing here.
     */
    private void playItemAt(int currentPosition, DramaItem dramaItem) {
        this.currentPosition = currentPosition;

        if (dramaItem == null) {
            return;
        }
        switch (dramaItem.src) {
            case "tt": {
                FrameLayout container = (FrameLayout) adapter.getViewByPosition(currentPosition, R.id.container);
                playDramaDetail(container, dramaItem);
                break;
            }

            case "api": {
                RlRecomendVideoItemView videoView = (RlRecomendVideoItemView) adapter.getViewByPosition(currentPosition, R.id.video_view);
                if (videoView != null) {
                    bindVideoView(videoView, dramaItem);
                }
                break;
            }
        }
    }

    int currentPosition = 0;

    /**
     * Maps a key made of src and id to the last time that item was seen fully visible.
     */
    HashMap<String, Long> firstVisibleTimes;
    /**
     * Keys that were fully visible during the previous scan.
     */
    HashMap<String, Long> visibleKeys;
    /**
     * Reports an item only when it is fully visible, was not fully visible during the previous
     * scan, and was last seen fully visible 30 seconds or more ago, or never. For example, an item
     * seen at 0 s, scrolled away and back at 10 s is not reported, but back at 40 s it is.
     */
    private void reportVisibleItems() {
        if (adapter == null) {
            return;
        }

        if (adapter.getData().size() == 0) {
            return;
        }

        if (firstVisibleTimes == null) {
            firstVisibleTimes = new HashMap<>();
        }
        if (visibleKeys == null) {
            visibleKeys = new HashMap<>();
        }
        //获取第一个可见的View的位置,即条目索引值
        int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
        //获取最后一个可见的View的位置,即条目索引值
        int lastItemPosition = layoutManager.findLastVisibleItemPosition();

        if ((firstItemPosition < 0) || (lastItemPosition < 0)) {
            return;
        }

        HashMap<String, Long> currentVisited = new HashMap<>();

        //遍历可见条目，完全可见时上报埋点
        for (int i = firstItemPosition; i <= lastItemPosition; i++) {
            View view = layoutManager.findViewByPosition(i);
            //获取条目可见区域占比
            int ratio = ViewVisibilityUtils.getVisiblePercent(view);

            if (ratio == 100) {
                DramaItem dramaItem = adapter.getItemOrNull(i);
                if (dramaItem != null) {
                    // src and id are joined with no separator.
                    String uniqueKey = dramaItem.src + dramaItem.id;

                    long currentTimeMillis = System.currentTimeMillis();
                    currentVisited.put(uniqueKey, currentTimeMillis);

                    if (visibleKeys.containsKey(uniqueKey)) {
                        continue;
                    }

                    if (!firstVisibleTimes.containsKey(uniqueKey) || (firstVisibleTimes.get(uniqueKey) == null) ||
                        (currentTimeMillis - firstVisibleTimes.get(uniqueKey) >= 30 * 1000)) {

                        HashMap<String, String> params = (HashMap<String, String>) dramaItem.toMap();
                        // The item's adapter index is passed as the state name.
                        reportState("" + i, "itemVisible", params);
                    }
                }
            }
        }
        // Only the current scan's keys stay in visibleKeys, so an item that leaves the screen can
        // be reported again later. Their times are merged into firstVisibleTimes.
        visibleKeys.clear();
        visibleKeys.putAll(currentVisited);
        if (visibleKeys.size() > 0) {
            firstVisibleTimes.putAll(visibleKeys);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentTtDramaFeedBinding.inflate(inflater, container, false);

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Every callback checks binding, because network and player callbacks can arrive after the
        // view is gone.
        binding = null;
    }

    /**
     * The adapter and any remaining DJX widget are destroyed together with the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.destroy();
        }
        if (activeView instanceof IDJXWidget) {
            ((IDJXWidget) activeView).destroy();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInited(InitEvent event) {
        // Reloads only if an earlier loadFeed was deferred because the SDK had not started.
        if (event.status == 1) {
            if (pendingInit) {
                loadFeed();
            }
        }
    }

    @Override
    public void onLogin(LoginEvent event) {
        super.onLogin(event);
        // Reloads the feed from the first page after login.
        refresh();
    }

    /**
     * Skips reporting when the view, the layout manager or the activity is gone.
     */
    private void reportIfVisible() {
        if (binding == null) {
            return;
        }
        if (layoutManager == null) {
            return;
        }
        if (ActivityUtils2.isDestroyed(getActivity())) {
            return;
        }
        reportVisibleItems();
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        pauseCurrentVideo();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        StatusBarUtils.setStatusBarDarkMode(getActivity(), false);
    }

    /**
     * Starts the SDK on the main thread if needed, then refreshes the float buttons and resumes
     * the active player.
     */
    @Override
    public void onVisibleExceptFirst() {
        if (!DJXSdk.isStartSuccess()) {
            DjxSdkManager.initOnMain("DramaFeedFragment.onVisibleExceptFirst");
        }
        resumeCurrentVideo();
    }

    private void resumeCurrentVideo() {
        if (binding == null) {
            return;
        }
        binding.floatButtonsView.refreshHome();
        setVideoPlaying(true);
    }

    /**
     * A DJX widget is shown or hidden as a child fragment, while an item video view is played or
     * paused directly. Without an active player nothing happens.
     */
    private void setVideoPlaying(boolean playing) {
        if (activeView == null) {
            return;
        }

        if (activeView instanceof IDJXWidget) {
            Fragment fragment = ((IDJXWidget)activeView).getFragment();
            if (playing) {
                showChildFragment(fragment);
            } else {
                hideChildFragment(fragment);
            }
        } else if (activeView instanceof RlRecomendVideoItemView) {
            if (playing) {
                ((RlRecomendVideoItemView) activeView).play(false);
            } else {
                ((RlRecomendVideoItemView) activeView).pause(false);
            }
        }
    }

    public void trackViews(View... views) {
        ClickBinder.bind(this, views);
    }

    @Override
    public void onClick(View view) {
        if (binding == null) {
            return;
        }
        if (view == binding.guideView) {
            // Dismissing the guide stores "drama_guide" = 1 in multi-process MMKV. commit writes
            // it synchronously.
            MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putInt("drama_guide", 1).commit();
            binding.guideView.setVisibility(View.GONE);
        }
    }

    /**
     * The adapter, layoutManager and feedLoader are all created before the final loadFeed, which
     * depends on them.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        trackViews(binding.guideView);

        binding.floatButtonsView.setVisibleFlag(false);
        binding.floatButtonsView.setScene("dramaFeed");

        binding.floatButtonsView.setFloatButtonsBottom(220);

        binding.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Stops the spinner at once instead of waiting for the response, then reloads from
                // the first page.
                if (binding != null) {
                    binding.floatButtonsView.refreshHome();
                    binding.refreshLayout.setRefreshing(false);
                    firstPage = true;
                    loadFeed();
                }
            }
        });
        adapter = new DramaFeedAdapter();

        layoutManager = new ViewPagerLayoutManager(getContext(), LinearLayoutManager.VERTICAL);
        layoutManager.setPageChangeListener(new ViewPagerLayoutManager.PageChangeListener() {
            @Override
            public void onPageRelease(boolean isNext, int position) {

            }

            @Override
            public void onInitComplete() {

            }

            @Override
            public void onPageSelected(int position, boolean isBottom) {
                // A swipe cancels any pending next-episode run before switching players, so the
                // player does not open for the episode that just ended.
                if (pendingRunnable != null) {
                    binding.recyclerView.removeCallbacks(pendingRunnable);
                    pendingRunnable = null;
                }

                onPageChanged();

                reportIfVisible();
            }
        });
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setAdapter(adapter);

        feedLoader = new BaiduDramaController();

        adapter.setFooterViewAsFlow(true);

        adapter.getLoadMoreModule().setEnableLoadMore(true);

        adapter.setFooterWithEmptyEnable(true);
        adapter.setHeaderWithEmptyEnable(true);

        // Load-more does not fire while the first page fails to fill the screen.
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);

        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadFeed();
            }
        });

        // "button" reports the click and opens the item. "addFollow" asks for login first, then
        // sends a like request with "1" and shows a toast only on success.
        adapter.addChildClickViewIds(R.id.addFollow, R.id.button);
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                DramaItem dramaItem = DramaFeedFragment.this.adapter.getItemOrNull(position);
                if (view.getId() == R.id.button) {
                    if (dramaItem != null) {
                        reportState("" + position, "onItemClick", dramaItem.toMap());

                        if (getContext() != null) {
                            playItem(dramaItem);
                        }
                    }
                } else if (view.getId() == R.id.addFollow) {
                    if (!AppServer.hasBaseLogged()) {
                        EventBus.getDefault().post(new LoginRequestEvent(false));
                        return;
                    }
                    if (dramaItem != null) {
                        ApiClient.getInstance().create(ReadTimerBackend.class).like(dramaItem.src, "" + dramaItem.id, "1", dramaItem.title).enqueue(new Callback<Void>() {
                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {
                                if (response.isSuccessful()) {
                                    ToastUtils.showToast(getActivity(), "已将本剧集加入最近观看列表");
                                }
                            }

                            @Override
                            public void onFailure(Call<Void> call, Throwable t) {

                            }
                        });
                    }
                }
            }
        });
        loadFeed();
    }

    /**
     * Unlike pull-to-refresh, this keeps the spinner showing. loadFeed hides it on a response, a
     * failure, or when the SDK has not started.
     */
    @Override
    public void refresh() {
        firstPage = true;
        if (binding != null) {
            binding.floatButtonsView.refreshHome();
            binding.refreshLayout.setRefreshing(true);
        }
        loadFeed();
    }
}
