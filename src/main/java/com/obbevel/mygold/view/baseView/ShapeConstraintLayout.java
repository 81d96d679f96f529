/*
 * One ShapeHelper per view, built with this view as soon as the ConstraintLayout constructor
 * returns. Callers reach it through getHelper to configure it. Each constructor only forwards to
 * its super constructor.
 */
package com.obbevel.mygold.view.baseView;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import shape.ShapeHelper;

/**
 * A ConstraintLayout whose background (fill colours and corners) is drawn by a ShapeHelper.
 */
public class ShapeConstraintLayout extends ConstraintLayout {

    private final ShapeHelper helper = new ShapeHelper(this);

    public ShapeConstraintLayout(Context context) {
        super(context);
    }

    public ShapeConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShapeConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ShapeHelper getHelper() {
        return helper;
    }
}
