package scroll;

/**
 * Told as an app bar collapses or expands: offsetVisible is true when it is fully expanded,
 * scrolledToEnd when it is fully collapsed.
 */
public interface OffsetCallback {
    void onOffsetState(boolean offsetVisible, boolean scrolledToEnd);
}
