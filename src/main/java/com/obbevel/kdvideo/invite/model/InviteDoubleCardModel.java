package com.obbevel.kdvideo.invite.model;

/**
 * The double-reward card of the invite page.
 */
public class InviteDoubleCardModel {
    public boolean show;
    public String pre_head_image;
    public String pre_status_desc;
    public int reward_base;
    public int times;
}
