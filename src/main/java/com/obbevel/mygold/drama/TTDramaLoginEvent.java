package com.obbevel.mygold.drama;

/** The drama SDK's own login finished; isLogin is true when it succeeded. */
public class TTDramaLoginEvent {
    public boolean isLogin;
}
