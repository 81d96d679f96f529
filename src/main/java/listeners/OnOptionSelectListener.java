package listeners;

/**
 * A choice in a menu of options: the option's text and its position.
 */
public interface OnOptionSelectListener {
    void onSelect(String text, int index);

    default void onOptionSelected(String text, int index) {
        onSelect(text, index);
    }
}
