package com.obbevel.mygold.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.bytedance.sdk.nov.core.reader.NovReaderActivity;
import com.obbevel.mygold.AppDriver;
import com.obbevel.mygold.AppRunner;
import com.obbevel.mygold.MainActivityV2;

import org.junit.Test;
import org.junit.runner.RunWith;


/** The story homes: the server's story list filled from the novel SDK (storyV2), and the SDK's own home (story). */
@RunWith(AppRunner.class)
public class StoryHomeTest {

    /** Starts the app with bottom tabs of the types added to the server's tab config; opens the first. */
    static MainActivityV2 startWithTab(boolean login, String... types) {
        AppDriver.addTabs(types);
        MainActivityV2 main = AppDriver.startMain(login);
        AppDriver.tapTab(main, types[0]);
        return main;
    }

    /** The row of the storyV2 tab's story grid (below its header) that shows the story's description. */
    static View storyRow(MainActivityV2 main, String desc) {
        StoryHomeFragmentV2 home = (StoryHomeFragmentV2) main.storyHomeFragmentV2;
        AppDriver.waitUntil("the story list", () -> home.storyAdapter != null && !home.storyAdapter.getData().isEmpty());
        int i = 0;
        while (!desc.equals(home.storyAdapter.getData().get(i).introduce)) i++;
        View row = AppDriver.row(home.binding.recyclerView, home.storyAdapter.getHeaderLayoutCount() + i);
        assertNotNull(AppDriver.viewWithText(row, desc));
        return row;
    }

    @Test
    public void storyV2TabListsServerStoriesWithSdkDetails() {
        MainActivityV2 main = startWithTab(false, "storyV2");
        storyRow(main, "穿越到长安的小厨娘，用一手好菜在西市站稳脚跟。");
        StoryHomeFragmentV2 home = (StoryHomeFragmentV2) main.storyHomeFragmentV2;
        assertEquals(4, home.storyAdapter.getData().size());
        assertEquals("古代言情", home.storyAdapter.getData().get(1).classifyId);
        AppDriver.waitUntil("the top list", () -> home.topAdapter.getData().size() == 4);
        assertEquals("全部", home.storyTypeAdapter.getData().get(0).type);
    }

    @Test
    public void storyTabShowsSdkHomeThatOpensTheReader() {
        MainActivityV2 main = startWithTab(false, "story");
        View root = ((StoryHomeFragment) main.storyHomeFragment).getView();
        String item = "替嫁之后 · 白芷\n替姐姐出嫁的她，发现夫君并不是传闻中的样子。";
        AppDriver.waitUntil("the SDK story home", () -> AppDriver.viewWithText(root, item) != null);
        AppDriver.tap(AppDriver.viewWithText(root, item));
        NovReaderActivity reader = AppDriver.follow(main, NovReaderActivity.class);
        AppDriver.text(reader.getWindow().getDecorView(), "替嫁之后  第1章 1/2");
    }
}
