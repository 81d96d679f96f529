package com.obbevel.mygold.ui;

import android.view.KeyEvent;

/**
 * A fragment that gets the host activity's key presses first; returning true consumes the key.
 */
public interface KeyDownHandler {

    boolean onKeyDown(int keyCode, KeyEvent event);
}
