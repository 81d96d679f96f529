/*
 * Plays one video in a StyledPlayerView with a back-arrow title on top, and keeps its own state
 * code in curState beside the player's. setUp builds the player once and reuses it for later
 * items, and prepare loads the media paused at savedPosition. onVideoResume sets playWhenReady,
 * and the player listener then moves curState to playing or to auto-complete. stopVideo frees the
 * stream but keeps the position, so the next resume prepares again from there. The "start" (once
 * per view), "complete" and "error" milestones are logged through report together with the room
 * and message ids.
 */
package com.obbevel.mygold.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.DefaultControlDispatcher;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.service.FeedVideoItem;
import com.obbevel.mygold.utils.DisplayUtils;
import com.obbevel.mygold.utils.Reporter;

import ads.AdInfo;

/**
 * Full-screen player of a long video sent in a chat room (roomType, roomId, msgId). The screen
 * drives it: setUp loads the video at a position, onVideoResume starts or continues it,
 * pauseVideo and stopVideo halt it. A pause the user asks for, a stop that is not silent and
 * the end of the video are told to the VideoListener, which shows the stop ads.
 */
public class LongVideoView extends FrameLayout {
    /**
     * State codes returned by getCurState; of these, only STATE_NORMAL, STATE_PREPARING,
     * STATE_PLAYING, STATE_PAUSE, STATE_AUTO_COMPLETE and STATE_ERROR are ever assigned in this
     * class.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 5;
    public static final int STATE_PAUSE = 6;
    public static final int STATE_AUTO_COMPLETE = 7;
    public static final int STATE_ERROR = 8;

    /**
     * Each callback receives the view itself, so one listener can serve several players.
     */
    public interface VideoListener {
        AdInfo.Info getAdInfo();

        void onPlayComplete(LongVideoView myVideoView);

        void onPauseRequest(LongVideoView myVideoView);

        void onStopAdRequest(LongVideoView myVideoView);
    }

    private final String roomType;
    private final String roomId;
    private final String msgId;
    private final StyledPlayerView playerView;
    private final TextView titleView;
    private SimpleExoPlayer player;
    private FeedVideoItem item;
    private VideoListener videoListener;
    private Runnable goBackCallback;
    /**
     * STATE_AUTO_COMPLETE is sticky: pauseVideo and stopVideo keep it, onVideoResume refuses to
     * play, and the player listener does not report completion twice. Only setUp, through prepare,
     * replaces it with STATE_PREPARING.
     */
    private int curState = STATE_NORMAL;
    /**
     * Set by the first onVideoResume and never cleared, not even by setUp with a new item, so
     * "start" is logged once per view.
     */
    private boolean started;
    /**
     * True from stopVideo until the next prepare. It makes onVideoResume load the media again and
     * makes getVideoPosition answer from savedPosition.
     */
    private boolean stopped;
    /**
     * Start position in milliseconds for prepare, written by setUp and by stopVideo.
     */
    private long savedPosition;

    public LongVideoView(Context context, String roomType, String roomId, String msgId, ChatsServiceBackend.GetInfoRes roomInfo) {
        super(context);
        this.roomType = roomType;
        this.roomId = roomId;
        this.msgId = msgId;
        setBackgroundColor(Color.BLACK);

        playerView = new StyledPlayerView(context);
        // The buffering spinner appears only while playback is wanted, not while the video sits
        // paused.
        playerView.setShowBuffering(StyledPlayerView.SHOW_BUFFERING_WHEN_PLAYING);
        // The play/pause button goes through pauseVideo / onVideoResume, so a user's pause is seen.
        playerView.setControlDispatcher(new DefaultControlDispatcher() {
            // Control-bar play and pause taps go through this class's methods, which set
            // playWhenReady themselves. Returning true marks the tap as handled. A play tap on a
            // finished video does nothing, because onVideoResume returns early.
            @Override
            public boolean dispatchSetPlayWhenReady(Player p, boolean playWhenReady) {
                if (playWhenReady) {
                    onVideoResume();
                } else {
                    pauseVideo(false);
                }
                return true;
            }
        });
        addView(playerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(16);
        int pad = DisplayUtils.dpToPx(12);
        // The view fills the screen, so the status bar height is added to the top padding to keep
        // the arrow below it.
        titleView.setPadding(pad, DisplayUtils.getStatusBarHeight(context) + pad, pad, pad);
        titleView.setText("‹");
        titleView.setOnClickListener(v -> {
            if (goBackCallback != null) {
                goBackCallback.run();
            }
        });
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
    }

    public void setVideoListener(VideoListener listener) {
        this.videoListener = listener;
    }

    public void setGoBackCallback(Runnable callback) {
        this.goBackCallback = callback;
    }

    /** Loads the video of item, to start at pos milliseconds once onVideoResume is called. */
    public void setUp(FeedVideoItem item, int pos) {
        this.item = item;
        // A negative start position is clamped, for example -500 becomes 0.
        savedPosition = Math.max(0, pos);
        titleView.setText("‹ " + Strings.nullToEmpty(item.title));
        // The player and its listener are created only on the first setUp. Later calls just load
        // the new item into the same player.
        if (player == null) {
            player = new SimpleExoPlayer.Builder(getContext()).build();
            player.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int state) {
                    // The curState check stops a repeated STATE_ENDED from logging and calling
                    // onPlayComplete a second time.
                    if (state == Player.STATE_ENDED && curState != STATE_AUTO_COMPLETE) {
                        curState = STATE_AUTO_COMPLETE;
                        report("complete");
                        if (videoListener != null) {
                            videoListener.onPlayComplete(LongVideoView.this);
                        }
                    } else if (state == Player.STATE_READY && player.getPlayWhenReady()) {
                        curState = STATE_PLAYING;
                    }
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    // Errors are only recorded and logged; the VideoListener is not told.
                    curState = STATE_ERROR;
                    report("error");
                }
            });
            playerView.setPlayer(player);
        }
        // prepare leaves playback paused, so nothing plays until onVideoResume is called.
        prepare();
    }

    private void prepare() {
        // The start position goes in with the media item. A null URL becomes an empty string.
        player.setMediaItem(MediaItem.fromUri(Strings.nullToEmpty(item.video)), savedPosition);
        player.setPlayWhenReady(false);
        player.prepare();
        curState = STATE_PREPARING;
        // The stream is loaded again, so positions come from the player once more.
        stopped = false;
    }

    /** Starts or continues playback; a finished video stays finished. */
    public void onVideoResume() {
        // player is null before setUp and after release. A finished video stays finished until
        // setUp loads it again.
        if (player == null || curState == STATE_AUTO_COMPLETE) {
            return;
        }
        // player.stop dropped the media, so it has to be prepared again from the position saved by
        // stopVideo.
        if (stopped) {
            prepare();
        }
        if (!started) {
            started = true;
            report("start");
        }
        player.setPlayWhenReady(true);
        // curState becomes PLAYING right away, without waiting for the player to report READY.
        curState = STATE_PLAYING;
    }

    /** Pauses; silent is false when the user asked for the pause. */
    public void pauseVideo(boolean silent) {
        if (player == null) {
            return;
        }
        player.setPlayWhenReady(false);
        // A finished video keeps its state so it cannot be resumed.
        if (curState != STATE_AUTO_COMPLETE) {
            curState = STATE_PAUSE;
        }
        // The control dispatcher passes false here, so control-bar pauses reach onPauseRequest.
        // Callers pass true for pauses they make themselves.
        if (!silent && videoListener != null) {
            videoListener.onPauseRequest(this);
        }
    }

    /** Stops playback and frees the stream, keeping the position for the next onVideoResume. */
    public void stopVideo(boolean silent) {
        if (player == null) {
            return;
        }
        // The position must be read before stop, which clears the loaded media.
        savedPosition = player.getCurrentPosition();
        player.stop();
        stopped = true;
        if (curState != STATE_AUTO_COMPLETE) {
            curState = STATE_NORMAL;
        }
        if (!silent && videoListener != null) {
            videoListener.onStopAdRequest(this);
        }
    }

    public int getCurState() {
        return curState;
    }

    public boolean hasStarted() {
        return started;
    }

    /** Position in milliseconds. */
    public int getVideoPosition() {
        // After a stop the player holds no media, so the saved position is returned instead.
        if (player == null || stopped) {
            return (int) savedPosition;
        }
        return (int) player.getCurrentPosition();
    }

    /**
     * After release every control method returns early, until a new setUp builds a fresh player.
     * The view is detached from the player before the player is released.
     */
    public void release() {
        if (player != null) {
            playerView.setPlayer(null);
            player.release();
            player = null;
        }
    }

    private void report(String event) {
        // Null ids and URLs become empty strings, because Guava's ImmutableMap rejects null
        // values.
        Reporter.logEventNoDuration("LongVideoView", "", 0, 0, event, "longVideo",
                ImmutableMap.of("roomType", Strings.nullToEmpty(roomType), "roomId", Strings.nullToEmpty(roomId), "msgId", Strings.nullToEmpty(msgId),
                        "video", item == null ? "" : Strings.nullToEmpty(item.video)));
    }
}
