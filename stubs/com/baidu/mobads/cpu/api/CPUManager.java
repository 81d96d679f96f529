// Stand-in for the Baidu content SDK (com.baidu.mobads.cpu): lists the dramas of the stand-in data file, paged, and opens the player page.
package com.baidu.mobads.cpu.api;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import stubdata.StubContent;

public class CPUManager {
    public interface DramaCallback {
        void onError(int code, String msg);

        void onSuccess(List<CPUDramaResponse> list);
    }

    private final Context context;

    public CPUManager(Context context) {
        this.context = context;
    }

    /** Sub-video ids of the stand-in are the content id with this prefix. */
    public static final String SUB_VIDEO_PREFIX = "sv";

    static List<CPUDramaResponse> allDramas() {
        List<CPUDramaResponse> out = new ArrayList<>();
        JSONArray a = StubContent.array("dramas");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            CPUDramaResponse r = new CPUDramaResponse();
            r.setContentId("" + o.optLong("id"));
            r.setSubVideoId(SUB_VIDEO_PREFIX + o.optLong("id"));
            r.setTitle(o.optString("title"));
            r.setCoverImageUrl(o.optString("coverImage"));
            r.setTotal(o.optInt("total"));
            r.setCurrent(1);
            r.setRepresent(2);
            List<String> tabs = new ArrayList<>();
            tabs.add(o.optString("type"));
            r.setTabs(tabs);
            out.add(r);
        }
        return out;
    }

    static CPUDramaResponse find(String contentId) {
        for (CPUDramaResponse r : allDramas()) {
            if (r.getDramaContentId().equals(contentId)) {
                return r;
            }
        }
        return null;
    }

    /**
     * The params are ignored and no request is sent; the list is paged from local data and
     * delivered later on the main looper.
     */
    public void requestDramaAll(CPUDramaRequestParams params, int page, int size, DramaCallback callback) {
        StubContent.post(() -> callback.onSuccess(StubContent.page(allDramas(), page, size)));
    }

    public void showDramaDetailActivity(CPUDramaRequestParams params, CPUDramaResponse response, CPUDramaListener listener) {
        CPUDramaCommonActivity.open(context, params, response, listener);
    }
}
