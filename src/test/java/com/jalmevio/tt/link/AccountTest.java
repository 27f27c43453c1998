/*
 * Drives the login and registration screens under Robolectric against the test backend `server`
 * from LinkTestCase. The tests follow the app from screen to screen by taking the next started
 * intent. After a success they check what was stored through SharedUtil, and after a refusal they
 * check the toast text. The account helpers used here are inherited from LinkTestCase.
 */
package com.jalmevio.tt.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

import com.jalmevio.tt.link.Activity.RegisterChangeActivity;
import com.jalmevio.tt.link.Utils.SharedUtil;

import io.rong.imkit.RongIM;

import linkserver.Model.User;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Log in with phone and password; register with phone, SMS code and password. */
public class AccountTest extends LinkTestCase {

    @Test
    public void logInWithPhoneAndPassword() {
        User user = server.addUser("13912345678", "secret1");
        RongIM.connect(server.addUser("13912340000", "secret2").chatToken, null);   // the chat still holds the account signed out before
        LoginActivity login = login("13912345678", "secret1");
        waitFor("main screen", () -> login.isFinishing());
        Intent main = nextStarted(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, main).setup();
        // The chat service must now be connected as the new user, not as the account connected
        // above. The user id, API token and chat token are stored under the keys "id", "myToken"
        // and "token".
        assertEquals(user.id + "", RongIM.getInstance().getCurrentUserId());
        assertEquals(user.id + "", SharedUtil.getString("id"));
        assertEquals(user.apiToken, SharedUtil.getString("myToken"));
        assertEquals(user.chatToken, SharedUtil.getString("token"));
    }

    @Test
    public void loginRefusals() {
        server.addUser("13912345678", "secret1");
        LoginActivity login = login("13912345678", "wrong12");
        waitFor("refusal", () -> "密码错误".equals(toast()));
        // A wrong password starts no screen and leaves "myToken" at its empty-string default.
        assertNull(nextStarted(login));
        assertEquals("", SharedUtil.getString("myToken"));

        // Each case is refused on the device before anything is sent: an empty field, a phone
        // number that is too short, and a password under the length rule.
        assertEquals(text(R.string.input_no_empty), toast(login("", "secret1")));
        assertEquals(text(R.string.phone_error), toast(login("12345", "secret1")));
        assertEquals(text(R.string.pwd_length), toast(login("13912345678", "123")));
    }

    /**
     * Takes the login only so that building it and reading its toast fit in one expression. Java
     * evaluates the argument first, so the screen exists and has refused before toast() is read.
     */
    private static String toast(LoginActivity ignored) {
        return toast();
    }

    @Test
    public void registerWithSmsCodeThenSignedIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.communication_register));
        Intent intent = nextStarted(login);
        assertEquals(RegisterChangeActivity.class.getName(), intent.getComponent().getClassName());

        RegisterChangeActivity register = Robolectric.buildActivity(RegisterChangeActivity.class, intent).setup().get();
        type(register, R.id.phone_register_change, "13700001111");
        click(register.findViewById(R.id.ob_register_change));
        // The backend has now issued a code for this number, and smsCode reads it back to type it
        // in.
        waitFor("sms sent", () -> text(R.string.sendsms_Success).equals(toast()));
        type(register, R.id.yanzheng_register_change, server.smsCode("13700001111"));
        type(register, R.id.pwd_register_change, "secret1");

        // The first attempt is made with the privacy checkbox unticked and must be refused with
        // the privacy notice.
        click(register.findViewById(R.id.next_register_change));
        assertEquals(text(R.string.privacy_zhengce), toast());

        ((CheckBox) register.findViewById(R.id.checkbox_register_change)).setChecked(true);
        click(register.findViewById(R.id.next_register_change));
        waitFor("main screen", () -> register.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted(register).getComponent().getClassName());
        User user = server.userByMobile("13700001111");
        assertNotNull(user);
        assertEquals(user.apiToken, SharedUtil.getString("myToken"));
        // A successful registration also closes the login screen it was started from.
        assertTrue(login.isFinishing());
    }

    @Test
    public void registerRefusesWrongCodeAndMissingFields() {
        RegisterChangeActivity register = Robolectric.buildActivity(RegisterChangeActivity.class).setup().get();
        ((CheckBox) register.findViewById(R.id.checkbox_register_change)).setChecked(true);
        // The phone field is left empty, so the empty-field check must refuse before the code is
        // checked.
        type(register, R.id.yanzheng_register_change, "000000");
        type(register, R.id.pwd_register_change, "secret1");
        click(register.findViewById(R.id.next_register_change));
        assertEquals(text(R.string.input_no_empty), toast());

        type(register, R.id.phone_register_change, "13700001111");
        click(register.findViewById(R.id.ob_register_change));
        waitFor("sms sent", () -> server.smsCode("13700001111") != null);
        // Picks a code that is sure to differ from the issued one: "111111" if the server chose
        // "000000", otherwise "000000".
        String wrong = server.smsCode("13700001111").equals("000000") ? "111111" : "000000";
        type(register, R.id.yanzheng_register_change, wrong);
        click(register.findViewById(R.id.next_register_change));
        waitFor("refusal", () -> "验证码错误".equals(toast()));
        // A refused code must not create the account.
        assertNull(server.userByMobile("13700001111"));
    }
}
