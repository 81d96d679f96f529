package com.obbevel.mygold;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;


import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Drives the app as a user does: opens screens, waits for the server's replies, taps. */
public final class AppDriver {
    private AppDriver() {
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        // Robolectric leaves the window's app visibility off; a shown activity has it on.
        c.get().getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        ShadowLooper.idleMainLooper();
        return c.get();
    }

    /** Opens the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + next);
        }
        return open(type, next);
    }

    public static Dialog latestDialog() {
        waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    public static void tap(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Starts the app as a returning user who has agreed to the privacy policy: from the launcher
     * to the main screen with its tabs; with login, the device login of the main screen runs
     * (it needs the storage permission) and the token is stored.
     */
    public static MainActivityV2 startMain(boolean login) {
        newProcess();
        com.tencent.mmkv.MMKV.initialize(context());
        com.tencent.mmkv.MMKV.defaultMMKV(2, null).encode("privacyAgreed", 1);
        if (login) {
            Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                    .grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        SplashActivity splash = open(SplashActivity.class, null);
        waitUntil("the main screen", () -> Shadows.shadowOf(splash).peekNextStartedActivity() != null);
        MainActivityV2 main = follow(splash, MainActivityV2.class);
        waitUntil("the tabs", () -> !main.bottomViews.isEmpty());
        if (login) {
            waitUntil("the device login", com.obbevel.mygold.service.AppServer::hasBaseLogged);
        }
        return main;
    }

    /** Taps the main screen's bottom tab of the given type. */
    public static void tapTab(MainActivityV2 main, String type) {
        for (com.obbevel.mygold.ui.BottomView tab : main.bottomViews) {
            if (type.equals(((com.obbevel.mygold.service.AppServerBackend.Config.ItemV2) tab.getTag()).type)) {
                tap(tab);
                return;
            }
        }
        throw new AssertionError("no tab " + type);
    }

    public static android.content.Context context() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    /** The first view under root (depth first) showing exactly this text, or null. */
    public static android.widget.TextView viewWithText(View root, String text) {
        if (root instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) root).getText())) {
            return (android.widget.TextView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.widget.TextView found = viewWithText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Tests share one JVM, so the start path's once-per-process flags and the event bus are reset
     * as a fresh process would have them (config fetched once, main screen waiting for it).
     */
    public static void newProcess() {
        try {
            for (String flag : new String[] {"initCalled", "handled"}) {
                java.lang.reflect.Field f = com.obbevel.mygold.service.AppServer.class.getDeclaredField(flag);
                f.setAccessible(true);
                f.setBoolean(null, false);
            }
            // The old activities' subscriptions go with the old process.
            java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        MainActivityV2.configLoaded = false;
        SplashActivity.lastShowTime = 0;
        SplashActivity.configGot = false;
    }
}
