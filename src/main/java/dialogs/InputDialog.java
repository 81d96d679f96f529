/*
 * Extends the message dialog by adding an EditText through addContent and by replacing the OK tap
 * so it reads the field's text. setInputConfig must be called before the view is built, since
 * addContent reads its length limit then.
 */
package dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import dialoginterfaces.InputConfirmListener;
import dialogstyle.InputDialogConfig;

/**
 * A message dialog with a text field under the message. The OK button hands the typed text to
 * the confirm listener; the dialog stays open when the listener returns true.
 */
public class InputDialog extends DialogHelper {
    private InputDialogConfig inputConfig;
    private InputConfirmListener confirmListener;
    private EditText input;

    protected InputDialog(Context context, CharSequence title, CharSequence message, CharSequence okText, CharSequence cancelText) {
        super(context, title, message, okText, cancelText);
    }

    public static InputDialog showInput(Context context, CharSequence title, CharSequence message, CharSequence okText, CharSequence cancelText) {
        return show(new InputDialog(context, title, message, okText, cancelText));
    }

    public InputDialog setInputConfig(InputDialogConfig config) {
        this.inputConfig = config;
        if (config != null) {
            // The config's cancelable always overwrites the dialog's, default true included, so
            // passing a new InputDialogConfig() undoes a false set earlier through a DialogConfig.
            this.cancelable = config.isCancelable();
        }
        return this;
    }

    public InputDialog setConfirmListener(InputConfirmListener listener) {
        this.confirmListener = listener;
        return this;
    }

    @Override
    protected void addContent(Context context, LinearLayout card) {
        input = new EditText(context);
        input.setSingleLine(true);
        input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.rgb(0xF4, 0xF4, 0xF4));
        bg.setCornerRadius(dp(context, 6));
        input.setBackground(bg);
        int pad = dp(context, 10);
        input.setPadding(pad, pad, pad, pad);
        // Only a positive length adds a filter: setMaxLength(20) caps the text at 20 characters,
        // while 0 or a negative value leaves it unlimited. This replaces any filters the field
        // had.
        if (inputConfig != null && inputConfig.getMaxLength() > 0) {
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(inputConfig.getMaxLength())});
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(context, 12);
        card.addView(input, lp);
        input.requestFocus();
    }

    @Override
    protected void onOkClick(View v) {
        // input is null only if the view was never built, in which case the listener receives an
        // empty string rather than null.
        String text = input == null ? "" : input.getText().toString();
        if (confirmListener == null || !confirmListener.onInputConfirm(this, v, text)) {
            doDismiss();
        }
    }
}
