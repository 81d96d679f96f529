// Stand-in for the ByteDance drama SDK (com.bytedance.sdk.djx): the drama detail widget: a plain page that plays episodes on a timer and calls the app's listeners.
package com.bytedance.sdk.djx;

import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaListener;
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener;
import com.bytedance.sdk.djx.model.DJXDrama;
import com.bytedance.sdk.djx.model.DJXDramaDetailConfig;
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams;

import java.util.HashMap;
import java.util.Map;

import stubdata.StubContent;

public class DJXDramaDetailFragment extends Fragment {
    /** Every episode of the stand-in lasts this long, in seconds. */
    public static final int EPISODE_SECONDS = 60;

    private DJXWidgetDramaDetailParams params;
    private DJXDrama drama;
    private int index = 1;
    private boolean playing;
    private boolean locked;
    private boolean begun;
    private boolean finished;
    private long playStartedAt;
    private long playedMs;
    private TextView titleView;
    private TextView episodeView;
    private TextView stateView;
    private final Runnable completion = this::completeEpisode;
    private Runnable pendingUnlock;

    static IDJXWidget newWidget(DJXWidgetDramaDetailParams params) {
        final DJXDramaDetailFragment f = new DJXDramaDetailFragment();
        f.params = params;
        f.drama = params != null ? DJXSdk.find(params.id) : null;
        f.index = params != null ? Math.max(1, params.index) : 1;
        return new IDJXWidget() {
            @Override
            public Fragment getFragment() {
                return f;
            }

            @Override
            public void destroy() {
                f.stop();
            }

            @Override
            public void scrollToTop() {
            }
        };
    }

    private DJXDramaDetailConfig config() {
        return params != null ? params.detailConfig : null;
    }

    private IDJXDramaListener listener() {
        return config() != null ? config().listener : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext()) {
            @Override
            protected void onWindowVisibilityChanged(int visibility) {
                super.onWindowVisibilityChanged(visibility);
                Runnable r = pendingUnlock;
                if (visibility == View.VISIBLE && r != null) {
                    pendingUnlock = null;
                    r.run();
                }
            }
        };
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.BLACK);
        titleView = text(root, 20);
        episodeView = text(root, 16);
        stateView = text(root, 14);
        LinearLayout buttons = new LinearLayout(inflater.getContext());
        buttons.setGravity(Gravity.CENTER);
        // These buttons exist only in this stub; they stand in for the swipes and playback events
        // of the SDK's real player.
        button(buttons, "上一集", v -> playEpisode(index - 1));
        button(buttons, "暂停/继续", v -> togglePause());
        button(buttons, "下一集", v -> playEpisode(index + 1));
        button(buttons, "看完本集", v -> completeEpisode());
        root.addView(buttons);
        if (config() != null && !config().hideBack && config().backListener != null) {
            button(root, "返回", config().backListener);
        }
        return root;
    }

    private TextView text(LinearLayout parent, int sp) {
        TextView t = new TextView(parent.getContext());
        t.setTextColor(Color.WHITE);
        t.setTextSize(sp);
        t.setGravity(Gravity.CENTER);
        parent.addView(t);
        return t;
    }

    private void button(LinearLayout parent, String label, View.OnClickListener l) {
        Button b = new Button(parent.getContext());
        b.setText(label);
        b.setOnClickListener(l);
        parent.addView(b);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (drama == null) {
            titleView.setText("短剧不存在");
            return;
        }
        playEpisode(index);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            resumePlay();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlay();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            pausePlay();
        } else {
            resumePlay();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stop();
    }

    private Map<String, Object> episodeMap() {
        Map<String, Object> m = new HashMap<>();
        // The ids are made up locally, unlike the SDK's server ids: drama 7, episode 3 gives
        // group_id 7003.
        m.put("drama_id", drama.id);
        m.put("group_id", drama.id * 1000 + index);
        m.put("index", index);
        m.put("total", drama.total);
        m.put("title", drama.title);
        m.put("video_duration", EPISODE_SECONDS);
        return m;
    }

    private long positionMs() {
        return playedMs + (playing ? SystemClock.elapsedRealtime() - playStartedAt : 0);
    }

    private void playEpisode(int newIndex) {
        if (drama == null || newIndex < 1 || newIndex > drama.total) {
            return;
        }
        if (playing) {
            overEpisode();
        }
        StubContent.cancel(completion);
        index = newIndex;
        playedMs = 0;
        playing = false;
        begun = false;
        finished = false;
        drama.index = index;
        titleView.setText(drama.title);
        episodeView.setText("第" + index + "集 / 共" + drama.total + "集  " + DJXSdk.episodeTitle(drama.id, index));
        DJXDramaDetailConfig config = config();
        locked = config != null && index > config.freeSet;
        if (locked) {
            stateView.setText("本集未解锁");
            if (config.unlockListener != null) {
                // The callback given to the app has no methods, so nothing the app does with it
                // unlocks the episode in this stub.
                whenShown(() -> config.unlockListener.unlockFlowStart(drama, new IDJXDramaUnlockListener.UnlockCallback() {
                }, null));
            }
            return;
        }
        DJXSdk.recordEpisode(drama.id, index);
        IDJXDramaListener l = listener();
        if (l != null) {
            l.onDJXPageChange(index - 1, episodeMap());
        }
        begun = true;
        startTimer();
        if (l != null) {
            l.onDJXVideoPlay(episodeMap());
        }
    }

    /** Like the SDK, the unlock flow starts once the page is on screen. */
    private void whenShown(Runnable r) {
        View v = getView();
        if (v == null || v.getWindowVisibility() == View.VISIBLE) {
            r.run();
        } else {
            pendingUnlock = r;
        }
    }

    private void startTimer() {
        playing = true;
        playStartedAt = SystemClock.elapsedRealtime();
        stateView.setText("播放中");
        StubContent.cancel(completion);
        // Completion fires after the unplayed rest of the fixed length: paused at 20000 ms, it is
        // posted 40000 ms later.
        StubContent.postDelayed(completion, Math.max(0, EPISODE_SECONDS * 1000L - playedMs));
    }

    private void pausePlay() {
        if (!playing) {
            return;
        }
        playedMs = positionMs();
        playing = false;
        StubContent.cancel(completion);
        stateView.setText("已暂停");
        IDJXDramaListener l = listener();
        if (l != null) {
            l.onDurationChange(playedMs);
            l.onDJXVideoPause(episodeMap());
        }
    }

    private void resumePlay() {
        if (playing || locked || drama == null || !begun || finished) {
            return;
        }
        startTimer();
        IDJXDramaListener l = listener();
        if (l != null) {
            l.onDJXVideoContinue(episodeMap());
        }
    }

    private void togglePause() {
        if (playing) {
            pausePlay();
        } else {
            resumePlay();
        }
    }

    private void overEpisode() {
        IDJXDramaListener l = listener();
        if (l != null) {
            l.onDurationChange(positionMs());
            l.onDJXVideoOver(episodeMap());
        }
    }

    private void completeEpisode() {
        if (drama == null || locked || !begun || finished) {
            return;
        }
        StubContent.cancel(completion);
        playedMs = EPISODE_SECONDS * 1000L;
        playing = false;
        finished = true;
        stateView.setText("播放完成");
        IDJXDramaListener l = listener();
        if (l != null) {
            l.onDurationChange(playedMs);
            l.onDJXVideoCompletion(episodeMap());
            l.onDJXVideoOver(episodeMap());
        }
    }

    private void stop() {
        StubContent.cancel(completion);
        if (playing) {
            playedMs = positionMs();
            playing = false;
            overEpisode();
        }
    }
}
