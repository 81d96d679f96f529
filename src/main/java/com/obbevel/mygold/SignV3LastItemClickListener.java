/*
 * Binds the last sign day, shown outside the strip, to the dialog's task panel when its view is
 * tapped. It uses the stored dialog root v instead of the clicked view, because the panel views
 * sit in the dialog root.
 */
package com.obbevel.mygold;

import android.view.View;

import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.utils.SafeClickListener;

import dialogs.DialogBuilder;

public class SignV3LastItemClickListener extends SafeClickListener {
    public final SignV3DialogBinder binder;
    public final DialogBuilder dialog;
    public final View v;
    public final ChatsServiceBackend.SignV3Item item;

    public SignV3LastItemClickListener(SignV3DialogBinder binder, DialogBuilder dialog, View v, ChatsServiceBackend.SignV3Item item) {
        this.binder = binder;
        this.dialog = dialog;
        this.v = v;
        this.item = item;
    }

    @Override
    public void onSafeClick(View v) {
        binder.bindTaskItem(dialog, this.v, item);
    }
}
