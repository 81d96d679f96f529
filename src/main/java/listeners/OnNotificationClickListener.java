package listeners;

/**
 * A tap on a notification dialog.
 */
public interface OnNotificationClickListener {
    void onClick();
}
