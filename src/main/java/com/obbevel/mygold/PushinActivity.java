/*
 * Shows a page where the user claims pending gold. `onCreate` wires the views and then calls
 * `init`, which loads the pending gold and the balance from `PushServiceBackend`. From there the
 * user either presses close, which claims with mode 0, or taps the double view, which plays a
 * rewarded ad and then claims with mode 1. `canLeave` is shared by every callback and decides what
 * the close button does: while false, a press claims the reward; once true, a press returns to
 * `MainActivityV2`. It becomes true after a successful claim, when there is nothing to claim, or
 * when loading fails.
 */
package com.obbevel.mygold;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obbevel.mygold.ad.RewardAdCallbacks;
import com.obbevel.mygold.ad.RewardAdManager;
import com.obbevel.mygold.service.PushServiceBackend;
import com.obbevel.mygold.ui.BreatheTextView;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.spdq.R;

import java.text.DecimalFormat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PushinActivity extends AppCompatActivity {
    public TextView goldText;
    public TextView myGoldNumView;
    public TextView goldGotView;
    public TextView doubleBadgeView;
    /**
     * Disabled until `init` reports positive gold; tapping it starts the rewarded-ad flow.
     */
    public BreatheTextView goldDoubleView;
    public ImageButton closeButton;

    // true once the close button may leave the page instead of claiming the reward
    public boolean canLeave;

    /**
     * Mode 0 is sent by the close button and mode 1 after the ad. Only a successful HTTP response
     * whose `code` is 0 changes the screen: it shows the returned gold, swaps to the claimed state
     * and lets the close button leave.
     */
    public final void claimReward(int mode) {
        ApiClient.getInstance().create(PushServiceBackend.class).reward(mode).enqueue(new Callback<PushServiceBackend.info>() {
            @Override
            public void onFailure(Call<PushServiceBackend.info> call, Throwable t) {
                ToastUtils.showToast(PushinActivity.this, "网络异常，请稍候再试");
            }

            @Override
            public void onResponse(Call<PushServiceBackend.info> call, Response<PushServiceBackend.info> response) {
                if (response.isSuccessful()) {
                    PushServiceBackend.info res = response.body();

                    // Any non-zero code is dropped without a message, so `canLeave` keeps its
                    // previous value.
                    if (res.code == 0) {
                        goldText.setText("" + res.gold);
                        goldDoubleView.setVisibility(View.INVISIBLE);
                        goldGotView.setVisibility(View.VISIBLE);
                        goldGotView.setText("收入囊中");
                        doubleBadgeView.setVisibility(View.GONE);
                        canLeave = true;
                    }
                } else {
                    ToastUtils.showToast(PushinActivity.this, "网络异常，请稍候再试");
                }
            }
        });
    }

    /**
     * Fills the gold and balance texts and decides whether there is anything left to claim.
     */
    public final void init() {
        ApiClient.getInstance().create(PushServiceBackend.class).init().enqueue(new Callback<PushServiceBackend.info>() {
            @Override
            public void onFailure(Call<PushServiceBackend.info> call, Throwable t) {
                // A failed load unlocks leaving, so the close button exits rather than sending a
                // claim.
                canLeave = true;
                ToastUtils.showToast(PushinActivity.this, "网络异常，请稍候再试");
            }

            @Override
            public void onResponse(Call<PushServiceBackend.info> call, Response<PushServiceBackend.info> response) {
                if (response.isSuccessful()) {
                    PushServiceBackend.info res = response.body();

                    goldText.setText("" + res.gold);
                    // The balance is shown in coins and in yuan at 10000 coins per yuan; for
                    // example, 12345 becomes "12345≈1.23元".
                    String keepTwoDecimal = new DecimalFormat("##.##").format((float)res.balance / 10000);
                    myGoldNumView.setText(res.balance + "≈" + keepTwoDecimal + "元");

                    // Zero or negative gold is shown as already claimed, so the double view stays
                    // disabled and closing simply leaves.
                    if (res.gold <= 0) {
                        goldDoubleView.setVisibility(View.INVISIBLE);
                        goldGotView.setVisibility(View.VISIBLE);
                        goldGotView.setText("金币已领取");
                        doubleBadgeView.setVisibility(View.GONE);
                        canLeave = true;
                    } else {
                        goldDoubleView.setEnabled(true);
                    }
                } else {
                    canLeave = true;
                    ToastUtils.showToast(PushinActivity.this, "网络异常，请稍候再试");
                }
            }
        });
    }

    public final void showRewardAd() {
        ToastUtils.showToastWithDuration(PushinActivity.this, "广告播完后发放金币", Toast.LENGTH_SHORT);
        // On any `onFailed` that was not a skip, gold is still claimed with mode 1; a skip only
        // shows a toast and claims nothing.
        RewardAdManager.show(this, "", new RewardAdCallbacks.RewardAdListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onFailed(boolean skipped) {
                if (!skipped)
                    claimReward(1);
                else
                    ToastUtils.showToast(PushinActivity.this, "跳过广告无法获得奖励");
            }

            @Override
            public void onRewarded(String s) {
                claimReward(1);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pushin);

        goldText = findViewById(R.id.gold);
        myGoldNumView = findViewById(R.id.tv_my_gold_num);
        goldGotView = findViewById(R.id.tv_gold_got);
        goldDoubleView = findViewById(R.id.tv_gold_double);
        closeButton = findViewById(R.id.ib_close_btn);
        doubleBadgeView = findViewById(R.id.tv_x2);

        canLeave = false;

        // The first press claims, and later presses leave once `canLeave` is true.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (canLeave) {
                    Intent homeIntent = new Intent(PushinActivity.this, MainActivityV2.class);
                    startActivity(homeIntent);
                    finish();
                } else {
                    // The UI switches to the claimed state before the request returns and hides
                    // the close button, so it cannot send a second claim; the user leaves through
                    // `goldGotView`.
                    goldDoubleView.setVisibility(View.INVISIBLE);
                    goldGotView.setVisibility(View.VISIBLE);
                    goldGotView.setText("收入囊中");
                    doubleBadgeView.setVisibility(View.GONE);
                    closeButton.setVisibility(View.GONE);
                    claimReward(0);
                }
            }
        });

        // Navigates home without checking `canLeave`.
        goldGotView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent homeIntent = new Intent(PushinActivity.this, MainActivityV2.class);
                startActivity(homeIntent);
                finish();
            }
        });

        goldDoubleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRewardAd();
            }
        });

        // Kept disabled until `init` confirms there is gold to double. `init` runs last because
        // its callbacks write to the views found above.
        goldDoubleView.setEnabled(false);
        init();
    }
}
