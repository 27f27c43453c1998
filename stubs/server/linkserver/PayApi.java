// Part of the replacement backend stand-in (stubs/server): orders (all created unpaid), balance, zero-price orders, histories, rebates, shops.
package linkserver;

import com.jalmevio.tt.link.LinkAppUrl;
import linkserver.Model.*;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/**
 * Every pay route creates an unpaid order; only {@link LinkServer#markPaid} (the provider's notification) pays it,
 * except linkPay (taken from the balance) and payByZero (covered by gold or balance), which are paid at once.
 * A paid order applies its effect: a top-up adds to the balance, a membership sets memberType, a purchase records
 * a pay history (and the discount saved); purchases and memberships pay the inviter a rebate.
 */
final class PayApi {
    static final String ALIPAY_APP_ID = "2021000000000000", WX_PARTNER_ID = "1900000109";
    static final BigDecimal GOLD_PER_YUAN = new BigDecimal("100"), REBATE_RATE = new BigDecimal("0.10");
    static final DateTimeFormatter ORDER_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    static void register(LinkServer s) {
        s.route("/s/buypay/pay", r -> purchase(r, "alipay"));
        s.route("/s/buypay/weixinpay", r -> purchase(r, "weixin"));
        s.route("/s/buypay/linkPay", PayApi::linkPay);
        s.route("/s/payhistory/payByZero", PayApi::payByZero);
        s.route("/s/buytopup/topUp", r -> topUp(r, "alipay"));
        s.route("/s/buytopup/weixinTopUp", r -> topUp(r, "weixin"));
        s.route("/s/buymember/buyMemberByAlipay", r -> buyMember(r, "alipay"));
        s.route("/s/buymember/buyMemberByWeixin", r -> buyMember(r, "weixin"));
        s.route("/s/buyshop/getDiscount", PayApi::discount);
        s.route("/s/shop/getShopByUserId", PayApi::myShop);
        s.route("/s/payhistory/getPayHistoryListByUserId", PayApi::histories);
        s.route("/s/payhistory/getPayHistory", PayApi::history);
        s.route("/s/rebate/getRebateList", PayApi::rebates);
    }

    // ---- orders ----

    private static Order draft(Req r, String kind, String channel) {
        Order o = new Order();
        o.kind = kind;
        o.channel = channel;
        o.userId = r.user.id;
        o.createTime = System.currentTimeMillis();
        return o;
    }

    private static Order save(State st, Order o) {
        o.orderNo = "LK" + ORDER_TIME.format(LocalDateTime.now()) + String.format("%04d", st.nextId("order"));
        st.orders.put(o.orderNo, o);
        return o;
    }

    /** The answer for a provider order: AliPayBean.info (order string) or WeChatPayBean.info (prepay). */
    private static Json answer(Order o, String subject) {
        Json out = Json.ok("下单成功").with("order_no", o.orderNo).with("createTime", Json.time(o.createTime)).with("total_amount", Json.money(o.amount));
        if (o.channel.equals("alipay")) {
            String biz = "{\"out_trade_no\":\"" + o.orderNo + "\",\"total_amount\":\"" + Json.money(o.amount) + "\",\"subject\":\"" + subject
                    + "\",\"product_code\":\"QUICK_MSECURITY_PAY\"}";
            String unsigned = "app_id=" + ALIPAY_APP_ID + "&biz_content=" + enc(biz) + "&charset=utf-8&method=alipay.trade.app.pay"
                    + "&sign_type=RSA2&timestamp=" + enc(Json.time(o.createTime)) + "&version=1.0";
            // The sign here is the MD5 hex digest of the unsigned string, while Alipay, for
            // sign_type=RSA2, expects a Base64 SHA256withRSA signature made with the app's private
            // key.
            return out.with("info", unsigned + "&sign=" + LinkServer.md5(unsigned));
        }
        long ts = o.createTime / 1000;
        // The prepay id is made from random hex in this stub, while WeChat Pay issues the real one
        // in answer to a unified-order request.
        String nonce = State.hex(16), prepay = "wx" + State.hex(14);
        // WeChat Pay's MD5 app signature appends "&key=" and the merchant's API key to this sorted
        // string before hashing, while this stub hashes the string without any key.
        String sign = LinkServer.md5("appid=" + LinkAppUrl.WeChat_Appid + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + WX_PARTNER_ID
                + "&prepayid=" + prepay + "&timestamp=" + ts).toUpperCase();
        return out.with("info", Json.of().with("appid", LinkAppUrl.WeChat_Appid).with("partnerid", WX_PARTNER_ID).with("prepayid", prepay)
                .with("package", "Sign=WXPay").with("noncestr", nonce).with("timestamp", ts).with("sign", sign));
    }

    private static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }

    private static Plan plan(Req r, String key) {
        Plan p;
        try { p = r.st.plan(Long.parseLong(r.need(key, "会员类型不存在"))); } catch (NumberFormatException e) { p = null; }
        if (p == null) throw Req.refuse("会员类型不存在");
        return p;
    }

    /** The shop named by the scanned "content" or by "shopId"; null when neither is sent. */
    private static Shop shop(Req r) {
        if (r.has("content")) {
            for (Shop s : r.st.shops) if (r.s("content").equals(s.content)) return s;
            throw Req.refuse("商家不存在");
        }
        if (r.has("shopId")) {
            Shop s = r.st.shop(r.num("shopId", "商家不存在"));
            if (s == null) throw Req.refuse("商家不存在");
            return s;
        }
        return null;
    }

    private static BigDecimal goldYuan(User u) { return BigDecimal.valueOf(u.gold).divide(GOLD_PER_YUAN, 2, RoundingMode.DOWN); }

    /** deductionType 1 = gold coins (100 = ¥1), 2 = balance; the amount must be available now, it is taken when paid. */
    private static void deduction(Req r, Order o) {
        int type;
        BigDecimal money;
        try {
            type = r.has("deductionType") ? Integer.parseInt(r.s("deductionType")) : 0;
            money = r.has("deductionMoney") ? Json.cents(new BigDecimal(r.s("deductionMoney"))) : BigDecimal.ZERO;
        } catch (NumberFormatException e) { throw Req.refuse("抵扣金额错误"); }
        if (type == 0 || money.signum() == 0) return;
        if (money.signum() < 0 || (type != 1 && type != 2)) throw Req.refuse("抵扣金额错误");
        if (type == 1 && money.compareTo(goldYuan(r.user)) > 0) throw Req.refuse("金币不足");
        if (type == 2 && money.compareTo(r.user.balance) > 0) throw Req.refuse("余额不足");
        o.deductionType = type;
        o.deductionMoney = money;
    }

    /** A purchase (amount total_fee or value, at the shop of content/shopId) or a membership (memberId). */
    static Object purchase(Req r, String channel) {
        Order o;
        if (r.has("memberId")) {
            Plan p = plan(r, "memberId");
            o = draft(r, "member", channel);
            o.planId = p.id;
            o.memberType = p.memberType;
            deduction(r, o);
            o.amount = p.price.subtract(o.deductionMoney);
            if (o.amount.signum() <= 0) throw Req.refuse("订单金额为0，请使用零元支付");
            return answer(save(r.st, o), p.name);
        }
        o = draft(r, "purchase", channel);
        o.amount = r.amount(r.has("total_fee") ? "total_fee" : "value", "请输入正确的金额");
        Shop s = shop(r);
        deduction(r, o);
        if (s != null) {
            o.shopId = s.id;
            o.original = o.amount.add(o.deductionMoney).divide(BigDecimal.valueOf(s.discount), 2, RoundingMode.HALF_UP);
        }
        o.comId = r.s("comId");
        o.content = r.s("content");
        return answer(save(r.st, o), s == null ? "Link消费" : s.name);
    }

    /** Paid at once from the balance; refused when the balance is short. */
    static Object linkPay(Req r) {
        BigDecimal amount = r.amount(r.has("value") ? "value" : "total_fee", "请输入正确的金额");
        Shop s = shop(r);
        if (r.user.balance.compareTo(amount) < 0) throw Req.refuse("余额不足");
        Order o = draft(r, "purchase", "link");
        o.amount = amount;
        if (s != null) { o.shopId = s.id; o.original = amount.divide(BigDecimal.valueOf(s.discount), 2, RoundingMode.HALF_UP); }
        save(r.st, o);
        r.user.balance = r.user.balance.subtract(amount);
        markPaid(r.st, o.orderNo);
        return Json.ok("支付成功").with("total_fee", Json.money(amount)).with("timestamp", Json.time(o.paidTime)).with("order_no", o.orderNo)
                .with("balance", Json.money(r.user.balance));
    }

    /** An order whose price is fully covered by gold (deductionType 1) or balance (2), or costs nothing. */
    static Object payByZero(Req r) {
        Order o;
        BigDecimal price;
        if (r.has("memberId")) {
            Plan p = plan(r, "memberId");
            o = draft(r, "member", "zero");
            o.planId = p.id;
            o.memberType = p.memberType;
            price = p.price;
        } else {
            o = draft(r, "purchase", "zero");
            Shop s = shop(r);
            if (s != null) o.shopId = s.id;
            o.comId = r.s("comId");
            try { price = Json.cents(new BigDecimal(r.has("deductionMoney") ? r.s("deductionMoney") : "0")); } catch (NumberFormatException e) { throw Req.refuse("金额错误"); }
            if (price.signum() < 0) throw Req.refuse("金额错误");
        }
        String type = r.s("deductionType");
        if (price.signum() > 0) {
            if (type.equals("1")) { if (goldYuan(r.user).compareTo(price) < 0) throw Req.refuse("金币不足"); o.deductionType = 1; }
            else if (type.equals("2")) { if (r.user.balance.compareTo(price) < 0) throw Req.refuse("余额不足"); o.deductionType = 2; }
            else throw Req.refuse("订单金额不为零");
            o.deductionMoney = price;
        }
        o.amount = BigDecimal.ZERO;
        save(r.st, o);
        markPaid(r.st, o.orderNo);
        return Json.ok("支付成功").with("order_no", o.orderNo).with("createTime", Json.time(o.paidTime));
    }

    /** A top-up order of value (or total_fee). */
    static Object topUp(Req r, String channel) {
        Order o = draft(r, "topup", channel);
        o.amount = r.amount(r.has("value") ? "value" : "total_fee", "请输入正确的金额");
        return answer(save(r.st, o), "余额充值");
    }

    /** A membership order for the plan whose id is value (or memberId). */
    static Object buyMember(Req r, String channel) {
        Plan p = plan(r, r.has("value") ? "value" : "memberId");
        Order o = draft(r, "member", channel);
        o.planId = p.id;
        o.memberType = p.memberType;
        o.amount = p.price;
        return answer(save(r.st, o), p.name);
    }

    /** The payment provider's notification (through LinkServer.markPaid) and the at-once routes end here. */
    static void markPaid(State st, String orderNo) {
        Order o = st.orders.get(orderNo);
        if (o == null) throw new IllegalArgumentException("no order " + orderNo);
        if (o.paid) return;
        o.paid = true;
        o.paidTime = System.currentTimeMillis();
        User u = st.user(o.userId);
        if (o.deductionType == 1) {
            int coins = o.deductionMoney.multiply(GOLD_PER_YUAN).intValue();
            u.gold -= Math.min(coins, u.gold);
        } else if (o.deductionType == 2) {
            u.balance = u.balance.subtract(o.deductionMoney.min(u.balance));
        }
        if (o.kind.equals("topup")) { u.balance = u.balance.add(o.amount); return; }
        if (o.kind.equals("member")) u.memberType = o.memberType;
        BigDecimal total = o.amount.add(o.deductionMoney);
        if (o.original != null && o.original.compareTo(total) > 0) u.saveAmount = u.saveAmount.add(o.original.subtract(total));
        PayHistory h = new PayHistory();
        h.id = st.nextId("payhistory");
        h.userId = u.id;
        h.shopId = o.shopId;
        h.orderNo = o.orderNo;
        h.money = total;
        h.createTime = o.paidTime;
        h.typeName = o.kind.equals("member") ? "购买会员" : switch (o.channel) {
            case "alipay" -> "支付宝支付"; case "weixin" -> "微信支付"; case "link" -> "余额支付"; default -> "抵扣支付"; };
        st.histories.add(h);
        User main = st.mainOf(u);
        User inviter = main.referrerId == null ? null : st.user(main.referrerId);
        BigDecimal rebate = Json.cents(o.amount.multiply(REBATE_RATE));
        if (inviter != null && rebate.signum() > 0) {
            inviter.balance = inviter.balance.add(rebate);
            inviter.returnMoney = inviter.returnMoney.add(rebate);
            Rebate b = new Rebate();
            b.id = st.nextId("rebate");
            b.userId = inviter.id;
            b.fromUserId = u.id;
            b.money = rebate;
            b.createTime = o.paidTime;
            st.rebates.add(b);
        }
    }

    // ---- shops ----

    static Object discount(Req r) {
        String content = r.need("content", "商家不存在");
        for (Shop s : r.st.shops)
            if (content.equals(s.content))
                return Json.ok("获取成功").with("shop", Json.of().with("id", s.id).with("name", s.name).with("discount", s.discount).with("address", s.address));
        return Json.fail("商家不存在");
    }

    static Object myShop(Req r) {
        Shop s = r.st.shopOf(r.user);
        if (s == null) return Json.fail("您还不是商家，请联系我们！");
        return Json.ok("获取成功").with("shop", Json.of().with("id", s.id).with("name", s.name).with("discount", s.discount)
                .with("qrUrl", s.qrUrl).with("content", s.content).with("address", s.address));
    }

    // ---- histories and rebates ----

    /** The user's own payments and the payments made at the user's shop, newest first. */
    private static List<PayHistory> visible(Req r) {
        Shop mine = r.st.shopOf(r.user);
        List<PayHistory> out = new ArrayList<>();
        for (int i = r.st.histories.size() - 1; i >= 0; i--) {
            PayHistory h = r.st.histories.get(i);
            if (h.userId == r.user.id || (mine != null && h.shopId != null && h.shopId == mine.id)) out.add(h);
        }
        return out;
    }

    private static Json historyView(State st, PayHistory h) {
        User payer = st.user(h.userId);
        Shop s = h.shopId == null ? null : st.shop(h.shopId);
        return Json.of().with("id", h.id).with("userEntity", Json.of().with("nickName", payer.nickName).with("headUrl", payer.headUrl))
                .with("typeName", h.typeName).with("createTime", Json.time(h.createTime)).with("moneyStr", Json.money(h.money))
                .with("statusValue", h.statusValue).with("code", h.orderNo).with("shopName", s == null ? "" : s.name);
    }

    static Object histories(Req r) {
        List<PayHistory> all = visible(r);
        BigDecimal sum = BigDecimal.ZERO;
        for (PayHistory h : all) sum = sum.add(h.money);
        List<Json> rows = new ArrayList<>();
        for (PayHistory h : Json.page(all, r.pageNo(), 10)) rows.add(historyView(r.st, h));
        return Json.ok("获取成功").with("countMoney", Json.money(sum)).with("payHistories", rows);
    }

    static Object history(Req r) {
        long id = r.num("payId", "记录不存在");
        for (PayHistory h : visible(r)) if (h.id == id) return Json.ok("获取成功").with("payHistories", historyView(r.st, h));
        return Json.fail("记录不存在");
    }

    static Object rebates(Req r) {
        List<Json> rows = new ArrayList<>();
        for (int i = r.st.rebates.size() - 1; i >= 0; i--) {
            Rebate b = r.st.rebates.get(i);
            if (b.userId != r.user.id) continue;
            User from = r.st.user(b.fromUserId);
            rows.add(Json.of().with("userEntity", Json.of().with("headUrl", from.headUrl).with("nickName", from.nickName))
                    .with("createTime", Json.time(b.createTime)).with("moneyStr", Json.money(b.money)));
        }
        return Json.ok("获取成功").with("userEntity", Json.of().with("returnMoneyStr", Json.money(r.user.returnMoney))
                .with("nickName", r.user.nickName).with("headUrl", r.user.headUrl)).with("rebateEntities", rows);
    }
}
