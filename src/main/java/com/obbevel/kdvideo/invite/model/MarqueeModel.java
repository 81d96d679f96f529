package com.obbevel.kdvideo.invite.model;

/**
 * One line of the invite marquee: an avatar and an HTML message.
 */
public class MarqueeModel {
    public String avatar;
    public String message;
}
