/*
 * A full-screen popup base class whose subclasses provide a ViewBinding and a layout resource,
 * which are created in onCreate before initViews runs. showPopup wraps the dialog in an XPopup and
 * reports "showing", "onBackClick" and "onDismiss" through Reporter, stamping showTime and
 * notifying the optional DialogListener along the way. Every touch that passes through
 * dispatchTouchEvent is sampled into touchPoints. On ACTION_UP the whole gesture is packed into a
 * Base64 string and reported together with the device id and whether accessibility is enabled.
 * Down, move and up events whose device id is 0 are consumed instead of being passed to child
 * views.
 */
package com.obbevel.mygold.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import androidx.annotation.LayoutRes;
import androidx.viewbinding.ViewBinding;

import com.google.common.collect.ImmutableMap;
import com.lxj.xpopup.core.BasePopupView;
import com.obbevel.mygold.utils.ClickBinder;
import com.obbevel.mygold.utils.Refreshable;
import com.obbevel.mygold.utils.Reporter;
import com.obbevel.mygold.utils.TimeUtils;

import com.lxj.xpopup.XPopup;

import java.util.LinkedList;
import java.util.Map;

import com.lxj.xpopup.interfaces.SimpleCallback;

import logging.ErrorLogger;

import com.lxj.xpopup.enums.PopupAnimation;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import app.ads.AccessibilityHelper;

import dialogevents.DialogListener;

public abstract class BaseFullScreenViewBindingDialog<T extends ViewBinding> extends BaseFullScreenPopupView
        implements View.OnClickListener, Refreshable {


    /**
     * Host activity, also used in dispatchTouchEvent to look up the AccessibilityManager.
     */
    public Activity activity;
    /**
     * Optional suffix for the dialog name in reports; null or empty leaves the bare simple class
     * name.
     */
    public String tag;
    /**
     * Notified from showPopup's callback on show and on dismiss; may be null.
     */
    public DialogListener dialogListener;
    /**
     * Set once onDismiss runs; nothing in this class resets it.
     */
    public boolean dismissed;
    public T binding;
    /**
     * Zero means no layout was given, so getImplLayoutId falls back to the parent's layout.
     */
    public int layoutId = 0;

    /**
     * Creates the binding from the popup content view only when none exists; onCreate calls this
     * before initViews, so subclasses can use binding there.
     */
    public void initBinding() {
        if (binding == null) {
            binding = createBinding(getPopupImplView());
        }
    }

    public abstract void initViews();

    /**
     * The report carries showTime, which stays 0 until the popup's onShow callback has run, plus
     * the current time.
     */
    public void reportEvent(String module, String action, Map<String, String> params) {
        Reporter.logEventNoDuration(getClassName(), "", showTime, TimeUtils.now(), module, action, params);
    }

    public long showTime;

    @Override
    public void onDismiss() {
        dismissed = true;
    }

    /**
     * For example, a tag of "home" yields the simple class name followed by "_home".
     */
    private String getClassName() {
        if (TextUtils.isEmpty(tag)) {
            return getClass().getSimpleName();
        } else {
            return getClass().getSimpleName() + "_" + tag;
        }
    }

    public boolean isDismissOnTouchOutside() {
        return true;
    }

    public abstract T createBinding(View view);

    /**
     * Unlike reportEvent, this passes the callback name in the module slot and the dialog name in
     * the action slot.
     */
    public void reportCallback(String action, Map<String, String> params) {
        Reporter.logEventNoDuration(getClassName(), "", showTime, TimeUtils.now(), action, getClassName(), params);
    }

    /**
     * Builds the popup from the overridable hooks (outside-touch dismissal, animation) with no
     * shadow background, and wires lifecycle reporting through the callback.
     */
    public void showPopup() {
        new XPopup.Builder(getContext())
                .dismissOnTouchOutside(isDismissOnTouchOutside())
                .hasShadowBg(false)
                .popupAnimation(getPopupAnimation())
                .setPopupCallback(new SimpleCallback() {
                    @Override
                    public void onDismiss(BasePopupView basePopupView) {
                        reportCallback("onDismiss", null);
                        // Dropping the binding on dismiss releases the views; initBinding will
                        // build a new one if onCreate runs again.
                        if (binding != null) {
                            binding = null;
                        }

                        if (dialogListener != null) {
                            dialogListener.onDismiss();
                        }
                    }


                    @Override
                    public boolean onBackPressed(BasePopupView basePopupView) {
                        reportCallback("onBackClick", null);
                        // Returning false leaves the back press to the popup library's own
                        // handling.
                        return false;
                    }

                    @Override
                    public void onShow(BasePopupView basePopupView) {
                        AccessibilityHelper.setupAccessibility(basePopupView);
                        // showTime is stamped here, so reports sent before the popup is shown
                        // carry 0.
                        showTime = TimeUtils.now();
                        reportCallback("showing", null);

                        if (dialogListener != null) {
                            dialogListener.onShow();
                        }
                    }
                }).asCustom(this).show();
    }


    public void setClickListeners(View... views) {
        ClickBinder.bind(this, views);
    }

    /**
     * One touch sample, already scaled to the ranges written on ACTION_UP: x and y to 0..65535 of
     * the view size, and size and pressure to 0..255.
     */
    public static final class TouchPoint {
        public int timeOffset; // in milli seconds
        public float x;
        public float y;
        public float size;
        public float pressure;
    }

    public int measuredWidth;
    public int measuredHeight;

    /**
     * Samples gathered since the last ACTION_UP; the list is cleared after each report.
     */
    public LinkedList<TouchPoint> touchPoints = new LinkedList<>();

    public long lastTouchTime = 0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The view size is read on the first touch and reused as the divisor when normalising
        // coordinates.
        if (measuredWidth == 0) {
            measuredWidth = getMeasuredWidth();
            measuredHeight = getMeasuredHeight();
        }

        // Batched historical samples are added before the current one so the list stays in time
        // order; only this loop trims the list to its newest 200 entries.
        for (int i = 0; i < ev.getHistorySize(); i++) {
            TouchPoint touchPoint = new TouchPoint();
            // Time is measured from the gesture's down event; for example, a sample 120 ms after
            // down stores 120.
            touchPoint.timeOffset = (int) (ev.getHistoricalEventTime(i) - ev.getDownTime());
            touchPoint.size = ev.getHistoricalSize(i) * 255f;
            // For example, x of 540 on a 1080-wide view gives 0.5 × 65535 = 32767.5, which is
            // written as 32767.
            touchPoint.x = ev.getHistoricalX(i) / measuredWidth * 65535f;
            touchPoint.y = ev.getHistoricalY(i) / measuredHeight * 65535f;
            touchPoint.pressure = ev.getHistoricalPressure(i) * 255f;
            touchPoints.addLast(touchPoint);
            if (touchPoints.size() > 200) {
                touchPoints.removeFirst();
            }
        }

        TouchPoint touchPoint = new TouchPoint();
        touchPoint.timeOffset = (int) (ev.getEventTime() - ev.getDownTime());
        touchPoint.size = ev.getSize() * 255f;
        touchPoint.x = ev.getX() / measuredWidth * 65535f;
        touchPoint.y = ev.getY() / measuredHeight * 65535f;
        touchPoint.pressure = ev.getPressure() * 255f;
        // When the device reports no pressure for the current sample, its scaled size is used
        // instead.
        if (touchPoint.pressure == 0) {
            touchPoint.pressure = touchPoint.size;
        }
        touchPoints.addLast(touchPoint);

        // On release, the gesture is packed as a leading byte 8 followed by 8 bytes per sample:
        // time, x and y as 16-bit values, then size and pressure as single bytes. For example, 10
        // samples give 81 bytes.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            lastTouchTime = TimeUtils.now();
            ByteArrayDataOutput buffer = ByteStreams.newDataOutput();
            buffer.writeByte(8);
            for (TouchPoint p : touchPoints) {
                buffer.writeShort(p.timeOffset);
                // The float is narrowed to short, and writeShort keeps the low 16 bits, so values
                // above 32767 keep their bit pattern.
                buffer.writeShort((short) p.x);
                buffer.writeShort((short) p.y);
                buffer.writeByte((byte) p.size);
                buffer.writeByte((byte) p.pressure);
            }
            // Base64 without wrapping or padding keeps the payload on one line for the event
            // parameter.
            String data = Base64.encodeToString(buffer.toByteArray(), Base64.NO_WRAP | Base64.NO_PADDING);
            touchPoints.clear();
            AccessibilityManager manager = (AccessibilityManager)
                    activity.getSystemService(Context.ACCESSIBILITY_SERVICE);
            // A null manager counts as accessibility disabled.
            boolean acsEnabled = manager != null && manager.isEnabled();
            reportEvent("touch", "up", ImmutableMap.of("data", data, "deviceId", Integer.toString(ev.getDeviceId()), "acsEnabled", Boolean.toString(acsEnabled)));
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN ||
                ev.getAction() == MotionEvent.ACTION_MOVE ||
                ev.getAction() == MotionEvent.ACTION_UP) {
            // Down, move and up events with device id 0 are logged and consumed after being
            // sampled, so they never reach child views. Other actions, such as cancel, pass
            // through.
            if (ev.getDeviceId() == 0) {
                ErrorLogger.log("DropAcsEvent: " + ev.toString());
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The layout resource is kept in layoutId for getImplLayoutId to return.
     */
    public BaseFullScreenViewBindingDialog(Activity activity, @LayoutRes int layoutRes) {
        super(activity);
        this.activity = activity;
        layoutId = layoutRes;
    }


    @Override
    public int getImplLayoutId() {
        if (layoutId != 0) {
            return layoutId;
        }
        return super.getImplLayoutId();
    }

    /**
     * Overridable; showPopup reads it when building the popup.
     */
    public PopupAnimation getPopupAnimation() {
        return PopupAnimation.ScaleAlphaFromCenter;
    }


    @Override
    public void onCreate() {
        initBinding();
        initViews();
    }


    public void setDialogListener(DialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }
}
