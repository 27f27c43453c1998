/*
 * Robolectric tests that drive the Mine tab of MainActivity and every screen reached from it,
 * against the in-process server and the helpers inherited from LinkTestCase (signedIn, click,
 * type, waitFor, toast, settle, nextStarted). Each test signs in a fresh user and sets fields on
 * the server's User model before the screen loads. It then taps views and follows each started
 * intent into a newly built activity with follow. It asserts both on the visible text and on the
 * User fields the server changed. openMine must run first: it fills the main field that backToMine
 * and openProfile reuse, and it lets mine() reach the fragment's view.
 */
package com.jalmevio.tt.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jalmevio.tt.link.Activity.MineAboutUsActivity;
import com.jalmevio.tt.link.Activity.MineJoinUsActivity;
import com.jalmevio.tt.link.Activity.MineSettingActivity;
import com.jalmevio.tt.link.Activity.MineSettingPwdActivity;
import com.jalmevio.tt.link.Activity.QrCodeActivity;
import com.jalmevio.tt.link.Activity.ShareMemberWebActivity;
import com.jalmevio.tt.link.Activity.UpdateIdentityActivity;
import com.jalmevio.tt.link.Activity.UpdateIdentityInfoActivity;
import com.jalmevio.tt.link.Activity.UserProtocolActivity;
import com.jalmevio.tt.link.Utils.SharedUtil;
import com.jalmevio.tt.link.fragment.MineFragment;
import com.umeng.socialize.UMShareAPI;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;

import linkserver.Model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The Mine tab, the profile screen and the settings. */
public class MineTest extends LinkTestCase {

    /**
     * Image content fed to the profile screen through the shadow content resolver; tests compare
     * the server's stored upload byte for byte against this array.
     */
    private static final byte[] PICTURE = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, 4, 5, 6, 7, 8};

    /**
     * Set by openMine and reused by backToMine and openProfile, so those helpers fail with a null
     * pointer if no openMine came before them in the test.
     */
    private ActivityController<MainActivity> main;

    /** MainActivity on its Mine tab, the card loaded with this name (the personal or the merchant layout). */
    private void openMine(String name) {
        // setup() takes the activity through create, start and resume, so the tab bar exists
        // before the tap on the self tab.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        click(main.get().findViewById(R.id.self));
        // The card loads asynchronously, so this polls until either the personal or the merchant
        // name field holds the name; which one fills depends on the "verion" setting, and both
        // views must exist in the layout for text() not to fail.
        waitFor("my card", () -> name.equals(text(mine(), R.id.name_mine)) || name.equals(text(mine(), R.id.name_mine_bus)));
    }

    /** Back on the Mine tab from a screen on top of it: MineFragment reloads in onStart. */
    private void backToMine() {
        // The activity is stopped and then restarted rather than rebuilt, so the same MineFragment
        // sees a fresh start; callers still poll with waitFor because the reload answers later.
        main.pause().stop().restart().start().resume();
    }

    private static View mine() {
        // Reads through the static instance instead of a held reference, so after a second
        // openMine it reaches the newer fragment's view.
        return MineFragment.instance.getView();
    }

    private static String text(View root, int id) {
        // Casts without checking: an id that is missing or is not a TextView fails the test with
        // an exception rather than an assertion message.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private <T extends Activity> T follow(Activity from, Class<T> type) {
        // nextStarted consumes the pending intent, so two follow calls need two starts in between.
        Intent intent = nextStarted(from);
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The target is built from the very intent the app sent, so its extras (url, ids) reach it
        // just as they would on a device.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private UpdateIdentityInfoActivity openProfile() {
        // Needs the Mine tab already shown; the profile row starts UpdateIdentityInfoActivity from
        // the main activity, not from the fragment.
        click(mine().findViewById(R.id.personal_data_mine));
        return follow(main.get(), UpdateIdentityInfoActivity.class);
    }

    private static int status(String url) throws IOException {
        // getResponseCode sends a real GET and waits for the server's answer, so the tests can
        // prove a signed URL the app built is accepted (200).
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }

    private static String loaded(Activity activity, int webView) {
        // Reads what the shadow WebView last loaded; this is null if the activity never called a
        // load method.
        return shadowOf((WebView) activity.findViewById(webView)).getLastLoadedUrl();
    }

    @Test
    public void myCardShowsMemberLevelAvatarAndMerchantLayout() {
        User user = signedIn("13900000021");
        // Set before openMine so the card reads them: member type 5 must render as the platinum
        // label and card_bai_image.
        user.memberType = 5;
        // 12.5 must render with two decimals, as "12.50" in the voucher text.
        user.voucher = new BigDecimal("12.5");
        openMine(user.nickName);
        assertEquals("白金会员", text(mine(), R.id.member_type_txt_mine));
        assertEquals(R.mipmap.card_bai_image,
                shadowOf(((ImageView) mine().findViewById(R.id.member_type_image_mine)).getDrawable()).getCreatedFromResId());
        assertEquals("抵用金：12.50", text(mine(), R.id.cash_mine));
        // A fresh user has no paid orders, so the saved amount shows as zero.
        assertEquals("累计节省0.00元", text(mine(), R.id.member_save_mine));
        assertEquals(View.VISIBLE, mine().findViewById(R.id.bg_mine_person).getVisibility());
        assertEquals(View.GONE, mine().findViewById(R.id.bg_mine_bus).getVisibility());
        waitFor("avatar", () -> ((ImageView) mine().findViewById(R.id.headicon_mine)).getDrawable() != null);

        // The key is spelled "verion" in the app's settings; the value "business" makes the next
        // Mine load show the merchant background instead of the personal one.
        SharedUtil.putString("verion", "business");
        openMine(user.nickName);
        assertEquals(View.GONE, mine().findViewById(R.id.bg_mine_person).getVisibility());
        assertEquals(View.VISIBLE, mine().findViewById(R.id.bg_mine_bus).getVisibility());

        // the screen closes before the card's answer arrives
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        // Drains the pending card request after the activity is destroyed; the test passes only if
        // that late answer throws nothing.
        settle();
    }

    @Test
    public void mineShortcutsOpenTheirWebPages() throws IOException {
        User user = signedIn("13900000022");
        openMine(user.nickName);
        // Row ids and URL paths are paired by index, so both arrays must keep the same length and
        // order.
        int[] rows = {R.id.promote_money_mine, R.id.user_feedback_mine, R.id.detail_member_mine,
                R.id.order_mine, R.id.payment_mine, R.id.comment_mine, R.id.refund_mine};
        String[] urls = {"/s/user/enterAgencyInfo?1=1", "/s/user/getUserFeedback?1=1", "/s/usermember/getMyMember?1=1",
                "/s/buypayhistory/getPayHistoryList?1=1&searchFlag=1", "/s/buypayhistory/getPayHistoryList?1=1&searchFlag=0",
                "/s/buypayhistory/getPayHistoryList?1=1&searchFlag=2", "/s/buypayhistory/getPayHistoryList?1=1&searchFlag=3"};
        for (int i = 0; i < rows.length; i++) {
            click(mine().findViewById(rows[i]));
            // Each tap must start ShareMemberWebActivity with the bare path in its "url" extra;
            // the host, sign and user id are added by the web screen, as the next check shows.
            Intent intent = nextStarted(main.get());
            assertEquals(ShareMemberWebActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(urls[i], intent.getStringExtra("url"));
            ShareMemberWebActivity page = Robolectric.buildActivity(ShareMemberWebActivity.class, intent).setup().get();
            String url = loaded(page, R.id.webView_sharemb_activity);
            // The loaded URL must start with host, path and "&sign=" and end with this user's id,
            // e.g. ".../getUserFeedback?1=1&sign=…&userId=42".
            assertTrue(url, url.startsWith(LinkAppUrl.LinkHostUrl + urls[i] + "&sign=") && url.endsWith("&userId=" + user.id));
            // The message carries the URL so a refused page names itself in the failure.
            assertEquals(url, 200, status(url));
        }
    }

    @Test
    public void editMyProfileThenMineShowsIt() {
        User user = signedIn("13900000023");
        openMine(user.nickName);
        UpdateIdentityInfoActivity profile = openProfile();
        assertEquals(user.nickName, text(profile, R.id.nickname_update_info));
        // A newly signed-in user shows "男", which the later save maps to sex 0 for "女", so the
        // default is not 0.
        assertEquals("男", text(profile, R.id.sex_update_info));

        click(profile.findViewById(R.id.setting_nickname_update_info));
        UpdateIdentityActivity field = follow(profile, UpdateIdentityActivity.class);
        type(field, R.id.string_update_identity, "新的昵称");
        click(field.findViewById(R.id.sure_update_identity));
        // The one-field editor closes itself on a valid confirm and hands the text back to the
        // profile screen.
        assertTrue(field.isFinishing());
        click(profile.findViewById(R.id.setting_sign_update_info));
        field = follow(profile, UpdateIdentityActivity.class);
        type(field, R.id.string_update_identity, "今天也要开心");
        click(field.findViewById(R.id.sure_update_identity));
        // The edits show on the profile at once but reach the server only when
        // sure_update_identity_info is tapped below.
        assertEquals("新的昵称", text(profile, R.id.nickname_update_info));
        assertEquals("今天也要开心", text(profile, R.id.sign_update_info));

        click(profile.findViewById(R.id.setting_sex_update_info));
        Dialog sex = ShadowDialog.getLatestDialog();
        click(sex.findViewById(R.id.woman_select_sex));
        // Choosing an option dismisses the sex dialog and updates the label without a save.
        assertFalse(sex.isShowing());
        assertEquals("女", text(profile, R.id.sex_update_info));

        click(profile.findViewById(R.id.setting_head_update_info));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.choosePhoto_detail));
        // The gallery is launched for a result, so the intent is taken from the shadow's
        // for-result queue rather than nextStarted.
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Registering the stream lets the activity open the picked content URI; without it the
        // read would find no data.
        shadowOf(profile.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(PICTURE));
        // Delivers the pick to onActivityResult with the chosen URI as data, as the gallery would.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        click(profile.findViewById(R.id.sure_update_identity_info));
        waitFor("saved", profile::isFinishing);
        assertEquals("修改成功", toast());
        assertEquals("新的昵称", user.nickName);
        assertEquals("今天也要开心", user.signature);
        assertEquals(0, user.sex);
        // The avatar upload must hold exactly PICTURE under the headUrl the server recorded for
        // this user.
        assertTrue(Arrays.equals(PICTURE, server.uploaded(user.headUrl)));

        backToMine();
        // Poll, because the card reloads asynchronously after the restart done in backToMine.
        waitFor("new name on the card", () -> "新的昵称".equals(text(mine(), R.id.name_mine)));
    }

    @Test
    public void profileChecksAndAvatarFromTheCamera() throws IOException {
        User user = signedIn("13900000024");
        openMine(user.nickName);
        UpdateIdentityInfoActivity profile = openProfile();
        assertEquals(user.account, text(profile, R.id.link_update_info));
        click(profile.findViewById(R.id.setting_link_update_info));
        // The account row refuses synchronously with a toast and starts no screen.
        assertEquals("账号不可更改", toast());
        assertNull(nextStarted(profile));

        click(profile.findViewById(R.id.setting_nickname_update_info));
        UpdateIdentityActivity field = follow(profile, UpdateIdentityActivity.class);
        // Spaces alone count as empty: the editor stays open and the profile keeps the old
        // nickname.
        type(field, R.id.string_update_identity, "   ");
        click(field.findViewById(R.id.sure_update_identity));
        assertFalse(field.isFinishing());
        assertEquals(user.nickName, text(profile, R.id.nickname_update_info));

        click(profile.findViewById(R.id.setting_head_update_info));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.takePhoto_detail));
        Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent must carry a content URI for the camera to write to; the test
        // registers the picture under that same URI.
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", out.getScheme());
        shadowOf(profile.getContentResolver()).registerInputStream(out, new ByteArrayInputStream(PICTURE));
        // The camera result carries no data, so the app must read the photo from the output URI it
        // chose itself.
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        click(profile.findViewById(R.id.sure_update_identity_info));
        waitFor("saved", profile::isFinishing);
        assertTrue(Arrays.equals(PICTURE, server.uploaded(user.headUrl)));
    }

    @Test
    public void myQrCardEncodesMyId() throws Exception {
        User user = signedIn("13900000025");
        openMine(user.nickName);
        UpdateIdentityInfoActivity profile = openProfile();
        click(profile.findViewById(R.id.setting_qr_update_info));
        QrCodeActivity qr = follow(profile, QrCodeActivity.class);
        assertEquals("二维码名片", text(qr, R.id.title_qr_code));
        // The name line is hidden when the card shows one's own code.
        assertEquals(View.GONE, qr.findViewById(R.id.name_qr_code).getVisibility());
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.image_qr_code)).getDrawable()).getBitmap();
        int w = code.getWidth(), h = code.getHeight();
        int[] pixels = new int[w * h];
        code.getPixels(pixels, 0, w, 0, 0, w, h);
        // Reads the image's ARGB pixels and decodes them with ZXing, so the check is on what a
        // scanner reads, not on how the bitmap looks.
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
        // The card encodes "P_" followed by the user id, e.g. "P_42" for id 42.
        assertEquals("P_" + user.id, read);
    }

    @Test
    public void bindWeChatFromTheProfile() {
        User user = signedIn("13900000026");
        openMine(user.nickName);
        UpdateIdentityInfoActivity profile = openProfile();
        assertEquals("未绑定", text(profile, R.id.wechat_txt_update_info));
        // UMShareAPI.setPlatformInfo sets what the next WeChat authorisation returns; the avatar
        // URL points to the server so the image fetch succeeds.
        UMShareAPI.setPlatformInfo(Map.of("openid", "wx-open-26", "name", "微信小明",
                "profile_image_url", server.baseUrl() + "public/images/wx_26.png"));
        click(profile.findViewById(R.id.wechat_update_info));
        waitFor("bound", () -> "绑定成功".equals(toast()));
        assertEquals("已绑定", text(profile, R.id.wechat_txt_update_info));
        // Binding also replaces the shown nickname with the WeChat name.
        assertEquals("微信小明", text(profile, R.id.nickname_update_info));
        assertEquals("wx-open-26", user.openId);
        assertEquals("微信小明", user.wxNickName);

        // Finished first so that the Mine tab is the screen being restarted.
        profile.finish();
        backToMine();
        waitFor("WeChat name on the card", () -> "微信小明".equals(text(mine(), R.id.name_mine)));
    }

    @Test
    public void bindWeChatRefusals() {
        // Another account already holds "wx-taken", so binding the same openid must be refused.
        User other = server.addUser("13900000099", "secret1");
        other.openId = "wx-taken";
        User user = signedIn("13900000027");
        openMine(user.nickName);
        UpdateIdentityInfoActivity profile = openProfile();
        UMShareAPI.setPlatformInfo(Map.of("openid", "wx-taken", "name", "别人", "profile_image_url", ""));
        click(profile.findViewById(R.id.wechat_update_info));
        waitFor("refusal", () -> "该微信已绑定其他账号".equals(toast()));
        assertEquals("未绑定", text(profile, R.id.wechat_txt_update_info));
        // A refused binding leaves the server's openId untouched.
        assertNull(user.openId);

        // Bound directly on the server model; the profile is reopened below because it reads the
        // binding status only when it loads.
        user.openId = "wx-own";
        user.wxNickName = "我的微信";
        profile.finish();
        backToMine();
        waitFor("WeChat name on the card", () -> "我的微信".equals(text(mine(), R.id.name_mine)));
        profile = openProfile();
        assertEquals("已绑定", text(profile, R.id.wechat_txt_update_info));
        click(profile.findViewById(R.id.wechat_update_info));
        // An already bound account is refused locally and at once, so no waitFor is needed.
        assertEquals("您已绑定了微信", toast());
    }

    @Test
    public void setALoginPasswordThenLogInWithIt() {
        User user = signedIn("13900000028");
        // A null password makes the row read "未设置" and lets the setting screen open.
        user.password = null;
        openMine(user.nickName);
        UpdateIdentityInfoActivity profile = openProfile();
        assertEquals("未设置", text(profile, R.id.passward_txt_update_info));
        click(profile.findViewById(R.id.passward_update_info));
        MineSettingPwdActivity pwd = follow(profile, MineSettingPwdActivity.class);
        type(pwd, R.id.setting_pwd_mine, "newpass1");
        // Both fields must match for the set request to be sent.
        type(pwd, R.id.suew_pwd_mine, "newpass1");
        click(pwd.findViewById(R.id.sure_setting_pwd));
        waitFor("password set", pwd::isFinishing);
        assertEquals("设置成功", toast());
        assertEquals("已设置", text(profile, R.id.passward_txt_update_info));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.communication_login_phone, "13900000028");
        type(login, R.id.communication_login_password, "newpass1");
        click(login.findViewById(R.id.communication_login));
        waitFor("signed in", login::isFinishing);
        // Logging in with the new password stores the server's apiToken under "myToken".
        assertEquals(user.apiToken, SharedUtil.getString("myToken"));
    }

    @Test
    public void passwordChecks() {
        User user = signedIn("13900000029");
        openMine(user.nickName);
        UpdateIdentityInfoActivity profile = openProfile();
        assertEquals("已设置", text(profile, R.id.passward_txt_update_info));
        click(profile.findViewById(R.id.passward_update_info));
        // Once a password exists the row refuses with a toast and starts nothing.
        assertEquals("您已设置过了登录密码", toast());
        assertNull(nextStarted(profile));

        MineSettingPwdActivity pwd = Robolectric.buildActivity(MineSettingPwdActivity.class).setup().get();
        // Each case is password, confirmation and the string resource name of the expected toast:
        // an empty field, five characters (too short) and two different entries.
        String[][] cases = {{"", "newpass1", "input_no_empty"}, {"abc12", "abc12", "pwd_length"}, {"newpass1", "newpass2", "pwd_no_comfirm"}};
        for (String[] c : cases) {
            type(pwd, R.id.setting_pwd_mine, c[0]);
            type(pwd, R.id.suew_pwd_mine, c[1]);
            click(pwd.findViewById(R.id.sure_setting_pwd));
            // Looked up by name so the expected text follows the resources; an unknown name gives
            // 0, and getString then throws.
            int id = pwd.getResources().getIdentifier(c[2], "string", pwd.getPackageName());
            assertEquals(pwd.getString(id), toast());
        }
        settle();
        // None of the refused inputs may close the screen, even after pending work settles.
        assertFalse(pwd.isFinishing());
    }

    @Test
    public void clearTheCache() throws IOException {
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        File junk = new File(cache, "junk/old.bin");
        junk.getParentFile().mkdirs();
        // Writes 3 × 1024 = 3072 bytes in a subfolder, so the size sum must recurse into folders.
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write(new byte[3 * 1024]);
        }
        MineSettingActivity setting = Robolectric.buildActivity(MineSettingActivity.class).setup().get();
        // 3072 bytes render as "3KB"; an empty cache renders as "0K", a different unit text.
        assertEquals("3KB", text(setting, R.id.dataclean_mine_setting));
        click(setting.findViewById(R.id.clear_mine_setting));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        click(confirm.findViewById(R.id.sure_dialog));
        assertEquals("0K", text(setting, R.id.dataclean_mine_setting));
        assertFalse(junk.exists());
        // A newly built settings screen recomputes the size, proving the files were really
        // deleted.
        assertEquals("0K", text(Robolectric.buildActivity(MineSettingActivity.class).setup().get(), R.id.dataclean_mine_setting));
    }

    @Test
    public void switchToMerchantAndBack() {
        User user = signedIn("13900000030");
        openMine(user.nickName);
        click(mine().findViewById(R.id.setting_mine));
        MineSettingActivity setting = follow(main.get(), MineSettingActivity.class);
        assertEquals("切换为商家版", text(setting, R.id.change_mine_setting_txt));
        click(setting.findViewById(R.id.change_mine_setting));
        // A user with no shop is refused by the server, and "verion" stays empty.
        waitFor("refusal", () -> "您还不是商家，请联系我们！".equals(toast()));
        assertEquals("", SharedUtil.getString("verion"));
        assertFalse(setting.isFinishing());

        // Makes this user the owner of shop 2, so the second attempt is accepted.
        server.assignShop(2, user.id);
        click(setting.findViewById(R.id.change_mine_setting));
        waitFor("merchant version", setting::isFinishing);
        assertEquals("business", SharedUtil.getString("verion"));
        waitFor("merchant card", () -> user.nickName.equals(text(mine(), R.id.name_mine_bus)));
        assertEquals(View.VISIBLE, mine().findViewById(R.id.bg_mine_bus).getVisibility());
        // After switching, the main activity stays on page 3 of its pager, the Mine tab.
        assertEquals(3, ((ViewPager) main.get().findViewById(R.id.viewPager)).getCurrentItem());

        setting = Robolectric.buildActivity(MineSettingActivity.class).setup().get();
        assertEquals("切换为用户版", text(setting, R.id.change_mine_setting_txt));
        click(setting.findViewById(R.id.change_mine_setting));
        // Switching back to the user version finishes synchronously, with no wait for an answer.
        assertTrue(setting.isFinishing());
        assertEquals("user", SharedUtil.getString("verion"));
        waitFor("user card", () -> mine().findViewById(R.id.bg_mine_person).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aboutUsChecksTheVersionAndShowsTheAgreement() {
        User user = signedIn("13900000031");
        openMine(user.nickName);
        click(mine().findViewById(R.id.about_we_mine));
        MineAboutUsActivity about = follow(main.get(), MineAboutUsActivity.class);
        click(about.findViewById(R.id.version_about_us));
        // The server starts at the app's own version, so the first check reports it is up to date.
        waitFor("up to date", () -> "当前已是最新版本".equals(toast()));

        server.setVersion("1.1", 0);
        click(about.findViewById(R.id.version_about_us));
        waitFor("new version", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Both texts come from the new version's data, so they read "1.1" in the dialog.
        assertEquals("版本： 1.1", text(dialog, R.id.code_new_version));
        assertEquals("版本 1.1 更新说明", text(dialog, R.id.txt_new_version));

        click(about.findViewById(R.id.user_protocol_us));
        UserProtocolActivity agreement = follow(about, UserProtocolActivity.class);
        // The agreement page loads as the bare host path, with no sign or user id.
        assertEquals(LinkAppUrl.LinkHostUrl + "/v/user/agreement", loaded(agreement, R.id.webView_user_protocol));

        MineAboutUsActivity left = Robolectric.buildActivity(MineAboutUsActivity.class).setup().get();
        // Cleared so that a dialog raised by the earlier screen cannot satisfy the null check.
        ShadowDialog.reset();
        click(left.findViewById(R.id.version_about_us));
        left.findViewById(R.id.back_about_us).performClick();   // closed before the answer
        settle();
        // A version answer that arrives after the screen closed must show no dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void joinUsOpensTheCooperationPage() throws IOException {
        User user = signedIn("13900000032");
        openMine(user.nickName);
        click(mine().findViewById(R.id.join_us_mine));
        MineJoinUsActivity join = follow(main.get(), MineJoinUsActivity.class);
        String url = loaded(join, R.id.webView_join_us);
        // The page adds sign and userId to the path just as the Mine shortcuts do.
        assertTrue(url, url.startsWith(LinkAppUrl.LinkHostUrl + "/s/cooperation/cooperation?sign=") && url.endsWith("&userId=" + user.id));
        assertEquals(200, status(url));
    }
}
