package com.obbevel.mygold.buy;

/**
 * One date on the renewal timeline.
 */
public class RenewTimeNodeModel {
    public String date;
    public String desc;
}
