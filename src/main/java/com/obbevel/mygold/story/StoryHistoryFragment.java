/*
 * Shows the user's story reading history in a paged list, loading pages of 20 from the novel SDK,
 * dropping repeats across pages and opening the reader when an item is tapped. A load requested
 * before the SDK has started is skipped and replayed when an init event with status 1 arrives.
 * Each return to the screen reloads from page 1, and the refreshing flag decides whether a result
 * replaces the list or is appended. A one-second timer runs only while the screen is visible and
 * reports items that stay fully on screen after scrolling settles.
 */
package com.obbevel.mygold.story;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.djx.DJXSdk;
import com.bytedance.sdk.djx.EMBaseSdk;
import com.bytedance.sdk.nov.api.INovCallback;
import com.bytedance.sdk.nov.api.NovSdk;
import com.bytedance.sdk.nov.api.model.NovOthers;
import com.bytedance.sdk.nov.api.model.NovStory;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.databinding.FragmentDramaHistoryBinding;
import com.obbevel.mygold.databinding.ViewHistoryStatusBinding;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.ui.BaseFragment;
import com.obbevel.mygold.utils.ActivityUtils2;
import com.obbevel.mygold.utils.ClickBinder;
import com.obbevel.mygold.utils.DisplayUtils;
import com.obbevel.mygold.utils.DisposableHost;
import com.obbevel.mygold.utils.DisposableUtils;
import com.obbevel.mygold.utils.DjxSdkManager;
import com.obbevel.mygold.utils.Logger;
import com.obbevel.mygold.utils.Refreshable;
import com.obbevel.mygold.utils.StatusBarUtils;
import com.obbevel.mygold.utils.ViewUtils;
import com.obbevel.mygold.utils.ViewVisibilityUtils;
import com.obbevel.spdq.R;

import events.InitEvent;
import events.LoginEvent;

import app.feed.StoryUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import spans.MessageBuilder;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

/**
 * 历史观看
 */
public class StoryHistoryFragment extends BaseFragment implements Refreshable, DisposableHost {
    public FragmentDramaHistoryBinding binding;
    public ViewHistoryStatusBinding statusBinding;
    /**
     * Starts true so the first fetch loads page 1 and replaces the list. It is set true again by
     * login and by each return to the screen, and cleared once stories are loaded.
     */
    public boolean refreshing = true;
    public final int pageSize = 20;

    /**
     * Exposure bookkeeping: lastScrollTime is when scrolling last went idle, canReportExposure
     * allows one check after each scroll or load, scrollState mirrors the list state, and
     * initPending marks a fetch skipped because the SDK had not started.
     */
    public long lastScrollTime;
    public boolean canReportExposure;
    public int scrollState;
    public boolean initPending;

    public final class QuickAdapter extends BaseQuickAdapter<NovStory, BaseViewHolder> implements LoadMoreModule {

        public QuickAdapter(List<NovStory> data) {
            super(R.layout.item_history_story, data);
        }

        @NonNull
        @Override
        public BaseLoadMoreModule addLoadMoreModule(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter) {
            return new BaseLoadMoreModule(baseQuickAdapter);
        }

        @Override
        public void convert(@NonNull BaseViewHolder helper, NovStory item) {
            helper.setText(com.kwad.sdk.R.id.title, item.getTitle());
            // Shows the total chapter count and the chapter the reader reached, then loads the
            // cover with Glide.
            helper.setText(R.id.desc, "共" + item.getTotal() + "章");
            helper.setText(R.id.lastPos, "观看到第" + item.getIndex() + "章");
            ImageView cover = helper.getView(R.id.cover);
            Glide.with(getContext()).load(item.getCoverImage()).into(cover);
        }
    }

    public QuickAdapter adapter;
    public int page = 1;
    /**
     * IDs of the stories shown since the last refresh, used to drop repeats that arrive on later
     * pages.
     */
    public HashSet<Integer> loadedIds = new HashSet<>();

    @Override
    public void onClick(View v) {
        if (binding == null) {
            return;
        }
        // Only the close button is bound. Inside MainActivityV2 it is hidden and made unclickable,
        // so this path runs only in other hosts.
        if (v == binding.closeButton) {
            reportState("click", "close", null);
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentDramaHistoryBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Bindings are cleared so late timer ticks or SDK responses see null and skip view work.
        binding = null;
        statusBinding = null;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInited(InitEvent event) {
        // Replays only a fetch that was skipped while the SDK was starting; init events at other
        // times are ignored.
        if (event.status == 1 && initPending) {
            Logger.info("xxq", "onInited: 初始化成功了");
            fetchHistory();
        }
    }

    @Override
    public void onLogin(LoginEvent event) {
        super.onLogin(event);
        // A new login means a different history, so the list reloads from page 1.
        refreshing = true;
        fetchHistory();
    }


    @Override
    public void onInvisible() {
        stopTimer();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        StatusBarUtils.setStatusBarDarkMode(getActivity(), true);
        startTimer();
    }

    @Override
    public void onVisibleExceptFirst() {
        super.onVisibleExceptFirst();
        // Each return to the screen reloads from page 1. With no base login, old rows are cleared
        // at once so they are not shown while the request runs.
        refreshing = true;
        if (!AppServer.hasBaseLogged()) {
            if (adapter.getData().size() > 0) {
                adapter.setList(new ArrayList<>());
            }
        }
        if (binding != null) {
            binding.recyclerView.scrollToPosition(0);
            binding.recyclerView.post(this::fetchHistory);
        }

        // Starts SDK init when needed; fetchHistory then parks itself and runs again on the init
        // event.
        if (!EMBaseSdk.isStartSuccess()) {
            DjxSdkManager.initOnMain("StoryHistoryFragment.onVisibleExceptFirst");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ViewUtils.adjustStatusBarPadding(binding.statusBarView);
        adapter = new QuickAdapter(null);

        // As a tab inside MainActivityV2, the close button and title bar are hidden and the list
        // gets a 50dp bottom margin.
        if (getActivity() instanceof MainActivityV2) {
            binding.closeButton.setVisibility(View.INVISIBLE);
            binding.closeButton.setClickable(false);
            binding.titleBar.setVisibility(View.INVISIBLE);
            ViewUtils.setBottomMargin(binding.recyclerView, DisplayUtils.dpToPx(50));
        } else {
            binding.closeButton.setClickable(true);
            binding.closeButton.setVisibility(View.VISIBLE);
            binding.titleBar.setVisibility(View.VISIBLE);
        }


        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Any scroll state change re-arms one exposure check. Reaching idle (state 0)
                // records the time that starts the one-second settle delay in reportVisibleItems.
                canReportExposure = true;
                scrollState = newState;
                if (newState == 0) {
                    lastScrollTime = System.currentTimeMillis();
                }
            }
        });
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        adapter.setFooterWithEmptyEnable(true);
        adapter.setHeaderWithEmptyEnable(true);
        // Load more does not fire while the first page fails to fill the screen. When it does
        // fire, fetchHistory asks for the next page because refreshing is false by then.
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
        adapter.getLoadMoreModule().setOnLoadMoreListener(this::fetchHistory);
        adapter.setOnItemClickListener(this::onStoryItemClick);
        statusBinding = ViewHistoryStatusBinding.inflate(this.getLayoutInflater());
        adapter.setEmptyView(statusBinding.getRoot());
        fetchHistory();
        bindClickViews(binding.closeButton);
    }

    public final void fetchHistory() {
        // Hides the empty message while a request runs, so the empty view does not claim there is
        // no history.
        updateEmptyState(2);
        if (!DJXSdk.isStartSuccess()) {
            Logger.info("xxq", "loadMoreDramas: 还没有初始化完成");
            // The request is dropped, not queued; onInited calls this again once an init event
            // with status 1 arrives.
            initPending = true;
            return;
        }
        initPending = false;
        if (loadedIds == null) {
            loadedIds = new HashSet<>();
        }
        // A refresh restarts at page 1 with a cleared ID set. Otherwise the page number advances
        // before the request, and onError undoes that on failure.
        if (refreshing || adapter == null) {
            loadedIds.clear();
            page = 1;
        } else {
            page++;
        }

        NovSdk.service().getStoryHistory(page, pageSize, new INovCallback<List<NovStory>>() {
            @Override
            public void onSuccess(List<NovStory> novStories, @Nullable NovOthers novOthers) {
                //去重
                if (novStories != null && novStories.size() > 0) {
                    // Removes items in place and steps i back so the item that slides into slot i
                    // is checked next. For [A, A, B], A is kept, the second A is removed, and B
                    // (now at index 1) is checked and kept. Null entries are removed as well.
                    for (int i = 0; i < novStories.size(); i++) {
                        NovStory story = novStories.get(i);
                        if (story != null && !loadedIds.contains(story.getId())) {
                            loadedIds.add(story.getId());
                        } else {
                            novStories.remove(i);
                            i--;
                        }
                    }
                }
                if (novStories != null && novStories.size() > 0) {
                    loadStories(novStories);
                } else {
                    // An empty first page clears the list so the empty view appears. In either
                    // case load more is ended because no stories came back.
                    if (refreshing) {
                        adapter.setList(null);
                    }
                    adapter.getLoadMoreModule().loadMoreEnd();
                    updateEmptyState(1);
                }
            }

            @Override
            public void onError(int code, @Nullable String message) {
                // Undoes the increment made before the request, so the next load more asks for the
                // same page; page 1 stays 1.
                if (page > 1) {
                    page--;
                }
                if (adapter != null) {
                    adapter.getLoadMoreModule().loadMoreFail();
                }
                updateEmptyState(1);
            }
        });
    }

    public final void loadStories(List<NovStory> novStories) {
        if (novStories == null || novStories.isEmpty()) {
            adapter.setList(null);
            refreshing = false;
            updateEmptyState(1);
        } else {
            // A refresh replaces every row. A later page is appended and the load-more footer is
            // reset so it can trigger again.
            if (refreshing) {
                adapter.setList(novStories);
            } else {
                adapter.addData(novStories);
                adapter.getLoadMoreModule().loadMoreComplete();
            }
            // New rows arm one exposure check as if scrolling had just stopped. The next tick
            // reports them once a second has passed since lastScrollTime.
            canReportExposure = true;
            scrollState = RecyclerView.SCROLL_STATE_IDLE;
            refreshing = false;
            updateEmptyState(1);
        }
    }


    private void onStoryItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Reads the tapped story from the field, not the parameter of the same name. The click is
        // reported with the position as text before the reader opens on the history tab.
        NovStory story = this.adapter.getItem(position);
        if (story != null) {
            reportState(position + "", "onItemClick", StoryUtil.storyToMap(story));
            StoryUtil.openReader2(getActivity(), story, StoryUtil.historyTab);
        }
    }


    public void bindClickViews(View... views) {
        ClickBinder.bindClick(this, views);
    }


    public Disposable timerDisposable;
    public CompositeDisposable compositeDisposable;

    @Override
    public CompositeDisposable getCompositeDisposable() {
        // Created lazily so disposables can be added at any point in the lifecycle.
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        return compositeDisposable;
    }

    @Override
    public void addDisposable(Disposable disposable) {
        DisposableUtils.addDisposable(this, disposable);
    }

    @Override
    public void removeDisposable(Disposable disposable) {
        DisposableUtils.removeDisposable(this, disposable);
    }

    public final void startTimer() {
        // Ticks once a second after a one-second delay, and the last observeOn delivers each tick
        // on the main thread where views are read. The disposable is kept so stopTimer can remove
        // it when the screen is hidden.
        addDisposable(timerDisposable = Observable.interval(1, 1, TimeUnit.SECONDS)
                .observeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onTick));
    }

    public final void stopTimer() {
        removeDisposable(timerDisposable);
        timerDisposable = null;
    }

    /**
     * reportedTimes maps a story key to the last time that story was seen fully visible, and
     * visibleStories holds the keys that were fully visible at the previous check. Both maps are
     * created on first use.
     */
    public HashMap<String, Long> reportedTimes;
    public HashMap<String, Long> visibleStories;

    public final void reportVisibleItems() {
        if (adapter == null || binding == null) {
            return;
        }
        if (adapter.getData().size() == 0) {
            return;
        }
        //未滑动不上报
        if (!canReportExposure) {
            return;
        }
        //只有滚动结束才上报
        if (scrollState != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        long now = System.currentTimeMillis();
        // Waits until scrolling has been idle for at least one second. lastScrollTime starts at 0,
        // so this gate passes at once before any scroll.
        if (now - lastScrollTime < 1000) {
            return;
        }

        //只上报一次
        canReportExposure = false;
        if (reportedTimes == null) {
            reportedTimes = new HashMap<>();
        }
        if (visibleStories == null) {
            visibleStories = new HashMap<>();
        }
        // Reporting is already disarmed here, so a missing layout manager or an empty visible
        // range still uses up this scroll's one check.
        LinearLayoutManager manager = (LinearLayoutManager) binding.recyclerView.getLayoutManager();
        if (manager == null) {
            return;
        }
        int start = manager.findFirstVisibleItemPosition();
        int end = manager.findLastVisibleItemPosition();
        if (start < 0 || end < 0) {
            return;
        }
        HashMap<String, Long> tempStories = new HashMap<>();
        for (int i = start; i <= end; i++) {
            View view = manager.findViewByPosition(i);
            int percent = ViewVisibilityUtils.getVisiblePercent(view);
            // Only rows fully on screen count; partly visible rows are neither reported nor
            // remembered.
            if (percent == 100) {
                NovStory item = adapter.getItemOrNull(i);
                if (item == null) {
                    continue;
                }
                String itemKey = "story_" + item.getId();
                tempStories.put(itemKey, System.currentTimeMillis());
                // A story that stayed on screen since the last check is not reported again. A
                // newly visible story is reported unless it was last seen fully visible less than
                // 30 seconds ago.
                if (!visibleStories.containsKey(itemKey)) {
                    //30秒内不重复上报
                    if (!reportedTimes.containsKey(itemKey) || reportedTimes.get(itemKey) == null || System.currentTimeMillis() - reportedTimes.get(itemKey) >= 30000) {
                        reportState(i + "", "itemVisible", StoryUtil.storyToMap(item));
                    }
                }
            }
        }
        // Every fully visible story gets the current time, even if it was not reported, so the
        // 30-second window runs from when a story was last seen, not last reported. For example, a
        // story reported at 0s and seen again at 20s is not reported then, and becomes reportable
        // again only from 50s.
        visibleStories.clear();
        visibleStories.putAll(tempStories);
        if (visibleStories.size() > 0) {
            reportedTimes.putAll(visibleStories);
        }
    }


    private void onTick(Long aLong) throws Exception {
        checkAndReport();
    }

    /**
     * State 1 shows the no-history text and image, state 2 hides them, and any other value does
     * nothing. They sit in the adapter's empty view, so they appear only when the list has no
     * rows.
     */
    public final void updateEmptyState(int state) {
        if (statusBinding == null) {
            return;
        }
        //1:已经结束 2:清除显示
        if (state == 1) {
            MessageBuilder.MessageBuilderImpl builder = MessageBuilder.create();
            builder.text("暂无观看记录")
                    .color(R.color.color_999999);
            statusBinding.emptyText.setText(builder.build());
            statusBinding.emptyText.setVisibility(View.VISIBLE);
            statusBinding.emptyImage.setVisibility(View.VISIBLE);
        } else if (state == 2) {
            statusBinding.emptyText.setVisibility(View.GONE);
            statusBinding.emptyImage.setVisibility(View.GONE);
        }
    }

    public final void checkAndReport() {
        FragmentDramaHistoryBinding binding = this.binding;
        if (binding == null) {
            return;
        }
        LinearLayoutManager manager = (LinearLayoutManager) binding.recyclerView.getLayoutManager();
        if (manager != null) {
            // Skips reporting once the host Activity is destroyed, since ticks can still arrive
            // until the timer is removed.
            if (ActivityUtils2.isDestroyed(getActivity())) {
                return;
            }
            reportVisibleItems();
        }
    }
}
