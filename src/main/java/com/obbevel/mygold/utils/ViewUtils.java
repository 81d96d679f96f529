package com.obbevel.mygold.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

/**
 * Small view helpers: sizes, margins and paddings in pixels, status bar spacers, status bar modes
 * and a synthetic tap. Every helper that takes a view does nothing for null.
 */
public class ViewUtils {

    public static int getStatusBarHeight(Context context) {
        return StatusBarUtils.getStatusBarHeightCompat(context);
    }

    public static int getScreenHeight(Context context) {
        return DisplayUtils.getScreenHeight(context);
    }

    /** Sets width and height in px; a negative value is a LayoutParams constant (-1 match, -2 wrap). */
    public static void setSize(View view, int width, int height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, height);
        } else {
            lp.width = width;
            lp.height = height;
        }
        view.setLayoutParams(lp);
    }

    public static void setViewSize(View view, int width, int height) {
        setSize(view, width, height);
    }

    public static void setCardSize(CardView cardView, int width, int height) {
        setSize(cardView, width, height);
    }

    public static void setWidth(View view, int width) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            lp.width = width;
        }
        view.setLayoutParams(lp);
    }

    public static void setLayoutWidth(View view, int width) {
        setWidth(view, width);
    }

    public static void setHeight(View view, int height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            lp.height = height;
        }
        view.setLayoutParams(lp);
    }

    /** Margins apply only when the view's layout params are margin params. */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.setMargins(left, top, right, bottom);
        view.setLayoutParams(lp);
    }

    public static void setTopMargin(View view, int top) {
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.topMargin = top;
        view.setLayoutParams(lp);
    }

    public static void setMarginTop(View view, int top) {
        setTopMargin(view, top);
    }

    public static void setBottomMargin(View view, int bottom) {
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.bottomMargin = bottom;
        view.setLayoutParams(lp);
    }

    public static void setPadding(View view, int left, int top, int right, int bottom) {
        if (view == null) {
            return;
        }
        view.setPadding(left, top, right, bottom);
    }

    public static void setPaddingBottom(View view, int bottom) {
        if (view == null) {
            return;
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bottom);
    }

    /** Gives a status bar placeholder view the height of the status bar. */
    public static void fitStatusBar(View statusBarView) {
        if (statusBarView == null) {
            return;
        }
        setHeight(statusBarView, getStatusBarHeight(statusBarView.getContext()));
    }

    public static void fitStatusBarHeight(View statusBarView) {
        fitStatusBar(statusBarView);
    }

    public static void applyStatusBarHeight(View statusBarView) {
        fitStatusBar(statusBarView);
    }

    public static void adjustStatusBar(View statusBarView) {
        fitStatusBar(statusBarView);
    }

    /** Pushes the view's content below the status bar by setting its top padding to the bar height. */
    public static void applyStatusBarPadding(View view) {
        if (view == null) {
            return;
        }
        view.setPadding(view.getPaddingLeft(), getStatusBarHeight(view.getContext()),
                view.getPaddingRight(), view.getPaddingBottom());
    }

    public static void adjustStatusBarPadding(View view) {
        applyStatusBarPadding(view);
    }

    public static void setupHeader(View header) {
        applyStatusBarPadding(header);
    }

    public static void setupTitleBar(View titleBar) {
        applyStatusBarPadding(titleBar);
    }

    /** Rounds the view's background to radius px when it is a shape drawable; other backgrounds stay. */
    public static void setBackgroundDrawable(View view, int radius) {
        if (view == null) {
            return;
        }
        Drawable background = view.getBackground();
        if (background instanceof GradientDrawable) {
            GradientDrawable drawable = (GradientDrawable) background.mutate();
            drawable.setCornerRadius(radius);
            view.setBackground(drawable);
        }
    }

    /** Sets the app's primary typeface on the text view. */
    public static void applyFont(TextView textView) {
        if (textView == null) {
            return;
        }
        textView.setTypeface(FontManager.getInstance(textView.getContext()).getPrimaryTypeface());
    }

    /** darkText true gives dark status bar icons and text, false light ones. */
    public static void setStatusBarMode(Activity activity, boolean darkText) {
        StatusBarUtils.setStatusBarDarkMode(activity, darkText);
    }

    public static void setStatusBarDarkText(Activity activity, boolean darkText) {
        StatusBarUtils.setStatusBarDarkMode(activity, darkText);
    }

    /** Lays the content under a transparent status bar and sets the bar's text mode. */
    public static void setImmersive(Activity activity, boolean darkText) {
        StatusBarUtils.setTranslucentStatusBar(activity);
        StatusBarUtils.setStatusBarDarkMode(activity, darkText);
    }

    /** Sends a tap (down then up) at (x, y) in the view's own coordinates. */
    public static void simulateTouch(View view, float x, float y) {
        if (view == null) {
            return;
        }
        long downTime = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(down);
        down.recycle();
        MotionEvent up = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(up);
        up.recycle();
    }
}
