package com.obbevel.mygold;

import com.lxj.xpopup.core.BasePopupView;
import com.obbevel.mygold.buy.OrderStateEvent;

import java.util.ArrayList;

/**
 * What an episode-unlock popup reports back: shown, confirmed (unlock now, e.g. by watching an
 * ad), closed with an action code (-2 for a plain close), dismissed, or a purchase made from it.
 */
public interface UnlockDialogCallback {
    void onShow(BasePopupView dialog);

    void onConfirm(BasePopupView dialog);

    void onAction(int action);

    void onPayResult(int action, ArrayList<String> dramaCoverUrl, boolean fromUnlock, OrderStateEvent event);

    default void onDismiss(BasePopupView dialog) {
    }
}
