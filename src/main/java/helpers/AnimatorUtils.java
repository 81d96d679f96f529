package helpers;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

/**
 * Ready-made view animators. Each returns an animator that is not started yet; the caller starts
 * and cancels it.
 */
public class AnimatorUtils {

    /** A button that keeps swelling a little and back, to draw the eye. */
    public static AnimatorSet pulse(View view) {
        return repeatingScale(view, 1.1f, 800L);
    }

    /** A slow, gentle swell and back that never stops, like breathing. */
    public static AnimatorSet createBreathAnimator(View view) {
        return repeatingScale(view, 1.06f, 1500L);
    }

    /** A light-ray image that keeps turning round. */
    public static ObjectAnimator light(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ROTATION, 0f, 360f);
        animator.setDuration(6000L);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        return animator;
    }

    public static ObjectAnimator createAlphaAnimator(View view, long duration, float from, float to) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, from, to);
        animator.setDuration(duration);
        return animator;
    }

    public static ObjectAnimator alpha(View view, long duration, float from, float to) {
        return createAlphaAnimator(view, duration, from, to);
    }

    /** Grows the view from nothing past its size and back, like popping up. */
    public static AnimatorSet createPopAnimator(View view, long duration) {
        AnimatorSet set = scale(view, duration, 0f, 1f);
        set.setInterpolator(new OvershootInterpolator());
        return set;
    }

    public static AnimatorSet scaleIn(View view, long duration) {
        AnimatorSet set = scale(view, duration, 0f, 1f);
        set.setInterpolator(new OvershootInterpolator());
        return set;
    }

    public static AnimatorSet scaleOut(View view, long duration) {
        AnimatorSet set = scale(view, duration, 1f, 0f);
        set.setInterpolator(new AccelerateInterpolator());
        return set;
    }

    public static Animator createScaleAnimator(View view, float from, float to, long duration) {
        return scale(view, duration, from, to);
    }

    /** Moves the view by (x, y) from where it is laid out. */
    public static AnimatorSet createTranslateAnimator(View view, long duration, float x, float y) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0f, x),
                ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0f, y));
        set.setDuration(duration);
        return set;
    }

    /**
     * Moves the view up and down through the given vertical offsets, repeated as asked (for
     * example a hint that keeps bouncing).
     */
    public static ObjectAnimator createTranslateAnimator(View view, int repeatMode, int repeatCount, long duration, float... values) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, values);
        animator.setDuration(duration);
        animator.setRepeatMode(repeatMode);
        animator.setRepeatCount(repeatCount);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        return animator;
    }

    private static AnimatorSet scale(View view, long duration, float from, float to) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, from, to),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, from, to));
        set.setDuration(duration);
        return set;
    }

    private static AnimatorSet repeatingScale(View view, float peak, long duration) {
        ObjectAnimator x = ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, peak, 1f);
        ObjectAnimator y = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, peak, 1f);
        for (ObjectAnimator a : new ObjectAnimator[]{x, y}) {
            a.setRepeatCount(ValueAnimator.INFINITE);
            a.setRepeatMode(ValueAnimator.RESTART);
            a.setDuration(duration);
            a.setInterpolator(new AccelerateDecelerateInterpolator());
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(x, y);
        return set;
    }
}
