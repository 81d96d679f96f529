/*
 * Shows a chat home screen: a profile header above a list of chat and task rows, loaded page by
 * page from ChatsServiceBackend, plus delayed in-app notices for incoming chat messages. loadChats
 * requests a page, using the loading flag so only one request runs at a time, and passes the reply
 * to updateChatList. updateChatList fills both the full header and the compact header, then
 * merges, appends or replaces the list rows. ChatMessage events arrive on the main thread through
 * EventBus and either move the matching row to the top or schedule one delayed notice. That notice
 * sets firstLoad so the next reload merges chat rows instead of replacing the list. loadChats and
 * the listeners use the views and adapter that onCreateView creates, so they need onCreateView to
 * have run first.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.primitives.Ints;
import com.obbevel.mygold.HelpActivity;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.TasksServiceBackend;
import com.obbevel.mygold.ui.BaseFragment;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.DisplayUtils;
import com.obbevel.mygold.utils.StatusBarUtils;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.mygold.utils.ViewUtils;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.Refreshable2;
import com.obbevel.spdq.R;
import com.tencent.mmkv.MMKV;

import events.ChatNoticeEvent;
import events.ActionEvent;
import events.LoginRequestEvent;
import events.LoginEvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Response;

public class HomeFragment extends BaseFragment implements Refreshable2 {
    public SwipeRefreshLayout swipeLayout;
    /**
     * Created once in onCreateView and kept across view recreation; it runs the delayed chat
     * notice, and onDestroyView clears anything still queued on it.
     */
    public Handler handler;
    public View rootView;
    public View headerView;
    /**
     * Compact header taken from the fragment layout rather than the list; it shows the same
     * profile data as headerView and becomes visible once the list has scrolled past 60dp.
     */
    public View smallHeaderView;
    public QuickAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * True while a loadChats request is in flight; both response paths reset it, and any call made
     * meanwhile returns at once instead of queueing.
     */
    public boolean loading;
    /**
     * True from the moment a chat notice is scheduled until it runs, so messages arriving in that
     * window produce no notice of their own.
     */
    public boolean notifyPending;
    /**
     * When true, the next successful load merges incoming chat rows into the current list instead
     * of replacing it; only updateChatList clears it.
     */
    public boolean firstLoad;
    /**
     * Copied from the server reply's abortText on every successful load; the button1 handlers show
     * it in a dialog and do nothing while it is null or empty.
     */
    public String tipText;


    /**
     * With more set, the offset is the number of rows already loaded, so with 20 rows the request
     * asks for 10 rows starting at 20; otherwise it asks for the first 10.
     */
    public final void loadChats(final boolean more) {
        // Calls made while a request is pending are dropped, so the swipe refresh, onResume and
        // the initial refresh in onCreateView cannot stack up requests.
        if (loading) return;
        loading = true;
        ApiClient.getClient().create(ChatsServiceBackend.class)
                .getTasks(more ? adapter.getData().size() : 0, 10)
                .enqueue(new ActivityCallback<ChatsServiceBackend.GetChatEntersRes>(getActivity()) {
                    @Override
                    public void handleResponse(Call<ChatsServiceBackend.GetChatEntersRes> call, Response<ChatsServiceBackend.GetChatEntersRes> response) {
                        ChatsServiceBackend.GetChatEntersRes data = response.body();
                        // The spinner is stopped on every reply, successful or not, so a pull to
                        // refresh never stays stuck.
                        swipeLayout.setRefreshing(false);
                        if (response.isSuccessful() && data != null) {
                            // tipText is updated before the list so the tip dialog reflects this
                            // reply even if the list update changes nothing.
                            tipText = data.abortText;
                            updateChatList(data, more);
                            // The reply may carry an action of its own, which is passed on as an
                            // ActionEvent with the same two parameters list rows use.
                            if (!Strings.isNullOrEmpty(data.action)) {
                                EventBus.getDefault().post(new ActionEvent(data.action, data.param0, data.param1));
                            }
                        } else {
                            // A 401 reply shows no toast; every other failed status, or a
                            // successful status with an empty body, shows the network error toast.
                            if (response.code() != 401) {
                                ToastUtils.showToast(getActivity(), "网络异常，请稍后再试");
                            }
                        }
                        // Reset only after updateChatList returns, so a loadChats call triggered
                        // from within the update would still be ignored.
                        loading = false;
                    }

                    @Override
                    public void handleFailure(Call<ChatsServiceBackend.GetChatEntersRes> call, Throwable t) {
                        swipeLayout.setRefreshing(false);
                        ToastUtils.showToast(getActivity(), "网络异常，请稍后再试");
                        loading = false;
                    }
                });
    }

    /**
     * Both headers are filled from every reply, including appended pages, so the profile, score,
     * level and money always match the latest response.
     */
    public final void updateChatList(ChatsServiceBackend.GetChatEntersRes data, boolean more) {
        List<ChatsServiceBackend.ChatEnter> entries = data.items;
        ((TextView) (headerView.findViewById(R.id.name))).setText(Strings.nullToEmpty(data.name));
        ImageView imageView = (ImageView) (headerView.findViewById(R.id.avatar));
        // The avatar is loaded only when a URL is present; with no URL the image views keep
        // whatever they showed before.
        if (!Strings.isNullOrEmpty(data.avatar)) {
            ApiClient.getImageLoader()
                    .load(data.avatar)
                    .into(imageView);
        }
        ImageView imageView2 = (ImageView) (smallHeaderView.findViewById(R.id.avatar));
        if (!Strings.isNullOrEmpty(data.avatar)) {
            ApiClient.getImageLoader()
                    .load(data.avatar)
                    .into(imageView2);
        }
        ((TextView) (headerView.findViewById(R.id.uid))).setText(Strings.nullToEmpty(data.uid));
        ((TextView) (smallHeaderView.findViewById(R.id.score))).setText(Strings.nullToEmpty(data.scoreText));
        ((TextView) (headerView.findViewById(R.id.score))).setText(Strings.nullToEmpty(data.scoreText));
        ((ProgressBar) (headerView.findViewById(R.id.progress))).setProgress(data.progress);
        ((TextView) (headerView.findViewById(R.id.lv_text))).setText(Strings.nullToEmpty(data.level));

        ((TextView) (smallHeaderView.findViewById(R.id.lv_text))).setText(Strings.nullToEmpty(data.level));
        ((TextView) (smallHeaderView.findViewById(R.id.money))).setText(Strings.nullToEmpty(data.money));
        ((TextView) (headerView.findViewById(R.id.money))).setText(Strings.nullToEmpty(data.money));

        // Merge path used after a chat notice. Only rows whose action is "chat" are considered,
        // and non-chat rows in the reply are ignored. A row matching an existing chat row on
        // param0 and param1 updates that row in place. An unmatched row is inserted at the top, so
        // several new rows end up in reverse reply order: a reply of [D, E] with neither present
        // yields E, D, followed by the old rows.
        if (firstLoad) {
            firstLoad = false;
            for (ChatsServiceBackend.ChatEnter entry : MoreObjects.firstNonNull(entries, ImmutableList.<ChatsServiceBackend.ChatEnter>of())) {
                if ("chat".equals(entry.action)) {
                    boolean updated = false;
                    for (ChatsServiceBackend.ChatEnter myentry : adapter.getData()) {
                        // The incoming parameters pass through nullToEmpty and are compared
                        // against the existing row's raw values, so an existing row with a null
                        // param0 or param1 never matches.
                        if ("chat".equals(myentry.action)
                                && Strings.nullToEmpty(entry.param0).equals(myentry.param0)
                                && Strings.nullToEmpty(entry.param1).equals(myentry.param1)) {
                            myentry.time = entry.time;
                            myentry.desc = entry.desc;
                            myentry.count = entry.count;
                            myentry.image = entry.image;
                            myentry.title = entry.title;
                            updated = true;
                            break;
                        }
                    }
                    if (!updated) {
                        adapter.addData(0, entry);
                    }
                }
            }
            // One full refresh after the loop covers both the in-place edits and the insertions
            // made above.
            adapter.notifyDataSetChanged();
        } else {
            // Paging path: an empty or missing page leaves the list as it is, while a first-page
            // load replaces all rows with the reply's items.
            if (more) {
                if (entries != null && !entries.isEmpty()) {
                    adapter.addData(data.items);
                }
            } else {
                adapter.setNewData(data.items);
            }
        }
    }

    /**
     * Moves the chat row for the message's room to the top with refreshed text. The match uses
     * "chat" action plus roomType against param0 and roomId against param1, and indexof tracks the
     * row's position for the removal. If no row matches, the whole first page is reloaded instead.
     */
    public final void updateChatEntry(ChatMessage msg){
        boolean hit = false;
        int indexof = 0;
        for (ChatsServiceBackend.ChatEnter entry : adapter.getData()) {
            if ("chat".equals(entry.action)
                    && Strings.nullToEmpty(msg.roomType).equals(entry.param0)
                    && Strings.nullToEmpty(msg.roomId).equals(entry.param1)) {
                // A new entry replaces the old one rather than editing it in place. Fields not set
                // below, such as style, progress and packets, are not carried over.
                ChatsServiceBackend.ChatEnter e = new ChatsServiceBackend.ChatEnter();
                String time = "刚刚";
                try {
                    // microtime is read as epoch milliseconds and shown as hours and minutes in
                    // GMT+8. For example, 0 shows as 08:00. A missing or non-numeric value throws,
                    // and the row keeps "刚刚".
                    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.CHINESE);
                    formatter.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
                    time = formatter.format(new Date(Long.valueOf(msg.microtime)));
                } catch (Exception e1) {
                }
                e.time = time;
                e.desc = msg.desc;
                // The count is a decimal string, so "3" becomes "4" and an empty or missing count
                // starts at "1". A count that is not a plain number is kept.
                if (Strings.isNullOrEmpty(entry.count)) {
                    e.count = "1";
                } else {
                    Integer count = Ints.tryParse(entry.count);
                    e.count = count == null ? entry.count : String.valueOf(count + 1);
                }
                e.image = entry.image;
                e.title = msg.title;
                e.action = entry.action;
                e.type = entry.type;
                e.param0 = entry.param0;
                e.param1 = entry.param1;
                e.owner = entry.owner;
                // Removing at the found index and adding at 0 moves the row to the top. The loop
                // breaks right after, so the list is not changed while it is still being iterated.
                adapter.remove(indexof);
                adapter.addData(0, e);
                adapter.notifyDataSetChanged();
                hit = true;
                break;
            }
            indexof++;
        }
        if (!hit) {
            // An unknown room triggers a first-page reload, which replaces the list because
            // firstLoad is not set here.
            loadChats(false);
        }
    }

    /**
     * Runs on the main thread, so the adapter and handler can be used directly from here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatMessage(ChatMessage msg) {
        if (!AppServer.hasBaseLogged()) return;
        // In this build mode, messages only update the matching row; no notice is shown and the
        // mute setting is not consulted.
        if (AppServer.isDuoduoVersion()) {
            if (AppServer.hasBaseLogged()) updateChatEntry(msg);
            return;
        }
        MMKV mmkv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null);
        // Per-room mute flag kept in multi-process MMKV under this exact key prefix; a muted room
        // gets neither a notice nor a list reload.
        boolean silent = mmkv.getBoolean("rooom_silent:" + msg.roomId, false);
        if (silent) return;

        // The pending notice keeps its own message, and any message received while it waits is
        // dropped rather than queued.
        if (notifyPending) return;
        notifyPending = true;
        // Only one notice is pending at a time; it fires after a 2-5 s delay
        handler.postDelayed(() -> showChatNotice(msg), 2000 + SystemClock.elapsedRealtime() % 3000);
    }

    /**
     * Clears the pending flag first so the next message can schedule a new notice.
     */
    private void showChatNotice(ChatMessage msg) {
        notifyPending = false;
        // firstLoad is set before the reload so its reply merges chat rows into the list. If a
        // load is already running, this reload is skipped and the flag stays set until the next
        // successful reply.
        firstLoad = true;
        loadChats(false);
        ChatNoticeEvent event = new ChatNoticeEvent();
        event.icon = msg.icon;
        event.title = msg.title;
        event.desc = msg.desc;
        event.action = "chat";
        event.roomType = msg.roomType;
        event.roomId = msg.roomId;
        List<ChatsServiceBackend.ChatEnter> entries = adapter.getData();
        // Posted sticky, so a subscriber that registers after this point still receives the latest
        // notice.
        EventBus.getDefault().postSticky(event);
    }

    @Override
    public void refresh() {
        loadChats(false);
    }

    /**
     * Builds the list with its headers, footer and click handlers, then starts the first load. The
     * adapter, headers and swipe layout must exist before refresh() is called at the end.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_chat_home, container, false);
        // Kept across view recreation so any handler reference held elsewhere stays the same
        // object; onDestroyView clears its queue instead of replacing it.
        if (handler == null) {
            handler = new Handler();
        }
        swipeLayout = rootView.findViewById(R.id.swipeLayout);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        headerView = inflater.inflate(R.layout.fragment_chat_home_header, recyclerView, false);
        headerView.findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new ActionEvent("setting"));
            }
        });
        smallHeaderView = rootView.findViewById(R.id.small_header);
        adapter = new QuickAdapter();
        // Only this build mode makes the row image clickable on its own; the matching child click
        // listener is set below under the same condition.
        if (AppServer.isDuoduoVersion()) {
            adapter.addChildClickViewIds(R.id.image_box);
        }
        // The 50dp empty footer leaves blank space below the last row; footer-with-empty is
        // disabled, so that space is not added to an empty list.
        adapter.setFooterWithEmptyEnable(false);
        FrameLayout footer = new FrameLayout(getContext());
        footer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(getContext(), 50)));
        adapter.setFooterView(footer);
        recyclerView.setAdapter(adapter);
       // The large header is added only outside that build mode; headerView is still created and
       // wired either way, so the header listeners below always have views to bind to.
       if (!AppServer.isDuoduoVersion()) {
           adapter.addHeaderView(headerView);
       }
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Rows carry their own action and two parameters, which are posted unchanged so a
                // subscriber elsewhere decides where to navigate.
                ChatsServiceBackend.ChatEnter model = (ChatsServiceBackend.ChatEnter) adapter.getItem(position);
                EventBus.getDefault().post(new ActionEvent(model.action, model.param0, model.param1));
            }
        });
        if (AppServer.isDuoduoVersion()) {
            adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                @Override
                public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                    ChatsServiceBackend.ChatEnter model = (ChatsServiceBackend.ChatEnter) adapter.getItem(position);
                    // Tapping the image of a row whose param0 is "user" opens that user's home
                    // with param1; any other child tap behaves like a row tap.
                    if (view.getId() == R.id.image_box && "user".equals(model.param0)) {
                        EventBus.getDefault().post(new ActionEvent("user_home", model.param1));
                    } else {
                        EventBus.getDefault().post(new ActionEvent(model.action, model.param0, model.param1));
                    }
                }
            });
        }
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                HomeFragment.this.refresh();
            }
        });
        // threshold is the scroll offset, 60dp, beyond which the compact header replaces the
        // scrolled-away large header.
        float threshold = DisplayUtils.dpToPx(getContext(), 60);
        float scrollRange = DisplayUtils.dpToPx(getContext(), 170);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (!AppServer.isDuoduoVersion()) {
                    // computeVerticalScrollOffset includes the large header, so the compact header
                    // appears once more than 60dp of the content has scrolled away.
                    float scroll = recyclerView.computeVerticalScrollOffset();
                    if (scroll > threshold) {
                        smallHeaderView.setVisibility(View.VISIBLE);
                    } else {
                        smallHeaderView.setVisibility(View.GONE);
                    }
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        rootView.findViewById(R.id.more_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeFragment.this.getContext(), HelpActivity.class);
                startActivity(intent);
            }
        });
        headerView.findViewById(R.id.go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeFragment.this.getContext(), HelpActivity.class);
                startActivity(intent);
            }
        });
        smallHeaderView.findViewById(R.id.avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps on profile-related controls first require a login; without one a
                // LoginRequestEvent is posted and nothing else happens.
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new LoginRequestEvent());
                    return;
                }
                EventBus.getDefault().post(new ActionEvent("chatmy"));
            }
        });
        headerView.findViewById(R.id.avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new LoginRequestEvent());
                    return;
                }
                EventBus.getDefault().post(new ActionEvent("my"));
            }
        });
        // Opens "my" after the same login check used by the large header's avatar.
        smallHeaderView.findViewById(R.id.avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new LoginRequestEvent());
                    return;
                }
                EventBus.getDefault().post(new ActionEvent("my"));
            }
        });
        // Shows the tip text from the last successful load in a centered dialog using the main
        // color; there is no dialog before such a load.
        headerView.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Strings.isNullOrEmpty(tipText)) {
                    dialogs.DialogHelper.showMessage((AppCompatActivity) getActivity(), "提示", tipText)
                            .setMessageTextInfo(new dialogstyle.DialogConfig().setGravity(Gravity.CENTER).setFontColor(getResources().getColor(R.color.main_color)));
                }
            }
        });
        smallHeaderView.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Strings.isNullOrEmpty(tipText)) {
                    dialogs.DialogHelper.showMessage((AppCompatActivity) getActivity(), "提示", tipText)
                            .setMessageTextInfo(new dialogstyle.DialogConfig().setGravity(Gravity.CENTER).setFontColor(getResources().getColor(R.color.main_color)));
                }

            }
        });

        // Withdraw is posted only for a logged-in user; both headers behave the same way.
        headerView.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new LoginRequestEvent());
                    return;
                }
                EventBus.getDefault().post(new ActionEvent("withdraw"));
            }
        });
        smallHeaderView.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new LoginRequestEvent());
                    return;
                }
                EventBus.getDefault().post(new ActionEvent("withdraw"));
            }
        });
        // Starts the first page load once the views and adapter are ready.
        refresh();
        return rootView;
    }

    /**
     * Calls onResume by hand so that showing a fragment hidden with hide/show restores the system
     * UI and refreshes the list, the same as a normal resume.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Dropping the queued notice also drops the code that would clear notifyPending, so the flag
     * is reset here; otherwise no notice could be scheduled later.
     */
    @Override
    public void onDestroyView() {
        handler.removeCallbacksAndMessages(null);
        notifyPending = false;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment does nothing here beyond super.onResume, which keeps a hidden tab from
        // reloading or changing the window.
        if (!isHidden()) {
            restoreSystemUi();
            refresh();
            if (AppServer.hasBaseLogged()) {
                // The ad report is sent only for a logged-in user and only while this fragment is
                // visible.
                AdReportHelper.report(getActivity());
            }
        }
    }

    /**
     * Sets the status bar mode and clears FLAG_FULLSCREEN so the status bar shows while this
     * fragment is visible; it returns at once when hidden.
     */
    public void restoreSystemUi() {
        if (isHidden()) return;
        StatusBarUtils.setStatusBarDarkMode(getActivity(), false);
        getActivity().getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * A login reloads the first page, replacing the list unless a chat notice has set firstLoad.
     */
    @Override
    public void onLogin(LoginEvent event) {
        super.onLogin(event);
        loadChats(false);
    }

    /**
     * Row adapter with two layouts chosen by getDefItemViewType. Every row gets the common
     * binding, and "sign" rows are also bound as a five-slot sign-in task.
     */
    public static final class QuickAdapter extends BaseQuickAdapter<ChatsServiceBackend.ChatEnter, BaseViewHolder> {

        @Override
        public void convert(BaseViewHolder helper, ChatsServiceBackend.ChatEnter item) {
            bindEnter(helper, item);
            if ("sign".equals(item.type)) {
                bindSignTask(helper, item);
            }
        }

        /**
         * Fills the image, the count badge, the time, the title and the description. Rows are
         * recycled, so every branch sets or clears each view to avoid showing data from a previous
         * row.
         */
        public void bindEnter(BaseViewHolder helper, ChatsServiceBackend.ChatEnter item) {
            ImageView imageView = helper.getViewOrNull(com.kwad.sdk.R.id.image);
            ViewUtils.setSize(imageView, DisplayUtils.dpToPx(50), DisplayUtils.dpToPx(50));
            if (imageView != null) {
                // The drawable is cleared first so a recycled row does not keep the previous image
                // while a new one loads.
                imageView.setImageDrawable(null);
                if (!Strings.isNullOrEmpty(item.image)) {
                    // Known keywords map to bundled images. Any other value is treated as a URL: a
                    // ".json" value in a LottieAnimationView plays as an animation at 60dp, and
                    // everything else goes through the shared image loader.
                    switch (item.image) {
                        case "redpacket":
                            helper.setImageResource(com.kwad.sdk.R.id.image, R.mipmap.cps_food);
                            break;
                        case "gua":
                            helper.setImageResource(com.kwad.sdk.R.id.image, R.mipmap.cps_coupon);
                            break;
                        case "video":
                            helper.setImageResource(com.kwad.sdk.R.id.image, R.mipmap.tiktok);
                            break;
                        case "answer":
                            helper.setImageResource(com.kwad.sdk.R.id.image, R.mipmap.easy);
                            break;
                        case "game":
                            helper.setImageResource(com.kwad.sdk.R.id.image, R.mipmap.game2);
                            break;
                        case "help":
                            helper.setImageResource(com.kwad.sdk.R.id.image, R.mipmap.icon_help);
                            break;
                        case "idcard":
                            helper.setImageResource(com.kwad.sdk.R.id.image, R.mipmap.icon_red_warning);
                            break;
                        default:
                            if (item.image.endsWith(".json") && imageView instanceof LottieAnimationView) {
                                ViewUtils.setSize(imageView, DisplayUtils.dpToPx(60), DisplayUtils.dpToPx(60));
                                ((LottieAnimationView) imageView).setAnimationFromUrl(item.image);
                            } else {
                                ApiClient.getImageLoader()
                                        .load(item.image)
                                        .into(imageView);
                            }
                            break;
                    }
                }
            }
            // Styles 0, 1 and 2 select the badge background; any other value leaves the background
            // the recycled view already had.
            if (item.style == 0) {
                helper.setBackgroundResource(R.id.count, R.drawable.notify_message_button);
            } else if (item.style == 1) {
                helper.setBackgroundResource(R.id.count, R.drawable.notify_message_button2);
            } else if (item.style == 2) {
                helper.setBackgroundResource(R.id.count, R.drawable.notify_message_button3);
            }
            // time and title are rendered as HTML, so the server can send markup such as colored
            // text.
            if (Strings.isNullOrEmpty(item.time)) {
                helper.setGone(com.kwad.sdk.R.id.time, true);
                helper.setText(com.kwad.sdk.R.id.time, "");
            } else {
                helper.setVisible(com.kwad.sdk.R.id.time, true);
                helper.setText(com.kwad.sdk.R.id.time, Html.fromHtml(item.time));
            }
            // An empty or missing count hides the badge; updateChatEntry turns a missing count
            // into "1", so the badge appears after the first message.
            if (Strings.isNullOrEmpty(item.count)) {
                helper.setVisible(R.id.count, false);
                helper.setText(R.id.count, "");
            } else {
                helper.setVisible(R.id.count, true);
                helper.setText(R.id.count, item.count);
            }
            ((TextView) helper.getViewOrNull(com.kwad.sdk.R.id.title)).setText(Html.fromHtml(Strings.nullToEmpty(item.title)));
            ((TextView) helper.getViewOrNull(R.id.desc)).setText(Html.fromHtml(Strings.nullToEmpty(item.desc)));
        }

        /**
         * Binds five sign-in slots, each pairing a packet view with a caption. Every part of a
         * slot is reset to invisible first, then only the parts for that packet's state are shown.
         * For example, a row with three packets fills slots 1 to 3 from data, and slots 4 and 5
         * show only the first-state image.
         */
        public final void bindSignTask(BaseViewHolder helper, ChatsServiceBackend.ChatEnter item) {
            int[][] ids = new int[][]{
                    {R.id.packet_1, R.id.text1},
                    {R.id.packet_2, com.kwad.sdk.R.id.text2},
                    {R.id.packet_3, R.id.text3},
                    {R.id.packet_4, R.id.text4},
                    {R.id.packet_5, R.id.text5}
            };
            ProgressBar progressBar = helper.getView(R.id.progress);
            progressBar.setProgress(item.progress);
            // The loop always visits five slots, matching the five id pairs; extra packets beyond
            // five are never shown.
            for (int x = 0; x < 5; x++) {
                ViewGroup packet = helper.getView(ids[x][0]);
                ViewGroup state3_text1 = packet.findViewById(R.id.state3_text1);
                TextView state3_ViewGroup2 = packet.findViewById(R.id.state3_text2);
                TextView state3_text3 = packet.findViewById(R.id.state3_text3);
                ImageView state3_image = packet.findViewById(R.id.state3_image);

                TextView state1Text = packet.findViewById(R.id.state1_text);
                ImageView state1Image = packet.findViewById(R.id.state1_image);

                TextView state2Button = packet.findViewById(R.id.state2_button);

                TextView text = helper.getView(ids[x][1]);

                state3_text1.setVisibility(View.INVISIBLE);
                state3_ViewGroup2.setVisibility(View.INVISIBLE);
                state3_text3.setVisibility(View.INVISIBLE);
                state3_image.setVisibility(View.INVISIBLE);
                state1Text.setVisibility(View.INVISIBLE);
                state1Image.setVisibility(View.INVISIBLE);
                state2Button.setVisibility(View.INVISIBLE);
                state1Image.setVisibility(View.INVISIBLE);
                text.setVisibility(View.INVISIBLE);
                List<TasksServiceBackend.PacketInfo> infos = item.packets;
                if (infos != null && infos.size() > x) {
                    TasksServiceBackend.PacketInfo info = infos.get(x);
                    // State 1 shows the image and reward text; state 2 shows the image and an
                    // action button; state 3 shows the three text views and its own image. Any
                    // other state shows only the caption.
                    if (info.state == 1) {
                        state1Image.setVisibility(View.VISIBLE);
                        state1Text.setVisibility(View.VISIBLE);
                        state1Text.setText(Strings.nullToEmpty(info.reward));
                    } else if (info.state == 2) {
                        state2Button.setVisibility(View.VISIBLE);
                        state1Image.setVisibility(View.VISIBLE);
                        state2Button.setText(Strings.nullToEmpty(info.button));
                    } else if (info.state == 3) {
                        state3_text1.setVisibility(View.VISIBLE);
                        state3_ViewGroup2.setVisibility(View.VISIBLE);
                        state3_text3.setVisibility(View.VISIBLE);
                        state3_image.setVisibility(View.VISIBLE);
                        state3_text3.setText(Strings.nullToEmpty(info.title));
                        state3_ViewGroup2.setText(Strings.nullToEmpty(info.reward));
                    }
                    text.setText(Html.fromHtml(Strings.nullToEmpty(info.desc)));
                    text.setVisibility(View.VISIBLE);
                } else {
                    // Slots with no packet lose any click listener a recycled view may carry and
                    // show only the first-state image.
                    packet.setOnClickListener(null);
                    state1Image.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Layout id 0 is passed because onCreateDefViewHolder always chooses the layout itself.
         */
        public QuickAdapter() {
            super(0);
        }

        @Override
        public int getDefItemViewType(int position) {
            // A "sign" type maps to view type 1, which gets the task layout; every other row gets
            // view type 0 and the chat row layout.
            ChatsServiceBackend.ChatEnter item = getData().get(position);
            if ("sign".equals(item.type)) {
                return 1;
            }
            return 0;
        }

        @Override
        public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            // View type 1 comes from getDefItemViewType for "sign" rows and gets the task layout
            // that bindSignTask expects.
            if (viewType == 1) {
                return createBaseViewHolder(parent, R.layout.list_item_task_withdraw);
            }
            return createBaseViewHolder(parent, R.layout.list_item_chat_task);
        }
    }
}
