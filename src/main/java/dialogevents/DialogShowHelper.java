package dialogevents;

import android.util.Log;

/**
 * Called from a dialog's {@link DialogListener#onShow()}: notes in the log which dialog came up.
 */
public class DialogShowHelper {
    private static final String TAG = "DialogShowHelper";

    public static void onDialogShow(DialogListener listener) {
        Log.d(TAG, "onDialogShow: " + (listener == null ? "null" : listener.getClass().getName()));
    }
}
