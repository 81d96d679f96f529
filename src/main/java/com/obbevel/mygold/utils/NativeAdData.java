package com.obbevel.mygold.utils;

import android.view.View;

/**
 * A loaded native ad: the view to add to an ad container.
 */
public class NativeAdData {
    public View view;

    public NativeAdData(View view) {
        this.view = view;
    }
}
