/*
 * Lists the user's favorited novels with paging. loadFavorites fetches pages of pageSize from the
 * novel SDK and drops stories whose ids were already shown. It then replaces the list for the
 * first page or appends through the adapter's load-more module. If the SDK has not started, it
 * sets pendingInit and waits for an InitEvent to retry. firstPage, pageIndex and loadedIds track
 * paging together and are reset on login and whenever the fragment becomes visible again. While
 * visible, a one-second timer reports rows that are fully on screen once scrolling has settled,
 * and tapping a row opens the reader.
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

import app.feed.StoryUtil;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

public class StoryCollectFragment extends BaseFragment implements Refreshable, DisposableHost {
    /**
     * While true, the next load restarts at page 1 and replaces the list. applyStories clears it
     * once data is shown.
     */
    private boolean firstPage = true;
    private final int pageSize = 20;
    /**
     * Ids already in the list. It is cleared whenever paging restarts and is used to drop repeats
     * across pages.
     */
    private HashSet<Integer> loadedIds = new HashSet<>();
    private QuickAdapter adapter;
    /**
     * 1-based page of the latest request. An error steps it back so a retry asks for the same
     * page.
     */
    private int pageIndex = 1;
    private FragmentDramaHistoryBinding binding;
    private ViewHistoryStatusBinding emptyBinding;
    /**
     * Key "story_" + id mapped to the last time in ms the row was seen fully visible. It drives
     * the 30-second re-report window.
     */
    private HashMap<String, Long> lastVisibleTimes;
    /**
     * Keys that were fully visible in the previous reporting pass.
     */
    private HashMap<String, Long> visibleItems;
    private Disposable timerDisposable;
    private CompositeDisposable compositeDisposable;
    /**
     * Written by the scroll listener and applyStories, and read by reportVisibleItems to wait
     * until the list has been idle for a second.
     */
    private int scrollState;
    private boolean scrolled;
    private long lastScrollTime;
    /**
     * Set when a load was skipped because the SDK was not started. onInited retries only while it
     * is set.
     */
    private boolean pendingInit;


    public StoryCollectFragment() {

    }

    @Override
    public void onInvisible() {
        stopTimer();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        StatusBarUtils.setStatusBarDarkMode(getActivity(), true);
        // Paired with stopTimer in onInvisible, so reporting runs only while the fragment is
        // visible.
        startTimer();
    }

    @Override
    public void onVisibleExceptFirst() {
        super.onVisibleExceptFirst();
        // Returning to the fragment reloads from page 1 and rebuilds loadedIds.
        firstPage = true;
        // Without a base login, favorites already shown are cleared before the reload.
        if (!AppServer.hasBaseLogged() && adapter.getData().size() > 0) {
            adapter.setList(new ArrayList<>());
        }
        if (binding != null) {
            binding.recyclerView.scrollToPosition(0);
            // Posted to the list's message queue, so the reload runs after the scroll-to-top
            // request.
            binding.recyclerView.post(this::loadFavorites);
        }
        // Starts SDK initialization if it has not succeeded. A load deferred by loadFavorites then
        // resumes through onInited.
        if (!EMBaseSdk.isStartSuccess()) {
            DjxSdkManager.initOnMain("StoryCollectFragment.onVisibleExceptFirst");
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
        // Nulling the bindings makes updateEmptyState, tryReportVisibleItems and onClick skip view
        // work once the view is gone.
        binding = null;
        emptyBinding = null;
    }

    @Override
    public void onLogin(LoginEvent event) {
        super.onLogin(event);
        // A login restarts paging from page 1 for the new account.
        firstPage = true;
        loadFavorites();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ViewUtils.fitStatusBar(binding.statusBar);
        binding.title.setText("我的收藏");
        adapter = new QuickAdapter(null);
        // Inside MainActivityV2 the back button is hidden and not clickable, and the list gets a
        // 50 dp bottom margin. Elsewhere the button finishes the activity through onClick.
        if (getActivity() instanceof MainActivityV2) {
            binding.backButton.setVisibility(View.INVISIBLE);
            binding.backButton.setClickable(false);
            binding.backIcon.setVisibility(View.INVISIBLE);
            ViewUtils.setBottomMargin(binding.recyclerView, DisplayUtils.dpToPx(50.0F));
        } else {
            binding.backButton.setClickable(true);
            binding.backButton.setVisibility(View.VISIBLE);
            binding.backIcon.setVisibility(View.VISIBLE);
        }
        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                scrolled = true;
                scrollState = newState;
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    lastScrollTime = System.currentTimeMillis();
                }
            }


        });
        // Load-more is on, but it does not trigger when the first page does not fill the screen.
        // Header and footer stay visible alongside the empty view.
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        adapter.setFooterWithEmptyEnable(true);
        adapter.setHeaderWithEmptyEnable(true);
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);

        // Load-more runs while firstPage is false, so each call advances pageIndex by one.
        adapter.getLoadMoreModule().setOnLoadMoreListener(() -> {
            loadFavorites();
        });
        adapter.setOnItemClickListener((adpt, view1, position) -> {
            NovStory story = adapter.getItem(position);
            if (story != null) {
                // The row's position and story are reported before the reader opens on the history
                // tab.
                reportState(position + "", "onItemClick", StoryUtil.storyToMap(story));
                StoryUtil.openReader2(getActivity(), story, StoryUtil.historyTab);
            }
        });

        // The adapter shows this view when it has no data. Its message is toggled by
        // updateEmptyState.
        emptyBinding = ViewHistoryStatusBinding.inflate(getLayoutInflater());
        adapter.setEmptyView(emptyBinding.getRoot());

        loadFavorites();
        bindClicks(binding.backButton);


    }

    private void loadFavorites() {
        // Hides the empty message while a request is pending, so it does not flash during loading.
        updateEmptyState(2);
        // Returns with pageIndex unchanged, so a deferred load later requests the same page it
        // would have asked for now.
        if (!EMBaseSdk.isStartSuccess() || NovSdk.service() == null) {
            Logger.info("dbg", "loadMoreDramas: 还没有初始化完成");
            pendingInit = true;
            return;
        }
        pendingInit = false;

        if (loadedIds == null) {
            loadedIds = new HashSet<>();
        }
        // A missing adapter also restarts paging. Otherwise pages advance 1, 2, 3 and so on with
        // each load-more.
        if (firstPage || adapter == null) {
            loadedIds.clear();
            pageIndex = 1;
        } else {
            pageIndex++;
        }

        NovSdk.service().getStoryFavorite(pageIndex, pageSize, new INovCallback<List<NovStory>>() {
            @Override
            public void onSuccess(List<NovStory> list, @Nullable NovOthers novOthers) {
                // Counted before filtering. If page 2 returns 20 stories that are all in
                // loadedIds, the list ends empty but received is 20, so page 3 is tried. If page 3
                // then returns 7 repeats, 7 < 20 and load-more ends.
                int received = list == null ? 0 : list.size();
                // drop null entries and stories already shown on earlier pages
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        NovStory item = list.get(i);
                        if (item != null && !loadedIds.contains(item.getId())) {
                            loadedIds.add(item.getId());
                        } else {
                            // After removing an entry, i steps back so the element that shifted
                            // into slot i is still checked.
                            list.remove(i);
                            i--;
                        }
                    }
                }
                if (list != null && list.size() > 0) {
                    applyStories(list);
                } else {
                    // An empty result on the first page clears the list. On later pages a full
                    // page of repeats moves on to the next page; otherwise load-more ends.
                    if (!firstPage && received >= pageSize) {
                        loadFavorites();
                        return;
                    }
                    if (firstPage) {
                        // Emptying the adapter on the first page brings up the empty view.
                        adapter.setList(null);
                    }
                    // Marks the end of data, so scrolling to the bottom stops issuing requests.
                    adapter.getLoadMoreModule().loadMoreEnd();
                    updateEmptyState(1);
                }
            }

            @Override
            public void onError(int i, @Nullable String s) {
                // Undoes the increment so a retry requests the same page. Page 1 is never moved
                // below 1.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                if (adapter != null) {
                    // Puts the load-more footer into its failed state, which lets the user retry.
                    adapter.getLoadMoreModule().loadMoreFail();
                }
                updateEmptyState(1);
            }
        });
    }

    private void applyStories(List<NovStory> list) {
        // A null or empty list clears the adapter and ends first-page mode.
        if (list == null || list.isEmpty()) {
            adapter.setList(null);
            firstPage = false;
            updateEmptyState(1);
            return;
        }
        // The first page replaces the data. Later pages append and mark the load complete so the
        // next load-more can fire.
        if (firstPage) {
            adapter.setList(list);
        } else {
            adapter.addData(list);
            adapter.getLoadMoreModule().loadMoreComplete();
        }
        // Marks the list as scrolled and idle, so a timer tick at least a second after the last
        // scroll reports the new rows without the user scrolling.
        scrolled = true;
        scrollState = RecyclerView.SCROLL_STATE_IDLE;
        firstPage = false;
        updateEmptyState(1);
    }

    /**
     * Status 1 shows the grey empty message and image, status 2 hides both, and other values
     * change nothing.
     */
    private void updateEmptyState(int status) {
        if (emptyBinding == null) {
            return;
        }
        if (status == 1) {
            MessageBuilder.MessageBuilderImpl builder = MessageBuilder.builder();
            builder.append("暂无收藏").color(R.color.color_999999);
            emptyBinding.statusText.setText(builder.build());
            emptyBinding.statusText.setVisibility(View.VISIBLE);
            emptyBinding.statusImage.setVisibility(View.VISIBLE);
        } else if (status == 2) {
            emptyBinding.statusText.setVisibility(View.GONE);
            emptyBinding.statusImage.setVisibility(View.GONE);
        }
    }

    private void startTimer() {
        // The first tick comes after one second and then one every second, delivered on the main
        // thread. The handle is kept for stopTimer.
        addDisposable(timerDisposable = Observable.interval(1, 1, TimeUnit.SECONDS)
                .observeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onTimerTick));
    }

    private void onTimerTick(Long aLong) throws Exception {
        tryReportVisibleItems();
    }

    private void stopTimer() {
        // Removing the handle cancels the ticks. Nulling it keeps a later stop from touching a
        // finished subscription.
        removeDisposable(timerDisposable);
        timerDisposable = null;
    }

    private void tryReportVisibleItems() {
        // Skips the tick when the view is gone, the list has no layout manager, or ActivityUtils2
        // reports the activity invalid.
        if (binding == null || ((LinearLayoutManager) binding.recyclerView.getLayoutManager()) == null) {
            return;
        }
        if (ActivityUtils2.isInvalid(getActivity())) {
            return;
        }
        reportVisibleItems();
    }

    // reports fully visible items once the list has settled; an item is reported again only after 30s
    private void reportVisibleItems() {
        if (adapter == null || binding == null) {
            return;
        }
        if (adapter.getData().size() == 0) {
            return;
        }
        // The scan waits for all three: something changed since the last pass, the list is idle,
        // and at least 1000 ms have passed since it settled.
        if (!scrolled) {
            return;
        }
        if (scrollState != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        if (System.currentTimeMillis() - lastScrollTime < 1000) {
            return;
        }
        // Cleared before scanning, so a still list is scanned once per scroll or data change
        // rather than on every tick.
        scrolled = false;

        if (lastVisibleTimes == null) {
            lastVisibleTimes = new HashMap<>();
        }
        if (visibleItems == null) {
            visibleItems = new HashMap<>();
        }

        LinearLayoutManager layoutManager = ((LinearLayoutManager) binding.recyclerView.getLayoutManager());
        if (layoutManager == null) {
            return;
        }

        int start = layoutManager.findFirstVisibleItemPosition();
        int end = layoutManager.findLastVisibleItemPosition();
        if (start < 0 || end < 0) {
            return;
        }

        HashMap<String, Long> cur = new HashMap<>();
        for (int i = start; i <= end; i++) {
            View view = layoutManager.findViewByPosition(i);
            // Only rows that are 100% visible count, so partly clipped rows are neither reported
            // nor remembered.
            int percent = ViewVisibilityUtils.getVisiblePercent(view);
            if (percent == 100) {
                NovStory story = adapter.getItemOrNull(i);
                if (story == null) {
                    continue;
                }
                String key = "story_" + story.getId();
                long now = System.currentTimeMillis();
                cur.put(key, now);
                // Rows still fully visible from the previous pass are not reported again while
                // they stay on screen.
                if (!visibleItems.containsKey(key)) {
                    // Suppose story_42 was last seen at t = 0 and comes back into view at t = 20
                    // s. Since 20000 < 30000, it is skipped. Had it come back at t = 45 s, it
                    // would be reported.
                    if (lastVisibleTimes.containsKey(key) && lastVisibleTimes.get(key) != null && now - lastVisibleTimes.get(key) < 30000) {
                        continue;
                    }
                    reportState(i + "", "itemVisible", StoryUtil.storyToMap(story));
                }
            }
        }

        // The previous-pass set becomes this pass's rows, and their scan times are merged into
        // lastVisibleTimes for the 30-second check.
        visibleItems.clear();
        visibleItems.putAll(cur);
        if (visibleItems.size() > 0) {
            lastVisibleTimes.putAll(visibleItems);
        }
    }

    @Override
    public void onClick(View v) {
        if (binding == null) {
            return;
        }
        // The back button reports a close event and then finishes the hosting activity.
        if (v == binding.backButton) {
            reportState("click", "close", null);
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    public void bindClicks(View... views) {
        ClickBinder.bindClicks(this, views);
    }


    @Override
    public CompositeDisposable getCompositeDisposable() {
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }

        return compositeDisposable;
    }

    @Override
    public void addDisposable(final Disposable disposable) {
        DisposableUtils.addDisposable(this, disposable);
    }

    @Override
    public void removeDisposable(final Disposable disposable) {
        DisposableUtils.removeDisposable(this, disposable);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInited(InitEvent event) {
        // Reloads only on a successful init (status 1) and only when an earlier load was deferred,
        // so init events do not cause duplicate requests.
        if (event.status == 1 && pendingInit) {
            Logger.info("dbg", "onInited: 初始化成功了");
            loadFavorites();
        }
    }

    /**
     * Binds each NovStory to the history row layout. Implementing LoadMoreModule is what gives the
     * adapter the load-more module the fragment uses.
     */
    public final class QuickAdapter extends BaseQuickAdapter<NovStory, BaseViewHolder> implements LoadMoreModule {
        public QuickAdapter(List<NovStory> data) {
            super(R.layout.item_history_story, data);
        }

        @Override
        public void convert(BaseViewHolder holder, NovStory item) {
            holder.setText(R.id.title, item.getTitle());
            // Shows the story's total chapter count and, in the next line, its getIndex value
            // as-is as the chapter reached.
            holder.setText(R.id.desc, "共" + item.getTotal() + "章");
            holder.setText(R.id.lastPos, "观看到第" + (item.getIndex()) + "章");
            ImageView imageView = holder.getView(R.id.cover);
            // Glide loads the cover image into the row's image view using the adapter's context.
            Glide.with(getContext()).load(item.getCoverImage()).into(imageView);
        }

        @NonNull
        @Override
        public BaseLoadMoreModule addLoadMoreModule(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter) {
            // Supplies the library's default load-more module, bound to this adapter.
            return new BaseLoadMoreModule(baseQuickAdapter);
        }
    }

}
