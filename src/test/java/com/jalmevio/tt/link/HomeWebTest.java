/*
 * Covers the home tab's web page and its JavaScript bridge, the gifts shown on opening, and the
 * four stacked web screens that open one another. It also covers inviting friends and the
 * remaining wallet screens. Each web screen loads a URL signed for the signed-in user and exposes
 * a bridge named "test". The tests call that bridge directly and check which activity starts, what
 * URL loads, what toast appears and what changed on the backend. home() prepares location so
 * MainActivity opens without prompts, and level() opens any web level on a given URL.
 */
package com.jalmevio.tt.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.jalmevio.tt.link.Activity.EntranceActivity;
import com.jalmevio.tt.link.Activity.MineCoinExchangeActivity;
import com.jalmevio.tt.link.Activity.MineMemberCenterActivity;
import com.jalmevio.tt.link.Activity.MinePayHistoryActivity;
import com.jalmevio.tt.link.Activity.MinePerDataActivity;
import com.jalmevio.tt.link.Activity.MineSellerCodeActivity;
import com.jalmevio.tt.link.Activity.MineShareFriendActivity;
import com.jalmevio.tt.link.Activity.ShareMemberWebActivity;
import com.jalmevio.tt.link.Activity.ShareMemberWebFourActivity;
import com.jalmevio.tt.link.Activity.ShareMemberWebThirdActivity;
import com.jalmevio.tt.link.Activity.ShareMemberWebTwoActivity;
import com.jalmevio.tt.link.Utils.SharedUtil;
import com.jalmevio.tt.link.fragment.ShareMemberFragment;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Arrays;

import linkserver.LinkServer;
import linkserver.Model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The home tab, the opening gifts, the four web levels, inviting friends and the other wallet screens. */
public class HomeWebTest extends LinkTestCase {

    /** MainActivity with location granted (no prompts); its tab 0 is ShareMemberFragment. */
    static ActivityController<MainActivity> home() {
        Application app = RuntimeEnvironment.getApplication();
        // With fine location granted and GPS on, MainActivity shows neither a permission prompt
        // nor a location settings prompt.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static <T extends Activity> T level(Class<T> type, String url) {
        // The URL goes in as the "url" extra; it may be null for screens that build their own URL.
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("url", url)).setup().get();
    }

    static WebView web(Activity a, int id) {
        return a.findViewById(id);
    }

    /** The page's "test" bridge object. */
    @SuppressWarnings("unchecked")
    static <T> T js(WebView web) {
        // The cast is unchecked, so the caller's target type picks which screen's bridge class is
        // returned.
        return (T) shadowOf(web).getJavascriptInterface("test");
    }

    static String signed(User u) {
        // The same query suffix every signed web page carries. It uses the backend's own MD5, so a
        // mismatch with the app's digest would show up as a different URL.
        return "sign=" + LinkServer.md5(LinkAppUrl.Appkey + LinkAppUrl.Secret + u.apiToken) + "&userId=" + u.id;
    }

    static Dialog dialogWith(int viewId) {
        // Shown dialogs stay listed after they are closed, so only those still showing count. The
        // first that contains the view id is returned.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(viewId) != null) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void homeTabShowsShopsMerchantPageAndBridge() throws InterruptedException {
        User u = signedIn("13900000101");
        ActivityController<MainActivity> controller = home();
        MainActivity main = controller.get();
        // The fragment is reached through its static instance field, so this is always the most
        // recently created one.
        WebView web = ShareMemberFragment.instance.getView().findViewById(R.id.webView_share_member);
        String shops = LinkAppUrl.LinkHostUrl + "/s/buyshop/getShopList?" + signed(u);
        assertEquals(shops, shadowOf(web).getLastLoadedUrl());

        ShareMemberFragment.AndroidtoJs js = js(web);
        js.record("");
        assertEquals(MinePayHistoryActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // The URL is passed on unchanged; the next level adds the signature itself.
        js.action("/s/buyshop/getShop?shopId=1");
        assertEquals("/s/buyshop/getShop?shopId=1", open(ShareMemberWebActivity.class, nextStarted(main)).url);
        js.inviteFriends("");
        assertEquals(MineShareFriendActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        js.hint("今日已签到");
        assertEquals("今日已签到", toast());
        Thread bridge = new Thread(() -> js.camera1("")); // the page calls on the bridge's own thread
        bridge.start();
        // Joining, then settling, lets whatever the bridge posted from its own thread run on the
        // main thread before the check.
        bridge.join();
        settle();
        assertEquals("javascript:acceptData()", shadowOf(web).getLastLoadedUrl());

        // back from the background: the shop list loads again
        controller.pause().stop();
        // Marks the app as having been in the background. Resuming reloads the shop list and sets
        // the mark back to 0.
        Myapp.instance.isRunInBg = 1;
        controller.start().resume();
        assertEquals(shops, shadowOf(web).getLastLoadedUrl());
        assertEquals(0, Myapp.instance.isRunInBg);

        // The "verion" setting equal to "business" switches the home page to the merchant's own
        // shop page.
        SharedUtil.putString("verion", "business");
        home();
        WebView merchant = ShareMemberFragment.instance.getView().findViewById(R.id.webView_share_member);
        assertEquals(LinkAppUrl.LinkHostUrl + "/s/shop/getShop?" + signed(u), shadowOf(merchant).getLastLoadedUrl());
    }

    @Test
    public void openingGiftsUploadsAndPushAlias() {
        User inviter = server.addUser("13900000102", "secret1");
        User u = signedIn("13900000103");
        u.referrerId = inviter.id;           // registered with the inviter's code
        server.addUser("13900000104", "secret1").referrerId = u.id;   // and invited someone
        u.memberType = 5;                    // holds a paid platinum membership
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Robolectric.buildActivity(EntranceActivity.class).setup();   // the launcher reads the device id
        home();
        // All three gift dialogs must be showing at the same time.
        waitFor("gifts", () -> dialogWith(R.id.distance_get_silver) != null && dialogWith(R.id.money_give_up) != null
                && dialogWith(R.id.money_give_up_system) != null);
        assertEquals("¥10元抵用金", ((TextView) dialogWith(R.id.money_give_up).findViewById(R.id.money_give_up)).getText().toString());
        assertEquals("系统送您¥5元抵用金",
                ((TextView) dialogWith(R.id.money_give_up_system).findViewById(R.id.money_give_up_system)).getText().toString());
        // The two gifts add up on the backend: 10 from the inviter's code plus 5 from the system,
        // giving 15.00.
        assertEquals("15.00", u.voucher.setScale(2).toPlainString());
        // The app also reports the user's register source and app version to the backend.
        waitFor("user info", () -> "2".equals(u.registerSource));
        assertEquals("1.0", u.appVersion);
        // The push alias is set to the device id read at launch.
        assertEquals("a1b2c3d4e5f60718", JPushInterface.getAlias());

        // each gift once; no alias after logout wrote "0"
        ShadowDialog.reset();
        // "none" marks the alias, so any new alias set by the app would replace it.
        JPushInterface.setAlias(null, 0, "none");
        SharedUtil.putString("Alias", "0");
        home();
        settle();
        assertNull(dialogWith(R.id.money_give_up));
        assertNull(dialogWith(R.id.distance_get_silver));
        // The total stays at 15.00, so neither gift is paid twice.
        assertEquals("15.00", u.voucher.setScale(2).toPlainString());
        assertEquals("none", JPushInterface.getAlias());
    }

    @Test
    public void fourWebLevelsAndTheirBridges() {
        User u = signedIn("13900000105");
        locatedAt(LocationManager.GPS_PROVIDER, 29.56, 106.55, "解放碑步行街", "重庆");
        home();
        ShareMemberWebActivity one = level(ShareMemberWebActivity.class, "/s/buyshop/getShop?shopId=1");
        WebView web1 = web(one, R.id.webView_sharemb_activity);
        // The level URL already has a query, so the signature is appended with "&".
        assertEquals(LinkAppUrl.LinkHostUrl + "/s/buyshop/getShop?shopId=1&" + signed(u), shadowOf(web1).getLastLoadedUrl());

        ShareMemberWebActivity.AndroidtoJs js1 = js(web1);
        js1.action("/s/shop/detail?id=1");
        // Each level's action opens the next level, and the fourth opens the first again.
        ShareMemberWebTwoActivity two = open(ShareMemberWebTwoActivity.class, nextStarted(one));
        assertEquals(LinkAppUrl.LinkHostUrl + "/s/shop/detail?id=1&" + signed(u),
                shadowOf((WebView) web(two, R.id.webView_sharemb_activity_two)).getLastLoadedUrl());
        ShareMemberWebTwoActivity.AndroidtoJs js2 = js(web(two, R.id.webView_sharemb_activity_two));
        js2.action("/s/shop/goods?id=2");
        ShareMemberWebThirdActivity three = open(ShareMemberWebThirdActivity.class, nextStarted(two));
        ShareMemberWebThirdActivity.AndroidtoJs js3 = js(web(three, R.id.webView_sharemb_activity_third));
        js3.action("/s/shop/order?id=3");
        ShareMemberWebFourActivity four = open(ShareMemberWebFourActivity.class, nextStarted(three));
        ShareMemberWebFourActivity.AndroidtoJs js4 = js(web(four, R.id.webView_sharemb_activity_four));
        js4.action("/s/shop/more?id=4");
        Intent again = nextStarted(four);
        assertEquals(ShareMemberWebActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("/s/shop/more?id=4", again.getStringExtra("url"));

        // Any level's call opens the dialer with the number as a tel: Uri.
        js2.call("13800000001");
        Intent dial = nextStarted(two);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000001", dial.getDataString());

        // line: the map dialog; no map app -> a toast, Baidu installed -> its route with the city
        js4.line("解放路1号", "29.56", "106.55");
        waitFor("map dialog", () -> dialogWith(R.id.baidu) != null);
        click(dialogWith(R.id.baidu).findViewById(R.id.baidu));
        assertEquals("您没有安装百度地图客户端", toast());
        PackageInfo baidu = new PackageInfo();
        baidu.packageName = "com.baidu.BaiduMap";
        // Once the Baidu Maps package is installed, the same button starts its route directly.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(baidu);
        click(dialogWith(R.id.baidu).findViewById(R.id.baidu));
        assertEquals("正在启动百度地图客户端", toast());
        Intent route = nextStarted(four);
        assertEquals("com.baidu.BaiduMap", route.getPackage());
        // The route names the located city as its region, URL-encoded, and the target as a
        // latitude and longitude pair.
        assertTrue(route.getDataString().contains("region=" + Uri.encode("重庆")));
        assertTrue(route.getDataString().contains("latlng:29.56,106.55"));
        // level three closes and level two reloads: its map dialog's buttons still answer
        js3.returnUpPage1("");
        js2.line("解放路1号", "29.56", "106.55");
        waitFor("level two map dialog", () -> dialogWith(R.id.baidu) != null);
        click(dialogWith(R.id.baidu).findViewById(R.id.baidu));
        assertEquals("com.baidu.BaiduMap", nextStarted(two).getPackage());

        js3.returnBecomeAgency("");
        // Becoming an agent closes levels three and two together but leaves level one open.
        assertTrue(three.isFinishing() && two.isFinishing());
        assertFalse(one.isFinishing());
        js2.returnUpPage("");
        // Going back up from level two makes level one run this refresh script in its page.
        waitFor("level 1 reload", () -> "javascript:refreshReservedVoucher('走了')".equals(shadowOf(web1).getLastLoadedUrl()));
        js1.returnUpPage("");
        assertTrue(one.isFinishing());
    }

    @Test
    public void inviteFriendsSharesMyLinkAndRewardsThreeADay() {
        User u = signedIn("13900000106");
        String link = LinkAppUrl.GetShareWechatUrl;
        // The static link URL is pointed at a path that fails. The finally block restores it so
        // later tests get the real link.
        LinkAppUrl.GetShareWechatUrl = server.baseUrl() + "s/share/gone";   // the share link request fails
        try {
            MineShareFriendActivity early = level(MineShareFriendActivity.class, null);
            settle();
            ShareAction before = ShareAction.lastOpened();
            HomeWebTest.<MineShareFriendActivity.AndroidtoJs>js(web(early, R.id.webView_share_friend)).share("");
            // With no share link, sharing opens no share panel, so the last opened action is
            // unchanged.
            assertSame(before, ShareAction.lastOpened());
        } finally {
            LinkAppUrl.GetShareWechatUrl = link;
        }
        MineShareFriendActivity share = level(MineShareFriendActivity.class, null);
        WebView web = web(share, R.id.webView_share_friend);
        assertEquals(LinkAppUrl.LinkHostUrl + "/s/share/index?1=1&" + signed(u), shadowOf(web).getLastLoadedUrl());
        settle();
        MineShareFriendActivity.AndroidtoJs js = js(web);
        js.share("");
        ShareAction action = ShareAction.lastOpened();
        // The shared link is the register page carrying the user's account as the referral code.
        assertEquals(server.baseUrl() + "v/share/register?referralCode=" + u.account, action.getMedia().getUrl());
        assertEquals(Arrays.asList(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN), action.getDisplayList());
        // The share does not complete here and is reported as an unknown error, and no voucher is
        // paid.
        waitFor("cancelled", () -> "分享错误，未知错误".equals(toast()));
        assertEquals(0, u.voucher.signum());

        // From here on shares complete, and each successful one is rewarded.
        ShareAction.setShared(true);
        js.share("");
        waitFor("share reward", () -> dialogWith(R.id.distance_share_firend) != null);
        // The first successful share pays 1.00 and shows the reward dialog.
        assertEquals("1.00", u.voucher.setScale(2).toPlainString());
        click(dialogWith(R.id.distance_share_firend).findViewById(R.id.distance_share_firend));

        js.share("");
        js.share("");
        settle();
        js.share("");
        // Shares two and three pay 1.00 each. The fourth hits the daily limit of three, so the
        // total stays at 3.00.
        waitFor("limit", () -> "当日有已超过3次,不赠送代金券".equals(toast()));
        assertEquals("3.00", u.voucher.setScale(2).toPlainString());
    }

    @Test
    public void sellerCodeCoinExchangeMemberCentreAndPersonalData() {
        User owner = signedIn("13800000001");   // the seeded shop's owner
        MineSellerCodeActivity seller = Robolectric.buildActivity(MineSellerCodeActivity.class).setup().get();
        ImageView qr = seller.findViewById(R.id.image_seller_code);
        waitFor("shop QR", () -> qr.getDrawable() != null);
        synchronized (server) {   // the backend answers once the screen is closed
            // While the test holds the backend's lock, the second screen opens and closes before
            // any answer arrives.
            leftAtOnce(Robolectric.buildActivity(MineSellerCodeActivity.class).setup());
        }
        settle();   // the closed screen takes its answer and starts no picture load

        MineCoinExchangeActivity coins = Robolectric.buildActivity(MineCoinExchangeActivity.class).setup().get();
        // The coin exchange page is signed like the other wallet pages.
        assertEquals(LinkAppUrl.LinkHostUrl + "/s/gold/conversion?" + signed(owner),
                shadowOf((WebView) coins.findViewById(R.id.webView_coin_exchange)).getLastLoadedUrl());
        MineMemberCenterActivity centre = Robolectric.buildActivity(MineMemberCenterActivity.class).setup().get();
        assertEquals("", shadowOf((WebView) centre.findViewById(R.id.webView_member_center)).getLastLoadedUrl());
        MinePerDataActivity data = Robolectric.buildActivity(MinePerDataActivity.class).setup().get();
        // The back button finishes the personal data screen.
        click(data.findViewById(R.id.back_per_data));
        assertTrue(data.isFinishing());

        // not a merchant: no code
        SharedUtil.putString("id", server.addUser("13900000107", "secret1").id + "");
        SharedUtil.putString("myToken", server.userByMobile("13900000107").apiToken);
        MineSellerCodeActivity none = Robolectric.buildActivity(MineSellerCodeActivity.class).setup().get();
        settle();
        // A user without a shop gets no QR image.
        assertNull(((ImageView) none.findViewById(R.id.image_seller_code)).getDrawable());
    }
}
