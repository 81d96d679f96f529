/*
 * Shows a full-screen popup announcing the gold just awarded together with the balance in coins
 * and yuan. The static builders create it through XPopup with no animation, no shadow and
 * back-press dismissal turned off, picking the white layout for mode 0 and the black one
 * otherwise. The builders with a callback add a dismiss hook that runs `onDismiss` at most once.
 * In mode 1 a double button plays a rewarded ad: it hands `onDismiss` over to a
 * `DoubleRewardCallback` and then closes the popup. When the ad rewards, that callback asks
 * `AdServiceBackend` to ship the double reward and opens a new mode-0 dialog showing the combined
 * amount, which inherits the callback. On failure it runs the callback directly.
 */
package com.obbevel.mygold;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.common.base.Strings;
import com.lxj.xpopup.core.BasePopupView;
import com.obbevel.mygold.ad.RewardAdCallbacks;
import com.obbevel.mygold.ad.RewardAdManager;
import com.obbevel.mygold.dialog.BaseFullScreenPopupView;
import com.obbevel.mygold.service.AdServiceBackend;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.Reporter;
import com.obbevel.mygold.utils.SafeClickListener;
import com.obbevel.mygold.utils.TimeUtils;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.spdq.R;

import com.lxj.xpopup.XPopup;

import com.lxj.xpopup.enums.PopupAnimation;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

import com.lxj.xpopup.interfaces.SimpleCallback;

import retrofit2.Call;
import retrofit2.Response;

public class RewardGotDialogV2 extends BaseFullScreenPopupView {
    /**
     * Coin balance, shown as coins and as yuan at 10000 coins per yuan.
     */
    public int balance;

    /**
     * A value of 1 shows the close button and the double-by-ad option; any other value shows only
     * the claim button.
     */
    public int mode;
    public int gold;

    public String extraText;


    public String scene;
    /**
     * When non-empty, this replaces the "+gold" text and is split on spaces into up to four
     * labels.
     */
    public String rewardText;

    public Activity activity;
    /**
     * Runs once when the popup is dismissed, but only for dialogs built with a callback; it is
     * cleared when ownership passes to the ad flow.
     */
    public Runnable onDismiss;

    public RewardGotDialogV2(@NonNull Context context) {
        super(context);
    }

    /**
     * Same as `showRewardDialogWithCallback` but with no dismiss callback; both wrappers pass an
     * empty `rewardText`, so the dialog shows "+gold".
     */
    public static BasePopupView showRewardDialog(Activity activity, String scene, int gold,
                                                 int balance, int mode, String extraText) {
        return buildRewardDialog(activity, scene, "", gold, balance, mode, extraText);
    }

    public static BasePopupView showRewardDialogWithCallback(Activity activity, String scene, int gold,
                                                             int balance, int mode, String extraText, Runnable onDismiss) {
        return buildRewardDialogWithCallback(activity, scene, "", gold, balance, mode, extraText, onDismiss);
    }

    public static BasePopupView buildRewardDialog(Activity activity, String scene, String rewardText,
                                                  int gold, int balance, int dialogMode, String extraText) {
        if (dialogMode != 0)
            Strings.isNullOrEmpty(extraText);

        // An ad is preloaded only in mode 1, because the double button is visible only in that
        // mode.
        if (dialogMode == 1) {
            RewardAdManager.preload(activity);
        }

        BasePopupView dialog = new XPopup.Builder(activity)
                .popupAnimation(PopupAnimation.NoAnimation)
                .hasShadowBg(false).dismissOnBackPressed(Boolean.FALSE)
                .asCustom(new RewardGotDialogV2(activity, scene, rewardText, gold, balance, dialogMode, extraText, null) {
                    @Override
                    public int getImplLayoutId() {
                        // Mode 0 uses the white layout, and every other mode uses the black one.
                        return dialogMode == 0 ? R.layout.dialog_reward_got_white : R.layout.dialog_reward_got_black;
                    }
                });

        return dialog;
    }

    public static BasePopupView buildRewardDialogWithCallback(Activity activity, String scene, String rewardText,
                                                              int gold, int balance, int dialogMode, String extraText, Runnable onDismiss) {
        if (dialogMode != 0)
            Strings.isNullOrEmpty(extraText);

        if (dialogMode == 1) {
            RewardAdManager.preload(activity);
        }

        BasePopupView dialog = new XPopup.Builder(activity)
                .popupAnimation(PopupAnimation.NoAnimation)
                .hasShadowBg(false).dismissOnBackPressed(Boolean.FALSE)
                .setPopupCallback(new SimpleCallback() {
                    @Override
                    public void onDismiss(BasePopupView popupView) {
                        // This cast holds because `asCustom` always receives a `RewardGotDialogV2`
                        // subclass.
                        RewardGotDialogV2 dialog = (RewardGotDialogV2) popupView;
                        Runnable callback = dialog.onDismiss;
                        if (callback != null) {
                            callback.run();
                            // The field is cleared after running, so a repeated dismiss cannot run
                            // the callback a second time.
                            dialog.onDismiss = null;
                        }
                    }

                    @Override
                    public void beforeShow(BasePopupView popupView) {

                    }

                    @Override
                    public boolean onBackPressed(BasePopupView popupView) {
                        return false;
                    }

                    @Override
                    public void onShow(BasePopupView popupView) {

                    }

                    @Override
                    public void onCreated(BasePopupView popupView) {

                    }

                    @Override
                    public void beforeDismiss(BasePopupView popupView) {

                    }
                })
                .asCustom(new RewardGotDialogV2(activity, scene, rewardText, gold, balance, dialogMode, extraText, onDismiss) {
                    @Override
                    public int getImplLayoutId() {
                        return dialogMode == 0 ? R.layout.dialog_reward_got_white : R.layout.dialog_reward_got_black;
                    }
                });

        return dialog;
    }

    //Dialog里绑定的View.OnClickListener接口参数必须是这个类型, 否则会编译报错
    private void onGotClicked(View view) {
        reportAndClose();
    }

    //Dialog里绑定的View.OnClickListener接口参数必须是这个类型, 否则会编译报错
    private void onCloseClicked(View view) {
        reportAndClose();
    }

    /**
     * Shared by the claim button and the close button: it logs a close event under the host
     * activity's class name and then dismisses the popup.
     */
    public final void reportAndClose() {
        Reporter.logEventNoDuration(activity.getClass().getName(), "", 0L, 0L, "onClose", "RewardGotDialogV2", null);
        smartDismiss();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Reporter.logEventNoDuration(activity.getClass().getName(), "", 0L, 0L, "onCreate", "RewardGotDialogV2", null);

        View pos1 = findViewById(R.id.rand_pos1);
        View pos2 = findViewById(R.id.rand_pos2);
        // pick one of three layout positions
        long rand = TimeUtils.currentTimeMillis() % 3;

        // A remainder of 0 hides both position views, 1 shows only `rand_pos1`, and any other
        // remainder shows only `rand_pos2`.
        if (rand == 0) {
            pos1.setVisibility(View.GONE);
            pos2.setVisibility(View.GONE);
        } else if (rand == 1) {
            pos1.setVisibility(View.VISIBLE);
            pos2.setVisibility(View.GONE);
        } else {
            pos1.setVisibility(View.GONE);
            pos2.setVisibility(View.VISIBLE);
        }

        ViewGroup adContainer = (ViewGroup)findViewById(R.id.ad_container);
        ViewGroup adCustom = (ViewGroup)findViewById(R.id.ad_custom);

        TextView doubleButton = (TextView) findViewById(R.id.tv_gold_double);
        TextView gotButton = (TextView) findViewById(R.id.tv_gold_got);
        View closeButton = findViewById(R.id.ib_close_btn);
        TextView closeButtonText = (TextView) findViewById(R.id.tv_close_btn);
        TextView timedLose = (TextView) findViewById(R.id.tv_timed_lose);
        TextView xTwo = (TextView) findViewById(R.id.tv_x2);
        TextView myGoldText = (TextView) findViewById(R.id.gold);
        TextView myRmbText = (TextView) findViewById(R.id.tv_my_gold_num);

        if (Strings.isNullOrEmpty(rewardText)) {
            myGoldText.setText("+" + gold);
        } else {
            // For example, "a b c d" puts "a" in `text1`, "b" in `gold`, "c" in `text3` and "d" on
            // the claim button. Pieces beyond four are ignored, and with fewer pieces the
            // remaining labels keep their layout text.
            String[] items = rewardText.split(" ");
            if (items.length > 0)
                ((TextView) findViewById(R.id.text1)).setText(items[0]);
            if (items.length > 1)
                ((TextView) findViewById(R.id.gold)).setText(items[1]);
            if (items.length > 2)
                ((TextView) findViewById(R.id.text3)).setText(items[2]);
            if (items.length > 3)
                ((TextView) findViewById(R.id.tv_gold_got)).setText(items[3]);
        }

        try {
            int myGold = Integer.valueOf(balance);
            DecimalFormat df = new DecimalFormat();
            df.setMaximumFractionDigits(2);
            df.setRoundingMode(RoundingMode.DOWN);
            // `valueOf(myGold, 4)` divides by 10000, and DOWN truncates to two decimals, so 12399
            // shows "12399≈1.23元" rather than 1.24.
            myRmbText.setText("" + balance + "≈" + df.format(BigDecimal.valueOf(myGold, 4)) + "元");
        } catch (NumberFormatException e) {
            myRmbText.setText("");
        }

        gotButton.setOnClickListener(this::onGotClicked);
        closeButton.setOnClickListener(this::onCloseClicked);

        final RewardGotDialogV2 dialogThis = this;
        doubleButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                ToastUtils.showToastWithDuration(activity, "广告播完后发放金币", Toast.LENGTH_SHORT);
                // The callback moves to the ad flow and the field is cleared before
                // `smartDismiss`, so the dismiss hook finds null. The callback then runs only when
                // the ad flow ends, either after the follow-up dialog closes or on failure.
                Runnable onDismiss = dialogThis.onDismiss;
                dialogThis.onDismiss = null;
                RewardAdManager.show(activity, "YOUR_AD_PLACEMENT_ID", new DoubleRewardCallback(activity, scene, gold, mode, extraText, onDismiss));
                RewardGotDialogV2.this.smartDismiss();
            }
        });

        // The claim button is made invisible rather than gone, so it still holds its place in the
        // layout.
        if (mode == 1) {
            closeButton.setVisibility(View.VISIBLE);
            gotButton.setVisibility(View.INVISIBLE);
            doubleButton.setVisibility(View.VISIBLE);
            xTwo.setVisibility(View.VISIBLE);
            timedLose.setVisibility(View.INVISIBLE);
            closeButton.setVisibility(View.VISIBLE);
            closeButtonText.setVisibility(View.INVISIBLE);
        } else {
            xTwo.setVisibility(View.INVISIBLE);
            doubleButton.setVisibility(View.INVISIBLE);
            gotButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.INVISIBLE);
            timedLose.setVisibility(View.INVISIBLE);
            closeButtonText.setVisibility(View.INVISIBLE);
        }

        // The ad container is hidden in every mode.
        adContainer.setVisibility(View.GONE);
    }

    /**
     * Keeps the host activity both as the popup's context and for logging, toasts and showing ads.
     */
    public RewardGotDialogV2(Activity activity, String scene, String rewardText, int gold, int balance, int mode, String extraText, Runnable onDismiss) {
        super(activity);
        this.balance = balance;
        this.gold = gold;
        this.mode = mode;
        this.extraText = extraText;
        this.scene = scene;
        this.activity = activity;
        this.onDismiss = onDismiss;
        this.rewardText = rewardText;
    }

    /**
     * Holds only a weak reference to the activity, so a pending ad or request does not keep a
     * finished activity alive. `onFinished` is the dialog callback this object now owns.
     */
    public static class DoubleRewardCallback extends RewardAdCallbacks.RewardAdListener {
        public final Runnable onFinished;
        public WeakReference<Activity> activityRef;
        public String scene;
        public int amount;

        public int mode;
        public String extraText;

        public DoubleRewardCallback(Activity activity, String scene, int amount, int mode, String extraText, Runnable onFinished) {
            activityRef = new WeakReference<Activity>(activity);
            this.scene = scene;
            this.amount = amount;

            this.mode = mode;
            this.extraText = extraText;

            this.onFinished = onFinished;
        }

        @Override
        public void onRewarded(String tid) {
            AdServiceBackend.ShipDoubleRewardReq req = new AdServiceBackend.ShipDoubleRewardReq();
            req.amount = amount;
            req.scene = scene;

            // If the activity is gone, no request is sent and `onFinished` is not run.
            Activity activity = activityRef.get();
            if (activity == null)
                return;
            ApiClient.getInstance().create(AdServiceBackend.class).shipDoubleReward(req)
                    .enqueue(new ActivityCallback<AdServiceBackend.ShipDoubleRewardRes>(activity) {
                        @Override
                        public void handleFailure(Call<AdServiceBackend.ShipDoubleRewardRes> call, Throwable t) {
                            ToastUtils.showToast(activityRef.get(), "网络异常:" + t.getMessage());
                            if (onFinished != null)
                                onFinished.run();
                        }

                        @Override
                        public void handleResponse(Call<AdServiceBackend.ShipDoubleRewardRes> call, Response<AdServiceBackend.ShipDoubleRewardRes> response) {
                            if (response.isSuccessful() && response.body() != null) {
                                Activity activity = activityRef.get();
                                // Opens a mode-0 dialog with no double option showing the server
                                // amount plus the original one; for example, 100 plus a shipped
                                // 100 shows "+200". The dialog carries `onFinished`, so the
                                // callback runs when it is dismissed.
                                BasePopupView dialog = showRewardDialogWithCallback(
                                        activity, scene, response.body().amount + amount,
                                        response.body().balance, 0, "", onFinished);
                                dialog.show();
                            } else {
                                ToastUtils.showToast(activityRef.get(), "网络异常:" + response.message());
                                if (onFinished != null)
                                    onFinished.run();
                            }
                        }
                    });
        }

        @Override
        public void onFailed(boolean skipped) {
            Activity activity = activityRef.get();
            if (activity == null)
                return;

            // Toasts appear only for mode 1 with non-empty `extraText`, but `onFinished` still
            // runs in every case once the activity is present.
            if (mode == 1 && !Strings.isNullOrEmpty(extraText)) {
                if (skipped) {
                    ToastUtils.showToast(activity, "跳过广告无法获得奖励");
                } else {
                    ToastUtils.showToast(activity, "加载广告失败，请稍候再试");
                }
            }
            if (onFinished != null)
                onFinished.run();
        }

        @Override
        public void onShown() {
        }
    }
}
