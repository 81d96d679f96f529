/*
 * Runs a chat red-packet flow: handleRedpacketMessage reports the message and calls
 * fetchRedpacket. fetchRedpacket loads the packet from the backend behind a loading popup, then
 * showRedpacketPopup displays a RedpacketNewView. That view offers an open gesture chosen by the
 * packet's style (tap, drag onto a target, or shake). It requires login and sometimes a rewarded
 * ad, then calls openRedpacket2, whose response either restores the controls for another try,
 * swaps to RedPacketOpenedDialog, or shows the server's message. The view's redpackOpened flag
 * decides at dismissal whether a dismiss ad plays and whether the caller's onClose fires.
 */
package com.obbevel.mygold.chat;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.enums.PopupAnimation;
import com.obbevel.mygold.ad.DialogAdManager;
import com.obbevel.mygold.ad.RewardAdCallbacks;
import com.obbevel.mygold.ad.RewardAdManager;
import com.obbevel.mygold.buy.BuyTrackable;
import com.obbevel.mygold.buy.BuyTracker;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.dialog.BaseFullScreenPopupView;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.ui.ShakeHelper;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.ActivityTracker;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.DisplayUtils;
import com.obbevel.mygold.utils.Reporter;
import com.obbevel.mygold.utils.SafeClickListener;
import com.obbevel.mygold.utils.TimeUtils;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.mygold.utils.NativeAdData;
import com.obbevel.spdq.R;

import events.LoginRequestEvent;
import events.LoginEvent;

import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

import app.ads.AdEventReporter;
import app.ads.AdProvider;

public class RedpackDialog {
    /**
     * Lets the caller follow the flow: server state and message after a fetch in a non-zero state
     * or after an open request, the rewarded ad appearing, and the popup closing without the
     * packet counting as opened.
     */
    public interface RedpackCallback {
        void onRedpacketState(int state, String message);

        void onAdShow();

        void onClose();
    }


    /**
     * Forwards every argument unchanged to openRedpacket2. The view calls it for tap, drag, shake,
     * confirm-dialog and reward-ad opens.
     */
    public static void openRedpacketView(Activity activity, RedpacketNewView view, ChatsServiceBackend.GetRedpacketRes getRedpacketRes, RedpackCallback callback, String ads, AdProvider adManager, int openType) {
        openRedpacket2(activity, view, getRedpacketRes, callback, ads, adManager, openType);

    }

    /**
     * Forwards unchanged to showRedpacketPopup. fetchRedpacket uses it once the packet data has
     * arrived.
     */
    public static void showRedpacket(Activity activity, String id, ChatsServiceBackend.GetRedpacketRes res, RedpackCallback callback, AdProvider adManager) {
        showRedpacketPopup(activity, id, res, callback, adManager);

    }

    /**
     * Posts the open request for the packet id with the reward-ad token and open type (0 from the
     * main controls and reward ad, 1 from the second button). The view has already swapped its
     * controls for the spinning coin. The response state picks one of three branches. The callback
     * hears the state before any UI change, so the view's relay can set redpackOpened before a
     * dismissal reads it.
     */
    public static void openRedpacket2(Activity activity, RedpacketNewView view, ChatsServiceBackend.GetRedpacketRes getRedpacketRes, RedpackCallback callback, String rewardAd, AdProvider adManager, int openType) {

        // Taken before the request so the success branch can measure the round trip against its
        // 500 ms minimum.
        long start = TimeUtils.now();
        ApiClient.getInstance().create(ChatsServiceBackend.class).openRedpacket(getRedpacketRes.id, rewardAd, openType).enqueue(new ActivityCallback<ChatsServiceBackend.OpenRedpacketRes>(activity) {
            @Override
            public void handleResponse(Call<ChatsServiceBackend.OpenRedpacketRes> call, Response<ChatsServiceBackend.OpenRedpacketRes> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    ToastUtils.showToast(activity, "");
                    return;
                }

                ChatsServiceBackend.OpenRedpacketRes res = response.body();
                if (callback != null) {
                    callback.onRedpacketState(res.state, res.message);
                }

                // State 10 puts the controls back for another attempt. The coin is hidden, the
                // second button returns only if it was the one used, and the control for the
                // returned style is shown (0 tap button, 1 drag area, 2 shake view). A style
                // outside 0 to 2 gets no control back. A confirm dialog then shows the server's
                // HTML title and description.
                if (response.body().state == 10) {
                    View btn = view.findViewById(R.id.open_red_packet);
                    View btn2 = view.findViewById(R.id.open_red_packet2);
                    View btn3 = view.findViewById(R.id.dragable_area);
                    View btn4 = view.findViewById(R.id.shake_open);
                    View coin = view.findViewById(R.id.coin_rotate);
                    coin.setVisibility(View.INVISIBLE);
                    if (openType == 1) {
                        btn2.setVisibility(View.VISIBLE);
                    }

                    if (res.style == 0) {
                        btn.setVisibility(View.VISIBLE);
                    } else if (res.style == 1) {
                        btn3.setVisibility(View.VISIBLE);
                    } else if (res.style == 2) {
                        btn4.setVisibility(View.VISIBLE);
                    }

                    XPopup.Builder b = new XPopup.Builder(activity);
                    b.asConfirm(Html.fromHtml(response.body().title), Html.fromHtml(response.body().desc), null).show();
                } else if (response.body().state == 0) {
                    // Minimum time the coin stays on screen before the opened dialog replaces this
                    // popup.
                    long needDelayed = 500;

                    long end = TimeUtils.now();
                    // Example: a reply after 200 ms schedules the switch min(500, 500 - 200) = 300
                    // ms later, 500 ms after the request. A reply after 700 ms switches at once.
                    if (end > start + needDelayed) {
                        // Dismissing first means onDismiss runs with redpackOpened already true,
                        // so it neither shows the dismiss ad nor calls onClose. The opened dialog
                        // then takes over.
                        view.dismiss();
                        ChatNoticeHelper.clearBadge(activity);
                        RedPacketOpenedDialog.show(activity, res, callback, adManager);
                    } else {
                        view.postDelayed(() -> {
                            view.dismiss();
                            ChatNoticeHelper.clearBadge(activity);
                            RedPacketOpenedDialog.show(activity, res, callback, adManager);
                        }, Math.min(needDelayed, needDelayed - (end - start)));
                    }
                } else {
                    // Any other state leaves the popup open. Every open control and the coin are
                    // hidden, the more view is shown (with the server's text when given), and the
                    // server message replaces the description.
                    TextView more = view.findViewById(R.id.more);
                    more.setVisibility(View.VISIBLE);

                    if (!Strings.isNullOrEmpty(res.more)) {
                        more.setVisibility(View.VISIBLE);
                        more.setText(res.more);
                    }


                    TextView descTextView = view.findViewById(R.id.desc);
                    View btn = view.findViewById(R.id.open_red_packet);
                    View btn2 = view.findViewById(R.id.open_red_packet2);
                    View btn3 = view.findViewById(R.id.dragable_area);
                    View btn4 = view.findViewById(R.id.shake_open);
                    View coin = view.findViewById(R.id.coin_rotate);

                    btn.setVisibility(View.INVISIBLE);
                    btn2.setVisibility(View.GONE);
                    btn3.setVisibility(View.INVISIBLE);
                    btn4.setVisibility(View.INVISIBLE);
                    coin.setVisibility(View.INVISIBLE);

                    descTextView.setText(Strings.nullToEmpty(response.body().message));
                }
            }

            @Override
            public void handleFailure(Call<ChatsServiceBackend.OpenRedpacketRes> call, Throwable t) {
                // A transport failure only shows a toast and leaves the view's controls as they
                // are.
                ToastUtils.showToast(activity, "");
            }
        });
    }


    /**
     * Shows a modal loading popup and requests the packet, sending reward-ad info built from the
     * configured reward ad. Every path, success or failure, dismisses the loading popup. The popup
     * is only opened when the response is usable.
     */
    public static void fetchRedpacket(Activity activity, String id, RedpackCallback callback, AdProvider adManager) {
        BasePopupView loading = new XPopup.Builder(activity).asLoading().show();
        String rewardAd = RewardAdManager.getAdInfo(AppServer.getConfig(activity).mRewardAd);
        ApiClient.getInstance().create(ChatsServiceBackend.class).getRedpacket(id, false, rewardAd, "", "").enqueue(new ActivityCallback<ChatsServiceBackend.GetRedpacketRes>(activity) {
            @Override
            public void handleResponse(Call<ChatsServiceBackend.GetRedpacketRes> call, Response<ChatsServiceBackend.GetRedpacketRes> response) {
                ChatsServiceBackend.GetRedpacketRes res = response.body();
                if (!response.isSuccessful() || res == null) {
                    loading.dismiss();
                    ToastUtils.showToast(activity, "");
                    return;
                }

                // In state 0 the popup opens only when action differs from the literal compared.
                // The reward ad is preloaded first, since opening may require it. A non-zero state
                // still opens the popup, where the view shows the server message and its more
                // link.
                if (res.state == 0) {
                    if ("".equals(res.action)) {
                        loading.dismiss();
                    } else {
                        // 打开红包
                        loading.dismiss();
                        RewardAdManager.preload(activity);
                        RedpackDialog.showRedpacket(activity, id, response.body(), callback, adManager);
                    }

                } else {
                    loading.dismiss();
                    RedpackDialog.showRedpacket(activity, id, res, callback, adManager);
                }
            }

            @Override
            public void handleFailure(Call<ChatsServiceBackend.GetRedpacketRes> call, Throwable t) {
                ToastUtils.showToast(activity, "");
                loading.dismiss();
            }
        });
    }

    /**
     * Reports room type, room id, message offset and sender, then fetches the packet whose id is
     * msg.param0. Nulls become empty strings because Guava's ImmutableMap rejects null values.
     */
    public static void handleRedpacketMessage(AppCompatActivity activity, ChatsServiceBackend.Message msg, RedpackDialog.RedpackCallback callback, AdProvider adManager) {
        Map<String, String> params = ImmutableMap.of(
                "roomType", Strings.nullToEmpty(msg.roomType),
                "roomId", Strings.nullToEmpty(msg.roomId),
                "msgId", "" + msg.offset,
                "msgUid", Strings.nullToEmpty(msg.from)
        );
        AdReportHelper.report(params);
        fetchRedpacket(activity, msg.param0, callback, adManager);
    }



    /**
     * Logs under the RedpackDialog category with zero durations. The click handlers pass null
     * params.
     */
    public static void reportEvent(String action, String label, Map<String, String> params) {
        Reporter.logEventNoDuration("RedpackDialog", "", 0L, 0L, action, label, params);
    }


    /**
     * Back press and outside touch both dismiss the popup, and it appears without animation. The
     * dismissal path runs RedpacketNewView.onDismiss either way.
     */
    public static void showRedpacketPopup(Activity activity, String id, ChatsServiceBackend.GetRedpacketRes res, RedpackCallback callback, AdProvider adManager) {
        new XPopup.Builder(activity)
                .dismissOnBackPressed(true)
                .dismissOnTouchOutside(true)
                .popupAnimation(PopupAnimation.NoAnimation)
                .asCustom(new RedpacketNewView(activity, id, res, callback, adManager)).show();
    }


    /**
     * Full-screen popup that renders one packet and runs the open gestures. Its public fields are
     * shared by the anonymous listeners below. redpackOpened is set when an open starts or
     * succeeds, cleared by the close controls and by a state-10 reply to a relayed open, and read
     * in onDismiss.
     */
    public static class RedpacketNewView extends BaseFullScreenPopupView implements BuyTrackable {
        public String id;
        public ChatsServiceBackend.GetRedpacketRes redpacketData;
        public RedpackCallback callback;
        public AdProvider adManager;
        public boolean isPending = false;
        public boolean redpackOpened = false;

        /**
         * Tear-down runs first: dismiss tracking, stopping shake detection, leaving
         * ActivityTracker and detaching the ad listener so a late load cannot touch this view.
         * Then the dismiss parameters are reported. If the packet was not opened and a dismiss
         * action exists, a dialog ad is shown and onClose waits for that ad to close. The return
         * stops onClose from also firing immediately.
         */
        @Override
        public void onDismiss() {
            reportDismiss();
            ShakeHelper.reset();
            ActivityTracker.unregister(this);

            if (adManager != null) {
                adManager.setListener(null);
                adManager.bindActivity((Activity)getContext());
            }

            ChatsServiceBackend.GetRedpacketRes res = redpacketData;
            // Built from redpacketData with null fallbacks, because ImmutableMap rejects null
            // values.
            Map<String, String> params = ImmutableMap.of(
                    "action", Strings.nullToEmpty(res != null ? res.dismissAction : ""),
                    "param0", Strings.nullToEmpty(res != null ? res.dismissParam0 : ""),
                    "param1", Strings.nullToEmpty(res != null ? res.dismissParam1 : "")
            );
            RedpackDialog.reportEvent( "dismissAction", "RedpackDialog", params);
            if (!redpackOpened ) {


                if (redpacketData != null && !Strings.isNullOrEmpty(redpacketData.dismissAction)) {
                    DialogAdManager.showAd((Activity) getContext(), redpacketData.dismissParam1, redpacketData.dismissParam0, new DialogAdManager.AdCallback() {
                        @Override
                        public void onShow(String message) {

                        }

                        @Override
                        public void onLoad(boolean load) {

                        }

                        @Override
                        public void onMessage(String message) {
                            AdEventReporter.logAdEvent(this, message);
                        }

                        @Override
                        public void onClose() {
                            // Re-reads the flag at the moment the ad closes rather than using the
                            // value seen at dismissal.
                            if (callback != null && !redpackOpened) {
                                callback.onClose();
                            }
                        }
                    });
                    return;
                }
            }

            if (callback != null && !redpackOpened) {
                callback.onClose();
            }
        }

        /**
         * Preloads the dialog ad keyed by dismissParam0 only when a dismiss action exists, so it
         * can be ready by the time onDismiss shows it.
         */
        public RedpacketNewView(@NonNull Activity context, String id, ChatsServiceBackend.GetRedpacketRes data, RedpackCallback callback, AdProvider adManager) {
            super(context);
            this.id = id;
            this.redpacketData = data;
            this.callback = callback;
            this.adManager = adManager;

            if (data != null && !Strings.isNullOrEmpty(data.dismissAction)) {
                DialogAdManager.preload(context, data.dismissParam0);
            }
        }

        public void reportEvent(String action, String label) {
            BuyTracker.trackEvent(this, action, label);
        }

        /**
         * The raw Map is handed to BuyTracker as is.
         */
        public void reportEventWithParams(String action, String label, Map params) {
            BuyTracker.trackEventWithParams(this, action, label, params);

        }

        public void reportDismiss() {
            BuyTracker.trackDismiss(this);
        }

        @Override
        public int getImplLayoutId() {
            return R.layout.redpacket_new;
        }


        /**
         * Builds the view in this order: ad container, click handlers, header, then the controls
         * for the current state and style, open-button handlers, and login tracking. It reads
         * redpacketData without a null check, so callers must pass packet data.
         */
        @Override
        public void onCreate() {
            super.onCreate();
            reportCreate();
            openRedPacketButton = findViewById(R.id.open_red_packet);
            openRedPacket2Button= findViewById(R.id.open_red_packet2);
            dragableAreaView = findViewById(R.id.dragable_area);
            shakeOpenView = findViewById(R.id.shake_open);

            ViewGroup adContainer = findViewById(R.id.ad_container);
            // With an ad provider, a cached native ad is added at full width at once. Otherwise a
            // load listener adds it later, but only while the popup is still showing. onDismiss
            // clears this listener.
            if (adContainer != null && adManager != null) {
                // 绑定 Activity 上下文
                adManager.bindActivity((Activity) getContext());
                // 检查是否有预加载广告
                NativeAdData bottomNativeAdData = adManager.getNativeAd();
                if (bottomNativeAdData != null) {
                    // 广告已加载，直接显示
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    adContainer.addView(bottomNativeAdData.view, params);
                } else {
                    // 广告未加载，监听加载完成事件
                    adShowListener = new AdProvider.AdLoadListener() {
                        @Override
                        public void onAdLoaded(AdProvider provider) {
                            // 广告加载完成，显示广告
                            if (isShow()) {
                                NativeAdData nativeAd = adManager.getNativeAd();
                                if (nativeAd != null) {
                                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                                            ViewGroup.LayoutParams.WRAP_CONTENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT
                                    );
                                    adContainer.addView(nativeAd.view, params);
                                }
                            }
                        }
                    };

                    adManager.setListener(adShowListener);
                }

            }else if (adContainer != null) {
                // Without a provider the container gets a clock-derived height. now % 15 is 0 to
                // 14, giving 100 + value * 10 dp. For example, value 7 gives 170 dp, so the range
                // is 100 to 240 dp.
                int value = (int)(TimeUtils.now() % 15);
                adContainer.getLayoutParams().height = DisplayUtils.dpToPx(getContext(), 100 + value * 10);
                adContainer.requestLayout();
            }



            adContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RedpackDialog.reportEvent("clickeBottomArea", "RedpackDialog", null);
                }
            });

            findViewById(R.id.main).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RedpackDialog.reportEvent("clickeMainArea", "RedpackDialog", null);
                }
            });

            // The outer area and the close button both clear redpackOpened before dismissing.
            // onDismiss then treats the packet as unopened, so the dismiss ad may play and onClose
            // fires.
            findViewById(R.id.outer).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    redpackOpened = false;
                    dismiss();
                }
            });



            findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    redpackOpened = false;
                    dismiss();
                }
            });

            coinRotateView = findViewById(R.id.coin_rotate);

            ImageView avatarImage = findViewById(R.id.avatar);
            if (!Strings.isNullOrEmpty(redpacketData.avatar)) {
                ApiClient.getImageLoader().load(redpacketData.avatar).into(avatarImage);
            }

            TextView titleTextView = findViewById(com.kwad.sdk.R.id.title);
            titleTextView.setText(Strings.nullToEmpty(redpacketData.title));

            TextView descTextView = findViewById(R.id.desc);

            TextView more = findViewById(R.id.more);

            // State 0 means the packet can be opened, so the controls are chosen by style. Styles
            // 2 and 3 use shake, style 3 also takes a tap on the shake view, style 1 uses drag,
            // and style 0 uses the tap button.
            if (redpacketData.state == 0) {
                descTextView.setText(Strings.nullToEmpty(redpacketData.desc));
                coinRotateView.setVisibility(View.INVISIBLE);

                if (!Strings.isNullOrEmpty(redpacketData.more)){
                    more.setVisibility(View.VISIBLE);
                    more.setText(redpacketData.more);
                }



                if (redpacketData.style == 2 || redpacketData.style == 3) {
                    dragableAreaView.setVisibility(View.GONE);
                    openRedPacketButton.setVisibility(View.GONE);
                    openRedPacket2Button.setVisibility(View.GONE);
                    shakeOpenView.setVisibility(View.VISIBLE);
                    if (Strings.isNullOrEmpty(redpacketData.button2)) {
                        openRedPacket2Button.setVisibility(View.GONE);
                    } else {
                        openRedPacket2Button.setVisibility(View.VISIBLE);
                        openRedPacket2Button.setText(redpacketData.button2);
                    }
                    // Resetting before registering drops any earlier listener, so only this view
                    // receives shakes.
                    ShakeHelper.reset(); // Ensure clean state
                    ShakeHelper.register(getContext(), new ShakeHelper.ShakeListener() {
                        @Override
                        public void onShake() {
                            // Reset on the first shake so further shakes cannot start repeated
                            // opens.
                            ShakeHelper.reset();
                            try {
                                Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                                if (v != null) v.vibrate(100);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Perform UI actions on Main Thread
                            RedpacketNewView.this.post(() -> {
                                RedpackDialog.reportEvent("OnShake", "RedpackDialog", null);

                                shakeOpenView.setVisibility(View.INVISIBLE);
                                openRedPacketButton.setVisibility(View.VISIBLE);
                                if (Strings.isNullOrEmpty(redpacketData.button2)) {
                                    openRedPacket2Button.setVisibility(View.GONE);
                                } else {
                                    openRedPacket2Button.setVisibility(View.VISIBLE);
                                    openRedPacket2Button.setText(redpacketData.button2);
                                }

                                // Trigger Open
                                RedpacketNewView.this.handleOpenClick(0);
                            });
                        }
                    });
                    ShakeHelper.start();
                }


                if (redpacketData.style == 3) {
                    shakeOpenView.setOnClickListener(new SafeClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            ShakeHelper.reset();
                            RedpacketNewView.this.handleOpenClick(0);
                        }
                    });
                }

                if (redpacketData.style == 1) {
                    View dragTarget = findViewById(R.id.dragTarget);
                    View dragEnd = findViewById(R.id.dragEnd);
                    View finger = findViewById(R.id.finger);
                    View fingerRotation = findViewById(R.id.rotation1);
                    Random random = new Random();
                    // nextInt(160) yields 0 to 159, so the finger hint is tilted between -80 and
                    // 79 degrees.
                    float angle = random.nextInt(160) - 80;

                    // 应用旋转
                    fingerRotation.setRotation(angle);
                    finger.setRotation(angle);

                    shakeOpenView.setVisibility(View.INVISIBLE);
                    openRedPacketButton.setVisibility(View.INVISIBLE);
                    openRedPacket2Button.setVisibility(View.GONE);
                    dragableAreaView.setVisibility(View.VISIBLE);
                    if (Strings.isNullOrEmpty(redpacketData.button2)) {
                        openRedPacket2Button.setVisibility(View.GONE);
                    } else {
                        openRedPacket2Button.setVisibility(View.VISIBLE);
                        openRedPacket2Button.setText(redpacketData.button2);
                    }


                    // Drags the button by relaying it out, and tracks whether it covers the
                    // target. Entering the target fades dragEnd in and vibrates once. Leaving
                    // fades it out. Releasing snaps the button back and opens only if it was still
                    // over the target.
                    findViewById(R.id.dragable_btn).setOnTouchListener(new View.OnTouchListener() {
                        // 起始坐标
                        int startX, startY;
                        // 按钮初始位置
                        int originLeft, originRight, originTop, originBottom;

                        // 标记是否在红包区域内
                        boolean fingered = false;

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            int action = event.getAction();
                            int x = (int) event.getX();
                            int y = (int) event.getY();

                            switch (action) {
                                case MotionEvent.ACTION_DOWN:
                                    finger.setVisibility(View.INVISIBLE);
                                    // 记录按钮初始位置
                                    originLeft = v.getLeft();
                                    originRight = v.getRight();
                                    originTop = v.getTop();
                                    originBottom = v.getBottom();
                                    // 记录触摸点
                                    startX = x;
                                    startY = y;
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    // 计算移动的距离
                                    int offsetX = x - startX;
                                    int offsetY = y - startY;
                                    // 移动按钮
                                    v.layout(v.getLeft() + offsetX,
                                            v.getTop() + offsetY,
                                            v.getRight() + offsetX,
                                            v.getBottom() + offsetY);

                                    // 判断是否进入红包区域
                                    int[] location = new int[2];
                                    v.getLocationInWindow(location);  // 获取按钮坐标
                                    float btnX = location[0];
                                    float btnY = location[1];
                                    dragTarget.getLocationInWindow(location);
                                    float redPacketX = location[0];
                                    float redPacketY = location[1];

                                    // 判断按钮是否进入红包区域（简单的区域判断）
                                    if (redPacketX > btnX && redPacketX <= btnX + v.getWidth() &&
                                            redPacketY >= btnY && redPacketY <= btnY + v.getHeight()) {
                                        // 进入红包区域时执行的动作
                                        if (!fingered) {
                                            fingered = true;

                                            dragEnd.animate()
                                                    .alpha(1.0F)
                                                    .setDuration(200)
                                                    .start();

                                            try {
                                                Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                                                if (vibrator != null) vibrator.vibrate(50);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        // 如果按钮不在红包区域内，恢复区域状态
                                        if (fingered) {
                                            fingered = false;
                                            dragEnd.setAlpha(1.0f);
                                            dragEnd.animate()
                                                    .alpha(0f)
                                                    .setDuration(200)
                                                    .start();
                                        }
                                    }
                                    break;
                                case MotionEvent.ACTION_UP:
                                case MotionEvent.ACTION_CANCEL:
                                    // 松手后返回原位
                                    finger.setVisibility(View.VISIBLE);
                                    // Restores the position recorded on ACTION_DOWN, so the button
                                    // returns home whether the drag ends with release or cancel.
                                    v.layout(originLeft, originTop, originRight, originBottom);
                                    if (fingered) {
                                        // 执行区域内的操作
                                        RedpackDialog.reportEvent("OnDragEndOk", "RedpackDialog", null);
                                        fingered = false;
                                        handleOpenClick(0);
                                    } else {
                                        RedpackDialog.reportEvent("OnDragEndFailed", "RedpackDialog", null);
                                    }
                                    break;
                            }
                            // Consuming every event keeps MOVE and UP coming to this button.
                            return true;
                        }
                    });
                }

                if (redpacketData.style == 0) {
                    shakeOpenView.setVisibility(View.GONE);
                    dragableAreaView.setVisibility(View.GONE);
                    openRedPacketButton.setVisibility(View.VISIBLE);
                    if (Strings.isNullOrEmpty(redpacketData.button2)) {
                        openRedPacket2Button.setVisibility(View.GONE);
                    } else {
                        openRedPacket2Button.setVisibility(View.VISIBLE);
                        openRedPacket2Button.setText(redpacketData.button2);
                    }
                }
            } else {
                // For a non-zero state the more link jumps straight to the opened dialog with the
                // fetched data. redpackOpened is set first so this dismissal neither plays the
                // dismiss ad nor calls onClose. The caller hears the state here, because no open
                // request will report it.
                more.setVisibility(View.VISIBLE);
                more.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        redpackOpened = true;
                        dismiss();
                        RedPacketOpenedDialog.show((Activity) getContext(), redpacketData, callback, adManager);
                    }
                });

                dragableAreaView.setVisibility(View.INVISIBLE);
                shakeOpenView.setVisibility(View.INVISIBLE);
                openRedPacketButton.setVisibility(View.INVISIBLE);
                openRedPacket2Button.setVisibility(View.GONE);
                coinRotateView.setVisibility(View.INVISIBLE);

                descTextView.setText(Strings.nullToEmpty(redpacketData.message));

                if (callback != null) {
                    callback.onRedpacketState(redpacketData.state, redpacketData.message);
                }
            }

            // The main button opens with type 0, which may require a rewarded ad. The second
            // button uses type 1, which skips the ad and may ask for confirmation instead.
            openRedPacketButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    handleOpenClick(0);
                }
            });

            openRedPacket2Button.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    handleOpenClick(1);
                }
            });


            // Without a base login the view is registered with ActivityTracker until dismissal.
            // onMessageEvent retries the open after a successful LoginEvent.
            if (!AppServer.hasBaseLogged()) {
                ActivityTracker.register(this);
            }
        }

        public View openRedPacketButton;
        public TextView openRedPacket2Button;
        public View coinRotateView;
        public View shakeOpenView;
        public View dragableAreaView;
        public AdProvider.AdLoadListener adShowListener;

        /**
         * Checks the gates in order. Without login, unless the packet allows no login, a login
         * request is posted and nothing else happens. For type 0 a required ad comes next, with an
         * optional confirm dialog, and the open then happens in showRewardAd's reward handler.
         * Otherwise the controls are swapped for the coin and the open is sent with a relay
         * callback, after a confirm dialog when type 1 has useHpTitle.
         */
        public final void handleOpenClick(int openType) {
            reportEventWithParams("onClickOpen", "click", ImmutableMap.of("openType", ""+openType));

            if (!AppServer.hasBaseLogged() && !redpacketData.nologin) {
                EventBus.getDefault().post(new LoginRequestEvent(false));
                return;
            }


            if (openType == 0 && redpacketData.requireAd) {
                if (Strings.isNullOrEmpty(redpacketData.requireAdTitle) || Strings.isNullOrEmpty(redpacketData.requireAdMessage)) {
                    showRewardAd();
                } else {
                    XPopup.Builder b = new XPopup.Builder(getContext());
                    b.asConfirm(
                            Html.fromHtml(redpacketData.requireAdTitle),
                            Html.fromHtml(redpacketData.requireAdMessage),
                            Strings.isNullOrEmpty(redpacketData.requireAdCancel) ? "" : redpacketData.requireAdCancel,
                            Strings.isNullOrEmpty(redpacketData.requireAdOk) ? "" : redpacketData.requireAdOk,
                            () -> {
                                RedpackDialog.reportEvent("OnOkButton", "requireAd", null);
                        showRewardAd();
                    },
                            () -> RedpackDialog.reportEvent("OnCancelButton", "requireAd", null), false, 0);
                }
            } else {
                // Relay around the caller's callback. State 10 clears redpackOpened and stops, so
                // neither the data nor the caller sees a retryable refusal. State 0 confirms the
                // open. Every state other than 10 is stored in redpacketData and passed on.
                RedpackCallback callback2 = new RedpackCallback() {
                    @Override
                    public void onRedpacketState(int status, String message) {
                        if (status == 10) {
                            redpackOpened = false;
                            return;
                        } else if (status == 0) {
                            redpackOpened = true;
                        }
                        redpacketData.state = status;
                        redpacketData.message = message;
                        if (callback != null) {
                            callback.onRedpacketState(status, message);
                        }
                    }

                    @Override
                    public void onAdShow() {
                        if (callback != null) {
                            callback.onAdShow();
                        }
                    }

                    @Override
                    public void onClose() {
                        if (callback != null) {
                            callback.onClose();
                        }
                    }
                };

                // Set before any confirm dialog appears, so a dismissal from here on counts as
                // opened unless a close control clears the flag.
                redpackOpened = true;
                if (openType == 1 && !Strings.isNullOrEmpty(redpacketData.useHpTitle)) {
                    XPopup.Builder b = new XPopup.Builder(getContext());
                    b.asConfirm(
                            Html.fromHtml(redpacketData.useHpTitle),
                            Html.fromHtml(redpacketData.useHpMessage),
                            Strings.isNullOrEmpty(redpacketData.useHpCancel) ? "" : redpacketData.useHpCancel,
                            Strings.isNullOrEmpty(redpacketData.useHpOk) ? "" : redpacketData.useHpOk,
                            () -> {
                        RedpackDialog.reportEvent("OnOkButton", "requireAd", null);
                                shakeOpenView.setVisibility(View.INVISIBLE);
                                dragableAreaView.setVisibility(View.INVISIBLE);
                                openRedPacketButton.setVisibility(View.INVISIBLE);
                                openRedPacket2Button.setVisibility(View.GONE);
                                coinRotateView.setVisibility(View.VISIBLE);
                                RedpackDialog.openRedpacketView((Activity) getContext(), RedpacketNewView.this, redpacketData, callback2, "", adManager, openType);
                            }, () -> RedpackDialog.reportEvent("OnCancelButton", "requireAd", null), false, 0);
                } else {
                    shakeOpenView.setVisibility(View.INVISIBLE);
                    dragableAreaView.setVisibility(View.INVISIBLE);
                    openRedPacketButton.setVisibility(View.INVISIBLE);
                    openRedPacket2Button.setVisibility(View.GONE);
                    coinRotateView.setVisibility(View.VISIBLE);
                    RedpackDialog.openRedpacketView((Activity) getContext(), RedpacketNewView.this, redpacketData, callback2, "", adManager, openType);
                }
            }
        }



        /**
         * A toast is shown while the ad loads and is cancelled when the ad shows or reports a
         * result. onResult only explains why no reward was given. onReward opens with type 0 and
         * the reward token, passing the caller's callback directly rather than the relay.
         */
        public final void showRewardAd() {
            reportEvent("showAd", "");

            Toast toast = RewardAdManager.createToast((Activity) getContext());
            RewardAdManager.show((Activity) getContext(), "chat", new RewardAdCallbacks.RewardAdListener() {
                @Override
                public void onResult(boolean canReward) {
                    toast.cancel();

                    if (!canReward) {
                        ToastUtils.showLongToast(getContext(), "广告还没有准备好，请稍后再试");
                    } else {
                        ToastUtils.showLongToast(getContext(), "广告播放完成才能获得奖励哦");
                    }
                }

                @Override
                public void onReward(String rewardAd) {
                    dragableAreaView.setVisibility(View.INVISIBLE);
                    openRedPacketButton.setVisibility(View.INVISIBLE);
                    openRedPacket2Button.setVisibility(View.GONE);
                    shakeOpenView.setVisibility(View.INVISIBLE);
                    coinRotateView.setVisibility(View.VISIBLE);
                    redpackOpened = true;
                    RedpackDialog.openRedpacketView((Activity) getContext(), RedpacketNewView.this, redpacketData, callback, rewardAd, adManager, 0);
                    ChatNoticeHelper.clearNotice();
                }

                @Override
                public void onAdShow() {
                    toast.cancel();
                    if (callback != null) {
                        callback.onAdShow();
                    }
                }
            });
        }

        public void reportCreate() {
            BuyTracker.trackCreate(this);
        }

        /**
         * Delivered on the main thread by EventBus. A successful login retries the open as type 0.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(LoginEvent ev) {
            if (ev.isSuccess()) {
                handleOpenClick(0);
            }
        }
    }


}
