/*
 * Plain data holder: a success flag, balance text, description, button label and action.
 */
package com.obbevel.kdvideo.invite.model;

public class InviteRewardModel {
    public boolean success;
    public String got_balance;
    public String desc;
    public String button;
    public String action;
}
