package com.obbevel.mygold.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that drops repeated taps: a click within MIN_CLICK_INTERVAL ms of the last one
 * this listener passed on is ignored, so a double tap opens a page or sends a request once.
 */
public abstract class SafeClickListener implements View.OnClickListener {
    public static final long MIN_CLICK_INTERVAL = 500L;

    public long lastClickTime = 0L;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0L && now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onSafeClick(v);
    }

    public abstract void onSafeClick(View v);
}
