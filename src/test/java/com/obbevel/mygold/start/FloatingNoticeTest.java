/*
 * Checks that a notice object placed under payload in the stub server's config floats as a dialog
 * over the main screen, and that tapping it opens the screen its action names. Teardown removes
 * payload so later tests get no notice.
 */
package com.obbevel.mygold.start;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;

import com.google.gson.JsonObject;
import com.obbevel.mygold.AppDriver;
import com.obbevel.mygold.AppRunner;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.WithdrawDemoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** A notice the server sends along with a reply floats over the main screen; tapping it follows its action. */
@RunWith(AppRunner.class)
public class FloatingNoticeTest {

    @After
    public void restore() {
        StubServer.get().section("config").remove("payload");
    }

    @Test
    public void noticeInAReplyFloatsOverMainAndTapFollowsItsAction() {
        JsonObject notice = new JsonObject();
        notice.addProperty("type", 0);
        notice.addProperty("title", "金币到账");
        notice.addProperty("desc", "恭喜获得100金币");
        notice.addProperty("action", "demo");
        StubServer.get().section("config").add("payload", notice);

        // After the device login the main screen asks for the config again; that reply carries the notice.
        MainActivityV2 main = AppDriver.startMain(true);
        Dialog[] shown = new Dialog[1];
        // Several dialogs may be shown, so the loop keeps the last showing one whose view tree
        // holds the title, and the wait ends once one is found.
        AppDriver.waitUntil("the notice", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && AppDriver.withText(d.getWindow().getDecorView(), "金币到账") != null) {
                    shown[0] = d;
                }
            }
            return shown[0] != null;
        });
        View title = AppDriver.withText(shown[0].getWindow().getDecorView(), "金币到账");
        // Removing the title line from the parent's combined text must leave only the desc line.
        assertEquals("恭喜获得100金币\n", AppDriver.textOf((View) title.getParent()).replace("金币到账\n", ""));
        // The title's grandparent takes the tap, and the demo action must then start
        // WithdrawDemoActivity from main.
        AppDriver.tap((View) title.getParent().getParent());
        AppDriver.follow(main, WithdrawDemoActivity.class);
    }
}
