// Stand-in for the ByteDance drama SDK (com.bytedance.sdk.djx): init/start mark it started; the service serves the dramas of the stand-in data file, filtered and paged.
package com.bytedance.sdk.djx;

import android.content.Context;

import com.bytedance.sdk.djx.model.DJXDrama;
import com.bytedance.sdk.djx.model.DJXOrder;
import com.bytedance.sdk.djx.model.DJXOthers;
import com.bytedance.sdk.djx.model.DJXProtocol;
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubdata.StubContent;

/**
 * Serves dramas from the bundled StubContent "dramas" array, which is loaded once on first use
 * into a list and an episode-title map, both guarded by the class lock. init keeps the application
 * context, and start succeeds only after init, answering through StubContent.post. service() and
 * factory() give null until start has succeeded. Each service call posts its answer, filters and
 * pages the list, and hands out copies whose index is the last episode passed to recordEpisode, or
 * 1. A blank search keyword matches nothing, pay always answers cancelled, protocol types outside
 * 1 to 3 are skipped, and signing always answers true.
 */
public final class DJXSdk {
    /** Answer of start, on the main looper. */
    public interface StartListener {
        void onStartComplete(boolean success, String message);
    }

    /** What factory() answers: builds the widgets. */
    public static final class Factory {
        public IDJXWidget createDramaDetail(DJXWidgetDramaDetailParams params) {
            return DJXDramaDetailFragment.newWidget(params);
        }
    }

    public static final int ERROR_PAY_CANCELLED = -2;

    private static volatile boolean initialized;
    private static volatile boolean started;
    private static final Factory FACTORY = new Factory();
    private static final IDJXService SERVICE = new Service();
    private static final Map<Long, Integer> LAST_EPISODE = new HashMap<>();
    private static List<DJXDrama> dramas;
    private static Map<Long, List<String>> episodes;

    private DJXSdk() {
    }

    public static void init(Context context) {
        EMBaseSdk.setContext(context);
        initialized = true;
    }

    public static void start(StartListener listener) {
        if (initialized) {
            started = true;
            EMBaseSdk.markStarted();
        }
        StubContent.post(() -> {
            if (listener != null) {
                listener.onStartComplete(started, started ? "" : "init was not called");
            }
        });
    }

    public static boolean isStartSuccess() {
        return started;
    }

    public static IDJXService service() {
        return started ? SERVICE : null;
    }

    public static Factory factory() {
        return started ? FACTORY : null;
    }

    static synchronized List<DJXDrama> allDramas() {
        if (dramas == null) {
            dramas = new ArrayList<>();
            episodes = new HashMap<>();
            JSONArray a = StubContent.array("dramas");
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.optJSONObject(i);
                DJXDrama d = new DJXDrama();
                d.id = o.optLong("id");
                d.title = o.optString("title");
                d.desc = o.optString("desc");
                d.coverImage = o.optString("coverImage");
                d.type = o.optString("type");
                d.status = o.optInt("status");
                d.total = o.optInt("total");
                d.index = 1;
                d.scriptName = o.optString("scriptName");
                d.scriptAuthor = o.optString("scriptAuthor");
                d.icpNumber = o.optString("icpNumber");
                List<String> eps = new ArrayList<>();
                JSONArray e = o.optJSONArray("episodes");
                for (int j = 0; e != null && j < e.length(); j++) {
                    eps.add(e.optString(j));
                }
                episodes.put(d.id, eps);
                dramas.add(d);
            }
        }
        return dramas;
    }

    /** A copy of the drama, with index set to the last episode played. */
    static synchronized DJXDrama find(long id) {
        for (DJXDrama d : allDramas()) {
            if (d.id == id) {
                return copy(d);
            }
        }
        return null;
    }

    static synchronized String episodeTitle(long id, int index) {
        allDramas();
        List<String> eps = episodes.get(id);
        return eps != null && index >= 1 && index <= eps.size() ? eps.get(index - 1) : "";
    }

    static synchronized void recordEpisode(long id, int index) {
        LAST_EPISODE.put(id, index);
    }

    private static DJXDrama copy(DJXDrama d) {
        DJXDrama c = new DJXDrama();
        c.id = d.id;
        c.title = d.title;
        c.desc = d.desc;
        c.coverImage = d.coverImage;
        c.type = d.type;
        c.status = d.status;
        c.total = d.total;
        Integer last = LAST_EPISODE.get(d.id);
        c.index = last != null ? last : 1;
        c.scriptName = d.scriptName;
        c.scriptAuthor = d.scriptAuthor;
        c.icpNumber = d.icpNumber;
        return c;
    }

    private static List<DJXDrama> copies(List<DJXDrama> list) {
        List<DJXDrama> out = new ArrayList<>();
        for (DJXDrama d : list) {
            out.add(copy(d));
        }
        return out;
    }

    private static Map<String, Object> pageInfo(int total, int page, int count) {
        Map<String, Object> m = new HashMap<>();
        m.put("total", total);
        m.put("has_more", (long) Math.max(page, 1) * count < total);
        return m;
    }

    private static final class Service implements IDJXService {
        @Override
        public void requestAllDrama(int page, int count, boolean orderByNew, IDJXDramaCallback callback) {
            StubContent.post(() -> {
                synchronized (DJXSdk.class) {
                    List<DJXDrama> all = allDramas();
                    callback.onSuccess(copies(StubContent.page(all, page, count)), pageInfo(all.size(), page, count));
                }
            });
        }

        @Override
        public void requestDrama(List<Long> ids, IDJXDramaCallback callback) {
            final List<Long> wanted = ids != null ? new ArrayList<>(ids) : new ArrayList<>();
            StubContent.post(() -> {
                synchronized (DJXSdk.class) {
                    List<DJXDrama> out = new ArrayList<>();
                    for (DJXDrama d : allDramas()) {
                        if (wanted.contains(d.id)) {
                            out.add(copy(d));
                        }
                    }
                    callback.onSuccess(out, pageInfo(out.size(), 1, Math.max(1, out.size())));
                }
            });
        }

        @Override
        public void requestDramaByCategory(String category, int page, int count, IDJXDramaCallback callback) {
            StubContent.post(() -> {
                synchronized (DJXSdk.class) {
                    List<DJXDrama> matched = new ArrayList<>();
                    for (DJXDrama d : allDramas()) {
                        if (d.type != null && d.type.equals(category)) {
                            matched.add(d);
                        }
                    }
                    callback.onSuccess(copies(StubContent.page(matched, page, count)), pageInfo(matched.size(), page, count));
                }
            });
        }

        @Override
        public void searchDrama(String keyword, boolean isFuzzy, int page, int count, IDJXDramaCallback callback) {
            final String k = keyword != null ? keyword.trim() : "";
            StubContent.post(() -> {
                synchronized (DJXSdk.class) {
                    List<DJXDrama> matched = new ArrayList<>();
                    for (DJXDrama d : allDramas()) {
                        boolean hit = isFuzzy
                                ? (d.title.contains(k) || d.desc.contains(k) || d.type.contains(k))
                                : d.title.equals(k);
                        if (!k.isEmpty() && hit) {
                            matched.add(d);
                        }
                    }
                    callback.onSuccess(copies(StubContent.page(matched, page, count)), pageInfo(matched.size(), page, count));
                }
            });
        }

        /** Drama pay is never completed here: it always answers cancelled. */
        @Override
        public void pay(String orderInfo, IDJXCallback<DJXOrder> callback) {
            StubContent.post(() -> callback.onError(ERROR_PAY_CANCELLED, "pay cancelled"));
        }

        @Override
        public void getPayProtocol(List<Integer> types, IDJXCallback<List<DJXProtocol>> callback) {
            final List<Integer> wanted = types != null ? new ArrayList<>(types) : new ArrayList<>();
            StubContent.post(() -> {
                List<DJXProtocol> out = new ArrayList<>();
                for (Integer t : wanted) {
                    if (t == null || t < 1 || t > 3) {
                        continue;
                    }
                    DJXProtocol p = new DJXProtocol();
                    p.id = 100 + t;
                    p.type = t;
                    p.title = t == 1 ? "用户服务协议" : t == 2 ? "个人信息授权与保护声明" : "自动续费协议";
                    p.url = "about:blank#protocol-" + t;
                    out.add(p);
                }
                callback.onSuccess(out, new DJXOthers());
            });
        }

        @Override
        public void signedPayProtocol(List<String> protocolIds, IDJXCallback<Boolean> callback) {
            StubContent.post(() -> callback.onSuccess(Boolean.TRUE, new DJXOthers()));
        }
    }
}
