package com.obbevel.mygold.video;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.obbevel.kdvideo.answer.view.AnswerVideoView;
import com.obbevel.mygold.AppDriver;
import com.obbevel.mygold.AppRunner;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.VideoFragment;
import com.obbevel.mygold.service.AppServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;

import events.ActionEvent;
import stubserver.StubServer;

/** The video tab's feed (VideoFragment) with its quiz videos: answering posts to the server, a right answer pays. */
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
}
