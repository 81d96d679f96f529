package com.obbevel.mygold.utils;

import android.view.View;

public class ClickUtils {
    /** Sets one click listener on each of the views; null views are skipped. */
    public static void setOnClickListeners(View.OnClickListener listener, View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }
}
