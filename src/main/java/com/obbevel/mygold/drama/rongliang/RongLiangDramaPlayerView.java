package com.obbevel.mygold.drama.rongliang;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.obbevel.mygold.ResultCallback;
import com.obbevel.mygold.drama.DramaItem;
import com.obbevel.mygold.drama.DramaVideoListener;

/**
 * Full-screen player of a Rongliang ("api") drama. Selecting an episode only announces it
 * (onVideoSelected): the host runs the unlock request, and the episode plays once unlockPosition
 * names it. When an episode ends the next one is selected, up to totalOfEpisodes. The play-state
 * callback gets true when playback runs and false when it stops.
 */
public class RongLiangDramaPlayerView extends NativeCardVideoView {
    private DramaItem drama;
    private DramaItem episode;
    private int current = 1;
    private boolean unlocked;
    private boolean started;
    private boolean silent;
    private boolean reloading;
    private ResultCallback<Boolean> playStateCallback;
    private DramaVideoListener playListener;

    public RongLiangDramaPlayerView(Context context) {
        this(context, null);
    }

    public RongLiangDramaPlayerView(Context context, @Nullable AttributeSet attrs) {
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
                if (playStateCallback != null) {
                    playStateCallback.onResult(true);
                }
                if (started && !silent && playListener != null) {
                    playListener.onVideoResume(item);
                }
                started = true;
            }

            @Override
            public void onVideoPaused(DramaItem item) {
                if (playStateCallback != null) {
                    playStateCallback.onResult(false);
                }
                if (!silent && playListener != null) {
                    playListener.onVideoPause(item);
                }
            }

            @Override
            public void onVideoCompleted(DramaItem item) {
                if (reloading) {
                    return;
                }
                if (playListener != null) {
                    playListener.onVideoComplete(item);
                }
                if (drama != null && current < drama.totalOfEpisodes) {
                    setSelectNum(current + 1);
                }
            }
        });
    }

    /**
     * Sets the drama and selects its current episode (drama.current, at least 1) once the player
     * shows: the host sets its listener after this, and its unlock flow only answers a shown player.
     */
    public void setDrama(DramaItem drama, ResultCallback<Boolean> playStateCallback) {
        this.drama = drama;
        this.playStateCallback = playStateCallback;
        current = Math.max(1, drama.current);
        selectPending = true;
    }

    private boolean selectPending;

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE && selectPending) {
            selectPending = false;
            post(() -> setSelectNum(current));
        }
    }

    public void setVideoPlayListener(DramaVideoListener listener) {
        this.playListener = listener;
    }

    /** Selects episode num (1-based); it plays after unlockPosition(num). */
    public void setSelectNum(int num) {
        if (drama == null) {
            return;
        }
        current = num;
        drama.current = num;
        unlocked = false;
        started = false;
        pausePlayer();
        episode = episodeItem(num);
        if (playListener != null) {
            playListener.onVideoSelected(episode);
        }
    }

    private DramaItem episodeItem(int num) {
        DramaItem item = new DramaItem();
        item.id = drama.id;
        item.src = drama.src;
        item.title = drama.title;
        item.coverImgUrl = drama.coverImgUrl;
        item.originalVideoUrl = drama.originalVideoUrl;
        item.duration = drama.duration;
        item.totalOfEpisodes = drama.totalOfEpisodes;
        item.scene = drama.scene;
        item.classifyId = drama.classifyId;
        item.pos = num;
        return item;
    }

    /** The episode at position (a number string) is unlocked; the selected one starts playing. */
    public void unlockPosition(String position) {
        int pos;
        try {
            pos = Integer.parseInt(position);
        } catch (NumberFormatException e) {
            return;
        }
        if (episode == null || pos != current) {
            return;
        }
        unlocked = true;
        silent = false;
        if (player == null || item != episode) {
            // Loading clears the last episode's media, which the player reports as ended: no completion.
            reloading = true;
            bind(episode, false);
            reloading = false;
            // bind loads the episode; start once the source is set.
            post(this::startWhenReady);
        } else {
            start();
        }
    }

    private void startWhenReady() {
        if (player != null && item == episode) {
            start();
        } else if (unlocked) {
            postDelayed(this::startWhenReady, 100);
        }
    }

    public void pause(boolean silent) {
        this.silent = silent;
        pausePlayer();
    }

    /** Continues the selected episode if it was unlocked. */
    public void resume() {
        if (unlocked && player != null) {
            silent = false;
            start();
        }
    }

    public void stop(boolean silent) {
        this.silent = silent;
        stop();
    }

    public void release() {
        unlocked = false;
        if (player != null) {
            player.release();
            player = null;
            setPlayer(null);
        }
    }
}
