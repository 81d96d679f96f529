/*
 * Centered popup that asks the user to log in again, with an optional HTML title, description and
 * button text. onCreate builds the description line. With no descHtml it links the user agreement
 * and privacy policy; otherwise it shows the given text followed by links to an auto-renewal
 * agreement and a membership agreement. Each link and button reports through reportEvent, timed
 * from startTime set in onShow. The default button dismisses and then runs callback, while the
 * close button only dismisses.
 */
package com.obbevel.mygold.login;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obbevel.mygold.PrivacyWebActivity;
import com.obbevel.mygold.dialog.BaseCenterPopupView;
import com.obbevel.mygold.utils.Reporter;
import com.obbevel.mygold.utils.DisplayUtils;
import com.obbevel.mygold.utils.PolicyUrls;
import com.obbevel.mygold.utils.TimeUtils;
import com.obbevel.spdq.R;

import java.util.Map;

import spans.MessageBuilder;

public class LoginAgainDialog extends BaseCenterPopupView {
    /**
     * Run after the default button dismisses the dialog; null is allowed and then that button only
     * dismisses.
     */
    public Runnable callback;
    /**
     * titleHtml, descHtml and defaultBtnText are each applied only when non-empty; otherwise the
     * layout's own title and button text stay, and the description falls back to the policy links.
     */
    public String titleHtml;
    public String descHtml;
    public String defaultBtnText;

    /**
     * Used only in the descHtml branch; when empty, the auto-renewal link reports its click but
     * opens nothing.
     */
    public String agreementUrl;

    /**
     * Stays 0 until onShow, so any event reported before the first show uses 0 as its start.
     */
    public long startTime = 0;

    /**
     * Leaves every text null, so onCreate keeps the layout's title and button text and shows the
     * user-agreement and privacy-policy description.
     */
    public LoginAgainDialog(@NonNull Context context, Runnable callback) {
        super(context);
        this.callback = callback;
    }

    public LoginAgainDialog(@NonNull Context context, String titleHtml, String descHtml, String defaultBtnText, String agreementUrl, Runnable callback) {
        super(context);
        this.callback = callback;
        this.titleHtml = titleHtml;
        this.agreementUrl = agreementUrl;
        this.descHtml = descHtml;
        this.defaultBtnText = defaultBtnText;
    }

    @Override
    public void onShow() {
        super.onShow();
        // Reset on each show, so a dialog shown again is timed from its latest show.
        startTime = TimeUtils.currentTime();
    }

    public final void reportEvent(String elementId, String action, Map<String, String> data) {
        // The page name is this class's name, and each event covers the span from the last show to
        // now.
        Reporter.logEventNoDuration(getClass().getName(), "", startTime, TimeUtils.currentTime(), elementId, action, data);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_login_again;
    }

    @Override
    public int getMaxWidth() {
        // Lets the popup grow to the full real screen width.
        return DisplayUtils.getRealWidth(getContext());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        TextView title = findViewById(R.id.tv_title);
        // Html.fromHtml turns the markup into styled text; a null or empty value leaves the
        // layout's title untouched.
        if (!TextUtils.isEmpty(titleHtml)) {
            title.setText(Html.fromHtml(titleHtml));
        }

        TextView desc = findViewById(R.id.desc);
        if (TextUtils.isEmpty(descHtml)) {
            desc.setText(MessageBuilder.builder().append("我已阅读并同意").color(R.color.black)
                    .append("「用户协议」").color(R.color.dodgerblue).setClickSpan(desc, new ClickableSpan() {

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
                    }).append("和").color(R.color.black).append("「隐私政策」").color(R.color.dodgerblue).setClickSpan(desc, new ClickableSpan() {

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
                    }).build());
        } else {
            // toString() drops any styling from the parsed HTML, so only the plain text is kept
            // and shown in black before the links.
            desc.setText(MessageBuilder.builder().append(Html.fromHtml(descHtml).toString()).color(R.color.black)
                    .append("「自动续费协议」").color(R.color.dodgerblue).setClickSpan(desc, new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View view) {
                            reportEvent("agreement_url_bt", "showPrivacy", null);

                            // The click is reported even when no agreement page can be opened.
                            if (!TextUtils.isEmpty(agreementUrl)) {
                                Intent intent = new Intent(view.getContext(), PrivacyWebActivity.class);
                                intent.putExtra("url", agreementUrl);
                                view.getContext().startActivity(intent);
                            }
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            ds.setUnderlineText(false);
                        }
                    }).append("和").color(R.color.black).append("「会员服务协议」").color(R.color.dodgerblue).setClickSpan(desc, new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View view) {
                            // The membership link opens the user policy URL and reports the same
                            // element id as the user-agreement link in the other branch.
                            reportEvent("user_policy_btn", "showPrivacy", null);

                            Intent intent = new Intent(view.getContext(), PrivacyWebActivity.class);
                            intent.putExtra("url", PolicyUrls.getUserPolicyUrl());
                            view.getContext().startActivity(intent);
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            ds.setUnderlineText(false);
                        }
                    }).build());
        }

        TextView defaultButton = findViewById(R.id.default_btn);
        if (!TextUtils.isEmpty(defaultBtnText)) {
            defaultButton.setText(Html.fromHtml(defaultBtnText));
        }

        defaultButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reportEvent("default_btn", "loginAgain", null);
                // Dismissed before the callback runs, so the callback starts with the popup
                // already closing.
                dismiss();
                if (callback != null) {
                    callback.run();
                }
            }
        });

        findViewById(R.id.close_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reportEvent("close_btn", "loginAgain", null);
                // Close only dismisses; callback is not run.
                dismiss();
            }
        });
    }
}
