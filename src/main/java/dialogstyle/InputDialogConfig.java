package dialogstyle;

/**
 * Settings of an input dialog's text field: the longest text it takes (0 for no limit) and whether
 * the dialog may be closed by back or an outside tap.
 */
public class InputDialogConfig {
    private int maxLength;
    private boolean cancelable = true;

    public InputDialogConfig setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        return this;
    }

    public InputDialogConfig setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public boolean isCancelable() {
        return cancelable;
    }
}
