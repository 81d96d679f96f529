/*
 * Static fallback settings for overlays: centered gravity, with zero offsets and margins. Each
 * method takes the overlay but never reads it, so every overlay gets the same values.
 */
package app.overlay;

import android.view.Gravity;
import android.view.View;

/**
 * Default values of OverlayView.
 */
final public class OverlayDefaults<V extends View> {
    public static int defaultGravity(final OverlayView self) {
        return Gravity.CENTER;
    }

    public static int defaultXOffset(final OverlayView self) {
        return 0;
    }

    public static int defaultYOffset(final OverlayView self) {
        return 0;
    }

    public static float defaultVerticalMargin(final OverlayView self) {
        return 0F;
    }

    public static float defaultHorizontalMargin(final OverlayView self) {
        return 0F;
    }
}
