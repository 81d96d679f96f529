/*
 * A rounded pill built in code. A centred label fills it, and a small ad tag sits at the top-right
 * corner, hidden until setAdVideoVisibility shows it. setState recolours the shared background
 * drawable and the label's text, so one view can move through neutral, right and wrong.
 */
package com.obbevel.kdvideo.answer.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * One answer button of a quiz video. State 0 is neutral, 1 right (green), 2 wrong (red). The ad
 * mark tells that choosing this answer plays an ad video.
 */
public class AnswerItemView extends FrameLayout {
    private final TextView textView;
    private final TextView adMark;
    /**
     * Kept as a field so setState recolours this same drawable instead of making a new one.
     */
    private final GradientDrawable background = new GradientDrawable();

    public AnswerItemView(Context context) {
        this(context, null);
    }

    public AnswerItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // 22 dp corner radius, which is 44 px at density 2.0.
        background.setCornerRadius(22 * density);
        setBackground(background);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(16);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        adMark = new TextView(context);
        adMark.setText("广告");
        adMark.setTextSize(10);
        adMark.setTextColor(Color.WHITE);
        adMark.setVisibility(GONE);
        // Added after the label so the ad tag draws on top of it.
        addView(adMark, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
        // Starts neutral, the same look as setState(0).
        setState(0);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    /**
     * Any state other than 1 or 2 falls back to neutral.
     */
    public void setState(int state) {
        if (state == 1) {
            background.setColor(Color.parseColor("#2DBE60"));
            textView.setTextColor(Color.WHITE);
        } else if (state == 2) {
            background.setColor(Color.parseColor("#F04B4B"));
            textView.setTextColor(Color.WHITE);
        } else {
            background.setColor(Color.WHITE);
            textView.setTextColor(Color.parseColor("#333333"));
        }
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE; the tag starts as GONE.
     */
    public void setAdVideoVisibility(int visibility) {
        adMark.setVisibility(visibility);
    }
}
