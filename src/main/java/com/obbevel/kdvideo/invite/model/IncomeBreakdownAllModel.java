package com.obbevel.kdvideo.invite.model;

import java.util.List;

/**
 * The invite income breakdown and whether it is complete.
 */
public class IncomeBreakdownAllModel {
    public List<IncomeBreakdownModel> modelList;
    public boolean completed;
}
