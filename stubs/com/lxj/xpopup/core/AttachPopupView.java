// Stand-in for XPopup (com.lxj:xpopup): a popup whose content sits just below the view it is attached to.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

public class AttachPopupView extends BasePopupView {
    public AttachPopupView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected FrameLayout.LayoutParams createImplLayoutParams() {
        View atView = popupInfo == null ? null : popupInfo.atView;
        if (atView == null) {
            return super.createImplLayoutParams();
        }
        // This always places the content below atView at its left edge and never checks that it
        // fits. The library places it above the view instead when there is not enough room below.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START);
        int[] location = new int[2];
        atView.getLocationOnScreen(location);
        lp.leftMargin = location[0];
        lp.topMargin = location[1] + atView.getHeight();
        return lp;
    }
}
