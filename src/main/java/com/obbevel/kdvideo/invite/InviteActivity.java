/*
 * Runs the invite-friends campaign page. Each time the page resumes it fetches campaign info, then
 * binds it into the headline, balance, countdown, invite code and marquee banner, and may schedule
 * pop-up dialogs. A share goes one of two ways. It either opens a text dialog that copies the text
 * and starts sharing, or shares a QR-code image that a background task builds. Either path sets
 * awaitingShareReturn, and onStop then claims a share reward. All RxJava timers go through
 * addDispose/removeDispose into one lazily built CompositeDisposable, which is cleared in
 * onDestroy; MMKV click counters and daily counts keyed by uid and pid limit repeat pop-ups.
 */
package com.obbevel.kdvideo.invite;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.obbevel.kdvideo.invite.model.IncomeBreakdownAllModel;
import com.obbevel.kdvideo.invite.model.IncomeBreakdownModel;
import com.obbevel.kdvideo.invite.model.InviteActivityInfoModel;
import com.obbevel.kdvideo.invite.model.InviteDoubleCardModel;
import com.obbevel.kdvideo.invite.model.InviteRewardModel;
import com.obbevel.kdvideo.invite.model.InviteWithdrawModel;
import com.obbevel.kdvideo.invite.model.MarqueeModel;
import com.obbevel.kdvideo.invite.model.ShareGuideModel;
import com.obbevel.kdvideo.withdraw.WithdrawMoneyResultModel;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.ClickBinder;
import com.obbevel.mygold.utils.DailyCountUtils;
import com.obbevel.mygold.utils.DisplayUtils;
import com.obbevel.mygold.utils.DisposableHost;
import com.obbevel.mygold.utils.DisposableUtils;
import com.obbevel.mygold.utils.FontManager;
import com.obbevel.mygold.utils.ImageSaveUtils;
import com.obbevel.mygold.utils.Logger;
import com.obbevel.mygold.utils.Refreshable;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.mygold.utils.ViewUtils;
import com.obbevel.mygold.view.imageview.view.LoadImageView;
import com.obbevel.spdq.R;
import com.tencent.mmkv.MMKV;
import com.youth.banner.Banner;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import spans.FontStyle;
import spans.MessageBuilder;

import retrofit2.Call;
import retrofit2.Response;

import dialogs.DialogBuilder;
import dialogs.DialogHelper;

import network.InviteApi;
import network.QrCodeUtils;

import picker.ContactPicker;
import answer.AnswerApi;
import dialogstyle.DialogConfig;
import helpers.AnimatorUtils;
import helpers.ClipboardUtils;
import helpers.ShareUtils;
import executor.BackgroundExecutor;
import imageloader.ImageLoader;
import logging.ErrorLogger;

public class InviteActivity extends BaseActivity implements Refreshable, DisposableHost {
    /**
     * Latest campaign response, replaced whole on each successful load; it stays null until then,
     * and most handlers return early while it is null.
     */
    public InviteActivityInfoModel inviteInfo;
    public HomeInviteDialogBannerAdapter bannerAdapter;
    public List<MarqueeModel> marqueeList;
    public Disposable countdownTimer;
    /**
     * Remaining time split into units by updateCountdown on every tick; only that method writes
     * these fields.
     */
    public long days, hours, minutes, seconds;

    public AnimatorSet atOnceAnimator; // 点击即可邀请按钮的动画

    public CompositeDisposable compositeDisposable;
    /**
     * Stays 0 until the first bindInviteInfo, which copies it from the response before any key
     * below is built.
     */
    public int pid; // 邀请活动id，用于区分弹窗展示记录
    public boolean awaitingShareReturn; // 是否已发起分享，页面停止时据此请求分享奖励
    /**
     * Volatile because generateShareImage assigns it on the background executor while shareInvite
     * reads it on the main thread.
     */
    public volatile File shareImageFile;  // 分享图片，生成完成后才赋值
    public String popTips; // 点击即可邀请按钮弹窗 提示语

    public ObjectAnimator headLightAnimator;
    public LoadImageView imgBack;
    public LoadImageView imgTop;
    public View viewStatusBar;
    public TextView tvInviteTips;
    public LoadImageView imgInviteLeft;
    public LoadImageView imgInviteCenter;
    public LoadImageView imgInviteRight;
    public TextView tvGetHowMoney;
    public TextView tvActivityDay;
    public TextView tvActivityHour;
    public TextView tvActivityMinute;
    public TextView tvActivitySecond;
    public TextView tvMyInviteCode;
    public TextView tvInviteMoney;
    public LoadImageView imgInviteSkill;
    public TextView tvInviteSkill;
    public Banner banner;
    public LoadImageView imgLight;
    public TextView tvMoneyUnit;
    public TextView tvAtOnceInvite;
    public TextView tvPopTips;
    public TextView tvCopyInvite;
    /**
     * Cleared on every bind and set only when the response asks to show the double card;
     * onDoubleCardDismiss reads it to work out the number animation.
     */
    public InviteDoubleCardModel doubleCardInfo; // 超级翻倍卡 信息

    public Disposable rewardDialogTimer;  // 定时器 用于定时展示分享红包弹窗
    public Disposable countdownDisposable; // 超级翻倍弹窗 按钮倒计时

    /**
     * Pending 2.5 s delay before the double-card dialog; replaced on each scheduleDoubleCard call.
     */
    public Disposable doubleCardTimer;

    public AnimatorSet shareAnimator; // 发送给好友的动画
    public ObjectAnimator lightAnimator; // 分享红包弹窗的光效动画
    public AnimatorSet pulseAnimator = null; // 超级翻倍弹窗 按钮动画效果
    public AnimatorSet dialogAnimator; // 分享红包弹窗的按钮动画效果

    public boolean isFirstResume = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        bindViews();

        ViewUtils.setStatusBarMode(this, false);

        int statusBarHeight = ViewUtils.getStatusBarHeight(this);
        // 返回按钮距离状态栏9dp
        ViewUtils.setTopMargin(imgBack, statusBarHeight + DisplayUtils.dpToPx(9));
        ViewUtils.adjustStatusBar(viewStatusBar);

        marqueeList = new ArrayList<>();
        // bindInviteInfo later refills this same list instance in place and notifies the adapter,
        // so the list must not be reassigned.
        bannerAdapter = new HomeInviteDialogBannerAdapter(InviteActivity.this, marqueeList);
        banner.addBannerLifecycleObserver(this).setAdapter(bannerAdapter);

        // The main button pulses for the whole life of the page and is cancelled only in
        // onDestroy.
        atOnceAnimator = AnimatorUtils.pulse(tvAtOnceInvite);
        atOnceAnimator.start();
    }

    /**
     * Clears every subscription registered through addDispose, then cancels the two page-level
     * animators; dialog animators are cancelled by their own dismiss listeners instead.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unDispose();
        if (headLightAnimator != null) {
            headLightAnimator.cancel();
            headLightAnimator = null;
        }
        if (atOnceAnimator != null) {
            atOnceAnimator.cancel();
            atOnceAnimator = null;
        }
    }

    /**
     * Reloading here means that coming back from a share app or a withdraw redraws balances and
     * may reschedule pop-ups. The flag is cleared after onStop has already used it to claim the
     * share reward.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadInviteInfo();
        awaitingShareReturn = false;
        isFirstResume = false;
    }

    /**
     * Besides logging, bumps the same daily key that scheduleRewardDialog checks with a limit of
     * 1, so a shown reward dialog counts against today.
     */
    private void reportRewardDialogShow(BaseDialog dialog) {
        report("InviteRewardDialogShow", "show", null);
        DailyCountUtils.incrementDailyCount("KEY_SHOW_INVITE_REWARD_DIALOG" + AppServer.getUid() + pid);
    }

    /**
     * This and the following show-listener callbacks each send a single "show" event named after
     * their dialog.
     */
    private void reportGetMoneyDialogShow(BaseDialog dialog) {
        report("GetMoneyDialogShow", "show", null);
    }

    private void reportIncomeDialogShow(BaseDialog dialog) {
        report("IncomeBreakdownDialogInviteShow", "show", null);
    }

    private void reportInviteDialogShow(BaseDialog dialog) {
        report("InviteDialogShow", "show", null);
    }

    private void reportRewardSuccessShow(BaseDialog dialog) {
        report("InviteRewardSuccessDialogShow", "show", null);
    }
    private void reportRuleDialogShow(BaseDialog dialog) {
        report("RuleDialogShow", "show", null);
    }

    private void reportDoubledDialogShow(BaseDialog dialog) {
        report("InviteDoubledDialog", "show", null);
    }
    private void reportWithdrawDialogShow(BaseDialog dialog) {
        report("InviteWithdrawDialogShow", "show", null);
    }
    private void reportMultipleNumShow(BaseDialog dialog) {
        report("MultipleNumDialog", "show", null);
    }

    /**
     * Dismiss listener of the multiple-number dialog: drops the double-card model from the cached
     * info and puts back the normal status text and head image that bindInviteInfo replaced with
     * the pre_ variants.
     */
    private void restorePopTips() {
        if (inviteInfo != null) {
            inviteInfo.inviteDoubleCardModel = null;
            if (!TextUtils.isEmpty(inviteInfo.status_desc)) {
                InviteActivity.this.tvInviteTips.setText(Html.fromHtml(inviteInfo.status_desc));
            }
            InviteActivity.this.loadHeadImage(inviteInfo.head_image);
        }
    }
    /**
     * intervalRange(1, left_time + 1) emits 1..left_time+1, the first at once, and the map turns
     * them into left_time down to 0; for left_time 3 that is 1,2,3,4 → 3,2,1,0. The old timer is
     * removed first so repeated binds never run two countdowns; onBackpressureLatest drops ticks
     * the UI cannot keep up with.
     */
    public final void startCountdown(int left_time) {
        removeDispose(countdownTimer);
        addDispose(countdownTimer = Flowable.intervalRange(1, left_time + 1, 0, 1, TimeUnit.SECONDS)
                .onBackpressureLatest()
                .map(aLong -> left_time + 1 - aLong)
                //run the counter on io thread
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                //result on ui thread
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateCountdown));
    }

    /**
     * Splits whole seconds into units, e.g. 90061 → 1 day (86400), remainder 3661 → 1 hour, 61 %
     * 60 → 1 second, 3661 % 3600 / 60 → 1 minute, shown as 01:01:01:01.
     */
    private void updateCountdown(Long aLong) throws Exception {
        days = aLong / (24 * 60 * 60);
        hours = (aLong % (24 * 60 * 60)) / 3600;
        minutes = (aLong % 3600) / 60;
        seconds = aLong % 60;

        tvActivityDay.setText(formatTwoDigits(days));
        tvActivityHour.setText(formatTwoDigits(hours));

        tvActivityMinute.setText(formatTwoDigits(minutes));
        tvActivitySecond.setText(formatTwoDigits(seconds));

        // At zero the timer removes itself, since the range has nothing more to emit.
        if (aLong == 0) {
            removeDispose(countdownTimer);
        }
    }

    /**
     * Pads only values below 10: 7 → "07", while 123 stays "123", so a long campaign shows
     * three-digit days.
     */
    public final String formatTwoDigits(long number) {
        if (number < 10) {
            return "0" + number;
        } else {
            return number + "";
        }
    }

    /**
     * Text mode opens the copy-and-send dialog only when share_text is non-empty. QR-code mode,
     * once the image file has been generated, shares it and marks a share as pending. Any other
     * share_method does nothing.
     */
    public final void shareInvite() {
        if(inviteInfo == null) {
            return;
        }
        if (TextUtils.equals(inviteInfo.share_method, "text")) {//文字分享
            if(!TextUtils.isEmpty(inviteInfo.share_text)){
                showAtOnceInviteDialog(inviteInfo.share_text);
            }
        } else if(TextUtils.equals(inviteInfo.share_method, "qrcode") && shareImageFile != null){
            // Set before handing off so that onStop, which fires once the share target covers this
            // page, claims the reward.
            awaitingShareReturn = true;
            ShareUtils.shareImage(this, shareImageFile);
        }
    }

    @Override
    public void addDispose(Disposable disposable) {
        DisposableUtils.add(this, disposable);
    }

    /**
     * 获取邀请活动信息
     */
    public final void loadInviteInfo() {
        // The failure branch only logs, so the page keeps showing the previous data. On success
        // the body replaces inviteInfo and is rebound. In QR-code mode, image building then starts
        // off the main thread, because it loads bitmaps and writes a file.
        ApiClient.getInstance()
                .create(InviteApi.class)
                .inviteInfo()
                .enqueue(new ActivityCallback<InviteActivityInfoModel>(this) {

                    @Override
                    public void handleFailure(Call<InviteActivityInfoModel> call, Throwable t) {
                        Logger.info("xxq", "onSafeFailure: ");
                    }

                    @Override
                    public void handleResponse(Call<InviteActivityInfoModel> call, Response<InviteActivityInfoModel> response) {
                        if (response != null && response.body() != null) {
                            inviteInfo = response.body();
                            bindInviteInfo();
                            if (TextUtils.equals(inviteInfo.share_method, "qrcode")) {
                                // 在后台线程生成分享图片
                                BackgroundExecutor.getInstance().execute(() -> generateShareImage());
                            }
                        }
                    }
                });
    }

    /**
     * The per-user, per-campaign counter is bumped on every call, and claimReward runs only when
     * the new value is 1 or 2. A missing MMKV key reads as 0, so the first share goes 0→1 and
     * sends, the second goes 1→2 and sends, and the third goes 2→3 and sends nothing. The same
     * counter hides the corner tip once it reaches 2.
     */
    public final void sendRewardRequest() {
        int inviteBt = MMKV.defaultMMKV(2, null).decodeInt("key_click_invite_bt_to_wx_" + AppServer.getUid() + pid) + 1;
        MMKV.defaultMMKV(2, null).encode("key_click_invite_bt_to_wx_" + AppServer.getUid() + pid, inviteBt);
        if (inviteBt >= 1 && inviteBt <= 2) {
            ApiClient.getInstance()
                    .create(InviteApi.class)
                    .claimReward()
                    .enqueue(new ActivityCallback<InviteRewardModel>(this) {
                        @Override
                        public void handleFailure(Call<InviteRewardModel> call, Throwable t) {

                        }

                        @Override
                        public void handleResponse(Call<InviteRewardModel> call, Response<InviteRewardModel> response) {
                            if (response != null && response.isSuccessful()) {
                                InviteRewardModel inviteRewardModel = response.body();
                                if (inviteRewardModel != null && inviteRewardModel.success) {
                                    showRewardSuccessDialog(inviteRewardModel);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * The seven views handed to viewClick are exactly the ids that onClick switches on.
     */
    public final void bindViews(){
        imgBack = findViewById(R.id.img_back);
        imgTop = findViewById(R.id.img_top);
        viewStatusBar = findViewById(R.id.view_status_bar);
        tvInviteTips = findViewById(R.id.tv_invite_tips);
        imgInviteLeft = findViewById(R.id.img_invite_left);
        imgInviteCenter = findViewById(R.id.img_invite_center);
        imgInviteRight = findViewById(R.id.img_invite_right);
        tvGetHowMoney = findViewById(R.id.tv_get_how_money);
        tvActivityDay = findViewById(R.id.tv_activity_day);
        tvActivityHour = findViewById(R.id.tv_activity_hour);
        tvActivityMinute = findViewById(R.id.tv_activity_minute);
        tvActivitySecond = findViewById(R.id.tv_activity_second);
        tvMyInviteCode = findViewById(R.id.tv_my_invite_coe);
        tvInviteMoney = findViewById(R.id.tv_invite_money);
        imgInviteSkill = findViewById(R.id.img_invite_skill);
        tvInviteSkill = findViewById(R.id.tv_invite_skill);
        banner = findViewById(R.id.banner);
        imgLight = findViewById(R.id.img_light);
        tvMoneyUnit = findViewById(R.id.tv_money_unit);
        tvAtOnceInvite = findViewById(R.id.tv_at_once_invite);
        tvPopTips = findViewById(R.id.tv_pop_tips);
        tvCopyInvite = findViewById(R.id.tv_copy_invite);
        View tvRule = findViewById(R.id.tv_rule);
        View tvIncomeBreakdown = findViewById(R.id.tv_income_breakdown);
        View tvWithdraw = findViewById(R.id.tv_withdraw);
        viewClick(imgBack, tvRule, tvAtOnceInvite, tvIncomeBreakdown, tvCopyInvite, tvWithdraw,imgInviteLeft);
    }

    /**
     * Scales the header to the full real screen width at a 360:150 ratio, e.g. width 1080 → height
     * 1080 × 150 / 360 = 450; an empty URL leaves the view unchanged.
     */
    public final void loadHeadImage(String headImage) {
        if (!TextUtils.isEmpty(headImage)) {
            int width = DisplayUtils.getRealWidth(this);
            int height = width * 150 / 360;
            ViewUtils.setViewSize(imgTop, width, height);
            imgTop.resize(width, height).setImage(headImage);
        }
    }

    /**
     * Must run on the main thread, since it touches views. It can run again on every resume, so
     * each branch sets visibility, constraints and text both ways rather than relying on the
     * layout defaults.
     */
    public final void bindInviteInfo() {
        if (inviteInfo == null) {
            return;
        }
        // pid is set first because every MMKV and daily-count key built below appends it.
        pid = inviteInfo.pid;
        if (!TextUtils.isEmpty(inviteInfo.status_desc)) {
            tvInviteTips.setText(Html.fromHtml(inviteInfo.status_desc));
        }

        ConstraintLayout.LayoutParams rightViewLayoutParams = (ConstraintLayout.LayoutParams) imgInviteRight.getLayoutParams();
        MessageBuilder.MessageBuilderImpl builder = MessageBuilder.create();
        MessageBuilder.MessageBuilderImpl moneyText;

        // Status 3 shows the light sweep and only the right image, anchored to the centre. The
        // light animator is created on the first such bind and reused after that, so rebinding
        // does not stack animations.
        if (inviteInfo.status == 3) {
            imgLight.setVisibility(View.VISIBLE);
            if (headLightAnimator == null) {
                imgLight.setImage(R.mipmap.bg_invite_content_img_light);
                headLightAnimator = AnimatorUtils.light(imgLight);
                headLightAnimator.start();
            }
            imgInviteLeft.setVisibility(View.GONE);
            imgInviteCenter.setVisibility(View.GONE);
            imgInviteRight.setVisibility(View.VISIBLE);
            // The constraint set here is reset to UNSET in the other branch, so a constraint from
            // an earlier bind never lingers; both take effect through setLayoutParams further
            // down.
            rightViewLayoutParams.leftToLeft = R.id.img_center;
            moneyText = builder.text(inviteInfo.got_balance).typeface(FontManager.getInstance(this).getPrimaryTypeface()).size(24);
            tvMoneyUnit.setVisibility(View.VISIBLE);
        } else {
            imgLight.setVisibility(View.GONE);
            imgInviteLeft.setVisibility(View.VISIBLE);
            imgInviteCenter.setVisibility(View.VISIBLE);
            imgInviteRight.setVisibility(View.VISIBLE);

            rightViewLayoutParams.leftToLeft = ConstraintLayout.LayoutParams.UNSET;

            // Statuses 1 and 4 show a fixed label instead of the amount and hide the currency
            // unit; every other status shows got_balance in the large font.
            if ((inviteInfo.status == 1) || (inviteInfo.status == 4)) {
                moneyText = builder.text("现金奖励").size(12);
                ViewUtils.setPaddingBottom(tvGetHowMoney, DisplayUtils.dpToPx(10));
                tvMoneyUnit.setVisibility(View.GONE);
            } else {
                moneyText = builder.text(inviteInfo.got_balance).typeface(FontManager.getInstance(this).getPrimaryTypeface()).size(24);
                ViewUtils.setPaddingBottom(tvGetHowMoney, DisplayUtils.dpToPx(5));
                tvMoneyUnit.setVisibility(View.VISIBLE);
            }
        }

        if (inviteInfo.shareGuideModel != null
                && !TextUtils.isEmpty(inviteInfo.shareGuideModel.button_text)) {
            tvAtOnceInvite.setText(inviteInfo.shareGuideModel.button_text);
        }

        // Reset on each bind so the at-once dialog never shows tip text from an older response
        // when the guide is off.
        popTips = "";
        if (inviteInfo.shareGuideModel != null && inviteInfo.shareGuideModel.enable) {
            popTips = inviteInfo.shareGuideModel.corner_text;
            tvPopTips.setText(popTips);
            int clickCount = MMKV.defaultMMKV(2, null).decodeInt("key_click_invite_bt_to_wx_" + AppServer.getUid() + pid);
            // Shown only while sendRewardRequest has counted fewer than two shares for this user
            // and campaign.
            if (clickCount < 2) {
                tvPopTips.setVisibility(View.VISIBLE);
            }
        } else {
            tvPopTips.setVisibility(View.GONE);
        }

        String gotBalanceText = inviteInfo.got_balance;
        tvGetHowMoney.setText(moneyText.build());
        imgInviteRight.setLayoutParams(rightViewLayoutParams);

        // Restarts the countdown from the fresh left_time on every bind.
        startCountdown(inviteInfo.left_time);

        if (TextUtils.isEmpty(inviteInfo.invite_code)) {
            tvMyInviteCode.setVisibility(View.GONE);
            tvCopyInvite.setVisibility(View.GONE);
        } else {
            tvMyInviteCode.setVisibility(View.VISIBLE);
            tvCopyInvite.setVisibility(View.VISIBLE);
            tvMyInviteCode.setText(inviteInfo.invite_code);
        }
        // A non-empty hasCompleteTips takes the place of the invite code in the same view and
        // always hides the copy button.
        if (!TextUtils.isEmpty(inviteInfo.hasCompleteTips)) {
            tvMyInviteCode.setVisibility(View.VISIBLE);
            tvCopyInvite.setVisibility(View.GONE);
            tvMyInviteCode.setText(inviteInfo.hasCompleteTips);
        }
        // Normalises the amount to two decimals for display: "" → "0.00", "5" → "5.00", "5.5" →
        // "5.50", while "5.25" is left as is.
        if (TextUtils.isEmpty(gotBalanceText)) {
            gotBalanceText = "0.00";
        }
        if (!gotBalanceText.contains(".")) {
            gotBalanceText += ".00";
        } else {
            String[] split = gotBalanceText.split("\\.");
            if (split.length == 2) {
                if (split[1].length() == 0) {
                    gotBalanceText += "00";
                } else if (split[1].length() == 1) {
                    gotBalanceText += "0";
                }
            }
        }

        MessageBuilder textContent = MessageBuilder.create()
                .text(gotBalanceText)
                .typeface(FontManager.getInstance(this).getPrimaryTypeface())
                .size(40)
                .build();

        tvInviteMoney.setText(textContent);
        imgInviteSkill.setImage(inviteInfo.skill_image);
        tvInviteSkill.setText(Html.fromHtml(inviteInfo.skills));
        if (inviteInfo.new_friend_notice) {
            showNewFriendDialog(gotBalanceText, inviteInfo.friend_count);
        }
        // The banner is stopped while its backing list is refilled and restarted once the adapter
        // has been notified.
        banner.stop();

        marqueeList.clear();
        marqueeList.addAll(inviteInfo.marqueeList);
        bannerAdapter.notifyDataSetChanged();

        banner.start();

        // The double card's pre_head_image wins when present; otherwise head_image is used.
        String headImage = "";
        if (inviteInfo.shareGuideModel != null
                && inviteInfo.shareGuideModel.enable) {
            ShareGuideModel shareGuideModel = inviteInfo.shareGuideModel;
            // Scheduled on every bind while the guide is enabled, subject to the daily limit
            // checked inside scheduleRewardDialog.
            scheduleRewardDialog(shareGuideModel.card_title, shareGuideModel.redpacket, shareGuideModel.card_button);
        }
        doubleCardInfo = null;
        InviteDoubleCardModel inviteDoubleCardModel = inviteInfo.inviteDoubleCardModel;
        if(inviteDoubleCardModel != null && inviteDoubleCardModel.show){
            doubleCardInfo = inviteDoubleCardModel;
            /* 需要展示 对应文案 */
            if(!TextUtils.isEmpty(doubleCardInfo.pre_status_desc)){
                tvInviteTips.setText(Html.fromHtml(doubleCardInfo.pre_status_desc));
            }

            // 头图
            if(!TextUtils.isEmpty(doubleCardInfo.pre_head_image)){
                headImage = doubleCardInfo.pre_head_image;
            }
            // scheduleDoubleCard cancels the reward timer scheduled just above and counts today's
            // display, so when the double card applies it takes the place of the reward dialog.
            // This depends on the reward dialog being scheduled first.
            scheduleDoubleCard(doubleCardInfo.times);
        }

        if(TextUtils.isEmpty(headImage)){
            headImage = inviteInfo.head_image;
        }
        if (!TextUtils.isEmpty(headImage)) {
            loadHeadImage(headImage);
        }
    }


    // 生成带二维码的分享图片，已存在则跳过
    public final void generateShareImage() {
        // Runs on the background executor started by loadInviteInfo.
        if (inviteInfo == null) return;
        // 创建缓存文件的全路径
        File dir = getExternalFilesDir(null); // 获取应用的外部文件目录
        // The name joins MD5 hashes of the background URL and the QR URL, so changing either one
        // yields a new file, while an existing file is reused without redrawing.
        String fileName = AppServer.md5(inviteInfo.share_img_bg) + "_" + AppServer.md5(inviteInfo.qrcode_url) + ".png"; // 使用MD5编码URL作为文件名
        String filePath = dir + File.separator + fileName;

        File imageFile = new File(filePath);
        // 1. 判断缓存文件是否存在
        if(imageFile.exists()){
            shareImageFile = imageFile;
            Logger.info("xxq", "二维码图片已经生成准备好: shareImageFile = " + shareImageFile.getAbsolutePath());
            return;
        }

        // Loads the bitmap synchronously, which needs this background thread; one retry follows a
        // null result, and if both fail no image is made.
        Bitmap backgroundBitmap = ImageLoader.get(this).load(inviteInfo.share_img_bg).getBitmap();
        if(backgroundBitmap == null){
            backgroundBitmap = ImageLoader.get(this).load(inviteInfo.share_img_bg).getBitmap();
        }
        if(backgroundBitmap == null)return;

        int bgWidth = backgroundBitmap.getWidth();
        int bgHeight = backgroundBitmap.getHeight();

        // 二维码在整个背景图中的位置
        int qrCodeTop = bgHeight * 280 / 640;
        int qrCodeLeft = bgWidth * 109 / 360;
        int qrCodeRight = bgWidth * 251 / 360;
        int qrCodeBottom = bgHeight * 422 / 640;

        Bitmap qrcodeBitmap = QrCodeUtils.createQrCode(inviteInfo.qrcode_url, qrCodeRight - qrCodeLeft, qrCodeBottom - qrCodeTop);
        if(qrcodeBitmap == null)return;
        // 创建一个新的Bitmap作为Canvas
        Bitmap resultBitmap = Bitmap.createBitmap(bgWidth, bgHeight, backgroundBitmap.getConfig());
        Canvas canvas = new Canvas(resultBitmap);

        Matrix matrix = new Matrix();

        // 绘制背景 Bitmap 到Canvas
        canvas.drawBitmap(backgroundBitmap, matrix, null);
        // 绘制二维码 Bitmap 到Canvas
        canvas.drawBitmap(qrcodeBitmap, qrCodeLeft, qrCodeTop, null);

        boolean isSaveSuccess = ImageSaveUtils.saveBitmap(resultBitmap, imageFile);

        Logger.info("xxq", "createShareQrcodeImage: isSaveSuccess =  " + isSaveSuccess + " 路径" + imageFile.getAbsolutePath());
        // shareImageFile is set only after a successful save; if the save fails it stays null, and
        // QR-mode sharing does nothing.
        if(isSaveSuccess){
            shareImageFile = imageFile;
            // 及时销毁不需要的bitmap
            backgroundBitmap.recycle();
            qrcodeBitmap.recycle();
            resultBitmap.recycle();
        }
    }

    /**
     * 新好友到账弹窗
     */
    public final void showNewFriendDialog(String moneyText, String friendCount) {
        if(inviteInfo == null) {
            return;
        }
        // Reuses the layout of showRewardSuccessDialog, but keeps its default title and shows the
        // friend count in coloured spans.
        DialogBuilder.show(this, R.layout.dialog_invite_get_money, new DialogBuilder.ShareDialogListener() {
            @Override
            public void onBind(DialogBuilder dialog, View root) {
                ((LoadImageView) root.findViewById(R.id.img_head)).circle()
                        .border(DisplayUtils.dpToPx(1.5f), Color.parseColor("#FFE4C4"))
                        .setImage(inviteInfo.avatar);
                TextView tvMoney = root.findViewById(R.id.tv_money);
                tvMoney.setText(MessageBuilder.create().text(moneyText).typeface(FontManager.getInstance(InviteActivity.this).getPrimaryTypeface()).build());
                TextView tvInviteNumber = root.findViewById(R.id.tv_invite_number);
                tvInviteNumber.setText(MessageBuilder.create().text("成功邀请 ").color(R.color.color_8B1E00).text(friendCount).color(R.color.color_FE3B55).text(" 位好友").color(R.color.color_FE3B55).build());
                root.findViewById(R.id.tv_bt).setOnClickListener(view -> onConfirm(dialog, view));
                root.findViewById(R.id.img_close).setOnClickListener(view -> onClose(dialog, view));
            }

            private void onConfirm(DialogBuilder dialog, View view) {
                report("clickGetMoneyDialogBt", "click", null);
                dialog.dismiss();
            }

            private void onClose(DialogBuilder dialog, View view) {
                report("clickGetMoneyDialogClose", "click", null);
                dialog.dismiss();
            }
        }).setCancelable(true).setOnShowListener(this::reportGetMoneyDialogShow).show();
    }

    /**
     * The dialog opens empty and fills when incomeBreakdown answers; a failed request leaves it
     * empty. A tap on any item's tv_item_invite child closes the dialog and starts shareInvite.
     */
    public final void showIncomeBreakdownDialog() {
        DialogBuilder.show(this, R.layout.dialog_invite_income_breakdown, new DialogBuilder.ShareDialogListener() {
            @Override
            public void onBind(DialogBuilder dialog, View root) {
                root.findViewById(R.id.img_close).setOnClickListener(view -> onClose(dialog, view));
                RecyclerView recyclerView = root.findViewById(R.id.rc_dialog_income);
                recyclerView.setLayoutManager(new LinearLayoutManager(InviteActivity.this));
                IncomeBreakdownAdapter adapter = new IncomeBreakdownAdapter();
                adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter<?, ?> baseQuickAdapter, View view, int position) {
                        if(view.getId() == R.id.tv_item_invite){
                            report("clickIncomeBreakdownDialogInvite", "click", null);
                            dialog.dismiss();
                            shareInvite();
                        }
                    }
                });
                recyclerView.setAdapter(adapter);
                ApiClient.getInstance()
                        .create(InviteApi.class)
                        .incomeBreakdown()
                        .enqueue(new ActivityCallback<IncomeBreakdownAllModel>(InviteActivity.this) {
                            @Override
                            public void handleResponse(Call<IncomeBreakdownAllModel> call, Response<IncomeBreakdownAllModel> response) {
                                if (response == null) return;
                                IncomeBreakdownAllModel allModel = response.body();
                                if (allModel == null) return;
                                // Copies the response list so the extra row appended for an
                                // unfinished campaign does not change the model's own list.
                                List<IncomeBreakdownModel> mlist = new ArrayList<>(allModel.modelList);
                                if(!allModel.completed){
                                    mlist.add(new IncomeBreakdownModel(false));
                                }
                                adapter.setNewData(mlist);
                            }

                            @Override
                            public void handleFailure(Call<IncomeBreakdownAllModel> call, Throwable t) {
                            }
                        });
            }

            private void onClose(DialogBuilder dialog, View view) {
                report("clickIncomeBreakdownDialogClose", "click", null);
                dialog.dismiss();
            }
        }).setCancelable(true).setOnShowListener(this::reportIncomeDialogShow).show();
    }


    /**
     * Cancels the pending reward pop-up so it cannot appear over this dialog; its send button
     * pulses until the dismiss listener cancels it.
     */
    public final void showAtOnceInviteDialog(String finalShareText) {
        removeDispose(rewardDialogTimer);
        DialogBuilder.show(this, R.layout.dialog_at_once_invite, new DialogBuilder.ShareDialogListener() {
            @Override
            public void onBind(DialogBuilder dialog, View root) {
                LoadImageView imgSendBt = root.findViewById(R.id.img_send_bt);
                shareAnimator = AnimatorUtils.pulse(imgSendBt);
                shareAnimator.start();

                imgSendBt.setOnClickListener(view -> onSend(finalShareText, dialog, view));
                root.findViewById(R.id.img_dialog_close).setOnClickListener(view -> onClose(dialog, view));

                TextView tvPopTips = root.findViewById(R.id.tv_pop_tips);
                int clickCount = MMKV.defaultMMKV(2, null).decodeInt("key_click_invite_bt_to_wx_" + AppServer.getUid() + pid);
                // Uses the same rule as the page's corner tip: shown only while fewer than two
                // shares have been counted and bindInviteInfo found some tip text.
                if(clickCount < 2 && !TextUtils.isEmpty(popTips)) {
                    tvPopTips.setVisibility(View.VISIBLE);
                    tvPopTips.setText(popTips);
                } else {
                    tvPopTips.setVisibility(View.GONE);
                }
            }

            private void onSend(String shareText, DialogBuilder dialog, View view) {
                report("clickInviteDialogSend", "click", null);
                shareTextContent(shareText);
                dialog.dismiss();
            }

            private void onClose(DialogBuilder dialog, View view) {
                report("clickInviteDialogClose", "click", null);
                dialog.dismiss();
            }
        }).setCanceledOnTouchOutside(false).setCancelable(true)
                .setOnShowListener(this::reportInviteDialogShow)
                .setOnDismissListener(this::cancelShareAnimation)
                .show();
    }

    /**
     * Dismiss listener; nulling the field lets the next dialog build a fresh animator.
     */
    private void cancelShareAnimation() {
        if(shareAnimator != null) {
            shareAnimator.cancel();
            shareAnimator = null;
        }
    }

    /**
     * Dismiss listener of the reward dialog, stopping both animators that its onBind started.
     */
    private void cancelRewardAnimations() {
        if (lightAnimator != null) {
            lightAnimator.cancel();
            lightAnimator = null;
        }
        if(dialogAnimator != null) {
            dialogAnimator.cancel();
            dialogAnimator = null;
        }
    }

    /**
     * Empty text returns before touching any counter or flag. Otherwise the share counts as
     * today's reward-dialog display, the pending timer is cancelled, the text is copied and the
     * share target opens. The flag is set last, so onStop claims the reward.
     */
    public final void shareTextContent(String shareText) {
        if (TextUtils.isEmpty(shareText)) return;
        // 记录已展示过分享红包弹窗
        DailyCountUtils.incrementDailyCount("KEY_SHOW_INVITE_REWARD_DIALOG" + AppServer.getUid() + pid);
        // 取消定时弹窗
        removeDispose(rewardDialogTimer);


        ClipboardUtils.copy(shareText);
        ShareUtils.shareText(this);
        awaitingShareReturn = true;
    }

    /**
     * Leaving for the share target triggers this; onResume clears the flag afterwards, so each
     * share causes at most one claim.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (awaitingShareReturn) {
            sendRewardRequest();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back: {
                report("clickBack", "click", null);
                finish();
            }
            break;
            case R.id.img_invite_left:
                report("clickInviteLeft", "click", null);
                shareInvite();
                break;
            // The guide's action picks the path: "withdraw" starts the withdraw flow, and anything
            // else shares; nothing happens before the info and its guide model have loaded.
            case R.id.tv_at_once_invite: {
                report("clickInviteBt", "click", null);
                if (inviteInfo != null
                        && inviteInfo.shareGuideModel != null) {
                    if(TextUtils.equals(inviteInfo.shareGuideModel.action, "withdraw")){
                        requestWithdraw();
                    } else {
                        shareInvite();
                    }
                }
            }
            break;
            case R.id.tv_copy_invite: {
                report("clickCopyInviteCode", "click", null);
                if (inviteInfo != null) {
                    ClipboardUtils.copy(inviteInfo.invite_code);
                    ToastUtils.showToast(this, "已成功复制邀请码");
                }
            }
            break;
            case R.id.tv_income_breakdown:
                report("clickIncomeBreakdown", "click", null);
                showIncomeBreakdownDialog();
                break;
            case R.id.tv_rule:
                report("clickRule", "click", null);
                showRuleDialog();
                break;
            // Status 4 only shows the server toast, status 3 withdraws at once, and any other
            // status opens the withdraw dialog, whose button leads to sharing.
            case R.id.tv_withdraw:
                report("clickInviteWithdraw", "click", null);
                if(inviteInfo == null) return;
                if(inviteInfo.status == 4){
                    if(!TextUtils.isEmpty(inviteInfo.withdraw_toast)){
                        ToastUtils.showToast(this, inviteInfo.withdraw_toast);
                    }
                } else if(inviteInfo.status == 3){
                    requestWithdraw();
                } else {
                    showWithdrawDialog();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Needs both the info and its withdraw model, and otherwise shows nothing; its confirm button
     * shares rather than withdrawing.
     */
    public final void showWithdrawDialog() {
        if(inviteInfo == null) return;
        InviteWithdrawModel withdrawModel  = inviteInfo.inviteWithdrawModel;
        if(withdrawModel == null) return;
        DialogBuilder.show(this, R.layout.dialog_invite_withdraw, new DialogBuilder.ShareDialogListener() {
            @Override
            public void onBind(DialogBuilder dialog, View root) {
                TextView tvDialogDesc = root.findViewById(R.id.tv_dialog_desc);
                tvDialogDesc.setText(withdrawModel.desc);

                TextView tvBt = root.findViewById(R.id.tv_bt);
                tvBt.setText(withdrawModel.button);

                tvBt.setOnClickListener(view -> onConfirm(dialog, view));
                TextView tvWithdrawTips = root.findViewById(R.id.tv_tips);
                tvWithdrawTips.setText(withdrawModel.bottomTips);

                root.findViewById(R.id.img_close).setOnClickListener(view -> onClose(dialog, view));
            }

            private void onConfirm(DialogBuilder dialog, View view) {
                report("clickInviteWithdrawDialogBt", "click", null);
                dialog.dismiss();
                shareInvite();
            }

            private void onClose(DialogBuilder dialog, View view) {
                report("clickInviteWithdrawDialogClose", "click", null);
                dialog.dismiss();
            }
        }).setCancelable(true).setOnShowListener(this::reportWithdrawDialogShow).show();
    }

    /**
     * The rules are HTML, shown in a scrollable text view so long text fits the dialog.
     */
    public final void showRuleDialog() {
        if(inviteInfo == null) return;
        DialogBuilder.show(this, R.layout.dialog_rule, new DialogBuilder.ShareDialogListener() {
            @Override
            public void onBind(DialogBuilder dialog, View root) {
                TextView tvDialogDesc = root.findViewById(R.id.tv_dialog_desc);
                tvDialogDesc.setMovementMethod(ScrollingMovementMethod.getInstance());
                tvDialogDesc.setText(Html.fromHtml(inviteInfo.rules));
                root.findViewById(R.id.tv_sure).setOnClickListener(view -> onSure(dialog, view));
                root.findViewById(R.id.img_dialog_close).setOnClickListener(view -> onClose(dialog, view));
            }

            private void onSure(DialogBuilder dialog, View view) {
                report("clickRuleDialogSure", "click", null);
                dialog.dismiss();
            }

            private void onClose(DialogBuilder dialog, View view) {
                report("clickRuleDialogClose", "click", null);
                dialog.dismiss();
            }
        }).setCancelable(true).setOnShowListener(this::reportRuleDialogShow).show();
    }


    @Override
    public void removeDispose(Disposable disposable) {
        DisposableUtils.remove(this, disposable);
    }

    @Override
    public void unDispose() {
        DisposableUtils.clear(this);
    }

    /**
     * Runs however the double card closes: by button, close icon, back key or the countdown. It
     * stops the button effects, then animates the reward from the base to the multiplied value,
     * e.g. base 5 with times 3 counts 5 → 15.
     */
    private void onDoubleCardDismiss() {
        if(pulseAnimator != null){
            pulseAnimator.cancel();
            pulseAnimator = null;
        }
        removeDispose(countdownDisposable);
        if(doubleCardInfo != null){
            int baseReward = doubleCardInfo.reward_base; //基础奖励
            showMultipleNumDialog(baseReward, baseReward * doubleCardInfo.times);
        }
    }

    /**
     * Its dismiss listener, restorePopTips, swaps the double card's text and image back to the
     * normal ones.
     */
    public final void showMultipleNumDialog(int startNum, int endNum) {
        DialogBuilder.show(this, R.layout.dialog_scroll_multiple_num, new MultipleNumDialogBinder(this, startNum, endNum)).setOnShowListener(a -> this.reportMultipleNumShow(a)).setOnDismissListener(this::restorePopTips).setCancelable(true).show();
    }


    /**
     * The content and close button become visible once the Lottie progress passes 350 ms, computed
     * as duration × animated fraction. A 1000 ms animation at fraction 0.4 gives 400, so the
     * content shows from there on. The button then counts down and closes the dialog by itself.
     */
    private void showDoubleCardDialog(int multiple, Long aLong) throws Exception {
        DialogBuilder.show(this, R.layout.dialog_invite_doubled, new DialogBuilder.ShareDialogListener() {
            @Override
            public void onBind(DialogBuilder dialog, View rootView) {
                final ConstraintLayout root = rootView.findViewById(R.id.cl_dialog_content);
                LottieAnimationView imgAnimate = rootView.findViewById(R.id.img_animate);
                ImageView imgDialogClose = rootView.findViewById(R.id.img_dialog_close);
                // 动画播放超过350ms后显示弹窗内容
                imgAnimate.addAnimatorUpdateListener(animation -> {
                    if(root.getVisibility() != View.VISIBLE){
                        int duration = (int)(animation.getDuration()  * (Float) animation.getAnimatedValue());
                        if(duration > 350){
                            root.setVisibility(View.VISIBLE);
                            // 关闭按钮
                            imgDialogClose.setVisibility(View.VISIBLE);
                        }
                    }
                });

                TextView tvDesc = rootView.findViewById(R.id.tv_desc);
                MessageBuilder.MessageBuilderImpl text = MessageBuilder.create().text("优质用户限时福利").color(R.color.color_8B1E00).size(16)
                        .text("\n")
                        .text("现在邀请新用户").color(R.color.color_8B1E00).size(20).style(FontStyle.BOLD)
                        .text("奖金x" + multiple + "倍").color(R.color.color_FE3B55).size(20).style(FontStyle.BOLD);

                tvDesc.setText(text.build());
                TextView tvMultipleNumLabel = rootView.findViewById(R.id.tv_multiple_num);
                MessageBuilder.MessageBuilderImpl text1 = MessageBuilder.create().text(multiple + "").typeface(FontManager.getInstance(InviteActivity.this).getPrimaryTypeface());
                tvMultipleNumLabel.setText(text1.build());
                imgDialogClose.setOnClickListener(view->onCloseClick(dialog, view));
                TextView tvBt = rootView.findViewById(R.id.tv_bt);
                tvBt.setOnClickListener(view->onBtClick(dialog, view));

                pulseAnimator = AnimatorUtils.pulse(tvBt);
                pulseAnimator.start();

                // Any countdown left over from an earlier double-card dialog is removed before
                // this one replaces the field.
                removeDispose(countdownDisposable);
                // Four ticks, the first at once, map 1..4 to 3,2,1,0, so the button reads 3s, 2s,
                // 1s, 0s and the dialog closes on the 0 tick.
                countdownDisposable = Flowable.intervalRange(1, 4, 0, 1, TimeUnit.SECONDS)
                        .onBackpressureLatest()
                        .map(aLong -> 3 + 1 - aLong)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(aLong -> showCountdownText(tvBt, dialog, aLong));
                addDispose(countdownDisposable);

                imgAnimate.playAnimation();

            }

            private void onBtClick(DialogBuilder dialog, View view) {
                report("InviteDoubledDialog", "clickBt", null);
                if(dialog != null){
                    dialog.dismiss();
                }
            }

            private void onCloseClick(DialogBuilder dialog, View view) {
                report("InviteDoubledDialog", "clickClose", null);
                if(dialog != null){
                    dialog.dismiss();
                }
            }

        }).setOnShowListener(a -> this.reportDoubledDialogShow(a)).setOnDismissListener(this::onDoubleCardDismiss).setCancelable(true).show();
    }



    /**
     * Updates the button label on each tick and dismisses the dialog when the count reaches 0.
     */
    private void showCountdownText(TextView tvBt, DialogBuilder dialog, Long aLong) throws Exception{
        tvBt.setText(String.format("开心收下 %ds", aLong));
        if(aLong == 0){
            if(dialog != null){
                dialog.dismiss();
            }
        }
    }

    /**
     * 分享奖励到账弹窗
     * @param rewardResultInfo 分享奖励信息
     */
    public final void showRewardSuccessDialog(InviteRewardModel rewardResultInfo) {
        // Shares the layout with showNewFriendDialog but replaces its title, amount, description
        // and button with the claim result.
        DialogBuilder.show(this, R.layout.dialog_invite_get_money, new DialogBuilder.ShareDialogListener() {
            @Override
            public void onBind(DialogBuilder dialog, View root) {
                ((LoadImageView) root.findViewById(R.id.img_head)).circle()
                        .border(DisplayUtils.dpToPx(1.5f), Color.parseColor("#FFE4C4"))
                        .setImage(inviteInfo.avatar);
                TextView tvTitle = root.findViewById(R.id.tv_title);
                tvTitle.setText("分享成功，有现金入账");
                TextView tvMoney = root.findViewById(R.id.tv_money);
                tvMoney.setText(MessageBuilder.create()
                        .text(rewardResultInfo.got_balance)
                        .typeface(FontManager.getInstance(InviteActivity.this)
                                .getPrimaryTypeface())
                        .build());
                TextView tvInviteNumber = root.findViewById(R.id.tv_invite_number);
                tvInviteNumber.setText(Html.fromHtml(rewardResultInfo.desc));
                TextView tvBt = root.findViewById(R.id.tv_bt);
                tvBt.setText(Html.fromHtml(rewardResultInfo.button));

                tvBt.setOnClickListener(view -> onConfirm(rewardResultInfo, dialog, view));
                root.findViewById(R.id.img_close).setOnClickListener(view -> onClose(dialog, view));
            }

            private void onConfirm(InviteRewardModel rewardResultInfo, DialogBuilder dialog, View view) {
                report("InviteRewardSuccessDialogBt", "click", null);

                // With the "share" action, text mode shares again at once through shareTextContent
                // without the at-once dialog; any other mode goes through shareInvite. The dialog
                // closes in every case.
                if(TextUtils.equals(rewardResultInfo.action, "share")) {
                    if(inviteInfo != null){
                        if(TextUtils.equals(inviteInfo.share_method, "text")) {//文字分享
                            shareTextContent(inviteInfo.share_text);
                        } else {// 图片分享
                            shareInvite();
                        }
                    }
                }
                dialog.dismiss();
            }

            private void onClose(DialogBuilder dialog, View view) {
                report("InviteRewardSuccessDialogClose", "click", null);
                dialog.dismiss();
            }
        }).setCancelable(true).setOnShowListener(this::reportRewardSuccessShow).show();
    }

    /**
     * The two animators go into fields so the dismiss listener can cancel them. The show listener
     * counts the display for today, and confirming starts shareInvite.
     */
    private void showRewardDialog(String title, String redDesc, String button, Long aLong) throws Exception {
        DialogBuilder.show(this, R.layout.dialog_invite_reward, new DialogBuilder.ShareDialogListener() {

            @Override
            public void onBind(DialogBuilder dialog, View root) {
                TextView tvDialogTitle = root.findViewById(R.id.tv_dialog_title);
                tvDialogTitle.setText(Html.fromHtml(title));

                LoadImageView imgLight = root.findViewById(R.id.img_light);
                lightAnimator = AnimatorUtils.light(imgLight);
                lightAnimator.start();
                TextView tvRedDesc = root.findViewById(R.id.tv_red_desc);
                tvRedDesc.setText(redDesc);
                TextView tvBt = root.findViewById(R.id.tv_bt);
                dialogAnimator = AnimatorUtils.pulse(tvBt);
                dialogAnimator.start();
                tvBt.setText(button);
                tvBt.setOnClickListener(view -> onConfirm(dialog, view));
                root.findViewById(R.id.img_close).setOnClickListener(view -> onClose(dialog, view));
            }

            private void onConfirm(DialogBuilder dialog, View view) {
                report("InviteRewardDialogBt", "click", null);
                shareInvite();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            private void onClose(DialogBuilder dialog, View view) {
                report("InviteRewardDialogClose", "click", null);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }).setOnShowListener(this::reportRewardDialogShow).setOnDismissListener(this::cancelRewardAnimations).setCancelable(true).show();
    }

    /**
     * The double card replaces the reward pop-up: its timer is cancelled and today's count is
     * bumped. Any earlier double-card timer is dropped, and the dialog appears 2.5 s later on the
     * main thread.
     */
    public final void scheduleDoubleCard(int times) {
        removeDispose(rewardDialogTimer);
        DailyCountUtils.incrementDailyCount("KEY_SHOW_INVITE_REWARD_DIALOG" + AppServer.getUid() + pid);
        removeDispose(doubleCardTimer);
        addDispose(doubleCardTimer = Observable.timer(2500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(l -> showDoubleCardDialog(times, l)));
    }
    /**
     * Returns without scheduling when the daily check on the uid+pid key passes with a limit of 1.
     * Otherwise the dialog appears after 5 s, and each rebind, such as on every resume, restarts
     * that wait.
     */
    public final void scheduleRewardDialog(String title, String redDesc, String button) {
        if (DailyCountUtils.isWithinDailyLimit("KEY_SHOW_INVITE_REWARD_DIALOG" + AppServer.getUid() + pid, 1)) {
            return;
        }
        removeDispose(rewardDialogTimer);
        addDispose(rewardDialogTimer = Observable.timer(5000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(l -> showRewardDialog(title, redDesc, button, l)));
    }

    /**
     * Created on first use, so addDispose works even when it is called before any other setup.
     */
    @Override
    public CompositeDisposable getCompositeDisposable() {
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        return compositeDisposable;
    }

    @Override
    public void viewClick(View... views) {
        ClickBinder.bind(this, views);
    }

    /**
     * The picked string goes through handleScanResult to submitWithdraw.
     */
    public final void requestWithdraw() {
        ContactPicker.pick(this, s -> {
            handleScanResult(s);
        });
    }

    /**
     * A null or empty result becomes "", so a withdraw request is still sent.
     */
    private void handleScanResult(String s) {
        if (TextUtils.isEmpty(s)) {
            s = "";
        }
        Logger.info("xxq", "onResult: result = " + s);
        submitWithdraw(s);
    }

    // 提交提现请求
    public final void submitWithdraw(String result) {
        // Calls withdraw with a fixed first argument of -3 and the picked string. An error above 0
        // shows the server message, and otherwise a success dialog appears; either outcome then
        // reloads the campaign info. A failed HTTP response shows its status message and logs it;
        // a network failure shows a toast.
        ApiClient.getInstance()
                .create(AnswerApi.class)
                .withdraw(-3, result)
                .enqueue(new ActivityCallback<WithdrawMoneyResultModel>(this) {
                    @Override
                    public void handleFailure(Call<WithdrawMoneyResultModel> call, Throwable t) {
                        ToastUtils.showToast(InviteActivity.this, "网络异常，请稍候再试");
                    }

                    @Override
                    public void handleResponse(Call<WithdrawMoneyResultModel> call, Response<WithdrawMoneyResultModel> response) {
                        if (response.isSuccessful()
                                && response.body() != null) {
                            WithdrawMoneyResultModel model = response.body();
                            if (model.error > 0) {
                                DialogHelper.showMessage(InviteActivity.this, "提示", model.message);
                            } else {
                                DialogHelper.showMessage(InviteActivity.this, "提现成功", model.message, "知道了")
                                        .setOnOkButtonClickListener((a, view) -> false)
                                        .setMessageTextInfo(new DialogConfig()
                                                .setCancelable(false)
                                                .setGravity(Gravity.CENTER)
                                                .setFontColor(getResources().getColor(R.color.main_color)))
                                ;
                            }
                            // 提现后刷新邀请信息
                            loadInviteInfo();

                        } else {
                            DialogHelper.showMessage(InviteActivity.this, "提示", response.message());
                            ErrorLogger.log("GoldsServiceBackend getAccountInfo failed1,%s", response.message());
                        }
                    }
                });
    }

}
