// Part of the backend server stand-in (stubs/server/stubserver, see StubServer).
package stubserver;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Configuration, login and account endpoints: config, device and WeChat login, user info, push
 * token, ali-yunceng, delete user, update check, verification codes, mobile binding, real-name
 * (gongmao and ID card), the JD task's mobile, FAQs and the story reader config.
 */
final class Accounts {
    private final StubServer s;
    private final SecureRandom random = new SecureRandom();

    Accounts(StubServer s) {
        this.s = s;
        s.on("GET", "/configs/get", this::config);
        s.on("GET", "/configs/ipv4", this::configIpv4);
        s.on("POST", "/configs/update-gycuid", this::updateGycuid);
        s.on("GET", "/configs/checkUpdate/public", this::checkUpdate);
        s.on("GET", "/update/latest.apk", r -> latestApk());
        s.on("POST", "/users/login-with-device", this::loginWithDevice);
        s.on("POST", "/users/login-with-wechat-v3", this::loginWithWechat);
        s.on("POST", "/users/update-wechat", this::changeWechat);
        s.on("GET", "/chats/get-user-info-vip", r -> profileVip(s.requireUser(r)));
        s.on("GET", "/chats/get-user-info", r -> userInfo(s.requireUser(r)));
        s.on("POST", "/push/update-token", this::updatePushToken);
        s.on("POST", "/users/ali-yunceng", this::aliYunceng);
        s.on("POST", "/users/delete", this::deleteUser);
        s.on("POST", "/users/send-code", r -> sendCode(s.requireUser(r), r.b("mobile")));
        s.on("POST", "/gongmao/send-codeV2", r -> sendCode(s.requireUser(r), r.q("mobile")));
        s.on("POST", "/users/bind-mobile", this::bindMobile);
        s.on("POST", "/jd-cpa/bind-mobile", this::bindJdMobile);
        s.on("GET", "/jd-cpa/task", this::jdTask);
        s.on("GET", "/gongmao/info", r -> s.section("gongmao"));
        s.on("POST", "/gongmao/employee/signContract", this::signContract);
        s.on("POST", "/editprofile/idcard-info", this::idcardInfo);
        s.on("GET", "/payment/autopay_message/public", this::autopayMessages);
        s.on("GET", "/faqs/list", r -> s.list("faqs"));
        s.on("GET", "/tasks/story-config", r -> s.section("storyConfig"));
        s.on("POST", "/tasks/update-calendar", this::updateCalendar);
    }

    /** The stored config, with the caller's uid and WeChat openid when a token is sent. */
    private JsonObject config(Req r) {
        JsonObject cfg = s.section("config").deepCopy();
        User u = s.userOf(r);
        cfg.addProperty("uid", u == null ? "0" : u.uid);
        if (u != null && u.wxOpenId != null) {
            cfg.addProperty("wxOpenId", u.wxOpenId);
        }
        return cfg;
    }

    private Object configIpv4(Req r) {
        User u = s.userOf(r);
        if (u != null) {
            u.lastIp = r.ip;
        }
        return null;
    }

    private Object updateGycuid(Req r) throws HttpError {
        User u = s.requireUser(r);
        u.gycuid = r.b("gycuid");
        return StubServer.map("success", u.gycuid != null);
    }

    /** A caller already holding a valid token keeps its account; otherwise one is created. */
    private Map<String, Object> loginWithDevice(Req r) {
        User u = s.userOf(r);
        if (u == null) {
            u = s.newUser();
        } else {
            u.isNew = false;
        }
        Map<String, Object> res = loginResponse(u);
        res.put("loginType", "device");
        return res;
    }

    private static String openIdOf(Req r) throws HttpError {
        String code = r.b("code");
        if (StubServer.empty(code)) {
            throw new HttpError(400, 1, "缺少微信授权码");
        }
        return "o" + StubServer.sha1(code).substring(0, 27);
    }

    private User ownerOf(String openId) {
        for (User u : s.usersByUid.values()) {
            if (openId.equals(u.wxOpenId)) return u;
        }
        return null;
    }

    /**
     * The code stands for one WeChat account (its openid is derived from the code). A known
     * openid logs into its account; a device account sending its token gets the WeChat account
     * bound; otherwise a new account is made, and the reply tells of its new-user gold. An openid
     * of another account than the caller's is a conflict; force moves it to the caller's account.
     */
    private Map<String, Object> loginWithWechat(Req r) throws HttpError {
        String openId = openIdOf(r);
        boolean force = r.bb("force");
        User caller = s.userOf(r);
        User owner = ownerOf(openId);
        if (owner != null && caller != null && caller != owner && !force) {
            return StubServer.map("success", false, "error", "conflict", "message", "该微信已绑定其他账号，是否改绑到当前账号？");
        }
        User u;
        if (owner != null && (caller == null || caller == owner)) {
            u = owner;
            u.isNew = false;
        } else if (caller != null) {
            if (owner != null) {
                owner.wxOpenId = null;
            }
            u = caller;
            u.wxOpenId = openId;
        } else {
            u = s.newUser();
            u.wxOpenId = openId;
            Map<String, Object> res = wechatReply(u, r);
            for (User.Log l : u.logs) {
                if ("新用户奖励".equals(l.title)) res.put("message", l.title + s.yuan(l.amount) + "元已到账");
            }
            return res;
        }
        return wechatReply(u, r);
    }

    /** Binds the WeChat account of the code to the caller; one bound elsewhere needs force. */
    private Map<String, Object> changeWechat(Req r) throws HttpError {
        User u = s.requireUser(r);
        String openId = openIdOf(r);
        User owner = ownerOf(openId);
        if (owner != null && owner != u) {
            if (!r.bb("force")) {
                Map<String, Object> res = loginResponse(u);
                res.put("success", false);
                res.put("error", "该微信已绑定其他账号");
                res.put("message", "该微信已绑定其他账号");
                return res;
            }
            owner.wxOpenId = null;
        }
        u.wxOpenId = openId;
        // The app keeps its token after a change (it reads no token from this reply).
        u.wxAppId = r.b("wxAppId");
        Map<String, Object> res = loginResponse(u);
        res.put("loginType", "wechat");
        return res;
    }

    private Map<String, Object> wechatReply(User u, Req r) {
        u.wxAppId = r.b("wxAppId");
        s.issueToken(u);
        Map<String, Object> res = loginResponse(u);
        res.put("loginType", "wechat");
        // the config's hidden tabs show once logged in; the first of them is opened
        List<String> tabs = new ArrayList<>();
        for (com.google.gson.JsonElement t : s.section("config").getAsJsonArray("tabsV2")) {
            JsonObject tab = t.getAsJsonObject();
            if (tab.has("hide") && tab.get("hide").getAsBoolean()) tabs.add(StubServer.str(tab, "type"));
        }
        res.put("tabs", tabs);
        if (!tabs.isEmpty()) res.put("defaultTab", tabs.get(0));
        return res;
    }

    /** The fields of UsersServiceBackend.LoginResponse the app reads after a login. */
    Map<String, Object> loginResponse(User u) {
        Map<String, Object> res = StubServer.map(
                "success", true, "uid", u.uid, "token", u.token, "isNew", u.isNew,
                "exp", String.valueOf(u.gold), "rmb", s.yuan(u.gold), "avatar", u.avatar,
                "wechat", u.wxOpenId == null ? "" : u.name,
                "wxOpenId", u.wxOpenId == null ? "" : u.wxOpenId,
                "isVip", u.vip, "accountType", u.wxOpenId == null ? "device" : "wechat");
        if (u.mobile != null) {
            res.put("mobile", u.mobile);
        }
        return res;
    }

    /** The "me" tab of VIP mode: the account (name as title), the buy block and the menu rows. */
    private Map<String, Object> profileVip(User u) {
        Map<String, Object> res = loginResponse(u);
        res.put("title", u.name);
        res.put("button", u.vip ? "" : "开通会员");
        res.put("list", s.list("profileMenu"));
        return res;
    }

    private Map<String, Object> userInfo(User u) {
        return StubServer.map("uid", u.uid, "name", u.name, "avatar", u.avatar, "money", s.yuan(u.gold),
                "showMoney", true, "showFollow", false, "showLike", false);
    }

    private Object updatePushToken(Req r) throws HttpError {
        User u = s.requireUser(r);
        String token = r.b("token");
        if (token == null) {
            throw new HttpError(400, 1, "缺少推送 token");
        }
        u.pushToken = token;
        return null;
    }

    private Object aliYunceng(Req r) throws HttpError {
        s.requireUser(r).aliDeviceToken = r.b("deviceToken");
        return null;
    }

    private Object deleteUser(Req r) throws HttpError {
        s.removeUser(s.requireUser(r));
        return null;
    }

    /**
     * The app sends no version with the check, so the version is the one every app holds from its
     * config (goldVer, which a WeChat login sends as ver), logged in or not. An older version gets
     * the configured update.
     */
    private Map<String, Object> checkUpdate(Req r) {
        JsonObject up = s.section("update");
        int current = Req.toInt(StubServer.str(s.section("config"), "goldVer"), -1);
        boolean outdated = current >= 0 && current < up.get("latestVersionCode").getAsInt();
        s.updateChecks.incrementAndGet();
        String url = up.get("downloadUrl").getAsString();
        if (url.startsWith("/")) {
            url = "http://127.0.0.1:" + s.port() + url;
        }
        return StubServer.map(
                "updateStatus", outdated ? up.get("updateStatus").getAsInt() : 0,
                "downloadUrl", outdated ? url : "",
                "modifyContent", outdated ? up.get("modifyContent").getAsString() : "");
    }

    /** The latest version's package, as the update's download link serves it (an archive naming its versionCode). */
    byte[] latestApk() {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            java.util.zip.ZipEntry entry = new java.util.zip.ZipEntry("versionCode");
            entry.setTime(0L);
            zip.putNextEntry(entry);
            zip.write(s.section("update").get("latestVersionCode").getAsString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    // ---- mobile and real name ----

    private static boolean validMobile(String m) {
        return m != null && m.matches("1\\d{10}");
    }

    private static Map<String, Object> mobileReply(boolean ok, String message) {
        return StubServer.map("success", ok, "message", message, "error", ok ? "" : message);
    }

    /** Generates and stores a six-digit code for the number (no SMS goes out; the log shows it). */
    private Map<String, Object> sendCode(User u, String mobile) {
        if (!validMobile(mobile)) {
            return mobileReply(false, "手机号格式不正确");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        s.smsCodes.put(mobile, code);
        System.out.println("verification code for " + mobile + " (uid " + u.uid + "): " + code);
        return mobileReply(true, "验证码已发送");
    }

    /** True once when the code matches the one last sent to the number; a used code is gone. */
    private boolean checkCode(String mobile, String code) {
        if (mobile == null || code == null || !code.equals(s.smsCodes.get(mobile))) {
            return false;
        }
        s.smsCodes.remove(mobile);
        return true;
    }

    private Object bindMobile(Req r) throws HttpError {
        User u = s.requireUser(r);
        String mobile = r.b("mobile");
        if (!checkCode(mobile, r.b("code"))) {
            return mobileReply(false, "验证码错误");
        }
        for (User other : s.usersByUid.values()) {
            if (other != u && mobile.equals(other.mobile)) {
                return mobileReply(false, "该手机号已绑定其他账号");
            }
        }
        u.mobile = mobile;
        return mobileReply(true, "绑定成功");
    }

    private Object bindJdMobile(Req r) throws HttpError {
        User u = s.requireUser(r);
        String mobile = r.b("mobile");
        if (!checkCode(mobile, r.b("code"))) {
            return mobileReply(false, "验证码错误");
        }
        u.jdMobile = mobile;
        return mobileReply(true, "绑定成功");
    }

    /** The configured JD task; step 1 once a phone number is bound for it. */
    private Object jdTask(Req r) throws HttpError {
        User u = s.requireUser(r);
        JsonObject task = s.section("jdTask").deepCopy();
        task.addProperty("phone", u.jdMobile == null ? "" : u.jdMobile);
        task.addProperty("curStep", u.jdMobile == null ? 0 : 1);
        return task;
    }

    private static boolean validIdCard(String id) {
        return id != null && id.matches("\\d{17}[\\dXx]");
    }

    /** Signs the contract when the code, template, name and ID number check out; status 0 is success. */
    private Object signContract(Req r) throws HttpError {
        User u = s.requireUser(r);
        String message = null;
        if (!s.section("gongmao").get("templateId").getAsString().equals(r.q("templateId"))) {
            message = "合同模板不存在";
        } else if (StubServer.empty(r.q("name")) || !validIdCard(r.q("identity"))) {
            message = "姓名或身份证号不正确";
        } else if (!checkCode(r.q("mobile"), r.q("captcha"))) {
            message = "验证码错误";
        }
        if (message != null) {
            return StubServer.map("status", 1, "message", message, "idcard_valid", validIdCard(r.q("identity")),
                    "mobile_valid", validMobile(r.q("mobile")));
        }
        u.realName = r.q("name");
        u.idCard = r.q("identity");
        return StubServer.map("status", 0, "message", "签约成功", "idcard_valid", true, "mobile_valid", true);
    }

    private Object idcardInfo(Req r) throws HttpError {
        User u = s.requireUser(r);
        boolean idOk = !StubServer.empty(r.b("name")) && validIdCard(r.b("cardno"));
        boolean mobileOk = validMobile(r.b("mobile")) && checkCode(r.b("mobile"), r.b("code"));
        if (idOk && mobileOk) {
            u.realName = r.b("name");
            u.idCard = r.b("cardno");
        }
        return StubServer.map("idcard_valid", idOk, "mobile_valid", mobileOk, "status", idOk && mobileOk ? 0 : 1,
                "message", idOk && mobileOk ? "认证成功" : (idOk ? "验证码错误" : "姓名或身份证号不正确"));
    }

    /** Notices about the caller's VIP orders (none are ever paid here, so each reads unpaid). */
    private Object autopayMessages(Req r) {
        User u = s.userOf(r);
        List<Map<String, Object>> list = new ArrayList<>();
        if (u != null) {
            for (Vip.Order o : Vip.ordersOf(s, u)) {
                list.add(StubServer.map("message", "订单 " + o.outTradeNo + "（" + o.title + "）" + (o.paid ? "已支付" : "未支付")));
            }
        }
        return list;
    }

    private Object updateCalendar(Req r) throws HttpError {
        User u = s.requireUser(r);
        if (!StubServer.empty(r.q("type"))) {
            u.calendar.add(r.q("type"));
        }
        return null;
    }
}
