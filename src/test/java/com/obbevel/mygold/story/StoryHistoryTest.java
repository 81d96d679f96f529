/*
 * Checks the story history tab by driving the app through AppDriver. One test reads a story in the
 * SDK reader and then finds it listed with its chapter. The other records reads straight into
 * NovSdk and checks that a login reloads the list, so the newer read comes first. Both start
 * through StoryHomeTest.startWithTab, which adds the named tabs, logs in and opens the first one.
 */
package com.obbevel.mygold.story;

import android.view.View;

import com.bytedance.sdk.nov.api.NovSdk;
import com.bytedance.sdk.nov.core.reader.NovReaderActivity;
import com.obbevel.mygold.AppDriver;
import com.obbevel.mygold.AppRunner;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.service.AppServer;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The story reading history tab (historyStory): the novel SDK's history of the stories read. */
@RunWith(AppRunner.class)
public class StoryHistoryTest {

    @Test
    public void readStoryShowsInHistoryTab() {
        // The storyV2 tab comes first so the story can be picked from its list; the history tab is
        // added too so it can be tapped later.
        MainActivityV2 main = StoryHomeTest.startWithTab(true, "storyV2", "historyStory");
        String desc = "替姐姐出嫁的她，发现夫君并不是传闻中的样子。";
        AppDriver.tap(StoryHomeTest.storyRow(main, desc));
        NovReaderActivity reader = AppDriver.follow(main, NovReaderActivity.class);
        View readerRoot = reader.getWindow().getDecorView();
        // Two taps on the next-page text move from chapter 1 page 1/2, past page 2/2, to the start
        // of chapter 2, which the title check below confirms.
        for (int i = 0; i < 2; i++) AppDriver.tap(AppDriver.viewWithText(readerRoot, "下一页"));
        AppDriver.text(readerRoot, "替嫁之后  第2章 1/2");
        // Closing the reader brings back the main activity, where the history tab can be tapped.
        reader.finish();

        AppDriver.tapTab(main, "historyStory");
        View root = ((StoryHistoryFragment) main.storyHistoryFragment).getView();
        // Each try advances a frame so the fragment can load and bind the history before its texts
        // are searched.
        AppDriver.waitUntil("the story read", () -> {
            AppDriver.nextFrame();
            return AppDriver.viewWithText(root, "替嫁之后") != null && AppDriver.viewWithText(root, "观看到第2章") != null;
        });
    }

    /** A login while the tab holds a loaded page reloads page one, so a story read meanwhile shows. */
    @Test
    public void loginReloadsHistoryFromFirstPage() {
        // The first two stories the SDK lists are used only as two ids that the first history row
        // can tell apart.
        int first = NovSdk.allStories().get(0).getId();
        int second = NovSdk.allStories().get(1).getId();
        NovSdk.recordRead(first, 1);
        MainActivityV2 main = StoryHomeTest.startWithTab(true, "historyStory");
        StoryHistoryFragment history = (StoryHistoryFragment) main.storyHistoryFragment;
        AppDriver.waitUntil("the history", () -> history.adapter != null && !history.adapter.getData().isEmpty()
                && history.adapter.getData().get(0).getId() == first);
        // This read is recorded after the first page is loaded, so the shown list does not hold it
        // until something reloads.
        NovSdk.recordRead(second, 1);

        // A successful auth reply logs in again, and the wait below passes only if that login
        // reloaded page one with the later read first.
        AppDriver.wechatAnswersAuth(BaseResp.ErrCode.ERR_OK, "wx-code-history", null);
        AppDriver.waitUntil("the history reloaded", () -> history.adapter.getData().get(0).getId() == second);
    }
}
