/*
 * Shows the user's watch history as a paged list. loadMoreDramas fetches pages of DramaItem from
 * ReadTimerBackend at growing offsets and hands each non-empty page to
 * BaiduDramaController.loadDramas, whose callback onDramasLoaded then replaces or appends the
 * adapter's rows. A load is deferred through pendingLoad until DJXSdk reports a successful start,
 * and onInited resumes it. While the fragment is visible, a one-second timer calls
 * checkVisibleReport, which reports fully visible rows once scrolling has been idle for a second.
 * firstPage, offset, dataLoaded and scrollState are shared between the load path, the scroll
 * listener and the reporting path.
 */
package com.obbevel.mygold.drama;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.djx.DJXSdk;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.databinding.FragmentDramaHistoryBinding;
import com.obbevel.mygold.databinding.ViewHistoryStatusBinding;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.ReadTimerBackend;
import com.obbevel.mygold.ui.BaseFragment;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.ActivityUtils2;
import com.obbevel.mygold.utils.ApiClient;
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
import java.util.List;
import java.util.concurrent.TimeUnit;

import spans.MessageBuilder;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class DramaHistoryFragment extends BaseFragment implements Refreshable, DisposableHost {
    /**
     * Created in onViewCreated. showDramas loads pages through it, and openDrama passes it on to
     * the player.
     */
    public BaiduDramaController dramaStore;
    /**
     * Holds the subscription of the one-second tick. startTimer sets it and stopTimer clears it.
     */
    public Disposable timerDisposable;
    public ViewHistoryStatusBinding statusBinding;
    public FragmentDramaHistoryBinding binding;
    public QuickAdapter adapter;
    /**
     * Set after a page is shown or whenever the scroll state changes. reportVisibleItems clears
     * it, so a new report pass runs only after new data or a scroll.
     */
    public boolean dataLoaded;
    /**
     * Holds the last RecyclerView scroll state. It is reset to 0 (idle) after a page loads so
     * reporting is not blocked.
     */
    public int scrollState;
    /**
     * Records when scrolling last went idle. Reports wait until 1000 ms have passed since then.
     */
    public long lastScrollTime;
    public HashMap<String, Long> lastReported; //key: src + id, value: report time
    public HashMap<String, Long> visibleReported; //key: src + id, value: time seen fully visible
    /**
     * While true, the next load starts at offset 0 and replaces the list. It is cleared once a
     * page is shown and set again by onVisibleExceptFirst.
     */
    public boolean firstPage = true;
    public final int pageSize = 15;
    public int offset = 0;
    /**
     * Set when a load is asked for before the SDK has started, so that onInited can run it later.
     */
    public boolean pendingLoad;
    public CompositeDisposable compositeDisposable;

    public void addDisposable(Disposable disposable) {
        DisposableUtils.add(this, disposable);
    }

    @Override
    public CompositeDisposable getCompositeDisposable() {
        // Created lazily on first use, so callers never get null.
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        return compositeDisposable;
    }

    public void removeDisposable(Disposable disposable) {
        DisposableUtils.remove(this, disposable);
    }

    public void bindClicks(View... views) {
        ClickBinder.bind(this, views);
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        // Stopping the tick here means no visibility reports are made while the fragment is
        // hidden.
        stopTimer();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        StatusBarUtils.setStatusBarDarkMode(getActivity(), true);
        // Each visible start subscribes a new interval, and onInvisible removes it again.
        startTimer();
    }

    @Override
    public void onVisibleExceptFirst() {
        super.onVisibleExceptFirst();
        // Makes the reload below request offset 0 and replace the rows instead of appending.
        firstPage = true;
        if (!AppServer.hasBaseLogged()) {
            // If the user is not logged in, rows left from an earlier session are cleared.
            if (adapter.getData().size() > 0) {
                adapter.setList(new ArrayList<>());
            }
        }
        if (binding != null) {
            binding.recyclerView.scrollToPosition(0);
            // The load is posted so it runs after the scroll request, on a later pass of the main
            // loop.
            binding.recyclerView.post(this::loadMoreDramas);
        }
        // If the SDK has not started, the load above only sets pendingLoad, and onInited resumes
        // it once the start succeeds.
        if (!DJXSdk.isStartSuccess()) {
            DjxSdkManager.initOnMain("DramaHistoryFragment.onVisibleExceptFirst");
        }
    }

    /**
     * Status 1 fills and shows the message and image, status 2 hides them, and other values change
     * nothing. They sit in the adapter's empty view, so they are seen only when the list has no
     * rows.
     */
    public final void updateEmptyState(int status) {
        if (statusBinding == null) {
            return;
        }
        if (status == 1) {
            MessageBuilder.MessageBuilderImpl builder = MessageBuilder.create();
            builder.append("暂无观看记录").setColor(R.color.color_999999);
            statusBinding.statusText.setText(builder.build());
            statusBinding.statusText.setVisibility(View.VISIBLE);
            statusBinding.statusImage.setVisibility(View.VISIBLE);
        } else if (status == 2) {
            statusBinding.statusText.setVisibility(View.GONE);
            statusBinding.statusImage.setVisibility(View.GONE);
        }
    }

    public final void loadMoreDramas() {
        // Hides the empty message while a request is in flight.
        updateEmptyState(2);
        if (!DJXSdk.isStartSuccess()) {
            Logger.info("xxq", "loadMoreDramas: 还没有初始化完成");
            pendingLoad = true; //等待初始化完成
            return;
        }
        pendingLoad = false;
        // Offsets go 0 on the first page, then 15, 30 and so on. The offset advances before the
        // request is sent and steps back if that request fails.
        if (firstPage || adapter == null) {
            offset = 0;
        } else {
            offset += pageSize;
        }
        // Example: the first page asks for offset 0, and a load-more then asks for 15. If that
        // request fails, the offset goes back to 0, so the next load-more asks for 15 again and
        // retries the same page.
        ApiClient.getInstance().create(ReadTimerBackend.class).getDramasHistoryV4("History", offset, pageSize).enqueue(new ActivityCallback<List<DramaItem>>(getActivity()) {
            @Override
            public void handleResponse(Call<List<DramaItem>> call, Response<List<DramaItem>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    List<DramaItem> dramaItemList = response.body();
                    if (dramaItemList != null && dramaItemList.size() > 0) {
                        showDramas(dramaItemList);
                    } else {
                        // An empty first page clears the list. loadMoreEnd then tells the footer
                        // that no further pages exist.
                        if (firstPage) {
                            adapter.setList(null);
                        }
                        adapter.getLoadMoreModule().loadMoreEnd();
                        updateEmptyState(1);
                    }
                } else {
                    // An unsuccessful HTTP response undoes the offset step, as handleFailure does,
                    // so a retry fetches the same page.
                    if (!firstPage) {
                        offset -= pageSize;
                    }
                    updateEmptyState(1);
                    adapter.getLoadMoreModule().loadMoreFail();
                }
            }

            @Override
            public void handleFailure(Call<List<DramaItem>> call, Throwable t) {
                if (!firstPage) {
                    offset -= pageSize;
                }
                // Guards against the adapter being unset, which handleResponse does not check.
                if (adapter != null) {
                    adapter.getLoadMoreModule().loadMoreFail();
                }
                updateEmptyState(1);
            }
        });
    }

    /**
     * Called back by dramaStore with the page it loaded. The first page replaces the rows; later
     * pages are appended and end the load-more spinner. It sets dataLoaded and scrollState to idle
     * so the next tick may report the new rows, though the 1000 ms idle rule still applies.
     */
    private void onDramasLoaded(List<DramaItem> dramaItemList) {
        if (firstPage) {
            adapter.setList(dramaItemList);
        } else {
            adapter.addData(dramaItemList);
            adapter.getLoadMoreModule().loadMoreComplete();
        }
        dataLoaded = true;
        scrollState = 0;
        firstPage = false;
        updateEmptyState(1);
    }

    /**
     * A null or empty list clears the rows and leaves the first-page state. Any other list goes
     * through dramaStore, which calls onDramasLoaded with the result.
     */
    public final void showDramas(List<DramaItem> dramaItemList) {
        if (dramaItemList == null || dramaItemList.isEmpty()) {
            adapter.setList(null);
            firstPage = false;
            updateEmptyState(1);
            return;
        }
        dramaStore.loadDramas(dramaItemList, dramaItemList1 -> onDramasLoaded(dramaItemList1));
    }

    /**
     * The tick count is ignored; each tick only triggers a visibility check.
     */
    private void onTick(Long aLong) throws Exception {
        checkVisibleReport();
    }

    @Override
    public void onClick(View v) {
        if (binding == null) {
            return;
        }
        if (v == binding.backButton) {
            // Passes a click/close event to reportState before finishing the host activity.
            reportState("click", "close", null);
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    public final void openDrama(DramaItem item) {
        // Items with pos 0 or less open at episode 1. For example, pos 0 gives 1 and pos 7 stays
        // 7.
        int pos = item.pos > 0 ? item.pos : 1;
        DramaHistoryCache.openDramaPlayer(getContext(), item, pos, dramaStore);
    }

    public final void startTimer() {
        // The first tick comes after one second and then one every second, delivered on the main
        // thread. The subscription is added to the composite disposable.
        addDisposable((timerDisposable = Observable.interval(1, 1, TimeUnit.SECONDS).observeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onTick)));
    }

    public final void stopTimer() {
        removeDisposable(timerDisposable);
        // Nulling the field lets a later startTimer store a fresh subscription.
        timerDisposable = null;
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
        // The views are released here. Callbacks that arrive later find binding and statusBinding
        // null, and their guards return early.
        binding = null;
        statusBinding = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInited(InitEvent event) {
        // Only a successful start (status 1) triggers a load, and only when an earlier load was
        // deferred.
        if (event.status == 1) { //初始化成功
            if (pendingLoad) {
                Logger.info("xxq", "onInited: 初始化成功了");
                loadMoreDramas();
            }
        }
    }

    @Override
    public void onLogin(LoginEvent loginEvent) {
        super.onLogin(loginEvent);
        // Uses the current firstPage and offset. After a page has been shown, this asks for the
        // following page.
        loadMoreDramas();
    }

    /**
     * Because it implements LoadMoreModule, the library attaches the module returned by
     * addLoadMoreModule, which getLoadMoreModule then returns.
     */
    public final class QuickAdapter extends BaseQuickAdapter<DramaItem, BaseViewHolder> implements LoadMoreModule {
        public QuickAdapter(List<DramaItem> dramaItemList) {
            super(R.layout.drama_history_item2, dramaItemList);
        }

        @Override
        public void convert(BaseViewHolder holder, DramaItem dramaItem) {
            holder.setText(R.id.title, dramaItem.title);
            // Status 0 shows the finished-series text with the total episode count. Any other
            // status shows the updated-to count.
            if (dramaItem.status == 0) {
                holder.setText(R.id.desc, "已完结共" + dramaItem.totalOfEpisodes + "集");
            } else {
                holder.setText(R.id.desc, "更新至" + dramaItem.totalOfEpisodes + "集");
            }
            holder.setText(R.id.lastPos, "");
            holder.setText(R.id.lastPos, "观看到第" + dramaItem.pos + "集");
            ImageView imageView = holder.getView(R.id.cover);
            // Glide is tied to the adapter's context, and the cover loads straight into the row's
            // ImageView.
            Glide.with(getContext()).load(dramaItem.coverImgUrl).into(imageView);
        }

        @Override
        public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
            return new BaseLoadMoreModule(baseQuickAdapter);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Order matters here. The adapter, empty view and dramaStore must exist before
        // loadMoreDramas runs, because the response path uses all three.
        ViewUtils.fitStatusBar(binding.statusBar);
        adapter = new QuickAdapter(null);
        // Inside MainActivityV2 the back button is hidden and made unclickable, and the list gets
        // a 50 dp bottom margin. Elsewhere the back button is shown.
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
                // Any scroll state change arms a new report pass. Going idle records the time that
                // the 1000 ms wait counts from.
                dataLoaded = true;
                scrollState = newState;
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    lastScrollTime = System.currentTimeMillis();
                }
            }
        });
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        adapter.setFooterWithEmptyEnable(true);
        adapter.setHeaderWithEmptyEnable(true);
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false); //是否一直加载更多直到页面装满。
        // Load-more calls the same method. With firstPage false, it advances the offset by
        // pageSize.
        adapter.getLoadMoreModule().setOnLoadMoreListener(this::loadMoreDramas);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // Reads from the fragment's own adapter field, not the listener's parameter.
                DramaItem item = DramaHistoryFragment.this.adapter.getItem(position);
                if (item != null) {
                    // Reports the tapped position as a string together with the item's map, then
                    // opens the player.
                    reportState("" + position, "onItemClick", item.toMap());
                    openDrama(item);
                }
            }
        });
        statusBinding = ViewHistoryStatusBinding.inflate(getLayoutInflater());
        // The status view becomes the adapter's empty view, which updateEmptyState then fills or
        // hides.
        adapter.setEmptyView(statusBinding.getRoot());

        dramaStore = new BaiduDramaController();
        loadMoreDramas();
        bindClicks(binding.backButton);
    }

    /**
     * Runs only when there are rows, new data or a scroll has armed it, the list is idle and at
     * least 1000 ms have passed since scrolling stopped. For example, if scrolling stops at
     * t=10000 ms, a tick at 10500 returns early and a tick at 11000 goes on.
     */
    public final void reportVisibleItems() {
        if (adapter == null || binding == null) {
            return;
        }
        if (adapter.getData().size() == 0) {
            return;
        }
        if (!dataLoaded) {
            return;
        }
        if (scrollState != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        if (System.currentTimeMillis() - lastScrollTime < 1000) {
            return;
        }
        // Disarmed before the layout-manager checks, so a pass that returns early still uses up
        // the trigger.
        dataLoaded = false;
        if (lastReported == null) {
            lastReported = new HashMap<>();
        }
        if (visibleReported == null) {
            visibleReported = new HashMap<>();
        }
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) binding.recyclerView.getLayoutManager();
        if (linearLayoutManager == null) {
            return;
        }
        int first = linearLayoutManager.findFirstVisibleItemPosition();
        int last = linearLayoutManager.findLastVisibleItemPosition();
        if (first < 0 || last < 0) {
            return;
        }
        HashMap<String, Long> currentMap = new HashMap<>();
        // Rows that are only partly visible are skipped. Only rows at 100 percent count.
        for (int i = first; i <= last; i++) {
            View view = linearLayoutManager.findViewByPosition(i);
            int visibleRatio = ViewVisibilityUtils.getVisiblePercent(view);
            if (visibleRatio == 100) { //完全可见
                DramaItem dramaItem = adapter.getItemOrNull(i);
                if (dramaItem != null) {
                    // The key joins src and id, so equal ids from different sources are kept
                    // apart.
                    String itemkey = dramaItem.src + dramaItem.id;
                    long now = System.currentTimeMillis();
                    currentMap.put(itemkey, now);
                    boolean allowReport = false;
                    // lastReported holds the last time each key was seen fully visible in any
                    // pass, whether reported or not.
                    if (visibleReported.containsKey(itemkey)) { //同一次滚动过程中出现的项目只上报一次
                        allowReport = false;
                    } else if (!lastReported.containsKey(itemkey)) { //上次上报中没有这一项
                        allowReport = true;
                    } else if (lastReported.get(itemkey) == null) {
                        allowReport = true;
                    } else { //上次上报中有这一项，但在30s前，可上报
                        // Example: if a key was last seen at 100000 ms, a pass at 125000 skips it
                        // (25000 < 30000) and a pass at 131000 reports it.
                        if (now - lastReported.get(itemkey) >= 30 * 1000) {
                            allowReport = true;
                        }
                    }
                    if (allowReport) {
                        String idx = "" + i;
                        HashMap<String, String> hashMap = (HashMap<String, String>) dramaItem.toMap();
                        reportState(idx, "itemVisible", hashMap);
                    }
                }
            }
        }
        // visibleReported becomes exactly this pass's fully visible set. Rows that left the screen
        // can then be reported again on their next pass.
        visibleReported.clear();
        visibleReported.putAll(currentMap);
        if (visibleReported.size() > 0) {
            // Every key seen in this pass gets its time refreshed, including those not reported.
            lastReported.putAll(visibleReported);
        }
    }

    /**
     * Called each second by onTick. It drops out when the views are gone, there is no layout
     * manager or the activity is invalid.
     */
    public final void checkVisibleReport() {
        if (binding == null) {
            return;
        }
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) binding.recyclerView.getLayoutManager();
        if (linearLayoutManager == null) {
            return;
        }
        if (ActivityUtils2.isInvalid(getActivity())) {
            return;
        }
        reportVisibleItems();
    }
}
