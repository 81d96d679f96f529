package com.obbevel.mygold.drama;

/**
 * Playback callbacks of the app's own drama players (the feed item view, the card player and the
 * full-screen player). Every method is optional.
 */
public interface DramaVideoListener {
    default void onVideoStart(DramaItem item) {
    }

    default void onVideoPlay(DramaItem item) {
    }

    default void onVideoError(DramaItem item) {
    }

    default void onVideoPause(DramaItem item) {
    }

    default void onVideoResume(DramaItem item) {
    }

    default void onVideoComplete(DramaItem item) {
    }

    /** The player moved to another episode. */
    default void onVideoSelected(DramaItem item) {
    }

    /** The selected episode is locked and must be unlocked before it plays. */
    default void onNeedUnlock(DramaItem item) {
    }

    default void onVideoStarted(DramaItem item) {
    }

    default void onVideoPlaying(DramaItem item) {
    }

    default void onVideoPaused(DramaItem item) {
    }

    default void onVideoCompleted(DramaItem item) {
    }
}
