/*
 * A full-screen popup shown after a quick withdrawal, driven entirely by a server reward object.
 * onCreate fills in the HTML title, description and button text, picks the visible views from
 * reward.style, and preloads an ad when the reward's action asks for one. The main button
 * broadcasts the reward action on EventBus and then closes the dialog. onShow registers with
 * BuyTracker and triggers a chat notice. onDismiss shows any preloaded interstitial, unregisters
 * and releases the binding.
 */
package com.obbevel.mygold.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.common.base.Strings;
import com.obbevel.mygold.ad.DialogAdManager;
import com.obbevel.mygold.ad.RewardAdManager;
import com.obbevel.mygold.buy.BuyTracker;
import com.obbevel.mygold.buy.BuyTrackable;
import com.obbevel.mygold.chat.ChatNoticeHelper;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.databinding.DialogQuickWithdrawSuccessBinding;
import com.obbevel.mygold.utils.SafeClickListener;
import com.obbevel.spdq.R;

import events.ActionEvent;

import org.greenrobot.eventbus.EventBus;

public class QuickWithdrawSuccessDialog extends BaseFullScreenPopupView implements BuyTrackable {
    /**
     * May be null, in which case onCreate wires only the close button.
     */
    public ChatsServiceBackend.GetRewardRes reward;
    public DialogQuickWithdrawSuccessBinding binding;

    public QuickWithdrawSuccessDialog(@NonNull Context context, ChatsServiceBackend.GetRewardRes rewardrwd) {
        super(context);
        reward = rewardrwd;
    }


    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_quick_withdraw_success;
    }

    private void onConfirmClick(View v) {
        dismiss();
    }

    @Override
    public void onCreate() {
        binding = DialogQuickWithdrawSuccessBinding.bind(getPopupImplView());

        binding.btnClose.setOnClickListener(this::onConfirmClick);
        if (reward == null) return;


        // "intstAd" preloads an interstitial with param0 now; onDismiss shows it with param1 and
        // param0. The context must be an Activity at that point.
        if ("intstAd".equals(reward.action)) {
            DialogAdManager.preload(getContext(), reward.param0);
        }
        // "showAd" preloads a reward ad with param1 (the context is cast to Activity) and reveals
        // the ad container.
        if ("showAd".equals(reward.action)) {
            RewardAdManager.preloadAd((Activity) getContext(), reward.param1);
            binding.adContainer.setVisibility(View.VISIBLE);
        }

        // Title, description and button text are HTML; null text becomes empty, and an empty
        // description hides its view.
        binding.tvTitle.setText(Html.fromHtml(Strings.nullToEmpty(reward.title)));

        if (Strings.isNullOrEmpty(reward.desc)) {
            binding.tvDesc.setVisibility(View.GONE);
        } else {
            binding.tvDesc.setText(Html.fromHtml(Strings.nullToEmpty(reward.desc)));
        }
        binding.tvButton.setText(Html.fromHtml(Strings.nullToEmpty(reward.button)));
        binding.tvButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // An empty action only dismisses. Otherwise the action and both params are posted
                // as an ActionEvent on the default EventBus before the dialog closes.
                if (!Strings.isNullOrEmpty(reward.action)) {
                    EventBus.getDefault().post(new ActionEvent(reward.action, reward.param0, reward.param1));
                }
                QuickWithdrawSuccessDialog.this.dismiss();
            }
        });
        if (binding != null) {

            // Style 0 shows the header and its extra view and hides both style views. Any other
            // style shows the header, keeps the extra view's space as invisible and hides both
            // style views. The two literals compared below differ, so the else branches run.
            if (reward.style == 0) {
                binding.styleOneView.setVisibility(View.GONE);
                if (TextUtils.equals("com.obbevel.spdq", "com.obbevel.miaokan")) {
                    binding.headerView.setVisibility(View.INVISIBLE);
                    binding.headerExtraView.setVisibility(View.GONE);
                    binding.styleZeroView.setVisibility(View.VISIBLE);
                } else {
                    binding.headerView.setVisibility(View.VISIBLE);
                    binding.headerExtraView.setVisibility(View.VISIBLE);
                    binding.styleZeroView.setVisibility(View.GONE);
                }
            } else {
                binding.styleZeroView.setVisibility(View.GONE);
                if (TextUtils.equals("com.obbevel.spdq", "com.obbevel.miaokan")) {
                    binding.headerView.setVisibility(View.INVISIBLE);
                    binding.headerExtraView.setVisibility(View.GONE);
                    binding.styleOneView.setVisibility(View.VISIBLE);
                } else {
                    binding.headerView.setVisibility(View.VISIBLE);
                    binding.headerExtraView.setVisibility(View.INVISIBLE);
                    binding.styleOneView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Paired with the lifecycle: onShow registers with BuyTracker and onDismiss unregisters.
     */
    public void registerBus() {
        BuyTracker.register(this);
    }

    public void unregisterBus() {
        BuyTracker.unregister(this);
    }

    @Override
    public void onDismiss() {
        // Shows the interstitial preloaded in onCreate before the rest of the dismissal runs.
        if (reward != null && "intstAd".equals(reward.action)) {
            DialogAdManager.show((Activity) getContext(), reward.param1, reward.param0);
        }
        super.onDismiss();
        unregisterBus();
        binding = null;
    }

    @Override
    public void onShow() {
        super.onShow();
        registerBus();
        if (reward != null) {
            // Style 0 triggers the first chat notice; any other style triggers the second.
            if (reward.style == 0) {
                ChatNoticeHelper.showNoticeFirst(getContext(), true);
            } else {
                ChatNoticeHelper.showNoticeSecond(getContext(), true);
            }
        }
    }
}
