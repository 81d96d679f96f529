// Stand-in for XPopup (com.lxj:xpopup): lifecycle callbacks of one popup.
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

public interface XPopupCallback {
    void onCreated(BasePopupView popupView);

    void beforeShow(BasePopupView popupView);

    void onShow(BasePopupView popupView);

    void beforeDismiss(BasePopupView popupView);

    void onDismiss(BasePopupView popupView);

    /**
     * Returns true when the back press is handled here, so the popup does not close on it.
     */
    boolean onBackPressed(BasePopupView popupView);
}
