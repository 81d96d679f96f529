/*
 * Builds a notice card in code and adds it straight onto the activity's decor view, below the
 * status bar, rather than opening a separate window. show returns a handle whose click listener is
 * set afterwards by chaining. The card leaves either on a tap or when its timer fires, and both
 * paths go through dismiss.
 */
package com.obbevel.mygold.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kongzue.dialog.util.DialogSettings;
import com.obbevel.mygold.utils.DisplayUtils;

import listeners.OnNotificationClickListener;

/**
 * An in-app notice banner at the top of the current screen (icon, title, text) that hides itself
 * after its duration; a tap runs the click listener and hides it.
 */
public class NoticeDialog {
    public enum Mode {
        TOAST,
        FLOATING_WINDOW
    }

    public enum DurationTime {
        SHORT,
        LONG
    }

    public static Mode mode = Mode.TOAST;

    private final View view;
    private OnNotificationClickListener clickListener;

    private NoticeDialog(View view) {
        this.view = view;
    }

    public static NoticeDialog show(Context context, String title, String message, int icon, DialogSettings.STYLE style, DurationTime duration) {
        // The context must be an Activity; any other context makes this cast throw
        // ClassCastException.
        Activity activity = (Activity) context;
        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.HORIZONTAL);
        card.setGravity(Gravity.CENTER_VERTICAL);
        int pad = DisplayUtils.dpToPx(12);
        card.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(DisplayUtils.dpToPx(10));
        card.setBackground(bg);
        card.setElevation(DisplayUtils.dpToPx(4));

        ImageView iconView = new ImageView(activity);
        iconView.setImageResource(icon);
        int size = DisplayUtils.dpToPx(36);
        card.addView(iconView, new LinearLayout.LayoutParams(size, size));

        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(pad, 0, 0, 0);
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(15);
        texts.addView(titleView);
        // The title row is always added, but the message row only when the message has text.
        if (!TextUtils.isEmpty(message)) {
            TextView messageView = new TextView(activity);
            messageView.setText(message);
            messageView.setTextColor(Color.DKGRAY);
            messageView.setTextSize(13);
            texts.addView(messageView);
        }
        // Zero width with weight 1 lets the text column fill the rest of the row beside the 36dp
        // icon.
        card.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        int margin = DisplayUtils.dpToPx(10);
        // The top margin is the status bar height plus 10dp, for example 24dp + 10dp = 34dp.
        params.setMargins(margin, DisplayUtils.getStatusBarHeight(activity) + margin, margin, 0);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(card, params);

        NoticeDialog dialog = new NoticeDialog(card);
        // The listener is read at tap time, so a listener set after show still takes effect.
        card.setOnClickListener(v -> {
            if (dialog.clickListener != null) {
                dialog.clickListener.onClick();
            }
            dialog.dismiss();
        });
        // LONG stays 3500 ms and SHORT 2000 ms. The timer still fires after a tap has removed the
        // card, and dismiss then finds no parent.
        card.postDelayed(dialog::dismiss, duration == DurationTime.LONG ? 3500 : 2000);
        return dialog;
    }

    public NoticeDialog setOnNotificationClickListener(OnNotificationClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    public void dismiss() {
        // Once the card is removed it has no parent, so later calls do nothing.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
