package com.obbevel.mygold.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;


import com.obbevel.mygold.AppDriver;
import com.obbevel.mygold.AppRunner;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.chat.HomeFragment;
import com.obbevel.mygold.service.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(AppRunner.class)
public class TaskCenterTest {

    // the list header is at position 0, the first task at 1
    @Test
    public void taskTabShowsTasksAndBalanceFromServer() {
        MainActivityV2 main = AppDriver.startMain(true);
        HomeFragment home = AppDriver.openTasks(main);
        long gold = StubServer.get().goldOf(AppServer.getUid());
        assertTrue(AppDriver.textOf(home.headerView).contains(gold + "金币"));
        String first = AppDriver.textOf(AppDriver.row(home.recyclerView, 1));
        assertTrue(first, first.contains("看短剧") && first.contains("+100金币"));
    }

    /** The first task row still offering its reward today (the app keeps its account between tests). */
    static int unclaimed(HomeFragment home) {
        for (int i = 0; i < home.adapter.getData().size(); i++) {
            if ("getreward".equals(home.adapter.getData().get(i).action)) return i;
        }
        throw new AssertionError("every task is claimed today");
    }

    @Test
    public void claimingATaskPaysItsGoldOnceADay() {
        MainActivityV2 main = AppDriver.startMain(true);
        HomeFragment home = AppDriver.openTasks(main);
        String uid = AppServer.getUid();
        long before = StubServer.get().goldOf(uid);
        int index = unclaimed(home);
        String count = home.adapter.getData().get(index).count;
        long gold = Long.parseLong(count.replaceAll("[^0-9]", ""));
        View task = AppDriver.row(home.recyclerView, index + 1);

        AppDriver.tap(task);
        AppDriver.waitUntil("the reward", () -> StubServer.get().goldOf(uid) == before + gold);
        Dialog reward = AppDriver.latestDialog();
        assertTrue(AppDriver.textOf(reward.getWindow().getDecorView()).contains(String.valueOf(gold)));
        reward.dismiss();

        AppDriver.tap(task);
        AppDriver.waitUntil("the refusal", () -> ShadowDialog.getLatestDialog() != reward
                && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AppDriver.textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("今日已领取"));
        assertEquals(before + gold, StubServer.get().goldOf(uid));
    }
}
