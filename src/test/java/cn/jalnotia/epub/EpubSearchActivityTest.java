/*
 * Drives the reader's in-book search screen, started from an open reader built by ReaderTestBook.
 * setUp opens the reader, loads its page and presses the search action to capture the intent the
 * screen is built from. The search helper types a keyword, presses search and takes the private
 * web view into which the spine items are loaded and scanned. The tests then play that page's
 * part: they finish each load and report hits through the search JavaScript interface.
 */
package cn.jalnotia.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import cn.jalnotia.epub.model.SearchResult;
import cn.jalnotia.guokao.R;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class EpubSearchActivityTest {

    private ReaderTestBook book;
    private EpubReaderActivity reader;
    private Intent intent;

    @Before
    public void setUp() throws Exception {
        book = new ReaderTestBook();
        reader = book.open(book.install("101"), false);
        book.loadPage();
        book.actionBarButton(R.id.action_search).performClick();
        intent = shadowOf(reader).getNextStartedActivity();
    }

    @After
    public void tearDown() {
        book.close();
    }

    /**
     * The web view is held in a private field, so it is read by reflection under the name
     * mSearchWebview; renaming that field breaks these tests.
     */
    private WebView search(EpubSearchActivity search, String keyword) throws Exception {
        ((EditText) search.findViewById(R.id.edit)).setText(keyword);
        search.findViewById(R.id.button_search).performClick();
        book.idle();
        java.lang.reflect.Field field = EpubSearchActivity.class.getDeclaredField("mSearchWebview");
        field.setAccessible(true);
        return (WebView) field.get(search);
    }

    @Test
    public void aKeywordIsFoundInThePagesAndAHitOpensItsPlace() throws Exception {
        EpubSearchActivity search = Robolectric.buildActivity(EpubSearchActivity.class, intent).setup().get();
        // each spine item is loaded with the search scripts; its hits come back as the page script reports them
        WebView web = search(search, "行政");
        EpubSearchActivity.SearchInterface page =
                (EpubSearchActivity.SearchInterface) shadowOf(web).getJavascriptInterface("search");
        String[] hits = {"[{\"cfi\":\"/4/4,/1:0,/1:2\",\"data\":\"行政法的基本原则是合法行政。\"}]",
                "[{\"cfi\":\"/4/4,/1:0,/1:2\",\"data\":\"行政处罚由法律设定。\"}]", "[]"};
        String[] texts = {"行政法的基本原则", "行政处罚由法律设定", "警告、罚款"};
        // Spine items are searched in turn, and the next item is loaded only after the previous
        // one reports. Each pass checks the loaded document, finishes it, sees the search script
        // run with the keyword, then answers. ch3 answers with no hits, which leaves 2 rows.
        for (int i = 0; i < 3; i++) {
            ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(web).getLastLoadDataWithBaseURL();
            assertTrue(loaded.data.contains(texts[i]) && loaded.data.contains("lib/epubcfi.js"));
            shadowOf(web).getWebViewClient().onPageFinished(web, loaded.baseUrl);
            assertTrue(shadowOf(web).getLastLoadedUrl().contains("}(\"行政\"));"));
            page.onSearchComplete(hits[i]);
        }
        StickyListHeadersListView list = search.findViewById(R.id.list_search);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("ch2", ((SearchResult) list.getAdapter().getItem(1)).getIdref());

        // Choosing the second hit returns result code 1 with the keyword; the reader then opens
        // that spine item at the hit's CFI.
        list.getWrappedList().performItemClick(null, 1, 1);
        assertEquals(1, shadowOf(search).getResultCode());
        Intent data = shadowOf(search).getResultIntent();
        assertEquals("行政", data.getStringExtra("SearchKeyword"));
        shadowOf(reader).receiveResult(intent, 1, data);
        book.assertJs("ReadiumSDK.reader.openSpineItemElementCfi(\"ch2\", \"\\/4\\/4,\\/1:0,\\/1:2\");");

        // the next search starts from the keyword and its hits
        book.actionBarButton(R.id.action_search).performClick();
        // The reader keeps the keyword and hits and hands them to the next search.
        Intent again = shadowOf(reader).getNextStartedActivity();
        assertEquals("行政", again.getStringExtra("SearchKeyword"));
        assertEquals(2, again.getParcelableArrayListExtra("SearchResult").size());
    }

    @Test
    public void aKeywordInCapitalsMatchesTheTextInAnyCase() throws Exception {
        EpubSearchActivity search = Robolectric.buildActivity(EpubSearchActivity.class, intent).setup().get();
        WebView web = search(search, "EPUB");
        // Only the first spine item is finished and answered, which is enough to check the script
        // and one row.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        // no script runs here: the page's script lower-cases the keyword as it does the text
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("value.toLowerCase().indexOf(keyword.toLowerCase())"));
        ((EpubSearchActivity.SearchInterface) shadowOf(web).getJavascriptInterface("search"))
                .onSearchComplete("[{\"cfi\":\"/4/2,/1:0,/1:4\",\"data\":\"An epub book.\"}]");
        // the hit's row marks the word whatever its case
        StickyListHeadersListView list = search.findViewById(R.id.list_search);
        Spanned data = (Spanned) ((TextView) ((android.widget.BaseAdapter) list.getAdapter())
                .getView(0, null, list).findViewById(R.id.data)).getText();
        // In "An epub book." the match starts at index 3, so the lower-case word is marked
        // although the keyword was EPUB; 13 is the length of the text.
        assertEquals(3, data.getSpanStart(data.getSpans(0, 13, ForegroundColorSpan.class)[0]));
    }

    @Test
    public void anEmptyKeywordMakesTheButtonCancel() throws Exception {
        EpubSearchActivity search = Robolectric.buildActivity(EpubSearchActivity.class, intent).setup().get();
        ((EditText) search.findViewById(R.id.edit)).setText("  ");
        Button button = search.findViewById(R.id.button_search);
        assertEquals("取消", button.getText().toString());
        button.performClick();
        assertTrue(search.isFinishing());
        assertEquals(0, shadowOf(search).getResultCode());
    }
}
