// Part of the backend server stand-in (stubs/server/stubserver, see StubServer).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.map;

/**
 * VIP purchase: the price page, the buy dialogs and orders. No payment channel exists here, so
 * an order is created unpaid and stays so; notify-pay-success marks nothing paid without a
 * recorded payment (which never happens) and answers 409.
 */
final class Vip {
    private final StubServer s;
    private final Map<String, Order> orders = new LinkedHashMap<>();

    static final class Order {
        String outTradeNo;
        String uid;
        int packageId;
        String payMode;
        String title;
        String price;
        boolean paid;
        final long created = System.currentTimeMillis();
    }

    Vip(StubServer s) {
        this.s = s;
        s.on("GET", "/buy/info2", this::info);
        s.on("POST", "/buy/create-order", this::createOrder);
        s.on("GET", "/buy/order-status", this::orderStatus);
        s.on("POST", "/buy/notify-pay-success", this::notifyPaid);
        s.on("GET", "/buy/dialog-data", r -> banner(r, 3));
        s.on("GET", "/buy/tab-buy-info", r -> tabInfo(r, 1));
        s.on("GET", "/buy/tab-buy-info-v3", r -> tabInfo(r, 0));
    }

    static List<Order> ordersOf(StubServer s, User u) {
        List<Order> list = new ArrayList<>();
        for (Vip.Order o : s.vip.orders.values()) if (o.uid.equals(u.uid)) list.add(o);
        return list;
    }

    private JsonObject pkg(int id) {
        for (JsonElement e : s.list("vipPackages")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    /** The page texts come from the settings (vipPage); a user with no order yet gets the retain offer when leaving. */
    private Object info(Req r) {
        User u = s.userOf(r);
        JsonObject page = s.section("vipPage"), retain = page.getAsJsonObject("retain");
        List<Map<String, Object>> prices = new ArrayList<>();
        int def = s.list("vipPackages").get(0).getAsJsonObject().get("id").getAsInt();
        for (JsonElement e : s.list("vipPackages")) {
            JsonObject p = e.getAsJsonObject();
            prices.add(map("id", p.get("id").getAsInt(), "select", p.get("id").getAsInt() == def, "price", p.get("price").getAsString(),
                    "explain", p.get("title").getAsString(), "click_desc", "开通" + p.get("title").getAsString() + "即同意",
                    "pay_methodV2", p.get("payModes")));
        }
        JsonObject offer = pkg(retain.get("packageId").getAsInt());
        String discounted = String.format("%.2f", Double.parseDouble(offer.get("price").getAsString()) - retain.get("discount").getAsDouble());
        return map("VipPrices", prices, "title", u != null && u.vip ? "您已是会员" : "开通会员", "title_v2", "全部短剧免费看",
                "subTitleList", page.get("subTitleList"), "countdown", page.get("countdown"), "url", StubServer.str(page, "url"),
                "agreement_url", StubServer.str(page, "agreement_url"), "show_pay", u == null || !u.vip, "default_package_id", def,
                "button", "立即开通", "action", "buy",
                "show_dialog", u != null && !u.vip && ordersOf(s, u).isEmpty(), "dialog_title", StubServer.str(retain, "title"),
                "dialog_price", offer.get("price").getAsString(), "dialog_discount_price", discounted,
                "dialog_new_price", retain.get("discount").getAsString(), "dialog_package_id", offer.get("id").getAsInt(),
                "dialog_pay_method", offer.getAsJsonArray("payModes").get(0).getAsString(), "dialog_countdown", retain.get("countdown"),
                "dialog_cancel_text", StubServer.str(retain, "cancel"));
    }

    private Object createOrder(Req r) throws HttpError {
        User u = s.requireUser(r);
        JsonObject p = pkg(r.qi("packageId", -1));
        if (p == null) throw HttpError.bad("套餐不存在");
        String mode = r.q("payMode");
        boolean modeOk = false;
        for (JsonElement m : p.getAsJsonArray("payModes")) modeOk |= m.getAsString().equals(mode);
        if (!modeOk) throw HttpError.bad("不支持的支付方式");
        Order o = new Order();
        o.outTradeNo = "VIP" + System.currentTimeMillis() + s.nextId("");
        o.uid = u.uid;
        o.packageId = p.get("id").getAsInt();
        o.payMode = mode;
        o.title = p.get("title").getAsString();
        o.price = p.get("price").getAsString();
        orders.put(o.outTradeNo, o);
        return reply(o);
    }

    private Map<String, Object> reply(Order o) {
        // sign is the order string the pay SDK is handed (the stand-in SDKs never pay it).
        return map("type", o.payMode, "out_trade_no", o.outTradeNo, "stauts", o.paid, "title", o.title,
                "desc", o.price + "元", "message", o.paid ? "支付成功" : "订单未支付", "timestamp", String.valueOf(o.created / 1000),
                "sign", "out_trade_no=" + o.outTradeNo + "&total_amount=" + o.price + "&subject=" + o.title,
                // WeChat's pay request and the drama SDK's order, each only for its pay mode
                "partnerid", o.payMode.equals("WeChat") ? StubServer.str(s.data, "wechatPartnerId") : null,
                "prepayid", o.payMode.equals("WeChat") ? "wx" + o.outTradeNo : null,
                "noncestr", o.payMode.equals("WeChat") ? StubServer.sha1(o.outTradeNo).substring(0, 32) : null,
                "csj_order_info", o.payMode.equals("CsjIAP") ? StubServer.GSON.toJson(map("out_trade_no", o.outTradeNo,
                        "package_id", o.packageId, "subject", o.title, "total_amount", o.price)) : null);
    }

    private Order order(User u, String no) throws HttpError {
        Order o = no == null ? null : orders.get(no);
        if (o == null || !o.uid.equals(u.uid)) throw HttpError.notFound("订单不存在");
        return o;
    }

    private Object orderStatus(Req r) throws HttpError {
        return reply(order(s.requireUser(r), r.q("outTradeNo")));
    }

    private Object notifyPaid(Req r) throws HttpError {
        Order o = order(s.requireUser(r), r.q("outTradeNo"));
        if (!o.paid) throw new HttpError(409, 4, "未收到支付结果");
        return null;
    }

    /** The dialog shows for non-VIP users, with the first dramas as its banner. */
    private Object banner(Req r, int n) {
        User u = s.userOf(r);
        List<JsonElement> dramas = new ArrayList<>();
        s.list("dramas").forEach(dramas::add);
        return map("show", u != null && !u.vip, "banner", StubServer.page(dramas, 0, n));
    }

    /** Style 1 is the popup (asked for by an action), style 0 the floating guide of a tab, on the tabs the settings name. */
    private Object tabInfo(Req r, int style) {
        User u = s.userOf(r);
        List<JsonElement> dramas = new ArrayList<>();
        s.list("dramas").forEach(dramas::add);
        boolean tab = style == 1 || s.section("buyGuide").getAsJsonArray("tabs").contains(new com.google.gson.JsonPrimitive(String.valueOf(r.q("tabType"))));
        return map("show", u != null && !u.vip && tab, "style", style, "items", StubServer.page(dramas, 0, 6));
    }
}
