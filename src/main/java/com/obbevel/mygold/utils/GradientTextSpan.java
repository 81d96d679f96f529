/*
 * Draws the spanned run itself. getSize reports the run's width and the paint's font metrics, so
 * the line keeps the height that plain text would give it. draw then paints the same characters
 * with a horizontal gradient that spans exactly that measured width.
 */
package com.obbevel.mygold.utils;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.style.ReplacementSpan;

/**
 * Draws the spanned text with a left-to-right color gradient, from startColor at the first
 * character to endColor at the last. The text keeps the TextView's size and typeface.
 */
public class GradientTextSpan extends ReplacementSpan {

    private final int startColor;
    private final int endColor;

    public GradientTextSpan(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // The span sets the line's metrics through fm. Copying the paint's own values stops the
        // replaced run from changing the line height.
        if (fm != null) {
            Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
            fm.top = metrics.top;
            fm.ascent = metrics.ascent;
            fm.descent = metrics.descent;
            fm.bottom = metrics.bottom;
            fm.leading = metrics.leading;
        }
        // The float width is rounded to whole pixels, so a width of 37.6 reserves 38.
        return Math.round(paint.measureText(text, start, end));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        float width = paint.measureText(text, start, end);
        Shader oldShader = paint.getShader();
        // The gradient runs from x to x + width, so startColor lands on the first character and
        // endColor on the last.
        paint.setShader(new LinearGradient(x, 0, x + width, 0, startColor, endColor, Shader.TileMode.CLAMP));
        canvas.drawText(text, start, end, x, y, paint);
        // The paint is shared with the rest of the layout, so the old shader is put back to keep
        // later text from drawing with this gradient.
        paint.setShader(oldShader);
    }
}
