/*
 * Builds the story home screen: a two-column story grid whose header holds a search box, a row of
 * category tabs and a horizontal list of top stories for the selected category. refresh and
 * load-more both go through loadStoryList, which pages the "storyHome" list by offset, fills the
 * tabs from the first response and then fetches details with StoryUtil.loadStoriesByIds before
 * showDramaList shows them. While the fragment is visible, a one-second timer calls checkExposure,
 * which reports items that stay on screen after scrolling has settled. A load attempted before the
 * short-drama SDK has started is marked pending and re-run when an InitEvent with status 1
 * arrives.
 */
package com.obbevel.mygold.story;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.djx.EMBaseSdk;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.obbevel.mygold.Application;
import com.obbevel.mygold.databinding.FragmentStoryHomeHeaderBinding;
import com.obbevel.mygold.databinding.FragmentStoryHomeV2Binding;
import com.obbevel.mygold.drama.DramaItem;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.AppServerBackend;
import com.obbevel.mygold.service.ReadTimerBackend;
import com.obbevel.mygold.ui.BaseFragment;
import com.obbevel.mygold.utils.ItemDecoration.GridSpaceItemDecoration2;
import com.obbevel.mygold.utils.ItemDecoration.GridSpaceItemDecoration3;
import com.obbevel.mygold.utils.ItemDecoration.SpacesItemDecoration;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.DisplayUtils;
import com.obbevel.mygold.utils.StatusBarUtils;
import com.obbevel.mygold.utils.DjxSdkManager;
import com.obbevel.mygold.utils.Logger;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.ClickBinder;
import com.obbevel.mygold.utils.Refreshable;
import com.obbevel.mygold.utils.ViewVisibilityUtils;
import com.obbevel.mygold.utils.ActivityUtils2;
import com.obbevel.mygold.utils.DisposableUtils;
import com.obbevel.mygold.utils.DisposableHost;
import com.obbevel.mygold.utils.Refreshable2;
import com.obbevel.spdq.R;
import com.tencent.mmkv.MMKV;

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
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.feed.StoryAdCache;
import app.feed.StoryUtil;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Response;

/**
 * DisposableHost is met by getCompositeDisposable; addDisposable and removeDisposable pass this
 * fragment to DisposableUtils, which works on that lazily created CompositeDisposable.
 */
public class StoryHomeFragmentV2 extends BaseFragment implements Refreshable2, Refreshable, DisposableHost {
    /**
     * True until the next response is shown; showDramaList then replaces the list instead of
     * appending, and loadStoryList restarts the offset at 0.
     */
    public boolean firstPage = true;

    /**
     * Holds the main list's GridLayoutManager; the LinearLayoutManager type is enough because only
     * first and last visible positions are read from it.
     */
    public LinearLayoutManager layoutManager = null;


    public FragmentStoryHomeV2Binding binding;

    public StoryHomeAdapter storyAdapter;

    public FragmentStoryHomeHeaderBinding headerBinding;



    public ReadTimerBackend.StoryHomeModel storyHomeModel;

    public boolean guideShown = false;

    public StoryHomeTypeAdapter storyTypeAdapter;

    public StoryTopAdapter topAdapter;

    public int pageIndex = 1;

    /**
     * Number of stories requested per page, and the step by which pageOffset advances on each
     * load-more.
     */
    public final int pageSize = 20;
    // 滚动：idle=滚动结束，settling=inertial滚动，dragging手指拖动
    public boolean mainScrollIdle = true;
    /**
     * Despite the name, each flag is set true on any scroll-state change and set false once an
     * exposure pass runs, so the flag means a pass is allowed; the state and time fields decide
     * whether scrolling has really stopped.
     */
    public boolean topScrollIdle = true;

    /**
     * Last state reported by the scroll listener; the starting 0 equals
     * RecyclerView.SCROLL_STATE_IDLE.
     */
    public int mainScrollState = 0;
    public int topScrollState = 0;

    /**
     * Time in ms of the last switch to idle; exposure passes wait until 1000 ms have passed since
     * this time.
     */
    public long lastMainScrollTime;
    public long lastTopScrollTime;

    /**
     * Keys (src + id) of the items seen in the latest exposure pass, each mapped to that pass's
     * time; an item still in this map is not reported again.
     */
    public HashMap<String, Long> mainReportKeys;
    public HashMap<String, Long> topReportKeys;

    /**
     * Last time each key was seen in any pass; it is never cleared, so an item that leaves the
     * screen is reported again only once 30 s have passed since it was last seen.
     */
    public HashMap<String, Long> mainReportTimes;
    public HashMap<String, Long> topReportTimes;


    public int dramaHomeV4;

    /**
     * Kept so disposeTimer can remove exactly the subscription that startTimer added.
     */
    public Disposable timerDisposable;

    public CompositeDisposable compositeDisposable;

    /**
     * Set when loadStoryList is called before the SDK has started; onInited uses it to re-run the
     * load.
     */
    public boolean pendingLoad;


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The header is inflated with no parent because the story adapter takes its root as a
        // header view; it must exist before initTopList and the tab setup below, which use its
        // views.
        headerBinding = FragmentStoryHomeHeaderBinding.inflate(LayoutInflater.from(view.getContext()), null, false);
        // 搜索框点击交给 onClick 处理
        bindHeaderViews(headerBinding.searchView);

        // Must run after headerBinding is assigned, since initTopList sets up
        // headerBinding.topRecyclerView.
        initTopList();

        binding.sceneView.setVisibleFlag(false);
        binding.sceneView.setScene("story_home_2");

        binding.guideLayout.setOnClickListener(this::onGuideClick);
        // Pull-to-refresh runs the same refresh path as the first load and login.
        binding.refreshLayout.setOnRefreshListener(this::refresh);

        storyTypeAdapter = new StoryHomeTypeAdapter();
        storyTypeAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // The highlight moves before the type is checked, so tapping the tab that is
                // already selected only re-marks it and does not reload.
                storyTypeAdapter.setSelectedPosition(position);
                StoryTypeModel model = storyTypeAdapter.getItem(position);
                onTypeSelected(model.type);
            }
        });

        headerBinding.typeRecyclerView.setAdapter(storyTypeAdapter);
        SpacesItemDecoration decoration =
                new SpacesItemDecoration(getActivity(), 0, 0, 0);
        decoration.setParam(R.color.transparent,
                DisplayUtils.dpToPx(13.0F), 0f, 0f);
        headerBinding.typeRecyclerView.addItemDecoration(decoration);

        // 配置精选列表
        dramaHomeV4 = AppServer.getConfig(getContext()).dramaHomeV4;

        // 精选列表 adapter
        storyAdapter = new StoryHomeAdapter();
        // Two columns; the header and footer views are not story items, which is why
        // reportMainExposure treats position 0 as the header.
        layoutManager = new GridLayoutManager(getContext(), 2);

        // 关闭item动画
        binding.recyclerView.setItemAnimator(null);
        binding.recyclerView.setLayoutManager(layoutManager);


        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Set on every state change, not only on idle, so that any new scroll allows
                // another exposure pass once the list settles.
                mainScrollIdle = true;
                // 缓存滚动状态
                mainScrollState = newState;
                if (mainScrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 缓存滚动时间
                    lastMainScrollTime = System.currentTimeMillis();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        binding.recyclerView.setAdapter(storyAdapter);

        storyAdapter.setFooterViewAsFlow(true);
        // 添加头部
        storyAdapter.setHeaderView(headerBinding.getRoot());

        // 设置网格列表item间距
        GridSpaceItemDecoration2 gridSpaceItemDecoration = new GridSpaceItemDecoration2(DisplayUtils.dpToPx(15.0F), false);
        gridSpaceItemDecoration.setEdges(0, 0);
        binding.recyclerView.addItemDecoration(gridSpaceItemDecoration);

        //设置自动加载更多是否打开
        storyAdapter.getLoadMoreModule().setEnableLoadMore(true);

        //设置没有数据时适配器的尾部视图是否一直显示
        storyAdapter.setFooterWithEmptyEnable(true);

        //设置没有数据时适配器的头部视图是否一直显示
        storyAdapter.setHeaderWithEmptyEnable(true);

        //数据没满一屏时，是否需要自动加载更多
        storyAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(true);

        //设置自动加载监听
        storyAdapter.getLoadMoreModule().setOnLoadMoreListener(this::onLoadMore);

        // 监听精选列表点击
        storyAdapter.setOnItemClickListener(this::onMainItemClick);
        if (TTAdSdk.isSdkReady() && !EMBaseSdk.isStartSuccess()) {
            // 广告SDK已就绪但短剧SDK未启动时初始化
            DjxSdkManager.initOnMain("DramaFragmentV4.onViewCreated");
        }

        // 刷新第一页
        refresh();

        // 未显示提示 且 配置了guide
        if (!guideShown && MMKV.defaultMMKV(2, null).decodeInt("drama_guide", 0) != 1
                && !Strings.isNullOrEmpty(AppServer.getConfig(getActivity()).storyGuide)) {
            // guideShown stops a second display within this fragment instance; the stored
            // "drama_guide" value of 1, written by onGuideClick, stops it across launches.
            guideShown = true;
            binding.guideText.setText(Html.fromHtml(AppServer.getConfig(getActivity()).storyGuide));
            binding.guideLayout.setVisibility(View.VISIBLE);
        }
    }



    // 选择分类
    public final void onTypeSelected(String type){
        // A null or empty type is ignored, so the top list keeps its current contents.
        if (TextUtils.isEmpty(type)) {
            return;
        }
        // Re-selecting the current type does nothing; selectedType changes only here, and the
        // first-tab load in loadStoryList calls loadTopStories directly without setting it.
        if (!TextUtils.equals(selectedType, type)) {
            // 选择分类
            reportState("selectType", "click", ImmutableMap.of("value", type));
            // 展示热门标签
            loadTopStories(type);

            selectedType = type;
        }
    }

    public String selectedType;

    public final void loadTopStories(String type) {
        ReadTimerBackend service = ApiClient.getInstance().getService(ReadTimerBackend.class);
        // Asks for the first 9 "storyTop" items (offset 0) filtered by the given type.
        Call<ReadTimerBackend.StoryHomeModel> call = service.getStoryList("storyTop", 0, 9, type);
        // The context is cast to Activity for ActivityCallback, so this assumes the fragment is
        // attached when called.
        call.enqueue(new ActivityCallback<ReadTimerBackend.StoryHomeModel>((Activity) getContext()) {


            @Override
            public void handleFailure(Call<ReadTimerBackend.StoryHomeModel> call, Throwable t) {
                // headerBinding is set to null in onDestroyView, so a response that arrives after
                // the view is gone is dropped.
                if (headerBinding == null) {
                    return;
                }
                headerBinding.topRecyclerView.setVisibility(View.GONE);
            }

            @Override
            public void handleResponse(Call<ReadTimerBackend.StoryHomeModel> call, Response<ReadTimerBackend.StoryHomeModel> response) {
                if (headerBinding == null) {
                    return;
                }
                if (response.isSuccessful() && response.body() != null) {
                    // 返回的结果
                    ReadTimerBackend.StoryHomeModel homeModel = response.body();
                    if (homeModel.all != null && homeModel.all.size() > 0) {
                        // Story details are fetched before display; the callback checks again
                        // because the view may have been destroyed while the fetch ran.
                        StoryUtil.loadStoriesByIds(homeModel.all, new Runnable() {
                            @Override
                            public void run() {
                                if (headerBinding == null) {
                                    return;
                                }
                                if (homeModel.all != null && homeModel.all.size() > 0) {
                                    headerBinding.topRecyclerView.setVisibility(View.VISIBLE);

                                    // 展示热门
                                    topAdapter.setList(homeModel.all);
                                    // 滚动最左边
                                    headerBinding.topRecyclerView.scrollToPosition(0);
                                } else {
                                    headerBinding.topRecyclerView.setVisibility(View.GONE);
                                }
                            }
                        });
                    } else {
                        headerBinding.topRecyclerView.setVisibility(View.GONE);
                    }
                } else {
                    // 服务器错误
                    headerBinding.topRecyclerView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Sets up the horizontal top list: click handling, spacing, the adapter, a blank footer and a
     * scroll listener that feeds reportTopExposure.
     */
    public final void initTopList() {
        topAdapter = new StoryTopAdapter();
        topAdapter.setOnItemClickListener((adapter, view, position) -> onTopItemClick(adapter, view, position));

        GridSpaceItemDecoration3 gridSpaceItemDecoration = new GridSpaceItemDecoration3(DisplayUtils.dpToPx(13.0F), DisplayUtils.dpToPx(13.0F), false);
        gridSpaceItemDecoration.setEdges(0, 0);
        headerBinding.topRecyclerView.addItemDecoration(gridSpaceItemDecoration);

        headerBinding.topRecyclerView.setAdapter(topAdapter);

        // 列表尾部留白
        View loadingView = new FrameLayout(getContext());
        // A 50 by 30 dp view with the trans color is added as a footer so the row ends with blank
        // space after the last item.
        ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(DisplayUtils.dpToPx(getContext(), 50.0F), DisplayUtils.dpToPx(getContext(), 30.0F));
        loadingView.setLayoutParams(lp);
        loadingView.setBackgroundColor(getContext().getResources().getColor(R.color.trans));
        topAdapter.addFooterView(loadingView, 0, 0);

        headerBinding.topRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Same meaning as in the main list: any state change allows one more top exposure
                // pass.
                topScrollIdle = true;
                // 缓存滚动状态
                topScrollState = newState;
                if (topScrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 缓存滚动时间
                    lastTopScrollTime = System.currentTimeMillis();
                }
            }
        });
    }


    @Override
    public void refresh() {
        // Resetting firstPage makes loadStoryList start at offset 0 and makes showDramaList
        // replace the list rather than append to it.
        this.firstPage = true;
        if (binding != null) {
            binding.sceneView.refreshHome();
            binding.refreshLayout.setRefreshing(true);
        }

        // Runs even when binding is null, though loadStoryList touches binding at once if the SDK
        // has not started.
        loadStoryList();
    }

    public final void startTimer() {
        // Ticks every second after a one-second delay; the last observeOn decides the thread, so
        // onTimerTick runs on the main thread, where view access is allowed.
        addDisposable(timerDisposable = Observable.interval(1, 1,
                        TimeUnit.SECONDS)
                .observeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> onTimerTick(aLong)));
    }

    private void onTimerTick(Long tick) throws Exception {
        checkExposure();
    }

    // 检查曝光
    public final void checkExposure() {
        // The timer can still tick after onDestroyView has cleared binding, so those ticks do
        // nothing.
        if (binding == null || layoutManager == null) {
            return;
        }

        if (ActivityUtils2.isActivityInvalid(getActivity())) {
            // 界面已经销毁，无需检测了
            return;
        }

        // While the guide overlay covers the list, nothing counts as exposed.
        if (binding.guideLayout.getVisibility() == View.VISIBLE) {
            // 提示未消失
            return;
        }

        // 检测精选列表是否有item可见
        reportMainExposure();
        // 检测 热门列表是否有item可见
        reportTopExposure();
    }

    public final void disposeTimer() {
        // The field is cleared so that a later startTimer call stores a fresh subscription.
        removeDisposable(timerDisposable);
        timerDisposable = null;
    }

    private void onLoadMore() {
        loadStoryList();
    }

    public final void showDramaList(List<DramaItem> dramaList) {
        if (binding != null && storyAdapter != null) {
            // The first page after a refresh scrolls to the top and replaces the data; later pages
            // append and signal load-more completion.
            if (firstPage) {
                if (binding != null) {
                    binding.recyclerView.scrollToPosition(0);
                }
                firstPage = false;

                // With a null list the old data stays, but firstPage is still cleared, so the next
                // response will be appended.
                if (dramaList != null){
                    // 重置上报滚动状态
                    storyAdapter.setList(dramaList);
                    // Resetting the flag and time makes exposure wait 1000 ms for the new list
                    // before reporting, even though no scroll has happened.
                    mainScrollIdle = true;
                    lastMainScrollTime = System.currentTimeMillis();
                }
            } else {
                // Appending after a load-more; loadMoreComplete lets the adapter fire onLoadMore
                // again.
                storyAdapter.addData(dramaList);
                storyAdapter.getLoadMoreModule().loadMoreComplete();
            }

            if (binding != null) {
                binding.loadingView.setVisibility(View.GONE);
            }
        }
    }

    public final void loadStoryList() {
        // Without a started SDK the request is not sent; the spinner stops and pendingLoad lets
        // onInited retry the load once the SDK reports success.
        if (!EMBaseSdk.isStartSuccess()) {
            Logger.info("xxq", "loadMoreDramas: 还没有初始化完成");
            // 上报 初始化开关false
            reportState("dramaSdk_false", "loadMoreDramas", null);

            binding.refreshLayout.setRefreshing(false);

            pendingLoad = true;
            return;
        }


        pendingLoad = false;

        // Saved so that a failed or unsuccessful response can restore the offset and the next
        // load-more asks for the same page again.
        final int previousOffset = pageOffset;
        if (firstPage) {
            // 从0开始加载
            pageOffset = 0;
        } else {
            // With no data yet the offset stays put, so the same page is requested again;
            // otherwise it moves by pageSize, e.g. 0 becomes 20 after the first page.
            if (storyAdapter == null || storyAdapter.getData() == null || storyAdapter.getData().size() == 0) {
            } else {
                pageOffset += pageSize;
            }
        }

        ReadTimerBackend service = ApiClient.getInstance().getService(ReadTimerBackend.class);
        // The empty type string asks for the unfiltered home list.
        Call<ReadTimerBackend.StoryHomeModel> call = service.getStoryList("storyHome", pageOffset, pageSize, "");
        call.enqueue(new ActivityCallback<ReadTimerBackend.StoryHomeModel>(getActivity()) {


            @Override
            public void handleFailure(Call<ReadTimerBackend.StoryHomeModel> call, Throwable t) {
                if (binding != null) {
                    binding.refreshLayout.setRefreshing(false);
                }
                // Example: at offset 0 a load-more sets 20; if that call fails, the offset goes
                // back to 0, and the retry sets 20 again rather than 40.
                pageOffset = previousOffset;
                storyAdapter.getLoadMoreModule().loadMoreFail();
            }

            @Override
            public void handleResponse(Call<ReadTimerBackend.StoryHomeModel> call, Response<ReadTimerBackend.StoryHomeModel> response) {
                if (binding == null) {
                    return;
                }
                binding.refreshLayout.setRefreshing(false);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // Kept in a field because showLoadedDramas reads storyHomeModel.all when
                        // the detail fetch finishes.
                        storyHomeModel = response.body();

                        // 配置搜索提示
                        if (!TextUtils.isEmpty(storyHomeModel.searchPlaceHold)) {
                            headerBinding.searchText.setHint(storyHomeModel.searchPlaceHold);
                        }
                        if (storyHomeModel.types != null && storyHomeModel.types.size() > 0) {
                            // 配置标签
                            if (storyTypeAdapter.getData().size() != storyHomeModel.types.size()) {
                                List<StoryTypeModel> tabs = new ArrayList<>();
                                for (int i = 0; i < storyHomeModel.types.size(); i++) {
                                    StoryTypeModel dramaTabModel = new StoryTypeModel();
                                    dramaTabModel.type = storyHomeModel.types.get(i);
                                    tabs.add(dramaTabModel);
                                }
                                storyTypeAdapter.setList(tabs);
                                // Rebuilding selects the first tab and loads its top stories
                                // directly, without going through onTypeSelected.
                                storyTypeAdapter.setSelectedPosition(0);
                                headerBinding.typeRecyclerView.scrollToPosition(0);

                                // 刷新分类
                                loadTopStories(storyHomeModel.types.get(0));
                            }
                        }
                        // 加载故事详情后展示
                        if (storyHomeModel.all != null && storyHomeModel.all.size() > 0) {
                            // Items are shown only after their details are loaded; on a first page
                            // this replaces the list, otherwise it appends.
                            StoryUtil.loadStoriesByIds(storyHomeModel.all, () -> {
                                showLoadedDramas();
                            });
                        } else {
                            // An empty page ends load-more; on a first page the old list is kept
                            // and firstPage stays true.
                            storyAdapter.getLoadMoreModule().loadMoreEnd();
                        }

                    }
                } else {
                    // A non-2xx response rolls back the offset like a network failure; a
                    // successful response with no body changes nothing but the spinner.
                    pageOffset = previousOffset;
                    storyAdapter.getLoadMoreModule().loadMoreFail();
                }
            }

            private void showLoadedDramas() {
                showDramaList(storyHomeModel.all);
            }
        });
    }

    private void onTopItemClick(BaseQuickAdapter adapter, View view, int position) {
        // getItemOrNull returns null for a position outside the data, so such clicks are ignored.
        DramaItem dramaItem = topAdapter.getItemOrNull(position);
        if (dramaItem != null) {
            // 热门列表点击
            Map infoMap = dramaItem.toMap();
            // The top list reports the zero-based position and opens the reader with the
            // "storyTop" source.
            reportState("" + position, "onItemClick", infoMap);
            StoryUtil.openReader2(getActivity(), dramaItem.novStory, "storyTop");
        }

    }

    public void removeDisposable(Disposable disposable) {
        DisposableUtils.remove(this, disposable);
    }

    public void addDisposable(Disposable disposable) {
        DisposableUtils.add(this, disposable);
    }

    public void setStatusBarDark() {
        StatusBarUtils.setStatusBarDarkMode(getActivity(), true);
    }


    private void onMainItemClick(BaseQuickAdapter adapter, View view, int position) {
        DramaItem dramaItem = storyAdapter.getItemOrNull(position);
        // Items flagged itemFilling are skipped and open nothing.
        if (dramaItem != null && !dramaItem.itemFilling) {
            // 上报点击
            Map infoMap = dramaItem.toMap();
            // The main list reports a one-based position (position + 1), unlike the top list.
            reportState("" + (position + 1), "onItemClick", infoMap);
            StoryUtil.openReader2(getActivity(), dramaItem.novStory, "storyHome");
        }
    }

    public final void reportTopExposure() {
        if (headerBinding == null || headerBinding.topRecyclerView.getLayoutManager() == null || topAdapter.getData().size() == 0) {
            return;
        }
        // The top row lives in the header at adapter position 0, so it is checked only while the
        // header is the first visible row of the main list.
        if (layoutManager.findFirstVisibleItemPosition() != 0) {
            // 精选列表第一条不可见
            return;
        }
        if (!topScrollIdle) {
            // 未停止滚动
            return;
        }

        if (topScrollState != RecyclerView.SCROLL_STATE_IDLE) {
            // 未停止滚动
            return;
        }
        if (System.currentTimeMillis() - lastTopScrollTime < 1000) {
            // 距离刚刚停止滚动，还没有1000ms
            return;
        }

        // 重置滚动状态 防止重复上报
        topScrollIdle = false;
        if (topReportTimes == null) {
            topReportTimes = new HashMap<>();
        }
        if (topReportKeys == null) {
            topReportKeys = new HashMap<>();
        }
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) headerBinding.topRecyclerView.getLayoutManager();
        LinearLayoutManager llManager = linearLayoutManager;
        int firstVisibleItem = llManager.findFirstVisibleItemPosition();
        int lastVisibleItem = llManager.findLastVisibleItemPosition();
        // The pass has already used up topScrollIdle, so an empty layout waits for the next
        // scroll-state change before another try.
        if (firstVisibleItem < 0 || lastVisibleItem < 0) {
            return;
        }
        HashMap<String, Long> newTimes = new HashMap<>();
        for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
            View child = llManager.findViewByPosition(i);
            int percent = ViewVisibilityUtils.getVisibleHeightPercent(child);
            // An item counts as seen in the top row once at least half its height is visible; the
            // main list requires it to be fully visible.
            if (percent >= 50) {
                DramaItem dramaItem = topAdapter.getItemOrNull(i);
                if (dramaItem != null) {
                    // Example: reported at t=0 s; still visible at t=5 it is skipped and its time
                    // becomes 5; gone at t=20; back at t=30 it is skipped since 30−5<30; at t=40
                    // it is reported again.
                    String key = dramaItem.src + dramaItem.id;
                    long now = System.currentTimeMillis();
                    newTimes.put(key, now);
                    // 不在数据里
                    if (!topReportKeys.containsKey(key)
                            && (
                            // 没有上报记录
                            !topReportTimes.containsKey(key) ||
                                    topReportTimes.get(key) == null ||
                                    // 记录超过30秒 允许上报
                                    now - topReportTimes.get(key) >= 30000)) {
                        // 需要上报
                        HashMap infoMap = (HashMap) dramaItem.toMap();
                        reportState("" + i, "itemVisible", infoMap);
                        Logger.info("xxq", "新增上报 reportChildItem: i = " + i + " dramaItem = " + dramaItem.title + " key = " + key);
                    }
                }
            }
        }
        // The snapshot is replaced by this pass's visible keys, so an item that left the screen is
        // no longer blocked by topReportKeys and only the 30 s rule applies.
        topReportKeys.clear();
        topReportKeys.putAll(newTimes);
        if (topReportKeys.size() > 0) {
            topReportTimes.putAll(topReportKeys);
        }
    }

    /**
     * Same rules as reportTopExposure for the main grid, except items must be fully visible and
     * the header and "title" rows are skipped.
     */
    public final void reportMainExposure() {
        if (layoutManager == null) {
            return;
        }

        if (!mainScrollIdle) {
            // 未停止滚动
            return;
        }

        if (mainScrollState != RecyclerView.SCROLL_STATE_IDLE) {
            // 未停止滚动
            return;
        }
        if (System.currentTimeMillis() - lastMainScrollTime < 1000) {
            // 距离刚刚停止滚动，还没有1000ms
            return;
        }

        // 重置滚动状态 防止重复上报
        mainScrollIdle = false;

        if (mainReportTimes == null) {
            mainReportTimes = new HashMap<>();
        }
        if (mainReportKeys == null) {
            mainReportKeys = new HashMap<>();
        }

        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        if (firstVisibleItem < 0 || lastVisibleItem < 0) {
            return;
        }
        HashMap<String, Long> newTimes = new HashMap<>();
        for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
            View child = layoutManager.findViewByPosition(i);
            int percent = ViewVisibilityUtils.getFullVisiblePercent(child);
            // Only fully visible rows count; partly clipped items at the top or bottom edge are
            // not reported.
            if (percent == 100) {
                if (i <= 0) {
                    // 表头 不处理
                    continue;
                }
                // Adapter position i maps to data index i − 1 because of the single header, and
                // the reported index is i, the one-based data position.
                DramaItem dramaItem = storyAdapter.getItemOrNull(i - 1);
                if (dramaItem != null) {
                    if (TextUtils.equals(dramaItem.src, "title")) {
                        // 标题 不处理
                        continue;
                    }
                    String key = dramaItem.src + dramaItem.id;
                    long now = System.currentTimeMillis();
                    newTimes.put(key, now);
                    // 不在数据里
                    if (!mainReportKeys.containsKey(key) && (
                            // 没有上报记录
                            !mainReportTimes.containsKey(key) ||
                                    mainReportTimes.get(key) == null ||
                                    // 记录超过30秒 允许上报
                                    now - mainReportTimes.get(key) >= 30000)) {
                        // 需要上报
                        HashMap infoMap = (HashMap) dramaItem.toMap();
                        // A report is made only for a key missing from the previous pass and
                        // unseen for 30 s or more.
                        reportState("" + i, "itemVisible", infoMap);
                        Logger.info("xxq", "新增上报 reportMainItem: i = " + i + " dramaItem = " + dramaItem.title + " key = " + key);
                    }
                }
            }
        }
        // As in the top list, the snapshot is swapped for this pass while mainReportTimes keeps
        // the last-seen time of every key ever seen.
        mainReportKeys.clear();
        mainReportKeys.putAll(newTimes);
        if (mainReportKeys.size() > 0) {
            mainReportTimes.putAll(mainReportKeys);
        }
    }


    @Override
    public void onVisible() {
        startTimer();
    }

    @Override
    public void onInvisible() {
        disposeTimer();
    }

    @Override
    public CompositeDisposable getCompositeDisposable() {
        // Created on first use so that addDisposable and removeDisposable always have a container.
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        return compositeDisposable;
    }


    // 可见，但是首次显示时跳过
    @Override
    public void onVisibleExceptFirst() {
        // Later shows refresh the status bar and scene view and retry SDK start-up if it has not
        // succeeded yet; the first show is handled by onVisibleFirst and onViewCreated.
        setStatusBarDark();

        if (binding != null) {
            binding.sceneView.refreshHome();
        }
        if (!EMBaseSdk.isStartSuccess()) {
            DjxSdkManager.initOnMain("DramaFragmentV4.onVisibleExceptFirst");
        }
    }

    public int pageOffset = 0;

    @Override
    public void onVisibleFirst() {
        super.onVisibleFirst();
        setStatusBarDark();

        // The ad cache starts only when the stored "story_detail_show_reward" flag is true and
        // config sets at least one of the two story ad codes.
        if (MMKV.defaultMMKV(2, null).decodeBool("story_detail_show_reward", false)) {
            AppServerBackend.Config config = AppServer.getConfig(getContext());
            if (config == null) {
                return;
            }
            if (!TextUtils.isEmpty(config.storyMiddlePageCode) ||
                    !TextUtils.isEmpty(config.storyInsertAdCode)) {
                // 配置了广告代码位，才启动缓存广告
                StoryAdCache.getInstance().initialize();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ReadTimerBackend.VideoHomeInfoRes res) {
        if (res == null) {
            return;
        }
        if (binding != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) binding.refreshLayout.getLayoutParams();
            // With showWithdraw the list sits 90 dp down; otherwise it sits 10 dp below the status
            // bar.
            if (res.showWithdraw) {
                layoutParams.topMargin = DisplayUtils.dpToPx(getContext(), 90.0F);
            } else {
                layoutParams.topMargin = StatusBarUtils.getStatusBarHeightCompat(Application.get()) + DisplayUtils.dpToPx(10.0F);
            }
            binding.refreshLayout.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onLogin(LoginEvent event) {
        super.onLogin(event);
        // A failed login keeps the list as it is; a successful one reloads from the first page.
        if (event.isSuccess()) {
            // 刷新最新状态
            refresh();
        }
    }

    // SDK初始化完成通知
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInited(InitEvent event) {
        // Only status 1 triggers a retry, and only when a load was skipped earlier, so a plain
        // init event never starts a load by itself.
        if (event.status == 1) {
            // 初始化成功
            if (pendingLoad) {
                // 上报 初始化开关true
                reportState("dramaSdk_success", "loadMoreDramas", null);
                loadStoryList();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (binding == null) {
            return;
        }
        // Only the search view is handled; it is the view passed to bindHeaderViews in
        // onViewCreated.
        if (view == headerBinding.searchView) {
            // 点击搜索
            reportState("search", "click", null);
            Intent intent = new Intent(getContext(), StorySearchActivity.class);
            getContext().startActivity(intent);
        }
    }

    private void onGuideClick(View v) {
        // 不再提示
        MMKV.defaultMMKV(2, null).putInt("drama_guide", 1).commit();
        binding.guideLayout.setVisibility(View.GONE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The binding is inflated here so that onViewCreated can use it; it is cleared in
        // onDestroyView.
        binding = FragmentStoryHomeV2Binding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clearing both bindings makes the null checks in pending network callbacks and timer
        // ticks skip all view work after the view is gone.
        headerBinding = null;

        binding = null;
    }

    public void bindHeaderViews(View... views) {
        // Gives the views and this fragment to ClickBinder, whose clicks are expected to reach
        // onClick.
        ClickBinder.bind(this, views);
    }

}
