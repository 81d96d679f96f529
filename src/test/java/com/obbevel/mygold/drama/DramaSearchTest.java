/*
 * Drives the drama search screen from the drama home. The helper waits for the home list, taps its
 * search box, follows the search activity that opens, types the keyword and presses search. One
 * test expects a single hit whose row opens the player on drama 7002; the other expects the
 * nothing-found hint.
 */
package com.obbevel.mygold.drama;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.obbevel.mygold.AppDriver;
import com.obbevel.mygold.AppRunner;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.spdq.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Drama search (DramaV4SearchActivity) from the search box of the drama home. */
@RunWith(AppRunner.class)
public class DramaSearchTest {

    private static DramaV4SearchActivity search(MainActivityV2 main, String keyword) {
        AppDriver.dramaRow(main, "归来的千金"); // the home has loaded
        AppDriver.tap(main.dramaV4Fragment.getView().findViewById(R.id.search_layout));
        DramaV4SearchActivity search = AppDriver.follow(main, DramaV4SearchActivity.class);
        search.binding.searchTextView.setText(keyword);
        AppDriver.tap(search.binding.searchButton);
        return search;
    }

    @Test
    public void foundDramaOpensItsPlayer() {
        MainActivityV2 main = AppDriver.startMain(false);
        DramaV4SearchActivity search = search(main, "神医");
        View list = search.binding.dramaList;
        // The results arrive asynchronously, so each poll advances a frame before looking for the
        // expected title in the list.
        AppDriver.waitUntil("the found drama", () -> {
            AppDriver.nextFrame();
            return AppDriver.viewWithText(list, "山村小神医") != null;
        });
        // Exactly one match is expected, so row 0 tapped below is that drama.
        assertEquals(1, search.adapter.getData().size());
        AppDriver.tap(AppDriver.row(search.binding.dramaList, 0));
        TTDramaPlayerActivity player = AppDriver.follow(search, TTDramaPlayerActivity.class);
        assertEquals("7002", player.drama.id);
    }

    @Test
    public void unknownKeywordFindsNothing() {
        MainActivityV2 main = AppDriver.startMain(false);
        DramaV4SearchActivity search = search(main, "不存在的剧");
        AppDriver.waitUntil("the nothing-found hint", () -> {
            AppDriver.nextFrame();
            return AppDriver.viewWithText(search.binding.getRoot(), "没有找到你搜索的短剧") != null;
        });
    }
}
