// Part of the replacement backend stand-in (stubs/server): version check, home-tab gifts, member card, usage logs, know news, languages, sharing.
package linkserver;

import linkserver.Model.*;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

final class HomeApi {
    static final BigDecimal REGISTER_GIFT = new BigDecimal("10"), REFERRAL_GIFT = new BigDecimal("5"), SHARE_GIFT = BigDecimal.ONE;
    static final int SHARES_PER_DAY = 3;

    static void register(LinkServer s) {
        s.route("/c/version/checkVersion1", HomeApi::checkVersion);
        s.route("/s/user/shareLinkRegister", HomeApi::registerGift);
        s.route("/s/user/myShareLink", HomeApi::referralGift);
        s.route("/s/user/checkWhiteGold", HomeApi::whiteGoldCard);
        s.route("/s/user/perfectUserInfo", HomeApi::perfectUserInfo);
        s.route("/s/usermember/getUserMember", HomeApi::member);
        s.route("/s/log/recordLog", HomeApi::recordLog);
        s.route("/s/knownews/getKnowNewsList", HomeApi::knowNews);
        s.route("/c/language/get", HomeApi::languages);
        s.route("/s/generalizewelfare/index", HomeApi::shareUrl);
        s.route("/s/share/notifyShare", HomeApi::notifyShare);
    }

    /** Compares dotted version numbers ("1.10" > "1.9"). */
    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? digits(x[i]) : 0, q = i < y.length ? digits(y[i]) : 0;
            if (p != q) return Long.compare(p, q);
        }
        return 0;
    }

    private static long digits(String s) {
        String d = s.replaceAll("\\D.*$", "");
        return d.isEmpty() ? 0 : Long.parseLong(d);
    }

    static Object checkVersion(Req r) {
        Version v = r.st.version;
        if (compareVersions(v.versionNumber, r.s("version")) <= 0) return Json.fail("当前已是最新版本");
        return Json.ok("发现新版本").with("version", Json.of().with("versionNumber", v.versionNumber).with("createTime", v.createTime)
                .with("remark", v.remark).with("url", v.url).with("size", v.size).with("updateFlag", v.updateFlag));
    }

    /** Once, for a user who registered with an invitation code. */
    static Object registerGift(Req r) {
        User u = r.user;
        if (u.referrerId == null || u.registerGiftTaken) return Json.fail("暂无可领取的抵用金");
        u.registerGiftTaken = true;
        u.voucher = u.voucher.add(REGISTER_GIFT);
        return Json.ok("领取成功").with("money", REGISTER_GIFT.toPlainString());
    }

    /** For the inviter, per invited user not yet rewarded. */
    static Object referralGift(Req r) {
        int n = 0;
        for (User o : r.st.users.values())
            if (o.referrerId != null && o.referrerId == r.user.id && !o.pending && !o.referralRewarded) { o.referralRewarded = true; n++; }
        if (n == 0) return Json.fail("暂无可领取的抵用金");
        BigDecimal money = REFERRAL_GIFT.multiply(BigDecimal.valueOf(n));
        r.user.voucher = r.user.voucher.add(money);
        return Json.ok("领取成功").with("money", money.toPlainString());
    }

    /** The platinum card is shown once to a holder of a paid white-gold membership (5 or 6). */
    static Object whiteGoldCard(Req r) {
        User u = r.user;
        if ((u.memberType != 5 && u.memberType != 6) || u.whiteGoldShown) return Json.fail("暂无白金卡");
        u.whiteGoldShown = true;
        return Json.ok("恭喜您成为白金会员");
    }

    static Object perfectUserInfo(Req r) {
        AccountApi.noteRegistration(r, r.user);
        if (r.has("version")) r.user.appVersion = r.s("version");
        return Json.ok("保存成功");
    }

    static Json memberView(User u) {
        return Json.of().with("id", u.id).with("memberType", u.memberType).with("openId", u.openId == null ? "0" : u.openId)
                .with("headUrl", u.headUrl).with("nickName", u.nickName).with("headImgUrl", u.headImgUrl).with("wxNickName", u.wxNickName)
                .with("voucherStr", Json.money(u.voucher)).with("saveAmount", Json.money(u.saveAmount)).with("balance", Json.money(u.balance))
                .with("gold", u.gold).with("account", u.account).with("mobile", u.mobile).with("sex", u.sex)
                .with("signature", u.signature).with("password", u.password == null ? "" : "******");
    }

    static Object member(Req r) { return Json.ok("获取成功").with("user", memberView(r.user)); }

    static Object recordLog(Req r) {
        LogEntry e = new LogEntry();
        try {
            e.startTime = r.has("startTime") ? Long.parseLong(r.s("startTime")) : 0;
            e.endTime = r.has("endTime") ? Long.parseLong(r.s("endTime")) : System.currentTimeMillis();
        } catch (NumberFormatException ex) { throw Req.refuse("参数错误"); }
        e.userId = r.user.id;
        e.at = System.currentTimeMillis();
        r.st.logs.add(e);
        return Json.ok("记录成功");
    }

    static Object knowNews(Req r) {
        List<Json> rows = new ArrayList<>();
        for (KnowNews k : Json.page(r.st.seed.knowNews, r.pageNo(), 10)) {
            Json row = Json.of().with("id", k.id).with("title", k.title).with("createTime", k.createTime).with("titleNumber", k.titleNumber);
            for (int i = 0; i < k.images.size(); i++) row.with("titleUrl" + i, k.images.get(i));
            rows.add(row);
        }
        return Json.ok("获取成功").with("knowNewses", rows);
    }

    static Object languages(Req r) { return Json.ok("获取成功").with("languages", r.st.seed.languages); }

    /** The share link carries the inviter's code (the main account number). */
    static Object shareUrl(Req r) {
        return Json.ok(r.abs("/v/share/register?referralCode=" + r.st.mainOf(r.user).account));
    }

    static Object notifyShare(Req r) {
        String key = "share:" + r.user.id + ":" + LocalDate.now();
        int n = r.st.counters.getOrDefault(key, 0);
        if (n >= SHARES_PER_DAY) return Json.fail("当日有已超过3次,不赠送代金券");
        r.st.counters.put(key, n + 1);
        r.user.voucher = r.user.voucher.add(SHARE_GIFT);
        return Json.ok("分享成功，赠送¥" + SHARE_GIFT + "元抵用金");
    }
}
