/*
 * Handles the sign-info response for showSignV3Dialog and always dismisses the loading dialog
 * first. A successful response with error 0 builds the sign dialog through SignV3DialogBinder, and
 * anything else toasts. It also carries the activity and sign type that the binder and click
 * listeners reach through binder.callback.
 */
package com.obbevel.mygold;

import android.app.Activity;

import com.google.common.base.Strings;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.spdq.R;

import retrofit2.Call;
import retrofit2.Response;

import dialogs.DialogBuilder;
import dialogs.TipDialog;

public class SignV3Callback extends ActivityCallback<ChatsServiceBackend.GetSignV3Info> {

    public final BaseActivity activity;
    public final String signType;
    public final TipDialog loadingDialog;

    public SignV3Callback(BaseActivity activity, Activity context, TipDialog loadingDialog, String signType) {
        super(context);
        this.activity = activity;
        this.loadingDialog = loadingDialog;
        this.signType = signType;
    }

    @Override
    public void handleResponse(Call<ChatsServiceBackend.GetSignV3Info> call, Response<ChatsServiceBackend.GetSignV3Info> response) {
        loadingDialog.dismiss();

        if (response.isSuccessful() && response.body() != null) {
            if (response.body().error == 0) {
                ChatsServiceBackend.GetSignV3Info info = response.body();

                // The binder keeps this callback, which is how SignV3ConfirmClickListener and
                // SignV3AdCallback later reach the activity and signType.
                DialogBuilder dialogBuilder = DialogBuilder.build(activity, R.layout.dialog_signv3, new SignV3DialogBinder(this, info));
                dialogBuilder.setCancelable(true).show();
            } else if (!Strings.isNullOrEmpty(response.body().message)) {
                ToastUtils.showToast(activity, response.body().message);
            } else {
                ToastUtils.showToast(activity, "");
            }
        } else {
            ToastUtils.showToast(activity, "");
        }
    }

    @Override
    public void handleFailure(Call<ChatsServiceBackend.GetSignV3Info> call, Throwable t) {
        loadingDialog.dismiss();
        ToastUtils.showToast(activity, "");
    }
}
