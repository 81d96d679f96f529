/*
 * Runs the withdraw flow from option list to payout result. showWithdrawOkView opens
 * WithdrawOkView, which loads options from geWithdrawInfoV3 into a grid and preselects one.
 * handleItemAction then routes the selected item to a speed picker (WithdrawSelectView), an info
 * sheet (WithdrawInfoView), a direct withdraw, or an ActionEvent. A direct withdraw goes
 * requestSecuritySession, then a background SecurityDevice fetch, then the UI thread, then
 * submitWithdraw and withdrawV2, then a result popup; ShowOkDlgView may chain to ShowAdDlgView,
 * whose reward ticket goes to requestTaskReward. The caller's Runnable is handed from stage to
 * stage, and a view that passes it on clears its own copy with setCallback(null) so it runs only
 * at the end.
 */
package com.obbevel.mygold.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.obbevel.mygold.WebviewActivityPlus;
import com.obbevel.mygold.ad.DialogAdManager;
import com.obbevel.mygold.ad.RewardAd;
import com.obbevel.mygold.ad.RewardAdManager;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.databinding.WithdrawOkBinding;
import com.obbevel.mygold.dialog.BaseFullScreenPopupView;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.ui.BreatheTextView;
import com.obbevel.mygold.utils.Reporter;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.SafeClickListener;
import com.obbevel.spdq.R;

import app.ads.AdEventReporter;

import events.ActionEvent;
import events.AdPauseEvent;
import events.ChatNoticeEvent;

import com.lxj.xpopup.enums.PopupAnimation;

import executor.BackgroundExecutor;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import net.security.device.api.SecurityDevice;
import net.security.device.api.SecuritySession;

import org.greenrobot.eventbus.EventBus;

import com.lxj.xpopup.XPopup;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Static entry points and nested popups only; the class itself holds no state and is never
 * instantiated here.
 */
public class WithdrawOkDialog {

    /**
     * Takes the reward ticket delivered by a rewarded video and claims the reward for it.
     */
    public static void claimAdReward(Activity activity, String token) {
        requestTaskReward(activity, token);
    }

    /**
     * Starts a withdraw directly from a loaded info response, skipping the option grid.
     */
    public static void startWithdrawFromInfo(Activity activity, String scene, ChatsServiceBackend.GetMoneyInfoRes moneyInfo, Runnable callback) {
        pickWithdrawItem(activity, scene, moneyInfo, callback);
    }

    public static void openAdDialog(Activity activity, String scene, ChatsServiceBackend.WithdrawRes withdrawRes, Runnable callback) {
        showAdDialog(activity, scene, withdrawRes, callback);
    }

    public static void openOkDialog(Activity activity, String scene, ChatsServiceBackend.WithdrawRes withdrawRes, Runnable callback) {
        showOkDialog(activity, scene, withdrawRes, callback);
    }

    /**
     * Sends a TaskRewardReq with the fixed key "withdraw_ok" and the ad ticket. On error 0 the
     * reward is shown through AdReportHelper; otherwise a toast appears. ActivityCallback ties the
     * response to the given activity.
     */
    public static void requestTaskReward(Activity activity, String ad) {
        ChatsServiceBackend.TaskRewardReq task = new ChatsServiceBackend.TaskRewardReq();
        task.key = "withdraw_ok";
        task.ad = ad;
        ApiClient.getInstance().create(ChatsServiceBackend.class).taskReward(task).enqueue(new ActivityCallback<ChatsServiceBackend.TaskRewardRes>(activity) {
            @Override
            public void handleResponse(Call<ChatsServiceBackend.TaskRewardRes> call, Response<ChatsServiceBackend.TaskRewardRes> response) {
                // A null body is handled the same as an HTTP failure and gets the generic network
                // toast.
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().error == 0) {
                        AdReportHelper.showReward(activity, response.body().reward, response.body().desc);
                    } else {
                        // The server's own message is preferred; the generic network text is used
                        // only when the server sent none.
                        if (!Strings.isNullOrEmpty(response.body().message)) {
                            ToastUtils.showToast(activity, response.body().message);
                        } else {
                            ToastUtils.showToast(activity, "网络异常，请稍后再试");
                        }
                    }
                } else {
                    ToastUtils.showToast(activity, "网络异常，请稍后再试");
                }
            }

            @Override
            public void handleFailure(Call<ChatsServiceBackend.TaskRewardRes> call, Throwable t) {
                ToastUtils.showToast(activity, "网络异常，请稍后再试");
            }
        });

    }


    /**
     * Picks which config item to withdraw. A null moneyInfo returns at once, and the callback
     * never runs. An empty or null item list builds a new item that carries only the privilege
     * from param0, so amount and speed stay at a new item's defaults. Otherwise the first enabled
     * item wins; for example [disabled A, enabled B, enabled C] withdraws B. If no item is
     * enabled, nothing happens and the callback is not run.
     */
    public static void pickWithdrawItem(Activity activity, String scene, ChatsServiceBackend.GetMoneyInfoRes moneyInfo, Runnable callback) {
        if (moneyInfo == null) {
            return;
        }
        if (moneyInfo.items == null || moneyInfo.items.size() == 0) {
            ChatsServiceBackend.WithdrawConfigItem item = new ChatsServiceBackend.WithdrawConfigItem();
            item.privilege = moneyInfo.param0;
            requestSecuritySession(activity, scene, item, callback);
            return;
        }
        for (ChatsServiceBackend.WithdrawConfigItem item : moneyInfo.items) {
            if (item.enable) {
                requestSecuritySession(activity, scene, item, callback);
                return;
            }
        }
    }

    /**
     * Moves the session fetch onto BackgroundExecutor so the SecurityDevice call does not run on
     * the main thread.
     */
    public static void requestSecuritySession(Activity activity, String scene, ChatsServiceBackend.WithdrawConfigItem item, Runnable callback) {
        BackgroundExecutor.getInstance().execute(() -> fetchSecuritySession(activity, scene, item, callback));
    }

    /**
     * Runs on the background thread. A non-success code only logs an event and stops: no toast, no
     * dialog, and the callback is never run. On success the session is logged and the rest hops
     * back to the UI thread.
     */
    public static void fetchSecuritySession(Activity activity, String scene, ChatsServiceBackend.WithdrawConfigItem item, Runnable callback) {
        SecuritySession sessionResult = SecurityDevice.getInstance().getSession();
        // 10000 is the code of a successfully obtained session
        if (10000 != sessionResult.code) {
            reportEvent("getSessionFailed", "SecurityDevice", ImmutableMap.of(
                    "code", Integer.toString(sessionResult.code)
            ));
            return;
        }
        reportEvent("getSessionOk", "SecurityDevice", ImmutableMap.of(
                "session", Strings.nullToEmpty(sessionResult.session)
        ));
        // The activity is checked before posting, because the fetch may take long enough for it to
        // close. A closed activity silently drops the withdraw.
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            activity.runOnUiThread(() -> {
                onSessionReady(sessionResult, activity, scene, item, callback);
            });
        }
    }

    /**
     * Passes the session string on as the device token for the withdraw request.
     */
    public static void onSessionReady(SecuritySession sessionResult, Activity activity, String scene, ChatsServiceBackend.WithdrawConfigItem item, Runnable callback) {
        if (sessionResult != null) {
            submitWithdraw(activity, scene, item, callback, sessionResult.session);
        }
    }

    /**
     * Main entry point. It hides any chat notice, then shows WithdrawOkView, which fetches its own
     * data in onCreate.
     */
    public static void showWithdrawOkView(Activity activity, String scene, Runnable callback) {
        ChatNoticeHelper.dismissNotice(activity);
        new XPopup.Builder(activity).hasShadowBg(true).dismissOnTouchOutside(true).popupAnimation(PopupAnimation.NoAnimation)
                .asCustom(new WithdrawOkView(activity, scene, callback)).show();
    }

    /**
     * Every event is logged under the "WithdrawOkDialog" name with empty and zero placeholder
     * fields; values may be null, as the select sheet's close event shows.
     */
    public static void reportEvent(String label, String category, Map<String, String> values) {
        Reporter.logEventNoDuration("WithdrawOkDialog", "", 0, 0, label, category, values);
    }

    /**
     * Grid adapter for WithdrawOkView. It passes layout id 0 to super because the real layout is
     * chosen per view type in onCreateDefViewHolder.
     */
    public static final class QuickAdapter extends BaseQuickAdapter<ChatsServiceBackend.WithdrawConfigItem, BaseViewHolder> {

        public QuickAdapter() {
            super(0);
        }

        @Override
        public void convert(BaseViewHolder helper, ChatsServiceBackend.WithdrawConfigItem item) {
            DecimalFormat df = new DecimalFormat();
            df.setMaximumFractionDigits(2);

            // Null strings become empty text so that recycled rows do not show stale values.
            helper.setText(R.id.tv_withdraw_option_money, Strings.nullToEmpty(item.rmbText3));
            helper.setText(R.id.tv_withdraw_option_desc, Strings.nullToEmpty(item.title));
            // findView returns null when the inflated layout has no unit view. The unit is set
            // only when both the view and the value exist.
            TextView tv_unit = helper.findView(R.id.tv_withdraw_option_unit);
            if (tv_unit != null && item.unit != null) {
                tv_unit.setText(item.unit);
            }
            helper.setText(R.id.flag1, Strings.nullToEmpty(item.flag1));
            helper.setText(R.id.flag2, Strings.nullToEmpty(item.flag2));
            // flag2 is hidden when empty, while flag1 stays visible and just shows empty text.
            helper.setVisible(R.id.flag2, !Strings.isNullOrEmpty(item.flag2));

            // Used items show a marker and drop to 40% opacity; the grid's click handler ignores
            // taps on them.
            helper.setVisible(R.id.used, item.used);
            helper.itemView.setAlpha(item.used ? 0.4f : 1.0f);
        }

        @Override
        public int getDefItemViewType(int position) {
            // The type encodes two flags, size and selection. A big item with colorflag 1 gives 3;
            // a small item with colorflag 0 gives 2. Because selection changes the type, a refresh
            // after a tap rebinds the row with the selected layout.
            ChatsServiceBackend.WithdrawConfigItem item = getData().get(position);
            if (item.big) {
                if (item.colorflag == 1) {
                    // big and selected
                    return 3;
                } else {
                    return 4;
                }
            } else {
                if (item.colorflag == 1) {
                    return 1;
                } else {
                    return 2;
                }
            }
        }

        @Override
        public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            // getDefItemViewType only produces types 1 to 4, so the null branch is not reached for
            // rows of this adapter.
            if (viewType == 1) {
                return createBaseViewHolder(parent, R.layout.item_money_withdraw_ok_option_selected);
            } else if (viewType == 2) {
                return createBaseViewHolder(parent, R.layout.item_money_withdraw_ok_option);
            } else if (viewType == 3) {
                // big and selected
                return createBaseViewHolder(parent, R.layout.item_money_withdraw_ok_option_big_selected);
            } else if (viewType == 4) {
                // big
                return createBaseViewHolder(parent, R.layout.item_money_withdraw_ok_option_big);
            } else {
                return null;
            }
        }

    }

    /**
     * Builds the withdraw request from the chosen item plus the device token. On error 0, action
     * "calendar" opens QuickWithdrawSuccess, which gets no callback. Any other action opens
     * ShowOkDlgView, which carries the callback on. A non-zero error, an HTTP failure or a network
     * failure shows a message, and in each of these cases the callback is not run.
     */
    public static void submitWithdraw(Activity activity, String scene, ChatsServiceBackend.WithdrawConfigItem item, Runnable callback, String deviceToken) {
        ChatsServiceBackend.WithdrawReq req = new ChatsServiceBackend.WithdrawReq();
        req.amount = item.rmb;
        req.privilege = item.privilege;
        req.deviceToken = deviceToken;
        req.speed = item.speed;

        ApiClient.getInstance().create(ChatsServiceBackend.class).withdrawV2(req).enqueue(new ActivityCallback<ChatsServiceBackend.WithdrawRes>(activity) {
            @Override
            public void handleResponse(Call<ChatsServiceBackend.WithdrawRes> call, Response<ChatsServiceBackend.WithdrawRes> response) {
                if (response.body() != null && response.isSuccessful()) {
                    if (response.body().error == 0) {
                        ChatsServiceBackend.WithdrawRes res = response.body();
                        if ("calendar".equals(res.action)) {
                            new XPopup.Builder(activity).popupAnimation(PopupAnimation.NoAnimation).hasShadowBg(true).dismissOnTouchOutside(true).asCustom(new QuickWithdrawSuccess(activity, res)).show();
                        } else {
                            openOkDialog(activity, scene, response.body(), callback);
                        }
                    } else {
                        // The server message is rendered as HTML inside a confirm dialog that has
                        // a single dismiss button.
                        XPopup.Builder popupBuilder = new XPopup.Builder(activity);
                        popupBuilder.asConfirm(
                                "提现说明",
                                Html.fromHtml(Strings.nullToEmpty(response.body().message)),
                                null,
                                "知道了", null, null, true).show();
                    }
                } else {
                    ToastUtils.showToast(activity, "网络异常，请稍后再试");
                }
            }

            @Override
            public void handleFailure(Call<ChatsServiceBackend.WithdrawRes> call, Throwable t) {
                ToastUtils.showToast(activity, "网络异常，请稍后再试");
            }
        });
    }

    /**
     * Shows the rewarded-video offer. ShowAdDlgView runs the callback whenever it is dismissed.
     */
    public static void showAdDialog(Activity context, String scene, ChatsServiceBackend.WithdrawRes withdrawRes, Runnable callback) {
        new XPopup.Builder(context)
                .hasShadowBg(true)
                .popupAnimation(PopupAnimation.NoAnimation)
                .dismissOnTouchOutside(true)
                .asCustom(new ShowAdDlgView(context, scene, withdrawRes, callback))
                .show();
    }

    /**
     * Shows the payout result. ShowOkDlgView decides on dismiss whether to chain to the ad offer.
     */
    public static void showOkDialog(Activity context, String scene, ChatsServiceBackend.WithdrawRes withdrawRes, Runnable callback) {
        new XPopup.Builder(context)
                .hasShadowBg(true)
                .popupAnimation(PopupAnimation.NoAnimation)
                .dismissOnTouchOutside(true)
                .asCustom(new ShowOkDlgView(context, scene, withdrawRes, callback))
                .show();
    }

    /**
     * Offers a rewarded video after a withdraw. Its dismiss always runs the callback, so the
     * caller's flow continues whether or not the user watches.
     */
    public static class ShowAdDlgView extends BaseFullScreenPopupView {

        public ChatsServiceBackend.WithdrawRes withdrawRes;
        public Runnable callback;
        public String scene;

        public ShowAdDlgView(Activity context, String scene, ChatsServiceBackend.WithdrawRes withdrawRes, Runnable callback) {
            super(context);
            this.scene = scene;
            this.withdrawRes = withdrawRes;
            this.callback = callback;
        }

        @Override
        public void onDismiss() {
            // Every way out passes through here, including the watch button, because that button
            // dismisses before the ad starts.
            if (callback != null) {
                callback.run();
            }
        }

        @Override
        public int getImplLayoutId() {
            return R.layout.dialog_rewarded_video;
        }

        @Override
        public void onCreate() {
            super.onCreate();
            TextView title = findViewById(com.kwad.sdk.R.id.title);
            title.setText(Strings.nullToEmpty(withdrawRes.title1));
            TextView desc = findViewById(R.id.desc);
            desc.setText(Strings.nullToEmpty(withdrawRes.title2));
            TextView btn = findViewById(R.id.ok);

            // The ad is reported and preloaded when the popup is built, so it has a chance to be
            // ready by the time the user taps.
            AdReportHelper.reportAd(null);
            RewardAdManager.preload(((Activity) getContext()));

            // The param0 value "money" selects image1; any other value, null included, selects
            // image2.
            if ("money".equals(withdrawRes.param0)) {
                findViewById(R.id.image2).setVisibility(View.GONE);
                findViewById(R.id.image1).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.image1).setVisibility(View.GONE);
                findViewById(R.id.image2).setVisibility(View.VISIBLE);
            }

            btn.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    // The popup is dismissed first, so the callback runs right away, before any ad
                    // result or reward arrives.
                    dismiss();
                    // The reward ticket from onReward is the only path to claimAdReward; onResult
                    // only shows toasts, and onClosed does nothing.
                    RewardAdManager.show(((Activity) getContext()), "", new RewardAd.RewardAdListener() {
                        @Override
                        public void onResult(boolean playSuccessfully) {
                            if (playSuccessfully) {
                                ToastUtils.showLongToast(getContext(), "视频没有看完，无法领取奖励");
                            } else {
                                ToastUtils.showLongToast(getContext(), "广告还未准备好，下次再领吧");
                            }
                        }

                        @Override
                        public void onReward(String ticket) {
                            // A null ticket is replaced with an empty string, so the request's ad
                            // field is never null.
                            claimAdReward(((Activity) getContext()), ticket == null ? "" : ticket);
                        }

                        @Override
                        public void onClosed() {
                        }
                    });
                }
            });
            btn.setText(Strings.nullToEmpty(withdrawRes.title3));
            TextView btn1 = findViewById(R.id.close);
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            btn1.setText(Strings.nullToEmpty(withdrawRes.title4));
        }
    }

    /**
     * Shows the withdrawn amount and the user name, and closes itself after three seconds. Its
     * dismiss either chains to the ad offer or runs the callback.
     */
    public static class ShowOkDlgView extends BaseFullScreenPopupView {

        public ChatsServiceBackend.WithdrawRes withdrawRes;
        public Runnable callback;
        public String scene;

        public ShowOkDlgView(Activity context, String scene, ChatsServiceBackend.WithdrawRes withdrawRes, Runnable callback) {
            super(context);
            this.scene = scene;
            this.withdrawRes = withdrawRes;
            this.callback = callback;
        }

        @Override
        public void onDismiss() {
            // Adds "_ok" to the scene once. "chat" becomes "chat_ok", "chat_ok" stays as it is,
            // and null becomes "_ok".
            String scene = Strings.nullToEmpty(this.scene);
            if (!scene.contains("_ok")) {
                scene = Strings.nullToEmpty(scene) + "_ok";
            }
            // For "showad" the callback is handed to the ad popup rather than run here, so it
            // fires after that popup closes.
            if ("showad".equals(withdrawRes.action)) {
                WithdrawOkDialog.openAdDialog(((Activity) getContext()), scene, withdrawRes, callback);
            } else {
                if (callback != null) {
                    callback.run();
                }
            }
        }

        @Override
        public int getImplLayoutId() {
            return R.layout.withdraw_progress_dlg;
        }

        @Override
        public void onCreate() {
            super.onCreate();

            findViewById(R.id.close).setOnClickListener(this::onCloseClick);
            TextView amount = findViewById(R.id.amount);
            amount.setText(withdrawRes.rmb);

            TextView name = findViewById(R.id.name);
            name.setText(withdrawRes.userName);

            // The three-second timer and the close button both end in dismiss, which triggers the
            // onDismiss chain above.
            postDelayed(this::dismiss, 3000);

            TextView flag = findViewById(R.id.flag);
            // INVISIBLE rather than GONE keeps the flag's space in the layout when there is no
            // level text.
            if (Strings.isNullOrEmpty(withdrawRes.lvFlag)) {
                flag.setVisibility(View.INVISIBLE);
            } else {
                flag.setText(withdrawRes.lvFlag);
                flag.setVisibility(View.VISIBLE);
            }

            // A chat notice is posted only when a title is present; it uses type 3 and shows for
            // 4000 ms.
            if (!Strings.isNullOrEmpty(withdrawRes.noticeTitle)) {
                ChatNoticeEvent evt = new ChatNoticeEvent();
                evt.type = 3;
                evt.title = withdrawRes.noticeTitle;
                evt.desc = withdrawRes.noticeDesc;
                evt.duration = 4000;
                evt.action = withdrawRes.noticeAction;
                evt.param0 = withdrawRes.noticeParam0;
                evt.param1 = withdrawRes.noticeParam1;
                EventBus.getDefault().post(evt);
            }
        }

        private void onCloseClick(View view) {
            dismiss();
        }
    }

    /**
     * Info sheet for items with action "showInfo". When the item requires an ad, watching it opens
     * a fresh WithdrawOkView; otherwise the button only closes the sheet.
     */
    public static class WithdrawInfoView extends BaseFullScreenPopupView {

        public ChatsServiceBackend.GetMoneyInfoRes moneyInfo;
        public ChatsServiceBackend.WithdrawConfigItem item;
        /**
         * A weak reference lets the sheet dismiss its parent after the ad without keeping the
         * parent alive.
         */
        public WeakReference<WithdrawOkView> okViewRef;
        public String scene;

        public WithdrawInfoView(@NonNull Activity context, WithdrawOkView okView, String scene, ChatsServiceBackend.GetMoneyInfoRes moneyInfo, ChatsServiceBackend.WithdrawConfigItem item) {
            super(context);
            this.moneyInfo = moneyInfo;
            this.item = item;
            this.scene = scene;
            this.okViewRef = new WeakReference<>(okView);
        }

        @Override
        public int getImplLayoutId() {
            return R.layout.withdraw_info_dlg;
        }

        @Override
        public void onCreate() {
            super.onCreate();

            findViewById(R.id.close).setOnClickListener(this::onCloseClick);
            TextView amount = findViewById(R.id.amount);
            amount.setText(item.rmbText3);

            TextView name = findViewById(R.id.name);
            name.setText(moneyInfo.name);

            TextView note = findViewById(R.id.note);
            note.setText(item.note1);
            note.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // Tapping the note posts an ActionEvent only when the response supplied a
                    // noteAction.
                    if (!Strings.isNullOrEmpty(moneyInfo.noteAction)) {
                        EventBus.getDefault().post(new ActionEvent(moneyInfo.noteAction, moneyInfo.noteParam0, moneyInfo.noteParam1));
                    }
                }
            });

            TextView note1 = findViewById(R.id.note1);
            note1.setText(item.flagText);
            TextView btn = findViewById(R.id.button_text);
            btn.setText(item.button);

            // The ad icon is shown exactly when the button requires an ad.
            findViewById(R.id.adicon).setVisibility((item.requireAd) ? View.VISIBLE : View.GONE);

            findViewById(R.id.button).setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // Without requireAd the button only closes this sheet; the parent grid stays
                    // open with its callback intact.
                    if (!item.requireAd) {
                        dismiss();
                        return;
                    }
                    // The toast from createToast is shown while the ad loads, and it is cancelled
                    // in both onResult and onClosed.
                    Toast toast = RewardAdManager.createToast(((Activity) getContext()));
                    AdReportHelper.reportAd(ImmutableMap.of(
                            "roomType", "withdraw",
                            "msgId", "withdraw"
                    ));
                    RewardAdManager.show(((Activity) getContext()), "withdraw", new RewardAd.RewardAdListener() {
                        @Override
                        public void onResult(boolean playSuccessfully) {
                            toast.cancel();
                            if (!playSuccessfully) {
                                ToastUtils.showLongToast(getContext(), "广告还没有准备好，请稍后再试");
                            } else {
                                ToastUtils.showLongToast(getContext(), "广告播放完成才能获得奖励哦");
                            }
                        }

                        @Override
                        public void onReward(String ticket) {
                            // The reward opens a new WithdrawOkView for the same scene with a null
                            // callback, so the parent's callback does not move to it.
                            showWithdrawOkView(((Activity) getContext()), scene, null);
                        }

                        // Closing the ad dismisses this sheet and the parent. The parent's
                        // callback is not cleared here, so it runs on the parent's dismiss.
                        @Override
                        public void onClosed() {
                            toast.cancel();
                            dismiss();
                            WithdrawOkView toDismiss = okViewRef.get();
                            if (toDismiss != null) {
                                toDismiss.dismiss();
                            }
                        }
                    });
                }
            });
        }

        private void onCloseClick(View view) {
            dismiss();
        }

    }

    /**
     * Speed picker for items with action "selectOption". It lists the item's SignInfoItem options;
     * picking one stores its type as the speed and starts the withdraw.
     */
    public static class WithdrawSelectView extends BaseFullScreenPopupView {

        public ChatsServiceBackend.GetMoneyInfoRes moneyInfo;
        public ChatsServiceBackend.WithdrawConfigItem item;
        public WeakReference<WithdrawOkView> okViewRef;
        public String scene;
        public Runnable callback;

        public WithdrawSelectView(Activity context, WithdrawOkView okView, String scene, ChatsServiceBackend.GetMoneyInfoRes moneyInfo, ChatsServiceBackend.WithdrawConfigItem item, Runnable callback) {
            super(context);
            this.moneyInfo = moneyInfo;
            this.item = item;
            this.scene = scene;
            this.callback = callback;
            this.okViewRef = new WeakReference<>(okView);
        }

        @Override
        public int getImplLayoutId() {
            return R.layout.withdraw_select;
        }

        @Override
        public void onCreate() {
            super.onCreate();

            ((TextView) findViewById(R.id.amount)).setText(Strings.nullToEmpty(item.rmbText3));
            ((TextView) findViewById(R.id.name)).setText(Strings.nullToEmpty(moneyInfo.name));
            RecyclerView recyclerView = findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            BaseQuickAdapter<ChatsServiceBackend.SignInfoItem, BaseViewHolder> adapter = new SelectSigndapter(R.layout.sign_withdraw_select_item);
            recyclerView.setAdapter(adapter);
            // The options come straight from the config item's own items list.
            adapter.setNewInstance(item.items);

            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                    // This local item shadows the field; the config item is reached as
                    // WithdrawSelectView.this.item.
                    ChatsServiceBackend.SignInfoItem item = (ChatsServiceBackend.SignInfoItem) adapter.getItem(position);
                    reportEvent("select", "selectWithdraw", ImmutableMap.of(
                            "type", Strings.nullToEmpty(item.type)
                    ));
                    dismiss();
                    WithdrawOkView toDismiss = okViewRef.get();
                    if (toDismiss != null) {
                        // The parent's callback is cleared before the parent is dismissed, so the
                        // callback runs once through the withdraw result chain and not again on
                        // the parent's dismiss.
                        toDismiss.setCallback(null);
                    }
                    // The chosen type becomes req.speed in submitWithdraw. It is written onto the
                    // shared config item, so the item keeps this speed afterwards.
                    WithdrawSelectView.this.item.speed = item.type;
                    // The request captured the callback before the parent is dismissed below, so
                    // clearing the parent's copy does not affect it.
                    requestSecuritySession(((Activity) getContext()), scene, WithdrawSelectView.this.item, callback);

                    if (toDismiss != null) {
                        toDismiss.dismiss();
                    }
                }
            });

            findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing the picker leaves the parent grid open with its callback still set.
                    dismiss();
                    reportEvent("clickClose", "selectWithdraw", null);
                }
            });
        }
    }

    /**
     * Main withdraw popup. moneyInfo stays null until the info response arrives; binding is set in
     * onCreate and cleared in onDismiss.
     */
    public static class WithdrawOkView extends BaseFullScreenPopupView {

        public ChatsServiceBackend.GetMoneyInfoRes moneyInfo;
        public WithdrawOkBinding binding;
        public QuickAdapter adapter;
        public String scene;
        public Runnable callback;

        public WithdrawOkView(@NonNull Context context, String scene, Runnable callback) {
            super(context);
            this.callback = callback;
            this.scene = scene;
        }

        @Override
        public void onDismiss() {
            // The dismiss event is logged even if no data has loaded yet, in which case all three
            // values are empty strings.
            super.onDismiss();
            reportEvent("dismissAction", "WithdrawOkDialog", ImmutableMap.of(
                    "action", Strings.nullToEmpty(moneyInfo != null ? moneyInfo.dismissAction : ""),
                    "param0", Strings.nullToEmpty(moneyInfo != null ? moneyInfo.dismissParam0 : ""),
                    "param1", Strings.nullToEmpty(moneyInfo != null ? moneyInfo.dismissParam1 : "")
            ));
            // An "intstAd" dismiss action shows an interstitial and defers the callback until the
            // ad closes; otherwise the callback runs at once. After setCallback(null) neither path
            // runs anything.
            if (moneyInfo != null && "intstAd".equals(moneyInfo.dismissAction)) {
                DialogAdManager.showAd(((Activity) getContext()), moneyInfo.dismissParam1, moneyInfo.dismissParam0, new DialogAdManager.AdCallback() {
                    @Override
                    public void onLoad(boolean preload) {
                    }

                    @Override
                    public void onMessage(String message) {
                        // Here this is the AdCallback instance, not the popup.
                        AdEventReporter.logAdEvent(this, message);
                    }

                    @Override
                    public void onClose() {
                        if (callback != null) {
                            callback.run();
                        }
                    }

                    @Override
                    public void onShow(String adId) {
                        // AdPauseEvent is posted when the interstitial appears.
                        EventBus.getDefault().post(new AdPauseEvent());
                    }
                });
            } else {
                if (callback != null) {
                    callback.run();
                }
            }
            // The response handler checks binding for null, which covers a response that arrives
            // after dismissal.
            binding = null;
        }

        /**
         * Handoff paths call this with null so the callback moves to the next stage instead of
         * firing here.
         */
        public void setCallback(Runnable callback) {
            this.callback = callback;
        }

        @Override
        public int getImplLayoutId() {
            return R.layout.withdraw_ok;
        }

        @Override
        public void onCreate() {
            super.onCreate();
            binding = WithdrawOkBinding.bind(getPopupImplView());

            if (TextUtils.equals("com.obbevel.spdq", "com.obbevel.miaokan")) {
                binding.rootLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.withdraw_ok_bg_3));
            } else {
                binding.rootLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.withdraw_ok_bg));
            }


            RecyclerView recyclerView = findViewById(R.id.list);
            // The grid has four columns; the span lookup below decides how wide each cell is.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
            recyclerView.setLayoutManager(gridLayoutManager);
            adapter = new QuickAdapter();
            recyclerView.setAdapter(adapter);

            findViewById(R.id.img_help).setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // The help icon opens the configured explain_url in WebviewActivityPlus, or
                    // posts a "withdraw" ActionEvent when no URL is set.
                    if (!Strings.isNullOrEmpty(AppServer.getConfig(getContext()).explain_url)) {
                        Intent intent = new Intent(getContext(), WebviewActivityPlus.class);
                        intent.putExtra("url", AppServer.getConfig(getContext()).explain_url);
                        getContext().startActivity(intent);
                    } else {
                        EventBus.getDefault().post(new ActionEvent("withdraw"));
                    }
                }
            });

            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                    List<ChatsServiceBackend.WithdrawConfigItem> items = ((List) adapter.getData());
                    // Taps on used items are ignored. Otherwise the tapped item gets colorflag 1
                    // and every other unused item gets 0, while used items keep their flag. For
                    // example, tapping B in [used, A, B] gives A=0 and B=1.
                    if (items.get(position).used) {
                        return;
                    }
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).used) {
                            continue;
                        }
                        if (i == position) {
                            items.get(i).colorflag = 1;
                            // Selecting a "withdraw_any" item also posts its action with param0.
                            if ("withdraw_any".equals(items.get(i).action)) {
                                EventBus.getDefault().post(new ActionEvent(items.get(i).action, items.get(i).param0));
                            }
                        } else {
                            items.get(i).colorflag = 0;
                        }
                    }
                    // A full refresh is needed because the selection changes the view type, and so
                    // the layout, of two rows.
                    adapter.notifyDataSetChanged();
                }
            });
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // A single item fills all 4 columns, a big item takes 2, and others take 1.
                    // For example, [big, small, small] fills one row as 2+1+1.
                    if (adapter.getItemCount() == 1) {
                        return 4;
                    }
                    ChatsServiceBackend.WithdrawConfigItem item = adapter.getItemOrNull(position);
                    if (item != null && item.big) {
                        return 2;
                    }
                    return 1;
                }
            });

            // This OK handler only dismisses; it applies until the response arrives and replaces
            // it.
            findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            // Loads the options for the scene. A good response fills the texts, rewires the OK
            // button and preselects an item. An error or failure shows a toast and dismisses.
            ApiClient.getInstance().create(ChatsServiceBackend.class).geWithdrawInfoV3(scene).enqueue(new ActivityCallback<ChatsServiceBackend.GetMoneyInfoRes>((Activity) getContext()) {
                @Override
                public void handleResponse(Call<ChatsServiceBackend.GetMoneyInfoRes> call, Response<ChatsServiceBackend.GetMoneyInfoRes> response) {
                    if (response.body() != null && response.isSuccessful()) {
                        moneyInfo = response.body();
                        // The interstitial is preloaded as soon as the response names it, so it is
                        // ready at dismissal.
                        if (moneyInfo != null && "intstAd".equals(moneyInfo.dismissAction)) {
                            DialogAdManager.preload(getContext(), moneyInfo.dismissParam0);
                        }
                        TextView title0 = findViewById(R.id.title0);
                        // An empty title0 hides both the title text and its image.
                        if (Strings.isNullOrEmpty(response.body().title0)) {
                            title0.setVisibility(View.GONE);
                            findViewById(R.id.titleImg).setVisibility(View.GONE);
                        } else {
                            // binding is null if the popup was dismissed before the response came
                            // back; in that case the title variants are left untouched.
                            if (binding != null) {
                                if (TextUtils.equals("com.obbevel.spdq", "com.obbevel.miaokan")) {
                                    binding.titleView.setVisibility(View.GONE);
                                    binding.titleImageView.setVisibility(View.GONE);

                                    binding.titleImageAlt.setVisibility(View.VISIBLE);
                                    binding.titleTextView.setVisibility(View.VISIBLE);
                                    binding.titleTextView.setText(Strings.nullToEmpty(response.body().title0));
                                    binding.titleFrame.setVisibility(View.VISIBLE);
                                } else {
                                    binding.titleView.setVisibility(View.VISIBLE);
                                    binding.titleImageView.setVisibility(View.VISIBLE);
                                    binding.titleView.setText(Strings.nullToEmpty(response.body().title0));

                                    binding.titleImageAlt.setVisibility(View.GONE);
                                    binding.titleTextView.setVisibility(View.GONE);
                                    binding.titleFrame.setVisibility(View.GONE);
                                }
                            }
                        }
                        ((TextView) findViewById(R.id.title1)).setText(Strings.nullToEmpty(response.body().title1));
                        ((TextView) findViewById(R.id.title2)).setText(Strings.nullToEmpty(response.body().title2));
                        ((TextView) findViewById(R.id.title3)).setText(Strings.nullToEmpty(response.body().title3));
                        ((TextView) findViewById(R.id.title4)).setText(Strings.nullToEmpty(response.body().title4));
                        ((TextView) findViewById(R.id.desc)).setText(Html.fromHtml(Strings.nullToEmpty(response.body().desc)));
                        View descBox = findViewById(R.id.desc_box);
                        // The desc box is hidden when desc is empty, even though the desc text was
                        // set just above.
                        if (Strings.isNullOrEmpty(response.body().desc)) {
                            descBox.setVisibility(View.GONE);
                        } else {
                            descBox.setVisibility(View.VISIBLE);
                        }
                        TextView note = (TextView) findViewById(R.id.note);
                        if (Strings.isNullOrEmpty(response.body().note)) {
                            note.setVisibility(View.GONE);
                        } else {
                            note.setVisibility(View.VISIBLE);
                            note.setText(Strings.nullToEmpty(response.body().note));
                        }
                        BreatheTextView btn = (BreatheTextView) findViewById(R.id.ok);
                        btn.setText(Strings.nullToEmpty(response.body().button));
                        // A hot response starts the breathing animation on the button; otherwise
                        // it is stopped.
                        if (response.body().hot) {
                            btn.startBreathe();
                        } else {
                            btn.stopBreathe();
                        }
                        // Replaces the earlier OK handler. "showSelect" lets handleItemAction
                        // decide whether to dismiss. "withdrawInner" withdraws using this response
                        // and clears the callback. Any other non-empty action is posted as an
                        // ActionEvent, and an empty action only dismisses.
                        btn.setOnClickListener(new SafeClickListener() {
                            @Override
                            public void onSafeClick(View view) {
                                if (!Strings.isNullOrEmpty(response.body().action)) {
                                    if ("showSelect".equals(response.body().action)) {
                                        handleItemAction(((Activity) getContext()), scene, WithdrawOkView.this);
                                        return;
                                    } else if ("withdrawInner".equals(response.body().action)) {
                                        startWithdrawFromInfo((Activity) getContext(), scene, response.body(), callback);
                                        // The callback was already passed to the withdraw, so
                                        // clearing it only stops this popup's dismiss from running
                                        // it too.
                                        setCallback(null);
                                    } else {
                                        EventBus.getDefault().post(new ActionEvent(response.body().action, response.body().param0, response.body().param1));
                                    }
                                }
                                dismiss();
                            }
                        });
                        findViewById(R.id.desc_icon).setVisibility((response.body().descIcon) ? View.VISIBLE : View.GONE);
                        // The first unused item is preselected, so handleItemAction has a
                        // colorflag 1 target. If every item is used, none is selected, and
                        // handleItemAction returns without dismissing.
                        if (response.body().error == 0) {
                            boolean hasSelect = false;
                            if (response.body().items != null) {
                                for (ChatsServiceBackend.WithdrawConfigItem item : response.body().items) {
                                    if (item.used) {
                                        continue;
                                    }
                                    if (!hasSelect) {
                                        hasSelect = true;
                                        item.colorflag = 1;
                                    } else {
                                        item.colorflag = 0;
                                    }
                                }
                            }
                            adapter.setNewData(response.body().items);
                        } else {
                            if (Strings.isNullOrEmpty(response.body().message)) {
                                ToastUtils.showLongToast(getContext(), "网络异常，请稍后再试");
                            } else {
                                ToastUtils.showLongToast(getContext(), response.body().message);
                            }
                            // moneyInfo is already set at this point, so this dismiss can still
                            // show the "intstAd" interstitial before the callback runs.
                            dismiss();
                        }
                    } else {
                        ToastUtils.showLongToast(getContext(), "网络异常，请稍后再试");
                        dismiss();
                    }
                }

                @Override
                public void handleFailure(Call<ChatsServiceBackend.GetMoneyInfoRes> call, Throwable t) {
                    // moneyInfo stays null here, so onDismiss runs the callback directly.
                    dismiss();
                    ToastUtils.showLongToast(getContext(), "网络异常，请稍后再试");
                }
            });
        }

        /**
         * Acts on the item with colorflag 1. It returns and leaves the popup open when there is no
         * adapter, no data or no selected item. "selectOption" and "showInfo" open a sheet on top
         * and keep this popup open beneath it.
         */
        public final void handleItemAction(Activity context, String scene, WithdrawOkView okView) {
            if (adapter == null) {
                return;
            }
            if (moneyInfo == null) {
                return;
            }
            List<ChatsServiceBackend.WithdrawConfigItem> data = adapter.getData();
            if (data == null) {
                return;
            }
            ChatsServiceBackend.WithdrawConfigItem toUse = null;
            for (ChatsServiceBackend.WithdrawConfigItem item : data) {
                if (item.colorflag == 1) {
                    toUse = item;
                    break;
                }
            }
            if (toUse == null) {
                return;
            }
            if ("selectOption".equals(toUse.action)) {
                new XPopup.Builder(context).hasShadowBg(true).dismissOnTouchOutside(true)
                        .asCustom(new WithdrawSelectView(context, this, scene, moneyInfo, toUse, callback)).show();
            } else if ("showInfo".equals(toUse.action)) {
                new XPopup.Builder(context).hasShadowBg(true).dismissOnTouchOutside(true)
                        .asCustom(new WithdrawInfoView(context, this, scene, moneyInfo, toUse)).show();
            } else if ("withdrawInner".equals(toUse.action)) {
                // This starts the request with the callback, then clears it on the view and
                // dismisses. The callback then runs once, after the result dialog, instead of also
                // on this dismiss.
                requestSecuritySession(context, scene, toUse, callback);
                okView.setCallback(null);
                okView.dismiss();
            } else if (!Strings.isNullOrEmpty(toUse.action)) {
                EventBus.getDefault().post(new ActionEvent(toUse.action, toUse.param0, ""));
                okView.dismiss();
            } else {
                okView.dismiss();
            }
        }
    }

    /**
     * Success popup for the "calendar" withdraw result; it carries no callback.
     */
    public static class QuickWithdrawSuccess extends BaseFullScreenPopupView {

        public ChatsServiceBackend.WithdrawRes withdrawRes;

        public QuickWithdrawSuccess(@NonNull Activity context, ChatsServiceBackend.WithdrawRes withdrawRes) {
            super(context);
            this.withdrawRes = withdrawRes;
        }

        @Override
        public int getImplLayoutId() {
            return R.layout.dialog_quick_withdraw_success;
        }

        @Override
        public void onCreate() {
            super.onCreate();

            findViewById(R.id.img_dialog_close).setOnClickListener(this::onCloseClick);
            // Re-enables chat notices when this popup is built.
            ChatNoticeHelper.setNoticeEnabled(getContext(), true);
            TextView tv_dialog_title = findViewById(R.id.tv_dialog_title);
            tv_dialog_title.setText(Html.fromHtml(Strings.nullToEmpty(withdrawRes.title1)));

            TextView tv_desc = findViewById(R.id.tv_desc);
            if (Strings.isNullOrEmpty(withdrawRes.title2)) {
                tv_desc.setVisibility(View.GONE);
            } else {
                tv_desc.setText(Html.fromHtml(Strings.nullToEmpty(withdrawRes.title2)));
            }

            TextView tv_sure = findViewById(R.id.tv_sure);
            tv_sure.setText(Html.fromHtml(Strings.nullToEmpty(withdrawRes.title3)));
            tv_sure.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    // The confirm button posts a "calendar" action with the response's param0 and
                    // the source "withdraw", then closes.
                    EventBus.getDefault().post(new ActionEvent("calendar", withdrawRes.param0, "withdraw"));
                    dismiss();
                }
            });

            // Both light images are kept invisible but still occupy their space in the layout.
            findViewById(R.id.img_light2).setVisibility(View.INVISIBLE);
            findViewById(R.id.img_light).setVisibility(View.INVISIBLE);
        }

        private void onCloseClick(View view) {
            dismiss();
        }
    }

    /**
     * Rows of the speed picker. Title, desc and button are each rendered from HTML, with null
     * shown as empty.
     */
    public static final class SelectSigndapter extends BaseQuickAdapter<ChatsServiceBackend.SignInfoItem, BaseViewHolder> {

        public SelectSigndapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        public void convert(@NonNull BaseViewHolder helper, ChatsServiceBackend.SignInfoItem item) {
            helper.setText(com.kwad.sdk.R.id.title, Html.fromHtml(Strings.nullToEmpty(item.title)));
            helper.setText(R.id.desc, Html.fromHtml(Strings.nullToEmpty(item.desc)));
            helper.setText(R.id.button, Html.fromHtml(Strings.nullToEmpty(item.button)));
        }
    }
}
