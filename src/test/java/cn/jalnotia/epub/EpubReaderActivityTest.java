/*
 * Drives the EPUB reader screen end to end under Robolectric, with ReaderTestBook supplying an
 * encrypted book, a stub API server and the opened activity. Each test opens the reader, then
 * plays the reader page's part by calling the JavaScript bridge and the web view client directly.
 * It checks what the reader does in return: the last JavaScript it loaded, its views, the
 * activities and services it started, its toasts, and the records the stub server received. setUp
 * builds a fresh book for every test, and tearDown destroys the reader so its local server
 * releases its port. The helpers highlight, writeNote, get and read cover creating a note, the
 * note editor round trip, and reading HTTP or stream bodies as UTF-8 text.
 */
package cn.jalnotia.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.Map;

import apistub.ReaderApi;
import cn.jalnotia.bean.BookInfo;
import cn.jalnotia.costoon.exam.QuestionActivityV2;
import cn.jalnotia.costoon.mydatabase.MyBookDownloadActivity;
import cn.jalnotia.costoon.video.VideoPlayActivity;
import cn.jalnotia.database.DownloadBookDBTask;
import cn.jalnotia.database.NotesDBTask;

import cn.jalnotia.guokao.R;
import cn.jalnotia.service.DownLoadService;
import cn.jalnotia.support.MotoonApplication;
import cn.jalnotia.costoon.exam.RestActivity;
import cn.jalnotia.testing.AppTestSupport;
import cn.jalnotia.utils.PracticeHelper;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class EpubReaderActivityTest {

    /**
     * Fresh per test; holds the stub server, the logged-in user, the reader's controller and the
     * JavaScript bridge that the tests drive.
     */
    private ReaderTestBook book;

    @Before
    public void setUp() throws Exception {
        book = new ReaderTestBook();
    }

    @After
    public void tearDown() {
        // Destroys the reader if one was opened; a test that already closed it nulls the
        // controller so this step does nothing the second time.
        book.close();
    }

    @Test
    public void downloadedBookOpensDecryptedInTheReaderPage() throws Exception {
        // The book must be in the local book and download tables, or the download list has no
        // entry to show.
        book.registerBook();
        // the server's own book file, where its download puts it
        String url = book.server.baseUrl() + "files/books/101.epub";
        // Copies the stub server's own file unchanged, so the reader has to decrypt what the
        // server serves rather than a file built by install.
        java.nio.file.Files.copy(new java.net.URL(url).openStream(), book.downloaded(url).toPath());
        MyBookDownloadActivity downloads = Robolectric.buildActivity(MyBookDownloadActivity.class).setup().get();
        GridView books = downloads.findViewById(R.id.list);
        // Lets the list's loading work run on the main looper before the adapter is counted.
        book.idle();
        assertEquals(1, books.getAdapter().getCount());
        books.performItemClick(null, 0, 0);
        Intent intent = shadowOf(downloads).getNextStartedActivity();
        // Only the file name part is compared, e.g. "/101.epub", because the list may pass a local
        // path rather than the server URL.
        assertEquals(url.substring(url.lastIndexOf('/')), intent.getStringExtra("URL").substring(intent.getStringExtra("URL").lastIndexOf('/')));

        EpubReaderActivity reader = book.open(intent);
        assertFalse(reader.isFinishing());
        assertEquals("行测常识判断精讲", ((TextView) reader.findViewById(R.id.reader_title)).getText().toString());
        // Opening also asks the server whether the book is on the shelf; that call is not finished
        // when setup returns, so it is polled.
        AppTestSupport.waitUntil(() -> book.server.calls().contains("api20/bookShelf/checkBookExist"));

        // Reporting the reader page as loaded makes the reader send openBook with the package's
        // spine, root folder and first page, all taken from the decrypted book.
        book.client().onPageFinished(book.webView(), ReaderTestBook.READER_PAGE);
        book.assertJs("ReadiumSDK.reader.openBook(");
        book.assertJs("\"idref\":\"c1\"");
        book.assertJs("\"idref\":\"c4\"");
        book.assertJs("\"rootUrl\":\"OEBPS\\/\"");
        book.assertJs("\"openPageRequest\":{\"contentRefUrl\":\"chapter1.xhtml\",\"sourceFileHref\":\"nav.xhtml\"}");

        // The page's requests: a chapter comes from the book with the reader font, the page's own files as usual.
        WebResourceResponse chapter = book.client().shouldInterceptRequest(book.webView(),
                "file:///android_asset/readium-shared-js/OEBPS/chapter2.xhtml");
        // A spine document is served from inside the book with the xhtml MIME type, and the reader
        // font is written into its HTML.
        assertEquals("application/xhtml+xml", chapter.getMimeType());
        String html = read(chapter.getData());
        assertTrue(html.contains("宪法、民法与刑法的基本概念"));
        assertTrue(html.contains("DroidSansFallback.ttf"));
        // The reader page itself is not intercepted, so the web view loads it from the assets.
        assertNull(book.client().shouldInterceptRequest(book.webView(), ReaderTestBook.READER_PAGE));
        book.client().onLoadResource(book.webView(), "file:///android_asset/readium-shared-js/OEBPS/chapter2.xhtml");
        // Loading a resource must not replace the page's content through loadData.
        assertNull(shadowOf(book.webView()).getLastLoadData());
        // the reader's local server gives the same files
        AppTestSupport.waitUntil(() -> get("http://localhost:8080/chapter2.xhtml").contains("宪法、民法与刑法的基本概念"));
    }

    @Test
    public void tapsAndSwipesTurnPagesAndThePageCountFollows() throws Exception {
        EpubReaderActivity reader = book.open(book.install("101"), false);
        book.loadPage();
        // loadPage reports ch1 at page index 0 of 3, shown as 1/3, and with the chapter title as
        // "1/3  第一章".
        assertEquals("1/3", ((TextView) reader.findViewById(R.id.page_info)).getText().toString());
        assertEquals("1/3  第一章", ((TextView) reader.findViewById(R.id.reader_page)).getText().toString());

        // A right tap only asks the page to turn; the counters change when the page reports its
        // new pagination.
        book.bridge.onTapRight();
        book.idle();
        book.assertJs("ReadiumSDK.reader.openPageRight();");
        // Page index 1 of 3 shows as 2/3 and puts the seek bar at progress 1, which is the
        // zero-based index.
        book.bridge.onPaginationChanged(ReaderTestBook.pagination("ch1", 1, 3));
        book.idle();
        assertEquals("2/3", ((TextView) reader.findViewById(R.id.page_info)).getText().toString());
        assertEquals(1, ((SeekBar) reader.findViewById(R.id.page_seek)).getProgress());

        // the curl flip turns the next page
        reader.findViewById(R.id.radio_flip_curl).performClick();
        // Choosing the curl effect sends no page turn of its own.
        assertFalse(book.lastJs().contains("openPageRight"));
        book.bridge.onTapRight();
        book.idle();
        book.assertJs("ReadiumSDK.reader.openPageRight();");

        // a finger drawn to the right turns back
        View touch = reader.findViewById(R.id.touch_overlay);
        // A horizontal drag from x 50 to x 700 with no vertical change ends as fling(2), the value
        // the reader sends for this direction.
        long t = SystemClock.uptimeMillis();
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 400, 300, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 700, 300, 0));
        book.assertJs("ReadiumSDK.reader.fling(2);");

        // the page-turn sound the code plays by number
        assertEquals("page_turn", reader.getResources().getResourceEntryName(2131034112));
    }

    @Test
    public void displaySettingsApplyAndAreKeptForTheNextOpening() throws Exception {
        String url = book.install("101");
        EpubReaderActivity reader = book.open(url, false);
        book.loadPage();
        // Each display change reaches the page through updateSettings; the large-font button gives
        // fontSize 120, and the theme button changes fontColor.
        reader.findViewById(R.id.button_font_large).performClick();
        book.assertJs("ReadiumSDK.reader.updateSettings({\"isSyntheticSpread\":false,\"fontSize\":120");
        reader.findViewById(R.id.button_font_android).performClick();
        book.assertJs("\"fontFamily\":\"DroidSansFallback\"");
        reader.findViewById(R.id.radio_flip_curl).performClick();
        reader.findViewById(R.id.theme).performClick();
        book.assertJs("\"fontColor\":\"#6f6f6f\"");
        ((SeekBar) reader.findViewById(R.id.brightness_seek)).setProgress(40);
        // The expected brightness is (progress + 1) / (max + 1), so progress 40 gives 41 over max
        // + 1.
        assertEquals(41f / (((SeekBar) reader.findViewById(R.id.brightness_seek)).getMax() + 1),
                reader.getWindow().getAttributes().screenBrightness, 0.001f);

        // Reopening destroys the reader and opens it again; the settings return from storage in
        // the first updateSettings and in the restored controls.
        book.reopen(url);
        book.assertJs("\"fontSize\":120");
        book.assertJs("\"fontFamily\":\"DroidSansFallback\"");
        book.assertJs("\"fontColor\":\"#6f6f6f\"");
        assertEquals(40, ((SeekBar) book.reader.findViewById(R.id.brightness_seek)).getProgress());
        assertTrue(((RadioButton) book.reader.findViewById(R.id.radio_flip_curl)).isChecked());
        assertTrue(((RadioButton) book.reader.findViewById(R.id.button_font_android)).isChecked());
    }

    @Test
    public void aContentsEntryOpensItsChapter() throws Exception {
        EpubReaderActivity reader = book.open(book.install("101"), false);
        book.loadPage();
        // The contents button starts TableOfContentsActivity instead of drawing a list in the
        // reader.
        reader.findViewById(R.id.toc).performClick();
        Intent intent = shadowOf(reader).getNextStartedActivity();
        assertEquals(TableOfContentsActivity.class.getName(), intent.getComponent().getClassName());

        TableOfContentsActivity toc = Robolectric.buildActivity(TableOfContentsActivity.class, intent).setup().get();
        StickyListHeadersListView list = toc.findViewById(R.id.tableOfContents);
        // Three rows, because the nested section is flattened after its chapter; index 1 is
        // therefore chapter two.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("第二章 行政处罚", list.getAdapter().getItem(1));
        list.getWrappedList().performItemClick(null, 1, 1);
        // Choosing an entry ends the contents screen with result code 1.
        assertEquals(1, shadowOf(toc).getResultCode());

        // Passing that result back makes the reader open the entry's href, anchor included,
        // relative to nav.xhtml.
        shadowOf(reader).receiveResult(intent, 1, shadowOf(toc).getResultIntent());
        book.assertJs("\"openPageRequest\":{\"contentRefUrl\":\"ch2.xhtml#top\",\"sourceFileHref\":\"nav.xhtml\"}");
    }

    /** Closing the reader closes its book and drops it from the holder that its screens read. */
    @Test
    public void closingTheReaderReleasesTheBook() throws Exception {
        EpubReaderActivity reader = book.open(book.install("101"), false);
        book.loadPage();
        reader.findViewById(R.id.toc).performClick();
        // The contents intent carries the id under which the open book is kept in ContainerHolder.
        long id = shadowOf(reader).getNextStartedActivity().getLongExtra("container_id", 0);
        assertNotNull(ContainerHolder.getInstance().get(id));
        book.close();
        // Nulled so that tearDown does not destroy the same reader a second time.
        book.controller = null;
        assertNull(ContainerHolder.getInstance().get(id));
    }

    @Test
    public void leavingSendsTheHistoryAndTheNextOpeningReturnsThere() throws Exception {
        book.registerBook();
        String url = book.install("101");
        book.open(url, false);
        book.loadPage();
        // Back first asks the page for its position through updateHistory, and finishes the
        // reader.
        book.actionBarButton(R.id.action_back).performClick();
        book.assertJs("window.LauncherUI.updateHistory(ReadiumSDK.reader.updateHistory());");
        assertTrue(book.reader.isFinishing());

        // The page's answer becomes the reading history that the stub stores for the user and
        // book, with an empty start position.
        book.bridge.updateHistory("{\"idref\":\"ch2\",\"contentCFI\":\"/4/4/1\",\"content\":\"行政处罚由法律设定。\"}");
        AppTestSupport.waitUntil(() -> ReaderApi.histories(book.user).size() == 1);
        Map<String, String> history = ReaderApi.histories(book.user).get(0);
        assertEquals("101", history.get("BookID"));
        assertEquals("ch2", history.get("EndIdref"));
        assertEquals("/4/4/1", history.get("EndCfi"));
        assertEquals("", history.get("StartIdref"));
        // The download row also keeps a reading note made of 已看到 followed by a chapter title.
        assertEquals("已看到 第一章 总则", DownloadBookDBTask.queryChapter(ReaderTestBook.BOOK_ID));

        // After reopening, the saved history becomes the openPageRequest, so the book opens at ch2
        // and that CFI.
        book.reopen(url);
        book.assertJs("\"openPageRequest\":{\"idref\":\"ch2\",\"elementCfi\":\"\\/4\\/4\\/1\"}");
    }

    @Test
    public void aFileThatFailsToDecryptClosesTheReader() throws Exception {
        String url = book.server.baseUrl() + "files/books/101.epub";
        // The file is encrypted under a key other than its file name, so decryption fails; the
        // reader then finishes at once and shows the failure toast.
        java.nio.file.Files.write(book.downloaded(url).toPath(), ReaderTestBook.encrypt(ReaderTestBook.epub(), "other"));
        EpubReaderActivity reader = book.open(url, false);
        assertTrue(reader.isFinishing());
        assertEquals("打开失败...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theRestReminderComesAfterTheSetMinutes() throws Exception {
        // Sets one minute of rest time; initialize runs again after the preference is written.
        book.context.getSharedPreferences("settingpref", Context.MODE_PRIVATE).edit().putInt("resttime", 1).commit();
        MotoonApplication.getInstance().initialize();
        EpubReaderActivity reader = book.open(book.install("101"), false);
        // Advances main-looper time: nothing starts after 59 seconds, and RestActivity starts once
        // 61 seconds have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertNull(shadowOf(reader).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(RestActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aBookmarkIsAddedSyncedListedAndRemoved() throws Exception {
        EpubReaderActivity reader = book.open(book.install("101"), false);
        book.loadPage();
        // false reports that the current page has no bookmark, so the bookmark button adds one.
        book.bridge.checkBookmarks(false);
        book.actionBarButton(R.id.action_bookmark).performClick();
        book.assertJs("window.LauncherUI.getBookmarkData(ReadiumSDK.reader.bookmarkCurrentPage());");

        // The page returns the new bookmark; the reader asks it to recheck its bookmarks and
        // uploads the bookmark, keyed "101/" plus the timestamp, with NotesType 2.
        book.bridge.getBookmarkData("{\"timestamp\":1700000000001,\"contentCFI\":\"/4/4/1\",\"idref\":\"ch1\","
                + "\"content\":\"行政法的基本原则\"}");
        book.assertJs("window.LauncherUI.checkBookmarks(ReadiumSDK.reader.checkBookmarks());");
        Map<String, Map<String, String>> notes = ReaderApi.notes(book.user);
        AppTestSupport.waitUntil(() -> notes.containsKey("101/1700000000001"));
        assertEquals("2", notes.get("101/1700000000001").get("NotesType"));
        assertEquals("/4/4/1", notes.get("101/1700000000001").get("NotesCfi"));
        // The page now reports a bookmark on this page, which shows the indicator.
        book.bridge.checkBookmarks(true);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.bookmark_indicator).getVisibility());

        // the bookmark tab lists it and opens its place
        reader.findViewById(R.id.toc).performClick();
        Intent intent = shadowOf(reader).getNextStartedActivity();
        TableOfContentsActivity toc = Robolectric.buildActivity(TableOfContentsActivity.class, intent).setup().get();
        // The bookmark tab lists the single bookmark; choosing it returns its spine item and CFI,
        // which the reader opens with openSpineItemElementCfi.
        toc.findViewById(R.id.radio_bookmark).performClick();
        StickyListHeadersListView list = toc.findViewById(R.id.tableOfContents);
        assertEquals(1, list.getAdapter().getCount());
        list.getWrappedList().performItemClick(null, 0, 0);
        shadowOf(reader).receiveResult(intent, 1, shadowOf(toc).getResultIntent());
        book.assertJs("ReadiumSDK.reader.openSpineItemElementCfi(\"ch1\", \"\\/4\\/4\\/1\");");

        // With the page marked, the same button removes the bookmark instead of adding one.
        book.actionBarButton(R.id.action_bookmark).performClick();
        book.assertJs("window.LauncherUI.removeBookmarks(ReadiumSDK.reader.removeBookmarks());");
        // The removal reaches both the stub server and the local bookmark table; both are polled.
        book.bridge.removeBookmarks("[{\"timestamp\":1700000000001}]");
        AppTestSupport.waitUntil(() -> notes.isEmpty());
        AppTestSupport.waitUntil(() -> NotesDBTask.fetchBookMark(book.user.userId, ReaderTestBook.BOOK_ID).isEmpty());
    }

    @Test
    public void aNoteIsSyncedColouredEditedAndDeleted() throws Exception {
        EpubReaderActivity reader = book.open(book.install("101"), false);
        book.loadPage();
        // A highlight is uploaded with NotesType 1, and the excerpt becomes its remark.
        Map<String, Map<String, String>> notes = highlight(1700000000002L);
        Map<String, String> note = notes.get("101/1700000000002");
        assertEquals("1", note.get("NotesType"));
        assertEquals("行政法", note.get("NotesRemarks"));

        // each colour keeps its own number
        reader.findViewById(R.id.button_note_red).performClick();
        // Red is sent as colour 1 and green as 3, and each change is uploaded to the stub.
        AppTestSupport.waitUntil(() -> "1".equals(notes.get("101/1700000000002").get("NotesColor")));
        reader.findViewById(R.id.button_note_green).performClick();
        AppTestSupport.waitUntil(() -> "3".equals(notes.get("101/1700000000002").get("NotesColor")));
        // Copy puts the highlighted excerpt on the clipboard, not the note text.
        reader.findViewById(R.id.button_note_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("行政法", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The note editor's saved text is uploaded as NotesContents.
        writeNote(reader, "合法行政是第一原则");
        AppTestSupport.waitUntil(() -> "合法行政是第一原则".equals(notes.get("101/1700000000002").get("NotesContents")));

        // listed in the notes tab
        reader.findViewById(R.id.toc).performClick();
        TableOfContentsActivity toc = Robolectric.buildActivity(TableOfContentsActivity.class,
                shadowOf(reader).getNextStartedActivity()).setup().get();
        toc.findViewById(R.id.radio_note).performClick();
        assertEquals(1, ((StickyListHeadersListView) toc.findViewById(R.id.tableOfContents)).getAdapter().getCount());

        // Tapping the highlight selects it again; clear then asks the page to redraw its
        // highlights and deletes the note on the server.
        book.bridge.onHighlightClicked(1700000000002L, 10, 100, 60, 20);
        reader.findViewById(R.id.button_note_clear).performClick();
        book.assertJs("window.LauncherUI.drawHighlights(ReadiumSDK.reader.drawHighlights());");
        AppTestSupport.waitUntil(() -> notes.isEmpty());
    }

    /** A note whose text is the same as the highlighted excerpt is still saved and synced. */
    @Test
    public void aNoteWithTheExcerptAsItsTextIsSaved() throws Exception {
        EpubReaderActivity reader = book.open(book.install("101"), false);
        book.loadPage();
        Map<String, Map<String, String>> notes = highlight(1700000000003L);

        writeNote(reader, "行政法");
        AppTestSupport.waitUntil(() -> "行政法".equals(notes.get("101/1700000000003").get("NotesContents")));
    }

    @Test
    public void theBooksImagesVideosAndQuestionsOpenTheirScreens() throws Exception {
        book.registerBook();
        EpubReaderActivity reader = book.open(book.install("101"), false);
        book.loadPage();

        // The image tap passes the image's book path to EpubImageViewer, which shows it decoded
        // from the open book.
        book.bridge.onImageClicked("img/pic.png", 10, 20, 100, 80, false);
        Intent image = shadowOf(reader).getNextStartedActivity();
        assertEquals("img/pic.png", image.getStringExtra("url"));
        EpubImageViewer viewer = Robolectric.buildActivity(EpubImageViewer.class, image).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull(((ImageView) layout.getChildAt(0)).getDrawable());

        // The video's id and name from ch2's markup become the extras for VideoPlayActivity.
        book.bridge.onVideoClicked(5011, "政治常识", 10, 200, 160, 90, false);
        Intent video = shadowOf(reader).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(5011, video.getIntExtra("mediaID", 0));
        assertEquals("政治常识", video.getStringExtra("videoName"));

        // A knowledge point with no questions in the stub shows the waiting toast and opens no
        // screen.
        book.bridge.onExerciseClicked("无此知识点", "", "2", false);
        AppTestSupport.waitUntil(() -> "题库正在整理中，敬请期待！".equals(ShadowToast.getTextOfLatestToast()));
        // For 行政法, excluding 9102 and asking for 2, the reader fetches questions, keeps them under
        // a key and passes that key; the kept set holds the 2 requested.
        book.bridge.onExerciseClicked("行政法", "9102", "2", false);
        AppTestSupport.waitUntil(() -> shadowOf(reader).peekNextStartedActivity() != null);
        Intent questions = shadowOf(reader).getNextStartedActivity();
        assertEquals(QuestionActivityV2.class.getName(), questions.getComponent().getClassName());
        assertEquals("行政法", questions.getStringExtra("CategoryName"));
        assertEquals(26201, questions.getIntExtra("CategoryID1", 0));
        assertEquals(2, PracticeHelper.getInfo(questions.getLongExtra("QuestionKey", 0)).size());
    }

    @Test
    public void theBooksAudioPlaysFromItsDownloadAddress() throws Exception {
        EpubReaderActivity reader = book.open(book.install("101"), false);
        book.loadPage();
        // The shadow media player only prepares sources it has been told about; this one is
        // declared 60000 ms long, which is shown as 01:00.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(book.server.baseUrl() + "files/video/9001.mp3"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Only the calls made after this point are searched, so the download-address and
        // video-info lookups must come from the audio tap.
        int calls = book.server.calls().size();
        book.bridge.onAudioClicked(9001, "常识判断音频导读", 10, 200, 100, 40, false);
        assertEquals("常识判断音频导读", ((TextView) reader.findViewById(R.id.audio_title)).getText().toString());
        AppTestSupport.waitUntil(() -> book.server.calls().subList(calls, book.server.calls().size())
                .contains("api20/costoon/download"));
        assertTrue(book.server.calls().subList(calls, book.server.calls().size())
                .contains("api30/video/multi_video_service/getVideoInfoById"));
        // the player prepared from that address shows its length
        AppTestSupport.waitUntil(() -> "01:00".equals(((TextView) reader.findViewById(R.id.total_time)).getText().toString()));
    }

    @Test
    public void theEndOfATrialOffersTheWholeBook() throws Exception {
        BookInfo info = book.registerBook();
        // The trial file is encrypted under its own name, "101_free", and opened with free set.
        EpubReaderActivity reader = book.open(book.install("101_free"), true);
        book.loadPage();
        // Tapping past the last page of a trial offers the full download in a dialog.
        book.bridge.onTapRightLast();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(AppTestSupport.withText(dialog.getWindow().getDecorView(), TextView.class, "试读本已阅完，现在为您下载全书吧~"));
        AppTestSupport.withText(dialog.getWindow().getDecorView(), TextView.class, "全书下载").performClick();
        AppTestSupport.waitUntil(() -> shadowOf(reader).peekNextStartedService() != null);
        // The download service receives the book id, the registered book path and the server URL
        // of the full book.
        Intent download = shadowOf(reader).getNextStartedService();
        assertEquals(DownLoadService.class.getName(), download.getComponent().getClassName());
        assertEquals(ReaderTestBook.BOOK_ID, download.getIntExtra("id", 0));
        assertEquals(info.getBookPath(), download.getStringExtra("URL"));
        assertEquals(book.server.baseUrl() + "files/books/101.epub", download.getStringExtra("key"));

        // with the whole book downloaded the end only congratulates
        book.install("101");
        book.bridge.onTapRightLast();
        assertEquals("恭喜您！本书已阅完~", ShadowToast.getTextOfLatestToast());
    }

    /** The reader page reports "行政法" on the first line highlighted at that time; waits until it is synced. */
    private Map<String, Map<String, String>> highlight(long timestamp) throws Exception {
        // The CFI is a range inside ch1, and the upload key is "101/" plus the timestamp, e.g.
        // "101/1700000000002".
        book.bridge.getNoteData("{\"timestamp\":" + timestamp + ",\"contentCFI\":\"/4/4,/1:0,/1:3\",\"idref\":\"ch1\","
                + "\"content\":\"行政法\",\"rect\":{\"left\":10,\"top\":100,\"width\":60,\"height\":20}}");
        Map<String, Map<String, String>> notes = ReaderApi.notes(book.user);
        // The same map is returned and read again by later waits, which see updates and removals
        // in it.
        AppTestSupport.waitUntil(() -> notes.containsKey("101/" + timestamp));
        return notes;
    }

    /** Opens the open highlight's note editor, saves that text and hands the result to the reader. */
    private static void writeNote(EpubReaderActivity reader, String text) {
        // The note button starts EpubNoteActivity; the editor's result is handed back with
        // receiveResult, since nothing here passes it to the reader.
        reader.findViewById(R.id.button_note_note).performClick();
        Intent intent = shadowOf(reader).getNextStartedActivity();
        EpubNoteActivity editor = Robolectric.buildActivity(EpubNoteActivity.class, intent).setup().get();
        ((EditText) editor.findViewById(R.id.note_edit)).setText(text);
        editor.findViewById(R.id.note_save).performClick();
        shadowOf(reader).receiveResult(intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /**
     * Any failure, such as the local server not listening yet, yields an empty string, so
     * waitUntil keeps polling.
     */
    private static String get(String url) {
        try {
            return read(new java.net.URL(url).openStream());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Copies the stream in 4096-byte chunks until read returns -1, then decodes the bytes as
     * UTF-8.
     */
    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
