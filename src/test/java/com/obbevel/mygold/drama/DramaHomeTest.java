/*
 * Tests the drama home screens against the stub server's dramas. On the default V4 tab it covers
 * the list and leaderboard, opening a player, collecting (a guest is asked to log in), disliking a
 * card with a server-given reason, and fast category switching where only the last category's
 * dramas may stay. The V5 and VIP homes are added to the stub's tab config before the app starts
 * by startWithTab or addTab, which keep the old config in tabsBefore for restoreTabs to put back
 * after each test. titles and cardTitles turn adapter items or visible cards into title lists for
 * comparison.
 */
package com.obbevel.mygold.drama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obbevel.mygold.AppDriver;
import com.obbevel.mygold.AppRunner;
import com.google.gson.JsonArray;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.spdq.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The drama homes: the default tab (V4) with its server list, leaderboard, collecting and dislikes; the V5 and VIP homes. */
@RunWith(AppRunner.class)
public class DramaHomeTest {


    @Test
    public void homeTabShowsServerDramasAndLeaderboard() {
        MainActivityV2 main = AppDriver.startMain(false);
        View root = main.dramaV4Fragment.getView();
        assertNotNull(AppDriver.dramaRow(main, "山村小神医"));
        AppDriver.waitUntil("the leaderboard", () -> AppDriver.viewWithText(root, "热播榜") != null);
        // The leaderboard has its own recycler, so its dramas are searched there and not in the
        // main list.
        RecyclerView board = root.findViewById(R.id.leaderboard_recycler_view);
        AppDriver.waitUntil("leaderboard dramas", () -> AppDriver.viewWithText(board, "归来的千金") != null);
    }

    @Test
    public void tappingADramaOpensItsPlayer() {
        MainActivityV2 main = AppDriver.startMain(false);
        AppDriver.tap(AppDriver.dramaRow(main, "战神归位"));
        TTDramaPlayerActivity player = AppDriver.follow(main, TTDramaPlayerActivity.class);
        // 7003 is this drama's id in the stub, and a player opened from the home list starts at
        // episode 1.
        assertEquals("7003", player.drama.id);
        assertEquals(1, player.currentEpisode);
    }

    @Test
    public void collectingADramaNeedsLogin() {
        MainActivityV2 main = AppDriver.startMain(false);
        // A guest who taps collect gets the login dialog instead of a collect request.
        AppDriver.tap(AppDriver.dramaRow(main, "战神归位").findViewById(R.id.tv_collect));
        AppDriver.waitUntil("the login dialog", () -> main.newPersonDialog != null && main.newPersonDialog.isShow());
    }

    @Test
    public void collectingADramaAddsItForTheUser() {
        MainActivityV2 main = AppDriver.startMain(true);
        AppDriver.tap(AppDriver.dramaRow(main, "战神归位").findViewById(R.id.tv_collect));
        // String.valueOf turns a missing toast into text that never matches, so the poll keeps
        // waiting instead of failing.
        AppDriver.waitUntil("the collect toast", () -> "已将本剧集加入最近观看列表".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }
    @Test
    public void dislikingACardSendsTheReasonAndRemovesTheCard() {
        MainActivityV2 main = AppDriver.startMain(true);
        String uid = AppServer.getUid();
        AppDriver.tap(AppDriver.dramaRow(main, "战神归位").findViewById(R.id.tv_item_close_2));
        // A one-slot array lets the polling lambda hand back the popup it found.
        LikePopupView[] popup = new LikePopupView[1];
        AppDriver.waitUntil("the dislike options", () -> {
            // Searches every shown dialog that is still showing for a LikePopupView.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing()) popup[0] = AppDriver.find(d.getWindow().getDecorView(), LikePopupView.class, null);
                if (popup[0] != null) return true;
            }
            return false;
        });
        // the server's options, the third one chosen
        View option = AppDriver.row(popup[0].binding.recyclerView, 2);
        assertEquals("节奏太慢\n", AppDriver.textOf(option));
        AppDriver.tap(option);
        // The stub records the reason as source, id and text joined by colons: here tt, 7003 and
        // the chosen reason.
        AppDriver.waitUntil("the reason on the server", () -> StubServer.get().dramaCommentsOf(uid).contains("tt:7003:节奏太慢"));
        RecyclerView list = main.dramaV4Fragment.getView().findViewById(R.id.recycler_view);
        AppDriver.waitUntil("the card removed", () -> {
            AppDriver.nextFrame();
            // Only rows that have a collect button count as cards, so other rows that mention the
            // title are ignored; the wait ends once no card shows the drama.
            for (int i = 0; i < list.getChildCount(); i++) {
                View card = list.getChildAt(i);
                if (card.findViewById(R.id.tv_collect) != null && AppDriver.viewWithText(card, "战神归位") != null) return false;
            }
            return true;
        });
    }

    @Test
    public void switchingCategoriesQuicklyShowsOnlyTheLastOnesDramas() {
        MainActivityV2 main = AppDriver.startMain(false);
        View root = main.dramaV4Fragment.getView();
        // Waits for the first category's list to load before the tabs are used.
        AppDriver.dramaRow(main, "归来的千金");
        View tabs = root.findViewById(R.id.magic_indicator);
        AppDriver.waitUntil("the category tabs", () -> AppDriver.viewWithText(tabs, "逆袭") != null);
        // the second tap comes before the first category's reply
        AppDriver.viewWithText(tabs, "乡村").performClick();
        AppDriver.viewWithText(tabs, "逆袭").performClick();
        RecyclerView list = root.findViewById(R.id.recycler_view);
        AppDriver.waitUntil("the category's drama", () -> {
            AppDriver.nextFrame();
            // Each poll scrolls far down to lay out more cards, since the drama may sit below the
            // ones already shown.
            list.scrollBy(0, 10000);
            return cardTitles(list).contains("战神归位");
        });
        // Once all pending replies are in, the earlier category's late reply must not have put its
        // dramas back: the list must hold exactly the last category's one drama.
        AppDriver.letRepliesCome();
        list.scrollBy(0, 10000);
        AppDriver.nextFrame();
        assertEquals(List.of("战神归位"), cardTitles(list));
    }

    /** The titles of the drama cards the list shows (rows with a collect button). */
    private static List<String> cardTitles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            if (card.findViewById(R.id.tv_collect) == null) continue;
            // Only these six known titles are matched; a card with any other title adds nothing.
            for (String t : List.of("归来的千金", "山村小神医", "战神归位", "甜心总裁的契约", "离婚后她惊艳了全世界", "契约恋人")) {
                if (AppDriver.viewWithText(card, t) != null) titles.add(t);
            }
        }
        return titles;
    }

    @Test
    public void v5HomeShowsHotAndRecommendedDramasAndOpensOne() {
        MainActivityV2 main = startWithTab(true, "dramaV5");
        DramaFragmentV5 home = main.dramaV5Fragment;
        AppDriver.waitUntil("the recommended dramas", () -> titles(home.mainAdapter.getData()).containsAll(
                List.of("为你推荐", "归来的千金", "山村小神医", "战神归位", "甜心总裁的契约", "离婚后她惊艳了全世界")));
        AppDriver.waitUntil("the hot dramas", () -> home.hotAdapter.getData().size() == 3);
        // a new user has watched nothing yet
        assertEquals("暂无", home.headerBinding.historyMoreText.getText().toString());
        // The tapped row is the item's index plus the adapter's header count, since the headers
        // come before the data in the recycler.
        int i = titles(home.mainAdapter.getData()).indexOf("甜心总裁的契约");
        AppDriver.tap(AppDriver.row(home.binding.recyclerView, home.mainAdapter.getHeaderLayoutCount() + i));
        TTDramaPlayerActivity player = AppDriver.follow(main, TTDramaPlayerActivity.class);
        assertEquals("7004", player.drama.id);
    }

    @Test
    public void v5HomeHistoryStripShowsTheWatchedDrama() {
        // The tab goes into the config before startMain, as in startWithTab; the server-side watch
        // below then happens between starting and opening the tab.
        addTab("dramaV5");
        MainActivityV2 main = AppDriver.startMain(true);
        // the user finished episode 2 (on another device)
        AppDriver.server("POST", "/dramas/video-completed?src=tt&id=7003&pos=2&total=4", AppServer.getToken(), null);
        AppDriver.tapTab(main, "dramaV5");
        DramaFragmentV5 home = main.dramaV5Fragment;
        // With one watched drama the strip holds one item, and the label changes from the 暂无 a new
        // user sees to 更多.
        AppDriver.waitUntil("the watched drama", () -> home.historyAdapter.getData().size() == 1);
        assertEquals("7003", home.historyAdapter.getData().get(0).id);
        assertEquals("更多", home.headerBinding.historyMoreText.getText().toString());
        AppDriver.tap(AppDriver.row(home.headerBinding.historyList, 0));
        TTDramaPlayerActivity player = AppDriver.follow(main, TTDramaPlayerActivity.class);
        assertEquals("7003", player.drama.id);
    }

    @Test
    public void vipHomeListsTheServersVipDramas() {
        MainActivityV2 main = startWithTab(false, "dramaV4Vip");
        DramaFragmentVip home = main.dramaVipFragment;
        AppDriver.waitUntil("the VIP dramas", () -> titles(home.dramaAdapter.getData()).equals(List.of("山村小神医", "甜心总裁的契约")));
        // Header count plus 1 picks the second VIP drama, which is expected to be 7004.
        AppDriver.tap(AppDriver.row(home.dramaRecycler, home.dramaAdapter.getHeaderLayoutCount() + 1));
        TTDramaPlayerActivity player = AppDriver.follow(main, TTDramaPlayerActivity.class);
        assertEquals("7004", player.drama.id);
        // The from extra tells the player it was opened from the VIP home.
        assertEquals("drama_player_vip", player.getIntent().getStringExtra("from"));
    }

    /**
     * Tab config from before this test changed it; it stays null when no tab was added, and
     * restoreTabs then does nothing.
     */
    private JsonArray tabsBefore;

    @After
    public void restoreTabs() {
        if (tabsBefore != null) StubServer.get().section("config").add("tabsV2", tabsBefore);
    }

    /** Starts the app with a bottom tab of the type added to the server's tab config, and opens it. */
    private MainActivityV2 startWithTab(boolean login, String type) {
        addTab(type);
        MainActivityV2 main = AppDriver.startMain(login);
        AppDriver.tapTab(main, type);
        return main;
    }

    /** Adds a bottom tab of the type to the server's tab config. */
    private void addTab(String type) {
        // addTabs hands back the tab config as it was before, which restoreTabs puts back.
        tabsBefore = AppDriver.addTabs(type);
    }

    /** The titles of list items (a group title row by its title). */
    private static List<String> titles(List<DramaItem> items) {
        List<String> titles = new ArrayList<>();
        // An item with a non-empty itemType is a group title row and is listed by that type, any
        // other by its title; this is why 为你推荐 appears among the expected titles.
        for (DramaItem d : items) titles.add(d.itemType != null && !d.itemType.isEmpty() ? d.itemType : d.title);
        return titles;
    }
}
