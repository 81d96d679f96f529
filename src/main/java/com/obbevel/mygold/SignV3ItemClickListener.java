/*
 * Rebinds the sign dialog's task panel to the day tapped in the strip. The clicked position
 * indexes the adapter, which holds every day except the last. The panel views are looked up in the
 * dialog root v, not in the tapped row.
 */
package com.obbevel.mygold;

import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;

import dialogs.DialogBuilder;

public class SignV3ItemClickListener implements OnItemClickListener {

    public final SignV3DialogBinder binder;
    public final DialogBuilder dialog;
    public final View v;

    public SignV3ItemClickListener(SignV3DialogBinder binder, DialogBuilder dialog, View v) {
        this.binder = binder;
        this.dialog = dialog;
        this.v = v;
    }

    @Override
    public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int i) {
        ChatsServiceBackend.SignV3Item item = (ChatsServiceBackend.SignV3Item) baseQuickAdapter.getItem(i);
        binder.bindTaskItem(dialog, v, item);
    }
}
