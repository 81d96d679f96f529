/*
 * A panel of reward entries (balance, level, sign, task, saving, cat, VIP and invite) filled from
 * the server's video home info, which also drives the drama unlock flow. loadHomeInfo fetches that
 * info when the view attaches, after login, dialog dismissal, successful orders and finished
 * reward animations, then lays out every entry and may run a server-chosen auto action. Unlocks
 * start at tryUnlock, which hands off to UnlockTryCallback, and finish in unlockDrama2 and
 * fetchUnlockResult, which post a DramaUnlockMessage and answer the callbacks given to
 * requestUnlockDrama. Clicks become ActionEvents on EventBus, and animateCoverTransition fades the
 * entries while sliding a given view.
 */
package com.obbevel.mygold;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.mobads.cpu.api.CPUDramaCommonActivity;
import com.bumptech.glide.Glide;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.primitives.Longs;
import com.lxj.xpopup.core.BasePopupView;
import com.obbevel.mygold.buy.OrderStateEvent;
import com.obbevel.mygold.buy.UnlockBuyVipDialog;
import com.obbevel.mygold.chat.AdReportHelper;
import com.obbevel.mygold.chat.BlockAcsView;
import com.obbevel.mygold.chat.RedpackDialog;
import com.obbevel.mygold.chat.WithdrawOkDialog;
import com.obbevel.mygold.databinding.RewardMainCoverViewBinding;
import com.obbevel.mygold.drama.DramaLikeStore;
import com.obbevel.mygold.message.DramaUnlockMessage;
import com.obbevel.mygold.message.LoginDialogEvent;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.ReadTimerBackend;
import com.obbevel.mygold.service.UsersServiceBackend;
import com.obbevel.mygold.ui.TipManager;
import com.obbevel.mygold.ui.TipView;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.ActivityTracker;
import com.obbevel.mygold.utils.ActivityUtils;
import com.obbevel.mygold.utils.ActivityUtils2;
import com.obbevel.mygold.utils.AppInfoUtils;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.DisplayUtils;
import com.obbevel.mygold.utils.EventTracker;
import com.obbevel.mygold.utils.Logger;
import com.obbevel.mygold.utils.Reporter;
import com.obbevel.mygold.utils.SafeClickListener;
import com.obbevel.mygold.utils.TimeUtils;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.mygold.utils.ViewUtils;
import com.tencent.mmkv.MMKV;

import events.ActionEvent;
import events.AdResumeEvent;
import events.BalanceUpdateEvent;
import events.DialogDismissedEvent;
import events.LoginEvent;
import events.LoginRequestEvent;
import events.ReadTimerCompletedEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

import helpers.AnimatorUtils;

import fly.FlyAnimationHelper;

public class RewardMainCoverView extends BlockAcsView {

    /**
     * All three constructors end in initViews, so the binding and every cached child view are set
     * right after construction.
     */
    public RewardMainCoverView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public RewardMainCoverView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RewardMainCoverView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public View savingBox;
    public LottieAnimationView savingFinger;
    public View savingHot;
    public TextView savingNameView;
    public TextView savingDescView;

    public View withdrawBox;
    public ImageView avatarView;
    public View withdrawBtn;
    public TextView lvTextView;
    public TextView balanceView;
    public View signBox;
    public View taskBox;
    public View signHot;
    public View taskHot;
    public TextView signNameView;
    public TextView signDescView;
    public TextView taskNameView;
    public TextView taskDescView;
    public View lvBox;

    public RewardMainCoverViewBinding binding;

    public LottieAnimationView catBodyView;
    public LottieAnimationView catHandView;
    public TextView catDescView;
    public LottieAnimationView withdrawFingerView;
    public LottieAnimationView taskFingerView;
    public LottieAnimationView signFingerView;
    public LottieAnimationView inviteView;
    /**
     * Non-null while a rewarded ad is loading. UnlockActionCallback sets it before asking for the
     * ad, and AdLoadCallback.onAdLoaded clears it. UnlockActionCallback.onConfirm treats a set
     * toast as a load already in progress.
     */
    public Toast toast;
    /**
     * The unlocked dialog shown after a purchase or an unlockAll response. Kept so that a second
     * one is not stacked on top, and cleared when its completion runs.
     */
    public BasePopupView pendingDialog;

    /**
     * Last login response. Its title, desc, button and action fill the unlocked dialog that
     * loadHomeInfo opens when unlockAll arrives.
     */
    public UsersServiceBackend.LoginResponse loginResponse;

    /**
     * Last successful home info response, null until the first arrives. Click handlers report
     * empty strings and skip their action while it is null.
     */
    public ReadTimerBackend.VideoHomeInfoRes homeInfo = null;

    public boolean visibleFlag = true;

    /**
     * The unlock dialog built by UnlockTryCallback. loadHomeInfo dismisses it when it is an
     * UnlockBuyVipDialog and the server reports unlockAll.
     */
    public BasePopupView dialog;
    /**
     * An unlock request waiting for login. The login handlers take it, clear it, and then run it
     * with a one-second delay.
     */
    public ReadTimerBackend.UnlockDramaReq pendingReq = null;

    /**
     * Sent with the home info and try-unlock requests and added to every click report.
     */
    public String scene = "video_home";
    /**
     * onAdWatched fires when an unlock ad shows, with its code. onUnlocked fires when an episode
     * unlocks without an ad or login, and when the unlock dialog is confirmed; likes are always
     * passed as 0.
     */
    public interface UnlockListener{
        void onAdWatched(String code);
        void onUnlocked(String dramaId, int unlockCount, int likes);
    }

    /**
     * Starts empty. getActivity falls back to the view's context until setActivity stores one, and
     * again after the stored activity is collected.
     */
    public WeakReference<Activity> activityRef = new WeakReference<>(null);
    public UnlockListener listener;

    /**
     * True while a reward fly animation plays. animateCoverTransition records its request instead
     * of running, and the animation's end replays it through flushPendingAnimation.
     */
    public boolean pending;
    /**
     * Makes the redpacket auto action fire at most once per view instance, however often home info
     * reloads.
     */
    public boolean autoRedpackShown;
    /**
     * pendingRefresh and pendingShow hold a transition request deferred while pending was true,
     * and its direction.
     */
    public boolean pendingRefresh;
    public boolean pendingShow;
    public View slideTarget;
    /**
     * Views the current transition fades. The update listener writes the fade value into each
     * one's alpha on every frame.
     */
    public List<View> hiddenViews = new ArrayList<>();
    /**
     * Copy of the targets passed to a deferred transition, replayed by flushPendingAnimation.
     */
    public List<View> deferredViews = new ArrayList<>();
    public AnimatorSet animatorSet;
    public ValueAnimator fadeAnimator;
    public ObjectAnimator slideAnimator;
    /**
     * Whole-view alpha animator from fadeVisibility. Its running state decides whether a show
     * request can be skipped.
     */
    public ObjectAnimator visibilityAnimator = null;

    /**
     * Request of the latest tryUnlock. loadHomeInfo uses its image and position for the unlocked
     * dialog after an unlockAll response.
     */
    public ReadTimerBackend.UnlockDramaReq activeReq;
    public ResultCallback<ReadTimerBackend.VideoHomeInfoRes> homeInfoCallback;
    public ResultCallback<Boolean> successCallback;

    /**
     * Both are set by requestUnlockDrama and are only answered when the host activity is a
     * CPUDramaCommonActivity. adUnlockCallback is cleared after one answer, while
     * unlockMessageCallback stays set.
     */
    public ResultCallback<DramaUnlockMessage> unlockMessageCallback;
    public ResultCallback<Boolean> adUnlockCallback;

    /**
     * Falls back to the context only when the weak reference is empty. A context that is not an
     * Activity then yields null, which the withdraw click checks for.
     */
    private Activity getActivity() {
        Activity activity = activityRef.get();
        if (activity == null) {
            Context context = getContext();
            if (context instanceof Activity) {
                return (Activity) context;
            }
        }
        return activity;
    }

    // 供同包的解锁回调类访问
    public static BasePopupView getPendingDialog(RewardMainCoverView view) {
        return view.pendingDialog;
    }

    public static void setPendingDialog(RewardMainCoverView view, BasePopupView dialog) {
        view.pendingDialog = dialog;
    }

    public static UnlockListener getListener(RewardMainCoverView view) {
        return view.listener;
    }

    public static Toast getToast(RewardMainCoverView view) {
        return view.toast;
    }

    public static void setToast(RewardMainCoverView view, Toast toast) {
        view.toast = toast;
    }

    public static Activity getHostActivity(RewardMainCoverView view) {
        return view.getActivity();
    }

    public static void setPendingReq(RewardMainCoverView view, ReadTimerBackend.UnlockDramaReq req) {
        view.pendingReq = req;
    }

    public static void handleLoginEvent(RewardMainCoverView view, LoginRequestEvent event) {
        view.flagLoginAction(event);
    }

    /**
     * Goes through dispatchBaiduUnlock, so nothing happens unless the host is a
     * CPUDramaCommonActivity.
     */
    public static void notifyBaiduUnlock(RewardMainCoverView view, boolean ok) {
        view.dispatchBaiduUnlock(ok);
    }

    public static void loadHomeInfoStatic(RewardMainCoverView view) {
        view.loadHomeInfo();
    }

    public static BasePopupView getDialog(RewardMainCoverView view) {
        return view.dialog;
    }

    public static void setDialog(RewardMainCoverView view, BasePopupView dialog) {
        view.dialog = dialog;
    }

    /**
     * Writes the fade animator's current float value as the alpha of every view in hiddenViews.
     * Non-float values are ignored.
     */
    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener = animation -> {
        if (animation.getAnimatedValue() instanceof Float) {
            if (hiddenViews != null && hiddenViews.size() > 0) {
                float alpha = (float)animation.getAnimatedValue();
                for (View view :
                        hiddenViews) {
                    view.setAlpha(alpha);
                }
            }
        }
    };
    
    /**
     * Adds the view to hiddenViews only if its tag holds VISIBLE. initViews and loadHomeInfo store
     * each entry's visibility in its tag, so hidden or untagged entries stay out of the fade.
     */
    private void setViewVisible(View view) {
        if (view.getTag() instanceof Integer) {
            int visible = (int) view.getTag();
            if (visible == View.VISIBLE) {
                hiddenViews.add(view);
            }
        }
    }

    /**
     * Inflates the binding into this view, caches the child views and installs the click handlers.
     * Most handlers read homeInfo at click time, so they act on whichever response loaded last.
     */
    public final void initViews() {
        binding = RewardMainCoverViewBinding.inflate(LayoutInflater.from(getContext()), this);

        inviteView = findViewById(com.obbevel.spdq.R.id.img_invite_home);
        inviteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The invite entry acts only while the config's invite model exists, is enabled
                // and has an icon. This is the same test that decides its visibility below.
                if(AppServer.getConfig(getContext()).homePageInviteModel!=null&&AppServer.getConfig(getContext()).homePageInviteModel.enable&&!TextUtils.isEmpty(AppServer.getConfig(getContext()).homePageInviteModel.icon)){
                    ActionEvent action = new ActionEvent(AppServer.getConfig(getContext()).homePageInviteModel.action);
                    flagAction(action);
                    EventBus.getDefault().post(action);
                }
            }
        });
        if(AppServer.getConfig(getContext()).homePageInviteModel!=null&&AppServer.getConfig(getContext()).homePageInviteModel.enable&&!TextUtils.isEmpty(AppServer.getConfig(getContext()).homePageInviteModel.icon)){
            inviteView.setAnimationFromUrl(AppServer.getConfig(getContext()).homePageInviteModel.icon);
            inviteView.setVisibility(VISIBLE);
            // The tag records the visibility for setViewVisible, so transitions only fade the
            // invite entry when it was meant to show.
            inviteView.setTag(View.VISIBLE);
        }else{
            inviteView.setVisibility(GONE);
            inviteView.setTag(View.GONE);
        }
        savingBox = findViewById(com.obbevel.spdq.R.id.saving_box);
        savingFinger = findViewById(com.obbevel.spdq.R.id.saving_finger);
        savingHot = findViewById(com.obbevel.spdq.R.id.saving_hot);
        savingNameView = findViewById(com.obbevel.spdq.R.id.saving_name);
        savingDescView = findViewById(com.obbevel.spdq.R.id.saving_desc);

        withdrawBox = findViewById(com.obbevel.spdq.R.id.withdraw_box);
        avatarView = findViewById(com.obbevel.spdq.R.id.img_user_head);
        withdrawBtn = findViewById(com.obbevel.spdq.R.id.withdraw_btn);
        withdrawFingerView = findViewById(com.obbevel.spdq.R.id.withdraw_finger);
        signFingerView = findViewById(com.obbevel.spdq.R.id.sign_finger);
        taskFingerView = findViewById(com.obbevel.spdq.R.id.task_finger);
        taskBox = findViewById(com.obbevel.spdq.R.id.task_box);
        signBox = findViewById(com.obbevel.spdq.R.id.sign_box);
        signHot = findViewById(com.obbevel.spdq.R.id.sign_hot);
        taskHot = findViewById(com.obbevel.spdq.R.id.task_hot);
        signNameView = findViewById(com.obbevel.spdq.R.id.sign_name);
        signDescView = findViewById(com.obbevel.spdq.R.id.sign_desc);

        lvTextView = findViewById(com.obbevel.spdq.R.id.lv_text);
        balanceView = withdrawBox.findViewById(com.obbevel.spdq.R.id.balance);
        lvBox = findViewById(com.obbevel.spdq.R.id.lv_box);

        taskNameView = taskBox.findViewById(com.obbevel.spdq.R.id.task_name);
        taskDescView = taskBox.findViewById(com.obbevel.spdq.R.id.task_desc);

        catBodyView = findViewById(com.obbevel.spdq.R.id.img_cat_body);
        catHandView = findViewById(com.obbevel.spdq.R.id.img_cat_right_hand);
        catDescView = findViewById(com.obbevel.spdq.R.id.cat_desc);


        avatarView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                reportClick("click", "avatarView", ImmutableMap.of("scene", Strings.nullToEmpty(scene)));
                ActionEvent action = new ActionEvent("my");
                flagAction(action);
                EventBus.getDefault().post(action);
            }
        });
        savingBox.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                reportClick("click", "savingBox", ImmutableMap.of(
                        "scene", Strings.nullToEmpty(scene),
                        "action", homeInfo == null ? "" : Strings.nullToEmpty(homeInfo.savingAction),
                        "Param0", homeInfo == null ? "" : Strings.nullToEmpty(homeInfo.savingParam0),
                        "Param1", homeInfo == null ? "" : Strings.nullToEmpty(homeInfo.savingParam1))
                );
                // The finger hint is hidden on the first click. The flag written below keeps
                // loadHomeInfo from showing it again.
                if (savingFinger != null && savingFinger.getVisibility() == VISIBLE) {
                    savingFinger.setVisibility(GONE);
                    savingFinger.cancelAnimation();
                }
                if (homeInfo != null) {
                    ActionEvent action = new ActionEvent(homeInfo.savingAction, homeInfo.savingParam0, homeInfo.savingParam1);
                    flagAction(action);
                    EventBus.getDefault().post(action);
                    // The key is the action plus "ActionClicked", so an action "x" gives
                    // "xActionClicked". loadHomeInfo reads the same key before showing the saving
                    // finger, and it is stored in multi-process MMKV.
                    MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putBoolean(Strings.nullToEmpty(homeInfo.savingAction) + "ActionClicked", true).commit();
                }

            }
        });
        catBodyView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                reportClick("click", "imgCat", ImmutableMap.of(
                        "scene", Strings.nullToEmpty(scene),
                        "action", homeInfo == null ? "" : Strings.nullToEmpty(homeInfo.catAction),
                        "Param0", homeInfo == null ? "" : Strings.nullToEmpty(homeInfo.catParam0),
                        "Param1", homeInfo == null ? "" : Strings.nullToEmpty(homeInfo.catParam1))
                );
                if (homeInfo != null) {
                    ActionEvent action = new ActionEvent(homeInfo.catAction, homeInfo.catParam0, homeInfo.catParam1);
                    flagAction(action);
                    EventBus.getDefault().post(action);
                }

            }
        });

        withdrawBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an activity no withdraw dialog can be shown, so the click is dropped
                // before it is even reported.
                if (getActivity() == null) {
                    return;
                }
                reportClick("click", "withdrawBox", ImmutableMap.of(
                        "scene", Strings.nullToEmpty(scene),
                        "action", homeInfo == null ? "" : Strings.nullToEmpty(homeInfo.wdAction),
                        "Param0", homeInfo == null ? "" : Strings.nullToEmpty(homeInfo.wdParam0),
                        "Param1", homeInfo == null ? "" : Strings.nullToEmpty(homeInfo.wdParam1))
                );
                // A server-supplied withdraw action wins. Without one, the built-in flow first
                // requires a base login, then opens the "level" withdraw dialog and reloads home
                // info when that dialog finishes.
                if (homeInfo != null && !Strings.isNullOrEmpty(homeInfo.wdAction)) {
                    ActionEvent action = new ActionEvent(homeInfo.wdAction, homeInfo.wdParam0, homeInfo.wdParam1);
                    flagAction(action);
                    EventBus.getDefault().post(action);
                } else {
                    if (!AppServer.hasBaseLogged()) {
                        LoginRequestEvent loginRequestEvent = new LoginRequestEvent();
                        flagLoginAction(loginRequestEvent);
                        EventBus.getDefault().post(loginRequestEvent);
                        return;
                    }
                    WithdrawOkDialog.showWithdrawOkView(getActivity(), "level", new Runnable() {
                        @Override
                        public void run() {
                            loadHomeInfo();
                        }
                    });
                }
                // The tag is set to GONE as well, so a later transition does not fade the finger
                // back in through setViewVisible.
                if (withdrawFingerView != null && withdrawFingerView.getVisibility() == VISIBLE) {
                    withdrawFingerView.setVisibility(GONE);
                    withdrawFingerView.setTag(View.GONE);
                    withdrawFingerView.cancelAnimation();
                }
                // loadHomeInfo reads this same key before showing the withdraw finger (finger1),
                // so the finger stays hidden after the first click.
                MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putBoolean("taskBtnClicked", true).commit();
            }
        });
        signBox.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                reportClick("click", "signBtn", ImmutableMap.of(
                        "scene", Strings.nullToEmpty(scene),
                        "action", homeInfo == null ? "" : Strings.nullToEmpty(homeInfo.signAction),
                        "Param0", homeInfo == null ? "" : Strings.nullToEmpty(homeInfo.signParam0),
                        "Param1", homeInfo == null ? "" : Strings.nullToEmpty(homeInfo.signParam1))
                );

                // Unlike the other entries, sign only reports until home info has loaded. An empty
                // sign action opens the "signin" withdraw dialog instead of posting an event.
                if (homeInfo == null) return;
                if (Strings.isNullOrEmpty(homeInfo.signAction)) {
                    WithdrawOkDialog.showWithdrawOkView(getActivity(), "signin", new Runnable() {
                        @Override
                        public void run() {
                            loadHomeInfo();
                        }
                    });
                } else {
                    ActionEvent action = new ActionEvent(homeInfo.signAction, homeInfo.signParam0, homeInfo.signParam1);
                    flagAction(action);
                    EventBus.getDefault().post(action);
                }
                if (signFingerView != null && signFingerView.getVisibility() == VISIBLE) {
                    signFingerView.setVisibility(GONE);
                    signFingerView.cancelAnimation();
                }
                MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putBoolean("signBtnClicked", true).commit();
            }
        });

        taskBox.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                reportClick("click", "taskBtn", ImmutableMap.of(
                        "scene", Strings.nullToEmpty(scene),
                        "action", homeInfo == null ? "" : Strings.nullToEmpty(homeInfo.taskAction),
                        "Param0", homeInfo == null ? "" : Strings.nullToEmpty(homeInfo.taskParam0),
                        "Param1", homeInfo == null ? "" : Strings.nullToEmpty(homeInfo.taskParam1))
                );
                // The task entry asks for a base login before anything else, including hiding its
                // finger.
                if (!AppServer.hasBaseLogged()) {
                    LoginRequestEvent loginRequestEvent = new LoginRequestEvent();
                    flagLoginAction(loginRequestEvent);
                    EventBus.getDefault().post(loginRequestEvent);
                    return;
                }
                if (taskFingerView != null && taskFingerView.getVisibility() == VISIBLE) {
                    taskFingerView.setVisibility(GONE);
                    taskFingerView.cancelAnimation();
                }
                if (homeInfo != null) {
                    ActionEvent action;
                    // Both an empty action and "tasks" become a bare "tasks" event, and the params
                    // are dropped.
                    if (Strings.isNullOrEmpty(homeInfo.taskAction) || "tasks".equals(homeInfo.taskAction)) {
                        action = new ActionEvent("tasks");
                    } else {
                        action = new ActionEvent(homeInfo.taskAction, homeInfo.taskParam0, homeInfo.taskParam1);
                    }
                    flagAction(action);
                    EventBus.getDefault().post(action);
                    // Uses the same action-based key that loadHomeInfo checks before showing the
                    // task finger.
                    MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putBoolean(Strings.nullToEmpty(homeInfo.taskAction) + "ActionClicked", true).commit();
                }

            }
        });
        binding.vipBox.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                reportClick("click", "vip", ImmutableMap.of(
                        "scene", Strings.nullToEmpty(scene),
                        "action", homeInfo == null ? "" : Strings.nullToEmpty(homeInfo.vipAction),
                        "Param0", homeInfo == null ? "" : Strings.nullToEmpty(homeInfo.vipParam0),
                        "Param1", homeInfo == null ? "" : Strings.nullToEmpty(homeInfo.vipParam1))
                );
                if(homeInfo != null){
                    ActionEvent action = new ActionEvent(homeInfo.vipAction, homeInfo.vipParam0, homeInfo.vipParam1);
                    flagAction(action);
                    EventBus.getDefault().post(action);
                }
            }
        });
    }
    /**
     * Sets belowTop when the host activity is not a BaseActivity, which includes having no
     * activity at all. A null event is left alone. flagLoginAction applies the same rule to login
     * requests.
     */
    public final void flagAction(ActionEvent action) {
        if (!(getActivity() instanceof BaseActivity) && action != null) {
            action.belowTop = true;
        }
    }
    public final void flagLoginAction(LoginRequestEvent action) {
        if (!(getActivity() instanceof BaseActivity) && action != null) {
            action.belowTop = true;
        }
    }
    public void setVisibleFlag(boolean v) {
        this.visibleFlag = v;
    }

    // 渐显或渐隐整个视图
    public void fadeVisibility(boolean show) {
        // In the "ad" app mode no fading happens and visibility stays as it is.
        if (TextUtils.equals(AppInfoUtils.getAppMode(getContext()), "ad")) {
            return;
        }
        if (!show && getVisibility() == GONE) {
            return;
        }
        // A show is redundant only when the view is already visible and no fade is running. While
        // a hide fade runs, a show restarts from alpha 0.
        if (show && getVisibility() == VISIBLE && (visibilityAnimator == null || !visibilityAnimator.isRunning())) {
            return;
        }
        // The old animator's listeners are removed, so its end callback cannot set GONE after a
        // newer show has begun.
        if (visibilityAnimator != null) {
            if (visibilityAnimator.isRunning()) {
                visibilityAnimator.pause();
            }
            visibilityAnimator.removeAllListeners();
        }
        if (show) {
            // Showing fades in over 500 ms from 0. Hiding fades out over 100 ms from the current
            // alpha, so an interrupted show hides without a jump.
            visibilityAnimator = AnimatorUtils.alpha(this, 500L, 0.0F, 1.0F);
        } else {
            visibilityAnimator = AnimatorUtils.alpha(this, 100L, getAlpha(), 0.0F);
        }
        visibilityAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (show) {
                    RewardMainCoverView.this.setVisibility(VISIBLE);
                } else {
                    RewardMainCoverView.this.setVisibility(GONE);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // Set to VISIBLE at the start so the fade can be seen. On the hide path the view
                // stays visible until onAnimationEnd sets GONE.
                RewardMainCoverView.this.setVisibility(VISIBLE);
            }
        });
        visibilityAnimator.start();
    }

    /**
     * Never returns null. On first use it creates an empty response and stores it in homeInfo, so
     * later null checks on homeInfo pass as well.
     */
    public ReadTimerBackend.VideoHomeInfoRes getHomeInfo() {
        if (homeInfo == null) {
            homeInfo = new ReadTimerBackend.VideoHomeInfoRes();
        }
        return homeInfo;
    }

    /**
     * Handles only the "putInSaving" action. Its two params are cast to String and flown toward
     * the balance text and the level text respectively.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void gotoPage(ActionEvent event) {
        if ("putInSaving".equals(event.getAction())) {
            playRewardAnimation(event.getAction(), (String) event.getParam0(), (String) event.getParam1());
        }
    }

    /**
     * Runs on a login dialog dismissal whether or not login happened. It answers any ad-unlock
     * callback with false, reloads home info and resumes a parked unlock after one second.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginDialogEvent(LoginDialogEvent event) {
        if (event.dismiss) {
            dispatchBaiduUnlock(false);
            loadHomeInfo();
            if (pendingReq != null) {
                // The parked request is cleared before it runs, so a LoginEvent handled as well
                // cannot run it a second time.
                ReadTimerBackend.UnlockDramaReq r = pendingReq;
                pendingReq = null;
                unlockDrama2(r, 1000);
            }
        }
    }

    /**
     * Stores the login response for the unlocked dialog. It then reloads and resumes a parked
     * unlock the same way as onLoginDialogEvent, even when the event or its response is null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(LoginEvent event) {
        if (event != null) {
            UsersServiceBackend.LoginResponse response = event.response;
            if (response != null) {
                loginResponse = response;
                // The response's rmb is flown to the balance and its exp to the level. Either one
                // being present is enough to play the animation.
                if (!Strings.isNullOrEmpty(response.exp) || !Strings.isNullOrEmpty(event.response.rmb)) {
                    playRewardAnimation("", Strings.nullToEmpty(event.response.rmb), Strings.nullToEmpty(event.response.exp));
                }
            }
        }
        loadHomeInfo();
        ReadTimerBackend.UnlockDramaReq req = pendingReq;
        if (req != null) {
            pendingReq = null;
            unlockDrama2(req, 1000);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(DialogDismissedEvent event) {
        loadHomeInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderStateEvent(OrderStateEvent event) {
        if (event.success) {
            Logger.info("xxq", "onOrderStateEvent: 收到支付成功 = " + scene);
            loadHomeInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReadTimerCompleted(ReadTimerCompletedEvent event) {
        if (isAttachedToWindow()) {
            refreshHome();
        }
    }

    /**
     * A one-shot answer: the callback is nulled after it is called, so later results in the same
     * flow are ignored until requestUnlockDrama sets a new one. Outside a CPUDramaCommonActivity
     * the callback is left untouched.
     */
    public final void dispatchBaiduUnlock(boolean ok) {
        if (getActivity() instanceof CPUDramaCommonActivity) {
            Logger.info("xxq", "baiduDramaUnlockCallback: ");
            if (adUnlockCallback != null) {
                adUnlockCallback.onResult(ok);
                adUnlockCallback = null;
            }
        }
    }

    /**
     * Unlike dispatchBaiduUnlock, this callback stays set and is answered for every unlock
     * message, as long as the message is non-null.
     */
    public final void dispatchDramaUnlock(DramaUnlockMessage dramaUnlockMessage) {
        if (!(getActivity() instanceof CPUDramaCommonActivity)) return;
        if (unlockMessageCallback != null && dramaUnlockMessage != null)
            unlockMessageCallback.onResult(dramaUnlockMessage);
    }

    /**
     * Does nothing while detached. A successful response replaces homeInfo and lays out every
     * entry. An unsuccessful response or an empty body shows a network toast and leaves the
     * entries as they were. A transport failure is ignored.
     */
    public final void loadHomeInfo() {
        if (!isAttachedToWindow()) {
            return;
        }
        ApiClient.getInstance().create(ReadTimerBackend.class).getVideoHomeInfo(scene).enqueue(new ActivityCallback<ReadTimerBackend.VideoHomeInfoRes>(this.getActivity()) {
            // Completion of the unlocked dialog opened on unlockAll. It posts an unlock message
            // for the active request's position and forgets the dialog so another can be shown.
            private void showUnlockMessage() {
                DramaUnlockMessage dramaUnlockMessage = new DramaUnlockMessage(activeReq.dramaPos);
                EventBus.getDefault().post(dramaUnlockMessage);
                pendingDialog = null;
            }

            @Override
            public void handleFailure(Call<ReadTimerBackend.VideoHomeInfoRes> call, Throwable t) {
            }

            @Override
            public void handleResponse(Call<ReadTimerBackend.VideoHomeInfoRes> call, Response<ReadTimerBackend.VideoHomeInfoRes> response) {
                ReadTimerBackend.VideoHomeInfoRes info = response.body();

                if(!response.isSuccessful()||info==null){
                    ToastUtils.showToast(RewardMainCoverView.this.getActivity(), "网络异常，请稍后再试");
                    return;
                }
                homeInfo = info;

                // homeInfoCallback sees each response before any view is touched.
                if (homeInfoCallback != null) {
                    homeInfoCallback.onResult(info);
                }

                // If the server reports everything unlocked while the VIP purchase dialog is open,
                // that dialog is closed. If no unlocked dialog is showing, one opens with the
                // active request's cover and, when a login response exists, that response's texts.
                if (homeInfo.unlockAll && dialog != null && dialog.isShow() && dialog instanceof UnlockBuyVipDialog) {
                    dialog.dismiss();
                    dialog = null;
                    if (activeReq != null) {
                        if (pendingDialog == null || (!pendingDialog.isShow())) {
                            List<String> images = new ArrayList<>();
                            images.add(activeReq.image);
                            OrderStateEvent orderStateEvent = null;
                            if (loginResponse != null) {
                                orderStateEvent = new OrderStateEvent();
                                orderStateEvent.dialogTitle = loginResponse.title;
                                orderStateEvent.dialogDesc = loginResponse.desc;
                                orderStateEvent.dialogButton = loginResponse.button;
                                orderStateEvent.dialogButtonAction = loginResponse.action;
                            }
                            pendingDialog = ActivityUtils2.showUnlockedDialog(RewardMainCoverView.this.getContext(), orderStateEvent, images, () -> showUnlockMessage());
                        }
                    }
                }

                // The response itself is posted on EventBus. useV3 is persisted in multi-process
                // MMKV.
                EventBus.getDefault().post(homeInfo);
                MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putBoolean("useWithdrawV3", info.useV3).commit();
                if (Strings.isNullOrEmpty(info.avatar)) {
                    avatarView.setImageDrawable(RewardMainCoverView.this.getContext().getDrawable(com.obbevel.spdq.R.mipmap.icon_video_user_head));
                } else {
                    Glide.with(avatarView).load(info.avatar).into(avatarView);
                }
                withdrawBox.setVisibility(info.showWithdraw ? VISIBLE : GONE);
                // Each entry's tag mirrors its visibility, so animateCoverTransition, through
                // setViewVisible, fades only the entries the server chose to show.
                withdrawBox.setTag(withdrawBox.getVisibility());

                taskBox.setVisibility(info.showTasks ? VISIBLE : GONE);
                taskBox.setTag(taskBox.getVisibility());

                signBox.setVisibility(info.showSign ? VISIBLE : GONE);
                signBox.setTag(signBox.getVisibility());


                // A hot badge needs both its entry shown and its hot flag.
                signHot.setVisibility(info.showSign && info.signHot ? VISIBLE : GONE);
                taskHot.setVisibility(info.showTasks && info.taskHot ? VISIBLE : GONE);
                if (info.showCat) {
                    catBodyView.setVisibility(VISIBLE);
                    // catHot switches the body to the completion animation and hides the hand.
                    // Otherwise the body and the hand play separate animations.
                    if (info.catHot) {
                        catHandView.setVisibility(GONE);
                        catBodyView.setAnimation(com.obbevel.spdq.R.raw.animate_timer_cat_get_complete);
                    } else {
                        catBodyView.setAnimation(com.obbevel.spdq.R.raw.animate_timer_cat_body);
                        catHandView.setAnimation(com.obbevel.spdq.R.raw.animate_timer_cat_hand_loading);
                        catHandView.setVisibility(VISIBLE);
                        catHandView.playAnimation();
                    }
                    catBodyView.playAnimation();
                    if (!TextUtils.isEmpty(info.catTips)) {
                        // Posted so the tip is placed after layout. It is skipped if the activity
                        // is no longer alive by then.
                        catBodyView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (ActivityUtils.isAlive(RewardMainCoverView.this.getActivity()) && catBodyView != null) {
                                    TipManager.getInstance().show(RewardMainCoverView.this.getContext(), catBodyView, info.catTips, 1);
                                }
                            }
                        });
                    }
                    if (!TextUtils.isEmpty(info.catDesc)) {
                        catDescView.setVisibility(VISIBLE);
                        catDescView.setText(Html.fromHtml(info.catDesc));
                    } else {
                        catDescView.setVisibility(GONE);
                    }
                } else {
                    catBodyView.setVisibility(GONE);
                    catHandView.setVisibility(GONE);
                    catDescView.setVisibility(GONE);
                }
                catBodyView.setTag(catBodyView.getVisibility());
                catHandView.setTag(catHandView.getVisibility());
                catDescView.setTag(catDescView.getVisibility());

                if (info.vipShow) {
                    binding.vipBox.setVisibility(VISIBLE);
                    binding.vipTitle.setVisibility(VISIBLE);
                    binding.vipTitle.setText(Html.fromHtml(info.vipTitle));

                    if (info.vipFinger) {
                        binding.vipFinger.setVisibility(VISIBLE);
                    } else {
                        binding.vipFinger.setVisibility(GONE);
                    }
                    if (info.vipHot) {
                        binding.vipHot.setVisibility(VISIBLE);
                    } else {
                        binding.vipHot.setVisibility(GONE);
                    }
                } else {
                    binding.vipBox.setVisibility(GONE);
                    binding.vipTitle.setVisibility(GONE);
                    binding.vipHot.setVisibility(GONE);
                    binding.vipFinger.setVisibility(GONE);
                }
                binding.vipBox.setTag(binding.vipBox.getVisibility());
                binding.vipTitle.setTag(binding.vipTitle.getVisibility());
                binding.vipHot.setTag(binding.vipHot.getVisibility());
                binding.vipFinger.setTag(binding.vipFinger.getVisibility());

                signNameView.setText(Strings.nullToEmpty(info.signTitle));
                signDescView.setText(Html.fromHtml(Strings.nullToEmpty(info.signDesc)));
                // At most one tip per load, and the sign tip wins over the withdraw tip. Each is
                // shown one second later, and only if the view is still attached.
                if (info.showSign && !Strings.isNullOrEmpty(info.sgTip)) {
                    signBox.postDelayed(() -> showSignTip(info), 1000);
                } else if (info.showWithdraw && !Strings.isNullOrEmpty(info.wdTip)) {
                    withdrawBox.postDelayed(() -> showWithdrawTip(info), 1000);
                }
                // A finger appears only when the server asks for it and its click flag is unset.
                // Of all the fingers, only the withdraw finger gets a VISIBLE tag, so it is the
                // only one included in transitions.
                if (info.showWithdraw && info.finger1 && !MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getBoolean("taskBtnClicked", false)) {
                    withdrawFingerView.setVisibility(VISIBLE);
                    withdrawFingerView.setTag(View.VISIBLE);
                    withdrawFingerView.playAnimation();
                }

                if (info.showSign && info.finger2 && !MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getBoolean("signBtnClicked", false)) {
                    signFingerView.setVisibility(VISIBLE);
                    signFingerView.playAnimation();
                }
                if (info.showTasks && info.finger3 && !MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getBoolean(Strings.nullToEmpty(info.taskAction) + "ActionClicked", false)) {
                    taskFingerView.setVisibility(VISIBLE);
                    taskFingerView.playAnimation();
                }
                // The saving entry and its hot badge exist only when a saving action is given,
                // where the other entries use show flags.
                savingBox.setVisibility(Strings.isNullOrEmpty(homeInfo.savingAction) ? GONE : VISIBLE);
                savingBox.setTag(savingBox.getVisibility());
                savingHot.setVisibility(Strings.isNullOrEmpty(homeInfo.savingAction) ? GONE : (homeInfo.savingHot ? VISIBLE : GONE));
                savingNameView.setText(Html.fromHtml(Strings.nullToEmpty(homeInfo.savingTitle)));
                savingDescView.setText(Html.fromHtml(Strings.nullToEmpty(homeInfo.savingDesc)));

                if (!Strings.isNullOrEmpty(homeInfo.savingAction) && homeInfo.finger4 && !MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getBoolean(homeInfo.savingAction + "ActionClicked", false)) {
                    savingFinger.setVisibility(VISIBLE);
                    savingFinger.playAnimation();
                }

                // Level 0 hides the level box, and any other value shows it.
                lvTextView.setText("" + info.level);
                if (info.level == 0) {
                    lvBox.setVisibility(GONE);
                    lvBox.setTag(View.GONE);
                } else {
                    lvBox.setVisibility(VISIBLE);
                    lvBox.setTag(View.VISIBLE);
                }
                balanceView.setText(Strings.nullToEmpty(info.balance) + "元");
                taskNameView.setText(Strings.nullToEmpty(info.taskName));
                taskDescView.setText(Strings.nullToEmpty(info.taskDesc));


                // Every successful load reports the auto action, even an empty one.
                reportClick("autoAction", "timerInfo", ImmutableMap.of(
                        "autoAction", Strings.nullToEmpty(info.autoAction),
                        "autoParam0", Strings.nullToEmpty(info.autoParam0),
                        "autoParam1", Strings.nullToEmpty(info.autoParam1),
                        "scene", Strings.nullToEmpty(scene)));
                if (!Strings.isNullOrEmpty(info.autoAction)) {

                    // The redpacket auto action runs once per view instance. Closing it posts
                    // AdResumeEvent, refreshes ad reporting and reloads; the reload reaches this
                    // branch again but will not reopen the redpacket.
                    if ("redpacket".equals(info.autoAction)) {
                        if (!autoRedpackShown) {
                            autoRedpackShown = true;
                            RedpackDialog.fetchRedpacket(RewardMainCoverView.this.getActivity(), info.autoParam0, new RedpackDialog.RedpackCallback() {
                                @Override
                                public void onRedpacketState(int code, String error) {

                                }

                                @Override
                                public void onAdShow() {

                                }

                                @Override
                                public void onClose() {
                                    EventBus.getDefault().post(new AdResumeEvent());
                                    AdReportHelper.refresh(RewardMainCoverView.this.getActivity());
                                    loadHomeInfo();
                                }
                            }, null);
                        }

                    } else {
                        // Any other auto action is posted again on every successful load.
                        ActionEvent action = new ActionEvent(info.autoAction, info.autoParam0, info.autoParam1);
                        flagAction(action);
                        EventBus.getDefault().post(action);
                    }
                }
            }
        });
    }

    /**
     * Attachment is checked again because the tip runs one second after the response.
     * showWithdrawTip does the same, anchored on the withdraw button.
     */
    private void showSignTip(ReadTimerBackend.VideoHomeInfoRes info) {
        if (!isAttachedToWindow()) {
            return;
        }
        TipView.show(getActivity(), signBox, info.sgTip, 1, 2);
    }

    private void showWithdrawTip(ReadTimerBackend.VideoHomeInfoRes info) {
        if (!isAttachedToWindow()) {
            return;
        }
        TipView.show(getActivity(), withdrawBtn, info.wdTip, 3, 2);
    }


    /**
     * Each attach registers the view with ActivityTracker and reloads home info. Detaching only
     * unregisters it.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ActivityTracker.register(this);
        refreshHome();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ActivityTracker.unregister(this);
    }

    public void refreshHome() {
        loadHomeInfo();
    }

    /**
     * Every report goes under the "RewardMainCoverView" name with the current time and a zero
     * duration. t is the type, v the element and map the extra fields.
     */
    public void reportClick(String t, String v, Map<String, String> map) {
        Reporter.logEventNoDuration("RewardMainCoverView", "", 0, TimeUtils.now(), t, v, map);
    }

    public RewardMainCoverView setHomeCallback(ResultCallback<ReadTimerBackend.VideoHomeInfoRes> callback) {
        this.homeInfoCallback = callback;
        return this;
    }

    /**
     * successCallback receives true each time a reward fly animation ends.
     */
    public RewardMainCoverView setSuccessCallback(ResultCallback<Boolean> callback) {
        this.successCallback = callback;
        return this;
    }

    /**
     * Runs only while attached. The tip and the energy flight apply in every account mode. In the
     * "ad" account mode the level, balance and saving texts are left unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUpdateBalance(BalanceUpdateEvent event) {
        if (!isAttachedToWindow()) {
            return;
        }
        if (!Strings.isNullOrEmpty(event.tip)) {
            TipView.show(getActivity(), withdrawBtn, event.tip, 3, 2);
        }
        if (!Strings.isNullOrEmpty(event.energyFrom)) {
            EnergyFlyHelper.fly(getActivity(), event.energy, lvBox, com.obbevel.spdq.R.mipmap.popup_icon_energy);
        }

        if ("ad".equals(AppInfoUtils.getAccountMode(getContext()))) return;

        lvTextView.setText("" + event.level);
        balanceView.setText(Strings.nullToEmpty(event.balance) + "元");
        savingDescView.setText(Strings.nullToEmpty(event.savingDesc));
    }

    /**
     * Takes the window-space centres of the balance and level texts; a balance view at (100, 40)
     * sized 60 by 20 gives (130, 50). It flies exp toward the balance and energy toward the level.
     */
    public void playRewardAnimation(String from, String exp, String energy) {
        int[] sourceRect = new int[2];
        balanceView.getLocationInWindow(sourceRect);

        int balanceX = sourceRect[0] + balanceView.getWidth() / 2;
        int balanceY = sourceRect[1] + balanceView.getHeight() / 2;

        lvTextView.getLocationInWindow(sourceRect);

        int energyX = sourceRect[0] + lvTextView.getWidth() / 2;
        int energyY = sourceRect[1] + lvTextView.getHeight() / 2;

        // pending holds back cover transitions until the end runnable runs. That runnable reloads
        // home info, clears the flag, replays any deferred transition and tells successCallback.
        pending = true;

        FlyAnimationHelper.getInstance().play(getActivity(), exp, "", new int[]{balanceX, balanceY}, energy, "", new int[]{energyX, energyY}, new Runnable() {
            @Override
            public void run() {

                loadHomeInfo();
                pending = false;
                flushPendingAnimation();
                if (successCallback != null) {
                    successCallback.onResult(true);
                }
            }
        });
    }

    /**
     * Replays the last deferred transition with its stored direction, targets and slide target,
     * but only once no reward animation is playing.
     */
    public final void flushPendingAnimation() {
        if (!pending && pendingRefresh) {
            animateCoverTransition(pendingShow, deferredViews, slideTarget);
        }
    }

    /**
     * Skips a call whose dramaId_dramaPos key matches the previous call's key; drama "7" at
     * position "3" gives "7_3". Asking for a different episode in between allows that key again.
     */
    public final void unlockDrama2(ReadTimerBackend.UnlockDramaReq req, int delay) {
        String key = req.dramaId + "_" + req.dramaPos;

        if (TextUtils.equals(lastUnlockKey, key)) {
            Logger.info("xxq", "unlockDrama: 刚刚已经解锁");
            return;
        } else {

            lastUnlockKey = key;
            Logger.info("xxq", "实际解锁 unlockDrama: " + lastUnlockKey);
            // The key is stored and the episode is marked in the local store before the server
            // call, whatever that call's outcome.
            DramaLikeStore.unlockDrama(req.dramaId, req.dramaPos);
            fetchUnlockResult(req, delay, 0);


        }
    }

    public String lastUnlockKey;

    /**
     * With silent 0 the episode is marked locally, and the next one too when the server reports
     * more than one unlock. silent 1, from unlockDramaSilently, skips local marking. Success and
     * failure both post an unlock message after the given delay.
     */
    public final void fetchUnlockResult(ReadTimerBackend.UnlockDramaReq req, int delay, int silent) {
        Logger.info("xxq", "unlockDrama: ");
        if (silent==0){
            DramaLikeStore.unlockDrama(req.dramaId, req.dramaPos);
        }
        ApiClient.getInstance().create(ReadTimerBackend.class).unlockDrama(req).enqueue(new ActivityCallback<ReadTimerBackend.UnlockDramaRes>(this.getActivity()) {
            @Override
            public void handleResponse(Call<ReadTimerBackend.UnlockDramaRes> call, Response<ReadTimerBackend.UnlockDramaRes> response) {
                DramaUnlockMessage message = new DramaUnlockMessage(req.dramaPos);
                if (response.isSuccessful() && response.body() != null) {
                    if (silent==0&&response.body().unlockCount > 1) {
                        // Only the following position is stored; position "3" with unlockCount 5
                        // marks "4". The position must parse as a number here.
                        DramaLikeStore.unlockDrama(req.dramaId, Longs.tryParse(req.dramaPos) + 1 + "");
                    }
                    // With no reward amounts, the server message, if there is one, is toasted and
                    // home info reloaded. With an amount, the fly animation plays and reloads at
                    // its end instead.
                    if (Strings.isNullOrEmpty(response.body().exp) && Strings.isNullOrEmpty(response.body().rmb)) {
                        if (!Strings.isNullOrEmpty(response.body().message)) {
                            ToastUtils.showToast(RewardMainCoverView.this.getActivity(), response.body().message);
                            loadHomeInfo();
                        }
                    } else {
                        RewardMainCoverView.this.playRewardAnimation("", Strings.nullToEmpty(response.body().rmb), Strings.nullToEmpty(response.body().exp));
                    }
                    // Preload hints are copied onto the message. An unsuccessful response posts
                    // the message without them.
                    message.preloadAd = response.body().preloadAd;
                    message.preloadTADV = response.body().preloadTADV;
                    message.preloadAdType = response.body().preloadAdType;
                }
                AdReportHelper.refresh(RewardMainCoverView.this.getActivity());
                // The delay comes from the caller: 0 for direct unlocks, and 1000 after a verified
                // reward or a login.
                RewardMainCoverView.this.postDelayed(() -> showUnlockSuccess(message), delay);
            }

            @Override
            public void handleFailure(Call<ReadTimerBackend.UnlockDramaRes> call, Throwable t) {
                // A transport failure still posts an unlock message for the position, but answers
                // the ad-unlock callback with false.
                RewardMainCoverView.this.postDelayed(() -> showFallbackUnlock(req), delay);
            }

            private void showUnlockSuccess(DramaUnlockMessage message) {
                EventBus.getDefault().post(message);
                dispatchBaiduUnlock(true);
                dispatchDramaUnlock(message);
            }
            private void showFallbackUnlock(ReadTimerBackend.UnlockDramaReq req) {
                DramaUnlockMessage message = new DramaUnlockMessage(req.dramaPos);
                EventBus.getDefault().post(message);
                dispatchBaiduUnlock(false);
                dispatchDramaUnlock(message);
            }
        });
    }
    
    /**
     * The static entry used by the callback classes. It goes through unlockDrama2 and so shares
     * that method's repeat check.
     */
    public static void unlockWithDelay(RewardMainCoverView rewardView, ReadTimerBackend.UnlockDramaReq req, int delay) {
        rewardView.unlockDrama2(req, delay);
    }

    public RewardMainCoverView setListener(UnlockListener listener) {
        this.listener = listener;
        return this;
    }
    /**
     * Works only for playStyle 1 and only after home info has loaded. visible=true fades the
     * entries from 1 to 0 over 800 ms and slides the target up 36 dp. visible=false fades them in
     * over 100 ms and slides the target back to 0. The early returns compare against rewardPanel's
     * visibility unless a transition is running.
     */
    public void animateCoverTransition(boolean visible, List<View> originalTargets, View slideTarget) {
        RewardMainCoverViewBinding binding = this.binding;
        if (binding == null || homeInfo == null || homeInfo.playStyle != 1) return;
        int coverVisible = binding.rewardPanel.getVisibility();
        if (animatorSet != null && animatorSet.isRunning()) {
            // 动画进行中时不按当前可见性提前返回
        } else if (visible) {
            if (coverVisible == View.GONE) return;
        } else {
            if (coverVisible == View.VISIBLE) return;
        }
        // slideTarget is stored even when the transition is deferred, so flushPendingAnimation
        // slides the same view.
        this.slideTarget = slideTarget;
        // 奖励动画播放中则延后执行
        if (pending) {
            // Only the latest deferred request survives, and earlier ones are overwritten.
            pendingRefresh = true;
            pendingShow = visible;

            deferredViews.clear();
            deferredViews.addAll(originalTargets);
            return;
        }

        //准备默认View
        hiddenViews.clear();
        if (originalTargets != null && originalTargets.size() > 0) {
            hiddenViews.addAll(originalTargets);
        }
        pendingRefresh = false;
        pendingShow = false;

        deferredViews.clear();

        // rewardPanel is always faded along with the caller's targets, followed by each entry
        // whose tag says VISIBLE.
        hiddenViews.add(binding.rewardPanel);

        setViewVisible(lvBox);
        setViewVisible(withdrawFingerView);
        setViewVisible(inviteView);
        setViewVisible(savingBox);
        setViewVisible(signBox);
        setViewVisible(taskBox);
        setViewVisible(catBodyView);
        setViewVisible(catHandView);
        setViewVisible(catDescView);
        setViewVisible(binding.vipBox);
        setViewVisible(binding.vipTitle);
        setViewVisible(binding.vipHot);
        setViewVisible(binding.vipFinger);
        //上下移动的距离
        int slideDistance = DisplayUtils.dpToPx(36);
        // The previous set is cancelled before a new one is built, so two transitions do not run
        // at once.
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        animatorSet = new AnimatorSet();
        //关闭上次动画
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
            fadeAnimator.removeAllUpdateListeners();
            fadeAnimator.removeAllListeners();
        }
        if (visible) {
            // The fade value is the alpha written to every view in hiddenViews.
            fadeAnimator = ValueAnimator.ofFloat(1f, 0f);
            // The slide starts from the current offset, so an interrupted transition continues
            // from where it stopped.
            slideAnimator = ObjectAnimator.ofFloat(slideTarget, View.TRANSLATION_Y.getName(), slideTarget.getTranslationY(), -slideDistance);
            animatorSet.setDuration(800);
        } else {
            fadeAnimator = ValueAnimator.ofFloat(0f, 1f);
            slideAnimator = ObjectAnimator.ofFloat(slideTarget, View.TRANSLATION_Y.getName(), slideTarget.getTranslationY(), 0f);
            animatorSet.setDuration(100);
        }
        animatorSet.playTogether(fadeAnimator, slideAnimator);

        fadeAnimator.addUpdateListener(animatorUpdateListener);
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // At the end, alpha is pinned to 0 or 1. A fade-out also sets each view GONE and
                // makes withdrawBox unclickable, and a fade-in makes it clickable again.
                if (hiddenViews != null && hiddenViews.size() > 0) {
                    float alphe = 1f;
                    if (!visible) {
                        alphe = 1f;
                        withdrawBox.setClickable(true);
                    } else {
                        alphe = 0f;
                        withdrawBox.setClickable(false);
                    }

                    for (View view : hiddenViews) {
                        view.setAlpha(alphe);
                        if (visible) {
                            view.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // Every target becomes visible at the start so the fade can be seen, on both
                // paths.
                if (hiddenViews != null && hiddenViews.size() > 0) {
                    for (View view : hiddenViews) {
                        view.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        animatorSet.start();

    }

    /**
     * Swaps to the compact header and gives the withdraw box 12 dp of side padding.
     */
    public void adjustForCompactLayout() {
        if (binding != null) {
            binding.normalHeader.setVisibility(View.GONE);
            binding.compactHeader.setVisibility(View.VISIBLE);
            withdrawBox.setPadding(DisplayUtils.dpToPx(12), 0, DisplayUtils.dpToPx(12), 0);
        }
    }

    /**
     * Held weakly. Once the activity is collected, getActivity falls back to the context.
     */
    public void setActivity(Activity a) {
        activityRef = new WeakReference<>(a);
    }

    /**
     * bottom is in dp and is converted with the context's DPI.
     */
    public void setFloatButtonsBottom(int bottom) {
        View floatButtonsBox = findViewById(com.obbevel.spdq.R.id.float_buttons_box);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) floatButtonsBox.getLayoutParams();
        params.bottomMargin = DisplayUtils.dpToPxByDpi(getContext(), bottom);
        floatButtonsBox.setLayoutParams(params);
    }

    /**
     * The int overload sets the top margin in pixels as given. The float overload truncates the
     * value, uses ViewUtils, and skips a null withdraw box.
     */
    public void setMarginTop(int top) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) withdrawBox.getLayoutParams();
        params.topMargin = top;
        withdrawBox.setLayoutParams(params);
    }

    public void setMarginTop(float top) {
        View box = withdrawBox;
        if (box != null) {
            ViewUtils.setTopMargin(box, (int) top);
        }
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    /**
     * Remembers the request as activeReq for the unlockAll dialog, then sends the try-unlock with
     * the current scene. UnlockTryCallback decides the rest.
     */
    public final void tryUnlock(ReadTimerBackend.UnlockDramaReq req) {
        Logger.info("xxq", "tryUnlockDrama: ");
        this.activeReq = req;
        ApiClient.getInstance().create(ReadTimerBackend.class).tryUnlockDrama(req.dramaSrc, req.dramaId, req.dramaPos, scene, req.refer).enqueue(new UnlockTryCallback(this, getActivity(), req));
    }

    /**
     * The callbacks are stored before the request so the flow can answer them. They are only
     * answered in a CPUDramaCommonActivity host, and the call goes through unlockDramaReq's
     * top-activity and visibility checks.
     */
    public void requestUnlockDrama(ReadTimerBackend.UnlockDramaReq req, ResultCallback<DramaUnlockMessage> callback1, ResultCallback<Boolean> callback2) {
        this.unlockMessageCallback = callback1;
        this.adUnlockCallback = callback2;
        unlockDramaReq(req);
    }

    /**
     * Also reached through EventBus. Only the instance in the top activity whose window is visible
     * starts a flow, so hidden instances do not start a second one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void unlockDramaReq(ReadTimerBackend.UnlockDramaReq req) {
        // 确保只有当前活动的Activity响应事件
        if (((Activity)getContext()) == EventTracker.getInstance().getTopActivity()) {
            if (getWindowVisibility() != View.VISIBLE) {
                return;
            }
            Logger.info("xxq", "unlockDramaReq: 收到事件");
            tryUnlock(req);
        }
    }

    /**
     * Skips the repeat check and local marking. Only the server call and the message posting
     * happen.
     */
    public void unlockDramaSilently(ReadTimerBackend.UnlockDramaReq req) {
        fetchUnlockResult(req, 0, 1);
    }

    /**
     * An immediate unlock with no try step and no delay, still subject to the repeat check.
     */
    public void unlockDrama(ReadTimerBackend.UnlockDramaReq req) {
        unlockDrama2(req, 0);
    }

    public void tryUnlockDrama(ReadTimerBackend.UnlockDramaReq req) {
        tryUnlock(req);
    }

}
