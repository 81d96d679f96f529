/*
 * Shows an invite screen: on creation it wires the invite, back, rule and copy buttons, starts a
 * pulse animation on the invite button, and requests invite info from the backend. The response is
 * stored in inviteInfo and fills the header and skill images, status text, invite code and skill
 * text. Until it arrives, the copy button and rule dialog do nothing, and the invite dialog's send
 * button only dismisses. The invite dialog pulses its own send button and cancels that pulse when
 * dismissed, while the invite button's pulse is cancelled in onDestroy.
 */
package com.obbevel.mygold.duoduo;

import android.animation.AnimatorSet;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.service.duoduo.DUserInfoServiceBackend;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.view.imageview.view.LoadImageView;
import com.obbevel.spdq.R;

import retrofit2.Call;
import retrofit2.Response;

import dialogs.DialogBuilder;

import helpers.AnimatorUtils;
import helpers.ClipboardUtils;
import helpers.ShareUtils;

public class DInviteActivity extends BaseActivity {
    /**
     * Null until refresh gets a successful response with a body; every reader either checks it or
     * runs only after such a check.
     */
    public DUserInfoServiceBackend.InviteActivityInfoModel inviteInfo;
    public TextView inviteButton;
    /**
     * Started in onCreate and cancelled and cleared in onDestroy, so the pulse is stopped when the
     * activity is destroyed.
     */
    public AnimatorSet inviteButtonAnimator;
    public LoadImageView backButton;
    /**
     * Holds only the pulse of the most recently built invite dialog; it is replaced on each build
     * and cleared when that dialog is dismissed.
     */
    public AnimatorSet sendButtonAnimator;

    /**
     * Called from the invite button's listener in onCreate; it only forwards to the instance
     * method.
     */
    public static void onInviteButtonClicked(DInviteActivity activity) {
        activity.showInviteDialog();
    }

    public static void onRuleButtonClicked(DInviteActivity activity) {
        activity.showRuleDialog();
    }

    /**
     * Reports the click, and copies and shares the share text only if invite info has loaded, then
     * closes the dialog either way.
     */
    private void onInviteSendClicked(DialogBuilder dialog, View v) {
        report("clickInviteDialogSend", "click", null);
        // The dialog can be opened before the invite info has loaded
        if (inviteInfo != null) {
            copyShareText(inviteInfo.share_text);
        }
        dialog.dismiss();
    }

    private void onInviteCloseClicked(DialogBuilder dialog, View v) {
        report("clickInviteDialogClose", "click", null);
        dialog.dismiss();
    }

    /**
     * Runs with the inflated invite dialog layout: starts the send button's pulse and hooks both
     * buttons to handlers that report and then dismiss the dialog passed in.
     */
    private void buildInviteDialog(DialogBuilder dialog, View v) {
        LoadImageView sendButton = (LoadImageView) v.findViewById(R.id.img_send_bt);
        sendButtonAnimator = AnimatorUtils.pulse(sendButton);
        sendButtonAnimator.start();

        sendButton.setOnClickListener(view -> onInviteSendClicked(dialog, view));

        v.findViewById(R.id.img_dialog_close).setOnClickListener(view -> onInviteCloseClicked(dialog, view));
    }

    private void onInviteDialogShown(com.kongzue.dialog.util.BaseDialog view) {
        report("InviteDialogShow", "show", null);
    }

    /**
     * Used as the invite dialog's dismiss listener; because the field is cleared after cancelling,
     * a second call does nothing.
     */
    private void cancelInviteAnimation() {
        if (sendButtonAnimator != null) {
            sendButtonAnimator.cancel();
            sendButtonAnimator = null;
        }
    }

    private void onRuleSureClicked(DialogBuilder dialog, View v) {
        report("clickRuleDialogSure", "click", null);
        dialog.dismiss();
    }

    private void onRuleCloseClicked(DialogBuilder dialog, View v) {
        report("clickRuleDialogClose", "click", null);
        dialog.dismiss();
    }

    /**
     * Reads inviteInfo without a null check; it relies on showRuleDialog returning early while
     * inviteInfo is null.
     */
    private void buildRuleDialog(DialogBuilder dialog, View v) {
        TextView tipsTextView = (TextView) v.findViewById(R.id.tv_dialog_desc);
        // Lets long rule text scroll inside the dialog's text view, since the rules are rendered
        // as HTML and may exceed its height.
        tipsTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        tipsTextView.setText(Html.fromHtml(inviteInfo.rules));

        v.findViewById(R.id.tv_sure).setOnClickListener(view -> onRuleSureClicked(dialog, view));
        v.findViewById(R.id.img_dialog_close).setOnClickListener(view -> onRuleCloseClicked(dialog, view));
    }

    /**
     * Null or empty text returns before touching the clipboard, so ShareUtils.shareText is called
     * only after a non-empty string is copied.
     */
    public final void copyShareText(String shareText) {
        if (TextUtils.isEmpty(shareText)) {
            return;
        }
        ClipboardUtils.copy(shareText);
        ShareUtils.shareText(this);
    }

    /**
     * Unlike the rule dialog, this opens even before invite info loads; the send handler covers
     * that case. Dismissal cancels the send-button pulse started in buildInviteDialog.
     */
    public final void showInviteDialog() {
        DialogBuilder.show(this, R.layout.dialog_at_once_invite, (dialog, v) -> {
            buildInviteDialog(dialog, v);
        }).setFullScreen(false).setCustomDialogStyleId(R.style.CustomStyle).setCancelable(true).setOnShowListener(view -> {
            onInviteDialogShown(view);
        }).setOnDismissListener(() -> cancelInviteAnimation()).show();
    }

    /**
     * A silent no-op until invite info has loaded; no toast is shown and no reload is started.
     */
    public final void showRuleDialog() {
        if (inviteInfo == null) {
            return;
        }
        DialogBuilder.show(this, R.layout.dialog_rule, (dialog, v) -> {
            buildRuleDialog(dialog, v);
        }).setCustomDialogStyleId(R.style.CustomStyle).setCancelable(true).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invite);

        inviteButton = (TextView) findViewById(R.id.tv_at_once_invite);
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onInviteButtonClicked(DInviteActivity.this);
            }
        });

        backButton = (LoadImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView ruleButton = (TextView) findViewById(R.id.tv_rule);
        ruleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRuleButtonClicked(DInviteActivity.this);
            }
        });

        TextView copyButton = (TextView) findViewById(R.id.tv_copy_invite);
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing to copy until the invite info has loaded
                if (inviteInfo == null) {
                    return;
                }
                // Copies the invite code shown beside the button, and shows the success toast
                // whenever inviteInfo has loaded.
                ClipboardUtils.copy(inviteInfo.invite_code);
                ToastUtils.showToast(DInviteActivity.this, "已成功复制邀请码");
            }
        });

        // The pulse starts after all listeners are set and runs until onDestroy cancels it.
        inviteButtonAnimator = AnimatorUtils.pulse(inviteButton);
        inviteButtonAnimator.start();

        // Starts the asynchronous load; the screen is usable before it completes, which is why the
        // click handlers check inviteInfo.
        refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (inviteButtonAnimator != null) {
            inviteButtonAnimator.cancel();
            inviteButtonAnimator = null;
        }
    }

    public void refresh() {
        // A new service proxy is created on every call, so calling refresh again reloads, and each
        // successful response overwrites inviteInfo.
        DUserInfoServiceBackend service = ApiClient.i().create(DUserInfoServiceBackend.class);
        service.inviteInfo().enqueue(new ActivityCallback<DUserInfoServiceBackend.InviteActivityInfoModel>(this) {
            @Override
            public void handleFailure(Call<DUserInfoServiceBackend.InviteActivityInfoModel> call, Throwable t) {
                ToastUtils.showToast(DInviteActivity.this, "网络异常，请稍后再试");
            }

            @Override
            public void handleResponse(Call<DUserInfoServiceBackend.InviteActivityInfoModel> call, Response<DUserInfoServiceBackend.InviteActivityInfoModel> response) {
                // A non-successful status or a missing body is handled like a network failure: the
                // same toast, and any earlier inviteInfo is kept.
                if (!response.isSuccessful() || response.body() == null) {
                    ToastUtils.showToast(DInviteActivity.this, "网络异常，请稍后再试");
                    return;
                }
                inviteInfo = response.body();

                // Each image is loaded only when its URL is present, so a missing one leaves the
                // view as it was.
                if (inviteInfo.head_image != null) {
                    LoadImageView cancel = (LoadImageView) findViewById(R.id.img_top);
                    ApiClient.f().load(inviteInfo.head_image).into(cancel);
                }
                if (inviteInfo.skill_image != null) {
                    LoadImageView cancel = (LoadImageView) findViewById(R.id.img_invite_skill);
                    ApiClient.f().load(inviteInfo.skill_image).into(cancel);
                }
                // status_desc and skills are rendered as HTML, while the invite code is set as
                // plain text.
                TextView tipsTextView = (TextView) findViewById(R.id.tv_invite_tips);
                tipsTextView.setText(Html.fromHtml(inviteInfo.status_desc));
                TextView codeTextView = (TextView) findViewById(R.id.tv_my_invite_coe);
                codeTextView.setText(inviteInfo.invite_code);
                TextView skillTextView = (TextView) findViewById(R.id.tv_invite_skill);
                skillTextView.setText(Html.fromHtml(inviteInfo.skills));
            }
        });
    }
}
