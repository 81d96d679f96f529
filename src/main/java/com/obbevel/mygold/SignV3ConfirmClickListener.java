/*
 * Confirm button handler for the sign dialog, which it dismisses first. For the "showAd" action it
 * reports an ad request and plays the sign reward ad with a toast that SignV3AdCallback cancels.
 * Any other non-empty action is posted as an ActionEvent with the info's params, and an empty
 * action does nothing more.
 */
package com.obbevel.mygold;

import android.view.View;
import android.widget.Toast;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.obbevel.mygold.ad.RewardAdManager;
import com.obbevel.mygold.chat.AdReportHelper;
import com.obbevel.mygold.utils.SafeClickListener;

import events.ActionEvent;

import org.greenrobot.eventbus.EventBus;

import dialogs.DialogBuilder;

public class SignV3ConfirmClickListener extends SafeClickListener {
    public final SignV3DialogBinder binder;
    public final DialogBuilder dialog;

    public SignV3ConfirmClickListener(SignV3DialogBinder binder, DialogBuilder dialog) {
        this.binder = binder;
        this.dialog = dialog;
    }

    @Override
    public void onSafeClick(View v) {
        dialog.dismiss();

        if ("showAd".equals(binder.info.action)) {
            AdReportHelper.reportAdRequest(ImmutableMap.of("roomType", "sign", "msgId", "sign"));

            Toast toast = RewardAdManager.createToast(binder.callback.activity);

            RewardAdManager.show(binder.callback.activity, "sign", new SignV3AdCallback(this, toast));
        } else if (!Strings.isNullOrEmpty(binder.info.action)) {
            EventBus.getDefault().post(new ActionEvent(binder.info.action, binder.info.param0, binder.info.param1));
        }
    }
}
