package com.obbevel.mygold;

/**
 * Login switches read by the main screen.
 */
public final class LoginFlags {
    /** Whether the main screen logs in by itself when the user is not logged in. */
    public static Boolean autoLogin = Boolean.FALSE;

    private LoginFlags() {
    }
}
