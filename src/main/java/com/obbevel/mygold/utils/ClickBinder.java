package com.obbevel.mygold.utils;

import android.view.View;

/**
 * Sets one click listener on several views, as pages do with viewClick(...). Null views and a
 * null array are skipped.
 */
public class ClickBinder {

    public static void bind(View.OnClickListener listener, View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    public static void bindClicks(View.OnClickListener listener, View... views) {
        bind(listener, views);
    }

    public static void bindClick(View.OnClickListener listener, View... views) {
        bind(listener, views);
    }
}
