package com.obbevel.mygold.buy;

import android.content.Context;

import androidx.annotation.NonNull;

import com.obbevel.mygold.UnlockDialogCallback;
import com.obbevel.mygold.service.ReadTimerBackend;
import com.obbevel.mygold.ui.DramaUnlockView;

import org.greenrobot.eventbus.EventBus;

import events.ActionEvent;

/**
 * Unlock prompt of style 2: its main button opens the VIP purchase page (the "select" action)
 * instead of unlocking one episode. Once the purchase makes the server report unlockAll,
 * RewardMainCoverView closes this dialog.
 */
public class UnlockBuyVipDialog extends DramaUnlockView {
    public UnlockBuyVipDialog(@NonNull Context context, String title, String coverUrl, ReadTimerBackend.TryUnlockDramaRes unlockInfo, UnlockDialogCallback unlockListener) {
        super(context, title, coverUrl, unlockInfo, unlockListener);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        buttonView.setOnClickListener(v -> {
            stopCountdown();
            trackClick("buyVip", "click");
            EventBus.getDefault().post(new ActionEvent("select"));
        });
    }
}
