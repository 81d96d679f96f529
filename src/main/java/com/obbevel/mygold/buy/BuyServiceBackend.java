/*
 * Declares the VIP purchase calls as Retrofit methods, plus the JSON shapes they return. Each
 * method returns a Call that does nothing until the caller executes or enqueues it. Every
 * parameter travels as a URL query parameter, including on the POST calls, which send no body. The
 * outTradeNo parameters of orderStatus and notifyPaySuccess carry the same kind of value as
 * Order's out_trade_no field.
 */
package com.obbevel.mygold.buy;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit endpoints for the VIP purchase: the price page, orders and their status, and the
 * buy dialogs.
 */
public interface BuyServiceBackend {

    @GET("/buy/info2")
    Call<Buy> info2();

    /**
     * payMode and packageId are added to the URL; this POST has no request body.
     */
    @POST("/buy/create-order")
    Call<Order> createOrder(@Query("payMode") String payMode, @Query("packageId") int packageId);

    @GET("/buy/order-status")
    Call<Order> orderStatus(@Query("outTradeNo") String outTradeNo, @Query("orderType") String orderType);

    /**
     * Call<Void> means any response body is discarded; only success or failure of the call is
     * visible.
     */
    @POST("/buy/notify-pay-success")
    Call<Void> notifyPaySuccess(@Query("packageId") int packageId, @Query("outTradeNo") String outTradeNo, @Query("orderId") String orderId);

    @GET("/buy/dialog-data")
    Call<DiscountDialogModel> requestBuyDialogData();

    @GET("/buy/tab-buy-info")
    Call<DramaTabBuyInfoModel> requestTabBuyInfo(@Query("from") String from);

    /**
     * Same result type as requestTabBuyInfo, but the tab is named by tabType instead of from.
     */
    @GET("/buy/tab-buy-info-v3")
    Call<DramaTabBuyInfoModel> requestTabBuyInfoV3(@Query("tabType") String tabType);

    /**
     * One package card; VipPriceAdapter shows its price and outlines the card selected there.
     */
    final class VipPrice {
        public int id;
        public boolean select;
        public String price;
        public String explain;
        public String click_desc;
        public String agreement_desc_huawei;
        public List<String> pay_methodV2;
    }

    final class Buy {
        public List<VipPrice> VipPrices;
        public String title;
        public String title_v2;
        public List<String> subTitleList;
        public int countdown;
        public boolean show_pay;
        public int default_package_id;
        public String url;
        public String agreement_url;
        public String action;
        public String button;
        public boolean show_dialog;
        public String dialog_title;
        public String dialog_price;
        public String dialog_discount_price;
        public String dialog_new_price;
        public int dialog_package_id;
        public String dialog_pay_method;
        public int dialog_countdown;
        public String dialog_cancel_text;
        public String dialogAction;
    }

    /**
     * A created order with what each payment route needs, and later its paid state (stauts).
     */
    final class Order {
        public String type;
        public String out_trade_no;
        public String sign;
        public String csj_order_info;
        public String partnerid;
        public String prepayid;
        public String noncestr;
        public String timestamp;
        public boolean stauts;
        public String title;
        public String desc;
        public String button;
        public String action;
        public String message;
    }

    /**
     * The JSON Alipay's SDK returns after a payment.
     */
    final class alipay_response {
        /**
         * Nested as the SDK's JSON nests it, so the trade number is read from inside
         * alipay_trade_app_pay_response.
         */
        public TradeAppPayResponse alipay_trade_app_pay_response;

        public static final class TradeAppPayResponse {
            public String out_trade_no;
        }
    }
}
