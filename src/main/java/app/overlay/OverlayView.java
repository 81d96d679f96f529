/*
 * Describes an overlay by where it sits, through gravity, offsets and margins, and by how it
 * builds its view of type V from a Context.
 */
package app.overlay;

import android.content.Context;
import android.view.View;

public interface OverlayView<V extends  View> {
    int getGravity();

    int getXOffset();

    int getYOffset();

    float getVerticalMargin();

    float getHorizontalMargin();

    V createView(Context context);
}
