// Part of the replacement backend stand-in (stubs/server): the in-memory state, seeded from seed.json.
package linkserver;

import com.google.gson.Gson;
import linkserver.Model.*;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Everything the server keeps; a reset builds a fresh one from the seed. */
public final class State {
    static final SecureRandom RANDOM = new SecureRandom();
    static final long SMS_VALID_MS = 10 * 60 * 1000L;

    public final Seed seed;
    public final Version version;
    public final List<Shop> shops;
    public final List<Label> labels = new ArrayList<>();          // all levels, flattened
    public final Map<Long, User> users = new LinkedHashMap<>();
    public final Map<String, Sms> sms = new HashMap<>();
    public final Map<String, byte[]> uploads = new HashMap<>();
    public final List<FriendRequest> requests = new ArrayList<>();
    public final Map<Long, Set<Long>> friends = new HashMap<>();
    public final Map<Long, Group> groups = new LinkedHashMap<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    public final List<PayHistory> histories = new ArrayList<>();
    public final List<Rebate> rebates = new ArrayList<>();
    public final List<LogEntry> logs = new ArrayList<>();
    public final List<Community> communities = new ArrayList<>();
    public final List<UserNews> userNews = new ArrayList<>();
    /** Free-form per-area counters (e.g. share rewards per day); areas added later may use it too. */
    public final Map<String, Integer> counters = new HashMap<>();
    private final Map<String, Long> ids = new HashMap<>();

    State(String seedJson, Gson gson) {
        seed = gson.fromJson(seedJson, Seed.class);
        version = seed.version;
        shops = seed.shops;
        for (Label root : seed.labels) flatten(root, 0, root.id, 1);
    }

    private void flatten(Label l, long parentId, long rootId, int level) {
        l.parentId = parentId; l.rootId = rootId; l.level = level;
        labels.add(l);
        for (Label c : l.children) flatten(c, l.id, rootId, level + 1);
    }

    public long nextId(String kind) {
        long n = ids.getOrDefault(kind, 0L) + 1;
        ids.put(kind, n);
        return n;
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    // ---- users ----

    public User newUser(String mobile) {
        User u = new User();
        u.id = nextId("user");
        u.account = String.valueOf(880000 + u.id);
        u.mobile = mobile;
        u.nickName = mobile != null && mobile.length() >= 4 ? "用户" + mobile.substring(mobile.length() - 4) : "用户" + u.id;
        u.headUrl = "/public/images/head.png";
        u.chatToken = u.id + ":" + hex(12);
        u.createTime = System.currentTimeMillis();
        for (int i = 0; i < Math.min(3, seed.channels.size()); i++) u.channels.add(seed.channels.get(i));
        users.put(u.id, u);
        return u;
    }

    /** The main account (pending or not) registered with this mobile. */
    public User byMobile(String mobile) {
        for (User u : users.values()) if (u.mainId == null && mobile.equals(u.mobile)) return u;
        return null;
    }

    /** A finished account (main or sub) by its account number or mobile. */
    public User byAccount(String account) {
        for (User u : users.values())
            if (!u.pending && (account.equals(u.account) || account.equals(u.mobile))) return u;
        return null;
    }

    public User byOpenId(String openId) {
        for (User u : users.values()) if (openId.equals(u.openId)) return u;
        return null;
    }

    public User user(long id) { return users.get(id); }

    /** The main account of a user's family (itself for a main account). */
    public User mainOf(User u) { return u.mainId == null ? u : users.get(u.mainId); }

    public List<User> subsOf(User main) {
        List<User> out = new ArrayList<>();
        for (User u : users.values()) if (u.mainId != null && u.mainId == main.id) out.add(u);
        return out;
    }

    /** Issues a new API token; the previous one stops signing. */
    public void issueToken(User u) {
        if (u.apiToken != null) u.revokedTokens.add(u.apiToken);
        u.apiToken = hex(16);
    }

    public Set<Long> friendsOf(long id) { return friends.computeIfAbsent(id, k -> new LinkedHashSet<>()); }

    // ---- SMS gateway ----

    public String sendSms(String mobile) {
        Sms s = new Sms();
        s.code = String.format("%06d", RANDOM.nextInt(1_000_000));
        s.time = System.currentTimeMillis();
        sms.put(mobile, s);
        System.out.println("[sms] " + mobile + " " + s.code);
        return s.code;
    }

    /** True if code is the last one sent to mobile and still valid; a matching code is used up. */
    public boolean useSms(String mobile, String code) {
        Sms s = sms.get(mobile);
        if (s == null || code == null || !s.code.equals(code.trim()) || System.currentTimeMillis() - s.time > SMS_VALID_MS) return false;
        sms.remove(mobile);
        return true;
    }

    // ---- uploads ----

    /** Decodes a Base64 image and stores it; answers its host-relative path "/upload/<n>.jpg". */
    public String upload(String base64) {
        String b = base64.trim();
        int comma = b.indexOf(',');
        if (b.startsWith("data:") && comma > 0) b = b.substring(comma + 1);
        b = b.replace(' ', '+').replaceAll("\\s", "");
        byte[] bytes;
        try { bytes = Base64.getDecoder().decode(b); } catch (IllegalArgumentException e) {
            try { bytes = Base64.getUrlDecoder().decode(b); } catch (IllegalArgumentException e2) { throw Req.refuse("图片格式错误"); }
        }
        if (bytes.length == 0) throw Req.refuse("图片格式错误");
        String path = "/upload/" + nextId("upload") + ".jpg";
        uploads.put(path, bytes);
        return path;
    }

    // ---- read-only content ----

    public Label label(long id) {
        for (Label l : labels) if (l.id == id) return l;
        return null;
    }

    public Shop shop(long id) {
        for (Shop s : shops) if (s.id == id) return s;
        return null;
    }

    public Shop shopOf(User u) {
        for (Shop s : shops)
            if ((s.ownerId != null && s.ownerId == u.id) || (u.mainId == null && u.mobile != null && u.mobile.equals(s.ownerMobile))) return s;
        return null;
    }

    public Plan plan(long id) {
        for (Plan p : seed.plans) if (p.id == id) return p;
        return null;
    }
}
