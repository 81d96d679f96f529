/*
 * Receives the server's answer to a try-unlock request and picks the unlock path. A failed call or
 * missing body falls back to the direct unlock. A login requirement under login style 0 parks the
 * request and posts a login request. A response needing neither an ad nor login unlocks straight
 * away. Otherwise a dialog ad (ad type 1) or one of three unlock dialogs chosen by style is shown.
 * The request and view stay shared with AdCloseCallback and UnlockActionCallback, which finish the
 * flow.
 */
package com.obbevel.mygold;

import android.app.Activity;

import androidx.core.content.ContextCompat;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.lxj.xpopup.core.BasePopupView;
import com.obbevel.mygold.ad.DialogAdManager;
import com.obbevel.mygold.ad.RewardAdManager;
import com.obbevel.mygold.buy.UnlockBuyVipDialog;
import com.obbevel.mygold.chat.AdReportHelper;
import com.obbevel.mygold.drama.DramaLikeStore;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.ReadTimerBackend;
import com.obbevel.mygold.ui.DramaUnlockView;
import com.obbevel.mygold.ui.DramaUnlockView2;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.AppInfoUtils;
import com.obbevel.spdq.R;

import events.LoginRequestEvent;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class UnlockTryCallback extends ActivityCallback<ReadTimerBackend.TryUnlockDramaRes> {
    public final ReadTimerBackend.UnlockDramaReq req;
    public final RewardMainCoverView rewardView;

    public UnlockTryCallback(RewardMainCoverView rewardView, Activity activity, ReadTimerBackend.UnlockDramaReq req) {
        super(activity);
        this.rewardView = rewardView;
        this.req = req;
    }

    @Override
    public void handleResponse(Call<ReadTimerBackend.TryUnlockDramaRes> call2, Response<ReadTimerBackend.TryUnlockDramaRes> response2) {
        ReadTimerBackend.TryUnlockDramaRes res = response2.body();
        // An unsuccessful response or empty body is reported with its HTTP code and message, then
        // falls through to the direct unlock.
        if (!response2.isSuccessful() || res == null) {
            rewardView.reportClick("tryUnlockDramaFailed", "NetError", ImmutableMap.of("code", response2.code() + "", "error", response2.message()));
            RewardMainCoverView.unlockWithDelay(rewardView, req, 0);
            return;
        }
        // With any login style other than 0, a login requirement is not handled here. It falls to
        // the dialog branch, where UnlockActionCallback.onConfirm asks for login.
        if (res.requireLogin && AppServer.getConfig(rewardView.getContext()).loginStyle == 0) {
            RewardMainCoverView.setPendingReq(rewardView, req);
            LoginRequestEvent loginRequest = new LoginRequestEvent(res.title, res.button, false);
            RewardMainCoverView.handleLoginEvent(rewardView, loginRequest);
            EventBus.getDefault().post(loginRequest);
        } else if (!res.showAd && !res.requireLogin) {
            if (!"ad".equals(AppInfoUtils.getAccountMode(rewardView.getContext()))) {
                RewardMainCoverView.loadHomeInfoStatic(rewardView);
            }
            AdReportHelper.refresh(RewardMainCoverView.getHostActivity(rewardView));
            // The response's likes are stored for the episode before the listener hears of the
            // unlock, and the listener itself receives 0 as likes.
            DramaLikeStore.setLikeCount(req.dramaId, req.dramaPos, res.likes);
            if (RewardMainCoverView.getListener(rewardView) != null) {
                RewardMainCoverView.getListener(rewardView).onUnlocked(req.dramaId, res.unlockCount, 0);
            }
            RewardMainCoverView.unlockWithDelay(rewardView, req, 0);
        } else {
            rewardView.reportClick("load","showUnlockDialog", ImmutableMap.of("drama", new Gson().toJson(req)));
            // Ad type 1 uses the dialog ad, whose close runs the unlock through AdCloseCallback.
            // Without an ad code the unlock runs at once.
            if (res.showAd && res.adType == 1) {
                if (!Strings.isNullOrEmpty(res.adCode)) {
                    AdReportHelper.report(ImmutableMap.of("roomType", "", "roomId", "", "msgId", "unlockderma"));
                    DialogAdManager.showAd(RewardMainCoverView.getHostActivity(rewardView), "drama", res.adCode, new AdCloseCallback(this));
                } else {
                    RewardMainCoverView.unlockWithDelay(rewardView, req, 0);
                }
            } else {
                // Ad type 0 only preloads the rewarded ad here. It is shown later from the
                // dialog's confirm button through UnlockActionCallback.
                if (res.showAd && res.adType == 0) {
                    RewardAdManager.preloadAd(RewardMainCoverView.getHostActivity(rewardView), res.adCode);
                }

                // An earlier unlock dialog and any loading toast are cleared, so only one dialog
                // shows and the next confirm is not mistaken for a load in progress.
                if (RewardMainCoverView.getDialog(rewardView) != null && RewardMainCoverView.getDialog(rewardView).isShow()) {
                    RewardMainCoverView.getDialog(rewardView).dismiss();
                }
                if (RewardMainCoverView.getToast(rewardView) != null) {
                    RewardMainCoverView.getToast(rewardView).cancel();
                    RewardMainCoverView.setToast(rewardView, null);
                }
                UnlockActionCallback actionCallback = new UnlockActionCallback(this, res);
                com.lxj.xpopup.XPopup.Builder builder = new com.lxj.xpopup.XPopup.Builder(RewardMainCoverView.getHostActivity(rewardView))
                        .isDestroyOnDismiss(true)
                        .dismissOnBackPressed(false);
                BasePopupView dialog = null;
                // The title joins the drama name and the position; name "A" and position "3" give
                // "A·第3集".
                if (res.style == 0) {
                    DramaUnlockView dramaUnlockView = new DramaUnlockView(RewardMainCoverView.getHostActivity(rewardView),
                            req.name + "·第" + req.dramaPos + "集",
                            req.image,
                            res,
                            actionCallback
                    );
                    dialog = dramaUnlockView;
                } else if (res.style == 1) {
                    DramaUnlockView2 dramaUnlockView2 = new DramaUnlockView2(RewardMainCoverView.getHostActivity(rewardView),
                            req.name + "·第" + req.dramaPos + "集",
                            req.image,
                            res,
                            actionCallback
                    );
                    dialog = dramaUnlockView2;
                } else if (res.style == 2) {
                    UnlockBuyVipDialog unlockBuyVipDialog = new UnlockBuyVipDialog(RewardMainCoverView.getHostActivity(rewardView),
                            req.name + "·第" + req.dramaPos + "集",
                            req.image,
                            res,
                            actionCallback
                    );
                    // Only the VIP style can be closed with the back button, and it gets a darker
                    // backdrop.
                    builder.dismissOnBackPressed(true).shadowBgColor(ContextCompat.getColor(rewardView.getContext(), R.color.black_89));
                    dialog = unlockBuyVipDialog;
                }
                // A style other than 0, 1 or 2 shows no dialog and makes no unlock call.
                if (dialog != null) {
                    BasePopupView rewardDialog = builder.asCustom(dialog);
                    // Stored on the view so loadHomeInfo can dismiss an UnlockBuyVipDialog once
                    // the server reports unlockAll.
                    RewardMainCoverView.setDialog(rewardView, rewardDialog);
                    RewardMainCoverView.getDialog(rewardView).show();
                }
            }
        }
    }

    @Override
    public void handleFailure(Call<ReadTimerBackend.TryUnlockDramaRes> call2, Throwable throwable) {
        // A transport failure is reported with its message and falls back to the direct unlock,
        // the same as an unsuccessful response.
        rewardView.reportClick("tryUnlockDramaFailed", "NetError", ImmutableMap.of("error", Strings.nullToEmpty(throwable.getMessage())));
        RewardMainCoverView.unlockWithDelay(rewardView, req, 0);
    }
}
