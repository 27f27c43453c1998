// Part of the replacement backend stand-in (stubs/server): the records it keeps in memory and the seed's shapes.
package linkserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Plain records; public fields so tests can read them. */
public final class Model {
    private Model() {}

    public static final class User {
        public long id;
        public String account, mobile, password, nickName, headUrl, signature = "";
        public int sex = 1;
        /** WeChat identity; null when none is bound. */
        public String openId, headImgUrl = "", wxNickName = "";
        public int memberType;
        public BigDecimal balance = BigDecimal.ZERO, voucher = BigDecimal.ZERO, saveAmount = BigDecimal.ZERO, returnMoney = BigDecimal.ZERO;
        public int gold;
        /** chatToken ("<id>:<random>") is the chat service's token; apiToken signs the "S" calls. */
        public String chatToken, apiToken;
        public final Set<String> revokedTokens = new HashSet<>();
        /** Registration begun (phone checked) but no password set yet. */
        public boolean pending;
        /** Set for a sub-account: the main account's id. */
        public Long mainId;
        public Long referrerId;
        public boolean registerGiftTaken, referralRewarded, whiteGoldShown;
        public String registerAddress, registerSource, registerCoordinate, appVersion, alias;
        public final List<String> channels = new ArrayList<>();
        public final List<Hobby> hobbies = new ArrayList<>();
        public long createTime;
    }

    public static final class Hobby {
        public String labelName;
        public long rootNodeId;
        public Hobby(String labelName, long rootNodeId) { this.labelName = labelName; this.rootNodeId = rootNodeId; }
    }

    public static final class FriendRequest {
        public long fromId, toId, time;
        public String message;
        /** 0 waiting, 1 accepted, 2 refused. */
        public int status;
    }

    public static final class Group {
        public long id, ownerId, createTime;
        public String name, imageUrl = "/public/images/group.png";
        public final List<Long> members = new ArrayList<>();
        public final Map<Long, String> nickNames = new LinkedHashMap<>();
    }

    public static final class Order {
        public String orderNo, kind, channel, comId, content = "";
        public long userId, createTime, paidTime;
        public Long shopId, planId;
        public int memberType, deductionType;
        public BigDecimal amount, deductionMoney = BigDecimal.ZERO, original;
        public boolean paid;
    }

    public static final class PayHistory {
        public long id, userId, createTime;
        public Long shopId;
        public String orderNo, typeName, statusValue = "未提现";
        public BigDecimal money;
    }

    public static final class Rebate {
        public long id, userId, fromUserId, createTime;
        public BigDecimal money;
    }

    public static final class LogEntry {
        public long userId, startTime, endTime, at;
    }

    public static final class Community {
        public long id, userId, rootNodeId, createTime;
        public int readNumber;
        public String title, content, labelName, address = "";
        public Double longitude, latitude;
        public final List<String> images = new ArrayList<>();
    }

    public static final class UserNews {
        public long id, userId, createTime;
        public String type, title, content, auditStateValue = "审核中";
        public boolean rewarded;
        public final List<String> images = new ArrayList<>();
    }

    public static final class Sms {
        public String code;
        public long time;
    }

    // ---- seeded, read-only content (stubs/server/linkserver/seed.json) ----

    public static final class Version {
        public String versionNumber, createTime, remark, url;
        public int size, updateFlag;
    }

    public static final class Language { public String name, logogram; }

    /** Label tree: root (level 1) -> second level -> third level. */
    public static final class Label {
        public long id;
        public String name, imageUrl;
        public List<Label> children = new ArrayList<>();
        public transient long parentId, rootId;
        public transient int level;
    }

    public static final class News {
        public long id;
        public String labelName, title, source, content;
        public int imgNumber;
        public List<String> images = new ArrayList<>();
    }

    public static final class KnowNews {
        public long id;
        public String title, createTime, content;
        public int titleNumber;
        public List<String> images = new ArrayList<>();
    }

    public static final class Shop {
        public long id;
        public String name, content, qrUrl, address, ownerMobile;
        public double discount;
        public Long ownerId;
    }

    public static final class Plan {
        public long id;
        public String name;
        public int memberType;
        public BigDecimal price;
    }

    public static final class Seed {
        public Version version;
        public List<Language> languages = new ArrayList<>();
        public List<String> channels = new ArrayList<>();
        public List<Label> labels = new ArrayList<>();
        public List<String> hotLabels = new ArrayList<>();
        public List<KnowNews> knowNews = new ArrayList<>();
        public List<News> news = new ArrayList<>();
        public List<Shop> shops = new ArrayList<>();
        public List<Plan> plans = new ArrayList<>();
    }
}
