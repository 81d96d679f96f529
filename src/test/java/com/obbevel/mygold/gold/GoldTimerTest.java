package com.obbevel.mygold.gold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.obbevel.mygold.AppDriver;
import com.obbevel.mygold.AppRunner;
import com.obbevel.mygold.Application;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.drama.TTDramaPlayerActivity;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.timer.ReadTimerViewV2;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** The floating gold timer: it joins a playing drama, and each full cycle (30 s) of watching pays its gold. */
@RunWith(AppRunner.class)
public class GoldTimerTest {

    @Test
    public void watchingAFullCyclePaysTheTimerGold() {
        MainActivityV2 main = AppDriver.startMain(true);
        String uid = AppServer.getUid();
        long before = StubServer.get().goldOf(uid);
        // the timer sits on the player and shows the server's note once the read is answered
        ReadTimerViewV2 timer = timerOnThePlayer(main);
        assertNotNull(AppDriver.text(timer, "每30秒 +50金币"));
        assertEquals(before, StubServer.get().goldOf(uid));

        AppDriver.waitUntil("a full cycle's gold", () -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return StubServer.get().goldOf(uid) == before + 50;
        });
    }

    /** Opens a drama's player from the home list and waits for the gold timer to show on it. */
    static ReadTimerViewV2 timerOnThePlayer(MainActivityV2 main) {
        AppDriver.tap(AppDriver.dramaRow(main, "山村小神医"));
        TTDramaPlayerActivity player = AppDriver.follow(main, TTDramaPlayerActivity.class);
        ReadTimerViewV2 timer = ((Application) AppDriver.context()).readTimerView;
        AppDriver.waitUntil("the timer on the player", () -> timer.getRootView() == player.getWindow().getDecorView()
                && timer.getVisibility() == View.VISIBLE);
        return timer;
    }
}
