package com.obbevel.kdvideo.invite.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One row of the income breakdown: a reward from an invited friend (type 1), or the "invite
 * more" row (type 0) added when the breakdown is not complete.
 */
public class IncomeBreakdownModel implements MultiItemEntity {
    public String inviteUserHeadUrl;
    public String inviteName;
    public String inviteTime;
    public String inviteReward;
    private transient boolean reward;

    /** A reward row, as the server's rows are read. */
    public IncomeBreakdownModel() {
        this(true);
    }

    public IncomeBreakdownModel(boolean reward) {
        this.reward = reward;
    }

    @Override
    public int getItemType() {
        return reward ? 1 : 0;
    }
}
