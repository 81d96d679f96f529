/*
 * Handles the choices made in an unlock dialog that UnlockTryCallback built, sharing that
 * callback's request and view. Pay results and plain actions write the chosen action code into the
 * shared request and call the view's unlock. Confirming either starts a rewarded ad, guarded by
 * the view's toast field, or parks the request and asks for login. It reaches the view only
 * through the view's static accessors.
 */
package com.obbevel.mygold;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.lxj.xpopup.core.BasePopupView;
import com.obbevel.mygold.ad.RewardAdManager;
import com.obbevel.mygold.buy.OrderStateEvent;
import com.obbevel.mygold.chat.AdReportHelper;
import com.obbevel.mygold.service.ReadTimerBackend;
import com.obbevel.mygold.utils.ActivityUtils2;

import events.LoginRequestEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;


public class UnlockActionCallback implements UnlockDialogCallback {
    public final UnlockTryCallback tryCallback;
    public final ReadTimerBackend.TryUnlockDramaRes res;

    public UnlockActionCallback(UnlockTryCallback callback, ReadTimerBackend.TryUnlockDramaRes res) {
        this.tryCallback = callback;
        this.res = res;
    }

    @Override
    public void onShow(BasePopupView dialog) {
    }

    @Override
    public void onPayResult(int action, ArrayList<String> dramaCoverUrl, boolean fromUnlock, OrderStateEvent event) {
        // After a purchase made from the unlock flow, a new unlocked dialog replaces any pending
        // dialog that is showing, and the unlock waits for its completion to call retryWithAction.
        // A pay result from anywhere else unlocks at once with the chosen action.
        if (fromUnlock) {
            if (RewardMainCoverView.getPendingDialog(tryCallback.rewardView) != null && RewardMainCoverView.getPendingDialog(tryCallback.rewardView).isShow()) {
                RewardMainCoverView.getPendingDialog(tryCallback.rewardView).dismiss();
            }
            RewardMainCoverView.setPendingDialog(tryCallback.rewardView, ActivityUtils2.showUnlockedDialog(tryCallback.rewardView.getContext(), event, dramaCoverUrl, () -> retryWithAction(tryCallback.req, action)));
        } else {
            tryCallback.req.action = action;
            RewardMainCoverView.unlockWithDelay(tryCallback.rewardView, tryCallback.req, 0);
        }
    }

    @Override
    public void onAction(int action) {
        // Action -2 ends the flow without unlocking. The view's ad-unlock callback, in a
        // CPUDramaCommonActivity host, receives false and is cleared.
        if (action == -2) {
            RewardMainCoverView.notifyBaiduUnlock(tryCallback.rewardView, false);
            return;
        }
        tryCallback.req.action = action;
        RewardMainCoverView.unlockWithDelay(tryCallback.rewardView, tryCallback.req, 0);
    }

    @Override
    public void onConfirm(BasePopupView dialog) {
        if (RewardMainCoverView.getListener(tryCallback.rewardView) != null) {
            RewardMainCoverView.getListener(tryCallback.rewardView).onUnlocked(tryCallback.req.dramaId, res.unlockCount, 0);
        }
        // An ad starts only when the try response asks for one and carries an ad code. Otherwise
        // only the login branch below can act.
        if (res.showAd && !Strings.isNullOrEmpty(res.adCode)) {
            AdReportHelper.report(ImmutableMap.of("roomType", "", "roomId", "", "msgId", "unlockderma"));
            // 上一次广告仍在加载中：只提示，不重复拉取
            if (RewardMainCoverView.getToast(tryCallback.rewardView) != null) {
                RewardMainCoverView.getToast(tryCallback.rewardView).cancel();
                RewardMainCoverView.setToast(tryCallback.rewardView, RewardAdManager.createToastWithText(RewardMainCoverView.getHostActivity(tryCallback.rewardView), "广告加载中..."));
                return;
            }
            // Setting the toast before showMixBidding marks the load as in progress until
            // AdLoadCallback.onAdLoaded clears it. AdLoadCallback also receives this dialog so it
            // can dismiss it.
            RewardMainCoverView.setToast(tryCallback.rewardView, RewardAdManager.createToastWithText(RewardMainCoverView.getHostActivity(tryCallback.rewardView), "看完广告解锁剧集"));
            RewardAdManager.showMixBidding(RewardMainCoverView.getHostActivity(tryCallback.rewardView), res.adCode, "drama", new AdLoadCallback(UnlockActionCallback.this, dialog));
            return;
        }
        if (res.requireLogin) {
            dialog.dismiss();
            // The request is parked on the view so its LoginEvent or LoginDialogEvent handler can
            // resume the unlock after login.
            RewardMainCoverView.setPendingReq(tryCallback.rewardView, tryCallback.req);
            LoginRequestEvent loginRequest = new LoginRequestEvent(false);
            RewardMainCoverView.handleLoginEvent(tryCallback.rewardView, loginRequest);
            EventBus.getDefault().post(loginRequest);
        }
    }

    /**
     * Runs from the unlocked dialog's completion. The pending dialog is cleared after the unlock
     * call, so the next pay result finds no dialog to dismiss.
     */
    private void retryWithAction(ReadTimerBackend.UnlockDramaReq req, int action) {
        req.action = action;
        RewardMainCoverView.unlockWithDelay(tryCallback.rewardView, req, 0);
        RewardMainCoverView.setPendingDialog(tryCallback.rewardView, null);
    }
}
