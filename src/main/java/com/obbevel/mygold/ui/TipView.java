/*
 * show adds the tip to the decor view hidden, waits for its first layout, then places it beside
 * the anchor and makes it visible. A delayed dismiss removes it again. The bubble is a rounded,
 * padded text view with white text.
 */
package com.obbevel.mygold.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A small bubble with a hint, laid over the activity next to an anchor view and removed after a
 * few seconds. side: 0 above the anchor, 1 below it, 2 to its left, 3 to its right.
 */
public class TipView extends AppCompatTextView {
    public final Activity activity;

    public TipView(Activity activity) {
        super(activity);
        this.activity = activity;
        setTextColor(Color.WHITE);
        setTextSize(12);
        // 6dp in pixels: the padding is 12dp horizontally and 6dp vertically, with 12dp corners.
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        setPadding(pad * 2, pad, pad * 2, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xE6FF5A2B);
        bg.setCornerRadius(pad * 2);
        setBackground(bg);
    }

    /** Shows message (HTML allowed) by the anchor for seconds seconds; null for no message. */
    public static TipView show(Activity activity, View anchor, String message, int side, int seconds) {
        // Returns null for a missing activity or anchor, an empty message or a finishing activity,
        // so callers must handle null.
        if (activity == null || anchor == null || TextUtils.isEmpty(message) || activity.isFinishing()) {
            return null;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        TipView tip = new TipView(activity);
        tip.setText(Html.fromHtml(message));
        // The tip stays hidden because its width and height are 0 until its first layout. The
        // posted placeBy runs after that layout, once the size is known.
        tip.setVisibility(View.INVISIBLE);
        decor.addView(tip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tip.post(() -> tip.placeBy(anchor, side));
        // The 1000L keeps the product a long. If the tip has already been removed, dismiss does
        // nothing.
        tip.postDelayed(tip::dismiss, seconds * 1000L);
        return tip;
    }

    private void placeBy(View anchor, int side) {
        int[] a = new int[2];
        // The decor view spans the whole window, so window coordinates can be used directly as the
        // tip's X and Y.
        anchor.getLocationInWindow(a);
        float x;
        float y;
        // Example for side 0: an anchor at (100, 500) sized 200×40 and a tip sized 120×30 give x =
        // 100 + 80/2 = 140 and y = 500 − 30 = 470.
        if (side == 0) {
            x = a[0] + (anchor.getWidth() - getWidth()) / 2f;
            y = a[1] - getHeight();
        } else if (side == 1) {
            x = a[0] + (anchor.getWidth() - getWidth()) / 2f;
            y = a[1] + anchor.getHeight();
        } else if (side == 2) {
            x = a[0] - getWidth();
            y = a[1] + (anchor.getHeight() - getHeight()) / 2f;
        } else {
            x = a[0] + anchor.getWidth();
            y = a[1] + (anchor.getHeight() - getHeight()) / 2f;
        }
        // Clamping to 0 keeps the tip from starting left of or above the window.
        setX(Math.max(0, x));
        setY(Math.max(0, y));
        setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
