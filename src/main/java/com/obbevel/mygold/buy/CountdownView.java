package com.obbevel.mygold.buy;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

/**
 * The offer countdown of the VIP page: shows the seconds left as HH:MM:SS, ticking once a
 * second, and tells its callback when it reaches zero.
 */
public class CountdownView extends AppCompatTextView {

    /** Told once when the countdown reaches zero. */
    public interface CountdownCallback {
        void onFinish();
    }

    public CountdownCallback countdownCallback;
    public long remainSeconds;
    public boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            remainSeconds--;
            showTime();
            if (remainSeconds <= 0) {
                running = false;
                if (countdownCallback != null) {
                    countdownCallback.onFinish();
                }
                return;
            }
            postDelayed(this, 1000L);
        }
    };

    public CountdownView(@NonNull Context context) {
        super(context);
    }

    public CountdownView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CountdownView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCountdownCallback(CountdownCallback callback) {
        this.countdownCallback = callback;
    }

    /** Starts (or restarts) counting down from the given number of seconds. */
    public void start(long seconds) {
        stop();
        remainSeconds = Math.max(0, seconds);
        showTime();
        if (remainSeconds <= 0) {
            if (countdownCallback != null) {
                countdownCallback.onFinish();
            }
            return;
        }
        running = true;
        postDelayed(tick, 1000L);
    }

    /** Stops counting; the callback is not told. */
    public void stop() {
        running = false;
        removeCallbacks(tick);
    }

    private void showTime() {
        long s = Math.max(0, remainSeconds);
        setText(String.format(Locale.CHINA, "%02d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }
}
