// Stand-in for the ByteDance short-video SDK (com.bytedance.sdk.dp): options of the draw widget.
package com.bytedance.sdk.dp;

import android.view.View;

/**
 * Options of the draw widget. Each chained setter stores one value and returns this, and showGuide
 * starts as true.
 */
public class DPWidgetDrawParams {
    public boolean hideClose;
    public View.OnClickListener closeListener;
    public boolean showGuide = true;
    public int titleTopMargin;
    public IDPDrawListener listener;
    public IDPAdListener adListener;

    public static DPWidgetDrawParams obtain() {
        return new DPWidgetDrawParams();
    }

    public DPWidgetDrawParams hideClose(boolean hide, View.OnClickListener listener) {
        hideClose = hide;
        closeListener = listener;
        return this;
    }

    public DPWidgetDrawParams showGuide(boolean show) {
        showGuide = show;
        return this;
    }

    public DPWidgetDrawParams titleTopMargin(int margin) {
        titleTopMargin = margin;
        return this;
    }

    public DPWidgetDrawParams listener(IDPDrawListener listener) {
        this.listener = listener;
        return this;
    }

    public DPWidgetDrawParams adListener(IDPAdListener listener) {
        this.adListener = listener;
        return this;
    }
}
