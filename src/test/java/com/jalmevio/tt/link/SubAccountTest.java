/*
 * Robolectric tests of sub-accounts: switching between the main account and a sub-account from the
 * conversation list's popup, adding a sub-account with a picked avatar and then editing it, the
 * identities screen after a sub-account is removed or the session is replaced, and the refusal of
 * an empty or taken account. Sub-accounts are put straight into the test server's state by sub,
 * while edit drives one field through UpdateIdentityActivity. Each test then checks both the
 * screens and the server's users or the values kept in SharedUtil.
 */
package com.jalmevio.tt.link;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalmevio.tt.link.Activity.AddIdentityInfoActivity;
import com.jalmevio.tt.link.Activity.IdentityInfoActivity;
import com.jalmevio.tt.link.Activity.UpdateIdentityActivity;
import com.jalmevio.tt.link.Activity.UpdateIdentityInfoActivity;
import com.jalmevio.tt.link.Utils.SharedUtil;

import io.rong.imkit.RongIM;
import linkserver.Model.User;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Switching between the main account and a sub-account; managing sub-accounts. */
public class SubAccountTest extends LinkTestCase {

    /**
     * Builds the sub-account directly in the server state, linked to main only by mainId. It is
     * created and filled while holding server's monitor, so code that also synchronizes on server
     * never sees it half set.
     */
    private User sub(User main, String account, String nick) {
        synchronized (server) {
            User s = server.state().newUser(null);
            s.account = account;
            s.nickName = nick;
            s.mainId = main.id;
            return s;
        }
    }

    /** Edits one field through UpdateIdentityActivity, opened by the row at id. */
    private static void edit(Activity screen, int id, String text) {
        click(screen.findViewById(id));
        UpdateIdentityActivity field = open(UpdateIdentityActivity.class, nextStarted(screen));
        type(field, R.id.string_update_identity, text);
        click(field.findViewById(R.id.sure_update_identity));
        // The edit screen has to finish once the text is confirmed; if it stays open, the calling
        // test stops here.
        assertTrue(field.isFinishing());
    }

    @Test
    public void switchToSubAccountAndBack() {
        User main = signedIn("13900000301");
        User second = sub(main, "xiaohao1", "小号一");
        MainActivity host = ContactsTest.conversationList();
        click(host.findViewById(R.id.change_conlist));
        // The account popup is not an activity, so it is found as the application's latest
        // PopupWindow rather than through nextStarted.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View pop = popup.getContentView();
        RecyclerView subs = ContactsTest.filled(pop, R.id.rv_identity_pop);
        // The main card is waited for separately, since a filled sub-account list does not show
        // that the card is filled too.
        waitFor("main card", () -> main.nickName.equals(((TextView) pop.findViewById(R.id.name_mian_idemtity_pop)).getText().toString()));
        View row = ContactsTest.row(subs, 0);
        assertEquals("小号一", ((TextView) row.findViewById(R.id.name_item_identity_window)).getText().toString());

        row.performClick();
        // A switch is detected by the stored "id". After it, "myToken" holds the sub-account's
        // apiToken, "token" holds its chatToken, and RongIM runs as the sub-account, so both the
        // API session and chat move to the new identity.
        waitFor("switched", () -> (second.id + "").equals(SharedUtil.getString("id")));
        assertEquals(second.apiToken, SharedUtil.getString("myToken"));
        assertEquals(second.chatToken, SharedUtil.getString("token"));
        assertEquals("小号一", SharedUtil.getString("nickname"));
        assertEquals(second.id + "", RongIM.getInstance().getCurrentUserId());
        // Picking a row also closes the popup.
        assertFalse(popup.isShowing());

        // pop and subs still point at the first popup's views; clicking them after reopening works
        // only because the screen shows the same popup window again.
        click(host.findViewById(R.id.change_conlist));
        click(pop.findViewById(R.id.mian_idemtity_pop));
        waitFor("back to main", () -> (main.id + "").equals(SharedUtil.getString("id")));
        assertEquals(main.apiToken, SharedUtil.getString("myToken"));
        assertEquals(main.chatToken, SharedUtil.getString("token"));
        assertEquals(main.id + "", RongIM.getInstance().getCurrentUserId());

        click(host.findViewById(R.id.change_conlist));   // a third switch, signed as the list was made
        ContactsTest.row(subs, 0).performClick();
        waitFor("switched again", () -> (second.id + "").equals(SharedUtil.getString("id")));
        assertEquals(second.apiToken, SharedUtil.getString("myToken"));

        click(host.findViewById(R.id.change_conlist));
        // The popup's settings entry leads to the identities screen.
        click(pop.findViewById(R.id.setting_identity_pop));
        assertEquals(IdentityInfoActivity.class.getName(), nextStarted(host).getComponent().getClassName());
    }

    @Test
    public void addSubAccountWithAvatarThenEditIt() {
        User main = signedIn("13900000302");
        // left at once: the main card still arrives, and no picture load starts on the closed screen
        IdentityInfoActivity left;
        synchronized (server) {   // the backend answers once the screen is closed
            left = leftAtOnce(Robolectric.buildActivity(IdentityInfoActivity.class).setup());
        }
        waitFor("main card", () -> main.nickName.equals(((TextView) left.findViewById(R.id.name_identity_info)).getText().toString()));
        // Kept as a controller so that pause().resume() can reload the list after the sub-account
        // is added.
        ActivityController<IdentityInfoActivity> identities = Robolectric.buildActivity(IdentityInfoActivity.class).setup();
        IdentityInfoActivity info = identities.get();
        waitFor("main card", () -> main.nickName.equals(((TextView) info.findViewById(R.id.name_identity_info)).getText().toString()));
        click(info.findViewById(R.id.add_identity_info));
        AddIdentityInfoActivity add = open(AddIdentityInfoActivity.class, nextStarted(info));
        // Account, nickname and signature each go through their own edit screen; the account shown
        // back on the add screen proves that the text was carried over.
        edit(add, R.id.setting_link_add_idfo, "xiaohao2");
        edit(add, R.id.setting_nickname_add_idfo, "小号二");
        edit(add, R.id.setting_sign_add_idfo, "只谈工作");
        assertEquals("xiaohao2", add.link_add_idfo.getText().toString());
        click(add.findViewById(R.id.setting_sex_add_idfo));
        // Choosing woman here is checked below as sex 0 on the server.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.woman_select_sex));

        click(add.findViewById(R.id.setting_head_add_idfo));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.choosePhoto_detail));
        // The avatar is picked with ACTION_PICK, started for a result. The test answers it itself,
        // serving five known bytes for a content Uri, so that the upload can be compared byte for
        // byte.
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        byte[] photo = {1, 2, 3, 4, 5};
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(add.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(photo));
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        click(add.findViewById(R.id.submit_add_idfo));
        waitFor("added", add::isFinishing);
        assertEquals("添加成功", toast());
        // The new sub-account is the second user on the server, after main.
        User second = server.users().get(1);
        assertEquals("xiaohao2", second.account);
        assertEquals("小号二", second.nickName);
        assertEquals(0, second.sex);
        assertEquals("只谈工作", second.signature);
        assertEquals(Long.valueOf(main.id), second.mainId);
        // The stored avatar must be exactly the picked bytes, so nothing between the pick and the
        // upload may alter them.
        assertArrayEquals(photo, server.uploaded(second.headUrl));

        identities.pause().resume();
        RecyclerView list = ContactsTest.filled(info.getWindow().getDecorView(), R.id.recycleview_identity_info);
        click(ContactsTest.row(list, 0).findViewById(R.id.update_item_identity_info));
        Intent intent = nextStarted(info);
        assertEquals(second.id + "", intent.getStringExtra("currentid"));
        // The edit screen gets the sub-account's id as a string and its full avatar address: the
        // host, then "/", then the stored headUrl. For a headUrl of "a.jpg" that is LinkHostUrl +
        // "/a.jpg".
        assertEquals(LinkAppUrl.LinkHostUrl + "/" + second.headUrl, intent.getStringExtra("HeadUrl"));
        UpdateIdentityInfoActivity update = open(UpdateIdentityInfoActivity.class, intent);
        assertEquals("xiaohao2", update.link_update_info.getText().toString());
        edit(update, R.id.setting_nickname_update_info, "新小号");
        click(update.findViewById(R.id.sure_update_identity_info));
        waitFor("saved", update::isFinishing);
        assertEquals("修改成功", toast());
        // Only the sub-account is renamed and main keeps its nickname, so the update went to
        // currentid and not to the signed-in user.
        assertEquals("新小号", server.user(second.id).nickName);
        assertEquals(main.nickName, server.user(main.id).nickName);
    }

    @Test
    public void identitiesScreenWithARemovedSubAccountOrAnExpiredSession() {
        User main = signedIn("13900000304");
        User second = sub(main, "xiaohao4", "小号四");
        ActivityController<IdentityInfoActivity> identities = Robolectric.buildActivity(IdentityInfoActivity.class).setup();
        RecyclerView list = ContactsTest.filled(identities.get().getWindow().getDecorView(), R.id.recycleview_identity_info);
        settle();   // the answers of onCreate and onResume are both in
        synchronized (server) {
            server.state().users.remove(second.id);   // the last sub-account is gone
        }
        // Resuming reloads the list, which must then empty out rather than keep the removed row.
        identities.pause().resume();
        waitFor("no sub-accounts", () -> list.getAdapter().getItemCount() == 0);

        server.state().issueToken(main);   // signed in elsewhere: the accounts are refused
        IdentityInfoActivity refused = Robolectric.buildActivity(IdentityInfoActivity.class).setup().get();
        settle();
        // With the token replaced, the server refuses this session, and neither the edit entry nor
        // the add entry opens a screen.
        click(refused.findViewById(R.id.update_identity_info));
        click(refused.findViewById(R.id.add_identity_info));
        assertNull(nextStarted(refused));
    }

    @Test
    public void subAccountRefusals() {
        User main = signedIn("13900000303");
        // An existing account that the form below will collide with.
        sub(main, "taken1", "已有");
        AddIdentityInfoActivity add = Robolectric.buildActivity(AddIdentityInfoActivity.class).setup().get();
        // An empty account is refused first, with the toast "账号不能为空".
        click(add.findViewById(R.id.submit_add_idfo));
        waitFor("empty account", () -> "账号不能为空".equals(toast()));
        edit(add, R.id.setting_link_add_idfo, "taken1");
        edit(add, R.id.setting_nickname_add_idfo, "重名");
        click(add.findViewById(R.id.submit_add_idfo));
        waitFor("taken account", () -> "该账号已存在".equals(toast()));
        // A taken account leaves the form open and adds no user: the server still holds only main
        // and taken1.
        assertFalse(add.isFinishing());
        assertEquals(2, server.users().size());
    }
}
