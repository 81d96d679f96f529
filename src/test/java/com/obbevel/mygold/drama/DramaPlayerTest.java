package com.obbevel.mygold.drama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.obbevel.mygold.AppDriver;
import com.obbevel.mygold.AppRunner;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.spdq.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** The drama player: every episode goes through the server's unlock check (tryUnlockDrama). */
@RunWith(AppRunner.class)
public class DramaPlayerTest {
    private final JsonObject unlock = StubServer.get().section("dramaUnlock");
    private final int freeEpisodes = unlock.get("freeEpisodes").getAsInt();

    @After
    public void restore() {
        unlock.addProperty("freeEpisodes", freeEpisodes);
    }

    private static TTDramaPlayerActivity openFromHome(MainActivityV2 main, String title) {
        AppDriver.tap(DramaHomeTest.row(main, title));
        return AppDriver.follow(main, TTDramaPlayerActivity.class);
    }

    private static boolean shows(TTDramaPlayerActivity player, String state) {
        return AppDriver.viewWithText(player.getWindow().getDecorView(), state) != null;
    }

    @Test
    public void openEpisodePlaysWithoutAd() {
        MainActivityV2 main = AppDriver.startMain(true);
        TTDramaPlayerActivity player = openFromHome(main, "山村小神医");
        AppDriver.waitUntil("the episode playing", () -> shows(player, "播放中"));
        assertTrue(player.unlockedEpisodes.contains(1));
    }

    @Test
    public void lockedEpisodeUnlocksAfterRewardAd() {
        unlock.addProperty("freeEpisodes", 0);
        MainActivityV2 main = AppDriver.startMain(true);
        String uid = AppServer.getUid();
        long gold = StubServer.get().goldOf(uid);
        TTDramaPlayerActivity player = openFromHome(main, "山村小神医");
        AppDriver.waitUntil("the unlock dialog", () -> player.coverView.dialog != null && player.coverView.dialog.isShow());
        assertTrue(shows(player, "本集未解锁"));
        AppDriver.tap(player.coverView.dialog.findViewById(R.id.tv_bt));

        AppDriver.waitUntil("the reward ad", () -> Shadows.shadowOf(player).peekNextStartedActivity() != null);
        Intent adIntent = Shadows.shadowOf(player).getNextStartedActivity();
        ActivityController<? extends Activity> ad = Robolectric.buildActivity(adClass(adIntent), adIntent).setup();
        AppDriver.tap(AppDriver.viewWithText(ad.get().getWindow().getDecorView(), "关闭广告"));
        ad.pause().stop().destroy(); // the finished ad page goes away

        AppDriver.waitUntil("the unlock gold", () -> StubServer.get().goldOf(uid) == gold + 30);
        // the unlock shows a second after the ad
        AppDriver.waitUntil("the episode playing", () -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return shows(player, "播放中");
        });
    }

    @Test
    public void unlockAsksGuestToLogIn() {
        MainActivityV2 main = AppDriver.startMain(false);
        TTDramaPlayerActivity player = openFromHome(main, "山村小神医");
        AppDriver.waitUntil("the login dialog", () -> player.newPersonDialog != null && player.newPersonDialog.isShow());
        assertEquals(true, player.unlockedEpisodes.isEmpty());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> adClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
