/*
 * Shows a full-screen login prompt whose login action is gated by an agreement checkbox, and
 * closes itself when a login result arrives. Setup in initViews builds the agreement text with
 * tappable segments, applies optional title and button text, and starts a looping animation on the
 * hint view. Clicks go through onClick: the login button either asks for agreement or, once the
 * box is checked, passes the choice to the OptionCallback from setCallbacks. The dialog listens
 * for LoginEvent only between onShow and onDismiss, and dismissCallback runs only after a close
 * click or a failed login.
 */
package com.obbevel.mygold.timer;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;

import com.google.common.base.Strings;
import com.obbevel.mygold.PrivacyWebActivity;
import com.obbevel.mygold.chat.ChatHelper;
import com.obbevel.mygold.databinding.DialogNewPerson6Binding;
import com.obbevel.mygold.dialog.BaseFullScreenViewBindingDialog;
import com.obbevel.mygold.utils.ActivityUtil;
import com.obbevel.mygold.utils.AgreementPrompt;
import com.obbevel.mygold.utils.DensityUtil;
import com.obbevel.mygold.utils.EventBusUtil;
import com.obbevel.mygold.utils.Logger;
import com.obbevel.mygold.utils.PolicyUrls;
import com.obbevel.spdq.R;

import spans.MessageBuilder;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

import callback.OptionCallback;

import helpers.AnimatorUtils;

import events.LoginEvent;

public class NewPerson6Dialog extends BaseFullScreenViewBindingDialog<DialogNewPerson6Binding> {

    /**
     * Read only in initViews, so a value set after that does not change the shown text; null or
     * empty keeps the built-in default.
     */
    public String title;
    public String button;
    public String origin;
    /**
     * Run after a close click or a failed login, never after a successful one.
     */
    public Runnable dismissCallback;

    public NewPerson6Dialog(Activity activity, String origin) {
        super(activity, R.layout.dialog_new_person_6);
        this.origin = origin;
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        // Pairs with the register call in onShow so that a dismissed dialog no longer receives
        // LoginEvent.
        EventBusUtil.unregister(this);
        // The hint animation repeats indefinitely, so it has to be cancelled here or it keeps
        // running after the dialog is gone.
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        reportEvent("loginDialogShow", "showDialog", null);
        ChatHelper.onDialogShown(getContext());
        // Registered on every show and unregistered in onDismiss, so login events are received only
        // while the dialog is showing.
        EventBusUtil.register(this);
        // The animator exists only after initViews has run once, and onShow restarts it because
        // onDismiss cancelled it.
        if (animator != null) {
            startButtonAnimation();
        }
    }

    @Override
    public void initViews() {
        // Four segments are built: lead-in text that toggles the checkbox, the user-agreement
        // link, a plain connector, and the privacy-policy link.
        MessageBuilder agreementText = MessageBuilder.create()
                .append("已阅读并同意").color(R.color.color_9999999).applySpan(binding.agreementText, new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        // The span can outlive the binding, so a tap that comes late is ignored
                        // rather than reaching a null binding.
                        if (binding != null) {
                            binding.checkbox.toggle();
                        }
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        // The link look comes from the segment color alone, because the default
                        // span underline is turned off.
                        ds.setUnderlineText(false);
                    }
                })
                .append("「用户协议」").color(R.color.color_1A1A1A).applySpan(binding.agreementText, new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        Logger.info("NewPerson6Dialog", "onClick: 用户协议");
                        reportCallback("click_user_policy_btn", null);
                        // Opens PrivacyWebActivity from the tapped view's context and passes the
                        // user-agreement address in the "url" extra.
                        Intent intent = new Intent(view.getContext(), PrivacyWebActivity.class);
                        intent.putExtra("url", PolicyUrls.getUserPolicyUrl());
                        view.getContext().startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                })
                .append("和").color(R.color.color_9999999)
                .append("「隐私政策」").color(R.color.color_1A1A1A).applySpan(binding.agreementText, new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        Logger.info("NewPerson6Dialog", "onClick: 隐私政策");
                        reportCallback("click_privacy_detail_btn", null);
                        Intent intent = new Intent(view.getContext(), PrivacyWebActivity.class);
                        intent.putExtra("url", PolicyUrls.getPrivacyPolicyUrl());
                        view.getContext().startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                })
                .build();
        binding.agreementText.setText(agreementText);
        // The hint is hidden while the box is checked and shown while it is unchecked.
        binding.checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> updateHintVisibility(buttonView, isChecked));
        MessageBuilder giveUpText = MessageBuilder.create().append("放 弃").bold().build();
        binding.giveUpButton.setText(giveUpText);
        // All five views share the single onClick handler below, which dispatches on view id.
        setClickListeners(binding.giveUpButton, binding.extraView, binding.skipView, binding.hintView, binding.loginButton);
        binding.loginButton.setText("登录领取");

        //set标题
        binding.titleView.setText("红包福利 新人专享");
        if (!Strings.isNullOrEmpty(title)) {
            binding.titleView.setText(title);
        }
        //set登录按钮上的字
        if (!Strings.isNullOrEmpty(button)) {
            binding.loginButton.setText(button);
        }

        startButtonAnimation();
    }

    @Override
    public DialogNewPerson6Binding createBinding(View inflate) {
        return DialogNewPerson6Binding.bind(inflate);
    }

    /**
     * Does nothing without a callback, otherwise reports the login option with R.id.tv_answer as
     * its id.
     */
    public final void onLoginClick() {
        if (callback != null) {
            callback.onOptionSelected("登录", R.id.tv_answer);
        }
    }

    public final void dismissDialog() {
        dismiss();
    }

    public OptionCallback callback;

    public void setCallbacks(OptionCallback callback, Runnable dismissCallback) {
        this.callback = callback;
        this.dismissCallback = dismissCallback;
    }

    public ObjectAnimator animator;

    /**
     * Does nothing before the binding exists, and any running animator is cancelled first so that
     * at most one animates the hint view.
     */
    public final void startButtonAnimation() {
        if (binding == null) {
            return;
        }

        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }

        // Moves the hint view back and forth by 5dp converted to pixels, with a 1500 ms duration,
        // ObjectAnimator.REVERSE mode and ObjectAnimator.INFINITE repeats.
        animator = AnimatorUtils.createTranslateAnimator(binding.hintView, ObjectAnimator.REVERSE, ObjectAnimator.INFINITE, 1500L, 0, DensityUtil.dp2px(5.0F), 0, DensityUtil.dp2px(5.0F), 0);
        animator.start();
    }

    private void updateHintVisibility(CompoundButton buttonView, boolean isChecked) {
        binding.hintView.setVisibility(isChecked ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_checkbox_2:
                if (binding.checkbox != null) {
                    binding.checkbox.toggle();
                }
                break;
            case R.id.view_checkbox:
                binding.checkbox.toggle();
                break;
            // Sets the box to checked instead of toggling it, so repeated taps keep it checked.
            case R.id.bl_tips_content:
                binding.checkbox.setChecked(true);
                break;
            case R.id.tv_close: {
                reportCallback("clickClose", null);

                // Dismissed first, then the external dismissCallback runs.
                dismiss();
                if (dismissCallback != null) {
                    dismissCallback.run();
                }
            }
            break;
            case R.id.tv_answer: {
                reportCallback("clickBt", null);
                // An unchecked box shows the agreement prompt; its confirm action calls
                // onLoginClick directly without checking the box.
                if (!binding.checkbox.isChecked()) {
                    reportCallback("clickWxLoginNoSelected", null);
                    requireAgreement();
                } else {
                    reportCallback("clickWxLoginHasSelected", null);
                    // A login is handed on only while the host activity is still alive.
                    if (ActivityUtil.isActivityAlive(activity)) {
                        onLoginClick();
                    }
                }
            }
            break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        reportCallback("onLoginEventNewDialog", null);
        if (event != null && event.isSuccess()) {
            if (event.response != null && event.response.isNew) {
                //新人
                dismissDialog();
                reportCallback("loginSuccessNewPerson", null);
            } else {
                reportCallback("loginSuccessNotNewPerson", null);
                dismiss();
            }
        } else {
            dismiss();
            if (dismissCallback != null) {
                dismissCallback.run();
            }
        }
    }

    public final void requireAgreement() {
        AgreementPrompt.showAgreementDialog(getContext(), () -> NewPerson6Dialog.this.onLoginClick());
    }

    public void setButton(String button) {
        this.button = button;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
