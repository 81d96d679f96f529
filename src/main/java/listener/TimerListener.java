package listener;

/**
 * What a timer view tells its owner: a finished round, a tap, a stop, and the pause when the
 * current content's time is used up.
 */
public interface TimerListener {
    void onRoundComplete();

    /** The user tapped the timer. */
    void onTimerStart();

    void onTimerPause();

    default void onTimerStop() {
    }

    /** The user tapped the timer; by default the same as onTimerStart. */
    default void onTimerClick() {
        onTimerStart();
    }
}
