// Stand-in for the app's backend server (not in the repository): a small HTTP server on
// 127.0.0.1 answering every Retrofit call of the app from state kept in memory. This class holds
// the HTTP plumbing, the accounts and the shared helpers; the endpoints live in Accounts,
// Rewards, Dramas, Chats, Ugc and Vip, each registering its routes here.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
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
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Replies are the plain JSON objects the app's Retrofit interfaces declare (no envelope); a
 * failure is an HTTP error status with {"error": n, "message": "..."}, except where the caller
 * reads an error field of a 200 reply (then the reply carries error and message). The login
 * token travels in the Authorization header, as ApiClient sends it.
 * <p>
 * Start: {@code java stubserver.StubServer [port] [data.json]}; the port defaults to the
 * {@code api.port} system property, then 8787 (ApiClient's default). The starting state is
 * read from the data file given, else from {@code data.json} next to this class on the class
 * path. Tests call {@link #start(int)} (0 picks a free port) and {@link #stop()}.
 */
public class StubServer {
    public static final String TOKEN_HEADER = "Authorization";

    static final Gson GSON = new Gson();

    /** One endpoint: computes the reply (null for an empty body) from the request and state. */
    interface Route {
        Object handle(Req r) throws HttpError;
    }

    private final HttpServer http;
    final JsonObject data;
    final Map<String, User> usersByUid = new ConcurrentHashMap<>();
    private final Map<String, User> usersByToken = new ConcurrentHashMap<>();
    private final AtomicLong nextUid = new AtomicLong(100001);
    private final AtomicLong nextId = new AtomicLong(1);
    private final Map<String, Route> routes = new LinkedHashMap<>();
    /** Verification codes sent, by mobile number. */
    final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    final Vip vip;
    /** Update checks answered, so a test knows the app has asked. */
    final java.util.concurrent.atomic.AtomicInteger updateChecks = new java.util.concurrent.atomic.AtomicInteger();
    final Chats chats;

    private StubServer(int port, JsonObject data) throws IOException {
        this.data = data;
        new Accounts(this);
        new Rewards(this);
        new Dramas(this);
        chats = new Chats(this);
        new Ugc(this);
        vip = new Vip(this);
        on("POST", "/reports/v3/public", this::reports);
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

    public int updateChecks() {
        return updateChecks.get();
    }

    /** The drama audience the user last reported (report-sex), or null. */
    public String sexOf(String uid) {
        User u = usersByUid.get(uid);
        return u == null ? null : u.sex;
    }

    public String mobileOf(String uid) {
        User u = usersByUid.get(uid);
        return u == null ? null : u.mobile;
    }

    public String deviceTokenOf(String uid) {
        User u = usersByUid.get(uid);
        return u == null ? null : u.aliDeviceToken;
    }

    public boolean isVip(String uid) {
        User u = usersByUid.get(uid);
        return u != null && u.vip;
    }

    /** The furthest episode (or chapter) of "src:id" the user has finished, or null if none. */
    public Integer watchedOf(String uid, String src, String id) {
        User u = usersByUid.get(uid);
        return u == null ? null : u.history.get(src + ":" + id);
    }

    /** The user's drama comments (dislike reasons) as "src:id:reason", oldest first. */
    public List<String> dramaCommentsOf(String uid) {
        List<String> list = new ArrayList<>();
        User u = usersByUid.get(uid);
        if (u != null) {
            for (Map<String, Object> c : u.dramaComments) list.add(c.get("src") + ":" + c.get("id") + ":" + c.get("reason"));
        }
        return list;
    }

    /** The caller's VIP orders as "packageId:payMode:paid|unpaid", oldest first. */
    public List<String> ordersOf(String uid) {
        List<String> list = new ArrayList<>();
        User u = usersByUid.get(uid);
        if (u != null) {
            for (Vip.Order o : Vip.ordersOf(this, u)) list.add(o.packageId + ":" + o.payMode + ":" + (o.paid ? "paid" : "unpaid"));
        }
        return list;
    }

    /** The id of the red packet sent last, or null (its receivers learn it from the room's messages). */
    public String lastRedpacketId() {
        return chats.lastPacketId();
    }

    /** The calendar reminder types the user reported as added (update-calendar). */
    public java.util.Set<String> calendarOf(String uid) {
        User u = usersByUid.get(uid);
        return u == null ? java.util.Collections.emptySet() : new java.util.HashSet<>(u.calendar);
    }

    /** The verification code last sent to a mobile number (the stand-in sends no SMS). */
    public String codeFor(String mobile) {
        return smsCodes.get(mobile);
    }

    int port() {
        return http.getAddress().getPort();
    }

    // ---- routing ----

    void on(String method, String path, Route route) {
        routes.put(method + " " + path, route);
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
        byte[] out = reply == null ? new byte[0] : reply instanceof byte[] ? (byte[]) reply : GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply instanceof byte[] ? "application/octet-stream" : "application/json; charset=utf-8");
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
        req.raw = buf.toByteArray();
        String ctype = ex.getRequestHeaders().getFirst("Content-Type");
        String body = ctype != null && !ctype.contains("json") ? "" : buf.toString("UTF-8").trim();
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
        Route route = routes.get(r.method + " " + r.path);
        if (route == null && r.path.startsWith("/files/")) {
            route = routes.get(r.method + " /files/");
        }
        if (route == null) {
            throw new HttpError(404, 404, "no route " + r.method + " " + r.path);
        }
        synchronized (this) {
            return route.handle(r);
        }
    }

    // ---- accounts ----

    User userOf(Req r) {
        return r.token == null ? null : usersByToken.get(r.token);
    }

    User requireUser(Req r) throws HttpError {
        User u = userOf(r);
        if (u == null) {
            throw new HttpError(401, 2, "请先登录");
        }
        return u;
    }

    User user(String uid) throws HttpError {
        User u = uid == null ? null : usersByUid.get(uid);
        if (u == null) {
            throw HttpError.notFound("用户不存在");
        }
        return u;
    }

    User newUser() {
        User u = new User();
        u.uid = String.valueOf(nextUid.getAndIncrement());
        u.name = "用户" + u.uid;
        long gift = data.has("newUserGold") ? data.get("newUserGold").getAsLong() : 0;
        usersByUid.put(u.uid, u);
        issueToken(u);
        addGold(u, gift, "reward", "新用户奖励");
        return u;
    }

    void issueToken(User u) {
        if (u.token != null) {
            usersByToken.remove(u.token);
        }
        u.token = UUID.randomUUID().toString().replace("-", "");
        usersByToken.put(u.token, u);
    }

    void removeUser(User u) {
        usersByUid.remove(u.uid);
        usersByToken.remove(u.token);
    }

    // ---- gold ----

    /** Changes the balance and writes the ledger row; amount may be negative. */
    void addGold(User u, long amount, String type, String title) {
        if (amount == 0) return;
        u.gold += amount;
        User.Log log = new User.Log();
        log.type = type;
        log.title = title;
        log.amount = amount;
        log.time = System.currentTimeMillis();
        u.logs.add(log);
        if (amount > 0 && !"double".equals(type)) {
            u.lastReward = amount;
        }
    }

    /** Takes gold away, failing with the given message when the balance is short. */
    boolean spendGold(User u, long amount, String type, String title) {
        if (amount <= 0 || u.gold < amount) return false;
        addGold(u, -amount, type, title);
        return true;
    }

    /** A once-a-day key: true (and recorded) the first time it is asked for today. */
    boolean claimToday(User u, String key) {
        return u.claims.add(key + "@" + today());
    }

    boolean claimedToday(User u, String key) {
        return u.claims.contains(key + "@" + today());
    }

    long goldPerYuan() {
        return data.has("goldPerYuan") ? data.get("goldPerYuan").getAsLong() : 10000;
    }

    String yuan(long gold) {
        return String.format("%.2f", gold / (double) goldPerYuan());
    }

    long goldForYuan(double yuan) {
        return Math.round(yuan * goldPerYuan());
    }

    // ---- event reports ----

    /** Events the app's Reporter uploaded, as "page event action", oldest first. */
    private final List<String> reportEvents = new java.util.concurrent.CopyOnWriteArrayList<>();

    public List<String> reportEvents() {
        return reportEvents;
    }

    /**
     * A batch of Reporter's events: Base64 of AES/ECB/PKCS5 over the JSON list, keyed by the MD5
     * of the app's report key reversed (the key is empty until the server gives one). The reply's
     * error 0 asks nothing of the app.
     */
    private Object reports(Req r) throws HttpError {
        JsonArray items;
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest(new byte[0]);
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, "AES"));
            byte[] json = c.doFinal(java.util.Base64.getDecoder().decode(new String(r.raw, StandardCharsets.UTF_8).trim()));
            items = JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonArray();
        } catch (Exception e) {
            throw new HttpError(400, 400, "bad report body");
        }
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject();
            reportEvents.add(str(o, "page") + " " + str(o, "event") + " " + str(o, "action"));
        }
        return map("error", 0);
    }

    // ---- helpers ----

    /** A section of data.json as an object (empty when absent). */
    public JsonObject section(String key) {
        return data.has(key) ? data.getAsJsonObject(key) : new JsonObject();
    }

    /** Replaces a top-level value of data.json (for a test that sets the state it starts from); returns the old one. */
    public com.google.gson.JsonElement setData(String key, com.google.gson.JsonElement value) {
        com.google.gson.JsonElement old = data.get(key);
        data.add(key, value);
        return old;
    }

    /** A list of data.json (empty when absent). */
    JsonArray list(String key) {
        return data.has(key) ? data.getAsJsonArray(key) : new JsonArray();
    }

    int num(JsonObject o, String key, int def) {
        return o.has(key) ? o.get(key).getAsInt() : def;
    }

    String nextId(String prefix) {
        return prefix + nextId.getAndIncrement();
    }

    static String today() {
        return LocalDate.now().toString();
    }

    static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ms));
    }

    /** An ordered map from alternating keys and values, the usual reply shape. */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** The {error, message} reply most chat calls return. */
    static Map<String, Object> result(int error, String message) {
        return map("error", error, "message", message);
    }

    /** The offset/limit page of a list. */
    static <T> List<T> page(List<T> all, int offset, int limit) {
        int from = Math.max(0, Math.min(offset, all.size()));
        int to = limit <= 0 ? all.size() : Math.min(all.size(), from + limit);
        return new ArrayList<>(all.subList(from, to));
    }

    static boolean matches(String text, String keyword) {
        return keyword == null || keyword.trim().isEmpty() || (text != null && text.contains(keyword.trim()));
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    static String sha1(String s) {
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
