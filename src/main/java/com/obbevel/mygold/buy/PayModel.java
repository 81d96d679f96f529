package com.obbevel.mygold.buy;

/**
 * A purchase request passed as JSON in the "buy" action: pay mode, package and the page it
 * came from.
 */
public class PayModel {
    public String pay_mode;
    public int package_id;
    public String from;

    public PayModel(String pay_mode, int package_id, String from) {
        this.pay_mode = pay_mode;
        this.package_id = package_id;
        this.from = from;
    }
}
