/*
 * Runs a reading timer that reports each finished round to the server and lets the response drive
 * the display and the claim state. The view registers itself as its own TimerListener, so
 * onRoundComplete sends the elapsed time with the last server state, and applyReadState then sets
 * the cycle, progress, text and timer. A response with status 2 marks the reward as claimable. The
 * next onTimerStart then claims it, either directly or after a rewarded ad, through claimReward,
 * which shows a reward dialog and restores the cycle once that dialog closes. Logged-out users are
 * sent to sample tasks or a login request, and a first pause shows a one-time tip.
 */
package com.obbevel.mygold.timer;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.common.base.Strings;
import com.obbevel.mygold.RewardGotDialogV2;
import com.obbevel.mygold.SimpleTasksDialogHelper;
import com.obbevel.mygold.AppConstants;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.ReadTimerBackend;
import com.obbevel.mygold.service.ReadTimerState;
import com.obbevel.mygold.ui.TipView;
import com.obbevel.mygold.utils.Reporter;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.mygold.utils.ApiClient;
import com.tencent.mmkv.MMKV;

import events.SwitchTabEvent;
import events.LoginRequestEvent;
import events.RewardClosedEvent;
import events.RewardGotEvent;

import logging.ErrorLogger;

import listener.TimerListener;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 转圈圈组件
 */
public class ReadTimerView extends MoveableTimerView implements TimerListener {


    /**
     * Counts reported rounds since the last timer start or bonus dialog; onTimerStart sets it back
     * to 0.
     */
    public int roundCount = 0;

    /**
     * The cast needs the view's context to be an Activity, and claimReward, showTip and the reward
     * dialogs all depend on it.
     */
    private Activity getActivity() {
        return (Activity) getContext();
    }

    public String source = "";


    public ReadTimerView(@NonNull Context context) {
        super(context);

        initTimerView();
    }

    public ReadTimerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initTimerView();
    }

    public ReadTimerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initTimerView();
    }

    /**
     * Last state from the server, sent back with the next report; any failed request sets it to
     * null.
     */
    public ReadTimerState readState;
    /**
     * Set to true when a status-2 response is applied, and set back to false by status 1, by
     * claimReward or when the ad flow ends.
     */
    public boolean claimable = false;

    /**
     * The view listens to its own timer, so every constructor routes timer callbacks into the
     * overrides below.
     */
    public final void initTimerView() {
        attachTimer(this);
    }

    /**
     * Stops the timer and clears claimable before the request, so a second start cannot trigger
     * another claim while this one is pending.
     */
    public void claimReward() {
        stopTimer();
        claimable = false;
        ApiClient.getInstance().create(ReadTimerBackend.class).reportRewardAdComplete(ReadTimerBackend.ReadRequest.create(type, source, (int) getCurrentProgressTime(), readState))
                .enqueue(new ActivityCallback<ReadTimerState>((Activity) getContext()) {


                    @Override
                    public void handleResponse(Call<ReadTimerState> call, Response<ReadTimerState> response) {
                        // On a failed request the view becomes visible again, because onTimerStart
                        // hid it for the claim.
                        if (!response.isSuccessful()) {
                            readState = null;
                            setVisibility(VISIBLE);
                            ErrorLogger.error("request %s failed with %s", call.request().url(), response.message());
                            return;
                        }
                        ReadTimerState state = response.body();
                        if (state != null) {
                            // The reward is copied and then zeroed on the state, so applyReadState
                            // does not also call showRewardAmount; the dialog shows the amount
                            // instead.
                            final int reward = state.amount;
                            state.amount = 0;
                            // Any status except 0 drops the server message here, so no tip appears
                            // over the reward dialog.
                            if (state.status != 0) {
                                state.message = "";
                            }
                            applyReadState(state);
                            if (reward != 0) {
                                if (state.ver == 2) {
                                    resetTimer();
                                }
                                EventBus.getDefault().post(new RewardGotEvent());
                                // Once the reward dialog closes, restoreAfterReward makes the view
                                // visible again and applies the returned cycle.
                                RewardGotDialogV2.showRewardDialogWithCallback(getActivity(), "readtimer", reward, state.balance, state.adMode, state.adCode, () -> restoreAfterReward(state)).show();
                            } else {
                                setVisibility(VISIBLE);
                            }
                        } else {
                            setVisibility(VISIBLE);
                        }
                    }

                  private void restoreAfterReward(final ReadTimerState read) {
                      setVisibility(VISIBLE);
                      EventBus.getDefault().post(new RewardClosedEvent());
                      if (read != null) {
                          // A negative pos means only the cycle is set; otherwise the cycle and
                          // the position inside it are set together.
                          if (read.pos < 0) {
                              setCycle(read.cycle);
                          } else {
                              setCycleProgress(read.cycle, read.pos);
                          }
                          updateProgress();
                      }
                    }

                    @Override
                    public void handleFailure(Call<ReadTimerState> call, Throwable t) {
                        readState = null;
                        setVisibility(VISIBLE);
                        ErrorLogger.exception(t, "request %s failed", call.request().url());
                    }
                });
    }

    /**
     * A null state skips every display change but is still stored as readState.
     */
    public final void applyReadState(ReadTimerState state) {
        if (state != null) {
            if (state.amount != 0) {
                showRewardAmount(state.amount);
            }
            // Status 0 resets to an empty ring. Status 2 with ver 2 only resets. Otherwise a
            // non-zero cycle is applied.
            if (state.status == 0) {
                resetTimer();
                setProcess(0);
            } else if (state.status == 2 && state.ver == 2) {//可领取
                resetTimer();
            } else if (state.cycle != 0) {
                if (state.pos < 0) {
                    setCycle(state.cycle);
                } else {
                    setCycleProgress(state.cycle, state.pos);
                }
                updateProgress();
            }
            setText(state.note);
            // Status 1 halts the timer and withdraws the claim; status 2 restarts it as a
            // claimable round.
            if (state.status == 1) {
                stopTimer();
                claimable = false;
            } else if (state.status == 2) {//开始计时 重置
                setVersion(state.ver);
                startTimer();
                // Vibrates only when the state changes into claimable and the config allows it.
                // The pattern is 0 ms wait, 200 ms on, 100 ms off, 200 ms on, and -1 means it does
                // not repeat.
                if (!claimable && AppServer.getConfig(getContext()).vibrate) {
                    ((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(new long[]{
                            0, 200, 100, 200
                    }, -1);
                }
                setProcess(0);
                claimable = true;
            }
            if (!Strings.isNullOrEmpty(state.message)) {
                showTip(state.message);
            }
        }
        this.readState = state;
    }


    public TipView tip = null;

    /**
     * Any earlier tip is dismissed first, so at most one tip is attached to this view.
     */
    public void showTip(String message) {
        if (tip != null) {
            tip.dismiss();
        }
        tip = TipView.show(getActivity(), this, message, 0, 2);
    }

    public String type = "";

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void onRoundComplete() {
        if (!AppServer.hasBaseLogged()) {
            showTip("登录领现金红包");
            return;
        }
        roundCount++;
        ErrorLogger.log("roundComplete");
        ApiClient.getInstance().create(ReadTimerBackend.class).report(ReadTimerBackend.ReadRequest.create(type, source, (int) getCurrentProgressTime(), readState))
                .enqueue(new ActivityCallback<ReadTimerState>(getActivity()) {
                    @Override
                    public void handleResponse(Call<ReadTimerState> call, Response<ReadTimerState> response) {
                        if (!response.isSuccessful()) {
                            readState = null;
                            ErrorLogger.error("request %s failed with %s", call.request().url(), response.message());
                            return;
                        }
                        ReadTimerState state = response.body();
                        applyReadState(state);
                        // A bonus dialog appears only once 25 or more rounds have been counted and
                        // the response carries a non-zero amount. For example, on round 25 with
                        // amount 0 nothing is shown and the count carries on to 26.
                        if (roundCount >= 25) {
                            if (state != null && state.amount != 0) {
                                RewardGotDialogV2.showRewardDialog(getActivity(), "watchdog", state.amount, state.balance, 0, "").show();
                                roundCount = 0;
                            }
                        }
                    }

                    @Override
                    public void handleFailure(Call<ReadTimerState> call, Throwable t) {
                        readState = null;
                        ErrorLogger.exception(t, "request %s failed", call.request().url());
                    }
                });
    }

    @Override
    public void onTimerStart() {
        // Restarting the timer begins a new 25-round window for the bonus dialog.
        roundCount = 0;
        if (!AppServer.hasBaseLogged()) {
            if (AppServer.getConfig(getContext()).showSampleTasks && !AppConstants.defaultFlag) {
                if (getContext() instanceof AppCompatActivity) {
                    SimpleTasksDialogHelper.showSimpleTasks((AppCompatActivity) getContext());
                }
            } else {
                EventBus.getDefault().post(new LoginRequestEvent(false));
            }
            return;
        }
        // On a claimable start the view is hidden until the claim ends or the ad is skipped.
        if (claimable) {
            // 需要领取
            // 加载广告
            setVisibility(INVISIBLE);
            int version = getVersion();
            // Version 2 claims directly; any other version must first play a rewarded ad.
            if (version == 2) {
                claimReward();
            } else {
                ToastUtils.showContextToast(getContext(), "广告播完后发放金币", Toast.LENGTH_SHORT);
                com.obbevel.mygold.ad.RewardAdLauncher.show(getActivity(), "YOUR_AD_PLACEMENT_ID", new com.obbevel.mygold.ad.RewardAd.Listener() {
                    @Override
                    public void onAdClosed(boolean skipped) {
                        // A skipped ad gives no reward and ends the claimable state, so the view
                        // returns and the user has to earn a claim again.
                        claimable = false;
                        if (!skipped) {
                            claimReward();
                        } else {
                            setVisibility(VISIBLE);
                            ToastUtils.showLongToast(getContext(), "跳过广告无法获得奖励");

                        }
                    }

                    @Override
                    public void onAdDismissed() {

                    }

                    @Override
                    public void onAdError(String reason) {
                        // An ad error still goes on to claim the reward.
                        claimable = false;
                        claimReward();
                    }
                });
            }
        } else {
            // A non-claimable start by a logged-in user leads to sample tasks when the config
            // allows and the default flag is off; otherwise a SwitchTabEvent for "my" is posted.
            if (AppServer.getConfig(getContext()).showSampleTasks && !AppConstants.defaultFlag) {
                if (getContext() instanceof AppCompatActivity) {
                    SimpleTasksDialogHelper.showSimpleTasks((AppCompatActivity) getContext());
                }
            } else {
                EventBus.getDefault().post(new SwitchTabEvent("my"));
            }
        }
    }

    @Override
    public void onTimerStop() {

    }

    @Override
    public void onTimerPause() {
        Reporter.logEventNoDuration("", "", 0, 0, "timer", "pause", null);
        if (AppServer.hasBaseLogged()) {
            // A stored flag makes the pause tip appear only once for logged-in users; after the
            // first time it is set to 1 and the tip is skipped.
            int tipCount = MMKV.defaultMMKV(2, null).getInt("first_tip_for_pause", 0);
            if (tipCount == 0) {
                MMKV.defaultMMKV(2, null).putInt("first_tip_for_pause", 1).commit();
                showTip("转圈暂停了，需要换一条内容才会继续转");
            }
        }
    }
}
