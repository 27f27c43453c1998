/*
 * Drives the community screens under Robolectric against the in-process backend kept by
 * LinkTestCase's server, whose state each test seeds directly before opening a screen. post()
 * writes a Community into that state; screens then fetch it through the app's own requests, and
 * tests poll with waitFor and settle until views show the answers. Several tests race two requests
 * on purpose (a sort change against the first answer, a load-more against a sort change, two label
 * taps). They then check that only the reply matching the screen's current choice is shown, and
 * shown once. Row lookup, hosting, paging and tab helpers are borrowed from DiscoverTest.
 */
package com.jalmevio.tt.link;

import static com.jalmevio.tt.link.DiscoverTest.find;
import static com.jalmevio.tt.link.DiscoverTest.host;
import static com.jalmevio.tt.link.DiscoverTest.page;
import static com.jalmevio.tt.link.DiscoverTest.row;
import static com.jalmevio.tt.link.DiscoverTest.sign;
import static com.jalmevio.tt.link.DiscoverTest.titles;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.jalmevio.tt.link.Activity.CenterHumanActivity;
import com.jalmevio.tt.link.Activity.HumanCommunityActivity;
import com.jalmevio.tt.link.Activity.HumanReleaseActivity;
import com.jalmevio.tt.link.Activity.HumanReportActivity;
import com.jalmevio.tt.link.Activity.HumanWebCommentActivity;
import com.jalmevio.tt.link.Activity.PictureAndTextActivity;
import com.jalmevio.tt.link.Activity.RealseSleLabelActivity;
import com.jalmevio.tt.link.Activity.SearchHumanActivity;
import com.jalmevio.tt.link.Activity.SelectLabelActivity;
import com.jalmevio.tt.link.Activity.UsersDetailActivity;
import com.jalmevio.tt.link.custem.PictureAndTextEditorView;
import com.jalmevio.tt.link.fragment.SomeHumanFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import linkserver.Model.Community;
import linkserver.Model.Hobby;
import linkserver.Model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The community: its home, a section, publishing a post, reading, sharing and reporting one, search, hobby labels. */
public class CommunityTest extends LinkTestCase {

    /** A post kept by the backend, as one published earlier. */
    private Community post(User u, String title, String label, long root, int reads, Double lat, Double lng, String... images) {
        // Builds the post straight into backend state, so the next request from a screen sees it.
        // Ids come from nextId("community"), so the first post of a test is id 1, which the intent
        // extras below check as "1". createTime grows one minute per id, so a later post is always
        // newer: post 3 is two minutes after post 1, which the newest-first assertions depend on.
        // content is the title, and the address is "地址" followed by the id.
        Community c = new Community();
        c.id = server.state().nextId("community");
        c.userId = u.id;
        c.title = title;
        c.content = title;
        c.labelName = label;
        c.rootNodeId = root;
        c.readNumber = reads;
        c.latitude = lat;
        c.longitude = lng;
        c.address = "地址" + c.id;
        c.createTime = 1717200000000L + c.id * 60_000;
        c.images.addAll(Arrays.asList(images));
        // Nothing else has to register the post; every later list, search or section request reads
        // this list.
        server.state().communities.add(c);
        return c;
    }

    /**
     * Returns the title text of every adapter position in order. It settles first so pending
     * answers have been applied, and row() lays the list out so each position has a holder to
     * read.
     */
    private static List<String> rowTitles(RecyclerView list) {
        settle();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(((TextView) row(list, i).findViewById(R.id.title_human_hot)).getText().toString());
        }
        return out;
    }

    @Test
    public void communityHomeSortsAndOpens() {
        User me = signedIn("13900000811");
        // Sets the device position that the distance sort measures from and that a published post
        // takes its address and coordinates from.
        locatedAt(LocationManager.GPS_PROVIDER, 29.56, 106.55, "解放碑步行街", "重庆市");
        // A first host opened before any post exists shows that the section grid is filled even
        // when there are no posts: its pager still gets one page.
        ViewPager none = host(new SomeHumanFragment()).get().findViewById(R.id.viewPager_some_human);
        waitFor("sections with no posts", () -> none.getAdapter() != null && none.getAdapter().getCount() == 1);
        // Read counts 5, 9 and 1 set the hot order, ids 1 to 3 set the time order, and the
        // coordinates set the distance order, so each sort yields a different row order.
        post(me, "江边夜跑", "篮球", 1, 5, 29.57, 106.56, "/upload/a.jpg");
        post(me, "火锅探店", "川菜", 2, 9, 39.9, 116.4);
        post(me, "星空摄影", "星空", 3, 1, 30.6, 104.1);
        // A fresh host is opened so its first list request runs after the three posts exist.
        FragmentActivity host = host(new SomeHumanFragment()).get();
        RecyclerView list = host.findViewById(R.id.rv_some_human);
        waitFor("posts", () -> list.getAdapter().getItemCount() == 3);
        // Default order is by reads, descending: 9, 5, 1 gives 火锅探店, 江边夜跑, 星空摄影.
        assertEquals(Arrays.asList("火锅探店", "江边夜跑", "星空摄影"), rowTitles(list));
        assertEquals("5", ((TextView) row(list, 1).findViewById(R.id.number_human_hot)).getText().toString());
        ((SmartRefreshLayout) host.findViewById(R.id.refreshLayout_some_human)).autoRefresh();
        // A pull-to-refresh replaces the rows rather than appending, so the count stays 3.
        waitFor("refreshed", () -> list.getAdapter().getItemCount() == 3);

        ViewPager labels = host.findViewById(R.id.viewPager_some_human);
        assertEquals(1, labels.getAdapter().getCount());
        // The single pager page is a grid of three sections; position 0 is the one with root id 1.
        GridView grid = (GridView) labels.getChildAt(0);
        assertEquals(3, grid.getAdapter().getCount());
        View sport = grid.getAdapter().getView(0, null, grid);
        assertEquals("运动", ((TextView) sport.findViewById(R.id.name_gridview_table)).getText().toString());
        click(sport);
        Intent section = nextStarted(host);
        assertEquals(HumanCommunityActivity.class.getName(), section.getComponent().getClassName());
        // The section's root id travels as the string "1", which section() below also passes.
        assertEquals("1", section.getStringExtra("id"));
        assertEquals("运动", section.getStringExtra("name"));

        click(host.findViewById(R.id.time_some_human));
        // Newest first is by createTime, so ids 3, 2, 1.
        waitFor("newest first", () -> rowTitles(list).equals(Arrays.asList("星空摄影", "火锅探店", "江边夜跑")));
        click(host.findViewById(R.id.distance_some_human));
        // From (29.56, 106.55): post 1 at (29.57, 106.56) is about 0.01 degrees away, post 3 at
        // (30.6, 104.1) about 2.7, post 2 at (39.9, 116.4) about 15, so the order is 1, 3, 2.
        waitFor("nearest first", () -> rowTitles(list).equals(Arrays.asList("江边夜跑", "星空摄影", "火锅探店")));

        // After the distance sort row 0 is post 1, hence communityId "1".
        click(row(list, 0));
        Intent read = nextStarted(host);
        assertEquals(HumanWebCommentActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("1", read.getStringExtra("communityId"));
        click(host.findViewById(R.id.release_some_human));
        assertEquals(PictureAndTextActivity.class.getName(), nextStarted(host).getComponent().getClassName());
        click(host.findViewById(R.id.search_some_human));
        assertEquals(SearchHumanActivity.class.getName(), nextStarted(host).getComponent().getClassName());
        click(host.findViewById(R.id.center_some_human));
        assertEquals(CenterHumanActivity.class.getName(), nextStarted(host).getComponent().getClassName());
    }

    @Test
    public void communityHomeKeepsEachReplyWithItsSort() throws InterruptedException {
        // Twelve posts with reads 99 down to 88, so the hot order is creation order and the
        // newest-first order is its reverse. Twelve is more than one page: the wait for 10 rows
        // below shows that a page holds ten.
        User me = signedIn("13900000818");
        List<String> hot = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            post(me, "帖子" + i, "篮球", 1, 100 - i, null, null); // the hottest is the oldest
            hot.add("帖子" + i);
        }
        FragmentActivity host = host(new SomeHumanFragment()).get();
        RecyclerView list = host.findViewById(R.id.rv_some_human);
        // performClick switches the sort while the first hot request is still out, so a hot reply
        // and a newest-first reply are both pending.
        host.findViewById(R.id.time_some_human).performClick(); // before the first answer
        Thread.sleep(500); // both answers are in before either is shown
        waitFor("newest first", () -> list.getAdapter().getItemCount() == 10);
        // Only the reply for the sort now chosen reaches the list, even though the earlier hot
        // reply also came back.
        assertEquals("帖子12", rowTitles(list).get(0));
        assertEquals(1, ((ViewPager) host.findViewById(R.id.viewPager_some_human)).getAdapter().getCount());

        // Kept to prove below that a row from the replaced list no longer reacts.
        View first = row(list, 0);
        ((SmartRefreshLayout) host.findViewById(R.id.refreshLayout_some_human)).autoLoadMore();
        // The sort changes while the load-more for the newest-first order is pending, so that page
        // must be dropped when it arrives.
        host.findViewById(R.id.hot_some_human).performClick(); // before the next page arrives
        first.performClick(); // the old rows are gone
        // A tap on the stale row view starts no screen.
        assertNull(nextStarted(host));
        settle();
        // The list is the first hot page only: the late newest-first page was not appended.
        assertEquals(hot.subList(0, 10), rowTitles(list));
    }

    /**
     * Opens a section the way a grid tap does, with the root id and name as string extras.
     */
    private HumanCommunityActivity section(String rootId, String name) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), HumanCommunityActivity.class)
                .putExtra("id", rootId).putExtra("name", name);
        return open(HumanCommunityActivity.class, intent);
    }

    @Test
    public void communitySectionTabsListTheirPosts() {
        User me = signedIn("13900000812");
        // Two posts under root 1, with labels under different second-level tabs, and one post
        // under root 2 that must not appear in this section.
        post(me, "江边夜跑", "篮球", 1, 5, null, null);
        post(me, "周末登山", "登山", 1, 2, null, null);
        post(me, "火锅探店", "川菜", 2, 9, null, null);
        HumanCommunityActivity sport = section("1", "运动");
        assertEquals("运动", ((TextView) sport.findViewById(R.id.title_human_community)).getText().toString());
        View tabs = sport.findViewById(R.id.tablayout_human_community);
        // The tabs are root 1's second-level labels as the backend answers them; each tab lists
        // only the posts whose label sits under it.
        waitFor("tabs", () -> titles(tabs).length == 2);
        assertArrayEquals(new String[]{"球类", "户外"}, titles(tabs));
        ViewPager pager = sport.findViewById(R.id.viewPager_human_community);
        RecyclerView balls = page(pager, 0).findViewById(R.id.recycleview_human_community);
        waitFor("ball posts", () -> balls.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("江边夜跑"), rowTitles(balls));

        // The second tab lists 周末登山 alone; tapping it passes its id 2 and its title as extras.
        click(find(tabs, "户外"));
        RecyclerView outdoor = page(pager, 1).findViewById(R.id.recycleview_human_community);
        waitFor("outdoor posts", () -> outdoor.getAdapter().getItemCount() == 1);
        click(row(outdoor, 0));
        Intent read = nextStarted(sport);
        assertEquals(HumanWebCommentActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("2", read.getStringExtra("communityId"));
        assertEquals("周末登山", read.getStringExtra("title"));

        // Root 3 has no posts, so its one tab shows the no-data view rather than an empty list.
        HumanCommunityActivity photo = section("3", "摄影");
        ViewPager photoPager = photo.findViewById(R.id.viewPager_human_community);
        waitFor("photo tab", () -> photoPager.getAdapter() != null);
        // The tab's first list request has to come back before the no-data view can change.
        settle();
        waitFor("empty section", () -> page(photoPager, 0).findViewById(R.id.nodata_human_community).getVisibility() == View.VISIBLE);
    }

    @Test
    public void communitySectionShowsEachPageOnce() throws InterruptedException {
        User me = signedIn("13900000819");
        List<String> titles = new ArrayList<>();
        // Twelve posts fill a first page of ten and a second page of two.
        for (int i = 1; i <= 12; i++) {
            post(me, "球赛" + i, "篮球", 1, 100 - i, null, null);
            titles.add("球赛" + i);
        }
        ViewPager pager = section("1", "运动").findViewById(R.id.viewPager_human_community);
        waitFor("ball tab", () -> pager.getAdapter() != null && page(pager, 0) != null);
        ((SmartRefreshLayout) page(pager, 0).findViewById(R.id.refreshLayout_human_community)).autoLoadMore();
        Thread.sleep(500); // the first page and the next are both in before either is shown
        // All twelve titles appear once, in hot order: neither page is duplicated or shown out of
        // order.
        assertEquals(titles, rowTitles(page(pager, 0).findViewById(R.id.recycleview_human_community)));
    }

    @Test
    public void publishCommunityPost() {
        User me = signedIn("13900000813");
        locatedAt(LocationManager.GPS_PROVIDER, 29.56, 106.55, "解放碑步行街", "重庆市");
        HumanCommunityActivity sport = section("1", "运动");
        // The publish button of a section opens the release screen, which carries the section's
        // root id into the post.
        click(sport.findViewById(R.id.sure_human_community));
        HumanReleaseActivity release = open(HumanReleaseActivity.class, nextStarted(sport));
        // With nothing filled in, the label check runs first and its toast is the one shown.
        click(release.findViewById(R.id.wancheng_human_release));
        assertEquals("请选择您的标签", toast());

        click(release.findViewById(R.id.select_label_relase));
        // The label screen is opened for a result, so the chosen label comes back through
        // onActivityResult.
        ShadowActivity.IntentForResult pick = shadowOf(release).getNextStartedActivityForResult();
        RealseSleLabelActivity labels = open(RealseSleLabelActivity.class, pick.intent);
        ViewGroup flow = labels.findViewById(R.id.flowview_sel_tabel);
        waitFor("labels", () -> flow.getChildCount() == 4);
        click(find(flow, "篮球"));
        // A tap on a label ends the picker with result code 30; the shadow then hands that result
        // back to the release screen by hand.
        assertTrue(labels.isFinishing());
        assertEquals(30, shadowOf(labels).getResultCode());
        shadowOf(release).receiveResult(pick.intent, 30, shadowOf(labels).getResultIntent());
        assertEquals("篮球", ((TextView) release.findViewById(R.id.slelabel_label_relase)).getText().toString());
        // A label alone is not enough: empty content is refused next.
        click(release.findViewById(R.id.wancheng_human_release));
        assertEquals("输入内容不能为空", toast());

        type(release, R.id.title_human_release, "江边夜跑");
        PictureAndTextEditorView editor = release.findViewById(R.id.edittext_human_release);
        editor.setText("今晚八点集合");
        // The cursor is moved to the end so each picked image is inserted after the text, which
        // the startsWith check below relies on.
        editor.setSelection(editor.length());
        // Three images are picked; the fourth tap on the image button is refused with a toast
        // about a limit of three.
        for (int i = 1; i <= 3; i++) {
            DiscoverTest.pickImage(release, R.id.button_human_release, new byte[]{(byte) i, 9, 9});
        }
        click(release.findViewById(R.id.button_human_release));
        assertEquals("目前只能传递三张图片", toast());

        click(release.findViewById(R.id.wancheng_human_release));
        waitFor("posted", release::isFinishing);
        assertEquals("发布成功", toast());
        Community c = server.communities().get(0);
        assertEquals(me.id, c.userId);
        assertEquals("篮球", c.labelName);
        // Root id 1 comes from the section the release screen was opened from; address and
        // latitude come from locatedAt.
        assertEquals(1, c.rootNodeId);
        assertEquals("解放碑步行街", c.address);
        assertEquals(29.56, c.latitude, 1e-9);
        // Uploads are named 1.jpg to 3.jpg in pick order, and the first one appears inline as an
        // img tag right after the text.
        assertEquals(Arrays.asList("/upload/1.jpg", "/upload/2.jpg", "/upload/3.jpg"), c.images);
        assertTrue(c.content.startsWith("今晚八点集合<img src=\"/upload/1.jpg\">"));
        // The third stored upload holds exactly the bytes picked third, {3, 9, 9}.
        assertArrayEquals(new byte[]{3, 9, 9}, server.uploaded("/upload/3.jpg"));
    }

    @Test
    public void readShareAndReportPost() {
        User me = signedIn("13900000814");
        post(me, "江边夜跑", "篮球", 1, 5, null, null);
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), HumanWebCommentActivity.class)
                .putExtra("communityId", "1").putExtra("title", "江边夜跑");
        HumanWebCommentActivity read = open(HumanWebCommentActivity.class, intent);
        assertEquals("江边夜跑", ((TextView) read.findViewById(R.id.title_web_comment)).getText().toString());
        // The page URL carries the post id, the signature for the signed-in user and the user id,
        // in that order.
        assertEquals(LinkAppUrl.GetCommunityUrl + "?communityId=1&sign=" + sign(me) + "&userId=" + me.id,
                shadowOf((WebView) read.findViewById(R.id.webView_web_comment)).getLastLoadedUrl());

        // The share button opens a popup holding both the share and the report entries.
        click(read.findViewById(R.id.share_web_comment));
        View popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        click(popup.findViewById(R.id.share_txt));
        ShareAction share = ShareAction.lastOpened();
        // The shared link keeps only the post id, with no signature or user id.
        assertEquals(LinkAppUrl.GetCommunityUrl + "?communityId=1", share.getMedia().getUrl());
        assertEquals(Arrays.asList(SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN), share.getDisplayList());

        click(popup.findViewById(R.id.report_txt));
        HumanReportActivity report = open(HumanReportActivity.class, nextStarted(read));
        click(report.findViewById(R.id.submit_human_report));
        assertEquals("请选择举报原因", toast());
        ((CheckBox) report.findViewById(R.id.checkbox_vulgar_report)).setChecked(true);
        ((CheckBox) report.findViewById(R.id.checkbox_vulgar_report)).setChecked(false);
        click(report.findViewById(R.id.submit_human_report));
        assertEquals("请选择举报原因", toast());
        ((CheckBox) report.findViewById(R.id.checkbox_other_report)).setChecked(true);
        click(report.findViewById(R.id.submit_human_report));
        // A chosen reason is accepted and the report screen closes.
        assertEquals("举报成功！后台审核中", toast());
        assertTrue(report.isFinishing());
    }

    @Test
    public void searchCommunityByLabelAndWord() {
        User me = signedIn("13900000815");
        // The runner has a hobby labelled 篮球 under root 1, so a search on that label finds the
        // runner as a user as well as the runner's post.
        User runner = server.addUser("13900000816", "secret1");
        runner.hobbies.add(new Hobby("篮球", 1));
        post(runner, "江边夜跑", "篮球", 1, 5, null, null);
        post(runner, "火锅探店", "川菜", 2, 9, null, null);
        SearchHumanActivity search = Robolectric.buildActivity(SearchHumanActivity.class).setup().get();
        // the search box holds the focus (Robolectric reports none unless told)
        shadowOf(search).setCurrentFocus(search.findViewById(R.id.edittext_search_human));
        ViewGroup hot = search.findViewById(R.id.flowview_search_human);
        // Three hot labels are loaded into the flow view when the screen opens.
        waitFor("hot labels", () -> hot.getChildCount() == 3);
        // Searching with an empty box sends nothing, so the result area stays hidden.
        click(search.findViewById(R.id.sear_search_human));
        settle();
        assertEquals(View.GONE, search.findViewById(R.id.result_search_human).getVisibility());

        click(find(hot, "篮球"));
        waitFor("results", () -> search.findViewById(R.id.result_search_human).getVisibility() == View.VISIBLE);
        settle();
        RecyclerView posts = search.findViewById(R.id.recycleview_search_inflow);
        RecyclerView users = search.findViewById(R.id.recycleview_search_human);
        // The 篮球 label matches one post (江边夜跑) and one user (the runner).
        assertEquals(1, posts.getAdapter().getItemCount());
        assertEquals(1, users.getAdapter().getItemCount());
        click(row(users, 0));
        Intent user = nextStarted(search);
        assertEquals(UsersDetailActivity.class.getName(), user.getComponent().getClassName());
        // The user row opens the detail screen with the user id as a string extra.
        assertEquals(runner.id + "", user.getStringExtra("targetId"));
        click(row(posts, 0));
        assertEquals("1", nextStarted(search).getStringExtra("communityId"));

        // A typed word searches posts only: the user list is hidden and 火锅探店 is the single match.
        type(search, R.id.edittext_search_human, "火锅");
        click(search.findViewById(R.id.sear_search_human));
        waitFor("second search", () -> users.getVisibility() == View.GONE);
        assertEquals(1, posts.getAdapter().getItemCount());
        assertEquals("火锅探店", ((TextView) row(posts, 0).findViewById(R.id.title_human_hot)).getText().toString());
    }

    @Test
    public void hobbyLabelsAreSavedAndShown() throws InterruptedException {
        User me = signedIn("13900000817");
        CenterHumanActivity center = Robolectric.buildActivity(CenterHumanActivity.class).setup().get();
        RecyclerView roots = center.findViewById(R.id.recycleview_center_human);
        // Three root labels; row 0 is root 1, passed on as labelId "1".
        waitFor("root labels", () -> roots.getAdapter() != null && roots.getAdapter().getItemCount() == 3);
        click(row(roots, 0));
        SelectLabelActivity select = open(SelectLabelActivity.class, nextStarted(center));
        assertEquals("1", select.getIntent().getStringExtra("labelId"));
        RecyclerView seconds = select.findViewById(R.id.recycleview_select_label);
        waitFor("second labels", () -> seconds.getAdapter() != null && seconds.getAdapter().getItemCount() == 2);
        ViewGroup children = select.findViewById(R.id.flowview_fragment_tabel);
        // The same label tapped twice is added once; the second tap only warns with a toast.
        waitFor("third labels", () -> find(children, "篮球") != null);
        click(find(children, "篮球"));
        click(find(children, "篮球"));
        assertEquals("标签已在选择列表", toast());
        // Both second-level labels are tapped before either answer lands, so two third-level
        // requests are pending.
        View outdoor = find(row(seconds, 1), "户外");
        View balls = find(row(seconds, 0), "球类");
        outdoor.performClick();
        balls.performClick(); // before the first answer
        Thread.sleep(500);
        settle();
        // Only the answer for the last tap, 球类, is shown: two children including 足球, and none from
        // 户外.
        assertEquals(2, children.getChildCount());
        assertTrue(find(children, "足球") != null);
        // Tapping 户外 again, now on its own, does fill its labels.
        click(find(row(seconds, 1), "户外"));
        waitFor("outdoor labels", () -> find(children, "登山") != null);
        type(select, R.id.input_select_label, "羽毛球");
        click(select.findViewById(R.id.add_select_label));
        // selectList holds only what was added: the tapped 篮球 and the typed 羽毛球, in that order.
        assertEquals(Arrays.asList("篮球", "羽毛球"), select.selectList);

        click(select.findViewById(R.id.sure_select_label));
        waitFor("saved", select::isFinishing);
        assertEquals("设置成功", toast());
        List<String> mine = new ArrayList<>();
        // Hobbies are read back from the backend as root id and label name, both saved under root
        // 1.
        for (Hobby h : server.user(me.id).hobbies) {
            mine.add(h.rootNodeId + ":" + h.labelName);
        }
        assertEquals(Arrays.asList("1:篮球", "1:羽毛球"), mine);

        // Once hobbies exist under a root, the section's tabs become those hobbies instead of the
        // backend's second-level labels.
        View tabs = section("1", "运动").findViewById(R.id.tablayout_human_community);
        waitFor("my tabs", () -> Arrays.equals(new String[]{"篮球", "羽毛球"}, titles(tabs)));

        ActivityController<SelectLabelActivity> again;
        // While the test holds the server monitor, the backend holds back its answers; the screen
        // is paused, its state saved and stopped before the monitor is released.
        synchronized (server) {   // the labels answer only after the screen went to the background
            again = Robolectric.buildActivity(SelectLabelActivity.class,
                    new Intent(center, SelectLabelActivity.class).putExtra("labelId", "1")).setup();
            again.pause().saveInstanceState(new Bundle()).stop();
        }
        RecyclerView later = again.get().findViewById(R.id.recycleview_select_label);
        // The second-level answer arrives while the screen is stopped.
        waitFor("second labels", () -> later.getAdapter() != null);
        // On return to the foreground the third-level labels are loaded and shown, so work
        // delivered in the background is not lost.
        again.restart().start().resume();
        ViewGroup shown = again.get().findViewById(R.id.flowview_fragment_tabel);
        waitFor("third labels on return", () -> find(shown, "篮球") != null);
    }
}
