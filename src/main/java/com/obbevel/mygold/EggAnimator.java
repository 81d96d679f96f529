/*
 * Adds a temporary label to the activity window's decor view at the anchor's window position,
 * animates it upward while fading, and removes it when the animation ends.
 */
package com.obbevel.mygold;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Shows "+amount" with the reward icon over the anchor (the egg) and lets it float up and fade.
 */
public class EggAnimator {
    public static void showReward(Activity activity, String amount, View anchor, int iconRes) {
        // A finishing activity or missing anchor shows nothing; no view is added, so there is
        // nothing to clean up.
        if (activity == null || activity.isFinishing() || anchor == null) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        TextView label = new TextView(activity);
        label.setText("+" + amount);
        label.setTextColor(Color.parseColor("#FF5A2B"));
        label.setTextSize(18);
        label.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Window coordinates serve as margins in the decor view, which spans the window, so the
        // label starts at the anchor's top-left corner.
        lp.leftMargin = location[0];
        lp.topMargin = location[1];
        decor.addView(label, lp);
        // Rises by the anchor's height plus 100 px over 1200 ms; a 60 px anchor, for example,
        // moves 160 px up. The end action removes the label so repeated rewards don't leave views
        // behind.
        label.animate().translationY(-anchor.getHeight() - 100).alpha(0f).setDuration(1200)
                .withEndAction(() -> decor.removeView(label)).start();
    }
}
