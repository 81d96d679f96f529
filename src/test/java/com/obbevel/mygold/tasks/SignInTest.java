/*
 * Opens the sign-in dialog through signv3 or selectSign actions on the event bus. It checks that
 * signing in pays the day's gold once, and that the plan chooser closes, or saves the picked plan
 * and opens that plan's dialog. signDialog finds the sign-in dialog among all shown dialogs by its
 * cl_bt button. It skips the dialog passed as previous, so an earlier one still showing is not
 * returned again.
 */
package com.obbevel.mygold.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.obbevel.mygold.AppDriver;
import com.obbevel.mygold.AppRunner;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.spdq.R;
import com.tencent.mmkv.MMKV;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import events.ActionEvent;
import stubserver.StubServer;

@RunWith(AppRunner.class)
public class SignInTest {

    /**
     * Posts signv3 with argument 0 and returns the new sign-in dialog; pass the last dialog found
     * so it is skipped.
     */
    static Dialog openSign(Dialog previous) {
        EventBus.getDefault().post(new ActionEvent("signv3", "0"));
        return signDialog(previous);
    }

    static Dialog signDialog(Dialog previous) {
        // The reply to the last sign-in may still open its own dialog after this one.
        Dialog[] found = new Dialog[1];
        AppDriver.waitUntil("the sign-in dialog", () -> {
            // All shown dialogs are scanned on each try, so when several match, the last one in
            // shown order is kept.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d != previous && d.isShowing() && d.findViewById(R.id.cl_bt) != null) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void signingInPaysTheDayOnceADay() {
        AppDriver.startMain(true);
        String uid = AppServer.getUid();
        long before = StubServer.get().goldOf(uid);

        Dialog sign = openSign(null);
        assertTrue(AppDriver.textOf(sign.getWindow().getDecorView()).contains("立即签到"));
        AppDriver.tap(sign.findViewById(R.id.cl_bt));
        // The default plan pays 50 gold for the day, and the wait ends only at exactly before +
        // 50.
        AppDriver.waitUntil("the sign-in reward", () -> StubServer.get().goldOf(uid) == before + 50);

        // Passing the first dialog makes signDialog return the new one, which must say already
        // signed in; tapping it then pays nothing more.
        Dialog again = openSign(sign);
        assertTrue(AppDriver.textOf(again.getWindow().getDecorView()).contains("今日已签到"));
        AppDriver.tap(again.findViewById(R.id.cl_bt));
        assertEquals(before + 50, StubServer.get().goldOf(uid));
    }

    @Test
    public void thePlanChooserClosesAndOpensThePickedPlan() {
        AppDriver.startMain(true);
        EventBus.getDefault().post(new ActionEvent("selectSign"));
        Dialog chooser = AppDriver.latestDialog();
        // Clicking the close text must dismiss the chooser.
        AppDriver.text(chooser.getWindow().getDecorView(), "关闭").performClick();
        assertFalse(chooser.isShowing());

        EventBus.getDefault().post(new ActionEvent("selectSign"));
        Dialog again = AppDriver.latestDialog();
        RecyclerView plans = again.findViewById(R.id.recyclerView);
        // Row 1 picks the second plan, which is saved as 188 under signV3 and opens a new sign-in
        // dialog, found by passing the chooser as previous.
        AppDriver.tap(AppDriver.row(plans, 1));
        Dialog sign = signDialog(again);
        assertEquals("188", MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getString("signV3", null));
        // The 188 plan shows its money icon and pays its own first day (100, the daily plan 50).
        assertNotNull(((ImageView) sign.findViewById(R.id.money_ic)).getDrawable());
        String uid = AppServer.getUid();
        long before = StubServer.get().goldOf(uid);
        AppDriver.tap(sign.findViewById(R.id.cl_bt));
        // Waiting for any change and then asserting exactly 100 makes a wrong amount fail with its
        // value instead of a timeout.
        AppDriver.waitUntil("the plan's reward", () -> StubServer.get().goldOf(uid) != before);
        assertEquals(before + 100, StubServer.get().goldOf(uid));
    }
}
