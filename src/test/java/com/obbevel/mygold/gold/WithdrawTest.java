package com.obbevel.mygold.gold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.obbevel.mygold.AppDriver;
import com.obbevel.mygold.AppRunner;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.chat.ChatDoWithdrawV3Activity;
import com.obbevel.mygold.chat.GoldLogActivity;
import com.obbevel.mygold.chat.HomeFragment;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.spdq.R;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.StubServer;

@RunWith(AppRunner.class)
public class WithdrawTest {
    private JsonElement options;
    private JsonElement useV3;

    /** The server offers 0.01 yuan (100 gold, which the balance covers) and 100 yuan (which it does not). */
    @Before
    public void serveTwoOptionsOnTheV3Page() {
        options = StubServer.get().setData("withdrawOptions", JsonParser.parseString(
                "[{\"rmb\":\"0.01\",\"title\":\"\"},{\"rmb\":\"100\",\"title\":\"\"}]"));
        useV3 = StubServer.get().setData("useWithdrawV3", new JsonPrimitive(true));
    }

    @After
    public void restoreServerData() {
        StubServer.get().setData("withdrawOptions", options);
        StubServer.get().setData("useWithdrawV3", useV3 == null ? new JsonPrimitive(false) : useV3);
    }

    /** From the task tab's withdraw button to the V3 page (the server turns it on through the reward overlay). */
    static ChatDoWithdrawV3Activity openWithdraw() {
        MainActivityV2 main = AppDriver.startMain(true);
        AppDriver.waitUntil("the reward overlay's withdraw switch",
                () -> MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getBoolean("useWithdrawV3", false));
        HomeFragment home = AppDriver.openTasks(main);
        AppDriver.tap(home.headerView.findViewById(R.id.button2));
        ChatDoWithdrawV3Activity page = AppDriver.follow(main, ChatDoWithdrawV3Activity.class);
        AppDriver.waitUntil("the withdraw options", () -> page.adapter.getData().size() == 2);
        return page;
    }

    @Test
    public void withdrawingDeductsTheGoldShowsTheNewBalanceAndLogsIt() {
        ChatDoWithdrawV3Activity page = openWithdraw();
        String uid = AppServer.getUid();
        long before = StubServer.get().goldOf(uid);
        TextView money = page.findViewById(R.id.money);
        assertEquals(String.format("%.2f", before / 10000.0), money.getText().toString());

        AppDriver.tap(AppDriver.row(page.recyclerView, 0).findViewById(R.id.button));
        AppDriver.waitUntil("the withdrawal", () -> StubServer.get().goldOf(uid) == before - 100);
        assertTrue(AppDriver.textOf(AppDriver.latestDialog().getWindow().getDecorView()).contains("提现成功"));
        AppDriver.waitUntil("the new balance", () -> money.getText().toString().equals(String.format("%.2f", (before - 100) / 10000.0)));

        // the gold log, from the page's orders link, lists the withdrawal first
        AppDriver.tap(page.findViewById(R.id.orders));
        GoldLogActivity log = AppDriver.follow(page, GoldLogActivity.class);
        AppDriver.waitUntil("the gold log", () -> !log.logAdapter.getData().isEmpty());
        String first = AppDriver.textOf(AppDriver.row(log.findViewById(R.id.logs), 0));
        assertTrue(first, first.contains("提现 0.01 元") && first.contains("-100"));
    }

    @Test
    public void shortBalanceShowsWhatIsMissingInsteadOfTheButton() {
        ChatDoWithdrawV3Activity page = openWithdraw();
        long gold = StubServer.get().goldOf(AppServer.getUid());
        View large = AppDriver.row(page.recyclerView, 1);
        assertTrue(large.findViewById(R.id.button).getVisibility() != View.VISIBLE);
        assertEquals(View.VISIBLE, large.findViewById(R.id.tipbox).getVisibility());
        assertTrue(AppDriver.textOf(large).contains("还差" + (1000000 - gold) + "金币"));
        assertEquals(gold, StubServer.get().goldOf(AppServer.getUid()));
    }
}
