/*
 * Handles the reward ad started from the sign dialog's confirm button. A reward posts a signv3
 * ActionEvent with the same sign type, which makes gotoPageWhenTop reload and reopen the sign
 * dialog; failure or close cancels the toast.
 */
package com.obbevel.mygold;

import android.widget.Toast;

import com.obbevel.mygold.ad.RewardAdCallbacks;

import events.ActionEvent;

import org.greenrobot.eventbus.EventBus;

public class SignV3AdCallback extends RewardAdCallbacks.RewardAdListener {
    public final SignV3ConfirmClickListener confirmClick;
    public final Toast toast;

    public SignV3AdCallback(SignV3ConfirmClickListener confirmClick, Toast toast) {
        this.confirmClick = confirmClick;
        this.toast = toast;
    }

    @Override
    public void onFail() {
        toast.cancel();
    }

    @Override
    public void onReward(String code) {
        EventBus.getDefault().post(new ActionEvent("signv3", confirmClick.binder.callback.signType));
    }

    @Override
    public void onClose(boolean success) {
        toast.cancel();
    }
}
