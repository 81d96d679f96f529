/*
 * Runs a keyword search over the server's drama list and shows the results in a paged list whose
 * empty view carries a status text. submitSearch checks the text, then resets keyword, offset and
 * the list before calling loadPage. The adapter's load-more hook calls loadPage again for each
 * later page. Every reply is checked against the current keyword, so a page from an earlier search
 * is dropped, and its items pass through listProcessor before they reach the adapter. Row taps
 * open the player, and the follow button adds the drama to the recent list.
 */
package com.obbevel.mygold.drama;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.common.collect.ImmutableMap;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.databinding.ActivityDramaSearchBinding;
import com.obbevel.mygold.databinding.ViewSeachStatusBinding;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.ReadTimerBackend;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.spdq.R;

import java.util.List;

import events.LoginRequestEvent;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Searches the dramas of the drama homes: the server's drama list (getDramasV4) filtered by the
 * keyword, page by page, with "tt" items filled in from the drama SDK. A result opens its player
 * (DramaHistoryCache.openDramaPlayerFrom); "+ 追剧" adds it to the recent list (login needed).
 */
public class DramaV4SearchActivity extends BaseActivity {
    /**
     * Set to null in onDestroy; the delayed focus task and the response callbacks test it so they
     * do nothing once the screen is gone.
     */
    public ActivityDramaSearchBinding binding;
    public ViewSeachStatusBinding statusBinding;
    public DramaItemAdapter adapter;
    public BaiduDramaController listProcessor;
    /**
     * The query of the latest submitted search. loadPage ends loading at once while it is null or
     * empty, and each reply compares its own query with it.
     */
    public String keyword;
    /**
     * The count of server items already received for the keyword, sent as the start of the next
     * page. It is reset to 0 for each search, which makes the next reply replace the list.
     */
    public int offset = 0;
    /**
     * A reply shorter than this ends paging: with 20 items the list can load more, with 13 it
     * cannot.
     */
    public final int pageSize = 20;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityDramaSearchBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        listProcessor = new BaiduDramaController();

        binding.searchTextView.setHint("搜索短剧");
        // Handles the keyboard's search key; returning true consumes it, and other actions fall
        // through.
        binding.searchTextView.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                submitSearch("keyboardSearch");
                return true;
            }
            return false;
        });
        binding.searchButton.setOnClickListener(v -> submitSearch("search_go_btn"));
        binding.backButton.setOnClickListener(v -> {
            report("close", "click", null);
            finish();
        });

        // The adapter starts with no data and shares listProcessor with the player opener in
        // openDrama.
        adapter = new DramaItemAdapter(R.layout.drama_item2, null, listProcessor);
        statusBinding = ViewSeachStatusBinding.inflate(getLayoutInflater());
        adapter.setEmptyView(statusBinding.getRoot());
        // A tap on disable_area opens the drama just as a row tap does, and a tap on addFollow
        // calls collect.
        adapter.addChildClickViewIds(R.id.addFollow, R.id.disable_area);
        adapter.setOnItemChildClickListener((a, view, position) -> {
            DramaItem item = adapter.getItemOrNull(position);
            if (item == null) {
                return;
            }
            if (view.getId() == R.id.disable_area) {
                openDrama(item, position);
            } else if (view.getId() == R.id.addFollow) {
                collect(item);
            }
        });
        adapter.setOnItemClickListener((a, view, position) -> {
            DramaItem item = adapter.getItemOrNull(position);
            if (item != null) {
                openDrama(item, position);
            }
        });
        binding.dramaList.setLayoutManager(new LinearLayoutManager(this));
        binding.dramaList.setAdapter(adapter);
        adapter.setFooterWithEmptyEnable(true);
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        // Keeps a short first page from asking for the next page at once.
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
        adapter.getLoadMoreModule().setOnLoadMoreListener(this::loadPage);
        setStatusText(0);

        // After 500 ms the search box takes focus and the keyboard opens; the null check skips
        // this if the screen was destroyed meanwhile.
        binding.searchTextView.postDelayed(() -> {
            if (binding != null) {
                binding.searchTextView.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(binding.searchTextView, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 500);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        binding = null;
        statusBinding = null;
    }

    /** 0 the prompt, 1 searching, 2 nothing found. */
    public final void setStatusText(int status) {
        if (statusBinding != null) {
            statusBinding.statusText.setText(status == 0 ? "请输入关键字搜索短剧" : status == 1 ? "正在搜索中..." : "没有找到你搜索的短剧");
        }
    }

    public final void submitSearch(String from) {
        if (binding == null) {
            return;
        }
        // Trimmed, so input made only of spaces counts as empty.
        String query = binding.searchTextView.getText().toString().trim();
        // The search is reported before the empty check, so empty submissions are reported too.
        report("search", "click", ImmutableMap.of("value", query, "from", from));
        if (query.isEmpty()) {
            ToastUtils.showToast(this, "请输入关键字搜索");
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(binding.searchTextView.getWindowToken(), 0);
        keyword = query;
        // Resetting offset makes the coming call a first page. setList(null) clears the old
        // results so the empty view shows the "searching" text.
        offset = 0;
        adapter.setList(null);
        setStatusText(1);
        loadPage();
    }

    /** Loads the page at offset for the keyword; the first page replaces the list. */
    public final void loadPage() {
        if (TextUtils.isEmpty(keyword)) {
            adapter.getLoadMoreModule().loadMoreEnd();
            return;
        }
        // Captured so the callbacks can tell whether another search started before the reply
        // arrived.
        final String query = keyword;
        final boolean first = offset == 0;
        ApiClient.getInstance().createService(ReadTimerBackend.class).getDramasV4(query, offset, pageSize, "").enqueue(new ActivityCallback<ReadTimerBackend.GetDramasResV4>(this) {
            @Override
            public void handleResponse(Call<ReadTimerBackend.GetDramasResV4> call, Response<ReadTimerBackend.GetDramasResV4> response) {
                // Drops the reply if the screen is gone or the keyword has changed since the
                // request.
                if (binding == null || !TextUtils.equals(query, keyword)) {
                    return;
                }
                ReadTimerBackend.GetDramasResV4 res = response.body();
                List<DramaItem> all = res == null ? null : res.all;
                if (res != null) {
                    // rewardPd reaches the adapter whenever a body exists, even when the page
                    // holds no items.
                    adapter.setRewardPd(res.rewardPd);
                }
                // A missing or empty page ends paging. The "nothing found" text shows only when
                // the list is empty, so on a later page the rows already loaded stay.
                if (all == null || all.isEmpty()) {
                    setStatusText(2);
                    adapter.getLoadMoreModule().loadMoreEnd();
                    return;
                }
                // offset moves by the server's count before processing. For example, offset 20
                // plus 20 items gives 40, even if listProcessor returns fewer rows.
                offset += all.size();
                final boolean more = all.size() >= pageSize;
                // listProcessor returns the rows to show through this callback. The stale check is
                // repeated because the keyword may change while it runs.
                listProcessor.loadDramas(all, list -> {
                    if (binding == null || !TextUtils.equals(query, keyword)) {
                        return;
                    }
                    setStatusText(2);
                    if (list != null) {
                        if (first) {
                            adapter.setList(list);
                        } else {
                            adapter.addData(list);
                        }
                    }
                    // Whether more pages follow depends on the server's count, not on the size of
                    // the processed list.
                    if (more) {
                        adapter.getLoadMoreModule().loadMoreComplete();
                    } else {
                        adapter.getLoadMoreModule().loadMoreEnd();
                    }
                });
            }

            @Override
            public void handleFailure(Call<ReadTimerBackend.GetDramasResV4> call, Throwable t) {
                // loadMoreFail lets the user retry. offset is unchanged, so the retry asks for the
                // same page.
                setStatusText(2);
                adapter.getLoadMoreModule().loadMoreFail();
                ToastUtils.showToast(DramaV4SearchActivity.this, "网络错误，请检查网络");
            }
        });
    }

    public final void openDrama(DramaItem item, int position) {
        // The row position is used as the event name.
        report(position + "", "onItemClick", item.toMap());
        DramaHistoryCache.openDramaPlayerFrom(this, item, 1, "drama_search", listProcessor);
    }

    /** Adds the drama to the recent list; without a base login it asks for one instead. */
    public final void collect(DramaItem item) {
        // Without a base login only a login request is posted, and the drama is not added; the
        // user must tap again.
        if (!AppServer.hasBaseLogged()) {
            EventBus.getDefault().post(new LoginRequestEvent(false));
            return;
        }
        // item.id is sent as a string, together with the source and title.
        ApiClient.getInstance().createService(ReadTimerBackend.class).like(item.src, item.id + "", "1", item.title).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    ToastUtils.showToast(DramaV4SearchActivity.this, "已将本剧集加入最近观看列表");
                } else {
                    ToastUtils.showToast(DramaV4SearchActivity.this, "添加失败，请稍后重试");
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                ToastUtils.showToast(DramaV4SearchActivity.this, "网络错误，请检查网络");
            }
        });
    }
}
