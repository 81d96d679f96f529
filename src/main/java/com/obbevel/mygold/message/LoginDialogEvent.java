package com.obbevel.mygold.message;

/** The login dialog changed state; dismiss is true when it was closed. */
public class LoginDialogEvent {
    public final boolean dismiss;

    public LoginDialogEvent(boolean dismiss) {
        this.dismiss = dismiss;
    }
}
