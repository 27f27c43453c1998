/*
 * Drives the news tab of MainActivity against the backend. Nine news rows are seeded behind a
 * signed-in user, and the first page of the tab's list is read. The list is then paged with
 * load-more until no more rows come, refreshed, and its first row is tapped to open
 * KnowWebActivity. The order of steps matters: a tap is tried between the refresh and its answer,
 * and at the end the article is fetched over HTTP from the URL the WebView was given.
 */
package com.jalmevio.tt.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalmevio.tt.link.Activity.KnowWebActivity;
import com.jalmevio.tt.link.fragment.KnowFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import linkserver.Model.KnowNews;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The news tab: pages of know news, pull to refresh and load more, a tap opens the article. */
public class KnowTest extends LinkTestCase {

    @Test
    public void newsPagesRefreshAndOpenAnArticle() throws Exception {
        signedIn("13900000011");
        // Ids 4 to 12 give nine rows. The titles read at positions 0 to 2 are not seeded here, so
        // the backend holds three rows of its own. That makes twelve in all, and a first page of
        // ten leaves two for the second page.
        for (long id = 4; id <= 12; id++) {
            KnowNews k = new KnowNews();
            k.id = id;
            k.title = "资讯 " + id;
            k.createTime = "2024-06-01 09:00:00";
            server.state().seed.knowNews.add(k);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.human));
        // Tapping R.id.human makes page 1 of the pager current; the adapter's item 1 is that
        // fragment, and its view holds the list.
        View know = ((FragmentPagerAdapter) ((android.support.v4.view.ViewPager) main.findViewById(R.id.viewPager)).getAdapter())
                .getItem(1).getView();
        RecyclerView rows = know.findViewById(R.id.recycleview_know);
        // Also waits for the holder at position 2, because the reads below need holders 0 to 2
        // laid out, not just the adapter's count.
        waitFor("first page", () -> rows.getAdapter().getItemCount() == 10 && rows.findViewHolderForAdapterPosition(2) != null);
        assertEquals(View.GONE, know.findViewById(R.id.nodata_know).getVisibility());

        View text = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Link 会员权益说明", ((TextView) text.findViewById(R.id.content_news_image0)).getText().toString());
        assertEquals("2024-05-01 09:00:00", ((TextView) text.findViewById(R.id.from_news_image0)).getText().toString());
        View one = rows.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("如何邀请好友", ((TextView) one.findViewById(R.id.content_news_image1)).getText().toString());
        assertNotNull(one.findViewById(R.id.icon1_news_image1));
        View three = rows.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("本周合作商家", ((TextView) three.findViewById(R.id.content_news_image3)).getText().toString());
        assertNotNull(three.findViewById(R.id.icon3_news_image3));

        SmartRefreshLayout refresh = know.findViewById(R.id.refreshLayout_know);
        refresh.autoLoadMore();
        waitFor("second page", () -> rows.getAdapter().getItemCount() == 12);
        settle();
        // A second load-more once all twelve rows are in must add nothing: the count stays twelve.
        refresh.autoLoadMore();
        settle();
        assertEquals(12, rows.getAdapter().getItemCount());

        View first = rows.findViewHolderForAdapterPosition(0).itemView;
        refresh.autoRefresh();
        first.performClick(); // a tap before the answer: the old rows are gone
        // getNextStartedActivity returns null when no activity was started, so this checks that
        // the early tap opened nothing.
        assertNull(nextStarted(main));
        waitFor("first page again", () -> rows.getAdapter().getItemCount() == 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        refresh.autoLoadMore();
        waitFor("second page again", () -> rows.getAdapter().getItemCount() == 12);

        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = nextStarted(main);
        assertEquals(KnowWebActivity.class.getName(), open.getComponent().getClassName());
        KnowWebActivity article = Robolectric.buildActivity(KnowWebActivity.class, open).setup().get();
        assertEquals("Link 会员权益说明", ((TextView) article.findViewById(R.id.title_know_web)).getText().toString());
        String url = shadowOf((WebView) article.findViewById(R.id.webView_know_web)).getLastLoadedUrl();
        // Id 1 belongs to the row at position 0, one of the backend's own rows, not one seeded
        // above.
        assertTrue(url, url.endsWith("/v/knownews/getKnowNews?id=1"));
        // Fetches the article from the backend at that URL and checks its body, so the link must
        // lead to the article's text and not only to the right path.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("会员可在合作商家享受折扣"));
        }
    }
}
