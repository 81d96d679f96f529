/*
 * Drives an in-app purchase from order creation to a confirmed payment, for the activities that
 * extend it. startPay stores the mode, package and source, then createOrder2 asks the backend for
 * an order (requesting login first if needed) and routes it by PAY_MODE to Alipay (SDK or signing
 * link), WeChat, or the DJX SDK. Each channel ends in onPaySuccess or onPayFail: Alipay SDK
 * results come back through PayHandler, signing and WeChat results through EventBus events, and
 * DJX results through its callback plus a backend notification. onPaySuccess then polls the
 * backend order status a bounded number of times, and that status is what posts an
 * OrderStateEvent. The order, outTradeNo, packageId and poll counter are instance state set by
 * earlier steps and read by later ones.
 */
package com.obbevel.mygold.buy;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alipay.sdk.app.PayTask;
import com.bytedance.sdk.djx.DJXSdk;
import com.bytedance.sdk.djx.IDJXService;
import com.bytedance.sdk.djx.model.DJXOrder;
import com.bytedance.sdk.djx.model.DJXOthers;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.drama.TTDramaLoginEvent;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.ActivityUtils2;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.DjxSdkManager;
import com.obbevel.mygold.utils.EventTracker;
import com.obbevel.mygold.utils.Logger;
import com.obbevel.mygold.utils.ToastUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mmkv.MMKV;

import events.LoginEvent;
import events.LoginRequestEvent;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Response;

import executor.BackgroundExecutor;

import pay.AlipayUtils;

import listener.CancelListener;
import listener.ConfirmListener;

public class PayBaseActivity extends BaseActivity {

    /**
     * Static, so every instance shares it: startPay overwrites it for all of them, and
     * createOrder2's routing and reports read it when the response arrives, not when the request
     * is made.
     */
    public static String PAY_MODE = "Alipay";
    public static String PAY_MODE_CSJ = "CsjIAP";
    public String from;
    public int packageId;
    public String outTradeNo;
    /**
     * Backend order from createOrder. It is null until the first successful response, and each
     * payment starter returns early while it is null. Its fields feed the Alipay sign string, the
     * WeChat request and the order type sent when polling.
     */
    public BuyServiceBackend.Order order;
    /**
     * Created during construction, so the no-argument Handler constructor binds it to the looper
     * of the thread that constructs the activity, and its messages are handled there.
     */
    public PayHandler handler = new PayHandler(this);
    public final int payRequestCode = 10086;
    public PayModel payModel;
    /**
     * Status queries left in the current poll cycle. onPaySuccess resets it to
     * maxOrderStatusCount, and pollOrderStatus decrements it before each request.
     */
    public int orderStatusCount = 0;
    /**
     * With 4 and a 2 second delay after each unpaid answer, one cycle sends at most four status
     * requests with about six seconds of waiting between them.
     */
    public int maxOrderStatusCount = 4;

    public String pendingCsjPayment; // 待支付的短剧支付信息

    /**
     * Receives payment results on its looper and forwards them to the activity. It holds the
     * activity only weakly so a queued message does not keep a finished activity alive, and every
     * branch drops the message when the reference is cleared.
     */
    public static class PayHandler extends Handler {

        public WeakReference<PayBaseActivity> activityRef;

        public PayHandler(PayBaseActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the map returned by PayTask.payV2, which payWithAlipaySdk posts
                    // here.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // The synchronous result string is parsed as JSON. Success is acted on
                        // only when it holds alipay_trade_app_pay_response, whose out_trade_no
                        // replaces the stored one before polling starts.
                        BuyServiceBackend.alipay_response alipay_response = new Gson().fromJson(resultInfo, BuyServiceBackend.alipay_response.class);
                        if (alipay_response != null && alipay_response.alipay_trade_app_pay_response != null) {
                            // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                            if (activityRef != null) {
                                PayBaseActivity payBaseActivity = activityRef.get();
                                if (payBaseActivity != null) {
                                    payBaseActivity.outTradeNo = alipay_response.alipay_trade_app_pay_response.out_trade_no;
                                    Logger.info("xxq", "handleMessage: SDK_PAY_FLAG");
                                    payBaseActivity.onPaySuccess("alipay");
                                }
                            }
                        }
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        if (activityRef != null) {
                            PayBaseActivity payBaseActivity = activityRef.get();
                            if (payBaseActivity != null) {
                                // Any other status is only logged and reported through onPayFail,
                                // and no status poll starts.
                                payBaseActivity.onPayFail("alipay", resultStatus);
                            }
                        }
                    }
                    break;
                }
                // Poll tick. It is reached from pollAgain, which runs after a delay and passes the
                // message straight to handleMessage. It runs the next status query, and that query
                // stops on its own once the counter reaches zero.
                case SDK_PAY_FLAG_2: {
                    Logger.info("xxq", "handleMessage: SDK_PAY_FLAG_2");
                    if (activityRef != null && activityRef.get() != null) {
                        PayBaseActivity payBaseActivity2 = activityRef.get();
                        payBaseActivity2.pollOrderStatus();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * payV2 returns the result only when the payment finishes, so startAlipay runs this on a
     * BackgroundExecutor thread. The result goes to PayHandler so the outcome is handled on the
     * handler's looper. An empty sign string means nothing is paid and no message is sent.
     */
    private void payWithAlipaySdk() {
        if (order == null || TextUtils.isEmpty(order.sign)) {
            return;
        }
        // 构造PayTask 对象
        PayTask alipay = new PayTask(PayBaseActivity.this);
        // 调用支付接口，获取支付结果
        Map<String, String> result = alipay.payV2(order.sign, true);
        Message msg = new Message();
        msg.what = SDK_PAY_FLAG;
        msg.obj = result;
        report("Alipay", "sendMessage", ImmutableMap.of("out_trade_no", "" + outTradeNo, "packageId", "" + packageId));
        handler.sendMessage(msg);
    }

    /**
     * Requires a base login. Without one it posts a LoginRequestEvent tagged with this class's
     * simple name and returns, and onMessageEvent calls it again when a matching login succeeds.
     * Otherwise it requests an order for PAY_MODE and packageId. When a body comes back, it stores
     * order and outTradeNo and dispatches to the matching payment starter.
     */
    public final void createOrder2() {
        if (!AppServer.hasBaseLogged()) {
            report("createOrder", "NoLogin", ImmutableMap.of("PAY_MODE", "" + PAY_MODE, "packageId", "" + packageId));
            EventBus.getDefault().post(new LoginRequestEvent(false, "1", this.getClass().getSimpleName()));
            return;
        }

        report("createOrder", "begin", ImmutableMap.of("PAY_MODE", "" + PAY_MODE, "packageId", "" + packageId));

        ApiClient.getInstance().create(BuyServiceBackend.class)
                .createOrder(PAY_MODE, packageId)
                .enqueue(new ActivityCallback<BuyServiceBackend.Order>(this) {
                    @Override
                    public void handleResponse(Call<BuyServiceBackend.Order> call, Response<BuyServiceBackend.Order> response) {
                        report("createOrder", "onSafeResponse", ImmutableMap.of("PAY_MODE", "" + PAY_MODE, "packageId", "" + getPackageId(PayBaseActivity.this)));
                        // A non-2xx response stops the flow with a toast. A 2xx response with an
                        // empty body does nothing at all.
                        if (!response.isSuccessful()) {
                            report("createOrder", "onSafeResponseNoSuccess", ImmutableMap.of("PAY_MODE", "" + PAY_MODE, "packageId", "" + getPackageId(PayBaseActivity.this)));
                            ToastUtils.showWarnToast(PayBaseActivity.this, "网络繁忙，请稍后重试");
                            return;
                        }
                        if (response.body() != null) {
                            order = response.body();
                            report("createOrder", "ResponseSuccess", ImmutableMap.of("PAY_MODE", "" + PAY_MODE, "packageId", "" + getPackageId(PayBaseActivity.this)));
                            outTradeNo = getOrder(PayBaseActivity.this).out_trade_no;
                            // A mode that matches no branch still creates the order but starts no
                            // payment.
                            if (TextUtils.equals(PAY_MODE, "Alipay")) {
                                invokeStartAlipay(PayBaseActivity.this);
                            } else if (TextUtils.equals(PAY_MODE, "WeChatPay") || TextUtils.equals(PAY_MODE, "WeChat")) {
                                invokeStartWxPay(PayBaseActivity.this);
                            } else if (TextUtils.equals(PAY_MODE, "HuaweiIAP")) {
                                // 华为支付不在此处处理
                            } else if (TextUtils.equals(PAY_MODE, PAY_MODE_CSJ)) {
                                invokePayByCsj(PayBaseActivity.this, getOrder(PayBaseActivity.this).csj_order_info);
                            }
                        }
                    }

                    @Override
                    public void handleFailure(Call<BuyServiceBackend.Order> call, Throwable t) {
                        // A transport failure only shows a toast. There is no retry.
                        report("createOrder", "onSafeFailure", ImmutableMap.of("PAY_MODE", "" + PAY_MODE, "default_package_id", "" + getPackageId(PayBaseActivity.this), "error", Strings.nullToEmpty(t.getMessage())));
                        ToastUtils.showWarnToast(PayBaseActivity.this, "网络繁忙，请稍后重试");
                    }
                });
    }




    // 短剧支付成功之后，调用该接口。
    public final void notifyPaySuccess2(String order_id) {
        // Sends the DJX order id with packageId and outTradeNo to the backend. The status poll
        // starts through onPaySuccess("csj") whether this call succeeds or fails, because payment
        // is confirmed by the poll, not by this response.
        ApiClient.getInstance().create(BuyServiceBackend.class)
                .notifyPaySuccess(packageId, outTradeNo, order_id)
                .enqueue(new ActivityCallback<Void>(this) {
                    @Override
                    public void handleResponse(Call<Void> call, Response<Void> response) {
                        // 支付成功之后，主动查询订单结果，看是否支付成功
                        onPaySuccess("csj");
                    }

                    @Override
                    public void handleFailure(Call<Void> call, Throwable t) {
                        onPaySuccess("csj");
                    }
                });
    }

    /**
     * Only logs and reports the failure. It shows nothing to the user and leaves the order and
     * poll state unchanged.
     */
    public final void onPayFail(String payMode, String resultStatus) {
        Logger.info("xxq", "onPayFail: payMode = " + payMode + " resultStatus = " + resultStatus);
        report(
                "pay",
                "payFail",
                ImmutableMap.of("out_trade_no", "" + outTradeNo, "packageId", "" + packageId, "payMode", "" + payMode, "resultStatus", "" + resultStatus)
        );
    }

    /**
     * Every success path ends here, so each call resets the counter to the full budget. An
     * override that skips this implementation starts no poll.
     */
    public void onPaySuccess(String from) {
        Logger.info("xxq", "onPaySuccess:  = " + from);
        report(
                "pay",
                "paySuccess",
                ImmutableMap.of("from", from, "out_trade_no", "" + outTradeNo, "packageId", "" + packageId)
        );
        orderStatusCount = maxOrderStatusCount;
        pollOrderStatus();
    }

    /**
     * Queries the backend for outTradeNo while the counter allows, passing the order's type, or an
     * empty string when there is no order or type. A paid answer triggers the follow-up below, and
     * an unpaid one schedules another query 2 seconds later. HTTP errors and transport failures
     * show a toast and end the cycle.
     */
    public final void pollOrderStatus() {
        Logger.info("xxq", "orderStatus1: select_order_status =  " + orderStatusCount);
        // Example: after onPaySuccess the counter is 4, so the calls see 4, 3, 2 and 1 and send
        // four queries. The next call, scheduled after the last unpaid answer, sees 0 and returns.
        if (orderStatusCount <= 0) {
            return;
        }
        orderStatusCount--;
        Logger.info("xxq", "orderStatus2: select_order_status = " + orderStatusCount);
        BuyServiceBackend buyServiceBackend = ApiClient.getInstance().create(BuyServiceBackend.class);
        String orderType = "";
        if (order != null && !TextUtils.isEmpty(order.type)) {
            orderType = order.type;
        }
        buyServiceBackend.orderStatus(outTradeNo, orderType)
                .enqueue(new ActivityCallback<BuyServiceBackend.Order>(this) {

                    // Builds an SDK_PAY_FLAG_2 message and hands it directly to handleMessage,
                    // which calls pollOrderStatus if the activity still exists.
                    private void pollAgain() {
                        Message pollMsg = new Message();
                        pollMsg.what = SDK_PAY_FLAG_2;
                        getHandler(PayBaseActivity.this).handleMessage(pollMsg);
                    }

                    @Override
                    public void handleResponse(Call<BuyServiceBackend.Order> call, Response<BuyServiceBackend.Order> response) {
                        if (!response.isSuccessful()) {
                            ToastUtils.showWarnToast(PayBaseActivity.this, "网络繁忙，请稍后重试");
                            return;
                        }
                        // This local shadows the order field, so the stored order, and the type it
                        // supplies to later queries, is not replaced by the status response.
                        BuyServiceBackend.Order order = response.body();
                        if (order != null && order.stauts) {
                            // Written before the login check, so both the logged-in branch and the
                            // guest branch leave app_user_mode at 0.
                            MMKV.defaultMMKV(2, null).encode("app_user_mode", 0);
                            if (AppServer.hasBaseLogged()) {
                                OrderStateEvent orderStateEvent = new OrderStateEvent(true, from);
                                orderStateEvent.dialogTitle = order.title;
                                orderStateEvent.dialogDesc = order.desc;
                                orderStateEvent.dialogButton = order.button;
                                orderStateEvent.dialogButtonAction = order.action;
                                // With an empty from, the dialog is also shown on whatever
                                // activity EventTracker reports as current. The event is posted in
                                // every logged-in case.
                                if (TextUtils.isEmpty(from)) {
                                    ActivityUtils2.showOrderStateDialog(EventTracker.getInstance().getCurrentActivity(), orderStateEvent, null, null);
                                }
                                EventBus.getDefault().post(orderStateEvent);
                            } else {
                                showMembershipDialog(order.title, order.message);
                            }
                        } else {
                            // 2秒后，再次请求服务端，判断是否支付成功
                            getHandler(PayBaseActivity.this).postDelayed(this::pollAgain, 2000L);
                        }
                    }

                    @Override
                    public void handleFailure(Call<BuyServiceBackend.Order> call, Throwable t) {
                        ToastUtils.showWarnToast(PayBaseActivity.this, "网络繁忙，请稍后重试");
                    }
                });
    }

    // 短剧支付
    public final void payByCsj(String csj_order_info) {
        // Refuses to start without order info or a DJX service. If the DJX login has not finished,
        // the info is parked in pendingCsjPayment, and onTtDramaLogin replays this method once
        // login succeeds.
        if (TextUtils.isEmpty(csj_order_info)) {
            report("ttDramaPay", "csjOrderIsNull", ImmutableMap.of("out_trade_no", "" + outTradeNo, "packageId", "" + packageId));
            return;
        }
        if (DJXSdk.service() == null) {
            report("ttDramaPay", "DJXSdkServiceIsNull", ImmutableMap.of("out_trade_no", "" + outTradeNo, "packageId", "" + packageId));
            return;
        }

        if (!DjxSdkManager.loggedIn.get()) {
            Logger.info("xxq", "payByCsj: 头条还没有登录成功，等待登录成功事件");
            report("ttDramaPay", "payByCsjNoLogin", ImmutableMap.of("out_trade_no", "" + outTradeNo, "packageId", "" + packageId));
            this.pendingCsjPayment = csj_order_info;
            return;
        }

        report("ttDramaPay", "payStart", ImmutableMap.of("out_trade_no", "" + outTradeNo, "packageId", "" + packageId));

        Logger.info("xxq", "payByCsj: 短剧开始支付");
        // Cleared before paying so a later login event cannot start the same payment a second
        // time.
        this.pendingCsjPayment = "";
        DJXSdk.service().pay(csj_order_info, new IDJXService.IDJXCallback<DJXOrder>() {
            @Override
            public void onSuccess(DJXOrder order, @Nullable DJXOthers others) {
                report("ttDramaPay", "paySuccess", ImmutableMap.of("djxOrder", order != null ? order.toString() : "",
                        "out_trade_no", "" + getOutTradeNo(PayBaseActivity.this), "packageId", "" + getPackageId(PayBaseActivity.this)));
                // Only a returned order with status 3 triggers the backend notification and the
                // poll. Any other status is reported and then ignored.
                if (order != null && order.status == 3) {
                    invokeNotifyPaySuccess(PayBaseActivity.this, order.orderId);
                }
            }

            @Override
            public void onError(int i, String s) {
                report("ttDramaPay", "payFail", ImmutableMap.of("error", "" + i, "msg", "" + s,
                        "out_trade_no", "" + getOutTradeNo(PayBaseActivity.this), "packageId", "" + getPackageId(PayBaseActivity.this)));
                // The numeric error code becomes the failure status, and no poll starts.
                invokeOnPayFail(PayBaseActivity.this, "csj", "" + i);
                Logger.info("xxq", "支付失败 onError:i = i " + i + " s = " + s);

            }
        });
    }

    /**
     * An empty title or message falls back to a fixed Chinese text. The current activity from
     * EventTracker is cast to AppCompatActivity, so it must be one or the cast throws. Both
     * listeners do nothing.
     */
    public void showMembershipDialog(String title, String message) {
        if (TextUtils.isEmpty(title)) {
            title = "支付成功";
        }
        if (TextUtils.isEmpty(message)) {
            message = "您的会员权益已生效,请尽快绑定手机号～";
        }
        ActivityUtils2.showConfirmDialog((AppCompatActivity) EventTracker.getInstance().getCurrentActivity(), title, message,
                new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                    }
                }, new CancelListener() {
                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * For a sign order, opens order.sign as a URI in an ACTION_VIEW intent when Alipay is
     * installed, and the result comes back as a BuyEvent. Other orders go through payWithAlipaySdk
     * on a background thread.
     */
    public final void startAlipay() {
        if (order == null) {
            return;
        }
        report("Alipay", "startAlipay", ImmutableMap.of("out_trade_no", "" + outTradeNo, "packageId", "" + packageId));
        // 签约订单，直接拉起支付宝
        if (TextUtils.equals(order.type, "sign")) {
            if (AlipayUtils.isAlipayInstalled(this)) {
                report("Alipay", "sign", ImmutableMap.of("out_trade_no", "" + outTradeNo, "packageId", "" + packageId));
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri uri = Uri.parse(order.sign);
                intent.setData(uri);
                startActivity(intent);
            } else {
                report("Alipay", "signNoInstallAlipay", ImmutableMap.of("out_trade_no", "" + outTradeNo, "packageId", "" + packageId));
                ToastUtils.showOffsetWarnToast(this, "无法打开支付宝，请先安装支付宝");
            }
        } else { // 其他订单走支付宝SDK支付
            Runnable payRunnable = this::payWithAlipaySdk;
            BackgroundExecutor.getInstance().execute(payRunnable);
        }
    }

    /**
     * A null event or any action other than signSuccess is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBuyEvent(BuyEvent event) {
        if (event == null) {
            return;
        }
        // 支付宝签约成功，轮询查询订单状态
        if (TextUtils.equals(event.action, "signSuccess")) {
            onPaySuccess("alipaySign");
        }
    }

    @Override
    public void onMessageEvent(LoginEvent event) {
        super.onMessageEvent(event);
        if (event.isSuccess()) {
            if (TextUtils.equals(event.response.fromPage, this.getClass().getSimpleName())) {
                if (!event.response.isVip) {
                    report("createOrder", "onMessageEvent", ImmutableMap.of("PAY_MODE", "" + PAY_MODE, "default_package_id", "" + packageId));
                    createOrder2();
                }
            }
        }
    }

    // 微信支付结果
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPayMessageEvent(WechatPayEvent event) {
        // The event is sticky, so a result posted while this activity was unregistered is still
        // delivered. Removing it first stops it from being handled again on the next registration.
        // errCode 0 counts as success and any other code as failure.
        EventBus.getDefault().removeStickyEvent(event);
        if (event.errCode == 0) {
            onPaySuccess("wechat");
        } else {
            onPayFail("wechat", "" + event.errCode);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTtDramaLogin(TTDramaLoginEvent event) {
        if (event == null) {
            return;
        }
        // Replays a parked DJX payment only when the login succeeded and something is pending.
        // payByCsj clears the pending value once it starts.
        if (event.isLogin && !TextUtils.isEmpty(pendingCsjPayment)) {
            Logger.info("xxq", "onTtDramaLogin: 头条登录成功，重新支付");
            report("ttDramaPay", "TTDramaLoginEvent", ImmutableMap.of("out_trade_no", "" + outTradeNo));
            payByCsj(pendingCsjPayment);
        }
    }

    /**
     * Builds the WeChat PayReq from the order's partner, prepay, nonce, timestamp and sign fields,
     * with the fixed Sign=WXPay package value. If sendReq returns false, WeChat is treated as
     * unavailable. The payment outcome arrives later as a WechatPayEvent.
     */
    public final void startWxPay() {
        if (order == null) {
            return;
        }
        report("WXPay", "startAlipay", ImmutableMap.of("out_trade_no", "" + outTradeNo, "packageId", "" + packageId));
        PayReq req = new PayReq();
        req.appId = "YOUR_WECHAT_APP_ID";
        req.partnerId = order.partnerid;
        req.prepayId = order.prepayid;
        req.packageValue = "Sign=WXPay";
        req.nonceStr = order.noncestr;
        req.timeStamp = order.timestamp;
        req.sign = order.sign;
        IWXAPI api;
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        boolean b = api.sendReq(req);
        if (!b) {
            report("WXPay", "openWxFail", null);
            ToastUtils.showWarnToast(this, "无法打开微信，请先安装微信");
        } else {
            report("WXPay", "sendReq", null);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void showBindPhoneMessageEvent(LaunchHandler event) {
        EventBus.getDefault().removeStickyEvent(event);
        throw null;
    }


    /**
     * Entry point for subclasses. A null model is reported and ignored. Otherwise the mode,
     * package and source are copied from it before createOrder2 runs, so its callbacks see them.
     * PAY_MODE changes for every instance.
     */
    public void startPay(PayModel payModel) {
        if (payModel == null) {
            report("pay", "startPayError", ImmutableMap.of("fail", "payModel == null", "packageId", "" + packageId));
            return;
        }
        report("pay", "startPay", ImmutableMap.of("pay_mode", Strings.nullToEmpty(payModel.pay_mode), "packageId", "" + packageId));
        this.payModel = payModel;
        PAY_MODE = payModel.pay_mode;
        packageId = payModel.package_id;
        from = payModel.from;
        createOrder2();
    }

    /**
     * Message codes for PayHandler: 1 carries an Alipay SDK result, 2 is a status-poll tick.
     */
    protected final static int SDK_PAY_FLAG = 1;
    protected final static int SDK_PAY_FLAG_2 = 2;

    /**
     * These static accessors and invoke helpers only forward to the given activity's fields and
     * methods. The anonymous callbacks above call them with PayBaseActivity.this.
     */
    public static int getPackageId(PayBaseActivity someActivity) {
        return someActivity.packageId;
    }

    public static String getFrom(PayBaseActivity someActivity) {
        return someActivity.from;
    }

    public static PayHandler getHandler(PayBaseActivity someActivity) {
        return someActivity.handler;
    }

    public static BuyServiceBackend.Order getOrder(PayBaseActivity someActivity) {
        return someActivity.order;
    }

    public static void setOrder(PayBaseActivity someActivity, BuyServiceBackend.Order order) {
        someActivity.order = order;
    }

    public static String getOutTradeNo(PayBaseActivity someActivity) {
        return someActivity.outTradeNo;
    }

    public static void setOutTradeNo(PayBaseActivity someActivity, String outTradeNo) {
        someActivity.outTradeNo = outTradeNo;
    }

    public static void invokeNotifyPaySuccess(PayBaseActivity someActivity, String orderId) {
        someActivity.notifyPaySuccess2(orderId);
    }

    public static void invokeOnPayFail(PayBaseActivity someActivity, String payMode, String resultStatus) {
        someActivity.onPayFail(payMode, resultStatus);
    }


    public static void invokePollOrderStatus(PayBaseActivity someActivity) {
        someActivity.pollOrderStatus();
    }


    public static void invokePayByCsj(PayBaseActivity someActivity, String csjOrderInfo) {
        someActivity.payByCsj(csjOrderInfo);
    }


    public static void invokeStartAlipay(PayBaseActivity someActivity) {
        someActivity.startAlipay();
    }

    public static void invokeStartWxPay(PayBaseActivity someActivity) {
        someActivity.startWxPay();
    }
}
