/*
 * Full-screen login popup that lets the login go ahead only once the agreement checkbox is
 * checked. onCreate registers with the WeChat SDK, builds the checkbox text with its agreement
 * links, starts the tips animation and routes the login, close, checkbox-label and tips clicks to
 * onClick. A checked login goes through loginWithWechat to performLogin, which tells loginListener
 * and dismisses. Show and dismiss each report an event and mark the page start or end.
 * loginListener and dismissCallback come only from setLoginListener and are null-checked, so
 * without that call the login button just dismisses.
 */
package com.obbevel.mygold.login;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.common.collect.ImmutableMap;
import com.obbevel.mygold.AppConstants;
import com.obbevel.mygold.PrivacyWebActivity;
import com.obbevel.mygold.dialog.BaseFullScreenPopupView;
import com.obbevel.mygold.utils.ActivityUtils2;
import com.obbevel.mygold.utils.DisplayUtils;
import com.obbevel.mygold.utils.PolicyUrls;
import com.obbevel.mygold.utils.Reporter;
import com.obbevel.mygold.utils.TimeUtils;
import com.obbevel.spdq.R;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import spans.MessageBuilder;

import listeners.OnOptionSelectListener;

import helpers.AnimatorUtils;

public class LoginDialog extends BaseFullScreenPopupView implements View.OnClickListener {
    public Activity activity;
    public long startTime;
    /**
     * Shared by startTipsAnimation, which replaces it, and onDismiss, which cancels and clears it.
     */
    public ObjectAnimator tipsAnimator;
    public float tipsX;
    public CheckBox checkBox;
    public TextView checkBoxText;
    public ViewGroup checkBoxTips;
    public TextView loginButton;
    public TextView wxLoginDesc;

    public OnOptionSelectListener loginListener;
    public Runnable dismissCallback;

    public LoginDialog(@NonNull Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Checking hides the tips and unchecking shows them; this also runs when onClick calls
     * setChecked and the state changes.
     */
    private void updateTipsVisibility(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            checkBoxTips.setVisibility(View.GONE);
        } else {
            checkBoxTips.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The listener gets a fixed label and the login button's id; dismiss is called only when
     * popupInfo is set.
     */
    private void performLogin() {
        if (loginListener != null) {
            loginListener.onOptionSelected("登录", R.id.tv_login);
        }

        if (popupInfo != null) {
            dismiss();
        }
    }

    @Override
    public void onDismiss() {
        // Stops the tips animation so it does not keep running after the popup is gone.
        if (tipsAnimator != null) {
            tipsAnimator.cancel();
            tipsAnimator = null;
        }
        reportEvent("loginDialogDismiss", "dismissDialog", null);
        ActivityUtils2.trackPageEnd(activity, "LoginDialog");
    }

    @Override
    public void onShow() {
        super.onShow();
        reportEvent("loginDialogShow", "showDialog", null);
        ActivityUtils2.trackPageStart(activity, "LoginDialog");
    }

    public final void reportEvent(String elementId, String action, Map<String, String> data) {
        Reporter.logEventNoDuration(getClass().getName(), "", startTime, TimeUtils.currentTime(), elementId, action, data);
    }

    /**
     * Must be called before the user taps login or close for either choice to be passed on.
     */
    public void setLoginListener(OnOptionSelectListener loginListener, Runnable dismissCallback) {
        this.loginListener = loginListener;
        this.dismissCallback = dismissCallback;
    }

    public final void loginWithWechat() {
        ActivityUtils2.runSafely(activity, this::performLogin);
    }

    public final void startTipsAnimation() {
        // A running animator is cancelled before being replaced, so two never drive the tips view
        // at once.
        if (tipsAnimator != null && tipsAnimator.isRunning()) {
            tipsAnimator.cancel();
        }
        tipsAnimator = AnimatorUtils.createTranslateAnimator(checkBoxTips, 2, -1, 1500L, 0.0F, DisplayUtils.dpToPx(5.0F), 0.0F, DisplayUtils.dpToPx(5.0F), 0.0F);
        tipsAnimator.start();
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_login;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                // Login proceeds only when checked; otherwise the tips appear and the animation
                // restarts. The event data carries the state as the text "true" or "false".
                boolean isChecked = checkBox.isChecked();
                reportEvent("loginBt", "clickLogin", ImmutableMap.of("isChecked", "" + isChecked));
                if (isChecked) {
                    loginWithWechat();
                } else {
                    checkBoxTips.setVisibility(View.VISIBLE);
                    startTipsAnimation();
                }
                break;
            case R.id.tv_close:
                reportEvent("tvClose", "clickClose", null);
                // Only this button runs dismissCallback; a dismiss after login does not.
                dismiss();
                if (dismissCallback != null) {
                    dismissCallback.run();
                }
                break;
            case R.id.tv_checkbox_left:
                reportEvent("checkboxLeft", "clickCheckboxLeft", null);
                // setChecked(true) fires the change listener, which hides the tips; the explicit
                // GONE covers a box that was already checked, where no change event fires.
                checkBox.setChecked(true);
                checkBoxTips.setVisibility(View.GONE);
                break;
            case R.id.cl_check_box_tips:
                reportEvent("checkBoxTips", "clickCheckBoxTips", null);
                checkBox.setChecked(true);
                checkBoxTips.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers with the WeChat SDK each time the content is created, using the application
        // context rather than the activity.
        IWXAPI api = WXAPIFactory.createWXAPI(getContext().getApplicationContext(), "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        // Set here rather than in onShow, so every event is timed from content creation.
        startTime = TimeUtils.currentTime();

        checkBox = findViewById(R.id.checkbox_1);
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> updateTipsVisibility(buttonView, isChecked));

        checkBoxText = findViewById(R.id.tv_checkbox);
        MessageBuilder message = MessageBuilder.builder()
                .append("你已阅读并同意").color(R.color.black).setClickSpan(checkBoxText, new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        // Tapping the lead-in text toggles the checkbox, so it can also uncheck it
                        // and bring the tips back.
                        if (checkBox != null) {
                            checkBox.toggle();
                        }
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                })
                .append("「用户协议」").color(R.color.dodgerblue).setClickSpan(checkBoxText, new ClickableSpan() {

                    @Override
                    public void onClick(@NonNull View view) {
                        Log.i("xxq", "onClick: 用户协议");
                        reportEvent("user_policy_btn", "showPrivacy", null);

                        Intent intent = new Intent(view.getContext(), PrivacyWebActivity.class);
                        intent.putExtra("url", PolicyUrls.getUserPolicyUrl());
                        view.getContext().startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                })
                .append("和").color(R.color.black)
                .append("「隐私政策」").color(R.color.dodgerblue).setClickSpan(checkBoxText, new ClickableSpan() {

                    @Override
                    public void onClick(@NonNull View view) {
                        Log.i("xxq", "onClick: 隐私政策");
                        reportEvent("privacy_detail_btn", "showPrivacy", null);

                        Intent intent = new Intent(view.getContext(), PrivacyWebActivity.class);
                        intent.putExtra("url", PolicyUrls.getPrivacyPolicyUrl());
                        view.getContext().startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                }).build();
        checkBoxText.setText(message);

        checkBoxTips = findViewById(R.id.cl_check_box_tips);
        tipsX = checkBoxTips.getTranslationX();
        checkBoxTips.setOnClickListener(this);
        // The animation starts at creation, whatever the tips view's visibility in the layout.
        startTipsAnimation();

        loginButton = findViewById(R.id.tv_login);
        loginButton.setOnClickListener(this);

        findViewById(R.id.tv_close).setOnClickListener(this);
        findViewById(R.id.tv_checkbox_left).setOnClickListener(this);

        wxLoginDesc = findViewById(R.id.tv_wx_login_desc);
        // The WeChat login description is hidden whenever defaultFlag is set.
        if (AppConstants.defaultFlag) {
            wxLoginDesc.setVisibility(View.GONE);
        } else {
            wxLoginDesc.setVisibility(View.VISIBLE);
        }
    }
}
