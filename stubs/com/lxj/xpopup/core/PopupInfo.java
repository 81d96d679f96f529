// Stand-in for XPopup (com.lxj:xpopup): the options a builder hands to its popup.
package com.lxj.xpopup.core;

import android.view.View;

import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.interfaces.XPopupCallback;

public class PopupInfo {
    public Boolean hasShadowBg = true;
    public Boolean isDismissOnBackPressed = true;
    public Boolean isDismissOnTouchOutside = true;
    public PopupAnimation popupAnimation = null;
    public XPopupCallback xPopupCallback;
    public boolean isDestroyOnDismiss = false;
    public int shadowBgColor = 0x7F000000;
    public View atView;
}
