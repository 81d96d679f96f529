/*
 * Posts lottery actions on the event bus and checks each draw against the server's gold. The
 * nine-grid prize dialog must name the gold actually won, and a second draw the same day is
 * refused with a toast and pays nothing. The wheel draw must show a result dialog with the gold
 * won. shown waits until the latest dialog is showing and holds the given title, then returns it.
 */
package com.obbevel.mygold.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.obbevel.mygold.AppDriver;
import com.obbevel.mygold.AppRunner;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.service.AppServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import events.ActionEvent;
import stubserver.StubServer;

/** The lottery: one draw per type a day (/tasks/lottery), its prize paid at once. */
@RunWith(AppRunner.class)
public class LotteryTest {

    @Test
    public void nineGridDrawPaysItsPrizeOnceADay() {
        MainActivityV2 main = AppDriver.startMain(true);
        String uid = AppServer.getUid();
        long before = StubServer.get().goldOf(uid);

        EventBus.getDefault().post(new ActionEvent("luck_draw", "nine", ""));
        Dialog prize = shown("幸运抽奖");
        // The win is taken as the gold difference, so a draw that wins nothing must show 获得0金币.
        long won = StubServer.get().goldOf(uid) - before; // a draw may win nothing
        assertTrue(AppDriver.textOf(prize.getWindow().getDecorView()).contains("获得" + won + "金币"));
        prize.dismiss();

        EventBus.getDefault().post(new ActionEvent("luck_draw", "nine", ""));
        // The refusal arrives as a toast, read through Robolectric's ShadowToast.
        AppDriver.waitUntil("the refusal", () -> "今日抽奖次数已用完".equals(ShadowToast.getTextOfLatestToast()));
        // Gold after the refused draw is still the starting gold plus the one win.
        assertEquals(before + won, StubServer.get().goldOf(uid));
    }

    @Test
    public void wheelDrawShowsTheResult() {
        MainActivityV2 main = AppDriver.startMain(true);
        String uid = AppServer.getUid();
        long before = StubServer.get().goldOf(uid);

        EventBus.getDefault().post(new ActionEvent("TurntableDialog", "wheel", ""));
        Dialog result = shown("抽奖结果");
        String text = AppDriver.textOf(result.getWindow().getDecorView());
        // The dialog text is passed as the assertion message so a failure prints it.
        assertTrue(text, text.contains("抽奖结果") && text.contains("获得" + (StubServer.get().goldOf(uid) - before) + "金币"));
    }

    /** The shown dialog titled so. */
    private static Dialog shown(String title) {
        // Each try reads the latest dialog again, so a dialog shown later in the wait is picked
        // up; the title must be found inside that dialog's own views.
        AppDriver.waitUntil("the dialog " + title, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppDriver.viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), title) != null);
        return ShadowDialog.getLatestDialog();
    }
}
