package com.obbevel.mygold.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.tencent.mmkv.MMKV;

import java.lang.ref.WeakReference;

/**
 * Lets a view be dragged inside a FrameLayout. On release it animates the view to the nearer side
 * edge and stores the position as screen fractions. Positions are held as left and bottom margins,
 * so y values count up from the bottom edge.
 */
public class FloatingViewDragListener implements View.OnTouchListener {

    private static final String READ_TIMER_POSITION_X_F = "read_timer_position_x_f";
    private static final String READ_TIMER_POSITION_Y_F = "read_timer_position_y_f";
    public static long lastClickTime;
    /**
     * The distance between the screen edges and the floating view.
     */
    public int leftMargin;
    public int rightMargin;
    public int topMargin;
    public int bottomMargin;
    public int minY;

    /**
     * The time   when the touch down event   is fired.
     */
    public long touchDownTime;

    /**
     * The x-coord of the snap position.
     */
    public int snapX;

    /**
     * The y-coord of the snap position.
     */
    public int snapY;

    /**
     * Whether the current touch is treated as a click.
     */
    public boolean isClick = false;

    /**
     * set when the touch-move event is fired, used for consider this is a drag or click.
     */
    public boolean isDragging = false;
    /**
     * The last raw x-coord of the touch.
     */
    public int touchX;

    /**
     * The last raw y-coord of the touch.
     */
    public int touchY;

    public int screenShortSide;

    public int screenLongSide;

    public FloatingViewListener listener;

    /**
     * Vertical offset subtracted from the touch y-coord.
     */
    public int topOffset;

    public int viewWidth;

    public int viewHeight;

    public boolean limitTop = false;

    public WeakReference<Context> contextRef;


    /**
     * Initialize the properties.
     *
     * @param context The context.
     */
    public FloatingViewDragListener(final Context context) {
        contextRef = new WeakReference<>(context);
        initDimensions(context);
    }

    /**
     * Read the screen size and convert the margins to pixels.
     *
     * @param context The context.
     */
    public final void initDimensions(final Context context) {
        this.screenLongSide = DisplayUtils.getRealWidth(context);
        this.screenShortSide = ViewUtils.getScreenHeight(context);

        topOffset = 0;

        // Margins are dp converted to pixels: 4 on each side, 30 at the top and 80 at the bottom.
        // minY (165 dp) is the lowest bottom margin allowed when limitTop is set.
        leftMargin = rightMargin = DisplayUtils.dpToPx(context, 4);
        topMargin = DisplayUtils.dpToPx(context, 30);
        bottomMargin = DisplayUtils.dpToPx(context, 80);
        minY = DisplayUtils.dpToPx(context, 165);
    }

    public boolean isDragging() {
        return isDragging;
    }

    public void setListener(FloatingViewListener listener) {
        this.listener = listener;
    }

    /**
     * Animate the floating view to the snap position with offset.
     *
     * @param view    The floating view
     * @param offsetX The x-offset to animate.
     * @param offsetY The y-offset to animate.
     */
    public void animateTo(final View view, int offsetX, final int offsetY) {
        Animation anim = new TranslateAnimation(0.0F, (float) offsetX, 0.0F, (float) offsetY);
        anim.setDuration(200L);
        anim.setFillEnabled(true);
        anim.setFillAfter(true);
        anim.setAnimationListener(new FloatingAnimationListener(this, view));
        view.startAnimation(anim);
    }

    /**
     * Manually set the param of the layout. Used for change the snapping position.
     *
     * @param x coord x
     * @param y coord y
     */
    public final void applyLayoutParams(final View view, final int x, final int y) {
        if (view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
            if (viewWidth != 0) {
                params.width = viewWidth;
            }
            if (viewHeight != 0) {
                params.height = viewHeight;
            }
            // Only the left and bottom margins are set, so x is the left edge and y is the
            // distance from the bottom edge.
            params.setMargins(x, 0, 0, y);
            view.setLayoutParams(params);
        }
    }

    /**
     * The Touch event listener when the floating view is bound with.
     *
     * @param v The view on which the touch event is performed.
     * @param event The motion event.
     * @return Indicates that if the event is consumed by this listener.
     */
    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // The view size is captured on the first touch and then forced into every layout.
        if (viewWidth == 0) {
            viewWidth = v.getWidth();
        }
        if (viewHeight == 0) {
            viewHeight = v.getHeight();
        }
        int screenHeight = 0;
        int screenWidth = 0;
        // Below, screenHeight is compared with x-coordinates and screenWidth with y-coordinates,
        // so they act as the horizontal and vertical bounds.
        if (contextRef.get().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenHeight = this.screenShortSide;
            screenWidth = this.screenLongSide;
        } else {
            screenHeight = this.screenLongSide;
            screenWidth = this.screenShortSide;
        }
        switch (event.getAction()) {

            // The user starts to touch the view. Save the screen coordinates.
            case MotionEvent.ACTION_DOWN:
                isClick = true;
                this.touchDownTime = System.currentTimeMillis();
                this.touchX = (int) event.getRawX();
                this.touchY = (int) event.getRawY();

                if (listener != null) {
                    listener.onDown();
                }
                break;

            // The touch on the view has been lift. Calculate the new snapping position.
            case MotionEvent.ACTION_UP:

                if (listener != null) {
                    listener.onUp();
                }
                // A press shorter than 200 ms counts as a click whatever the distance moved;
                // isDragging decides between click and drag.
                this.isClick = (System.currentTimeMillis() - touchDownTime) < 200;

                // performClick runs on every release, including the end of a drag.
                v.performClick();

                if (listener != null) {
                    if (isClick && !isDragging) {
                        long currentTime = System.currentTimeMillis();
                        // lastClickTime is static, so the 1000 ms click debounce is shared by all
                        // instances.
                        if ((currentTime - lastClickTime) >= 1000) {
                            lastClickTime = currentTime;
                            this.listener.onClick();
                        }
                    } else if (isDragging) {
                        listener.onMove();
                    }
                }

                // touchX and touchY still hold the last move position here, not the up event.
                if (isDragging) {
                    /**
                     * If the touchX is close to the left side of the screen. Snap to the left side.
                     * Otherwise snap to the right.
                     */
                    this.snapX = touchX < (screenHeight / 2) ?
                            leftMargin : screenHeight - v.getWidth() - rightMargin;

                    /**
                     * The floating view should stay far from the top edge of the screen at least topMargin.
                     */
                    if ((touchY - topOffset) < (topMargin + v.getHeight() / 2)) {
                        // This bottom margin puts the top edge topMargin below the screen top;
                        // e.g. vertical bound 2000, topMargin 90 and height 100 give 1810.
                        snapY = screenWidth - topMargin - v.getHeight();
                    }

                    /**
                     * The floating view should stay far from the bottom edge of the screen at least bottomMargin.
                     */
                    else if ((touchY - topOffset) > (screenWidth - bottomMargin - v.getHeight() / 2)) {
                        snapY = bottomMargin;
                    } else {
                        // Centers the view vertically on the finger, measured from the bottom.
                        snapY = screenWidth - touchY - v.getHeight() / 2;
                    }

                    // A left snap sets snapX to leftMargin, which fails the > test, so this never
                    // lifts a left-edge view.
                    if (limitTop && snapY < minY && snapX > (touchX < screenHeight / 2 ? leftMargin : rightMargin)) {
                        snapY = minY;
                    }

                    /**
                     * Calculate the offset (dx and dy) between the snap position and the touch up position.
                     * Animate the view to the snap position.
                     */
                    animateTo(v, (snapX + (v.getWidth() / 2)) - touchX,
                            (screenWidth - touchY - snapY - (v.getHeight() / 2)));
                    // The translation only moves the drawing; FloatingAnimationListener applies
                    // snapX and snapY as layout margins once it ends. Because of this reset, the
                    // next gesture must pass the 5 px threshold again before it drags.
                    isDragging = false;
                }
                break;

            // The view is being dragged by the finger. Set the view's x and y.
            case MotionEvent.ACTION_MOVE:

                if (isDragging) {

                    // These clamps act on the coordinates of the current event.
                    this.touchX = (int) event.getRawX();
                    this.touchY = (int) event.getRawY();
                    if ((touchX < 0)) {
                        this.touchX = 0;
                    } else if (touchX > screenHeight) {
                        touchX = screenHeight;
                    }

                    if ((touchY < 0)) {
                        this.touchY = 0;
                    } else if (touchY > screenWidth) {
                        touchY = screenWidth;
                    }
                    // Centers the view on the clamped point. y turns the top-down touch coordinate
                    // into a bottom margin.
                    applyLayoutParams(v, touchX - (v.getWidth() / 2),
                            (screenWidth - touchY) - (v.getHeight() / 2));

                } else {
                    int x = Math.abs((int) event.getRawX() - touchX);
                    int y = Math.abs((int) event.getRawY() - touchY);
                    // Movement over 5 px on either axis starts a drag; the view does not move on
                    // this event.
                    if (x > 5 || y > 5) {
                        isDragging = true;
                    }
                }
                this.touchX = (int) event.getRawX();
                this.touchY = (int) event.getRawY();

                if (listener != null) {
                    listener.onMove();
                }
                break;
        }
        // Every event is consumed; clicks reach the view through performClick above.
        return true;
    }

    /**
     * The animation listener to set the final position of the animation.
     */
    public static class FloatingAnimationListener implements Animation.AnimationListener {

        /**
         * Weak references keep a pending animation from holding the view or the drag listener
         * alive.
         */
        public WeakReference<FloatingViewDragListener> ownerRef;
        public WeakReference<View> viewRef;

        /**
         * @param owner The owning drag listener.
         * @param view  The animated floating view.
         */
        public FloatingAnimationListener(final FloatingViewDragListener owner, final View view) {
            this.ownerRef = new WeakReference<>(owner);
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(final Animation animation) {
            if(viewRef != null && viewRef.get() != null) {
                final View view = viewRef.get();
                // Skipped when the view's context is not an Activity, or the activity is
                // finishing, destroyed or restricted.
                if (view.getContext() instanceof Activity && isActivityAlive((Activity) view.getContext())) {
                    view.post(() -> {
                        // Clearing the animation drops the translation, and the margins then put
                        // the view at the snap position.
                        view.clearAnimation();
                        if (ownerRef != null && ownerRef.get() != null) {
                            layoutView(ownerRef.get(), viewRef.get(), getSnapX(ownerRef.get()), getSnapY(ownerRef.get()));
                            // Stored as fractions: x over screenLongSide, and y as the distance
                            // from the top over screenShortSide; e.g. snapY 400 on a 2000 px side
                            // stores 0.8.
                            saveFloatSetting(READ_TIMER_POSITION_X_F,((float)getSnapX(ownerRef.get())/getScreenLongSide(ownerRef.get())));
                            saveFloatSetting(READ_TIMER_POSITION_Y_F,((float)(getScreenShortSide(ownerRef.get())-getSnapY(ownerRef.get()))/getScreenShortSide(ownerRef.get())));
                            if (getListener(ownerRef.get()) != null) {
                                getListener(ownerRef.get()).onSnapComplete();
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

    }

    public static void saveFloatSetting(String key, float value) {
        saveFloat(key, value);
    }

    public static FloatingViewListener getListener(FloatingViewDragListener floatingViewDragListener) {
        return floatingViewDragListener.listener;
    }

    public static boolean isActivityAlive(Activity activity) {
        return isActivityUsable(activity);
    }

    public static void layoutView(FloatingViewDragListener floatingViewDragListener, View view, int x, int y) {
        floatingViewDragListener.applyLayoutParams(view, x, y);
    }

    public static int getSnapX(FloatingViewDragListener floatingViewDragListener) {
        return floatingViewDragListener.snapX;
    }

    public static int getSnapY(FloatingViewDragListener floatingViewDragListener) {
        return floatingViewDragListener.snapY;
    }

    public static int getScreenLongSide(FloatingViewDragListener floatingViewDragListener) {
        return floatingViewDragListener.screenLongSide;
    }

    public static int getScreenShortSide(FloatingViewDragListener floatingViewDragListener) {
        return floatingViewDragListener.screenShortSide;
    }

    public static boolean isActivityUsable(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isRestricted()) {
            return false;
        }
        try {
            // If isDestroyed throws, the activity is treated as usable.
            return !activity.isDestroyed();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 保存一个Float数值到mmkv中
     *
     * @param key   保存的key
     * @param value 保存的数值
     */
    public static void saveFloat(String key, float value) {
        // Uses the multi-process MMKV instance; commit runs after each write.
        MMKV kv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null);
        kv.putFloat(key, value);
        kv.commit();
    }

}
