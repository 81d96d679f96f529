package com.obbevel.mygold.dialog;

import android.content.Context;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.AttachPopupView;

/**
 * The app's base for a popup attached to a view, shown just below it. Subclasses give the layout through getImplLayoutId() and
 * bind it in onCreate().
 */
public class BaseAttachPopupView extends AttachPopupView {
    public BaseAttachPopupView(@NonNull Context context) {
        super(context);
    }
}
