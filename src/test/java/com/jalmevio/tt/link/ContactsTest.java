/*
 * Drives the contacts screens under Robolectric against the in-process backend of LinkTestCase's
 * server, whose friend lists, groups and requests are written directly under the server's monitor.
 * Screens are reached either from MainActivity's chat list through its contacts button, or opened
 * directly with a targetId extra. Each test then polls with waitFor or settle until the backend's
 * answer shows. A started chat is identified by the intent's data Uri: its path picks private or
 * group, and its query carries targetId and title. Several tests change backend state between a
 * screen's requests, or hold the monitor so answers arrive only after a screen is left, and then
 * check what the screen still shows and does.
 */
package com.jalmevio.tt.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalmevio.tt.link.Activity.CreateGroupActivity;
import com.jalmevio.tt.link.Activity.FriendRequestActivity;
import com.jalmevio.tt.link.Activity.ScanActivity;
import com.jalmevio.tt.link.Activity.ScannJoinGroupActivity;
import com.jalmevio.tt.link.Activity.SearchFriendActivity;
import com.jalmevio.tt.link.Activity.SubConversationListActivtiy;
import com.jalmevio.tt.link.Activity.ToHumanActivity;
import com.jalmevio.tt.link.Activity.UsersDetailActivity;
import com.jalmevio.tt.link.fragment.FriendFragment;
import com.jalmevio.tt.link.fragment.GroupFragment;

import io.rong.imkit.RongIM;
import linkserver.Model.FriendRequest;
import linkserver.Model.Group;
import linkserver.Model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Contacts: friends, search and friend request, accepting a request, scanned codes, creating a group, joining one by its QR code, my groups. */
public class ContactsTest extends LinkTestCase {

    /**
     * Friendship is written in both directions inside one lock, so no backend request sees only
     * half of the pair.
     */
    private void befriend(User a, User b) {
        synchronized (server) {
            server.state().friendsOf(a.id).add(b.id);
            server.state().friendsOf(b.id).add(a.id);
        }
    }

    /** Lays the list out (nothing draws under Robolectric) and answers its row at position i. */
    static View row(RecyclerView list, int i) {
        // Exact 720 by 1280 specs give the list a real size; without measure and layout no view
        // holders exist and findViewHolderForAdapterPosition returns null. Only positions that fit
        // in that height get a holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * Waits until the adapter is attached and holds at least one row, then returns the list for
     * row lookups.
     */
    static RecyclerView filled(View root, int id) {
        RecyclerView list = root.findViewById(id);
        waitFor("rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    private static Uri conversation(Activity from) {
        // Reads the Uri of the next started intent; the chat assertions below look only at its
        // path and query.
        return nextStarted(from).getData();
    }

    /** MainActivity on its find tab, the chat list page (MyConversationListFragment). */
    static MainActivity conversationList() {
        MainActivity main = HomeWebTest.home().get();
        click(main.findViewById(R.id.find));
        return main;
    }

    private ToHumanActivity contacts() {
        // The contacts button sits on the chat list page, and the screen it starts is opened from
        // the recorded intent.
        MainActivity host = conversationList();
        click(host.findViewById(R.id.to_contacts_list));
        return open(ToHumanActivity.class, nextStarted(host));
    }

    @Test
    public void contactsOpenWithFriendAndGroupTabs() {
        signedIn("13900000101");
        ToHumanActivity human = contacts();
        ViewPager pager = human.findViewById(R.id.viewPager_contacts);
        // Page 0, selected on open, is the friend list and page 1 is the group list; the group
        // button moves the pager to page 1.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertTrue(((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0) instanceof FriendFragment);
        click(human.findViewById(R.id.change_group_contacts));
        assertEquals(1, pager.getCurrentItem());
        assertTrue(((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(1) instanceof GroupFragment);
        click(human.findViewById(R.id.add_friend_contacts));
        assertEquals(SearchFriendActivity.class.getName(), nextStarted(human).getComponent().getClassName());
        click(human.findViewById(R.id.back_contacts));
        assertTrue(human.isFinishing());
    }

    @Test
    public void friendListTapStartsPrivateChat() {
        User me = signedIn("13900000102");
        User friend = server.addUser("13900000202", "secret1");
        befriend(me, friend);
        MainActivity main = conversationList();
        click(main.findViewById(R.id.to_contacts_list));
        // The controller is kept so the screen can be paused and resumed later in this test.
        ActivityController<ToHumanActivity> c = Robolectric.buildActivity(ToHumanActivity.class, nextStarted(main)).setup();
        ToHumanActivity human = c.get();
        RecyclerView list = filled(human.findViewById(R.id.viewPager_contacts), R.id.recycleview_friend_fragment);
        assertEquals(1, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals(friend.nickName, ((TextView) first.findViewById(R.id.name_users_list)).getText().toString());
        first.performClick();
        Uri chat = conversation(human);
        // A friend row starts a private chat whose targetId is the friend's id and whose title is
        // the friend's nick name.
        assertEquals("/conversation/private", chat.getPath());
        assertEquals(friend.id + "", chat.getQueryParameter("targetId"));
        assertEquals(friend.nickName, chat.getQueryParameter("title"));

        // back from the chat, the friend has gone meanwhile: the list shown stays as tapped
        settle(); // the screen's first two lists (create and resume) have come back, so none lands after the third
        // The friendship is removed on both sides after the chat started, so the next list request
        // finds no friends.
        synchronized (server) {
            server.state().friendsOf(me.id).remove(friend.id);
            server.state().friendsOf(friend.id).remove(me.id);
        }
        // Resuming fetches the friend list again, and its empty answer turns on the no-data view.
        c.pause().resume();
        waitFor("no friends", () -> human.findViewById(R.id.nodata_friend_fragment).getVisibility() == View.VISIBLE);
        // The old row still holds the friend it was bound to, so a tap opens the same chat.
        row(list, 0).performClick();
        assertEquals(friend.id + "", conversation(human).getQueryParameter("targetId"));
    }

    @Test
    public void searchAccountThenSendFriendRequest() {
        User me = signedIn("13900000103");
        User other = server.addUser("13900000203", "secret1");
        SearchFriendActivity search = Robolectric.buildActivity(SearchFriendActivity.class).setup().get();
        // The search is by the other user's account; a match shows the user card with the nick
        // name.
        type(search, R.id.search_friend, other.account);
        click(search.findViewById(R.id.search_btn));
        waitFor("found user", () -> search.findViewById(R.id.user_search).getVisibility() == View.VISIBLE);
        assertEquals(other.nickName, ((TextView) search.findViewById(R.id.name_search)).getText().toString());
        click(search.findViewById(R.id.user_search));
        Intent intent = nextStarted(search);
        assertEquals(other.id + "", intent.getStringExtra("targetId"));

        UsersDetailActivity detail = open(UsersDetailActivity.class, intent);
        TextView add = detail.findViewById(R.id.add_btn_users_detail);
        TextView name = detail.findViewById(R.id.name_user_detail);
        waitFor("detail", () -> other.nickName.equals(name.getText().toString()));
        // A non-friend's detail screen offers the add button and shows the mobile number.
        assertEquals("加为好友", add.getText().toString());
        assertEquals(other.mobile, ((TextView) detail.findViewById(R.id.number_users_telail)).getText().toString());
        click(add);
        // Sending the request closes the detail screen. The request is stored from me to the other
        // user with status 0, which the accept test later sees become 1.
        waitFor("request sent", detail::isFinishing);
        assertEquals("好友请求已经发送", toast());
        FriendRequest q = server.friendRequests().get(0);
        assertEquals(me.id, q.fromId);
        assertEquals(other.id, q.toId);
        assertEquals(0, q.status);
    }

    @Test
    public void searchAndRequestRefusals() {
        User me = signedIn("13900000104");
        User other = server.addUser("13900000204", "secret1");
        SearchFriendActivity search = Robolectric.buildActivity(SearchFriendActivity.class).setup().get();
        // An empty box is refused before any request, with the input_no_empty string.
        click(search.findViewById(R.id.search_btn));
        assertEquals(search.getString(R.string.input_no_empty), toast());
        // An account the backend does not know gives its refusal toast and keeps the user card
        // hidden.
        type(search, R.id.search_friend, "999999");
        click(search.findViewById(R.id.search_btn));
        waitFor("refusal", () -> "该用户不存在".equals(toast()));
        assertEquals(View.GONE, search.findViewById(R.id.user_search).getVisibility());

        // the other side became a friend while the detail screen was open: the backend's reason shows
        Intent intent = new Intent(search, UsersDetailActivity.class).putExtra("targetId", other.id + "");
        UsersDetailActivity detail = open(UsersDetailActivity.class, intent);
        TextView add = detail.findViewById(R.id.add_btn_users_detail);
        TextView name = detail.findViewById(R.id.name_user_detail);
        waitFor("detail", () -> other.nickName.equals(name.getText().toString()));
        // Befriending happens after the detail loaded, so the button still offers adding. The
        // backend then refuses, its reason is toasted, the screen stays open and no request is
        // stored.
        befriend(me, other);
        click(add);
        waitFor("refusal", () -> "对方已经是您的好友".equals(toast()));
        assertFalse(detail.isFinishing());
        assertTrue(server.friendRequests().isEmpty());
    }

    @Test
    public void screensLeftBeforeTheirAnswerTakeItWithoutLoadingPictures() {
        User me = signedIn("13900000109");
        User other = server.addUser("13900000209", "secret1");
        // The group makes the join screen load a real group card.
        Group g = group("棋友会", other);
        Context app = RuntimeEnvironment.getApplication();
        UsersDetailActivity detail;
        FriendRequestActivity request;
        ScannJoinGroupActivity join;
        SearchFriendActivity search;
        // Each screen's first request is sent while the test holds the server monitor, so every
        // answer arrives after the screen was left.
        synchronized (server) {   // the backend answers once every screen is closed
            detail = leftAtOnce(Robolectric.buildActivity(UsersDetailActivity.class,
                    new Intent(app, UsersDetailActivity.class).putExtra("targetId", other.id + "")).setup());
            request = leftAtOnce(Robolectric.buildActivity(FriendRequestActivity.class,
                    new Intent(app, FriendRequestActivity.class).putExtra("targetId", other.id + "")).setup());
            join = leftAtOnce(Robolectric.buildActivity(ScannJoinGroupActivity.class,
                    new Intent(app, ScannJoinGroupActivity.class).putExtra("targetId", g.id + "")).setup());
            ActivityController<SearchFriendActivity> searching = Robolectric.buildActivity(SearchFriendActivity.class).setup();
            type(searching.get(), R.id.search_friend, other.account);
            click(searching.get().findViewById(R.id.search_btn));
            search = leftAtOnce(searching);
        }
        // Each left screen still applies its late answer to its own views.
        waitFor("detail", () -> other.nickName.equals(((TextView) detail.findViewById(R.id.name_user_detail)).getText().toString()));
        waitFor("asker", () -> other.nickName.equals(((TextView) request.findViewById(R.id.name_friend_request)).getText().toString()));
        waitFor("group card", () -> "棋友会".equals(((TextView) join.findViewById(R.id.name_join_group)).getText().toString()));
        waitFor("found user", () -> other.nickName.equals(((TextView) search.findViewById(R.id.name_search)).getText().toString()));
    }

    @Test
    public void friendRequestArrivesInTheSystemListAndIsAccepted() {
        // The account receiving the request is created here but signed in only after the asker has
        // sent it.
        User me = server.addUser("13900000105", "secret1");
        User asker = signedIn("13900000205");
        UsersDetailActivity detail = open(UsersDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UsersDetailActivity.class).putExtra("targetId", me.id + ""));
        TextView name = detail.findViewById(R.id.name_user_detail);
        waitFor("detail", () -> me.nickName.equals(name.getText().toString()));
        click(detail.findViewById(R.id.add_btn_users_detail));
        waitFor("request sent", detail::isFinishing);

        signedIn(me);
        // A system message from the asker is what puts the request into the chat list.
        RongIM.getInstance().receiveSystemMessage(asker.id + "");
        MainActivity main = conversationList();
        // The conversation fragment's view wraps its rows two levels down; there is exactly one,
        // the system entry.
        ViewGroup rows = (ViewGroup) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.fragment_conversation)).getChildAt(0)).getChildAt(0);
        assertEquals(1, rows.getChildCount());
        click(rows.getChildAt(0));
        SubConversationListActivtiy system = Robolectric.buildActivity(SubConversationListActivtiy.class, nextStarted(main)).setup().get();
        // The sub-list fragment's first child holds one row per system message, here the single
        // request.
        ViewGroup requests = (ViewGroup) ((ViewGroup) system.getSupportFragmentManager().findFragmentById(R.id.subconversationlist).getView()).getChildAt(0);
        assertEquals(1, requests.getChildCount());
        click(requests.getChildAt(0));
        FriendRequestActivity request = open(FriendRequestActivity.class, nextStarted(system));
        TextView agree = request.findViewById(R.id.agree_friend_request);
        TextView asking = request.findViewById(R.id.name_friend_request);
        waitFor("asker", () -> asker.nickName.equals(asking.getText().toString()));
        assertEquals("通过验证", agree.getText().toString());
        click(agree);
        // Accepting closes the request screen and the system list, and empties the conversation
        // list.
        waitFor("accepted", request::isFinishing);
        assertEquals("已添加为好友", toast());
        assertTrue(system.isFinishing());
        assertTrue(RongIM.getInstance().getConversationList().isEmpty());
        // Friendship is now stored both ways and the request's status has moved from 0 to 1.
        assertTrue(server.friendsOf(me.id).contains(asker.id));
        assertTrue(server.friendsOf(asker.id).contains(me.id));
        assertEquals(1, server.friendRequests().get(0).status);
    }

    @Test
    public void aFriendRequestWhoseSenderLookupFailedTakesNoTap() {
        User asker = server.addUser("13900000111", "secret1");
        signedIn("13900000211");
        String lookup = LinkAppUrl.GetUserUrl;
        // The static user URL is pointed at a path the backend does not serve, so the request
        // screen cannot load its sender.
        LinkAppUrl.GetUserUrl = server.baseUrl() + "s/user/gone";   // the sender's lookup fails
        try {
            FriendRequestActivity request = open(FriendRequestActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), FriendRequestActivity.class).putExtra("targetId", asker.id + ""));
            settle();
            // With no sender loaded, the agree tap sends nothing: the screen stays open and no
            // request is stored.
            click(request.findViewById(R.id.agree_friend_request));
            settle();
            assertFalse(request.isFinishing());
            assertTrue(server.friendRequests().isEmpty());
        } finally {
            // Restored in finally because the field is static and later tests use it.
            LinkAppUrl.GetUserUrl = lookup;
        }
    }

    private Intent scan(ToHumanActivity human, String text) {
        // The scanner is started for a result; the scanned text is handed back in the SCAN_RESULT
        // extra with RESULT_OK, and the next started screen is returned.
        click(human.findViewById(R.id.scanning_qr_contacts));
        Intent scanner = nextStarted(human);
        assertEquals(ScanActivity.class.getName(), scanner.getComponent().getClassName());
        Intent data = new Intent().putExtra("SCAN_RESULT", text);
        shadowOf(human).receiveResult(scanner, Activity.RESULT_OK, data);
        return nextStarted(human);
    }

    @Test
    public void scannedPersonAndGroupCodesOpenTheirScreens() {
        signedIn("13900000106");
        ToHumanActivity human = contacts();
        // "P_42" opens the user detail with targetId "42", and "G_7" opens the group join with
        // targetId "7": the prefix picks the screen and the rest is the id.
        Intent person = scan(human, "P_42");
        assertEquals(UsersDetailActivity.class.getName(), person.getComponent().getClassName());
        assertEquals("42", person.getStringExtra("targetId"));
        Intent group = scan(human, "G_7");
        assertEquals(ScannJoinGroupActivity.class.getName(), group.getComponent().getClassName());
        assertEquals("7", group.getStringExtra("targetId"));
        // Text with neither prefix starts nothing and is shown as a toast.
        assertNull(scan(human, "hello"));
        assertEquals("hello", toast());
    }

    @Test
    public void createGroupFromTickedFriends() {
        User me = signedIn("13900000107");
        User a = server.addUser("13900000207", "secret1");
        User b = server.addUser("13900000307", "secret1");
        befriend(me, a);
        befriend(me, b);
        ToHumanActivity human = contacts();
        click(human.findViewById(R.id.create_group_contacts));
        Intent intent = nextStarted(human);
        // The create screen is started with type "1".
        assertEquals("1", intent.getStringExtra("type"));
        CreateGroupActivity create = open(CreateGroupActivity.class, intent);
        RecyclerView list = filled(create.getWindow().getDecorView(), R.id.recycleview_create_group);
        assertEquals(2, list.getAdapter().getItemCount());
        // With no friend ticked the backend is not called, so no group is stored.
        click(create.findViewById(R.id.group_create));
        assertEquals("请选择好友", toast());
        assertTrue(server.groups().isEmpty());

        ((CheckBox) row(list, 0).findViewById(R.id.checkbox_friend_list)).setChecked(true);
        ((CheckBox) row(list, 1).findViewById(R.id.checkbox_friend_list)).setChecked(true);
        // a ticked row bound again to a recycled, unticked view keeps one selection
        RecyclerView.Adapter adapter = list.getAdapter();
        // Binding position 0 to a fresh holder must not add it a second time, so the group still
        // has each friend once.
        adapter.bindViewHolder(adapter.createViewHolder(list, adapter.getItemViewType(0)), 0);
        click(create.findViewById(R.id.group_create));
        waitFor("group chat", create::isFinishing);
        Group g = server.groups().get(0);
        // The group name joins the ticked friends' nick names with "、", and the members list
        // starts with the creator followed by the ticked friends in row order.
        assertEquals(a.nickName + "、" + b.nickName, g.name);
        assertEquals(java.util.List.of(me.id, a.id, b.id), g.members);
        Uri chat = conversation(create);
        assertEquals("/conversation/group", chat.getPath());
        assertEquals(g.id + "", chat.getQueryParameter("targetId"));
        assertEquals(g.name, chat.getQueryParameter("title"));

        // A new token for the same user makes the old one fail, so the friend list request is
        // refused. The create tap then stores no second group and the screen stays open.
        server.state().issueToken(me);   // signed in elsewhere: the friend list is refused
        CreateGroupActivity refused = open(CreateGroupActivity.class, intent);
        settle();
        click(refused.findViewById(R.id.group_create));
        settle();
        assertFalse(refused.isFinishing());
        assertEquals(1, server.groups().size());
    }

    @Test
    public void joinGroupByItsCode() {
        User owner = server.addUser("13900000208", "secret1");
        User me = signedIn("13900000108");
        // The group starts with its owner only, hence the member count of one.
        Group g = group("书友会", owner);
        ScannJoinGroupActivity join = open(ScannJoinGroupActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScannJoinGroupActivity.class).putExtra("targetId", g.id + ""));
        TextView sure = join.findViewById(R.id.sure_join_group);
        TextView name = join.findViewById(R.id.name_join_group);
        waitFor("group card", () -> "书友会".equals(name.getText().toString()));
        assertEquals("加入该群聊", sure.getText().toString());
        assertEquals("确认加入群聊", ((TextView) join.findViewById(R.id.text_join_group)).getText().toString());
        assertEquals("(共1人)", ((TextView) join.findViewById(R.id.count_join_group)).getText().toString());
        // Joining adds me to the members, closes the join screen and starts the group chat.
        click(sure);
        waitFor("group chat", join::isFinishing);
        assertTrue(server.group(g.id).members.contains(me.id));
        Uri chat = conversation(join);
        assertEquals("/conversation/group", chat.getPath());
        assertEquals(g.id + "", chat.getQueryParameter("targetId"));

        // An id the backend does not know gives its refusal toast, and the screen stays open.
        ScannJoinGroupActivity unknown = open(ScannJoinGroupActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScannJoinGroupActivity.class).putExtra("targetId", "99"));
        waitFor("refusal", () -> "群组不存在".equals(toast()));
        assertFalse(unknown.isFinishing());
    }

    @Test
    public void myGroupsTapStartsGroupChat() {
        User me = signedIn("13900000109");
        User other = server.addUser("13900000209", "secret1");
        group("别人的群", other);
        Group mine = group("我的群", other, me);
        MainActivity main = conversationList();
        click(main.findViewById(R.id.to_contacts_list));
        ActivityController<ToHumanActivity> c = Robolectric.buildActivity(ToHumanActivity.class, nextStarted(main)).setup();
        ToHumanActivity human = c.get();
        click(human.findViewById(R.id.change_group_contacts));
        RecyclerView list = filled(human.findViewById(R.id.viewPager_contacts), R.id.recycleview_group_fragment);
        assertEquals(1, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("我的群", ((TextView) first.findViewById(R.id.name_obtain_group)).getText().toString());
        first.performClick();
        Uri chat = conversation(human);
        assertEquals("/conversation/group", chat.getPath());
        assertEquals(mine.id + "", chat.getQueryParameter("targetId"));
        assertEquals("我的群", chat.getQueryParameter("title"));

        // back from the chat, I have been taken out of the group meanwhile: the list shown stays as tapped
        settle(); // the screen's first two lists (create and resume) have come back, so none lands after the third
        synchronized (server) {
            // Taking me out of the group after the chat started makes the next list request come
            // back empty.
            mine.members.remove(me.id);
        }
        c.pause().resume();
        waitFor("no groups", () -> human.findViewById(R.id.nodata_group_fragment).getVisibility() == View.VISIBLE);
        // The row bound before the refresh still opens the same group chat.
        row(list, 0).performClick();
        assertEquals(mine.id + "", conversation(human).getQueryParameter("targetId"));
    }
}
