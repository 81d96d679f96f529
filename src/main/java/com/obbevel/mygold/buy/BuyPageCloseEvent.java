package com.obbevel.mygold.buy;

/** The VIP purchase page was cancelled or closed. */
public class BuyPageCloseEvent {
    public final boolean closed;

    public BuyPageCloseEvent(boolean closed) {
        this.closed = closed;
    }
}
