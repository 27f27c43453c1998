/*
 * Robolectric tests of every payment path: scan to pay, payments started from the web pages'
 * JavaScript bridges, balance payments, top-ups, memberships, the WeChat callback, the success
 * screen, checkout with deductions, histories and rebates. Pages are reached through HomeWebTest's
 * helpers (home, level, js, web, open), and the bridge methods are called directly as the page's
 * script would call them. An Alipay payment answers unpaid unless alipayPaid queued a success.
 * WeChat replies are built by weChatAnswers. Orders paid by a provider stay unpaid on the server
 * until server.markPaid applies the notification, and only then does the balance, saving or
 * membership change; balance and zero-price payments settle at once.
 */
package com.jalmevio.tt.link;

import static com.jalmevio.tt.link.HomeWebTest.dialogWith;
import static com.jalmevio.tt.link.HomeWebTest.home;
import static com.jalmevio.tt.link.HomeWebTest.js;
import static com.jalmevio.tt.link.HomeWebTest.level;
import static com.jalmevio.tt.link.HomeWebTest.open;
import static com.jalmevio.tt.link.HomeWebTest.signed;
import static com.jalmevio.tt.link.HomeWebTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.zxing.client.android.Intents;
import com.jalmevio.tt.link.Activity.MinePayHistoryActivity;
import com.jalmevio.tt.link.Activity.MinePayHistoryDetailActivity;
import com.jalmevio.tt.link.Activity.MinePersonAccountActivity;
import com.jalmevio.tt.link.Activity.MineShareFriendActivity;
import com.jalmevio.tt.link.Activity.PayActivity;
import com.jalmevio.tt.link.Activity.PayMemberActivity;
import com.jalmevio.tt.link.Activity.PaySuccessActivity;
import com.jalmevio.tt.link.Activity.ScanActivity;
import com.jalmevio.tt.link.Activity.ShareMemberWebActivity;
import com.jalmevio.tt.link.Activity.ShareMemberWebThirdActivity;
import com.jalmevio.tt.link.Activity.ShareMemberWebTwoActivity;
import com.jalmevio.tt.link.fragment.ShareMemberFragment;
import com.jalmevio.tt.link.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import linkserver.Model.Order;
import linkserver.Model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Scan and pay, web payments, balance, top-up, membership, WeChat callback, success screen, checkout, histories, rebates. */
public class PayTest extends LinkTestCase {

    /** The billing stand-in answers the next payment as paid (the app's own answer; the order stays unpaid on the server). */
    private static void alipayPaid(String amount) {
        // Keyed as the pay result map the app reads; this status value is the one the app treats
        // as paid, as the tests that follow show.
        Map<String, String> r = new HashMap<>();
        r.put("resultStatus", "9000");
        // The amount is spliced into the JSON text unescaped, so callers pass a plain decimal
        // string such as "90.00"; the timestamp is the one the success screen later shows.
        r.put("result", "{\"alipay_trade_app_pay_response\":{\"trade_no\":\"2024050122001\",\"total_amount\":\"" + amount
                + "\",\"timestamp\":\"2024-05-01 10:00:00\"}}");
        // Queued for one payment only: the next Alipay call without a new alipayPaid gets the
        // unpaid answer and the "支付失败" toast.
        PayTask.setNextResult(r);
    }

    private static Intent started(Activity a, Class<?> type) {
        // A one-slot array, because the lambda can only write to an effectively final holder.
        Intent[] got = new Intent[1];
        // Polls and consumes the first started intent, whatever its class; the assert below then
        // fails if it is not the expected screen.
        waitFor(type.getSimpleName(), () -> (got[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(type.getName(), got[0].getComponent().getClassName());
        return got[0];
    }

    private Order last(User u, int count) {
        // Waits for exactly count orders, so a stray extra order makes this time out instead of
        // returning the wrong one.
        waitFor("order " + count, () -> server.ordersOf(u.id).size() == count);
        List<Order> all = server.ordersOf(u.id);
        // The newest order is taken to be the last in the server's list.
        return all.get(all.size() - 1);
    }

    private static void installWeChat() {
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        // Registers the package so the app's installed check passes; without it the WeChat buttons
        // toast "请下载微信客户端".
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
    }

    /** The WeChat app's reply to a payment, as it delivers it to wxapi.WXPayEntryActivity. */
    private static WXPayEntryActivity weChatAnswers(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle b = new Bundle();
        // The response is written into the bundle in the form the WeChat SDK reads back in
        // WXPayEntryActivity.
        resp.toBundle(b);
        String content = "weixin://pay", pkg = "com.tencent.mm";
        int sdk = 0x27000D00;
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdk).putExtra("_mmessage_appPackage", pkg)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, pkg));
        // setup() runs onCreate, where the entry activity handles the reply intent and may start
        // the success screen.
        return Robolectric.buildActivity(WXPayEntryActivity.class, i).setup().get();
    }

    @Test
    public void scanMerchantCodeAndPayWithAlipay() {
        User u = signedIn("13900000201");
        MainActivity main = home().get();
        // The home fragment's bridge object; camera("") starts the scanner just as the page's
        // button would.
        ShareMemberFragment.AndroidtoJs homeJs = js(ShareMemberFragment.instance.getView().findViewById(R.id.webView_share_member));
        homeJs.camera("");
        Intent scan = started(main, ScanActivity.class);
        // A scanned link that is no merchant code is rejected with a toast and opens nothing.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "http://example.com/x"));
        assertEquals("无法识别的结果", toast());
        homeJs.camera("");
        // This code is accepted and opens the pay screen for shop 1, as the order's shopId below
        // confirms.
        shadowOf(main).receiveResult(started(main, ScanActivity.class), Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "SURDOT0001"));
        PayActivity pay = open(PayActivity.class, started(main, PayActivity.class));
        // Lets the shop's data load before the amount is typed, so the discount is known.
        settle();
        type(pay, R.id.intput_money_pay, "100");
        // 100 typed becomes 90.00 to pay; the 10.00 difference is what markPaid later adds to
        // saveAmount.
        assertEquals("90.00", text(pay, R.id.actual_amount_pay));

        click(pay.findViewById(R.id.wechat_pay));
        assertEquals("请下载微信客户端", toast());
        click(pay.findViewById(R.id.alipay_pay));
        // No queued result, so the Alipay answer is unpaid, yet the order has already been
        // created.
        waitFor("unpaid answer", () -> "支付失败".equals(toast()));
        Order first = last(u, 1);
        assertEquals(new BigDecimal("90.00"), first.amount);
        assertEquals(Long.valueOf(1), first.shopId);
        assertFalse(first.paid);

        alipayPaid("90.00");
        click(pay.findViewById(R.id.alipay_pay));
        Intent ok = started(pay, PaySuccessActivity.class);
        assertEquals("90.00", ok.getStringExtra("total_amount"));
        assertEquals("支付", ok.getStringExtra("difference"));
        Order second = last(u, 2);
        // The app's success answer opens the success screen but leaves the server order unpaid
        // until markPaid.
        assertFalse(second.paid);
        server.markPaid(second.orderNo);
        assertEquals(new BigDecimal("10.00"), u.saveAmount);
        // The notification records a pay history typed as Alipay.
        assertEquals("支付宝支付", server.payHistories().get(0).typeName);
    }

    @Test
    public void payAnOrderFromAFirstLevelPageWithNoSecondLevel() {
        User u = signedIn("13900000202");
        home();
        ShareMemberWebTwoActivity.instance = null;   // a fresh start: level 2 never opened
        ShareMemberWebActivity one = level(ShareMemberWebActivity.class, "/s/buypayhistory/getPayHistoryList?1=1&searchFlag=0");
        ShareMemberWebActivity.AndroidtoJs page = js(web(one, R.id.webView_sharemb_activity));
        // Channel "2" is WeChat and "1" is Alipay; with no WeChat app the first refuses before any
        // order is made.
        page.pay("2", "50");
        assertEquals("请下载微信客户端", toast());
        page.pay("1", "50");
        waitFor("unpaid answer", () -> "支付失败".equals(toast()));
        assertFalse(last(u, 1).paid);

        alipayPaid("50.00");
        page.pay("1", "50");
        Intent ok = started(one, PaySuccessActivity.class);
        assertEquals("支付宝", ok.getStringExtra("type"));
        assertEquals("50.00", ok.getStringExtra("total_amount"));
        assertEquals("支付", ok.getStringExtra("difference"));
        Order paid = last(u, 2);
        // A page payment creates a "purchase" order.
        assertEquals("purchase", paid.kind);
        assertFalse(paid.paid);
        server.markPaid(paid.orderNo);
        assertTrue(server.order(paid.orderNo).paid);
    }

    @Test
    public void payFromBalanceAndRefusedWhenShort() {
        User u = signedIn("13900000203");
        u.balance = new BigDecimal("100.00");
        home();
        ShareMemberWebTwoActivity two = level(ShareMemberWebTwoActivity.class, "/s/buyshop/getShop?shopId=2");
        ShareMemberWebTwoActivity.AndroidtoJs page = js(web(two, R.id.webView_sharemb_activity_two));
        page.linkPay("500");
        // 500 exceeds the 100.00 balance: no screen starts and the balance is unchanged.
        settle();
        assertNull(shadowOf(two).getNextStartedActivity());
        assertEquals(new BigDecimal("100.00"), u.balance);

        page.linkPay("30");
        // A balance payment settles at once: 100.00 − 30.00 leaves 70.00, and the order is paid
        // with no markPaid.
        Intent ok = started(two, PaySuccessActivity.class);
        assertEquals("30.00", ok.getStringExtra("total_amount"));
        assertEquals(new BigDecimal("70.00"), u.balance);
        assertTrue(last(u, 1).paid);
        PaySuccessActivity success = open(PaySuccessActivity.class, ok);
        assertEquals("储蓄账户", text(success, R.id.pay_type_success));
        assertEquals("￥30.00", text(success, R.id.pay_amount_success));
    }

    @Test
    public void topUpStaysUnpaidUntilTheProviderNotifies() {
        User u = signedIn("13900000204");
        home();
        ShareMemberWebActivity one = level(ShareMemberWebActivity.class, "/s/user/wallet?1=1");
        ShareMemberWebTwoActivity two = level(ShareMemberWebTwoActivity.class, "/s/user/topUp?1=1");
        ShareMemberWebTwoActivity.AndroidtoJs page = js(web(two, R.id.webView_sharemb_activity_two));
        page.topUp("1", "100");
        waitFor("unpaid answer", () -> "支付失败".equals(toast()));
        assertEquals("topup", last(u, 1).kind);

        alipayPaid("100.00");
        page.topUp("1", "100");
        // The success screen is started from the level-one activity, not the level-two page that
        // asked, and it reads "充值".
        assertEquals("充值", started(one, PaySuccessActivity.class).getStringExtra("difference"));
        Order order = last(u, 2);
        // The balance still reads zero after the app's success answer; only the notification
        // credits the 100.00.
        assertEquals(BigDecimal.ZERO, u.balance);
        server.markPaid(order.orderNo);
        assertEquals(new BigDecimal("100.00"), u.balance);

        page.topUp("2", "20");   // WeChat: no installed check, and with no WeChat app nothing is sent
        // A WeChat top-up still creates an order, with channel "weixin".
        assertEquals("weixin", last(u, 3).channel);
        settle();
        assertNull(shadowOf(one).getNextStartedActivity());
        assertEquals(new BigDecimal("100.00"), u.balance);
    }

    @Test
    public void membershipChangesOnlyWithAPaidOrder() {
        User u = signedIn("13900000205");
        home();
        ShareMemberWebActivity one = level(ShareMemberWebActivity.class, "/s/usermember/getMyMember?1=1");
        ShareMemberWebThirdActivity three = level(ShareMemberWebThirdActivity.class, "/s/usermember/plans?1=1");
        ShareMemberWebThirdActivity.AndroidtoJs page = js(web(three, R.id.webView_sharemb_activity_third));
        // Arguments are channel, member id as a string and the same id as an int.
        page.payMember("1", "4", 4);
        waitFor("unpaid answer", () -> "支付失败".equals(toast()));
        assertEquals(0, u.memberType);

        alipayPaid("298.00");
        page.payMember("1", "4", 4);
        started(one, PaySuccessActivity.class);
        // The app marks member type 4 locally at once, while the server keeps 0 until the order is
        // paid.
        assertEquals(4, ShareMemberFragment.instance.membertype);
        assertEquals(0, u.memberType);
        server.markPaid(last(u, 2).orderNo);
        assertEquals(4, u.memberType);

        ShareMemberWebActivity.AndroidtoJs first = js(web(one, R.id.webView_sharemb_activity));
        first.payMember("2", "5", 5);   // level 1 takes the same int form
        // The order records type 5, but the server's member type stays 4 because that order is
        // unpaid.
        assertEquals(5, last(u, 3).memberType);
        assertEquals(4, u.memberType);
    }

    @Test
    public void weChatPayCallback() {
        User u = signedIn("13900000206");
        home();
        installWeChat();
        ShareMemberWebActivity one = level(ShareMemberWebActivity.class, "/s/buyshop/getShop?shopId=3");
        ShareMemberWebActivity.AndroidtoJs page = js(web(one, R.id.webView_sharemb_activity));
        page.pay("2", "25");
        Order order = last(u, 1);
        // The order number is kept in the fragment's static field so the later WeChat callback can
        // name it.
        waitFor("order kept for the callback", () -> order.orderNo.equals(ShareMemberFragment.instance.out_trade_no));
        assertNull(shadowOf(one).getNextStartedActivity());   // no WeChat app to receive the request

        WXPayEntryActivity wx = weChatAnswers(0);
        // errCode 0 is a success: the callback opens the success screen with the kept order number
        // and amount, then finishes.
        Intent ok = started(wx, PaySuccessActivity.class);
        assertEquals(order.orderNo, ok.getStringExtra("trade_no"));
        assertEquals("25.00", ok.getStringExtra("total_amount"));
        assertEquals("微信", ok.getStringExtra("type"));
        assertEquals("支付", ok.getStringExtra("difference"));
        assertEquals("支付成功", toast());
        assertTrue(wx.isFinishing());
        // The callback alone does not pay the order on the server.
        assertFalse(server.order(order.orderNo).paid);

        weChatAnswers(-2);
        // -2 answers as a cancel and -1 as an error, each only with a toast.
        assertEquals("订单已取消", toast());
        weChatAnswers(-1);
        assertEquals("支付出错", toast());
    }

    @Test
    public void paySuccessScreenShowsThePlatinumCard() {
        signedIn("13900000207");
        home();
        ShareMemberWebActivity one = level(ShareMemberWebActivity.class, "/s/usermember/getMyMember?1=1");
        alipayPaid("98.00");
        ShareMemberWebActivity.AndroidtoJs page = js(web(one, R.id.webView_sharemb_activity));
        page.payMember("1", "5", 5);
        PaySuccessActivity success = open(PaySuccessActivity.class, started(one, PaySuccessActivity.class));
        assertEquals("支付宝", text(success, R.id.pay_type_success));
        assertEquals("￥98.00", text(success, R.id.pay_amount_success));
        assertEquals("2024-05-01 10:00:00", text(success, R.id.pay_timestamp_success));
        // Membership 5 shows the platinum card dialog, not the other card.
        assertNull(dialogWith(R.id.distance_rech_member));
        // Tapping the card closes its dialog.
        click(dialogWith(R.id.distance_rech_member_bai).findViewById(R.id.distance_rech_member_bai));
        assertNull(dialogWith(R.id.distance_rech_member_bai));
        click(success.findViewById(R.id.pay_sure_success));
        assertTrue(success.isFinishing());

        page.payMember("1", "4", 4);   // a black-gold membership left unpaid
        waitFor("unpaid answer", () -> "支付失败".equals(toast()));
        alipayPaid("100.00");
        page.topUp("1", "100");   // a later top-up shows no membership card
        open(PaySuccessActivity.class, started(one, PaySuccessActivity.class));
        assertNull(dialogWith(R.id.distance_rech_member));
        assertNull(dialogWith(R.id.distance_rech_member_bai));
    }

    @Test
    public void shopCheckoutTakesTheBalanceOnlyWhenTicked() {
        User u = signedIn("13900000209");
        u.balance = new BigDecimal("12.00");
        home();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayMemberActivity.class).putExtra("type", "diacount")
                .putExtra("shopid", "1").putExtra("comId", "7").putExtra("price", "58.00").putExtra("returnMoney", "12.00");
        PayMemberActivity checkout = Robolectric.buildActivity(PayMemberActivity.class, intent).setup().get();
        click(checkout.findViewById(R.id.alipay_pay_member));
        waitFor("unpaid answer", () -> "支付失败".equals(toast()));
        // With no box ticked the whole 58.00 is charged and the balance stays untouched after
        // payment.
        Order full = last(u, 1);
        assertEquals(new BigDecimal("58.00"), full.amount);
        server.markPaid(full.orderNo);
        assertEquals(new BigDecimal("12.00"), u.balance);

        ((CheckBox) checkout.findViewById(R.id.checkbox_account_pay_member)).setChecked(true);
        // Ticking the balance takes 12.00 off: 58.00 − 12.00 = 46.00.
        assertEquals("46.00", text(checkout, R.id.price_pay_member));
        click(checkout.findViewById(R.id.alipay_pay_member));
        server.markPaid(last(u, 2).orderNo);
        // Once that order is paid the whole 12.00 balance is spent.
        assertEquals(0, u.balance.signum());
    }

    @Test
    public void memberCheckoutWithDeductions() {
        User u = signedIn("13900000208");
        u.balance = new BigDecimal("100.00");
        u.gold = 500;
        home();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayMemberActivity.class).putExtra("type", "member")
                .putExtra("memberId", "5").putExtra("price", "98.00").putExtra("rule", "100").putExtra("deduction", "5.00")
                .putExtra("returnMoney", "100.00").putExtra("coin", "500");
        PayMemberActivity checkout = Robolectric.buildActivity(PayMemberActivity.class, intent).setup().get();
        ((CheckBox) checkout.findViewById(R.id.checkbox_number_pay_member)).setChecked(true);
        // The coin box takes 5.00 off the 98.00 price, leaving 93.00.
        assertEquals("93.00", text(checkout, R.id.price_pay_member));
        click(checkout.findViewById(R.id.wechat_pay_member));   // 500 coins take ¥5.00 off
        Order coins = last(u, 1);
        // A coin deduction is recorded as type 1 with its money amount.
        assertEquals(1, coins.deductionType);
        assertEquals(new BigDecimal("5.00"), coins.deductionMoney);
        assertEquals(new BigDecimal("93.00"), coins.amount);
        waitFor("order kept for the callback", () -> coins.orderNo.equals(ShareMemberFragment.instance.out_trade_no));
        assertEquals("93.00", started(weChatAnswers(0), PaySuccessActivity.class).getStringExtra("total_amount"));

        ((CheckBox) checkout.findViewById(R.id.checkbox_account_pay_member)).setChecked(true);
        // The two deductions are exclusive: ticking the balance unticks the coins.
        assertFalse(((CheckBox) checkout.findViewById(R.id.checkbox_number_pay_member)).isChecked());
        // The 100.00 balance covers the 98.00 price, so the price shows "0.0", a shorter format
        // than elsewhere.
        assertEquals("0.0", text(checkout, R.id.price_pay_member));
        click(checkout.findViewById(R.id.alipay_pay_member));
        Intent ok = started(checkout, PaySuccessActivity.class);
        // A zero price needs no provider: the success screen is typed "zero", the membership
        // applies at once and 100.00 − 98.00 leaves 2.00.
        assertEquals("zero", ok.getStringExtra("type"));
        assertEquals("98.00", ok.getStringExtra("total_amount"));
        assertEquals(5, u.memberType);
        assertEquals(new BigDecimal("2.00"), u.balance);
        assertTrue(last(u, 2).paid);
    }

    @Test
    public void payHistoryAndItsDetail() {
        User u = signedIn("13900000209");
        u.balance = new BigDecimal("50.00");
        MainActivity main = home().get();
        ShareMemberWebTwoActivity two = level(ShareMemberWebTwoActivity.class, "/s/buyshop/getShop?shopId=1");
        ShareMemberWebTwoActivity.AndroidtoJs page = js(web(two, R.id.webView_sharemb_activity_two));
        // A 20.00 balance payment, so the history has one settled row.
        page.linkPay("20");
        started(two, PaySuccessActivity.class);

        ShareMemberFragment.AndroidtoJs homeJs = js(ShareMemberFragment.instance.getView().findViewById(R.id.webView_share_member));
        homeJs.record("");
        MinePayHistoryActivity history = open(MinePayHistoryActivity.class, started(main, MinePayHistoryActivity.class));
        RecyclerView list = history.findViewById(R.id.recycleview_get_money);
        // The list loads asynchronously, so poll until it has the one row.
        waitFor("rows", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("¥ 20.00", text(history, R.id.countmoney_get_money));
        View first = ContactsTest.row(list, 0);
        assertEquals("余额支付", ((TextView) first.findViewById(R.id.type_pay_history)).getText().toString());
        first.performClick();
        MinePayHistoryDetailActivity detail = open(MinePayHistoryDetailActivity.class, started(history, MinePayHistoryDetailActivity.class));
        // The detail screen shows the tapped row's order number once its request answers.
        waitFor("detail", () -> last(u, 1).orderNo.equals(text(detail, R.id.number_history_detail)));
        assertEquals(u.nickName, text(detail, R.id.name_history_detail));
        assertEquals("+ 20.00", text(detail, R.id.price_history_detail));

        ((com.scwang.smartrefresh.layout.SmartRefreshLayout) history.findViewById(R.id.refreshLayout_get_money)).autoRefresh();
        settle();
        // A refresh reloads the same single row and does not add duplicates.
        assertEquals(1, list.getAdapter().getItemCount());

        settle();   // that refresh has ended
        View stale = ContactsTest.row(list, 0);
        ((com.scwang.smartrefresh.layout.SmartRefreshLayout) history.findViewById(R.id.refreshLayout_get_money)).autoRefresh();
        stale.performClick();   // the row tapped while the next refresh is under way
        // A tap on a row from before the refresh started opens nothing.
        assertNull(nextStarted(history));
    }

    @Test
    public void payHistoryRefusalsTakeNoSuccessPath() {
        User u = signedIn("13900000210");
        MinePayHistoryDetailActivity detail = open(MinePayHistoryDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MinePayHistoryDetailActivity.class).putExtra("payid", "999"));
        // An unknown pay id is refused with a toast and the detail stays empty.
        waitFor("refusal", () -> "记录不存在".equals(toast()));
        assertEquals("", text(detail, R.id.name_history_detail));

        server.state().issueToken(u);   // signed in elsewhere: this session's sign is refused
        MinePayHistoryActivity history = Robolectric.buildActivity(MinePayHistoryActivity.class).setup().get();
        settle();
        // A refused sign leaves the history list empty, without an error screen.
        assertEquals(0, ((RecyclerView) history.findViewById(R.id.recycleview_get_money)).getAdapter().getItemCount());
    }

    private String post(User u, String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        // Writing a body makes the request a POST; the form starts with this user's sign fields.
        c.setDoOutput(true);
        c.getOutputStream().write((signed(u) + "&" + form).getBytes(StandardCharsets.UTF_8));
        // Returns the raw answer body, which the rebate test ignores.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void rebateAccountListsWhatInvitedFriendsEarnedMe() throws IOException {
        User me = signedIn("13900000211");
        User friend = server.addUser("13900000212", "secret1");
        // The friend is linked to me as referrer before the purchase, so its rebate is credited to
        // me.
        friend.referrerId = me.id;
        post(friend, "s/buymember/buyMemberByAlipay", "value=5");   // the friend buys platinum elsewhere
        // Only the paid notification creates the rebate.
        server.markPaid(server.ordersOf(friend.id).get(0).orderNo);

        MinePersonAccountActivity account = Robolectric.buildActivity(MinePersonAccountActivity.class).setup().get();
        // ¥9.80 is a tenth of the 98.00 platinum price used in the checkout tests.
        waitFor("rebates", () -> "¥9.80".equals(text(account, R.id.money_person_account)));
        RecyclerView list = account.findViewById(R.id.recycleview_person_account);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(friend.nickName, ((TextView) ContactsTest.row(list, 0).findViewById(R.id.name_person_account)).getText().toString());
        click(account.findViewById(R.id.share_person_account));
        started(account, MineShareFriendActivity.class);
    }
}
