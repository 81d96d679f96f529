/*
 * Searches dramas by keyword through the SDK and shows the results in a paged list driven by the
 * adapter's load-more module. The go button stores the keyword, marks the next request as a
 * refresh, and either searches at once or triggers loading, whose listener calls `searchIfReady`.
 * `requestSearch` resets paging on a refresh and issues one SDK call with a fresh callback held in
 * `currentCallback`, so only the newest response updates the list. Tapping a row opens the player
 * with the drama wrapped as a `DramaItem`, and the follow button posts a like to the backend.
 */
package com.obbevel.mygold.drama;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.djx.DJXSdk;
import com.bytedance.sdk.djx.IDJXService;
import com.bytedance.sdk.djx.model.DJXDrama;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.service.ReadTimerBackend;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.spdq.R;

import logging.ErrorLogger;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DramaSearchActivity extends BaseActivity {
    public DramaItemAdapter dramaAdapter;

    public String keyword;

    /**
     * True when the next request must start again at page 1 and replace the list rather than
     * append to it.
     */
    public boolean refresh = true;
    /**
     * The 1-based page the next request asks for; it goes up by one after each successful
     * response.
     */
    public int page = 1;
    /**
     * Number of dramas requested per page.
     */
    private int size = 6;
    public int resultCount = 0;
    /**
     * Holds the most recent callback; callbacks check themselves against it to drop responses from
     * searches that were replaced.
     */
    private IDJXService.IDJXDramaCallback currentCallback;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drama_search);

        EditText searchText = findViewById(R.id.searchTextView);

        View goView = findViewById(com.kwad.sdk.R.id.search_go_btn);

        goView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is ignored, so neither the keyword nor the refresh flag changes.
                if (searchText.getText().length() > 0) {
                    keyword = searchText.getText().toString();

                    report("search", "click", ImmutableMap.of("value", keyword));

                    refresh = true;

                    // When a load is already running, `loadMoreToLoading` would not start a new
                    // one, so the search is issued directly; its new callback displaces the
                    // running one.
                    if (dramaAdapter.getLoadMoreModule().isLoading()) {
                        searchIfReady();
                    } else {
                        dramaAdapter.getLoadMoreModule().loadMoreToLoading();
                    }
                }
            }
        });

        View close = findViewById(R.id.back);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report("close", "click", null);

                DramaSearchActivity.this.finish();
            }
        });

        dramaAdapter = new DramaItemAdapter(null);

        dramaAdapter.addChildClickViewIds(R.id.addFollow);

//点击子控件addFollow：加入最近观看列表
        dramaAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                if (view.getId() == R.id.addFollow) {
                    DJXDrama shelf = dramaAdapter.getItem(position);

                    if (shelf != null) {
                        // Posts a like for this drama id with the fixed values "tt" and "1"; a
                        // toast appears only for a successful response, and failures show nothing.
                        Call<Void> call = ApiClient.getInstance().create(ReadTimerBackend.class).like("tt", shelf.id + "", "1", shelf.title);

                        call.enqueue(new Callback<Void>() {
                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {
                                if (response.isSuccessful()) {
                                    ToastUtils.showToast(DramaSearchActivity.this, "已将本剧集加入最近观看列表");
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

        RecyclerView dramaList = findViewById(R.id.darams);
        dramaList.setLayoutManager(new LinearLayoutManager(this));
        dramaList.setAdapter(dramaAdapter);

        dramaAdapter.getLoadMoreModule().setEnableLoadMore(true);
        dramaAdapter.setFooterWithEmptyEnable(true);
        dramaAdapter.setHeaderWithEmptyEnable(true);
        // With this off, a first page shorter than the screen does not trigger another load on its
        // own.
        dramaAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
        dramaAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Both the go button (through `loadMoreToLoading`) and scrolling to the end reach
                // the search through this listener.
                searchIfReady();
            }
        });

        dramaAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                DJXDrama item = dramaAdapter.getItem(position);
                if (item != null)
                {
                    report("onItemClick", "HistoryList", ImmutableMap.of("data", new Gson().toJson(item)));

                    Intent intent = new Intent(DramaSearchActivity.this, TTDramaPlayerActivity.class);
                    // The SDK drama is converted to the app's `DramaItem` before being passed to
                    // the player.
                    intent.putExtra("drama", new DramaItem(item));

                    startActivity(intent);
                }
            }
        });
    }

    public final void searchIfReady() {
        // With no keyword yet, scroll-triggered loads do nothing and the load-more state is left
        // untouched.
        if (Strings.isNullOrEmpty(keyword)) {
            return;
        }

        // When the SDK has not started, the load is marked failed rather than ended, so the footer
        // can offer a retry.
        if (!DJXSdk.isStartSuccess()) {
            dramaAdapter.getLoadMoreModule().loadMoreFail();
            return;
        }

        requestSearch();
    }

    public final void requestSearch() {
        boolean tmp = false;

        // A refresh resets paging and consumes the flag, so only the first request after a new
        // keyword replaces the list; later pages append.
        if (refresh) {
            resultCount = 0;
            page = 1;
            refresh = false;
            tmp = true;
        }

        final boolean replace = tmp;

        IDJXService.IDJXDramaCallback cb = new IDJXService.IDJXDramaCallback() {
            @Override
            public void onSuccess(List<? extends DJXDrama> list, Map<String, Object> show) {
                // A response whose callback is no longer the current one belongs to a replaced
                // search and is ignored.
                if (currentCallback != this) {
                    return;
                }
                for (DJXDrama drama: list) {
                    ErrorLogger.log("DPDramaType" + ":" + drama.type);
                }
                // The page advances even when the list is empty; that response also ends loading,
                // so no further page is asked for.
                page ++;

                List<DJXDrama> tmp = new LinkedList<>();
                tmp.addAll(list);

                if (replace) {
                    dramaAdapter.setList(tmp);
                } else {
                    dramaAdapter.addData(tmp);
                }

                // An empty page marks the end of results; a non-empty one leaves further loading
                // enabled.
                if (list.isEmpty()) {
                    dramaAdapter.getLoadMoreModule().loadMoreEnd();
                } else {
                    dramaAdapter.getLoadMoreModule().loadMoreComplete();
                }
            }

            @Override
            public void onError(int code, String error) {
                if (currentCallback != this) {
                    return;
                }
                report("onError", "requestAllDrama", ImmutableMap.of("code", code + "", "error", error + ""));
                // Errors are reported and end loading, so the list stops asking for more pages
                // until a new search resets the state.
                dramaAdapter.getLoadMoreModule().loadMoreEnd();
            }
        };

        // Set before the call so that even a response delivered at once matches this callback.
        currentCallback = cb;

        DJXSdk.service().searchDrama(keyword, true, page, size, cb);
    }

    /**
     * Implementing `LoadMoreModule` is what gives this adapter the load-more module used
     * throughout the activity.
     */
    public class DramaItemAdapter extends BaseQuickAdapter<DJXDrama, BaseViewHolder> implements LoadMoreModule {

        public DramaItemAdapter(@Nullable List<DJXDrama> data) {
            super(R.layout.drama_search_item, data);
        }

        @NonNull
        @Override
        public BaseLoadMoreModule addLoadMoreModule(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter) {
            return new BaseLoadMoreModule(baseQuickAdapter);
        }

        @Override
        public void convert(@NonNull BaseViewHolder holder, DJXDrama item) {
            holder.setText(com.kwad.sdk.R.id.title, item.title);

            // A status of 0 gets the completed label with the episode total; any other status gets
            // the "updated to" label with the same total.
            if (item.status == 0)
                holder.setText(R.id.desc, "已完结共" + item.total + "集");
            else
                holder.setText(R.id.desc, "更新至" + item.total + "集");

            holder.setText(R.id.desc2, item.desc);

            ImageView cover = holder.getView(R.id.cover);

            Glide.with(getContext())
                    .load(item.coverImage).into(cover);
        }
    }
}
