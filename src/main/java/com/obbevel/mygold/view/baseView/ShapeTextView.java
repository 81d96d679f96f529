/*
 * Each view owns one ShapeHelper, built with the view right after the AppCompatTextView
 * constructor returns and reached only through getHelper. The constructors just forward to their
 * super constructors.
 */
package com.obbevel.mygold.view.baseView;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import shape.ShapeHelper;

/**
 * A TextView whose background (fill colours and corners) is drawn by a ShapeHelper.
 */
public class ShapeTextView extends AppCompatTextView {

    private final ShapeHelper helper = new ShapeHelper(this);

    public ShapeTextView(Context context) {
        super(context);
    }

    public ShapeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShapeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ShapeHelper getHelper() {
        return helper;
    }
}
