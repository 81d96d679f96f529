package com.obbevel.mygold.ui;

import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import helpers.AnimatorUtils;

/**
 * A call-to-action text button that can swell and shrink gently, like breathing: startBreathe
 * starts it, stopBreathe stops it and restores the size; leaving the window stops it too.
 */
public class BreatheTextView extends AppCompatTextView {

    private AnimatorSet breathAnimator;

    public BreatheTextView(Context context) {
        super(context);
    }

    public BreatheTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BreatheTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startBreathe() {
        if (breathAnimator == null) {
            breathAnimator = AnimatorUtils.createBreathAnimator(this);
        }
        if (!breathAnimator.isStarted()) {
            breathAnimator.start();
        }
    }

    public void stopBreathe() {
        if (breathAnimator != null) {
            breathAnimator.cancel();
        }
        setScaleX(1f);
        setScaleY(1f);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopBreathe();
        super.onDetachedFromWindow();
    }
}
