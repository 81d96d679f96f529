package com.obbevel.mygold.timer;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obbevel.spdq.R;

import listener.TimerListener;

/**
 * The floating gold timer: a red packet inside a ring that fills once per cycle, with a note
 * below it. It can be dragged anywhere on its parent; a tap goes to the listener.
 * <p>
 * Times are in milliseconds. The ring runs while the timer is started and not paused; each full
 * cycle calls onRoundComplete. A pause position limits how long it runs on the current content:
 * when the content's time is used up it pauses and calls onTimerPause until a new pause position
 * (new content) is set.
 */
public class MoveableTimerView extends FrameLayout {

    private static final long TICK_MS = 100L;
    private static final int RING_DP = 56;

    private TimerListener timerListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::onTick;
    private boolean ticking;
    private long lastTickAt;

    private int cycle;
    private long position;
    private long pageTime;
    private long pausePos = Long.MAX_VALUE;
    private boolean started;
    private boolean paused;
    private int version;
    private boolean rewardShown;
    private int process;

    private RingView ringView;
    private ImageView iconView;
    private TextView noteView;
    private ObjectAnimator rewardAnimator;

    private boolean placed;
    private float downRawX;
    private float downRawY;
    private float downX;
    private float downY;
    private boolean dragging;

    public MoveableTimerView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public MoveableTimerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MoveableTimerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);

        FrameLayout ring = new FrameLayout(getContext());
        ringView = new RingView(getContext());
        ring.addView(ringView, new FrameLayout.LayoutParams(dp(RING_DP), dp(RING_DP)));
        iconView = new ImageView(getContext());
        iconView.setImageResource(R.mipmap.red_packet_small);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ring.addView(iconView, new FrameLayout.LayoutParams(dp(32), dp(32), Gravity.CENTER));
        column.addView(ring, new LinearLayout.LayoutParams(dp(RING_DP), dp(RING_DP)));

        noteView = new TextView(getContext());
        noteView.setTextColor(Color.WHITE);
        noteView.setTextSize(10);
        noteView.setSingleLine(true);
        noteView.setPadding(dp(6), dp(1), dp(6), dp(1));
        GradientDrawable noteBg = new GradientDrawable();
        noteBg.setColor(0xCCFF5A2B);
        noteBg.setCornerRadius(dp(8));
        noteView.setBackground(noteBg);
        noteView.setVisibility(GONE);
        LinearLayout.LayoutParams noteParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        noteParams.topMargin = -dp(8);
        column.addView(noteView, noteParams);

        addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setClipChildren(false);
    }

    public void setTimerListener(TimerListener listener) {
        this.timerListener = listener;
    }

    public void attachTimer(TimerListener listener) {
        setTimerListener(listener);
    }

    /**
     * Adds the view to the activity's parent view. The first time it sits at the right edge, a
     * little below the middle; afterwards it keeps where the user dragged it.
     */
    public void attachTo(Activity activity, ViewGroup parent) {
        if (parent == null) {
            return;
        }
        parent.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (!placed) {
            post(() -> {
                if (getParent() instanceof View && !placed) {
                    View p = (View) getParent();
                    setX(Math.max(0, p.getWidth() - getWidth() - dp(12)));
                    setY(p.getHeight() * 0.6f);
                    placed = true;
                }
            });
        }
    }

    // ---- timer state ----

    /** Runs the ring from where it stands. */
    public void startTimer() {
        started = true;
        paused = false;
        ensureTicking();
    }

    /** Stops the ring; it keeps its position. */
    public void stopTimer() {
        started = false;
        stopTicking();
        if (timerListener != null) {
            timerListener.onTimerStop();
        }
    }

    public void pauseTimer() {
        paused = true;
        stopTicking();
    }

    /**
     * Continues after pauseTimer. A version 2 reward holds the timer until the reward is reset.
     */
    public void resumeTimer() {
        if (rewardShown && version == 2) {
            return;
        }
        paused = false;
        ensureTicking();
    }

    public boolean isRunning() {
        return started && !paused && cycle > 0 && pageTime < pausePos;
    }

    /** Starts the ring over at the beginning of its cycle. */
    public void resetTimer() {
        position = 0;
        updateProgress();
    }

    /** A new cycle length, started from its beginning. */
    public void setCycle(int cycle) {
        this.cycle = Math.max(0, cycle);
        this.position = 0;
        updateProgress();
        ensureTicking();
    }

    /** A new cycle length and the position within it. */
    public void setCyclePosition(int cycle, int pos) {
        this.cycle = Math.max(0, cycle);
        this.position = Math.max(0, pos);
        if (this.cycle > 0 && this.position >= this.cycle) {
            this.position = this.position % this.cycle;
        }
        updateProgress();
        ensureTicking();
    }

    public void setCycleProgress(int cycle, int pos) {
        setCyclePosition(cycle, pos);
    }

    /**
     * How long the current content lets the timer run, from now; 0 or less means no limit. The
     * content's run time starts again from 0.
     */
    public void setPausePos(int pausePos) {
        this.pausePos = pausePos > 0 ? pausePos : Long.MAX_VALUE;
        this.pageTime = 0;
        ensureTicking();
    }

    /** How long the timer has run on the current content, in milliseconds. */
    public long getCurrentProgressTime() {
        return pageTime;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    // ---- display ----

    /** Fills the ring to the given percent (0-100). */
    public void setProcess(int percent) {
        process = Math.max(0, Math.min(100, percent));
        ringView.invalidate();
    }

    /** Draws the ring from the cycle position. */
    public void updateProgress() {
        setProcess(cycle > 0 ? (int) (position * 100 / cycle) : 0);
    }

    /** The note under the red packet; empty hides it. */
    public void setText(String note) {
        if (TextUtils.isEmpty(note)) {
            noteView.setText("");
            noteView.setVisibility(GONE);
        } else {
            noteView.setText(note);
            noteView.setVisibility(VISIBLE);
        }
    }

    /** The red packet beats while a reward waits to be claimed. */
    public void showReward() {
        rewardShown = true;
        if (rewardAnimator == null) {
            rewardAnimator = ObjectAnimator.ofPropertyValuesHolder(iconView,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.2f),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.2f));
            rewardAnimator.setDuration(500L);
            rewardAnimator.setRepeatMode(ValueAnimator.REVERSE);
            rewardAnimator.setRepeatCount(ValueAnimator.INFINITE);
        }
        if (!rewardAnimator.isStarted()) {
            rewardAnimator.start();
        }
    }

    /** No reward waits any more. */
    public void resetReward() {
        rewardShown = false;
        if (rewardAnimator != null) {
            rewardAnimator.cancel();
        }
        iconView.setScaleX(1f);
        iconView.setScaleY(1f);
    }

    /** A "+amount" that rises above the ring and fades. */
    public void showAmount(int amount) {
        TextView text = new TextView(getContext());
        text.setText("+" + amount);
        text.setTextColor(0xFFFFC300);
        text.setTextSize(14);
        text.getPaint().setFakeBoldText(true);
        text.setShadowLayer(2f, 0f, 1f, 0x80000000);
        addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
        text.animate().translationY(-dp(40)).alpha(0f).setDuration(1200L).withEndAction(() -> removeView(text)).start();
    }

    public void showRewardAmount(int amount) {
        showAmount(amount);
    }

    // ---- ticking ----

    private void ensureTicking() {
        if (ticking || !isRunning()) {
            return;
        }
        ticking = true;
        lastTickAt = SystemClock.uptimeMillis();
        handler.postDelayed(tick, TICK_MS);
    }

    private void stopTicking() {
        ticking = false;
        handler.removeCallbacks(tick);
    }

    private void onTick() {
        ticking = false;
        if (!isRunning()) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        long delta = Math.max(0, now - lastTickAt);
        lastTickAt = now;
        if (pageTime + delta > pausePos) {
            delta = pausePos - pageTime;
        }
        pageTime += delta;
        position += delta;
        boolean roundDone = position >= cycle;
        if (roundDone) {
            position = 0;
        }
        updateProgress();
        if (roundDone && timerListener != null) {
            timerListener.onRoundComplete();
        }
        if (pageTime >= pausePos) {
            if (timerListener != null) {
                timerListener.onTimerPause();
            }
            return;
        }
        ensureTicking();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ensureTicking();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopTicking();
        super.onDetachedFromWindow();
    }

    // ---- dragging and tapping ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = getX();
                downY = getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                if (!dragging && (Math.abs(dx) > slop || Math.abs(dy) > slop)) {
                    dragging = true;
                }
                if (dragging) {
                    moveTo(downX + dx, downY + dy);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    performClick();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (timerListener != null) {
            timerListener.onTimerClick();
        }
        return true;
    }

    private void moveTo(float x, float y) {
        if (getParent() instanceof View) {
            View p = (View) getParent();
            x = Math.max(0, Math.min(x, p.getWidth() - getWidth()));
            y = Math.max(0, Math.min(y, p.getHeight() - getHeight()));
        }
        setX(x);
        setY(y);
        placed = true;
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The ring: a light track and an arc for the progress, clockwise from the top. */
    private class RingView extends View {
        private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF bounds = new RectF();

        RingView(Context context) {
            super(context);
            float stroke = dp(4);
            track.setStyle(Paint.Style.STROKE);
            track.setStrokeWidth(stroke);
            track.setColor(0x40FFFFFF);
            arc.setStyle(Paint.Style.STROKE);
            arc.setStrokeWidth(stroke);
            arc.setStrokeCap(Paint.Cap.ROUND);
            arc.setColor(0xFFFFC300);
            fill.setColor(0x99000000);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float half = track.getStrokeWidth() / 2f;
            bounds.set(half, half, getWidth() - half, getHeight() - half);
            canvas.drawOval(bounds, fill);
            canvas.drawOval(bounds, track);
            if (process > 0) {
                canvas.drawArc(bounds, -90f, 360f * process / 100f, false, arc);
            }
        }
    }
}
