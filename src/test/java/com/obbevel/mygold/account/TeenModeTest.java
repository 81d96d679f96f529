/*
 * Exercises turning on teen mode. enterPasswordTwice goes from settings to the teen-mode row,
 * agrees to the terms, and enters the password on one password screen and then on the confirming
 * one. Matching entries store the password, show the enabled toast and close the second screen.
 * Differing entries leave the stored password empty and keep that screen open.
 */
package com.obbevel.mygold.account;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.obbevel.mygold.AppDriver;
import com.obbevel.mygold.AppRunner;
import com.obbevel.mygold.HelpActivity;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.nonage.NonagePassWordActivity;
import com.obbevel.mygold.nonage.NonageProtectActivity;
import com.obbevel.mygold.utils.AppInfoUtils;
import com.obbevel.spdq.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import events.ActionEvent;

@RunWith(AppRunner.class)
public class TeenModeTest {

    /** Settings, the teen-mode row, the agreement, then the password twice. */
    private static NonagePassWordActivity enterPasswordTwice(String first, String second) {
        MainActivityV2 main = AppDriver.startMain(false);
        EventBus.getDefault().post(new ActionEvent("setting"));
        HelpActivity help = AppDriver.follow(main, HelpActivity.class);
        ListView faqs = help.findViewById(R.id.faqs);
        // The list must hold four rows with the default FAQ data before it is searched.
        AppDriver.waitUntil("the FAQs", () -> faqs.getAdapter().getCount() == 4);
        int row = -1;
        for (int i = 0; i < faqs.getAdapter().getCount(); i++) {
            // Rows without a question view are skipped; if several rows match, the last index
            // wins, and no match leaves row at -1.
            if (faqs.getAdapter().getView(i, null, faqs).findViewById(R.id.question) != null
                    && "青少年模式".equals(AppDriver.textOf(faqs.getAdapter().getView(i, null, faqs)).trim())) {
                row = i;
            }
        }
        // Clicking through the list fires its item listener with the found position.
        faqs.performItemClick(null, row, 0);
        NonageProtectActivity protect = AppDriver.follow(help, NonageProtectActivity.class);
        AppDriver.tap(protect.binding.agreeCheckBox);
        AppDriver.tap(protect.binding.openButton);
        NonagePassWordActivity set = AppDriver.follow(protect, NonagePassWordActivity.class);
        set.binding.passwordInput.setText(first);
        AppDriver.tap(set.binding.confirmButton);
        // The first confirm starts a second NonagePassWordActivity for the repeated entry, taken
        // from the first screen's started activity.
        NonagePassWordActivity sure = AppDriver.follow(set, NonagePassWordActivity.class);
        sure.binding.passwordInput.setText(second);
        AppDriver.tap(sure.binding.confirmButton);
        return sure;
    }

    @Test
    public void teenModeStoresThePasswordConfirmedTwice() {
        NonagePassWordActivity sure = enterPasswordTwice("1234", "1234");
        assertEquals("你已开启青少年模式", ShadowToast.getTextOfLatestToast());
        assertEquals("1234", AppInfoUtils.getPassword());
        assertEquals(true, sure.isFinishing());
    }

    @Test
    public void differentSecondPasswordIsRefused() {
        NonagePassWordActivity sure = enterPasswordTwice("1234", "4321");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        // The stored password stays empty when the two entries differ.
        assertEquals("", AppInfoUtils.getPassword());
        assertEquals(false, sure.isFinishing());
    }

    /** Tapping the agreement row beside the box agrees, as tapping the box does. */
    @Test
    public void agreementRowAgrees() {
        MainActivityV2 main = AppDriver.startMain(false);
        // Opened directly with an explicit intent, so the settings steps are not repeated.
        NonageProtectActivity protect = AppDriver.open(NonageProtectActivity.class, new Intent(main, NonageProtectActivity.class));
        AppDriver.tap(protect.binding.agreeLayout);
        AppDriver.tap(protect.binding.openButton);
        // The test passes only if follow finds the password screen started after the tap on the
        // open button.
        AppDriver.follow(protect, NonagePassWordActivity.class);
    }
}
