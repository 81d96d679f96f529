/*
 * Close button handler for the sign dialog: a click only dismisses the dialog and starts no other
 * action.
 */
package com.obbevel.mygold;

import android.view.View;

import dialogs.DialogBuilder;

public class SignV3CloseClickListener implements View.OnClickListener {
    public final SignV3DialogBinder binder;
    public final DialogBuilder dialog;

    public SignV3CloseClickListener(SignV3DialogBinder binder, DialogBuilder dialog) {
        this.binder = binder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
