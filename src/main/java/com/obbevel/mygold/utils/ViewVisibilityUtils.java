package com.obbevel.mygold.utils;

import android.graphics.Rect;
import android.view.View;

/**
 * How much of a view is on screen, as a whole percent 0..100, for exposure reports. A null view,
 * a view not shown or not attached, and a view of zero size count as 0.
 */
public class ViewVisibilityUtils {

    /** Visible area over the view's area. */
    public static int getVisiblePercent(View view) {
        if (!canMeasure(view)) {
            return 0;
        }
        Rect rect = new Rect();
        if (!view.getLocalVisibleRect(rect)) {
            return 0;
        }
        long visibleArea = (long) rect.width() * rect.height();
        long totalArea = (long) view.getWidth() * view.getHeight();
        return (int) (visibleArea * 100L / totalArea);
    }

    public static int getVisibleAreaPercent(View view) {
        return getVisiblePercent(view);
    }

    public static int getFullVisiblePercent(View view) {
        return getVisiblePercent(view);
    }

    /** Visible height over the view's height. */
    public static int getVisibleHeightPercent(View view) {
        if (!canMeasure(view)) {
            return 0;
        }
        Rect rect = new Rect();
        if (!view.getLocalVisibleRect(rect)) {
            return 0;
        }
        return rect.height() * 100 / view.getHeight();
    }

    public static boolean canMeasure(View view) {
        return view != null && view.isShown() && view.getWidth() > 0 && view.getHeight() > 0;
    }
}
