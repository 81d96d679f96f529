// Stand-in for the ByteDance novel SDK (com.bytedance.sdk.nov): started with the drama SDK (EMBaseSdk); the service serves the stories of the stand-in data file and keeps reading history and favourites.
package com.bytedance.sdk.nov.api;


import com.bytedance.sdk.djx.EMBaseSdk;
import com.bytedance.sdk.djx.IDJXWidget;
import com.bytedance.sdk.nov.api.model.NovCategory;
import com.bytedance.sdk.nov.api.model.NovOthers;
import com.bytedance.sdk.nov.api.model.NovStory;
import com.bytedance.sdk.nov.api.params.NovWidgetHomeParams;
import com.bytedance.sdk.nov.api.params.NovWidgetReaderParams;
import com.bytedance.sdk.nov.core.home.NovHomeFragment;
import com.bytedance.sdk.nov.core.reader.NovReaderActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import stubdata.StubContent;

public final class NovSdk {
    private static final Factory FACTORY = new Factory();
    private static final Service SERVICE = new Service();
    private static List<NovStory> stories;
    private static List<NovCategory> categories;
    /** Story id to last chapter read, most recent last. */
    private static final LinkedHashMap<Long, Integer> HISTORY = new LinkedHashMap<>();
    /** Story id to the time it was favourited, most recent last. */
    private static final LinkedHashMap<Long, Long> FAVORITES = new LinkedHashMap<>();

    private NovSdk() {
    }

    public static Factory factory() {
        return EMBaseSdk.isStartSuccess() ? FACTORY : null;
    }

    public static Service service() {
        return EMBaseSdk.isStartSuccess() ? SERVICE : null;
    }

    /** What factory() answers. */
    public static final class Factory {
        public IDJXWidget createStoryHome(NovWidgetHomeParams params) {
            return NovHomeFragment.newWidget(params);
        }

        public void openReader(NovWidgetReaderParams params) {
            NovReaderActivity.open(params);
        }
    }

    /** What service() answers; every answer comes on the main looper. */
    public static final class Service {
        public void requestStoryByIds(List<Integer> ids, int offset, int count, INovCallback<List<NovStory>> callback) {
            final List<Integer> wanted = ids != null ? new ArrayList<>(ids) : new ArrayList<>();
            StubContent.post(() -> {
                List<NovStory> out = new ArrayList<>();
                for (NovStory s : allStories()) {
                    if (wanted.contains(s.getId()) && out.size() < Math.max(count, 0)) {
                        out.add(withState(s));
                    }
                }
                callback.onSuccess(out, new NovOthers());
            });
        }

        public void requestCategoryList(INovCallback<List<NovCategory>> callback) {
            StubContent.post(() -> callback.onSuccess(new ArrayList<>(allCategories()), new NovOthers()));
        }

        public void requestStoryByCategory(int categoryId, int sortType, int page, int count, INovCallback<List<NovStory>> callback) {
            StubContent.post(() -> {
                List<NovStory> matched = new ArrayList<>();
                for (NovStory s : allStories()) {
                    if (s.getCategoryId() == categoryId || parentOf(s.getCategoryId()) == categoryId) {
                        matched.add(withState(s));
                    }
                }
                callback.onSuccess(StubContent.page(matched, page, count), new NovOthers());
            });
        }

        public void searchStory(String query, boolean isFuzzy, int page, int count, INovCallback<List<NovStory>> callback) {
            final String q = query != null ? query.trim() : "";
            StubContent.post(() -> {
                List<NovStory> matched = new ArrayList<>();
                for (NovStory s : allStories()) {
                    boolean hit = isFuzzy
                            ? (s.getTitle().contains(q) || s.getAuthor().contains(q) || s.getDesc().contains(q))
                            : s.getTitle().equals(q);
                    if (!q.isEmpty() && hit) {
                        matched.add(withState(s));
                    }
                }
                callback.onSuccess(StubContent.page(matched, page, count), new NovOthers());
            });
        }

        public void getStoryHistory(int page, int count, INovCallback<List<NovStory>> callback) {
            StubContent.post(() -> callback.onSuccess(StubContent.page(listOf(HISTORY.keySet()), page, count), new NovOthers()));
        }

        public void getStoryFavorite(int page, int count, INovCallback<List<NovStory>> callback) {
            StubContent.post(() -> callback.onSuccess(StubContent.page(listOf(FAVORITES.keySet()), page, count), new NovOthers()));
        }
    }

    private static synchronized List<NovStory> listOf(Iterable<Long> idsOldestFirst) {
        List<NovStory> out = new ArrayList<>();
        for (Long id : idsOldestFirst) {
            NovStory s = find(id);
            if (s != null) {
                out.add(0, s);
            }
        }
        return out;
    }

    public static synchronized NovStory find(long id) {
        for (NovStory s : allStories()) {
            if (s.getId() == id) {
                return withState(s);
            }
        }
        return null;
    }

    public static synchronized void recordRead(long id, int chapter) {
        HISTORY.remove(id);
        HISTORY.put(id, chapter);
    }

    public static synchronized void setFavorite(long id, boolean favorite) {
        FAVORITES.remove(id);
        if (favorite) {
            FAVORITES.put(id, System.currentTimeMillis());
        }
    }

    public static synchronized boolean isFavorite(long id) {
        return FAVORITES.containsKey(id);
    }

    private static synchronized NovStory withState(NovStory s) {
        NovStory c = s.copy();
        Integer chapter = HISTORY.get((long) s.getId());
        Long favTime = FAVORITES.get((long) s.getId());
        int index = chapter != null ? chapter : 0;
        c.setReadState(index, s.getTotal() > 0 ? (float) index / s.getTotal() : 0f, favTime != null, favTime != null ? favTime : 0L);
        return c;
    }

    private static synchronized int parentOf(int categoryId) {
        for (NovCategory c : allCategories()) {
            for (NovCategory child : c.getChildren()) {
                if (child.getId() == categoryId) {
                    return c.getId();
                }
            }
        }
        return -1;
    }

    public static synchronized List<NovStory> allStories() {
        if (stories == null) {
            stories = new ArrayList<>();
            JSONArray a = StubContent.array("stories");
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.optJSONObject(i);
                NovStory s = new NovStory(o.optInt("id"), o.optString("title"), o.optString("author"), o.optString("desc"),
                        o.optString("coverImage"), o.optInt("imageType"), o.optInt("categoryId"), o.optString("categoryName"),
                        o.optInt("statsCount"));
                JSONArray chapters = o.optJSONArray("chapters");
                for (int j = 0; chapters != null && j < chapters.length(); j++) {
                    JSONObject ch = chapters.optJSONObject(j);
                    List<String> pages = new ArrayList<>();
                    JSONArray p = ch.optJSONArray("pages");
                    for (int k = 0; p != null && k < p.length(); k++) {
                        pages.add(p.optString(k));
                    }
                    s.addChapter(ch.optString("title"), pages);
                }
                stories.add(s);
            }
        }
        return stories;
    }

    public static synchronized List<NovCategory> allCategories() {
        if (categories == null) {
            categories = new ArrayList<>();
            JSONArray a = StubContent.array("storyCategories");
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.optJSONObject(i);
                NovCategory c = new NovCategory(o.optInt("id"), o.optString("name"));
                JSONArray children = o.optJSONArray("children");
                for (int j = 0; children != null && j < children.length(); j++) {
                    JSONObject ch = children.optJSONObject(j);
                    c.getChildren().add(new NovCategory(ch.optInt("id"), ch.optString("name")));
                }
                categories.add(c);
            }
        }
        return categories;
    }
}
