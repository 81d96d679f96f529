package com.obbevel.kdvideo.invite.model;

/**
 * The invite page's withdraw dialog texts.
 */
public class InviteWithdrawModel {
    public String desc;
    public String button;
    public String bottomTips;
}
