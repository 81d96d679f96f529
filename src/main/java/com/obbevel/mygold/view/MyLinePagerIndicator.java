/*
 * Replaces the parent's line drawing with a path built from the line rectangle the parent computes
 * and drawn with the parent's paint, so each corner can take its own radius. New radii show from
 * the next draw.
 */
package com.obbevel.mygold.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

/**
 * Line indicator whose four corners can be rounded separately (for example only the top ones).
 */
public class MyLinePagerIndicator extends LinePagerIndicator {
    /**
     * Holds an x and a y radius per corner, in the order Path.addRoundRect expects. setCornerRadii
     * gives both the same value, so every corner is circular.
     */
    private final float[] radii = new float[8];
    private final Path path = new Path();

    public MyLinePagerIndicator(Context context) {
        super(context);
    }

    public void setCornerRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        radii[0] = radii[1] = topLeft;
        radii[2] = radii[3] = topRight;
        radii[4] = radii[5] = bottomRight;
        radii[6] = radii[7] = bottomLeft;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        path.addRoundRect(getLineRect(), radii, Path.Direction.CW);
        canvas.drawPath(path, getPaint());
    }
}
