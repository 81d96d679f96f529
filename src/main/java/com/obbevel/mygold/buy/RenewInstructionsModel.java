package com.obbevel.mygold.buy;

import java.util.List;

/**
 * The renewal explanation sheet: title, button, tips, agreement link and the renewal dates.
 */
public class RenewInstructionsModel {
    public String title;
    public String button;
    public String tips;
    public String agreement_url;
    public List<RenewTimeNodeModel> items;
}
