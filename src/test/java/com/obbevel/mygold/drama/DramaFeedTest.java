/*
 * Exercises the vertical drama feed tab: opening it plays the first server drama inline, and
 * finishing an episode as a logged-in user records it on the stub server and then opens the full
 * player at the next episode. openFeed selects the tab by its type and polls frames until the
 * first title and the playing state both show. It returns the fragment's root for the lookups that
 * follow.
 */
package com.obbevel.mygold.drama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.obbevel.mygold.AppDriver;
import com.obbevel.mygold.AppRunner;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.service.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** The vertical drama feed tab (dramaFeedV4): server feed played inline by the drama SDK. */
@RunWith(AppRunner.class)
public class DramaFeedTest {

    static View openFeed(MainActivityV2 main) {
        AppDriver.tapTab(main, "dramaFeedV4");
        // The cast expects the dramaFeedV4 tab to be backed by a DramaFeedFragment.
        View root = ((DramaFeedFragment) main.dramaFeedFragment).getView();
        AppDriver.waitUntil("the first feed drama playing", () -> {
            AppDriver.nextFrame();
            return AppDriver.viewWithText(root, "归来的千金") != null && AppDriver.viewWithText(root, "播放中") != null;
        });
        return root;
    }

    @Test
    public void feedTabPlaysTheFirstServerDramaInline() {
        MainActivityV2 main = AppDriver.startMain(false);
        View root = openFeed(main);
        assertTrue(AppDriver.textOf(root).contains("第1集 / 共6集"));
    }

    @Test
    public void finishedFeedEpisodeIsRecordedAndNextOpensInPlayer() {
        MainActivityV2 main = AppDriver.startMain(true);
        View root = openFeed(main);
        AppDriver.tap(AppDriver.viewWithText(root, "看完本集"));
        AppDriver.waitUntil("the watched episode on the server", () ->
                Integer.valueOf(1).equals(StubServer.get().watchedOf(AppServer.getUid(), "tt", "7001")));
        // Runs two seconds of the main looper's pending work, since the full player starts only
        // after a delay.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        AppDriver.waitUntil("the full player", () -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        TTDramaPlayerActivity player = AppDriver.follow(main, TTDramaPlayerActivity.class);
        // The full player opens the same drama and has moved on to episode 2.
        assertEquals("7001", player.drama.id);
        assertEquals(2, player.currentEpisode);
    }
}
