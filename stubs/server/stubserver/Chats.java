// Part of the backend server stand-in (stubs/server/stubserver, see StubServer).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.map;
import static stubserver.StubServer.result;

/**
 * Chat rooms (types, create, info, update, delete, join, find, members, silence), friends,
 * the chat list and red packets. Member status: 1 joined, 2 waiting for the owner's approval
 * (replies give the app's codes: 0 joined, 2 waiting, 1 not in the room);
 * a room whose type has "approve" needs approval. Joining makes owner and member friends.
 */
final class Chats {
    private final StubServer s;
    private final Map<String, Room> rooms = new LinkedHashMap<>();
    private final Map<String, Packet> packets = new LinkedHashMap<>();

    static final class Room {
        String id;
        String type;
        String owner;
        String name;
        String desc;
        String avatar;
        String tag = "";
        final long created = System.currentTimeMillis();
        /** uid to status (1 joined, 2 pending), in joining order. */
        final Map<String, Integer> members = new LinkedHashMap<>();
        final Map<String, Long> joinedAt = new LinkedHashMap<>();
        final List<String> silent = new ArrayList<>();
        long income;
    }

    static final class Packet {
        String id;
        String from;
        String roomType;
        String roomId;
        String message;
        final List<Long> shares = new ArrayList<>();
        /** uid to the share taken. */
        final Map<String, Long> taken = new LinkedHashMap<>();
        final Map<String, Long> takenAt = new LinkedHashMap<>();
        final long created = System.currentTimeMillis();
    }

    Chats(StubServer s) {
        this.s = s;
        s.on("GET", "/chats/get-room-types", r -> map("error", 0, "types", s.list("roomTypes")));
        s.on("GET", "/chats/get-create-room-info", this::createInfo);
        s.on("POST", "/chats/create-room", this::createRoom);
        s.on("GET", "/chats/get-room-info", this::roomInfo);
        s.on("POST", "/chats/update-room", this::updateRoom);
        s.on("POST", "/chats/delete-room", this::deleteRoom);
        s.on("POST", "/chats/keep-silent", this::keepSilent);
        s.on("POST", "/chats/join-room", this::joinRoom);
        s.on("GET", "/chats/find-rooms", r -> findRooms(r, null));
        s.on("GET", "/chats/list-my-rooms", r -> findRooms(r, "member"));
        s.on("GET", "/chats/get-my-room-jbq", r -> findRooms(r, "owner"));
        s.on("GET", "/chats/get-members", this::members);
        s.on("POST", "/chats/allow-members", this::allowMember);
        s.on("POST", "/chats/delete-members", this::deleteMember);
        s.on("GET", "/chats/get-friends", this::friends);
        s.on("GET", "/chats/get-friend-info", this::friendInfo);
        s.on("POST", "/chats/delete-friend", this::deleteFriend);
        s.on("GET", "/chats/get-chat-enters", this::chatEnters);
        s.on("POST", "/chats/del-chat", this::delChat);
        s.on("POST", "/chats/send-redpacket", this::sendPacket);
        s.on("GET", "/chats/get-redpacket", this::getPacket);
        s.on("POST", "/chats/open-redpacket", this::openPacket);
    }

    // ---- rooms ----

    private JsonObject roomType(String id) {
        for (JsonElement e : s.list("roomTypes")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private Room room(String type, String id) throws HttpError {
        Room room = rooms.get(id);
        if (room == null || (type != null && !type.isEmpty() && !type.equals(room.type))) {
            throw HttpError.notFound("群不存在");
        }
        return room;
    }

    private Room ownedRoom(User u, String type, String id) throws HttpError {
        Room room = room(type, id);
        if (!room.owner.equals(u.uid)) throw new HttpError(403, 3, "只有群主可以操作");
        return room;
    }

    private int maxMembers(Room room) {
        return s.num(roomType(room.type), "maxMembers", 500);
    }

    private Object createInfo(Req r) throws HttpError {
        User u = s.requireUser(r);
        return map("title", "创建群聊", "name", u.name + "的群", "button", "创建", "avatar", u.avatar,
                "readme", "每人最多创建 " + s.num(s.section("chat"), "maxOwnRooms", 3) + " 个群");
    }

    private Object createRoom(Req r) throws HttpError {
        User u = s.requireUser(r);
        String type = r.b("type");
        if (roomType(type) == null) return result(1, "请选择群类型");
        if (StubServer.empty(r.b("name"))) return result(2, "请填写群名称");
        long own = rooms.values().stream().filter(x -> x.owner.equals(u.uid)).count();
        if (own >= s.num(s.section("chat"), "maxOwnRooms", 3)) return result(3, "创建的群已达上限");
        Room room = new Room();
        room.id = s.nextId("R");
        room.type = type;
        room.owner = u.uid;
        room.name = r.b("name").trim();
        room.desc = r.b("desc") == null ? "" : r.b("desc");
        room.avatar = r.b("avatar") == null ? u.avatar : r.b("avatar");
        room.members.put(u.uid, 1);
        room.joinedAt.put(u.uid, room.created);
        rooms.put(room.id, room);
        Map<String, Object> res = result(0, "创建成功");
        res.put("roomType", room.type);
        res.put("roomId", room.id);
        return res;
    }

    /** The member status as the app reads it: 0 in the room, 2 waiting for approval, 1 not in it. */
    private static int shownStatus(Room room, User u) {
        int status = u == null ? 0 : room.members.getOrDefault(u.uid, 0);
        return status == 1 ? 0 : status == 2 ? 2 : 1;
    }

    private int joinedCount(Room room) {
        return (int) room.members.values().stream().filter(v -> v == 1).count();
    }

    private Object roomInfo(Req r) throws HttpError {
        User u = s.userOf(r);
        if ("user".equals(r.q("roomType"))) {
            // A private chat: its "room" is the other user.
            User f = s.user(r.q("roomId"));
            return map("owner", false, "status", 0, "avatar", f.avatar, "name", f.name, "members", 0);
        }
        Room room = room(r.q("roomType"), r.q("roomId"));
        long dayStart = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
        long newToday = room.joinedAt.values().stream().filter(t -> t >= dayStart).count();
        long openedToday = 0; // the shares of the room's red packets opened today
        for (Packet p : packets.values()) {
            if (!p.roomId.equals(room.id)) continue;
            for (Map.Entry<String, Long> t : p.takenAt.entrySet()) {
                if (t.getValue() >= dayStart) openedToday += p.taken.get(t.getKey());
            }
        }
        return map("owner", u != null && room.owner.equals(u.uid),
                "status", shownStatus(room, u),
                "shareText", "加入群「" + room.name + "」，群号 " + room.id, "avatar", room.avatar, "name", room.name,
                "tag", room.tag, "desc", room.desc, "todayIncome", s.yuan(openedToday), "totalIncome", s.yuan(room.income),
                "newMembers", String.valueOf(newToday), "members", joinedCount(room), "maxMembers", maxMembers(room));
    }

    private Object updateRoom(Req r) throws HttpError {
        Room room = ownedRoom(s.requireUser(r), r.b("roomType"), r.b("roomId"));
        if (r.b("name") != null) {
            if (StubServer.empty(r.b("name"))) return result(2, "群名称不能为空");
            room.name = r.b("name").trim();
        }
        if (r.b("desc") != null) room.desc = r.b("desc");
        if (r.b("avatar") != null) room.avatar = r.b("avatar");
        if (r.b("tag") != null) room.tag = r.b("tag");
        return result(0, "已保存");
    }

    private Object deleteRoom(Req r) throws HttpError {
        Room room = ownedRoom(s.requireUser(r), r.b("roomType"), r.b("roomId"));
        rooms.remove(room.id);
        return map("status", 0, "message", "群已解散");
    }

    private Object keepSilent(Req r) throws HttpError {
        User u = s.requireUser(r);
        Room room = room(r.q("roomType"), r.q("roomId"));
        if (!room.members.containsKey(u.uid)) throw new HttpError(403, 3, "不是群成员");
        room.silent.remove(u.uid);
        if ("true".equals(r.q("silent"))) room.silent.add(u.uid);
        return null;
    }

    private Object joinRoom(Req r) throws HttpError {
        User u = s.requireUser(r);
        Room room = room(r.b("roomType"), r.b("roomId"));
        if (room.members.containsKey(u.uid)) {
            return map("error", 0, "message", room.members.get(u.uid) == 1 ? "已在群中" : "等待群主审核", "hasJoin", true);
        }
        if (joinedCount(room) >= maxMembers(room)) return map("error", 1, "message", "群已满", "hasJoin", false);
        boolean approve = s.num(roomType(room.type), "approve", 0) == 1;
        room.members.put(u.uid, approve ? 2 : 1);
        room.joinedAt.put(u.uid, System.currentTimeMillis());
        u.hiddenChats.remove(room.id);
        if (!approve) befriend(u.uid, room.owner);
        return map("error", 0, "message", approve ? "已申请，等待群主审核" : "加入成功", "hasJoin", false);
    }

    private void befriend(String a, String b) {
        User ua = s.usersByUid.get(a);
        User ub = s.usersByUid.get(b);
        if (ua == null || ub == null || ua == ub) return;
        ua.friends.add(b);
        ub.friends.add(a);
    }

    /** All rooms matching the keyword (name or id), or only the caller's (member or owner). */
    private Object findRooms(Req r, String mine) throws HttpError {
        User u = mine == null ? s.userOf(r) : s.requireUser(r);
        List<Map<String, Object>> items = new ArrayList<>();
        for (Room room : rooms.values()) {
            if (!StubServer.matches(room.name, r.q("keyword")) && !room.id.equals(r.q("keyword"))) continue;
            if ("member".equals(mine) && !room.members.containsKey(u.uid)) continue;
            if ("owner".equals(mine) && !room.owner.equals(u.uid)) continue;
            JsonObject type = roomType(room.type);
            items.add(map("avatar", room.avatar, "name", room.name, "desc", room.desc, "tags", List.of(type.get("name").getAsString()),
                    "status", shownStatus(room, u), "roomType", room.type, "roomId", room.id,
                    "members", joinedCount(room) + "人", "score", s.yuan(room.income), "tag1", type.get("name").getAsString(), "tag2", room.tag));
        }
        return map("items", StubServer.page(items, r.qi("offset", 0), r.qi("limit", 20)));
    }

    private Object members(Req r) throws HttpError {
        User u = s.requireUser(r);
        Room room = room(r.q("roomType"), r.q("roomId"));
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map.Entry<String, Integer> m : room.members.entrySet()) {
            User mu = s.usersByUid.get(m.getKey());
            if (mu == null || !(StubServer.matches(mu.name, r.q("search")) || mu.uid.equals(r.q("search")))) continue;
            items.add(map("uid", mu.uid, "status", m.getValue() == 1 ? 0 : 2, "avatar", mu.avatar, "name", mu.name, "self", mu == u));
        }
        return map("owner", room.owner.equals(u.uid), "items", StubServer.page(items, r.qi("offset", 0), r.qi("limit", 50)));
    }

    private Object allowMember(Req r) throws HttpError {
        Room room = ownedRoom(s.requireUser(r), r.b("roomType"), r.b("roomId"));
        String member = r.b("member");
        if (!Integer.valueOf(2).equals(room.members.get(member))) return result(1, "没有该申请");
        room.members.put(member, 1);
        befriend(member, room.owner);
        return result(0, "已通过");
    }

    private Object deleteMember(Req r) throws HttpError {
        Room room = ownedRoom(s.requireUser(r), r.b("roomType"), r.b("roomId"));
        String member = r.b("member");
        if (room.owner.equals(member)) return result(2, "不能移除群主");
        if (room.members.remove(member) == null) return result(1, "不是群成员");
        room.joinedAt.remove(member);
        return result(0, "已移除");
    }

    // ---- friends and chat list ----

    private Object friends(Req r) throws HttpError {
        User u = s.requireUser(r);
        List<Map<String, Object>> items = new ArrayList<>();
        for (String uid : u.friends) {
            User f = s.usersByUid.get(uid);
            if (f != null && StubServer.matches(f.name, r.q("keyword"))) items.add(map("avatar", f.avatar, "name", f.name, "uid", f.uid));
        }
        return map("items", StubServer.page(items, r.qi("offset", 0), r.qi("limit", 50)));
    }

    private Object friendInfo(Req r) throws HttpError {
        User u = s.requireUser(r);
        User f = s.user(r.q("uid"));
        return map("name", f.name, "avatar", f.avatar, "isFriend", u.friends.contains(f.uid));
    }

    private Object deleteFriend(Req r) throws HttpError {
        User u = s.requireUser(r);
        User f = s.user(r.q("uid"));
        if (!u.friends.remove(f.uid)) return result(1, "不是好友");
        f.friends.remove(u.uid);
        return result(0, "已删除");
    }

    private Object chatEnters(Req r) throws HttpError {
        User u = s.requireUser(r);
        return map("name", u.name, "avatar", u.avatar, "uid", u.uid, "money", s.yuan(u.gold),
                "items", StubServer.page(roomRows(u), r.qi("offset", 0), r.qi("limit", 20)));
    }

    /** The rooms the user is in (not hidden by del-chat) as chat rows, with the room's latest red packet. */
    List<Map<String, Object>> roomRows(User u) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Room room : rooms.values()) {
            if (room.members.getOrDefault(u.uid, 0) != 1 || u.hiddenChats.contains(room.id)) continue;
            Packet last = null;
            for (Packet p : packets.values()) if (p.roomId.equals(room.id)) last = p;
            items.add(map("action", "chat", "param0", room.type, "param1", room.id, "title", room.name, "image", room.avatar,
                    "desc", last == null ? room.desc : "[红包] " + last.message, "count", joinedCount(room) + "人",
                    "time", StubServer.time(last == null ? room.created : last.created), "type", room.type,
                    "owner", room.owner.equals(u.uid), "style", 0, "progress", 0));
        }
        return items;
    }

    private Object delChat(Req r) throws HttpError {
        User u = s.requireUser(r);
        Room room = room(r.b("roomType"), r.b("roomId"));
        u.hiddenChats.add(room.id);
        return result(0, "已删除");
    }

    // ---- red packets ----

    /** Takes amount (yuan) from the sender's gold and splits it into count random shares. */
    private Object sendPacket(Req r) throws HttpError {
        User u = s.requireUser(r);
        Room room = room(r.b("roomType"), r.b("roomId"));
        if (room.members.getOrDefault(u.uid, 0) != 1) return map("state", 3, "message", "不是群成员");
        long gold = s.goldForYuan(Req.toDouble(r.b("amount"), 0));
        int count = Req.toInt(r.b("count"), 0);
        if (gold <= 0 || count <= 0 || gold < count) return map("state", 1, "message", "金额或个数不正确");
        if (!s.spendGold(u, gold, "redpacket", "发红包")) return map("state", 2, "message", "余额不足");
        Packet p = new Packet();
        p.id = s.nextId("P");
        p.from = u.uid;
        p.roomType = room.type;
        p.roomId = room.id;
        p.message = StubServer.empty(r.b("message")) ? "恭喜发财，大吉大利" : r.b("message");
        java.util.Random rnd = new java.util.Random();
        long left = gold;
        for (int i = count; i > 1; i--) {
            long share = 1 + (long) (rnd.nextDouble() * (2.0 * left / i - 1));
            share = Math.min(share, left - (i - 1));
            p.shares.add(share);
            left -= share;
        }
        p.shares.add(left);
        packets.put(p.id, p);
        room.income += gold;
        u.hiddenChats.remove(room.id);
        return map("state", 0, "message", "红包已发出");
    }

    String lastPacketId() {
        String id = null;
        for (String k : packets.keySet()) id = k;
        return id;
    }

    private Packet packet(String id) throws HttpError {
        Packet p = id == null ? null : packets.get(id);
        if (p == null) throw HttpError.notFound("红包不存在");
        return p;
    }

    /** state 0 can open, 1 already opened by the caller, 2 all shares taken. */
    private int state(Packet p, User u) {
        if (u != null && p.taken.containsKey(u.uid)) return 1;
        return p.taken.size() >= p.shares.size() ? 2 : 0;
    }

    private Object getPacket(Req r) throws HttpError {
        User u = s.userOf(r);
        Packet p = packet(r.q("id"));
        User from = s.usersByUid.get(p.from);
        List<Map<String, Object>> recodes = new ArrayList<>();
        for (Map.Entry<String, Long> t : p.taken.entrySet()) {
            User tu = s.usersByUid.get(t.getKey());
            recodes.add(map("uid", t.getKey(), "name", tu == null ? "" : tu.name, "avatar", tu == null ? "" : tu.avatar,
                    "time", StubServer.time(p.takenAt.get(t.getKey())), "reward", s.yuan(t.getValue())));
        }
        int state = state(p, u);
        Long mine = u == null ? null : p.taken.get(u.uid);
        // A packet that can be opened carries an action: the app shows the popup only then.
        String message = state == 1 ? "你已领取过该红包" : state == 2 ? "手慢了，红包已抢完" : p.message;
        return map("id", p.id, "state", state, "action", state == 0 ? "open" : "", "avatar", from == null ? "" : from.avatar,
                "title", (from == null ? "" : from.name) + "的红包", "desc", p.message, "message", message,
                "nologin", u == null, "requireAd", false, "style", 0,
                "more", "已领取 " + p.taken.size() + "/" + p.shares.size(), "reward", mine == null ? "" : s.yuan(mine),
                "unit", "元", "balance", u == null ? "" : s.yuan(u.gold), "recodes", recodes);
    }

    private Object openPacket(Req r) throws HttpError {
        User u = s.requireUser(r);
        Packet p = packet(r.q("id"));
        Room room = rooms.get(p.roomId);
        if (room == null || room.members.getOrDefault(u.uid, 0) != 1) {
            return map("state", 3, "message", "不是群成员，不能领取");
        }
        int state = state(p, u);
        if (state != 0) {
            return map("state", state, "message", state == 1 ? "你已领取过该红包" : "手慢了，红包已抢完");
        }
        long share = p.shares.get(p.taken.size());
        p.taken.put(u.uid, share);
        p.takenAt.put(u.uid, System.currentTimeMillis());
        s.addGold(u, share, "redpacket", "领取红包");
        // The app shows this reply as the opened packet and fetches it again by its id.
        return map("id", p.id, "state", 0, "message", "领取 " + s.yuan(share) + " 元", "style", 0, "title", "恭喜获得",
                "desc", s.yuan(share) + "元", "more", "余额 " + s.yuan(u.gold) + " 元",
                "reward", s.yuan(share), "unit", "元", "balance", s.yuan(u.gold));
    }
}
