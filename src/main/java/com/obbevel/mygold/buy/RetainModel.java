package com.obbevel.mygold.buy;

/**
 * The offer shown when leaving the VIP page.
 */
public class RetainModel {
    public String title;
    public String button;
    public String oldPrice;
    public String newPrice;
    public String reductionPrice;
    public int default_package_id;
    public String pay_method;
    public int countdown;
    public String dialog_cancel_text;
    public String action;
}
