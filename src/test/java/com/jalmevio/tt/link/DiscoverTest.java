/*
 * Drives the discover screens end to end against the test backend. Each test signs a user in,
 * hosts the screen under test, and presses its views. It then waits for the backend's answers and
 * checks the screen together with the backend state: the saved channels, the published news, the
 * uploaded bytes and the gold. The static helpers locate views by text, by list row, by pager page
 * or by tab title, so the tests can be written in terms of what a user sees. The last test starts
 * the download service directly and checks the notification it posts and the file it writes.
 */
package com.jalmevio.tt.link;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalmevio.tt.link.Activity.MineShareFriendActivity;
import com.jalmevio.tt.link.Activity.NewsWebActivity;
import com.jalmevio.tt.link.Activity.PictureAndTextActivity;
import com.jalmevio.tt.link.Activity.ReleaseHistoryActivity;
import com.jalmevio.tt.link.Activity.SelectChannelActivity;
import com.jalmevio.tt.link.Activity.ShareMemberWebTwoActivity;
import com.jalmevio.tt.link.Utils.PhoneFormatCheckUtils;
import com.jalmevio.tt.link.custem.PictureAndTextEditorView;
import com.jalmevio.tt.link.fragment.DiscoverFragment;
import com.jalmevio.tt.link.fragment.IntegralMallFragment;
import com.jalmevio.tt.link.service.MyIntentService;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import linkserver.Model.User;
import linkserver.Model.UserNews;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** News by channel, choosing channels, publishing picture and text, the publish history, the points mall, the download service. */
public class DiscoverTest extends LinkTestCase {

    /** A fragment that no screen adds, hosted in a plain FragmentActivity. */
    static ActivityController<FragmentActivity> host(Fragment fragment) {
        // setup() drives the activity through create, start and resume, so a content container
        // exists before the fragment is added.
        ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
        // commitNow adds the fragment synchronously, so its view is in place when the controller
        // is returned.
        c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return c;
    }

    /** The TextView under root showing exactly this text, or null. */
    static TextView find(View root, String text) {
        // Only an exact match on the whole text counts. A TextView whose text merely contains the
        // target is skipped.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        // Searches depth first in child order, so when several views show the same text, the first
        // one found in layout order wins.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = find(((ViewGroup) root).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition only finds rows that are laid out. Scrolling and
        // settling first brings the row on screen; otherwise the lookup returns null and itemView
        // throws.
        list.scrollToPosition(position);
        settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static View page(ViewPager pager, int position) {
        // Relies on the adapter's getItem giving back the page fragment. getView is null until
        // that fragment's view exists, which the finance-news wait guards against.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    static String sign(User u) {
        // MD5 of Appkey, Secret and the user's apiToken, concatenated in that order. The mall URL
        // must carry exactly this value.
        return PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + u.apiToken);
    }

    /** The tab titles of an IndexTabLayout. */
    static String[] titles(View tabs) {
        ViewGroup row = tabs.findViewById(R.id.ll_content);
        // A tab layout with no content row yet yields an empty array rather than throwing, so the
        // waits that compare titles simply keep polling.
        String[] out = new String[row == null ? 0 : row.getChildCount()];
        for (int i = 0; i < out.length; i++) {
            // Every child of the content row is taken to be a TextView holding one tab title.
            out[i] = ((TextView) row.getChildAt(i)).getText().toString();
        }
        return out;
    }

    @Test
    public void newsByChannel() {
        signedIn("13900000801");
        FragmentActivity host = host(new DiscoverFragment()).get();
        ViewPager pager = host.findViewById(R.id.viewPager_know);
        // The pager gets its adapter only after the channel list has arrived.
        waitFor("channel tabs", () -> pager.getAdapter() != null);
        // The tabs appear in the order of the user's channels.
        assertArrayEquals(new String[]{"推荐", "科技", "体育"}, titles(host.findViewById(R.id.tablayout_know)));

        RecyclerView all = page(pager, 0).findViewById(R.id.recycleview_info_flow);
        waitFor("all news", () -> all.getAdapter().getItemCount() == 4);
        // Each row kind uses its own view ids, so these three checks also confirm which layout
        // each item got.
        assertEquals("新款手机发布", ((TextView) row(all, 0).findViewById(R.id.content_news_image0)).getText().toString());
        assertEquals("城市马拉松开跑", ((TextView) row(all, 1).findViewById(R.id.content_news_image1)).getText().toString());
        assertEquals("Link资讯", ((TextView) row(all, 2).findViewById(R.id.from_news_image3)).getText().toString());
        ((SmartRefreshLayout) page(pager, 0).findViewById(R.id.refreshLayout)).autoLoadMore();
        // Loading more adds nothing here: the count stays at the four items already shown.
        settle();
        assertEquals(4, all.getAdapter().getItemCount());
        View first = row(all, 0);
        ((SmartRefreshLayout) page(pager, 0).findViewById(R.id.refreshLayout)).autoRefresh();
        first.performClick(); // a tap before the answer: the old rows are gone
        // Refreshing has already dropped the old rows, so a tap on a stale row starts no screen.
        assertNull(nextStarted(host));
        waitFor("all news again", () -> all.getAdapter().getItemCount() == 4);

        // Tapping a tab title moves the pager to that channel; "体育" is the third tab, so index 2.
        click(find(host.findViewById(R.id.tablayout_know), "体育"));
        assertEquals(2, pager.getCurrentItem());
        RecyclerView sport = page(pager, 2).findViewById(R.id.recycleview_info_flow);
        waitFor("sport news", () -> sport.getAdapter().getItemCount() == 1);
        click(row(sport, 0));
        // The news title travels as the "title" extra, and NewsWebActivity shows it as its
        // heading.
        Intent open = nextStarted(host);
        assertEquals(NewsWebActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("城市马拉松开跑", open.getStringExtra("title"));
        NewsWebActivity web = Robolectric.buildActivity(NewsWebActivity.class, open).setup().get();
        assertEquals("城市马拉松开跑", ((TextView) web.findViewById(R.id.title_know_web)).getText().toString());
        // The detail page is addressed by the news id on the backend's base URL.
        assertEquals(server.baseUrl() + "v/news/detail?id=2",
                shadowOf((WebView) web.findViewById(R.id.webView_know_web)).getLastLoadedUrl());
    }

    @Test
    public void chooseChannelsThenTabsFollow() {
        User user = signedIn("13900000802");
        ActivityController<FragmentActivity> c = host(new DiscoverFragment());
        FragmentActivity host = c.get();
        ViewPager pager = host.findViewById(R.id.viewPager_know);
        waitFor("channel tabs", () -> pager.getAdapter() != null);

        // The select button opens the channel picker as a separate activity. The test then builds
        // that activity from the captured intent.
        click(host.findViewById(R.id.select_know));
        Intent intent = nextStarted(host);
        assertEquals(SelectChannelActivity.class.getName(), intent.getComponent().getClassName());
        SelectChannelActivity select = Robolectric.buildActivity(SelectChannelActivity.class, intent).setup().get();
        RecyclerView grid = select.findViewById(R.id.recyclerView);
        settle();
        // 推荐 科技 体育 chosen; 财经 娱乐 offered below
        assertEquals(7, grid.getAdapter().getItemCount());
        // Tapping an offered channel adds it to the chosen list; it ends up after the ones already
        // chosen.
        click((View) find(grid, "财经").getParent());
        // Removing chosen channels needs edit mode. The settle lets the grid redraw before the
        // next tap.
        click(find(grid, "编辑"));
        settle();
        click((View) find(grid, "体育").getParent());
        settle();
        click((View) find(grid, "推荐").getParent()); // the first channel is fixed
        // Completing saves the choice to the backend and then finishes the picker, which is the
        // signal being waited on.
        click(select.findViewById(R.id.complete_select_channel));
        waitFor("channels saved", select::isFinishing);
        // The backend keeps the order the picker ended with: the fixed first channel, the
        // remaining one, then the added one.
        assertEquals(Arrays.asList("推荐", "科技", "财经"), server.user(user.id).channels);

        // Cycling the host's lifecycle makes the fragment reload its channels on resume, so its
        // tabs pick up the saved list.
        c.pause().stop().restart().resume();
        waitFor("tabs follow", () -> Arrays.equals(new String[]{"推荐", "科技", "财经"}, titles(host.findViewById(R.id.tablayout_know))));
    }

    @Test
    public void fewerChannelsAfterThePickerShowTheirOwnPages() throws InterruptedException {
        User user = signedIn("13900000807");
        ActivityController<FragmentActivity> c = host(new DiscoverFragment());
        FragmentActivity host = c.get();
        ViewPager pager = host.findViewById(R.id.viewPager_know);
        View tabs = host.findViewById(R.id.tablayout_know);
        // Waits until all three tabs are drawn, so the later check for two titles is a real
        // change.
        waitFor("channel tabs", () -> titles(tabs).length == 3);
        click(host.findViewById(R.id.select_know));
        SelectChannelActivity select = Robolectric.buildActivity(SelectChannelActivity.class, nextStarted(host)).setup().get();
        RecyclerView grid = select.findViewById(R.id.recyclerView);
        settle();
        click((View) find(grid, "财经").getParent());
        click(find(grid, "编辑"));
        settle();
        // Two chosen channels are removed here, leaving "推荐" and the newly added "财经".
        click((View) find(grid, "科技").getParent());
        settle();
        click((View) find(grid, "体育").getParent());
        click(select.findViewById(R.id.complete_select_channel));
        waitFor("channels saved", select::isFinishing);
        assertEquals(Arrays.asList("推荐", "财经"), server.user(user.id).channels);

        c.pause().stop().restart().resume();
        // Gives the reload time to get its answer before the main looper is stepped by hand.
        Thread.sleep(500);
        while (pager.getAdapter().getCount() == 3) { // up to the answer, one step at a time
            // Runs one queued main-thread task at a time. The loop stops as soon as the pager's
            // page count changes, before any later task runs.
            shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        }
        // A touch arrives right after the adapter changed. The next wait shows the tabs still
        // settle to the new list.
        pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0)); // a touch meanwhile
        waitFor("tabs follow", () -> Arrays.equals(new String[]{"推荐", "财经"}, titles(tabs)));
        click(find(tabs, "财经"));
        // The second page must both exist and show the finance channel's item, so a page kept from
        // the old three-channel adapter would fail here.
        waitFor("finance news", () -> page(pager, 1) != null && find(page(pager, 1), "本周市场回顾") != null);
    }

    @Test
    public void publishPictureAndTextEarnsGold() throws Exception {
        User user = signedIn("13900000803");
        FragmentActivity host = host(new DiscoverFragment()).get();
        click(host.findViewById(R.id.release_diccover));
        Intent intent = nextStarted(host);
        assertEquals(PictureAndTextActivity.class.getName(), intent.getComponent().getClassName());
        PictureAndTextActivity post = Robolectric.buildActivity(PictureAndTextActivity.class, intent).setup().get();
        // Submitting with nothing entered shows a toast and publishes nothing.
        click(post.findViewById(R.id.wancheng_picture_txt));
        assertEquals("输入内容不能为空", toast());

        type(post, R.id.title_picture_txt, "周末骑行");
        PictureAndTextEditorView editor = post.findViewById(R.id.edittext_picture_txt);
        editor.setText("沿江骑了二十公里");
        // With the cursor at the end, the picked image is placed after the text, which fixes the
        // order in the saved content.
        editor.setSelection(editor.length());
        byte[] photo = {1, 2, 3, 4, 5, 6, 7, 8};
        pickImage(post, R.id.button__picture_txt, photo);
        // The editor now holds two parts: the text and the image.
        assertEquals(2, editor.getmContentList().size());

        click(post.findViewById(R.id.wancheng_picture_txt));
        waitFor("published", post::isFinishing);
        // The backend's first user news is the one just published, since nothing else was
        // published in this test.
        UserNews news = server.userNews().get(0);
        assertEquals("周末骑行", news.title);
        // The image becomes an img tag after the text, pointing at the path the upload was stored
        // under.
        assertEquals("沿江骑了二十公里<img src=\"/upload/1.jpg\">", news.content);
        assertArrayEquals(photo, server.uploaded("/upload/1.jpg"));
        // The gold reward arrives as a toast after publishing, and the backend's count for the
        // user matches it.
        waitFor("gold", () -> "恭喜你获得10金币".equals(toast()));
        assertEquals(10, server.user(user.id).gold);
    }

    /** Taps the pick button, then answers the gallery with a content Uri holding these bytes. */
    static void pickImage(Activity activity, int button, byte[] bytes) {
        click(activity.findViewById(button));
        // The pick button must have started an activity for a result with ACTION_PICK; that intent
        // is what the result answers.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // nanoTime makes each Uri distinct, so streams registered by earlier calls are never
        // reused.
        Uri uri = Uri.parse("content://media/external/images/media/" + System.nanoTime());
        // Registers the bytes so that opening this Uri through the content resolver reads exactly
        // them.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
        // Delivers RESULT_OK with the Uri as data, as a gallery would, to the request made by the
        // tap.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void publishHistoryListsMyArticles() {
        User user = signedIn("13900000804");
        User other = server.addUser("13900000805", "secret1");
        // Seeds one article for the signed-in user and one for another user, so the history must
        // filter by owner.
        for (User u : new User[]{user, other}) {
            UserNews n = new UserNews();
            // Ids come from the backend's counter, so the signed-in user's article is created
            // first and is titled "文章1".
            n.id = server.state().nextId("usernews");
            n.userId = u.id;
            n.title = "文章" + n.id;
            n.content = "正文";
            n.createTime = 1717200000000L;
            server.state().userNews.add(n);
        }
        FragmentActivity host = host(new DiscoverFragment()).get();
        click(host.findViewById(R.id.center_know));
        Intent intent = nextStarted(host);
        assertEquals(ReleaseHistoryActivity.class.getName(), intent.getComponent().getClassName());
        ReleaseHistoryActivity history = Robolectric.buildActivity(ReleaseHistoryActivity.class, intent).setup().get();
        RecyclerView list = history.findViewById(R.id.rv_release_history);
        waitFor("history", () -> list.getAdapter() != null);
        // Only the signed-in user's own article is listed.
        assertEquals(1, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("文章1", ((TextView) first.findViewById(R.id.title_item_history)).getText().toString());
        // The row shows the create time in this pattern and in the default time zone, computed the
        // same way here.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(1717200000000L)),
                ((TextView) first.findViewById(R.id.time_item_history)).getText().toString());
        // A seeded article has no review result, and its row shows "审核中".
        assertEquals("审核中", ((TextView) first.findViewById(R.id.state_item_history)).getText().toString());

        click(first);
        Intent open = nextStarted(history);
        assertEquals(NewsWebActivity.class.getName(), open.getComponent().getClassName());
        // Tapping the row opens the article's detail page, passing its URL by id as the "url"
        // extra.
        assertEquals(server.baseUrl() + "v/usernews/detail?id=1", open.getStringExtra("url"));
    }

    @Test
    public void pointsMallPageAndBridge() {
        User user = signedIn("13900000806");
        FragmentActivity host = host(new IntegralMallFragment()).get();
        WebView web = host.findViewById(R.id.webView_integral_mall);
        // The mall URL signs the request and names the user, much as the other web screens do.
        String mall = LinkAppUrl.LinkHostUrl + "/s/buyintegralshop/index?1=1&sign=" + sign(user) + "&userId=" + user.id;
        assertEquals(mall, shadowOf(web).getLastLoadedUrl());
        // The fragment exposes its bridge to the page under the name "test".
        IntegralMallFragment.AndroidtoJs js = (IntegralMallFragment.AndroidtoJs) shadowOf(web).getJavascriptInterface("test");
        js.inviteFriends("");
        assertNull("no page loaded yet: the bridge is inert", nextStarted(host));

        // the page loads (the WebView's own callbacks)
        shadowOf(web).getWebViewClient().onPageStarted(web, mall, null);
        // Only after the page from the mall's own URL has started and finished loading do the
        // bridge calls act.
        shadowOf(web).getWebViewClient().onPageFinished(web, mall);
        // An action opens the given URL in ShareMemberWebTwoActivity, passed unchanged as the
        // "url" extra.
        js.action(server.baseUrl() + "s/buyintegralshop/detail?id=1");
        Intent detail = nextStarted(host);
        assertEquals(ShareMemberWebTwoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(server.baseUrl() + "s/buyintegralshop/detail?id=1", detail.getStringExtra("url"));
        js.inviteFriends("");
        assertEquals(MineShareFriendActivity.class.getName(), nextStarted(host).getComponent().getClassName());
        // The bridge's call only opens the dialer with the number, with no call placed.
        js.call("10086");
        Intent dial = nextStarted(host);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        // A hint from the page is shown as a toast.
        js.hint("积分不足");
        waitFor("hint", () -> "积分不足".equals(toast()));

        // a page of another host gets no bridge
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://other.example/mall", null);
        // Once a page from another host has started loading, every bridge call is ignored, and
        // nothing starts.
        js.action(server.baseUrl() + "s/buyintegralshop/detail?id=1");
        js.inviteFriends("");
        assertNull(nextStarted(host));
    }

    @Test
    public void downloadServiceNotifiesAndOffersInstall() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The expected file size comes from the backend's current version record and is also
        // passed in as "app_size".
        int size = server.state().version.size;
        Intent start = new Intent(app, MyIntentService.class)
                .putExtra("apkUrl", LinkAppUrl.LinkHostUrl + server.state().version.url).putExtra("app_size", size);
        // startCommand hands the intent to the service. Its work finishes later, so the test waits
        // for the notification.
        Robolectric.buildIntentService(MyIntentService.class, start).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 0 is posted more than once; only this completion text marks the end of
        // the download.
        waitFor("download finished", () -> shadowOf(nm).getNotification(0) != null
                && "共享会员app下载完成点击安装".equals(shadowOf(shadowOf(nm).getNotification(0)).getContentText().toString()));
        Notification done = shadowOf(nm).getNotification(0);
        // Tapping the finished notification fires this saved intent, which asks to install the
        // package.
        Intent install = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file is shared through the app's file provider from the cache directory, not as a
        // file Uri.
        assertEquals("content://com.jalmevio.tt.link.fileprovider/cache/new.apk", install.getDataString());
        File apk = new File(app.getCacheDir(), "new.apk");
        assertEquals(size, apk.length());
        // The downloaded file is only written to the cache directory, never to external storage.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "new.apk").exists());
        // A package file is a zip archive, and zip data starts with 'P'. This confirms real file
        // content was written, not an empty file or an error page.
        assertTrue(Files.readAllBytes(apk.toPath())[0] == 'P');
    }
}
