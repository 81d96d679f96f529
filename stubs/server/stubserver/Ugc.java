// Part of the backend server stand-in (stubs/server/stubserver, see StubServer).
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.map;

/**
 * User videos and posts: upload URLs (PUT /files/... stores the bytes), publishing, tags,
 * profiles, follows, search, comments, avatar, nickname, the ID card, and the message centre
 * fed by follows, comments and system notices.
 */
final class Ugc {
    private final StubServer s;
    private final Map<String, Video> videos = new LinkedHashMap<>();
    /** Uploaded files by path, with their size. */
    private final Map<String, Integer> files = new LinkedHashMap<>();

    static final class Video {
        String id;
        String uid;
        String title;
        String tag = "";
        String file;
        long duration;
        int mediaType;
        /** The comments written on it, oldest first. */
        final List<Map<String, Object>> comments = new ArrayList<>();
        final long created = System.currentTimeMillis();
    }

    Ugc(StubServer s) {
        this.s = s;
        s.on("PUT", "/files/", this::putFile);
        s.on("GET", "/ugc/upload-path", r -> uploadPath(r, "video", r.q("ext")));
        s.on("GET", "/ugc/upload-path-v2", r -> List.of(uploadPath(r, r.qi("mediaType", 0) == 1 ? "image" : "video", r.q("ext"))));
        s.on("GET", "/ugc/img-upload-path", r -> uploadPath(r, "image", r.q("ext")));
        s.on("GET", "/ugc/upload-idcard", this::idcardPath);
        s.on("POST", "/ugc/create-video", this::createVideo);
        s.on("POST", "/ugc/create-video-v2", this::createVideoV2);
        s.on("GET", "/ugc/tags", this::tags);
        s.on("GET", "/ugc/my-follow", this::myFollow);
        s.on("GET", "/ugc/profile", this::profile);
        s.on("GET", "/ugc/user-videos", r -> items(r, v -> v.uid.equals(r.q("uid"))));
        s.on("GET", "/ugc/user-likes", r -> items(r, v -> likedBy(r.q("uid"), v)));
        s.on("POST", "/ugc/follow", r -> follow(r, true));
        s.on("POST", "/ugc/unfollow", r -> follow(r, false));
        s.on("GET", "/ugc/hot-list", r -> users(r, null, 0, 10));
        s.on("GET", "/ugc/hot-video-list", this::hotVideos);
        s.on("GET", "/ugc/search-list", r -> users(r, r.q("keyword"), r.qi("offset", 0), r.qi("limit", 20)));
        s.on("GET", "/ugc/search-video-list", r -> items(r, v -> StubServer.matches(v.title, r.q("keyword")) || StubServer.matches(v.tag, r.q("keyword"))));
        s.on("POST", "/ugc/create-comment", this::comment);
        s.on("GET", "/ugc/userinfo", this::userinfo);
        s.on("POST", "/ugc/edit-avatar", this::editAvatar);
        s.on("POST", "/ugc/edit-author", this::editAuthor);
        s.on("POST", "/ugc/edit-idcard", this::editIdcard);
        s.on("POST", "/ugc/commit-idcard", this::commitIdcard);
        s.on("GET", "/messages/counts", this::counts);
        s.on("GET", "/messages/likes", r -> messages(r, "like"));
        s.on("GET", "/messages/follows", r -> messages(r, "follow"));
        s.on("GET", "/messages/comments", r -> messages(r, "comment"));
        s.on("GET", "/messages/system", r -> messages(r, "system"));
    }

    // ---- uploads ----

    private String base() {
        return "http://127.0.0.1:" + s.port() + "/files/";
    }

    private Object putFile(Req r) {
        files.put(r.path.substring("/files/".length()), r.raw.length);
        return null;
    }

    private Map<String, Object> uploadPath(Req r, String kind, String ext) throws HttpError {
        User u = s.requireUser(r);
        String name = kind + "/" + u.uid + "/" + s.nextId("F") + "." + (StubServer.empty(ext) ? "bin" : ext.replace(".", ""));
        if ("image".equals(kind)) u.lastImage = name;
        return map("url", base() + name, "contentType", "image".equals(kind) ? "image/" + ext : "video/" + ext);
    }

    private Object idcardPath(Req r) throws HttpError {
        User u = s.requireUser(r);
        String side = r.q("side");
        if (!"front".equals(side) && !"back".equals(side)) throw HttpError.bad("side 只能是 front 或 back");
        String name = "idcard/" + u.uid + "/" + side + "-" + s.nextId("F") + "-" + (r.q("filename") == null ? "idcard.jpg" : r.q("filename"));
        u.idcardFiles.put(side, name);
        return map("url", base() + name, "contentType", "image/jpeg");
    }

    private boolean uploaded(String name) {
        return name != null && files.containsKey(name);
    }

    // ---- videos ----

    private Video add(User u, String title, String tag, String file, long duration, int mediaType) {
        Video v = new Video();
        v.id = s.nextId("V");
        v.uid = u.uid;
        v.title = title == null ? "" : title;
        v.tag = tag == null ? "" : tag;
        v.file = file;
        v.duration = duration;
        v.mediaType = mediaType;
        videos.put(v.id, v);
        return v;
    }

    /** Publishes the file uploaded under filename (its upload URL's last part or full path). */
    private Object createVideo(Req r) throws HttpError {
        User u = s.requireUser(r);
        String file = uploadedFile(u, r.b("filename"));
        if (file == null) throw HttpError.bad("视频文件未上传");
        long duration = r.body.has("duration") ? r.body.get("duration").getAsLong() : 0;
        add(u, r.b("title"), "", file, duration, 0);
        return map();
    }

    private String uploadedFile(User u, String filename) {
        if (StubServer.empty(filename)) return null;
        for (String f : files.keySet()) {
            if (f.contains("/" + u.uid + "/") && (f.equals(filename) || f.endsWith("/" + filename) || filename.endsWith(f))) return f;
        }
        return null;
    }

    /** Publishes the caller's latest upload of the media type (none for text only) with the content as title. */
    private Object createVideoV2(Req r) throws HttpError {
        User u = s.requireUser(r);
        int mediaType = r.qi("mediaType", 0);
        String last = mediaType == 2 ? "" : null; // 2 is a text-only post
        for (String f : files.keySet()) {
            if (mediaType != 2 && f.startsWith((mediaType == 1 ? "image/" : "video/") + u.uid + "/")) last = f;
        }
        if (last == null) throw HttpError.bad("文件未上传");
        if (StubServer.empty(r.q("content"))) throw HttpError.bad("请填写内容");
        return item(add(u, r.q("content"), r.q("tag"), last, 0, mediaType), u);
    }

    private boolean likedBy(String uid, Video v) {
        User u = s.usersByUid.get(uid);
        return u != null && u.likedVideos.contains(v.id);
    }

    private int likes(Video v) {
        int n = 0;
        for (User u : s.usersByUid.values()) if (u.likedVideos.contains(v.id)) n++;
        return n;
    }

    private Map<String, Object> item(Video v, User viewer) {
        User a = s.usersByUid.get(v.uid);
        String url = v.file.isEmpty() ? "" : base() + v.file;
        Map<String, Object> m = map("uid", v.uid, "rid", v.id, "key", v.id, "author", a == null ? "" : a.name,
                "avatar", a == null ? "" : a.avatar, "title", v.title, "tag", v.tag, "img", v.mediaType == 1 ? url : "",
                "sImg", v.mediaType == 1 ? url : "", "video", v.mediaType == 1 ? "" : url, "duration", String.valueOf(v.duration),
                "date", videoTime(v.created), "stars", String.valueOf(likes(v)), "comment", String.valueOf(v.comments.size()),
                "follow", viewer != null && viewer.following.contains(v.uid) ? 1 : 0,
                "like", viewer != null && viewer.likedVideos.contains(v.id) ? 1 : 0);
        m.put("images", v.mediaType == 1 ? List.of(map("image", url, "simage", url, "width", 0, "height", 0, "isLong", false)) : List.of());
        return m;
    }

    /** A video's date as the app's lists parse it: seconds, China time. */
    private static String videoTime(long ms) {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(java.util.TimeZone.getTimeZone("GMT+8"));
        return f.format(new java.util.Date(ms));
    }

    private Object items(Req r, java.util.function.Predicate<Video> keep) {
        User viewer = s.userOf(r);
        List<Map<String, Object>> list = new ArrayList<>();
        List<Video> all = new ArrayList<>(videos.values());
        for (int i = all.size() - 1; i >= 0; i--) if (keep.test(all.get(i))) list.add(item(all.get(i), viewer));
        return StubServer.page(list, r.qi("offset", 0), r.qi("limit", 20));
    }

    private Object myFollow(Req r) throws HttpError {
        User u = s.requireUser(r);
        return items(r, v -> u.following.contains(v.uid));
    }

    private Object hotVideos(Req r) {
        User viewer = s.userOf(r);
        List<Video> all = new ArrayList<>(videos.values());
        all.sort(Comparator.comparingInt(this::likes).reversed());
        List<Map<String, Object>> list = new ArrayList<>();
        for (Video v : StubServer.page(all, 0, 20)) list.add(item(v, viewer));
        // The quiz videos of the answer feed: their vid is the question AnswerApi.submitAnswer names.
        for (com.google.gson.JsonElement e : s.section("answers").has("videos") ? s.section("answers").getAsJsonArray("videos") : new com.google.gson.JsonArray()) {
            com.google.gson.JsonObject q = e.getAsJsonObject();
            list.add(map("vid", q.get("vid").getAsString(), "rid", q.get("vid").getAsString(), "key", q.get("vid").getAsString(),
                    "uid", "", "author", "", "avatar", "", "title", q.get("title").getAsString(), "img", "", "sImg", "", "video", "",
                    "stars", "0", "comment", "0", "question", q.get("question").getAsString(), "options", q.get("options"),
                    "guideIdx", 1));
        }
        return list;
    }

    /** Tags used by videos and the configured ones, with how many videos carry each. */
    private Object tags(Req r) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        s.list("ugcTags").forEach(e -> counts.put(e.getAsString(), 0));
        for (Video v : videos.values()) if (!v.tag.isEmpty()) counts.merge(v.tag, 1, Integer::sum);
        List<Map<String, Object>> list = new ArrayList<>();
        counts.forEach((t, n) -> {
            if (StubServer.matches(t, r.q("keyword"))) list.add(map("tag", t, "count", String.valueOf(n)));
        });
        return StubServer.page(list, r.qi("offset", 0), r.qi("limit", 20));
    }

    private int followers(User u) {
        int n = 0;
        for (User o : s.usersByUid.values()) if (o.following.contains(u.uid)) n++;
        return n;
    }

    private Object profile(Req r) throws HttpError {
        User viewer = s.userOf(r);
        User u = s.user(r.q("uid") == null && viewer != null ? viewer.uid : r.q("uid"));
        int count = 0;
        int stars = 0;
        for (Video v : videos.values()) {
            if (v.uid.equals(u.uid)) {
                count++;
                stars += likes(v);
            }
        }
        return map("state", viewer != null && viewer.following.contains(u.uid) ? 1 : 0, "avatar", u.avatar, "nickname", u.name,
                "desc", u.desc, "follower", String.valueOf(followers(u)), "follow", String.valueOf(u.following.size()),
                "video", String.valueOf(count), "stars", String.valueOf(stars));
    }

    private Object follow(Req r, boolean follow) throws HttpError {
        User u = s.requireUser(r);
        User target = s.user(r.q("uid"));
        if (target == u) throw HttpError.bad("不能关注自己");
        if (follow && u.following.add(target.uid)) message(target, "follow", u.uid, u.name + " 关注了你", null);
        if (!follow) u.following.remove(target.uid);
        return null;
    }

    private Object users(Req r, String keyword, int offset, int limit) {
        User viewer = s.userOf(r);
        List<User> all = new ArrayList<>();
        for (User u : s.usersByUid.values()) if (StubServer.matches(u.name, keyword) || u.uid.equals(keyword)) all.add(u);
        all.sort(Comparator.comparingInt(this::followers).reversed());
        List<Map<String, Object>> list = new ArrayList<>();
        for (User u : StubServer.page(all, offset, limit)) {
            list.add(map("uid", u.uid, "avatar", u.avatar, "author", u.name, "followers", String.valueOf(followers(u)),
                    "follow", viewer != null && viewer.following.contains(u.uid) ? 1 : 0));
        }
        return list;
    }

    private Object comment(Req r) throws HttpError {
        User u = s.requireUser(r);
        Video v = videos.get(r.q("targetId"));
        if (v == null) throw HttpError.notFound("作品不存在");
        if (StubServer.empty(r.q("content"))) throw HttpError.bad("请输入评论内容");
        User owner = s.usersByUid.get(v.uid);
        if (owner != null && owner != u) message(owner, "comment", u.uid, r.q("content"), v.id);
        Map<String, Object> c = map("id", s.nextId("C"), "content", r.q("content"), "uid", u.uid, "author", u.name, "avatar", u.avatar,
                "targetId", v.id, "parentId", r.q("parentId"), "date", StubServer.time(System.currentTimeMillis()));
        v.comments.add(c);
        return c;
    }

    // ---- profile ----

    /** idcard_checked: ID-card photos committed, or the real name signed (gongmao). */
    private Object userinfo(Req r) throws HttpError {
        User u = s.requireUser(r);
        return map("uid", u.uid, "mobile", u.mobile == null ? "" : u.mobile, "avatar", u.avatar, "author", u.name,
                "desc", u.desc, "idcard_checked", u.idcardChecked || u.idCard != null);
    }

    /** The avatar becomes the image last uploaded through img-upload-path; code 0 is success. */
    private Object editAvatar(Req r) throws HttpError {
        User u = s.requireUser(r);
        if (!uploaded(u.lastImage)) return map("code", 1, "avatar", u.avatar);
        u.avatar = base() + u.lastImage;
        return map("code", 0, "avatar", u.avatar);
    }

    /** type 0 sets the nickname, 1 the description. */
    private Object editAuthor(Req r) throws HttpError {
        User u = s.requireUser(r);
        String content = r.q("content") == null ? "" : r.q("content").trim();
        if (r.qi("type", 0) == 0) {
            if (content.isEmpty() || content.length() > 20) return map("code", 1, "author", u.name);
            u.name = content;
            return map("code", 0, "author", u.name);
        }
        u.desc = content;
        return map("code", 0, "author", u.desc);
    }

    private Object editIdcard(Req r) throws HttpError {
        User u = s.requireUser(r);
        String file = u.idcardFiles.get(r.q("side"));
        if (!uploaded(file)) return map("code", 1, "avatar", "");
        u.idcardSides.put(r.q("side"), file);
        return map("code", 0, "avatar", base() + file);
    }

    private Object commitIdcard(Req r) throws HttpError {
        User u = s.requireUser(r);
        boolean ok = u.idcardSides.containsKey("front") && u.idcardSides.containsKey("back");
        u.idcardChecked = ok;
        if (ok) message(u, "system", null, "身份证已提交", null);
        return map("code", ok ? 0 : 1, "avatar", u.avatar);
    }

    // ---- message centre ----

    void message(User to, String type, String fromUid, String content, String videoId) {
        User.Msg m = new User.Msg();
        m.type = type;
        m.fromUid = fromUid;
        m.content = content;
        m.videoId = videoId;
        m.time = System.currentTimeMillis();
        to.messages.add(m);
    }

    private Object counts(Req r) throws HttpError {
        User u = s.requireUser(r);
        int[] n = new int[4];
        List<String> types = List.of("like", "follow", "comment", "system");
        for (User.Msg m : u.messages) if (!m.read) n[types.indexOf(m.type)]++;
        return map("likecount", n[0], "followcount", n[1], "commentcount", n[2], "systemcount", n[3]);
    }

    /** The caller's messages of one type, newest first; listing marks them read. */
    private Object messages(Req r, String type) throws HttpError {
        User u = s.requireUser(r);
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = u.messages.size() - 1; i >= 0; i--) {
            User.Msg m = u.messages.get(i);
            if (!m.type.equals(type)) continue;
            User from = m.fromUid == null ? null : s.usersByUid.get(m.fromUid);
            Video v = m.videoId == null ? null : videos.get(m.videoId);
            // The app's message types are 1 like, 2 follow, 3 comment, 4 system.
            Map<String, Object> row = map("type", List.of("like", "follow", "comment", "system").indexOf(type) + 1, "state", m.read ? 1 : 0,
                    "date", StubServer.time(m.time), "uid", m.fromUid, "avatar", from == null ? "" : from.avatar,
                    "author", from == null ? "" : from.name, "content", m.content, "touid", u.uid, "toauthor", u.name,
                    "toavatar", u.avatar, "follow", from != null && u.following.contains(from.uid) ? 1 : 0, "img", "", "sImg", "");
            if (v != null) row.putAll(map("rid", v.id, "key", v.id, "title", v.title, "comment", m.content, "video", base() + v.file));
            list.add(row);
            m.read = true;
        }
        return StubServer.page(list, r.qi("offset", 0), r.qi("limit", 20));
    }
}
