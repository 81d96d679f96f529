package com.obbevel.mygold.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import com.obbevel.mygold.AppDriver;
import com.obbevel.mygold.AppRunner;
import com.obbevel.mygold.Application;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.SplashActivity;
import com.obbevel.mygold.service.AppServer;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** The splash ad the server names: on a later start, and again when the app returns after 3 minutes away. */
@RunWith(AppRunner.class)
public class SplashAdTest {

    @Before
    public void serverNamesSplashAd() {
        StubServer.get().section("config").addProperty("mSplashAd", "splash-1");
        // A new process: no activity started yet, never in the background.
        Application.setActivityCount(-1);
        Application.setBeForegroundTimes(0);
        Application.setLastBackgroundTime(0);
        // and no config read yet (it comes from the store, or the server).
        try {
            java.lang.reflect.Field config = AppServer.class.getDeclaredField("config");
            config.setAccessible(true);
            config.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void restore() {
        StubServer.get().section("config").remove("mSplashAd");
        StubServer.get().section("config").remove("secondSplashCode");
    }

    @Test
    public void laterStartShowsSplashAdAndSkipOpensMain() {
        // The first start stores the server's config, which names the splash ad.
        AppDriver.startMain(false);

        AppDriver.freshProcess();
        SplashActivity splash = AppDriver.open(SplashActivity.class, null);
        AppDriver.text(splash.splashContainer, "开屏广告 splash-1");
        assertNull(Shadows.shadowOf(splash).peekNextStartedActivity());

        AppDriver.tap(AppDriver.find(splash.splashContainer, Button.class, "跳过"));
        AppDriver.follow(splash, MainActivityV2.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void secondSplashAdFollowsTheFirstThenMain() {
        StubServer.get().section("config").addProperty("secondSplashCode", "splash-2");
        AppDriver.startMain(false);

        AppDriver.freshProcess();
        SplashActivity splash = AppDriver.open(SplashActivity.class, null);
        AppDriver.text(splash.splashContainer, "开屏广告 splash-1");
        AppDriver.tap(AppDriver.find(splash.splashContainer, Button.class, "跳过"));
        AppDriver.text(splash.splashContainer, "开屏广告 splash-2");
        assertNull(Shadows.shadowOf(splash).peekNextStartedActivity());
        AppDriver.tap(AppDriver.find(splash.splashContainer, Button.class, "跳过"));
        AppDriver.follow(splash, MainActivityV2.class);
    }

    @Test
    public void clickedSplashAdOpensMainWhenTheUserComesBack() {
        AppDriver.startMain(false);

        AppDriver.freshProcess();
        ActivityController<SplashActivity> sc = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = sc.get();
        AppDriver.tap(AppDriver.text(splash.splashContainer, "开屏广告 splash-1"));
        // The ad's page covers the app; main opens only when the user is back.
        sc.pause().stop();
        assertNull(Shadows.shadowOf(splash).peekNextStartedActivity());
        sc.restart().resume();
        AppDriver.follow(splash, MainActivityV2.class);
    }

    @Test
    public void returningAfterThreeMinutesShowsSplashAdOverMain() {
        AppDriver.freshProcess();
        MMKV.initialize(AppDriver.context());
        MMKV.defaultMMKV(2, null).encode("privacyAgreed", 1);
        Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<SplashActivity> sc = Robolectric.buildActivity(SplashActivity.class).setup();
        AppDriver.waitUntil("the main screen", () -> Shadows.shadowOf(sc.get()).peekNextStartedActivity() != null);
        Intent toMain = Shadows.shadowOf(sc.get()).getNextStartedActivity();
        ActivityController<MainActivityV2> mc = Robolectric.buildActivity(MainActivityV2.class, toMain).setup();
        sc.pause().stop().destroy();
        MainActivityV2 main = mc.get();
        AppDriver.waitUntil("the device login", AppServer::hasBaseLogged);

        // Home button: the app goes to the background, and comes back four minutes later.
        mc.pause().stop();
        assertEquals(0, Application.getActivityCount());
        // Four minutes pass: the times the app recorded (left, last splash) are four minutes old.
        long away = 4 * 60 * 1000;
        Application.setLastBackgroundTime(Application.getLastBackgroundTime() - away);
        SplashActivity.lastShowTime -= away;
        mc.restart().resume();
        AppDriver.waitUntil("the splash over main", () -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        Intent again = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), again.getComponent().getClassName());
        assertTrue(again.getBooleanExtra("from_main", false));

        SplashActivity splash = AppDriver.open(SplashActivity.class, again);
        AppDriver.text(splash.splashContainer, "开屏广告 splash-1");
        AppDriver.tap(AppDriver.find(splash.splashContainer, Button.class, "跳过"));
        assertTrue(splash.isFinishing());
        // Main is still underneath: closing the ad starts no second main screen.
        assertNull(Shadows.shadowOf(splash).peekNextStartedActivity());
    }
}
