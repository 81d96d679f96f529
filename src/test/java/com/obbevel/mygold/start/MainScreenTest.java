package com.obbevel.mygold.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.provider.Settings;
import android.view.View;
import android.view.accessibility.AccessibilityNodeProvider;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obbevel.mygold.AppDriver;
import com.obbevel.mygold.AppRunner;
import com.obbevel.mygold.HelpActivity;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.ui.BottomView;
import com.obbevel.mygold.utils.Reporter;
import com.obbevel.spdq.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowDialog;

import events.ActionEvent;
import stubserver.StubServer;

/**
 * The main screen: server-built dialogs of the action router, the tabs after a logout, the
 * environment check and page tracking that reach the report server, and the screen hidden from
 * accessibility services.
 */
@RunWith(AppRunner.class)
public class MainScreenTest {

    /** The shown dialog showing the text (another reply may open its own dialog later). */
    private static Dialog shownDialogWith(String text) {
        Dialog[] found = new Dialog[1];
        AppDriver.waitUntil("a dialog with \"" + text + "\"", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && AppDriver.textOf(d.getWindow().getDecorView()).contains(text)) found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The user leaves the screen (it goes to the background), once no report upload is in flight. */
    private static void leave(android.app.Activity screen) {
        AppDriver.waitUntil("no report upload in flight", () -> !Reporter.uploading.get());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(screen);
        ShadowLooper.idleMainLooper();
    }

    /** A confirm action builds its dialog from the server's JSON; OK follows the dialog's own action. */
    @Test
    public void confirmActionShowsTheServersDialogAndOkFollowsItsAction() {
        MainActivityV2 main = AppDriver.startMain(false);
        JsonObject config = new JsonObject();
        config.addProperty("title", "开启提醒");
        config.addProperty("desc", "<b>每天</b>提醒你签到");
        config.addProperty("button", "去设置");
        config.addProperty("cancel", "取消");
        config.addProperty("action", "setting");
        EventBus.getDefault().post(new ActionEvent("confirm", config.toString()));
        Dialog dialog = shownDialogWith("每天提醒你签到");
        assertTrue(AppDriver.textOf(dialog.getWindow().getDecorView()).contains("开启提醒"));

        AppDriver.tap(AppDriver.withText(dialog.getWindow().getDecorView(), "去设置"));
        AppDriver.follow(main, HelpActivity.class);
    }

    /** Logging out in settings makes the main screen load its tabs again, now the server's. */
    @Test
    public void logoutRefreshesTheTabsFromTheServer() {
        MainActivityV2 main = AppDriver.startMain(true);
        EventBus.getDefault().post(new ActionEvent("setting"));
        HelpActivity help = AppDriver.follow(main, HelpActivity.class);
        ListView faqs = help.findViewById(R.id.faqs);
        AppDriver.waitUntil("the FAQs", () -> faqs.getAdapter().getCount() > 0);

        JsonArray served = StubServer.get().section("config").getAsJsonArray("tabsV2");
        JsonArray fewer = served.deepCopy();
        fewer.remove(2);
        StubServer.get().section("config").add("tabsV2", fewer);
        try {
            AppDriver.tap(help.findViewById(R.id.exit));
            AppDriver.tap(AppDriver.withText(shownDialogWith("是否退出登录").getWindow().getDecorView(), "确认"));
            AppDriver.waitUntil("the new tabs", () -> main.bottomViews.size() == fewer.size());
        } finally {
            StubServer.get().section("config").add("tabsV2", served);
        }
        assertFalse(AppServer.hasBaseLogged());
        for (BottomView tab : main.bottomViews) {
            assertFalse("观看记录".contentEquals(tab.titleView.getText()));
        }
    }

    /** The environment check of the main screen reports an enabled ADB to the report server. */
    @Test
    public void environmentCheckReportsAdb() {
        Settings.Secure.putInt(AppDriver.context().getContentResolver(), Settings.Secure.ADB_ENABLED, 1);
        MainActivityV2 main = AppDriver.startMain(false);
        leave(main);
        // Main reports under the name of the tab fragment it shows.
        AppDriver.waitUntil("the ADB report", () -> StubServer.get().reportEvents().stream()
                .anyMatch(e -> e.endsWith(" enableadb checkenv")));
    }

    /** A screen's creation, showing and leaving reach the report server under its name. */
    @Test
    public void pageLifecycleIsReported() {
        MainActivityV2 main = AppDriver.startMain(false);
        EventBus.getDefault().post(new ActionEvent("setting"));
        HelpActivity help = AppDriver.follow(main, HelpActivity.class);
        leave(help);
        for (String event : new String[] {"onCreate", "start", "resume", "pause"}) {
            AppDriver.waitUntil("the " + event + " report", () -> StubServer.get().reportEvents()
                    .contains("com.obbevel.mygold.HelpActivity " + event + " "));
        }
    }

    /** Each tab's name (with its icon) shows whole inside the bottom bar. */
    @Test
    public void tabNamesShowInsideTheBar() {
        MainActivityV2 main = AppDriver.startMain(false);
        View bar = main.findViewById(R.id.main_bottom_layout);
        int[] b = new int[2];
        int[] t = new int[2];
        bar.getLocationInWindow(b);
        for (BottomView tab : main.bottomViews) {
            if (tab.getVisibility() != View.VISIBLE) continue;
            tab.titleView.getLocationInWindow(t);
            TextView name = tab.titleView;
            android.graphics.Rect glyphs = new android.graphics.Rect();
            name.getPaint().getTextBounds(tab.getTabName(), 0, tab.getTabName().length(), glyphs);
            assertTrue(tab.getTabName(), t[1] >= b[1] && t[1] + name.getHeight() <= b[1] + bar.getHeight()
                    && name.getBaseline() + glyphs.bottom <= name.getHeight());
        }
    }

    /** An accessibility service (an auto-clicker) finds none of the screen's texts. */
    @Test
    public void screenTextsAreHiddenFromAccessibilityServices() {
        MainActivityV2 main = AppDriver.startMain(false);
        View decor = main.getWindow().getDecorView();
        assertNotNull(AppDriver.withText(decor, "我的"));
        AccessibilityNodeProvider nodes = decor.getAccessibilityNodeProvider();
        assertNotNull(nodes);
        assertTrue(nodes.findAccessibilityNodeInfosByText("我的", View.NO_ID).isEmpty());
        assertEquals(0, nodes.createAccessibilityNodeInfo(View.NO_ID).getChildCount());
    }

    /** A tap from no input device (an injected one) reaches no view, a device's does; each lifted touch is traced to the report server. */
    @Test
    public void injectedTouchesAreDroppedAndTouchesTraced() {
        MainActivityV2 main = AppDriver.startMain(true);
        EventBus.getDefault().post(new ActionEvent("setting"));
        HelpActivity help = AppDriver.follow(main, HelpActivity.class);
        View exit = help.findViewById(R.id.exit);
        AppDriver.touch(help, exit, 0);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d.isShowing() && AppDriver.textOf(d.getWindow().getDecorView()).contains("是否退出登录"));
        }
        AppDriver.touch(help, exit, 1);
        shownDialogWith("是否退出登录");
        leave(help);
        AppDriver.waitUntil("the touch traces", () -> StubServer.get().reportEvents().stream()
                .filter("com.obbevel.mygold.HelpActivity touch "::equals).count() == 2);
    }

    /** With no OAID service on the device, the main screen reports the failure and the device id stays the install's uuid. */
    @Test
    public void missingOaidIsReportedAndTheDeviceIdIsTheInstallsUuid() {
        MainActivityV2 main = AppDriver.startMain(false);
        leave(main);
        AppDriver.waitUntil("the OAID report", () -> StubServer.get().reportEvents().stream()
                .anyMatch(e -> e.endsWith(" SdkGetOaidFail requestOaid")));
        assertEquals(com.obbevel.mygold.utils.AppInfoUtils.getUuid(main), com.obbevel.mygold.utils.AppInfoUtils.getDeviceId(main));
    }
}
