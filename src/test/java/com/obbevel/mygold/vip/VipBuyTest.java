package com.obbevel.mygold.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obbevel.mygold.AppDriver;
import com.obbevel.mygold.AppRunner;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.buy.BuyActivity;
import com.obbevel.mygold.buy.ViPBuyFragment;
import com.obbevel.mygold.service.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(AppRunner.class)
public class VipBuyTest {
    /** The main screen of the last openBuyPage (it routes the pay action and takes the pay answers). */
    static MainActivityV2 main;

    /** From the me tab's buy button to the buy page, filled with the server's packages. */
    static ViPBuyFragment openBuyPage() {
        main = AppDriver.startMain(true);
        AppDriver.tap(AppDriver.openMeTab(main).binding.btnBuy);
        BuyActivity buy = AppDriver.follow(main, BuyActivity.class);
        ViPBuyFragment page = buy.buyFragment;
        AppDriver.waitUntil("the packages", () -> page.buy != null && page.priceAdapter.getData().size() == 2);
        return page;
    }

    @Test
    public void buyPageShowsTheServerPackages() {
        ViPBuyFragment page = openBuyPage();
        assertNotNull(AppDriver.withText(page.binding.priceList, "19.90"));
        assertNotNull(AppDriver.withText(page.binding.priceList, "99.00"));
        // The first package is chosen: its price and its pay methods (Alipay and WeChat) show.
        assertEquals("19.90", page.binding.priceText.getText().toString());
        assertEquals(android.view.View.VISIBLE, page.binding.wechatLayout.getVisibility());
        // the server's subtitles and offer countdown; leaving without an order shows the retain offer
        assertEquals("新剧抢先看", page.binding.subTitle2Text.getText().toString());
        assertEquals(android.view.View.VISIBLE, page.binding.countdownLayout.getVisibility());
        AppDriver.tap(page.binding.backButton);
        shownDialogWith("原价19.90，现价14.90");
    }

    /** A recreated buy page (a rotation) shows the one offer page the system restored, with the packages. */
    @Test
    public void recreatedBuyPageShowsTheOfferOnce() {
        main = AppDriver.startMain(true);
        AppDriver.tap(AppDriver.openMeTab(main).binding.btnBuy);
        org.robolectric.android.controller.ActivityController<BuyActivity> controller = org.robolectric.Robolectric
                .buildActivity(BuyActivity.class, org.robolectric.Shadows.shadowOf(main).getNextStartedActivity()).setup();
        controller.recreate();
        BuyActivity buy = controller.get();
        long pages = buy.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ViPBuyFragment).count();
        assertEquals(1, pages);
        ViPBuyFragment page = buy.buyFragment;
        AppDriver.waitUntil("the packages", () -> page.isVisible() && page.buy != null && page.priceAdapter.getData().size() == 2);
    }

    /** Paying creates the order; the pay SDK answers cancelled, so the order stays unpaid and the user is not VIP. */
    @Test
    public void orderStaysUnpaidAndUserIsNotVip() {
        ViPBuyFragment page = openBuyPage();
        String uid = AppServer.getUid();
        AppDriver.tap(page.binding.agreeLayout);
        AppDriver.tap(page.binding.payButton);
        AppDriver.waitUntil("the order", () -> !StubServer.get().ordersOf(uid).isEmpty());
        List<String> orders = StubServer.get().ordersOf(uid);
        assertEquals(List.of("1:Alipay:unpaid"), orders);
        assertFalse(StubServer.get().isVip(uid));
    }

    /** WeChat pay creates a WeChat order; WeChat is not installed here, so the app says so and the order stays unpaid. */
    @Test
    public void wechatPayCreatesAWechatOrderThatStaysUnpaid() {
        ViPBuyFragment page = openBuyPage();
        String uid = AppServer.getUid();
        AppDriver.tap(page.binding.wechatLayout);
        AppDriver.tap(page.binding.agreeLayout);
        AppDriver.tap(page.binding.payButton);
        AppDriver.waitUntil("the order", () -> !StubServer.get().ordersOf(uid).isEmpty());
        AppDriver.waitUntil("the no-WeChat toast", () -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null
                && AppDriver.textOf(ShadowToast.getLatestToast().getView()).contains("无法打开微信，请先安装微信"));
        assertEquals(List.of("1:WeChat:unpaid"), StubServer.get().ordersOf(uid));
        assertFalse(StubServer.get().isVip(uid));
    }

    /**
     * WeChat's pay answer reaches the pay screen through the WXPayEntryActivity alias; a reported
     * success only makes the app ask the server, whose order stays unpaid: after its four checks the
     * user is still not VIP.
     */
    @Test
    public void wechatPayAnswerMakesTheAppCheckTheOrderWhichStaysUnpaid() {
        ViPBuyFragment page = openBuyPage();
        String uid = AppServer.getUid();
        AppDriver.tap(page.binding.wechatLayout);
        AppDriver.tap(page.binding.agreeLayout);
        AppDriver.tap(page.binding.payButton);
        AppDriver.waitUntil("the order", () -> !StubServer.get().ordersOf(uid).isEmpty());
        AppDriver.waitUntil("the pay request", () -> main.order != null);
        assertNotNull(main.order.prepayid + main.order.partnerid + main.order.noncestr, main.order.noncestr);

        wechatAnswersPay(0, main.order.prepayid);
        assertEquals(3, main.orderStatusCount);
        AppDriver.waitUntil("the app's order checks", () -> {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            return main.orderStatusCount == 0;
        });
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(List.of("1:WeChat:unpaid"), StubServer.get().ordersOf(uid));
        assertFalse(StubServer.get().isVip(uid));
    }

    /** A drama-SDK (CsjIAP) order carries its order info to the DJX pay, which answers cancelled: the order stays unpaid. */
    @Test
    public void csjOrderReachesTheDramaPayAndStaysUnpaid() {
        com.google.gson.JsonElement packages = StubServer.get().setData("vipPackages", null);
        com.google.gson.JsonArray csj = packages.deepCopy().getAsJsonArray();
        csj.get(1).getAsJsonObject().getAsJsonArray("payModes").add("CsjIAP");
        StubServer.get().setData("vipPackages", csj);
        try {
            // a WeChat login also logs the drama SDK in
            AppDriver.startMain(false);
            AppDriver.wechatAnswersAuth(com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_OK, "wx-code-csj", "MainActivityV2");
            AppDriver.waitUntil("the WeChat login", AppServer::hasBaseLogged);
            String uid = AppServer.getUid();
            org.greenrobot.eventbus.EventBus.getDefault().post(new events.ActionEvent("buy", "{\"pay_mode\":\"CsjIAP\",\"package_id\":2}"));
            AppDriver.waitUntil("the drama pay's answer", () -> {
                if (!com.obbevel.mygold.utils.Reporter.uploading.get()) com.obbevel.mygold.utils.Reporter.flush();
                return StubServer.get().reportEvents().stream().anyMatch(e -> e.endsWith(" ttDramaPay payFail"));
            });
            assertEquals(List.of("2:CsjIAP:unpaid"), StubServer.get().ordersOf(uid));
            assertFalse(StubServer.get().isVip(uid));
        } finally {
            StubServer.get().setData("vipPackages", packages);
        }
    }

    /** Plays the WeChat app answering a PayReq: starts the app's pay entry activity with the PayResp, as WeChat does. */
    private static void wechatAnswersPay(int errCode, String prepayId) {
        com.tencent.mm.opensdk.modelpay.PayResp resp = new com.tencent.mm.opensdk.modelpay.PayResp();
        resp.errCode = errCode;
        resp.prepayId = prepayId;
        android.os.Bundle extras = new android.os.Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        int sdkVersion = 0x28000000;
        String wechat = "com.tencent.mm";
        android.content.Intent intent = new android.content.Intent()
                .setClassName(AppDriver.context(), "com.obbevel.spdq.wxapi.WXPayEntryActivity").putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", wechat)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, wechat));
        AppDriver.open(com.obbevel.mygold.BaseWXPayEntryActivity.class, intent);
    }

    /** The drama tab of a user who is not VIP shows the floating buy guide; a tap opens the buy page. */
    @Test
    public void dramaTabShowsTheFloatingBuyGuide() {
        MainActivityV2 main = AppDriver.startMain(true);
        android.view.ViewGroup tab = (android.view.ViewGroup) main.dramaV4Fragment.getView();
        AppDriver.waitUntil("the buy guide", () -> tab.findViewWithTag("BuyFloatingdramaV4") != null);
        com.obbevel.mygold.buy.BuyGuideFloatingWindow guide = tab.findViewWithTag("BuyFloatingdramaV4");
        assertEquals("开通会员 免广告畅看全部短剧", guide.getText().toString());
        AppDriver.tap(guide);
        assertNotNull(AppDriver.follow(main, BuyActivity.class));
    }

    /** The guide shows on the tabs the settings name, home among them, and not on the me tab. */
    @Test
    public void buyGuideShowsOnTheSettingsTabsOnly() {
        MainActivityV2 main = AppDriver.startMain(true);
        AppDriver.tapTab(main, "my_vip");
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        AppDriver.letRepliesCome();
        assertEquals(null, main.currentFragment.getView().findViewWithTag("BuyFloatingmy_vip"));
        AppDriver.tapTab(main, "home");
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        android.view.View home = main.currentFragment.getView();
        AppDriver.waitUntil("the home guide", () -> home.findViewWithTag("BuyFloatinghome") != null);
    }

    /** The vipGuide action shows the discount offer with the server's dramas; its button opens the buy page. */
    @Test
    public void discountOfferListsTheServerDramasAndOpensTheBuyPage() {
        MainActivityV2 main = AppDriver.startMain(true);
        org.greenrobot.eventbus.EventBus.getDefault().post(new events.ActionEvent("vipGuide"));
        android.view.View offer = shownDialogWith("《战神归位》");
        String text = AppDriver.textOf(offer);
        assertTrue(text, text.contains("《归来的千金》") && text.contains("《山村小神医》") && !text.contains("《甜心总裁的契约》"));
        AppDriver.tap(AppDriver.withText(offer, "立即开通"));
        assertNotNull(AppDriver.follow(main, BuyActivity.class));
    }

    /** The vipGuide2 action shows the tab buy popup listing the server's dramas. */
    @Test
    public void tabBuyPopupListsTheServerDramas() {
        MainActivityV2 main = AppDriver.startMain(true);
        org.greenrobot.eventbus.EventBus.getDefault().post(new events.ActionEvent("vipGuide2"));
        android.view.View popup = shownDialogWith("《甜心总裁的契约》");
        AppDriver.tap(AppDriver.withText(popup, "立即开通"));
        assertNotNull(AppDriver.follow(main, BuyActivity.class));
    }

    /** A guest who pays is asked to log in first; once WeChat logs them in, the order is created for the new account, unpaid. */
    @Test
    public void guestPayAsksForLoginThenCreatesTheOrder() {
        MainActivityV2 main = AppDriver.startMain(false);
        org.greenrobot.eventbus.EventBus.getDefault().post(new events.ActionEvent("select"));
        BuyActivity buy = AppDriver.follow(main, BuyActivity.class);
        ViPBuyFragment page = buy.buyFragment;
        AppDriver.waitUntil("the packages", () -> page.buy != null && page.priceAdapter.getData().size() == 2);
        AppDriver.tap(page.binding.agreeLayout);
        AppDriver.tap(page.binding.payButton);

        // the buy page on top asks for the login; WeChat answers with the state the pay screen sent
        AppDriver.waitUntil("the login prompt", () -> buy.loginDialog != null && buy.loginDialog.isShow());
        AppDriver.tap(buy.loginDialog.loginButton);
        AppDriver.wechatAnswersAuth(com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_OK, "wx-code-guest-buyer", "MainActivityV2");
        AppDriver.waitUntil("the WeChat login", AppServer::hasBaseLogged);
        String uid = AppServer.getUid();
        AppDriver.waitUntil("the order", () -> !StubServer.get().ordersOf(uid).isEmpty());
        assertEquals(List.of("1:Alipay:unpaid"), StubServer.get().ordersOf(uid));
        assertFalse(StubServer.get().isVip(uid));
    }

    /** Waits for a shown dialog whose text contains the given text; returns its window's view. */
    private static android.view.View shownDialogWith(String text) {
        android.view.View[] found = new android.view.View[1];
        AppDriver.waitUntil("a dialog with " + text, () -> {
            for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && AppDriver.textOf(d.getWindow().getDecorView()).contains(text)) {
                    found[0] = d.getWindow().getDecorView();
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
