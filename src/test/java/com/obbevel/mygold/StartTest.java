/*
 * Tests the first start from the splash screen through the privacy consent dialog. Agreeing stores
 * the consent and opens the main screen, whose bottom tabs must match the server's config.
 * Declining twice finishes the splash without consent or a next screen. A double tap on the policy
 * link opens the policy page once.
 */
package com.obbevel.mygold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.google.gson.JsonArray;
import com.obbevel.mygold.ui.BottomView;
import com.obbevel.spdq.R;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(AppRunner.class)
public class StartTest {

    @Test
    public void firstStartAsksConsentThenOpensMainWithServerTabs() {
        JsonArray tabs = StubServer.get().section("config").getAsJsonArray("tabsV2");
        // With the third served tab dropped, the shown tabs can only match if they are built from
        // the server's reply.
        tabs.remove(2);

        SplashActivity splash = AppDriver.open(SplashActivity.class, null);
        Dialog privacy = AppDriver.latestDialog();
        AppDriver.tap(privacy.findViewById(R.id.default_btn));
        // Consent is stored as 1 under privacyAgreed; 0 is the default read when nothing is
        // stored.
        assertEquals(1, MMKV.defaultMMKV(2, null).decodeInt("privacyAgreed", 0));

        AppDriver.waitUntil("the main screen", () -> org.robolectric.Shadows.shadowOf(splash).peekNextStartedActivity() != null);
        MainActivityV2 main = AppDriver.follow(splash, MainActivityV2.class);
        // Waits on the count because the tabs arrive from the server after the main screen opens.
        AppDriver.waitUntil("tabs from the server", () -> main.bottomViews.size() == tabs.size());
        List<String> shown = new ArrayList<>();
        for (BottomView tab : main.bottomViews) {
            shown.add(tab.titleView.getText().toString());
        }
        List<String> served = new ArrayList<>();
        tabs.forEach(t -> served.add(t.getAsJsonObject().get("name").getAsString()));
        // The names are compared in order, so a tab in the wrong place also fails.
        assertEquals(served, shown);
    }

    @Test
    public void declineShowsSecondPageAndSecondDeclineLeavesWithoutConsent() {
        SplashActivity splash = AppDriver.open(SplashActivity.class, null);
        Dialog privacy = AppDriver.latestDialog();
        // The first decline keeps the dialog open and switches it to its second page.
        AppDriver.tap(privacy.findViewById(R.id.close_btn));
        assertEquals(View.VISIBLE, privacy.findViewById(R.id.page_2).getVisibility());
        AppDriver.tap(privacy.findViewById(R.id.close_btn2));
        assertTrue(splash.isFinishing());
        assertEquals(0, MMKV.defaultMMKV(2, null).decodeInt("privacyAgreed", 0));
        // With no started activity, declining never reaches the main screen.
        assertNull(org.robolectric.Shadows.shadowOf(splash).peekNextStartedActivity());
    }

    @Test
    public void policyLinkOpensThePolicyPageOnceForADoubleTap() {
        SplashActivity splash = AppDriver.open(SplashActivity.class, null);
        Dialog privacy = AppDriver.latestDialog();
        View link = privacy.findViewById(R.id.privacy_detail_btn);
        AppDriver.tap(link);
        // The second tap follows straight after the first, as a double tap does.
        AppDriver.tap(link);
        android.content.Intent page = org.robolectric.Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(PrivacyWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(splash.getString(R.string.PRIVACY_POLICY_HTML), page.getStringExtra("url"));
        // Only one start was queued, so the second tap started nothing.
        assertNull(org.robolectric.Shadows.shadowOf(splash).getNextStartedActivity());
    }
}
