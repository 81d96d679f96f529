package com.obbevel.mygold.buy;

/**
 * The result of an order. from names the page that placed it; the dialog fields are the texts
 * of the result dialog and its button's action.
 */
public class OrderStateEvent {
    public boolean success;
    public String from;
    public String dialogTitle;
    public String dialogDesc;
    public String dialogButton;
    public String dialogButtonAction;

    public OrderStateEvent() {
    }

    public OrderStateEvent(boolean success, String from) {
        this.success = success;
        this.from = from;
    }
}
