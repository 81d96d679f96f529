package com.obbevel.mygold;

import android.app.Activity;
import android.view.View;

import fly.FlyAnimationHelper;

/** Flies "+energy" from the middle of the screen to the target view (the level box). */
public class EnergyFlyHelper {
    public static void fly(Activity activity, String energy, View target, int iconRes) {
        if (target == null) {
            return;
        }
        int[] location = new int[2];
        target.getLocationInWindow(location);
        location[0] += target.getWidth() / 2;
        location[1] += target.getHeight() / 2;
        FlyAnimationHelper.getInstance().play(activity, energy, "", location, null, null, null, null);
    }
}
