/*
 * Tests the preference prompt that the server configures under hobbyToast. Setup signs a user in
 * and adds a prompt with two options to the stub server's config section, and teardown removes it
 * again. Each test restarts the process through prompt(), which opens the splash and finds the
 * dialog by its title. A tap on an option or on the skip label must reach the server as this
 * user's sex value before the splash hands over to the main screen.
 */
package com.obbevel.mygold.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obbevel.mygold.AppDriver;
import com.obbevel.mygold.AppRunner;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.SplashActivity;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.spdq.R;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;

import stubserver.StubServer;

/** The drama-preference prompt the server configures (hobbyToast), shown once on the splash. */
@RunWith(AppRunner.class)
public class DramaPreferenceTest {
    private String uid;

    @Before
    public void signedInUserThenServerAddsPrompt() {
        AppDriver.startMain(true);
        // Kept so the tests can ask the stub server what value was recorded for this signed-in
        // user.
        uid = AppServer.getUid();
        JsonObject prompt = new JsonObject();
        prompt.addProperty("title", "你喜欢看哪类短剧");
        prompt.addProperty("jumpText", "跳过");
        JsonArray options = new JsonArray();
        options.add(option("female", "女生爱看", "甜宠 逆袭"));
        // The order matters: this second entry (value male) is the one the tests read through the
        // tv_button1 views.
        options.add(option("male", "男生爱看", "战神 都市"));
        prompt.add("options", options);
        // The prompt is added only after the user is signed in, and the tests reach it only
        // through the fresh start in prompt().
        StubServer.get().section("config").add("hobbyToast", prompt);
    }

    @After
    public void restore() {
        StubServer.get().section("config").remove("hobbyToast");
    }

    private static JsonObject option(String value, String desc, String subDesc) {
        JsonObject o = new JsonObject();
        o.addProperty("value", value);
        o.addProperty("desc", desc);
        o.addProperty("subDesc", subDesc);
        return o;
    }

    /** Starts the app again and waits for the prompt. */
    private Dialog prompt(SplashActivity[] splash) {
        // The caller passes a one-slot array so it gets back the splash activity as well as the
        // returned dialog.
        AppDriver.freshProcess();
        splash[0] = AppDriver.open(SplashActivity.class, null);
        Dialog d = AppDriver.latestDialog();
        AppDriver.text(d.getWindow().getDecorView(), "你喜欢看哪类短剧");
        return d;
    }

    @Test
    public void choosingAnOptionReportsItThenOpensMain() {
        SplashActivity[] splash = new SplashActivity[1];
        Dialog d = prompt(splash);
        // Index 1 of the options array fills the tv_button1 views, so tapping tv_button1 should
        // record male.
        assertEquals("男生爱看", ((android.widget.TextView) d.findViewById(R.id.tv_button1_desc)).getText().toString());
        AppDriver.tap(d.findViewById(R.id.tv_button1));
        // The choice reaches the server asynchronously, so the test waits on the stub server
        // instead of asserting right after the tap.
        AppDriver.waitUntil("the choice on the server", () -> "male".equals(StubServer.get().sexOf(uid)));
        AppDriver.follow(splash[0], MainActivityV2.class);
        // This stored flag is what the second start below should find set.
        assertTrue(MMKV.defaultMMKV(2, null).getBoolean("hasShowSexSelectedDialog", false));

        // Shown once: the next start goes straight on without it.
        AppDriver.freshProcess();
        SplashActivity next = AppDriver.open(SplashActivity.class, null);
        AppDriver.waitUntil("the main screen", () -> Shadows.shadowOf(next).peekNextStartedActivity() != null);
        // A started next activity together with a latest dialog that is not showing means the
        // splash went on without the prompt.
        assertTrue(!org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void jumpReportsJumpAndGoesOn() {
        SplashActivity[] splash = new SplashActivity[1];
        Dialog d = prompt(splash);
        // The skip control is found by the jumpText sent in the config, and the server must then
        // record jump instead of an option value.
        AppDriver.tap(AppDriver.find(d.getWindow().getDecorView(), android.widget.TextView.class, "跳过"));
        AppDriver.waitUntil("the skip on the server", () -> "jump".equals(StubServer.get().sexOf(uid)));
        AppDriver.follow(splash[0], MainActivityV2.class);
    }
}
