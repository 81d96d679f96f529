package com.obbevel.mygold.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.obbevel.kdvideo.answer.view.AnswerVideoView;
import com.obbevel.mygold.AppDriver;
import com.obbevel.mygold.AppRunner;
import com.obbevel.mygold.Application;
import com.obbevel.mygold.AttentionTTActivity;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.TTVideoFragment;
import com.obbevel.mygold.chat.ChatWithdrawActivity;
import com.obbevel.mygold.chat.MyProfileFragment;
import com.obbevel.mygold.chat.TTVideoActivity;
import com.obbevel.mygold.timer.ReadTimerViewV2;
import com.obbevel.mygold.VideoFragment;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.spdq.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;

import events.ActionEvent;
import stubserver.StubServer;

/**
 * The video tab's feed (VideoFragment) with its quiz videos: answering posts to the server, a right answer pays; its
 * golds button and egg; the recommended feed (TTVideoFragment), the full-screen draw videos (TTVideoActivity) and the
 * favourite videos (AttentionTTActivity).
 */
@RunWith(AppRunner.class)
public class VideoFeedTest {

    /** Opens the video feed and waits for the quiz video asking the question. */
    static AnswerVideoView quiz(MainActivityV2 main, String question) {
        // the app's own route to the UGC feed: the "disableRecommendVideo" action with the recommended source (2)
        EventBus.getDefault().post(new ActionEvent("disableRecommendVideo", java.util.Collections.singletonMap("source", 2)));
        AppDriver.nextFrame();
        VideoFragment video = (VideoFragment) main.getSupportFragmentManager().findFragmentByTag("disableRecommendVideo");
        View root = video.getView();
        AppDriver.waitUntil("the quiz " + question, () -> {
            AppDriver.nextFrame();
            if (AppDriver.viewWithText(root, question) != null) return true;
            ((androidx.recyclerview.widget.RecyclerView) video.videoView.getChildAt(0)).scrollBy(0, 400); // swipes to the next video
            return false;
        });
        View v = AppDriver.viewWithText(root, question);
        while (!(v instanceof AnswerVideoView)) v = (View) v.getParent();
        return (AnswerVideoView) v;
    }

    /** The user taps the answer showing the text. */
    static void answer(AnswerVideoView quiz, String text) {
        View option = AppDriver.viewWithText(quiz.answerItemOne, text) != null ? quiz.answerItemOne : quiz.answerItemTwo;
        AppDriver.tap(option);
        AppDriver.waitUntil("the answer's result", () -> quiz.item.clickAnswerItem == 1 || quiz.item.clickAnswerItem == 2);
    }

    @Test
    public void rightAnswerPaysTheUser() {
        MainActivityV2 main = AppDriver.startMain(true);
        String uid = AppServer.getUid();
        long before = StubServer.get().goldOf(uid);
        AnswerVideoView quiz = quiz(main, "熊猫最爱吃什么？");
        answer(quiz, "竹子");
        assertEquals(1, quiz.item.clickAnswerItem);
        assertEquals(before + 20, StubServer.get().goldOf(uid));
        assertEquals("收益 +20%", quiz.lianduIncome.getText().toString());
    }

    @Test
    public void wrongAnswerPaysNothing() {
        MainActivityV2 main = AppDriver.startMain(true);
        String uid = AppServer.getUid();
        long before = StubServer.get().goldOf(uid);
        AnswerVideoView quiz = quiz(main, "一年有几个季节？");
        answer(quiz, "三个");
        assertEquals(2, quiz.item.clickAnswerItem);
        assertEquals(before, StubServer.get().goldOf(uid));
    }

    /** Opens the UGC feed as the "disableRecommendVideo" action does. */
    static VideoFragment ugcFeed(MainActivityV2 main) {
        EventBus.getDefault().post(new ActionEvent("disableRecommendVideo", java.util.Collections.singletonMap("source", 2)));
        AppDriver.nextFrame();
        return (VideoFragment) main.getSupportFragmentManager().findFragmentByTag("disableRecommendVideo");
    }

    @Test
    public void eggPaysAndGoldsButtonOpensWithdraw() {
        MainActivityV2 main = AppDriver.startMain(true);
        String uid = AppServer.getUid();
        long before = StubServer.get().goldOf(uid);
        VideoFragment video = ugcFeed(main);

        AppDriver.tap(video.eggView);
        assertEquals(View.INVISIBLE, video.eggView.getVisibility());
        AppDriver.waitUntil("the egg's gold", () -> StubServer.get().goldOf(uid) == before + 30);

        AppDriver.tap(video.goldsView);
        android.content.Intent started;
        do {
            started = Shadows.shadowOf(main).getNextStartedActivity();
        } while (started != null && !ChatWithdrawActivity.class.getName().equals(started.getComponent().getClassName()));
        assertNotNull("the withdraw screen", started);
    }

    @Test
    public void recommendedFeedPlaysWhileItsTabIsShown() {
        MainActivityV2 main = AppDriver.startMain(true);
        EventBus.getDefault().post(new ActionEvent("feed"));
        AppDriver.nextFrame();
        TTVideoFragment feed = (TTVideoFragment) main.getSupportFragmentManager().findFragmentByTag("video");
        View root = feed.getView();
        assertNotNull(AppDriver.text(root, "清晨的海边 @旅行日记"));
        android.widget.TextView state = AppDriver.text(root, "播放中");
        AppDriver.tap(AppDriver.withText(root, "下一个"));
        assertNotNull(AppDriver.text(root, "三分钟学会番茄炒蛋 @家常菜"));

        AppDriver.tapTab(main, "home"); // another tab pauses the feed
        assertEquals("已暂停", state.getText().toString());
        EventBus.getDefault().post(new ActionEvent("feed"));
        AppDriver.nextFrame();
        assertEquals("播放中", state.getText().toString());
    }

    @Test
    public void drawVideosRunTheGoldTimer() {
        MainActivityV2 main = AppDriver.startMain(true);
        // with no video tab, the "ttvideo" action opens the full-screen draw videos
        EventBus.getDefault().post(new ActionEvent("ttvideo"));
        AppDriver.nextFrame();
        TTVideoActivity draw = AppDriver.follow(main, TTVideoActivity.class);
        View root = draw.getWindow().getDecorView();
        assertNotNull(AppDriver.text(root, "清晨的海边 @旅行日记"));

        ReadTimerViewV2 timer = ((Application) AppDriver.context()).readTimerView;
        AppDriver.waitUntil("the timer running", () -> timer.getVisibility() == View.VISIBLE && timer.isRunning());
        assertNotNull(AppDriver.text(timer, "每30秒 +50金币"));
        AppDriver.tap(AppDriver.withText(root, "暂停/继续"));
        assertFalse(timer.isRunning());
        AppDriver.tap(AppDriver.withText(root, "暂停/继续"));
        assertTrue(timer.isRunning());
    }

    @Test
    public void likedFeedVideoShowsAmongTheFavourites() {
        MainActivityV2 main = AppDriver.startMain(true);
        EventBus.getDefault().post(new ActionEvent("feed"));
        AppDriver.nextFrame();
        View feed = main.getSupportFragmentManager().findFragmentByTag("video").getView();
        AppDriver.text(feed, "清晨的海边 @旅行日记");
        AppDriver.tap(AppDriver.withText(feed, "下一个"));
        AppDriver.text(feed, "三分钟学会番茄炒蛋 @家常菜");
        AppDriver.tap(AppDriver.withText(feed, "点赞"));
        AppDriver.tap(AppDriver.withText(feed, "关注"));

        // the chat profile's favourites button opens the favourite videos
        EventBus.getDefault().post(new ActionEvent("chatmy"));
        AppDriver.nextFrame();
        MyProfileFragment me = (MyProfileFragment) main.getSupportFragmentManager().findFragmentByTag("chatmy");
        AppDriver.tap(me.headerView.findViewById(R.id.like));
        AttentionTTActivity favourites = AppDriver.follow(main, AttentionTTActivity.class);
        View root = favourites.getWindow().getDecorView();
        assertNotNull(AppDriver.text(root, "我的收藏"));
        assertNotNull(AppDriver.text(root, "三分钟学会番茄炒蛋 @家常菜"));
        assertEquals(null, AppDriver.viewWithText(root, "清晨的海边 @旅行日记"));
        // and its follow button the author followed in the feed
        AppDriver.tap(me.headerView.findViewById(R.id.follow));
        assertNotNull(AppDriver.text(AppDriver.follow(main, AttentionTTActivity.class).getWindow().getDecorView(), "@家常菜"));
    }
}
