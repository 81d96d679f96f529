/*
 * Shows the signed-in user's chat-entry list under a profile header (name, avatar, uid, score,
 * level progress, money) and keeps it current from the chat backend and from incoming chat
 * messages. loadChatEnters fetches pages of ten entries, and showChatEnters fills both headers and
 * then replaces, appends to or merges into the adapter's list. Incoming ChatMessage events either
 * patch the matching entry in place through updateChatEnter or, after a delay, trigger a merge
 * reload in notifyChat and post a sticky ChatNoticeEvent. The fields loading, needsReplace and
 * notifyPending are the state shared between these steps. Taps on rows and header buttons are
 * turned into ActionEvent or LoginRequestEvent posts on the default EventBus.
 */
package com.obbevel.mygold.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterators;
import com.google.common.primitives.Ints;
import com.obbevel.mygold.HelpActivity;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.ui.BaseFragment;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.DisplayUtils;
import com.obbevel.mygold.utils.StatusBarUtils;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.Refreshable2;
import com.obbevel.spdq.R;
import com.tencent.mmkv.MMKV;

import events.ActionEvent;
import events.ChatNoticeEvent;
import events.LoginEvent;
import events.LoginRequestEvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import listeners.OnOptionSelectListener;

import dialogstyle.DialogConfig;

import retrofit2.Call;
import retrofit2.Response;

import dialogs.DialogHelper;
import dialogs.BottomMenuDialog;

public class ChatFragment extends BaseFragment implements Refreshable2 {
    public View rootView;
    public SwipeRefreshLayout swipeRefresh;
    public RecyclerView recyclerView;
    public QuickAdapter adapter;
    /**
     * True from the moment a delayed notifyChat is scheduled until it runs or the view is
     * destroyed; while true, further chat messages schedule nothing.
     */
    public boolean notifyPending = false;
    public Handler handler;
    /**
     * Set by notifyChat so that the next showChatEnters merges the fetched entries into the
     * current list instead of replacing it; showChatEnters clears it on the first use.
     */
    public boolean needsReplace;
    /**
     * Guards loadChatEnters against overlapping requests; it is cleared in both the response and
     * the failure callback.
     */
    public boolean loading;
    /**
     * Text from the last successful list response, shown in a dialog by either header's button1;
     * it stays null or empty until a response supplies one.
     */
    public String abortText;
    public View userHeader;
    public View smallHeader;

    /**
     * The window is shared with any visible sibling, so a hidden instance returns early and leaves
     * the status bar alone; otherwise it turns status-bar dark mode off and leaves fullscreen.
     */
    public void restoreStatusBar() {
        if (isHidden()) {
            return;
        }

        StatusBarUtils.setStatusBarDarkMode(getActivity(), false);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void refresh() {
        loadChatEnters(false);
    }

    /**
     * Asks the backend to delete one conversation and, only when the response succeeds with error
     * 0, removes the matching "chat" row from the adapter.
     */
    public final void deleteChat(String roomType, String roomId) {
        ChatsServiceBackend.DeleteChatReq req = new ChatsServiceBackend.DeleteChatReq();
        req.roomId = roomId;
        req.roomType = roomType;
        ApiClient.retrofit().create(ChatsServiceBackend.class).delChat(req).enqueue(new ActivityCallback<ChatsServiceBackend.BaseRes>(getActivity()) {
            @Override
            public void handleResponse(Call<ChatsServiceBackend.BaseRes> call, Response<ChatsServiceBackend.BaseRes> response) {
                ChatsServiceBackend.BaseRes res = response.body();

                // An HTTP failure or an empty body ends here with the generic network-error toast,
                // and the list is left as it is.
                if (!response.isSuccessful() || res == null) {
                    ToastUtils.showToast(ChatFragment.this.getActivity(), "网络异常，请稍后再试");
                    return;
                }

                // Any server message is shown even when error is non-zero, so a rejection reason
                // still reaches the user before the early return below.
                if (!Strings.isNullOrEmpty(res.message)) {
                    ToastUtils.showToast(ChatFragment.this.getActivity(), res.message);
                }

                if (res.error != 0) {
                    return;
                }

                // The row is found by content, not by a stored position, because the list may have
                // been reloaded or reordered while the request was in flight. A null roomType or
                // roomId is matched as "", so it only finds a row whose param is exactly "".
                int pos = Iterators.indexOf(adapter.getData().iterator(), c -> {
                    if (c == null) {
                        return false;
                    }

                    if (!"chat".equals(c.action)) {
                        return false;
                    }

                    return Strings.nullToEmpty(roomType).equals(c.param0) && Strings.nullToEmpty(roomId).equals(c.param1);
                });

                // A row that is no longer in the list gives -1, and nothing is removed.
                if (pos >= 0) {
                    adapter.remove(pos);
                }
            }

            @Override
            public void handleFailure(Call<ChatsServiceBackend.BaseRes> call, Throwable t) {
                ToastUtils.showToast(ChatFragment.this.getActivity(), "网络异常，请稍后再试");
            }
        });
    }

    /**
     * When the fragment is visible on resume, it restores the status bar, reloads the first page,
     * and calls AdReportHelper.check for a logged-in user.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (isHidden()) {
            return;
        }

        restoreStatusBar();
        refresh();

        if (AppServer.hasBaseLogged()) {
            AdReportHelper.check(getActivity());
        }
    }

    /**
     * Becoming visible again restores the status bar and reloads the first page, matching what
     * onResume does for a visible fragment.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            restoreStatusBar();
            loadChatEnters(false);
        }
    }

    /**
     * With loadMore false it requests from offset 0 and the result replaces or merges into the
     * list; with loadMore true the offset is the number of entries already held, for example 23
     * loaded rows request offset 23, limit 10.
     */
    public final void loadChatEnters(final boolean loadMore) {
        if (loading) {
            // A load-more that arrives while another request is running is ended at once with the
            // end view hidden, rather than being queued.
            if (loadMore) {
                adapter.getLoadMoreModule().loadMoreEnd(true);
            }
            return;
        }

        loading = true;
        ApiClient.retrofit().create(ChatsServiceBackend.class).getChatEnters(loadMore ? adapter.getData().size() : 0, 10).enqueue(new ActivityCallback<ChatsServiceBackend.GetChatEntersRes>(getActivity()) {
            @Override
            public void handleResponse(Call<ChatsServiceBackend.GetChatEntersRes> call, Response<ChatsServiceBackend.GetChatEntersRes> response) {
                ChatsServiceBackend.GetChatEntersRes res = response.body();
                // The swipe spinner is stopped in every outcome, before the response is checked.
                swipeRefresh.setRefreshing(false);
                if (!response.isSuccessful() || res == null) {
                    if (loadMore) {
                        adapter.getLoadMoreModule().loadMoreFail();
                    }

                    // A 401 response gets no toast; any other failed status or empty body shows
                    // the network-error message.
                    if (response.code() != 401) {
                        ToastUtils.showToast(ChatFragment.this.getActivity(), "网络异常，请稍后再试");
                    }
                } else {
                    abortText = res.abortText;
                    showChatEnters(res, loadMore);

                    // The server can ask for a follow-up action along with the list, and it is
                    // broadcast as an ActionEvent for other subscribers to handle.
                    if (!Strings.isNullOrEmpty(res.action)) {
                        EventBus.getDefault().post(new ActionEvent(res.action, res.param0, res.param1));
                    }
                }
                loading = false;
            }

            @Override
            public void handleFailure(Call<ChatsServiceBackend.GetChatEntersRes> call, Throwable t) {
                if (loadMore) {
                    adapter.getLoadMoreModule().loadMoreFail();
                }
                swipeRefresh.setRefreshing(false);
                ToastUtils.showToast(ChatFragment.this.getActivity(), "网络异常，请稍后再试");
                loading = false;
            }
        });
    }

    /**
     * Fills both headers from the response and then picks one of three ways to apply the items:
     * merge when needsReplace is set, append for load-more, or replace for a first-page load.
     */
    public final void showChatEnters(ChatsServiceBackend.GetChatEntersRes res, boolean loadMore) {
        List<ChatsServiceBackend.ChatEnter> newItems = res.items;

        ((TextView) userHeader.findViewById(R.id.name)).setText(Strings.nullToEmpty(res.name));
        ImageView avatar = userHeader.findViewById(R.id.avatar);
        if (!Strings.isNullOrEmpty(res.avatar)) {
            ApiClient.imageLoader().load(res.avatar).into(avatar);
        }

        ImageView avatar2 = smallHeader.findViewById(R.id.avatar);
        if (!Strings.isNullOrEmpty(res.avatar)) {
            ApiClient.imageLoader().load(res.avatar).into(avatar2);
        }

        ((TextView) userHeader.findViewById(R.id.uid)).setText(Strings.nullToEmpty(res.uid));


        ((TextView) smallHeader.findViewById(R.id.score)).setText(Strings.nullToEmpty(res.scoreText));

        ((TextView) userHeader.findViewById(R.id.score)).setText(Strings.nullToEmpty(res.scoreText));
        ((ProgressBar) userHeader.findViewById(R.id.progress)).setProgress(res.progress);

        ((TextView) userHeader.findViewById(R.id.lv_text)).setText(Strings.nullToEmpty(res.level));
        ((TextView) smallHeader.findViewById(R.id.lv_text)).setText(Strings.nullToEmpty(res.level));

        ((TextView) smallHeader.findViewById(R.id.money)).setText(Strings.nullToEmpty(res.money));
        ((TextView) userHeader.findViewById(R.id.money)).setText(Strings.nullToEmpty(res.money));

        // In merge mode only entries whose action is "chat" are used. A known room (same param0
        // and param1) has its time, desc, count, image and title copied into the existing object,
        // and an unknown room is inserted at the top. For example, with rows for rooms A and B, a
        // reply holding A (count "5") and C updates A in place and inserts C at position 0.
        if (needsReplace) {
            // Merge chat entries into the current list instead of replacing it
            needsReplace = false;
            for (ChatsServiceBackend.ChatEnter newItem : MoreObjects.firstNonNull(newItems, ImmutableList.<ChatsServiceBackend.ChatEnter>of())) {
                if ("chat".equals(newItem.action)) {
                    boolean exists = false;
                    for (ChatsServiceBackend.ChatEnter item : adapter.getData()) {
                        if ("chat".equals(item.action) && Strings.nullToEmpty(newItem.param0).equals(item.param0) && Strings.nullToEmpty(newItem.param1).equals(item.param1)) {
                            item.time = newItem.time;
                            item.desc = newItem.desc;
                            item.count = newItem.count;
                            item.image = newItem.image;
                            item.title = newItem.title;
                            exists = true;
                            break;
                        }
                    }
                    if (!exists) {
                        adapter.addData(0, newItem);
                    }
                }
            }

            // A merged reply is not a next page, so a pending load-more is closed with its end
            // view hidden.
            if (loadMore) {
                adapter.getLoadMoreModule().loadMoreEnd(true);
            }
            adapter.notifyDataSetChanged();
        } else if (loadMore) {
            // An empty or null page marks the end of the list; a non-empty one is appended and the
            // module is told the load finished, so it can trigger again.
            if (newItems == null || newItems.isEmpty()) {
                adapter.getLoadMoreModule().loadMoreEnd(true);
            } else {
                adapter.addData(res.items);
                adapter.getLoadMoreModule().loadMoreComplete();
            }
        } else {
            adapter.setNewData(res.items);
        }
    }

    /**
     * Ignored unless the user is logged in. In the isDuoduoVersion build the message patches the
     * list at once; otherwise a per-room MMKV flag can silence it, and a delayed notifyChat is
     * scheduled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatMessage(final ChatMessage message) {
        if (!AppServer.hasBaseLogged()) {
            return;
        }

        if (AppServer.isDuoduoVersion()) {
            if (AppServer.hasBaseLogged()) {
                updateChatEnter(message);
            }
        } else {
            MMKV mmkv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null);
            if (mmkv.getBoolean("rooom_silent:" + message.roomId, false)) {
                return;
            }

            // Only one notice is scheduled at a time, after a 2-5 second delay
            if (notifyPending) return;
            notifyPending = true;
            // The delay is 2000 ms plus the boot clock modulo 3000, so it ranges from 2000 to 4999
            // ms; for example an elapsedRealtime of 1234567 gives 2000 + 1567 = 3567 ms. Only the
            // first message's content reaches the notice, because later messages are dropped while
            // one is pending.
            handler.postDelayed(() -> notifyChat(message), 2000 + (SystemClock.elapsedRealtime() % 3000));
        }
    }

    /**
     * Looks for the "chat" row whose param0 and param1 equal the message's roomType and roomId,
     * builds a replacement row and moves it to position 0. When no row matches, it reloads the
     * first page instead.
     */
    public final void updateChatEnter(final ChatMessage message) {
        boolean found = false;
        int offset = 0;
        for (ChatsServiceBackend.ChatEnter data : adapter.getData()) {
            if ("chat".equals(data.action) && Strings.nullToEmpty(message.roomType).equals(data.param0) && Strings.nullToEmpty(message.roomId).equals(data.param1)) {
                ChatsServiceBackend.ChatEnter cc = new ChatsServiceBackend.ChatEnter();
                try {
                    // The time is shown as hours and minutes in GMT+8, using microtime taken as
                    // epoch milliseconds; any exception while converting or formatting falls back
                    // to a fixed text.
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.CHINESE);
                    sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
                    cc.time = sdf.format(new Date(Long.valueOf(message.microtime)));
                } catch (Exception ex) {
                    cc.time = "刚刚";
                }
                cc.desc = message.desc;
                // An empty or missing count starts at "1"; otherwise the old count is incremented,
                // for example "3" becomes "4". A count that is not a plain number is kept.
                if (Strings.isNullOrEmpty(data.count)) {
                    cc.count = "1";
                } else {
                    Integer count = Ints.tryParse(data.count);
                    cc.count = count == null ? data.count : String.valueOf(count + 1);
                }
                // Image, action, type, params and owner come from the old row, while title and
                // desc come from the message, so the row keeps its identity and only its preview
                // text changes.
                cc.image = data.image;
                cc.title = message.title;
                cc.action = data.action;
                cc.type = data.type;
                cc.param0 = data.param0;
                cc.param1 = data.param1;
                cc.owner = data.owner;
                // Move the updated entry to the top
                adapter.remove(offset);
                adapter.addData(0, cc);
                adapter.notifyDataSetChanged();
                found = true;
                break;
            }
            offset++;
        }

        if (!found) {
            // The room is not in the loaded pages, so a full first-page reload brings it in; this
            // replaces the list unless needsReplace is set.
            loadChatEnters(false);
        }
    }

    /**
     * Runs on the handler after the delay: it clears the pending flag so the next message can
     * schedule again, and sets needsReplace so the reload below merges new rooms instead of
     * resetting the list and its scroll.
     */
    private void notifyChat(ChatMessage message) {
        notifyPending = false;
        needsReplace = true;

        loadChatEnters(false);

        ChatNoticeEvent event = new ChatNoticeEvent();
        event.icon = message.icon;
        event.title = message.title;
        event.desc = message.desc;
        event.action = "chat";
        event.roomType = message.roomType;
        event.roomId = message.roomId;
        adapter.getData();
        // Posted sticky, so a subscriber that registers after this still receives the latest
        // notice.
        EventBus.getDefault().postSticky(event);
    }

    /**
     * After a login the first page is reloaded so the list and headers show the new account's
     * data.
     */
    @Override
    public void onLogin(LoginEvent event) {
        super.onLogin(event);
        loadChatEnters(false);
    }

    /**
     * Adapter for chat-entry rows. It implements LoadMoreModule so that getLoadMoreModule, used
     * throughout the fragment, returns a load-more module instead of failing.
     */
    public static final class QuickAdapter extends BaseQuickAdapter<ChatsServiceBackend.ChatEnter, BaseViewHolder> implements LoadMoreModule {
        public QuickAdapter() {
            // The layout id passed here is 0, so onCreateDefViewHolder supplies the real row
            // layout.
            super(0);
        }

        @NonNull
        @Override
        public BaseLoadMoreModule addLoadMoreModule(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter) {
            return new BaseLoadMoreModule(baseQuickAdapter);
        }

        @NonNull
        @Override
        public BaseViewHolder onCreateDefViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createBaseViewHolder(parent, R.layout.list_item_chat_enter);
        }

        @Override
        public void convert(@NonNull BaseViewHolder holder, ChatsServiceBackend.ChatEnter item) {
            ImageView image = holder.getViewOrNull(R.id.image);
            // Cleared first because row views are recycled; without this a row with no image, or
            // one still loading, would show the previous row's picture.
            image.setImageDrawable(null);
            if (!Strings.isNullOrEmpty(item.image)) {
                ApiClient.imageLoader().load(item.image).into(image);
            }
            if (item.owner) {
                holder.setVisible(R.id.king, true);
            } else {
                holder.setVisible(R.id.king, false);
            }

            // An empty count hides the badge and blanks its text, so a recycled badge cannot show
            // an old number.
            if (Strings.isNullOrEmpty(item.count)) {
                holder.setVisible(R.id.count, false);
                holder.setText(R.id.count, "");
            } else {
                holder.setVisible(R.id.count, true);
                holder.setText(R.id.count, item.count);
            }
            ((TextView) holder.getViewOrNull(R.id.title)).setText(Html.fromHtml(Strings.nullToEmpty(item.title)));
            ((TextView) holder.getViewOrNull(R.id.desc)).setText(Html.fromHtml(Strings.nullToEmpty(item.desc)));
            // Title and desc above are rendered as HTML with null taken as empty, while time is
            // set as given.
            holder.setText(R.id.time, item.time);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Builds the list, its headers and every click, scroll and refresh listener, then starts
        // the first load. userHeader scrolls with the list as an adapter header, while smallHeader
        // is a fixed view in the fragment layout.
        rootView = inflater.inflate(R.layout.fragment_chat_main, container, false);

        // The handler is created only once and kept across view recreation; onDestroyView clears
        // its pending callbacks.
        if (handler == null) {
            handler = new Handler();
        }

        swipeRefresh = rootView.findViewById(R.id.swipeLayout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Inflated against the RecyclerView for layout params but not attached, because the
        // adapter adds it as a header. In the isDuoduoVersion build it is not added, yet its views
        // are still bound below.
        userHeader = inflater.inflate(R.layout.fragment_chat_main_header, recyclerView, false);
        smallHeader = rootView.findViewById(R.id.small_header);

        adapter = new QuickAdapter();
        if (AppServer.isDuoduoVersion()) {
            adapter.addChildClickViewIds(R.id.image_box);
        }
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        recyclerView.setAdapter(adapter);
        // A first page that does not fill the screen does not trigger load-more by itself.
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);

        if (!AppServer.isDuoduoVersion()) {
            adapter.addHeaderView(userHeader);
        }
        // Every long press is consumed. Only "chat" rows of a logged-in user get the delete menu,
        // and choosing it calls deleteChat with the row's param0 and param1.
        adapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                if (!AppServer.hasBaseLogged()) {
                    return true;
                }

                ChatsServiceBackend.ChatEnter item = (ChatsServiceBackend.ChatEnter) adapter.getItem(position);
                if (!"chat".equals(item.action)) {
                    return true;
                }

                String[] actions = new String[1];
                actions[0] = "删除对话";
                BottomMenuDialog.show((AppCompatActivity) getActivity(), actions, new OnOptionSelectListener() {
                    @Override
                    public void onSelect(String name, int i) {
                        if ("删除对话".equals(name)) {
                            deleteChat(item.param0, item.param1);
                        }
                    }
                });
                return true;
            }
        });
        // A row tap forwards the row's action and params as an ActionEvent, with no check here on
        // what the action is.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                ChatsServiceBackend.ChatEnter item = (ChatsServiceBackend.ChatEnter) adapter.getItem(position);
                EventBus.getDefault().post(new ActionEvent(item.action, item.param0, item.param1));
            }
        });

        // In the isDuoduoVersion build, tapping the image box of a row whose param0 is "user"
        // opens that user's home with param1; any other child tap forwards the row's own action.
        if (AppServer.isDuoduoVersion()) {
            adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                @Override
                public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int i) {
                    ChatsServiceBackend.ChatEnter item = (ChatsServiceBackend.ChatEnter) baseQuickAdapter.getItem(i);
                    if (view.getId() == R.id.image_box) {
                        if ("user".equals(item.param0)) {
                            EventBus.getDefault().post(new ActionEvent("user_home", item.param1));
                        } else {
                            EventBus.getDefault().post(new ActionEvent(item.action, item.param0, item.param1));
                        }
                    } else {
                        EventBus.getDefault().post(new ActionEvent(item.action, item.param0, item.param1));
                    }
                }
            });
        }

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadChatEnters(true);
            }
        });

        // Scroll threshold for the compact header: 60 dp converted to pixels, compared with the
        // list's vertical scroll offset.
        final float offset = DisplayUtils.dpToPx(getContext(), 60);
        DisplayUtils.dpToPx(getContext(), 170);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (!AppServer.isDuoduoVersion()) {
                    // Show the compact header once the list is scrolled past the full header
                    if (recyclerView.computeVerticalScrollOffset() > offset) {
                        smallHeader.setVisibility(View.VISIBLE);
                    } else {
                        smallHeader.setVisibility(View.GONE);
                    }
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });


        // Both this button and the header's go button open HelpActivity.
        rootView.findViewById(R.id.more_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), HelpActivity.class);
                startActivity(intent);
            }
        });

        userHeader.findViewById(R.id.go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), HelpActivity.class);
                startActivity(intent);
            }
        });

        // The avatar taps ask for login when the user is not logged in, and otherwise post the
        // "my" action.
        smallHeader.findViewById(R.id.avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new LoginRequestEvent());
                    return;
                }
                EventBus.getDefault().post(new ActionEvent("my"));
            }
        });
        userHeader.findViewById(R.id.avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new LoginRequestEvent());
                    return;
                }
                EventBus.getDefault().post(new ActionEvent("my"));
            }
        });
        smallHeader.findViewById(R.id.avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new LoginRequestEvent());
                    return;
                }
                EventBus.getDefault().post(new ActionEvent("my"));
            }
        });
        // Shows the server-supplied abortText in a centered dialog in the main colour; nothing
        // happens while that text is empty.
        userHeader.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Strings.isNullOrEmpty(abortText)) {
                    DialogHelper.showMessage((AppCompatActivity) getActivity(), "提示", abortText).setMessageTextInfo(new DialogConfig().setGravity(Gravity.CENTER).setFontColor(getResources().getColor(R.color.main_color)));
                }
            }
        });

        smallHeader.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Strings.isNullOrEmpty(abortText)) {
                    DialogHelper.showMessage((AppCompatActivity) getActivity(), "提示", abortText).setMessageTextInfo(new DialogConfig().setGravity(Gravity.CENTER).setFontColor(getResources().getColor(R.color.main_color)));
                }
            }
        });

        // Withdraw is gated on login in the same way as the avatar.
        userHeader.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new LoginRequestEvent());
                    return;
                }
                EventBus.getDefault().post(new ActionEvent("withdraw"));
            }
        });

        smallHeader.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new LoginRequestEvent());
                    return;
                }
                EventBus.getDefault().post(new ActionEvent("withdraw"));
            }
        });

        // The search button sits in userHeader in the normal build and in the fragment layout in
        // the isDuoduoVersion build, so only the one that is shown gets bound.
        if (!AppServer.isDuoduoVersion()) {
            userHeader.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new ActionEvent("search_rooms"));
                }
            });
        } else {
            rootView.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new ActionEvent("search_rooms"));
                }
            });
        }

        // Starts the first-page load once every view and listener the response callbacks use has
        // been assigned.
        refresh();
        return rootView;
    }

    /**
     * Drops any scheduled notifyChat so it cannot run against a destroyed view, and resets the
     * flag so a recreated view can schedule again.
     */
    @Override
    public void onDestroyView() {
        handler.removeCallbacksAndMessages(null);
        notifyPending = false;
        super.onDestroyView();
    }
}
