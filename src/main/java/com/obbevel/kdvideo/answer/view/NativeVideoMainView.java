package com.obbevel.kdvideo.answer.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.DefaultControlDispatcher;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.common.base.Strings;
import com.obbevel.kdvideo.video.DrawVideoAdapter;
import com.obbevel.kdvideo.video.model.AnswerVideoItem;
import com.obbevel.mygold.service.FeedVideoItem;
import com.obbevel.mygold.service.UgcVideoServiceBackend;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.spdq.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cache.VideoPreloader;
import events.VideoPauseEvent;
import events.VideoPlayEvent;
import events.VideoResumeEvent;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Vertical full-screen video feed: one page per video, snapped one at a time. Its list comes from
 * a source (user videos, liked videos, recommended, search results or a list handed over) and
 * pages in more items near the end. One ExoPlayer is shared: it moves into the page that comes to
 * rest and plays that page's video in a loop.
 *
 * <p>Playback runs when the host wants it (start, or a tap on play) and nothing holds it (pause,
 * stop). pause(true) is the user's pause, which resume does not undo.
 */
public class NativeVideoMainView extends FrameLayout {
    public static final int SOURCE_USER = 0;
    public static final int SOURCE_LIKED = 1;
    public static final int SOURCE_RECOMMEND = 2;
    public static final int SOURCE_SEARCH = 3;
    public static final int SOURCE_LIST = 4;

    /** The gold timer's page length for one video, in milliseconds. */
    public static final int VIDEO_PAGE_DURATION = 21000;
    private static final int PAGE_SIZE = 10;
    /** More items are asked for when the current page is this close to the end. */
    private static final int LOAD_MORE_THRESHOLD = 2;

    /** View type of the row at rest: 1 a video, 2 another kind (set by DrawVideoAdapter). */
    public int currentItemType = 1;
    /**
     * Set when a new list goes in: the first video row attached afterwards is handed to
     * onVideoItemAttached by DrawVideoAdapter, which clears it.
     */
    public boolean needHandleAttach = false;

    private final RecyclerView recyclerView;
    private final LinearLayoutManager layoutManager;
    private final PagerSnapHelper snapHelper;
    private final DrawVideoAdapter adapter;
    private final StyledPlayerView playerView;
    private SimpleExoPlayer player;

    private int videoSource = SOURCE_RECOMMEND;
    private String sourceUid = "";
    private String searchKeyword = "";
    private final List<FeedVideoItem> videos = new ArrayList<>();
    private int currentVideoPos = 0;
    private boolean loaded = false;
    private boolean loading = false;
    private boolean hasMore = true;
    /** Bumped whenever the source or list changes, so replies to older requests are dropped. */
    private int requestGeneration = 0;

    private AnswerVideoView currentVideoView;
    private FeedVideoItem playingItem;
    /** Position to seek to when the current item is prepared (a restored list). */
    private long pendingSeekMs = 0;
    /** The host (or the user) wants the video to play. */
    private boolean wantPlay = false;
    /** Something holds playback back: a system pause, a stop or the window going away. */
    private boolean suspended = false;
    /** The item's play event has been posted, so later resumes post a resume event instead. */
    private boolean playEventPosted = false;
    private boolean released = false;

    public NativeVideoMainView(Context context) {
        this(context, null);
    }

    public NativeVideoMainView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NativeVideoMainView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);

        recyclerView = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        adapter = new DrawVideoAdapter(context, this, new ArrayList<AnswerVideoItem>(), false);
        recyclerView.setAdapter(adapter);
        // Each row fills the feed, so one video is one page.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                fitPage(view);
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                // The played row left the screen (or is being recycled): its video stops with it.
                if (currentVideoView != null && (view == currentVideoView || view.findViewById(R.id.video_view) == currentVideoView)) {
                    leaveCurrentVideo();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    onPageSettled();
                }
            }
        });
        addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        playerView = new StyledPlayerView(context);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        playerView.setShutterBackgroundColor(Color.TRANSPARENT);
        playerView.setKeepContentOnPlayerReset(true);
        playerView.setControllerAutoShow(false);
        playerView.setControllerShowTimeoutMs(2000);
        // The play/pause button is the user's own play or pause.
        playerView.setControlDispatcher(new DefaultControlDispatcher() {
            @Override
            public boolean dispatchSetPlayWhenReady(Player p, boolean playWhenReady) {
                if (playWhenReady) {
                    wantPlay = true;
                    updatePlayback();
                } else {
                    pause(true);
                }
                return true;
            }
        });
    }

    // ---- sources ----

    public void showUserVideos(String uid) {
        switchSource(SOURCE_USER, uid, null);
    }

    public void showLikedVideos(String uid) {
        switchSource(SOURCE_LIKED, uid, null);
    }

    public void showRecommendVideos() {
        switchSource(SOURCE_RECOMMEND, null, null);
    }

    /** A null keyword keeps the current one (a restored state carries no keyword). */
    public void showSearchVideos(String uid, String keyword) {
        switchSource(SOURCE_SEARCH, uid, keyword == null && videoSource == SOURCE_SEARCH ? searchKeyword : keyword);
    }

    /** A list handed over by the caller; setVideos fills it and nothing more is loaded. */
    public void showListVideos(String uid) {
        switchSource(SOURCE_LIST, uid, null);
    }

    private void switchSource(int source, String uid, String keyword) {
        videoSource = source;
        sourceUid = Strings.nullToEmpty(uid);
        searchKeyword = Strings.nullToEmpty(keyword);
        requestGeneration++;
        loading = false;
        loaded = false;
        hasMore = source != SOURCE_LIST;
    }

    /** Shows list and rests on pos (0 when null or out of range). */
    public void setVideos(List list, Integer pos) {
        replaceVideos(list, pos == null ? 0 : pos);
        loaded = true;
    }

    /**
     * Puts back a list saved earlier (createExtraData) and its position; paging goes on after it.
     * Without a list the current source is loaded from the start.
     */
    public void restoreVideos(List list, Integer pos) {
        if (list == null || list.isEmpty()) {
            reload();
            return;
        }
        replaceVideos(list, pos == null ? 0 : pos);
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Loads the current source again from its first page (a list source goes back to its top). */
    public void reload() {
        requestGeneration++;
        loading = false;
        if (videoSource == SOURCE_LIST) {
            replaceVideos(new ArrayList<>(videos), 0);
            loaded = true;
            return;
        }
        hasMore = true;
        loadPage(true);
    }

    // ---- state read back by the host ----

    public int getVideoSource() {
        return videoSource;
    }

    public String getSourceUid() {
        return sourceUid;
    }

    public List<FeedVideoItem> getVideos() {
        return new ArrayList<>(videos);
    }

    public int getCurrentVideoPos() {
        return currentVideoPos;
    }

    /** View type of the page at rest (2: not a video; the host shows no banner ad over it). */
    public int getSelectItemType() {
        return currentItemType;
    }

    // ---- playback control ----

    /** The host is on screen: playback may start and the current page plays. */
    public void start() {
        released = false;
        wantPlay = true;
        suspended = false;
        updatePlayback();
    }

    /**
     * Holds playback. With release true (the page is hidden) the player also drops its media, and
     * the page shows its thumbnail; resume prepares it again at the same position.
     */
    public void stop(boolean release) {
        suspended = true;
        if (release && player != null && playingItem != null && player.getPlaybackState() != Player.STATE_IDLE) {
            pendingSeekMs = Math.max(0, player.getCurrentPosition());
            player.stop();
            if (currentVideoView != null) {
                currentVideoView.showThumb(true);
            }
        }
        updatePlayback();
    }

    /** byUser true: the user paused, and resume leaves it paused until played again. */
    public void pause(boolean byUser) {
        if (byUser) {
            wantPlay = false;
        } else {
            suspended = true;
        }
        updatePlayback();
    }

    /** Lifts a system pause or stop; a page the user paused stays paused. */
    public void resume() {
        if (released) {
            return;
        }
        suspended = false;
        updatePlayback();
    }

    public void release() {
        released = true;
        suspended = true;
        requestGeneration++;
        loading = false;
        releasePlayer();
    }

    /** Frees the player; the current page is taken up again when a page next settles. */
    private void releasePlayer() {
        leaveCurrentVideo();
        if (player != null) {
            playerView.setPlayer(null);
            player.release();
            player = null;
        }
    }

    /** The current page stops being the played one: its player view goes and its thumbnail shows. */
    private void leaveCurrentVideo() {
        if (playingItem != null && player != null && player.getPlayWhenReady()) {
            EventBus.getDefault().post(new VideoPauseEvent(videoKey(playingItem)));
        }
        if (player != null) {
            player.setPlayWhenReady(false);
            player.stop();
            player.clearMediaItems();
        }
        if (currentVideoView != null) {
            currentVideoView.isPlaying = false;
            currentVideoView.thumbView.setAlpha(1f);
        }
        detachPlayerView();
        playingItem = null;
        currentVideoView = null;
        pendingSeekMs = 0;
        playEventPosted = false;
    }

    // ---- pages ----

    /**
     * Called with a video row's view when it becomes the current page: the player moves into it
     * and loads its video, playing at once when autoPlay is true and nothing holds playback.
     */
    public void onVideoItemAttached(View itemView, boolean autoPlay) {
        if (released || itemView == null) {
            return;
        }
        AnswerVideoView videoView = itemView instanceof AnswerVideoView ? (AnswerVideoView) itemView
                : (AnswerVideoView) itemView.findViewById(R.id.video_view);
        if (videoView == null) {
            return;
        }
        currentItemType = 1;
        currentVideoPos = videoView.getPosition();
        FeedVideoItem item = videoView.item;
        if (currentVideoView == videoView && playingItem == item && player != null) {
            updatePlayback();
            return;
        }
        leaveCurrentVideo();
        currentVideoView = videoView;
        playingItem = item;

        videoView.addView(playerView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        SimpleExoPlayer p = ensurePlayer();
        playerView.setPlayer(p);
        if (!Strings.isNullOrEmpty(item.video)) {
            p.setMediaItem(MediaItem.fromUri(item.video));
            p.prepare();
        }
        if (!autoPlay) {
            // The page is loaded but waits for the play button.
            wantPlay = false;
        }
        preloadNext();
        updatePlayback();
        if (wantPlay && !suspended) {
            videoView.onAutoStart();
        }
        maybeLoadMore();
    }

    private void onPageSettled() {
        View snap = snapHelper.findSnapView(layoutManager);
        if (snap == null) {
            return;
        }
        int pos = layoutManager.getPosition(snap);
        if (pos == RecyclerView.NO_POSITION) {
            return;
        }
        int type = adapter.getItemViewType(pos);
        if (type != 1) {
            currentItemType = type;
            currentVideoPos = pos;
            leaveCurrentVideo();
            return;
        }
        View video = snap.findViewById(R.id.video_view);
        if (video != null && video != currentVideoView && pos != currentVideoPos) {
            // The user swiped to another video: it plays unless something holds playback.
            wantPlay = true;
        }
        onVideoItemAttached(snap, true);
    }

    private void fitPage(View row) {
        ViewGroup.LayoutParams lp = row.getLayoutParams();
        if (lp != null && lp.height != ViewGroup.LayoutParams.MATCH_PARENT) {
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            row.setLayoutParams(lp);
        }
        row.setPadding(0, 0, 0, 0);
        row.setBackgroundColor(Color.BLACK);
        View video = row.findViewById(R.id.video_view);
        if (video != null) {
            ViewGroup.LayoutParams vlp = video.getLayoutParams();
            if (vlp != null && vlp.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                vlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                video.setLayoutParams(vlp);
            }
        }
    }

    private void replaceVideos(List list, int pos) {
        requestGeneration++;
        loading = false;
        videos.clear();
        if (list != null) {
            for (Object o : list) {
                if (o instanceof FeedVideoItem) {
                    videos.add((FeedVideoItem) o);
                }
            }
        }
        if (pos < 0 || pos >= videos.size()) {
            pos = 0;
        }
        showVideos(pos);
    }

    /** Rebuilds the pages from videos and rests on pos; the first video row attached then plays. */
    private void showVideos(int pos) {
        List<AnswerVideoItem> rows = new ArrayList<>();
        for (FeedVideoItem item : videos) {
            rows.add(new AnswerVideoItem(1, item));
        }
        leaveCurrentVideo();
        currentVideoPos = pos;
        needHandleAttach = !rows.isEmpty();
        adapter.setList(rows);
        if (!rows.isEmpty()) {
            layoutManager.scrollToPositionWithOffset(pos, 0);
        }
    }

    private void appendVideos(List<FeedVideoItem> more) {
        Set<String> keys = new HashSet<>();
        for (FeedVideoItem item : videos) {
            keys.add(videoKey(item));
        }
        List<AnswerVideoItem> rows = new ArrayList<>();
        for (FeedVideoItem item : more) {
            if (item == null || (!videoKey(item).isEmpty() && keys.contains(videoKey(item)))) {
                continue;
            }
            keys.add(videoKey(item));
            videos.add(item);
            rows.add(new AnswerVideoItem(1, item));
        }
        if (rows.isEmpty()) {
            hasMore = false;
        } else {
            adapter.addData(rows);
        }
    }

    // ---- loading ----

    private void maybeLoadMore() {
        if (loaded && hasMore && !loading && videoSource != SOURCE_LIST
                && currentVideoPos >= videos.size() - 1 - LOAD_MORE_THRESHOLD) {
            loadPage(false);
        }
    }

    private void loadPage(final boolean fromStart) {
        Call<List<FeedVideoItem>> call = createCall(fromStart ? 0 : videos.size());
        if (call == null) {
            return;
        }
        loading = true;
        final int generation = requestGeneration;
        call.enqueue(new Callback<List<FeedVideoItem>>() {
            @Override
            public void onResponse(Call<List<FeedVideoItem>> c, Response<List<FeedVideoItem>> response) {
                if (generation != requestGeneration || released) {
                    return;
                }
                loading = false;
                if (!response.isSuccessful()) {
                    return;
                }
                List<FeedVideoItem> body = response.body() == null ? new ArrayList<FeedVideoItem>() : response.body();
                // Only paged sources can tell the end by a short page.
                if (videoSource != SOURCE_RECOMMEND && body.size() < PAGE_SIZE) {
                    hasMore = false;
                }
                if (fromStart) {
                    replaceVideos(body, 0);
                    loaded = true;
                    hasMore = hasMore && !body.isEmpty();
                } else {
                    appendVideos(body);
                }
            }

            @Override
            public void onFailure(Call<List<FeedVideoItem>> c, Throwable t) {
                if (generation == requestGeneration) {
                    loading = false;
                }
            }
        });
    }

    private Call<List<FeedVideoItem>> createCall(int offset) {
        UgcVideoServiceBackend service = ApiClient.getRetrofit().create(UgcVideoServiceBackend.class);
        switch (videoSource) {
            case SOURCE_USER:
                return service.getUserVideos(sourceUid, offset, PAGE_SIZE);
            case SOURCE_LIKED:
                return service.getUserLikes(sourceUid, offset, PAGE_SIZE);
            case SOURCE_RECOMMEND:
                // The recommended feed is the hot list: no paging, each call may bring new items.
                return service.hotVideoList();
            case SOURCE_SEARCH:
                return service.searchvideoList(deviceId(), searchKeyword, offset, PAGE_SIZE, 1);
            default:
                return null;
        }
    }

    private String deviceId() {
        return Strings.nullToEmpty(Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    // ---- player ----

    private SimpleExoPlayer ensurePlayer() {
        if (player == null) {
            player = new SimpleExoPlayer.Builder(getContext()).build();
            player.setRepeatMode(Player.REPEAT_MODE_ONE);
            player.addListener(new Player.Listener() {
                @Override
                public void onRenderedFirstFrame() {
                    if (currentVideoView != null) {
                        currentVideoView.thumbView.animate().alpha(0f).setDuration(150).start();
                        currentVideoView.loadingView.animate().alpha(0f).setDuration(1).start();
                    }
                }

                @Override
                public void onPlaybackStateChanged(int state) {
                    if (currentVideoView == null) {
                        return;
                    }
                    if (state == Player.STATE_BUFFERING) {
                        currentVideoView.loadCount++;
                    } else if (state == Player.STATE_READY) {
                        currentVideoView.loadingView.animate().alpha(0f).setDuration(1).start();
                    }
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    if (currentVideoView != null) {
                        currentVideoView.isPlaying = false;
                        currentVideoView.loadingView.animate().alpha(0f).setDuration(1).start();
                        currentVideoView.showThumb(true);
                    }
                }
            });
        }
        return player;
    }

    /** Plays the current page when wanted and not held back, else pauses it. */
    private void updatePlayback() {
        if (player == null || playingItem == null) {
            return;
        }
        boolean play = wantPlay && !suspended && !released;
        if (play) {
            if (player.getPlaybackState() == Player.STATE_IDLE && !Strings.isNullOrEmpty(playingItem.video)) {
                // Stopped with release: the media went away, so it is prepared again where it was.
                long at = pendingSeekMs;
                pendingSeekMs = 0;
                player.setMediaItem(MediaItem.fromUri(playingItem.video), at);
                player.prepare();
            }
            if (!player.getPlayWhenReady()) {
                player.setPlayWhenReady(true);
                if (!playEventPosted) {
                    playEventPosted = true;
                    String key = videoKey(playingItem);
                    EventBus.getDefault().post(new VideoPlayEvent(hostName(), "video", key, key, VIDEO_PAGE_DURATION));
                } else {
                    EventBus.getDefault().post(new VideoResumeEvent(videoKey(playingItem)));
                }
            }
            if (currentVideoView != null) {
                currentVideoView.isPlaying = true;
                currentVideoView.playIcon.animate().alpha(0f).setDuration(1).start();
            }
        } else {
            if (player.getPlayWhenReady()) {
                player.setPlayWhenReady(false);
                EventBus.getDefault().post(new VideoPauseEvent(videoKey(playingItem)));
            }
            if (currentVideoView != null) {
                currentVideoView.isPlaying = false;
                if (!wantPlay) {
                    currentVideoView.playIcon.animate().alpha(0.8f).setDuration(1).start();
                }
            }
        }
    }

    private void preloadNext() {
        int next = currentVideoPos + 1;
        if (next >= 0 && next < videos.size() && !Strings.isNullOrEmpty(videos.get(next).video)) {
            VideoPreloader.getInstance(getContext()).preload(videos.get(next).video, 0);
        }
    }

    private void detachPlayerView() {
        ViewGroup parent = (ViewGroup) playerView.getParent();
        if (parent != null) {
            parent.removeView(playerView);
        }
    }

    /** The activity's class name, which the gold timer keys its pages by. */
    private String hostName() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (context != null ? context : getContext()).getClass().getName();
    }

    private static String videoKey(FeedVideoItem item) {
        if (item == null) {
            return "";
        }
        if (!Strings.isNullOrEmpty(item.key)) {
            return item.key;
        }
        if (!Strings.isNullOrEmpty(item.vid)) {
            return item.vid;
        }
        return Strings.nullToEmpty(item.rid);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The player must not outlive the window; it is built again when the view comes back.
        releasePlayer();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!released && !videos.isEmpty()) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (currentVideoView == null) {
                        onPageSettled();
                    }
                }
            });
        }
    }
}
