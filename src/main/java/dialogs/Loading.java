package dialogs;

/**
 * Closes the loading tip that is up now.
 */
public class Loading {

    public static void dismiss() {
        TipDialog.dismiss();
    }
}
