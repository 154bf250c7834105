/*
 * Builds the test EPUB in memory, encrypts it and writes it where a finished download lies, then
 * opens EpubReaderActivity on it and gives tests handles to drive it. The constructor logs in a
 * test user, starts the stub server and clears cached database singletons, so each test begins on
 * fresh data. open waits until the reader has either finished or loaded the reader page, then
 * picks up the LauncherUI bridge. loadPage, pagination and idle play the page's part, while lastJs
 * and assertJs read back what the reader sent to its web view. close and reopen destroy the
 * current reader through its controller.
 */
package cn.jalnotia.epub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import apistub.ApiServer;
import apistub.Store;
import cn.jalnotia.bean.BookInfo;
import cn.jalnotia.database.BookInfoDBTask;
import cn.jalnotia.database.DownloadBookDBTask;
import cn.jalnotia.epub.model.BookmarkDatabase;
import cn.jalnotia.epub.model.ReaderSettingsDatabase;
import cn.jalnotia.guokao.R;
import cn.jalnotia.support.MotoonApplication;
import cn.jalnotia.testing.AppTestSupport;
import cn.jalnotia.utils.DirectoryUtil;

/**
 * A small EPUB made for the reader tests (three chapters, a table of contents, an image and the
 * book's embedded media and questions), stored where a download puts it, and the reader opened on it
 * as "my downloaded books" opens it.
 */
final class ReaderTestBook {

    /**
     * The asset page the reader loads into its web view; open waits until this URL is the last
     * load.
     */
    static final String READER_PAGE = "file:///android_asset/readium-shared-js/reader.html";
    /**
     * The book's id in the stub's books list, and the ID extra of every open.
     */
    static final int BOOK_ID = 101;

    final ApiServer server;
    final Store.User user;
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * Null until open is called; close skips when it is null.
     */
    ActivityController<EpubReaderActivity> controller;
    EpubReaderActivity reader;
    /**
     * The interface registered as LauncherUI; tests call it as the reader page would.
     */
    EpubReaderActivity.EpubInterface bridge;

    ReaderTestBook() throws Exception {
        user = AppTestSupport.logIn("test-device");
        server = AppTestSupport.server();
        // Singletons of an earlier test's application are dropped: each test starts on its own data.
        reset(BookmarkDatabase.class, "INSTANCE");
        reset(ReaderSettingsDatabase.class, "INSTANCE");
        reset(Class.forName("cn.jalnotia.database.DatabaseHelper"), "instance");
        // as SplashActivity does on every start
        MotoonApplication.getInstance().initialize();
    }

    /**
     * Sets a static field to null by reflection; the field must be static, since no instance is
     * passed.
     */
    private static void reset(Class<?> type, String field) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Every chapter's heading has the id top, the anchor that the contents link ch2.xhtml#top
     * points at.
     */
    static String chapter(String title, String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>"
                + title + "</title></head><body><h1 id=\"top\">" + title + "</h1>" + body + "</body></html>";
    }

    /**
     * Three spine items, ch1 to ch3, and a nav document that nests the section under chapter two.
     * ch1 holds an audio marker, ch2 a video marker, and ch3 a plain image and an exercise marker,
     * which the tests tap.
     */
    static byte[] epub() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        put(zip, "mimetype", "application/epub+zip");
        put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" "
                + "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile "
                + "full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
        put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\" "
                + "version=\"3.0\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>行政法讲义</dc:title></metadata>"
                + "<manifest><item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>"
                + "<item id=\"ch1\" href=\"ch1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "<item id=\"ch2\" href=\"ch2.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "<item id=\"ch3\" href=\"ch3.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "<item id=\"pic\" href=\"img/pic.png\" media-type=\"image/png\"/></manifest>"
                + "<spine><itemref idref=\"ch1\"/><itemref idref=\"ch2\"/><itemref idref=\"ch3\"/></spine></package>");
        put(zip, "OEBPS/nav.xhtml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\" "
                + "xmlns:epub=\"http://www.idpf.org/2007/ops\"><body><nav epub:type=\"toc\"><ol>"
                + "<li><a href=\"ch1.xhtml\">第一章 总则</a></li>"
                + "<li><a href=\"ch2.xhtml#top\">第二章 行政处罚</a><ol><li><a href=\"ch3.xhtml\">第一节 种类</a></li></ol></li>"
                + "</ol></nav></body></html>");
        put(zip, "OEBPS/ch1.xhtml", chapter("第一章 总则", "<p>行政法的基本原则是合法行政。</p>"
                + "<p><img class=\"FragmentationAudio\" data-id=\"9001\" data-name=\"常识判断音频导读\" src=\"img/pic.png\"/></p>"));
        put(zip, "OEBPS/ch2.xhtml", chapter("第二章 行政处罚", "<p>行政处罚由法律设定。</p>"
                + "<p><img class=\"FragmentationVideo\" data-id=\"5011\" data-name=\"政治常识\" src=\"img/pic.png\"/></p>"));
        put(zip, "OEBPS/ch3.xhtml", chapter("第一节 种类", "<p>警告、罚款与没收违法所得。</p><p><img src=\"img/pic.png\"/></p>"
                + "<p><img class=\"FragmentationExercise\" data-knowledge=\"行政法\" data-exclude=\"9102\" data-count=\"2\" "
                + "src=\"img/pic.png\"/></p>"));
        // The image is binary, so it is written directly rather than through put.
        zip.putNextEntry(new ZipEntry("OEBPS/img/pic.png"));
        zip.write(png());
        zip.closeEntry();
        zip.close();
        return bytes.toByteArray();
    }

    /**
     * Writes the text as UTF-8 so that the Chinese titles keep their characters.
     */
    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes("UTF-8"));
        zip.closeEntry();
    }

    /** A 1x1 PNG. */
    static byte[] png() {
        return java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");
    }

    /** The app's book cipher (EcryptDecrypt): AES/CBC/PKCS5, key from SHA-256 of the text, IV in front. */
    static byte[] encrypt(byte[] plain, String key) throws Exception {
        // A new random IV on every call, so two encryptions of the same book differ.
        byte[] iv = new byte[16];
        new java.security.SecureRandom().nextBytes(iv);
        // Only the first 16 bytes of the SHA-256 digest become the AES key.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hash, 0, 16, "AES"), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(plain);
        // The output is the IV followed by the ciphertext, e.g. a 100-byte input pads to 112 bytes
        // and gives 16 + 112 = 128.
        byte[] out = new byte[16 + body.length];
        System.arraycopy(iv, 0, out, 0, 16);
        System.arraycopy(body, 0, out, 16, body.length);
        return out;
    }

    /** Where a finished download of the file named by url lies. */
    File downloaded(String url) {
        // Keeps only the last path segment, e.g. ".../files/books/101.epub" becomes 101.epub in
        // the user's book directory.
        return new File(DirectoryUtil.getBookDir(context, user.userId), url.substring(url.lastIndexOf('/') + 1));
    }

    /** Stores the encrypted book as a download of url, keyed by its file name as the server's books are. */
    String install(String name) throws Exception {
        // The name serves as both the file name and the key: install("101_free") writes
        // 101_free.epub encrypted under "101_free".
        String url = server.baseUrl() + "files/books/" + name + ".epub";
        Files.write(downloaded(url).toPath(), encrypt(epub(), name));
        return url;
    }

    /** The book as the details screen keeps it on download (book_info and download_book_table rows). */
    BookInfo registerBook() {
        // Takes book 101 from the stub's books JSON and writes it to both local tables; throws
        // AssertionError if the stub has no such book.
        for (com.google.gson.JsonElement e : server.store().json("books").getAsJsonArray()) {
            if (e.getAsJsonObject().get("bookId").getAsInt() == BOOK_ID) {
                BookInfo info = new Gson().fromJson(e, BookInfo.class);
                BookInfoDBTask.add(info);
                DownloadBookDBTask.addBook(info, user.userId);
                return info;
            }
        }
        throw new AssertionError("no book " + BOOK_ID);
    }

    /** Opens the reader as MyBookDownloadActivity does and waits for the reader page to be loaded. */
    EpubReaderActivity open(String url, boolean free) throws Exception {
        Intent intent = new Intent(context, EpubReaderActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("ID", BOOK_ID);
        intent.putExtra("free", free);
        intent.putExtra("URL", url);
        return open(intent);
    }

    EpubReaderActivity open(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(EpubReaderActivity.class, intent).setup();
        reader = controller.get();
        // Finishing also ends the wait, so a failed open returns at once instead of waiting for a
        // page load that never comes.
        AppTestSupport.waitUntil(() -> reader.isFinishing() || READER_PAGE.equals(lastJs()));
        // Read after the wait from the web view's registered interfaces.
        bridge = (EpubReaderActivity.EpubInterface) shadowOf(webView()).getJavascriptInterface("LauncherUI");
        return reader;
    }

    /** The page finished loading, then reports its loads as the reader page does; the book shows its first page. */
    void loadPage() throws Exception {
        // The load is reported first so the reader sends openBook; the content-loaded and
        // pagination reports for ch1, page index 0 of 3, are then sent twice, with idling in
        // between.
        client().onPageFinished(webView(), READER_PAGE);
        bridge.onContentLoaded();
        bridge.onPaginationChanged(pagination("ch1", 0, 3));
        idle();
        bridge.onContentLoaded();
        idle();
        bridge.onPaginationChanged(pagination("ch1", 0, 3));
        idle();
    }

    static String pagination(String idref, int page, int count) {
        // The index comes from the digits after "ch", so "ch2" gives 1; idrefs must have that
        // form. spineItemCount is fixed at 3.
        int index = Integer.parseInt(idref.substring(2)) - 1;
        return "{\"spineItemCount\":3,\"openPages\":[{\"idref\":\"" + idref + "\",\"spineItemIndex\":" + index
                + ",\"spineItemPageIndex\":" + page + ",\"spineItemPageCount\":" + count + "}]}";
    }

    void idle() {
        // Advances the main looper by one second of fake time, running the tasks posted or delayed
        // within it.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
    }

    /** Leaves the reader as the app does, so its local server frees port 8080 for the next test. */
    void close() {
        if (controller != null) {
            // Pause, stop and destroy run in lifecycle order.
            controller.pause().stop().destroy();
        }
    }

    void reopen(String url) throws Exception {
        // The old reader is destroyed before the new one opens; the new page is then reported
        // loaded, so its openBook, with saved settings and position, is the last JavaScript.
        controller.pause().stop().destroy();
        open(url, false);
        client().onPageFinished(webView(), READER_PAGE);
    }

    View actionBarButton(int id) {
        // Action bar buttons sit in the bar's custom view, not in the activity layout.
        return reader.getSupportActionBar().getCustomView().findViewById(id);
    }

    WebView webView() {
        return reader.findViewById(R.id.webview);
    }

    WebViewClient client() {
        return shadowOf(webView()).getWebViewClient();
    }

    /** The last URL or JavaScript the reader gave its web view. */
    String lastJs() {
        return shadowOf(webView()).getLastLoadedUrl();
    }

    void assertJs(String call) {
        String js = lastJs();
        // The actual JavaScript is the failure message, so a mismatch shows what was sent.
        assertEquals(js, true, js != null && js.contains(call));
    }
}
