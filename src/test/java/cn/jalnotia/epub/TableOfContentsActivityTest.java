/*
 * Checks that the reader's table of contents finds the media a book's pages mention, lists them,
 * downloads them and plays them. A hidden search WebView loads each page in turn, and the test
 * answers for that page's collector script through its "search" JavaScript interface. Once media
 * are reported, the download tab appears, and video details are fetched from the stub server, one
 * request per media item. Each test gets a fresh ReaderTestBook in setUp, which tearDown closes.
 */
package cn.jalnotia.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import cn.jalnotia.costoon.video.VideoPlayActivity;
import cn.jalnotia.epub.model.MediaContent;
import cn.jalnotia.guokao.R;
import cn.jalnotia.service.DownLoadService;
import cn.jalnotia.testing.AppTestSupport;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class TableOfContentsActivityTest {

    private ReaderTestBook book;

    @Before
    public void setUp() throws Exception {
        book = new ReaderTestBook();
    }

    @After
    public void tearDown() {
        book.close();
    }

    @Test
    public void theBooksMediaAreFoundListedDownloadedAndPlayed() throws Exception {
        // Counts the server calls made so far, so that the wait further down sees only requests
        // made after the book is opened.
        int calls = book.server.calls().size();
        EpubReaderActivity reader = book.open(book.install("101"), false);
        book.loadPage();
        // Robolectric only records the activity this click starts; the next line takes that intent
        // and builds the contents screen from it.
        reader.findViewById(R.id.toc).performClick();
        TableOfContentsActivity toc = Robolectric.buildActivity(TableOfContentsActivity.class,
                shadowOf(reader).getNextStartedActivity()).setup().get();
        // The download tab stays hidden until at least one media item has been reported.
        assertEquals(View.GONE, toc.findViewById(R.id.radio_download).getVisibility());

        // each page is loaded with the search scripts, and its media are reported as the collector script finds them
        java.lang.reflect.Field field = NavigationTableActivity.class.getDeclaredField("mSearchWebview");
        // The field is private, so it must be made accessible before it can be read.
        field.setAccessible(true);
        WebView search = (WebView) field.get(toc);
        NavigationTableActivity.SearchInterface page =
                (NavigationTableActivity.SearchInterface) shadowOf(search).getJavascriptInterface("search");
        // Row i holds the two JSON arrays reported for page i: page 0 reports item 9001 in the
        // first array, page 1 reports item 5011 in the second, and page 2 reports nothing.
        String[][] found = {{"[{\"id\":9001,\"name\":\"常识判断音频导读\"}]", "[]"},
                {"[]", "[{\"id\":5011,\"name\":\"政治常识\"}]"}, {"[]", "[]"}};
        String[] texts = {"行政法的基本原则", "行政处罚由法律设定", "警告、罚款"};
        // Each pass reads the last page loaded, so the loop relies on each report making the
        // activity load the next page.
        for (int i = 0; i < 3; i++) {
            ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(search).getLastLoadDataWithBaseURL();
            assertTrue(loaded.data.contains(texts[i]) && loaded.data.contains("lib/jquery.js"));
            // Finishing the page load must inject the collector script through loadUrl, which the
            // next line checks by looking for its selector.
            shadowOf(search).getWebViewClient().onPageFinished(search, loaded.baseUrl);
            assertTrue(shadowOf(search).getLastLoadedUrl().contains("$('img.FragmentationAudio'"));
            page.onSearchComplete(found[i][0], found[i][1]);
        }
        // The tab shows after all three pages have reported.
        assertEquals(View.VISIBLE, toc.findViewById(R.id.radio_download).getVisibility());
        // Two getVideoInfoById calls are expected, one for 9001 and one for 5011.
        AppTestSupport.waitUntil(() -> book.server.calls().subList(calls, book.server.calls().size()).stream()
                .filter("api30/video/multi_video_service/getVideoInfoById"::equals).count() == 2);
        book.idle();

        toc.findViewById(R.id.radio_download).performClick();
        StickyListHeadersListView list = toc.findViewById(R.id.tableOfContents);
        // Both items found are listed: 9001 and 5011.
        assertEquals(2, list.getAdapter().getCount());
        toc.findViewById(R.id.button_download).performClick();
        book.idle();
        AppTestSupport.waitUntil(() -> shadowOf(toc).peekNextStartedService() != null);
        Intent download = shadowOf(toc).getNextStartedService();
        assertEquals(DownLoadService.class.getName(), download.getComponent().getClassName());
        // The download intent's "tag" extra is 2, and its "key" points under the server's
        // files/video/.
        assertEquals(2, download.getIntExtra("tag", 0));
        assertTrue(download.getStringExtra("key").startsWith(book.server.baseUrl() + "files/video/"));

        // The list's order is not fixed, so this finds the row that holds 5011. Its position is
        // passed as both the position and the id of the click.
        int video = ((MediaContent) list.getAdapter().getItem(0)).getId() == 5011 ? 0 : 1;
        list.getWrappedList().performItemClick(null, video, video);
        Intent play = shadowOf(toc).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        // The player receives the id and name that page 1 reported.
        assertEquals(5011, play.getIntExtra("mediaID", 0));
        assertEquals("政治常识", play.getStringExtra("videoName"));
    }
}
