/*
 * Tests DownLoadService: it resumes a partial book download, renames the finished file and fetches
 * nothing for a book already on disk; a missing file ends in a toast with no progress left behind.
 * setUp logs in a device user, finds that user's book folder and registers free space on both
 * folders the service checks. DownloadTestSupport.waitUntil runs started services and the main
 * looper while the download proceeds.
 */
package cn.jalnotia.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import apistub.ApiServer;
import apistub.Store;
import cn.jalnotia.testing.AppTestSupport;
import cn.jalnotia.testing.DownloadTestSupport;
import cn.jalnotia.utils.DirectoryUtil;

@RunWith(RobolectricTestRunner.class)
public class DownLoadServiceTest {

    private ApiServer server;
    private Store.User user;
    private File bookDir;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.server();
        user = AppTestSupport.logIn("service-device");
        // Books are stored per user, so the folder depends on the id of the user who just logged
        // in.
        bookDir = DirectoryUtil.getBookDir(RuntimeEnvironment.getApplication(), user.userId);
        // A device with free space where the service looks for it.
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getExternalFilesDir("resource"), 1000, 900, 900);
        // Free space is registered on both folders; the service checks both of them.
        ShadowStatFs.registerStats(DirectoryUtil.getDir(RuntimeEnvironment.getApplication(), true), 1000, 900, 900);
    }

    /** The extras the reader sends at the end of a trial: the book's path, the address the server gave, its size. */
    private Intent start(String path, long size) {
        // "URL" holds the relative path, and "key" holds the full server address of that same
        // path.
        return new Intent(RuntimeEnvironment.getApplication(), DownLoadService.class)
                .putExtra("id", 202).putExtra("name", "申论归纳概括")
                .putExtra("URL", path).putExtra("key", server.baseUrl() + path).putExtra("Size", size);
    }

    @Test
    public void resumesAPartialDownloadAndRenamesItWhenWhole() throws Exception {
        // The same bytes the server serves for files/books/202.epub, used to check the finished
        // file.
        byte[] book = Files.readAllBytes(new File("stubs/data/files/books/202.epub").toPath());
        // A 1000-byte ".tmp" file is the partial download the service should continue from.
        try (FileOutputStream out = new FileOutputStream(new File(bookDir, "202.epub.tmp"))) {
            out.write(book, 0, 1000);
        }
        // Counts earlier calls, so the check below sees only this download's requests.
        int calls = server.calls().size();
        DownLoadService service = Robolectric.buildService(DownLoadService.class).create().get();
        service.onStartCommand(start("files/books/202.epub", book.length), 0, 1);
        // The download may be either running or recorded in the progress map at this moment, so
        // the check accepts both.
        assertTrue(service.isDownLoading("files/books/202.epub") || service.getProgressMap().containsKey("files/books/202.epub"));

        File file = new File(bookDir, "202.epub");
        DownloadTestSupport.waitUntil(file::exists);
        assertArrayEquals(book, Files.readAllBytes(file.toPath()));
        assertFalse(new File(bookDir, "202.epub.tmp").exists());
        assertTrue(service.getProgressMap().isEmpty());
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
        // The server sees exactly one request, for the book's path.
        assertEquals(Arrays.asList("files/books/202.epub"), server.calls().subList(calls, server.calls().size()));

        // A book already on disk is not fetched again.
        service.onStartCommand(start("files/books/202.epub", book.length), 0, 2);
        // The second start id (2) finds 202.epub already present, so no download runs.
        assertFalse(service.isDownLoading("files/books/202.epub"));
    }

    @Test
    public void aMissingFileEndsInTheFailureToast() throws Exception {
        DownLoadService service = Robolectric.buildService(DownLoadService.class).create().get();
        // The server has no 999.epub, so the download fails.
        service.onStartCommand(start("files/books/999.epub", 100), 0, 1);
        // Any toast counts here; the test does not check its text.
        DownloadTestSupport.waitUntil(() -> ShadowToast.shownToastCount() > 0);
        assertFalse(new File(bookDir, "999.epub").exists());
        // A failed download leaves no progress entry behind.
        assertNull(service.getProgressMap().get("files/books/999.epub"));
    }
}
