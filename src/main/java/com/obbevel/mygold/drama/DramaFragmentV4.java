/*
 * Drives a short-drama home screen with a category tab strip, a horizontal leaderboard in the list
 * header, and a paged main list that can mix drama items with interleaved card items. refresh
 * starts loading through loadDramas, and each reply goes through setLists. setLists runs two
 * asynchronous itemProcessor.loadDramas calls that fill pendingCards and pendingDramas, and
 * mergeList shows the result through applyList once both flags are set. While the fragment is
 * visible, a one-second Rx timer calls checkExposure to report items that stay on screen after
 * scrolling stops. Scroll callbacks start or pause card videos depending on how much of each card
 * is on screen.
 */
package com.obbevel.mygold.drama;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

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
import com.google.android.material.appbar.AppBarLayout;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.obbevel.mygold.Application;
import com.obbevel.mygold.ResultCallback;
import com.obbevel.mygold.databinding.FragmentTtDramaHeaderV4Binding;
import com.obbevel.mygold.databinding.FragmentTtDramaV4Binding;
import com.obbevel.mygold.drama.rongliang.NativeCardVideoView;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.ReadTimerBackend;
import com.obbevel.mygold.ui.BaseFragment;
import com.obbevel.mygold.utils.ItemDecoration.GridSpaceItemDecoration2;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.ClickBinder;
import com.obbevel.mygold.utils.DisplayUtils;
import com.obbevel.mygold.utils.DjxSdkManager;
import com.obbevel.mygold.utils.Logger;
import com.obbevel.mygold.utils.StatusBarUtils;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.mygold.utils.ViewUtils;
import com.obbevel.mygold.utils.ViewVisibilityUtils;
import com.obbevel.mygold.utils.ActivityUtils2;
import com.obbevel.mygold.utils.DisposableUtils;
import com.obbevel.mygold.utils.DisposableHost;
import com.obbevel.mygold.utils.Refreshable;
import com.obbevel.mygold.utils.Refreshable2;
import com.obbevel.mygold.utils.ApiClient;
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
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 短剧主页：搜索、排行榜与短剧列表
 */
public class DramaFragmentV4 extends BaseFragment implements Refreshable, Refreshable2, DisposableHost {

    /**
     * Both bindings are set to null in onDestroyView, so network and processor callbacks that
     * arrive later check them before touching views.
     */
    private FragmentTtDramaV4Binding binding;
    private FragmentTtDramaHeaderV4Binding headerBinding;
    /**
     * Holds the last successful leaderboard reply and is set to null after an unsuccessful one. A
     * null model hides the list title and makes the header subtitle click do nothing.
     */
    private HotDramaModel hotDramaModel;
    private DramaLikeAdapter likeAdapter;
    private LeaderboardAdapter leaderboardAdapter;
    private net.lucode.hackware.magicindicator.FragmentContainerHelper indicatorHelper;
    /**
     * Sent with every list and leaderboard request. It is compared with likeAdapter.selectedType
     * to tell a continued page from a fresh list. It becomes empty while no categories are known,
     * and becomes the first server category when the category count changes.
     */
    private String selectedType = "推荐";
    /**
     * True means the next reply replaces the list starting from offset 0. applyList sets it to
     * false once a list has been shown.
     */
    private boolean firstPage = true;
    /**
     * Set when loadDramas drops a request because the drama SDK has not started. onInited reads it
     * to retry.
     */
    private boolean loadPending;
    /**
     * Incremented for every list request. Callbacks compare their captured copy with it, so only
     * the newest reply is applied and a slower earlier one is dropped.
     */
    private int loadSeq;
    private List<String> types;
    private net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter tabAdapter;
    private boolean guideShown = false;
    private CompositeDisposable disposables;
    /**
     * Resolves raw DramaItem lists asynchronously and hands back the processed list through a
     * callback. The same instance is passed to likeAdapter and to the player opener.
     */
    private BaiduDramaController itemProcessor;

    /**
     * Layout manager of the main list: linear for one column, grid otherwise. It stays null until
     * onViewCreated assigns it, and checkExposure and trackListExposure test it for null first.
     */
    private LinearLayoutManager layoutManager = null;

    /**
     * Compared with the server's rankStyle so the leaderboard layout manager is rebuilt only when
     * the style actually changes.
     */
    private int leaderboardSpan = 1;//榜单的布局 1：一列一个 2：一列两个 3：一列三个

    /**
     * Ignores empty names and a tap on the category already selected, so tapping the current tab
     * again does not reload. Otherwise it reports the choice and reloads from the first page.
     */
    private void onTypeSelected(int position) {
        String type = types.get(position);
        if (TextUtils.isEmpty(type)) return;
        if (type.equals(selectedType)) return;

        reportState("selectType", "click", ImmutableMap.of("value", type));
        selectedType = type;
        firstPage = true;
        loadDramas();
    }

    /**
     * Leaderboard rows open the player at the item's own pos field, whereas main list rows always
     * open at 1.
     */
    private void onDramaItemClickFromLeaderboard(BaseQuickAdapter adapter, View view, int position) {
        DramaItem item = leaderboardAdapter.getItemOrNull(position);
        if (item == null) return;

        reportState(position + "", "onItemClick", item.toMap());
        openDrama(item, item.pos);
    }


    /**
     * Used both as the request size and as the step by which offset grows between pages, so the
     * third page starts at offset 40.
     */
    private final int pageSize = 20;

    /**
     * The adapter's load-more module calls this. Because firstPage is already false after the
     * first list, loadDramas advances offset by one page.
     */
    private void onLoadMore() {
        loadDramas();
    }

    /**
     * Handles two child views of a list row. The close control shows comment options and removes
     * the row once an option is chosen. The collect control sends a like request for a logged-in
     * user.
     */
    private void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        DramaItem item = likeAdapter.getItemOrNull(position);
        // The options menu needs both the sibling close view as an anchor and the commentOptions
        // from the last list reply; if either is missing, nothing is shown.
        if (view.getId() == R.id.tv_item_close_2) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent == null) return;
            if (parent.findViewById(R.id.tv_item_close) == null) return;

            View close = parent.findViewById(R.id.tv_item_close);
            if (close == null) return;
            if (dramasRes == null || dramasRes.commentOptions == null) return;
            ActivityUtils2.showCommentOptions(getContext(), close, dramasRes.commentOptions, item, new ResultCallback<String>() {
                @Override
                public void onResult(String s) {
                    // Uses the position captured when the row was tapped, unchanged, when the
                    // option callback fires.
                    likeAdapter.removeAt(position);
                }
            });
        } else if (view.getId() == R.id.tv_collect) {
            // Without a base login, a login request event is posted instead of calling the server.
            if (!AppServer.hasBaseLogged()) {
                EventBus.getDefault().post(new LoginRequestEvent(false));
                return;
            }
            if (item != null) {
                // The id is sent as a string and the third argument is fixed at "1". A toast
                // appears only for a successful HTTP status, and a failed call does nothing.
                ApiClient.getInstance().createService(ReadTimerBackend.class).like(item.src, item.id + "", "1", item.title).enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (!response.isSuccessful()) return;
                        ToastUtils.showToast(getActivity(), "已将本剧集加入最近观看列表");
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {

                    }
                });
            }
        }
    }

    /**
     * Filler cells that even out grid rows do not respond to taps. The reported position is
     * 1-based, while the player always opens at 1.
     */
    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        DramaItem item = likeAdapter.getItemOrNull(position);
        if (item == null) return;
        if (item.itemFilling) return;
        reportState((position + 1) + "", "onItemClick", item.toMap());
        openDrama(item, 1);
    }

    /**
     * Card views are handled the same way, except that the position supplied by the adapter is
     * reported unchanged.
     */
    private void onCardItemClick(DramaItem item, int pos) {
        if (item == null) return;
        if (item.itemFilling) return;

        reportState(pos + "", "onItemClick", item.toMap());
        openDrama(item, 1);
    }

    /**
     * Routes clicks on the given views to this fragment's onClick through ClickBinder.
     */
    public void bindClickViews(final @Nullable View... views) {
        ClickBinder.bind(this, views);
    }

    /**
     * Column count of the main list, taken from the config value dramaHomeV4 and capped at 3 for
     * grids. A value of 2 enables filler cells, and 3 enables card interleaving in mergeList.
     */
    private int spanCount;


    @Override
    public void onVisibleFirst() {
        applyStatusBar();
    }

    /**
     * Exposure checks run only while the fragment is visible; onInvisible disposes this timer
     * again.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        startTimer();
    }

    /**
     * On every return after the first, this refreshes the top bar and the leaderboard and resumes
     * card videos that are at least half visible. It also retries the SDK start if that has not
     * succeeded yet.
     */
    @Override
    public void onVisibleExceptFirst() {
        applyStatusBar();
        if (binding != null) {
            binding.topBarView.refreshHome();
        }
        loadLeaderboard(selectedType);
        updateVideoPlayback(true);
        if (!DJXSdk.isStartSuccess()) {
            DjxSdkManager.initOnMain("DramaFragmentV4.onVisibleExceptFirst");
        }
    }

    /**
     * Passing false pauses every card video in view, however much of it is visible.
     */
    @Override
    public void onInvisible() {
        super.onInvisible();
        disposeTimer();
        updateVideoPlayback(false);
    }

    /**
     * 刷新短剧数据
     */
    @Override
    public void refresh() {
        // Resets to the first page and shows the refresh spinner. The spinner is stopped by the
        // reply handler, or by loadDramas itself when the SDK is not ready.
        firstPage = true;
        if (binding != null) {
            binding.topBarView.refreshHome();
            binding.refreshLayout.setRefreshing(true);
        }
        loadDramas();
    }

    /**
     * Requests one page of the current category. With no categories known, offset is 0. On a first
     * page, offset is 0 and queued cards are discarded. Otherwise offset grows by pageSize, but
     * only if the list already has data. previousOffset is restored on failure, so a retried
     * load-more asks for the same page again.
     */
    private void loadDramas() {
        if (!DJXSdk.isStartSuccess()) {
            //短剧SDK未初始化完成
            Logger.info("xxq", "loadMoreDramas: 还没有初始化完成");
            reportState("dramaSdk_false", "loadMoreDramas", null);
            binding.refreshLayout.setRefreshing(false);
            loadPending = true;
            return;
        }

        loadPending = false;
        final int requestSeq = ++loadSeq;
        final int previousOffset = offset;
        // types is filled only from server replies, so the first request goes out with an empty
        // category at offset 0.
        boolean isEmpty = types == null || types.size() == 0;
        if (isEmpty) {
            selectedType = "";
            offset = 0;
        } else {
            if (TextUtils.isEmpty(selectedType)) selectedType = types.get(0);

            if (firstPage) {
                offset = 0;
                // pendingDramas keeps card items left over between pages. Discarding them on a
                // first page stops cards of the previous category from being inserted into the new
                // list.
                if (pendingDramas != null) pendingDramas.clear();
            } else if (likeAdapter != null && likeAdapter.getData() != null && likeAdapter.getData().size() > 0) {
                // For example, after a first page at offset 0, the next load-more asks for offset
                // 20 and the one after that for 40.
                offset += pageSize;
            }
        }

        // The reply carries the main list, the card items, category names, the gap size between
        // cards and some UI texts.
        ApiClient.getInstance().createService(ReadTimerBackend.class).getDramasV4("", offset, pageSize, selectedType).enqueue(new ActivityCallback<ReadTimerBackend.GetDramasResV4>(getActivity()) {
            @Override
            public void handleResponse(Call<ReadTimerBackend.GetDramasResV4> call, Response<ReadTimerBackend.GetDramasResV4> response) {
                // A newer request has been issued since this one, so this stale reply is dropped
                // without touching the spinner or the list.
                if (requestSeq != loadSeq) return;
                if (headerBinding == null || binding == null) {
                    return;
                }
                binding.refreshLayout.setRefreshing(false);
                if (!response.isSuccessful()) {
                    // Restoring the offset makes the next load-more ask for the same page again.
                    offset = previousOffset;
                    likeAdapter.getLoadMoreModule().loadMoreFail();
                    return;
                }
                // A successful reply without a body leaves the list and the load-more state
                // unchanged.
                if (response.body() == null) {
                    return;
                }

                dramasRes = response.body();

                // gapNum sets how many list entries mergeList counts between consecutive
                // interleaved cards.
                cardInterval = dramasRes.gapNum;
                if (!TextUtils.isEmpty(dramasRes.searchPlaceHold)) {
                    binding.searchText.setHint(dramasRes.searchPlaceHold);
                }
                likeAdapter.setRewardAndOptions(dramasRes.rewardPd, dramasRes.commentOptions);

                //更新分类
                if (dramasRes.types != null && dramasRes.types.size() > 0) {
                    // Tabs are rebuilt only when the category count differs, so a reply with the
                    // same count but different names keeps the current tabs. A rebuild selects the
                    // first category without animation.
                    if (types.size() != dramasRes.types.size()) {
                        selectedType = dramasRes.types.get(0);
                        types.clear();
                        types.addAll(dramasRes.types);
                        tabAdapter.notifyDataSetChanged();
                        indicatorHelper.handlePageSelected(0, false);
                    }
                }


                // all holds the main list and cardItems holds the items to interleave. Both are
                // resolved through setLists before anything is shown.
                if (dramasRes.all != null && dramasRes.all.size() > 0) {
                    setLists(dramasRes.all, dramasRes.cardItems);
                } else if (!TextUtils.equals(likeAdapter.selectedType, selectedType) && firstPage) {
                    firstPage = false;
                    likeAdapter.selectedType = selectedType;
                    Logger.info("xxq", "notifyDramas: setList");
                    likeAdapter.setList(null);
                    likeAdapter.getLoadMoreModule().loadMoreEnd();
                } else {
                    likeAdapter.getLoadMoreModule().loadMoreEnd();
                }
            }

            @Override
            public void handleFailure(Call<ReadTimerBackend.GetDramasResV4> call, Throwable t) {
                if (requestSeq != loadSeq) return;
                offset = previousOffset;
                if (binding != null) {
                    binding.refreshLayout.setRefreshing(false);
                }
                likeAdapter.getLoadMoreModule().loadMoreFail();
            }
        });

        //第一页的时候顺便拉一下榜单
        if (offset == 0) {
            // offset is 0 only for a first page or when no categories are known, so the
            // leaderboard is fetched together with those loads.
            loadLeaderboard(selectedType);
        }
    }

    /**
     * In a two-column grid an odd item count leaves the last row half empty, so a filler item is
     * appended: five items become six. The same list is modified and returned, and null is
     * returned unchanged.
     */
    private List<DramaItem> fillGridRow(List<DramaItem> list) {
        if (list == null) return list;

        int size = list.size();
        if (layoutManager instanceof GridLayoutManager) {
            if (size % 2 != 0 && spanCount == 2) {
                DramaItem itemFilling = new DramaItem();
                itemFilling.itemFilling = true;
                list.add(itemFilling);
            }
        }

        return list;
    }

    /**
     * Opens the player through DramaHistoryCache with the scene name drama_home and the position
     * value chosen by the caller.
     */
    private void openDrama(DramaItem item, int position) {
        DramaHistoryCache.openDramaPlayerFrom(getContext(), item, position, "drama_home", itemProcessor);
    }

    /**
     * 加载榜单数据
     *
     * @param selectedType 当前分类
     */
    private void loadLeaderboard(String selectedType) {
        // Fetches the leaderboard for the given category and updates the header titles, the layout
        // style and the rows. The parameter shadows the field, so the category passed in is the
        // one used. Failures are ignored and leave the header as it was.
        ApiClient.getInstance().createService(ReadTimerBackend.class).getDramaLeaderboard(selectedType).enqueue(new ActivityCallback<HotDramaModel>((Activity) getContext()) {
            @Override
            public void handleResponse(Call<HotDramaModel> call, Response<HotDramaModel> response) {
                // headerBinding is cleared in onDestroyView, so a reply that arrives after the
                // view is gone is dropped.
                if (headerBinding == null) {
                    return;
                }

                if (response.isSuccessful() && response.body() != null) {
                    hotDramaModel = response.body();
                    if (!TextUtils.isEmpty(hotDramaModel.rankTitle)) {
                        headerBinding.rankTitle.setText(hotDramaModel.rankTitle);
                        headerBinding.rankTitle.setVisibility(View.VISIBLE);
                    } else {
                        headerBinding.rankTitle.setVisibility(View.GONE);
                    }

                    if (!TextUtils.isEmpty(hotDramaModel.rankSubTitle)) {
                        // When only a subtitle is present, the title becomes INVISIBLE rather than
                        // GONE, so it still keeps its space in the layout.
                        if (TextUtils.isEmpty(hotDramaModel.rankTitle)) {
                            headerBinding.rankTitle.setVisibility(View.INVISIBLE);
                        }
                        headerBinding.rankSubTitle.setText(hotDramaModel.rankSubTitle);
                        headerBinding.rankSubTitle.setVisibility(View.VISIBLE);
                    } else {
                        headerBinding.rankSubTitle.setVisibility(View.GONE);
                    }

                    // rankStyle is used directly as the span count of the horizontal leaderboard
                    // grid.
                    if (leaderboardSpan != hotDramaModel.rankStyle) {
                        setSpanCount(hotDramaModel.rankStyle);
                    }
                    if (hotDramaModel.list != null && hotDramaModel.list.size() > 0) {
                        // Rows appear only after itemProcessor returns the processed list, and an
                        // empty result hides the whole leaderboard section.
                        itemProcessor.loadDramas(hotDramaModel.list, list -> {
                            if (headerBinding == null) return;
                            if (leaderboardAdapter == null) return;

                            if (list != null && list.size() > 0) {
                                headerBinding.leaderboardLayout.setVisibility(View.VISIBLE);
                                leaderboardAdapter.setList(list);
                            } else {
                                headerBinding.leaderboardLayout.setVisibility(View.GONE);
                            }
                        });

                    } else {
                        headerBinding.leaderboardLayout.setVisibility(View.GONE);
                    }
                } else {
                    // An unsuccessful reply clears the model, which makes updateListTitle hide the
                    // list title.
                    hotDramaModel = null;
                }
                updateListTitle();
            }

            @Override
            public void handleFailure(Call<HotDramaModel> call, Throwable t) {

            }
        });
    }

    /**
     * The list title may contain HTML markup from the leaderboard reply; an empty or missing title
     * hides the view.
     */
    private void updateListTitle() {
        if (headerBinding == null) return;

        String listTitle = hotDramaModel != null ? hotDramaModel.listTitle : "";
        if (!TextUtils.isEmpty(listTitle)) {
            headerBinding.listTitle.setVisibility(View.VISIBLE);
            headerBinding.listTitle.setText(Html.fromHtml(listTitle));
        } else {
            headerBinding.listTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Created on first use, so bindDisposable and unbindDisposable work through DisposableUtils on
     * one shared container.
     */
    @Override
    public CompositeDisposable getCompositeDisposable() {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        return disposables;
    }

    public void unbindDisposable(@Nullable Disposable disposable) {
        DisposableUtils.remove(this, disposable);
    }

    /**
     * Sets dark status-bar mode on the host activity; it is applied again each time the fragment
     * becomes visible.
     */
    public void applyStatusBar() {
        StatusBarUtils.setStatusBarDarkMode(getActivity(), true);
    }

    public void bindDisposable(@NonNull Disposable disposable) {
        DisposableUtils.add(this, disposable);
    }

    /**
     * Only the search bar and the leaderboard subtitle are bound in onViewCreated. The search bar
     * opens the search screen, and the subtitle posts the server-supplied rankSubAction as an
     * ActionEvent.
     */
    @Override
    public void onClick(View v) {
        if (binding == null) return;

        if (v == binding.searchLayout) {
            reportState("search", "click", null);
            startActivity(new Intent(getActivity(), DramaV4SearchActivity.class));
        } else if (v == headerBinding.rankSubTitle) {
            // Without a leaderboard model there is no action to post, so the click is ignored.
            if (hotDramaModel != null) {
                Map<String, String> map = new HashMap<>();
                map.put("rankSubTitle", hotDramaModel.rankSubTitle);
                map.put("rankSubAction", hotDramaModel.rankSubAction);
                reportState("more", "click", map);
                EventBus.getDefault().post(new ActionEvent(hotDramaModel.rankSubAction));
            }
        }
    }

    /**
     * Only the main binding is inflated here. The header binding is inflated in onViewCreated and
     * attached as the adapter header.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentTtDramaV4Binding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    /**
     * Setting both bindings to null is what makes pending network and processor callbacks return
     * early after the view is destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        headerBinding = null;
        binding = null;
    }


    /**
     * Retries a load that loadDramas dropped because the SDK was not ready. Only an event with
     * status 1 triggers the retry, and only while loadPending is set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInited(InitEvent ev) {
        // 短剧SDK初始化成功后，补加载之前未能加载的数据
        if (ev.status == 1) {
            if (loadPending) {
                reportState("dramaSdk_success", "loadMoreDramas", null);
                loadDramas();
            }
        }
    }

    /**
     * Runs on the main thread once per timer tick; the tick count is not used.
     */
    private void onTick(Long ignored) throws Exception {
        checkExposure();
    }

    /**
     * A successful login reloads the screen from the first page.
     */
    @Override
    public void onLogin(LoginEvent ev) {
        super.onLogin(ev);
        if (ev.isSuccess()) {
            refresh();
        }
    }

    /**
     * Adjusts the refresh layout's top margin from the home info: 90dp when the withdraw element
     * is shown, otherwise the status-bar height plus 10dp.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ReadTimerBackend.VideoHomeInfoRes res) {
        if (res == null || binding == null) return;
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) binding.refreshLayout.getLayoutParams();
        if (res.showWithdraw) {
            layoutParams.topMargin = DisplayUtils.dpToPx(getContext(), 90);
        } else {
            layoutParams.topMargin = StatusBarUtils.getStatusBarHeightCompat(Application.get()) + DisplayUtils.dpToPx(10);
        }

        binding.refreshLayout.setLayoutParams(layoutParams);
    }

    /**
     * 当前短剧剧集数据
     */
    private ReadTimerBackend.GetDramasResV4 dramasRes;
    /**
     * 卡片和短剧的间隔
     */
    private int cardInterval;
    /**
     * 两个列表是否处理完成
     */
    private AtomicBoolean cardsLoaded = new AtomicBoolean(false);
    /**
     * Both flags are reset at the start of setLists and set by its two callbacks. mergeList
     * proceeds only once both are true, whichever callback finishes last.
     */
    private AtomicBoolean dramasLoaded = new AtomicBoolean(false);
    /**
     * 主列表数据
     */
    private List<DramaItem> pendingCards = new ArrayList<>();

    /**
     * 穿插用的卡片
     */
    private LinkedList<DramaItem> pendingDramas = new LinkedList<>();

    /**
     * Joins the two asynchronous results from setLists. pendingCards goes to applyList as the next
     * page or as the whole list. Then, only in the three-column layout, the method scans adapter
     * data after the last existing card. It inserts one item from pendingDramas every cardInterval
     * entries and marks it as a card. Items that do not fit stay queued for the next page.
     */
    private void mergeList() {
        if (likeAdapter == null) return;

        // Whichever callback runs first returns here, and the second one performs the merge.
        if (!cardsLoaded.get() || !dramasLoaded.get()) {
            Logger.info("xxq", "mergeList: 其中一个任务还没有完成");
            return;
        } else if ((pendingCards == null || pendingCards.size() == 0)
                && (pendingDramas == null || pendingDramas.size() == 0)) {
            Logger.info("xxq", "mergeList: 列表没数据");
            return;
        }

        applyList(pendingCards);

        pendingCards.clear();
        int currentListSize = 0;
        if (likeAdapter.getData().size() != 0) {
            currentListSize = likeAdapter.getData().size();
        }

        if (currentListSize == 0) {
            return;
        }

        // Cards are interleaved only in the three-column layout.
        if (spanCount != 3) {
            return;
        }
        if (pendingDramas == null || pendingDramas.size() <= 0) {
            return;
        }
        // The scan runs backwards so that interleaving continues after cards placed on earlier
        // pages instead of starting from the top again. A value of -1 means no card yet, so
        // counting starts at index 0.
        int lastCardIndex = -1;
        //找到最后一个卡片的位置
        for (int i = currentListSize - 1; i >= 0; i--) {
            DramaItem item = likeAdapter.getItem(i);
            if (item.isCard) {
                lastCardIndex = i;
                break;
            }
        }

        DramaItem dramaItem = null;
        if (pendingDramas != null && pendingDramas.size() > 0) {
            dramaItem = pendingDramas.pop();
        }

        int local = 0;
        //从最后一个卡片之后开始，每隔 cardInterval 个条目插入一张卡片
        for (int i = lastCardIndex + 1; i < currentListSize; i++) {
            if (dramaItem == null) {
                break;
            }
            // Example with cardInterval 3 and no earlier card: indices 0, 1 and 2 are counted, i
            // becomes 3 and the card goes in at index 3. The next card lands at index 7, again
            // after three items. A cardInterval of 0 or less never matches, so nothing is
            // inserted.
            local++;
            if (local != cardInterval) {
                continue;
            }
            i += 1;
            dramaItem.isCard = true;
            likeAdapter.addData(i, dramaItem);
            local = 0;
            // currentListSize grows only when another card is waiting, which stretches the scan
            // over the tail shifted by the insertion.
            if (pendingDramas != null && pendingDramas.size() > 0) {
                dramaItem = pendingDramas.pop();
                currentListSize++;
            } else {
                dramaItem = null;
            }
        }
        // push puts the unused card back at the head, so it is the first one popped on the next
        // page and the original order is kept.
        if (dramaItem != null) {
            pendingDramas.push(dramaItem);
        }
    }

    /**
     * Starts both resolutions through itemProcessor and lets each completion call mergeList, while
     * an empty input marks its side done at once. When the card side is empty, its mergeList call
     * runs before the drama side is ready and returns early.
     */
    private void setLists(List<DramaItem> cards, List<DramaItem> dramaItems) {
        cardsLoaded.set(false);
        dramasLoaded.set(false);
        // pendingDramas is not cleared here, so leftover cards from the previous page stay queued
        // ahead of the new ones; only loadDramas clears it, on a first page.
        pendingCards.clear();

        if (cards != null && cards.size() > 0) {
            itemProcessor.loadDramas(cards, list -> {
                pendingCards.addAll(list);
                cardsLoaded.set(true);
                mergeList();
            });
        } else {
            cardsLoaded.set(true);
            mergeList();
        }

        if (dramaItems != null && dramaItems.size() > 0) {
            itemProcessor.loadDramas(dramaItems, list -> {
                dramasLoaded.set(true);
                pendingDramas.addAll(list);
                mergeList();
            });
        } else {
            dramasLoaded.set(true);
            mergeList();
        }
    }

    /**
     * Start index of the last requested page. loadDramas advances it and restores it on failure.
     */
    private int offset = 0;

    /**
     * Appends a page while the same category continues past its first page. Otherwise it replaces
     * the whole list, scrolls to the top and arms an exposure pass. Both paths hide the loading
     * overlay.
     */
    private void applyList(List<DramaItem> items) {
        if (binding == null) return;
        if (likeAdapter == null) return;

        // A category switch forces the replace branch even when firstPage is false, because
        // likeAdapter.selectedType still holds the old category.
        if (!firstPage && TextUtils.equals(likeAdapter.selectedType, selectedType)) {
            if (items != null) {
                int lastVisible = likeAdapter.getData().size() - 1;
                if (layoutManager instanceof GridLayoutManager && lastVisible >= 0) {//在之前addData之前删除最后一个垫片，然后再新增。最后再判断是否缺少垫片
                    DramaItem item = likeAdapter.getItem(lastVisible);
                    if (item != null && item.itemFilling) {
                        likeAdapter.removeAt(lastVisible);
                        lastVisible--;
                    }

                    // Example in two columns: 7 existing items (filler removed) plus 6 new ones
                    // give 13, an odd count, so a filler is appended to the new items to make 14.
                    if ((items.size() + likeAdapter.getData().size()) % 2 != 0) {
                        if (spanCount == 2) {
                            DramaItem itemFilling = new DramaItem();
                            itemFilling.itemFilling = true;
                            items.add(itemFilling);
                        }
                    }
                }
                likeAdapter.addData(items);
                //刷新底部填充
                lastVisible++;
                // Whether or not a filler was removed, lastVisible now equals the data index of
                // the first newly added item, and that cell is rebound.
                likeAdapter.notifyItemChanged(lastVisible);
                // Outside three columns the grid also rebinds the entry just before it, so both
                // neighbours of the old end of the list are redrawn.
                if (spanCount != 3) {
                    if (layoutManager instanceof GridLayoutManager && lastVisible >= 1) {//刷新加载更多中间的
                        likeAdapter.notifyItemChanged(lastVisible - 1);
                    }
                }
            }


            // Tells the load-more module that the page has finished, so it can trigger the next
            // one.
            likeAdapter.getLoadMoreModule().loadMoreComplete();
        } else {
            if (binding != null) {
                binding.recyclerView.scrollToPosition(0);
            }

            // Clearing firstPage and recording the adapter's category here is what sends later
            // pages down the append branch.
            firstPage = false;
            likeAdapter.selectedType = selectedType;
            if (items != null) {
                fillGridRow(items);

                likeAdapter.setList(items);
                // Arms one exposure pass, which still waits at least a second after
                // lastListUpdateTime.
                listExposureReady = true;

                lastListUpdateTime = System.currentTimeMillis();
            }
        }

        if (binding != null) {
            binding.loadingLayout.setVisibility(View.GONE);
        }
    }

    /*
     * 曝光统计：滚动停止 1 秒后上报可见条目，同一条目 30 秒内不重复上报
     */

    private HashMap<String, Long> headerExposureTimes;
    /**
     * Holds the keys seen in the previous pass, so an item still on screen from one pass to the
     * next is not reported again. headerExposureTimes keeps the last time each key was seen, for
     * the 30-second window.
     */
    private HashMap<String, Long> headerExposureBuffer;

    /**
     * Reports leaderboard items that are at least half visible. This happens only while the
     * leaderboard section is shown and the main list's first visible position is 0, where the
     * header sits. Each scroll-state change arms one pass, which waits until the leaderboard has
     * been idle for a second.
     */
    private void trackHeaderExposure() {
        if (headerBinding != null && headerBinding.leaderboardLayout.getVisibility() != View.VISIBLE)
            return;
        if (headerBinding == null || headerBinding.leaderboardRecyclerView.getLayoutManager() == null) return;
        if (leaderboardAdapter.getData().size() == 0) {
            return;
        }

        if (layoutManager.findFirstVisibleItemPosition() != 0) {
            return;
        }


        if (!headerExposureReady) return;

        // 0 is RecyclerView.SCROLL_STATE_IDLE.
        if (headerScrollState != 0) return;

        if (System.currentTimeMillis() - lastScrollTime < 1000) return;

        // The flag is cleared before scanning, so at most one pass runs per arming, even if no
        // item qualifies.
        headerExposureReady = false;

        if (headerExposureTimes == null) headerExposureTimes = new HashMap<>();
        if (headerExposureBuffer == null) headerExposureBuffer = new HashMap<>();

        LinearLayoutManager layoutManager = (LinearLayoutManager) headerBinding.leaderboardRecyclerView.getLayoutManager();
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        int lastVisible = layoutManager.findLastVisibleItemPosition();

        if (firstVisible < 0 || lastVisible < 0) {
            return;
        }

        HashMap<String, Long> tmp = new HashMap<>();

        for (int i = firstVisible; i <= lastVisible; i++) {
            View view = layoutManager.findViewByPosition(i);
            int visiblePercent = ViewVisibilityUtils.getVisibleAreaPercent(view);
            if (visiblePercent < 50) {
                continue;
            }
            DramaItem item = leaderboardAdapter.getItemOrNull(i);
            if (item == null) continue;

            // The key joins src and id, so the same id from different sources counts separately.
            String key = item.src + item.id;
            long time = System.currentTimeMillis();
            tmp.put(key, time);
            // The item has been on screen since the last pass, so it is not reported again.
            if (headerExposureBuffer.containsKey(key)) {
                continue;
            }

            // Items reported within the last 30 seconds are skipped. Example: seen at 10000 ms and
            // again at 35000 ms gives 25000, which is under 30000, so no report.
            if (headerExposureTimes.containsKey(key) && headerExposureTimes.get(key) != null && (time - headerExposureTimes.get(key)) < 30000) {
                continue;
            }

            HashMap<String, String> map = (HashMap<String, String>) item.toMap();
            reportState(i + "", "itemVisible", map);
        }

        // Every key seen in this pass, reported or not, refreshes its stored time, so an item that
        // stays in view keeps pushing its 30-second window forward.
        headerExposureBuffer.clear();
        headerExposureBuffer.putAll(tmp);

        if (headerExposureBuffer.size() > 0) {
            headerExposureTimes.putAll(headerExposureBuffer);
        }

    }


    /**
     * Same bookkeeping as the header maps, applied to the main list.
     */
    private HashMap<String, Long> listExposureTimes;

    private HashMap<String, Long> listExposureBuffer;

    /**
     * Reports main list items that are fully visible. One pass runs per scroll-state change or
     * list replacement, once the list has been idle for a second.
     */
    private void trackListExposure() {
        if (layoutManager == null) return;

        if (!listExposureReady) return;
        if (scrollState != 0) return;

        if (System.currentTimeMillis() - lastListUpdateTime < 1000) return;
        listExposureReady = false;

        if (listExposureTimes == null) listExposureTimes = new HashMap<>();
        if (listExposureBuffer == null) listExposureBuffer = new HashMap<>();

        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        int lastVisible = layoutManager.findLastVisibleItemPosition();

        if (firstVisible < 0 || lastVisible < 0) {
            return;
        }

        HashMap<String, Long> tmp = new HashMap<>();

        for (int i = firstVisible; i <= lastVisible; i++) {
            View view = layoutManager.findViewByPosition(i);
            int visiblePercent = ViewVisibilityUtils.getVisiblePercent(view);
            if (visiblePercent != 100) {
                continue;
            }
            // Adapter position 0 is the header view, so it is skipped, and position i maps to data
            // index i - 1.
            if (i <= 0) {
                continue;
            }

            DramaItem item = likeAdapter.getItemOrNull(i - 1);

            if (item == null) continue;

            // Entries whose src is "title" are never reported.
            if (TextUtils.equals(item.src, "title")) {
                continue;
            }

            String key = item.src + item.id;
            long time = System.currentTimeMillis();
            tmp.put(key, time);
            if (listExposureBuffer.containsKey(key)) {
                continue;
            }

            if (listExposureTimes.containsKey(key) && listExposureTimes.get(key) != null && (time - listExposureTimes.get(key)) < 30000) {
                continue;
            }

            HashMap<String, String> map = (HashMap<String, String>) item.toMap();
            // The reported position is the adapter position, one more than the data index.
            reportState(i + "", "itemVisible", map);
        }

        listExposureBuffer.clear();
        listExposureBuffer.putAll(tmp);

        if (listExposureBuffer.size() > 0) {
            listExposureTimes.putAll(listExposureBuffer);
        }
    }


    /**
     * Armed by scroll-state changes of the main list and by a full list replacement, and consumed
     * by trackListExposure.
     */
    private boolean listExposureReady = true;
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    private boolean headerExposureReady = true;
    private int headerScrollState = RecyclerView.SCROLL_STATE_IDLE;
    /**
     * Time of the last idle state or list replacement; list passes wait one second after it.
     */
    private long lastListUpdateTime;
    /**
     * Time the leaderboard last became idle; header passes wait one second after it.
     */
    private long lastScrollTime;
    /**
     * View types returned by likeAdapter for the two card kinds. The span lookup gives both a
     * width of 3, and updateVideoPlayback controls their videos.
     */
    private final static int COVER_CARD = 40;
    private final static int COVER_DRAMA = 41;
    /**
     * Scratch value overwritten for each card in updateVideoPlayback and reset to 0 on each call.
     */
    private int visibleCardPercent = 0;

    /**
     * 卡片视频的暂停/播放
     *
     * @param foreground 是否在前台
     */
    private void updateVideoPlayback(boolean foreground) {
        // A visible card with at least 50 percent of its card view on screen plays while
        // foreground is true; one less than half visible is paused. Passing false pauses every
        // visible card. COVER_CARD keeps its playable element in the card view's tag, while
        // COVER_DRAMA uses a NativeCardVideoView.
        visibleCardPercent = 0;
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        if (firstVisible < 0 || lastVisible < 0 || binding == null) return;
        for (int i = firstVisible; i <= lastVisible; i++) {
            RecyclerView.ViewHolder holder = binding.recyclerView.findViewHolderForAdapterPosition(i);
            if ((holder != null) && (holder.getItemViewType() == COVER_CARD)) {
                CardView cardView = holder.itemView.findViewById(R.id.card);


                visibleCardPercent = ViewVisibilityUtils.getVisiblePercent(cardView);
                // A card without an IDJXElement tag has nothing to control and is skipped.
                if (cardView == null || cardView.getTag() == null || !(cardView.getTag() instanceof IDJXElement))
                    continue;

                IDJXElement element = (IDJXElement) cardView.getTag();
                if (element != null) {
                    if (visibleCardPercent < 50) {
                        if (element.isPlaying()) {
                            element.pause();
                        }
                    } else {
                        if (foreground) {
                            if (!element.isPlaying()) {
                                element.start();
                            }
                        } else {
                            element.pause();
                        }
                    }
                }
            } else if ((holder != null) && (holder.getItemViewType() == COVER_DRAMA)) {
                NativeCardVideoView videoView = holder.itemView.findViewById(R.id.video_view);
                CardView cardView = holder.itemView.findViewById(R.id.card);
                visibleCardPercent = ViewVisibilityUtils.getVisiblePercent(cardView);

                if (visibleCardPercent < 50) {
                    if (videoView.isPlaying())
                        videoView.pausePlayer();
                } else {
                    if (foreground) {
                        if (!videoView.isPlaying())
                            videoView.start();
                    } else {
                        videoView.pausePlayer();
                    }
                }
            }
        }


    }

    /**
     * Replaces the leaderboard layout with a horizontal grid. With horizontal orientation the span
     * count is the number of rows, so style 2 stacks two items in each column.
     */
    private void setSpanCount(int spanCount) {
        LinearLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        headerBinding.leaderboardRecyclerView.setLayoutManager(layoutManager);
        leaderboardSpan = spanCount;
    }

    /**
     * Skips all exposure work while the activity is invalid or the guide overlay covers the list.
     * The list is checked before the header.
     */
    private void checkExposure() {
        if (binding == null || layoutManager == null) return;

        if (ActivityUtils2.isActivityInvalid(getActivity())) {
            return;
        }

        if (binding.guideLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        trackListExposure();
        trackHeaderExposure();
    }

    /**
     * Ticks every second after a one-second delay. The subscription goes into the shared container
     * and is also kept in timerDisposable so that disposeTimer can remove it alone.
     */
    private void startTimer() {
        Disposable disposable = Observable.interval(1, 1, TimeUnit.SECONDS)
                .observeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onTick);
        bindDisposable(disposable);
        this.timerDisposable = disposable;
    }

    private Disposable timerDisposable;

    /**
     * Removes the timer subscription on each hide, and resets the field so the next show starts a
     * fresh timer.
     */
    private void disposeTimer() {
        unbindDisposable(timerDisposable);
        timerDisposable = null;
    }

    /**
     * Builds the header's horizontal leaderboard: tap handling, the initial layout from
     * leaderboardSpan, 20dp spacing and a trailing footer. A scroll listener arms a header
     * exposure pass and records when scrolling stops.
     */
    private void setupLeaderboard() {
        leaderboardAdapter = new LeaderboardAdapter();
        leaderboardAdapter.setOnItemClickListener((adapter, view, position) -> {
            onDramaItemClickFromLeaderboard(adapter, view, position);
        });
        setSpanCount(leaderboardSpan);

        GridSpaceItemDecoration2 itemDecoration = new GridSpaceItemDecoration2(DisplayUtils.dpToPx(20), false);
        itemDecoration.setEdges(0, 0);

        headerBinding.leaderboardRecyclerView.addItemDecoration(itemDecoration);
        headerBinding.leaderboardRecyclerView.setAdapter(leaderboardAdapter);
        // A transparent 100 by 30 dp footer adds blank space after the last leaderboard column.
        View v = new FrameLayout(getContext());
        v.setLayoutParams(new FrameLayout.LayoutParams(DisplayUtils.dpToPx(getContext(), 100), DisplayUtils.dpToPx(getContext(), 30)));
        v.setBackgroundColor(getContext().getResources().getColor(R.color.trans));
        leaderboardAdapter.addFooterView(v, 0, RecyclerView.HORIZONTAL);
        headerBinding.leaderboardRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                headerExposureReady = true;
                headerScrollState = newState;

                if (headerScrollState == 0) {
                    lastScrollTime = System.currentTimeMillis();
                }
            }
        });

    }

    /**
     * Wires the screen in order. The header binding and itemProcessor come first, because the
     * leaderboard, the click bindings and likeAdapter all use them. Then come the tabs, the main
     * list layout from config, the adapter's header and load-more hooks, an optional SDK start,
     * the first refresh and the one-time guide.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        headerBinding = FragmentTtDramaHeaderV4Binding.inflate(LayoutInflater.from(view.getContext()), null, false);
        itemProcessor = new BaiduDramaController();
        bindClickViews(binding.searchLayout, headerBinding.rankSubTitle);
        setupLeaderboard();

        binding.topBarView.setVisibleFlag(false);
        binding.topBarView.setScene("drama_home");
        binding.guideLayout.setOnClickListener(v -> {
            // A tap dismisses the guide and stores a flag in multi-process MMKV. The check below
            // that decides whether to show the guide reads only the server guide text and
            // guideShown.
            MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putInt("drama_guide", 1).commit();
            binding.guideLayout.setVisibility(View.GONE);
        });
        binding.refreshLayout.setOnRefreshListener(this::refresh);

        // types starts empty and is filled from the first list reply, which rebuilds the tabs.
        types = new ArrayList<>();
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdapter(tabAdapter = new net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return types == null ? 0 : types.size();
            }

            @Override
            public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator getIndicator(Context context) {
                return null;
            }

            // Each title captures its index. A tap moves the indicator and then selects the
            // category, which is ignored if unchanged. The first tab is padded only on its right
            // and the last only on its left; with a single tab the first rule applies.
            @Override
            public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView getTitleView(Context context, int index) {
                ScaleTransitionPagerTitleView titleView = new ScaleTransitionPagerTitleView(context);
                titleView.setText(types.get(index));
                titleView.setTextSize(15);
                titleView.setSelectedColor(Color.BLACK);
                titleView.setNormalColor(ContextCompat.getColor(getContext(), R.color.color_959592));
                int padding = DisplayUtils.dpToPxByDpi(context, 10);
                if (index == 0) {
                    titleView.setPadding(0, 0, padding, 0);
                } else if (index == types.size() - 1) {
                    titleView.setPadding(padding, 0, 0, 0);
                }
                titleView.setOnClickListener(v -> {
                    indicatorHelper.handlePageSelected(index);
                    onTypeSelected(index);
                });
                return titleView;
            }
        });

        binding.magicIndicator.setNavigator(commonNavigator);
        indicatorHelper = new net.lucode.hackware.magicindicator.FragmentContainerHelper();
        indicatorHelper.attachMagicIndicator(binding.magicIndicator);

        // dramaHomeV4 chooses the column count: 1 gives a vertical linear list, and any other
        // value a grid capped at 3. The adapter receives the value before the cap is applied.
        spanCount = AppServer.getConfig(getContext()).dramaHomeV4;
        likeAdapter = new DramaLikeAdapter(itemProcessor, spanCount);

        //设置列表布局
        if (spanCount == 1) {
            layoutManager = new LinearLayoutManager(getContext());
        } else {
            if (spanCount > 3) {
                spanCount = 3;
            }

            layoutManager = new GridLayoutManager(getContext(), spanCount);
            binding.recyclerView.setItemAnimator(null);

            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Card types take 3 spans, a full row in the three-column layout, and every
                    // other entry takes 1.
                    int type = likeAdapter.getItemViewType(position);
                    if (type == COVER_CARD || type == COVER_DRAMA) {
                        return 3;
                    }
                    return 1;
                }
            });
        }

        // The three-column layout also gets 8dp spacing, 16dp side padding and a header with a
        // transparent background and no padding.
        if (spanCount == 3) {
            GridSpaceItemDecoration2 itemDecoration = new GridSpaceItemDecoration2(DisplayUtils.dpToPx(8), false);
            itemDecoration.setEdges(0, 0);
            binding.recyclerView.addItemDecoration(itemDecoration);
            ViewUtils.setPadding(binding.recyclerView, DisplayUtils.dpToPx(16), 0, DisplayUtils.dpToPx(16), 0);
            headerBinding.headerLayout.getHelper().setSolidColor(Application.get().getResources().getColor(R.color.trans)).apply();
            headerBinding.headerLayout.setPadding(0, 0, 0, 0);
            ViewUtils.setMarginTop(headerBinding.listTitle, 0);
        }


        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Any scroll-state change arms a list exposure pass, and reaching idle starts the
                // one-second wait.
                listExposureReady = true;
                scrollState = newState;

                if (scrollState == 0) {
                    lastListUpdateTime = System.currentTimeMillis();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Card playback is re-evaluated on every scroll movement.
                updateVideoPlayback(true);
            }
        });
        binding.appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) this::onAppBarOffsetChanged);
        binding.recyclerView.setAdapter(likeAdapter);

        likeAdapter.setFooterViewAsFlow(true);
        likeAdapter.setHeaderView(headerBinding.getRoot());
        likeAdapter.getLoadMoreModule().setEnableLoadMore(true);
        likeAdapter.setFooterWithEmptyEnable(true);
        likeAdapter.setHeaderWithEmptyEnable(true);
        // Load-more can fire even when the first page does not fill the screen, and the header and
        // footer stay visible while the list is empty.
        likeAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(true);
        likeAdapter.getLoadMoreModule().setOnLoadMoreListener(this::onLoadMore);
        likeAdapter.setOnItemChildClickListener(this::onItemChildClick);
        likeAdapter.setOnItemClickListener(this::onItemClick);
        likeAdapter.setOnCardItemClickListener(this::onCardItemClick);
        // The SDK start is attempted here only once the ad SDK reports ready. Otherwise loadDramas
        // defers the load and onInited retries it.
        if (TTAdSdk.isSdkReady() && !DJXSdk.isStartSuccess()) {
            DjxSdkManager.initOnMain("DramaFragmentV4.onViewCreated");
        }
        // The first load runs immediately; if the SDK has not started yet, it only sets
        // loadPending.
        refresh();
        // guideShown keeps the guide from appearing again when the view is recreated within the
        // same fragment instance.
        if (!guideShown && !Strings.isNullOrEmpty(AppServer.getConfig(getActivity()).dramaGuide)) {
            guideShown = true;
            binding.guideText.setText(Html.fromHtml(AppServer.getConfig(getActivity()).dramaGuide));
            binding.guideLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Pull-to-refresh is allowed only while the app bar is fully expanded at offset 0. Any
     * collapse gives a negative offset and disables it.
     */
    private void onAppBarOffsetChanged(AppBarLayout appBarLayout, int offset) {
        if (binding != null) {
            binding.refreshLayout.setEnabled(offset >= 0);
        }
    }
}
