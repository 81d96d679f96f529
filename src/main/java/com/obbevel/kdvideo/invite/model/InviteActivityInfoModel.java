package com.obbevel.kdvideo.invite.model;

import java.util.List;

/**
 * The invite page (/invite/info): the activity, the user's progress and rewards, the sharing
 * material and the page's cards.
 */
public class InviteActivityInfoModel {
    /** Invite activity id. */
    public int pid;
    public int status;
    public String status_desc;
    public String head_image;
    public String avatar;
    public String got_balance;
    public String friend_count;
    public boolean new_friend_notice;
    public String invite_code;
    public String hasCompleteTips;
    /** Seconds left. */
    public int left_time;
    public String rules;
    public String skills;
    public String skill_image;
    /** "text" or "qrcode". */
    public String share_method;
    public String share_text;
    public String share_img_bg;
    public String qrcode_url;
    public String withdraw_toast;
    public List<MarqueeModel> marqueeList;
    public ShareGuideModel shareGuideModel;
    public InviteDoubleCardModel inviteDoubleCardModel;
    public InviteWithdrawModel inviteWithdrawModel;
}
