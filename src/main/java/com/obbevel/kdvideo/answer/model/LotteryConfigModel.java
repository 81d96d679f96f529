package com.obbevel.kdvideo.answer.model;

/**
 * The answer of one lottery draw (/tasks/lottery). success says a prize was drawn; message is
 * the text shown for it (or why no draw happened); rewardAd, when set, is the reward ad code to
 * preload. need and type are not sent by the server: the app copies the draw's request into them.
 */
public class LotteryConfigModel {
    public boolean success;
    public String message;
    public String rewardAd;
    public String need;
    public String type;
}
