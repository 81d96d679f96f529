/*
 * Shape text view that can run a breathing animation on itself. The AnimatorSet is built on the
 * first startBreath call and reused on every later call.
 */
package com.obbevel.kdvideo.my;

import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.obbevel.mygold.view.baseView.ShapeTextView;

import helpers.AnimatorUtils;

public class MyBreathView extends ShapeTextView {

    public AnimatorSet breathAnimator;

    public MyBreathView(Context context) {
        this(context, null);
    }

    public MyBreathView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyBreathView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startBreath(){
        // Created only once; later calls restart the same set instead of building new animators.
        if (breathAnimator == null){
            breathAnimator = AnimatorUtils.createBreathAnimator(this);
        }
        breathAnimator.start();
    }
}
