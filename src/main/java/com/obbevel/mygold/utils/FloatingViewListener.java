package com.obbevel.mygold.utils;

/**
 * Told by FloatingViewDragListener what happens to the floating view it moves: press, release,
 * a debounced click, a drag, and the end of the snap-to-edge animation.
 */
public interface FloatingViewListener {
    void onDown();

    void onUp();

    void onClick();

    void onMove();

    void onSnapComplete();
}
