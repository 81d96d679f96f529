/*
 * Shared base for the app's screens: it reports lifecycle and touch data through Reporter, runs
 * the login, permission, rate, sign-in and purchase popups, and turns bus events into screen
 * actions. Most flows start from EventBus events (LoginRequestEvent, ActionEvent, GoRateMessage,
 * LoginEvent). Each registered activity receives them and then filters with isTopShowing or the
 * belowTop check, so only one screen acts. Network calls go through Retrofit services built by
 * ApiClient, and most popups appear on EventTracker's top activity. Work that needs an SDK not yet
 * started is parked in pendingDiscountInit or pendingEvent and replayed from onInited, while
 * per-instance popup fields stop repeated requests from stacking duplicates.
 */
package com.obbevel.mygold;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.djx.DJXSdk;
import com.bytedance.sdk.djx.EMBaseSdk;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.DialogSettings;
import com.lxj.xpopup.core.BasePopupView;
import com.obbevel.kdvideo.answer.model.LotteryConfigModel;
import com.obbevel.mygold.ad.DialogAdManager;
import com.obbevel.mygold.ad.RewardAdManager;
import com.obbevel.mygold.buy.BuyActivity;
import com.obbevel.mygold.buy.BuyServiceBackend;
import com.obbevel.mygold.buy.DiscountDialogModel;
import com.obbevel.mygold.buy.DramaTabBuyInfoModel;
import com.obbevel.mygold.chat.AdReportHelper;
import com.obbevel.mygold.chat.ChatNoticeHelper;
import com.obbevel.mygold.chat.RedpackDialog;
import com.obbevel.mygold.chat.WithdrawOkDialog;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.dialog.BaseFullScreenViewBindingDialog;
import com.obbevel.mygold.drama.BaiduDramaController;
import com.obbevel.mygold.drama.DramaHistoryCache;
import com.obbevel.mygold.drama.DramaItem;
import com.obbevel.mygold.login.LoginDialog;
import com.obbevel.mygold.message.GoRateMessage;
import com.obbevel.mygold.message.LoginDialogEvent;
import com.obbevel.mygold.permission.RequestPermissionModel;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.AppServerBackend;
import com.obbevel.mygold.service.UsersServiceBackend;
import com.obbevel.mygold.timer.NewPerson2Dialog;
import com.obbevel.mygold.timer.NewPerson6Dialog;
import dialogs.NotificationDialog;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.ActivityTracker;
import com.obbevel.mygold.utils.ActivityUtils;
import com.obbevel.mygold.utils.ActivityUtils2;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.AppInfoUtils;
import com.obbevel.mygold.utils.EventTracker;
import com.obbevel.mygold.utils.ImageConfig;
import com.obbevel.mygold.utils.Logger;
import com.obbevel.mygold.utils.MarketUtils;
import com.obbevel.mygold.utils.Reporter;
import com.obbevel.mygold.utils.SafeClickListener;
import com.obbevel.mygold.utils.StatusBarUtils;
import com.obbevel.mygold.utils.TimeUtils;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.mygold.view.imageview.view.LoadImageView;
import com.obbevel.spdq.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mmkv.MMKV;
import com.umeng.analytics.MobclickAgent;

import events.ActionEvent;
import events.AdPauseEvent;
import events.AdResumeEvent;
import events.AuthFailedEvent;
import events.ChatNoticeEvent;
import events.DialogDismissedEvent;
import events.InitEvent;
import events.LoginEvent;
import events.LoginRequestEvent;

import app.ads.AdEventReporter;
import app.bindphone.RealNameDialog;
import app.feed.StoryUtil;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import invite.InviteCodeDialog;

import listeners.OnNotificationClickListener;

import logging.ErrorLogger;

import dialogstyle.DialogConfig;

import lottery.LotteryRequester;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import dialogs.BottomMenuDialog;
import dialogs.DialogBuilder;
import dialogs.DialogHelper;
import dialogs.NotificationDialog;
import dialogs.TipDialog;
import dialogs.WaitDialog;

import lottery.LotteryDialog;
import lottery.LotteryResultDialog;

import dialogevents.DialogListener;
import dialogevents.DialogShowHelper;

/**
 * 父Activity类
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Weak references to each BaseActivity whose onCreate has run, removed again in onDestroy. The
     * weak reference lets a finished screen be collected even if its entry is still listed. The
     * list is static, so all screens share it.
     */
    public static ArrayList<WeakReference<Activity>> activityStack = new ArrayList<>();
    /**
     * Wall-clock time (TimeUtils.now) used as the session start in every report call. It is set at
     * construction and reset in each onStart.
     */
    public long startTime = TimeUtils.now();
    /**
     * Simple class name of the launching BaseActivity, read from the "refer" extra in onCreate. It
     * becomes null when the extra is absent.
     */
    public String referrer = "";
    /**
     * Read in onCreate to decide whether to apply status-bar styling. A subclass must set it to
     * false before super.onCreate runs for the change to take effect.
     */
    public boolean needStatusBarSetup = true;
    /**
     * Set to true when the red-package login prompt is closed or its WeChat button is tapped.
     */
    public boolean wechatSilentLogin = false;
    public boolean isMainActivity = false;

    /** Called by the main screen after it has switched to a tab; nothing to do by default. */
    public void onTabSelected(String tabType) {
    }
    /**
     * True from the start of a device or WeChat login until its result arrives. It is cleared by
     * loginWithDevice's callbacks and by the LoginEvent handler.
     */
    public boolean loggingIn = false;

    /**
     * Time of the most recent ACTION_UP seen by any BaseActivity, set in dispatchTouchEvent. It is
     * static, so it is shared across screens.
     */
    public static long lastTouchTime = 0;

    /**
     * One touch sample in normalised units before it is packed into the touch report. x and y are
     * scaled to 0..65535 of the decor view size, size and pressure to 0..255, and timeOffset is in
     * milliseconds since the gesture's ACTION_DOWN.
     */
    public static final class TouchRecord {
        public int timeOffset;
        public float x;
        public float y;
        public float size;
        public float pressure;
    }

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
     * with any other code are ignored here.
     */
    public int permissionRequestCode = 1;
    /**
     * Result target for the single in-flight permission request. A new request overwrites it, so
     * only the latest caller is answered.
     */
    public ActivityResultCallback<Boolean> permissionCallback;
    public final Handler mainHandler = new Handler();
    /**
     * Overlay explaining a permission. showPermissionTips inflates it lazily and adds it to the
     * decor view once, and it is hidden again when the permission result arrives.
     */
    public View permissionView;
    /**
     * Touch samples of the current gesture, appended in dispatchTouchEvent and cleared after each
     * ACTION_UP report.
     */
    public LinkedList<TouchRecord> touchRecodes = new LinkedList<TouchRecord>();
    /**
     * ActionEvent parked by gotoPageWhenTop while the story SDK has not started, then replayed and
     * cleared by onInited.
     */
    public ActionEvent pendingEvent;

    public static long getLastTouchTime() {
        return lastTouchTime;
    }

    /**
     * Static entry so other classes can show the lottery result dialog through this activity's
     * private showRewardDialog.
     */
    public static void showLotteryReward(BaseActivity activity, String need, String type, LotteryConfigModel result) {
        activity.showRewardDialog(need, type, result);
    }

    /**
     * Set when requestDiscountDialog runs before DJXSdk has started. onInited checks it and
     * retries the request.
     */
    public boolean pendingDiscountInit;
    /**
     * Static accessors for the popup fields, used by the Retrofit callbacks below with
     * BaseActivity.this.
     */
    public static BasePopupView getTabBuyPopup(BaseActivity activity) {
        return activity.tabBuyPopup;
    }

    public static BasePopupView getDiscountPopup(BaseActivity activity) {
        return activity.discountPopup;
    }

    public static void setTabBuyPopup(BaseActivity a, BasePopupView p) {
        a.tabBuyPopup = p;
    }

    public static void setNewPersonDialog(BaseActivity a, BaseFullScreenViewBindingDialog p) {
        a.newPersonDialog = p;
    }

    public static void setDiscountPopup(BaseActivity a, BasePopupView p) {
        a.discountPopup = p;
    }

    /**
     * For a successful result, copies need and type onto it, preloads its reward ad when one is
     * named, plays the coin sound and shows LotteryDialog. An unsuccessful result only toasts its
     * message when that is non-empty, and a null result does nothing.
     */
    private void showRewardDialog(String need, String type, LotteryConfigModel result) {
        if (result != null) {
            if (result.success) {
                result.need = need;
                result.type = type;

                if (!Strings.isNullOrEmpty(result.rewardAd)) {
                    RewardAdManager.preloadAd(this, result.rewardAd);
                }

                ChatNoticeHelper.playCoinSound(this);

                LotteryDialog lotteryDialog = new LotteryDialog(this, result);
                lotteryDialog.show(new DialogListener() {
                    @Override
                    public void onShow() {
                        DialogShowHelper.onDialogShow(this);
                    }

                    @Override
                    public void onDismiss() {
                        // On close it posts DialogDismissedEvent, the same event the other reward
                        // and lottery dialogs in this class post.
                        EventBus.getDefault().post(new DialogDismissedEvent());
                    }
                });
            } else if (!Strings.isNullOrEmpty(result.message)) {
                ToastUtils.showToast(this, result.message);
            }
        }
    }

    /**
     * Discount popup last shown from this screen. Its isShow state is checked so a new response
     * does not stack a second popup.
     */
    public BasePopupView discountPopup;
    /**
     * New-user login dialog kept between calls so loginWithWechat can reuse it. Its dismiss
     * listener resets it to null.
     */
    public BaseFullScreenViewBindingDialog newPersonDialog;
    /**
     * Last LoginDialog created by loginWithWechat, replaced on each call.
     */
    public LoginDialog loginDialog;
    /**
     * Tab purchase popup, handled the same way as discountPopup.
     */
    public BasePopupView tabBuyPopup;
    /**
     * SystemClock.elapsedRealtime at the last onResume; onPause uses it to report time on screen.
     */
    public long resumeTime;

    public String permissionRequestKey = "key_request_permission";

    /**
     * Sends one analytics event tagged with this class name, the referrer, startTime and the
     * current time. page and action name the event, and data may be null.
     */
    public void report(String page, String action, Map<String, String> data) {
        Reporter.report(this.getClass().getName(), referrer, startTime, TimeUtils.now(), page, action, data);
    }

    /**
     * Same as report but also passes an explicit duration in milliseconds, as onPause does with
     * the time since resume.
     */
    public void reportWithDuration(String page, String action, long duration, Map<String, String> data) {
        Reporter.reportDuration(this.getClass().getName(), referrer, startTime, TimeUtils.now(), page, action, duration, data);
    }

    /**
     * Each launch from a BaseActivity tags the intent with this screen's simple name under
     * "refer", which the new screen's onCreate reads into referrer. The transition animation is
     * also disabled.
     */
    @Override
    public void startActivity(Intent intent) {
        intent.putExtra("refer", this.getClass().getSimpleName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        super.startActivity(intent);
    }

    /**
     * Fetches the discount offer and shows it on the top activity. It needs DJXSdk started, so an
     * early call only sets pendingDiscountInit for onInited to retry.
     */
    public final void requestDiscountDialog() {
        if (!DJXSdk.isStartSuccess()) {
            pendingDiscountInit = true;
            return;
        }

        pendingDiscountInit = false;

        Call<DiscountDialogModel> call = ApiClient.getInstance().create(BuyServiceBackend.class).requestBuyDialogData();
        call.enqueue(new Callback<DiscountDialogModel>() {
            @Override
            public void onResponse(Call<DiscountDialogModel> call, Response<DiscountDialogModel> response) {

                // A popup is shown only for a successful response whose body has show set. Any
                // other response closes an offer that is already on screen.
                if (response.isSuccessful() && response.body() != null && response.body().show) {
                    // Returns when a discount popup is already visible, so repeated requests never
                    // stack a second one.
                    if (getDiscountPopup(BaseActivity.this) != null && getDiscountPopup(BaseActivity.this).isShow()) {
                        return;
                    }

                    DiscountDialogModel dialogModel = response.body();
                    // Drama items named in the banner are loaded first, and the popup is built
                    // from the loaded list.
                    BaiduDramaController baiduDramaController = new BaiduDramaController();
                    baiduDramaController.loadDramas(dialogModel.getDramaItemFromBanner(), (dramaItemList -> {
                        showDiscount(dialogModel, dramaItemList);
                    }));
                } else {
                    if (getDiscountPopup(BaseActivity.this) != null && getDiscountPopup(BaseActivity.this).isShow()) {
                        getDiscountPopup(BaseActivity.this).dismiss();
                    }
                }
            }

            // A network failure is ignored: no popup and no retry.
            @Override
            public void onFailure(Call<DiscountDialogModel> call, Throwable t) {
            }

            // The loaded list is cast to ArrayList<DramaItem>, so the loader must hand back an
            // ArrayList or the cast throws ClassCastException.
            private void showDiscount(DiscountDialogModel discountDialogModel, List dramaItemList) {
                discountDialogModel.translateModel((ArrayList<DramaItem>) dramaItemList);

                // The popup is shown on EventTracker's top activity, which may not be this one,
                // but the handle is stored on this instance.
                BasePopupView popup = ActivityUtils2.showDiscountDialog(EventTracker.getInstance().getTopActivity(), discountDialogModel);
                setDiscountPopup(BaseActivity.this, popup);
            }
        });
    }

    /**
     * Requests the tab purchase offer for the given source. Style 0 shows nothing, styles 1 and 2
     * show a dialog, and any other style is ignored.
     */
    public void showTabBuyInfo(String from) {
        Call<DramaTabBuyInfoModel> call = ApiClient.getInstance().create(BuyServiceBackend.class).requestTabBuyInfo(from);
        call.enqueue(new Callback<DramaTabBuyInfoModel>() {
            @Override
            public void onResponse(Call<DramaTabBuyInfoModel> call, Response<DramaTabBuyInfoModel> response) {
                if (response.isSuccessful() && response.body() != null && response.body().show) {
                    DramaTabBuyInfoModel infoModel = response.body();

                    if (infoModel.style == 0) {
                        return;
                    } else if (infoModel.style == 1 || infoModel.style == 2) {
                        // Falls back from EventTracker's top activity to Application's current
                        // activity and finally to this activity.
                        Activity cur = EventTracker.getInstance().getTopActivity();
                        if (cur == null) {
                            cur = Application.get().getCurrentActivity();
                            if (cur == null) {
                                cur = BaseActivity.this;
                            }
                        }
                        if (cur != null) {
                            if (getTabBuyPopup(BaseActivity.this) != null && getTabBuyPopup(BaseActivity.this).isShow()) {
                                return;
                            }

                            // A non-empty items list selects the list dialog; otherwise the
                            // single-offer dialog is used.
                            if (infoModel.items != null && infoModel.items.size() > 0) {
                                BasePopupView popup = ActivityUtils2.showTabBuyListDialog(cur, infoModel, null);
                                setTabBuyPopup(BaseActivity.this, popup);
                            } else {
                                BasePopupView popup = ActivityUtils2.showTabBuyDialog(cur, infoModel, null);
                                setTabBuyPopup(BaseActivity.this, popup);
                            }
                        }
                    }
                } else {
                    // A response without show closes any visible tab purchase popup.
                    if (getTabBuyPopup(BaseActivity.this) != null && getTabBuyPopup(BaseActivity.this).isShow()) {
                        getTabBuyPopup(BaseActivity.this).dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Call<DramaTabBuyInfoModel> call, Throwable t) {
            }
        });
    }

    /**
     * Shows a full-screen explanation above the content for the permission about to be requested.
     * The view is inflated once and added to the decor view only while it has no parent, so
     * repeated calls reuse it.
     */
    public final void showPermissionTips(RequestPermissionModel permissionModel) {
        if (permissionView == null) {
            permissionView = LayoutInflater.from(this).inflate(R.layout.permission_tpis, null);
        }

        if (permissionView.getParent() == null) {
            ViewGroup decorView = (ViewGroup) this.getWindow().getDecorView();
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            decorView.addView(permissionView, layoutParams);
        }

        LoadImageView image = permissionView.findViewById(R.id.img_1);
        TextView title = permissionView.findViewById(R.id.tv_1_1);
        TextView desc = permissionView.findViewById(R.id.tv_1_2);
        image.setImage(permissionModel.imageResourceId);
        // Title and description are parsed as HTML, so font tags in the model strings are
        // rendered.
        title.setText(Html.fromHtml(permissionModel.permissionTipsTitle));
        desc.setText(Html.fromHtml(permissionModel.permissionTipsDesc));

        permissionView.setVisibility(View.VISIBLE);
    }

    /**
     * Hook that returns true by default.
     */
    public boolean requestPermissionThenInit() {
        return true;
    }

    /**
     * Asks for one runtime permission and reports through cb whether it was granted. Below API 23,
     * or when it is already granted, cb gets true at once with no prompt. A null model or empty
     * permission name returns without calling cb.
     */
    public void requestOnePermission(RequestPermissionModel permissionModel, ActivityResultCallback<Boolean> cb) {
        if (permissionModel == null || TextUtils.isEmpty(permissionModel.permissionName)) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(permissionModel.permissionName) == PackageManager.PERMISSION_GRANTED) {
            if (cb != null) {
                cb.onActivityResult(true);
            }
        } else {
            // The tips overlay stays visible while the system prompt is up and is hidden in
            // onRequestPermissionsResult.
            showPermissionTips(permissionModel);

            if (permissionCallback != null) {
                permissionCallback = null;
            }

            // The wrapper checks cb for null, so onRequestPermissionsResult can call
            // permissionCallback without knowing whether a caller passed one.
            ActivityResultCallback<Boolean> callback = new ActivityResultCallback<Boolean>() {
                @Override
                public void onActivityResult(Boolean result) {
                    if (cb != null) {
                        cb.onActivityResult(result);
                    }
                }
            };

            // Replaces any earlier pending callback, so when two requests overlap only the latest
            // caller is answered.
            permissionCallback = callback;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{permissionModel.permissionName}, permissionRequestCode);
            }
        }
    }

    /**
     * Builds the explanation title, text and icon for a known permission and returns null for any
     * other name. permissionName must be non-null, because a string switch on null throws
     * NullPointerException.
     */
    public RequestPermissionModel getRequestPermissionModel(String permissionName) {
        switch (permissionName) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                return new RequestPermissionModel(Manifest.permission.ACCESS_FINE_LOCATION, "位置权限使用说明", "", R.mipmap.icon_permission_location);

            case Manifest.permission.READ_PHONE_STATE:
                return new RequestPermissionModel(Manifest.permission.READ_PHONE_STATE, "权限使用说明", "为了能够获得设备信息，以便保障你帐号的资金安全，以及记录您的任务完成状态，我们需要向系统申请<font color='red'>读取手机状态</font>权限",
                        R.mipmap.icon_permission_phone);

            case Manifest.permission.WRITE_CALENDAR:
                return new RequestPermissionModel(Manifest.permission.WRITE_CALENDAR, "日历权限使用说明", "提醒获得更多金币", R.mipmap.icon_permission_calendar);

            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return new RequestPermissionModel(Manifest.permission.WRITE_EXTERNAL_STORAGE, "权限使用说明", "为了能够正常保存图片、视频以及缓存数据到手机上，我们需要向系统申请<font color='red'>写入外部存储卡</font>权限",
                        R.mipmap.icon_permission_file);

            case Manifest.permission.CAMERA:
                return new RequestPermissionModel(Manifest.permission.CAMERA, "相机权限使用说明", "用于拍照、录制视频，用户更换头像等场景", R.mipmap.icon_permission_phone);
        }

        return null;
    }

    /**
     * Only results for permissionRequestCode are handled: the overlay is hidden and the first
     * grant result is passed on. An empty grantResults array, which Android gives when the request
     * is interrupted, hides the overlay without a callback.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            if (permissionView != null) {
                permissionView.setVisibility(View.GONE);
            }
            if (grantResults != null && grantResults.length > 0 && permissionCallback != null) {
                permissionCallback.onActivityResult(grantResults[0] == PackageManager.PERMISSION_GRANTED);
            }
        }
    }

    /**
     * As a sticky handler it also receives a login request posted before this screen registered.
     * The sticky copy is removed first, so only screens registered now get it. Each keeps it only
     * if it is the top screen or, with belowTop, the entry just before the last one in
     * EventTracker's list.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void requireLogin(LoginRequestEvent event) {
        EventBus.getDefault().removeStickyEvent(event);

        if (event.belowTop) {
            List<Activity> list = EventTracker.getInstance().getActivities();
            int size = list.size();
            // Example: with activities [A, B, C] only B passes when belowTop is set, and with
            // fewer than two activities none does.
            if (size < 2 || list.get(size - 2) != this) {
                return;
            }
        } else if (!isTopShowing()) {
            return;
        }

        // Silent requests skip the dialog and go straight to WeChat authorisation. Otherwise an
        // empty title or button falls back to the server config values.
        if (event.silent) {
            loginWithWechatSilent(event.from);
        } else {
            AppServerBackend.Config c = AppServer.getConfig(this);
            loginWithWechat(Strings.isNullOrEmpty(event.title) ? c.loginTitle : event.title, Strings.isNullOrEmpty(event.button) ? c.loginButton : event.button, event.style, event.from);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAuthFailedEvent(AuthFailedEvent event) {
    }

    /**
     * Logs in with the device identity. Success needs a non-empty token, which is stored with the
     * uid before a sticky LoginEvent is posted for onMessageEvent(LoginEvent) to finish the flow.
     */
    public void loginWithDevice() {
        loggingIn = true;

        Call<UsersServiceBackend.LoginResponse> call = ApiClient.getInstance().create(UsersServiceBackend.class).loginWithDevice();
        call.enqueue(new Callback<UsersServiceBackend.LoginResponse>() {
            @Override
            public void onResponse(Call<UsersServiceBackend.LoginResponse> call, Response<UsersServiceBackend.LoginResponse> response) {
                if (response.isSuccessful() && response.body() != null && !Strings.isNullOrEmpty(response.body().token)) {
                    String uid = response.body().uid;
                    AppServer.setToken(response.body().token);
                    AppServer.setUid(uid);
                    MobclickAgent.onProfileSignIn(response.body().uid);
                    // Posted sticky so a screen that registers after the response still receives
                    // it; the LoginEvent handler removes it.
                    EventBus.getDefault().postSticky(new LoginEvent(true, response.body()));
                    loggingIn = false;
                    ToastUtils.showToast(BaseActivity.this, "");
                    ErrorLogger.log("login ok");
                } else {
                    ToastUtils.showToast(BaseActivity.this, "");
                    loggingIn = false;
                    ErrorLogger.error("login failed 1,%s", response.message());
                }
            }

            // A network failure clears loggingIn but posts no LoginEvent, so no result dialog
            // appears.
            @Override
            public void onFailure(Call<UsersServiceBackend.LoginResponse> call, Throwable t) {
                loggingIn = false;
                ErrorLogger.exception(t, "login failed 2");
            }
        });
    }

    /**
     * Uses an empty style and source, so the configured login style is applied.
     */
    public void loginWithWechat() {
        this.loginWithWechat("", "");
    }

    public void loginWithWechatSilent() {
        this.loginWithWechatSilent("");
    }

    /**
     * Starts WeChat OAuth directly with no dialog. When from is non-empty it is sent as the
     * request state, which WeChat returns with the authorisation response.
     */
    public void loginWithWechatSilent(String from) {
        ToastUtils.showToast(this, "正在登录，请稍候...");

        report("loginWechat", "starting", null);
        loggingIn = true;
        Application.get().disableSplashAd();

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";

        if (!TextUtils.isEmpty(from)) {
            req.state = from;
        }

        IWXAPI api = WXAPIFactory.createWXAPI(this, "", true);
        // sendReq returns false when WeChat cannot be opened. That case is reported as noinstall
        // and the user is told to install it.
        boolean ok = api.sendReq(req);
        if (!ok) {
            report("loginWechat", "noinstall", null);
            ToastUtils.showToast(this, "无法打开微信，请先安装微信");
        } else {
            report("loginWechat", "sendReq", null);
        }
    }

    /**
     * Uses the configured title and button text with the given style and source.
     */
    public void loginWithWechat(String style, String from) {
        AppServerBackend.Config c = AppServer.getConfig(this);
        this.loginWithWechat(c.loginTitle, c.loginButton, style, from);
    }

    /**
     * Shows a login prompt on the top activity and returns without showing anything when there is
     * none. Style "0" opens the new-user dialog; an empty style takes config loginStyle and so
     * opens it when that is 0. Any other value opens LoginDialog, and every confirm choice leads
     * to loginWithWechatSilent(from).
     */
    public void loginWithWechat(String title, String btn, String style, String from) {
        AppServerBackend.Config c = AppServer.getConfig(this);
        if (TextUtils.isEmpty(style)) {
            style = "" + c.loginStyle;
        }

        Activity cur = EventTracker.getInstance().getTopActivity();
        if (cur == null) {
            return;
        }
        if (TextUtils.equals(style, "0")) {
            // The new-user dialog is created once and reused until its dismiss listener clears the
            // field. Its title, button and callbacks are reapplied on each call.
            if (newPersonDialog == null) {
                if (TextUtils.equals("", "com.obbevel.miaokan")) {
                    newPersonDialog = new NewPerson6Dialog(cur, from);
                } else {
                    newPersonDialog = new NewPerson2Dialog(cur, from);
                }
            }

            if (newPersonDialog != null) {
                // Only the concrete dialog types expose setButton, setTitle and setCallbacks,
                // hence the instanceof checks. Each dialog's second callback posts
                // LoginDialogEvent(true).
                if (newPersonDialog instanceof NewPerson2Dialog) {
                    ((NewPerson2Dialog)newPersonDialog).setButton(btn);
                    ((NewPerson2Dialog)newPersonDialog).setTitle(title);
                    ((NewPerson2Dialog)newPersonDialog).setCallbacks((selected, choice) -> onNewPerson2Choice(from, selected, choice), new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new LoginDialogEvent(true));
                        }
                    });
                }
                if (newPersonDialog instanceof NewPerson6Dialog) {
                    ((NewPerson6Dialog)newPersonDialog).setButton(btn);
                    ((NewPerson6Dialog)newPersonDialog).setTitle(title);
                    ((NewPerson6Dialog)newPersonDialog).setCallbacks((selected, choice) -> onNewPerson6Choice(from, selected, choice), new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new LoginDialogEvent(true));
                        }
                    });
                }

                // Dismissal clears newPersonDialog so the next call builds a fresh dialog.
                newPersonDialog.setDialogListener(new DialogListener() {
                    @Override
                    public void onShow() {
                        ActivityUtils2.onDialogShow(cur, "newLoginDialog");
                    }

                    @Override
                    public void onDismiss() {
                        setNewPersonDialog(BaseActivity.this, null);
                        ActivityUtils2.onDialogDismiss(cur, "newLoginDialog");
                    }
                });

                newPersonDialog.showPopup();
            }
        } else {
            // A fresh LoginDialog is built on each call. Back press and outside taps are disabled
            // below, so it closes only through its own buttons.
            loginDialog = new LoginDialog(cur);
            loginDialog.setLoginListener((selected, choice) -> onLoginDialogChoice(from, selected, choice), new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new LoginDialogEvent(true));
                }
            });

            XPopup.Builder builder = new XPopup.Builder(cur)
                    .hasShadowBg(true).dismissOnBackPressed(false).dismissOnTouchOutside(false).popupAnimation(PopupAnimation.NoAnimation);
            builder.asCustom(loginDialog).show();
        }
    }

    /**
     * All three choice handlers ignore the selected button and index and start the silent WeChat
     * login with the original source.
     */
    private void onNewPerson2Choice(String from, String btn, int choice) {
        loginWithWechatSilent(from);
    }

    private void onNewPerson6Choice(String from, String btn, int choice) {
        loginWithWechatSilent(from);
    }

    private void onLoginDialogChoice(String from, String btn, int choice) {
        loginWithWechatSilent(from);
    }

    /**
     * Shows the red-package prompt for users who are not logged in. The WeChat button starts
     * silent login and the close button only dismisses, and both set wechatSilentLogin.
     */
    public void showRedPackageLogin() {
        DialogBuilder.show(this, R.layout.dialog_red_bonus_unlogin_new, new DialogBuilder.ShareDialogListener() {
            @Override
            public void onBind(DialogBuilder dialog, View v) {
                String cashUserMessage = "";

                if (AppInfoUtils.isFlavorAlpha()) {
                } else if (AppInfoUtils.isFlavorBeta()) {
                } else if (AppInfoUtils.isFlavorGamma()) {
                } else if (AppInfoUtils.isFlavorDelta()) {
                } else if (AppInfoUtils.isFlavorEpsilon()) {
                } else if (AppInfoUtils.isFlavorZeta()) {
                } else if (AppInfoUtils.isFlavorEta()) {
                }

                TextView text = v.findViewById(R.id.text01);
                if (Strings.isNullOrEmpty(cashUserMessage)) {
                    text.setText("恭喜获得微信用户专属");
                } else {
                    text.setText("" + cashUserMessage + "");
                }

                v.findViewById(R.id.textWechat).setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        dialog.dismiss();
                        wechatSilentLogin = true;
                        loginWithWechatSilent();
                    }
                });

                v.findViewById(R.id.imgClose).setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        dialog.dismiss();
                        wechatSilentLogin = true;
                    }
                });
            }
        });
    }

    /**
     * Reports creation, records the referrer and adds the screen to activityStack. It then applies
     * status-bar styling when the image config enables preview and needStatusBarSetup is still
     * true.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        report("onCreate", "", null);

        // getStringExtra returns null for a missing extra, so referrer may be null after this;
        // exceptions while reading the intent are swallowed.
        try {
            this.referrer = getIntent().getStringExtra("refer");
        } catch (Exception e) {
        }

        activityStack.add(new WeakReference<Activity>(this));

        ImageConfig config = new ImageConfig.Builder().build();

        if (config.previewEnabled) {
            if (needStatusBarSetup) {
                StatusBarUtils.setTranslucentStatusBar(this);
                StatusBarUtils.setStatusBarDarkMode(this, config.cameraEnabled);
                // With compressEnabled the window fits system windows and the bar colour is set;
                // otherwise cropEnabled adds a status bar view. Both paths pass config.maxCount to
                // the helper.
                if (config.compressEnabled) {
                    StatusBarUtils.setFitsSystemWindows(this, true);
                    StatusBarUtils.setStatusBarColor2(this, config.maxCount);
                } else if (config.cropEnabled) {
                    StatusBarUtils.addStatusBarViewToActivity(this, config.maxCount);
                }

                // Below API 23 the translucent-status window flag is also set directly.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
            }
        }
    }

    /**
     * Detaches from ActivityTracker and removes this screen's entry from activityStack before
     * framework teardown. The onDestroy report is sent last.
     */
    @Override
    public void onDestroy() {
        ActivityTracker.detach(this);

        for (WeakReference<Activity> activity : activityStack) {
            if (activity.get() == this) {
                // Breaking right after remove avoids a ConcurrentModificationException from the
                // for-each iterator.
                activityStack.remove(activity);
                break;
            }
        }

        super.onDestroy();
        report("onDestroy", "", null);
    }

    /**
     * Gson JSON of each input device, keyed by device name and shared by all screens. A name
     * already present is not serialised or sent again.
     */
    public static Map<String, String> deviceJsonCache = new LinkedHashMap<>();

    /**
     * Records every touch sample and sends the collected gesture on ACTION_UP. Afterwards, down,
     * move and up events whose device id is 0 are consumed instead of reaching the views.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Decor view size used to normalise coordinates, so samples from screens of different
        // sizes share one 0..65535 scale.
        float width = (float) getWindow().getDecorView().getWidth();
        float height = (float) getWindow().getDecorView().getHeight();

        // Historical samples batched into this event are recorded first, oldest to newest, so the
        // list stays in time order.
        for (int i = 0; i < ev.getHistorySize(); i++) {
            TouchRecord record = new TouchRecord();
            // Example: a sample 120 ms after ACTION_DOWN gets timeOffset 120.
            record.timeOffset = (int) (ev.getHistoricalEventTime(i) - ev.getDownTime());
            record.size = ev.getHistoricalSize(i) * 255;
            // Example: x = 540 on a 1080-wide view gives 540 / 1080 * 65535 = 32767.5.
            record.x = ev.getHistoricalX(i) / width * 65535;
            record.y = ev.getHistoricalY(i) / height * 65535;
            record.pressure = ev.getHistoricalPressure(i) * 255;

            touchRecodes.addLast(record);
            // The 200-sample cap is applied only while historical samples are added; the current
            // sample below is appended without the check.
            if (touchRecodes.size() > 200) {
                touchRecodes.removeFirst();
            }
        }

        TouchRecord record = new TouchRecord();
        record.timeOffset = (int) (ev.getEventTime() - ev.getDownTime());
        record.size = ev.getSize() * 255;
        record.x = ev.getX() / width * 65535;
        record.y = ev.getY() / height * 65535;
        record.pressure = ev.getPressure() * 255;

        // Devices that report zero pressure fall back to the scaled touch size.
        if (record.pressure == 0) {
            record.pressure = record.size;
        }

        touchRecodes.addLast(record);

        // On ACTION_UP the whole gesture is encoded as one version byte (8) followed by 8 bytes
        // per sample. Each sample is a 16-bit timeOffset, x and y, then 8-bit size and pressure,
        // all big-endian.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            lastTouchTime = TimeUtils.now();
            ByteArrayDataOutput stream = ByteStreams.newDataOutput();

            int version = 8;
            stream.writeByte(version);

            for (TouchRecord r : touchRecodes) {
                // writeShort keeps only the low 16 bits, so offsets beyond 65535 ms wrap around.
                stream.writeShort(r.timeOffset);
                // The short cast keeps the low 16 bits. For example, 40000 becomes -25536, yet the
                // two bytes written equal those of unsigned 40000.
                stream.writeShort((short) r.x);
                stream.writeShort((short) r.y);
                stream.writeByte((byte) r.size);
                stream.writeByte((byte) r.pressure);
            }

            byte[] data = stream.toByteArray();
            // Base64 without line breaks or padding keeps the string compact for the report map.
            String dataString = Base64.encodeToString(data, Base64.NO_WRAP|Base64.NO_PADDING);

            // Cleared right after encoding so the next gesture starts empty.
            touchRecodes.clear();

            // Sent with the gesture to show whether any accessibility service is enabled; it stays
            // false when the manager is unavailable.
            boolean acsEnabled = false;
            AccessibilityManager accessibilityManager = (AccessibilityManager) getSystemService(ACCESSIBILITY_SERVICE);
            if (accessibilityManager != null) {
                acsEnabled = accessibilityManager.isEnabled();
            }

            String deviceString = "";
            InputDevice inputDevice = ev.getDevice();
            //同一个 inputDevice 只上传一次，减少数据量。
            if (inputDevice != null && Build.VERSION.SDK_INT <= 33) {
                // Serialised only up to API 33. Later versions and repeat devices send an empty
                // device string.
                if (deviceJsonCache.get(inputDevice.getName()) == null) {
                    deviceString = new Gson().toJson(inputDevice);
                    deviceJsonCache.put(inputDevice.getName(), deviceString);
                }
            }

            // ImmutableMap.of rejects null values; deviceString defaults to empty so it is never
            // null.
            Map<String, String> eventData = ImmutableMap.of("data", dataString, "deviceId", Integer.toString(ev.getDeviceId()), "acsEnabled", Boolean.toString(acsEnabled), "device", deviceString);

            report("touch", "", eventData);
        }

        //deviceId 为 0 的按下、移动、抬起事件直接丢弃
        if ((ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE)
                && ev.getDeviceId() == 0) {
            // The event was already recorded above, and reported for ACTION_UP. Returning true
            // marks it handled, so no view receives it.
            ErrorLogger.debug("DropAcsEvent: " + ev.toString());
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Reports stop and flushes buffered reports before the screen leaves the foreground.
     */
    @Override
    public void onStop() {
        report("stop", "", null);
        Reporter.flush();
        super.onStop();
    }

    /**
     * startTime is reset on each start, so report times count from the latest visit. attach here
     * pairs with detach in onDestroy.
     */
    @Override
    public void onStart() {
        super.onStart();
        startTime = TimeUtils.now();
        report("start", "", null);

        ActivityTracker.attach(this);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        report("restart", "", null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // elapsedRealtime is monotonic, so the pause duration ignores clock changes. Example:
        // resume at 10000 and pause at 13500 reports 3500 ms.
        resumeTime = SystemClock.elapsedRealtime();
        report("resume", "", null);
    }

    @Override
    public void onPause() {
        super.onPause();
        reportWithDuration("pause", "", SystemClock.elapsedRealtime() - resumeTime, null);
    }

    /**
     * Replays work that waited for SDK start: a deferred discount request and a parked
     * ActionEvent, which is cleared after replay.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInited(InitEvent event) {
        if (pendingDiscountInit) {
            requestDiscountDialog();
        }

        if (pendingEvent != null) {
            gotoPageWhenTop(pendingEvent);
            pendingEvent = null;
        }
    }

    private void clearRateDialog() {
        rateDialog = null;
    }

    public static boolean keepRateDialogOpen(BaseDialog dialog, View v) {
        return false;
    }

    /**
     * Index 0 is the positive option: it sets the shown counter to 3, which stops further prompts,
     * and opens the market review page. Index 1 and any other index are only reported.
     */
    private void onRateOptionSelected(String s, int p) {
        if (p == 0) {
            report("showRateDialog", "good", null);
            MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putInt("showRateDialog", 3).commit();
            report("goRate", "good", null);
            MarketUtils.goToMarketComment(this);
        } else if (p == 1) {
            report("showRateDialog", "", null);
        } else {
            report("showRateDialog", "pass", null);
        }
    }

    public BottomMenuDialog rateDialog;

    /**
     * Shows the rate prompt on the top screen, counting shows across runs in multi-process MMKV
     * under showRateDialog. The sticky event is removed only after the top and open-dialog checks
     * pass, so it waits for a top screen with no rate dialog open.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GoRateMessage event) {
        if (!isTopShowing()) {
            return;
        }

        if (rateDialog != null && rateDialog.isShow) {
            Logger.debug("", "onMessageEvent: 评价弹窗正在显示");
            return;
        }

        EventBus.getDefault().removeStickyEvent(event);

        int showRateDialog = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getInt("showRateDialog", 0);
        if (showRateDialog >= 3) { // max show 3 times
            return;
        }
        report("showRateDialog", "show", null);
        // Example: a stored count of 1 becomes 2 after this show. The third show stores 3, and
        // later events return at the check above.
        showRateDialog = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putInt("showRateDialog", showRateDialog + 1).commit() ? showRateDialog + 1 : 0;

        // The three option texts come from the event, in the order of onRateOptionSelected's
        // indexes 0..2.
        List<String> menus = new ArrayList<>();
        menus.add(event.option0);
        menus.add(event.option1);
        menus.add(event.option2);

        // clearRateDialog resets the field on dismiss, so the isShow check above finds no open
        // dialog.
        rateDialog = BottomMenuDialog.show(this, menus, this::onRateOptionSelected).setOnCancelButtonClickListener(BaseActivity::keepRateDialogOpen).setTitle(event.title).setOnDismissListener(this::clearRateDialog);
    }

    /**
     * Runs a named action on the right screen with the same top or belowTop filter as
     * requireLogin. Here the sticky copy is removed only after a screen accepts it, so a later top
     * screen can still receive it. Each action reads its arguments from param0 and param1.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void gotoPageWhenTop(ActionEvent event) {
        if (event.belowTop) {
            List<Activity> list = EventTracker.getInstance().getActivities();
            int size = list.size();
            if (size < 2 || list.get(size - 2) != this) {
                return;
            }
        } else {
            if (!isTopShowing()) {
                return;
            }
        }

        EventBus.getDefault().removeStickyEvent(event);

        // Every accepted action is reported with both params turned into strings, so a null param
        // shows as "null".
        this.report(event.getAction(), "gotoPageWhenTop", ImmutableMap.of("param0", "" + event.getParam0(), "param1", "" + event.getParam1()));

        if ("input_invite_code".equals(event.getAction())) {
            InviteCodeDialog dialog = new InviteCodeDialog(this, "");
        } else if ("login".equals(event.getAction())) {
            // A null param0 uses the configured login style; otherwise param0 is passed as the
            // style.
            if (event.getParam0() == null) {
                this.loginWithWechat();
            } else {
                this.loginWithWechat((String) event.getParam0(), "");
            }
        } else if ("intstAd".equals(event.getAction())) {
            // Interstitial ad: param1 and param0 are passed to DialogAdManager.showAd in that
            // order, and showing the ad posts AdPauseEvent.
            DialogAdManager.showAd(this, (String) event.getParam1(), (String) event.getParam0(), new DialogAdManager.AdCallback() {
                @Override
                public void onMessage(String message) {
                    AdEventReporter.logAdEvent(this, message);
                }

                @Override
                public void onShow(String adType) {
                    EventBus.getDefault().post(new AdPauseEvent());
                }

                @Override
                public void onClose() {
                }

                @Override
                public void onLoad(boolean b) {
                }
            });
        } else if ("getreward".equals(event.getAction())) {
            this.claimReward((String) event.getParam0(), "");
        } else if ("TurntableDialog".equals(event.getAction())) {
            // Turntable: param0 is the type and param1 the requirement. A non-null result is shown
            // in LotteryResultDialog, and errors are ignored.
            String type = (String) event.getParam0();
            String need = (String) event.getParam1();

            LotteryRequester.request(this, need, type, new LotteryRequester.LotteryCallback<LotteryConfigModel>() {
                @Override
                public void onResponse(LotteryConfigModel result) {
                    if (result != null) {
                        result.need = need;
                        LotteryResultDialog resultDialog = new LotteryResultDialog(BaseActivity.this, result);
                        resultDialog.show(new DialogListener() {
                            @Override
                            public void onShow() {
                                DialogShowHelper.onDialogShow(this);
                            }

                            @Override
                            public void onDismiss() {
                                EventBus.getDefault().post(new DialogDismissedEvent());
                            }
                        });
                    }
                }

                @Override
                public void onError(Throwable t) {

                }
            });
        } else if ("JiugonggeDialog".equals(event.getAction()) || "luck_draw".equals(event.getAction())) {
            // The grid lottery and luck draw share LotteryResponseHandler instead of an inline
            // callback.
            String type = (String) event.getParam0();
            String need = (String) event.getParam1();

            LotteryRequester.request(this, need, type, new LotteryResponseHandler(this, need, type));
        } else if ("selectSign".equals(event.getAction())) {
            // Once the selection dialog has stored a sign type under signV3, the selection step is
            // skipped and that type's dialog opens directly.
            MMKV shared = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null);
            String signV3Type = shared.getString("signV3", null);
            if (!Strings.isNullOrEmpty(signV3Type)) {
                showSignV3Dialog(signV3Type);
            } else {
                showSignSelectDialog();
            }
        } else if ("signv3".equals(event.getAction())) {
            this.showSignV3Dialog((String) event.getParam0());
        } else if ("idcard".equals(event.getAction())) {
            this.showIdCardVerify(null);
        } else if ("select".equals(event.getAction())) {
            Intent intent = new Intent(this, BuyActivity.class);
            startActivity(intent);
        } else if ("vipGuide".equals(event.getAction())) {
            requestDiscountDialog();
        } else if ("vipGuide2".equals(event.getAction())) {
            showTabBuyInfo("vipGuide2");
        } else if ("confirm".equals(event.getAction())) {
            // param0 must be JSON of ConfirmDialogConfig, and its title, text and button labels
            // are parsed as HTML. OK reposts the configured action as a new ActionEvent, so one
            // dialog can chain into another action.
            ChatsServiceBackend.ConfirmDialogConfig config = new Gson().fromJson((String) event.getParam0(), ChatsServiceBackend.ConfirmDialogConfig.class);
            DialogHelper.showConfirm(this, Html.fromHtml(config.title), Html.fromHtml(config.desc), Html.fromHtml(config.button), Html.fromHtml(config.cancel))
                    .setOnOkButtonClickListener((dialog, v) -> this.onConfirmDialogOk(event, config, dialog, v))
                    .setOnCancelButtonClickListener((dialog, v) -> this.onConfirmDialogCancel(event, dialog, v))
                    .setMessageTextInfo(new DialogConfig().setBold(false).setGravity(Gravity.CENTER))
                    .setCancelButtonTextInfo(new DialogConfig().setBold(false).setFontColor(Color.rgb(0x80, 0x80, 0x80)))
                    .setOkButtonTextInfo(new DialogConfig().setBold(false).setFontColor(getResources().getColor(R.color.main_color)));
        } else if ("withdrawDlg".equals(event.getAction())) {
            WithdrawOkDialog.showWithdrawOkView(EventTracker.getInstance().getTopActivity(), "" + event.getParam0(), new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new DialogDismissedEvent());
                }
            });
        } else if ("redpacket".equals(event.getAction())) {
            RedpackDialog.fetchRedpacket(EventTracker.getInstance().getTopActivity(), (String) event.getParam0(), new RedpackDialog.RedpackCallback() {
                @Override
                public void onRedpacketState(int i, String s) {

                }

                @Override
                public void onClose() {
                    EventBus.getDefault().post(new AdResumeEvent());
                    AdReportHelper.onRedpackClosed(EventTracker.getInstance().getTopActivity());
                }

                @Override
                public void onAdShow() {

                }
            }, null);
        } else if (TextUtils.equals("openStory", event.getAction())) {
            // Stories need EMBaseSdk started; until then the event is parked in pendingEvent for
            // onInited.
            if (EMBaseSdk.isStartSuccess()) {
                StoryUtil.openStoryById(this, (String) event.getParam0(), StoryUtil.actionTab);
            } else {
                pendingEvent = event;
            }
        } else if ("playDrama".equals(event.getAction())) {
            // param0 is DramaItem JSON, and a position of 0 or below starts at position 1. Items
            // with src "tt" wait for EMBaseSdk like openStory, and malformed JSON is ignored.
            if (event.getParam0() != null && event.getParam0() instanceof String) {
                String dramaJson = (String) event.getParam0();
                if (!TextUtils.isEmpty(dramaJson)) {
                    try {
                        DramaItem dramaItem = new Gson().fromJson(dramaJson, DramaItem.class);
                        if (dramaItem != null) {
                            int startPos = dramaItem.pos;
                            if (startPos <= 0) {
                                startPos = 1;
                                dramaItem.pos = 1;
                            }
                            if (TextUtils.equals(dramaItem.src, "tt") && !EMBaseSdk.isStartSuccess()) {
                                pendingEvent = event;
                                return;
                            }
                            DramaHistoryCache.openDramaPlayer(this, dramaItem, startPos, null);
                        }
                    } catch (JsonSyntaxException ignored) {
                    }
                }
            }
        } else if (TextUtils.equals("openStory", event.getAction())) {
            StoryUtil.openStoryById(this, (String) event.getParam0(), StoryUtil.actionTab);
        }
    }

    /**
     * Reports the confirmation and posts the configured follow-up action when one is set; returns
     * false.
     */
    private boolean onConfirmDialogOk(ActionEvent event, ChatsServiceBackend.ConfirmDialogConfig config, BaseDialog dialogModel, View v) {
        this.report("", "confirm", ImmutableMap.of("data", "" + event.getParam0()));

        if (!Strings.isNullOrEmpty(config.action)) {
            EventBus.getDefault().post(new ActionEvent(config.action, config.param0, config.param1));
        }

        return false;
    }

    private boolean onConfirmDialogCancel(ActionEvent event, BaseDialog dialogModel, View v) {
        this.report("OnCancel", "confirm", ImmutableMap.of("data", "" + event.getParam0()));
        return false;
    }

    /**
     * These helpers act only on an added fragment while the manager and activity are alive.
     * commitAllowingStateLoss lets them run after state is saved, at the cost of the change being
     * lost if the activity is recreated.
     */
    public void showFragment(Fragment fragment) {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        if (fragment != null && fragment.isAdded() && fragmentManager != null && !fragmentManager.isDestroyed() && ActivityUtils.isAlive(this)) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.show(fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    public void hideFragment(Fragment fragment) {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        if (fragment != null && fragment.isAdded() && fragmentManager != null && !fragmentManager.isDestroyed() && ActivityUtils.isAlive(this)) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.hide(fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    public void removeFragment(Fragment fragment) {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        if (fragment != null && fragment.isAdded() && fragmentManager != null && !fragmentManager.isDestroyed() && ActivityUtils.isAlive(this)) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
            // Executing pending transactions at once makes isAdded false before this method
            // returns.
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * Adds the fragment with its simple class name as tag when it is not yet added, otherwise
     * shows it. The add executes at once, so a second call in a row takes the show path.
     */
    public void addOrShowFragment(Fragment fragment, int containerId) {
        if (fragment != null) {
            FragmentManager fragmentManager = this.getSupportFragmentManager();
            if (!fragment.isAdded() && !fragmentManager.isDestroyed()) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(containerId, fragment, fragment.getClass().getSimpleName());
                transaction.commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            } else {
                this.showFragment(fragment);
            }
        }
    }

    /**
     * Claims a reward of the given type and shows the result on the top activity. A non-zero error
     * shows the server message when there is one and nothing else.
     */
    public void claimReward(String type, String from) {
        Call<ChatsServiceBackend.GetRewardRes> call = ApiClient.getInstance().create(ChatsServiceBackend.class).getReward(type, from);
        call.enqueue(new ActivityCallback<ChatsServiceBackend.GetRewardRes>(this) {
            @Override
            public void handleResponse(Call<ChatsServiceBackend.GetRewardRes> call, Response<ChatsServiceBackend.GetRewardRes> response) {
                if (response.isSuccessful() && response.body() != null) {
                    ChatsServiceBackend.GetRewardRes res = response.body();
                    Activity cur = EventTracker.getInstance().getTopActivity();
                    if (cur == null) {
                        return;
                    }
                    // error is the server status: zero means the reward result is shown, and any
                    // other value stops here.
                    if (res.error != 0) {
                        if (!Strings.isNullOrEmpty(res.message)) {
                            ActivityUtils2.showMessageDialog(cur, "", response.body().message, "");
                        }
                        return;
                    }
                    ActivityUtils2.showRewardResult(cur, res);
                } else {
                    ToastUtils.showToast(BaseActivity.this, "");
                }
            }

            @Override
            public void handleFailure(Call<ChatsServiceBackend.GetRewardRes> call, Throwable t) {
                ToastUtils.showToast(BaseActivity.this, "");
            }
        });
    }

    /**
     * True only when EventTracker reports this instance as the top activity; the bus handlers use
     * it so only one screen reacts.
     */
    public boolean isTopShowing() {
        return EventTracker.getInstance().getTopActivity() == this;
    }

    /**
     * Loads the sign reward options and lets the user pick one. A loading dialog stays up until
     * either callback dismisses it.
     */
    public final void showSignSelectDialog() {
        this.report("show", "selectSign", null);

        TipDialog loadingDialog = WaitDialog.show(this, "");

        Call<ChatsServiceBackend.GetSelectSignInfoRes> call = ApiClient.getInstance().create(ChatsServiceBackend.class).getSelectSignInfo();
        call.enqueue(new ActivityCallback<ChatsServiceBackend.GetSelectSignInfoRes>(this) {
            @Override
            public void handleResponse(Call<ChatsServiceBackend.GetSelectSignInfoRes> call, Response<ChatsServiceBackend.GetSelectSignInfoRes> response) {
                loadingDialog.dismiss();

                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().error == 0) {
                        DialogBuilder dialogBuilder = DialogBuilder.build(BaseActivity.this, R.layout.sign_withdraw_select_dlg, new DialogBuilder.ShareDialogListener() {
                            @Override
                            public void onBind(DialogBuilder dialog, View v) {
                                TextView amount = v.findViewById(R.id.amount);
                                amount.setText(Strings.nullToEmpty(response.body().amount));

                                TextView name = v.findViewById(R.id.name);
                                name.setText(Strings.nullToEmpty(response.body().name));

                                RecyclerView recyclerView = v.findViewById(R.id.recyclerView);
                                recyclerView.setLayoutManager(new LinearLayoutManager(v.getContext()));
                                SelectSigndapter adapter = new SelectSigndapter(R.layout.sign_withdraw_select_item);
                                recyclerView.setAdapter(adapter);
                                adapter.setNewInstance(response.body().items);

                                adapter.setOnItemClickListener(new OnItemClickListener() {
                                    @Override
                                    public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int i) {
                                        // Picking an option opens its sign dialog through an
                                        // ActionEvent and saves the type under signV3, so later
                                        // selectSign actions skip this list.
                                        ChatsServiceBackend.SignInfoItem item = (ChatsServiceBackend.SignInfoItem) baseQuickAdapter.getItem(i);
                                        BaseActivity.this.report("select", "selectSign", ImmutableMap.of("type", Strings.nullToEmpty(item.type)));

                                        EventBus.getDefault().post(new ActionEvent("signv3", item.type));

                                        MMKV shared = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null);
                                        shared.putString("signV3", item.type).commit();

                                        dialog.dismiss();
                                    }
                                });

                                View close = v.findViewById(R.id.close);
                                close.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();

                                        BaseActivity.this.report("clickClose", "selectSign", null);
                                    }
                                });
                            }
                        });
                        dialogBuilder.setCancelable(true).show();
                    } else if (!Strings.isNullOrEmpty(response.body().message)) {
                        ToastUtils.showToast(BaseActivity.this, response.body().message);
                    } else {
                        ToastUtils.showToast(BaseActivity.this, "");
                    }
                } else {
                    ToastUtils.showToast(BaseActivity.this, "");
                }
            }

            @Override
            public void handleFailure(Call<ChatsServiceBackend.GetSelectSignInfoRes> call, Throwable t) {
                loadingDialog.dismiss();
                ToastUtils.showToast(BaseActivity.this, "");
            }
        });
    }

    /**
     * Binds one sign option row. Title, description and button text are parsed as HTML, and null
     * fields show as empty.
     */
    public static final class SelectSigndapter extends BaseQuickAdapter<ChatsServiceBackend.SignInfoItem, BaseViewHolder> {
        public SelectSigndapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        public void convert(@NonNull BaseViewHolder baseViewHolder, ChatsServiceBackend.SignInfoItem signInfoItem) {
            baseViewHolder.setText(com.kwad.sdk.R.id.title, Html.fromHtml(Strings.nullToEmpty(signInfoItem.title)));
            baseViewHolder.setText(R.id.desc, Html.fromHtml(Strings.nullToEmpty(signInfoItem.desc)));
            baseViewHolder.setText(R.id.button, Html.fromHtml(Strings.nullToEmpty(signInfoItem.button)));
        }
    }

    /**
     * Shows a floating notice for a chat event on the top activity, with a sound and icon chosen
     * by type. Type 0 uses the coin icon, 1 the red packet, 2 the message icon and 3 the wxpay
     * icon with the message sound; other types keep the message icon and play nothing. Tapping the
     * notice posts the event's action.
     */
    public void showFloatingNotice(ChatNoticeEvent event) {
        // Nothing is shown when this screen is finishing or destroyed, even though the notice
        // would appear on the top activity.
        if (isFinishing()) {
            return;
        }

        if (isDestroyed()) {
            return;
        }

        int icon = R.mipmap.msg_icon;

        if (event.type == 0) {
            ChatNoticeHelper.playCoinSound(this);
            icon = R.mipmap.common_ic_coin_popup;
        } else if (event.type == 1) {
            ChatNoticeHelper.playRedPacketSound(this);
            icon = R.mipmap.red_packet_small;
        } else if (event.type == 2) {
            ChatNoticeHelper.playMessageSound(this);
            icon = R.mipmap.msg_icon;
        } else if (event.type == 3) {
            ChatNoticeHelper.playMessageSound(this);
            icon = R.mipmap.wxpay;
        }

        Activity cur = EventTracker.getInstance().getTopActivity();
        // The top activity must also be alive, since the notice is attached to it.
        if (cur == null || !ActivityUtils.isAlive(cur)) {
            return;
        }

        if ("".equals(AppInfoUtils.getChannel(this))) {
            // mode is a static field, so it is set before each show.
            NotificationDialog.mode = NotificationDialog.Mode.FLOATING_WINDOW;
            NotificationDialog.show(cur, event.title, event.desc, icon, DialogSettings.STYLE.STYLE_IOS, NotificationDialog.DurationTime.LONG).setOnNotificationClickListener(new OnNotificationClickListener() {
                @Override
                public void onClick() {
                    EventBus.getDefault().post(new ActionEvent(event.action, event.param0, event.param1));
                }
            });
        } else {
            NotificationDialog.mode = NotificationDialog.Mode.FLOATING_WINDOW;
            NotificationDialog.show(cur, event.title, event.desc, icon, DialogSettings.STYLE.STYLE_IOS, NotificationDialog.DurationTime.LONG).setOnNotificationClickListener(new OnNotificationClickListener() {
                @Override
                public void onClick() {
                    EventBus.getDefault().post(new ActionEvent(event.action, event.param0, event.param1));
                }
            });
        }
    }

    /**
     * Finishes a login on every registered screen: clears loggingIn, stores whether the user is
     * new, shows the reward dialog for a non-zero rmb amount, then calls onLoginSucceeded. On
     * failure, a conflict error offers to log in again and any other message is shown.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        loggingIn = false;
        if (event.isSuccess()) {
            MMKV shared = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null);
            // isNew is stored as 1 or 0 in multi-process MMKV, so other processes read the same
            // flag.
            shared.putInt("isNew", event.response.isNew ? 1 : 0).commit();

            if (Strings.isNullOrEmpty(event.response.message)) {
            } else {
                // Only an empty or "0" amount skips the dialog; any other string, even "0.00",
                // shows it.
                if (Strings.isNullOrEmpty(event.response.rmb) || "0".equals(event.response.rmb)) {
                    if (isTopShowing()) {
                        ToastUtils.showToast(this, "");
                    }
                } else {
                    DialogBuilder.show(this, R.layout.dialog_new_login_res, new DialogBuilder.ShareDialogListener() {
                        @Override
                        public void onBind(DialogBuilder dialog, View v) {
                            TextView coin = v.findViewById(R.id.tv_coin);
                            coin.setText("+" + event.response.rmb);

                            TextView message = v.findViewById(com.kwad.sdk.R.id.message);
                            message.setText(event.response.message);

                            v.findViewById(R.id.close).setOnClickListener(new SafeClickListener() {
                                @Override
                                public void onSafeClick(View v) {
                                    dialog.dismiss();
                                }
                            });

                            v.findViewById(R.id.coin_get).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // The collect button closes the dialog and posts a withdraw
                                    // ActionEvent to the bus subscribers.
                                    EventBus.getDefault().post(new ActionEvent("withdraw"));
                                }
                            });
                        }
                    });
                }
            }

            onLoginSucceeded(event);
        } else {
            // A "conflict" error offers relogin: OK sets AppServer.forceRelogin and starts silent
            // WeChat login, and cancel only closes.
            if (event.response != null && "conflict".equals(event.response.error)) {
                DialogHelper.showConfirm(this, "", event.response.message, "", "")
                        .setOnOkButtonClickListener(this::onConflictRelogin)
                        .setOnCancelButtonClickListener(BaseActivity::onConflictCancel);
            } else if (event.response != null && event.response.message != null) {
                DialogHelper.showMessage(this, "", event.response.message, "");
            }
        }
    }

    /**
     * Hook called after the success handling above; empty here so subclasses can add their own
     * steps.
     */
    public void onLoginSucceeded(LoginEvent event) {

    }

    private boolean onConflictRelogin(BaseDialog dialog, View v) {
        AppServer.forceRelogin = true;
        loginWithWechatSilent();
        return false;
    }

    public static boolean onConflictCancel(BaseDialog dialog, View v) {
        return false;
    }

    /**
     * Builds the real-name dialog. On success, cb gets true and DialogDismissedEvent is posted.
     */
    public void showIdCardVerify(final ResultCallback<Boolean> cb) {
        RealNameDialog dialog = new RealNameDialog(this);
        dialog.setSuccessListener(() -> {
            postLoginSuccess(cb);
        });
    }

    /**
     * cb may be null; DialogDismissedEvent is posted either way.
     */
    public static void postLoginSuccess(final ResultCallback<Boolean> cb) {
        if (cb != null) {
            cb.onResult(true);
        }

        EventBus.getDefault().post(new DialogDismissedEvent());
    }

    public void bindPhone(String phone) {

    }

    /**
     * Binds one day of the sign-in strip: done days get the done background and white text, the
     * others the normal background and secondary text colour. SignV3DialogBinder styles the
     * separate last day the same way.
     */
    public static final class SignV3ItemAdapter extends BaseQuickAdapter<ChatsServiceBackend.SignV3Item, BaseViewHolder> {
        public SignV3ItemAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        public void convert(@NonNull BaseViewHolder baseViewHolder, ChatsServiceBackend.SignV3Item item) {
            baseViewHolder.setText(R.id.name, Html.fromHtml(Strings.nullToEmpty(item.name)));
            if (item.done) {
                baseViewHolder.setBackgroundResource(com.kwad.sdk.R.id.root, R.drawable.sign_item_bk_done);
                baseViewHolder.setTextColor(R.id.name, getContext().getResources().getColor(R.color.white));
            } else {
                baseViewHolder.setBackgroundResource(com.kwad.sdk.R.id.root, R.drawable.sign_item_bk_normal);
                baseViewHolder.setTextColor(R.id.name, getContext().getResources().getColor(R.color.desc_text2));
            }
        }
    }

    /**
     * Loads the sign dialog for signType. SignV3Callback dismisses the loading dialog and builds
     * the view with SignV3DialogBinder. The show is reported under the same page as the selection
     * dialog.
     */
    public final void showSignV3Dialog(String signType) {
        this.report("show", "selectSign", null);

        TipDialog loadingDialog = WaitDialog.show(this, "");

        ActivityCallback<ChatsServiceBackend.GetSignV3Info> response = new SignV3Callback(this, this, loadingDialog, signType);

        Call<ChatsServiceBackend.GetSignV3Info> call = ApiClient.getInstance().create(ChatsServiceBackend.class).getSignV3Info(signType);
        call.enqueue(response);
    }
}
