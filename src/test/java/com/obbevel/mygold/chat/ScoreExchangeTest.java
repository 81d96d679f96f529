/*
 * Checks the score-exchange screen against a stub goods list: a good costing 300 is exchanged and
 * its cost taken from the gold, and one costing 60000000 is refused with 活跃度不足 and nothing is
 * taken. The exchange helper taps a row's 兑换, confirms in the dialog and waits for the toast with
 * the server's answer. The stub's goods are swapped in first and put back in a finally block.
 */
package com.obbevel.mygold.chat;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.obbevel.mygold.AppDriver;
import com.obbevel.mygold.AppRunner;
import com.obbevel.mygold.duoduo.ScoreExchangeActivity;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.spdq.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Score exchange; each good's 兑换 sends scoreExchange and shows the server's answer. */
@RunWith(AppRunner.class)
public class ScoreExchangeTest {

    /** Taps the row's 兑换, confirms, and waits for the answer's toast. */
    static void exchange(ScoreExchangeActivity screen, int row, String answer) {
        // row indexes the recycler's positions, which follow the order of the goods JSON.
        AppDriver.tap(AppDriver.viewWithText(AppDriver.row(screen.recyclerView, row), "兑换"));
        AppDriver.tap(AppDriver.latestDialog().findViewById(R.id.tv_sure));
        AppDriver.waitUntil(answer, () -> answer.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aGoodIsExchangedWithEnoughGoldAndRefusedWithTooLittle() {
        // setData returns the previous goods, which are kept so the finally block can restore them
        // for other tests.
        JsonElement goods = StubServer.get().setData("goods", JsonParser.parseString(
                "[{\"id\":1,\"title\":\"视频会员周卡\",\"cost\":300,\"stock\":10},{\"id\":2,\"title\":\"话费5元\",\"cost\":60000000,\"stock\":5}]"));
        try {
            AppDriver.startMain(true);
            String uid = AppServer.getUid();
            long before = StubServer.get().goldOf(uid);
            ScoreExchangeActivity screen = AppDriver.open(ScoreExchangeActivity.class,
                    new Intent(AppDriver.context(), ScoreExchangeActivity.class));
            // Both stub goods must reach the adapter before any row is tapped.
            AppDriver.waitUntil("the goods", () -> screen.adapter.getData().size() == 2);

            exchange(screen, 0, "兑换成功，已存入您的钱包");
            assertEquals(before - 300, StubServer.get().goldOf(uid));
            exchange(screen, 1, "活跃度不足");
            // The refused exchange leaves the gold where the first exchange put it.
            assertEquals(before - 300, StubServer.get().goldOf(uid));
        } finally {
            StubServer.get().setData("goods", goods);
        }
    }
}
