/*
 * Draws a reached bar, then the percentage text right where that bar ends, then the unreached bar
 * after the text. The text width is kept out of the bar length so that at full progress the text
 * ends at the right padding. setMax and setProgress store values and redraw.
 */
package com.obbevel.mygold.update;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal progress bar with the percentage drawn at the end of the reached part.
 */
public class NumberProgressBar extends View {

    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int max = 100;
    private int progress;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        reachedPaint.setColor(Color.parseColor("#FFFF5A4E"));
        unreachedPaint.setColor(Color.parseColor("#FFEEEEEE"));
        textPaint.setColor(Color.parseColor("#FFFF5A4E"));
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setMax(int max) {
        // A max of zero or below is ignored, which keeps the divisions in onDraw away from zero.
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    public void setProgress(int progress) {
        // Progress is clamped into [0, max], for example 150 with max 100 becomes 100.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // An integer percentage rounded down: 1 of 3 shows "33%".
        String text = (progress * 100 / max) + "%";
        float textWidth = textPaint.measureText(text);
        // The width left for the bar once the padding and the text are taken out.
        float available = getWidth() - getPaddingLeft() - getPaddingRight() - textWidth;
        float centerY = getHeight() / 2f;
        // The bar is at most 4dp thick, and thinner on a view shorter than 16dp.
        float barHalf = Math.min(getHeight() / 4f, 2 * getResources().getDisplayMetrics().density);
        float left = getPaddingLeft();
        // Example: width 300, no padding and text 30px wide give 270 available, so progress 50 of
        // 100 ends at 135.
        float reachedEnd = left + available * progress / max;
        if (progress > 0) {
            canvas.drawRect(left, centerY - barHalf, reachedEnd, centerY + barHalf, reachedPaint);
        }
        // Shifts the baseline so the text is centered vertically on centerY.
        float textY = centerY - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, reachedEnd, textY, textPaint);
        float unreachedStart = reachedEnd + textWidth;
        // The unreached part is drawn only if there is room after the text. At 100% it would start
        // exactly at the right edge, so it is skipped.
        if (unreachedStart < getWidth() - getPaddingRight()) {
            canvas.drawRect(unreachedStart, centerY - barHalf, getWidth() - getPaddingRight(), centerY + barHalf, unreachedPaint);
        }
    }
}
