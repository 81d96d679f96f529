/*
 * A full-screen popup that shows a withdrawal amount, a username and an optional level flag from
 * the reward object. While it is on screen it holds AdReportHelper's static active flag true,
 * setting it on show and clearing it on dismiss.
 */
package com.obbevel.mygold.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.common.base.Strings;
import com.obbevel.mygold.chat.AdReportHelper;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.spdq.R;

public class WithdrawProgressDialog extends BaseFullScreenPopupView {

    /**
     * Must be non-null before onCreate, which reads its amount, username and flag.
     */
    public ChatsServiceBackend.ReportRewardRes reward;

    public WithdrawProgressDialog(@NonNull Context context, ChatsServiceBackend.ReportRewardRes rewardrwd) {
        super(context);
        reward = rewardrwd;
    }

    @Override
    public void onCreate() {
        // The amount and username text are set exactly as the reward gives them.
        findViewById(R.id.close).setOnClickListener(this::onCloseClick);
        ((TextView) findViewById(R.id.amount)).setText(reward.rewardNum);
        ((TextView) findViewById(R.id.name)).setText(reward.username);
        TextView flagTextView = (TextView) findViewById(R.id.flag);
        // INVISIBLE rather than GONE keeps the flag's space in the layout when there is no level
        // flag.
        if (Strings.isNullOrEmpty(reward.lvFlag)) {
            flagTextView.setVisibility(View.INVISIBLE);
        } else {
            flagTextView.setText(reward.lvFlag);
            flagTextView.setVisibility(View.VISIBLE);
        }
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.withdraw_progress_dlg;
    }


    @Override
    public void onDismiss() {
        super.onDismiss();
        // Clears the flag set in onShow, so it is true only while this dialog is visible.
        AdReportHelper.active = false;
    }

    @Override
    public void onShow() {
        super.onShow();
        AdReportHelper.active = true;
    }
}
