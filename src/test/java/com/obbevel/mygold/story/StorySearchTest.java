/*
 * Checks story search from both story homes. From storyV2 it sets a query in StorySearchActivity,
 * submits it, waits for the match and opens it in the reader. From the story tab it touches the
 * search words on the home's cover and expects the search screen to start.
 */
package com.obbevel.mygold.story;

import android.view.View;

import com.bytedance.sdk.nov.core.reader.NovReaderActivity;
import com.obbevel.mygold.AppDriver;
import com.obbevel.mygold.AppRunner;
import com.obbevel.mygold.MainActivityV2;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Story search (StorySearchActivity) from the search box of the story home. */
@RunWith(AppRunner.class)
public class StorySearchTest {

    @Test
    public void foundStoryOpensInReader() {
        MainActivityV2 main = StoryHomeTest.startWithTab(false, "storyV2");
        StoryHomeFragmentV2 home = (StoryHomeFragmentV2) main.storyHomeFragmentV2;
        // The list is awaited so the home has loaded before its header's search box is tapped.
        AppDriver.waitUntil("the story list", () -> !home.storyAdapter.getData().isEmpty());
        AppDriver.tap(home.headerBinding.searchView);
        StorySearchActivity search = AppDriver.follow(main, StorySearchActivity.class);
        search.binding.searchTextView.setText("长安");
        // The query is set on the text view directly and submitted with the search view's go
        // button, not typed key by key.
        AppDriver.tap(search.findViewById(com.obbevel.spdq.R.id.search_go_btn));
        AppDriver.waitUntil("the found story", () -> {
            // A frame is advanced on each try so the results can bind in the recycler view.
            AppDriver.nextFrame();
            return AppDriver.viewWithText(search.recyclerView, "长安小厨娘") != null;
        });
        // Row 0 is the found story, which opens at chapter 1 page 1/2.
        AppDriver.tap(AppDriver.row(search.recyclerView, 0));
        NovReaderActivity reader = AppDriver.follow(search, NovReaderActivity.class);
        AppDriver.text(reader.getWindow().getDecorView(), "长安小厨娘  第1章 1/2");
    }

    /** The story tab's search box opens the search when its words are tapped. */
    @Test
    public void tappingTheSearchWordsOpensTheSearch() {
        MainActivityV2 main = StoryHomeTest.startWithTab(false, "story");
        StoryHomeFragment home = (StoryHomeFragment) main.storyHomeFragment;
        View cover = home.binding.rewardCover;
        android.widget.TextView words = AppDriver.text(cover, "搜索热门小说");
        // A touch, not a click call, is sent to the words on the reward cover.
        AppDriver.touch(main, words, 1);
        AppDriver.follow(main, StorySearchActivity.class);
    }
}
