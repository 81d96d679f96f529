/*
 * Draws a full-screen lock overlay for a locked story chapter. It inflates a layout below the
 * status bar, exposes the layout's unlock button, and shows optional HTML lock text from a
 * StoryConfigModel. After setLockConfig has supplied a positive countDownTime, startCountdown on a
 * visible view preloads a reward ad and counts a seconds label down once per second. At zero it
 * hides the label and clicks the unlock button programmatically. The countdown subscription is
 * kept in a lazily created CompositeDisposable through the DisposableHost helpers, and
 * stopCountdown, which also runs on detach, removes it.
 */
package com.obbevel.mygold.story;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.nov.api.widget.AbsNovLockerView;
import com.google.common.collect.ImmutableMap;
import com.obbevel.mygold.ad.RewardAdManager;
import com.obbevel.mygold.utils.AdCacheProvider;
import com.obbevel.mygold.utils.DisplayUtils;
import com.obbevel.mygold.utils.DisposableHost;
import com.obbevel.mygold.utils.DisposableUtils;
import com.obbevel.mygold.utils.EventTracker2;
import com.obbevel.mygold.utils.Logger;
import com.obbevel.mygold.utils.ViewUtils;
import com.obbevel.spdq.R;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class NovelLockView extends AbsNovLockerView implements DisposableHost, AdCacheProvider {
    private View unlockButton;
    private TextView lockText;
    /**
     * Supplies the lock text and the countdown length. While it is null, startCountdown does
     * nothing.
     */
    private StoryConfigModel config;
    private TextView countdownText;
    /**
     * Handle of the running countdown, so a restart or stop can cancel just that subscription.
     */
    private Disposable countdownDisposable;
    private CompositeDisposable compositeDisposable;

    public NovelLockView(@NonNull Context context) {
        this(context, null);
    }


    public NovelLockView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NovelLockView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The view takes the full real screen height, while the inflated content gets that height
        // minus the status bar and is pinned to the bottom. For example, 2400 px with an 80 px
        // status bar gives 2320 px of content.
        ViewUtils.setSize(this, -1, DisplayUtils.getRealHeight(context));

        View inflate = View.inflate(context, R.layout.novel_lock_view, null);


        FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtils.getRealHeight(getContext()) - DisplayUtils.getStatusBarHeight(getContext()));
        lps.gravity = Gravity.BOTTOM;
        addView(inflate, lps);

        unlockButton = inflate.findViewById(R.id.btn_locker);
        lockText = inflate.findViewById(R.id.tv_lock);
        countdownText = inflate.findViewById(R.id.tv_time);
    }

    @Override
    public void updateByTheme(int themeMode) {
    }

    @Override
    public int getRealMeasureHeight() {
        // Uses the same formula as the content height in the constructor, so the two must change
        // together.
        return DisplayUtils.getRealHeight(getContext()) - DisplayUtils.getStatusBarHeight(getContext());
    }

    @Nullable
    @Override
    public View getUnlockButton() {
        // Returns the button found in the inflated layout. The countdown clicks this same button
        // when it reaches zero.
        return unlockButton;
    }

    /**
     * The passed button is ignored, so getUnlockButton keeps returning the layout's button.
     */
    @Override
    public void setUnlockButton(@Nullable View button) {

    }

    @Override
    public void addDisposable(final Disposable disposable) {
        DisposableUtils.addDisposable(this, disposable);
    }

    @Override
    public void removeDisposable(final Disposable disposable) {
        DisposableUtils.removeDisposable(this, disposable);
    }

    @Override
    public void trackEvent(String eventName, String eventAction, Map<String, String> eventParams) {
        EventTracker2.trackEvent(this, eventName, eventAction, eventParams);
    }


    @Override
    public CompositeDisposable getCompositeDisposable() {
        // Created on first use, so callers always get a non-null composite.
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }

        return compositeDisposable;
    }

    public void setLockConfig(StoryConfigModel config) {
        // The config is stored even when lockText is missing. The text is replaced only when
        // storyLockText is non-empty, so an empty value keeps the layout's own text, and HTML
        // markup in it is rendered as styled text.
        this.config = config;

        if (lockText != null && config != null) {
            if (!TextUtils.isEmpty(config.storyLockText)) lockText.setText(Html.fromHtml(this.config.storyLockText));
        }
    }

    public void startCountdown() {
        // A hidden view returns here without changing any state, so a later call can still start
        // the countdown.
        if (getVisibility() != VISIBLE) {
            Logger.info("dbg", "startCountdown: 当前不可见");
            return;
        }

        // A missing config or a countDownTime of zero or less means no countdown and no automatic
        // unlock.
        if (this.config != null && this.config.countDownTime > 0) {
            if (getContext() != null && getContext() instanceof Activity) {
                // RewardAdManager.preload takes an Activity, so preloading is skipped when the
                // context is not one. It runs before the countdown starts.
                RewardAdManager.preload((Activity) getContext());
            }

            final int countDownTime = this.config.countDownTime;
            trackEvent("novel_lock", "startCountdown", ImmutableMap.of("countDownTime", "" + countDownTime));
            Log.i("dbg", "startCountdown: countDownTime = " + countDownTime);

            // Any earlier countdown is removed first, so a repeated call restarts from the full
            // time instead of running two timers that would both click.
            removeDisposable(countdownDisposable);
            // emits the remaining seconds, from countDownTime down to 0
            addDisposable(
                    countdownDisposable = Flowable.intervalRange(1, countDownTime + 1, 0, 1, TimeUnit.SECONDS).map(aLong -> (countDownTime + 1) - aLong).subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(aLong -> {
                                        // With countDownTime = 3, the emissions 1, 2, 3, 4 map to
                                        // 3, 2, 1, 0 at 0 s, 1 s, 2 s and 3 s. The label shows 3s,
                                        // 2s and 1s, and then the 0 hides it and clicks unlock.
                                        // Ticks are timed on the io scheduler and delivered on the
                                        // main thread, so touching views here is allowed.
                                        if (countdownText != null) {
                                            if (aLong > 0) {
                                                Logger.info("dbg", "startCountdown: aLong" + aLong);
                                                countdownText.setVisibility(VISIBLE);
                                                countdownText.setText(aLong + "s");
                                            } else {
                                                countdownText.setVisibility(INVISIBLE);
                                                trackEvent("novel_lock", "startCountdownComplete", ImmutableMap.of("countDownTime", "" + countDownTime));
                                                if (unlockButton != null) {
                                                    // performClick runs the button's click listener as
                                                    // if the user had tapped it, unlocking without user
                                                    // input.
                                                    unlockButton.performClick();
                                                }
                                            }
                                        }
                                    }
                            ));
        }
    }

    public void stopCountdown() {
        // Acts only while a countdown is held. Hiding the label keeps a stale number from staying
        // on screen.
        if (countdownDisposable != null) {
            Logger.info("dbg", "countDownTime: 停止倒计时");
            removeDisposable(countdownDisposable);
            countdownDisposable = null;
            countdownText.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.info("dbg", "onAttachedToWindow: ");
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling on detach keeps the countdown from clicking the unlock button of a view that
        // has left the window.
        stopCountdown();
        Logger.info("dbg", "onDetachedFromWindow: ");
    }

}
