/*
 * Robolectric tests of the book details screen against the ApiServer from AppTestSupport. They
 * cover showing a book and its two tabs, the failure for an unknown id, and the full and trial
 * downloads, including pause and resume. Most tests open the screen through open, which waits
 * until the pager has an adapter. The server records request paths in calls(); tests take its size
 * before an action and look only at what came after. Tests that need a user call logIn, and its
 * userId picks the directory the book files are written to.
 */
package cn.jalnotia.costoon.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.google.gson.JsonObject;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import apistub.Store;
import cn.jalnotia.epub.EpubReaderActivity;
import cn.jalnotia.database.DownloadBookDBTask;
import cn.jalnotia.support.bean.DownloadBookBean;
import cn.jalnotia.utils.DirectoryUtil;

import apistub.ApiServer;
import cn.jalnotia.bean.BookInfo;
import cn.jalnotia.costoon.video.VideoDetailsActivity;
import cn.jalnotia.database.BookInfoDBTask;
import cn.jalnotia.guokao.R;
import cn.jalnotia.testing.AppTestSupport;
import cn.jalnotia.testing.DownloadTestSupport;

@RunWith(RobolectricTestRunner.class)
public class BookDetailsActivityTest {

    /**
     * The shared server; its request log and its store() data are read, and one test edits a
     * book's address in the store.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.server();
    }

    /** As the home list, search and ads start it: a Bundle with the int BookID. */
    static BookDetailsActivity open(int bookId) throws Exception {
        // BookID is passed inside a Bundle through putExtras. The unknown-book test uses putExtra
        // instead, which lands in the same extras.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("BookID", bookId);
        intent.putExtras(bundle);
        BookDetailsActivity activity = Robolectric.buildActivity(BookDetailsActivity.class, intent).setup().get();
        // A non-null pager adapter is taken as the sign that the details loaded. After a failed
        // load the adapter stays null, as the unknown-book test asserts.
        AppTestSupport.waitUntil(() -> ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter() != null);
        return activity;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsTheBookWithItsTabsAndStoresIt() throws Exception {
        BookDetailsActivity activity = open(101);

        // The expected texts are book 101 as the server's data holds it. The free button is
        // visible for this book, unlike book 102 in the no-trial test.
        assertEquals("行测常识判断精讲", text(activity.getWindow().getDecorView(), R.id.textview_name));
        assertEquals("李明", text(activity.getWindow().getDecorView(), R.id.textview_author));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_free).getVisibility());
        assertEquals("全书下载", text(activity.getWindow().getDecorView(), R.id.button_download));
        // The cover comes from the server (its thumbnail address).
        AppTestSupport.waitUntil(() -> server.calls().contains("files/books/cover.png"));
        // The loaded book is also written to the local database, and read back here through
        // BookInfoDBTask.
        BookInfo stored = BookInfoDBTask.fetchBook(101);
        assertEquals("行测常识判断精讲", stored.getBookName());

        // Tab 1: the description, the tags (a tag opens the books with it), the chapter-list link.
        View comments = activity.fragments.get(0).getView();
        assertTrue(text(comments, R.id.textview_description).startsWith("常识判断的重点知识"));
        // The long description shows folded to 3 lines (text measured as drawn: native graphics);
        // the arrow unfolds it.
        TextView description = comments.findViewById(R.id.textview_description);
        // Waits rather than asserting at once, so a fold applied after setup still passes. The
        // arrow's click then sets maxLines to Integer.MAX_VALUE, which means no limit.
        AppTestSupport.waitUntil(() -> description.getMaxLines() == 3);
        comments.findViewById(R.id.imageview_showall).performClick();
        assertEquals(Integer.MAX_VALUE, description.getMaxLines());
        assertEquals("行测", text(comments, R.id.textview_tag2));
        // isShown needs the tag and all of its ancestors to be visible.
        assertTrue(comments.findViewById(R.id.textview_tag2).isShown());
        comments.findViewById(R.id.textview_tag2).performClick();
        // getNextStartedActivity pops the recorded intent, so each later call sees only activities
        // started after it.
        Intent tag = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookTagsListActivity.class.getName(), tag.getComponent().getClassName());
        assertEquals("行测", tag.getStringExtra("Tag"));
        comments.findViewById(R.id.text_content).performClick();
        Intent content = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContentListActivity.class.getName(), content.getComponent().getClassName());
        assertEquals(101, content.getIntExtra("BookID", 0));

        // Tab 2 loads the related books and courses when it is first shown.
        int calls = server.calls().size();
        // The tab strip is the first child of the tabs view. Its second child is the second tab,
        // and that tab's first child holds the title.
        android.view.ViewGroup strip = (android.view.ViewGroup) ((android.view.ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        android.view.ViewGroup tab = (android.view.ViewGroup) strip.getChildAt(1);
        assertEquals("相关图书及课程", ((TextView) tab.getChildAt(0)).getText().toString());
        tab.performClick();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        ListView related = activity.fragments.get(1).getView().findViewById(R.id.list);
        AppTestSupport.waitUntil(() -> related.getAdapter().getCount() > 0);
        assertTrue(server.calls().subList(calls, server.calls().size())
                .contains("api30/book/book_service/getRelatedBookAndVideoListByBookId"));
        boolean sawBook = false;
        boolean sawCourse = false;
        // Clicks the first book and the first course found in the mixed list. A book opens this
        // screen again with its own id. A course opens VideoDetailsActivity with id 501, the
        // course in the server's data.
        for (int i = 0; i < related.getAdapter().getCount(); i++) {
            Object item = related.getItemAtPosition(i);
            if (item instanceof BookInfo && !sawBook) {
                sawBook = true;
                // performItemClick with a null view still reaches the list's item click listener
                // with position i.
                related.performItemClick(null, i, i);
                Intent next = shadowOf(activity).getNextStartedActivity();
                assertEquals(BookDetailsActivity.class.getName(), next.getComponent().getClassName());
                assertEquals(((BookInfo) item).getBookID(), next.getExtras().getInt("BookID"));
            } else if (item instanceof cn.jalnotia.bean.MultiVideo && !sawCourse) {
                sawCourse = true;
                related.performItemClick(null, i, i);
                Intent next = shadowOf(activity).getNextStartedActivity();
                assertEquals(VideoDetailsActivity.class.getName(), next.getComponent().getClassName());
                assertEquals(501, next.getExtras().getInt("MultiVideoID"));
            }
        }
        // Fails unless the related list held at least one book and one course.
        assertTrue(sawBook && sawCourse);
    }

    @Test
    public void withoutTrialTheTrialButtonStaysHidden() throws Exception {
        BookDetailsActivity activity = open(102);
        assertEquals("言语理解与表达", text(activity.getWindow().getDecorView(), R.id.textview_name));
        // Checks for not VISIBLE rather than GONE, so INVISIBLE passes as well.
        assertFalse(activity.findViewById(R.id.button_free).getVisibility() == View.VISIBLE);
    }

    @Test
    public void unknownBookShowsTheFailureAndNothingElse() throws Exception {
        // Built directly rather than through open, because open would wait for an adapter that
        // never comes for an unknown id.
        Intent intent = new Intent().putExtra("BookID", 999);
        BookDetailsActivity activity = Robolectric.buildActivity(BookDetailsActivity.class, intent).setup().get();
        // The failure shows only as a toast. The adapter stays null and nothing is stored for id
        // 999.
        AppTestSupport.waitUntil(() -> ShadowToast.shownToastCount() > 0);
        assertNull(((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter());
        assertNull(BookInfoDBTask.fetchBook(999));
        assertNotNull(ShadowToast.getLatestToast());
    }

    private Store.User logIn() throws Exception {
        return AppTestSupport.logIn("book-device");
    }

    private static File bookFile(BookDetailsActivity activity, Store.User user, String name) {
        // Downloaded books live in a directory per user id. The trial test uses id 0 for its
        // directory.
        return new File(DirectoryUtil.getBookDir(activity, user.userId), name);
    }

    @Test
    public void fullDownloadAsksAboutMobileDataThenOpensTheReader() throws Exception {
        Store.User user = logIn();
        BookDetailsActivity activity = open(103);
        TextView button = activity.findViewById(R.id.button_download);
        // The tap goes to the layout around the download button, not to the button's text view.
        activity.findViewById(R.id.linearlayout_download).performClick();
        // No Wi-Fi and the book protection on: the download waits for the user's yes.
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("wifi关闭，是否用移动网络下载？", shadowOf(question).getMessage().toString());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button text turning to 全书阅读 marks the end of the download. The toast, file and
        // database checks come after that.
        DownloadTestSupport.waitUntil(() -> "全书阅读".equals(button.getText().toString()));

        assertEquals("已开始下载", ShadowToast.getTextOfLatestToast());
        File file = bookFile(activity, user, "103.epub");
        // The saved file must be as long as the server's copy under stubs/data, which means the
        // whole book arrived.
        assertEquals(new File("stubs/data/files/books/103.epub").length(), file.length());
        List<DownloadBookBean> rows = DownloadBookDBTask.queryBook(user.userId);
        // A row for book 103 under this user is what records the book as downloaded.
        assertTrue(rows.stream().anyMatch(row -> row.getBookId() == 103));

        // A tap on a finished book opens the reader instead of downloading. The intent carries the
        // id, free as false and the server address of the epub.
        activity.findViewById(R.id.linearlayout_download).performClick();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(EpubReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(103, reader.getIntExtra("ID", 0));
        assertFalse(reader.getBooleanExtra("free", true));
        assertEquals(server.baseUrl() + "files/books/103.epub", reader.getStringExtra("URL"));
    }

    @Test
    public void withoutLoginTheFullDownloadDoesNothing() throws Exception {
        BookDetailsActivity activity = open(103);
        int calls = server.calls().size();
        // This test never logs in. The checks below show the tap did nothing: no dialog, no new
        // request and the button text unchanged.
        activity.findViewById(R.id.linearlayout_download).performClick();
        DownloadTestSupport.waitUntil(() -> true);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(calls, server.calls().size());
        assertEquals("全书下载", text(activity.getWindow().getDecorView(), R.id.button_download));
    }

    @Test
    public void trialDownloadsWithoutLoginAndOpensTheReader() throws Exception {
        BookDetailsActivity activity = open(101);
        activity.findViewById(R.id.button_free).performClick();
        // The trial still asks the mobile-data question, and answering yes starts it without a
        // login.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A finished trial opens the reader by itself, so the wait is for a started activity. peek
        // leaves the intent in place for getNextStartedActivity below.
        DownloadTestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(EpubReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(101, reader.getIntExtra("ID", 0));
        assertTrue(reader.getBooleanExtra("free", false));
        assertEquals(server.baseUrl() + "files/books/101_free.epub", reader.getStringExtra("URL"));
        // With no login, the trial lands in the directory for user id 0.
        File file = new File(DirectoryUtil.getBookDir(activity, 0), "101_free.epub");
        assertEquals(new File("stubs/data/files/books/101_free.epub").length(), file.length());
    }

    @Test
    public void paidBookIsRefusedByTheServer() throws Exception {
        Store.User user = logIn();
        BookDetailsActivity activity = open(107);
        // The server refuses book 107 for this user. The failure shows as a toast, the button
        // keeps its text and no file is written.
        activity.findViewById(R.id.linearlayout_download).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DownloadTestSupport.waitUntil(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("全书下载", text(activity.getWindow().getDecorView(), R.id.button_download));
        assertFalse(bookFile(activity, user, "107.epub").exists());
    }

    @Test
    public void aRunningDownloadPausesFromTheButtonAndResumes() throws Exception {
        Store.User user = logIn();
        // A slow host for book 201: the first request sends half the file, then waits.
        byte[] bytes = Files.readAllBytes(new File("stubs/data/files/books/201.epub").toPath());
        CountDownLatch release = new CountDownLatch(1);
        AtomicInteger requests = new AtomicInteger();
        // Port 0 picks a free port. The cached pool lets later requests run while the first one is
        // held in its handler.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.setExecutor(Executors.newCachedThreadPool());
        slow.createContext("/", exchange -> {
            // Like the stand-in server: a range (FileDownloader's trial bytes=0-0, then bytes=N-)
            // gets those bytes with Content-Range, a request without one all.
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = 0;
            int to = bytes.length - 1;
            if (range != null) {
                // Drops the leading "bytes=" (six characters) and splits on "-", keeping an empty
                // end. "bytes=0-0" gives from 0 and to 0, and "bytes=500-" gives from 500 to the
                // last byte.
                String[] ends = range.substring(6).split("-", -1);
                from = Integer.parseInt(ends[0]);
                to = ends[1].isEmpty() ? to : Integer.parseInt(ends[1]);
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
            }
            // The declared length is the byte count of the range, to + 1 - from. For example, it
            // is 1 for bytes=0-0 and the whole length when there is no range.
            exchange.sendResponseHeaders(range != null ? 206 : 200, to + 1 - from);
            try (OutputStream out = exchange.getResponseBody()) {
                // Only a bytes=0- request is counted, because the && short-circuits, so the
                // bytes=0-0 probe does not use up the first slot. The first such request is held
                // after half the file.
                if ("bytes=0-".equals(range) && requests.incrementAndGet() == 1) {
                    out.write(bytes, 0, bytes.length / 2);
                    out.flush();
                    // Blocks this handler thread until the test counts the latch down. An
                    // exception from the closed connection is swallowed by the catch.
                    release.await();
                    out.write(bytes, bytes.length / 2, bytes.length - bytes.length / 2);
                } else {
                    out.write(bytes, from, to + 1 - from);
                }
            } catch (Exception e) {
                // the paused download closed the connection
            }
        });
        slow.start();
        // Index 3 of the store's books array is the one for book 201. Its bookPath is pointed at
        // the slow host and restored in finally, so later tests see the original address.
        JsonObject book = (JsonObject) server.store().json("books").getAsJsonArray().get(3);
        String path = book.get("bookPath").getAsString();
        book.addProperty("bookPath", "http://127.0.0.1:" + slow.getAddress().getPort() + "/files/books/201.epub");
        try {
            BookDetailsActivity activity = open(201);
            TextView button = activity.findViewById(R.id.button_download);
            activity.findViewById(R.id.linearlayout_download).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Waits until the button shows a percentage, that is, until progress has been
            // reported.
            DownloadTestSupport.waitUntil(() -> button.getText().toString().endsWith("%"));
            // The share of the whole book so far (the server tells the total).
            int shown = Integer.parseInt(button.getText().toString().replace("%", ""));
            assertTrue(shown + "%", shown >= 0 && shown <= 100);

            // A tap while it runs pauses it.
            AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
            activity.findViewById(R.id.linearlayout_download).performClick();
            DownloadTestSupport.waitUntil(() -> "继续".equals(button.getText().toString()));
            assertTrue(asked == ShadowAlertDialog.getLatestAlertDialog());
            // Lets the held handler write the rest of the file to the paused connection.
            release.countDown();
            // The paused transfer stores what it got when its next bytes come (at once on a live link).
            File temp = new File(FileDownloadUtils.getTempPath(bookFile(activity, user, "201.epub").getAbsolutePath()));
            DownloadTestSupport.waitUntil(() -> Files.readAllBytes(temp.toPath())[0] == bytes[0]);

            // The next tap resumes it, to the end.
            activity.findViewById(R.id.linearlayout_download).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            DownloadTestSupport.waitUntil(() -> "全书阅读".equals(button.getText().toString()));
            assertTrue(Arrays.equals(bytes, Files.readAllBytes(bookFile(activity, user, "201.epub").toPath())));
        } finally {
            // Restores the store's address and stops the slow host even when an assertion failed.
            book.addProperty("bookPath", path);
            slow.stop(0);
        }
    }
}
