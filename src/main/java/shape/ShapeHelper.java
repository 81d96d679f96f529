package shape;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Builds a shape view's background: fill (one colour, or a left-to-right gradient of several) and
 * corners. Setters only record; apply() sets the background on the view.
 */
public class ShapeHelper {

    private final View view;
    private int[] fillColors = {0};
    private float[] radii;
    private float radius;

    public ShapeHelper(View view) {
        this.view = view;
    }

    /** A fill colour as a colour value. */
    public ShapeHelper setSolidColor(int color) {
        fillColors = new int[]{color};
        return this;
    }

    /** A fill colour as a colour resource. */
    public ShapeHelper setSolidColorRes(int colorRes) {
        return setSolidColor(ContextCompat.getColor(view.getContext(), colorRes));
    }

    /** A fill colour as a colour resource. */
    public ShapeHelper backgroundColor(int colorRes) {
        return setSolidColorRes(colorRes);
    }

    /** The fill from colour resources: one gives a plain fill, several a gradient. */
    public ShapeHelper setFillColors(int... colorRes) {
        int[] colors = new int[colorRes.length];
        for (int i = 0; i < colorRes.length; i++) {
            colors[i] = ContextCompat.getColor(view.getContext(), colorRes[i]);
        }
        fillColors = colors.length == 0 ? new int[]{0} : colors;
        return this;
    }

    /** The same radius (px) on every corner. */
    public ShapeHelper setCornerRadius(float radius) {
        this.radius = radius;
        this.radii = null;
        return this;
    }

    /** Each corner's radius (px): top left, top right, bottom left, bottom right. */
    public ShapeHelper setCornerRadii(float topLeft, float topRight, float bottomLeft, float bottomRight) {
        this.radii = new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft};
        return this;
    }

    /** Sets the background built from the settings so far. */
    public void apply() {
        GradientDrawable drawable = new GradientDrawable();
        if (fillColors.length == 1) {
            drawable.setColor(fillColors[0]);
        } else {
            drawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            drawable.setColors(fillColors);
        }
        if (radii != null) {
            drawable.setCornerRadii(radii);
        } else {
            drawable.setCornerRadius(radius);
        }
        view.setBackground(drawable);
    }
}
