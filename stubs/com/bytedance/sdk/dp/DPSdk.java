// Stand-in for the ByteDance short-video SDK (com.bytedance.sdk.dp): init marks it started; the factory builds widgets that show the videos of the stand-in data file (likes and follows made in the draw widget are kept for the profile pages).
package com.bytedance.sdk.dp;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubdata.StubContent;

/**
 * Builds widgets over the bundled StubContent "videos" array. init only sets the started flag, and
 * factory() answers even before init. The draw widget plays one video at a time on a posted timer
 * that runs for the time left of the video's duration. It reports play, pause, continue,
 * completion and over to the listener, and "next" wraps round to the first video. Over reports the
 * share played, so 15 s of a 30 s video gives percent 50. Likes and follows each toggle an entry
 * in a static set. The profile widget lists those liked videos or followed authors, or an
 * empty-page text when there are none.
 */
public final class DPSdk {
    private static volatile boolean started;
    private static final Factory FACTORY = new Factory();
    /** group_ids the user liked in the draw widget; the favourite page lists them. */
    private static final Set<String> LIKED = new HashSet<>();
    /** Authors the user followed in the draw widget; the follow page lists them. */
    private static final Set<String> FOLLOWED = new java.util.LinkedHashSet<>();

    private DPSdk() {
    }

    public static void init(Context context) {
        started = true;
    }

    public static boolean isStartSuccess() {
        return started;
    }

    public static Factory factory() {
        return FACTORY;
    }

    /** What factory() answers. */
    public static final class Factory {
        public IDPWidget create(DPWidgetUserProfileParam param) {
            ProfileFragment f = new ProfileFragment();
            f.param = param;
            return widget(f);
        }

        public IDPWidget createDraw(DPWidgetDrawParams params) {
            DrawFragment f = new DrawFragment();
            f.params = params;
            return widget(f);
        }
    }

    private static IDPWidget widget(final Fragment f) {
        return new IDPWidget() {
            @Override
            public Fragment getFragment() {
                return f;
            }

            @Override
            public void destroy() {
                if (f instanceof DrawFragment) {
                    ((DrawFragment) f).stop();
                }
            }
        };
    }

    static List<Map<String, Object>> videos() {
        List<Map<String, Object>> out = new ArrayList<>();
        JSONArray a = StubContent.array("videos");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            Map<String, Object> m = new HashMap<>();
            m.put("group_id", o.optString("group_id"));
            m.put("title", o.optString("title"));
            m.put("author_name", o.optString("author"));
            m.put("cover", o.optString("cover"));
            m.put("video_duration", o.optInt("video_duration"));
            out.add(m);
        }
        return out;
    }

    /** The draw widget: one video at a time, played on a timer, with next, pause and like buttons. */
    public static class DrawFragment extends Fragment {
        DPWidgetDrawParams params;
        private List<Map<String, Object>> videos;
        private int position = -1;
        private boolean playing;
        private boolean finished;
        private long playedMs;
        private long startedAt;
        private TextView title;
        private TextView state;
        private final Runnable completion = this::complete;

        private IDPDrawListener listener() {
            return params != null ? params.listener : null;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LinearLayout root = new LinearLayout(inflater.getContext());
            root.setOrientation(LinearLayout.VERTICAL);
            root.setGravity(Gravity.CENTER);
            root.setBackgroundColor(Color.BLACK);
            title = new TextView(inflater.getContext());
            title.setTextColor(Color.WHITE);
            title.setTextSize(18);
            root.addView(title);
            state = new TextView(inflater.getContext());
            state.setTextColor(Color.LTGRAY);
            root.addView(state);
            LinearLayout bar = new LinearLayout(inflater.getContext());
            bar.setGravity(Gravity.CENTER);
            addButton(bar, "暂停/继续", v -> toggle());
            addButton(bar, "点赞", v -> like());
            addButton(bar, "关注", v -> follow());
            addButton(bar, "下一个", v -> play(position + 1));
            root.addView(bar);
            return root;
        }

        private void addButton(LinearLayout bar, String label, View.OnClickListener l) {
            Button b = new Button(bar.getContext());
            b.setText(label);
            b.setOnClickListener(l);
            bar.addView(b);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            IDPDrawListener l = listener();
            if (l != null) {
                l.onDPRequestStart(null);
            }
            videos = videos();
            if (l != null) {
                l.onDPRequestSuccess(new ArrayList<>(videos));
                l.onDPRefreshFinish();
            }
            play(0);
        }

        @Override
        public void onResume() {
            super.onResume();
            if (!isHidden()) {
                resume();
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            pause();
        }

        @Override
        public void onHiddenChanged(boolean hidden) {
            super.onHiddenChanged(hidden);
            if (hidden) {
                pause();
            } else {
                resume();
            }
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            stop();
        }

        private Map<String, Object> current() {
            return new HashMap<>(videos.get(position));
        }

        private long positionMs() {
            return playedMs + (playing ? android.os.SystemClock.elapsedRealtime() - startedAt : 0);
        }

        private void play(int index) {
            if (videos == null || videos.isEmpty()) {
                return;
            }
            if (position >= 0) {
                over();
            }
            position = ((index % videos.size()) + videos.size()) % videos.size();
            playedMs = 0;
            finished = false;
            Map<String, Object> v = current();
            title.setText(v.get("title") + " @" + v.get("author_name"));
            IDPDrawListener l = listener();
            if (l != null) {
                l.onDPPageChange(position);
            }
            start();
            if (l != null) {
                l.onDPVideoPlay(current());
            }
        }

        private void start() {
            playing = true;
            startedAt = android.os.SystemClock.elapsedRealtime();
            state.setText("播放中");
            StubContent.cancel(completion);
            int seconds = (Integer) videos.get(position).get("video_duration");
            StubContent.postDelayed(completion, Math.max(0, seconds * 1000L - playedMs));
        }

        private void pause() {
            if (!playing) {
                return;
            }
            playedMs = positionMs();
            playing = false;
            StubContent.cancel(completion);
            state.setText("已暂停");
            if (listener() != null) {
                listener().onDPVideoPause(current());
            }
        }

        private void resume() {
            if (playing || finished || position < 0) {
                return;
            }
            start();
            if (listener() != null) {
                listener().onDPVideoContinue(current());
            }
        }

        private void toggle() {
            if (playing) {
                pause();
            } else {
                resume();
            }
        }

        private void like() {
            if (position < 0) {
                return;
            }
            String id = (String) videos.get(position).get("group_id");
            boolean liked;
            synchronized (LIKED) {
                liked = LIKED.add(id);
                if (!liked) {
                    LIKED.remove(id);
                }
            }
            if (listener() != null) {
                listener().onDPClickLike(liked, current());
            }
        }

        /** Follows the current video's author, or unfollows an author already followed. */
        private void follow() {
            if (position < 0) {
                return;
            }
            String author = (String) videos.get(position).get("author_name");
            synchronized (FOLLOWED) {
                if (!FOLLOWED.add(author)) {
                    FOLLOWED.remove(author);
                }
            }
        }

        private void complete() {
            if (position < 0 || finished) {
                return;
            }
            playedMs = (Integer) videos.get(position).get("video_duration") * 1000L;
            playing = false;
            finished = true;
            state.setText("播放完成");
            if (listener() != null) {
                listener().onDPVideoCompletion(current());
            }
        }

        private void over() {
            int seconds = (Integer) videos.get(position).get("video_duration");
            Map<String, Object> m = current();
            m.put("duration", seconds);
            m.put("percent", seconds > 0 ? (int) Math.min(100, positionMs() * 100 / (seconds * 1000L)) : 0);
            StubContent.cancel(completion);
            playing = false;
            if (listener() != null) {
                listener().onDPVideoOver(m);
            }
        }

        void stop() {
            if (position >= 0 && (playing || !finished)) {
                over();
            }
            StubContent.cancel(completion);
        }
    }

    /** The user profile widget: the favourite videos (liked in the draw widget) or the authors followed there. */
    public static class ProfileFragment extends Fragment {
        DPWidgetUserProfileParam param;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LinearLayout root = new LinearLayout(inflater.getContext());
            root.setOrientation(LinearLayout.VERTICAL);
            boolean favorites = param != null && param.pageType == DPWidgetUserProfileParam.PageType.USER_FAVORITE_VIDEO_PAGE;
            int shown = 0;
            if (favorites) {
                for (Map<String, Object> v : videos()) {
                    boolean liked;
                    synchronized (LIKED) {
                        liked = LIKED.contains(v.get("group_id"));
                    }
                    if (liked) {
                        TextView t = new TextView(inflater.getContext());
                        t.setText(v.get("title") + " @" + v.get("author_name"));
                        root.addView(t);
                        shown++;
                    }
                }
            } else {
                synchronized (FOLLOWED) {
                    for (String author : FOLLOWED) {
                        TextView t = new TextView(inflater.getContext());
                        t.setText("@" + author);
                        root.addView(t);
                        shown++;
                    }
                }
            }
            if (shown == 0) {
                TextView empty = new TextView(inflater.getContext());
                empty.setText(favorites ? "暂无喜欢的视频" : "暂无关注");
                root.addView(empty);
            }
            return root;
        }
    }
}
