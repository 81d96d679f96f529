package com.obbevel.mygold.story;

import android.view.View;

import com.bytedance.sdk.nov.core.reader.NovReaderActivity;
import com.obbevel.mygold.AppDriver;
import com.obbevel.mygold.AppRunner;
import com.obbevel.mygold.MainActivityV2;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The story reading history tab (historyStory): the novel SDK's history of the stories read. */
@RunWith(AppRunner.class)
public class StoryHistoryTest {

    @Test
    public void readStoryShowsInHistoryTab() {
        MainActivityV2 main = StoryHomeTest.startWithTab(true, "storyV2", "historyStory");
        String desc = "替姐姐出嫁的她，发现夫君并不是传闻中的样子。";
        AppDriver.tap(StoryHomeTest.storyRow(main, desc));
        NovReaderActivity reader = AppDriver.follow(main, NovReaderActivity.class);
        View readerRoot = reader.getWindow().getDecorView();
        for (int i = 0; i < 2; i++) AppDriver.tap(AppDriver.viewWithText(readerRoot, "下一页"));
        AppDriver.text(readerRoot, "替嫁之后  第2章 1/2");
        reader.finish();

        AppDriver.tapTab(main, "historyStory");
        View root = ((StoryHistoryFragment) main.storyHistoryFragment).getView();
        AppDriver.waitUntil("the story read", () -> {
            AppDriver.nextFrame();
            return AppDriver.viewWithText(root, "替嫁之后") != null && AppDriver.viewWithText(root, "观看到第2章") != null;
        });
    }
}
