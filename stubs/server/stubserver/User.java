// Part of the backend server stand-in (stubs/server/stubserver, see StubServer).
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** One account and everything the stand-in remembers about it. gold is the coin balance. */
final class User {
    String uid;
    String token;
    String deviceId;
    String wxOpenId;
    String wxAppId;
    String name;
    String desc = "";
    String avatar = "";
    long gold;
    boolean isNew = true;
    String pushToken;
    String gycuid;
    String aliDeviceToken;
    String lastIp;
    String mobile;
    String jdMobile;
    String realName;
    String idCard;
    String sex;
    final long created = System.currentTimeMillis();

    /** Gold ledger, newest last. */
    final List<Log> logs = new ArrayList<>();
    /** Once-a-day rewards already given, as "key@yyyy-MM-dd". */
    final Set<String> claims = new HashSet<>();
    /** Days signed in, as yyyy-MM-dd. */
    final List<String> signDays = new ArrayList<>();
    /** The sign-in plan (a signTypes type) the sign info was last asked for. */
    String signPlan;
    final Set<String> calendar = new HashSet<>();

    // reading timer
    int readPos;
    int readCycles;
    String readDay = "";
    int adBonusPending;
    int eggCount;
    String eggDay = "";
    /** The last reward given, which ship-double-reward may double once. */
    long lastReward;

    // dramas: key "src:id"
    final Set<String> likedDramas = new HashSet<>();
    final List<Map<String, Object>> dramaComments = new ArrayList<>();
    final Map<String, Set<Integer>> unlocked = new HashMap<>();
    /** Watched dramas, most recent last, with the furthest episode seen. */
    final LinkedHashMap<String, Integer> history = new LinkedHashMap<>();
    int completedEpisodes;

    // chats
    final Set<String> friends = new HashSet<>();
    final Set<String> hiddenChats = new HashSet<>();

    // walking: steps and claimed tiers per day
    final Map<String, Integer> steps = new HashMap<>();
    final Set<String> walkClaims = new HashSet<>();

    // invites
    String inviterUid;
    long inviteClaimed;
    long inviteWithdrawn;

    // answers
    int answerStreak;
    long answerGold;
    final Set<String> answered = new HashSet<>();

    // search task
    final Set<String> searchPages = new HashSet<>();

    // ugc
    final Set<String> following = new HashSet<>();
    final List<Msg> messages = new ArrayList<>();
    final Set<String> likedVideos = new HashSet<>();
    String lastImage;
    final Map<String, String> idcardFiles = new HashMap<>();
    final Map<String, String> idcardSides = new HashMap<>();
    boolean idcardChecked;

    boolean vip;

    /** One gold change. */
    static final class Log {
        String type;
        String title;
        long amount;
        long time;
    }

    /** One message-centre entry: type is like, follow, comment or system. */
    static final class Msg {
        String type;
        String fromUid;
        String content;
        String videoId;
        long time;
        boolean read;
    }
}
