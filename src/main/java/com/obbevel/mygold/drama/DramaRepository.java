/*
 * Pulls full catalogs from three SDK sources, turns each entry into a DramaInfo row, and writes
 * the rows to a CSV file that is offered through a share chooser. Baidu dramas come 20 per page,
 * one page after another, until a page is empty. ByteDance dramas arrive in one request, and
 * novels are fetched category by category and page by page through mutually recursive callbacks.
 * The Baidu paging shares static state (page counter, request params, response cache) that
 * startBaiduDramaSync must reset before the first page, and the loading flags keep a second sync
 * of the same source from starting while one runs.
 */
package com.obbevel.mygold.drama;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.baidu.mobads.cpu.api.CPUDramaRequestParams;
import com.baidu.mobads.cpu.api.CPUDramaResponse;
import com.baidu.mobads.cpu.api.CPUManager;
import com.bytedance.sdk.djx.DJXSdk;
import com.bytedance.sdk.djx.IDJXService;
import com.bytedance.sdk.djx.model.DJXDrama;
import com.bytedance.sdk.nov.api.INovCallback;
import com.bytedance.sdk.nov.api.NovSdk;
import com.bytedance.sdk.nov.api.model.NovCategory;
import com.bytedance.sdk.nov.api.model.NovOthers;
import com.bytedance.sdk.nov.api.model.NovStory;
import com.obbevel.mygold.Application;
import com.obbevel.mygold.ResultCallback;
import com.obbevel.mygold.utils.AppInfoUtils;
import com.obbevel.mygold.utils.ImageSaveUtils;
import com.obbevel.mygold.utils.Logger;
import com.obbevel.mygold.utils.ToastUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.update.FileShareUtils;

public class DramaRepository {
    /**
     * Incremented before each request, so the first page asked for is 1; startBaiduDramaSync
     * resets it to 0.
     */
    public static int baiduPage = 0;
    /**
     * Responses from the current Baidu sync, keyed by sub video id; replaced with a new map at the
     * start of each sync.
     */
    public static HashMap<String, CPUDramaResponse> baiduDramaCache;
    /**
     * Built once per Baidu sync and reused for every page request, so it must be set before
     * fetchBaiduDramaPage runs.
     */
    public static CPUDramaRequestParams baiduRequestParams;
    /**
     * Set when a sync of that source starts and cleared in its last SDK callback; while it is set,
     * a new start only shows a toast.
     */
    public static boolean ttLoading = false;
    public static boolean baiduLoading = false;

    public static void setBaiduLoading(boolean b) {
        baiduLoading = b;
    }

    public static void setTtLoading(boolean b) {
        ttLoading = b;
    }

    /**
     * 分享短剧列表 导出csv
     */
    public static void shareDramaList(Context context, List<DramaInfo> dramaList, ResultCallback<Boolean> callback) {
        exportDramasAsCsv(context, dramaList, callback);
    }

    /**
     * Goes straight to fetchNovelStories; the per-category callback calls this to take the next
     * category.
     */
    public static void continueNovelStories(Context context, LinkedList<NovCategory> categories, List<NovStory> allStories, ResultCallback<Boolean> callback) {
        fetchNovelStories(context, categories, allStories, callback);
    }

    /**
     * Starts the category at page 1 and forwards the final result, which is false if a page
     * request failed and true once a page comes back empty.
     */
    public static void requestNovelCategoryStories(List<NovStory> allStories, int categoryId, ResultCallback<Boolean> callback) {
        loadNovelStoryPage(categoryId, 1, allStories, new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    public static void continueBaiduDramaRequest(Context context, List<DramaInfo> dramaList, ResultCallback<Boolean> callback) {
        fetchBaiduDramaPage(context, dramaList, callback);
    }

    /**
     * Writes one header line before the first row, then one line per drama, each with 14
     * comma-separated columns; a null or empty list gives an empty string.
     */
    public static String buildDramaCsv(List<DramaInfo> dramaList) {
        if (dramaList == null || dramaList.size() == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < dramaList.size(); i++) {
            DramaInfo infoDrama = dramaList.get(i);

            if (i == 0) {
                builder.append("drama_id").append(",");
                builder.append("source").append(",");
                builder.append("title").append(",");
                builder.append("type").append(",");
                builder.append("cover_image").append(",");
                builder.append("cover_image_type").append(",");
                builder.append("introduce").append(",");
                builder.append("classify_id").append(",");
                builder.append("status").append(",");
                builder.append("total_of_episodes").append(",");
                builder.append("isRepresent").append(",");
                builder.append("scriptAuthor").append(",");
                builder.append("scriptName").append(",");
                builder.append("icpNumber");
                builder.append("\n");
            }

            builder.append(escapeCsvField(infoDrama.dramaId)).append(",");
            builder.append(escapeCsvField(infoDrama.source)).append(",");
            builder.append(escapeCsvField(infoDrama.title)).append(",");
            // The type column takes categoryName, while categoryId goes into classify_id.
            builder.append(escapeCsvField(infoDrama.categoryName)).append(",");
            builder.append(escapeCsvField(infoDrama.coverImage)).append(",");
            builder.append(escapeCsvField(infoDrama.imageType)).append(",");
            // Whitespace is stripped after escaping, so a quoted description keeps its quotes but
            // also loses its inner spaces, e.g. "a b" becomes "ab".
            builder.append(stripWhitespace(escapeCsvField(infoDrama.description))).append(",");
            builder.append(escapeCsvField(infoDrama.categoryId)).append(",");
            builder.append(escapeCsvField(infoDrama.status)).append(",");
            // Numbers are written raw; represent stays -1 except in Baidu rows, which set it from
            // the response.
            builder.append(infoDrama.totalEpisodes).append(",");
            builder.append(infoDrama.represent).append(",");
            builder.append(escapeCsvField(infoDrama.scriptAuthor)).append(",");
            builder.append(escapeCsvField(infoDrama.scriptName)).append(",");
            builder.append(escapeCsvField(infoDrama.icpNumber));
            builder.append("\n");
        }
        return builder.toString();
    }

    /**
     * 爬取百度短剧
     */
    public static void startBaiduDramaSync(Context context, ResultCallback<Boolean> callback) {
        // A second start while a Baidu sync runs only shows a toast; the flag is cleared when a
        // page fails or comes back empty.
        if (baiduLoading) {
            ToastUtils.showLongToast(context, "百度正在请求中");
            return;
        }
        baiduLoading = true;
        // Reset before the first page, since fetchBaiduDramaPage raises the counter and fills the
        // cache across pages.
        baiduPage = 0;
        baiduDramaCache = new HashMap<>();
        baiduRequestParams = new CPUDramaRequestParams.Builder()
                .setAppSid("YOUR_BAIDU_APP_SID") // 流量组SID
                .setSubChannelId("166186") // 频道ID
                .setCustomUserId(AppInfoUtils.getUserId(context)) // 自定义字段UserId
                .build();
        // One list gathers the rows of every page and is exported once the last page is reached.
        List<DramaInfo> dramaList = new ArrayList<>();
        fetchBaiduDramaPage(context, dramaList, callback);
    }

    /**
     * 请求头条短剧全量 并导出
     */
    public static void startTtDramaSync(Context context) {
        if (ttLoading) {
            ToastUtils.showLongToast(context, "头条正在请求中");
            return;
        }
        ttLoading = true;
        // Asks for page 1 with Integer.MAX_VALUE as the count, so the whole catalog arrives in one
        // callback.
        DJXSdk.service().requestAllDrama(1, Integer.MAX_VALUE, false, new IDJXService.IDJXDramaCallback() {
            @Override
            public void onError(int i, String s) {
                Logger.info("xxq", "getTTDramaList onError: i = " + i + " s = " + s);
                setTtLoading(false);
            }

            @Override
            public void onSuccess(List<? extends DJXDrama> dramas, Map<String, Object> map) {
                List<DramaInfo> dramaList = new ArrayList<>();
                // Each title seen so far maps to its first row. A repeated title puts both the new
                // row and that first row in the ordered set, which holds each row object once.
                // Titles A, B, A, A give a set of three rows: the second A, the first A, the
                // fourth A.
                HashMap<String, DramaInfo> dramaDuplicate = new HashMap<>();
                Collection<DramaInfo> dramaDuplicates = new LinkedHashSet<>();
                if (dramas != null && dramas.size() > 0) {
                    Logger.info("xxq", "onSuccess: 总共请求大小 = " + dramas.size());
                    for (DJXDrama drama : dramas) {
                        DramaInfo infoDrama = new DramaInfo();
                        infoDrama.title = drama.title;
                        infoDrama.coverImage = drama.coverImage;
                        infoDrama.icpNumber = drama.icpNumber;
                        infoDrama.dramaId = drama.id + "";
                        if (!TextUtils.isEmpty(drama.desc))
                            infoDrama.description = drama.desc.trim().replaceAll("\n", "").replaceAll("\r", "");
                        if (!TextUtils.isEmpty(infoDrama.description)) {
                            infoDrama.description = infoDrama.description.replaceAll(",", "，");
                        }
                        infoDrama.scriptAuthor = drama.scriptAuthor;
                        infoDrama.scriptName = drama.scriptName;
                        infoDrama.source = "tt";
                        infoDrama.status = drama.status + "";
                        infoDrama.categoryId = drama.type;
                        infoDrama.categoryName = drama.type;
                        infoDrama.totalEpisodes = drama.total;
                        if (dramaDuplicate.containsKey(infoDrama.title)) {
                            // 有重复的 两条都记下
                            dramaDuplicates.add(infoDrama);
                            dramaDuplicates.add(dramaDuplicate.get(infoDrama.title));
                        } else {
                            dramaDuplicate.put(infoDrama.title, infoDrama);
                        }
                        // Duplicates are only logged; every row, repeated or not, goes into the
                        // export.
                        dramaList.add(infoDrama);
                    }
                    Logger.info("xxq", "onSuccess: 所有的剧 请求完成 " + dramaList.size() + " 总共重复的有 " + dramaDuplicates.size());
                    for (DramaInfo info : dramaDuplicates) {
                        Logger.info("xxq", "onSuccess: 重复的 有 = " + info.toString());
                    }
                    // A null callback makes exportDramasAsCsv write and share the file right away.
                    shareDramaList(context, dramaList, null);
                }
                // Runs even when the list was empty, in which case nothing is exported.
                setTtLoading(false);
            }
        });
    }

    /**
     * 请求小说并保存为csv
     */
    public static void startNovelDramaSync(Context context, ResultCallback<Boolean> callback) {
        // Only child categories are queried, so top-level categories without children add nothing;
        // an empty category list or a failed request reports false.
        NovSdk.service().requestCategoryList(new INovCallback<List<NovCategory>>() {
            @Override
            public void onSuccess(List<NovCategory> novCategories, @Nullable NovOthers novOthers) {
                LinkedList<NovCategory> childCategories = new LinkedList<>();
                if (novCategories != null && novCategories.size() > 0) {
                    for (NovCategory category : novCategories) {
                        if (category.getChildren() != null && category.getChildren().size() > 0) {
                            childCategories.addAll(category.getChildren());
                        }
                    }
                    List<NovStory> allStories = new ArrayList<>();
                    // Categories are taken from this list one at a time, and the stories of all of
                    // them collect in allStories.
                    continueNovelStories(context, childCategories, allStories, callback);
                } else {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            }

            @Override
            public void onError(int i, @Nullable String s) {
                if (callback != null) {
                    callback.onResult(false);
                }
                ToastUtils.showLongToast(Application.get(), "获取小说列表失败 原因 = " + s);
            }
        });
    }

    /**
     * Null or empty gives an empty field, and a value with a comma is wrapped in double quotes,
     * e.g. a, b becomes "a, b", so it stays one column.
     */
    public static String escapeCsvField(String field) {
        if (TextUtils.isEmpty(field)) {
            return "";
        }
        if (field.contains(",")) {
            return "\"" + field + "\"";
        }
        return field;
    }

    /**
     * 导出 csv 并分享
     *
     * @param callback  不为null 则进度未收集完成
     */
    public static void exportDramasAsCsv(Context context, List<DramaInfo> dramaList, ResultCallback<Boolean> callback) {
        // A null or empty list returns at once, and the callback is not called.
        if (dramaList == null || dramaList.size() == 0) {
            return;
        }
        // A non-null callback means collection is still under way: the callback gets true and no
        // file is written. Only a null callback leads to the export below.
        if (callback != null) {
            callback.onResult(true);
        } else {
            Logger.info("xxq", "loadEnd: 总共 = " + dramaList.size());
            // The file name takes the first row's source, the row count and the time of day, e.g.
            // 250 rows from "tt" at 14:03:09 give tt_Drama_250_14:03:09.csv.
            String source = dramaList.get(0).source;
            String csv = buildDramaCsv(dramaList);
            String cf = String.format("%s_Drama_%d_%s.csv", source, dramaList.size(), formatClockTime(System.currentTimeMillis()));
            String filePath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + Application.get().getPackageName() + "/cache/drama/";
            String fileName = filePath + cf;
            // The whole drama cache directory is deleted before writing, so only the newest export
            // is kept there.
            if (new File(filePath).exists()) {
                FileShareUtils.deleteDirectory(filePath);
            }
            ImageSaveUtils.writeStringToFile(csv, fileName, false);
            File imageFile = new File(fileName);
            // The chooser opens only if the write produced a file; the content URI carries read
            // and write grants for the receiving app.
            if (imageFile.exists()) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                Uri contentUri = FileShareUtils.getUriForFile(imageFile);
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                shareIntent.setType("*/*");
                context.startActivity(Intent.createChooser(shareIntent, "分享到"));
            }
        }
    }

    public static void fetchNovelStories(Context context, LinkedList<NovCategory> categories, List<NovStory> allStories, ResultCallback<Boolean> callback) {
        // Pops one category, fetches all its pages and then recurses on the rest, skipping null
        // entries without a request; a failed category does not stop the walk.
        if (categories.size() > 0) {
            NovCategory category = categories.pop();
            if (category != null) {
                requestNovelCategoryStories(allStories, category.getId(), new ResultCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean result) {
                        continueNovelStories(context, categories, allStories, callback);
                    }
                });
            } else {
                fetchNovelStories(context, categories, allStories, callback);
            }
        } else {
            // The callback hears true before the export, and the export below passes a null
            // callback, so the file is written whenever there are stories.
            if (callback != null) {
                callback.onResult(true);
            }
            List<DramaInfo> dramaList = new ArrayList<>();
            for (NovStory story : allStories) {
                DramaInfo infoDrama = new DramaInfo();
                infoDrama.dramaId = story.getId() + "";
                infoDrama.source = "ttStory";
                infoDrama.title = story.getTitle();
                infoDrama.categoryName = story.getCategoryName();
                infoDrama.categoryId = story.getCategoryId() + "";
                infoDrama.coverImage = story.getCoverImage();
                infoDrama.imageType = story.getImageType() + "";
                infoDrama.description = story.getDesc();
                // Status is fixed to "0" for every story, and imageType is set only here, so that
                // column is empty in ByteDance and Baidu drama rows.
                infoDrama.status = "0";
                infoDrama.scriptAuthor = story.getAuthor();
                infoDrama.totalEpisodes = story.getTotal();
                dramaList.add(infoDrama);
            }
            DramaRepository.exportDramasAsCsv(context, dramaList, null);
        }
    }

    /**
     * Appends each non-empty page to allStories and asks for the next page number. An empty page
     * ends the category with true, and an error ends it with false, keeping the pages already
     * added. Pages 1 and 2 with stories and an empty page 3 mean three requests and then true.
     */
    public static void requestNovelStoryPage(int categoryId, int pageNumber, List<NovStory> allStories, ResultCallback<Boolean> callback) {
        NovSdk.service().requestStoryByCategory(categoryId, 0, pageNumber, Integer.MAX_VALUE, new INovCallback<List<NovStory>>() {
            @Override
            public void onSuccess(List<NovStory> novStories, @Nullable NovOthers novOthers) {
                if (novStories != null && novStories.size() > 0) {
                    allStories.addAll(novStories);
                    loadNovelStoryPage(categoryId, pageNumber + 1, allStories, callback);
                } else {
                    if (callback != null) {
                        callback.onResult(true);
                    }
                }
            }

            @Override
            public void onError(int i, @Nullable String s) {
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
    }

    /**
     * Pass-through that requestNovelStoryPage calls to step to the next page.
     */
    public static void loadNovelStoryPage(int categoryId, int pageNumber, List<NovStory> allStories, ResultCallback<Boolean> callback) {
        requestNovelStoryPage(categoryId, pageNumber, allStories, callback);
    }

    /**
     * Removes from ids every id the SDK returned, so the list handed back holds only the ids it
     * did not return: ids 1, 2, 3 with 1 and 3 returned leave 2. The caller's list itself is
     * changed, and on error the callback gets null.
     */
    public static void requestDramasAndFilterIds(Context context, List<Long> ids, ResultCallback<List<Long>> callback) {
        DJXSdk.service().requestDrama(ids, new IDJXService.IDJXDramaCallback() {
            @Override
            public void onError(int i, String s) {
                ToastUtils.showLongToast(context, "全部请求失败");
                if (callback != null) {
                    callback.onResult(null);
                }
            }

            @Override
            public void onSuccess(List<? extends DJXDrama> dramas, Map<String, Object> map) {
                if (dramas != null && dramas.size() > 0) {
                    for (DJXDrama drama : dramas) {
                        // Each returned drama removes only the first matching entry, so an id
                        // listed twice keeps one copy.
                        ids.remove(Long.valueOf(drama.id));
                    }
                }
                callback.onResult(ids);
            }
        });
    }

    /**
     * Gives only the time of day as 24-hour HH:mm:ss in the device's default time zone, e.g.
     * 14:03:09.
     */
    public static String formatClockTime(long timeMillis) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        Date date = new Date(timeMillis);
        return dateFormat.format(date);
    }

    public static void fetchBaiduDramaPage(Context context, List<DramaInfo> dramaList, ResultCallback<Boolean> callback) {
        // Incremented before the request, so the first call after startBaiduDramaSync asks for
        // page 1; each request asks for 20 dramas.
        baiduPage++;
        // The one-element array lets the anonymous callback clear the captured callback after
        // reporting a failure.
        ResultCallback[] callbackWrapper = new ResultCallback[1];
        callbackWrapper[0] = callback;
        new CPUManager(context).requestDramaAll(baiduRequestParams, baiduPage, 20, new CPUManager.DramaCallback() {
            @Override
            public void onError(int i, String s) {
                Logger.info("xxq", "百度短剧 onError: i = " + i + " s = " + s);
                if (callbackWrapper[0] != null) {
                    // A null list makes shareDramaList return without calling the callback, so the
                    // callback is told of the failure here.
                    shareDramaList(context, null, callbackWrapper[0]);
                    callbackWrapper[0].onResult(false);
                    callbackWrapper[0] = null;
                    setBaiduLoading(false);
                } else {
                    shareDramaList(context, null, null);
                    setBaiduLoading(false);
                }
            }

            @Override
            public void onSuccess(List<CPUDramaResponse> list) {
                if (list != null && list.size() > 0) {
                    Logger.info("xxq", "onSuccess: 单次返回内容 = " + list.size());
                    for (CPUDramaResponse drama : list) {
                        // The cache key is the sub video id, while the row's id joins content id
                        // and sub video id with @, e.g. 123@456.
                        baiduDramaCache.put(drama.getDramaSubVideoId(), drama);
                        DramaInfo infoDrama = new DramaInfo();
                        infoDrama.title = drama.getDramaTitle();
                        infoDrama.coverImage = drama.getDramaCoverImage();
                        infoDrama.dramaId = drama.getDramaContentId() + "@" + drama.getDramaSubVideoId();
                        infoDrama.represent = drama.getRepresent();
                        infoDrama.source = "baidu";
                        if (drama.getTabs() != null && drama.getTabs().size() > 0) {
                            // Tabs are joined through the list's toString with the brackets
                            // removed, so tabs a and b give a, b, which escapeCsvField later
                            // quotes because of the comma.
                            infoDrama.categoryName = drama.getTabs().toString();
                            infoDrama.categoryName = infoDrama.categoryName.replace("[", "");
                            infoDrama.categoryName = infoDrama.categoryName.replace("]", "");
                        }
                        infoDrama.totalEpisodes = drama.getTotal();
                        dramaList.add(infoDrama);
                    }
                    // A non-empty page always leads to one more request; paging ends only on an
                    // empty page or an error.
                    continueBaiduDramaRequest(context, dramaList, callbackWrapper[0]);
                } else {
                    // An empty page ends the sync: the gathered rows are exported, or only
                    // reported when there is a callback, and the loading flag is cleared.
                    shareDramaList(context, dramaList, callbackWrapper[0]);
                    setBaiduLoading(false);
                }
            }
        });
    }

    /**
     * Removes every whitespace character, inner ones too, so "a b\tc" gives "abc"; null and empty
     * input come back unchanged.
     */
    public static String stripWhitespace(String input) {
        if (input != null && !input.isEmpty()) {
            return input.replaceAll("\\s", "");
        } else {
            return input;
        }
    }

    /**
     * One CSV row; fields a source leaves unset are written as empty columns, and the two int
     * fields as their numbers.
     */
    public static class DramaInfo {

        public String title;

        public int represent = -1;
        public String source;
        public String dramaId;
        public String scriptName;
        public String scriptAuthor;
        public String description;
        public String categoryId;
        public String categoryName;
        public String status;
        public String coverImage;
        public String imageType;
        public String icpNumber;
        public int totalEpisodes;

        /**
         * Shows only title and id, which is what the duplicate log in startTtDramaSync prints.
         */
        @Override
        public String toString() {
            return "TestModel{" +
                    "title='" + title + '\'' +
                    ", drama_id='" + dramaId + '\'' +
                    '}';
        }
    }
}
