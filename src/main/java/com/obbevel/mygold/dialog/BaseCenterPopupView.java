package com.obbevel.mygold.dialog;

import android.content.Context;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.CenterPopupView;

/**
 * The app's base for a popup whose layout sits in the middle of the window. Subclasses give the layout through getImplLayoutId() and
 * bind it in onCreate().
 */
public class BaseCenterPopupView extends CenterPopupView {
    public BaseCenterPopupView(@NonNull Context context) {
        super(context);
    }
}
