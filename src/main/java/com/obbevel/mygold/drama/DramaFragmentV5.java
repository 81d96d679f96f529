/*
 * Drives a short-drama home screen built from a tab bar, a main list, and a header that holds a
 * three-column hot grid and a horizontal watch-history row. refresh, tab taps and load-more all go
 * through loadDramas, which needs the drama SDK to be started and requests one page per tab. Each
 * response is split into "rec", "hot" and "history" groups, and each group is passed through
 * dataHelper before it reaches its adapter. While the screen is visible, a one-second tick reports
 * items that have newly come into view and have not been reported in the last 30 seconds.
 * Scrolling and visibility changes start or pause the inline video cards according to how much of
 * each card is on screen.
 */
package com.obbevel.mygold.drama;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.djx.DJXSdk;
import com.bytedance.sdk.djx.IDJXElement;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.obbevel.mygold.databinding.FragmentTtDramaHeaderV5Binding;
import com.obbevel.mygold.databinding.FragmentTtDramaV5Binding;
import com.obbevel.mygold.drama.model.DramaGroupModel;
import com.obbevel.mygold.drama.rongliang.NativeCardVideoView;
import com.obbevel.mygold.ResultCallback;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.ReadTimerBackend;
import com.obbevel.mygold.ui.BaseFragment;
import com.obbevel.mygold.utils.ItemDecoration.GridItemDecoration;
import com.obbevel.mygold.utils.ItemDecoration.SpacesItemDecoration;
import com.obbevel.mygold.utils.DisplayUtils;
import com.obbevel.mygold.utils.DjxSdkManager;
import com.obbevel.mygold.utils.Logger;
import com.obbevel.mygold.utils.ViewUtils;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.ViewVisibilityUtils;
import com.obbevel.mygold.utils.ActivityUtils2;
import com.obbevel.mygold.utils.DisposableUtils;
import com.obbevel.mygold.utils.DisposableHost;
import com.obbevel.mygold.utils.Refreshable2;
import com.obbevel.mygold.utils.ClickUtils;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.mygold.view.MyLinePagerIndicator;
import com.obbevel.spdq.R;
import com.tencent.mmkv.MMKV;

import events.ActionEvent;
import events.LoginRequestEvent;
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

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the refresh target, the click handler and the owner of its own RxJava disposables.
 * Fields are public and are read back from callbacks, so their values matter between requests.
 */
public class DramaFragmentV5 extends BaseFragment implements Refreshable2, com.obbevel.mygold.utils.Refreshable, DisposableHost {
    public FragmentTtDramaV5Binding binding;

    public FragmentTtDramaHeaderV5Binding headerBinding;

    public BaiduDramaController dataHelper;

    public DramaV5Adapter mainAdapter;

    /**
     * Server offset of the last requested page of the current tab. It is reset to 0 on a first
     * page and moves up by PAGE_SIZE for each load-more.
     */
    public int pageOffset;
    /**
     * True while the next response should replace the list rather than append to it. refresh and
     * selectType set it, and a handled response clears it.
     */
    public boolean firstPage = true;
    /**
     * Tab name sent as the request type. It is emptied while no tabs are loaded, and it is
     * compared with each response's own type so that answers for other tabs can be dropped.
     */
    public String currentType = "推荐";
    /**
     * Created lazily in getCompositeDisposable and used by DisposableUtils through the
     * DisposableHost interface.
     */
    public CompositeDisposable compositeDisposable;

    /**
     * Last successful page response. Its commentOptions feed the close-button menu in
     * onMainChildClick.
     */
    public ReadTimerBackend.GetDramasResV5 dramaResponse;

    /**
     * Tab names shown by titleAdapter. The same list instance is cleared and refilled when the
     * server sends a different number of types.
     */
    public List<String> typeNames;

    public net.lucode.hackware.magicindicator.FragmentContainerHelper indicatorHelper;

    public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter titleAdapter;

    /**
     * Page size for the request, and also the step added to pageOffset on each load-more.
     */
    public final int PAGE_SIZE = 20;

    /**
     * Builds the container on first use, so adding or removing a disposable works before anything
     * else has created it.
     */
    @Override
    public CompositeDisposable getCompositeDisposable() {
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        return compositeDisposable;
    }

    /**
     * Keeps the guide overlay to one showing per fragment instance, even when the view is created
     * again.
     */
    public boolean guideShown = false;

    /**
     * Stops the report tick and pauses every video card in view, because passing false makes
     * updatePlaybackState pause even cards that are well visible.
     */
    @Override
    public void onInvisible() {
        super.onInvisible();
        cancelTick();
        updatePlaybackState(false);
    }

    /**
     * Restarts the one-second tick that cancelTick stopped in onInvisible.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        startTick();
    }

    /**
     * On every return after the first, the history row is fetched again and videos may resume,
     * because passing true lets cards that are at least half visible start.
     */
    @Override
    public void onVisibleExceptFirst() {
        setStatusBarLight();
        if (binding != null) {
            binding.topBar.refreshHome();
        }
        loadHistory();
        updatePlaybackState(true);
    }

    @Override
    public void onVisibleFirst() {
        setStatusBarLight();
    }

    /**
     * The reference is cleared after removal so that the next startTick creates a fresh
     * subscription.
     */
    public final void cancelTick() {
        removeDisposable(tickDisposable);
        tickDisposable = null;
    }

    /**
     * Read from the app config at view creation.
     */
    public int homeConfigV4;
    public Disposable tickDisposable;
    /**
     * Set when loadDramas returns early because the SDK had not started. onInited uses it to retry
     * once the SDK reports status 1.
     */
    public boolean sdkPending;

    public void removeDisposable(Disposable disposable) {
        DisposableUtils.remove(this, disposable);
    }

    public void addDisposable(Disposable disposable) {
        DisposableUtils.add(this, disposable);
    }

    public void setClickListeners(View... views) {
        ClickUtils.setOnClickListeners(this, views);
    }

    public void setStatusBarLight() {
        com.obbevel.mygold.utils.StatusBarUtils.setStatusBarDarkMode(getActivity(), true);
    }

    /**
     * Switches tabs from an index into typeNames. Tapping the tab that is already selected, or an
     * empty name, does nothing, so no request is repeated. Otherwise the new tab loads from its
     * first page.
     */
    public final void selectType(int index) {
        String type = this.typeNames.get(index);
        if (TextUtils.isEmpty(type) || type.equals(currentType)) {
            return;
        }
        reportState("selectType", "click", ImmutableMap.of("value", type));
        this.currentType = type;
        this.firstPage = true;
        Logger.info("xxq", "clickType: 切换tab");
        loadDramas();
    }

    /**
     * Fills the hot grid. It keeps the grid's current visibility when the list is empty, because
     * bindHotGroup has already hidden it for an empty group.
     */
    private void showMainList(List<DramaItem> mainList) {
        if (headerBinding == null) {
            return;
        }
        if (mainList == null || mainList.size() <= 0) {
            return;
        }
        headerBinding.hotList.setVisibility(View.VISIBLE);
        if (hotAdapter != null) {
            hotAdapter.setDiffNewData(mainList);
        }
    }

    /**
     * Adds a rec group to the main list. On a first page, a titled group gets a marker item at
     * index 0 whose itemType carries the title, so the adapter can draw a section header. A group
     * with title "A" and 3 items therefore becomes 4 rows, and it replaces the list. Later pages
     * only append.
     */
    private void appendMainList(boolean first, DramaGroupModel model, List<DramaItem> mainList) {
        if (binding != null) {
            binding.loadingView.setVisibility(View.GONE);
        }
        if (mainList != null && mainList.size() > 0) {
            if (first && !TextUtils.isEmpty(model.title)) {
                DramaItem newDramaItem = new DramaItem();
                newDramaItem.itemType = model.title;
                mainList.add(0, newDramaItem);
            }
            if (mainAdapter != null) {
                if (first) {
                    mainAdapter.setList(mainList);
                } else {
                    mainAdapter.addData(mainList);
                }
            }
        }
    }

    public LinearLayoutManager mainLayoutManager = null;

    /**
     * Requests one page for currentType and sends each group in the response to its binder. The
     * returned call never fails the screen: on errors it rolls pageOffset back so that the next
     * load-more asks for the same page again.
     */
    public final void loadDramas() {
        Logger.info("xxq", "loadMoreDramas: ");
        // Without the SDK the page is not requested. The spinner stops, and sdkPending makes
        // onInited repeat this call once initialization succeeds.
        if (!DJXSdk.isStartSuccess()) { //Sdk 还没准备好，等待
            Logger.info("xxq", "loadMoreDramas: 还没有初始化完成");
            reportState("dramaSdk_false", "loadMoreDramas", null);
            binding.refreshLayout.setRefreshing(false);
            sdkPending = true;
            return;
        }
        sdkPending = false;
        // Kept so that a failed request can undo the offset step below.
        final int prevOffset = pageOffset;
        // Before the tabs arrive, the request goes out with an empty type from offset 0. The
        // response then supplies the tab names, and the first tab is selected.
        if (typeNames == null || typeNames.size() == 0) {
            currentType = "";  //tabs 未加载好前，使用type=""请求剧集
            pageOffset = 0;
        } else {
            if (TextUtils.isEmpty(currentType)) {
                currentType = typeNames.get(0);
            }
            // The offset only advances when the adapter already holds rows. A load-more on an
            // empty list therefore asks for offset 0 again. Example: with 20 rows loaded and
            // offset 0, the next load-more asks for offset 20, then 40; if that call fails, the
            // offset goes back to 20.
            if (firstPage) {
                pageOffset = 0;
            } else {
                if (mainAdapter != null && mainAdapter.getData() != null && mainAdapter.getData().size() > 0) {
                    pageOffset = pageOffset + PAGE_SIZE;
                }
            }
        }
        // A new first page starts from the top, so the replaced list is not shown at an old scroll
        // position.
        if (firstPage) {
            binding.recyclerView.scrollToPosition(0);
        }
        // The tab this request belongs to. It is captured now because currentType may change
        // before the answer arrives.
        final String requestType = currentType;
        ApiClient.getInstance().create(ReadTimerBackend.class).getDramasV5(
                "",
                pageOffset,
                PAGE_SIZE,
                currentType

        ).enqueue((new com.obbevel.mygold.utils.ActivityCallback<ReadTimerBackend.GetDramasResV5>(getActivity()) {

            @Override
            public void handleFailure(Call<ReadTimerBackend.GetDramasResV5> call, Throwable t) {
                if (binding != null) {
                    binding.refreshLayout.setRefreshing(false);
                }
                // The offset is only restored if the user is still on the same tab, since a tab
                // switch has already set its own offset.
                if (TextUtils.equals(requestType, currentType)) {
                    pageOffset = prevOffset;
                }
                mainAdapter.getLoadMoreModule().loadMoreFail();
            }

            @Override
            public void handleResponse(Call<ReadTimerBackend.GetDramasResV5> call, Response<ReadTimerBackend.GetDramasResV5> response) {
                // The view was destroyed while the call was in flight, so there is nothing to
                // bind. Only the load-more state is reset.
                if (headerBinding == null || binding == null) {
                    mainAdapter.getLoadMoreModule().loadMoreFail();
                    return;
                }
                // A response for a tab that is no longer selected is ignored.
                if (!TextUtils.equals(requestType, currentType)) {
                    return;
                }
                binding.refreshLayout.setRefreshing(false);
                // A non-2xx answer undoes the offset step so that the same page can be retried.
                if (!response.isSuccessful()) {
                    pageOffset = prevOffset;
                    mainAdapter.getLoadMoreModule().loadMoreFail();
                    return;
                }
                if (response.body() == null) {
                    return;
                }
                dramaResponse = response.body();
                if (!TextUtils.isEmpty(dramaResponse.searchPlaceHold)) {
                    binding.topBar.binding.searchText.setHint(dramaResponse.searchPlaceHold);
                }
                // The tab bar is only rebuilt when the server's type count differs from the local
                // count, and then the first server type becomes current. If the count matches but
                // a name changes, the old names stay.
                if (dramaResponse.types != null && dramaResponse.types.size() > 0) {
                    if (!(typeNames.size() == dramaResponse.types.size())) {
                        currentType = dramaResponse.types.get(0);
                        typeNames.clear();
                        typeNames.addAll(dramaResponse.types);
                        titleAdapter.notifyDataSetChanged();
                        indicatorHelper.handlePageSelected(0, false);
                    }
                }
                // An empty page ends loading. If the adapter still shows another tab's rows on a
                // first page, the list is cleared and tagged with the new type, so stale rows do
                // not stay under the new tab.
                if (dramaResponse.all == null || dramaResponse.all.size() <= 0) {
                    if (!TextUtils.equals(mainAdapter.type, currentType) && firstPage) {
                        firstPage = false;
                        mainAdapter.type = currentType;
                        Logger.info("xxq", "notifyDramas: setList");
                        mainAdapter.setList(null);
                    }
                    mainAdapter.getLoadMoreModule().loadMoreEnd();
                    return;
                }
                Logger.info("xxq", "onSafeResponse: 有结果了");
                // Groups are bound in response order. Only "rec" groups decide hasContent, and
                // each rec group overwrites it, so the last rec group in the response decides
                // whether load-more continues.
                int count = dramaResponse.all.size();
                boolean hasContent = false;
                for (int index = 0; index < count; index++) {
                    DramaGroupModel dramaGroupModel = dramaResponse.all.get(index);
                    switch (dramaGroupModel.style) {
                        case "rec":
                            hasContent = dramaGroupModel.list != null && dramaGroupModel.list.size() > 0;
                            bindRecGroup(firstPage, dramaGroupModel, index);
                            break;
                        case "hot":
                            bindHotGroup(firstPage, dramaGroupModel);
                            break;
                        case "history":
                            bindHistoryGroup(firstPage, dramaGroupModel);
                            break;
                    }
                }
                // Cleared before the asynchronous binders finish. They captured the first-page
                // flag when they were called, so later pages still append.
                firstPage = false;
                // With no rec rows, the footer shows the end state and no further load-more is
                // triggered.
                if (hasContent) {
                    mainAdapter.getLoadMoreModule().loadMoreComplete();
                } else {
                    mainAdapter.getLoadMoreModule().loadMoreEnd();
                }
            }
        }));
    }

    /**
     * Shows or hides the history title and "more" link depending on the group title, and the title
     * may contain HTML markup. An empty list hides the row and sets the link text to "暂无" without
     * a fetch; a non-empty list goes through dataHelper first.
     */
    public final void bindHistoryGroup(boolean first, DramaGroupModel dramaGroupModel) {
        if (headerBinding == null) {
            return;
        }
        if (!TextUtils.isEmpty(dramaGroupModel.title)) {
            headerBinding.historyTitle.setText(Html.fromHtml(dramaGroupModel.title));
            headerBinding.historyTitle.setVisibility(View.VISIBLE);
            headerBinding.historyMoreText.setVisibility(View.VISIBLE);
        } else {
            headerBinding.historyTitle.setVisibility(View.GONE);
            headerBinding.historyMoreText.setVisibility(View.GONE);
        }
        // An empty group hides the row immediately, without calling dataHelper.
        if (dramaGroupModel.list == null || dramaGroupModel.list.size() == 0) {
            headerBinding.historyList.setVisibility(View.GONE);
            headerBinding.historyMoreText.setText("暂无");
            headerBinding.historyMoreIcon.setVisibility(View.GONE);
        } else {
            bindHistoryItems(dramaGroupModel.list);
        }
    }

    /**
     * Shared by the page response and loadHistory, so both paths show history the same way through
     * showHistoryList.
     */
    public final void bindHistoryItems(List<DramaItem> list) {
        dataHelper.loadDramas(list, (filledList) -> {
            this.showHistoryList(filledList);
        });
    }

    /**
     * Same pattern as the history group: the title may contain HTML, an empty list hides the grid,
     * and otherwise the list passed back by dataHelper goes to showMainList.
     */
    public final void bindHotGroup(boolean first, DramaGroupModel model) {
        if (headerBinding == null) {
            return;
        }
        if (!TextUtils.isEmpty(model.title)) {
            headerBinding.hotTitle.setText(Html.fromHtml(model.title));
            headerBinding.hotTitle.setVisibility(View.VISIBLE);
        } else {
            headerBinding.hotTitle.setVisibility(View.GONE);
        }
        if (model.list == null || model.list.size() == 0) {
            headerBinding.hotList.setVisibility(View.GONE);
        } else {
            dataHelper.loadDramas(model.list, (filledList) -> {
                this.showMainList(filledList);
            });
        }
    }

    /**
     * On a first page, a rec group at index 0 hides the whole header (hot grid and history); a rec
     * group that comes after another group shows it. Because the header's visibility changes here,
     * loadHistory and checkHistoryVisibility behave differently afterwards.
     */
    public final void bindRecGroup(boolean first, DramaGroupModel model, int index) {
        // Later pages leave the header alone, so that appending rows cannot hide or show it.
        if (headerBinding != null && first) {
            if (index == 0) {
                headerBinding.getRoot().setVisibility(View.GONE);
            } else {
                headerBinding.getRoot().setVisibility(View.VISIBLE);
            }
        }
        if (model.list != null && model.list.size() > 0) {
            dataHelper.loadDramas(model.list, (filledList) -> {
                appendMainList(first, model, filledList);
            });

        }
    }

    /**
     * Reports the tap with the grid position, and opens the player at the item's own pos rather
     * than at a fixed episode.
     */
    private void onHotItemClick(BaseQuickAdapter adapter, View view, int
            position) {
        DramaItem item = hotAdapter.getItemOrNull(position);
        if (item != null) {
            reportEvent(getClass().getName() + "hotList", "" + position, "onItemClick", item.toMap());
            openDrama(item, item.pos);
        }
    }

    private void onHistoryItemClick(BaseQuickAdapter adapter, View view, int
            position) {
        DramaItem item = historyAdapter.getItemOrNull(position);
        if (item != null) {
            reportEvent(getClass().getName() + "historyList", "" + position, "onItemClick", item.toMap());
            openDrama(item, item.pos);
        }
    }

    /**
     * Runs on the main thread once a second while the fragment is visible. The tick count is not
     * used.
     */
    private void onTick(Long aLong) throws Exception {
        checkReport();
    }

    /**
     * Writes the "drama_guide" flag to multi-process MMKV and closes the overlay. checkReport
     * skips all reporting while the overlay is shown.
     */
    private void onGuideClick(View v) {
        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putInt("drama_guide", 1).commit();
        binding.guideLayout.setVisibility(View.GONE);
    }

    private void onLoadMore() {
        Logger.info("xxq", "onViewCreated: 触发自动加载更多 hasUseSetDiffNewData = ");
        loadDramas();
    }

    /**
     * Handles taps on child views of main-list rows. The item may be null for header rows, and
     * each branch guards against that where it uses the item.
     */
    private void onMainChildClick(BaseQuickAdapter adapter, View
            view, int position) {
        DramaItem item = mainAdapter.getItemOrNull(position);
        // The comment menu is anchored on the row's tv_item_close sibling, not on the tapped view.
        // Any result removes the row at the tapped adapter position.
        if (view.getId() == R.id.tv_item_close_2) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null && parent.findViewById(R.id.tv_item_close) != null) {
                View anchorView = parent.findViewById(R.id.tv_item_close);
                if (anchorView != null) {
                    if (this.dramaResponse != null && this.dramaResponse.commentOptions != null) {
                        ActivityUtils2.showCommentOptions(getContext(),
                                anchorView, this.dramaResponse.commentOptions, item, new ResultCallback<String>() {
                                    @Override
                                    public void onResult(String s) {
                                        mainAdapter.removeAt(position);
                                    }
                                });
                    }
                }
            }
        } else if (view.getId() == R.id.tv_collect) {
            // Users who are not logged in get a login request instead of the like call. The toast
            // only shows on a successful reply, and failures are silent.
            if (!AppServer.hasBaseLogged()) {
                EventBus.getDefault().post(new LoginRequestEvent(false));
                return;
            }
            if (item != null) {
                ApiClient.getInstance().create(ReadTimerBackend.class).like(item.src,
                        "" + item.id, "1", item.title
                ).enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (response.isSuccessful()) {
                            ToastUtils.showToast(DramaFragmentV5.this.getActivity(), "已将本剧集加入最近观看列表");
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {

                    }
                });
            }
        } else if (view.getId() == R.id.ll_more) {
            // A category item's "more" link jumps to the tab whose name equals the item title.
            // Both the indicator and the data are switched, and nothing happens when no tab
            // matches.
            if (item != null && TextUtils.equals(item.style, "category")) {
                String title = item.title;
                if (typeNames != null && typeNames.size() > 0) {
                    for (int typeIndex = 0; typeIndex < typeNames.size(); typeIndex++) {
                        if (TextUtils.equals(typeNames.get(typeIndex), title)) {
                            indicatorHelper.handlePageSelected(typeIndex);
                            selectType(typeIndex);
                            return;
                        }
                    }
                }
            }

        }
    }

    /**
     * Filler rows are not clickable. The reported position is 1-based, for example the first data
     * row reports "1".
     */
    private void onMainItemClick(BaseQuickAdapter adapter, View view, int
            position) {
        DramaItem item = mainAdapter.getItemOrNull(position);
        if (item != null) {
            if (!item.itemFilling) {
                reportState("" + (position + 1), "onItemClick", item.toMap());
                openDrama(item, 1);
            }
        }
    }

    /**
     * Same as onMainItemClick but called by the adapter's own listener, which passes its position
     * through unchanged.
     */
    private void onMainItemCallback(DramaItem item, int position) {
        if (item != null && !item.itemFilling) {
            reportState("" + position, "onItemClick", item.toMap());
            openDrama(item, 1);
        }
    }

    public DramaHotV5Adapter hotAdapter;
    public DramaHistoryV5Adapter historyAdapter;

    /**
     * An empty list shows "暂无" and hides the row. Otherwise the link reads "更多", and the row
     * scrolls back to the start so that the newest entry is seen.
     */
    private void showHistoryList(List<DramaItem> dramaList) {

        if (headerBinding == null) {
            return;
        }
        if (dramaList == null || dramaList.size() <= 0) {
            headerBinding.historyMoreText.setText("暂无");
            headerBinding.historyMoreIcon.setVisibility(View.GONE);
            headerBinding.historyList.setVisibility(View.GONE);
            return;
        }
        headerBinding.historyMoreText.setText("更多");
        headerBinding.historyMoreIcon.setVisibility(View.VISIBLE);
        headerBinding.historyList.setVisibility(View.VISIBLE);
        if (historyAdapter != null) {
            Logger.info("xxq", "setHistoryListData: 更新了历史数据");
            historyAdapter.setList(dramaList);
            headerBinding.historyList.scrollToPosition(0);
        }
    }

    /**
     * Every player launch from this screen goes through here, tagged with the "drama_home" source
     * and sharing dataHelper.
     */
    public final void openDrama(DramaItem item, int activityPos) {
        DramaHistoryCache.openDramaPlayerFrom(getContext(), item, activityPos, "drama_home", dataHelper);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        binding = FragmentTtDramaV5Binding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    /**
     * Both bindings are cleared so that callbacks arriving after the view is gone see null and
     * return early.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        headerBinding = null;
        binding = null;
    }

    /**
     * Maps from src+id to the time the item was seen. The plain maps hold what was visible in the
     * last report pass, and the Prev maps collect the last-seen time of every item across passes
     * for the 30-second repeat window. The Prev maps are never trimmed.
     */
    public HashMap<String, Long> hotReported;
    public HashMap<String, Long> mainReported;
    public HashMap<String, Long> historyReported;
    public HashMap<String, Long> hotReportedPrev;
    public HashMap<String, Long> mainReportedPrev;
    public HashMap<String, Long> historyReportedPrev;

    /**
     * Only a status of 1 is acted on, and only when an earlier loadDramas was held back by the
     * SDK.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInited(InitEvent event) {
        if (event.status == 1) {
            if (sdkPending) {
                reportState("dramaSdk_success", "loadMoreDramas", null);
                loadDramas();
            }
        }
    }

    /**
     * A successful login reloads the first page, since the content may depend on the account.
     */
    @Override
    public void onLogin(LoginEvent loginEvent) {
        super.onLogin(loginEvent);
        if (loginEvent.isSuccess()) {
            refresh();
        }
    }

    /**
     * Wires the whole screen. The header must be inflated before setupSubLists, and the adapters
     * must exist before refresh starts the first request.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent because the main adapter adds it as its header view.
        headerBinding = FragmentTtDramaHeaderV5Binding.inflate(LayoutInflater.from(view.getContext()), null, false);
        dataHelper = new BaiduDramaController();
        setClickListeners(binding.topBar.binding.searchLayout, headerBinding.historyMore);
        setupSubLists();
        binding.topBar.setVisibleFlag(false);
        binding.topBar.setScene("drama_home");
        // The top bar sits 8dp below the status bar, and the tab indicator sits 46dp below that.
        // On a 24px status bar at density 2, for example, that is 40px and 132px.
        int statusBarHeight = ViewUtils.getStatusBarHeight(getContext()) + DisplayUtils.dpToPx(8);
        binding.topBar.setMarginTop(statusBarHeight);
        binding.topBar.adjustForCompactLayout();
        // Places the tab row under the top bar, using the same status bar offset.
        ViewUtils.setTopMargin(binding.magicIndicator, statusBarHeight + DisplayUtils.dpToPx(46));
        binding.guideLayout.setOnClickListener(this::onGuideClick);

        binding.refreshLayout.setOnRefreshListener(this::refresh);
        typeNames = new ArrayList<>();
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        // Tab titles come straight from typeNames, so notifyDataSetChanged after refilling that
        // list redraws the bar.
        titleAdapter = new net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                return typeNames == null ? 0 : typeNames.size();
            }

            @Override
            public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator getIndicator(Context context) {
                MyLinePagerIndicator indicator = new MyLinePagerIndicator(context);
                indicator.setMode(2);
                indicator.setColors(Color.parseColor("#451501"));
                indicator.setLineWidth(com.obbevel.mygold.utils.DisplayUtils.dpToPx(context, 20));
                indicator.setLineHeight(com.obbevel.mygold.utils.DisplayUtils.dpToPx(context, 2.5f));
                float r = DisplayUtils.dpToPx(50);
                indicator.setCornerRadii(r, r, 0, 0);
                return indicator;
            }

            @Override
            public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView getTitleView(Context context, final int index) {
                ScaleTransitionPagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setText(typeNames.get(index));
                simplePagerTitleView.setTextSize(15);
                simplePagerTitleView.setSelectedColor(ContextCompat.getColor(getContext(), R.color.color_401806));
                simplePagerTitleView.setNormalColor(ContextCompat.getColor(getContext(), R.color.color_938177));
                int p = DisplayUtils.dpToPx(context, 10);
                // The first tab has no left padding and the last has no right padding, so the row
                // lines up with the screen edges. With a single tab, only the index 0 case
                // applies.
                if (index == 0) {
                    simplePagerTitleView.setPadding(0, 0, p, 0);
                } else if (index == typeNames.size() - 1) {
                    simplePagerTitleView.setPadding(p, 0, 0, 0);
                }
                simplePagerTitleView.setOnClickListener(v -> {
                    indicatorHelper.handlePageSelected(index);
                    selectType(index);
                });
                return simplePagerTitleView;
            }
        };
        // The helper moves the indicator; selectType, called by each tab's click listener, loads
        // the data.
        commonNavigator.setAdapter(titleAdapter);
        binding.magicIndicator.setNavigator(commonNavigator);
        indicatorHelper = new net.lucode.hackware.magicindicator.FragmentContainerHelper();
        indicatorHelper.attachMagicIndicator(binding.magicIndicator);
        // Read once per view creation.
        homeConfigV4 = AppServer.getConfig(getContext()).dramaHomeV4;
        mainAdapter = new DramaV5Adapter(dataHelper);
        binding.recyclerView.setAdapter(mainAdapter);
        mainLayoutManager = new LinearLayoutManager(getContext());
        binding.recyclerView.setLayoutManager(mainLayoutManager);
        SpacesItemDecoration itemDecoration = new SpacesItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, 0, 0);
        itemDecoration.setParam(R.color.transparent, DisplayUtils.dpToPx(8), 0, 0);
        binding.recyclerView.addItemDecoration(itemDecoration);
        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView
                                                    recyclerView, int newState) {
                // Any scroll state change allows one more main-list report pass. The time recorded
                // when scrolling stops starts the one-second wait in reportMainItems.
                mainReportEnabled = true;
                mainScrollState = newState;
                if (mainScrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    lastMainScrollTime = System.currentTimeMillis();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView
                                           recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Each scroll step re-checks every visible video card, so cards start or pause as
                // they cross half visibility.
                updatePlaybackState(true);
            }
        });

        // The header stays shown while the list is empty, so the tabs' header content is kept
        // during a reload. Load-more only fires once the list fills the screen.
        mainAdapter.setFooterViewAsFlow(true);
        mainAdapter.setHeaderView(headerBinding.getRoot());
        mainAdapter.setFooterWithEmptyEnable(true);
        mainAdapter.setHeaderWithEmptyEnable(true);
        mainAdapter.getLoadMoreModule().setEnableLoadMore(true);
        mainAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
        mainAdapter.getLoadMoreModule().setOnLoadMoreListener(this::onLoadMore);
        mainAdapter.setOnItemChildClickListener(this::onMainChildClick);
        mainAdapter.setOnItemClickListener(this::onMainItemClick);
        mainAdapter.setClickListener(this::onMainItemCallback);
        // Starts the drama SDK here if the ad SDK is ready but the drama SDK has not started.
        // Until it starts, the refresh below only sets sdkPending.
        if (TTAdSdk.isSdkReady() && !DJXSdk.isStartSuccess()) {
            DjxSdkManager.init("DramaFragmentV5.onViewCreated");
        }
        refresh();
        // The guide text comes from config and may contain HTML. guideShown keeps it from showing
        // again when the view is rebuilt.
        if (!guideShown && !Strings.isNullOrEmpty(AppServer.getConfig(getActivity()).dramaGuide)) {
            guideShown = true;
            binding.guideText.setText(Html.fromHtml(AppServer.getConfig(getActivity()).dramaGuide));
            binding.guideLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets up the two header lists. Their listeners also feed the visibility reporting for the hot
     * and history rows.
     */
    public final void setupSubLists() {
        if (headerBinding == null) {
            return;
        }
        // The hot grid uses a GridLayoutManager. reportHotItems can still cast it to
        // LinearLayoutManager, since GridLayoutManager is a subclass of it.
        headerBinding.hotList.setLayoutManager(new GridLayoutManager(getContext(), 3));
        GridItemDecoration.Builder builder = new GridItemDecoration.Builder(getContext())
                .setShowLastLine(false)
                .setColor(ContextCompat.getColor(getContext(), R.color.trans))
                .setHorizontalSpan(DisplayUtils.dpToPx(12))
                .setVerticalSpan(DisplayUtils.dpToPx(8));
        headerBinding.hotList.addItemDecoration(builder.build());
        hotAdapter = new DramaHotV5Adapter(getContext());
        hotAdapter.setOnItemClickListener(this::onHotItemClick);
        headerBinding.hotList.setAdapter(hotAdapter);

        headerBinding.historyList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        historyAdapter = new DramaHistoryV5Adapter(getContext());
        headerBinding.historyList.setAdapter(historyAdapter);
        historyAdapter.setOnItemClickListener(this::onHistoryItemClick);
        SpacesItemDecoration itemDecoration2 = new SpacesItemDecoration(getActivity(), LinearLayoutManager.HORIZONTAL, 0, 0);
        itemDecoration2.setParam(R.color.transparent, DisplayUtils.dpToPx(8.5f), 0, 0);
        headerBinding.historyList.addItemDecoration(itemDecoration2);
        // Like the main list's listener: each scroll state change allows one history report pass,
        // and stopping records the time for the one-second wait.
        headerBinding.historyList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                historyReportEnabled = true;
                historyScrollState = newState;
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    lastHistoryScrollTime = System.currentTimeMillis();
                }
            }
        });
    }

    /**
     * Emits every second after a one-second delay. Ticks are delivered on the main thread, and the
     * subscription is both stored in tickDisposable and tracked by the container.
     */
    public final void startTick() {
        addDisposable(tickDisposable = Observable.interval(1, 1, TimeUnit.SECONDS)
                .observeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onTick));
    }

    /**
     * Starts a first-page load. The spinner is shown here and turned off by whichever path
     * loadDramas takes.
     */
    @Override
    public void refresh() {
        firstPage = true;
        if (binding != null) {
            binding.topBar.refreshHome();
            binding.refreshLayout.setRefreshing(true);
        }
        loadDramas();
    }

    /**
     * Fetches the first 10 history entries and binds them. It is skipped while the header is
     * hidden, for example after a rec group at index 0 hid it. An empty or failed reply leaves the
     * current row unchanged.
     */
    public final void loadHistory() {
        if (headerBinding.getRoot().getVisibility() != View.VISIBLE) { //进来就没展示，就不刷新历史了
            Logger.info("xxq", "getHistory: 历史不可见，不需要请求");
            return;
        }
        ApiClient.getInstance().create(ReadTimerBackend.class).getDramasHistoryV4("DramaFragmentV5",
                0, 10
        ).enqueue(new com.obbevel.mygold.utils.ActivityCallback<List<DramaItem>>(getActivity()) {
            @Override
            public void handleFailure(Call<List<DramaItem>> call, Throwable t) {

            }

            @Override
            public void handleResponse(Call<List<DramaItem>> call, Response<List<DramaItem>> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    return;
                }
                List<DramaItem> items = response.body();
                if (items != null && items.size() > 0) {
                    Logger.info("xxq", "onSafeResponse: 更新历史数据");
                    bindHistoryItems(items);
                }
            }
        });
    }

    /**
     * Opens search or posts the "historyDrama" action. Clicks arriving after the view is destroyed
     * are ignored.
     */
    @Override
    public void onClick(View v) {
        if (binding == null) {
            return;
        }
        if (v == binding.topBar.binding.searchLayout) {
            reportState("search", "click", null);
            startActivity(new Intent(getActivity(), DramaV4SearchActivity.class));
        } else if (v == headerBinding.historyMore) {
            reportState("history_more", "click", null);
            EventBus.getDefault().post(new ActionEvent("historyDrama"));
        }
    }

    /**
     * Set again by each scroll state change and cleared by each report pass. A list that has not
     * moved is reported only once per scroll, whatever the tick rate.
     */
    public boolean historyReportEnabled = true;
    public boolean mainReportEnabled = true;
    public int mainScrollState = RecyclerView.SCROLL_STATE_IDLE;
    public int historyScrollState = RecyclerView.SCROLL_STATE_IDLE;

    /**
     * Called by each tick. Nothing is reported while the view is gone, the activity is finishing
     * or the guide covers the screen.
     */
    public final void checkReport() {
        if (binding == null) {
            return;
        }
        if (mainLayoutManager == null) {
            return;
        }
        if (com.obbevel.mygold.utils.ActivityUtils2.isFinishing(getActivity())) {
            return;
        }
        if (binding.guideLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        reportMainItems();
        checkHistoryVisibility();
    }

    /**
     * History is only reported while the main list is at the top, the header is shown, and the
     * history row is fully on screen.
     */
    public final void checkHistoryVisibility() {
        LinearLayoutManager layoutManager = mainLayoutManager;
        int mainFirstVisible = layoutManager.findFirstVisibleItemPosition();
        // The header is adapter position 0, so any other first position means it has scrolled
        // away.
        if (mainFirstVisible != 0) {
            return;
        }
        if (headerBinding.getRoot().getVisibility() != View.VISIBLE) {
            return;
        }
        //历史列表完全可见时才上报
        if (headerBinding == null || headerBinding.getRoot().getVisibility() != View.VISIBLE || ViewVisibilityUtils.getVisiblePercent(headerBinding.historyList) != 100) {
            return;
        }
        reportHistoryItems();
    }

    /**
     * A pass runs only after a scroll change and at least one second of stillness. Items with at
     * least half of their area showing count as seen, unlike the hot and main lists, which need
     * the whole item.
     */
    public final void reportHistoryItems() {
        if (!historyReportEnabled) {
            return;
        }
        if (historyScrollState != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        // Example: if scrolling stopped 400ms ago, the pass waits for a later tick, and the
        // enabled flag stays set until then.
        if (System.currentTimeMillis() - lastHistoryScrollTime < 1000) {
            return;
        }
        // Cleared before the early return below, so an empty layout still uses up this scroll's
        // pass.
        historyReportEnabled = false;
        if (historyReportedPrev == null) {
            historyReportedPrev = new HashMap<>();
        }
        if (historyReported == null) {
            historyReported = new HashMap<>();
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) headerBinding.historyList.getLayoutManager();
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        if (firstVisible < 0 || lastVisible < 0) {
            return;
        }
        // Collects every item seen in this pass, including ones that are not reported, so that
        // next pass's "still visible" check and the 30-second window use fresh times.
        HashMap<String, Long> cur = new HashMap<>();
        for (int i = firstVisible; i <= lastVisible; i++) {
            View itemView = layoutManager.findViewByPosition(i);
            int visualChildItemPercent = ViewVisibilityUtils.getVisibleAreaPercent(itemView);
            if (visualChildItemPercent >= 50) {
                DramaItem dramaItem = historyAdapter.getItemOrNull(i);
                if (dramaItem != null) {
                    String key = dramaItem.src + dramaItem.id;
                    long curTime = System.currentTimeMillis();
                    cur.put(key, curTime);
                    // An item already seen in the previous pass is still on screen and is not
                    // reported again.
                    if (historyReported.containsKey(key)) {
                        continue;
                    }
                    // Example: an item reported at 0s, scrolled away and seen again at 20s is
                    // skipped, and its time becomes 20s. If it returns at 60s, 40s have passed
                    // since it was last seen, so it is reported.
                    if (historyReportedPrev.containsKey(key) && historyReportedPrev.get(key) != null && curTime - historyReportedPrev.get(key) < 30000) {
                        continue;
                    }
                    HashMap<String, String> map = (HashMap<String, String>) dramaItem.toMap();
                    reportEvent(getClass().getName() + "historyList", "" + i, "itemVisible", map);
                    Logger.info("xxq", "新增上报 reportChildItem: i = " + i + " dramaItem = " + dramaItem.title + " key = " + key);
                }
            }
        }
        // The previous-pass map is replaced by this pass's items, and the Prev map keeps their
        // latest seen time.
        historyReported.clear();
        historyReported.putAll(cur);
        if (historyReported.size() > 0) {
            historyReportedPrev.putAll(historyReported);
        }
    }


    /**
     * Called from reportMainItems only when most of the hot grid is visible. It has no scroll
     * gating of its own, and each item must be fully visible to count.
     */
    public final void reportHotItems() {
        if (hotReportedPrev == null) {
            hotReportedPrev = new HashMap<>();
        }
        if (hotReported == null) {
            hotReported = new HashMap<>();
        }
        // findFirst and findLastVisibleItemPosition give adapter positions, which match the hot
        // adapter's list indexes because that adapter has no header here.
        LinearLayoutManager layoutManager = (LinearLayoutManager) headerBinding.hotList.getLayoutManager();
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        if (firstVisible < 0 || lastVisible < 0) {
            return;
        }
        HashMap<String, Long> cur = new HashMap<>();
        for (int i = firstVisible; i <= lastVisible; i++) {
            View itemView = layoutManager.findViewByPosition(i);
            int visualChildItemPercent = ViewVisibilityUtils.getVisiblePercent(itemView);
            // The keys, the skip rules and the 30-second window are the same as for the history
            // row.
            if (visualChildItemPercent == 100) {
                DramaItem dramaItem = hotAdapter.getItemOrNull(i);
                if (dramaItem != null) {
                    String key = dramaItem.src + dramaItem.id;
                    long curTime = System.currentTimeMillis();
                    cur.put(key, curTime);
                    if (hotReported.containsKey(key)) {
                        continue;
                    }
                    if (hotReportedPrev.containsKey(key) && hotReportedPrev.get(key) != null && curTime - hotReportedPrev.get(key) < 30000) {
                        continue;
                    }
                    HashMap<String, String> map = (HashMap<String, String>) dramaItem.toMap();
                    reportEvent(getClass().getName() + "hotList", "" + i, "itemVisible", map);
                    Logger.info("xxq", "新增上报 reportHotChildItem: i = " + i + " dramaItem = " + dramaItem.title + " key = " + key);
                }
            }
        }
        hotReported.clear();
        hotReported.putAll(cur);
        if (hotReported.size() > 0) {
            hotReportedPrev.putAll(hotReported);
        }
    }


    /**
     * Reports fully visible main-list rows of view type 2 once per scroll, after a second of
     * stillness. The hot grid is also checked here if more than 48% of it shows.
     */
    public final void reportMainItems() {
        if (mainLayoutManager == null) {
            return;
        }
        if (!mainReportEnabled) {
            return;
        }
        if (mainScrollState != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        if (System.currentTimeMillis() - lastMainScrollTime < 1000) {
            return;
        }
        // Cleared before the hot check and before the main items are scanned, so one pass is used
        // up whatever is found.
        mainReportEnabled = false;
        //热榜
        int hotPercent = ViewVisibilityUtils.getVisiblePercent(headerBinding.hotList);
        Logger.info("xxq", "reportChildItem: hotVisiblePercent = " + hotPercent);
        //副区
        if (hotPercent > 48) {
            reportHotItems();
        }
        //主区
        if (mainReportedPrev == null) {
            mainReportedPrev = new HashMap<>();
        }
        if (mainReported == null) {
            mainReported = new HashMap<>();
        }
        int firstVisible = mainLayoutManager.findFirstVisibleItemPosition();
        int lastVisible = mainLayoutManager.findLastVisibleItemPosition();
        if (firstVisible < 0 || lastVisible < 0) {
            return;
        }
        HashMap<String, Long> cur = new HashMap<>();
        // Example: with a header, positions 1 to 3 visible and all fully shown, data items 0 to 2
        // are checked and reported as "0", "1" and "2".
        for (int i = firstVisible; i <= lastVisible; i++) {
            View itemView = mainLayoutManager.findViewByPosition(i);
            int visualChildItemPercent = ViewVisibilityUtils.getVisiblePercent(itemView);
            if (visualChildItemPercent == 100) {//完整可见才上报主区
                // Position 0 is the header view, which holds no data item.
                if (i > 0) {
                    // Adapter positions include the header, so the header count is subtracted to
                    // get the data index.
                    DramaItem mainDramaItem = mainAdapter.getItemOrNull(i - mainAdapter.getHeaderLayoutCount());
                    RecyclerView.ViewHolder childVh = binding.recyclerView.getChildViewHolder(itemView);
                    // Only rows of view type 2 are reported; title markers and other row types are
                    // left out.
                    if (mainDramaItem != null && childVh.getItemViewType() == 2) {
                        String key = mainDramaItem.src + mainDramaItem.id;
                        long curTime = System.currentTimeMillis();
                        cur.put(key, curTime);
                        if (mainReported.containsKey(key)) {
                            continue;
                        }
                        if (mainReportedPrev.containsKey(key) && mainReportedPrev.get(key) != null && curTime - mainReportedPrev.get(key) < 30000) {
                            continue;
                        }
                        HashMap<String, String> map = (HashMap<String, String>) mainDramaItem.toMap();
                        // The reported position assumes a single header row, giving a 0-based data
                        // index.
                        reportState("" + (i - 1), "itemVisible", map);
                        Logger.info("xxq", "新增上报 reportMainItem: i = " + i + " dramaItem = " + mainDramaItem.title + " key = " + key);
                    } else if (mainDramaItem != null) {
                        childVh.getItemViewType();
                    }
                }
            }
        }
        // Same bookkeeping as the history row: this pass replaces the previous-pass map, and the
        // Prev map keeps the latest seen times.
        mainReported.clear();
        mainReported.putAll(cur);
        if (mainReported.size() > 0) {
            mainReportedPrev.putAll(mainReported);
        }
    }

    /**
     * Times at which each list last stopped scrolling. Report passes wait one second after them.
     */
    public long lastHistoryScrollTime;
    public long lastMainScrollTime;
    /**
     * Visible percentage of the last video card checked. It is reset to 0 on every call.
     */
    public int playPercent;

    /**
     * Checks every visible row. Cards of type 40 hold an SDK element in the card's tag, and cards
     * of type 41 hold a native video view. A card under 50% visible is paused; a card at or above
     * 50% starts when autoStart is true and is paused otherwise.
     */
    public final void updatePlaybackState(boolean autoStart) {
        playPercent = 0;
        LinearLayoutManager layoutManager = mainLayoutManager;
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        if (firstVisible < 0 || lastVisible < 0) {
            return;
        }
        if (binding == null) {
            return;
        }
        for (int i = firstVisible; i <= lastVisible; i++) {
            RecyclerView.ViewHolder vh = binding.recyclerView.findViewHolderForAdapterPosition(i);
            // The player is only reached through the card's tag, so a card whose tag is not yet
            // set is skipped.
            if (vh != null && vh.getItemViewType() == 40) {
                CardView cardView = (CardView) vh.itemView.findViewById(R.id.card);
                playPercent = ViewVisibilityUtils.getVisiblePercent(cardView);
                if (cardView != null && cardView.getTag() != null && cardView.getTag() instanceof IDJXElement) {
                    IDJXElement videoView = (IDJXElement) cardView.getTag();
                    if (videoView != null) {
                        // Example: a card 30% on screen pauses while playing. At 80% with
                        // autoStart it starts if idle, and at 80% without autoStart it is paused.
                        if (playPercent < 50) {
                            if (videoView.isPlaying()) {
                                videoView.pause();
                            }
                        } else {
                            // The isPlaying check keeps a running player from being started again
                            // by each scroll step.
                            if (autoStart) {
                                if (!videoView.isPlaying()) {
                                    videoView.start();
                                }
                            } else {
                                videoView.pause();
                            }
                        }
                    }
                }
            } else if (vh != null && vh.getItemViewType() == 41) {
                NativeCardVideoView videoView = (NativeCardVideoView) vh.itemView.findViewById(R.id.video_view);
                CardView cardView = (CardView) vh.itemView.findViewById(R.id.card);
                playPercent = ViewVisibilityUtils.getVisiblePercent(cardView);
                // Checks the card's visible share against the same 50% threshold as the SDK cards.
                if (playPercent < 50) {
                    if (videoView.isPlaying()) {
                        videoView.pausePlayer();
                    }
                } else {
                    if (autoStart) {
                        if (!videoView.isPlaying()) {
                            videoView.start();
                        }
                    } else {
                        videoView.pausePlayer();
                    }
                }
            }
        }
    }
}
