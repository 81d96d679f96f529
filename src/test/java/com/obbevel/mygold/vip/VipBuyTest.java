package com.obbevel.mygold.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.obbevel.mygold.AppDriver;
import com.obbevel.mygold.AppRunner;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.buy.BuyActivity;
import com.obbevel.mygold.buy.ViPBuyFragment;
import com.obbevel.mygold.service.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import stubserver.StubServer;

@RunWith(AppRunner.class)
public class VipBuyTest {

    /** From the me tab's buy button to the buy page, filled with the server's packages. */
    static ViPBuyFragment openBuyPage() {
        MainActivityV2 main = AppDriver.startMain(true);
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
}
