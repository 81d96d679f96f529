/*
 * A full-screen popup that shows the reward's withdrawal text as HTML, with a close image and a
 * bottom button that both simply dismiss it.
 */
package com.obbevel.mygold.dialog;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.spdq.R;

public class WithdrawPacketDialog extends BaseFullScreenPopupView {
    /**
     * Must be non-null before onCreate, which renders its wddlg text as HTML into the description
     * view.
     */
    public ChatsServiceBackend.ReportRewardRes reward;

    public WithdrawPacketDialog(@NonNull Context context, ChatsServiceBackend.ReportRewardRes rewardrwd) {
        super(context);
        reward = rewardrwd;
    }


    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_withdraw_packet;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Neither listener does anything beyond dismissing the dialog.
        findViewById(R.id.img_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WithdrawPacketDialog.this.dismiss();
            }
        });
        findViewById(R.id.tv_dialog_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WithdrawPacketDialog.this.dismiss();
            }
        });
        ((TextView) findViewById(R.id.tv_dialog_desc)).setText(Html.fromHtml(reward.wddlg));
    }
}
