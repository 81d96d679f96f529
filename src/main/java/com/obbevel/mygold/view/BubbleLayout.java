/*
 * The bubble is rebuilt on every draw from the view's current size. The constructor adds the
 * arrow's height to the top padding so children start below the arrow strip. onDraw fills the
 * rounded box under that strip plus a triangle rising into it, and setBubbleColor changes the one
 * paint and asks for a redraw. Until a colour is set the paint is transparent, so the bubble draws
 * nothing.
 */
package com.obbevel.mygold.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A container drawn as a speech bubble: a rounded box with a small arrow at the top left,
 * filled with the bubble colour. Its children sit below the arrow.
 */
public class BubbleLayout extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF box = new RectF();
    private final float arrowSize;
    private final float radius;

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Arrow height and corner radius are both 6 dp, which is 18 px each at density 3.
        float density = getResources().getDisplayMetrics().density;
        arrowSize = 6 * density;
        radius = 6 * density;
        paint.setColor(Color.TRANSPARENT);
        // A ViewGroup without a background skips onDraw by default, so drawing has to be turned
        // back on here.
        setWillNotDraw(false);
        setPadding(getPaddingLeft(), getPaddingTop() + (int) arrowSize, getPaddingRight(), getPaddingBottom());
    }

    public void setBubbleColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        box.set(0, arrowSize, getWidth(), getHeight());
        path.reset();
        path.addRoundRect(box, radius, radius, Path.Direction.CW);
        // The tip sits four arrow sizes from the left edge. With 18 px that is x = 72, and the
        // base runs from 54 to 90 along the box's top.
        float arrowX = 4 * arrowSize;
        path.moveTo(arrowX - arrowSize, arrowSize);
        path.lineTo(arrowX, 0);
        path.lineTo(arrowX + arrowSize, arrowSize);
        path.close();
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
