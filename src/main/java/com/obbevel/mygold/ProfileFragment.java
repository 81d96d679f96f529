/*
 * Shows one user's profile: a header with the avatar, a blurred backdrop, counts and the follow
 * state, above a three-column grid of that user's videos or liked videos. onHook sets the user and
 * referrer fields and, when the user id changes, calls refreshData. refreshData empties both
 * cached lists, reloads the profile through loadProfile and reloads tab 0 through switchTab and
 * loadItems. Retrofit callbacks write into the shared fields profile, videos and likes, then
 * update the header, the adapter or the follow buttons. tabIndex decides which cached list the
 * adapter shows. The views built in onCreateView must exist before any response arrives, because
 * the callbacks use headerView, refreshLayout and adapter.
 */
package com.obbevel.mygold;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.squareup.picasso.Transformation;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.FeedVideoItem;
import com.obbevel.mygold.service.UgcVideoServiceBackend;
import com.obbevel.mygold.ui.BaseFragment;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.DisplayUtils;
import com.obbevel.mygold.utils.SafeClickListener;
import com.obbevel.mygold.utils.StatusBarUtils;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.spdq.R;

import events.ActionEvent;
import events.LoginEvent;
import events.LoginRequestEvent;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileFragment extends BaseFragment {
    public View rootView;
    public View headerView;
    public TextView editButton;
    public LinearLayout countsLayout;
    public TextView messageButton;
    public TextView headerFollowBtn;
    public TextView followBtn;
    public View editBackground;
    /**
     * Last profile returned by the server, or null until the first loadProfile succeeds;
     * toggleFollow and updateFollowButton do nothing while it is null, and state 0 is treated as
     * not followed.
     */
    public UgcVideoServiceBackend.GetProfileRes profile;
    /**
     * Target user for every request and event; onHook falls back to AppServer.getUid() when it is
     * given an empty id.
     */
    public String userId;
    /**
     * Copied from the loaded profile so the follow-list event posted from the counts row can carry
     * the name.
     */
    public String nickname;

    /**
     * Grid adapter for FeedVideoItem rows with a load-more footer; the layout id passed to super
     * is 0 because onCreateDefViewHolder inflates the item layout itself.
     */
    public static final class QuickAdapter extends BaseQuickAdapter<FeedVideoItem, BaseViewHolder> implements LoadMoreModule {
        public QuickAdapter() {
            super(0);
        }

        @Override
        public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            return this.createBaseViewHolder(parent, R.layout.list_item_profile_video);
        }

        @Override
        public void convert(BaseViewHolder holder, FeedVideoItem item) {
            // A null or empty image URL skips the Picasso load for this row.
            if (!Strings.isNullOrEmpty(item.img)) {
                ImageView image = (ImageView) holder.getViewOrNull(com.kwad.sdk.R.id.image);
                ApiClient.getPicasso().load(item.img).into(image);
            }
            holder.setText(R.id.count, item.stars);
        }

        @Override
        public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
            return new BaseLoadMoreModule(baseQuickAdapter);
        }
    }

    /**
     * The two back buttons, one on each header bar, both close the fragment through notifyClose.
     */
    private void onBackClick1(View view) {
        notifyClose();
    }

    private void onBackClick2(View view) {
        notifyClose();
    }

    private void onItemClick(BaseQuickAdapter<?, ?> adapter, View v, int position) {
        // Posts the tapped position together with the adapter's whole current list, the shown tab
        // as source and the user id, so the receiver can open the list at that item.
        EventBus.getDefault().post(new ActionEvent("userVideos", ImmutableMap.of("source", tabIndex, "uid", userId, "list", adapter.getData(), "pos", position)));
    }

    /**
     * Blurs the given bitmap in place and returns that same object, so the caller's bitmap is
     * mutated; a new RenderScript context is created and destroyed on each call.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, int radius) {
        RenderScript rs = RenderScript.create(context);

        final Allocation input = Allocation.createFromBitmap(rs, bitmap);
        // The output is a second allocation of the same type as the input; copyTo below writes the
        // blurred pixels back into the source bitmap.
        final Allocation output = Allocation.createTyped(rs, input.getType());
        // U8_4 is the four-byte-per-pixel element used for ARGB_8888 bitmaps.
        final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setInput(input);
        script.setRadius(radius);
        script.forEach(output);
        output.copyTo(bitmap);
        rs.destroy();
        return bitmap;
    }

    /**
     * Flips the follow relation with the shown user; guests get a login request, and the call is
     * skipped for one's own profile or before the profile has loaded.
     */
    public final void toggleFollow() {
        if (!AppServer.hasBaseLogged()) {
            EventBus.getDefault().post(new LoginRequestEvent());
            return;
        }
        if (userId == null || isSelf) return;
        if (profile == null) return;
        Call<Void> call;
        // The referrer timestamp is in whole seconds, so 12,345,678 ms becomes 12,345; it is
        // forced to 0 when either referrer field is empty.
        long referReviewTime = System.currentTimeMillis() / 1000;
        if (referrerId.isEmpty() || referrer.isEmpty()) {
            referReviewTime = 0;
        }
        // The local state picks the endpoint: 0 sends follow, any other value sends unfollow.
        if (profile.state == 0) {
            call = ApiClient.getRetrofit().create(UgcVideoServiceBackend.class).follow(userId, referrerId, referrer, referReviewTime);
        } else {
            call = ApiClient.getRetrofit().create(UgcVideoServiceBackend.class).unFollow(userId, referrerId, referrer, referReviewTime);
        }
        call.enqueue(new Callback<Void>() {
            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // On a transport failure only a toast is shown and profile.state is left
                // unchanged.
                ToastUtils.showLongToast(getContext(), "网络异常，请稍候再试");
            }

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (!response.isSuccessful()) {
                    ToastUtils.showLongToast(getContext(), "网络异常，请稍候再试");
                } else {
                    // The state is flipped locally only after the server accepts the call, so both
                    // buttons always repaint from a confirmed state.
                    profile.state = profile.state == 0 ? 1 : 0;
                    updateFollowButton();
                }
            }
        });
    }

    /**
     * Runs only while the fragment is visible; it sets dark status bar icons and clears fullscreen
     * so the bar shows over the header.
     */
    public void refreshStatusBar() {
        if (isHidden()) return;
        StatusBarUtils.setStatusBarDarkMode(getActivity(), true);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public final void startEditProfile() {
        Intent intent = new Intent(getContext(), EditProfileActivity.class);
        startActivity(intent);
    }

    /**
     * Searches rootView, so it only works after onCreateView has set it; the generic return type
     * is inferred from the assignment target.
     */
    public final <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }

    /**
     * Tab currently shown in the grid: 0 for the user's videos, 1 for likes.
     */
    public int tabIndex = 0;
    public boolean loadingMore = false;

    /**
     * Per-tab caches that grow page by page; their sizes give the offset of the next page, and
     * refreshData replaces them with empty lists.
     */
    public List<FeedVideoItem> videos;
    public List<FeedVideoItem> likes;

    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public QuickAdapter adapter;

    public boolean hasLoaded = false;

    /**
     * Requests one page of 10 items for the given tab, from offset 0 on refresh or from the cached
     * size on load-more; for example, 23 cached videos give offset 23. A tab other than 0 or 1
     * sends nothing.
     */
    public final void loadItems(int tab, boolean loadMore) {
        if (loadMore && !loadingMore) loadingMore = true;
        boolean isRefresh = !loadMore;
        if (isRefresh) loadingMore = false;
        Call<List<FeedVideoItem>> call = null;
        if (tab == 0) {
            int offset = videos == null ? 0 : videos.size();
            if (!loadMore) offset = 0;
            call = ApiClient.getRetrofit().create(UgcVideoServiceBackend.class).getUserVideos(userId, offset, 10);
        } else if (tab == 1) {
            int offset = likes == null ? 0 : likes.size();
            if (!loadMore) offset = 0;
            call = ApiClient.getRetrofit().create(UgcVideoServiceBackend.class).getUserLikes(userId, offset, 10);
        }
        if (call != null) {
            call.enqueue(new ActivityCallback<List<FeedVideoItem>>(getActivity()) {
                @Override
                public void handleResponse(Call<List<FeedVideoItem>> call, Response<List<FeedVideoItem>> response) {
                    // The pull-to-refresh spinner is stopped whatever the outcome.
                    refreshLayout.setRefreshing(false);
                    if (response.isSuccessful() && response.body() != null) {
                        // The cache of the requested tab is updated even when the user has
                        // switched tabs meanwhile, so switching back can reuse it.
                        if (tab == 0) {
                            if (!loadMore) videos = new LinkedList<>();
                            else if (videos == null) videos = new LinkedList<>();
                            videos.addAll(response.body());
                        } else if (tab == 1) {
                            if (!loadMore) likes = new LinkedList<>();
                            else if (likes == null) likes = new LinkedList<>();
                            likes.addAll(response.body());
                        }
                        // A page for a tab that is no longer shown must not replace the grid, so
                        // the method stops once the cache is updated.
                        if (tab != tabIndex) return;
                        if (!loadMore) {
                            adapter.setNewData(response.body());
                        } else {
                            adapter.addData(response.body());
                        }
                        if (loadMore) {
                            // A short page marks the end; for example, 7 items call loadMoreEnd,
                            // while exactly 10 call loadMoreComplete so another page can be
                            // requested.
                            if (response.body().isEmpty() || response.body().size() < 10) {
                                adapter.getLoadMoreModule().loadMoreEnd();
                            } else {
                                adapter.getLoadMoreModule().loadMoreComplete();
                            }
                        }
                    } else {
                        // A failed load-more puts the footer in its failed state before the error
                        // toast is shown.
                        if (loadMore) adapter.getLoadMoreModule().loadMoreFail();
                        ToastUtils.showToast(ProfileFragment.this.getActivity(), "网络异常：" + response.message());
                    }
                }

                @Override
                public void handleFailure(Call<List<FeedVideoItem>> call, Throwable t) {
                    refreshLayout.setRefreshing(false);
                    if (loadMore) adapter.getLoadMoreModule().loadMoreFail();
                    // Cancelled calls, which arrive as an IOException with the message "Canceled",
                    // reset the spinner and the footer but show no toast.
                    if (t instanceof IOException && "Canceled".equals(t.getMessage()))
                        return;
                    ToastUtils.showToast(ProfileFragment.this.getActivity(), "网络异常：" + t.getMessage());
                }
            });
        }
    }

    /**
     * Fetches the profile and fills the header views; headerView must already exist when the
     * response arrives.
     */
    public final void loadProfile() {
        ApiClient.getRetrofit().create(UgcVideoServiceBackend.class).getProfile(userId).enqueue(new ActivityCallback<UgcVideoServiceBackend.GetProfileRes>(getActivity()) {
            @Override
            public void handleFailure(Call<UgcVideoServiceBackend.GetProfileRes> call, Throwable t) {
                ToastUtils.showToast(ProfileFragment.this.getActivity(), "网络异常：" + t.getLocalizedMessage());
            }

            @Override
            public void handleResponse(Call<UgcVideoServiceBackend.GetProfileRes> call, Response<UgcVideoServiceBackend.GetProfileRes> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    ToastUtils.showToast(ProfileFragment.this.getActivity(), "网络异常：" + response.message());
                    return;
                }
                profile = response.body();
                // With an avatar URL, the same image is loaded twice: plainly into the avatar and
                // blurred into the header background.
                if (!Strings.isNullOrEmpty(profile.avatar)) {
                    ImageView avatar = (ImageView) headerView.findViewById(R.id.avatar);
                    ApiClient.getPicasso().load(profile.avatar).into(avatar);
                    ImageView header = (ImageView) headerView.findViewById(R.id.header);
                    // The header background shows a blurred copy of the avatar
                    ApiClient.getPicasso().load(profile.avatar).transform(new Transformation() {
                        @Override
                        public String key() {
                            // Picasso caches transformed images under this key, so hashing the URL
                            // keeps the blurred copy apart from the plain avatar.
                            return AppServer.md5(profile.avatar);
                        }

                        @Override
                        public Bitmap transform(Bitmap bitmap) {
                            // A radius of 20 is applied with the activity as context; blurBitmap
                            // returns the same bitmap Picasso passed in.
                            return ProfileFragment.blurBitmap(ProfileFragment.this.getActivity(), bitmap, 20);
                        }
                    }).into(header);
                } else {
                    // Without an avatar, both the avatar and the header fall back to the default
                    // portrait.
                    ImageView avatar = (ImageView) headerView.findViewById(R.id.avatar);
                    avatar.setImageResource(R.drawable.profile_portrait_default);
                    ImageView header = (ImageView) headerView.findViewById(R.id.header);
                    header.setImageResource(R.drawable.profile_portrait_default);
                }
                TextView nickname = (TextView) headerView.findViewById(R.id.nickname);
                nickname.setText(profile.nickname);
                ProfileFragment.this.nickname = profile.nickname;
                TextView userdesc = (TextView) headerView.findViewById(R.id.userdesc);
                if (!Strings.isNullOrEmpty(profile.desc)) {
                    userdesc.setVisibility(View.VISIBLE);
                    userdesc.setText(profile.desc);
                } else {
                    // The text is also cleared, so a description from a previously shown user
                    // cannot linger while hidden.
                    userdesc.setVisibility(View.GONE);
                    userdesc.setText("");
                }
                // This second nickname view lives in the root layout, outside the scrolling
                // header, so it is found through findView.
                TextView nickname1 = (TextView) findView(R.id.nickname1);
                nickname1.setText(profile.nickname);
                TextView userId = (TextView) headerView.findViewById(R.id.userId);
                // The local TextView named userId shadows the field, so the field is reached
                // through ProfileFragment.this.
                userId.setText("编号:" + ProfileFragment.this.userId);
                TextView followers = (TextView) headerView.findViewById(R.id.followers);
                followers.setText(profile.follower);
                TextView followed = (TextView) headerView.findViewById(R.id.followed);
                followed.setText(profile.follow);
                TextView videos = (TextView) headerView.findViewById(R.id.videos);
                videos.setText("作品 " + profile.video);
                TextView likes = (TextView) headerView.findViewById(R.id.likes);
                likes.setText("喜欢 " + profile.stars);
                // Repaints the follow buttons now that profile.state is known.
                updateFollowButton();
            }
        });
    }

    /**
     * Shows a tab, reusing the cached list only when switching to a different tab whose cache has
     * items; otherwise it refetches from offset 0. For example, on tab 0 with 30 videos, tapping
     * likes with an empty cache triggers loadItems(1, false), while tapping videos again reloads
     * them.
     */
    public final void switchTab(int tab) {
        List<FeedVideoItem> list = null;
        if (tab == 0) {
            list = videos;
        } else if (tab == 1) {
            list = likes;
        }
        if (list == null) list = new LinkedList<>();
        if (tabIndex != tab && !list.isEmpty()) {
            // The adapter gets a copy, so adapter edits and later load-more additions do not alias
            // the cache list.
            adapter.setNewData(new LinkedList<>(list));
        } else {
            loadItems(tab, false);
        }
        // tabIndex is set before any async response can arrive, so the callback of a load started
        // here sees its own tab as current.
        tabIndex = tab;
    }


    /**
     * Both follow buttons, the one in the header and the one in the root layout, are kept in the
     * same style; the guards avoid touching resources once the activity is gone.
     */
    public final void updateFollowButton() {
        if (profile == null) return;
        if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing())
            return;
        // State 0 gives the enabled style with the follow label in white; any other state gives
        // the disabled style with the followed label in gray.
        if (profile.state == 0) {
            headerFollowBtn.setBackgroundResource(R.drawable.list_item_task_normal_button_enable);
            followBtn.setBackgroundResource(R.drawable.list_item_task_normal_button_enable);
            headerFollowBtn.setText("+ 关注");
            followBtn.setText("+ 关注");
            headerFollowBtn.setTextColor(getResources().getColor(R.color.white));
            followBtn.setTextColor(getResources().getColor(R.color.white));
        } else {
            headerFollowBtn.setBackgroundResource(R.drawable.list_item_task_normal_button_disable);
            followBtn.setBackgroundResource(R.drawable.list_item_task_normal_button_disable);
            headerFollowBtn.setText("已关注");
            followBtn.setText("已关注");
            headerFollowBtn.setTextColor(getResources().getColor(R.color.gray));
            followBtn.setTextColor(getResources().getColor(R.color.gray));
        }
    }

    /**
     * Full reload of the current user; the view fields are null-checked so it can also run before
     * the views exist.
     */
    public final void refreshData() {
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed())
            return;
        // The caches are emptied first, so switchTab(0) finds an empty list and always calls
        // loadItems.
        videos = new LinkedList<>();
        likes = new LinkedList<>();
        if (recyclerView != null) recyclerView.scrollToPosition(0);
        loadProfile();
        switchTab(0);
        if (headerFollowBtn != null) {
            // For one's own profile the follow buttons are hidden, and the edit, message and
            // edit-background views are shown; for other users it is the reverse.
            headerFollowBtn.setVisibility(isSelf ? View.INVISIBLE : View.VISIBLE);
        }
        if (followBtn != null) {
            followBtn.setVisibility(isSelf ? View.INVISIBLE : View.VISIBLE);
        }

        if (editButton != null) {
            editButton.setVisibility(isSelf ? View.VISIBLE : View.INVISIBLE);
        }

        if (messageButton != null) {
            messageButton.setVisibility(isSelf ? View.VISIBLE : View.INVISIBLE);
        }
        if (editBackground != null) {
            editBackground.setVisibility(isSelf ? View.VISIBLE : View.INVISIBLE);
        }

        if (headerView != null) {
            View videos = headerView.findViewById(R.id.videos);
            View likes = headerView.findViewById(R.id.likes);
            // switchTab(0) above has already set tabIndex to 0, so this branch selects the videos
            // tab.
            if (this.tabIndex == 0) {
                videos.setSelected(true);
                likes.setSelected(false);
            } else if (this.tabIndex == 1) {
                likes.setSelected(true);
                videos.setSelected(false);
            }
        }
    }

    /**
     * True when the shown user is the logged-in user; it decides which buttons appear and blocks
     * following oneself.
     */
    public boolean isSelf = false;

    /**
     * The referrer fields are normalized to "" by onHook, so the isEmpty checks in toggleFollow
     * never see null.
     */
    public String referrer = "";
    public String referrerId = "";

    @Override
    public void onHook(Object newUserId, Object newReferrer, Object newReferrerId) {
        String oldUserId = userId;
        userId = (String) newUserId;
        referrer = (String) newReferrer;
        referrerId = (String) newReferrerId;
        if (Strings.isNullOrEmpty(referrer)) {
            referrer = "";
        }
        if (Strings.isNullOrEmpty(referrerId)) {
            referrerId = "";
        }
        if (Strings.isNullOrEmpty(userId)) userId = AppServer.getUid();
        if (userId.equals(AppServer.getUid())) {
            this.isSelf = true;
        } else {
            this.isSelf = false;
        }
        // The login request is posted only when the user is not logged in and no uid could be
        // found; otherwise data is reloaded.
        if (!AppServer.hasBaseLogged() && Strings.isNullOrEmpty(userId)) {
            EventBus.getDefault().post(new LoginRequestEvent(false));
        } else {
            // Reloads only when the id changed, with a null old id compared as ""; hooking the
            // same user again updates just the referrer fields.
            if (!Strings.nullToEmpty(oldUserId).equals(userId)) {
                refreshData();
            }
        }
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        refreshLayout = findView(R.id.swipeLayout);
        recyclerView = findView(R.id.recycler_view);
        // Three columns; the profile header is added to the adapter as a header view, so it
        // scrolls with the grid.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        adapter = new QuickAdapter();
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.item_profile_header, recyclerView, false);
        adapter.addHeaderView(headerView);
        editButton = headerView.findViewById(R.id.profile_edit);
        messageButton = headerView.findViewById(R.id.imessage);
        editBackground = headerView.findViewById(R.id.edit_background);
        countsLayout = headerView.findViewById(R.id.counts);
        View settingsButton = headerView.findViewById(R.id.settings);
        if (settingsButton != null) {
            settingsButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    Intent it = new Intent(getContext(), HelpActivity.class);
                    startActivity(it);
                }
            });
        }
        countsLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                EventBus.getDefault().post(new ActionEvent("followlist", userId, nickname));
            }
        });
        messageButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                EventBus.getDefault().post(new ActionEvent("imessage", userId));
            }
        });
        editButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                startEditProfile();
            }
        });
        editBackground.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                startEditProfile();
            }
        });
        headerFollowBtn = headerView.findViewById(R.id.addFollow);
        // This second follow button comes from the root layout, while headerFollowBtn sits in the
        // header; both run toggleFollow.
        followBtn = findView(R.id.addFollow);
        headerFollowBtn.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                toggleFollow();
            }
        });
        followBtn.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                toggleFollow();
            }
        });

        findView(R.id.img_back1).setOnClickListener(this::onBackClick1);
        findView(R.id.img_back2).setOnClickListener(this::onBackClick2);
        View headStatusBar1 = findView(R.id.head_statusbar1);
        View headStatusBar2 = findView(R.id.head_statusbar2);
        RecyclerView.OnScrollListener onScrollListener;

        DisplayUtils.dpToPx(getContext(), 172.0F);

        recyclerView.setAdapter(adapter);
        // Swap the two status bar headers when the profile header scrolls in or out of view
        onScrollListener = new RecyclerView.OnScrollListener() {
            // Starts true because the header is on screen when the list first appears; only a
            // change in attachment triggers the swap.
            public boolean wasAttached = true;

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (wasAttached != headerView.isAttachedToWindow()) {
                    wasAttached = headerView.isAttachedToWindow();
                    // The bar matching the new state fades in over 200 ms, and the other is hidden
                    // at once with its alpha reset to 0, ready for its next fade-in.
                    if (wasAttached) {
                        headStatusBar1.setVisibility(View.VISIBLE);
                        headStatusBar1.animate().alpha(1).setDuration(200).start();
                        headStatusBar2.setVisibility(View.INVISIBLE);
                        headStatusBar2.setAlpha(0);
                    } else {
                        headStatusBar2.setVisibility(View.VISIBLE);
                        headStatusBar2.animate().alpha(1).setDuration(200).start();
                        headStatusBar1.setVisibility(View.INVISIBLE);
                        headStatusBar1.setAlpha(0);
                    }
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        };
        // Load-more is on, but it is not triggered while the first page does not fill the screen;
        // the header and footer stay visible beside the empty view.
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        adapter.setFooterWithEmptyEnable(true);
        adapter.setHeaderWithEmptyEnable(true);
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
        adapter.setEmptyView(R.layout.list_item_empty);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        recyclerView.setOnScrollListener(onScrollListener);
        adapter.setOnItemClickListener(this::onItemClick);
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more always pages the tab that is currently shown.
                loadItems(tabIndex, true);
            }
        });
        View videos = headerView.findViewById(R.id.videos);
        View likes = headerView.findViewById(R.id.likes);
        // The videos tab starts selected, matching the initial tabIndex of 0.
        videos.setSelected(true);
        videos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state of the tab labels is updated before switchTab changes the
                // grid.
                videos.setSelected(true);
                likes.setSelected(false);
                switchTab(0);
            }
        });
        likes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videos.setSelected(false);
                likes.setSelected(true);
                switchTab(1);
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, the status bar style is reapplied.
        if (!hidden) {
            refreshStatusBar();
        }
    }

    @Override
    public void onLogin(LoginEvent event) {
        super.onLogin(event);
        // After login, the profile and the lists are reloaded.
        refreshData();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshStatusBar();
    }

    @Override
    public BaseFragment.ExtraData createExtraData() {
        // Carries the current userId in the first slot of the extra data.
        BaseFragment.ExtraData data = new BaseFragment.ExtraData();
        data.first = userId;
        return data;
    }
}
