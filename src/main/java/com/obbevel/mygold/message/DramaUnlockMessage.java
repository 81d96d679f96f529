package com.obbevel.mygold.message;

/**
 * Posted on the EventBus once an episode is unlocked: the episode position the player should
 * unlock, and the ad the server asks to preload before the episode ends (preloadTADV seconds
 * before the end; preloadAdType 0 a reward ad, otherwise a dialog ad).
 */
public class DramaUnlockMessage {
    public String dramaPosition;
    public String preloadAd;
    public int preloadTADV;
    public int preloadAdType;

    public DramaUnlockMessage(String dramaPosition) {
        this.dramaPosition = dramaPosition;
    }
}
