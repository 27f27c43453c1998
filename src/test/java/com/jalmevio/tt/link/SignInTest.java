/*
 * Drives the sign-in and registration screens end to end under Robolectric against the backend
 * held in `server`, checking which screen each step starts, what the backend stored for the user
 * and which session values land in SharedUtil. Each test builds its first screen, types and clicks
 * through it, and then uses expect or open to claim the next started activity and bring it up with
 * the intent the app sent. The field `next` keeps that intent so a test can read its extras right
 * after open. SMS codes are read back from the server, and a wrong code is made by picking a
 * six-digit value that differs from the real one. The one test that redirects WeixinLoginUrl
 * restores it in a finally block.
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
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.jalmevio.tt.link.Activity.ForgetPwdActivity;
import com.jalmevio.tt.link.Activity.InvitationCodeActivity;
import com.jalmevio.tt.link.Activity.LoginSelectActivity;
import com.jalmevio.tt.link.Activity.QuickLoginActivity;
import com.jalmevio.tt.link.Activity.RegisterActivity;
import com.jalmevio.tt.link.Activity.RegisterDetailActivity;
import com.jalmevio.tt.link.Activity.RegisterPhoneActivity;
import com.jalmevio.tt.link.Activity.RegisterSettingPwdActivity;
import com.jalmevio.tt.link.Activity.RegisterSurePwdActivity;
import com.jalmevio.tt.link.Activity.UserProtocolActivity;
import com.jalmevio.tt.link.Activity.VerificationCodeActivity;
import com.jalmevio.tt.link.Utils.SharedUtil;
import com.umeng.socialize.UMShareAPI;

import io.rong.imkit.RongIM;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import linkserver.Model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** WeChat sign-in, first-time WeChat binding, password reset, the signed-in-elsewhere notice, the agreement, quick login, two-step registration. */
public class SignInTest extends LinkTestCase {

    /**
     * Intent most recently claimed by expect; it is overwritten on every call, so tests read its
     * extras immediately after the open that filled it.
     */
    private Intent next;

    /** Waits for the next screen the app starts and checks which one it is. */
    private Intent expect(Class<?> screen) {
        // Polls until a start appears, because several screens start the next one only after a
        // backend answer. The assignment inside the lambda keeps the intent it pops:
        // getNextStartedActivity removes it from the queue, so a second call would return the
        // start after it.
        waitFor(screen.getSimpleName(), () -> (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // Full class names are compared, so a screen with the same simple name in another package
        // fails the check.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private <T extends Activity> T open(Class<T> screen) {
        // The claimed intent is passed to the new activity, so it receives the extras the previous
        // screen put in; each call consumes exactly one start from the queue.
        return Robolectric.buildActivity(screen, expect(screen)).setup().get();
    }

    private static <T extends Activity> T build(Class<T> screen) {
        // Uses a default intent with no extras, for the first screen of a flow that nothing
        // started.
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** LoginSelect's WeChat button with the identity WeChat answers. */
    private LoginSelectActivity weChat(String openId) {
        // A null map plays the cancelled authorization in the first test; otherwise the platform
        // answers with openid, name and avatar URL. These later show up as intent extras and as
        // the stored nickname.
        UMShareAPI.setPlatformInfo(openId == null ? null
                : Map.of("openid", openId, "name", "微信小明", "profile_image_url", "http://wx.example/head.png"));
        LoginSelectActivity select = build(LoginSelectActivity.class);
        click(select.findViewById(R.id.wechat_login_select));
        return select;
    }

    /** Types the number, lets the SMS go out and types its code (or a wrong one) into the code boxes. */
    private VerificationCodeActivity phoneAndCode(RegisterPhoneActivity phone, String mobile, boolean wrong) {
        type(phone, R.id.phone_register_phone, mobile);
        click(phone.findViewById(R.id.next_register_phone));
        VerificationCodeActivity verify = open(VerificationCodeActivity.class);
        // The real code is read back from the server for this number after the tap has asked for
        // it.
        String code = server.smsCode(mobile);
        // A wrong code only has to differ from the real one: if the server sent 000000 it becomes
        // 111111, and anything else becomes 000000, so the wrong branch can never match by chance.
        code = !wrong ? code : code.equals("000000") ? "111111" : "000000";
        ViewGroup boxes = verify.findViewById(R.id.verify_code_view);
        // Every EditText child receives the whole code, and children that are not EditText are
        // skipped.
        for (int i = 0; i < boxes.getChildCount(); i++) {
            if (boxes.getChildAt(i) instanceof EditText) {
                ((EditText) boxes.getChildAt(i)).setText(code);
            }
        }
        return verify;
    }

    private Dialog shown(int viewId) {
        // The isShowing check matters because getShownDialogs also lists dialogs that were shown
        // earlier and have since been dismissed.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(viewId) != null) {
                return d;
            }
        }
        // Null when no showing dialog contains the view; tests assert on this to prove that a
        // notice did not appear.
        return null;
    }

    @Test
    public void weChatSignInOpensMainForABoundOpenId() {
        // A cancelled authorization must start nothing and leave the select screen open, which is
        // checked after settle.
        LoginSelectActivity cancelled = weChat(null);
        settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(cancelled.isFinishing());

        // Setting openId on the stored user lets the backend recognise this identity, so sign-in
        // goes straight to main and stores the user's id and API token.
        User user = server.addUser("13911112222", "secret1");
        user.openId = "wx-bound";
        LoginSelectActivity select = weChat("wx-bound");
        expect(MainActivity.class);
        assertTrue(select.isFinishing());
        assertEquals(user.id + "", SharedUtil.getString("id"));
        assertEquals(user.apiToken, SharedUtil.getString("myToken"));

        String signIn = LinkAppUrl.WeixinLoginUrl;
        // The request goes to a path the server does not answer. The app must show the
        // connection-failure toast, must not show the imageviewkkk dialog, and must keep the
        // screen open.
        LinkAppUrl.WeixinLoginUrl = server.baseUrl() + "c/login/gone";   // the sign-in request fails
        try {
            LoginSelectActivity failed = weChat("wx-bound");
            waitFor("failure", () -> "无法链接服务器".equals(toast()));
            assertNull(shown(R.id.imageviewkkk));
            assertFalse(failed.isFinishing());
        } finally {
            // WeixinLoginUrl is static, so restoring it in finally keeps a failed assertion from
            // leaving later tests on the broken path.
            LinkAppUrl.WeixinLoginUrl = signIn;
        }
    }

    @Test
    public void firstWeChatSignInBindsPhoneSetsPasswordAndTakesInvitationCode() {
        // The referrer's account is the invitation code typed at the end of the flow.
        User referrer = server.addUser("13800000001", "secret1");
        weChat("wx-new");
        RegisterPhoneActivity phone = open(RegisterPhoneActivity.class);
        VerificationCodeActivity verify = phoneAndCode(phone, "13700002222", false);
        // An unknown openid leads through phone, code, password, confirmation and invitation
        // screens, and the name is carried along as an extra at each step.
        RegisterSettingPwdActivity setting = open(RegisterSettingPwdActivity.class);
        assertEquals("微信小明", next.getStringExtra("name"));
        type(setting, R.id.txt_setting_pwd, "secret2");
        click(setting.findViewById(R.id.next_setting_pwd));
        RegisterSurePwdActivity sure = open(RegisterSurePwdActivity.class);
        assertEquals("微信小明", next.getStringExtra("name"));
        type(sure, R.id.txt_sure_pwd, "secret2");
        click(sure.findViewById(R.id.next_sure_pwd));
        InvitationCodeActivity invite = open(InvitationCodeActivity.class);
        assertEquals("wx-new", next.getStringExtra("openid"));
        assertEquals("微信小明", next.getStringExtra("name"));
        assertEquals("http://wx.example/head.png", next.getStringExtra("profile_image_url"));

        type(invite, R.id.edit_invitation_code, referrer.account);
        click(invite.findViewById(R.id.submit_invitation_code));
        // Submitting a valid code makes the backend create the user with the openid, nickname and
        // referrer, stores the token, and leaves all five flow screens finishing.
        expect(MainActivity.class);
        User user = server.userByMobile("13700002222");
        assertEquals("wx-new", user.openId);
        assertEquals("微信小明", user.nickName);
        // referrerId is a nullable Long (see the null check in the refusals test), so it is
        // unboxed to compare by value with the long overload.
        assertEquals(referrer.id, (long) user.referrerId);
        assertEquals(user.apiToken, SharedUtil.getString("myToken"));
        assertEquals("邀请码使用成功，首页领取¥10元抵用金", toast());
        assertTrue(phone.isFinishing() && verify.isFinishing() && setting.isFinishing() && sure.isFinishing() && invite.isFinishing());
    }

    @Test
    public void weChatWithAPhoneThatHasAnAccountSignsStraightIn() {
        User user = server.addUser("13700003333", "secret1");
        weChat("wx-old");
        RegisterPhoneActivity phone = open(RegisterPhoneActivity.class);
        // When the verified phone already has an account, the openid is bound to that user and
        // main starts directly, skipping the password and invitation screens.
        VerificationCodeActivity verify = phoneAndCode(phone, "13700003333", false);
        expect(MainActivity.class);
        assertTrue(verify.isFinishing() && phone.isFinishing());
        assertEquals("wx-old", user.openId);
        assertEquals(user.apiToken, SharedUtil.getString("myToken"));
    }

    @Test
    public void weChatBindingRefusals() {
        server.addUser("13800000001", "secret1");
        weChat("wx-new");
        RegisterPhoneActivity phone = open(RegisterPhoneActivity.class);
        type(phone, R.id.phone_register_phone, "12345");
        click(phone.findViewById(R.id.next_register_phone));
        // A five-digit number is refused on the device: the toast is checked at once, with no wait
        // for a backend answer.
        assertEquals(text(R.string.phone_error), toast());

        phoneAndCode(phone, "13700004444", true);
        waitFor("wrong code", () -> "验证码错误".equals(toast()));
        // A wrong code is refused by the backend, and no user is created for the number.
        assertNull(server.userByMobile("13700004444"));

        // The same phone screen is reused for the second attempt, this time with the real code.
        phoneAndCode(phone, "13700004444", false);
        RegisterSettingPwdActivity setting = open(RegisterSettingPwdActivity.class);
        type(setting, R.id.txt_setting_pwd, "123");
        click(setting.findViewById(R.id.next_setting_pwd));
        // Three characters fail the length rule, and the screen stays put so the same field can be
        // retyped.
        assertEquals(text(R.string.pwd_length), toast());
        type(setting, R.id.txt_setting_pwd, "secret2");
        click(setting.findViewById(R.id.next_setting_pwd));
        RegisterSurePwdActivity sure = open(RegisterSurePwdActivity.class);
        type(sure, R.id.txt_sure_pwd, "secret3");
        click(sure.findViewById(R.id.next_sure_pwd));
        // A confirmation that differs from the first password is refused before any screen is
        // started.
        assertEquals(text(R.string.pwd_no_comfirm), toast());
        type(sure, R.id.txt_sure_pwd, "secret2");
        click(sure.findViewById(R.id.next_sure_pwd));
        InvitationCodeActivity invite = open(InvitationCodeActivity.class);
        click(invite.findViewById(R.id.submit_invitation_code));
        assertEquals("输入内容不能为空", toast());
        type(invite, R.id.edit_invitation_code, "999999");
        click(invite.findViewById(R.id.submit_invitation_code));
        waitFor("unknown code", () -> "邀请码不存在".equals(toast()));
        // An unknown invitation code is refused, and the user created for this phone stays
        // pending.
        assertTrue(server.userByMobile("13700004444").pending);

        // Skipping the invitation completes the account, clearing pending, and leaves it without a
        // referrer.
        click(invite.findViewById(R.id.jump_invitation_code));
        expect(MainActivity.class);
        assertFalse(server.userByMobile("13700004444").pending);
        assertNull(server.userByMobile("13700004444").referrerId);
    }

    @Test
    public void forgottenPasswordIsResetBySmsThenOnlyTheNewOneWorks() {
        User user = server.addUser("13911113333", "oldpass1");
        LoginActivity login = build(LoginActivity.class);
        click(login.findViewById(R.id.forget_pwd_login));
        ForgetPwdActivity forget = open(ForgetPwdActivity.class);
        type(forget, R.id.mobile_forget_pwd, "13911113333");
        click(forget.findViewById(R.id.obtain_txt_forget_pwd));
        // The code is read only after the success toast, so the server has already recorded it.
        waitFor("sms sent", () -> text(R.string.sendsms_Success).equals(toast()));
        type(forget, R.id.verification_forget_pwd, server.smsCode("13911113333"));
        type(forget, R.id.pwd_forget_pwd, "newpass1");
        click(forget.findViewById(R.id.register_txt_forget_pwd));
        // A successful reset also signs the user in: main starts, both screens are finishing, and
        // the user's token is stored.
        expect(MainActivity.class);
        assertTrue(forget.isFinishing() && login.isFinishing());
        assertEquals(user.apiToken, SharedUtil.getString("myToken"));

        // After the reset the old password must be refused and its login screen kept open, while
        // the new password reaches main.
        LoginActivity old = login("13911113333", "oldpass1");
        waitFor("refusal", () -> "密码错误".equals(toast()));
        assertFalse(old.isFinishing());
        login("13911113333", "newpass1");
        expect(MainActivity.class);
    }

    @Test
    public void smsCodeRefusals() {
        server.addUser("13911113333", "oldpass1");
        ForgetPwdActivity forget = build(ForgetPwdActivity.class);
        type(forget, R.id.mobile_forget_pwd, "13911113333");
        click(forget.findViewById(R.id.obtain_txt_forget_pwd));
        waitFor("sms sent", () -> text(R.string.sendsms_Success).equals(toast()));
        type(forget, R.id.verification_forget_pwd, "000000".equals(server.smsCode("13911113333")) ? "111111" : "000000");
        type(forget, R.id.pwd_forget_pwd, "newpass1");
        click(forget.findViewById(R.id.register_txt_forget_pwd));
        waitFor("wrong code", () -> "验证码错误".equals(toast()));
        // After the wrong-code refusal, a short password is rejected on the device, so the toast
        // is asserted without waiting.
        type(forget, R.id.pwd_forget_pwd, "123");
        click(forget.findViewById(R.id.register_txt_forget_pwd));
        assertEquals(text(R.string.pwd_length), toast());

        // Quick login for a number with no account must be refused by the backend and store no
        // token.
        QuickLoginActivity quick = build(QuickLoginActivity.class);
        type(quick, R.id.mobile_quick_login, "13700005555");
        click(quick.findViewById(R.id.obtain_quick_login));
        // the screen's own "sent" toast comes after the backend's answer, so it can't follow the refusal's
        waitFor("sms sent", () -> text(R.string.sendsms_Success).equals(toast()));
        type(quick, R.id.verification_quick_login, server.smsCode("13700005555"));
        click(quick.findViewById(R.id.login_quick_login));
        waitFor("unknown phone", () -> "该手机号未注册".equals(toast()));
        assertEquals("", SharedUtil.getString("myToken"));
    }

    @Test
    public void signedInElsewhereShowsTheNoticeAndBackClosesEveryScreen() {
        User user = signedIn("13911114444");
        // Building main with a stored session connects the chat service as that user, which the
        // next assertion checks.
        MainActivity main = build(MainActivity.class);   // the stored session's main screen connects the chat service
        assertEquals(user.id + "", RongIM.getInstance().getCurrentUserId());
        // The kick makes the app open the login screen with the miss_dialog2 notice.
        RongIM.getInstance().kickedOffline();
        LoginActivity login = open(LoginActivity.class);
        assertNotNull(shown(R.id.miss_dialog2));
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back on that login screen finishes every open screen, main included. It clears exit and
        // keeps Login as out, the flag the next test uses to make the notice appear.
        assertTrue(login.isFinishing() && main.isFinishing());
        assertEquals("", SharedUtil.getString("exit"));
        assertEquals("out", SharedUtil.getString("Login"));
    }

    @Test
    public void signedOutNoticeOffersResetOrDismissal() {
        server.addUser("13911115555", "oldpass1");
        // With Login stored as out and no login screen instance, the select screen shows the
        // notice itself.
        SharedUtil.putString("Login", "out");
        LoginActivity.instance = null; // the login screen was never opened in this run
        build(LoginSelectActivity.class);
        Dialog notice = shown(R.id.miss_dialog2);
        assertNotNull(notice);
        // The notice's update_dialog2 view leads to the password reset screen, and a reset from
        // there reaches main.
        click(notice.findViewById(R.id.update_dialog2));
        ForgetPwdActivity forget = open(ForgetPwdActivity.class);
        type(forget, R.id.mobile_forget_pwd, "13911115555");
        click(forget.findViewById(R.id.obtain_txt_forget_pwd));
        // Here the wait is on the server holding a code rather than on the toast.
        waitFor("sms sent", () -> server.smsCode("13911115555") != null);
        type(forget, R.id.verification_forget_pwd, server.smsCode("13911115555"));
        type(forget, R.id.pwd_forget_pwd, "newpass1");
        click(forget.findViewById(R.id.register_txt_forget_pwd));
        expect(MainActivity.class);
        assertTrue(forget.isFinishing());

        // The notice is still referenced after the reset. Tapping its miss_dialog2 view dismisses
        // it and clears Login, so a freshly built login screen shows no notice.
        click(notice.findViewById(R.id.miss_dialog2));
        assertFalse(notice.isShowing());
        assertEquals("", SharedUtil.getString("Login"));
        build(LoginActivity.class);
        assertNull(shown(R.id.miss_dialog2));
    }

    @Test
    public void agreementPageLoadsFromTheBackend() throws Exception {
        // The code screen is built directly, with the mobile, type and openid extras it is
        // normally given by the phone screen.
        Intent codeScreen = new Intent(RuntimeEnvironment.getApplication(), VerificationCodeActivity.class)
                .putExtra("mobile", "13700006666").putExtra("type", "wechat").putExtra("openid", "wx-a");
        VerificationCodeActivity verify = Robolectric.buildActivity(VerificationCodeActivity.class, codeScreen).setup().get();
        click(verify.findViewById(R.id.protocol_verfication_code));
        UserProtocolActivity protocol = open(UserProtocolActivity.class);
        String url = shadowOf((WebView) protocol.findViewById(R.id.webView_user_protocol)).getLastLoadedUrl();
        assertEquals(LinkAppUrl.LinkHostUrl + "/v/user/agreement", url);
        // The shadow WebView only records the URL it was asked to load, so the page is fetched
        // directly to check that the backend serves the agreement text.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("用户协议"));
        }
        click(protocol.findViewById(R.id.back_user_protocol));
        assertTrue(protocol.isFinishing());
    }

    @Test
    public void quickLoginWithSmsCode() {
        User user = server.addUser("13911114444", "secret1");
        // The login screen is built first so the test can check that quick login finishes it as
        // well.
        LoginActivity login = build(LoginActivity.class);
        QuickLoginActivity quick = build(QuickLoginActivity.class);
        type(quick, R.id.mobile_quick_login, "13911114444");
        click(quick.findViewById(R.id.obtain_quick_login));
        waitFor("sms sent", () -> text(R.string.sendsms_Success).equals(toast()));
        type(quick, R.id.verification_quick_login, server.smsCode("13911114444"));
        click(quick.findViewById(R.id.login_quick_login));
        expect(MainActivity.class);
        assertTrue(quick.isFinishing() && login.isFinishing());
        assertEquals(user.apiToken, SharedUtil.getString("myToken"));
        // Quick login stores both the API token and the chat token.
        assertEquals(user.chatToken, SharedUtil.getString("token"));
    }

    @Test
    public void twoStepRegistrationWithAvatar() throws Exception {
        LoginActivity login = build(LoginActivity.class);
        RegisterActivity register = build(RegisterActivity.class);
        type(register, R.id.communication_register_mobile, "13700007777");
        click(register.findViewById(R.id.obtain_txt));
        waitFor("sms sent", () -> server.smsCode("13700007777") != null);
        type(register, R.id.communication_register_verification, server.smsCode("13700007777"));
        click(register.findViewById(R.id.next_txt_register));
        // The first tap, before the checkbox is ticked, is refused with the privacy toast.
        assertEquals(text(R.string.privacy_zhengce), toast());
        ((CheckBox) register.findViewById(R.id.checkbox_register)).setChecked(true);
        click(register.findViewById(R.id.next_txt_register));
        // Passing the code step creates a pending user on the backend and passes its id on as
        // userId.
        RegisterDetailActivity detail = open(RegisterDetailActivity.class);
        User user = server.userByMobile("13700007777");
        assertEquals(user.id + "", next.getStringExtra("userId"));
        assertTrue(user.pending);

        click(detail.findViewById(R.id.headicon_register_del));
        // The head icon opens a chooser dialog, and its choosePhoto_detail view starts a pick
        // intent.
        click(shown(R.id.choosePhoto_detail).findViewById(R.id.choosePhoto_detail));
        Intent pick = nextStarted(detail);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "me.png");
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4};
        // The bytes only have to come back unchanged from the server's upload store.
        Files.write(picked.toPath(), image);
        // The pick result is delivered as if the gallery had returned this file's URI.
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        type(detail, R.id.nickName_register_detail, "小红");
        type(detail, R.id.pwd_register_detail, "secret7");
        click(detail.findViewById(R.id.register_txt));
        expect(MainActivity.class);
        assertTrue(detail.isFinishing() && register.isFinishing() && login.isFinishing());
        assertFalse(user.pending);
        assertEquals("小红", user.nickName);
        // The avatar is uploaded on submit and the stored headUrl points at exactly the picked
        // bytes.
        assertTrue(Arrays.equals(image, server.uploaded(user.headUrl)));
        assertEquals(user.apiToken, SharedUtil.getString("myToken"));
    }
}
