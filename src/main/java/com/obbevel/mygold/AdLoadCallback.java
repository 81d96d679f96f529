/*
 * Reacts to the rewarded ad started from the unlock dialog's confirm button. A verified reward and
 * a failure both dismiss that dialog first. A reward marks the shared request as ad-completed and
 * unlocks after one second. A skip only reports failure to the view's ad-unlock callback, while a
 * load failure still unlocks at once. Show and load events feed the view's listener and clear its
 * loading toast.
 */
package com.obbevel.mygold;

import com.lxj.xpopup.core.BasePopupView;
import com.obbevel.mygold.ad.RewardAdCallbacks;
import com.obbevel.mygold.utils.ToastUtils;

public class AdLoadCallback extends RewardAdCallbacks.RewardAdListener {
    public final BasePopupView dialog;
    public final UnlockActionCallback actionCallback;

    public AdLoadCallback(UnlockActionCallback callback, BasePopupView dialog) {
        this.actionCallback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onRewardVerified(String rewarded) {
        dialog.dismiss();

        // The flag and the ad string travel inside the request that the unlock call sends, so they
        // must be set before unlockWithDelay.
        actionCallback.tryCallback.req.adCompleted = true;
        actionCallback.tryCallback.req.ad = rewarded;
        RewardMainCoverView.unlockWithDelay(actionCallback.tryCallback.rewardView, actionCallback.tryCallback.req, 1000);
    }

    @Override
    public void onAdFailed(boolean skipped) {
        dialog.dismiss();
        if (skipped) {
            ToastUtils.showLongToast(actionCallback.tryCallback.rewardView.getContext(), "跳过广告无法获得奖励");
            RewardMainCoverView.notifyBaiduUnlock(actionCallback.tryCallback.rewardView, false);
            return;
        }
        ToastUtils.showLongToast(actionCallback.tryCallback.rewardView.getContext(), "加载广告失败，请稍候再试");
        RewardMainCoverView.unlockWithDelay(actionCallback.tryCallback.rewardView, actionCallback.tryCallback.req, 0);
    }

    @Override
    public void onAdShow(String code) {
        if (RewardMainCoverView.getListener(actionCallback.tryCallback.rewardView) != null) {
            RewardMainCoverView.getListener(actionCallback.tryCallback.rewardView).onAdWatched(code);
        }
    }

    @Override
    public void onAdLoaded() {

        if (RewardMainCoverView.getToast(actionCallback.tryCallback.rewardView) != null) {
            RewardMainCoverView.getToast(actionCallback.tryCallback.rewardView).cancel();
        }
        // Cleared even when it is already null, so the next UnlockActionCallback.onConfirm finds
        // no toast and starts a fresh ad load instead of only replacing the toast.
        RewardMainCoverView.setToast(actionCallback.tryCallback.rewardView, null);
    }
}
