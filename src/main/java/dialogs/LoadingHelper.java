package dialogs;

import android.content.Context;

/**
 * Puts up the loading tip while a request runs.
 */
public class LoadingHelper {

    public static LoadingDialog show(Context context, CharSequence message) {
        LoadingDialog dialog = new LoadingDialog(context, message);
        dialog.showAsCurrent();
        return dialog;
    }
}
