/*
 * Keeps a floating reading timer on the activity that shows the current page and syncs its state
 * with a reading backend. Activity lifecycle callbacks record the resumed activity, pause the
 * timer when its host pauses or stops, and move the view onto a remembered page once that page's
 * activity resumes. onNewPage, also reached from video play events, sends a read request, while
 * round completion and reward clicks send report requests. Their responses drive visibility, cycle
 * position, reward display and tips. Each request also carries lastState, the previous response,
 * back to the server.
 */
package com.obbevel.mygold.timer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.obbevel.mygold.Application;
import com.obbevel.mygold.AppConstants;
import com.obbevel.mygold.chat.AdReportHelper;
import com.obbevel.mygold.chat.RedpackDialog;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.ReadTimerBackend;
import com.obbevel.mygold.service.ReadTimerState;
import com.obbevel.mygold.ui.TipView;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.ActivityTracker;
import com.obbevel.mygold.utils.ActivityUtils;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.Reporter;
import com.tencent.mmkv.MMKV;

import events.AdPauseEvent;
import events.AdResumeEvent;
import events.HideEvent;
import events.LoginRequestEvent;
import events.StateUpdateEvent;
import events.VideoPauseEvent;
import events.VideoPlayEvent;
import events.VideoResumeEvent;

import logging.ErrorLogger;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import listener.TimerListener;

import retrofit2.Call;
import retrofit2.Response;

public class ReadTimerViewV2 extends MoveableTimerView implements TimerListener {

    /**
     * Set once a status-2 response has shown the reward, and cleared on status 1 or when
     * completion is reported. A click reports completion only while it is true. It also stops the
     * vibration in updateState and the reward display in onNewPage from repeating on later
     * status-2 responses.
     */
    private boolean rewardReady = false;
    private String pageId = "";
    private String pageType = "";
    /**
     * Key from the latest video play or resume event. While it is empty, every video pause event
     * pauses the timer.
     */
    private String videoKey;
    public TipView tipView = null;
    /**
     * Class name of a page whose activity was not the host when onNewPage ran. The resume callback
     * moves the view there when that class resumes and then clears it.
     */
    private String pageClassName;
    private Application app;
    /**
     * Last response body, sent back with each request. updateState assigns it even when the body
     * is null, and failed report requests clear it.
     */
    private ReadTimerState lastState;
    /**
     * Most recently resumed activity. It is set on every resume and never cleared, so onNewPage
     * also checks that it is not destroyed or finishing.
     */
    private Activity resumedActivity;
    /**
     * Host activity, set only through attachTo. Lifecycle callbacks compare against it, so pauses
     * in other activities leave the timer running.
     */
    private Activity attachedActivity;

    public ReadTimerViewV2(Application app) {
        super(app);
        init(app);
    }

    private Activity getActivity() {
        return attachedActivity;
    }

    /**
     * Flag read from multi-process MMKV storage, false by default. When it is set, resume
     * callbacks and video resume events leave the timer alone.
     */
    private boolean isRecommendDisabled() {
        return MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getBoolean("disable_recommend", false);
    }

    /**
     * Applies a report response in order: the amount, then timer mode from status and cycle, the
     * note, reward from status, a tip from the message, and finally StateUpdateEvent. For example,
     * status 2 with ver 1 and cycle 30 restarts the timer and also shows the reward.
     */
    private void updateState(ReadTimerState result) {
        if (result != null) {
            // A non-zero amount closes any open tip first, so the amount display is not covered.
            if (result.amount != 0) {
                if (tipView != null) {
                    tipView.dismiss();
                    tipView = null;
                }
                showAmount(result.amount);
            }

            // Status 0 stops the timer, empties progress and hides the view. Status 2 with ver 2
            // only pauses. Otherwise a non-zero cycle starts the timer, from the cycle start when
            // pos is negative or at pos.
            if(result.status == 0) {
                pauseTimer();
                setProcess(0);
                setVisibility(View.INVISIBLE);
            } else if(result.status == 2
                    && result.ver == 2)
                pauseTimer();
            else if (result.cycle != 0) {
                if (result.pos < 0) {
                    setCycle(result.cycle);
                } else {
                    setCyclePosition(result.cycle, result.pos);
                }
                startTimer();
            }
            setText(result.note);

            // Status 1 clears any shown reward, so the next status-2 response vibrates again.
            if (result.status == 1) {
                resetReward();
                rewardReady = false;
            }
            else if (result.status == 2) {
                setVersion(result.ver);
                showReward();
                // The Vibrator pattern starts at once, runs 200 ms on, 100 ms off and 200 ms on,
                // and -1 means no repeat. It fires only on the first status-2 result since
                // rewardReady was cleared, and only when the server config enables it.
                if (!rewardReady
                        && AppServer.getConfig(getContext()).vibrate)
                    ((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(new long[]{0, 200, 100, 200}, -1);
                setProcess(0);

                rewardReady = true;
            }
            if(!Strings.isNullOrEmpty(result.message)) {
                showTip(result.message);
            }

            EventBus.getDefault().post(new StateUpdateEvent());
        }
        // Assigned outside the null check, so a null body also clears the stored state.
        lastState = result;
    }

    private void init(Application app) {
        ActivityTracker.register(this);
        this.app = app;
        app.registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Recorded before the recommend check, so onNewPage knows the foreground activity
                // even while the timer is disabled.
                resumedActivity = activity;
                if (isRecommendDisabled())
                    return;
                // When the remembered page's activity resumes, the view leaves its current parent
                // before attaching to the new decor view, because an Android view can have only
                // one parent.
                if(pageClassName != null
                    && activity.getClass().getName().equals(pageClassName)
                ){
                    pageClassName = null;
                    ViewGroup p = (ViewGroup) getParent();
                    if (p != null)
                        p.removeView(ReadTimerViewV2.this);

                    attachTo(activity, (ViewGroup) activity.getWindow().getDecorView());
                }
                // Resumes only inside the host and only while visible, so a hidden timer stays
                // stopped.
                if (attachedActivity == activity
                        && getVisibility() == View.VISIBLE)
                    resumeTimer();
            }


            @Override
            public void onActivityPaused(Activity activity) {
                // Pause and stop both pause the timer, but only for the host, so other activities
                // coming and going leave it running.
                if (attachedActivity == activity
                ) {
                    pauseTimer();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (attachedActivity == activity) {
                    pauseTimer();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Drops the tip when its activity is destroyed, so the field no longer holds that
                // activity's tip.
                if (tipView != null && tipView.activity == activity) {
                    tipView.dismiss();
                    tipView = null;
                }
            }
        });
        // Routes this view's timer callbacks (round complete, click, start, pause) to the methods
        // below.
        setTimerListener(this);
    }


    /**
     * Duration is capped before it reaches setPausePos, so 90000 becomes 60000. The view moves
     * right away only if the resumed activity is alive and matches className; an empty className
     * matches any activity.
     */
    public void onNewPage(String className, String pageType, String pageId, int duration) {
        ErrorLogger.debug("onNewPage %s, %s, %d", className, pageId, duration);
        if(duration > 60000)
            duration = 60000;
        setType(pageType);
        if (resumedActivity != null
                && (Strings.isNullOrEmpty(className) || resumedActivity.getClass().getName().equals(className))
                && !resumedActivity.isDestroyed()
                && !resumedActivity.isFinishing()) {
            // Reattaches only when the host changes, so repeated pages in one activity keep the
            // current view.
            if (attachedActivity != resumedActivity) {
                ViewGroup p = (ViewGroup) getParent();
                if (p != null)
                    p.removeView(ReadTimerViewV2.this);

                attachTo(resumedActivity, (ViewGroup) resumedActivity.getWindow().getDecorView());
            }
        }

        // Remember the page so the view can move there once that activity resumes
        if (attachedActivity == null || !attachedActivity.getClass().getName().equals(className)) {
            pageClassName = className;
        }

        // When defaultFlag is set, the method returns before any request, though the view may
        // already have moved above.
        if(AppConstants.defaultFlag)
            return;

        // Without a host no request is sent, and pageId keeps its old value.
        if (getActivity() == null)
            return;

        this.pageId = pageId;
        setPausePos(duration);
        // The current progress time is cast to int and sent with the page type, page id and last
        // response.
        Call<ReadTimerState> call = ApiClient.getInstance().create(ReadTimerBackend.class).read(ReadTimerBackend.ReadRequest.create(this.pageType, pageId, (int) getCurrentProgressTime(), lastState));

        call.enqueue(new ActivityCallback<ReadTimerState>(this.getActivity()) {

            @Override
            public void handleFailure(Call<ReadTimerState> call, Throwable t) {
                ErrorLogger.exception(t, "request %s failed", call.request().url());
            }

            @Override
            public void handleResponse(Call<ReadTimerState> call, Response<ReadTimerState> response) {
                if (response.isSuccessful()) {
                    ReadTimerState result = response.body();

                    // The response is applied only while the host is alive. lastState is still
                    // updated afterwards either way, except on the status-0 return below.
                    if (result != null && ReadTimerViewV2.this.getActivity() != null && !ReadTimerViewV2.this.getActivity().isDestroyed() && !ReadTimerViewV2.this.getActivity().isFinishing()) {
                        // A status-0 response hides the view and returns, so lastState keeps the
                        // previous response.
                        if (result.status == 0) {
                            setVisibility(View.INVISIBLE);
                            return;
                        } else {
                            setVisibility(View.VISIBLE);

                            if (result.amount != 0) {
                                if (tipView != null) {
                                    tipView.dismiss();
                                    tipView = null;
                                }
                                showAmount(result.amount);
                            }

                            setText(result.note);

                            if(result.status == 0) {
                                pauseTimer();
                            } else if (result.cycle != 0) {
                                // Unlike updateState, a negative pos restarts the cycle at 0 even
                                // while running. A non-negative pos is applied only when the timer
                                // is stopped, so a running round is not rewound.
                                if (result.pos < 0) {
                                    setCyclePosition(result.cycle, 0);
                                    startTimer();
                                } else if (!isRunning()) {
                                    if (result.pos >= 0)
                                        setCyclePosition(result.cycle, result.pos);
                                    startTimer();
                                }
                            }

                            if(result.status == 2
                                && result.ver == 2)
                                pauseTimer();

                            // The rewardReady guard shows the reward once, with no vibration here,
                            // even if many pages return status 2.
                            if(result.status == 2
                                    && !rewardReady ) {
                                setVersion(result.ver);
                                showReward();
                                rewardReady = true;
                            }

                            if(!Strings.isNullOrEmpty(result.message)) {
                                showTip(result.message);
                            }
                        }
                    }
                    lastState = result;
                } else {
                    try {
                        // Reading the error body can throw IOException, which is only printed.
                        ErrorLogger.error("request %s failed with %s,%s", call.request().url(), response.message(), response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Clears the reward locally before the request. Further clicks then get the not-ready tip
     * instead of a second report.
     */
    public void reportRewardComplete() {
        resetReward();
        rewardReady = false;
        Call<ReadTimerState> call = ApiClient.getInstance().create(ReadTimerBackend.class).reportRewardAdComplete(ReadTimerBackend.ReadRequest.create(this.pageType, pageId, (int) getCurrentProgressTime(), lastState));
        call.enqueue(new ActivityCallback<ReadTimerState>(this.getActivity()) {
            @Override
            public void handleFailure(Call<ReadTimerState> call, Throwable t) {
                lastState = null;
                ErrorLogger.exception(t, "request %s failed", call.request().url());
            }

            @Override
            public void handleResponse(Call<ReadTimerState> call, Response<ReadTimerState> response) {
                if (response.isSuccessful()) {
                    ReadTimerState result = response.body();
                    if (result != null) {
                        // Zeroing amount keeps updateState from showing an amount or closing a
                        // tip. Clearing message for non-zero status suppresses its tip.
                        result.amount = 0;

                        if (result.status != 0)
                            result.message = "";
                        updateState(result);

                        // With ver 2 the timer pauses whatever the status, even if updateState
                        // just started it.
                        if(result.ver == 2)
                            pauseTimer();

                        // Paired with an AdResumeEvent, posted either when the dialog closes or
                        // right away in the else branch.
                        EventBus.getDefault().post(new AdPauseEvent());

                        // The dialog is opened only for an AppCompatActivity host and a non-empty
                        // redpackId; otherwise the timer restarts right away, unless status is 0.
                        if (attachedActivity instanceof AppCompatActivity && !Strings.isNullOrEmpty(result.redpackId)) {
                            // Report parameters are set before the fetch so the dialog's ad
                            // reporting uses them.
                            AdReportHelper.setReportParams(ImmutableMap.of("roomType","",
                                    "roomId","",
                                    "msgId", "redpacket"));
                            RedpackDialog.fetchRedpacket((AppCompatActivity) attachedActivity, result.redpackId, new RedpackDialog.RedpackCallback() {
                                @Override
                                public void onRedpacketState(int state, String redpackId) {

                                }

                                @Override
                                public void onAdShow() {

                                }

                                @Override
                                public void onClose() {
                                    EventBus.getDefault().post(new AdResumeEvent());
                                    // On close the timer becomes visible and restarts from the
                                    // response's cycle and pos, unless status is 0, which hides
                                    // it.
                                    if (result != null && result.status != 0) {
                                        setVisibility(View.VISIBLE);
                                        if (result.pos < 0) {
                                            setCycle(result.cycle);
                                        } else {
                                            setCyclePosition(result.cycle, result.pos);
                                        }
                                        startTimer();
                                    }
                                    if (result.status == 0)
                                        setVisibility(View.INVISIBLE);
                                    AdReportHelper.reportClose(attachedActivity);
                                }
                            }, null);
                        } else {
                            // With no dialog the ad-resume event and timer restart happen at once,
                            // mirroring onClose.
                            EventBus.getDefault().post(new AdResumeEvent());
                            if (result.status == 0)
                                setVisibility(View.INVISIBLE);
                            else {
                                setVisibility(View.VISIBLE);
                                if (result.pos < 0) {
                                    setCycle(result.cycle);
                                } else {
                                    setCyclePosition(result.cycle, result.pos);
                                }
                                startTimer();
                            }
                        }
                    }
                } else {
                    lastState = null;
                    ErrorLogger.error("request %s failed with %s", call.request().url(), response.message());
                }
            }
        });
    }

    /**
     * When not logged in, a tip is shown and nothing is reported. Otherwise the response goes
     * through updateState, and any failure clears lastState.
     */
    @Override
    public void onRoundComplete() {
        if(!AppServer.hasBaseLogged()) {
            showTip("登录领现金红包");
            return;
        }
        ErrorLogger.log("roundComplete");
        Call<ReadTimerState> call = ApiClient.getInstance().create(ReadTimerBackend.class).report(ReadTimerBackend.ReadRequest.create(this.pageType, pageId, (int) getCurrentProgressTime(), lastState));
        call.enqueue(new ActivityCallback<ReadTimerState>(this.getActivity()) {

            @Override
            public void handleFailure(Call<ReadTimerState> call, Throwable t) {
                lastState = null;
                ErrorLogger.exception(t, "request %s failed", call.request().url());
            }

            @Override
            public void handleResponse(Call<ReadTimerState> call, Response<ReadTimerState> response) {
                if (response.isSuccessful()) {
                    ReadTimerState result = response.body();
                    updateState(result);
                } else {
                    lastState = null;
                    ErrorLogger.error("request %s failed with %s", call.request().url(), response.message());
                }
            }
        });
    }

    /**
     * The old tip is dismissed even when the new one cannot be shown because the host is gone.
     */
    public void showTip(String message) {
        if (tipView != null)
            tipView.dismiss();
        Activity act = getActivity();
        if (ActivityUtils.isAlive(act))
            this.tipView = TipView.show(act, this, message, 0, 2);
    }

    /**
     * A ready timer hides itself and reports completion. The response, or the dialog closing,
     * shows it again unless status is 0. When not logged in, a login request is posted instead.
     */
    @Override
    public void onTimerClick() {
        if(!AppServer.hasBaseLogged()) {
            EventBus.getDefault().post(new LoginRequestEvent(false));
            return;
        }
        if (rewardReady) {
            setVisibility(View.INVISIBLE);
            reportRewardComplete();
        } else {
            showTip("红包还没有准备好");
        }
    }

    @Override
    public void onTimerStart() {

    }

    @Override
    public void onTimerPause() {
        Reporter.report("", "", 0L, 0L, "timer", "pause", null);
        // The MMKV flag makes this tip appear once per storage, and only while logged in. commit
        // writes it at once.
        if(AppServer.hasBaseLogged() && MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getInt("first_tip_for_pause", 0) == 0) {
            MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putInt("first_tip_for_pause", 1).commit();
            showTip("转圈暂停了，需要换一条内容才会继续转");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHide(HideEvent event) {
        setVisibility(View.INVISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoPauseMessage(VideoPauseEvent event) {
        // A null event key counts as empty, so the timer pauses when no key is stored or the keys
        // match.
        if (Strings.isNullOrEmpty(videoKey) || Strings.nullToEmpty(event.getVideoKey()).equals(videoKey))
            pauseTimer();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoPlayMessage(VideoPlayEvent event) {
        videoKey = event.videoKey;
        // A zero duration from the event becomes 21000 before the 60000 cap in onNewPage.
        onNewPage(event.className, event.pageType, event.pageId, event.duration == 0 ? 21000 : event.duration);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoResumeMessage(VideoResumeEvent event) {
        if (isRecommendDisabled())
            return;
        // Resumes whatever the host or visibility, unlike the activity resume callback.
        videoKey = event.getVideoKey();
        resumeTimer();
    }

    public void setType(String type) {
        this.pageType = type;
    }

    /**
     * Records the host before delegating, so later lifecycle callbacks and requests see the new
     * activity.
     */
    @Override
    public void attachTo(Activity x, ViewGroup v) {
        attachedActivity = x;
        super.attachTo(x, v);

    }
}
