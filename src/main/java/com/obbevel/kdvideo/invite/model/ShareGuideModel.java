package com.obbevel.kdvideo.invite.model;

/**
 * The invite page's share guide: the invite button's text and tip, its action, and the reward
 * card.
 */
public class ShareGuideModel {
    public boolean enable;
    public String button_text;
    public String corner_text;
    public String action;
    public String card_title;
    public String redpacket;
    public String card_button;
}
