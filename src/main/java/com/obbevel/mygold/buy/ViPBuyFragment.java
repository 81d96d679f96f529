/*
 * Shows a VIP purchase page and turns the user's choice of price and payment method into a payment
 * request posted on the EventBus. On the first resume, loadBuyInfo fetches the page data from the
 * backend and fills the countdown, titles, perk texts and price list. It then selects a price
 * through selectPrice, which sets payMode, the visible payment options and the clickable agreement
 * text. When the selected price carries an explanation, the auto-renew box must be ticked, or
 * accepted in a dialog, before gotoPay builds a PayModel and posts an ActionEvent. Results come
 * back as OrderStateEvent, filtered by sourceName, and back presses pass through an optional
 * one-time retention dialog. Protocol links and signing in the CSJ pay mode use DJX protocols
 * fetched in onViewCreated and stored by type.
 */
package com.obbevel.mygold.buy;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.sdk.djx.DJXSdk;
import com.bytedance.sdk.djx.IDJXService;
import com.bytedance.sdk.djx.model.DJXOthers;
import com.bytedance.sdk.djx.model.DJXProtocol;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.lxj.xpopup.core.BasePopupView;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.PrivacyWebActivity;
import com.obbevel.mygold.databinding.FragmentBuyVipBinding;
import com.obbevel.mygold.service.UsersServiceBackend;
import com.obbevel.mygold.ui.BaseFragment;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.ActivityUtils2;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.ClickBinder;
import com.obbevel.mygold.utils.DisplayUtils;
import com.obbevel.mygold.utils.ItemDecoration.SpacesItemDecoration;
import com.obbevel.mygold.utils.Logger;
import com.obbevel.mygold.utils.PolicyUrls;
import com.obbevel.mygold.utils.Refreshable;
import com.obbevel.mygold.utils.TextSpanUtils;
import com.obbevel.mygold.utils.ViewUtils;
import com.obbevel.spdq.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

import events.ActionEvent;
import events.LoginEvent;
import spans.MessageBuilder;
import helpers.AnimatorUtils;

public class ViPBuyFragment extends BaseFragment implements Refreshable {

    /**
     * Created in onCreateView and set to null in onDestroyView, so code that can run after the
     * view is gone checks it before use.
     */
    public FragmentBuyVipBinding binding;
    public VipPriceAdapter priceAdapter;
    /**
     * Last successful server response; null until loadBuyInfo succeeds. selectPrice writes the
     * chosen package id into it, and gotoPay reads that id back.
     */
    public BuyServiceBackend.Buy buy;
    /**
     * Set only by selectPrice; gotoPay and confirmAgreement do nothing while it is null.
     */
    public BuyServiceBackend.VipPrice selectedPrice;
    /**
     * Holds "Alipay" or "WeChat" from the pay buttons, or any method string copied from the
     * selected price, such as "HuaweiIAP" or PayBaseActivity.PAY_MODE_CSJ. The agreement text and
     * protocol signing branch on whether it equals PAY_MODE_CSJ.
     */
    public String payMode = "Alipay";
    /**
     * Set to this class's simple name. It is sent inside PayModel and compared with
     * OrderStateEvent.from, so only results for orders started from this page are handled.
     */
    public String sourceName;
    /**
     * Makes onResume fetch the buy info on the first resume only.
     */
    public boolean shouldLoadBuy = true;
    public String selectedPackageId; // 选中的商品包id
    /**
     * Filled asynchronously from the DJX SDK, keyed by DJXProtocol.type. Link handlers read types
     * 1, 2 and 3, and a link opens without a "url" extra while its type is still missing.
     */
    public HashMap<Integer, DJXProtocol> protocols;
    /**
     * Animates agreeTip. It is cancelled before a new one starts, when the selected price needs no
     * agreement, and when the view is destroyed.
     */
    public ObjectAnimator blinkAnimator;
    /**
     * Retention dialog from handleBackPress; onLoginEvent dismisses it when the user turns out to
     * be VIP.
     */
    public BasePopupView popupView;
    /**
     * Registered in onAttach and enabled or disabled as the fragment becomes visible or hidden.
     */
    public OnBackPressedCallback backPressedCallback;
    /**
     * Limits the retention dialog to one showing per fragment instance, so the second back press
     * closes the page.
     */
    public boolean retainDialogShown = false;

    /**
     * Action run when the user accepts the agreement dialog. Ticking the box first fires
     * onAutoRenewChanged, which signs protocols in CSJ mode and hides the tip, and only then
     * starts payment.
     */
    private void checkAgreementAndPay() {
        binding.agreeCheckBox.setChecked(true);
        gotoPay();
    }

    /**
     * The adapter highlight moves even for an out-of-range position. The size check only protects
     * the list lookup, so selectPrice runs only for an existing item.
     */
    private void onPriceClicked(BaseQuickAdapter adapter, View view, int position) {
        priceAdapter.setSelectedPosition(position);
        if (buy.VipPrices != null && buy.VipPrices.size() > position) {
            BuyServiceBackend.VipPrice vipPrice = buy.VipPrices.get(position);
            selectPrice(vipPrice);
        }
    }

    private void hideCountdown() {
        if (binding != null) {
            binding.countdownLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reacts to the auto-renew box. Ticking it in CSJ mode signs every fetched protocol by id, for
     * example protocols with ids 11 and 12 give the list ["11", "12"] in HashMap key order.
     * Unticking never unsigns anything; it only shows the tip again.
     */
    private void onAutoRenewChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked && TextUtils.equals(payMode, PayBaseActivity.PAY_MODE_CSJ)) {
            // An empty map, for example when the DJX request failed or has not answered yet, means
            // nothing is signed.
            if (protocols != null && protocols.size() > 0) {
                List<String> signedTypes = new ArrayList<>();
                for (Integer i : protocols.keySet()) {
                    DJXProtocol protocol = protocols.get(i);
                    if (protocol != null) {
                        signedTypes.add(protocol.id + "");
                    }
                }
                signProtocols(signedTypes);
            }
        }
        // The tip is shown exactly while the box is unticked.
        binding.agreeTip.setVisibility(isChecked ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Clicks that arrive after onDestroyView are ignored, because every branch touches
        // binding.
        if (binding == null) return;
        // Views are matched by identity; only the views passed to setClickListeners in
        // onViewCreated reach this method.
        if (view == binding.payButton) {
            reportState("pay", "click", ImmutableMap.of("pay_mode", Strings.nullToEmpty(payMode), "packageId", Strings.nullToEmpty(selectedPackageId)));
            // The box is invisible for prices without an explanation, so such prices go straight
            // to gotoPay. Confirmation is needed only when the box is visible and unticked.
            if (binding.agreeCheckBox.getVisibility() == View.VISIBLE && !binding.agreeCheckBox.isChecked()) {
                // 未勾选协议时先弹窗确认，同意后再支付
                confirmAgreement(this::checkAgreementAndPay);
            } else {
                gotoPay();
            }
        } else if (view == binding.alipayLayout) {
            reportState("Alipay", "click", null);
            // A manual choice changes only payMode and the icons; the next selectPrice call
            // overwrites both from the new price's methods.
            payMode = "Alipay";
            binding.wechatSelect.setBackgroundResource(R.mipmap.icon_pay_no_selected);
            binding.alipaySelect.setBackgroundResource(R.mipmap.icon_pay_selected);
        } else if (view == binding.wechatLayout) {
            reportState("WeChat", "click", null);
            payMode = "WeChat";
            binding.alipaySelect.setBackgroundResource(R.mipmap.icon_pay_no_selected);
            binding.wechatSelect.setBackgroundResource(R.mipmap.icon_pay_selected);
        } else if (view == binding.backButton) {
            // The on-screen back button and the system back callback share the same logic.
            handleBackPress();
        } else if (view == binding.agreeLayout) {
            // 点击复选框区域也要处理
            binding.agreeCheckBox.toggle();
        } else if (view == binding.agreeTip) {
            // Tapping the tip ticks the box, which fires onAutoRenewChanged and hides the tip.
            binding.agreeCheckBox.setChecked(true);
        }
    }

    /* 取消或者关闭页面 */
    private void onBuyPageClose() {
        // Tells subscribers that the page was closed before the activity finishes; this is the
        // dismiss action passed with order results.
        BuyPageCloseEvent buyPageCloseEvent = new BuyPageCloseEvent(true);
        EventBus.getDefault().post(buyPageCloseEvent);
        finishActivity();
    }

    /**
     * Shows the retention dialog once when the server sets show_dialog; otherwise it closes the
     * page.
     */
    public final void handleBackPress() {
        reportState("back", "click", null);
        if (buy != null && buy.show_dialog && !retainDialogShown) {
            RetainModel model = new RetainModel();
            model.title = buy.dialog_title;
            model.button = buy.button;
            model.oldPrice = buy.dialog_price;
            model.newPrice = buy.dialog_discount_price;
            model.reductionPrice = buy.dialog_new_price;
            model.default_package_id = buy.dialog_package_id;
            model.pay_method = buy.dialog_pay_method;
            model.countdown = buy.dialog_countdown;
            model.dialog_cancel_text = buy.dialog_cancel_text;
            // A non-empty dialog-specific action wins. When it is null or empty, the page's normal
            // action is used, so the dialog's payment still has an action.
            model.action = !TextUtils.isEmpty(buy.dialogAction) ? buy.dialogAction : buy.action;
            // The dialog gets handleOrderState and finishActivity as its two callbacks; the cast
            // assumes the host activity is an AppCompatActivity.
            popupView = ActivityUtils2.showRetainDialog(
                    (AppCompatActivity) getActivity(),
                    model,
                    this::handleOrderState,
                    this::finishActivity
            );
            // Set after showing, so the next back press takes the finish branch even if the dialog
            // was dismissed.
            retainDialogShown = true;
        } else {
            finishActivity();
        }
    }

    public final void finishActivity() {
        // Does nothing when the fragment is detached or hosted by MainActivityV2; in that host,
        // closing the page leaves the activity running.
        if (getActivity() != null && !(getActivity() instanceof MainActivityV2)) {
            getActivity().finish();
        }
    }

    /**
     * Asynchronous fetch of the page data. A failure is only logged, so the layout keeps its
     * previous state and buy stays unchanged.
     */
    public final void loadBuyInfo() {
        ApiClient.getInstance().create(BuyServiceBackend.class)
                .info2().enqueue(new ActivityCallback<BuyServiceBackend.Buy>(getActivity()) {
                    @Override
                    public void handleFailure(Call<BuyServiceBackend.Buy> call, Throwable t) {
                        Logger.info("xxq", "onSafeFailure: 错误 = " + t.toString());
                    }

                    @Override
                    public void handleResponse(Call<BuyServiceBackend.Buy> call, Response<BuyServiceBackend.Buy> response) {
                        // A non-2xx reply or an empty body is ignored in the same way as a
                        // failure.
                        if (response.isSuccessful() && response.body() != null) {
                            buy = response.body();
                            // A countdown of 0 stops and hides the timer. Any other value starts
                            // countdownView, and when it ends hideCountdown hides the layout.
                            if (buy.countdown == 0) {
                                binding.countdownView.stop();
                                binding.countdownLayout.setVisibility(View.GONE);
                            } else {
                                binding.countdownLayout.setVisibility(View.VISIBLE);
                                binding.countdownView.start(buy.countdown);
                            }
                            // 设置标题渐变色
                            TextSpanUtils.applySpan(
                                    binding.titleText,
                                    buy.title,
                                    Color.parseColor("#FFF6D9"),
                                    Color.parseColor("#FFCF9E")
                            );

                            binding.titleV2Text.setText(buy.title_v2);
                            // With a null or empty price list, the pay layouts, perk texts and
                            // price selection keep their current state.
                            if (buy.VipPrices != null && buy.VipPrices.size() > 0) {
                                // 3个及以内宽度自适应，超过3个撑满
                                int itemCount = buy.VipPrices.size();
                                // Example: 3 prices use WRAP_CONTENT and sit at their natural
                                // width; 4 prices use MATCH_PARENT.
                                if (itemCount <= 3) {
                                    ViewUtils.setLayoutWidth(binding.priceList, LinearLayout.LayoutParams.WRAP_CONTENT);
                                } else {
                                    ViewUtils.setLayoutWidth(binding.priceList, LinearLayout.LayoutParams.MATCH_PARENT);
                                }
                                // 设置支付方式的显示或隐藏
                                if (buy.show_pay) {
                                    binding.alipayLayout.setVisibility(View.VISIBLE);
                                    binding.wechatLayout.setVisibility(View.VISIBLE);
                                } else {
                                    binding.alipayLayout.setVisibility(View.GONE);
                                    binding.wechatLayout.setVisibility(View.GONE);
                                }
                                String subTitle1 = "免除剧集广告";
                                String subTitle2 = "更新快人一步";
                                String subTitle3 = "特权VIP短剧";
                                // Server texts are used only when there are exactly three; any
                                // other count keeps all three defaults.
                                if (buy.subTitleList != null && buy.subTitleList.size() == 3) {
                                    subTitle1 = buy.subTitleList.get(0);
                                    subTitle2 = buy.subTitleList.get(1);
                                    subTitle3 = buy.subTitleList.get(2);
                                }
                                // 设置3个特权标题
                                binding.subTitle1Text.setText(subTitle1);
                                binding.subTitle2Text.setText(subTitle2);
                                binding.subTitle3Text.setText(subTitle3);
                                // 设置价格列表的显示
                                priceAdapter.setList(buy.VipPrices);
                                // Local variable that shadows the field. The first price flagged
                                // select wins, and if none is flagged the first price is selected.
                                BuyServiceBackend.VipPrice selectedPrice = null;
                                for (int i = 0; i < itemCount; i++) {
                                    BuyServiceBackend.VipPrice vipPrice = buy.VipPrices.get(i);
                                    if (vipPrice.select) {
                                        priceAdapter.setSelectedPosition(i);
                                        selectPrice(vipPrice);
                                        selectedPrice = vipPrice;
                                        break;
                                    }
                                }
                                if (selectedPrice == null) {
                                    priceAdapter.setSelectedPosition(0);
                                    selectPrice(buy.VipPrices.get(0));
                                }
                            }
                        }
                    }
                });
    }

    // 选择充值套餐
    public final void selectPrice(BuyServiceBackend.VipPrice vipPrice) {
        // Chooses a price and rebuilds the pay-method rows and agreement area from it. Prices with
        // an empty explanation get plain protocol links and no checkbox. Prices with an
        // explanation get an auto-renew checkbox, a clickable agreement text and a moving tip. A
        // null price or a destroyed view makes the call a no-op.
        if (vipPrice == null || binding == null) return;
        selectedPrice = vipPrice;
        selectedPackageId = vipPrice.id + "";
        if (buy != null) {
            // gotoPay sends buy.default_package_id, so this write is what carries the user's
            // choice into the payment.
            buy.default_package_id = vipPrice.id;
        }
        List<String> pay_methodV2 = vipPrice.pay_methodV2;
        // A missing method list is treated as Alipay only.
        if (pay_methodV2 == null) {
            pay_methodV2 = new ArrayList<>();
            pay_methodV2.add("Alipay");
        }
        // Single method: "HuaweiIAP" or CSJ hides both pay rows, "Alipay" shows only the Alipay
        // row, and any other value shows only the WeChat row with that value as payMode. Several
        // methods: the first becomes payMode and both rows are shown with the WeChat icon marked.
        // Example: ["WeChat", "Alipay"] gives payMode "WeChat".
        if (pay_methodV2.size() == 1) {
            String payType = pay_methodV2.get(0);
            if (TextUtils.equals(payType, "HuaweiIAP") || TextUtils.equals(payType, PayBaseActivity.PAY_MODE_CSJ)) {
                payMode = payType;
                binding.alipayLayout.setVisibility(View.GONE);
                binding.wechatLayout.setVisibility(View.GONE);
            } else if (TextUtils.equals(pay_methodV2.get(0), "Alipay")) {
                payMode = payType;
                binding.wechatSelect.setBackgroundResource(R.mipmap.icon_pay_no_selected);
                binding.alipaySelect.setBackgroundResource(R.mipmap.icon_pay_selected);
                binding.alipayLayout.setVisibility(View.VISIBLE);
                binding.wechatLayout.setVisibility(View.GONE);
            } else {
                payMode = pay_methodV2.get(0);
                binding.alipaySelect.setBackgroundResource(R.mipmap.icon_pay_no_selected);
                binding.wechatSelect.setBackgroundResource(R.mipmap.icon_pay_selected);
                binding.alipayLayout.setVisibility(View.GONE);
                binding.wechatLayout.setVisibility(View.VISIBLE);
            }
        } else {
            payMode = pay_methodV2.get(0);
            binding.alipaySelect.setBackgroundResource(R.mipmap.icon_pay_no_selected);
            binding.wechatSelect.setBackgroundResource(R.mipmap.icon_pay_selected);
            binding.alipayLayout.setVisibility(View.VISIBLE);
            binding.wechatLayout.setVisibility(View.VISIBLE);
        }

        binding.priceText.setText(vipPrice.price);
        // No explanation means no auto-renew. Only the protocol links are shown, the checkbox
        // becomes invisible so onClick pays without confirmation, and the tip animation stops.
        if (TextUtils.isEmpty(vipPrice.explain)) {
            // 这种状态是不需要自动续费协议的咯
            binding.protocolText.setVisibility(View.VISIBLE);
            // CSJ mode links to DJX protocols of type 1 and 2. Other modes show a single link to
            // buy.url.
            MessageBuilder builder = TextUtils.equals(payMode, PayBaseActivity.PAY_MODE_CSJ) ?
                    MessageBuilder.create()
                            .append("「会员服务协议」").setColor(R.color.dodgerblue).setClickSpan(binding.protocolText, new ClickableSpan() {
                                @Override
                                public void onClick(@NonNull View widget) {
                                    reportState("user_policy_btn", "showPrivacy", null);
                                    Intent intent = new Intent(widget.getContext(), PrivacyWebActivity.class);
                                    // If type 1 has not been fetched, the page opens without a
                                    // "url" extra.
                                    if (protocols != null && protocols.containsKey(1)) {
                                        DJXProtocol protocol = protocols.get(1);
                                        intent.putExtra("url", protocol.url);
                                    }
                                    widget.getContext().startActivity(intent);
                                }

                                @Override
                                public void updateDrawState(@NonNull TextPaint ds) {
                                    ds.setUnderlineText(false);
                                }
                            })
                            .append("和").setColor(R.color.color_959595)
                            .append("「个人信息授权与保护声明」").setColor(R.color.dodgerblue).setClickSpan(binding.protocolText, new ClickableSpan() {
                                @Override
                                public void onClick(@NonNull View widget) {
                                    reportState("user_policy_btn", "showPrivacy", null);
                                    Intent intent = new Intent(widget.getContext(), PrivacyWebActivity.class);
                                    if (protocols != null && protocols.containsKey(2)) {
                                        DJXProtocol protocol = protocols.get(2);
                                        if (protocol != null) {
                                            intent.putExtra("url", protocol.url);
                                        }
                                    }
                                    widget.getContext().startActivity(intent);
                                }

                                @Override
                                public void updateDrawState(@NonNull TextPaint ds) {
                                    ds.setUnderlineText(false);
                                }
                            })
                            .build()
                    : MessageBuilder.create().append("《会员服务协议》").setColor(R.color.dodgerblue).setClickSpan(binding.protocolText, new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            reportState("user_policy_btn", "showPrivacy", null);
                            Intent intent = new Intent(widget.getContext(), PrivacyWebActivity.class);
                            if (buy != null) {
                                intent.putExtra("url", buy.url);
                            }
                            widget.getContext().startActivity(intent);
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            ds.setUnderlineText(false);
                        }
                    }).build();

            binding.protocolText.setText(builder);
            // INVISIBLE rather than GONE keeps the text and box taking up space, so the layout
            // does not shift between kinds of price.
            binding.agreementText.setVisibility(View.INVISIBLE);
            binding.agreeCheckBox.setVisibility(View.INVISIBLE);
            binding.agreeTip.setVisibility(View.GONE);
            binding.agreeLayout.setVisibility(View.GONE);
            if (blinkAnimator != null && blinkAnimator.isRunning()) {
                blinkAnimator.cancel();
            }
        } else {
            binding.agreementText.setVisibility(View.VISIBLE);
            binding.protocolText.setVisibility(View.GONE);
            // Switching from a price without auto-renew starts the box unticked. Switching between
            // two auto-renew prices keeps the user's tick.
            if (binding.agreeCheckBox.getVisibility() != View.VISIBLE) {
                // 此处逻辑是：默认不选中自动续费协议
                binding.agreeCheckBox.setChecked(false);
            }
            binding.agreeCheckBox.setVisibility(View.VISIBLE);
            binding.agreeLayout.setVisibility(View.VISIBLE);
            binding.agreeTip.setVisibility(binding.agreeCheckBox.isChecked() ? View.GONE : View.VISIBLE);
            // CSJ mode uses buildCsjAgreementText. Otherwise the text has three parts: click_desc
            // toggles the box, the auto-renew link opens buy.agreement_url only when it is
            // non-empty, and the member link opens PolicyUrls.getUserPolicyUrl().
            MessageBuilder builder = TextUtils.equals(payMode, PayBaseActivity.PAY_MODE_CSJ) ?
                    buildCsjAgreementText(vipPrice) :
                    // 这里是普通支付行为
                    MessageBuilder.create().append(vipPrice.click_desc).setClickSpan(binding.agreementText, new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            if (binding != null) {
                                binding.agreeCheckBox.toggle();
                            }
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            ds.setUnderlineText(false);
                        }
                    }).append("「自动续费协议」").setColor(R.color.dodgerblue).setClickSpan(binding.agreementText, new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            reportState("agreement_url_bt", "showPrivacy", null);
                            if (buy != null && !TextUtils.isEmpty(buy.agreement_url)) {
                                Intent intent = new Intent(widget.getContext(), PrivacyWebActivity.class);
                                intent.putExtra("url", buy.agreement_url);
                                widget.getContext().startActivity(intent);
                            }
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            ds.setUnderlineText(false);
                        }
                    }).append("和").append("「会员服务协议」").setColor(R.color.dodgerblue).setClickSpan(binding.agreementText, new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            reportState("user_policy_btn", "showPrivacy", null);
                            Intent intent = new Intent(widget.getContext(), PrivacyWebActivity.class);
                            intent.putExtra("url", PolicyUrls.getUserPolicyUrl());
                            widget.getContext().startActivity(intent);
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            ds.setUnderlineText(false);
                        }
                    }).build();
            binding.agreementText.setText(builder);

            TextUtils.isEmpty(vipPrice.agreement_desc_huawei);
            // The explanation is rendered as HTML.
            binding.explainText.setText(Html.fromHtml(vipPrice.explain));

            startBlinkAnimation();
        }
        // Set on every selection, replacing the previous listener. On later selections, the reset
        // to unticked above already fires the listener attached by the previous call.
        binding.agreeCheckBox.setOnCheckedChangeListener(this::onAutoRenewChanged);
    }

    /**
     * Shows one dialog covering both auto-renew and membership terms, with the given runnable as
     * its action. It does nothing while no price or buy data exists, so a pay click at that point
     * has no effect.
     */
    public final void confirmAgreement(Runnable runnable) {
        if (selectedPrice != null && buy != null) {
            // 同时弹出【自动续费协议】和【会员协议】
            ActivityUtils2.showAgreementDialog(getContext(), "自动续费及会员服务", selectedPrice.click_desc, "同意并支付", buy.agreement_url, runnable);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.fitStatusBar(binding.statusBar);
        // Evaluates to "ViPBuyFragment" for this class; gotoPay and onOrderStateEvent rely on this
        // value matching.
        sourceName = getClass().getSimpleName();
        SpacesItemDecoration spacesItemDecoration = new SpacesItemDecoration(getActivity(), 0, 0, 0);
        // Adds 12 dp of transparent spacing between price items.
        spacesItemDecoration.setParam(R.color.transparent, DisplayUtils.dpToPx(12.0F), 12.0F, 12.0F);
        priceAdapter = new VipPriceAdapter();
        binding.priceList.setAdapter(priceAdapter);
        binding.priceList.addItemDecoration(spacesItemDecoration);
        priceAdapter.setOnItemClickListener(this::onPriceClicked);
        // The checkbox is bound too, but onClick has no branch for it, so its own state change
        // alone takes effect.
        setClickListeners(binding.protocolText, binding.payButton, binding.alipayLayout, binding.wechatLayout,
                binding.backButton, binding.agreeCheckBox, binding.agreeLayout, binding.agreeTip);
        binding.countdownView.setCountdownCallback(this::hideCountdown);
        protocols = new HashMap<>();
        List<Integer> types = new ArrayList<>();
        types.add(1);
        types.add(2);
        types.add(3);
        if (DJXSdk.service() != null) {
            DJXSdk.service().getPayProtocol(types, new IDJXService.IDJXCallback<List<DJXProtocol>>() {
                @Override
                public void onSuccess(List<DJXProtocol> djxProtocolList, @Nullable DJXOthers djxOthers) {
                    if (djxProtocolList != null && djxProtocolList.size() > 0) {
                        for (DJXProtocol protocol : djxProtocolList) {
                            // A later protocol with the same type replaces an earlier one.
                            protocols.put(protocol.type, protocol);
                        }
                    }
                }

                @Override
                public void onError(int i, String s) {

                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned root to the
        // container.
        binding = FragmentBuyVipBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared first so that late callbacks see null and stop. The animator is cancelled
        // because it still targets agreeTip.
        binding = null;
        if (blinkAnimator != null && blinkAnimator.isRunning()) {
            blinkAnimator.cancel();
        }
    }

    /**
     * Builds the CSJ auto-renew text. The leading click_desc toggles the box, followed by links to
     * protocol types 3, 1 and 2 in that order, with "\n和" putting the last link on a new line. A
     * missing protocol opens the page without a "url" extra.
     */
    public final MessageBuilder buildCsjAgreementText(BuyServiceBackend.VipPrice vipPrice) {
        return MessageBuilder.create().append(vipPrice.click_desc).setClickSpan(binding.agreementText, new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (binding != null) {
                    binding.agreeCheckBox.toggle();
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }).append("「自动续费协议」").setColor(R.color.dodgerblue).setClickSpan(binding.agreementText, new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                reportState("agreement_url_bt", "showPrivacy", null);
                Intent intent = new Intent(widget.getContext(), PrivacyWebActivity.class);
                if (protocols != null && protocols.containsKey(3)) {
                    DJXProtocol protocol = protocols.get(3);
                    if (protocol != null) {
                        intent.putExtra("url", protocol.url);
                    }
                }
                widget.getContext().startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }).append("、").append("「会员服务协议」").setColor(R.color.dodgerblue).setClickSpan(binding.agreementText, new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                reportState("user_policy_btn", "showPrivacy", null);
                Intent intent = new Intent(widget.getContext(), PrivacyWebActivity.class);
                if (protocols != null && protocols.containsKey(1)) {
                    DJXProtocol protocol = protocols.get(1);
                    if (protocol != null) {
                        intent.putExtra("url", protocol.url);
                    }
                }
                widget.getContext().startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }).append("\n和").append("「个人信息授权与保护声明」").setColor(R.color.dodgerblue).setClickSpan(binding.agreementText, new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                reportState("user_policy_btn", "showPrivacy", null);
                Intent intent = new Intent(widget.getContext(), PrivacyWebActivity.class);
                if (protocols != null && protocols.containsKey(2)) {
                    DJXProtocol protocol = protocols.get(2);
                    if (protocol != null) {
                        intent.putExtra("url", protocol.url);
                    }
                }
                widget.getContext().startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }).build();
    }

    public final void startBlinkAnimation() {
        // Cancels any running animator first, so only one animation at a time moves agreeTip.
        if (binding == null) return;
        if (blinkAnimator != null && blinkAnimator.isRunning()) {
            blinkAnimator.cancel();
        }
        // 勾选提示来回平移，无限循环
        blinkAnimator = AnimatorUtils.createTranslateAnimator(binding.agreeTip, 2, Animation.INFINITE, 1500L, 0.0F, DisplayUtils.dpToPx(5.0F), 0.0F, DisplayUtils.dpToPx(5.0F), 0.0F);
        blinkAnimator.start();
    }

    public final void gotoPay() {
        // The click is reported even when nothing can be paid yet; the guard comes after it.
        reportState("pay", "gotoPay", ImmutableMap.of("pay_mode", Strings.nullToEmpty(payMode), "packageId", Strings.nullToEmpty(selectedPackageId)));
        if (buy == null || selectedPrice == null) return;
        // Payment runs wherever the ActionEvent is handled. This method only packs the mode, the
        // package id from buy and the page name, for example ("Alipay", 7, "ViPBuyFragment"), as
        // JSON under buy.action.
        PayModel payModel = new PayModel(payMode, buy.default_package_id, sourceName);
        String data2 = new Gson().toJson(payModel);
        reportState("pay", "gotoPayPostEvent", ImmutableMap.of("pay_mode", Strings.nullToEmpty(payMode), "packageId", Strings.nullToEmpty(selectedPackageId)));
        EventBus.getDefault().post(
                new ActionEvent(buy.action, data2)
        );
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        if (event != null && event.isSuccess()) {
            UsersServiceBackend.LoginResponse response = event.response;
            if (response != null) {
                // 如果已经是Vip用户了，就直接跳出，关闭购买页面
                HashMap<String, String> reportData = new HashMap<>();
                reportData.put("isVip", "" + response.isVip);
                reportState("pay", "loginSuccess", reportData);
                if (response.isVip) {
                    if (popupView != null && popupView.isShow()) {
                        popupView.dismiss();
                    }
                    finishActivity();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderStateEvent(OrderStateEvent event) {
        // Ignores order results posted for other pages; matching results open the result dialog.
        if (TextUtils.equals(sourceName, event.from)) {
            reportState("paySuccess", "pay", null);
            handleOrderState(event);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (shouldLoadBuy) {
            loadBuyInfo();
        }
        shouldLoadBuy = false;
    }

    public final void handleOrderState(OrderStateEvent event) {
        // Shows the order result; its dismiss path runs onBuyPageClose, which posts the close
        // event and finishes.
        ActivityUtils2.showOrderResult(getContext(), event, null, this::onBuyPageClose);
    }

    public final void signProtocols(List<String> list) {
        // A null list is ignored and an empty one is only logged. Otherwise the ids are sent to
        // the DJX service, whose result is only logged.
        if (list == null) return;
        if (list.size() == 0) {
            Logger.info("xxq", "signProtocol: 全部都签约了");
        } else {
            DJXSdk.service().signedPayProtocol(list, new IDJXService.IDJXCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean, @Nullable DJXOthers djxOthers) {
                    Logger.info("xxq", "onSuccess: 签约成功");
                }

                @Override
                public void onError(int i, String s) {
                    Logger.info("xxq", "onSuccess: 签约失败 i " + i + " s " + s);
                }
            });
        }
    }

    public void setClickListeners(View... views) {
        // Hands the views to ClickBinder along with this fragment, whose onClick dispatches them
        // by identity.
        ClickBinder.bind(this, views);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Created enabled. Back presses reach handleBackPress instead of the activity's default
        // behaviour.
        backPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Logger.info("xxq", "ViPBuyFragment: 拿到返回键");
                handleBackPress();
            }
        };

        // Added with this fragment as lifecycle owner, so the dispatcher removes it when the
        // fragment is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, backPressedCallback);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        if (backPressedCallback != null) {
            // Enabled only while visible, so a hidden instance does not swallow back presses meant
            // for other pages.
            backPressedCallback.setEnabled(true);
        }
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        if (backPressedCallback != null) {
            // Disabled while hidden, so the system back press goes to other callbacks or the
            // activity.
            backPressedCallback.setEnabled(false);
        }
    }
}
