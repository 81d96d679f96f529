/*
 * Runs a keyword search for short stories through the novel SDK and shows the results in a
 * RecyclerView with paged load-more. The keyboard search action and the go button both call
 * submitSearch, which calls search only when the text differs from currentQuery. search picks the
 * page by comparing the query with lastKeyword, and the SDK callback replaces or appends the list
 * through showStories. While the activity is running, a one-second interval calls
 * checkAndReportVisible, which reports each fully visible story once the list has been idle for a
 * second, throttled per story id. The scroll listener, showStories and the reporter share
 * hasPendingReport, scrollState and lastScrollTime to decide when a report pass runs.
 */
package com.obbevel.mygold.story;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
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
import com.google.common.collect.ImmutableMap;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.databinding.ActivityDramaSearchBinding;
import com.obbevel.mygold.databinding.ViewSeachStatusBinding;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.utils.ActivityUtils2;
import com.obbevel.mygold.utils.KeyboardUtils;
import com.obbevel.mygold.utils.DjxSdkManager;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.mygold.utils.ViewVisibilityUtils;
import com.obbevel.mygold.utils.DisposableHost;
import com.obbevel.mygold.utils.DisposableUtils;
import com.obbevel.spdq.R;

import events.LoginRequestEvent;
import events.LoginEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.feed.StoryUtil;

import org.greenrobot.eventbus.EventBus;

public class StorySearchActivity extends BaseActivity implements DisposableHost {

    public ActivityDramaSearchBinding binding;
    public ViewSeachStatusBinding statusBinding;
    public SearchStoryAdapter searchAdapter;

    public final int visibleThreshold = 10;
    public LinearLayoutManager layoutManager;
    public RecyclerView recyclerView;
    /**
     * True when the next successful reply should replace the list rather than append to it; search
     * sets it from the keyword comparison and showStories clears it after any result.
     */
    public boolean isNewSearch = true;
    /**
     * One-based page sent to the SDK; search increments it when the keyword repeats and onError
     * steps it back.
     */
    public int page = 1;
    public final int pageSize = 20;
    /**
     * Keyed by "story" plus the story id, holding the last time each story was seen fully visible;
     * feeds the 30-second throttle in reportVisibleItems.
     */
    public HashMap<String, Long> reportedTimes;
    /**
     * Stories fully visible in the previous report pass; a story still in this map is not reported
     * again while it stays on screen.
     */
    public HashMap<String, Long> visibleItemTimes;
    public Disposable pollDisposable;
    /**
     * currentQuery is the query last sent, while lastKeyword is only updated on a successful
     * reply, so a mismatch between them means the request in flight is for a new keyword.
     */
    public String currentQuery;
    public String lastKeyword;
    public NovStory pendingStory;
    /**
     * Set by scroll-state changes and by new data; a report pass runs only while it is set and
     * clears it, so an unchanged list is not rescanned on every tick.
     */
    public boolean hasPendingReport;
    public int scrollState;
    /**
     * Time the list last became idle; reporting waits one second after this.
     */
    public long lastScrollTime;

    /**
     * Binds each NovStory to item_search_story and supplies the load-more module that drives
     * paging.
     */
    public class SearchStoryAdapter extends BaseQuickAdapter<NovStory, BaseViewHolder> implements LoadMoreModule {
        public SearchStoryAdapter(@Nullable List<NovStory> data) {
            super(R.layout.item_search_story, data);
        }

        @NonNull
        @Override
        public BaseLoadMoreModule addLoadMoreModule(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter) {
            return new BaseLoadMoreModule(baseQuickAdapter);
        }

        @Override
        public void convert(@NonNull BaseViewHolder baseViewHolder, NovStory novStory) {
            baseViewHolder.setText(com.kwad.sdk.R.id.title, novStory.getTitle());
            baseViewHolder.setText(R.id.desc2, novStory.getDesc());
            baseViewHolder.setText(R.id.desc, novStory.getCategoryName());
            ImageView cover = baseViewHolder.getView(R.id.cover);
            Glide.with(getContext()).load(novStory.getCoverImage())
                    .error(Glide.with(StorySearchActivity.this).load(novStory.getCoverImage()))
                    .into(cover);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityDramaSearchBinding.inflate(this.getLayoutInflater());
        setContentView(binding.getRoot());

        binding.searchTextView.setHint("搜索热门短故事");
        binding.searchTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Only the IME search action is consumed; other actions return false so the default editor
        // handling still applies.
        binding.searchTextView.setOnEditorActionListener((v, actionId, event) -> {
            // binding is nulled in onDestroy, so late events become no-ops.
            if (binding == null) return false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                report("search", "click", ImmutableMap.of("value", binding.searchTextView.getText().toString(), "from", "keyboardSearch"));
                submitSearch();
                return true;
            }
            return false;
        });

        findViewById(com.kwad.sdk.R.id.search_go_btn).setOnClickListener(v -> {
            if (binding == null) return;
            report("search", "click", ImmutableMap.of("value", binding.searchTextView.getText().toString(), "from", "search_go_btn"));
            submitSearch();
        });
        findViewById(R.id.back).setOnClickListener(v -> {
            report("close", "click", null);
            finish();
        });

        // Starts with no data so the status view set below is shown as the empty view.
        searchAdapter = new SearchStoryAdapter(null);
        statusBinding = ViewSeachStatusBinding.inflate(getLayoutInflater());
        searchAdapter.setEmptyView(statusBinding.getRoot());
        searchAdapter.addChildClickViewIds(R.id.addFollow);
        // When the user is not logged in, the story is kept in pendingStory and a login request is
        // posted; onLoginSucceeded picks it up afterwards.
        searchAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.addFollow) {
                NovStory novStory = searchAdapter.getItem(position);
                if (!AppServer.hasBaseLogged()) {
                    // Remember the story and ask for login first
                    pendingStory = novStory;
                    EventBus.getDefault().post(new LoginRequestEvent());
                } else {
                    openStory(novStory);
                }
            }
        });
        recyclerView = findViewById(R.id.darams);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(searchAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll-state change marks a report pass as pending; the idle timestamp makes
                // the reporter wait a second before scanning.
                hasPendingReport = true;
                scrollState = newState;
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    lastScrollTime = System.currentTimeMillis();
                }
            }
        });

        searchAdapter.getLoadMoreModule().setEnableLoadMore(true);
        searchAdapter.setFooterWithEmptyEnable(true);
        searchAdapter.setHeaderWithEmptyEnable(true);
        // Load-more is not triggered when the first page does not fill the screen.
        searchAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
        // Load-more runs search with the same text, which matches lastKeyword after a success and
        // so requests the next page.
        searchAdapter.getLoadMoreModule().setOnLoadMoreListener(() -> {
            search("loadMore");
        });
        searchAdapter.setOnItemClickListener((adapter, view, position) -> {
            NovStory novStory = searchAdapter.getItem(position);
            if (novStory != null) {
                report(position + "", "onItemClick", StoryUtil.storyToMap(novStory));
                StoryUtil.openReader2(this, novStory, StoryUtil.searchTab);
            }
        });
        setStatusText(0);
        // After 500 ms the field takes focus and the soft keyboard is requested; binding is
        // checked because the activity may have been destroyed by then.
        binding.searchTextView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (binding != null) {
                    binding.searchTextView.setFocusable(true);
                    binding.searchTextView.setFocusableInTouchMode(true);
                    binding.searchTextView.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(binding.searchTextView, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, 500);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the bindings turns the null-checked listeners, status updates and delayed tasks
        // into no-ops.
        binding = null;
        statusBinding = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with stopPolling in onStop.
        startPolling();
        // search refuses to run while the SDK has not started, so initialisation is retried each
        // time the activity resumes.
        if (!EMBaseSdk.isStartSuccess()) {
            DjxSdkManager.initOnMain("StorySearchActivity.onResume");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopPolling();
    }

    public final void openStory(NovStory novStory) {
    }

    @Override
    public void onLoginSucceeded(LoginEvent event) {
        if (pendingStory != null) {
            openStory(pendingStory);
        }
    }

    /**
     * 0 is the initial prompt, 1 is set before a request and 2 after any reply; other values clear
     * the text. The text only shows while the list is empty.
     */
    public final void setStatusText(int status) {
        if (statusBinding != null) {
            String text = "";
            if (status == 0) {
                text = "请输入关键字搜索小说";
            } else if (status == 1) {
                text = "正在搜索中...";
            } else if (status == 2) {
                text = "没有找到你搜索的小说";
            }
            statusBinding.statusText.setText(text);
        }
    }

    /**
     * Any non-empty text counts. Resubmitting the text already in currentQuery skips the request
     * but still hides the keyboard; empty text shows a toast, resets the status and clears the
     * list.
     */
    public final void submitSearch() {
        if (binding == null) {
            return;
        }
        if (binding.searchTextView.getText() == null) {
            return;
        }
        String query = binding.searchTextView.getText().toString();
        if (query.length() > 0) {
            if (!TextUtils.equals(query, currentQuery)) {
                search("afterTextChanged");
            }
            KeyboardUtils.hideKeyboard(binding.searchTextView);
        } else {
            ToastUtils.showToast(this, "请输入关键字搜索");
            setStatusText(0);
            searchAdapter.setList(null);
        }
    }

    /**
     * Example: searching "a" with lastKeyword "b" asks page 1; after that succeeds lastKeyword is
     * "a", so a load-more with "a" still typed asks page 2.
     */
    public final void search(String from) {
        if (binding == null) {
            return;
        }
        String query;
        // The search is reported only when the field has text.
        if (binding.searchTextView.getText().length() > 0) {
            query = binding.searchTextView.getText().toString();
            report("search", "click", ImmutableMap.of("value", query, "from", from));
        } else {
            query = "";
        }
        // The SDK check comes before the empty check, so a start failure is reported even with an
        // empty field.
        if (!EMBaseSdk.isStartSuccess()) {
            ToastUtils.showToast(this, "数据初始化失败，请重新打开app");
            report("search", "click", ImmutableMap.of("value", query, "from", from, "error", "EMBaseSdkStartFail"));
            return;
        }
        if (TextUtils.isEmpty(query)) {
            return;
        }
        // Set before the request so submitSearch ignores a repeat while this query is current.
        this.currentQuery = query;
        // Searching the same keyword again loads the next page
        if (TextUtils.equals(lastKeyword, currentQuery)) {
            page++;
            isNewSearch = false;
        } else {
            isNewSearch = true;
            page = 1;
        }

        setStatusText(1);

        NovSdk.service().searchStory(query, true, page, pageSize, new INovCallback<List<NovStory>>() {
            @Override
            public void onSuccess(List<NovStory> data, @Nullable NovOthers others) {
                // Status 2 is set on every reply; it is only seen when the list ends up empty.
                setStatusText(2);
                if (data != null && data.size() > 0) {
                    showStories(data);
                } else {
                    // An empty reply to a new keyword clears the old results; on a later page the
                    // existing rows stay and loadMoreEnd stops further paging.
                    if (isNewSearch) {
                        searchAdapter.setList(null);
                    }
                    searchAdapter.getLoadMoreModule().loadMoreEnd();
                }
                // Updated only here on success, so the next search with the same keyword moves to
                // the next page.
                lastKeyword = query;
            }

            @Override
            public void onError(int code, @Nullable String message) {
                setStatusText(2);
                // For a repeated keyword the increment is undone, e.g. a failed page 3 drops back
                // to 2 so the next load-more asks for 3 again. For a new keyword currentQuery
                // reverts, so submitting the same text again is not skipped.
                if (TextUtils.equals(query, lastKeyword)) {
                    page--;
                } else {
                    currentQuery = lastKeyword;
                }
                if (searchAdapter != null) {
                    searchAdapter.getLoadMoreModule().loadMoreFail();
                }
                ToastUtils.showToast(StorySearchActivity.this, "网络错误，请检查网络");
            }
        });
    }

    /**
     * New searches replace the list; later pages are appended and the load-more footer is reset to
     * accept another page.
     */
    public final void showStories(List<NovStory> records) {
        if (records != null && !records.isEmpty()) {
            if (isNewSearch) {
                searchAdapter.setList(records);
            } else {
                searchAdapter.addData(records);
                searchAdapter.getLoadMoreModule().loadMoreComplete();
            }
            // Marks the new rows for reporting; scrollState is forced to idle because replacing
            // data does not fire a scroll-state change.
            hasPendingReport = true;
            scrollState = RecyclerView.SCROLL_STATE_IDLE;
            isNewSearch = false;
        } else {
            searchAdapter.setList(null);
            isNewSearch = false;
        }
    }

    public final void startPolling() {
        // The first tick fires after one second, then every second; results are delivered on the
        // main thread because the reporter reads views. The subscription is held in the composite
        // so stopPolling can remove it.
        addDispose(pollDisposable = Observable.interval(1, 1, TimeUnit.SECONDS).observeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onPollTick));
    }

    private void onPollTick(Long it) throws Exception {
        checkAndReportVisible();
    }

    public final void stopPolling() {
        removeDispose(pollDisposable);
        pollDisposable = null;
    }

    public final void checkAndReportVisible() {
        // Ticks can still arrive after the views are released or while the activity is inactive.
        if (binding == null || layoutManager == null) {
            return;
        }
        if (ActivityUtils2.isActivityInactive(this)) {
            return;
        }
        reportVisibleItems();
    }

    // Reports fully visible items once scrolling has settled; the same story is reported again only after 30 s
    public final void reportVisibleItems() {
        if (this.searchAdapter == null) {
            return;
        }
        if (this.searchAdapter.getData().size() == 0) {
            return;
        }
        // No scroll change or new data since the last pass means nothing new to report.
        if (!hasPendingReport) {
            return;
        }
        if (scrollState != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        long now = System.currentTimeMillis();
        // Example: idle at 0 ms, a tick at 600 ms is skipped and the tick at 1600 ms runs the
        // pass.
        if (now - lastScrollTime < 1000) {
            return;
        }
        // Cleared before scanning so each change triggers a single pass.
        hasPendingReport = false;
        if (reportedTimes == null) {
            reportedTimes = new HashMap<>();
        }
        if (visibleItemTimes == null) {
            visibleItemTimes = new HashMap<>();
        }
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        if (firstVisibleItem >= 0 && lastVisibleItem >= 0) {
            HashMap<String, Long> temp = new HashMap<>();
            for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                View itemView = layoutManager.findViewByPosition(i);
                int visibility = ViewVisibilityUtils.getVisiblePercent(itemView);
                // Only rows that are 100% on screen count as seen.
                if (visibility == 100) {
                    NovStory novStory = searchAdapter.getItemOrNull(i);
                    if (novStory != null) {
                        String key = "story" + novStory.getId();
                        long currentTime = System.currentTimeMillis();
                        temp.put(key, currentTime);
                        // A story is reported only if it was not visible in the previous pass and
                        // was not seen within 30 s. Example: story 7 reported at 0 s, scrolled
                        // away and back at 20 s is skipped, back again at 55 s is reported.
                        if (!visibleItemTimes.containsKey(key)) {
                            if (!(reportedTimes.containsKey(key) && reportedTimes.get(key) != null && (currentTime - reportedTimes.get(key)) < 30000L)) {
                                report(i + "", "itemVisible", StoryUtil.storyToMap(novStory));
                            }
                        }
                    }
                }
            }
            // The previous-pass map is replaced with this pass's set, and reportedTimes is
            // refreshed for every fully visible story, reported or not, so the 30-second window
            // counts from the last time a story was seen.
            visibleItemTimes.clear();
            visibleItemTimes.putAll(temp);
            if (visibleItemTimes.size() > 0) {
                reportedTimes.putAll(visibleItemTimes);
            }
        }
    }

    public CompositeDisposable compositeDisposable;

    @Override
    public CompositeDisposable getCompositeDisposable() {
        // Created lazily on first use by the disposable helpers.
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        return compositeDisposable;
    }

    @Override
    public void addDispose(Disposable disposable) {
        DisposableUtils.addDispose(this, disposable);
    }

    @Override
    public void removeDispose(Disposable disposable) {
        DisposableUtils.removeDispose(this, disposable);
    }

    @Override
    public void unDispose() {
        DisposableUtils.unDispose(this);
    }

    @Override
    public void finish() {
        super.finish();
        if (statusBinding != null) {
            KeyboardUtils.hideKeyboard(statusBinding.statusText);
        }
    }
}
