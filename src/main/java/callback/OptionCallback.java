package callback;

/**
 * Told which option the user chose in a dialog: its text and the id of the view that chose it.
 */
public interface OptionCallback {
    void onOptionSelected(String text, int id);
}
