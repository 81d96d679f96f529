// Part of the backend server stand-in (stubs/server/stubserver, see StubServer).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.StubServer.map;

/**
 * Dramas and stories: lists, leaderboard, feed, history, likes, comments, watched episodes and
 * unlocking episodes. A drama is keyed "src:id"; the first freeEpisodes episodes are open.
 */
final class Dramas {
    private final StubServer s;

    Dramas(StubServer s) {
        this.s = s;
        s.on("GET", "/dramas/v4", this::v4);
        s.on("GET", "/dramas/v5", this::v5);
        s.on("GET", "/dramas/history-v4", this::history);
        s.on("GET", "/dramas/leaderboard", this::leaderboard);
        s.on("GET", "/dramas/feed", this::feed);
        s.on("GET", "/stories/list", this::stories);
        s.on("POST", "/dramas/like", r -> like(r, true));
        s.on("POST", "/dramas/unlike", r -> like(r, false));
        s.on("POST", "/dramas/comment", this::comment);
        s.on("POST", "/dramas/video-completed", this::completed);
        s.on("POST", "/dramas/report-sex", this::reportSex);
        s.on("GET", "/dramas/video-home-info", this::homeInfo);
        s.on("GET", "/dramas/try-unlock", this::tryUnlock);
        s.on("POST", "/dramas/unlock", this::unlock);
    }

    private static String key(String src, String id) {
        return src + ":" + id;
    }

    private int likes(String key) {
        int n = 0;
        for (User u : s.usersByUid.values()) if (u.likedDramas.contains(key)) n++;
        return n;
    }

    /** A drama of data.json with the caller's history, filtered by keyword and type. */
    private List<JsonObject> dramas(String listKey, User u, String keyword, String type) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.list(listKey)) {
            JsonObject d = e.getAsJsonObject().deepCopy();
            if (!StubServer.matches(d.get("title").getAsString(), keyword) && !tagged(d, keyword)) continue;
            if (!StubServer.empty(type) && !"全部".equals(type) && !type.equals(d.get("type").getAsString())) continue;
            Integer pos = u == null ? null : u.history.get(key(d.get("src").getAsString(), d.get("id").getAsString()));
            d.addProperty("history", pos != null);
            d.addProperty("pos", pos == null ? 0 : pos);
            d.addProperty("lookNum", String.valueOf(likes(key(d.get("src").getAsString(), d.get("id").getAsString()))));
            list.add(d);
        }
        return list;
    }

    /** Whether the drama carries the tag (data.json "tags", for example "vip" for the VIP home). */
    private static boolean tagged(JsonObject d, String tag) {
        if (!d.has("tags") || StubServer.empty(tag)) return false;
        for (JsonElement t : d.getAsJsonArray("tags")) if (t.getAsString().equals(tag.trim())) return true;
        return false;
    }

    private List<String> types(String listKey) {
        Set<String> types = new LinkedHashSet<>();
        types.add("全部");
        for (JsonElement e : s.list(listKey)) types.add(e.getAsJsonObject().get("type").getAsString());
        return new ArrayList<>(types);
    }

    private Object v4(Req r) {
        List<JsonObject> all = dramas("dramas", s.userOf(r), r.q("keyword"), r.q("type"));
        boolean first = r.qi("offset", 0) == 0;
        return map("types", types("dramas"), "all", StubServer.page(all, r.qi("offset", 0), r.qi("limit", 20)),
                "cardItems", first ? StubServer.page(all, 0, 3) : new ArrayList<>(), "gapNum", 4,
                "searchPlaceHold", all.isEmpty() ? "" : all.get(0).get("title").getAsString(),
                "rewardPd", "", "commentOptions", s.list("commentOptions"));
    }

    /**
     * The V5 home: on the first page the caller's history and the most liked dramas (hot), then a
     * page of the type's dramas (rec).
     */
    private Object v5(Req r) {
        User u = s.userOf(r);
        int offset = r.qi("offset", 0);
        List<Map<String, Object>> groups = new ArrayList<>();
        if (offset == 0) {
            groups.add(map("style", "history", "title", "观看记录", "list", u == null ? new ArrayList<>() : historyOf(u)));
            List<JsonObject> hot = byLikes(dramas("dramas", u, null, null));
            groups.add(map("style", "hot", "title", "热播短剧", "list", hot.subList(0, Math.min(3, hot.size()))));
        }
        List<JsonObject> rec = dramas("dramas", u, r.q("keyword"), r.q("type"));
        groups.add(map("style", "rec", "title", offset == 0 ? "为你推荐" : "", "list", StubServer.page(rec, offset, r.qi("limit", 20))));
        return map("types", types("dramas"), "all", groups, "searchPlaceHold", "", "commentOptions", s.list("commentOptions"));
    }

    private Object history(Req r) throws HttpError {
        return StubServer.page(historyOf(s.requireUser(r)), r.qi("offset", 0), r.qi("limit", 20));
    }

    /** The user's watched dramas, the most recent first. */
    private List<JsonObject> historyOf(User u) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject d : dramas("dramas", u, null, null)) {
            if (d.get("history").getAsBoolean()) list.add(0, d);
        }
        List<String> order = new ArrayList<>(u.history.keySet());
        list.sort((a, b) -> order.indexOf(key(b.get("src").getAsString(), b.get("id").getAsString()))
                - order.indexOf(key(a.get("src").getAsString(), a.get("id").getAsString())));
        return list;
    }

    /** Dramas by likes, then by list order. */
    private Object leaderboard(Req r) {
        List<JsonObject> list = byLikes(dramas("dramas", s.userOf(r), null, r.q("type")));
        return map("rankTitle", "热播榜", "rankSubTitle", "按点赞数排序", "rankSubAction", "", "rankStyle", 1,
                "list", list, "listTitle", "热播短剧");
    }

    private static List<JsonObject> byLikes(List<JsonObject> list) {
        list.sort((a, b) -> Integer.parseInt(b.get("lookNum").getAsString()) - Integer.parseInt(a.get("lookNum").getAsString()));
        return list;
    }

    private Object feed(Req r) {
        return map("rewardPd", "", "items", StubServer.page(dramas("dramas", s.userOf(r), null, null), r.qi("offset", 0), r.qi("limit", 10)));
    }

    private Object stories(Req r) {
        List<JsonObject> all = dramas("stories", s.userOf(r), null, r.q("type"));
        return map("types", types("stories"), "all", StubServer.page(all, r.qi("offset", 0), r.qi("limit", 20)),
                "searchPlaceHold", all.isEmpty() ? "" : all.get(0).get("title").getAsString());
    }

    private Object like(Req r, boolean like) throws HttpError {
        User u = s.requireUser(r);
        String k = key(r.q("src"), r.q("id"));
        if (like) u.likedDramas.add(k); else u.likedDramas.remove(k);
        return null;
    }

    private Object comment(Req r) throws HttpError {
        User u = s.requireUser(r);
        if (StubServer.empty(r.q("reason"))) throw HttpError.bad("缺少评论内容");
        u.dramaComments.add(map("id", r.q("id"), "src", r.q("src"), "reason", r.q("reason"), "time", System.currentTimeMillis()));
        return null;
    }

    /** Records the furthest episode watched (most recent drama last) and counts the episode. */
    private Object completed(Req r) throws HttpError {
        User u = s.requireUser(r);
        String k = key(r.q("src"), r.q("id"));
        int pos = Math.max(r.qi("pos", 0), u.history.getOrDefault(k, 0));
        u.history.remove(k);
        u.history.put(k, pos);
        u.completedEpisodes++;
        return null;
    }

    /** Stores the preferred sex and returns the number of dramas of the matching audience. */
    private Object reportSex(Req r) throws HttpError {
        User u = s.requireUser(r);
        u.sex = r.q("sex");
        int n = 0;
        for (JsonElement e : s.list("dramas")) {
            JsonObject d = e.getAsJsonObject();
            if (!d.has("sex") || d.get("sex").getAsString().equals(u.sex)) n++;
        }
        return n;
    }

    private Object homeInfo(Req r) {
        User u = s.userOf(r);
        if (u == null) {
            u = new User(); // a guest, before the device login, sees an empty account
        }
        boolean signed = s.claimedToday(u, "sign");
        boolean quick = false; // an unused option the balance covers: the quick dialog withdraws it
        for (JsonElement e : s.list("withdrawOptions")) {
            quick |= !Rewards.usedOnce(u, e.getAsJsonObject()) && u.gold >= s.goldForYuan(e.getAsJsonObject().get("rmb").getAsDouble());
        }
        return map("unlockAll", u.vip, "useV3", s.data.has("useWithdrawV3") && s.data.get("useWithdrawV3").getAsBoolean(), "avatar", u.avatar, "level", 1 + u.completedEpisodes / 10,
                "balance", s.yuan(u.gold), "playStyle", 0, "showWithdraw", true, "wdTip", s.yuan(u.gold) + "元",
                "wdAction", quick ? "withdrawDlg" : "withdraw", "wdParam0", "level", "showSign", true, "signHot", !signed, "signTitle", signed ? "已签到" : "签到",
                "signDesc", signed ? "明天再来" : "领金币", "signAction", signed ? "" : "getreward", "signParam0", "sign",
                "showTasks", true, "taskName", "任务", "taskDesc", "赚金币", "taskAction", "tasks",
                "vipShow", !u.vip, "vipTitle", "开通会员", "vipAction", "vip");
    }

    private boolean isOpen(User u, String k, int pos) {
        return u.vip || pos <= s.num(s.section("dramaUnlock"), "freeEpisodes", 5)
                || u.unlocked.getOrDefault(k, new HashSet<>()).contains(pos);
    }

    /** An open episode needs nothing; a locked one asks for a reward ad (login first). */
    private Object tryUnlock(Req r) {
        User u = s.userOf(r);
        String k = key(r.q("src"), r.q("id"));
        int pos = r.qi("pos", 0);
        if (u == null) {
            return map("requireLogin", true, "showAd", false, "title", "登录后解锁", "button", "去登录");
        }
        boolean open = isOpen(u, k, pos);
        int per = s.num(s.section("dramaUnlock"), "perAd", 2);
        return map("requireLogin", false, "showAd", !open, "adType", 0, "adCode", open ? "" : "drama_unlock_reward", "likes", likes(k),
                "unlockCount", open ? 0 : per, "style", s.num(s.section("dramaUnlock"), "style", 0), "title", open ? "" : "看广告解锁",
                "desc", open ? "" : "观看完整视频可解锁" + per + "集", "button", "解锁", "button2", "取消", "btCountDownTime", 0, "action", 0);
    }

    /** A completed ad unlocks perAd episodes from the requested one and pays the unlock gold; an open episode stays as it is. */
    private Object unlock(Req r) throws HttpError {
        User u = s.requireUser(r);
        String k = key(r.b("dramaSrc"), r.b("dramaId"));
        int pos = Req.toInt(r.b("dramaPos"), -1);
        if (pos < 0) throw HttpError.bad("缺少集数");
        if (!r.bb("adCompleted")) {
            // an open episode needs no ad
            return isOpen(u, k, pos) ? map("unlockCount", 0) : map("unlockCount", 0, "message", "观看完整视频才能解锁");
        }
        JsonObject cfg = s.section("dramaUnlock");
        int per = s.num(cfg, "perAd", 2);
        Set<Integer> set = u.unlocked.computeIfAbsent(k, x -> new HashSet<>());
        for (int i = 0; i < per; i++) set.add(pos + i);
        long gold = s.num(cfg, "gold", 30);
        s.addGold(u, gold, "drama", "解锁短剧奖励");
        return map("unlockCount", per, "exp", String.valueOf(gold), "rmb", s.yuan(gold), "message", "已解锁" + per + "集");
    }
}
