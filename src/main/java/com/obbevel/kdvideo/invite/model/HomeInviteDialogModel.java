package com.obbevel.kdvideo.invite.model;

import java.util.List;

/**
 * The home invite popup: its activity id, animation, action and marquee lines.
 */
public class HomeInviteDialogModel {
    public int pid;
    public String image;
    public String action;
    public List<MarqueeModel> marqueeModels;
}
