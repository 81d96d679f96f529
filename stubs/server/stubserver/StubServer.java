// Stand-in for the app's backend server (not in the repository): a small HTTP server on
// 127.0.0.1 answering the start path's Retrofit calls (config, device and WeChat login, user
// info, push token, ali-yunceng, delete user, update check) from state kept in memory.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Replies are the plain JSON objects the app's Retrofit interfaces declare (no envelope); a
 * failure is an HTTP error status with {"error": n, "message": "..."}. The login token travels
 * in the Authorization header, as ApiClient sends it.
 * <p>
 * Start: {@code java stubserver.StubServer [port] [data.json]}; the port defaults to the
 * {@code api.port} system property, then 8787 (ApiClient's default). The starting state is
 * read from the data file given, else from {@code data.json} next to this class on the class
 * path. Tests call {@link #start(int)} (0 picks a free port) and {@link #stop()}.
 */
public class StubServer {
    public static final String TOKEN_HEADER = "Authorization";

    private static final Gson GSON = new Gson();

    /** One account. gold is the coin balance; money is gold converted at goldPerYuan. */
    static final class User {
        String uid;
        String token;
        String deviceId;
        String wxOpenId;
        String wxAppId;
        String ver;
        String name;
        String avatar = "";
        long gold;
        boolean isNew = true;
        String pushToken;
        String gycuid;
        String aliDeviceToken;
        String lastIp;
    }

    private final HttpServer http;
    private final JsonObject data;
    private final Map<String, User> usersByUid = new ConcurrentHashMap<>();
    private final Map<String, User> usersByToken = new ConcurrentHashMap<>();
    private final AtomicLong nextUid = new AtomicLong(100001);

    private StubServer(int port, JsonObject data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
    }

    private static volatile StubServer running;

    /** Starts a server on 127.0.0.1 with the bundled starting state; returns the bound port. */
    public static synchronized int start(int port) throws IOException {
        return start(port, loadData(null));
    }

    public static synchronized int start(int port, JsonObject data) throws IOException {
        stop();
        running = new StubServer(port, data);
        running.http.start();
        return running.http.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
    }

    /** The running server, so tests can read its state. */
    public static StubServer get() {
        return running;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("api.port", 8787);
        int bound = start(port, loadData(args.length > 1 ? args[1] : null));
        System.out.println("stub server listening on http://127.0.0.1:" + bound + "/");
    }

    static JsonObject loadData(String path) throws IOException {
        if (path != null) {
            try (Reader r = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(r).getAsJsonObject();
            }
        }
        InputStream in = StubServer.class.getResourceAsStream("data.json");
        if (in == null) {
            in = Files.newInputStream(Paths.get("stubs/server/stubserver/data.json"));
        }
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    // ---- state access for tests ----

    public int userCount() {
        return usersByUid.size();
    }

    public long goldOf(String uid) {
        User u = usersByUid.get(uid);
        return u == null ? -1 : u.gold;
    }

    public String pushTokenOf(String uid) {
        User u = usersByUid.get(uid);
        return u == null ? null : u.pushToken;
    }

    // ---- routing ----

    private static final class HttpError extends Exception {
        final int status;
        final int error;

        HttpError(int status, int error, String message) {
            super(message);
            this.status = status;
            this.error = error;
        }
    }

    private static final class Req {
        String method;
        String path;
        Map<String, String> query = new LinkedHashMap<>();
        JsonObject body = new JsonObject();
        String token;
        String ip;
    }

    private void handle(HttpExchange ex) throws IOException {
        Object reply;
        int status = 200;
        try {
            Req req = parse(ex);
            reply = route(req);
        } catch (HttpError e) {
            status = e.status;
            JsonObject err = new JsonObject();
            err.addProperty("error", e.error);
            err.addProperty("message", e.getMessage());
            reply = err;
        } catch (RuntimeException e) {
            status = 500;
            JsonObject err = new JsonObject();
            err.addProperty("error", 500);
            err.addProperty("message", String.valueOf(e));
            reply = err;
        }
        byte[] out = reply == null ? new byte[0] : GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        if (out.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
        ex.close();
    }

    private static Req parse(HttpExchange ex) throws IOException, HttpError {
        Req req = new Req();
        req.method = ex.getRequestMethod();
        req.path = ex.getRequestURI().getPath();
        req.ip = ex.getRemoteAddress().getAddress().getHostAddress();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String kv : q.split("&")) {
                if (kv.isEmpty()) continue;
                int i = kv.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
                String v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8");
                req.query.put(k, v);
            }
        }
        String auth = ex.getRequestHeaders().getFirst(TOKEN_HEADER);
        if (auth != null && auth.startsWith("Bearer ")) {
            auth = auth.substring(7);
        }
        req.token = auth == null || auth.trim().isEmpty() ? null : auth.trim();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) > 0) buf.write(b, 0, n);
        }
        String body = buf.toString("UTF-8").trim();
        if (!body.isEmpty()) {
            try {
                JsonElement el = JsonParser.parseString(body);
                if (el.isJsonObject()) req.body = el.getAsJsonObject();
            } catch (RuntimeException e) {
                throw new HttpError(400, 400, "bad json");
            }
        }
        return req;
    }

    private Object route(Req r) throws HttpError {
        switch (r.method + " " + r.path) {
            case "GET /configs/get":
                return config(r);
            case "GET /configs/ipv4":
                return configIpv4(r);
            case "POST /configs/update-gycuid":
                return updateGycuid(r);
            case "POST /users/login-with-device":
                return loginWithDevice(r);
            case "POST /users/login-with-wechat-v3":
                return loginWithWechat(r);
            case "GET /chats/get-user-info-vip":
                return loginResponse(requireUser(r));
            case "GET /chats/get-user-info":
                return userInfo(requireUser(r));
            case "POST /push/update-token":
                return updatePushToken(r);
            case "POST /users/ali-yunceng":
                return aliYunceng(r);
            case "POST /users/delete":
                return deleteUser(r);
            case "GET /configs/checkUpdate/public":
                return checkUpdate(r);
            default:
                throw new HttpError(404, 404, "no route " + r.method + " " + r.path);
        }
    }

    // ---- handlers ----

    private User userOf(Req r) {
        return r.token == null ? null : usersByToken.get(r.token);
    }

    private User requireUser(Req r) throws HttpError {
        User u = userOf(r);
        if (u == null) {
            throw new HttpError(401, 2, "请先登录");
        }
        return u;
    }

    /** The stored config, with the caller's uid and WeChat openid when a token is sent. */
    private JsonObject config(Req r) {
        JsonObject cfg = data.getAsJsonObject("config").deepCopy();
        User u = userOf(r);
        cfg.addProperty("uid", u == null ? "0" : u.uid);
        if (u != null && u.wxOpenId != null) {
            cfg.addProperty("wxOpenId", u.wxOpenId);
        }
        return cfg;
    }

    private Object configIpv4(Req r) {
        User u = userOf(r);
        if (u != null) {
            u.lastIp = r.ip;
        }
        return null;
    }

    private JsonObject updateGycuid(Req r) throws HttpError {
        User u = requireUser(r);
        u.gycuid = str(r.body, "gycuid");
        JsonObject res = new JsonObject();
        res.addProperty("success", u.gycuid != null);
        return res;
    }

    private User newUser() {
        User u = new User();
        u.uid = String.valueOf(nextUid.getAndIncrement());
        u.name = "用户" + u.uid;
        u.gold = data.has("newUserGold") ? data.get("newUserGold").getAsLong() : 0;
        usersByUid.put(u.uid, u);
        issueToken(u);
        return u;
    }

    private void issueToken(User u) {
        if (u.token != null) {
            usersByToken.remove(u.token);
        }
        u.token = UUID.randomUUID().toString().replace("-", "");
        usersByToken.put(u.token, u);
    }

    /** A caller already holding a valid token keeps its account; otherwise one is created. */
    private Map<String, Object> loginWithDevice(Req r) {
        User u = userOf(r);
        if (u == null) {
            u = newUser();
        } else {
            u.isNew = false;
        }
        Map<String, Object> res = loginResponse(u);
        res.put("loginType", "device");
        return res;
    }

    /**
     * The code stands for one WeChat account (its openid is derived from the code). A known
     * openid logs into its account; a device account sending its token gets the WeChat account
     * bound; otherwise a new account is made. force moves the openid to the caller's account.
     */
    private Map<String, Object> loginWithWechat(Req r) throws HttpError {
        String code = str(r.body, "code");
        if (code == null || code.isEmpty()) {
            throw new HttpError(400, 1, "缺少微信授权码");
        }
        String openId = "o" + sha1(code).substring(0, 27);
        boolean force = r.body.has("force") && r.body.get("force").getAsBoolean();
        User caller = userOf(r);
        User owner = null;
        for (User u : usersByUid.values()) {
            if (openId.equals(u.wxOpenId)) {
                owner = u;
                break;
            }
        }
        User u;
        if (owner != null && (caller == null || caller == owner || !force)) {
            u = owner;
            u.isNew = false;
        } else if (caller != null) {
            if (owner != null) {
                owner.wxOpenId = null;
            }
            u = caller;
            u.wxOpenId = openId;
        } else {
            u = newUser();
            u.wxOpenId = openId;
        }
        u.wxAppId = str(r.body, "wxAppId");
        u.ver = str(r.body, "ver");
        issueToken(u);
        Map<String, Object> res = loginResponse(u);
        res.put("loginType", "wechat");
        return res;
    }

    /** The fields of UsersServiceBackend.LoginResponse the app reads after a login. */
    private Map<String, Object> loginResponse(User u) {
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("success", true);
        res.put("uid", u.uid);
        res.put("token", u.token);
        res.put("isNew", u.isNew);
        res.put("exp", String.valueOf(u.gold));
        res.put("rmb", yuan(u.gold));
        res.put("avatar", u.avatar);
        res.put("wechat", u.wxOpenId == null ? "" : u.name);
        res.put("wxOpenId", u.wxOpenId == null ? "" : u.wxOpenId);
        res.put("isVip", false);
        res.put("accountType", u.wxOpenId == null ? "device" : "wechat");
        return res;
    }

    private Map<String, Object> userInfo(User u) {
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("uid", u.uid);
        res.put("name", u.name);
        res.put("avatar", u.avatar);
        res.put("money", yuan(u.gold));
        res.put("showMoney", true);
        res.put("showFollow", false);
        res.put("showLike", false);
        return res;
    }

    private Object updatePushToken(Req r) throws HttpError {
        User u = requireUser(r);
        String token = str(r.body, "token");
        if (token == null) {
            throw new HttpError(400, 1, "缺少推送 token");
        }
        u.pushToken = token;
        return null;
    }

    private Object aliYunceng(Req r) throws HttpError {
        User u = requireUser(r);
        u.aliDeviceToken = str(r.body, "deviceToken");
        return null;
    }

    private Object deleteUser(Req r) throws HttpError {
        User u = requireUser(r);
        usersByUid.remove(u.uid);
        usersByToken.remove(u.token);
        return null;
    }

    /**
     * The app sends no version, so the version is the versionCode query parameter when given,
     * else the one the caller last logged in with. An older version gets the configured update.
     */
    private Map<String, Object> checkUpdate(Req r) {
        JsonObject up = data.getAsJsonObject("update");
        String ver = r.query.get("versionCode");
        User u = userOf(r);
        if (ver == null && u != null) {
            ver = u.ver;
        }
        int latest = up.get("latestVersionCode").getAsInt();
        int current = -1;
        try {
            current = ver == null ? -1 : Integer.parseInt(ver.trim());
        } catch (NumberFormatException ignored) {
        }
        Map<String, Object> res = new LinkedHashMap<>();
        boolean outdated = current >= 0 && current < latest;
        res.put("updateStatus", outdated ? up.get("updateStatus").getAsInt() : 0);
        res.put("downloadUrl", outdated ? up.get("downloadUrl").getAsString() : "");
        res.put("modifyContent", outdated ? up.get("modifyContent").getAsString() : "");
        return res;
    }

    // ---- helpers ----

    private String yuan(long gold) {
        long per = data.has("goldPerYuan") ? data.get("goldPerYuan").getAsLong() : 10000;
        return String.format("%.2f", gold / (double) per);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static String sha1(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
