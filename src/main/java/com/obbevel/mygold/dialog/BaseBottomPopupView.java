package com.obbevel.mygold.dialog;

import android.content.Context;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.BottomPopupView;

/**
 * The app's base for a popup whose layout spans the bottom of the window and slides up. Subclasses give the layout through getImplLayoutId() and
 * bind it in onCreate().
 */
public class BaseBottomPopupView extends BottomPopupView {
    public BaseBottomPopupView(@NonNull Context context) {
        super(context);
    }
}
