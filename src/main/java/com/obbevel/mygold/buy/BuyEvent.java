package com.obbevel.mygold.buy;

/** A purchase step came back from outside the app; action "signSuccess" is a signed contract. */
public class BuyEvent {
    public String action;
}
