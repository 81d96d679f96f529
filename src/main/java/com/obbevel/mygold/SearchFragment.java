/*
 * Runs a search screen with a video tab (a two-column grid, tab 0) and a user tab (a list, tab 1),
 * each backed by its own quick adapter. Creating the view fills both lists with hot videos and hot
 * users. A confirmed keyword then starts paged searches through requestVideoSearch and
 * requestUserSearch, which share searchKeyword and use the size of their result lists as the next
 * offset. The videoLoaded and userLoaded flags put off the search for the tab that is not showing
 * until it is selected. Taps are passed on as EventBus ActionEvents, and the follow button calls
 * the follow API directly.
 */
package com.obbevel.mygold;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.material.tabs.TabLayout;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.obbevel.mygold.comment.CircleImageView;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.FeedVideoItem;
import com.obbevel.mygold.service.UgcVideoServiceBackend;
import com.obbevel.mygold.ui.BaseFragment;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.StatusBarUtils;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.AppInfoUtils;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.spdq.R;

import events.ActionEvent;

import format.CountFormatter;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the views, both adapters and the search state that the click, tab and load-more listeners
 * share; all of it is built in onCreateView, so none of the view members can be used before that
 * has run.
 */
public class SearchFragment extends BaseFragment {
    public View rootView;
    public RecyclerView userRecyclerView;
    public QuickAdapter userAdapter;

    public RecyclerView videoRecyclerView;
    public VideoQuickAdapter videoAdapter;
    public TabLayout tabLayout;
    public EditText searchEditText;
    /**
     * Set in onHook, falling back to the logged-in uid, then sent with every video tap and saved
     * by createExtraData.
     */
    public String uid;
    /**
     * Copy of the user search results loaded for the current keyword; its size is the offset of
     * the next user page, and it stays null until the first successful user search.
     */
    public List<UgcVideoServiceBackend.SearchRes> searchResults;

    public boolean userPaging = false;
    /**
     * Copy of the video search results for the current keyword, used the same way as searchResults
     * for the video offset.
     */
    public List<FeedVideoItem> videoResults;

    /**
     * With userLoaded below, true means the tab's list already matches searchKeyword or has no
     * search pending; a new search sets both to false, then sets the visible tab's flag back to
     * true and searches it right away, leaving the other tab to search when it is selected.
     */
    public boolean videoLoaded = true;
    public boolean userLoaded = true;

    /**
     * Empty until a search is confirmed; it is only ever set from non-empty edit text, and every
     * later page reuses it.
     */
    public String searchKeyword = "";

    public boolean isSelf = false;

    /**
     * Sends the whole adapter list and the tapped position rather than a single item, with source
     * 3 and the keyword, in a "userVideos" event. ImmutableMap rejects null values, so uid must
     * already be set by onHook before a video can be tapped.
     */
    private void onVideoItemClick(BaseQuickAdapter adapter, View view, int pos) {
        Map map = ImmutableMap.of("source", 3,
                "uid", uid,
                "list", adapter.getData(),
                "pos", pos,
                "search", searchKeyword);
        EventBus.getDefault().post(new ActionEvent("userVideos", map));
    }

    // 重新显示时重置状态栏
    public void restoreStatusBar() {
        // A hidden fragment leaves the activity's status bar alone, so a fragment shown on top
        // keeps its own styling.
        if (isHidden()) return;
        // Switches to dark status bar content and clears FLAG_FULLSCREEN so the status bar appears
        // again; onResume and onHiddenChanged call this each time the screen becomes visible.
        StatusBarUtils.setStatusBarDarkMode(getActivity(), true);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Looks the id up inside rootView, so it only works after onCreateView has inflated the
     * layout; the result is cast to whatever view type the caller assigns it to.
     */
    public final <T extends View> T findViewById(int id) {
        return rootView.findViewById(id);
    }

    /**
     * Replaces the user list with the hot user list and ends load-more right away, so scrolling
     * the hot list never asks for a next page; searchResults is not touched, which keeps hot users
     * out of the search offset.
     */
    public final void loadHotUsers() {
        UgcVideoServiceBackend service = ApiClient.getInstance().create(UgcVideoServiceBackend.class);
        Call<List<UgcVideoServiceBackend.SearchRes>> call = service.hotList();
        if (call != null) {
            call.enqueue(new ActivityCallback<List<UgcVideoServiceBackend.SearchRes>>(getActivity()) {
                @Override
                public void handleResponse(Call<List<UgcVideoServiceBackend.SearchRes>> call, Response<List<UgcVideoServiceBackend.SearchRes>> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        userAdapter.setNewData(response.body());
                        userAdapter.getLoadMoreModule().loadMoreEnd();
                    } else {
                        ToastUtils.showToast(getActivity(), "网络异常：" + response.message());
                    }
                }

                @Override
                public void handleFailure(Call<List<UgcVideoServiceBackend.SearchRes>> call, Throwable t) {
                    // A canceled call fails with an IOException whose message is "Canceled"; that
                    // case ends quietly, and every other failure shows a network-error toast with
                    // the message.
                    if (t instanceof IOException && "Canceled".equals(t.getMessage())) {
                        return;
                    }
                    ToastUtils.showToast(getActivity(), "网络异常：" + t.getMessage());
                }
            });
        }
    }


    /**
     * Works the same way as loadHotUsers for the video grid: the hot videos replace the adapter
     * data and load-more is ended at once.
     */
    public final void loadHotVideos() {
        UgcVideoServiceBackend service = ApiClient.getInstance().create(UgcVideoServiceBackend.class);
        Call<List<FeedVideoItem>> call = service.hotVideoList();
        if (call != null) {
            call.enqueue(new ActivityCallback<List<FeedVideoItem>>(getActivity()) {
                @Override
                public void handleResponse(Call<List<FeedVideoItem>> call, Response<List<FeedVideoItem>> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        videoAdapter.setNewData(response.body());
                        videoAdapter.getLoadMoreModule().loadMoreEnd();
                    } else {
                        ToastUtils.showToast(getActivity(), "网络异常：" + response.message());
                    }
                }

                @Override
                public void handleFailure(Call<List<FeedVideoItem>> call, Throwable t) {
                    if (t instanceof IOException && "Canceled".equals(t.getMessage())) {
                        return;
                    }
                    ToastUtils.showToast(getActivity(), "网络异常：" + t.getMessage());
                }
            });
        }
    }

    /**
     * loadMore false refreshes from offset 0 and replaces the list; loadMore true appends the next
     * page. The offset is taken from the size of searchResults and the page size is fixed at 10.
     */
    public final void requestUserSearch(int page, boolean loadMore) {
        final boolean refreshing;
        if (loadMore && !userPaging) {
            userPaging = true;
        }
        if (!loadMore) {
            userPaging = false;
            refreshing = true;
        } else {
            refreshing = false;
        }

        // Example: after two full pages searchResults holds 20 items, so the next load-more asks
        // for offset 20 and count 10, while a refresh always asks for offset 0.
        int offset = refreshing ? 0 : (searchResults == null ? 0 : searchResults.size());
        int pageSize = 10;

        UgcVideoServiceBackend service = ApiClient.getInstance().create(UgcVideoServiceBackend.class);
        // The keyword is the last confirmed search text, on refresh and on every later page.
        Call<List<UgcVideoServiceBackend.SearchRes>> call = service.searchList(AppInfoUtils.getDeviceId(getContext()), searchKeyword, offset, pageSize, 0);
        if (call != null) {
            call.enqueue(new ActivityCallback<List<UgcVideoServiceBackend.SearchRes>>(getActivity()) {
                @Override
                public void handleResponse(Call<List<UgcVideoServiceBackend.SearchRes>> call, Response<List<UgcVideoServiceBackend.SearchRes>> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        // A refresh replaces the copy so that results for an earlier keyword are
                        // dropped; an append only creates the list if no earlier response has done
                        // so.
                        if (refreshing) {
                            searchResults = new LinkedList<>();
                        } else {
                            if (searchResults == null) {
                                searchResults = new LinkedList<>();
                            }
                        }
                        searchResults.addAll(response.body());
                        if (refreshing) {
                            userAdapter.setNewData(response.body());
                        } else {
                            userAdapter.addData(response.body());
                        }

                        // Only a load-more response changes the footer state. Example: a page of 7
                        // items, fewer than 10, ends paging, while a page of exactly 10 completes
                        // it so another page can be requested.
                        if (loadMore) {
                            if (response.body().isEmpty() || response.body().size() < pageSize) {
                                userAdapter.getLoadMoreModule().loadMoreEnd();
                            } else {
                                userAdapter.getLoadMoreModule().loadMoreComplete();
                            }
                        }
                        //隐藏软键盘
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // peekDecorView returns null while the window has no decor view yet, and
                        // in that case the keyboard is left as it is.
                        View view = getActivity().getWindow().peekDecorView();
                        if (view != null) {
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                        // The empty layout is set only when nothing at all has been loaded for
                        // this keyword, not when one appended page comes back empty.
                        if (searchResults.isEmpty()) {
                            userAdapter.setEmptyView(R.layout.user_item_empty);
                        }
                    } else {
                        // An unsuccessful page marks the load-more as failed so the footer leaves
                        // its loading state; a refresh only shows the toast.
                        if (loadMore) {
                            userAdapter.getLoadMoreModule().loadMoreFail();
                        }
                        ToastUtils.showToast(getActivity(), "网络异常：" + response.message());
                    }

                }

                @Override
                public void handleFailure(Call<List<UgcVideoServiceBackend.SearchRes>> call, Throwable t) {
                    // The load-more is marked failed before the "Canceled" check, so a canceled
                    // page still resets the footer, just without a toast.
                    if (loadMore) {
                        userAdapter.getLoadMoreModule().loadMoreFail();
                    }
                    if (t instanceof IOException && "Canceled".equals(t.getMessage())) {
                        return;
                    }
                    ToastUtils.showToast(getActivity(), "网络异常：" + t.getMessage());
                }
            });
        }
    }


    /**
     * Pages through video search the same way as requestUserSearch, with its offset taken from
     * videoResults, but it does not hide the keyboard.
     */
    public final void requestVideoSearch(int page, boolean loadMore) {
        final boolean refreshing = !loadMore;

        int offset = refreshing ? 0 : (videoResults == null ? 0 : videoResults.size());
        int pageSize = 10;

        UgcVideoServiceBackend service = ApiClient.getInstance().create(UgcVideoServiceBackend.class);
        Call<List<FeedVideoItem>> call = service.searchvideoList(AppInfoUtils.getDeviceId(getContext()), searchKeyword, offset, pageSize, 1);
        if (call != null) {
            call.enqueue(new ActivityCallback<List<FeedVideoItem>>(getActivity()) {
                @Override
                public void handleResponse(Call<List<FeedVideoItem>> call, Response<List<FeedVideoItem>> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        if (refreshing) {
                            videoResults = new LinkedList<>();
                        } else {
                            if (videoResults == null) {
                                videoResults = new LinkedList<>();
                            }
                        }
                        videoResults.addAll(response.body());
                        if (refreshing) {
                            videoAdapter.setNewData(response.body());
                        } else {
                            videoAdapter.addData(response.body());
                        }

                        if (loadMore) {
                            if (response.body().isEmpty() || response.body().size() < pageSize) {
                                videoAdapter.getLoadMoreModule().loadMoreEnd();
                            } else {
                                videoAdapter.getLoadMoreModule().loadMoreComplete();
                            }
                        }

                        // The empty layout appears only when the whole result list for this
                        // keyword is empty.
                        if (videoResults.isEmpty()) {
                            videoAdapter.setEmptyView(R.layout.user_item_empty);
                        }
                    } else {
                        if (loadMore) {
                            videoAdapter.getLoadMoreModule().loadMoreFail();
                        }
                        ToastUtils.showToast(getActivity(), "网络异常：" + response.message());
                    }

                }

                @Override
                public void handleFailure(Call<List<FeedVideoItem>> call, Throwable t) {
                    if (loadMore) {
                        videoAdapter.getLoadMoreModule().loadMoreFail();
                    }
                    if (t instanceof IOException && "Canceled".equals(t.getMessage())) {
                        return;
                    }
                    ToastUtils.showToast(getActivity(), "网络异常：" + t.getMessage());
                }
            });
        }
    }

    public final void checkActivityAlive() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().isDestroyed();
        }
    }

    /**
     * The first argument is the uid; a null or empty value falls back to the logged-in uid, and
     * isSelf records whether the two are the same.
     */
    @Override
    public void onHook(Object first, Object second, Object third) {
        uid = (String) first;
        if (Strings.isNullOrEmpty(uid)) {
            uid = AppServer.getUid();
        }
        if (uid.equals(AppServer.getUid())) {
            isSelf = true;
        } else {
            isSelf = false;
        }
        checkActivityAlive();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        rootView = inflater.inflate(R.layout.search_view, container, false);
        searchEditText = findViewById(R.id.searchTextView);
        userRecyclerView = findViewById(R.id.recyclerview);
        userRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Each id registered below sends taps through the child-click listener set further down:
        // addFollow follows the user, and every other id opens the profile.
        userAdapter = new QuickAdapter();
        userAdapter.addChildClickViewIds(R.id.iv_head);
        userAdapter.addChildClickViewIds(R.id.tv_nickname);
        userAdapter.addChildClickViewIds(R.id.tv_uid);
        userAdapter.addChildClickViewIds(R.id.tv_followers);
        userAdapter.addChildClickViewIds(R.id.addFollow);

        userRecyclerView.setAdapter(userAdapter);
        userAdapter.getLoadMoreModule().setEnableLoadMore(true);
        userAdapter.setFooterWithEmptyEnable(true);
        userAdapter.setHeaderWithEmptyEnable(true);
        // Load-more is not triggered when the first page is too short to fill the screen.
        userAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
        // The user list starts hidden because the video tab, position 0, is the one selected
        // first.
        userRecyclerView.setVisibility(View.GONE);

        videoRecyclerView = findViewById(R.id.videorecylervidew);
        videoRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        videoAdapter = new VideoQuickAdapter();
        videoRecyclerView.setAdapter(videoAdapter);
        videoAdapter.getLoadMoreModule().setEnableLoadMore(true);
        videoAdapter.setFooterWithEmptyEnable(true);
        videoAdapter.setHeaderWithEmptyEnable(true);
        videoAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);

        tabLayout = findViewById(R.id.item_group);
        // Tab 0 is selected before the listener is added, so this selection starts no search.
        tabLayout.getTabAt(0).select();
        tabLayout.setTabRippleColorResource(R.color.trans);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Shows the chosen tab's list and hides the other one; if the keyword changed
                // while this tab was hidden, its flag is false, so it is set and a refresh search
                // runs once.
                switch (tab.getPosition()) {

                    case 1:
                        videoRecyclerView.setVisibility(View.GONE);
                        userRecyclerView.setVisibility(View.VISIBLE);
                        if (!userLoaded) {
                            userLoaded = true;
                            if (searchResults != null) {
                                searchResults.clear();
                            }
                            requestUserSearch(0, false);
                        }
                        break;
                    case 0:
                        userRecyclerView.setVisibility(View.GONE);
                        videoRecyclerView.setVisibility(View.VISIBLE);
                        if (!videoLoaded) {
                            videoLoaded = true;
                            if (videoResults != null) {
                                videoResults.clear();
                            }
                            requestVideoSearch(0, false);
                        }

                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Taps on a video item post the userVideos event through onVideoItemClick.
        videoAdapter.setOnItemClickListener((adapter, view, position) -> {
            onVideoItemClick(adapter, view, position);
        });

        // Scrolling to the end of the video grid appends the next page of the current keyword.
        videoAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                requestVideoSearch(0, true);
            }
        });

        userAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The button is disabled while the follow request is in flight so it cannot be
                // sent twice; a failure enables it again.
                if (view.getId() == R.id.addFollow) {
                    UgcVideoServiceBackend.SearchRes res = (UgcVideoServiceBackend.SearchRes) adapter.getItem(position);
                    // 关注
                    TextView button = view.findViewById(R.id.addFollow);
                    // Rows with an empty uid do nothing when the follow button is tapped.
                    if (!res.uid.isEmpty()) {
                        button.setEnabled(false);
                        ApiClient.getInstance().create(UgcVideoServiceBackend.class)
                                .follow(res.uid, "", "", 0L)
                                .enqueue(new Callback<Void>() {
                                    @Override
                                    public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                                        ToastUtils.showLongToast(getContext(), "网络异常，请稍后再试");
                                        button.setEnabled(true);
                                    }

                                    @Override
                                    public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                                        if (response.isSuccessful()) {
                                            // Marking the item itself as followed lets convert
                                            // draw the followed state again when the row is
                                            // recycled and bound once more.
                                            res.follow = 1;
                                            button.setBackgroundResource(R.drawable.list_item_task_normal_button_disable);
                                            button.setText("已关注");
                                            button.setTextColor(Color.rgb(128, 128, 128));
                                        } else {
                                            ToastUtils.showLongToast(getContext(), "网络异常，请稍后再试");
                                            button.setEnabled(true);
                                        }
                                    }
                                });
                    }
                } else {
                    // Taps on the avatar, nickname, uid or follower count post a "profile" event
                    // with the row's uid.
                    UgcVideoServiceBackend.SearchRes res = (UgcVideoServiceBackend.SearchRes) adapter.getItem(position);
                    //跳转到用户主页
                    EventBus.getDefault().post(new ActionEvent("profile", res.uid));
                }
            }
        });

        // Scrolling to the end of the user list appends the next page of the current keyword.
        userAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                requestUserSearch(0, true);
            }
        });


        // The search button; its id comes from a library's R class rather than the app's.
        TextView searchBtn = findViewById(com.kwad.sdk.R.id.search_go_btn);

        searchBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Empty text starts nothing. Example: on the video tab, typing a keyword and
                // tapping leaves userLoaded false and videoLoaded true and refreshes the videos;
                // switching to the user tab later runs the user refresh with the same keyword.
                if (searchEditText.getText().length() > 0) {
                    searchKeyword = searchEditText.getText().toString();
                    videoLoaded = false;
                    userLoaded = false;
                    if (tabLayout.getSelectedTabPosition() == 0) {
                        videoLoaded = true;
                        if (videoResults != null) {
                            videoResults.clear();
                        }
                        requestVideoSearch(0, false);
                    } else {
                        userLoaded = true;
                        if (searchResults != null) {
                            searchResults.clear();
                        }
                        requestUserSearch(0, false);
                    }
                }
            }
        });

        // Back hides the keyboard, empties both result copies and the input, and then calls
        // notifyClose; the adapters keep what they are showing.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                View v1 = getActivity().getWindow().peekDecorView();
                if (v1 != null) {
                    imm.hideSoftInputFromWindow(v1.getWindowToken(), 0);
                }
                if (searchResults != null) {
                    searchResults.clear();
                }

                if (videoResults != null) {
                    videoResults.clear();
                }

                searchEditText.setText("");
                notifyClose();
            }
        });

        // The keyboard's search action runs the same steps as the search button. Returning true
        // consumes that action, and any other action returns false so its default handling goes
        // on.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (searchEditText.getText().length() > 0) {
                        searchKeyword = searchEditText.getText().toString();
                        videoLoaded = false;
                        userLoaded = false;
                        if (tabLayout.getSelectedTabPosition() == 0) {
                            videoLoaded = true;
                            if (videoResults != null) {
                                videoResults.clear();
                            }
                            requestVideoSearch(0, false);
                        } else {
                            userLoaded = true;
                            if (searchResults != null) {
                                searchResults.clear();
                            }
                            requestUserSearch(0, false);
                        }
                    }

                    return true;
                }
                return false;
            }
        });

        // Each time the view is created, both lists start with hot content until a keyword is
        // searched.
        loadHotVideos();
        loadHotUsers();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) restoreStatusBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        restoreStatusBar();
    }

    @Override
    public BaseFragment.ExtraData createExtraData() {
        ExtraData data = new ExtraData();
        data.first = uid;
        return data;
    }

    /**
     * Binds video search results into the grid; super(0) gives no layout, and
     * onCreateDefViewHolder inflates list_item_search_video instead. Implementing LoadMoreModule,
     * with addLoadMoreModule returning a BaseLoadMoreModule, is what lets getLoadMoreModule work
     * for paging.
     */
    public static final class VideoQuickAdapter extends BaseQuickAdapter<FeedVideoItem, BaseViewHolder> implements LoadMoreModule {
        public VideoQuickAdapter() {
            super(0);
        }

        @NonNull
        @Override
        public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
            return new BaseLoadMoreModule(baseQuickAdapter);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void convert(@NonNull BaseViewHolder holder, FeedVideoItem data) {
            // The cover and avatar images are only requested when their URL is non-empty.
            if (!Strings.isNullOrEmpty(data.img)) {
                ImageView imageView = holder.getViewOrNull(com.kwad.sdk.R.id.image);
                ApiClient.getImageLoader().load(data.img)
                        .into(imageView);
            }

            if (!Strings.isNullOrEmpty(data.avatar)) {
                ImageView imageView = holder.getViewOrNull(R.id.avatar);
                ApiClient.getImageLoader()
                        .load(data.avatar)
                        .into(imageView);
            }
            // stars is parsed as an integer; positive counts are formatted by CountFormatter, and
            // zero or below shows a fixed text instead.
            int count = Integer.valueOf(data.stars);
            if (count > 0) {
                holder.setText(R.id.count, CountFormatter.format(count));
            } else {
                holder.setText(R.id.count, "666");
            }
        }

        @NonNull
        @Override
        public BaseViewHolder onCreateDefViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createBaseViewHolder(parent, R.layout.list_item_search_video);
        }
    }

    /**
     * Binds user search rows from suggest_item and gets load-more support in the same way as
     * VideoQuickAdapter.
     */
    public static final class QuickAdapter extends BaseQuickAdapter<UgcVideoServiceBackend.SearchRes, BaseViewHolder> implements LoadMoreModule {
        public QuickAdapter() {
            super(0);
        }

        @NonNull
        @Override
        public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
            return new BaseLoadMoreModule(baseQuickAdapter);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void convert(@NonNull BaseViewHolder holder, UgcVideoServiceBackend.SearchRes data) {
            CircleImageView imageView = holder.getViewOrNull(R.id.iv_head);
            TextView btn = holder.getViewOrNull(R.id.addFollow);
            if (!data.avatar.isEmpty()) {
                ApiClient.getImageLoader()
                        .load(data.avatar)
                        .into(imageView);
            }
            holder.setText(R.id.tv_uid, "用户ID:" + data.uid);
            holder.setText(R.id.tv_nickname, data.author);
            holder.setText(R.id.tv_followers, "粉丝数:" + data.followers);
            // A follow value of 0 gives an enabled "follow" button and any other value a disabled
            // followed one; both branches set the background, text, color and enabled state, so a
            // recycled row never keeps another user's button state.
            if (data.follow == 0) {
                btn.setBackgroundResource(R.drawable.follow_bt_bg);
                btn.setText("+ 关注");
                btn.setTextColor(Color.rgb(255, 255, 255));
                btn.setEnabled(true);
            } else {
                btn.setBackgroundResource(R.drawable.followed_bt_bg);
                btn.setText("已关注");
                btn.setTextColor(Color.parseColor("#FFBBBBBB"));
                btn.setEnabled(false);
            }
        }

        @NonNull
        @Override
        public BaseViewHolder onCreateDefViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createBaseViewHolder(parent, R.layout.suggest_item);
        }
    }
}
