/*
 * Exercises the message centre and the comment sheet against the stub server. serverList reads the
 * server directly with an HTTP GET against api.base.url, firstVideo takes a user's first published
 * video from it, and openInput opens the comment input dialog. ProfileSearchTest.otherUser
 * supplies the second user whose follows, comments and videos the app's user then sees. Each test
 * sets up server state, opens the screen through an ActionEvent and waits for the unread counts.
 * It then checks both the rows shown and what the server kept.
 */
package com.obbevel.mygold.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.obbevel.mygold.AppDriver;
import com.obbevel.mygold.AppRunner;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.MessageFragment;
import com.obbevel.mygold.ProfileFragment;
import com.obbevel.mygold.comment.CommentDialog;
import com.obbevel.mygold.comment.CommentInputDialog;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.spdq.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import events.ActionEvent;

/** The message centre (MessageFragment), opened from the user's own profile, lists the server's messages; comments on content. */
@RunWith(AppRunner.class)
public class MessagesTest {

    @Test
    public void newFollowerShowsAndCanBeFollowedBack() {
        MainActivityV2 main = AppDriver.startMain(true);
        String[] fan = ProfileSearchTest.otherUser("爱看剧的小王", null);
        // The follow is made with the fan's token (fan[1]) and the app's user as its target, so it
        // arrives as a new follower.
        AppDriver.server("POST", "/ugc/follow?uid=" + AppServer.getUid(), fan[1], null); // the other user follows the app's user

        // the user's own profile (the "profile" action with the user's id, as a user row posts it); its message button opens the centre
        EventBus.getDefault().post(new ActionEvent("profile", AppServer.getUid()));
        AppDriver.nextFrame();
        // Fragments are found by the tags their actions give them: "profile" here, "imessage" for
        // the message centre.
        ProfileFragment profile = (ProfileFragment) main.getSupportFragmentManager().findFragmentByTag("profile");
        assertEquals(View.VISIBLE, profile.messageButton.getVisibility());
        AppDriver.tap(profile.messageButton);
        MessageFragment messages = (MessageFragment) main.getSupportFragmentManager().findFragmentByTag("imessage");
        // The count arrives asynchronously, so the wait needs both the text "1" and the badge
        // becoming visible.
        AppDriver.waitUntil("the unread follow count", () -> "1".contentEquals(messages.followCountView.getText())
                && messages.followCountView.getVisibility() == View.VISIBLE);

        AppDriver.tap(messages.getView().findViewById(R.id.followlayout));
        TextView name = AppDriver.scrollTo(messages.recyclerView, "爱看剧的小王");
        // The name's parent is the row, so the description and the follow-back button are looked
        // up there.
        View row = (View) name.getParent();
        assertEquals("关注了你", ((TextView) row.findViewById(R.id.tv_desc)).getText().toString());

        TextView followBack = row.findViewById(R.id.addFollow);
        assertEquals("+ 关注", followBack.getText().toString());
        AppDriver.tap(followBack);
        AppDriver.waitUntil("已关注", () -> "已关注".contentEquals(followBack.getText()));
        // following reads the server's state for the fan, so 1 proves the follow-back reached the
        // server and not only the label.
        assertEquals(1, ProfileSearchTest.following(fan[0]));
    }

    /** The JSON list a GET of the server answers (another client's call). */
    static JsonArray serverList(String path, String token) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                    System.getProperty("api.base.url") + path.substring(1)).openConnection();
            if (token != null) {
                c.setRequestProperty("Authorization", token);
            }
            return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonArray();
        } catch (java.io.IOException e) {
            // An I/O failure becomes an AssertionError, so the calling test fails at the read.
            throw new AssertionError(e);
        }
    }

    /** The first published video of the user. */
    static JsonObject firstVideo(String uid) {
        // Lists the user's first ten videos from offset 0 without a token and returns element 0,
        // so the user must have at least one.
        return serverList("/ugc/user-videos?uid=" + uid + "&offset=0&limit=10", null).get(0).getAsJsonObject();
    }

    /** Taps the comment sheet's input bar; returns the input dialog it opens. */
    static CommentInputDialog openInput(View sheetView) {
        AppDriver.tap(AppDriver.withText(sheetView, "说点什么..."));
        CommentInputDialog input = null;
        // Keeps the last shown CommentInputDialog that is still showing; null is returned when the
        // tap opened none.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof CommentInputDialog && d.isShowing()) input = (CommentInputDialog) d;
        }
        return input;
    }

    @Test
    public void commentOnAVideoIsKeptByTheServer() {
        String[] author = ProfileSearchTest.otherUser("做饭的老李", "红烧肉教程");
        String videoId = firstVideo(author[0]).get("rid").getAsString();
        MainActivityV2 main = AppDriver.startMain(true);

        // the "message" action (target id, type) opens the comment sheet
        EventBus.getDefault().post(new ActionEvent("message", videoId, "video"));
        AppDriver.nextFrame();
        CommentDialog sheet = (CommentDialog) main.getSupportFragmentManager().findFragmentByTag("comment");
        View sheetView = sheet.getView();
        // A video with no comments shows the empty-list line first.
        assertEquals("还没有评论，快来抢沙发", AppDriver.text(sheetView, "还没有评论，快来抢沙发").getText().toString());
        CommentInputDialog input = openInput(sheetView);
        // The surrounding spaces are part of the check: the server later holds the text trimmed.
        input.inputEditText.setText("  看饿了  ");
        AppDriver.tap(input.sendButton);
        CommentInputDialog sent = input;
        // The input dialog closes once the send goes through, which is what the wait keys on.
        AppDriver.waitUntil("the comment", () -> !sent.isShowing());
        AppDriver.text(sheetView, "1 条评论");

        assertEquals("1", firstVideo(author[0]).get("comment").getAsString());
        // The author's comment notices, read with the author's token, carry the trimmed text and
        // the commenting user's uid.
        JsonObject note = serverList("/messages/comments?offset=0&limit=10", author[1]).get(0).getAsJsonObject();
        assertEquals("看饿了", note.get("content").getAsString());
        assertEquals(AppServer.getUid(), note.get("uid").getAsString());
    }

    @Test
    public void commentFromAnotherUserShowsInTheCommentList() {
        MainActivityV2 main = AppDriver.startMain(true);
        // the app's user has a video; another user comments on it
        String token = AppServer.getToken();
        // Uploading follows the server's sequence: ask for an upload URL, PUT to its /files/ path,
        // then create the video with that URL as its filename.
        String url = AppDriver.server("GET", "/ugc/upload-path?ext=mp4", token, null).get("url").getAsString();
        AppDriver.server("PUT", url.substring(url.indexOf("/files/")), token, "{}");
        AppDriver.server("POST", "/ugc/create-video", token, "{\"title\":\"我的猫\",\"filename\":\"" + url + "\"}");
        String videoId = firstVideo(AppServer.getUid()).get("rid").getAsString();
        String[] fan = ProfileSearchTest.otherUser("爱猫的小张", null);
        // The comment content is already percent-encoded in the query, and fan[1] makes the fan
        // its author.
        AppDriver.server("POST", "/ugc/create-comment?content=%E5%A5%BD%E5%8F%AF%E7%88%B1&targetId=" + videoId, fan[1], null);

        EventBus.getDefault().post(new ActionEvent("imessage", AppServer.getUid()));
        AppDriver.nextFrame();
        MessageFragment messages = (MessageFragment) main.getSupportFragmentManager().findFragmentByTag("imessage");
        AppDriver.waitUntil("the unread comment count", () -> "1".contentEquals(messages.commentCountView.getText())
                && messages.commentCountView.getVisibility() == View.VISIBLE);

        AppDriver.tap(messages.getView().findViewById(R.id.commentlayout));
        TextView name = AppDriver.scrollTo(messages.recyclerView, "爱猫的小张");
        View row = (View) name.getParent();
        assertEquals("评论了你的作品", ((TextView) row.findViewById(R.id.tv_desc)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_video).getVisibility());
        // The server's unread comment count is no longer positive once the list has been opened.
        assertFalse(AppDriver.server("GET", "/messages/counts", token, null).get("commentcount").getAsInt() > 0); // listing read them
    }

    @Test
    public void systemNoticeShowsInTheSystemList() {
        MainActivityV2 main = AppDriver.startMain(true);
        // the user's ID card goes to the server (both sides, then committed), which sends a system notice
        String token = AppServer.getToken();
        // Both sides are requested, uploaded and marked edited before the commit, which must
        // answer code 0.
        for (String side : new String[] {"front", "back"}) {
            String url = AppDriver.server("GET", "/ugc/upload-idcard?filename=card.jpg&side=" + side, token, null).get("url").getAsString();
            AppDriver.server("PUT", url.substring(url.indexOf("/files/")), token, "{}");
            AppDriver.server("POST", "/ugc/edit-idcard?side=" + side, token, null);
        }
        assertEquals(0, AppDriver.server("POST", "/ugc/commit-idcard", token, null).get("code").getAsInt());

        EventBus.getDefault().post(new ActionEvent("imessage", AppServer.getUid()));
        AppDriver.nextFrame();
        MessageFragment messages = (MessageFragment) main.getSupportFragmentManager().findFragmentByTag("imessage");
        AppDriver.waitUntil("the unread system count", () -> "1".contentEquals(messages.systemCountView.getText())
                && messages.systemCountView.getVisibility() == View.VISIBLE);

        // Opening the system list also clears the system badge, which is checked below as GONE.
        AppDriver.tap(messages.getView().findViewById(R.id.messagelayout));
        // The list's title switches to the system heading once its entry is tapped.
        assertEquals("系统通知", AppDriver.textOf(messages.getView().findViewById(com.kwad.sdk.R.id.title)).trim());
        View row = (View) AppDriver.scrollTo(messages.recyclerView, "身份证已提交").getParent();
        // System notice rows hide the follow button that follower rows show.
        assertEquals(View.GONE, row.findViewById(R.id.addFollow).getVisibility());
        assertEquals(View.GONE, messages.systemCountView.getVisibility());
    }

    @Test
    public void commentOverTheLimitIsNotSent() {
        String[] author = ProfileSearchTest.otherUser("写长评的人", "长视频");
        String videoId = firstVideo(author[0]).get("rid").getAsString();
        MainActivityV2 main = AppDriver.startMain(true);
        EventBus.getDefault().post(new ActionEvent("message", videoId, "video"));
        AppDriver.nextFrame();
        CommentDialog sheet = (CommentDialog) main.getSupportFragmentManager().findFragmentByTag("comment");
        CommentInputDialog input = openInput(sheet.getView());
        // 101 characters goes over the input's limit; the toast, the still-open dialog, the kept
        // text and a server comment count of 0 together show that nothing was sent.
        String tooLong = "好".repeat(101);
        input.inputEditText.setText(tooLong);
        AppDriver.tap(input.sendButton);
        assertEquals("超过最大字数限制", ShadowToast.getTextOfLatestToast());
        assertTrue(input.isShowing());
        assertEquals(tooLong, input.inputEditText.getText().toString());
        assertEquals("0", firstVideo(author[0]).get("comment").getAsString());
    }
}
