/*
 * Shows the user's step count and gold rewards for walking, drawing on a bound local step service
 * and a backend reached through Retrofit. The service's step listener forwards each count as a
 * Message to uiHandler, which passes it to postdata on the main thread. Only the first count, or a
 * forced refresh, sends begin(step) to the backend and redraws the whole screen from the reply;
 * later counts just advance local counters. The claim button plays a reward ad, then requestReward
 * calls reward or rewardv2 according to walkDayReady and forces a refresh. All of this shares
 * walkData, todaySteps, stepsToNext, pendingStep and the two flags.
 */
package com.obbevel.mygold;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obbevel.mygold.ad.RewardAdCallbacks;
import com.obbevel.mygold.ad.RewardAdManager;
import com.obbevel.mygold.service.WalkServiceBackend;
import com.obbevel.mygold.ui.BreatheTextView;
import com.obbevel.mygold.utils.StatusBarUtils;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.mygold.walk.BindService;
import com.obbevel.spdq.R;

import id.StepListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import format.CountFormatter;

public class WalkActivity extends BaseActivity {

    /**
     * Holds the result of bindService; onDestroy unbinds only when it is true.
     */
    public boolean serviceBound = false;
    public BindService serviceBinder;
    /**
     * Latest successful begin response body; null until the first such reply, so the local step
     * path checks it before reading tier data.
     */
    public WalkServiceBackend.Walk walkData;
    /**
     * firstRequest stays true only until the first postdata call, after which only force=true
     * calls reach the network; walkDayReady is set when the last response had walkdaysamount > 0
     * and makes requestReward call rewardv2 instead of reward.
     */
    public boolean firstRequest = true, walkDayReady = false;
    /**
     * Steps still needed for the next reward, counted down locally by one per step message,
     * clamped at 0 and reloaded from needstep on each successful response.
     */
    public int stepsToNext = 0;
    /**
     * Last step count reported by the service; it is 0 until the service reports, and it is the
     * value sent on refreshes and reward requests.
     */
    public int pendingStep = 0;
    public int todaySteps = 0;
    public SwipeRefreshLayout refreshLayout;
    public BreatheTextView actionButton;
    public TextView numberText, stepCountText, hintText, amountText;
    public LinearLayout goldConfigLayout, stepConfigLayout;
    public android.widget.ProgressBar progressBar;
    /**
     * Built in onCreate so step messages from the service are handled where views may be touched.
     */
    public Handler uiHandler = null;
    public ServiceConnection serviceConnection = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walk);

        stepCountText = findViewById(R.id.stepcount);
        numberText = findViewById(R.id.tvNumber);
        actionButton = findViewById(R.id.done);
        hintText = findViewById(R.id.showbt);
        amountText = findViewById(R.id.tvShowAmount);
        refreshLayout = findViewById(R.id.swipeLayout);
        goldConfigLayout = findViewById(R.id.goldconfig);
        stepConfigLayout = findViewById(R.id.stepconfig);
        progressBar = findViewById(R.id.progressBar);

        // The claim button starts hidden and disabled, with the hint shown instead, until a
        // response reports a claimable amount.
        actionButton.setEnabled(false);
        actionButton.setVisibility(View.GONE);
        hintText.setVisibility(View.VISIBLE);

        // A Handler built with no Looper argument attaches to the creating thread's looper, here
        // the main thread, so handleMessage can update views.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only what == 1 is handled; with force false, just the first such message
                // triggers a network request and later ones take the local increment path.
                if (msg.what == 1) {
                    pendingStep = msg.arg1;
                    postdata(msg.arg1, false);
                }
            }
        };

        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // 获取Service提供的LocalBinder对象
                BindService.LocalBinder binder = (BindService.LocalBinder) service;
                // 通过LocalBinder获取Service对象
                serviceBinder = binder.getService();
                // Each step is wrapped in a what=1 Message and sent through uiHandler, so the
                // screen is updated on the main thread rather than on the thread that calls the
                // listener.
                serviceBinder.setStepListener(new StepListener() {
                    @Override
                    public void onStepChanged(int step) {
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.arg1 = step;
                        uiHandler.sendMessage(msg);
                        Log.i("MainActivity—updateUi", "当前步数" + step);
                    }
                });
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };

        // 绑定Service
        Intent intent = new Intent(this, BindService.class);
        // bindService with BIND_AUTO_CREATE starts the service if needed; the listener is only
        // attached once onServiceConnected runs.
        serviceBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        StatusBarUtils.setStatusBarDarkMode(this, false);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Pull-to-refresh forces a backend request with the last known step; both network
        // callbacks in postdata stop the spinner.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshIfActive();
            }
        });

        // The button is disabled before the ad starts so repeat taps cannot queue extra rewards;
        // it is enabled again when the ad is skipped, when the reward request fails, or when a
        // refresh shows a claimable amount.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionButton.setEnabled(false);
                showRewardAd();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding a connection that was never bound would throw, hence the check.
        if (serviceBound) {
            unbindService(serviceConnection);
        }
    }

    @Override
    public void onStart() {
        // Adds nothing beyond the superclass.
        super.onStart();
    }

    /**
     * Network path when it is the first call or force is true: sends begin(step) and rebuilds
     * every view from the reply. Otherwise it is the local path: it advances the counters by one
     * step and updates the hint or button without a request.
     */
    public void postdata(int step, boolean force) {
        if (firstRequest || force) {
            firstRequest = false;
            // firstRequest is cleared before the call completes, so even if this request fails,
            // later step messages stay on the local path until a refresh or reward forces another
            // request.
            ApiClient.getInstance().create(WalkServiceBackend.class).begin(step).enqueue(new Callback<WalkServiceBackend.Walk>() {
                @Override
                public void onResponse(Call<WalkServiceBackend.Walk> call, Response<WalkServiceBackend.Walk> response) {
                    // The spinner is stopped whether or not the reply is successful.
                    refreshLayout.setRefreshing(false);
                    if (response.isSuccessful()) {
                        walkData = response.body();
                        todaySteps = walkData.todaystep;
                        stepsToNext = walkData.needstep;
                        stepCountText.setText("" + todaySteps);
                        amountText.setText("+" + walkData.showamount);
                        numberText.setText("第" + walkData.numbers + "名");
                        // Display priority: an unclaimed day reward (walkdaysamount > 0) comes
                        // first and lights imgglod8. After that comes an unclaimed step reward
                        // (amount > 0), then "all claimed" when nextamount and needstep are both
                        // 0. Otherwise a hint shows the remaining steps, e.g. needstep 300 and
                        // nextamount 20 give 还差300步领取20金币.
                        if (walkData.walkdaysamount > 0) {
                            walkDayReady = true;
                            actionButton.setTextSize(16);
                            actionButton.setText("领取" + walkData.walkdaysamount + "金币");
                            actionButton.setEnabled(true);
                            ((ImageView) findViewById(R.id.imgglod8)).setAlpha(1.0f);
                            actionButton.setVisibility(View.VISIBLE);
                            hintText.setVisibility(View.GONE);
                        } else {
                            walkDayReady = false;
                            if (walkData.amount > 0) {
                                actionButton.setTextSize(16);
                                actionButton.setText("领取" + walkData.amount + "金币");
                                actionButton.setEnabled(true);
                                actionButton.setVisibility(View.VISIBLE);
                                hintText.setVisibility(View.GONE);
                            } else if (walkData.nextamount == 0 && walkData.needstep == 0) {
                                hintText.setTextSize(14);
                                hintText.setText("今日奖励已领取");
                                actionButton.setVisibility(View.GONE);
                                hintText.setVisibility(View.VISIBLE);
                            } else {
                                hintText.setTextSize(12);
                                hintText.setText("还差" + walkData.needstep + "步领取" + walkData.nextamount + "金币");
                                actionButton.setVisibility(View.GONE);
                                hintText.setVisibility(View.VISIBLE);
                            }
                            ((ImageView) findViewById(R.id.imgglod8)).setAlpha(0.5f);
                        }
                        // steplist entries 0 to 6 map to the day1 to day7 views, and entries past
                        // the seventh are ignored. The last entry's day label becomes 今, and an
                        // entry with gold > 0 swaps its placeholder for gold and step texts and a
                        // fully opaque icon. Nothing here sets these views back, so a slot once
                        // filled stays filled while the activity lives.
                        int count = walkData.steplist.size();
                        for (int i = 0; i < count; i++) {
                            WalkServiceBackend.WalkList item = walkData.steplist.get(i);
                            if (i == 0) {
                                if (i == count - 1) {
                                    ((TextView) findViewById(R.id.imgday1)).setText("今");
                                }
                                if (item.gold > 0) {
                                    ((TextView) findViewById(R.id.tvday1)).setVisibility(View.GONE);
                                    ((TextView) findViewById(R.id.tvday1gold)).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.tvday1gold)).setText("+" + item.gold);
                                    ((TextView) findViewById(R.id.tvday1step)).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.tvday1step)).setText(item.step + "步");
                                    ((ImageView) findViewById(R.id.imgglod1)).setAlpha(1.0f);
                                }
                            } else if (i == 1) {
                                if (i == count - 1) {
                                    ((TextView) findViewById(R.id.imgday2)).setText("今");
                                }
                                if (item.gold > 0) {
                                    ((TextView) findViewById(R.id.tvday2)).setVisibility(View.GONE);
                                    ((TextView) findViewById(R.id.tvday2gold)).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.tvday2gold)).setText("+" + item.gold);
                                    ((TextView) findViewById(R.id.tvday2step)).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.tvday2step)).setText(item.step + "步");
                                    ((ImageView) findViewById(R.id.imgglod2)).setAlpha(1.0f);
                                }
                            } else if (i == 2) {
                                if (i == count - 1) {
                                    ((TextView) findViewById(R.id.imgday3)).setText("今");
                                }
                                if (item.gold > 0) {
                                    ((TextView) findViewById(R.id.tvday3)).setVisibility(View.GONE);
                                    ((TextView) findViewById(R.id.tvday3gold)).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.tvday3gold)).setText("+" + item.gold);
                                    ((TextView) findViewById(R.id.tvday3step)).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.tvday3step)).setText(item.step + "步");
                                    ((ImageView) findViewById(R.id.imgglod3)).setAlpha(1.0f);
                                }
                            } else if (i == 3) {
                                if (i == count - 1) {
                                    ((TextView) findViewById(R.id.imgday4)).setText("今");
                                }
                                if (item.gold > 0) {
                                    ((TextView) findViewById(R.id.tvday4)).setVisibility(View.GONE);
                                    ((TextView) findViewById(R.id.tvday4gold)).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.tvday4gold)).setText("+" + item.gold);
                                    ((TextView) findViewById(R.id.tvday4step)).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.tvday4step)).setText(item.step + "步");
                                    ((ImageView) findViewById(R.id.imgglod4)).setAlpha(1.0f);
                                }
                            } else if (i == 4) {
                                if (i == count - 1) {
                                    ((TextView) findViewById(R.id.imgday5)).setText("今");
                                }
                                if (item.gold > 0) {
                                    ((TextView) findViewById(R.id.tvday5)).setVisibility(View.GONE);
                                    ((TextView) findViewById(R.id.tvday5gold)).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.tvday5gold)).setText("+" + item.gold);
                                    ((TextView) findViewById(R.id.tvday5step)).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.tvday5step)).setText(item.step + "步");
                                    ((ImageView) findViewById(R.id.imgglod5)).setAlpha(1.0f);
                                }
                            } else if (i == 5) {
                                if (i == count - 1) {
                                    ((TextView) findViewById(R.id.imgday6)).setText("今");
                                }
                                if (item.gold > 0) {
                                    ((TextView) findViewById(R.id.tvday6)).setVisibility(View.GONE);
                                    ((TextView) findViewById(R.id.tvday6gold)).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.tvday6gold)).setText("+" + item.gold);
                                    ((TextView) findViewById(R.id.tvday6step)).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.tvday6step)).setText(item.step + "步");
                                    ((ImageView) findViewById(R.id.imgglod6)).setAlpha(1.0f);
                                }
                            } else if (i == 6) {
                                if (i == count - 1) {
                                    ((TextView) findViewById(R.id.imgday7)).setText("今");
                                }
                                if (item.gold > 0) {
                                    ((TextView) findViewById(R.id.tvday7)).setVisibility(View.GONE);
                                    ((TextView) findViewById(R.id.tvday7gold)).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.tvday7gold)).setText("+" + item.gold);
                                    ((TextView) findViewById(R.id.tvday7step)).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.tvday7step)).setText(item.step + "步");
                                    ((ImageView) findViewById(R.id.imgglod7)).setAlpha(1.0f);
                                }
                            }
                        }
                        // Both config rows are cleared before rebuilding so repeated refreshes do
                        // not stack duplicate views.
                        goldConfigLayout.removeAllViews();
                        stepConfigLayout.removeAllViews();
                        int count2 = walkData.config.size();
                        // Each config entry adds an icon and a gold label to the gold row and a
                        // step label to the step row. All labels except the last get weight 1 so
                        // the tiers spread across the row; the last only wraps its content.
                        for (int i = 0; i < count2; i++) {
                            WalkServiceBackend.WalkGold item = walkData.config.get(i);
                            ImageView imageView = new ImageView(WalkActivity.this);
                            imageView.setLayoutParams(new LinearLayout.LayoutParams(dip2px(WalkActivity.this, 15), dip2px(WalkActivity.this, 15)));
                            imageView.setImageResource(R.drawable.untitled);
                            goldConfigLayout.addView(imageView);
                            TextView textView = new TextView(WalkActivity.this);
                            if (i == count2 - 1) {
                                textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                            } else {
                                textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                            }
                            ((LinearLayout.LayoutParams) textView.getLayoutParams()).setMarginStart(dip2px(WalkActivity.this, 3));
                            textView.setTextColor(Color.WHITE);
                            textView.setTextSize(10);
                            textView.setText("" + item.gold);
                            goldConfigLayout.addView(textView);
                            textView = new TextView(WalkActivity.this);
                            if (i == count2 - 1) {
                                textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                            } else {
                                textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                            }
                            textView.setTextColor(Color.WHITE);
                            textView.setTextSize(10);
                            textView.setText(CountFormatter.format(item.step));
                            // Every tier reached by todaySteps turns its label red and sets the
                            // bar to (100 / count2) * (i + 1), so the last reached index wins.
                            // With 4 tiers and 3 reached the bar shows 25 * 3 = 75. With 3 tiers
                            // and all reached, integer division gives 33 * 3 = 99. If no tier is
                            // reached, the bar keeps its earlier value.
                            if (todaySteps >= item.step) {
                                progressBar.setProgress((100 / count2) * (i + 1));
                                textView.setTextColor(Color.RED);
                            }
                            stepConfigLayout.addView(textView);
                        }

                    } else {
                        ToastUtils.showToast(WalkActivity.this, "网络异常，请稍候再试");
                    }
                }

                @Override
                public void onFailure(Call<WalkServiceBackend.Walk> call, Throwable t) {
                    refreshLayout.setRefreshing(false);
                    ToastUtils.showToast(WalkActivity.this, "网络异常，请稍候再试");
                }
            });
        } else {
            // The local path adds exactly one step per message and ignores the step value. If
            // todaySteps is 500 and stepsToNext is 2, two messages give 502 and 0.
            ++todaySteps;
            --stepsToNext;
            if (stepsToNext < 0) {
                stepsToNext = 0;
            }
            stepCountText.setText("" + todaySteps);
            // Runs only while the last reply shows no unclaimed amount and a positive next tier
            // (needstep > 0, nextamount > 0). Following the earlier example, when stepsToNext
            // reaches 0 the claim button appears for nextamount without contacting the server.
            if (walkData != null && walkData.amount == 0 && walkData.needstep > 0 && walkData.nextamount > 0) {
                if (stepsToNext == 0) {
                    actionButton.setTextSize(16);
                    actionButton.setText("领取" + walkData.nextamount + "金币");
                    actionButton.setEnabled(true);
                    actionButton.setVisibility(View.VISIBLE);
                    hintText.setVisibility(View.GONE);
                } else {
                    hintText.setTextSize(12);
                    hintText.setText("还差" + stepsToNext + "步领取" + walkData.nextamount + "金币");
                    actionButton.setVisibility(View.GONE);
                    hintText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The toast is shown before the ad so the user knows the coins only arrive once it finishes.
     */
    public final void showRewardAd() {
        ToastUtils.showToastWithDuration(WalkActivity.this, "广告播完后发放金币", Toast.LENGTH_SHORT);
        RewardAdManager.show(this, "", new RewardAdCallbacks.RewardAdListener() {
            @Override
            public void onAdShown() {

            }

            @Override
            public void onAdClosed(boolean skipped) {
                // A skipped ad gives no reward and re-enables the button; a watched ad goes on to
                // request the reward.
                if (!skipped) {
                    requestReward();
                } else {
                    ToastUtils.showToast(WalkActivity.this, "跳过广告无法获得奖励");
                    actionButton.setEnabled(true);
                }
            }

            @Override
            public void onError(String msg) {
                requestReward();
            }
        });
    }

    /**
     * Sends pendingStep to rewardv2 for a day reward or to reward for a step reward. Every
     * successful HTTP reply ends in a forced postdata, so the screen is redrawn from the server's
     * new state.
     */
    public final void requestReward() {
        Call<WalkServiceBackend.Walk> call;
        // walkDayReady is read here and again in onResponse; it could change in between only if a
        // forced postdata reply lands first.
        if (walkDayReady) {
            call = ApiClient.getInstance().create(WalkServiceBackend.class).rewardv2(pendingStep);
        } else {
            call = ApiClient.getInstance().create(WalkServiceBackend.class).reward(pendingStep);
        }

        call.enqueue(new Callback<WalkServiceBackend.Walk>() {
            @Override
            public void onResponse(Call<WalkServiceBackend.Walk> call, Response<WalkServiceBackend.Walk> response) {
                if (response.isSuccessful()) {
                    // The day-reward branch clears the flag first, so the next claim goes to
                    // reward unless the refresh sets it again. A missing body or a non-zero code
                    // is reported as already claimed.
                    if (walkDayReady) {
                        walkDayReady = false;
                        WalkServiceBackend.Walk dayData = response.body();
                        if (dayData != null && dayData.code == 0) {
                            ToastUtils.showToast(WalkActivity.this, "金币已到帐");
                        } else {
                            ToastUtils.showToast(WalkActivity.this, "奖励已领取");
                        }
                        postdata(pendingStep, true);
                    } else {
                        WalkServiceBackend.Walk data = response.body();
                        // On code 0, stepsToNext is reloaded from the previous walkData.needstep
                        // and the new amount is stored before the refresh replaces walkData. The
                        // arrival toast is shown only when the reply still names a further tier.
                        if (data.code == 0) {
                            stepsToNext = walkData.needstep;
                            walkData.amount = data.amount;
                            if (data.needstep > 0 && data.nextamount > 0) {
                                ToastUtils.showToast(WalkActivity.this, "金币已到帐");
                            }
                            postdata(pendingStep, true);
                        } else {
                            ToastUtils.showToast(WalkActivity.this, "奖励已领取");
                            postdata(pendingStep, true);
                        }
                    }
                } else {
                    // An HTTP error leaves state unchanged and re-enables the button so the user
                    // can retry.
                    ToastUtils.showToast(WalkActivity.this, "网络异常，请稍候再试");
                    actionButton.setEnabled(true);
                }
            }

            @Override
            public void onFailure(Call<WalkServiceBackend.Walk> call, Throwable t) {
                ToastUtils.showToast(WalkActivity.this, "网络异常，请稍候再试");
                actionButton.setEnabled(true);
            }
        });
    }

    /**
     * Skips the request while the activity is finishing or destroyed, because the reply would
     * write to views of a dead screen.
     */
    public final void refreshIfActive() {
        if (!this.isFinishing() && !this.isDestroyed()) {
            postdata(pendingStep, true);
        }
    }

    /**
     * Converts dp to pixels by multiplying by the display density and adding 0.5 before
     * truncating, which rounds to the nearest pixel for positive values. For example, 15 dp at
     * density 2.75 gives 41.25 + 0.5 = 41.75, which becomes 41.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
