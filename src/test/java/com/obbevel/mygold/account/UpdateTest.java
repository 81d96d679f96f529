/*
 * Covers the update check, the download and hand-off to the installer, closing an optional update,
 * the store link and the install-permission prompt from a reward ad. Tests that change a
 * StubServer section put the values back in finally: latestVersionCode 1 and updateStatus 2.
 * startLoggedInAndWait records the server's update-check count, starts logged in, advances the
 * main looper by 3 s and waits until the count grows, so each test sees a check made by its own
 * start.
 */
package com.obbevel.mygold.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.view.View;

import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.utils.ImageSaveUtils;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipFile;

import events.ActionEvent;

import com.obbevel.mygold.AppDriver;
import com.obbevel.mygold.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/** The update check, 3 s after the main screen first shows, for a user logged in by device (the app holds its version from its config). */
@RunWith(AppRunner.class)
public class UpdateTest {

    static void startLoggedInAndWait() {
        // The count is taken before the start, so the wait needs a check made by this start and
        // not one left from an earlier test.
        int checks = StubServer.get().updateChecks();
        AppDriver.startMain(true);
        // Advances the main looper's clock by 3 s, the delay after which the check runs.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        AppDriver.waitUntil("the update check", () -> StubServer.get().updateChecks() > checks);
    }

    @Test
    public void newerVersionOnServerOffersTheUpdate() {
        // Version code 2 at the server, against the 1 restored in finally, makes the server report
        // a newer version.
        StubServer.get().section("update").addProperty("latestVersionCode", 2);
        try {
            startLoggedInAndWait();
            Dialog update = AppDriver.latestDialog();
            android.widget.TextView info = update.findViewById(com.obbevel.spdq.R.id.tv_update_info);
            assertEquals("修复已知问题", info.getText().toString());
        } finally {
            StubServer.get().section("update").addProperty("latestVersionCode", 1);
        }
    }

    @Test
    public void sameVersionOffersNoUpdate() {
        startLoggedInAndWait();
        // No dialog at all has been shown when the versions match.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** The update button downloads the package the server links and hands the file to the system installer. */
    @Test
    public void updateButtonDownloadsThePackageAndOpensTheInstaller() throws Exception {
        StubServer.get().section("update").addProperty("latestVersionCode", 2);
        try {
            startLoggedInAndWait();
            Dialog[] update = new Dialog[1];
            // Scans every shown dialog and keeps the last showing one that has the update button.
            AppDriver.waitUntil("the update dialog", () -> {
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    if (d.isShowing() && d.findViewById(com.obbevel.spdq.R.id.btn_update) != null) update[0] = d;
                }
                return update[0] != null;
            });
            AppDriver.tap(update[0].findViewById(com.obbevel.spdq.R.id.btn_update));

            Intent[] install = new Intent[1];
            // Drains started activities until one has the package-archive MIME type; other starts
            // seen on the way are dropped.
            AppDriver.waitUntil("the installer", () -> {
                Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null && "application/vnd.android.package-archive".equals(next.getType())) install[0] = next;
                return install[0] != null;
            });
            assertEquals(Intent.ACTION_VIEW, install[0].getAction());
            // the installer reads the package through the app's file provider, as a file path can't be shared
            assertEquals("content", install[0].getData().getScheme());
            // The expected local path comes from the server's download URL through
            // ImageSaveUtils.getFilePath.
            File downloaded = new File(ImageSaveUtils.getFilePath(AppDriver.context(), StubServer.get().section("update")
                    .get("downloadUrl").getAsString()));
            // Querying the content URI checks that the provider serves the downloaded file, with
            // the same display name and byte size.
            try (Cursor shared = RuntimeEnvironment.getApplication().getContentResolver().query(install[0].getData(), null, null, null, null)) {
                assertTrue(shared.moveToFirst());
                assertEquals(downloaded.getName(), shared.getString(shared.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
                assertEquals(downloaded.length(), shared.getLong(shared.getColumnIndexOrThrow(OpenableColumns.SIZE)));
            }
            try (ZipFile apk = new ZipFile(downloaded)) {
                // The package's versionCode entry must read 2, the version the server was set to
                // offer.
                assertEquals("2", new String(apk.getInputStream(apk.getEntry("versionCode")).readAllBytes(), StandardCharsets.UTF_8));
            }
        } finally {
            StubServer.get().section("update").addProperty("latestVersionCode", 1);
        }
    }

    /** An optional update (status 1) can be closed, unlike a forced one, and then nothing is downloaded. */
    @Test
    public void optionalUpdateCanBeClosedWithoutDownloading() {
        StubServer.get().section("update").addProperty("latestVersionCode", 2);
        // Status 1 makes the update optional; finally sets status 2 again.
        StubServer.get().section("update").addProperty("updateStatus", 1);
        try {
            startLoggedInAndWait();
            Dialog[] update = new Dialog[1];
            AppDriver.waitUntil("the update dialog", () -> {
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    if (d.isShowing() && d.findViewById(com.obbevel.spdq.R.id.btn_update) != null) update[0] = d;
                }
                return update[0] != null;
            });
            View close = update[0].findViewById(com.obbevel.spdq.R.id.img_close);
            // The close icon must be visible for an optional update.
            assertEquals(View.VISIBLE, close.getVisibility());
            AppDriver.tap(close);
            assertFalse(update[0].isShowing());
            // No file at the download path shows that closing the dialog started no download.
            assertFalse(new File(ImageSaveUtils.getFilePath(AppDriver.context(), StubServer.get().section("update")
                    .get("downloadUrl").getAsString())).exists());
        } finally {
            StubServer.get().section("update").addProperty("latestVersionCode", 1);
            StubServer.get().section("update").addProperty("updateStatus", 2);
        }
    }

    /** The market action opens the app's page in the installed app store. */
    @Test
    public void marketActionOpensTheAppsPageInTheStore() {
        ComponentName store = new ComponentName("com.xiaomi.market", "com.xiaomi.market.ui.AppDetailActivity");
        ShadowPackageManager pm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Registers a store activity for launching and for market links with the default category,
        // so the store intent has a target; the package asserted below comes from it.
        pm.addActivityIfNotPresent(store);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        pm.addIntentFilterForActivity(store, launcher);
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("market");
        pm.addIntentFilterForActivity(store, links);

        MainActivityV2 main = AppDriver.startMain(false);
        EventBus.getDefault().post(new ActionEvent("market"));
        ShadowLooper.idleMainLooper();
        Intent page = Shadows.shadowOf(main).getNextStartedActivity();
        // The link carries this app's package id and an extra parameter, and the intent is pinned
        // to the registered store's package.
        assertEquals("market://details?id=com.obbevel.spdq&th_name=need_comment", page.getDataString());
        assertEquals("com.xiaomi.market", page.getPackage());
    }

    /** A tap on a reward ad's bar opens the install-unknown-apps setting, at most as often as the server allows. */
    @Test
    public void rewardAdTapAsksForTheInstallPermissionOnlyAsOftenAsAllowed() throws Exception {
        // With reqInstallPms 1, the two taps below must lead to one settings prompt.
        StubServer.get().section("config").addProperty("reqInstallPms", 1);
        try {
            MainActivityV2 main = AppDriver.startMain(false);
            EventBus.getDefault().post(new ActionEvent("showAd", "task", "reward-install"));
            Intent[] page = new Intent[1];
            AppDriver.waitUntil("the reward ad", () -> {
                page[0] = Shadows.shadowOf(main).getNextStartedActivity();
                return page[0] != null;
            });
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(page[0].getComponent().getClassName());
            Activity ad = Robolectric.buildActivity(type, page[0]).setup().get();
            View bar = AppDriver.viewWithText(ad.getWindow().getDecorView(), "查看详情");
            AppDriver.tap(bar);
            // A second tap on the same bar must not raise a second prompt.
            AppDriver.tap(bar);
            // One second of looper time lets any delayed start from the taps happen before the
            // count.
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

            int asked = 0;
            // Drains every start recorded by the application; only the unknown-sources settings
            // starts are counted, each for this app's package.
            for (Intent next; (next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES.equals(next.getAction())) {
                    asked++;
                    assertEquals("package:" + main.getPackageName(), next.getDataString());
                }
            }
            assertEquals(1, asked);
        } finally {
            StubServer.get().section("config").remove("reqInstallPms");
        }
    }
}
