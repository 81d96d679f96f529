package com.obbevel.mygold.dialog;

import android.content.Context;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.FullScreenPopupView;

/**
 * The app's base for a full-screen popup: its layout fills the window over the activity. Subclasses give the layout through getImplLayoutId() and
 * bind it in onCreate().
 */
public class BaseFullScreenPopupView extends FullScreenPopupView {
    public BaseFullScreenPopupView(@NonNull Context context) {
        super(context);
    }
}
