/*
 * Shows a paged two-column grid of followed users' videos that can be reloaded by swiping and
 * extended by scrolling. onCreateView builds the grid and adapter and wires both gestures into
 * fetchFollows. fetchFollows asks the backend for ten items at an offset, then either replaces or
 * appends the adapter's data. The adapter binds each FeedVideoItem's cover, avatar and a
 * relative-time label made by formatRelativeTime. Tapping an item posts a profile ActionEvent on
 * the default EventBus, and the fragment reloads the first page and restores a visible status bar
 * whenever it is shown again.
 */
package com.obbevel.mygold;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.common.base.Strings;
import com.obbevel.mygold.service.FeedVideoItem;
import com.obbevel.mygold.service.UgcVideoServiceBackend;
import com.obbevel.mygold.ui.BaseFragment;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.StatusBarUtils;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.spdq.R;

import events.ActionEvent;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class FollowsFragment extends BaseFragment {
    /**
     * Passes append straight through as fetchFollows' refresh flag: true (load more) appends from
     * the current item count, and false replaces the list from offset zero.
     */
    public static void refreshFollows(FollowsFragment fragment, boolean append) {
        fragment.fetchFollows(append);
    }

    public static String toRelativeTime(String time) {
        return formatRelativeTime(time);
    }

    /**
     * Reads a "yyyy-MM-dd HH:mm:ss" timestamp in GMT+8 and labels its age with the largest
     * non-zero unit, checked as years, then 30-day months, then days, hours and minutes. For
     * example, 40 days ago gives year 0 and month 1, so the month label with 1. 90 minutes ago
     * gives day 0, hour 1 and min 30, so the hour label with 1. Times under a minute old or in the
     * future fall through to the last label. A null or unparsable string makes parse throw, and
     * the catch returns an empty string.
     */
    public static String formatRelativeTime(String time) {
        // A new formatter on each call means no formatter state is shared between callers, since
        // SimpleDateFormat is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
        format.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        try {
            Date date = format.parse(time);
            long curStamp = new Date().getTime();
            long dataStamp = date.getTime();
            long dt = curStamp - dataStamp;

            // Months and years come from the whole day count, not from a remainder, so 400 days
            // gives year 1 and month 13. Only the first non-zero branch below is used, so the
            // month value never shows when year is set.
            long day = dt / 86400000;
            long year = day / 365;
            long month = day / 30;

            // Whole days are stripped so hour and min count only what is left of the last day. For
            // example, 26 hours leaves hour 2, though day 1 is what gets shown.
            dt = dt - day * 86400000;
            long hour = dt / 3600000;
            dt = dt - hour * 3600000;
            long min = dt / 60000;

            if (year > 0L) {
                time = year + "年前";
            } else if (month > 0L) {
                time = month + "月前";
            } else if (day > 0L) {
                time = day + "天前";
            } else if (hour > 0L) {
                time = hour + "小时前";
            } else if (min > 0L) {
                time = min + "分钟前";
            } else {
                time = "刚刚";
            }
        } catch (Exception e) {
            return "";
        }
        return time;
    }

    /**
     * Reads the clicked row's FeedVideoItem by position and broadcasts its uid, rid and key with
     * the "profile" action to whatever subscribes to ActionEvent.
     */
    public static void openProfile(BaseQuickAdapter adapter, View view, int position) {
        FeedVideoItem item = (FeedVideoItem) adapter.getItem(position);
        EventBus.getDefault().post(new ActionEvent("profile", item.uid, item.rid, item.key));
    }

    /**
     * Does nothing while the fragment is hidden, so a hidden page leaves the window alone.
     * Otherwise it passes false for dark mode and clears FLAG_FULLSCREEN so the status bar
     * appears. Called from onResume and when the fragment becomes visible.
     */
    public void showStatusBar() {
        if (isHidden()) {
            return;
        }
        StatusBarUtils.setStatusBarDarkMode(getActivity(), false);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Grid adapter for followed videos. Implementing LoadMoreModule is what lets getLoadMoreModule
     * return the module that fetchFollows reports load-more results to.
     */
    public static final class QuickAdapter extends BaseQuickAdapter<FeedVideoItem, BaseViewHolder> implements LoadMoreModule {
        public QuickAdapter() {
            super(R.layout.list_item_follow_video);
        }

        @NonNull
        @Override
        public BaseLoadMoreModule addLoadMoreModule(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter) {
            return new BaseLoadMoreModule(baseQuickAdapter);
        }

        @Override
        public void convert(BaseViewHolder helper, FeedVideoItem item) {
            if (!Strings.isNullOrEmpty(item.img)) {
                ImageView image = (ImageView) helper.getViewOrNull(com.kwad.sdk.R.id.image);
                ApiClient.getImageLoader().load(item.img).into(image);
            }
            if (!Strings.isNullOrEmpty(item.avatar)) {
                ImageView avatar = (ImageView) helper.getViewOrNull(R.id.avatar);
                ApiClient.getImageLoader().load(item.avatar).into(avatar);
            }

            helper.setText(com.kwad.sdk.R.id.time, toRelativeTime(item.date));
        }

        @Override
        public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            return createBaseViewHolder(parent, R.layout.list_item_follow_video);
        }
    }

    public View rootView;
    public RecyclerView recyclerView;
    public QuickAdapter quickAdapter;
    public SwipeRefreshLayout swipeRefreshLayout;
    public boolean loading = false;

    /**
     * Unchecked cast to whatever view type the caller assigns to. rootView must already be
     * inflated, so this only works from onCreateView onward.
     */
    public final <T extends View> T findView(int id) {
        return (T) rootView.findViewById(id);
    }

    /**
     * refresh true means a load-more request and false a full reload. replace is its inverse and
     * decides both the offset and whether the response replaces or extends the data.
     */
    public final void fetchFollows(final boolean refresh) {
        // A load-more request appends after the current items; otherwise the list is replaced from the start.
        final boolean replace;
        if (refresh && !loading) {
            loading = true;
        }
        if (!refresh) {
            loading = false;
            replace = true;
        } else {
            replace = false;
        }
        // The offset is the number of items already held, so with 20 loaded a load-more asks for
        // items 20 to 29. A reload always starts at 0.
        int offset = 0;
        if (!replace) {
            offset = quickAdapter.getData().size();
        }
        Call<List<FeedVideoItem>> list = ApiClient.getRetrofit().create(UgcVideoServiceBackend.class).getMyFollow(offset, 10);
        if (list == null) {
            return;
        }
        list.enqueue(new ActivityCallback<List<FeedVideoItem>>(getActivity()) {
            @Override
            public void handleResponse(Call<List<FeedVideoItem>> call, Response<List<FeedVideoItem>> response) {
                // The spinner is stopped on every outcome, whether the request was a swipe reload
                // or a load-more.
                swipeRefreshLayout.setRefreshing(false);
                if (!response.isSuccessful() || response.body() == null) {
                    // Only a load-more request touches the load-more module; a failed reload
                    // leaves its state as it was.
                    if (refresh) {
                        quickAdapter.getLoadMoreModule().loadMoreFail();
                    }
                    // The toast text is a fixed prefix plus the HTTP status message.
                    ToastUtils.showToast(FollowsFragment.this.getActivity(), "网络异常：" + response.message());
                } else {
                    if (replace) {
                        quickAdapter.setNewData(response.body());
                    } else {
                        quickAdapter.addData(response.body());
                    }
                    if (refresh) {
                        // A page shorter than the 10 requested means the end was reached. For
                        // example, 7 items calls loadMoreEnd and stops further loads, while
                        // exactly 10 calls loadMoreComplete so scrolling can ask again.
                        if (response.body().isEmpty() || response.body().size() < 10) {
                            quickAdapter.getLoadMoreModule().loadMoreEnd();
                        } else {
                            quickAdapter.getLoadMoreModule().loadMoreComplete();
                        }
                    }
                }
            }

            @Override
            public void handleFailure(Call<List<FeedVideoItem>> call, Throwable t) {
                swipeRefreshLayout.setRefreshing(false);
                if (refresh) {
                    quickAdapter.getLoadMoreModule().loadMoreFail();
                }
                // A cancelled call arrives as an IOException with the message "Canceled". That
                // case still resets the spinner and load-more state but shows no toast.
                if (t instanceof IOException && "Canceled".equals(t.getMessage())) {
                    return;
                }
                ToastUtils.showToast(FollowsFragment.this.getActivity(), "网络异常：" + t.getMessage());
            }
        });
    }

    public final void refreshEmptyView() {

    }

    @Override
    public void onHook(Object o1, Object o, Object o2) {
        refreshEmptyView();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_follows, container, false);

        recyclerView = findView(R.id.recycler_view);
        // Two columns per row.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);

        quickAdapter = new QuickAdapter();
        recyclerView.setAdapter(quickAdapter);

        quickAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                view.getId();
            }
        });

        quickAdapter.setOnItemClickListener((adapter, view1, position) -> {
            openProfile(adapter, view1, position);
        });

        // Scrolling to the end appends the next page; swipe-to-refresh below reloads from offset
        // zero.
        quickAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                refreshFollows(FollowsFragment.this, true);
            }
        });

        // swipeRefreshLayout must be assigned before the first fetchFollows call, because every
        // fetch callback stops its spinner.
        swipeRefreshLayout = findView(R.id.swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshFollows(FollowsFragment.this, false);
            }
        });
        // Load-more is not triggered when the first page does not fill the screen.
        quickAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);

        quickAdapter.setEmptyView(R.layout.list_item_empty);
        // The initial load replaces the list from offset 0.
        fetchFollows(false);
        refreshEmptyView();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again, the first page is reloaded, replacing anything
        // appended before.
        if (!hidden) {
            FollowsFragment.this.fetchFollows(false);
            showStatusBar();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        showStatusBar();
    }
}
