package com.obbevel.mygold.drama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obbevel.mygold.AppDriver;
import com.obbevel.mygold.AppRunner;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.spdq.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** The default drama tab (V4): server list and leaderboard, opening a drama, collecting it. */
@RunWith(AppRunner.class)
public class DramaHomeTest {

    /** Waits for the home list and returns the list row showing the drama's title. */
    static View row(MainActivityV2 main, String title) {
        RecyclerView list = main.dramaV4Fragment.getView().findViewById(R.id.recycler_view);
        AppDriver.waitUntil("the drama " + title, () -> {
            list.scrollBy(0, 100); // the user scrolls down the list
            return AppDriver.viewWithText(list, title) != null;
        });
        View v = AppDriver.viewWithText(list, title);
        while (v.getParent() != list) {
            v = (View) v.getParent();
        }
        return v;
    }

    @Test
    public void homeTabShowsServerDramasAndLeaderboard() {
        MainActivityV2 main = AppDriver.startMain(false);
        View root = main.dramaV4Fragment.getView();
        assertNotNull(row(main, "山村小神医"));
        AppDriver.waitUntil("the leaderboard", () -> AppDriver.viewWithText(root, "热播榜") != null);
        RecyclerView board = root.findViewById(R.id.leaderboard_recycler_view);
        AppDriver.waitUntil("leaderboard dramas", () -> AppDriver.viewWithText(board, "归来的千金") != null);
    }

    @Test
    public void tappingADramaOpensItsPlayer() {
        MainActivityV2 main = AppDriver.startMain(false);
        AppDriver.tap(row(main, "战神归位"));
        TTDramaPlayerActivity player = AppDriver.follow(main, TTDramaPlayerActivity.class);
        assertEquals("7003", player.drama.id);
        assertEquals(1, player.currentEpisode);
    }

    @Test
    public void collectingADramaNeedsLogin() {
        MainActivityV2 main = AppDriver.startMain(false);
        AppDriver.tap(row(main, "战神归位").findViewById(R.id.tv_collect));
        AppDriver.waitUntil("the login dialog", () -> main.newPersonDialog != null && main.newPersonDialog.isShow());
    }

    @Test
    public void collectingADramaAddsItForTheUser() {
        MainActivityV2 main = AppDriver.startMain(true);
        AppDriver.tap(row(main, "战神归位").findViewById(R.id.tv_collect));
        AppDriver.waitUntil("the collect toast", () -> "已将本剧集加入最近观看列表".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }
}
