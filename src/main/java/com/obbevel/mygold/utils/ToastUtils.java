/*
 * Shows toasts, centered unless stated otherwise. Activity-taking variants skip an activity that
 * is finishing or destroyed, while Context-taking variants only check for null. Icon and warning
 * variants inflate a custom layout, and showThrottledToast limits itself through a shared static
 * timestamp.
 */
package com.obbevel.mygold.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obbevel.mygold.view.imageview.view.LoadImageView;
import com.obbevel.spdq.R;

public class ToastUtils {

    /**
     * 上次Toast显示的时间戳（毫秒）
     */
    public static long lastToastTime = 0;

    public static Toast showToast(Activity ctx, String message) {
        // 默认显示时长为长时间
        return showToastWithDuration(ctx, message, Toast.LENGTH_LONG);
    }

    /**
     * Returns the shown toast so callers can cancel it, or null when nothing was shown.
     */
    public static Toast showToastWithDuration(Activity ctx, String message, int duration) {
        if(ctx == null) {
            return null;
        }
        if (ctx.isDestroyed() || ctx.isFinishing()) {
            // activity is about to be destroyed, ignore this toast
            return null;
        }
        Toast toast = Toast.makeText(ctx, "", duration);
        toast.setText(message);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        return toast;
    }

    public static void showLongToast(Context context, final String msg) {
        showContextToast(context, msg, Toast.LENGTH_LONG);
    }

    /**
     * Builds a custom centered toast from the gold_toast layout, filling its title and reward text
     * views.
     */
    public static void showRewardToast(Activity context, final String title, final String reward) {
        if (context == null) {
            return;
        }
        if (context.isDestroyed() || context.isFinishing()) {
            // activity is about to be destroyed, ignore this toast
            return;
        }
        View layout = LayoutInflater.from(context).inflate(R.layout.gold_toast, null);
        TextView txtTitle = (TextView) layout.findViewById(com.kwad.sdk.R.id.title);
        txtTitle.setText(title);
        TextView txtReward = (TextView) layout.findViewById(R.id.reward);
        txtReward.setText(reward);
        Toast toast = new Toast(context);
        toast.setView(layout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 显示短时长的 Toast
     */
    public static void showShortToast(Context context, final String msg) {
        showContextToast(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * Plain text toast with no activity-state check; used by the long, short and throttled
     * variants.
     */
    public static void showContextToast(Context context, final String message, int duration) {
        if (context == null) {
            return;
        }
        Toast toast = Toast.makeText(context, "", duration);
        toast.setText(message);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 显示短时长的 Toast，3 秒内最多显示一次
     */
    public static void showThrottledToast(Context context, final String msg) {
        // lastToastTime starts at 0, so the first call passes; e.g. after a toast at t = 10000 ms,
        // a call at 12999 is dropped and one at 13000 is shown. The timestamp is updated even when
        // a null context shows nothing.
        if ((System.currentTimeMillis() - lastToastTime) >= 3000) {
            showContextToast(context, msg, Toast.LENGTH_SHORT);
            lastToastTime = System.currentTimeMillis();
        }
    }

    /**
     * iconType 0 shows the success icon; any other value shows the error icon.
     */
    public static Toast showIconToast(Context context, int iconType, final String text) {
        if (context == null) {
            return null;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.toast_view, null);
        // makeText only supplies the Toast instance; setView below replaces its content with the
        // inflated layout.
        Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        TextView tvMsg = view.findViewById(R.id.tv_title);
        LoadImageView iconTips = view.findViewById(R.id.icon_tips);
        iconTips.setImage(iconType == 0 ? R.mipmap.icon_toast_success : R.mipmap.icon_toast_error);

        toast.setView(view);
        tvMsg.setText(text);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

        return toast;
    }

    public static void showTopToast(Activity context, String message) {
        // 默认显示时长为长时间
        showTopToastWithDuration(context, message, Toast.LENGTH_LONG);
    }

    public static void showTopToastWithDuration(Activity context, String message, int duration) {
        if (context == null) {
            return;
        }
        if (context.isDestroyed() || context.isFinishing()) {
            // activity is about to be destroyed, ignore this toast
            return;
        }
        Toast toast = Toast.makeText(context, "", duration);
        toast.setText(message);
        // Anchored at the top edge with no offset.
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();
    }

    public static Toast showWarnToast(Context context, final String text) {
        if (context == null) {
            return null;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.toast_view, null);
        Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        TextView tvMsg = view.findViewById(R.id.tv_title);
        LoadImageView iconTips = view.findViewById(R.id.icon_tips);
        iconTips.setImage(R.mipmap.icon_warn);

        toast.setView(view);
        tvMsg.setText(text);
        // Placed 100 dp above the bottom edge, converted to pixels for the current density.
        toast.setGravity(Gravity.BOTTOM, 0, DisplayUtils.dpToPx(context, 100));
        toast.show();

        return toast;
    }

    /**
     * Same as showWarnToast but with the toast_view_2 layout, centered and shifted 100 dp down.
     */
    public static Toast showOffsetWarnToast(Context context, final String text) {
        if (context == null) {
            return null;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.toast_view_2, null);
        Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        TextView tvMsg = view.findViewById(R.id.tv_title);
        LoadImageView iconTips = view.findViewById(R.id.icon_tips);
        iconTips.setImage(R.mipmap.icon_warn);

        toast.setView(view);
        tvMsg.setText(text);
        toast.setGravity(Gravity.CENTER, 0, DisplayUtils.dpToPx(context, 100));
        toast.show();

        return toast;
    }

}
