package spans;

import android.graphics.Typeface;

/**
 * Weight of a piece of {@link MessageBuilder} text.
 */
public enum FontStyle {
    BOLD(Typeface.BOLD);

    final int typefaceStyle;

    FontStyle(int typefaceStyle) {
        this.typefaceStyle = typefaceStyle;
    }
}
