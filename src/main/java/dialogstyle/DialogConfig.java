package dialogstyle;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Text style of one part of a message dialog (title, message or a button): size, colour, weight
 * and gravity. Settings left unset keep the dialog's own look. setCancelable(false) also makes
 * the dialog it is given to impossible to close by back or an outside tap.
 */
public class DialogConfig {
    private float fontSize = -1;
    private Integer fontColor;
    private Boolean bold;
    private Integer gravity;
    private Boolean cancelable;

    /** Size in sp. */
    public DialogConfig setFontSize(float fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    /** A colour value, not a resource id. */
    public DialogConfig setFontColor(int color) {
        this.fontColor = color;
        return this;
    }

    public DialogConfig setBold(boolean bold) {
        this.bold = bold;
        return this;
    }

    public DialogConfig setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public DialogConfig setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /** The cancelable setting, or null when it was not set. */
    public Boolean getCancelable() {
        return cancelable;
    }

    /** Applies the settings that were set to the view. */
    public void apply(TextView view) {
        if (fontSize > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        }
        if (fontColor != null) {
            view.setTextColor(fontColor);
        }
        if (bold != null) {
            view.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
        if (gravity != null) {
            view.setGravity(gravity);
        }
    }
}
