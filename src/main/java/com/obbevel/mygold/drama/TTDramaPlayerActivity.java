/*
 * Builds the screen in code: a black root with the widget container, the reward cover and a back
 * label. showEpisode creates a new SDK detail widget for each episode change, swaps its fragment
 * into the container and destroys the previous widget. unlockedEpisodes decides whether an episode
 * is built open. SDK callbacks update currentEpisode, forward playback as EventBus events and
 * report completion to the server. The DramaUnlockMessage and InitEvent subscribers trigger
 * rebuilds, and waitingForSdk defers the build until InitEvent when the SDK has not started.
 */
package com.obbevel.mygold.drama;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bytedance.sdk.djx.DJXSdk;
import com.bytedance.sdk.djx.IDJXWidget;
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaListener;
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener;
import com.bytedance.sdk.djx.model.DJXDrama;
import com.bytedance.sdk.djx.model.DJXDramaDetailConfig;
import com.bytedance.sdk.djx.model.DJXDramaUnlockAdMode;
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams;
import com.google.common.base.Strings;
import com.google.common.primitives.Ints;
import com.google.common.primitives.Longs;
import com.google.gson.Gson;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.RewardMainCoverView;
import com.obbevel.mygold.chat.AdReportHelper;
import com.obbevel.mygold.message.DramaUnlockMessage;
import com.obbevel.mygold.service.ReadTimerBackend;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.DisplayUtils;
import com.obbevel.mygold.utils.DjxSdkManager;
import com.obbevel.mygold.utils.Reporter;
import com.obbevel.mygold.utils.StatusBarUtils;
import com.obbevel.mygold.utils.TimeUtils;
import com.obbevel.spdq.R;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import events.InitEvent;
import events.VideoPauseEvent;
import events.VideoPlayEvent;
import events.VideoResumeEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Plays a "tt" drama (extras: drama, pos, from) in the drama SDK's detail widget. Every episode
 * goes through the server-decided unlock first: the widget is built with the episode locked,
 * its unlock hook posts the unlock request that the reward cover (RewardMainCoverView) handles,
 * and once the DramaUnlockMessage for that episode arrives the widget is rebuilt with the episode
 * open. Episodes unlocked in this screen stay open while it lives.
 */
public class TTDramaPlayerActivity extends BaseActivity {
    public DramaItem drama;
    /**
     * Numbered from 1, while the SDK's page positions start at 0 and are shifted in
     * onDJXPageChange.
     */
    public int currentEpisode;
    public RewardMainCoverView coverView;
    public IDJXWidget widget;
    /**
     * Episode numbers reported unlocked by DramaUnlockMessage during this activity's life; they
     * are kept only in memory.
     */
    public final Set<Integer> unlockedEpisodes = new HashSet<>();
    /**
     * True only between a showEpisode call that found no SDK factory and the next build; onInited
     * ignores InitEvent while it is false.
     */
    public boolean waitingForSdk;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        needStatusBarSetup = true;
        // Clearing the saved state means super.onCreate restores nothing from it, so the screen is
        // always built from the intent.
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);

        drama = getIntent().getParcelableExtra("drama");
        // The id must parse as a long, because showEpisode passes it to Long.parseLong.
        if (drama == null || Longs.tryParse(Strings.nullToEmpty(drama.id)) == null) {
            finish();
            return;
        }
        // A missing or lower pos becomes 1; for example, 0 gives 1.
        currentEpisode = Math.max(1, getIntent().getIntExtra("pos", 1));
        // referrer is the scene passed to every report call below.
        referrer = drama.scene;
        String from = getIntent().hasExtra("from") ? getIntent().getStringExtra("from") : "drama_player";

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.container);
        root.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        coverView = new RewardMainCoverView(this);
        coverView.setId(R.id.cover);
        // A missing or empty from falls back to "drama_player".
        coverView.setScene(TextUtils.isEmpty(from) ? "drama_player" : from);
        root.addView(coverView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView back = new TextView(this);
        back.setId(R.id.back);
        back.setText("‹ " + Strings.nullToEmpty(drama.title));
        back.setTextColor(Color.WHITE);
        back.setTextSize(16);
        int pad = DisplayUtils.dpToPx(12);
        // The top padding adds the status bar height, so the label sits below the status bar.
        back.setPadding(pad, DisplayUtils.getStatusBarHeight(this) + pad, pad, pad);
        back.setOnClickListener(v -> finish());
        root.addView(back, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        StatusBarUtils.setStatusBarDarkMode(this, false);

        showEpisode(currentEpisode);
    }

    /**
     * (Re)builds the widget at episode index. An episode not yet unlocked here is built locked,
     * so the widget starts the unlock flow for it.
     */
    public final void showEpisode(int index) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (DJXSdk.factory() == null) {
            // The SDK is not started yet: start it and come back on InitEvent.
            waitingForSdk = true;
            DjxSdkManager.initOnMain("TTDramaPlayerActivity");
            return;
        }
        waitingForSdk = false;
        currentEpisode = index;
        drama.current = index;
        // An episode unlocked here gives freeSet index, and any other gives index - 1. For
        // example, locked episode 5 gives 4, which puts episode 5 outside the free range so the
        // unlock hook fires; once it is unlocked it gives 5.
        int freeSet = unlockedEpisodes.contains(index) ? index : index - 1;
        DJXDramaDetailConfig config = DJXDramaDetailConfig.obtain(DJXDramaUnlockAdMode.MODE_SPECIFIC, freeSet, unlockListener)
                .hideBack(true, null)
                .listener(dramaListener);
        // onCreate has already checked that drama.id parses as a long.
        IDJXWidget next = DJXSdk.factory().createDramaDetail(DJXWidgetDramaDetailParams.obtain(Long.parseLong(drama.id), index, config));
        Fragment fragment = next.getFragment();
        // Without a fragment the old widget keeps showing and stays in widget.
        if (fragment == null) {
            return;
        }
        IDJXWidget old = widget;
        widget = next;
        // The new widget is installed before the old one is destroyed. commitAllowingStateLoss
        // lets a rebuild triggered by an event go through even after the state was saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
        if (old != null) {
            old.destroy();
        }
    }

    /** Asks for the episode to be unlocked; the reward cover runs the unlock flow. */
    public final void requestUnlock(int index) {
        // The request goes out on EventBus for the reward cover, and the outcome returns as a
        // DramaUnlockMessage carrying the episode number.
        ReadTimerBackend.UnlockDramaReq req = new ReadTimerBackend.UnlockDramaReq();
        req.dramaSrc = "tt";
        req.dramaId = drama.id;
        req.dramaPos = index + "";
        req.name = drama.title;
        req.image = drama.coverImgUrl;
        req.refer = drama.scene;
        EventBus.getDefault().post(req);
    }

    private final IDJXDramaUnlockListener unlockListener = new IDJXDramaUnlockListener() {
        @Override
        public void unlockFlowStart(DJXDrama djxDrama, UnlockCallback callback, Map<String, ?> extras) {
            // The SDK's episode index is used when the drama is given, otherwise the current one.
            // The SDK's callback is not called; the open rebuild takes its place.
            currentEpisode = djxDrama != null ? djxDrama.index : currentEpisode;
            requestUnlock(currentEpisode);
        }

        @Override
        public void showCustomAd(DJXDrama djxDrama, CustomAdCallback callback) {
        }

        @Override
        public void unlockFlowEnd(DJXDrama djxDrama, UnlockErrorStatus status, Map<String, ?> extras) {
        }
    };

    private final IDJXDramaListener dramaListener = new IDJXDramaListener() {
        @Override
        public void onDJXPageChange(int position, Map<String, Object> map) {
            // Turns the 0-based page into an episode number; for example, page 0 is episode 1.
            int index = position + 1;
            currentEpisode = index;
            drama.current = index;
            // Episodes already unlocked keep the current widget. Any other episode is rebuilt
            // through a post, which runs after this callback returns.
            if (!unlockedEpisodes.contains(index)) {
                // Moved back to an episode not unlocked here: rebuild it locked.
                getWindow().getDecorView().post(() -> showEpisode(index));
            }
        }

        @Override
        public void onDJXVideoPlay(Map<String, Object> map) {
            int duration = 0;
            // A missing or non-integer duration leaves 0. The event gets it multiplied by 1000, so
            // 90 becomes 90000.
            Integer d = map.get("video_duration") == null ? null : Ints.tryParse(map.get("video_duration").toString());
            if (d != null) {
                duration = d;
            }
            // Saved on each play, so the last episode played is remembered.
            DramaHistoryCache.saveDramaPosition(drama.src, drama.id, currentEpisode);
            report("view", "drama", drama.toMap());
            EventBus.getDefault().post(new VideoPlayEvent(TTDramaPlayerActivity.this.getClass().getName(), "drama", new Gson().toJson(map), "" + map.get("group_id"), duration * 1000));
        }

        @Override
        public void onDJXVideoPause(Map<String, Object> map) {
            EventBus.getDefault().post(new VideoPauseEvent("" + map.get("group_id")));
        }

        @Override
        public void onDJXVideoContinue(Map<String, Object> map) {
            EventBus.getDefault().post(new VideoResumeEvent("" + map.get("group_id")));
        }

        @Override
        public void onDJXVideoCompletion(Map<String, Object> map) {
            report("stopplay", "drama", drama.toMap());
            // Both outcomes flush the logs and notify AdReportHelper, so a failed report still
            // counts the episode as completed.
            ApiClient.getInstance().create(ReadTimerBackend.class).dramaVideoCompleted(drama.src, drama.id, currentEpisode, drama.totalOfEpisodes, drama.title, drama.classifyId,
                    "player", drama.scene).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    Reporter.flushLogs();
                    AdReportHelper.onDramaCompleted(TTDramaPlayerActivity.this);
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    Reporter.flushLogs();
                    AdReportHelper.onDramaCompleted(TTDramaPlayerActivity.this);
                }
            });
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DramaUnlockMessage message) {
        Integer index = message.dramaPosition == null ? null : Ints.tryParse(message.dramaPosition);
        if (index == null || drama == null) {
            return;
        }
        // Recorded even for another episode, so a later move to it builds it open.
        unlockedEpisodes.add(index);
        // Only the episode on screen is rebuilt now.
        if (index == currentEpisode) {
            showEpisode(index);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInited(InitEvent event) {
        // Only status 1 while a build is pending triggers the rebuild; any other status leaves the
        // screen waiting.
        if (event.status == 1 && waitingForSdk) {
            showEpisode(currentEpisode);
        }
    }

    @Override
    public void onDestroy() {
        // The widget is destroyed before super.onDestroy, and the field is cleared.
        if (widget != null) {
            widget.destroy();
            widget = null;
        }
        super.onDestroy();
    }

    @Override
    public void report(String event, String screen, Map<String, String> map) {
        // Logs under this screen's name with the referrer taken from drama.scene and the time
        // since startTime.
        Reporter.logEventNoDuration("TTDramaPlayerActivity", referrer, startTime, TimeUtils.now(), event, screen, map);
    }
}
