package dialogevents;

/**
 * Told when a dialog comes up and when it goes away.
 */
public interface DialogListener {
    void onShow();

    void onDismiss();
}
