/*
 * Static helpers in three groups. All the activity checks negate ActivityUtils.isAlive, and page
 * tracking sets EventTracker's dialog flag. The dialogs are built with XPopup. Every confirm popup
 * goes through the private confirm, which turns off closing by an outside touch and runs onClose
 * on dismissal. A button that carries an action posts it as an ActionEvent on the default EventBus
 * for whichever subscriber handles it. None of the dialog methods check the activity themselves;
 * runSafely or the checks can be used first.
 */
package com.obbevel.mygold.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.obbevel.mygold.ResultCallback;
import com.obbevel.mygold.buy.DiscountDialogModel;
import com.obbevel.mygold.buy.DramaTabBuyInfoModel;
import com.obbevel.mygold.buy.OrderStateEvent;
import com.obbevel.mygold.buy.RetainModel;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.dialog.QuickWithdrawSuccessDialog;
import com.obbevel.mygold.drama.CloseOptionModel;
import com.obbevel.mygold.drama.DramaItem;
import com.obbevel.mygold.drama.LikePopupView;
import com.obbevel.mygold.drama.SexDramaModel;
import com.obbevel.mygold.drama.SexSelectedDialog;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import events.ActionEvent;
import events.DialogDismissedEvent;
import listener.CancelListener;
import listener.ConfirmListener;

/**
 * Activity checks, dialog page tracking and the app's shared dialogs. Dialogs whose own views are
 * in the tree (sex selection, "not interested" options, reward result) show those; the rest are
 * confirm popups with the texts their model carries, whose button runs the model's action.
 */
public class ActivityUtils2 {

    // Activity checks: true when the activity is gone, finishing or destroyed.

    public static boolean isDestroyed(Activity activity) {
        // All five checks give the same answer: a null, finishing or destroyed activity returns
        // true.
        return !ActivityUtils.isAlive(activity);
    }

    public static boolean isFinishing(Activity activity) {
        return !ActivityUtils.isAlive(activity);
    }

    public static boolean isInvalid(Activity activity) {
        return !ActivityUtils.isAlive(activity);
    }

    public static boolean isActivityInvalid(Activity activity) {
        return !ActivityUtils.isAlive(activity);
    }

    public static boolean isActivityInactive(Activity activity) {
        return !ActivityUtils.isAlive(activity);
    }

    /** Runs the task only while the activity is alive. */
    public static void runSafely(Activity activity, Runnable task) {
        // A null task is ignored, and the task runs at once on the caller's thread.
        if (task != null && ActivityUtils.isAlive(activity)) {
            task.run();
        }
    }

    // Dialogs and dialog-like pages count as pages for EventTracker.

    public static void onDialogShow(Activity activity, String name) {
        // The four tracking calls set one EventTracker flag: show and start set it to true with
        // the name, dismiss and end set it to false.
        EventTracker.getInstance().setDialogShowing(true, name);
    }

    public static void onDialogDismiss(Activity activity, String name) {
        EventTracker.getInstance().setDialogShowing(false, name);
    }

    public static void trackPageStart(Activity activity, String name) {
        EventTracker.getInstance().setDialogShowing(true, name);
    }

    public static void trackPageEnd(Activity activity, String name) {
        EventTracker.getInstance().setDialogShowing(false, name);
    }

    // Dialogs with their own views

    /** The drama preference dialog; onDone runs once it closes. */
    public static BasePopupView showSexSelectDialog(Activity activity, SexDramaModel model, Runnable onDone) {
        // Back and outside touches are disabled, so only the dialog's own views close it. onDone
        // runs on that dismissal.
        return new XPopup.Builder(activity)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .setPopupCallback(new SimpleCallback() {
                    @Override
                    public void onDismiss(BasePopupView popupView) {
                        if (onDone != null) {
                            onDone.run();
                        }
                    }
                })
                .asCustom(new SexSelectedDialog(activity, model))
                .show();
    }

    /** The "not interested" options, attached to the anchor; callback gets the chosen key. */
    public static BasePopupView showCommentOptions(Context context, View anchor, List<String> options, DramaItem item,
                                                   ResultCallback<String> callback) {
        // Each option string is passed as both arguments of its CloseOptionModel. Null options
        // give an empty list.
        List<CloseOptionModel> models = new ArrayList<>();
        if (options != null) {
            for (String option : options) {
                models.add(new CloseOptionModel(option, option));
            }
        }
        BasePopupView popup = new XPopup.Builder(context).asCustom(new LikePopupView(context, models, item, callback));
        // The anchor is set after building but before show, so the popup is laid out against it.
        popup.popupInfo.atView = anchor;
        return popup.show();
    }

    public static BasePopupView showRewardResult(Activity activity, ChatsServiceBackend.GetRewardRes res) {
        return new XPopup.Builder(activity)
                .setPopupCallback(new SimpleCallback() {
                    @Override
                    public void onDismiss(BasePopupView popupView) {
                        // Subscribers learn through the bus that the reward result has closed.
                        EventBus.getDefault().post(new DialogDismissedEvent());
                    }
                })
                .asCustom(new QuickWithdrawSuccessDialog(activity, res))
                .show();
    }

    // Confirm popups

    public static BasePopupView showConfirmDialog(AppCompatActivity activity, CharSequence title, CharSequence message,
                                                  ConfirmListener confirmListener, CancelListener cancelListener) {
        // Both listeners may be null, and the cancel button is shown. Null texts leave XPopup's
        // defaults.
        return confirm(activity, title, message, null, null, () -> {
            if (confirmListener != null) {
                confirmListener.onConfirm();
            }
        }, () -> {
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
        }, false, null);
    }

    /** A message with one button; an empty button text shows the default. */
    public static BasePopupView showMessageDialog(Activity activity, CharSequence title, CharSequence message, CharSequence button) {
        // hideCancel true leaves one button with no action beyond closing.
        return confirm(activity, title, message, button, null, null, null, true, null);
    }

    public static BasePopupView showDialog(Context context, CharSequence title, CharSequence message, CharSequence button) {
        return confirm(context, title, message, button, null, null, null, true, null);
    }

    /** Asks to agree to the named agreements; agreeing runs onAgree. */
    public static BasePopupView showAgreementDialog(Context context, CharSequence title, CharSequence desc,
                                                    CharSequence button, String agreementUrl, Runnable onAgree) {
        // The description becomes the message and onAgree runs on the confirm button; cancel only
        // closes.
        return confirm(context, title, desc, button, null, onAgree, null, false, null);
    }

    /**
     * The result of an order: its title, text and button; the button runs the event's action.
     * onConfirm runs after the button, onClose when the dialog closes either way.
     */
    public static BasePopupView showOrderStateDialog(Activity activity, OrderStateEvent event, Runnable onConfirm, Runnable onClose) {
        return showOrderResult(activity, event, onConfirm, onClose);
    }

    public static BasePopupView showOrderResult(Context context, OrderStateEvent event, Runnable onConfirm, Runnable onClose) {
        // An empty event stands in, so the fields below can be read.
        if (event == null) {
            event = new OrderStateEvent();
        }
        // event is reassigned above, so the lambda cannot capture it; its action is copied into a
        // final local.
        final String action = event.dialogButtonAction;
        // With no title from the event, a fixed success or failure title is chosen by
        // event.success.
        String title = !TextUtils.isEmpty(event.dialogTitle) ? event.dialogTitle : (event.success ? "支付成功" : "支付失败");
        // A single button posts the action and then runs onConfirm. onClose runs on every
        // dismissal, confirmed or not.
        return confirm(context, title, event.dialogDesc, event.dialogButton, null, () -> {
            postAction(action);
            if (onConfirm != null) {
                onConfirm.run();
            }
        }, null, true, onClose);
    }

    /** The dramas were unlocked; then runs once the dialog closes. */
    public static BasePopupView showUnlockedDialog(Context context, OrderStateEvent event, List<String> images, Runnable then) {
        // Without an event, a success event with a fixed unlocked title is used. then is passed as
        // onClose, so it runs whenever the dialog closes.
        if (event == null) {
            event = new OrderStateEvent();
            event.success = true;
            event.dialogTitle = "解锁成功";
        }
        return showOrderResult(context, event, null, then);
    }

    /**
     * Offers the lower price before the buy page closes: the button runs the offer's action
     * (the buy), cancelling runs onCancel. onOrder takes the order's result.
     */
    public static BasePopupView showRetainDialog(AppCompatActivity activity, RetainModel model,
                                                 ResultCallback<OrderStateEvent> onOrder, Runnable onCancel) {
        // Example: oldPrice "19.9" with newPrice "9.9" gives "原价19.9，现价9.9"; with no oldPrice the
        // message is just "9.9".
        String message = model.newPrice;
        if (!TextUtils.isEmpty(model.oldPrice)) {
            message = "原价" + model.oldPrice + "，现价" + model.newPrice;
        }
        // The cancel button shows model.dialog_cancel_text, and confirming posts model.action.
        return confirm(activity, model.title, message, model.button, model.dialog_cancel_text,
                () -> postAction(model.action), onCancel, false, null);
    }

    /** The VIP discount offer; the button opens the VIP buy screen. */
    public static BasePopupView showDiscountDialog(Activity activity, DiscountDialogModel model) {
        // The banner dramas' titles are appended to the message; confirming posts the "select"
        // action.
        return confirm(activity, "开通会员", "免广告畅看全部短剧" + titles(model.banner), "立即开通", null,
                () -> postAction("select"), null, false, null);
    }

    public static BasePopupView showTabBuyDialog(Activity activity, DramaTabBuyInfoModel model, Runnable onClose) {
        return confirm(activity, "开通会员", "免广告畅看全部短剧", "立即开通", null,
                () -> postAction("select"), null, false, onClose);
    }

    public static BasePopupView showTabBuyListDialog(Activity activity, DramaTabBuyInfoModel model, Runnable onClose) {
        return confirm(activity, "开通会员", "免广告畅看全部短剧" + titles(model.items), "立即开通", null,
                () -> postAction("select"), null, false, onClose);
    }

    /**
     * Example: titles A and B give "\n《A》\n《B》". Null items and empty titles are skipped, so an
     * empty or null list adds nothing.
     */
    private static String titles(List<DramaItem> items) {
        StringBuilder sb = new StringBuilder();
        if (items != null) {
            for (DramaItem item : items) {
                if (item != null && !TextUtils.isEmpty(item.title)) {
                    sb.append("\n《").append(item.title).append("》");
                }
            }
        }
        return sb.toString();
    }

    private static void postAction(String action) {
        // A null or empty action posts nothing.
        if (!TextUtils.isEmpty(action)) {
            EventBus.getDefault().post(new ActionEvent(action));
        }
    }

    private static BasePopupView confirm(Context context, CharSequence title, CharSequence message, CharSequence okText,
                                         CharSequence cancelText, Runnable onOk, Runnable onCancel, boolean hideCancel,
                                         Runnable onClose) {
        // No confirm popup closes on an outside touch; the back press is left at XPopup's default.
        XPopup.Builder builder = new XPopup.Builder(context).dismissOnTouchOutside(false);
        // The dismiss callback is attached only when onClose is given.
        if (onClose != null) {
            builder.setPopupCallback(new SimpleCallback() {
                @Override
                public void onDismiss(BasePopupView popupView) {
                    onClose.run();
                }
            });
        }
        // asConfirm takes cancelText before okText. Both lambdas tolerate a null runnable, and
        // hideCancel hides the cancel button.
        return builder.asConfirm(title, message, cancelText, okText, () -> {
            if (onOk != null) {
                onOk.run();
            }
        }, () -> {
            if (onCancel != null) {
                onCancel.run();
            }
        }, hideCancel).show();
    }
}
