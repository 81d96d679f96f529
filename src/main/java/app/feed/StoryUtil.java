/*
 * Helpers around the novel SDK. They fill in DramaItem entries from story data fetched by id and
 * flatten a NovStory into string fields for event reports. They also open the reader for a story
 * object or a story id, but only once the base SDK has started and the SDK factory exists. Events
 * are logged through Reporter.
 */
package app.feed;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.bytedance.sdk.djx.EMBaseSdk;
import com.bytedance.sdk.nov.api.INovCallback;
import com.bytedance.sdk.nov.api.NovSdk;
import com.bytedance.sdk.nov.api.model.NovOthers;
import com.bytedance.sdk.nov.api.model.NovStory;
import com.bytedance.sdk.nov.api.params.NovWidgetReaderParams;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.obbevel.mygold.drama.DramaItem;
import com.obbevel.mygold.utils.Reporter;
import com.obbevel.mygold.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoryUtil {
    public static String homeTab = "home";
    public static String searchTab = "search";
    public static String historyTab = "history";
    public static String actionTab = "action";

    /**
     * Fetches every item with a non-empty id in one request and copies the returned story data
     * into the matching item. Items the service returns nothing for are removed from the caller's
     * list, and on error all requested items are. So stories must be mutable, and each id must
     * parse as an int or parseInt throws before any request. onFinish runs once on each path.
     */
    public static void loadStoriesByIds(List<DramaItem> stories, Runnable onFinish) {
        if (stories != null && stories.size() > 0) {
            List<Integer> ids = new ArrayList<>();
            // Keyed by the id string so results can be matched through "" + getId(). Each match is
            // removed, so what remains are the misses; with duplicate ids only the last item is
            // kept here.
            Map<String, DramaItem> storyMap = new HashMap<>();
            for (DramaItem story : stories) {
                if (!TextUtils.isEmpty(story.id)) {
                    ids.add(Integer.parseInt(story.id));
                    storyMap.put(story.id, story);
                }
            }
            if (ids.size() > 0) {
                NovSdk.service().requestStoryByIds(ids, 0, ids.size(), new INovCallback<List<NovStory>>() {
                    @Override
                    public void onSuccess(List<NovStory> novStories, @Nullable NovOthers novOthers) {
                        if (novStories != null && novStories.size() > 0) {
                            for (NovStory novStory : novStories) {
                                DramaItem story = storyMap.remove("" + novStory.getId());
                                if (story != null) {
                                    story.title = novStory.getTitle();
                                    story.introduce = novStory.getDesc();
                                    story.coverImgUrl = novStory.getCoverImage();
                                    story.storyCoverImgType = novStory.getImageType();
                                    // classifyId is set to the category name, not the category id.
                                    story.classifyId = novStory.getCategoryName();
                                    story.novStory = novStory;
                                }
                            }
                        }

                        // drop items the service returned no story for
                        if (storyMap.size() > 0) {
                            for (DramaItem story : storyMap.values()) {
                                stories.remove(story);
                            }
                        }

                        if (onFinish != null) {
                            onFinish.run();
                        }
                    }

                    @Override
                    public void onError(int i, @Nullable String s) {
                        StoryUtil.report("onError", "requestStory", ImmutableMap.of("code", "" + i, "error", "" + s));
                        // On error nothing was matched, so storyMap still holds every requested
                        // item and all of them are dropped; items with empty ids stay in the list.
                        if (storyMap.size() > 0) {
                            for (DramaItem story : storyMap.values()) {
                                stories.remove(story);
                            }
                        }
                        if (onFinish != null) {
                            onFinish.run();
                        }
                    }
                });
                // Returning here keeps onFinish from running a second time, since the request
                // callbacks run it.
                return;
            }
        }

        if (onFinish != null) {
            onFinish.run();
        }
    }

    /**
     * Returns an empty map for a null story; numeric and boolean fields become strings by
     * concatenation.
     */
    public static HashMap<String, String> storyToMap(NovStory story) {
        HashMap<String, String> hashMap = new HashMap<>();
        if (story != null) {
            hashMap.put("id", "" + story.getId());
            hashMap.put("title", story.getTitle());
            hashMap.put("author", story.getAuthor());
            hashMap.put("imageType", "" + story.getImageType());
            hashMap.put("categoryId", "" + story.getCategoryId());
            hashMap.put("categoryName", story.getCategoryName());
            hashMap.put("total", "" + story.getTotal());
            hashMap.put("index", "" + story.getIndex());
            hashMap.put("progress", "" + story.getProgress());
            hashMap.put("statsCount", "" + story.getStatsCount());
            hashMap.put("favoriteTime", "" + story.getFavoriteTime());
            hashMap.put("isFavorite", "" + story.isFavorite());
        }
        return hashMap;
    }

    public static void openReader2(Activity activity, NovStory novStory, String from) {
        if (EMBaseSdk.isStartSuccess() && NovSdk.factory() != null) {
            if (novStory == null) {
                return;
            }
            // The reader config comes from StoryReaderManager, built for the from value.
            NovWidgetReaderParams novWidgetReaderParams = new NovWidgetReaderParams(novStory, StoryReaderManager.getInstance().createReaderConfig(from));
            NovSdk.factory().openReader(novWidgetReaderParams);
        }
    }

    /**
     * Logs autoOpen, fetches the story for the one id and opens the reader on the first result. A
     * failed request or an SDK that is not ready is only logged. id must parse as an int.
     */
    public static void openStoryById(Activity activity, String id, String from) {
        if (EMBaseSdk.isStartSuccess() && NovSdk.factory() != null && NovSdk.service() != null) {
            Reporter.logEventNoDuration("Home", "", 0, 0, "openStory", "autoOpen", ImmutableMap.of("storyId", Strings.nullToEmpty(id)));
            List<Integer> ids = new ArrayList<>();
            ids.add(Integer.parseInt(id));
            NovSdk.service().requestStoryByIds(ids, 0, 20, new INovCallback<List<NovStory>>() {
                @Override
                public void onSuccess(List<NovStory> novStories, @Nullable NovOthers novOthers) {
                    if (novStories  != null && novStories.size() > 0) {
                        NovStory novStory = novStories.get(0);
                        Reporter.logEventNoDuration("Home", "", 0, 0, "openStory", "searchByIdsSuccess", storyToMap(novStory));
                        openReader2(activity, novStory, from);
                    }
                }

                @Override
                public void onError(int i, @Nullable String s) {
                    Reporter.logEventNoDuration("Home", "", 0, 0, "openStory", "searchByIdsFail", ImmutableMap.of("storyId", id, "error", Strings.nullToEmpty(s), "errorCode", "" + i));
                }
            });
        } else {
            Reporter.logEventNoDuration("Home", "", 0, 0, "openStory", "autoOpenFail", null);
        }
    }

    public static void reportWithTiming(String eventName, String action, Map<String, String> params) {
        // Passes TimeUtils.now() in the fourth argument, where the other Reporter calls here pass
        // 0.
        Reporter.logEventNoDuration("StoryUtil", "", 0, TimeUtils.now(), eventName, action, params);
    }

    public static void report(String eventName, String action, Map params) {
        // Forwards the raw Map unchanged to reportWithTiming.
        reportWithTiming(eventName, action, params);
    }
}
