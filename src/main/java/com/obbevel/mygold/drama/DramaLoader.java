/*
 * Loads short-drama data from the DJX SDK, turns each DJXDrama into a DramaItem tagged "tt", and
 * caches the items in merge order with a (source, id) index that drops duplicates. loadPage serves
 * a page straight from the cache when it holds enough items; otherwise it asks the SDK for the
 * next page and lets a BatchCollector merge the results and then slice the page. loadDramasByIds
 * fetches only uncached "tt" ids and answers in request order. loadDramasByCategory goes to the
 * SDK directly and never touches the cache. The SDK callbacks update the shared list, map,
 * counters and page number with no locking.
 */
package com.obbevel.mygold.drama;

import android.util.Pair;

import com.bytedance.sdk.djx.DJXSdk;
import com.bytedance.sdk.djx.IDJXService;
import com.bytedance.sdk.djx.model.DJXDrama;
import com.google.common.collect.ImmutableMap;
import com.obbevel.mygold.utils.Reporter;
import com.obbevel.mygold.utils.TimeUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DramaLoader {
    /**
     * Counts distinct items per source; only addItem raises them, so duplicates are not counted.
     */
    public int ksCount = 0;
    public int ttCount = 0;

    /**
     * Pages are slices of this list, and callbacks receive subList views backed by it rather than
     * copies.
     */
    public List<DramaItem> items = new LinkedList<>();
    /**
     * Keyed by source plus numeric id. Pair compares both parts by equals, so a caller's freshly
     * built Pair finds the same entry.
     */
    private Map<Pair<String, Long>, DramaItem> itemsByKey = new HashMap<>();

    public int ksPage = 1;
    /**
     * Next SDK page to request. It advances only on success, so after a failed request the same
     * page is asked for again.
     */
    private int ttPage = 1;

    public DramaLoader() {
    }

    /**
     * Keeps the first item seen for each (src, id) and ignores later ones. item.id must parse as a
     * long; items built in this class come from "" + dp.id.
     */
    private void addItem(DramaItem item) {
        if (item == null) {
            return;
        }
        Pair<String, Long> key = Pair.create(item.src, Long.parseLong(item.id));
        if (itemsByKey.get(key) == null) {
            itemsByKey.put(Pair.create(item.src, Long.parseLong(item.id)), item);
            items.add(item);
            if ("ks".equals(item.src)) {
                ksCount++;
            } else if ("tt".equals(item.src)) {
                ttCount++;
            }
        }
    }

    /**
     * pageNo is 1-based. For example, with pageSize 10 and pageNo 2 the cache must hold at least
     * 20 items to answer at once with indices 10 to 19.
     */
    public void loadPage(int pageSize, int pageNo, DramaCallback callback) {
        if (items.size() >= pageSize * pageNo) {
            if (callback != null) {
                int fromIndex = pageSize * (pageNo - 1);
                int toIndex = pageSize * pageNo;
                // In this branch size is at least pageSize * pageNo, so the clamp leaves toIndex
                // at that product.
                toIndex = Math.min(items.size(), toIndex);

                if (fromIndex > toIndex) {
                    callback.onResult(items.subList(fromIndex, toIndex));
                } else {
                    callback.onResult(items.subList(fromIndex, toIndex));
                }
            }
            return;
        }

        // Two completions are needed. The first comes from the call just below, and the second
        // from the SDK answer or the not-started branch, so the merge and callback run once.
        BatchCollector collector = new BatchCollector(2);

        // one of the two expected results is marked done right away
        collector.finishPage(callback, this, pageSize, pageNo);

        if (DJXSdk.isStartSuccess()) {
            // Captures the page number so the success handler advances from the page that was
            // actually requested.
            int page = ttPage;

            // Always asks for 20 dramas whatever pageSize is. If the cache is still short
            // afterwards, finishPage returns a shorter slice or an empty list.
            DJXSdk.service().requestAllDrama(page, 20, false, new IDJXService.IDJXDramaCallback() {
                @Override
                public void onError(int i, String s) {
                    reportError("onError", "requestAllDrama", ImmutableMap.of("code", "" + i, "error", "" + s));
                    collector.finishPage(callback, DramaLoader.this, pageSize, pageNo);
                }

                @Override
                public void onSuccess(List<? extends DJXDrama> list, Map<String, Object> map) {
                    ttPage = page + 1;
                    for (DJXDrama dp : list) {
                        DramaItem item = new DramaItem();
                        item.src = "tt";
                        item.id = "" + dp.id;
                        item.title = dp.title;
                        item.introduce = "";
                        item.coverImgUrl = dp.coverImage;
                        item.status = dp.status;
                        item.totalOfEpisodes = dp.total;
                        item.type = dp.type;
                        item.scriptName = dp.scriptName;
                        item.scriptAuthor = dp.scriptAuthor;

                        // Items are held in the collector and merged into the cache only in
                        // finishPage.
                        collector.results.add(item);
                    }
                    collector.finishPage(callback, DramaLoader.this, pageSize, pageNo);
                }
            });
        } else {
            collector.finishPage(callback, DramaLoader.this, pageSize, pageNo);
        }
    }

    /**
     * Ids already in the cache are not fetched again, and only "tt" ids go to the SDK. The
     * callback receives the cached items in the order of ids, and ids that could not be found are
     * left out.
     */
    public void loadDramasByIds(List<Pair<String, Long>> ids, DramaCallback callback) {
        // Needs one completion, which is either the SDK answer or the immediate call in the else
        // branch.
        BatchCollector collector = new BatchCollector(1);

        List<Long> tt_ids = new LinkedList<>();
        for (Pair<String, Long> id : ids) {
            if (itemsByKey.get(id) != null) {
                continue;
            }
            if ("tt".equals(id.first)) {
                tt_ids.add(id.second);
            }
        }

        // With nothing left to fetch, or with the SDK not started, the answer is built from the
        // cache alone.
        if (!tt_ids.isEmpty() && DJXSdk.isStartSuccess()) {
            DJXSdk.service().requestDrama(tt_ids, new IDJXService.IDJXDramaCallback() {
                @Override
                public void onError(int i, String s) {
                    reportError("onError", "requestDrama", ImmutableMap.of("code", "" + i, "error", "" + s));
                    collector.finishIds(callback, DramaLoader.this, ids);
                }

                @Override
                public void onSuccess(List<? extends DJXDrama> list, Map<String, Object> map) {
                    for (DJXDrama dp : list) {
                        DramaItem item = new DramaItem();
                        item.src = "tt";
                        item.id = "" + dp.id;
                        item.title = dp.title;
                        item.introduce = "";
                        item.coverImgUrl = dp.coverImage;
                        item.status = dp.status;
                        item.totalOfEpisodes = dp.total;
                        item.type = dp.type;
                        item.scriptName = dp.scriptName;
                        item.scriptAuthor = dp.scriptAuthor;
                        collector.results.add(item);
                    }
                    collector.finishIds(callback, DramaLoader.this, ids);
                }
            });
        } else {
            collector.finishIds(callback, DramaLoader.this, ids);
        }
    }

    /**
     * Each call builds new items that never enter the cache. An error or an SDK that has not
     * started both give an empty list, so a non-null callback always gets a list.
     */
    public void loadDramasByCategory(String category, int page, int count, DramaCallback callback) {
        // This category is answered with an empty list and no SDK request.
        if ("热门".equals(category)) {
            if (callback != null) {
                callback.onResult(new LinkedList<>());
            }
            return;
        }

        if (DJXSdk.isStartSuccess()) {

            DJXSdk.service().requestDramaByCategory(category, page, count, new IDJXService.IDJXDramaCallback() {
                @Override
                public void onError(int i, String s) {
                    reportError("onError", "requestDramaByCategory", ImmutableMap.of("code", "" + i, "error", "" + s));
                    if (callback != null) {
                        callback.onResult(new LinkedList<>());
                    }
                }

                @Override
                public void onSuccess(List<? extends DJXDrama> list, Map<String, Object> map) {
                    List<DramaItem> results = new LinkedList<>();
                    for (DJXDrama dp : list) {
                        DramaItem item = new DramaItem();
                        item.src = "tt";
                        item.id = "" + dp.id;
                        item.title = dp.title;
                        item.introduce = "";
                        item.coverImgUrl = dp.coverImage;
                        item.status = dp.status;
                        item.totalOfEpisodes = dp.total;
                        item.type = dp.type;
                        item.scriptName = dp.scriptName;
                        item.scriptAuthor = dp.scriptAuthor;
                        results.add(item);
                    }
                    if (callback != null) {
                        callback.onResult(results);
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onResult(new LinkedList<>());
            }
        }
    }

    public interface DramaCallback {
        void onResult(List<DramaItem> items);
    }

    /**
     * Sends failures to Reporter under the tag "DramaLoader", with the current time, the action,
     * the API name and a map holding the error code and message.
     */
    public void reportError(String action, String api, Map<String, String> args) {
        Reporter.logEventNoDuration("DramaLoader", "", 0L, TimeUtils.now(), action, api, args);
    }

    // 内部类用于收集批量请求结果
    public static class BatchCollector {
        /**
         * The merge runs on the call that brings completedCount up to expectedCount. Because the
         * test is ==, any later call does nothing.
         */
        public int completedCount = 0;
        public final int expectedCount;
        public List<DramaItem> results = new LinkedList<>();

        public BatchCollector(int expectedCount) {
            this.expectedCount = expectedCount;
        }

        /**
         * Before slicing, splits the results by source and adds them to the loader.
         */
        public void finishPage(DramaCallback callback, DramaLoader loader, int pageSize, int pageNo) {
            completedCount++;
            if (completedCount == expectedCount && callback != null) {
                List<DramaItem> tts = new LinkedList<>();
                List<DramaItem> kss = new LinkedList<>();
                for (DramaItem item : results) {
                    if ("ks".equals(item.src)) {
                        kss.add(item);
                    } else if ("tt".equals(item.src)) {
                        tts.add(item);
                    }
                }

                // Interleaves the two sources and then adds the rest of the longer list. For
                // example, 3 tt items and 1 ks item are added as tt0, ks0, tt1, tt2.
                for (int index = 0; index < tts.size() || index < kss.size(); index++) {
                    if (index < tts.size()) {
                        loader.addItem(tts.get(index));
                    }
                    if (index < kss.size()) {
                        loader.addItem(kss.get(index));
                    }
                }

                int fromIndex = pageSize * (pageNo - 1);
                // This equals pageSize * pageNo, the same end index used by the cache-hit path.
                int toIndex = pageSize + fromIndex;
                toIndex = Math.min(toIndex, loader.items.size());

                // Covers a cache that ends before the page starts. For example, with pageSize 10,
                // pageNo 3 and 15 items, fromIndex is 20 and toIndex is 15, so an empty list is
                // returned instead of calling subList.
                if (fromIndex > toIndex) {
                    callback.onResult(new LinkedList<>());
                } else {
                    callback.onResult(loader.items.subList(fromIndex, toIndex));
                }
            }
        }

        public void finishIds(DramaCallback callback, DramaLoader loader, List<Pair<String, Long>> ids) {
            completedCount++;
            if (completedCount == expectedCount && callback != null) {
                List<DramaItem> tts = new LinkedList<>();
                List<DramaItem> kss = new LinkedList<>();
                for (DramaItem item : results) {
                    if ("ks".equals(item.src)) {
                        kss.add(item);
                    } else if ("tt".equals(item.src)) {
                        tts.add(item);
                    }
                }

                for (int index = 0; index < tts.size() || index < kss.size(); index++) {
                    if (index < tts.size()) {
                        loader.addItem(tts.get(index));
                    }
                    if (index < kss.size()) {
                        loader.addItem(kss.get(index));
                    }
                }
                // Looks up every requested id in the index, so cached items and newly fetched ones
                // both come back in request order. Ids that are repeated in the request are
                // repeated in the result.
                List<DramaItem> list = new LinkedList<>();
                for (Pair<String, Long> id : ids) {
                    DramaItem item = loader.itemsByKey.get(id);
                    if (item != null) {
                        list.add(item);
                    }
                }
                callback.onResult(list);
            }
        }
    }
}
