// Stand-in for the ByteDance novel SDK (com.bytedance.sdk.nov): the story home widget: a ranking and category tabs of the stand-in stories; a click opens the reader.
package com.bytedance.sdk.nov.core.home;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bytedance.sdk.djx.IDJXWidget;
import com.bytedance.sdk.nov.api.NovSdk;
import com.bytedance.sdk.nov.api.model.NovCategory;
import com.bytedance.sdk.nov.api.model.NovStory;
import com.bytedance.sdk.nov.api.params.NovWidgetHomeParams;
import com.bytedance.sdk.nov.api.params.NovWidgetReaderParams;
import com.bytedance.sdk.nov.core.reader.NovReaderActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NovHomeFragment extends Fragment {
    private NovWidgetHomeParams params;
    private ScrollView scroll;
    private LinearLayout list;
    private int categoryId = -1;

    public static IDJXWidget newWidget(NovWidgetHomeParams params) {
        final NovHomeFragment f = new NovHomeFragment();
        f.params = params;
        return new IDJXWidget() {
            @Override
            public Fragment getFragment() {
                return f;
            }

            @Override
            public void destroy() {
            }

            @Override
            public void scrollToTop() {
                if (f.scroll != null) {
                    f.scroll.scrollTo(0, 0);
                }
            }
        };
    }

    /** Sets the id the app looks the view up by, when its resources define it. */
    private static void idByName(View v, String name) {
        Context c = v.getContext();
        int id = c.getResources().getIdentifier(name, "id", c.getPackageName());
        if (id != 0) {
            v.setId(id);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context c = inflater.getContext();
        scroll = new ScrollView(c);
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        idByName(root, "nov_home_scroller_layout");
        if (params != null) {
            root.setPadding(0, params.topOffset, 0, 0);
        }
        TextView head = new TextView(c);
        head.setText("小说");
        root.addView(head);
        TextView rank = new TextView(c);
        rank.setText("推荐榜");
        root.addView(rank);
        HorizontalScrollView tabsScroll = new HorizontalScrollView(c);
        LinearLayout tabs = new LinearLayout(c);
        idByName(tabs, "nov_home_tabs_layout");
        addTab(tabs, "全部", -1);
        for (NovCategory cat : NovSdk.allCategories()) {
            for (NovCategory child : cat.getChildren()) {
                addTab(tabs, child.getName(), child.getId());
            }
        }
        tabsScroll.addView(tabs);
        root.addView(tabsScroll);
        list = new LinearLayout(c);
        list.setOrientation(LinearLayout.VERTICAL);
        root.addView(list);
        scroll.addView(root);
        showStories();
        return scroll;
    }

    private void addTab(LinearLayout tabs, String name, int id) {
        Button b = new Button(tabs.getContext());
        b.setText(name);
        b.setOnClickListener(v -> {
            categoryId = id;
            showStories();
        });
        tabs.addView(b);
    }

    private void showStories() {
        list.removeAllViews();
        List<NovStory> all = NovSdk.allStories();
        for (NovStory s : all) {
            if (categoryId != -1 && s.getCategoryId() != categoryId) {
                continue;
            }
            final NovStory story = NovSdk.find(s.getId());
            TextView item = new TextView(list.getContext());
            item.setText(story.getTitle() + " · " + story.getAuthor() + "\n" + story.getDesc());
            item.setPadding(16, 16, 16, 16);
            item.setOnClickListener(v -> open(story));
            list.addView(item);
        }
    }

    private void open(NovStory story) {
        if (params != null && params.homeListener != null) {
            Map<String, Object> extra = new HashMap<>();
            extra.put("storyInfo", story);
            params.homeListener.onItemClick(story, extra);
        }
        NovReaderActivity.open(new NovWidgetReaderParams(story, params != null ? params.readerConfig : null));
    }
}
