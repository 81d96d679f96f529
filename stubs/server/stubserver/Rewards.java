// Part of the backend server stand-in (stubs/server/stubserver, see StubServer).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.map;
import static stubserver.StubServer.result;

/**
 * Gold earning and spending: tasks and their rewards, sign-in, the reading timer, the egg
 * reward, walking, push reward, double rewards, the search task, answers, invites, the gold log,
 * withdrawals and the score-exchange goods.
 */
final class Rewards {
    private final StubServer s;

    Rewards(StubServer s) {
        this.s = s;
        s.on("GET", "/chats/get-tasks", this::tasks);
        s.on("GET", "/tasks/simple-tasks", this::simpleTasks);
        s.on("GET", "/chats/get-reward", r -> getReward(s.requireUser(r), r.q("type"), r.q("from")));
        s.on("POST", "/chats/task-reward", this::taskReward);
        s.on("GET", "/chats/get-sign-v3-info", this::signInfo);
        s.on("GET", "/chats/get-select-sign-info", this::selectSignInfo);
        s.on("POST", "/read-timer/read", r -> readTimer(r, false));
        s.on("POST", "/read-timer/report", r -> readTimer(r, false));
        s.on("POST", "/read-timer/report-reward-ad-complete", r -> readTimer(r, true));
        s.on("POST", "/read-timer/report-egg-reward", this::eggReward);
        s.on("POST", "/walk/begin", r -> walk(s.requireUser(r), r.qi("step", 0), null));
        s.on("POST", "/walk/reward", r -> walk(s.requireUser(r), r.qi("step", 0), "steps"));
        s.on("POST", "/walk/rewardv2", r -> walk(s.requireUser(r), r.qi("step", 0), "days"));
        s.on("GET", "/push/init", r -> push(s.requireUser(r), -1));
        s.on("POST", "/push/reward", r -> push(s.requireUser(r), r.qi("mode", 0)));
        s.on("GET", "/ads/reward-dialog", r -> s.section("rewardDialogAd"));
        s.on("POST", "/ads/ship-double-reward", r -> doubleReward(r, false));
        s.on("POST", "/mychat/kdvideos/ship-double-reward", r -> doubleReward(r, true));
        s.on("GET", "/search-tasks/info", this::searchInfo);
        s.on("POST", "/search-tasks/complete-page", this::searchComplete);
        s.on("POST", "/answer/submit", this::submitAnswer);
        s.on("POST", "/answer/withdraw", this::answerWithdraw);
        s.on("GET", "/invite/info", this::inviteInfo);
        s.on("POST", "/invite/claim-reward", this::inviteClaim);
        s.on("GET", "/invite/income-breakdown", this::inviteIncome);
        s.on("GET", "/invite-v3/info", this::inviteInfoV3);
        s.on("POST", "/invite-v3/bind", this::inviteBind);
        s.on("GET", "/chats/get-money-logs", this::moneyLogs);
        s.on("GET", "/golds/orders", r -> orders(s.requireUser(r), r.qi("offset", 0), r.qi("limit", 20), null));
        s.on("GET", "/golds/orders-v2", this::ordersV2);
        s.on("GET", "/chats/get-withdraw-info-v3", this::withdrawInfo);
        s.on("POST", "/chats/withdraw-v2", this::withdraw);
        s.on("GET", "/chats/get-goods", r -> goods(r.q("keyword"), r.qi("offset", 0), r.qi("limit", 20)));
        s.on("GET", "/mychat/reward/score-exchange-list", r -> goods(r.q("keyword"), r.qi("start", 0), r.qi("limit", 20)));
        s.on("POST", "/chats/score-exchange", this::scoreExchange);
        s.on("POST", "/tasks/lottery", this::lottery);
    }

    // ---- tasks and once-a-day rewards ----

    private JsonObject task(String key) {
        for (JsonElement e : s.list("tasks")) {
            if (e.getAsJsonObject().get("key").getAsString().equals(key)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The user's red-packet rooms (newest first), then the tasks with a "领取" button until claimed today; the header carries the balance. */
    private Object tasks(Req r) throws HttpError {
        User u = s.requireUser(r);
        List<Map<String, Object>> items = s.chats.roomRows(u);
        Collections.reverse(items);
        for (JsonElement e : s.list("tasks")) {
            JsonObject t = e.getAsJsonObject();
            boolean done = s.claimedToday(u, t.get("key").getAsString());
            items.add(map("title", t.get("title").getAsString(), "desc", t.get("desc").getAsString(),
                    "count", "+" + t.get("gold").getAsInt() + "金币", "button", done ? "已完成" : "领取",
                    "action", done ? "" : "getreward", "param0", t.get("key").getAsString(),
                    "progress", done ? 100 : 0, "type", "task"));
        }
        List<Map<String, Object>> pageItems = StubServer.page(items, r.qi("offset", 0), r.qi("limit", 20));
        return map("name", u.name, "avatar", u.avatar, "uid", u.uid, "money", s.yuan(u.gold),
                "scoreText", u.gold + "金币", "level", String.valueOf(level(u)), "progress", u.gold % 100, "items", pageItems);
    }

    int level(User u) {
        return 1 + u.completedEpisodes / 10;
    }

    private Object simpleTasks(Req r) throws HttpError {
        User u = s.requireUser(r);
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement e : s.list("tasks")) {
            JsonObject t = e.getAsJsonObject();
            int gold = t.get("gold").getAsInt();
            boolean done = s.claimedToday(u, t.get("key").getAsString());
            list.add(map("title", t.get("title").getAsString(), "desc", t.get("desc").getAsString(),
                    "progress", done ? 100 : 0, "button", done ? "已完成" : "领取", "coin", String.valueOf(gold),
                    "money", s.yuan(gold), "action", done ? "" : "getreward", "param0", t.get("key").getAsString()));
        }
        return map("title", "每日任务", "button", "去完成", "tasks", list);
    }

    /** The gold a reward key gives today: a task's gold, or the sign-in day's gold; -1 if unknown. */
    private long rewardGold(User u, String key) {
        key = key == null ? null : key.replace(":double", "");
        if ("sign".equals(key)) {
            JsonArray days = signGold(u);
            return days.get(Math.min(signStreak(u, false), days.size() - 1)).getAsLong();
        }
        JsonObject t = task(key);
        return t == null ? -1 : t.get("gold").getAsLong();
    }

    /** Gives the reward of the key once a day; the error reply says why not. */
    private Map<String, Object> claim(User u, String key) {
        long gold = key == null ? -1 : rewardGold(u, key);
        if (gold < 0) {
            return result(1, "任务不存在");
        }
        if (!s.claimToday(u, key)) {
            return result(2, "今日已领取");
        }
        if ("sign".equals(key)) {
            u.signDays.add(StubServer.today());
        }
        s.addGold(u, gold, "task", key.endsWith(":double") ? "看视频翻倍" : "sign".equals(key) ? "签到奖励" : task(key).get("title").getAsString());
        Map<String, Object> res = result(0, "领取成功");
        res.put("reward", String.valueOf(gold));
        res.put("desc", "+" + gold + "金币，余额 " + s.yuan(u.gold) + " 元");
        return res;
    }

    /** The day's reward; claimed again after a reward ad (from) it is the double its reply offered, once a day. */
    private Object getReward(User u, String type, String from) {
        boolean twice = from != null && !from.isEmpty() && s.claimedToday(u, type);
        Map<String, Object> res = claim(u, twice ? type + ":double" : type);
        if ((int) res.get("error") == 0) {
            boolean offer = !twice && !s.claimedToday(u, type + ":double");
            res.put("title", "恭喜获得" + res.get("reward") + "金币");
            res.put("button", offer ? "看视频翻倍" : "知道了");
            res.put("style", 0);
            res.put("action", offer ? "showAd" : "");
            res.put("param0", type);
            res.put("param1", s.section("config").get("mRewardAd").getAsString());
        }
        return res;
    }

    private Object taskReward(Req r) throws HttpError {
        return claim(s.requireUser(r), r.b("key"));
    }

    /** Consecutive days signed before today (and including today when it is signed). */
    private int signStreak(User u, boolean withToday) {
        LocalDate d = LocalDate.now();
        if (!withToday || !u.signDays.contains(d.toString())) d = d.minusDays(1);
        int n = 0;
        while (u.signDays.contains(d.toString())) {
            n++;
            d = d.minusDays(1);
        }
        return n % signGold(u).size();
    }

    /** The user's plan among data.json's signTypes (the first when none or an unknown one is stored). */
    private JsonObject signPlan(User u) {
        for (JsonElement e : s.list("signTypes")) {
            if (e.getAsJsonObject().get("type").getAsString().equals(u.signPlan)) return e.getAsJsonObject();
        }
        return s.list("signTypes").get(0).getAsJsonObject();
    }

    /** The gold of each day of the plan's streak: its own rewards, else signRewards. */
    private JsonArray signGold(User u) {
        JsonObject plan = signPlan(u);
        return plan.has("rewards") ? plan.getAsJsonArray("rewards") : s.list("signRewards");
    }

    private Object signInfo(Req r) throws HttpError {
        User u = s.requireUser(r);
        if (r.q("type") != null) u.signPlan = r.q("type");
        JsonObject plan = signPlan(u);
        boolean signed = s.claimedToday(u, "sign");
        JsonArray gold = signGold(u);
        int streak = signStreak(u, true);
        int todayIndex = signed ? (streak + gold.size() - 1) % gold.size() : streak;
        List<Map<String, Object>> items = new ArrayList<>();
        for (int i = 0; i < gold.size(); i++) {
            boolean done = i < todayIndex || (i == todayIndex && signed);
            items.add(map("name", "第" + (i + 1) + "天", "title", "+" + gold.get(i).getAsInt(), "desc", "金币",
                    "note", done ? "已签" : "", "done", done, "today", i == todayIndex, "progress", done ? 100 : 0));
        }
        return map("error", 0, "type", Req.toInt(plan.get("type").getAsString(), 0),
                "title", plan.get("title").getAsString() + "，已连续签到" + (signed ? todayIndex + 1 : todayIndex) + "天",
                "button", signed ? "今日已签到" : "立即签到", "tip", plan.get("desc").getAsString(),
                "action", signed ? "" : "getreward", "param0", "sign", "items", items);
    }

    private Object selectSignInfo(Req r) throws HttpError {
        User u = s.requireUser(r);
        return map("error", 0, "amount", s.yuan(u.gold), "name", u.name, "items", s.list("signTypes"));
    }

    // ---- reading timer ----

    /**
     * Seconds of reading move the cycle position forward; each full cycle gives the cycle gold
     * (up to the daily number of cycles) and makes one ad bonus available. An ad-complete report
     * pays one pending bonus. status 1 runs the timer, 2 shows a pending bonus to claim, 0 stops it. The app's timer counts in
     * milliseconds: duration comes in ms, cycle and pos go out in ms.
     */
    private Object readTimer(Req r, boolean adComplete) throws HttpError {
        User u = s.requireUser(r);
        JsonObject cfg = s.section("readTimer");
        int cycle = s.num(cfg, "cycle", 30);
        if (!u.readDay.equals(StubServer.today())) {
            u.readDay = StubServer.today();
            u.readCycles = 0;
        }
        long amount = 0;
        String message = "";
        if (adComplete) {
            if (u.adBonusPending > 0) {
                u.adBonusPending--;
                amount = s.num(cfg, "adBonus", 100);
                s.addGold(u, amount, "read", "阅读视频奖励");
            } else {
                message = "暂无可领取的奖励";
            }
        } else if (u.readCycles < s.num(cfg, "dailyCycles", 20)) {
            int duration = Math.max(0, Math.min((r.body.has("duration") ? r.body.get("duration").getAsInt() : 0) / 1000, cycle));
            u.readPos += duration;
            if (u.readPos >= cycle) {
                u.readPos = 0;
                u.readCycles++;
                u.adBonusPending++;
                amount = s.num(cfg, "gold", 50);
                s.addGold(u, amount, "read", "阅读奖励");
            }
        }
        boolean finished = u.readCycles >= s.num(cfg, "dailyCycles", 20);
        if (finished && !adComplete) message = "今日阅读奖励已领完";
        return map("status", finished ? 0 : u.adBonusPending > 0 ? 2 : 1, "ver", 1, "cycle", cycle * 1000, "pos", u.readPos * 1000, "amount", amount,
                "balance", u.gold, "note", "每" + cycle + "秒 +" + s.num(cfg, "gold", 50) + "金币",
                "message", message, "redpackId", "", "adMode", 0, "adCode", "");
    }

    private Object eggReward(Req r) throws HttpError {
        User u = s.requireUser(r);
        JsonObject cfg = s.section("egg");
        if (!u.eggDay.equals(StubServer.today())) {
            u.eggDay = StubServer.today();
            u.eggCount = 0;
        }
        int amount = 0;
        if (u.eggCount < s.num(cfg, "daily", 5)) {
            u.eggCount++;
            amount = s.num(cfg, "gold", 30);
            s.addGold(u, amount, "egg", "彩蛋奖励");
        }
        return map("amount", amount);
    }

    // ---- walking ----

    /**
     * Today's steps are the largest reported. "steps" claims every reached tier not yet claimed;
     * "days" claims the reward of the days before today that reached the daily target.
     */
    private Object walk(User u, int step, String claim) {
        JsonObject cfg = s.section("walk");
        String day = StubServer.today();
        int today = Math.max(u.steps.getOrDefault(day, 0), step);
        u.steps.put(day, today);
        JsonArray tiers = cfg.getAsJsonArray("tiers");
        int ready = 0;
        int nextStep = 0;
        int nextGold = 0;
        List<Map<String, Object>> steplist = new ArrayList<>();
        for (JsonElement e : tiers) {
            int st = e.getAsJsonObject().get("step").getAsInt();
            int gold = e.getAsJsonObject().get("gold").getAsInt();
            String key = day + ":" + st;
            if (st <= today && "steps".equals(claim) && u.walkClaims.add(key)) {
                s.addGold(u, gold, "walk", "走路 " + st + " 步奖励");
            }
            boolean used = u.walkClaims.contains(key);
            if (st <= today && !used) ready += gold;
            if (st > today && nextStep == 0) {
                nextStep = st;
                nextGold = gold;
            }
            steplist.add(map("step", st, "gold", gold, "used", used ? 1 : 0));
        }
        int daysGold = 0;
        int target = s.num(cfg, "daysTarget", 6000);
        for (Map.Entry<String, Integer> d : u.steps.entrySet()) {
            if (!d.getKey().equals(day) && d.getValue() >= target && !u.walkClaims.contains("days:" + d.getKey())) {
                if ("days".equals(claim)) {
                    u.walkClaims.add("days:" + d.getKey());
                    s.addGold(u, s.num(cfg, "daysReward", 300), "walk", "走路达标奖励");
                } else {
                    daysGold += s.num(cfg, "daysReward", 300);
                }
            }
        }
        int rank = 1;
        for (User o : s.usersByUid.values()) {
            if (o.steps.getOrDefault(day, 0) > today) rank++;
        }
        return map("code", 0, "amount", ready, "numbers", rank, "todaystep", today, "walkdaysamount", daysGold,
                "showamount", ready > 0 ? ready : nextGold, "nextamount", nextGold,
                "needstep", nextStep == 0 ? 0 : nextStep - today, "steplist", steplist, "config", tiers);
    }

    // ---- push and double reward ----

    /** init (mode -1) tells the gold available; a reward gives it once a day, mode 1 doubled. */
    private Object push(User u, int mode) {
        int gold = s.num(s.section("push"), "gold", 100) * (mode == 1 ? 2 : 1);
        if (mode < 0) {
            boolean got = s.claimedToday(u, "push");
            return map("code", got ? 1 : 0, "message", got ? "今日已领取" : "", "gold", got ? 0 : gold, "balance", u.gold);
        }
        if (!s.claimToday(u, "push")) {
            return map("code", 1, "message", "今日已领取", "gold", 0, "balance", u.gold);
        }
        s.addGold(u, gold, "push", "开启推送奖励");
        return map("code", 0, "message", "领取成功", "gold", gold, "balance", u.gold);
    }

    /** Pays the last reward once more (at most the amount asked for); nothing if already doubled. */
    private Object doubleReward(Req r, boolean strings) throws HttpError {
        User u = s.requireUser(r);
        double asked = r.body.has("amount") ? r.body.get("amount").getAsDouble() : 0;
        long amount = Math.max(0, Math.min((long) asked, u.lastReward));
        u.lastReward = 0;
        s.addGold(u, amount, "double", "奖励翻倍");
        return strings ? map("amount", String.valueOf(amount), "balance", String.valueOf(u.gold))
                : map("amount", amount, "balance", u.gold);
    }

    // ---- search task ----

    private Object searchInfo(Req r) throws HttpError {
        User u = s.requireUser(r);
        JsonObject cfg = s.section("searchTask");
        int need = s.num(cfg, "pages", 3);
        int done = searchDone(u);
        List<JsonElement> words = new ArrayList<>();
        cfg.getAsJsonArray("words").forEach(words::add);
        if (r.qi("refresh", 0) == 1) Collections.rotate(words, -done);
        return map("reward", cfg.get("gold").getAsString(), "desc", "搜索并浏览" + need + "个页面",
                "progress", Math.min(100, done * 100 / need), "progressText", Math.min(done, need) + "/" + need, "words", words);
    }

    private int searchDone(User u) {
        int n = 0;
        for (String p : u.searchPages) if (p.startsWith(StubServer.today())) n++;
        return n;
    }

    private Object searchComplete(Req r) throws HttpError {
        User u = s.requireUser(r);
        JsonObject cfg = s.section("searchTask");
        int need = s.num(cfg, "pages", 3);
        if (StubServer.empty(r.b("url"))) throw HttpError.bad("缺少页面地址");
        u.searchPages.add(StubServer.today() + " " + r.b("url"));
        int done = searchDone(u);
        boolean finished = done >= need;
        String reward = "";
        if (finished && s.claimToday(u, "search")) {
            reward = cfg.get("gold").getAsString();
            s.addGold(u, cfg.get("gold").getAsLong(), "task", "搜索任务奖励");
        }
        return map("done", finished, "reward", reward, "desc", Math.min(done, need) + "/" + need,
                "message", finished ? (reward.isEmpty() ? "今日已完成" : "获得" + reward + "金币") : "再浏览" + (need - done) + "个页面");
    }

    // ---- answers ----

    /** A right answer to a question not yet answered gives gold; the streak counts right answers. */
    private Object submitAnswer(Req r) throws HttpError {
        User u = s.requireUser(r);
        JsonObject cfg = s.section("answers");
        JsonObject questions = cfg.getAsJsonObject("questions");
        String vid = r.q("vid");
        if (vid == null || !questions.has(vid)) {
            return map("error", 1, "message", "题目不存在", "success", false);
        }
        if (!u.answered.add(vid)) {
            return map("error", 3, "message", "已回答过该题", "success", false, "consecutiveNumber", u.answerStreak);
        }
        boolean right = questions.get(vid).getAsInt() == r.qi("answer", -1);
        int gold = right ? s.num(cfg, "gold", 20) : 0;
        u.answerStreak = right ? u.answerStreak + 1 : 0;
        u.answerGold += gold;
        s.addGold(u, gold, "answer", "答题奖励");
        return map("error", 0, "message", right ? "回答正确" : "回答错误", "success", right,
                "consecutiveNumber", u.answerStreak, "increment", gold, "adMode", 0, "adCode", "");
    }

    /** Withdraws the gold earned by answers, or with type -3 the claimed invite income (it must reach the minimum). */
    private Object answerWithdraw(Req r) throws HttpError {
        User u = s.requireUser(r);
        if (r.qi("type", 0) == -3) {
            long amount = inviteWithdrawable(u), min = s.num(s.section("invite"), "minWithdraw", 9000);
            if (amount < min) return result(1, "邀请收益满" + s.yuan(min) + "元才可提现");
            u.inviteWithdrawn += amount;
            s.addGold(u, -amount, "withdraw", "邀请收益提现");
            return result(0, "提现 " + s.yuan(amount) + " 元已提交");
        }
        long min = s.num(s.section("answers"), "minWithdraw", 3000);
        long amount = Math.min(u.answerGold, u.gold);
        if (amount < min) {
            return result(1, "答题收益满" + s.yuan(min) + "元才可提现");
        }
        u.answerGold -= amount;
        s.addGold(u, -amount, "withdraw", "答题收益提现");
        return result(0, "提现 " + s.yuan(amount) + " 元已提交");
    }

    // ---- invites ----

    static String inviteCode(User u) {
        return "I" + u.uid;
    }

    private List<User> invitees(User u) {
        List<User> list = new ArrayList<>();
        for (User o : s.usersByUid.values()) if (u.uid.equals(o.inviterUid)) list.add(o);
        return list;
    }

    private long inviteEarned(User u) {
        return invitees(u).size() * (long) s.num(s.section("invite"), "gold", 3000);
    }

    /** The claimed invite income not yet withdrawn (at most the gold the user still has). */
    private long inviteWithdrawable(User u) {
        return Math.min(u.inviteClaimed - u.inviteWithdrawn, u.gold);
    }

    private Object inviteInfo(Req r) throws HttpError {
        User u = s.requireUser(r);
        JsonObject cfg = s.section("invite");
        List<Map<String, Object>> marquee = new ArrayList<>();
        for (User o : invitees(u)) marquee.add(map("avatar", o.avatar, "message", o.name + " 接受了邀请"));
        long pending = inviteEarned(u) - u.inviteClaimed, min = s.num(cfg, "minWithdraw", 9000), left = inviteWithdrawable(u);
        // 1: a reward to claim; 3: the claimed income reaches the minimum; 4: withdrawn, the rest is short of it
        int status = pending > 0 ? 1 : left >= min ? 3 : u.inviteWithdrawn > 0 ? 4 : 0;
        return map("pid", Req.toInt(u.uid, 0), "status", status, "status_desc", pending > 0 ? "有奖励可领取" : "",
                "withdraw_toast", "已提现" + s.yuan(u.inviteWithdrawn) + "元，邀请收益满" + s.yuan(min) + "元可再次提现",
                "inviteWithdrawModel", map("desc", "邀请收益满" + s.yuan(min) + "元可提现，还差" + s.yuan(Math.max(0, min - left)) + "元",
                        "button", "去邀请", "bottomTips", str(cfg, "rules")),
                "head_image", str(cfg, "head_image"), "avatar", u.avatar, "got_balance", s.yuan(u.inviteClaimed),
                "friend_count", String.valueOf(invitees(u).size()), "new_friend_notice", pending > 0,
                "invite_code", inviteCode(u), "left_time", 0, "rules", str(cfg, "rules"), "skills", str(cfg, "skills"),
                "share_text", str(cfg, "share_text") + inviteCode(u), "share_method", str(cfg, "share_method"),
                "share_img_bg", str(cfg, "share_img_bg"), "qrcode_url", str(cfg, "qrcode_url") + inviteCode(u),
                "marqueeList", marquee);
    }

    /** An image address, left out (null) when there is none: the app loads any value it gets. */
    private static String image(JsonObject o, String k) {
        return StubServer.empty(StubServer.str(o, k)) ? null : StubServer.str(o, k);
    }

    private static String str(JsonObject o, String k) {
        String v = StubServer.str(o, k);
        return v == null ? "" : v;
    }

    private Object inviteClaim(Req r) throws HttpError {
        User u = s.requireUser(r);
        long pending = inviteEarned(u) - u.inviteClaimed;
        if (pending <= 0) {
            return map("success", false, "got_balance", s.yuan(u.inviteClaimed), "desc", "暂无可领取的邀请奖励", "button", "去邀请");
        }
        u.inviteClaimed += pending;
        s.addGold(u, pending, "invite", "邀请奖励");
        return map("success", true, "got_balance", s.yuan(pending), "desc", "邀请奖励已到账", "button", "知道了", "action", "");
    }

    private Object inviteIncome(Req r) throws HttpError {
        User u = s.requireUser(r);
        List<Map<String, Object>> list = new ArrayList<>();
        for (User o : invitees(u)) {
            list.add(map("inviteUserHeadUrl", o.avatar, "inviteName", o.name, "inviteTime", StubServer.time(o.created),
                    "inviteReward", s.yuan(s.num(s.section("invite"), "gold", 3000))));
        }
        return map("modelList", list, "completed", inviteEarned(u) <= u.inviteClaimed);
    }

    private Object inviteInfoV3(Req r) throws HttpError {
        User u = s.requireUser(r);
        JsonObject cfg = s.section("invite");
        List<Map<String, Object>> marquee = new ArrayList<>();
        for (User o : invitees(u)) marquee.add(map("avatar", o.avatar, "message", o.name + " 接受了邀请"));
        return map("head_image", image(cfg, "head_image"), "left_time", "", "rules", str(cfg, "rules"),
                "share_text", str(cfg, "share_text") + inviteCode(u), "invite_code", inviteCode(u),
                "status_desc", "已邀请 " + invitees(u).size() + " 人", "share_img_bg", image(cfg, "share_img_bg"),
                "skills", str(cfg, "skills"), "skill_image", image(cfg, "skill_image"), "marquee", marquee);
    }

    /** Binds the caller to the inviter of the code, once, never to itself; status 1 is success. */
    private Object inviteBind(Req r) throws HttpError {
        User u = s.requireUser(r);
        String code = r.q("inviteCode");
        User inviter = code != null && code.startsWith("I") ? s.usersByUid.get(code.substring(1)) : null;
        if (inviter == null || inviter == u || u.inviterUid != null) {
            return map("status", 0);
        }
        u.inviterUid = inviter.uid;
        return map("status", 1);
    }

    // ---- gold log ----

    private Object moneyLogs(Req r) throws HttpError {
        User u = s.requireUser(r);
        List<Map<String, Object>> items = new ArrayList<>();
        for (int i = u.logs.size() - 1; i >= 0; i--) {
            User.Log l = u.logs.get(i);
            items.add(map("title", l.title, "amount", (int) l.amount, "amountText", (l.amount > 0 ? "+" : "") + l.amount,
                    "desc", l.type, "remind", false, "time", StubServer.time(l.time)));
        }
        return map("items", StubServer.page(items, r.qi("offset", 0), r.qi("limit", 20)));
    }

    /** Ledger rows newest first; type "withdraw" keeps withdrawals, "income" keeps gains. */
    private List<Map<String, Object>> orders(User u, int offset, int limit, String type) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = u.logs.size() - 1; i >= 0; i--) {
            User.Log l = u.logs.get(i);
            if ("withdraw".equals(type) && !"withdraw".equals(l.type)) continue;
            if ("income".equals(type) && l.amount < 0) continue;
            list.add(map("amount", (int) l.amount, "amountText", (l.amount > 0 ? "+" : "") + l.amount,
                    "createdTime", StubServer.time(l.time), "desc", l.title));
        }
        return StubServer.page(list, offset, limit);
    }

    private Object ordersV2(Req r) throws HttpError {
        User u = s.requireUser(r);
        return map("name", u.name, "balance", s.yuan(u.gold), "note", u.gold + "金币",
                "orders", orders(u, r.qi("offset", 0), r.qi("limit", 20), r.q("type")));
    }

    // ---- withdrawals ----

    static boolean usedOnce(User u, JsonObject opt) {
        return opt.has("once") && opt.get("once").getAsBoolean() && u.claims.contains("withdraw:" + opt.get("rmb").getAsString());
    }

    private Object withdrawInfo(Req r) throws HttpError {
        User u = s.requireUser(r);
        List<Map<String, Object>> items = new ArrayList<>();
        for (JsonElement e : s.list("withdrawOptions")) {
            JsonObject o = e.getAsJsonObject();
            long need = s.goldForYuan(o.get("rmb").getAsDouble());
            boolean used = usedOnce(u, o);
            boolean enough = u.gold >= need;
            items.add(map("rmb", o.get("rmb").getAsString(), "rmbText", o.get("rmb").getAsString() + "元",
                    "rmbText3", o.get("rmb").getAsString(), "action", "withdrawInner", "title", str(o, "title"), "privilege", str(o, "privilege"), "unit", "元", "used", used,
                    "enable", enough && !used, "flag", used ? 3 : enough ? 2 : 1,
                    "flagText", used ? "已提现" : enough ? "提现" : "还差" + (need - u.gold) + "金币",
                    "progress", (int) Math.min(100, u.gold * 100 / Math.max(1, need)), "requireAd", false));
        }
        return map("error", 0, "money", s.yuan(u.gold), "amount", s.yuan(u.gold), "name", u.name,
                "note", "当前金币 " + u.gold, "button", "立即提现", "action", "showSelect", "items", items);
    }

    /** Deducts the amount (yuan) from the balance and logs it; a short balance is error 1. */
    private Object withdraw(Req r) throws HttpError {
        User u = s.requireUser(r);
        double rmb = Req.toDouble(r.b("amount"), 0);
        JsonObject opt = null;
        for (JsonElement e : s.list("withdrawOptions")) {
            if (e.getAsJsonObject().get("rmb").getAsDouble() == rmb) opt = e.getAsJsonObject();
        }
        if (rmb <= 0) {
            return result(1, "提现金额不正确");
        }
        if (opt != null && usedOnce(u, opt)) {
            return result(3, "该档位只能提现一次");
        }
        long gold = s.goldForYuan(rmb);
        if (!s.spendGold(u, gold, "withdraw", "提现 " + String.format("%.2f", rmb) + " 元")) {
            return result(2, "余额不足，还差" + (gold - u.gold) + "金币");
        }
        if (opt != null) u.claims.add("withdraw:" + opt.get("rmb").getAsString());
        Map<String, Object> res = result(0, "提现 " + String.format("%.2f", rmb) + " 元已提交，预计 1-3 个工作日到账");
        res.put("rmb", String.format("%.2f", rmb));
        res.put("userName", u.name);
        return res;
    }

    // ---- score exchange ----

    private final Map<Integer, Integer> exchanged = new java.util.HashMap<>();

    private Object goods(String keyword, int offset, int limit) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement e : s.list("goods")) {
            JsonObject g = e.getAsJsonObject();
            if (!StubServer.matches(g.get("title").getAsString(), keyword)) continue;
            int id = g.get("id").getAsInt();
            int left = g.get("stock").getAsInt() - exchanged.getOrDefault(id, 0);
            list.add(map("id", id, "icon", str(g, "icon"), "title", g.get("title").getAsString(),
                    "desc", g.get("cost").getAsInt() + "金币", "counts", "剩余" + left, "date", str(g, "date")));
        }
        return StubServer.page(list, offset, limit);
    }

    private Object scoreExchange(Req r) throws HttpError {
        User u = s.requireUser(r);
        int id = r.qi("id", -1);
        for (JsonElement e : s.list("goods")) {
            JsonObject g = e.getAsJsonObject();
            if (g.get("id").getAsInt() != id) continue;
            if (exchanged.getOrDefault(id, 0) >= g.get("stock").getAsInt()) return result(2, "已兑完");
            if (!s.spendGold(u, g.get("cost").getAsLong(), "exchange", "兑换 " + g.get("title").getAsString())) {
                return result(3, "金币不足");
            }
            exchanged.merge(id, 1, Integer::sum);
            return result(0, "兑换成功");
        }
        return result(1, "商品不存在");
    }

    // ---- lottery ----

    /** One draw of the configured prizes, once a day per type; the prize gold is paid at once. */
    private Object lottery(Req r) throws HttpError {
        User u = s.requireUser(r);
        JsonArray prizes = s.list("lotteryPrizes");
        String type = r.q("type") == null ? "wheel" : r.q("type");
        if (!s.claimToday(u, "lottery:" + type)) {
            return map("success", false, "message", "今日抽奖次数已用完");
        }
        int index = new java.util.Random().nextInt(prizes.size());
        long gold = prizes.get(index).getAsJsonObject().get("gold").getAsLong();
        s.addGold(u, gold, "lottery", "抽奖奖励");
        return map("success", true, "message", "获得" + gold + "金币");
    }
}
