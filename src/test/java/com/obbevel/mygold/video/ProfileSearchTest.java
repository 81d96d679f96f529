/*
 * Covers search, other users' profiles, following and the followed creators' grid, each against
 * the stub server. otherUser creates a second server account by device login, sets its nickname
 * and optionally publishes one video, returning its uid and token. MessagesTest reuses it,
 * together with following. Search is opened by the "search" action and driven through the text
 * field and the go button; results land in the fragment's adapters and lists, which the tests
 * poll. following reads the follow state back from the server, so the tests check what the server
 * kept and not only the button.
 */
package com.obbevel.mygold.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.google.gson.JsonObject;
import com.obbevel.mygold.AppDriver;
import com.obbevel.mygold.AppRunner;
import com.obbevel.mygold.FollowListFragment;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.ProfileFragment;
import com.obbevel.mygold.SearchFragment;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.spdq.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import events.ActionEvent;

/**
 * Search (hot list, video and user results), another user's profile, where following changes the server's state, and
 * the grid of the followed creators' videos.
 */
@RunWith(AppRunner.class)
public class ProfileSearchTest {

    /** Another user of the server, with a nickname and one published video; returns {uid, token}. */
    static String[] otherUser(String nickname, String videoTitle) {
        // A device login with an empty body yields a new account's token, and every later call
        // here is made with that token.
        JsonObject login = AppDriver.server("POST", "/users/login-with-device", null, "{}");
        String token = login.get("token").getAsString();
        // The nickname is URL-encoded because it travels in the query string.
        AppDriver.server("POST", "/ugc/edit-author?type=0&content=" + java.net.URLEncoder.encode(nickname, java.nio.charset.StandardCharsets.UTF_8), token, null);
        // The uid is read back from userinfo, not taken from the login answer.
        String uid = AppDriver.server("GET", "/ugc/userinfo", token, null).get("uid").getAsString();
        if (videoTitle != null) {
            // Publishing takes three calls: an upload URL, a PUT of a placeholder body to its
            // /files/ path, then create-video naming that URL.
            String url = AppDriver.server("GET", "/ugc/upload-path?ext=mp4", token, null).get("url").getAsString();
            AppDriver.server("PUT", url.substring(url.indexOf("/files/")), token, "{}");
            AppDriver.server("POST", "/ugc/create-video", token, "{\"title\":\"" + videoTitle + "\",\"filename\":\"" + url + "\"}");
        }
        return new String[] {uid, token};
    }

    /** Opens search as the main screen's search button does. */
    static SearchFragment openSearch(MainActivityV2 main) {
        EventBus.getDefault().post(new ActionEvent("search"));
        AppDriver.nextFrame();
        // Posting the action and running one frame lets the fragment be added under the "search"
        // tag before it is looked up.
        return (SearchFragment) main.getSupportFragmentManager().findFragmentByTag("search");
    }

    static void search(SearchFragment search, String keyword) {
        ((EditText) search.getView().findViewById(R.id.searchTextView)).setText(keyword);
        AppDriver.tap(search.getView().findViewById(R.id.search_go_btn));
    }

    @Test
    public void searchShowsHotUsersThenVideoAndUserResults() {
        String[] other = otherUser("海边摄影师", "海边日落");
        MainActivityV2 main = AppDriver.startMain(true);
        SearchFragment search = openSearch(main);
        // Before any keyword is entered, the user tab holds hot users, and the new user appears
        // among them.
        AppDriver.waitUntil("the hot users", () -> search.userAdapter.getData().stream().anyMatch(u -> u.uid.equals(other[0])));

        search(search, "海边");
        AppDriver.waitUntil("the video result", () -> search.videoResults != null && search.videoResults.size() == 1);
        assertEquals("海边日落", search.videoResults.get(0).title);
        assertNotNull(AppDriver.scrollTo(search.videoRecyclerView, "666")); // its grid cell (no likes yet)

        // Tab 1 holds the user results, kept in search.searchResults; exactly one user matches.
        search.tabLayout.getTabAt(1).select();
        assertNotNull(AppDriver.scrollTo(search.userRecyclerView, "用户ID:" + other[0]));
        assertEquals(1, search.searchResults.size());
    }

    /** The user tab, opened after a search, lists the searched keyword's users though the text was edited since. */
    @Test
    public void userTabFollowsTheSearchedKeywordNotTheEditedText() {
        String[] lake = otherUser("湖畔画家", "湖畔晨雾");
        otherUser("林间小鹿", null);
        MainActivityV2 main = AppDriver.startMain(true);
        SearchFragment search = openSearch(main);
        search(search, "湖畔");
        AppDriver.waitUntil("the video result", () -> search.videoResults != null && search.videoResults.size() == 1);

        ((EditText) search.getView().findViewById(R.id.searchTextView)).setText("小鹿");
        // The field was changed to another user's name just before, yet the single result is the
        // lake painter, so the tab uses the keyword last submitted.
        search.tabLayout.getTabAt(1).select();
        AppDriver.waitUntil("the user results", () -> search.searchResults != null && !search.searchResults.isEmpty());
        assertEquals(1, search.searchResults.size());
        assertEquals(lake[0], search.searchResults.get(0).uid);
    }

    @Test
    public void followingFromAProfileChangesTheServer() {
        String[] other = otherUser("山里的阿明", null);
        MainActivityV2 main = AppDriver.startMain(true);
        SearchFragment search = openSearch(main);
        // The user tab is chosen before searching, so the search fills the user list directly.
        search.tabLayout.getTabAt(1).select();
        search(search, "阿明");
        AppDriver.tap(AppDriver.scrollTo(search.userRecyclerView, "山里的阿明")); // opens the profile

        ProfileFragment profile = (ProfileFragment) main.getSupportFragmentManager().findFragmentByTag("profile");
        View header = profile.headerView;
        // The header is ready when it shows the "编号:" line with the uid and the fragment holds the
        // loaded profile.
        AppDriver.waitUntil("the profile", () -> AppDriver.viewWithText(header, "编号:" + other[0]) != null && profile.profile != null);
        assertEquals("山里的阿明", AppDriver.textOf(header.findViewById(R.id.nickname)).trim());

        AppDriver.tap(profile.headerFollowBtn);
        AppDriver.waitUntil("已关注", () -> "已关注".contentEquals(profile.headerFollowBtn.getText()));
        // 1 means the server records the app's user as following; the 0 after the second tap means
        // the follow was undone.
        assertEquals(1, following(other[0]));

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // a moment later (the button ignores double taps)
        AppDriver.tap(profile.headerFollowBtn);
        AppDriver.waitUntil("+ 关注", () -> "+ 关注".contentEquals(profile.headerFollowBtn.getText()));
        assertEquals(0, following(other[0]));
    }

    /** A profile with 11 videos: after a look at its likes and back, scrolling the videos to the end shows each video once. */
    @Test
    public void profileVideosAfterTheLikesTabShowEachVideoOnce() {
        String[] other = otherUser("爱拍的小周", "第1个视频");
        // Ten more uploads make 11 in all, one more than the first page of 10.
        for (int i = 2; i <= 11; i++) {
            String url = AppDriver.server("GET", "/ugc/upload-path?ext=mp4", other[1], null).get("url").getAsString();
            AppDriver.server("PUT", url.substring(url.indexOf("/files/")), other[1], "{}");
            AppDriver.server("POST", "/ugc/create-video", other[1], "{\"title\":\"第" + i + "个视频\",\"filename\":\"" + url + "\"}");
        }
        MainActivityV2 main = AppDriver.startMain(true);
        EventBus.getDefault().post(new ActionEvent("profile", other[0]));
        AppDriver.nextFrame();
        ProfileFragment profile = (ProfileFragment) main.getSupportFragmentManager().findFragmentByTag("profile");
        AppDriver.waitUntil("the first videos", () -> profile.adapter.getData().size() == 10);

        AppDriver.tap(profile.headerView.findViewById(R.id.likes));
        AppDriver.waitUntil("the likes", () -> profile.adapter.getData().isEmpty());
        AppDriver.tap(profile.headerView.findViewById(R.id.videos));
        // Going back to videos restores the first 10 at once, without a fresh wait.
        assertEquals(10, profile.adapter.getData().size());
        // Each pass runs a frame and scrolls 200 pixels, so the load-more module requests the next
        // page, until it reports End.
        AppDriver.waitUntil("the end of the videos", () -> {
            AppDriver.nextFrame();
            profile.recyclerView.scrollBy(0, 200);
            return profile.adapter.getLoadMoreModule().getLoadMoreStatus() == LoadMoreStatus.End;
        });
        // Exactly 11 means the second page added only the missing video, with no repeat of the
        // first ten.
        assertEquals(11, profile.adapter.getData().size());
    }

    /** The server's follow state of the app's user towards uid (1 following). */
    static int following(String uid) {
        return AppDriver.server("GET", "/ugc/profile?uid=" + uid, AppServer.getToken(), null).get("state").getAsInt();
    }

    @Test
    public void followedCreatorsVideosShowInTheGridAndOpenTheirProfile() {
        MainActivityV2 main = AppDriver.startMain(true);
        String[] creator = otherUser("旅行的小美", "雪山日出");
        otherUser("不关注的人", "别人的视频");
        // The follow is made directly on the server, for the first creator only, so the second
        // user's video must stay out of the grid.
        AppDriver.server("POST", "/ugc/follow?uid=" + creator[0], AppServer.getToken(), null);

        // the own profile's counts open the followed list
        AppDriver.tap(UploadEditTest.ownProfile(main).countsLayout);
        FollowListFragment follows = (FollowListFragment) main.getSupportFragmentManager().findFragmentByTag("followlist");
        // A single item proves that the grid holds the followed creator's video and not the other
        // user's.
        AppDriver.waitUntil("the followed video", () -> follows.quickAdapter.getData().size() == 1);
        assertEquals(creator[0], follows.quickAdapter.getData().get(0).uid);
        View cell = AppDriver.row(follows.recyclerView, 0);
        String time = ((android.widget.TextView) cell.findViewById(R.id.time)).getText().toString();
        // The video was created moments ago, so the cell shows the just-now form or a count of
        // minutes.
        assertTrue(time, time.matches("刚刚|\\d+分钟前"));

        // Tapping the cell opens the creator's profile, which then shows the creator's number and
        // nickname.
        AppDriver.tap(cell);
        ProfileFragment profile = (ProfileFragment) main.getSupportFragmentManager().findFragmentByTag("profile");
        AppDriver.waitUntil("the creator's profile", () -> AppDriver.viewWithText(profile.headerView, "编号:" + creator[0]) != null
                && profile.profile != null);
        assertEquals("旅行的小美", AppDriver.textOf(profile.headerView.findViewById(R.id.nickname)).trim());
    }
}
