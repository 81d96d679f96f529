package com.obbevel.mygold.drama.rongliang;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.obbevel.mygold.drama.DramaItem;
import com.obbevel.mygold.drama.DramaVideoListener;

/**
 * The player of one "api" drama page in the vertical feed. It plays the item's video and turns
 * the card player's callbacks into start, play, pause, resume and complete calls on the listener.
 * With silent set, pause and resume caused by play() and pause() are not reported.
 */
public class RlRecomendVideoItemView extends NativeCardVideoView {
    private DramaVideoListener playListener;
    private boolean pendingPlay;
    private boolean playing;
    private boolean played;
    private boolean silent;

    public RlRecomendVideoItemView(Context context) {
        this(context, null);
    }

    public RlRecomendVideoItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setListener(new DramaVideoListener() {
            @Override
            public void onVideoStarted(DramaItem item) {
                if (playListener != null) {
                    playListener.onVideoStart(item);
                }
            }

            @Override
            public void onVideoPlaying(DramaItem item) {
                playing = true;
                if (playListener == null) {
                    return;
                }
                if (!played) {
                    played = true;
                    playListener.onVideoPlay(item);
                } else if (!silent) {
                    playListener.onVideoResume(item);
                }
            }

            @Override
            public void onVideoPaused(DramaItem item) {
                if (!playing) {
                    return;
                }
                playing = false;
                if (playListener != null && !silent) {
                    playListener.onVideoPause(item);
                }
            }

            @Override
            public void onVideoCompleted(DramaItem item) {
                played = false;
                if (playListener != null) {
                    playListener.onVideoComplete(item);
                }
            }
        });
    }

    /** Binds the page's drama; the video is loaded but waits for play(). */
    public void setDrama(DramaItem item) {
        played = false;
        playing = false;
        bind(item, false);
    }

    public void setVideoPlayListener(DramaVideoListener listener) {
        this.playListener = listener;
    }

    public void play(boolean silent) {
        this.silent = silent;
        if (player == null) {
            // The player is still being created; loadMedia starts it.
            pendingPlay = true;
            return;
        }
        start();
    }

    public void pause(boolean silent) {
        this.silent = silent;
        pendingPlay = false;
        pausePlayer();
    }

    @Override
    public void loadMedia(DramaItem item, boolean muted) {
        super.loadMedia(item, muted);
        if (pendingPlay) {
            pendingPlay = false;
            start();
        }
    }

    public void release() {
        pendingPlay = false;
        if (player != null) {
            player.release();
            player = null;
            setPlayer(null);
        }
    }
}
