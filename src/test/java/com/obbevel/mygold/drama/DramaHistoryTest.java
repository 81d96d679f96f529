/*
 * Checks the watch-history tab: after a logged-in user finishes episode 1 of a drama in the player
 * and goes back, the history lists that drama with the episode reached, while a guest sees the
 * empty hint. Both tests open the tab by its type and poll frames until the expected text appears,
 * since the history comes from the stub server after the tab shows.
 */
package com.obbevel.mygold.drama;

import android.view.View;

import com.obbevel.mygold.AppDriver;
import com.obbevel.mygold.AppRunner;
import com.obbevel.mygold.MainActivityV2;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The watch history tab (historyDrama): the server's history of the user's watched episodes. */
@RunWith(AppRunner.class)
public class DramaHistoryTest {

    private static View openHistory(MainActivityV2 main) {
        AppDriver.tapTab(main, "historyDrama");
        // Returns the fragment's root as soon as the tab is tapped, so callers must wait for its
        // contents themselves.
        return ((DramaHistoryFragment) main.dramaHistoryFragment).getView();
    }

    @Test
    public void watchedEpisodeShowsInHistory() {
        MainActivityV2 main = AppDriver.startMain(true);
        AppDriver.tap(AppDriver.dramaRow(main, "战神归位"));
        TTDramaPlayerActivity player = AppDriver.follow(main, TTDramaPlayerActivity.class);
        View playerRoot = player.getWindow().getDecorView();
        AppDriver.waitUntil("the episode playing", () -> AppDriver.viewWithText(playerRoot, "播放中") != null);
        // Marking the episode as finished is what gives the server a history entry.
        AppDriver.tap(AppDriver.viewWithText(playerRoot, "看完本集"));
        AppDriver.tap(AppDriver.viewWithText(playerRoot, "‹ 战神归位")); // back to the main screen

        View root = openHistory(main);
        AppDriver.waitUntil("the watched drama", () -> {
            AppDriver.nextFrame();
            return AppDriver.viewWithText(root, "战神归位") != null && AppDriver.viewWithText(root, "观看到第1集") != null;
        });
    }

    @Test
    public void guestHasNoHistory() {
        // A guest has no history to fetch, so only the empty hint is expected.
        MainActivityV2 main = AppDriver.startMain(false);
        View root = openHistory(main);
        AppDriver.waitUntil("the empty hint", () -> {
            AppDriver.nextFrame();
            return AppDriver.viewWithText(root, "暂无观看记录") != null;
        });
    }
}
