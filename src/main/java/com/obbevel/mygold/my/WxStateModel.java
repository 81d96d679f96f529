package com.obbevel.mygold.my;

/**
 * The state a WeChat auth request carries as JSON and gets back in the answer. changeWx set means
 * the code rebinds the account's WeChat instead of logging in; from names where the request came
 * from.
 */
public class WxStateModel {
    public String from;
    public boolean changeWx;

    public WxStateModel(String from, boolean changeWx) {
        this.from = from;
        this.changeWx = changeWx;
    }
}
