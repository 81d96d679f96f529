/*
 * Shows a full-screen unlock dialog built from a TryUnlockDramaRes. The dialog has a title, an
 * image or cover chosen by its icon code, an HTML description, a confirm button and a close
 * control. When btCountDownTime is positive, a CountdownTimer appends the remaining seconds to the
 * button label and clicks the button itself when the count reaches zero. Confirming stops the
 * countdown and calls onConfirm. The close controls dismiss the dialog and report an action code,
 * and dismissal stops the countdown and calls onDismiss. Clicks and events are logged through
 * BuyTracker with this view as the BuyTrackable.
 */
package com.obbevel.mygold.ui;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.google.common.collect.ImmutableMap;
import com.obbevel.mygold.buy.BuyTrackable;
import com.obbevel.mygold.buy.BuyTracker;
import com.obbevel.mygold.dialog.BaseFullScreenPopupView;
import com.obbevel.mygold.service.ReadTimerBackend;
import com.obbevel.mygold.utils.CountdownTimer;
import com.obbevel.mygold.utils.Logger;
import com.obbevel.mygold.view.imageview.view.LoadImageView;
import com.obbevel.spdq.R;

import app.ads.AccessibilityHelper;
import com.obbevel.mygold.UnlockDialogCallback;

import java.util.Map;

public class DramaUnlockView extends BaseFullScreenPopupView implements BuyTrackable {
    public String title;
    public String coverUrl;
    public TextView buttonView;
    public ReadTimerBackend.TryUnlockDramaRes unlockInfo;
    public UnlockDialogCallback unlockListener;
    /**
     * Created lazily by startCountdown and reused on later starts. Ticks are stopped through
     * stopCountdown.
     */
    public CountdownTimer countdownTimer;

    public DramaUnlockView(@NonNull Context context, String title, String coverUrl, ReadTimerBackend.TryUnlockDramaRes unlockInfo, UnlockDialogCallback unlockListener) {
        super(context);
        this.title = title;
        this.unlockInfo = unlockInfo;
        this.coverUrl = coverUrl;
        this.unlockListener = unlockListener;
    }

    private void onUnlockClick(View v) {
        // The countdown is detached first, so a manual tap and the automatic click at zero both go
        // through the same stop-then-confirm path.
        stopCountdown();
        trackClick("unlock", "click");
        if (unlockListener != null) {
            unlockListener.onConfirm(this);
        }
    }

    private void onCountdownTick(int countDownTime,long aLong)
    {
        if(buttonView!=null)
        {
            // While time remains the label shows it. For example, a button text of "Unlock" with 3
            // left reads "Unlock 3s".
            if (aLong > 0) {
                Logger.info("xxq", "startCountdown: aLong"+aLong);
                buttonView.setText(unlockInfo.button + " " + aLong + "s");
            } else {
                trackEvent("DramaUnlockView", "startCountdownComplete", ImmutableMap.of("countDownTime", countDownTime + ""));
                buttonView.setText(unlockInfo.button);
                // At zero the plain label is restored and the button clicked programmatically,
                // which runs onUnlockClick as if the user had tapped it.
                buttonView.performClick();
            }
        }
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        // Stopping here ensures a countdown cannot keep ticking or auto-confirm after the dialog
        // has been dismissed.
        stopCountdown();
        if (unlockListener != null) {
            unlockListener.onDismiss(this);
        }
    }

    @Override
    public void trackClick(String act, String ext) {
        BuyTracker.logClick(this, act, ext);
    }

    @Override
    public void trackEvent(String base, String act, Map<String, String> ext) {
        BuyTracker.logEvent(this, base, act, ext);
    }

    public void startCountdown() {
        if(unlockInfo!=null)
        {
            int countDownTime = unlockInfo.btCountDownTime;
            // A zero or negative time means no countdown, so the button keeps its plain label and
            // waits for a tap.
            if (countDownTime > 0) {
                trackEvent("DramaUnlockView", "startCountdown", ImmutableMap.of("countDownTime", countDownTime + ""));
                if (countdownTimer == null) {
                    countdownTimer = new CountdownTimer();
                }
                // countDownTime is captured in the lambda, so every tick logs the configured total
                // along with the remaining value.
                countdownTimer.start(countDownTime, aLong -> onCountdownTick(countDownTime, aLong));
            }
        }
    }

    public final void stopCountdown() {
        Logger.info("xxq", "countDownTime: 停止倒计时");
        if (countdownTimer != null) {
            countdownTimer.detachTimer();
        }
        // Restores the label without the seconds suffix, but only when a non-empty button text
        // exists to restore.
        if (buttonView != null && unlockInfo != null && !TextUtils.isEmpty(unlockInfo.button)) {
            buttonView.setText(unlockInfo.button);
        }
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_unlock_drama;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AccessibilityHelper.setupAccessibility(this);
        TextView titleView = findViewById(R.id.tv_dialog_title);
        TextView desc1View = findViewById(R.id.tv_desc1);
        TextView desc2View = findViewById(R.id.tv_desc2);
        buttonView = findViewById(R.id.tv_bt);
        ImageView imgView = findViewById(R.id.img_red_bg);
        View img_cover_box = findViewById(R.id.img_cover_box);
        ImageView img_cover = findViewById(R.id.img_cover);
        titleView.setText(title);
        // unlockInfo is dereferenced without a null check here, so the dialog must be constructed
        // with a non-null unlockInfo.
        buttonView.setText(unlockInfo.button);
        desc1View.setText(unlockInfo.title);
        // Codes 0 to 2 show a bundled image and hide the cover box. Code 3 loads coverUrl with
        // Glide instead. Any other code leaves both views as the layout defines them.
        if (unlockInfo.icon == 0) {
            imgView.setVisibility(View.VISIBLE);
            img_cover_box.setVisibility(View.GONE);
            imgView.setImageDrawable(getResources().getDrawable(R.mipmap.home_img_dailycash));
        } else if (unlockInfo.icon == 1) {
            img_cover_box.setVisibility(View.GONE);
            imgView.setVisibility(View.VISIBLE);
            imgView.setImageDrawable(getResources().getDrawable(R.mipmap.energy));
        } else if (unlockInfo.icon == 2) {
            imgView.setVisibility(View.VISIBLE);
            img_cover_box.setVisibility(View.GONE);
            imgView.setImageDrawable(getResources().getDrawable(R.mipmap.common_pop_img_notice));
        } else if (unlockInfo.icon == 3) {
            imgView.setVisibility(View.GONE);
            img_cover_box.setVisibility(View.VISIBLE);
            Glide.with(getContext()).load(coverUrl).into(img_cover);
        }
        // The description is parsed as HTML, so markup in desc is rendered as formatted text.
        desc2View.setText(Html.fromHtml(unlockInfo.desc));
        buttonView.setOnClickListener(v->onUnlockClick(v));
        TextView closeTv = findViewById(R.id.tv_dialog_close);
        LoadImageView closeImg = findViewById(R.id.img_dialog_close);
        // A non-empty button2 replaces the close icon with a text link, which reports
        // unlockInfo.action instead of the icon's fixed -2.
        if (!TextUtils.isEmpty(unlockInfo.button2)) {
            closeTv.setVisibility(VISIBLE);
            closeTv.setText(unlockInfo.button2);
            closeImg.setVisibility(GONE);
        } else {
            closeTv.setVisibility(GONE);
            closeImg.setVisibility(VISIBLE);
        }
        closeImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before reporting, and then passes -2 to onAction as the code for
                // closing by the icon.
                dismiss();
                trackClick("cancel", "click");
                if (unlockListener != null) {
                    unlockListener.onAction(-2);
                }
            }
        });
        closeTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                trackClick("cancel_" + unlockInfo.action, "click");
                if (unlockListener != null) {
                    unlockListener.onAction(unlockInfo.action);
                }
            }
        });
        // Started last, after buttonView is bound and labelled, because each tick writes to
        // buttonView.
        startCountdown();
    }
}
