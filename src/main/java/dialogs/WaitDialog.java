package dialogs;

import android.content.Context;

/**
 * The waiting tip: a spinner with a short text, shown while a request runs and closed by
 * {@link TipDialog#dismiss()} when it ends.
 */
public class WaitDialog extends TipDialog {

    protected WaitDialog(Context context, CharSequence message) {
        super(context, message);
    }

    public static WaitDialog show(Context context, CharSequence message) {
        WaitDialog dialog = new WaitDialog(context, message);
        dialog.showAsCurrent();
        return dialog;
    }
}
