/*
 * Robolectric tests of MyBookDownloadActivity, a grid of the books recorded for download. setUp
 * gets the stub server, logs a device in and resolves that user's book directory. recorded writes
 * a row through DownloadBookDBTask pointing at the stub server, and a test marks a book as
 * downloaded by copying its epub into bookDir. The tests cover tapping a book that is on disk and
 * one that is not, deleting all books, reusing a cell after a delete, and tapping while logged
 * out. position finds a book's row by id, because rows stored by other tests can also be listed.
 */
package cn.jalnotia.costoon.mydatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import apistub.ApiServer;
import apistub.Store;
import cn.jalnotia.bean.BookInfo;
import cn.jalnotia.database.DownloadBookDBTask;
import cn.jalnotia.epub.EpubReaderActivity;
import cn.jalnotia.guokao.R;
import cn.jalnotia.support.bean.DownloadBookBean;
import cn.jalnotia.testing.AppTestSupport;
import cn.jalnotia.testing.DownloadTestSupport;
import cn.jalnotia.utils.DirectoryUtil;

@RunWith(RobolectricTestRunner.class)
public class MyBookDownloadActivityTest {

    private ApiServer server;
    private Store.User user;
    /**
     * Files named after the book id with ".epub" in this directory count as downloaded; tests
     * create and check them here.
     */
    private File bookDir;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.server();
        user = AppTestSupport.logIn("my-books-device");
        bookDir = DirectoryUtil.getBookDir(RuntimeEnvironment.getApplication(), user.userId);
    }

    /** A book the details screen recorded for download (its row), as BookDetailsActivity stores it. */
    private void recorded(int bookId, String name) {
        // The book path is an URL on the stub server; the reader intent later carries this same
        // string as "URL".
        BookInfo book = new BookInfo();
        book.setBookID(bookId);
        book.setBookName(name);
        book.setBookPath(server.baseUrl() + "files/books/" + bookId + ".epub");
        DownloadBookDBTask.addBook(book, user.userId);
    }

    @Test
    public void readsAndFetchesAgainTheDownloadedBooks() throws Exception {
        recorded(101, "行测常识判断精讲");
        // Book 101 gets its file copied into bookDir, while 102 has none, so the two rows take
        // different tap paths.
        Files.copy(new File("stubs/data/files/books/101.epub").toPath(), new File(bookDir, "101.epub").toPath());
        recorded(102, "言语理解与表达");

        // From the menu footer, without extras.
        MyBookDownloadActivity activity = Robolectric.buildActivity(MyBookDownloadActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.list);
        // (Rows other tests of this JVM stored may be listed too: the table keeps no user.)
        DownloadTestSupport.waitUntil(() -> grid.getAdapter().getCount() >= 2);

        // A downloaded book opens the reader.
        int read = position(grid, 101);
        // getChildAt uses the adapter position as the child index, which holds only while the
        // grid's first visible position is 0.
        grid.performItemClick(grid.getChildAt(read), read, read);
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(EpubReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(101, reader.getIntExtra("ID", 0));
        // "free" defaults to true here, so reading false shows the activity put false in
        // explicitly.
        assertFalse(reader.getBooleanExtra("free", true));
        assertEquals(server.baseUrl() + "files/books/101.epub", reader.getStringExtra("URL"));

        // One not yet on disk is fetched again (after the mobile-data question).
        int fetch = position(grid, 102);
        grid.performItemClick(grid.getChildAt(fetch), fetch, fetch);
        // Accepting the mobile-data dialog starts the download; the fetched file must end up the
        // same length as the stub's 102.epub.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File fetched = new File(bookDir, "102.epub");
        DownloadTestSupport.waitUntil(fetched::exists);
        assertEquals(new File("stubs/data/files/books/102.epub").length(), fetched.length());
    }

    @Test
    public void deletesTheBooksWhenNoDownloadRanSinceTheStart() throws Exception {
        // As after a fresh start: FileDownloader's service is not connected yet.
        FileDownloader.getImpl().unBindService();
        recorded(101, "行测常识判断精讲");
        Files.copy(new File("stubs/data/files/books/101.epub").toPath(), new File(bookDir, "101.epub").toPath());
        // Book 102 is also on disk this time, so the delete must remove both files.
        File other = new File(bookDir, "102.epub");
        Files.copy(new File("stubs/data/files/books/102.epub").toPath(), other.toPath());
        recorded(102, "言语理解与表达");
        MyBookDownloadActivity activity = Robolectric.buildActivity(MyBookDownloadActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.list);
        DownloadTestSupport.waitUntil(() -> grid.getAdapter().getCount() >= 2);

        // Edit, select all, delete: the files and the rows go.
        activity.findViewById(R.id.v2_actionbar_entry_right_text).performClick();
        activity.findViewById(R.id.v2_actionbar_entry_right_text).performClick();
        int count = grid.getAdapter().getCount();
        assertEquals("删除（" + count + "）", ((TextView) activity.findViewById(R.id.text_delete)).getText().toString());
        activity.findViewById(R.id.delete).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("您选择了" + count + "本教材，确定删除下载文件？",
                ((TextView) sheet.findViewById(R.id.v2_dialog_message)).getText().toString());
        // After confirming, the grid empties, both files and all of this user's rows are gone, and
        // the bottom bar is hidden.
        sheet.findViewById(R.id.v2_dialog_study_main_delete_delete).performClick();
        DownloadTestSupport.waitUntil(() -> grid.getAdapter().getCount() == 0);
        assertFalse(new File(bookDir, "101.epub").exists());
        assertFalse(other.exists());
        assertTrue(DownloadBookDBTask.queryBook(user.userId).isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.bottom).getVisibility());
    }

    /** A cell that showed a started download's status, reused for a book not on disk, shows no status. */
    @Test
    public void aCellReusedForABookNotOnDiskShowsNoStatus() throws Exception {
        recorded(101, "行测常识判断精讲");
        // A 100-byte file at FileDownloader's temp path for 101.epub makes book 101 look like a
        // started download, so its cell shows the status view; 102 has no file at all.
        Files.write(new File(FileDownloadUtils.getTempPath(new File(bookDir, "101.epub").getAbsolutePath())).toPath(), new byte[100]);
        recorded(102, "言语理解与表达");
        MyBookDownloadActivity activity = Robolectric.buildActivity(MyBookDownloadActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.list);
        DownloadTestSupport.waitUntil(() -> grid.getAdapter().getCount() == 2);
        assertEquals(0, position(grid, 101));
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.linear_status).getVisibility());

        // Edit, check the started book, delete it: the other book moves into its cell.
        activity.findViewById(R.id.v2_actionbar_entry_right_text).performClick();
        // In edit mode a tap checks the row instead of opening it, so only book 101 is selected
        // for deletion.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        activity.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.v2_dialog_study_main_delete_delete).performClick();
        DownloadTestSupport.waitUntil(() -> grid.getAdapter().getCount() == 1);
        // Measuring and laying out again makes the grid rebind its child views, so cell 0 is
        // reused for book 102; without this the old view would still be on screen.
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
        assertEquals(0, position(grid, 102));
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.linear_status).getVisibility());
    }

    @Test
    public void withoutLoginATapDoesNothing() throws Exception {
        recorded(102, "言语理解与表达");
        // Clearing "settingpref" removes the login, so a tap must show no dialog and start no
        // activity.
        RuntimeEnvironment.getApplication().getSharedPreferences("settingpref", 0).edit().clear().commit();
        MyBookDownloadActivity activity = Robolectric.buildActivity(MyBookDownloadActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.list);
        DownloadTestSupport.waitUntil(() -> grid.getAdapter().getCount() >= 1);
        int row = position(grid, 102);
        grid.performItemClick(grid.getChildAt(row), row, row);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    private static int position(GridView grid, int bookId) {
        // Linear search over the adapter's DownloadBookBean items; if no row has the id it throws
        // AssertionError, which fails the test with that id.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((DownloadBookBean) grid.getAdapter().getItem(i)).getBookId() == bookId) {
                return i;
            }
        }
        throw new AssertionError("no row for book " + bookId);
    }
}
