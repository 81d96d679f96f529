package dialogs;

import android.content.Context;

/**
 * The loading tip that {@link LoadingHelper#show(Context, CharSequence)} puts up: a spinner with
 * a short text, closed by its dismiss() or {@link Loading#dismiss()}.
 */
public class LoadingDialog extends TipDialog {

    protected LoadingDialog(Context context, CharSequence message) {
        super(context, message);
    }
}
