/*
 * A short-drama card video view built on StyledPlayerView, with an ExoPlayer that is created on a
 * background thread. bind() either loads into the existing player or queues the item until
 * creation finishes on the main thread, which then attaches the player, registers the listener and
 * loads the media. loadMedia() prepares the player paused. start() then rewinds or rebuilds the
 * source as flagged and plays. stop() and detaching from the window set flags that the next
 * start() acts on, and the listener reports first frames, completion and play state to
 * DramaVideoListener and Reporter.
 */
package com.obbevel.mygold.drama.rongliang;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.obbevel.mygold.drama.DramaVideoListener;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.MediaItem;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.obbevel.mygold.drama.DramaItem;
import com.obbevel.mygold.ResultCallback;
import com.obbevel.mygold.utils.Reporter;
import com.obbevel.mygold.utils.Logger;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;

import java.util.Map;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import executor.BackgroundExecutor;

/***
 * 短剧视频播放器
 */
public class NativeCardVideoView extends StyledPlayerView {
    /**
     * Receives the started, playing, paused and completed callbacks; every call site checks for
     * null, so the view also works without a listener.
     */
    public DramaVideoListener listener;
    public DramaItem item = new DramaItem();
    /**
     * Keeps the "view" event to one per loaded item; loadMedia() and onDetachedFromWindow() reset
     * it.
     */
    public boolean viewReported = false;

    /**
     * -1 means the player has never been muted, so unmuting leaves the volume as it is.
     */
    public float savedVolume = -1f; //保存静音前声音大小

    public ExoPlayer player;
    public Uri videoUri;
    public boolean needSeekToStart = false; //是否需要切换播放位置为0
    public boolean needReload = false; //是否需要重新设置数据源
    /**
     * Set before the background build starts and cleared on the main thread, so a bind() that
     * arrives during creation queues its item instead of starting a second build.
     */
    private boolean creatingPlayer = false; //播放器是否正在后台创建
    /**
     * Overwritten by each bind() while creation is pending; the creation callback reads it only
     * when it runs, so the last item bound is the one that loads.
     */
    private DramaItem pendingItem; //创建完成后要加载的数据
    private boolean pendingMuted;

    public NativeCardVideoView(Context context) {
        this(context, null);
    }

    public NativeCardVideoView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NativeCardVideoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Strips the controller down to the video surface before any player is attached.
        hideControls();
    }

    /***
     * 绑定数据并播放
     */
    public void bind(DramaItem item, boolean muted) {
        Logger.info("xxq", "bind: 短剧卡片绑定数据 info = " + item.title);
        if (this.player == null || creatingPlayer) {
            Logger.info("xxq", "bind: 创建新的 player");
            pendingItem = item;
            pendingMuted = muted;
            // Only the first call during creation starts a build; later calls just update
            // pendingItem and pendingMuted, and their lambdas are dropped by createPlayerAsync().
            createPlayerAsync(ready -> setupAndLoad(pendingItem, pendingMuted, ready));
        } else {
            Logger.info("xxq", "bind: 复用player");
            loadMedia(item, muted);
        }
    }

    /***
     * 加载视频并准备播放
     */
    public void loadMedia(DramaItem item, boolean muted) {
        Logger.info("xxq", "bind2: ");
        viewReported = false;
        // A null item becomes an empty DramaItem, so the fields read below are never null.
        if (item == null) item = new DramaItem();
        this.item = item;
        if (TextUtils.isEmpty(this.item.originalVideoUrl)) {
            this.item.originalVideoUrl = "localAndroid";
        }
        // An empty URL gets the placeholder, so Uri.parse has a non-empty input.
        videoUri = Uri.parse(this.item.originalVideoUrl);

        // Removes the previous card's media before the new source replaces it on a reused player.
        player.clearMediaItems();
        DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory();
        MediaSource source;
        // The source type follows the URL path: a path ending in "/clip.mp4" gets a progressive
        // source, while an .m3u8 path or the "localAndroid" placeholder falls through to HLS.
        if (videoUri != null && videoUri.getEncodedPath().endsWith(".mp4"))
            source = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(videoUri));
        else source = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(videoUri));
        // Called after the player exists, so the mute state takes effect; it works by changing the
        // player's volume, not the device's.
        setDeviceMuted(muted);
        player.setMediaSource(source, true);
        // The media buffers but stays paused until start() calls play().
        player.setPlayWhenReady(false);
        player.prepare();
        // The first start() after a load rewinds to 0, and the reload flag is cleared because the
        // source was just set.
        needSeekToStart = true;
        needReload = false;
    }


    /***
     * 隐藏播放器除了视频画面的其它元素
     */
    public final void hideControls() {
        // 1 is StyledPlayerView's SHOW_BUFFERING_WHEN_PLAYING mode.
        setShowBuffering(1);
        setShowPreviousButton(false);
        setShowNextButton(false);
        setShowFastForwardButton(false);
        setShowRewindButton(false);
    }

    /**
     * Always reports true to a non-null callback; setupAndLoad ignores the value anyway.
     */
    public static void onResult(ResultCallback callback) {
        if (callback != null) callback.onResult(true);
    }

    /**
     * Does nothing when a player already exists or is being built, and then the callback is never invoked.
     */
    public final void createPlayerAsync(ResultCallback<Boolean> callback) {
        // When a player exists or is already being built, the call has no effect.
        if (this.player == null && !creatingPlayer) {
            creatingPlayer = true;
            //在子线程中异步创建播放器
            BackgroundExecutor.getInstance().execute(() -> {
                createPlayer(callback);
            });
        }
    }

    /***
     * 构造播放器实例
     */
    private void createPlayer(ResultCallback callback) {
        // The field is assigned on the background thread, and the post below hands control back to
        // the main thread.
        this.player = new com.google.android.exoplayer2.SimpleExoPlayer.Builder(this.getContext()).build();
        BackgroundExecutor.getMainHandler().post(() -> {
            // creatingPlayer is cleared on the main thread just before the callback, so bind()
            // calls made before this point are still queued.
            creatingPlayer = false;
            onResult(callback);
        });
    }

    /***
     * 绑定数据并播放
     */
    private void setupAndLoad(DramaItem item, boolean muted, Boolean ready) {
        // Attaches the new player to this view's surface, then registers the listener and loads
        // the queued item.
        this.setPlayer(this.player);
        this.addPlayerListener();
        this.loadMedia(item, muted);
    }

    public final void addPlayerListener() {
        if (this.player == null) return;
        this.player.addListener(new Player.Listener() {
            private void onFirstFrameRendered() {
                reportPlayView();
            }


            /***
             * 播放出错回调
             */
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Player.Listener.super.onPlayerError(error);
                Logger.info("xxq", "onPlayerError: errorCode = " + error.type + " getErrorCodeName = " + error.getMessage());
            }

            /***
             * 播放器状态回调
             * 2 播放器加载中
             * 3 播放器准备完毕
             * 4 播放完成
             */
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // ExoPlayer states: 2 is buffering, 3 is ready, 4 is ended; state 1 (idle) is not
                // handled.
                switch (playbackState) {
                    case 2: {
                        Logger.info("xxq", "onPlaybackStateChanged: 加载中 = " + item.title);
                        break;
                    }
                    case 3: {
                        Logger.info("xxq", "onPlaybackStateChanged: 准备完毕 " + item.title);
                        break;
                    }
                    case 4:
                        Logger.info("xxq", "onPlaybackStateChanged: 播放完成 " + item.title);
                        // Reaching the end flags a rewind, so the next start() replays from 0.
                        onPlaybackFinished();
                        break;
                }
            }

            @Override
            public void onRenderedFirstFrame() {
                Logger.info("xxq", "onRenderedFirstFrame: ");
                Player.Listener.super.onRenderedFirstFrame();
                // Posts to the view's UI queue, so reporting and listener calls run on the main
                // thread.
                NativeCardVideoView.this.post(() -> {
                    onFirstFrameRendered();
                });
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                Player.Listener.super.onIsPlayingChanged(isPlaying);
                if (isPlaying) {
                    if (listener != null) {
                        listener.onVideoPlaying(item);
                    }
                } else if (listener != null) {
                    listener.onVideoPaused(item);
                }
            }
        });
    }

    //处理播放完毕事件
    public final void onPlaybackFinished() {
        // Set even without a listener, so replay always starts at 0.
        needSeekToStart = true;
        if (listener != null) {
            if (player != null)
                item.videoProgress = "" + player.getCurrentPosition() / 1000L;
            listener.onVideoCompleted(item);
        }
    }

    public boolean isPlaying() {
        if (player != null) return player.isPlaying();
        return false;
    }

    public final void reportPlayView() {
        if (!viewReported) {
            viewReported = true;
            // Reported once per load. "" + item.pos turns pos into text, so nullToEmpty has a
            // non-null value here.
            reportEvent("view", "video", ImmutableMap.of("id", Strings.nullToEmpty(item.id), "title", Strings.nullToEmpty(item.title), "pos", Strings.nullToEmpty("" + item.pos), "duration", Strings.nullToEmpty(item.duration)));
        }
        if (listener != null) {
            // The progress is cleared on every first frame, even when the view event was already
            // sent.
            item.videoProgress = "";
            listener.onVideoStarted(item);
        }
    }

    public void pausePlayer() {
        if (player != null) {
            player.pause();
        }
    }

    public final void reportEvent(String event, String from, Map<String, String> params) {
        Reporter.logEventNoDuration("NativeCardVideoView", "", 0L, 0L, event, from, params);
    }

    public NativeCardVideoView setListener(DramaVideoListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        //noinspection ConstantConditions
        if (item == null) return;
        reportEvent("start", "auto", ImmutableMap.of("originalVideoUrl", Strings.nullToEmpty(item.originalVideoUrl), "id", Strings.nullToEmpty(item.id)));

        if (player != null) {
            // The rewind runs before any reload, so a fresh source also starts from its default
            // position.
            if (needSeekToStart) {
                needSeekToStart = false;
                player.seekTo(0L);
            }

            // After stop() or detach, the same videoUri is rebuilt into a new source with the same
            // mp4-or-HLS rule as loadMedia().
            if (needReload) {
                needReload = false;
                DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory();
                MediaSource source;
                if (videoUri != null && videoUri.getEncodedPath().endsWith(".mp4"))
                    source = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(videoUri));
                else source = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(videoUri));
                Logger.info("xxq", "start: 重新设置数据");
                player.setMediaSource(source, true);
            }


            // prepare() runs on every start so that a player left idle by stop() loads its media
            // again before play().
            player.prepare();
            player.play();
            Logger.info("xxq", "start: 开始播放的 标题 = " + item.title);
        }
    }

    public void stop() {

        Logger.info("xxq", "stop: " + item.title);
        // The next start() rebuilds the source from videoUri.
        needReload = true;
        if (player != null) {
            player.stop();
        }
    }

    /***
     * 从屏幕上移除时上报并暂停播放
     */
    @Override
    public void onDetachedFromWindow() {
        // The progress in seconds is saved before the "stopplay" report, so item.toMap() carries
        // it.
        if (player != null)
            item.videoProgress = "" + player.getCurrentPosition() / 1000L;
        reportEvent("stopplay", "video", item.toMap());
        // A re-attached card can report its view event again.
        viewReported = false;
        pausePlayer();
        // The next start() rebuilds the source, not just resuming the paused player.
        needReload = true;
        Logger.info("xxq", "onDetachedFromWindow: "+item.title);
        super.onDetachedFromWindow();
    }

    public void setDeviceMuted(boolean muted) {
        if (player != null) {
            if (muted) {
                // Muting twice in a row saves 0 the second time.
                savedVolume = player.getVolume();
                Logger.info("xxq", "setDeviceMuted: oldVolume = "+savedVolume);
                player.setVolume(0f);
            } else {
                if (savedVolume != -1f) {
                    // A saved 0 (for example from a double mute) is replaced with 0.5, so unmuting
                    // is always audible.
                    if (savedVolume == 0f) {
                        savedVolume = 0.5f;
                    }
                    player.setVolume(savedVolume);
                }
            }
        }
    }
}
