/*
 * Drives the chat screens under Robolectric against the test backend `server` from LinkTestCase.
 * Each test follows the screens the way the app opens them: launch and next take the intent the
 * app started last and build that activity, failing if it names another screen. The tests check
 * what the screens leave behind: chat passwords and language choices under SharedUtil keys, and
 * the stored conversations, mute and pin states through RongIM. Friendships, groups and SMS codes
 * are checked on the server model.
 */
package com.jalmevio.tt.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jalmevio.tt.link.Activity.ChangeEncryPwdActivity;
import com.jalmevio.tt.link.Activity.ChatInformationActivity;
import com.jalmevio.tt.link.Activity.CloseEncryPwdActivity;
import com.jalmevio.tt.link.Activity.ConversationActivity;
import com.jalmevio.tt.link.Activity.ConversationListActivity;
import com.jalmevio.tt.link.Activity.CreateGroupActivity;
import com.jalmevio.tt.link.Activity.EncryPtionActivity;
import com.jalmevio.tt.link.Activity.GroupInfoActivity;
import com.jalmevio.tt.link.Activity.PwdFinishActivity;
import com.jalmevio.tt.link.Activity.QrCodeActivity;
import com.jalmevio.tt.link.Activity.SelectLanguagesActivity;
import com.jalmevio.tt.link.Activity.ShareMemberWebThirdActivity;
import com.jalmevio.tt.link.Activity.SubConversationListActivtiy;
import com.jalmevio.tt.link.Activity.UpdateGroupNameActivity;
import com.jalmevio.tt.link.Activity.UsersDetailActivity;
import com.jalmevio.tt.link.Utils.SharedUtil;
import com.jalmevio.tt.link.db.DBManager;
import com.jalmevio.tt.link.db.PersonBean;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationNotificationStatus;
import io.rong.imlib.model.Conversation.ConversationType;
import linkserver.Model.Group;
import linkserver.Model.User;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Chat: a merchant's chat, private chat, its lock and settings, the conversation lists; group settings. */
public class ChatTest extends LinkTestCase {

    /**
     * The Robolectric application, whose shadow holds the queue of started intents and whose
     * package manager resolves implicit intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    // ---------------------------------------------------------------- helpers

    /** Builds the activity an intent names, checking that it is the expected one (a rong:// intent through the manifest). */
    private <T extends Activity> ActivityController<T> launch(Intent intent, Class<T> cls) {
        assertNotNull("nothing started, expected " + cls.getSimpleName(), intent);
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (name == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            name = info == null ? null : info.activityInfo.name;
        }
        assertEquals(cls.getName(), name);
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** The screen the app started last, built. */
    private <T extends Activity> T next(Class<T> cls) {
        // Each call takes one intent off the shadow's queue, so the order of next calls must
        // follow the order in which screens were started.
        return launch(shadowOf(app).getNextStartedActivity(), cls).get();
    }

    /** The chat service opens a conversation (as from its list or a notification). */
    private ConversationActivity chat(ConversationType type, long targetId, String title) {
        // The target id is passed as a String, so numeric ids are joined with "".
        RongIM.getInstance().startConversation(app, type, "" + targetId, title);
        return next(ConversationActivity.class);
    }

    /**
     * The friendship is added on both sides, so either user sees the other as a friend.
     */
    private User friendOf(User me, String mobile) {
        User f = server.addUser(mobile, "secret2");
        server.state().friendsOf(me.id).add(f.id);
        server.state().friendsOf(f.id).add(me.id);
        return f;
    }

    /**
     * Waits until the grid has an adapter, which means the members have been loaded, before any
     * test reads the cells.
     */
    private GroupInfoActivity groupInfo(ConversationActivity chat) {
        click(chat.findViewById(R.id.detail_conversation));
        GroupInfoActivity info = next(GroupInfoActivity.class);
        GridView grid = info.findViewById(R.id.gridview_group_info);
        waitFor("group members", () -> grid.getAdapter() != null);
        return info;
    }

    private static boolean checked(Activity a, int id) {
        return ((CheckBox) a.findViewById(id)).isChecked();
    }

    /**
     * The conversations the chat service keeps, in the order it returns them, which the tests
     * index from 0.
     */
    private static List<Conversation> kept() {
        return RongIM.getInstance().getConversationList();
    }

    // ---------------------------------------------------------------- a merchant's chat

    @Test
    public void contactingAMerchantKeepsItAndOpensThePrivateChat() throws Exception {
        signedIn("13900000601");
        User merchant = server.addUser("13900000602", "secret2");
        Intent page = new Intent(app, ShareMemberWebThirdActivity.class).putExtra("url", "/v/shop/detail?shopId=1");
        ShareMemberWebThirdActivity shop = Robolectric.buildActivity(ShareMemberWebThirdActivity.class, page).setup().get();
        // The page's JavaScript bridge is registered under the name "test"; contactBusiness is
        // invoked through reflection with the merchant's id, name and icon, as the page script
        // would call it.
        Object js = shadowOf((WebView) shop.findViewById(R.id.webView_sharemb_activity_third)).getJavascriptInterface("test");
        Method contact = js.getClass().getMethod("contactBusiness", String.class, String.class, String.class);
        contact.setAccessible(true);
        contact.invoke(js, "" + merchant.id, "好运小店", "/public/images/shop1.png");

        ConversationActivity chat = next(ConversationActivity.class);
        assertEquals("好运小店", text(chat, R.id.name_conversation));
        // The merchant chat has no password, so the lock cover is hidden at once.
        assertEquals(View.GONE, chat.findViewById(R.id.cover_conversation).getVisibility());
        assertEquals("PRIVATE", chat.type);
        assertEquals("" + merchant.id, kept().get(0).getTargetId());
        // Contacting the merchant also caches it in the local user table, as exactly one row with
        // the same id, name and icon.
        List<PersonBean> users = new DBManager(chat).getUserInfoid();
        assertEquals(1, users.size());
        assertEquals(merchant.id, users.get(0).getId());
        assertEquals("好运小店", users.get(0).getName());
        assertEquals("/public/images/shop1.png", users.get(0).getIcon());
    }

    // ---------------------------------------------------------------- opening a chat, a locked chat

    @Test
    public void aLockedChatOpensWithItsPasswordAndCanBeReset() {
        User me = signedIn("13900000611");
        User friend = friendOf(me, "13900000612");
        // Chat passwords are stored under "Pwd" + my id + type + target id; for ids 5 and 7 that
        // gives "Pwd5PRIVATE7".
        SharedUtil.putString("Pwd" + me.id + "PRIVATE" + friend.id, "2468");
        ConversationActivity chat = chat(ConversationType.PRIVATE, friend.id, "老友");
        View cover = chat.findViewById(R.id.cover_conversation);
        // While locked, the cover is shown and the detail button is hidden, so the settings cannot
        // be reached without the password.
        assertEquals(View.VISIBLE, cover.getVisibility());
        assertEquals(View.INVISIBLE, chat.findViewById(R.id.detail_conversation).getVisibility());
        // A wrong password leaves the cover up; the stored one removes it.
        type(chat, R.id.pwd_encry_ption, "1357");
        assertEquals(View.VISIBLE, cover.getVisibility());
        type(chat, R.id.pwd_encry_ption, "2468");
        assertEquals(View.GONE, cover.getVisibility());
        click(chat.findViewById(R.id.detail_conversation));
        Intent info = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatInformationActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("" + friend.id, info.getStringExtra("targetId"));
        assertEquals("PRIVATE", info.getStringExtra("type"));

        // forgot it: reset through EncryPtionActivity
        ConversationActivity again = chat(ConversationType.PRIVATE, friend.id, "老友");
        // The reset link is reached through the activity's field rather than by view id.
        click(again.newpwd_encry_ption);
        EncryPtionActivity reset = next(EncryPtionActivity.class);
        assertEquals("重置密码", text(reset, R.id.title_encry_ption));
        type(reset, R.id.pwd_encry_ption, "9999");
        click(reset.findViewById(R.id.sure_encry_ption));
        assertEquals("密码重置成功", toast());
        assertTrue(reset.isFinishing());
        // A fresh chat proves that the reset replaced the stored password, not only the one in the
        // closed screen.
        ConversationActivity third = chat(ConversationType.PRIVATE, friend.id, "老友");
        type(third, R.id.pwd_encry_ption, "9999");
        assertEquals(View.GONE, third.findViewById(R.id.cover_conversation).getVisibility());
    }

    @Test
    public void resettingAGroupChatPasswordClearsTheGroupConversation() {
        User me = signedIn("13900000615");
        Group g = group("读书会", me, server.addUser("13900000616", "secret2"));
        // Group chats use the same key form with "GROUP": "Pwd" + my id + "GROUP" + group id.
        SharedUtil.putString("Pwd" + me.id + "GROUP" + g.id, "1111");
        ConversationActivity chat = chat(ConversationType.GROUP, g.id, g.name);
        click(chat.newpwd_encry_ption);
        EncryPtionActivity reset = next(EncryPtionActivity.class);
        type(reset, R.id.pwd_encry_ption, "2222");
        click(reset.findViewById(R.id.sure_encry_ption));
        assertEquals("密码重置成功", toast());
        // The reset writes the new password under the same key.
        assertEquals("2222", SharedUtil.getString("Pwd" + me.id + "GROUP" + g.id));
    }

    @Test
    public void aChatOpensUnderATurkishLocale() {
        User me = signedIn("13900000617");
        User friend = friendOf(me, "13900000618");
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));   // "private" upper-cases to "PRİVATE" there
        try {
            // The type must stay "PRIVATE" whatever the default locale is.
            assertEquals("PRIVATE", chat(ConversationType.PRIVATE, friend.id, "老友").type);
        } finally {
            Locale.setDefault(before);
        }
    }

    // ---------------------------------------------------------------- mute and pin

    @Test
    public void muteAndPinAreKeptAndShownAgain() {
        User me = signedIn("13900000621");
        User friend = friendOf(me, "13900000622");
        Group g = group("球队", me, friend);
        ConversationActivity privateChat = chat(ConversationType.PRIVATE, friend.id, "球友");
        click(privateChat.findViewById(R.id.detail_conversation));
        ChatInformationActivity info = next(ChatInformationActivity.class);
        // A new chat starts neither muted nor pinned.
        assertFalse(checked(info, R.id.no_disturb_chatinfor) || checked(info, R.id.top_chat_info));
        click(info.findViewById(R.id.no_disturb_chatinfor));
        click(info.findViewById(R.id.top_chat_info));
        // Muting maps to DO_NOT_DISTURB and pinning to isTop in the chat service.
        assertEquals(ConversationNotificationStatus.DO_NOT_DISTURB,
                RongIM.getInstance().getConversationNotificationStatus(ConversationType.PRIVATE, "" + friend.id));
        assertTrue(RongIM.getInstance().isTop(ConversationType.PRIVATE, "" + friend.id));
        // Reopening must read both states back into the checkboxes.
        info.finish();
        click(privateChat.findViewById(R.id.detail_conversation));
        ChatInformationActivity reopened = next(ChatInformationActivity.class);
        assertTrue(checked(reopened, R.id.no_disturb_chatinfor) && checked(reopened, R.id.top_chat_info));
        // left at once: the friend's profile still arrives, and no picture load starts on the closed screen
        click(privateChat.findViewById(R.id.detail_conversation));
        ChatInformationActivity left;
        // Building and leaving the screen inside the server's lock keeps the backend's answer from
        // arriving until the screen has already closed.
        synchronized (server) {   // the backend answers once the screen is closed
            left = leftAtOnce(launch(shadowOf(app).getNextStartedActivity(), ChatInformationActivity.class));
        }
        waitFor("profile", () -> friend.nickName.equals(text(left, R.id.name_chat_info)));
        // Unticking mute turns the status back to NOTIFY.
        click(reopened.findViewById(R.id.no_disturb_chatinfor));
        assertEquals(ConversationNotificationStatus.NOTIFY,
                RongIM.getInstance().getConversationNotificationStatus(ConversationType.PRIVATE, "" + friend.id));

        GroupInfoActivity groupInfo = groupInfo(chat(ConversationType.GROUP, g.id, g.name));
        click(groupInfo.findViewById(R.id.disturb_group_info));
        click(groupInfo.findViewById(R.id.top_group_info));
        assertEquals(ConversationNotificationStatus.DO_NOT_DISTURB,
                RongIM.getInstance().getConversationNotificationStatus(ConversationType.GROUP, "" + g.id));
        // The group, pinned last, is listed first, and the private chat pinned earlier stays
        // pinned too.
        assertEquals("" + g.id, kept().get(0).getTargetId());
        assertTrue(kept().get(0).isTop() && kept().get(1).isTop());
        // The group chat opened just above is still the current conversation screen, reached
        // through the static instance.
        GroupInfoActivity groupAgain = groupInfo(ConversationActivity.instance);
        assertTrue(checked(groupAgain, R.id.disturb_group_info) && checked(groupAgain, R.id.top_group_info));
    }

    // ---------------------------------------------------------------- translation language

    @Test
    public void choosingATranslationLanguageIsShownOnTheChatInfo() {
        User me = signedIn("13900000631");
        User friend = friendOf(me, "13900000632");
        ConversationActivity chat = chat(ConversationType.PRIVATE, friend.id, "笔友");
        click(chat.findViewById(R.id.detail_conversation));
        ActivityController<ChatInformationActivity> info = launch(shadowOf(app).getNextStartedActivity(), ChatInformationActivity.class);
        click(info.get().findViewById(R.id.translation_chat_info));
        SelectLanguagesActivity languages = next(SelectLanguagesActivity.class);
        RecyclerView rows = languages.findViewById(R.id.recycleview_select_languages);
        // The language list has four rows, and the second one is Japanese.
        waitFor("languages", () -> rows.getAdapter() != null && rows.getChildCount() == 4);
        assertEquals("日语", ((TextView) rows.getChildAt(1).findViewById(R.id.name_select_languages)).getText().toString());
        click(rows.getChildAt(1));
        assertTrue(languages.isFinishing());
        // The choice is stored under my id + "Languages", and each language name maps to its code,
        // for example "日语" to "jp" and "法语" to "fra".
        assertEquals("日语", SharedUtil.getString(me.id + "Languages"));
        assertEquals("jp", SharedUtil.getString("日语"));
        assertEquals("fra", SharedUtil.getString("法语"));
        // Pausing and resuming makes the info screen read the stored language again.
        info.pause().resume();
        assertEquals("日语", text(info.get(), R.id.language_chat_info));
    }

    // ---------------------------------------------------------------- chat password

    @Test
    public void theChatPasswordIsSetChangedAndRemoved() {
        User me = signedIn("13900000641");
        User friend = friendOf(me, "13900000642");
        String key = "Pwd" + me.id + "PRIVATE" + friend.id;
        ConversationActivity chat = chat(ConversationType.PRIVATE, friend.id, "同事");
        click(chat.findViewById(R.id.detail_conversation));
        ActivityController<ChatInformationActivity> info = launch(shadowOf(app).getNextStartedActivity(), ChatInformationActivity.class);
        // With no key stored, the status reads "未设置".
        assertEquals("未设置", text(info.get(), R.id.encryption_chat_info));

        click(info.get().findViewById(R.id.setting_encryption_chat_info));
        EncryPtionActivity set = next(EncryPtionActivity.class);
        assertEquals("设置密码", text(set, R.id.title_encry_ption));
        // Confirming with an empty field is refused and stores nothing.
        click(set.findViewById(R.id.sure_encry_ption));
        assertEquals("内容不能为空", toast());
        type(set, R.id.pwd_encry_ption, "1234");
        click(set.findViewById(R.id.sure_encry_ption));
        assertEquals("消息内容已加密", toast());
        assertEquals("1234", SharedUtil.getString(key));
        info.pause().resume();
        assertEquals("已设置", text(info.get(), R.id.encryption_chat_info));

        // Once a password exists, the same entry opens the manage screen instead of the set
        // screen.
        click(info.get().findViewById(R.id.setting_encryption_chat_info));
        PwdFinishActivity finish = next(PwdFinishActivity.class);
        click(finish.findViewById(R.id.update_pwd_finish));
        ChangeEncryPwdActivity change = next(ChangeEncryPwdActivity.class);
        // A wrong old password is refused and the stored one is kept.
        type(change, R.id.pwd_change_pwd, "0000");
        type(change, R.id.repwd_change_pwd, "5678");
        click(change.findViewById(R.id.sure_change_pwd));
        assertEquals("输入原密码不正确", toast());
        assertEquals("1234", SharedUtil.getString(key));
        // The new password "5678" is still typed in the second field, so only the old one is
        // entered again; on success both the change and manage screens close.
        type(change, R.id.pwd_change_pwd, "1234");
        click(change.findViewById(R.id.sure_change_pwd));
        assertEquals("5678", SharedUtil.getString(key));
        assertTrue(change.isFinishing() && finish.isFinishing());

        click(info.get().findViewById(R.id.setting_encryption_chat_info));
        PwdFinishActivity finish2 = next(PwdFinishActivity.class);
        click(finish2.findViewById(R.id.close_pwd_finish));
        CloseEncryPwdActivity close = next(CloseEncryPwdActivity.class);
        // After the change, the old password "1234" no longer closes the lock.
        type(close, R.id.pwd_close_pwd, "1234");
        click(close.findViewById(R.id.sure_close_pwd));
        assertEquals("输入密码不正确", toast());
        type(close, R.id.pwd_close_pwd, "5678");
        click(close.findViewById(R.id.sure_close_pwd));
        // Closing the lock clears the key, which then reads as an empty string.
        assertEquals("", SharedUtil.getString(key));
        assertTrue(close.isFinishing() && finish2.isFinishing());
        info.pause().resume();
        assertEquals("未设置", text(info.get(), R.id.encryption_chat_info));
    }

    // ---------------------------------------------------------------- deleting a friend

    @Test
    public void deletingAFriendFromTheChatInfoRemovesThemAndTheChat() {
        User me = signedIn("13900000651");
        User friend = friendOf(me, "13900000652");
        ConversationActivity chat = chat(ConversationType.PRIVATE, friend.id, "旧友");
        click(chat.findViewById(R.id.detail_conversation));
        ChatInformationActivity info = next(ChatInformationActivity.class);
        waitFor("friend's card", () -> friend.nickName.equals(text(info, R.id.name_chat_info)));
        // On the private chat info, this button removes the friend.
        click(info.findViewById(R.id.out_group_info));
        waitFor("both screens closed", () -> info.isFinishing() && chat.isFinishing());
        // The friendship is removed on both sides, and no conversation is left kept.
        assertFalse(server.friendsOf(me.id).contains(friend.id));
        assertFalse(server.friendsOf(friend.id).contains(me.id));
        assertTrue(kept().isEmpty());
    }

    // ---------------------------------------------------------------- conversation lists

    @Test
    public void conversationListsShowTheKeptChatsAndOpenThem() {
        User me = signedIn("13900000661");
        User friend = friendOf(me, "13900000662");
        Group g = group("家人群", me, friend);
        // Opening each chat is enough for the chat service to keep it.
        chat(ConversationType.PRIVATE, friend.id, "表哥");
        chat(ConversationType.GROUP, g.id, g.name);
        ConversationListActivity list = launch(new Intent(Intent.ACTION_VIEW,
                Uri.parse("rong://com.jalmevio.tt.link/conversationlist")), ConversationListActivity.class).get();
        // The rows are the children of the first child of the list fragment's view.
        ViewGroup rows = (ViewGroup) ((ViewGroup) list.getSupportFragmentManager().findFragmentById(R.id.conversationlist).getView()).getChildAt(0);
        assertEquals(2, rows.getChildCount());
        // The group, opened last, is the first row; the private chat is the second.
        assertEquals("家人群", ((TextView) rows.getChildAt(0)).getText().toString());
        click(rows.getChildAt(1));
        ConversationActivity opened = next(ConversationActivity.class);
        assertEquals("表哥", text(opened, R.id.name_conversation));
        assertEquals("" + friend.id, opened.targetId);

        // The type=group query limits the list to the one group conversation.
        SubConversationListActivtiy sub = launch(new Intent(Intent.ACTION_VIEW,
                Uri.parse("rong://com.jalmevio.tt.link/subconversationlist?type=group")), SubConversationListActivtiy.class).get();
        ViewGroup groupRows = (ViewGroup) ((ViewGroup) sub.getSupportFragmentManager().findFragmentById(R.id.subconversationlist).getView()).getChildAt(0);
        assertEquals(1, groupRows.getChildCount());
        assertEquals("家人群", ((TextView) groupRows.getChildAt(0)).getText().toString());
        click(sub.findViewById(R.id.back_subconversation));
        assertTrue(sub.isFinishing());
    }

    // ---------------------------------------------------------------- group info

    @Test
    public void groupInfoListsTheMembersAndOpensOne() {
        User me = signedIn("13900000671");
        User other = server.addUser("13900000672", "secret2");
        Group g = group("登山队", me, other);
        GroupInfoActivity info = groupInfo(chat(ConversationType.GROUP, g.id, g.name));
        assertEquals("登山队", text(info, R.id.name_group_info));
        GridView grid = info.findViewById(R.id.gridview_group_info);
        // Three cells: two members and the trailing "添加" add cell.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(other.nickName, ((TextView) grid.getChildAt(1).findViewById(R.id.name_group_users)).getText().toString());
        assertEquals("添加", ((TextView) grid.getChildAt(2).findViewById(R.id.name_group_users)).getText().toString());
        // Position 1 is the other member, whose profile opens with its id as "targetId".
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent member = shadowOf(app).getNextStartedActivity();
        assertEquals(UsersDetailActivity.class.getName(), member.getComponent().getClassName());
        assertEquals("" + other.id, member.getStringExtra("targetId"));
    }

    @Test
    public void theAddCellIsTheGridsLastCellEvenWhenItIsOffScreen() {
        User me = signedIn("13900000675");
        // 40 members give 41 cells once the add cell is counted.
        User[] members = new User[40];
        members[0] = me;
        for (int i = 1; i < members.length; i++) {
            members[i] = server.addUser("1390000" + (1000 + i), "secret2");
        }
        Group g = group("大群", members);
        GroupInfoActivity info = groupInfo(chat(ConversationType.GROUP, g.id, g.name));
        GridView grid = info.findViewById(R.id.gridview_group_info);
        settle();
        int visible = grid.getChildCount();
        // Only part of the grid is laid out, so the add cell is off screen.
        assertTrue(visible > 0 && visible < 41);
        // Cell positions follow member order; with 12 cells visible, position 11 opens
        // members[11].
        grid.performItemClick(null, visible - 1, visible - 1);
        assertEquals("" + members[visible - 1].id, shadowOf(app).getNextStartedActivity().getStringExtra("targetId"));
        // Position 40, after all 40 members, is the add cell even though no view exists for it; it
        // opens CreateGroupActivity with type "2".
        grid.performItemClick(null, 40, 40);
        Intent add = shadowOf(app).getNextStartedActivity();
        assertEquals(CreateGroupActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("2", add.getStringExtra("type"));
    }

    // ---------------------------------------------------------------- adding members

    @Test
    public void addingFriendsToTheGroupReopensItsInfo() {
        User me = signedIn("13900000681");
        User inGroup = friendOf(me, "13900000682");
        User newcomer = friendOf(me, "13900000683");
        Group g = group("骑行群", me, inGroup);
        GroupInfoActivity info = groupInfo(chat(ConversationType.GROUP, g.id, g.name));
        // The group is pinned first so the test can check the pin survives the reopening.
        click(info.findViewById(R.id.top_group_info));
        click(info.findViewById(R.id.add_user_group_info));
        CreateGroupActivity add = next(CreateGroupActivity.class);
        assertEquals("添加好友", text(add, R.id.title_create_group));
        RecyclerView friends = add.findViewById(R.id.recycleview_create_group);
        // The second friend row is the newcomer, since the order of members checked below ends
        // with that friend.
        waitFor("friends", () -> friends.getAdapter() != null && friends.getChildCount() == 2);
        click(friends.getChildAt(1).findViewById(R.id.checkbox_friend_list));
        click(add.findViewById(R.id.group_create));
        waitFor("members added", () -> add.isFinishing());
        assertTrue(info.isFinishing());
        // New members are added after the existing ones, in this order.
        assertEquals(List.of(me.id, inGroup.id, newcomer.id), server.group(g.id).members);

        GroupInfoActivity reopened = next(GroupInfoActivity.class);
        assertEquals("骑行群", text(reopened, R.id.name_group_info));
        assertTrue(checked(reopened, R.id.top_group_info));
        GridView grid = reopened.findViewById(R.id.gridview_group_info);
        // Four cells: three members and the add cell.
        waitFor("four cells", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
    }

    // ---------------------------------------------------------------- renaming the group

    @Test
    public void renamingTheGroupReopensItsInfoWithTheNewName() {
        User me = signedIn("13900000691");
        Group g = group("旧名字", me, server.addUser("13900000692", "secret2"));
        ConversationActivity chat = chat(ConversationType.GROUP, g.id, g.name);
        GroupInfoActivity info = groupInfo(chat);
        // Muting before the rename checks that the state survives the reopened screen.
        click(info.findViewById(R.id.disturb_group_info));
        click(info.findViewById(R.id.name_rel_group_info));
        UpdateGroupNameActivity rename = next(UpdateGroupNameActivity.class);
        assertEquals("旧名字", text(rename, R.id.groupname_update_name));
        type(rename, R.id.groupname_update_name, "新名字");
        click(rename.findViewById(R.id.sure_update_name));
        waitFor("renamed", () -> rename.isFinishing());
        assertEquals("修改成功", toast());
        assertTrue(info.isFinishing());
        assertEquals("新名字", server.group(g.id).name);
        GroupInfoActivity reopened = next(GroupInfoActivity.class);
        assertEquals("新名字", text(reopened, R.id.name_group_info));
        assertTrue(checked(reopened, R.id.disturb_group_info));
        click(reopened.findViewById(R.id.back_group_info));
        // Going back from the reopened info must also update the chat's title.
        assertEquals("新名字", text(chat, R.id.name_conversation));
    }

    // ---------------------------------------------------------------- quitting the group

    @Test
    public void quittingTheGroupClosesItsChat() {
        User me = signedIn("13900000701");
        User other = server.addUser("13900000702", "secret2");
        // The other user is listed first, so leaving removes only the signed-in user.
        Group g = group("临时群", other, me);
        ConversationActivity chat = chat(ConversationType.GROUP, g.id, g.name);
        GroupInfoActivity info = groupInfo(chat);
        // A second info screen for the same group, which stays open while the first quits.
        GroupInfoActivity stale = groupInfo(chat);
        click(info.findViewById(R.id.out_group_info));
        waitFor("both screens closed", () -> info.isFinishing() && chat.isFinishing());
        assertEquals(List.of(other.id), server.group(g.id).members);
        assertTrue(kept().isEmpty());
        // Quitting from the stale screen is refused, since the user is no longer a member, and
        // that screen stays open.
        click(stale.findViewById(R.id.out_group_info));
        waitFor("refusal", () -> "您不是该群成员".equals(toast()));
        assertFalse(stale.isFinishing());
    }

    // ---------------------------------------------------------------- the group's QR code

    @Test
    public void theGroupQrCodeCarriesTheGroupId() throws Exception {
        User me = signedIn("13900000711");
        Group g = group("摄影群", me, server.addUser("13900000712", "secret2"));
        GroupInfoActivity info = groupInfo(chat(ConversationType.GROUP, g.id, g.name));
        click(info.findViewById(R.id.setting_qr_group_info));
        QrCodeActivity qr = next(QrCodeActivity.class);
        assertEquals("群二维码名片", text(qr, R.id.title_qr_code));
        assertEquals("摄影群", text(qr, R.id.name_qr_code));
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.image_qr_code)).getDrawable()).getBitmap();
        // The QR image is decoded with ZXing from its pixels; its text is "G_" + group id, so
        // group 9 gives "G_9".
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
        assertEquals("G_" + g.id, new QRCodeReader().decode(image).getText());
    }
}
