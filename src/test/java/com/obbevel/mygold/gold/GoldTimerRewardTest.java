package com.obbevel.mygold.gold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import android.view.View;

import com.obbevel.mygold.AppDriver;
import com.obbevel.mygold.AppRunner;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.RewardMainCoverView;
import com.obbevel.mygold.dialog.QuickWithdrawSuccessDialog;
import com.obbevel.mygold.drama.TTDramaPlayerActivity;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.timer.ReadTimerViewV2;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import events.ActionEvent;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * The gold timer's reward: a full cycle of watching (cycle gold) makes one bonus ready; tapping
 * the timer then claims it once, and a tap with no bonus ready only says so.
 */
@RunWith(AppRunner.class)
public class GoldTimerRewardTest {

    @Test
    public void aFullCycleMakesTheTimerBonusReadyAndATapPaysItOnce() {
        MainActivityV2 main = AppDriver.startMain(true);
        String uid = AppServer.getUid();
        long before = StubServer.get().goldOf(uid);
        ReadTimerViewV2 timer = GoldTimerTest.timerOnThePlayer(main);
        View screen = timer.getRootView();

        // before a cycle is watched nothing is ready
        AppDriver.tap(timer);
        assertNotNull(AppDriver.text(screen, "红包还没有准备好"));
        assertEquals(before, StubServer.get().goldOf(uid));

        AppDriver.waitUntil("a full cycle's gold", () -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return StubServer.get().goldOf(uid) == before + 50;
        });

        // the round's reply makes the bonus ready (it may still be on its way): the tap claims it
        AppDriver.waitUntil("the timer's bonus", () -> {
            if (timer.getVisibility() == View.VISIBLE) {
                AppDriver.tap(timer);
            }
            return StubServer.get().goldOf(uid) == before + 50 + 100;
        });
        AppDriver.waitUntil("the timer back", () -> timer.getVisibility() == View.VISIBLE);

        // the bonus was paid once: another tap pays nothing
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        AppDriver.tap(timer);
        ShadowLooper.idleMainLooper();
        assertNotNull(AppDriver.text(screen, "红包还没有准备好"));
        assertEquals(before + 150, StubServer.get().goldOf(uid));
    }

    /** Once the day's last round is watched the timer hides and stops; claiming the bonus then leaves it stopped. */
    @Test
    public void bonusClaimedAfterTheDaysLastRoundLeavesTheTimerStopped() {
        StubServer.get().section("readTimer").addProperty("dailyCycles", 2);
        StubServer.get().section("readTimer").addProperty("cycle", 5);
        try {
            MainActivityV2 main = AppDriver.startMain(true);
            String uid = AppServer.getUid();
            long before = StubServer.get().goldOf(uid);
            ReadTimerViewV2 timer = GoldTimerTest.timerOnThePlayer(main);

            AppDriver.waitUntil("the day's two rounds", () -> {
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                return StubServer.get().goldOf(uid) == before + 100 && timer.getVisibility() == View.INVISIBLE;
            });
            AppDriver.tap(timer);
            AppDriver.waitUntil("the bonus", () -> StubServer.get().goldOf(uid) == before + 200);
            AppDriver.letRepliesCome();
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            assertFalse(timer.isRunning());
            assertEquals(View.INVISIBLE, timer.getVisibility());
        } finally {
            StubServer.get().section("readTimer").addProperty("dailyCycles", 20);
            StubServer.get().section("readTimer").addProperty("cycle", 30);
        }
    }

    /**
     * The reward overlay on the drama player shows the server's balance; its sign box claims the
     * daily sign reward, whose result dialog shows the server's title; its withdraw box opens the
     * withdraw page.
     */
    @Test
    public void overlayShowsTheBalanceAndItsBoxesClaimTheSignRewardAndOpenWithdraw() {
        MainActivityV2 main = AppDriver.startMain(true);
        String uid = AppServer.getUid();
        long before = StubServer.get().goldOf(uid);
        AppDriver.tap(AppDriver.dramaRow(main, "山村小神医"));
        TTDramaPlayerActivity player = AppDriver.follow(main, TTDramaPlayerActivity.class);
        RewardMainCoverView cover = player.coverView;
        AppDriver.waitUntil("the overlay's balance", () -> cover.balanceView.getText().toString()
                .equals(String.format("%.2f", before / 10000.0) + "元"));
        assertEquals("签到", cover.signNameView.getText().toString());

        AppDriver.tap(cover.signBox);
        AppDriver.waitUntil("the sign reward", () -> StubServer.get().goldOf(uid) > before);
        long reward = StubServer.get().goldOf(uid) - before;
        // closing the result dialog shows the new balance on the overlay
        WithdrawTest.shownDialog("恭喜获得" + reward + "金币");
        AppDriver.tap(WithdrawTest.shown(QuickWithdrawSuccessDialog.class).binding.btnClose);
        AppDriver.waitUntil("the new balance", () -> cover.balanceView.getText().toString()
                .equals(String.format("%.2f", (before + reward) / 10000.0) + "元"));

        AppDriver.tap(cover.withdrawBox);
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().contains("Withdraw"));
    }

    /** A claimed task reward's result offers to double it (showAd): once the reward ad has paid out, the reward is paid again. */
    @Test
    public void rewardResultDoublesTheRewardWithAnAd() {
        MainActivityV2 main = AppDriver.startMain(true);
        String uid = AppServer.getUid();
        long before = StubServer.get().goldOf(uid);
        EventBus.getDefault().post(new ActionEvent("getreward", "sign"));
        AppDriver.waitUntil("the task reward", () -> StubServer.get().goldOf(uid) > before);
        long reward = StubServer.get().goldOf(uid) - before;
        AppDriver.tap(AppDriver.text(WithdrawTest.shownDialog("恭喜获得" + reward + "金币"), "看视频翻倍"));
        AppDriver.watchAd(main);

        AppDriver.waitUntil("the doubled reward", () -> StubServer.get().goldOf(uid) == before + 2 * reward);
        assertNotNull(WithdrawTest.shownDialog("知道了"));
    }

    /** The intstAd action shows the full-screen ad of the given code over the app; the user closes it. */
    @Test
    public void intstAdActionShowsTheFullScreenAd() {
        MainActivityV2 main = AppDriver.startMain(true);
        EventBus.getDefault().post(new ActionEvent("intstAd", "withdraw_full", "withdraw"));
        Activity ad = AppDriver.watchAd(main);
        assertTrue(ad.isFinishing());
    }

    /**
     * The push landing page (PushinActivity, opened by a tapped push notification) shows the
     * server's push gold and the balance; closing it claims the gold once and then leads home.
     */
    @Test
    public void pushLandingClaimsThePushGoldAndLeadsHome() {
        AppDriver.startMain(true);
        String uid = AppServer.getUid();
        long before = StubServer.get().goldOf(uid);
        com.obbevel.mygold.PushinActivity push = openPushLanding();
        long gold = Long.parseLong(push.goldText.getText().toString());
        assertTrue(push.myGoldNumView.getText().toString().startsWith(before + "≈"));

        AppDriver.tap(push.closeButton);
        AppDriver.waitUntil("the push reward", () -> StubServer.get().goldOf(uid) == before + gold);
        assertEquals("收入囊中", push.goldGotView.getText().toString());
        AppDriver.tap(push.goldGotView);
        assertEquals(MainActivityV2.class.getName(), Shadows.shadowOf(push).getNextStartedActivity().getComponent().getClassName());
        assertTrue(push.isFinishing());
    }

    /** Opens the push landing page as a tapped push notification does and waits for its gold. */
    private static com.obbevel.mygold.PushinActivity openPushLanding() {
        com.obbevel.mygold.PushinActivity push = AppDriver.open(com.obbevel.mygold.PushinActivity.class,
                new Intent(AppDriver.context(), com.obbevel.mygold.PushinActivity.class));
        AppDriver.waitUntil("the push gold", () -> push.goldDoubleView.isEnabled());
        return push;
    }

    /** After the ad doubles the push gold, the close button leads home and claims nothing more. */
    @Test
    public void pushLandingDoubledByTheAdThenCloseLeadsHome() {
        AppDriver.startMain(true);
        String uid = AppServer.getUid();
        long before = StubServer.get().goldOf(uid);
        com.obbevel.mygold.PushinActivity push = openPushLanding();
        long gold = Long.parseLong(push.goldText.getText().toString());

        AppDriver.tap(push.goldDoubleView);
        AppDriver.watchAd(push);
        AppDriver.waitUntil("the doubled push reward", () -> "收入囊中".contentEquals(push.goldGotView.getText()));
        assertEquals(before + 2 * gold, StubServer.get().goldOf(uid));

        AppDriver.tap(push.closeButton);
        Intent next = Shadows.shadowOf(push).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivityV2.class.getName(), next.getComponent().getClassName());
        assertTrue(push.isFinishing());
    }


}
