/*
 * Tests the drama players against the unlock rules in the stub server's dramaUnlock section: free
 * episodes play at once, a locked one raises an unlock dialog that either pays gold after a reward
 * ad or offers a VIP purchase, and guests are asked to log in. It also covers a server notice that
 * opens a drama at a set episode, the api drama player's likes and episode sheet, and the likes
 * and ad unlock of the CPUDramaCommonActivity drama. Tests change freeEpisodes, style or the
 * config payload on the shared stub, and restore undoes these changes after each test.
 */
package com.obbevel.mygold.drama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;


import com.baidu.mobads.cpu.api.CPUDramaCommonActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obbevel.mygold.AppDriver;
import com.obbevel.mygold.AppRunner;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.RewardMainCoverView;
import com.obbevel.mygold.buy.BuyActivity;
import com.obbevel.mygold.buy.UnlockBuyVipDialog;
import com.obbevel.mygold.buy.ViPBuyFragment;
import com.obbevel.mygold.drama.rongliang.RongLiangDramaListDialog;
import com.obbevel.mygold.drama.rongliang.RongLiangDramaPlayerActivity;
import com.obbevel.mygold.drama.rongliang.RongLiangDramaPlayerView;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.spdq.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** The drama player: every episode goes through the server's unlock check (tryUnlockDrama). */
@RunWith(AppRunner.class)
public class DramaPlayerTest {
    /**
     * A live handle on the stub's unlock section: writes through it change what the server answers
     * for the rest of the test.
     */
    private final JsonObject unlock = StubServer.get().section("dramaUnlock");
    /**
     * Read when the test instance is made, before any test changes it, so restore can put the
     * starting value back.
     */
    private final int freeEpisodes = unlock.get("freeEpisodes").getAsInt();

    @After
    public void restore() {
        unlock.addProperty("freeEpisodes", freeEpisodes);
        // style and payload are removed rather than reset, since only the tests that need them add
        // them.
        unlock.remove("style");
        StubServer.get().section("config").remove("payload");
    }

    private static TTDramaPlayerActivity openFromHome(MainActivityV2 main, String title) {
        AppDriver.tap(AppDriver.dramaRow(main, title));
        return AppDriver.follow(main, TTDramaPlayerActivity.class);
    }

    /**
     * Looks for the state text anywhere in the player's window.
     */
    private static boolean shows(TTDramaPlayerActivity player, String state) {
        return AppDriver.viewWithText(player.getWindow().getDecorView(), state) != null;
    }

    @Test
    public void openEpisodePlaysWithoutAd() {
        MainActivityV2 main = AppDriver.startMain(true);
        TTDramaPlayerActivity player = openFromHome(main, "山村小神医");
        AppDriver.waitUntil("the episode playing", () -> shows(player, "播放中"));
        // Episode 1 is in the unlocked set with no ad shown, since it is free on the server.
        assertTrue(player.unlockedEpisodes.contains(1));
        // episode 1 ends; the next one is free on the server too
        AppDriver.tap(AppDriver.viewWithText(player.getWindow().getDecorView(), "看完本集"));
        AppDriver.tap(AppDriver.viewWithText(player.getWindow().getDecorView(), "下一集"));
        AppDriver.waitUntil("episode 2 playing", () -> shows(player, "播放中") && player.unlockedEpisodes.contains(2));
        assertEquals(2, player.currentEpisode);
    }

    @Test
    public void lockedEpisodeUnlocksAfterRewardAd() {
        // With no free episodes, even episode 1 is locked.
        unlock.addProperty("freeEpisodes", 0);
        MainActivityV2 main = AppDriver.startMain(true);
        String uid = AppServer.getUid();
        long gold = StubServer.get().goldOf(uid);
        TTDramaPlayerActivity player = openFromHome(main, "山村小神医");
        AppDriver.waitUntil("the unlock dialog", () -> player.coverView.dialog != null && player.coverView.dialog.isShow());
        assertTrue(shows(player, "本集未解锁"));
        // tv_bt is the dialog's unlock button, which starts the reward ad.
        AppDriver.tap(player.coverView.dialog.findViewById(R.id.tv_bt));

        AppDriver.watchAd(player);

        // The stub pays 30 gold for an ad unlock.
        AppDriver.waitUntil("the unlock gold", () -> StubServer.get().goldOf(uid) == gold + 30);
        // the unlock shows a second after the ad
        AppDriver.waitUntil("the episode playing", () -> {
            // Each poll runs 100 ms of the main looper, so the delayed unlock can fire without
            // waiting in real time.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return shows(player, "播放中");
        });
    }

    @Test
    public void unlockAsksGuestToLogIn() {
        MainActivityV2 main = AppDriver.startMain(false);
        TTDramaPlayerActivity player = openFromHome(main, "山村小神医");
        AppDriver.waitUntil("the login dialog", () -> player.newPersonDialog != null && player.newPersonDialog.isShow());
        // For a guest the unlock check asks for a login before any episode is unlocked, so the set
        // stays empty.
        assertEquals(true, player.unlockedEpisodes.isEmpty());
    }

    @Test
    public void serverNoticeActionOpensTheDramaAtItsEpisode() {
        // A type 2 notice whose playDrama action carries the drama as JSON, with pos 3 as the
        // episode the player must open at.
        JsonObject notice = new JsonObject();
        notice.addProperty("type", 2);
        notice.addProperty("title", "追剧提醒");
        notice.addProperty("desc", "战神归位更新了");
        notice.addProperty("action", "playDrama");
        notice.addProperty("param0", "{\"src\":\"tt\",\"id\":\"7003\",\"title\":\"战神归位\",\"totalOfEpisodes\":4,\"pos\":3}");
        // Set as the stub config's payload so it arrives when the app starts; restore removes it.
        StubServer.get().section("config").add("payload", notice);
        MainActivityV2 main = AppDriver.startMain(true);
        Dialog[] shown = new Dialog[1];
        AppDriver.waitUntil("the notice", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // When several showing dialogs match, the last one found is used.
                if (d.isShowing() && AppDriver.withText(d.getWindow().getDecorView(), "追剧提醒") != null) shown[0] = d;
            }
            return shown[0] != null;
        });
        // The tap goes to the title's grandparent view, not to the text itself.
        AppDriver.tap((View) AppDriver.withText(shown[0].getWindow().getDecorView(), "追剧提醒").getParent().getParent());
        // a tt drama waits for the drama SDK to start
        AppDriver.waitUntil("the player", () -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        TTDramaPlayerActivity player = AppDriver.follow(main, TTDramaPlayerActivity.class);
        assertEquals("7003", player.drama.id);
        assertEquals(3, player.currentEpisode);
    }

    @Test
    public void lockedEpisodeOffersVipWhosePurchaseStaysUnpaid() {
        unlock.addProperty("freeEpisodes", 0);
        // style 2 makes the stub offer the buy-VIP unlock dialog instead of the ad dialog.
        unlock.addProperty("style", 2);
        MainActivityV2 main = AppDriver.startMain(true);
        String uid = AppServer.getUid();
        TTDramaPlayerActivity player = openFromHome(main, "山村小神医");
        AppDriver.waitUntil("the buy-VIP unlock dialog", () -> player.coverView.dialog instanceof UnlockBuyVipDialog && player.coverView.dialog.isShow());
        AppDriver.tap(player.coverView.dialog.findViewById(R.id.tv_bt));

        BuyActivity buy = AppDriver.follow(player, BuyActivity.class);
        ViPBuyFragment page = buy.buyFragment;
        AppDriver.waitUntil("the packages", () -> page.buy != null && !page.priceAdapter.getData().isEmpty());
        // The agreement is ticked before paying.
        AppDriver.tap(page.binding.agreeLayout);
        AppDriver.tap(page.binding.payButton);
        AppDriver.waitUntil("the order", () -> !StubServer.get().ordersOf(uid).isEmpty());
        // The stub keeps orders as strings that end in their status; the order stays unpaid, so
        // the user is not VIP and no episode is unlocked.
        assertTrue(StubServer.get().ordersOf(uid).get(0).endsWith(":unpaid"));
        assertFalse(StubServer.get().isVip(uid));
        assertTrue(player.unlockedEpisodes.isEmpty());
    }

    /** Opens the "api" (Rongliang) drama from the home list and waits for its first episode to play. */
    private static RongLiangDramaPlayerActivity openApiDrama(MainActivityV2 main) {
        AppDriver.tap(AppDriver.dramaRow(main, "离婚后她惊艳了全世界"));
        RongLiangDramaPlayerActivity player = AppDriver.follow(main, RongLiangDramaPlayerActivity.class);
        AppDriver.waitUntil("episode 1 playing", () -> playing(player, 1));
        return player;
    }

    /** The Rongliang player has the episode's video loaded (it loads an episode once it is unlocked). */
    private static boolean playing(RongLiangDramaPlayerActivity player, int episode) {
        // Advances a frame, then requires a player that exists, sits on the asked episode and has
        // exactly one media item with the drama's known video URI.
        AppDriver.nextFrame();
        RongLiangDramaPlayerView view = player.binding.playerView;
        return view.player != null && view.item.pos == episode && view.player.getMediaItemCount() == 1
                && "https://example.invalid/drama/8001.mp4".equals(String.valueOf(view.videoUri));
    }

    @Test
    public void apiDramaPlaysInItsPlayer() {
        MainActivityV2 main = AppDriver.startMain(true);
        RongLiangDramaPlayerActivity player = openApiDrama(main);
        // the first episode is open: the server asks for no ad
        assertFalse(ShadowToast.showedToast("观看完整视频才能解锁"));
        // The header shows the drama's title, its finished state and its three episodes.
        assertEquals("《离婚后她惊艳了全世界》· 已完结共3集", ((android.widget.TextView) player.findViewById(R.id.select_drama_title)).getText().toString());
    }

    @Test
    public void likingAnEpisodeCountsForTheDramaOnTheServer() {
        MainActivityV2 main = AppDriver.startMain(true);
        RongLiangDramaPlayerActivity player = openApiDrama(main);
        AppDriver.tap(player.findViewById(R.id.star_box));
        // A like raises the server leaderboard's lookNum for 8001 to 1, and a second tap brings it
        // back to 0.
        AppDriver.waitUntil("the like on the server", () -> "1".equals(serverLikes("8001")));
        assertEquals("1", player.heartsView.getText().toString());
        AppDriver.tap(player.findViewById(R.id.star_box));
        AppDriver.waitUntil("the like taken back", () -> "0".equals(serverLikes("8001")));
    }

    @Test
    public void episodePickedFromTheSheetPlays() {
        MainActivityV2 main = AppDriver.startMain(true);
        RongLiangDramaPlayerActivity player = openApiDrama(main);
        AppDriver.tap(player.findViewById(R.id.select_drama));
        RongLiangDramaListDialog sheet = player.episodeDialog;
        // The sheet lists all three episodes once its adapter is set.
        AppDriver.waitUntil("the episode sheet", () -> sheet.adapter != null && sheet.adapter.getData().size() == 3);
        View second = AppDriver.row(sheet.recyclerView, 1);
        assertEquals("第2集", AppDriver.textOf(second).trim());
        assertEquals(View.VISIBLE, second.findViewById(R.id.locked).getVisibility()); // not unlocked yet
        AppDriver.tap(second);
        AppDriver.waitUntil("episode 2 playing", () -> playing(player, 2));
        assertEquals(2, player.currentEpisode);
    }

    @Test
    public void baiduDramaLikesAndUnlocksItsLockedEpisodeAfterRewardAd() {
        // One free episode: episode 1 plays, and moving on to episode 2 brings the unlock dialog.
        unlock.addProperty("freeEpisodes", 1);
        MainActivityV2 main = AppDriver.startMain(true);
        String uid = AppServer.getUid();
        long gold = StubServer.get().goldOf(uid);
        AppDriver.tap(AppDriver.dramaRow(main, "契约恋人"));
        CPUDramaCommonActivity baidu = AppDriver.follow(main, CPUDramaCommonActivity.class);
        View root = baidu.getWindow().getDecorView();
        AppDriver.waitUntil("episode 1 playing", () -> AppDriver.viewWithText(root, "第1集 播放中") != null);
        AppDriver.tap(AppDriver.viewWithText(root, "收藏"));
        // Likes for this drama are looked up on the leaderboard under its composite id.
        AppDriver.waitUntil("the like on the server", () -> "1".equals(serverLikes("7004@sv7004")));

        AppDriver.tap(AppDriver.viewWithText(root, "下一集"));
        // Here the unlock cover is a view inside the CPUDramaCommonActivity, found by its id.
        RewardMainCoverView cover = baidu.findViewById(R.id.reward_main_cover_view);
        AppDriver.waitUntil("the unlock dialog", () -> cover.dialog != null && cover.dialog.isShow());
        AppDriver.tap(cover.dialog.findViewById(R.id.tv_bt));
        AppDriver.watchAd(baidu);

        AppDriver.waitUntil("the unlock gold", () -> StubServer.get().goldOf(uid) == gold + 30);
        AppDriver.waitUntil("episode 2 playing", () -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return AppDriver.viewWithText(root, "第2集 播放中") != null;
        });
    }

    /** The drama's likes as the server's leaderboard counts them. */
    private static String serverLikes(String id) {
        // Reads the public leaderboard with no token; returns null when the drama is not listed,
        // so callers' equals checks come out false instead of throwing.
        for (JsonElement e : AppDriver.server("GET", "/dramas/leaderboard", null, null).getAsJsonArray("list")) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) return e.getAsJsonObject().get("lookNum").getAsString();
        }
        return null;
    }

}
