package id;

/**
 * Told today's step count each time it changes.
 */
public interface StepListener {
    void onStepChanged(int step);
}
