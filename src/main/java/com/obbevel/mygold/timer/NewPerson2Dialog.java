package com.obbevel.mygold.timer;

import android.app.Activity;

/**
 * The login prompt of login style "0": the full-screen new-user prompt (title, login button and
 * the agreement box that must be ticked before logging in).
 */
public class NewPerson2Dialog extends NewPerson6Dialog {

    public NewPerson2Dialog(Activity activity, String origin) {
        super(activity, origin);
    }
}
