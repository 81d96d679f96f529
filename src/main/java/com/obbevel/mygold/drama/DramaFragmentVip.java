/*
 * Shows a paged list of dramas for the "vip" channel, with a header holding a history strip and
 * type tabs, and opens the player when an item or a history entry is tapped. Swipe refresh, login,
 * type changes and load-more all end in loadDramas, which waits for the DJX SDK, picks an offset
 * from pageOffset and resetPending, and calls getDramasV4. Results go through listProcessor, whose
 * callback feeds showDramas, and showDramas either replaces or appends the adapter list.
 * selectedType, pageOffset and resetPending are shared by these steps, and a response is dropped
 * when the type it was requested for no longer matches selectedType. Fully visible items are
 * reported once per appearance when scrolling stops and one second after each list update.
 */
package com.obbevel.mygold.drama;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bytedance.sdk.djx.DJXSdk;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.obbevel.mygold.RewardMainCoverView;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.ReadTimerBackend;
import com.obbevel.mygold.ui.BaseFragment;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.DisplayUtils;
import com.obbevel.mygold.utils.DjxSdkManager;
import com.obbevel.mygold.utils.ItemDecoration.GridSpaceItemDecoration;
import com.obbevel.mygold.utils.Logger;
import com.obbevel.mygold.utils.Refreshable2;
import com.obbevel.mygold.utils.StatusBarUtils;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.mygold.utils.ViewUtils;
import com.obbevel.mygold.utils.ViewVisibilityUtils;
import com.obbevel.spdq.R;
import com.tencent.mmkv.MMKV;

import events.InitEvent;
import events.LoginEvent;
import events.LoginRequestEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DramaFragmentVip extends BaseFragment implements Refreshable2 {

    /**
     * When true, the next load starts at offset 0 and its result replaces the list instead of
     * being appended. refresh and type changes set it, and it is cleared once a replace is
     * applied, either in showDramas or in the empty-result branch of loadDramas.
     */
    public boolean resetPending = true;

    public DramaItemAdapter dramaAdapter;
    public TypeItemAdapter typeAdapter;
    public HistoryItemAdapter historyAdapter;

    /**
     * Type tab whose dramas are shown. loadDramas clears it to "" while no types are known, and
     * the first type of the response then takes its place. TypeItemAdapter also reads it to choose
     * the selected tab layout.
     */
    public String selectedType = "推荐";

    public View rootView;
    public RecyclerView dramaRecycler;
    public RecyclerView historyRecycler;
    public RecyclerView typeRecycler;

    public View headerView;
    public View loadingView;
    public View guideView;
    public View historyBox;
    public SwipeRefreshLayout swipeLayout;
    public RewardMainCoverView coverView;

    public boolean guideShown = false;

    /**
     * Looked up by drama id when an item is tapped, to choose the episode to open; an id that is
     * absent opens episode 1.
     */
    public HashMap<String, DramaItem> itemsById = new HashMap<>();

    /**
     * Keys (src + id) of the items that were fully visible at the previous check, so an item is
     * reported only when it newly becomes fully visible.
     */
    public ArrayList<String> visibleKeys;

    /**
     * Set when loadDramas runs before the DJX SDK has started; onInited retries the load only
     * while this is true.
     */
    public boolean waitingForInit;

    public final int pageSize = 6;

    /**
     * Offset of the last page requested. For example, after pages at 0 and 6 the next load-more
     * asks for 12, and a failed request restores the previous value.
     */
    public int pageOffset;

    /**
     * Either a single-column list or a 2-column grid, depending on config; trackVisibleItems does
     * nothing while it is null.
     */
    public LinearLayoutManager layoutManager = null;

    /**
     * Body of the last successful getDramasV4 response.
     */
    public ReadTimerBackend.GetDramasResV4 dramasResponse;

    public BaiduDramaController listProcessor;


    private void trackRefresh() {
        trackVisibleItems("refresh");
    }

    /**
     * Replaces the list when a reset is pending or the adapter's currentType differs from
     * selectedType; otherwise it appends and marks load-more complete. A null list leaves the data
     * unchanged but still switches the mode. Visibility is reported again after a 1000 ms delay.
     */
    private void showDramas(List<DramaItem> all) {
        if (resetPending || !TextUtils.equals(dramaAdapter.currentType, selectedType)) {
            resetPending = false;
            dramaAdapter.currentType = selectedType;
            Logger.info("xxq", "notifyDramas: setList");
            if (all != null) {
                dramaAdapter.setList(all);
            }
        } else {
            Logger.info("xxq", "notifyDramas: addData");
            if (all != null) {
                dramaAdapter.addData(all);
            }
            dramaAdapter.getLoadMoreModule().loadMoreComplete();
        }
        loadingView.setVisibility(View.GONE);

        // 页面刷新的时候，需要重新上报一次 itemVisible
        dramaRecycler.postDelayed(() -> trackRefresh(), 1000);
    }

    public void applyStatusBar() {
        StatusBarUtils.setStatusBarDarkMode(getActivity(), true);
    }

    /**
     * On later appearances the cover view is refreshed as well; the null check covers calls made
     * before onViewCreated has assigned it.
     */
    @Override
    public void onVisibleExceptFirst() {
        applyStatusBar();
        if (coverView != null) {
            coverView.refreshHome();
        }
    }

    @Override
    public void onVisibleFirst() {
        applyStatusBar();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tt_drama_v3, container, false);
        return rootView;
    }

    /**
     * Reloads only when an earlier loadDramas was deferred because the SDK had not started; other
     * success events are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInited(InitEvent event) {
        // 初始化成功
        if (event.status == 1) {
            if (waitingForInit) {
                Logger.info("xxq", "onInited: 初始化成功了");
                loadDramas();
            }
        }
    }

    /**
     * A login resets paging and reloads the list from offset 0.
     */
    @Override
    public void onLogin(LoginEvent event) {
        super.onLogin(event);
        refresh();
    }

    /**
     * Posts a login request on the default EventBus for whichever subscriber handles it.
     */
    public final void requestLogin() {
        EventBus.getDefault().post(new LoginRequestEvent(false, "1"));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ReadTimerBackend.VideoHomeInfoRes videoHomeInfoRes) {

    }

    /**
     * Builds the header, the adapters, the layout and the click handlers, then ends with
     * refresh(), which makes the first load. The history box, type tabs and search box all start
     * hidden.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        ViewUtils.applyStatusBarHeight(rootView.findViewById(R.id.view_status_bar));

        // Inflated without a parent because it is handed to the drama adapter as its header view,
        // so it scrolls with the list.
        headerView = LayoutInflater.from(view.getContext()).inflate(R.layout.fragment_tt_drama_header, null, false);

        historyBox = headerView.findViewById(R.id.history_box);
        historyBox.setVisibility(View.GONE);

        typeRecycler = headerView.findViewById(R.id.types);
        typeRecycler.setVisibility(View.GONE);

        listProcessor = new BaiduDramaController();

        View searchBox = headerView.findViewById(R.id.search);
        searchBox.setVisibility(View.GONE);
        searchBox.setOnClickListener(this::onSearchClick);

        coverView = findView(R.id.cover);
        coverView.setVisibleFlag(false);
        coverView.setScene("drama_home_vip");

        loadingView = rootView.findViewById(R.id.loading);


        guideView = rootView.findViewById(R.id.guide);

        guideView.setOnClickListener(this::onGuideClick);

        swipeLayout = findView(R.id.swipeLayout);
        swipeLayout.setOnRefreshListener(this::refresh);

        historyRecycler = headerView.findViewById(R.id.history);
        historyAdapter = new HistoryItemAdapter(null);
        historyRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        historyRecycler.setAdapter(historyAdapter);

        View moreBox = headerView.findViewById(R.id.more);
        moreBox.setOnClickListener(this::onHistoryClick);

        typeAdapter = new TypeItemAdapter(null);
        typeRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        typeRecycler.setAdapter(typeAdapter);


        dramaRecycler = findView(R.id.dramas);

        int layout = R.layout.drama_item;
        // 根据配置切换条目布局
        int dramaHome = AppServer.getConfig(getContext()).dramaHome;
        if (dramaHome == 1) {
            layout = R.layout.drama_item2;
        }

        dramaAdapter = new DramaItemAdapter(layout, null, listProcessor);

        int spanCount = 2;
        if (dramaHome == 1) {
            layoutManager = new LinearLayoutManager(getContext());
        } else {
            layoutManager = new GridLayoutManager(getContext(), spanCount);
            dramaRecycler.addItemDecoration(
                    new GridSpaceItemDecoration(spanCount, DisplayUtils.dpToPx(getContext(), 14.0F),
                            DisplayUtils.dpToPx(getContext(), 8.0F)));
        }

        dramaRecycler.setLayoutManager(layoutManager);

        // Reports fully visible items each time a scroll comes to rest.
        dramaRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    trackVisibleItems("scroll");
                }
            }

        });

        dramaRecycler.setAdapter(dramaAdapter);

        dramaAdapter.setFooterViewAsFlow(true);
        dramaAdapter.setHeaderView(headerView);
        dramaAdapter.getLoadMoreModule().setEnableLoadMore(true);
        // With both empty flags set, the header and footer stay on screen while the list is empty.
        dramaAdapter.setFooterWithEmptyEnable(true);
        dramaAdapter.setHeaderWithEmptyEnable(true);

        // Load-more will not fire when the first page does not fill the screen.
        dramaAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
        dramaAdapter.getLoadMoreModule().setOnLoadMoreListener(this::onLoadMore);

        typeAdapter.setOnItemClickListener(this::onTypeClicked);

        // Taps on disable_area open the drama like an item tap; taps on addFollow send a like
        // request for that drama.
        dramaAdapter.addChildClickViewIds(R.id.addFollow, R.id.disable_area);
        dramaAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view,
                                         int position) {

                if (view.getId() == R.id.disable_area) {
                    // Position is passed as is because the adapter's lookup accounts for the
                    // header.
                    DramaItem item = dramaAdapter.getItemOrNull(position);
                    if (item != null) {
                        reportState("" + position, "onItemClick", item.toMap());
                        // 查看最新到第几集
                        int pos = 1;
                        if (itemsById != null && itemsById.containsKey(item.id)) {
                            DramaItem dramaItem = itemsById.get(item.id);
                            pos = dramaItem.pos;
                        }
                        openDrama(item, pos);

                    }
                } else if (view.getId() == R.id.addFollow) {
                    final DramaItem item = dramaAdapter.getItemOrNull(position);
                    if (item != null) {

                        // Sends the drama's source, id and title with "1" and reports success or
                        // failure in a toast; a non-2xx reply counts as failure.
                        ApiClient.getInstance().create(ReadTimerBackend.class).like(item.src, "" + item.id, "1", item.title)
                                .enqueue(new Callback<Void>() {
                                    @Override
                                    public void onFailure(Call<Void> call, Throwable t) {
                                        ToastUtils.showToast(getActivity(), "操作失败，请稍后重试");
                                    }

                                    @Override
                                    public void onResponse(Call<Void> call, Response<Void> response) {
                                        if (response.isSuccessful()) {
                                            ToastUtils.showToast(getActivity(), "已将本剧集加入最近观看列表");
                                        } else {
                                            ToastUtils.showToast(getActivity(), "操作失败，请稍后重试");
                                        }
                                    }
                                });
                    }
                }

            }
        });

        // History entries open at their own saved episode, without the itemsById lookup.
        historyAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                DramaItem item = historyAdapter.getItemOrNull(position);
                if (item != null) {
                    reportState("" + position, "onItemClick", item.toMap());
                    openDrama(item, item.pos);
                }
            }
        });

        dramaAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {

                // The episode comes from itemsById when the id is found with a non-null entry;
                // otherwise episode 1 opens.
                DramaItem item = dramaAdapter.getItemOrNull(position);
                if (item != null) {
                    reportState("" + position, "onItemClick", item.toMap());
                    // 查看最新到第几集
                    int pos = 1;
                    if (itemsById != null && itemsById.containsKey(item.id)) {
                        DramaItem dramaItem = itemsById.get(item.id);
                        if (dramaItem != null) {
                            pos = dramaItem.pos;
                        }
                    }
                    openDrama(item, pos);
                }
            }
        });

        // 确保已经初始化完成
        if (TTAdSdk.isSdkReady() && !DJXSdk.isStartSuccess()) {
            DjxSdkManager.initOnMain("DramaFragmentVip.onViewCreated");
        }

        refresh();

    }

    /**
     * Picks the page to request. While no types are known it uses type "" and offset 0, so the
     * first response also brings the types. Otherwise an empty selectedType becomes the first tab,
     * a pending reset uses offset 0, and any other call advances by pageSize only if items are
     * already shown. For example, with the first two pages shown at offset 6, the next call
     * requests offset 12.
     */
    public final void loadDramas() {

        // 还没有初始化完成，不发起请求
        if (!DJXSdk.isStartSuccess()) {
            Logger.info("xxq", "loadMoreDramas: 还没有初始化完成");
            // Stops the refresh spinner so it does not keep spinning while the load waits for
            // initialization.
            swipeLayout.setRefreshing(false);

            waitingForInit = true;

            return;
        }

        waitingForInit = false;

        // Kept so that a failed request restores the offset and a retry asks for the same page.
        final int prevOffset = pageOffset;
        boolean needTypes = typeAdapter.getData() == null || typeAdapter.getData().size() == 0;
        if (needTypes) {
            selectedType = "";
            pageOffset = 0;
        } else {
            if (TextUtils.isEmpty(selectedType)) {
                selectedType = typeAdapter.getData().get(0);
            }
            if (resetPending) {
                pageOffset = 0;
            } else {
                if (dramaAdapter != null
                        && dramaAdapter.getData() != null
                        && dramaAdapter.getData().size() > 0) {
                    pageOffset += pageSize;
                }
            }
        }
        // Captured so that responses for a type the user has since left are discarded, leaving the
        // spinner, offset and list untouched.
        final String requestType = selectedType;
        ApiClient.getInstance().create(ReadTimerBackend.class)
                .getDramasV4("vip", pageOffset, pageSize, selectedType)
                .enqueue(new ActivityCallback<ReadTimerBackend.GetDramasResV4>(getActivity()) {
                    @Override
                    public void handleResponse(Call<ReadTimerBackend.GetDramasResV4> call,
                                               Response<ReadTimerBackend.GetDramasResV4> response) {
                        if (!TextUtils.equals(requestType, selectedType)) {
                            return;
                        }

                        swipeLayout.setRefreshing(false);
                        if (response.isSuccessful() && response.body() != null) {
                            dramasResponse = response.body();

                            // Passes the response's rewardPd on to the drama adapter.
                            dramaAdapter.setRewardPd(dramasResponse.rewardPd);

                            {
                                // 更新分类
                                if (dramasResponse.types != null && dramasResponse.types.size() > 0) {
                                    // Tabs are replaced only when their count changes, and
                                    // selectedType then switches to the first type. For example,
                                    // the first response with 5 types against 0 tabs selects
                                    // types[0].
                                    if (typeAdapter.getData().size() != dramasResponse.types.size()) {
                                        selectedType = dramasResponse.types.get(0);
                                        typeAdapter.setList(dramasResponse.types);
                                    }
                                }
                            }

                            // A non-empty page goes through listProcessor. On an empty page, the
                            // list is cleared only when the type changed while a reset was
                            // pending, and load-more is then marked as ended.
                            if (dramasResponse.all != null && dramasResponse.all.size() > 0) {
                                pushDramas(dramasResponse.all);
                            } else {
                                if (!TextUtils.equals(dramaAdapter.currentType, selectedType)) {
                                    if (resetPending) {
                                        resetPending = false;
                                        dramaAdapter.currentType = selectedType;
                                        Logger.info("xxq", "notifyDramas: setList");
                                        dramaAdapter.setList(null);
                                    }
                                }
                                dramaAdapter.getLoadMoreModule().loadMoreEnd();
                            }
                        } else {
                            // A non-2xx reply or a missing body restores the offset and puts
                            // load-more into its failed state.
                            pageOffset = prevOffset;
                            dramaAdapter.getLoadMoreModule().loadMoreFail();
                        }

                    }

                    @Override
                    public void handleFailure(Call<ReadTimerBackend.GetDramasResV4> call, Throwable t) {
                        if (!TextUtils.equals(requestType, selectedType)) {
                            return;
                        }
                        swipeLayout.setRefreshing(false);
                        pageOffset = prevOffset;
                        dramaAdapter.getLoadMoreModule().loadMoreFail();
                    }
                });
    }

    /**
     * showDramas runs from listProcessor's callback with the list it produces, not with dramas
     * directly.
     */
    public final void pushDramas(List<DramaItem> dramas) {
        listProcessor.loadDramas(dramas, list -> showDramas(list));
    }

    public final void openDrama(DramaItem item, int pos) {
        // Opens the player at episode pos, tagged "drama_player_vip", with listProcessor passed
        // along.
        DramaHistoryCache.openDramaPlayerFrom(getContext(), item, pos, "drama_player_vip", listProcessor);
    }


    /**
     * Checks each laid-out position and reports an "itemVisible" event, tagged with from, only for
     * rows that are 100% visible and were not fully visible at the previous check. Position 0 is
     * the header, so row j maps to data index j - 1. For example, with positions 0 to 3 fully
     * shown, data items 0, 1 and 2 are checked. visibleKeys is then replaced with the current set,
     * so an item that scrolls out and back is reported again.
     */
    public final void trackVisibleItems(String from) {
        if (layoutManager == null) {
            return;
        }
        if (visibleKeys == null) {
            visibleKeys = new ArrayList<>();
        }
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        ArrayList<String> torm = new ArrayList<>();
        if (first >= 0 && last >= 0) {
            for (int j = first; j <= last; j++) {
                View view = layoutManager.findViewByPosition(j);
                int p = ViewVisibilityUtils.getVisiblePercent(view);
                if (p == 100 && j > 0) {
                    DramaItem item = dramaAdapter.getItemOrNull(j - 1);
                    if (item != null) {
                        String key = item.src + item.id;
                        if (!visibleKeys.contains(key)) {
                            HashMap map = (HashMap) item.toMap();
                            map.put("from", from);
                            reportState(j + "", "itemVisible", map);
                        }
                        torm.add(key);
                    }
                }
            }
        }
        visibleKeys.clear();
        visibleKeys.addAll(torm);
    }

    /**
     * Loads the next page, and once the adapter has items it hides the loading view. It also shows
     * the configured guide text, rendered as HTML, at most once per fragment instance and only if
     * that text is not empty.
     */
    private void onLoadMore() {
        loadDramas();

        if (dramaAdapter.getItemCount() > 0) {
            loadingView.setVisibility(View.GONE);

            if (!guideShown) {
                if (!Strings.isNullOrEmpty(AppServer.getConfig(getActivity()).dramaGuide)) {
                    guideShown = true;
                    ((TextView) findView(R.id.tv_guide)).setText(
                            Html.fromHtml(AppServer.getConfig(getActivity()).dramaGuide));
                    guideView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Tapping the current tab does nothing. For any other tab, the rebind that
     * notifyDataSetChanged schedules runs after selectedType is updated, so getItemViewType picks
     * the new selected layout; paging is then reset and the list reloads.
     */
    private void onTypeClicked(BaseQuickAdapter adapter, View view, int position) {
        String type = typeAdapter.getItem(position);
        if (!type.equals(selectedType)) {
            reportState("selectType", "click", ImmutableMap.of("value", type));
            adapter.notifyDataSetChanged();
            selectedType = type;
            resetPending = true;
            loadDramas();
        }
    }

    /**
     * The history screen needs a base login; without one a login request is posted instead.
     */
    private void onHistoryClick(View view) {
        if (!AppServer.hasBaseLogged()) {
            requestLogin();
            return;
        }
        Intent intent = new Intent(getContext(), DramaHistoryActivity.class);
        startActivity(intent);
    }


    private void onGuideClick(View view) {
        // Stores drama_guide = 1 in the multi-process MMKV store and hides the guide.
        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putInt("drama_guide", 1).commit();
        guideView.setVisibility(View.GONE);
    }

    private void onSearchClick(View view) {
        Intent intent = new Intent(getActivity(), DramaV4SearchActivity.class);
        startActivity(intent);
    }

    /**
     * Looks up views in rootView, so it works only after onCreateView.
     */
    public final <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }

    /**
     * Shared by swipe refresh, login and onViewCreated: marks a reset, refreshes the cover and
     * reloads from offset 0.
     */
    @Override
    public void refresh() {
        resetPending = true;
        if (coverView != null) {
            coverView.refreshHome();
        }
        loadDramas();
    }

    /**
     * Binds history rows. Status 0 shows "completed" with the episode total and any other status
     * shows "updated to" that total. The last-watched line is shown only when pos is greater than
     * -1.
     */
    public class HistoryItemAdapter extends BaseQuickAdapter<DramaItem, BaseViewHolder> {
        public HistoryItemAdapter(@Nullable List<DramaItem> data) {
            super(R.layout.drama_history_item, data);
        }

        @Override
        public void convert(@NonNull BaseViewHolder holder, DramaItem item) {
            holder.setText(com.kwad.sdk.R.id.title, item.title);

            if (item.status == 0) {
                holder.setText(R.id.desc, "已完结共" + item.totalOfEpisodes + "集");
            } else {
                holder.setText(R.id.desc, "更新至" + item.totalOfEpisodes + "集");
            }

            holder.setText(R.id.lastPos, "");
            if (item.pos > -1) {
                holder.setText(R.id.lastPos, "观看到第" + item.pos + "集");
                holder.setVisible(R.id.lastPos, true);
            } else {
                holder.setVisible(R.id.lastPos, false);
            }

            ImageView coverView = holder.getView(R.id.cover);
            // The listener only logs failures; returning false from both methods leaves Glide's
            // default handling of the target in place.
            RequestBuilder<Drawable> builder = Glide.with(getContext())
                    .load(item.coverImgUrl)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                                    boolean isFirstResource) {
                            Logger.info("xxq", "onLoadFailed: 图片加载失败 " + item.coverImgUrl);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                       DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    });
            builder.into(coverView);
        }
    }

    ;

    public class TypeItemAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        public TypeItemAdapter(@Nullable List<String> data) {
            super(R.layout.drama_type, data);
        }

        /**
         * View type 1 marks the tab equal to selectedType and 0 marks any other tab;
         * onCreateDefViewHolder turns these into the selected and plain layouts.
         */
        @Override
        public int getItemViewType(int position) {
            String value = getItem(position);
            return (selectedType != null && selectedType.equals(value)) ? 1 : 0;
        }

        @Override
        public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            return viewType == 0
                    ? createBaseViewHolder(parent, R.layout.drama_type)
                    : createBaseViewHolder(parent, R.layout.drama_type_selected);
        }

        @Override
        public void convert(@NonNull BaseViewHolder holder, String item) {
            holder.setText(com.kwad.sdk.R.id.text, item);
        }
    }

    ;

}
