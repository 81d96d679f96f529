package com.obbevel.mygold.service;

/**
 * Per-ad-kind close settings from the app config: whether the close tip shows and its texts.
 */
public class AdCloseConfig {
    public boolean show;
    public String openTips;
    public String rewardTips;
    public String finishTips;
}
