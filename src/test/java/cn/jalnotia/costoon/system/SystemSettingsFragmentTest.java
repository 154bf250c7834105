/*
 * Opens the main screen through MainScreen against the stub API server and checks its side menu of
 * subjects and the settings rows beside it. The subject list comes from the getAppInfo call:
 * holding that call back leaves the menu on the list cached in settingpref, and its answer then
 * replaces that list and may change the home fragment. Upgrade offers come from the stub's
 * main-app JSON, which tests edit to force or withhold the offer and restore in a finally block.
 * home() returns whichever fragment sits in the container, and its class tells which home is
 * showing.
 */
package cn.jalnotia.costoon.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import apistub.ApiServer;
import apistub.MainApi;
import cn.jalnotia.common.WebViewActivity;
import cn.jalnotia.costoon.main.EntryActivity;
import cn.jalnotia.costoon.main.EntryFragment;
import cn.jalnotia.costoon.main.EntryListFragment;
import cn.jalnotia.costoon.mydatabase.MyBookDownloadActivity;
import cn.jalnotia.costoon.mydatabase.MyMulitVideoDownloadActivity;
import cn.jalnotia.costoon.system.bean.Subject;
import cn.jalnotia.guokao.R;
import cn.jalnotia.testing.AppTestSupport;
import cn.jalnotia.testing.MainScreen;

@RunWith(RobolectricTestRunner.class)
public class SystemSettingsFragmentTest {

    /**
     * Path of the call that brings the subject list; the cached-list test reroutes it.
     */
    private static final String APP_INFO = "api30/dq/index_service/getAppInfo";

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.server();
    }

    @After
    public void tearDown() throws Exception {
        // Runs after each test, also after a failing one, before the next test reuses the stub
        // server.
        AppTestSupport.settle();
    }

    @Test
    public void listsTheSubjectsAndSwitchesTheHome() throws Exception {
        EntryActivity entry = MainScreen.open().get();
        ListView list = entry.findViewById(R.id.list_category);
        // Five rows once the server's list is in; row 2 holds the 申论 subject.
        AppTestSupport.waitUntil(() -> list.getCount() == 5);
        assertEquals("申论", ((Subject) list.getItemAtPosition(2)).getSubjectName());
        // The answer is also cached in settingpref under categorylist, the key the cached-list
        // test seeds by hand.
        assertTrue(entry.getSharedPreferences("settingpref", Context.MODE_PRIVATE)
                .getString("categorylist", "").contains("面试"));
        assertTrue(home(entry) instanceof EntryFragment);

        // The sliding menu is opened before row 2 is picked; the home then becomes an
        // EntryListFragment for 申论, the menu hides, the title reads 申论 and the fragment's category
        // argument is the subject id 26202.
        entry.findViewById(R.id.img_slidingmenu).performClick();
        list.performItemClick(null, 2, 2);
        AppTestSupport.waitUntil(() -> home(entry) instanceof EntryListFragment);
        assertFalse(list.isShown());
        assertEquals("申论", ((TextView) entry.findViewById(R.id.text_center)).getText().toString());
        assertEquals(26202, home(entry).getArguments().getInt("category"));
    }

    /** The cached list shows at once; the server's list then replaces it and the home shows its first subject. */
    @Test
    public void cachedListShowsFirstAndTheAnswerShowsItsFirstSubject() throws Exception {
        // Seeds two subjects before the screen opens: 申论 first with displayMode 1, then 行测 with
        // displayMode 0.
        RuntimeEnvironment.getApplication().getSharedPreferences("settingpref", Context.MODE_PRIVATE).edit()
                .putString("categorylist", "{\"subjectList\":[{\"subjectId\":26202,\"subjectName\":\"申论\","
                        + "\"displayMode\":1},{\"subjectId\":26201,\"subjectName\":\"行测\",\"displayMode\":0}]}")
                .commit();
        // The latch holds the getAppInfo answer for up to 10 s, long enough to check the screen
        // built from the cache alone.
        CountDownLatch gate = new CountDownLatch(1);
        server.route(APP_INFO, call -> {
            gate.await(10, TimeUnit.SECONDS);
            return MainApi.getAppInfo(call);
        });
        try {
            EntryActivity entry = MainScreen.open().get();
            ListView list = entry.findViewById(R.id.list_category);
            // Two cached subjects give 4 rows, so the menu has two rows besides its subjects; the
            // server's 5 rows are then three subjects.
            assertEquals(4, list.getCount());
            // The home follows the first cached subject, 申论, with an EntryListFragment.
            assertEquals("申论", ((TextView) entry.findViewById(R.id.text_center)).getText().toString());
            assertTrue(home(entry) instanceof EntryListFragment);

            // Releasing the latch lets the answer through; the home moves to the server's first
            // subject, 行测, with an EntryFragment.
            gate.countDown();
            AppTestSupport.waitUntil(() -> list.getCount() == 5);
            AppTestSupport.waitUntil(() -> home(entry) instanceof EntryFragment);
            assertEquals("行测", ((TextView) entry.findViewById(R.id.text_center)).getText().toString());
        } finally {
            // Counting down again is harmless once the latch is at zero, and frees the stub's
            // handler if an assertion failed first; the default route is then restored for later
            // tests.
            gate.countDown();
            server.route(APP_INFO, MainApi::getAppInfo);
        }
    }

    /** An offered upgrade downloads the whole file, which is refused: it isn't this app signed as this app. */
    @Test
    public void upgradeRefusesAFileNotSignedAsTheApp() throws Exception {
        // The upgrade download ends up under this fixed name in the public Downloads folder; the
        // folder is created first so the file can be written there.
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "costoon.apk");
        apk.getParentFile().mkdirs();
        EntryActivity entry = MainScreen.open().get();
        // The check runs by itself at startup; the dialog shows the V2.0 notes the stub offers.
        AppTestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("升级提示", shadowOf(dialog).getTitle().toString());
        assertEquals("V2.0\n新增申论批改，修复已知问题。", shadowOf(dialog).getMessage().toString());
        // imageview_new is visible while an upgrade is offered; the up-to-date test sees it GONE.
        assertEquals(View.VISIBLE, entry.findViewById(R.id.imageview_new).getVisibility());

        // Accepting starts the download, which ends with the download-failed toast.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitUntil(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        // The saved file has the stub apk's full length, so it came down whole before being
        // refused; no activity is started and the main screen stays open.
        assertEquals(new File("stubs/data/files/main/costoon-2.0.apk").length(), apk.length());
        assertNull(shadowOf(entry).getNextStartedActivity());
        assertFalse(entry.isFinishing());
    }

    @Test
    public void declinedForcedUpgradeCloses() throws Exception {
        // The stub's first offered version, edited in place; each finally puts its field back.
        JsonObject version = server.store().json("main-app").getAsJsonObject()
                .getAsJsonArray("versions").get(0).getAsJsonObject();
        // With forcedBelow at 2, declining the dialog is expected to close the main screen; idle()
        // runs what the click posted before isFinishing is read.
        version.addProperty("forcedBelow", 2);
        try {
            EntryActivity entry = MainScreen.open().get();
            AppTestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(entry.isFinishing());
        } finally {
            version.addProperty("forcedBelow", 1);
        }
    }

    @Test
    public void upToDateAppSaysSo() throws Exception {
        JsonObject version = server.store().json("main-app").getAsJsonObject()
                .getAsJsonArray("versions").get(0).getAsJsonObject();
        // With verNum 1 no newer version is offered; the finally restores 2 so other tests still
        // see the upgrade.
        version.addProperty("verNum", 1);
        try {
            EntryActivity entry = MainScreen.open().get();
            ListView list = entry.findViewById(R.id.list_category);
            // Waits for the getAppInfo answer, seen as 5 rows, because the toast is read straight
            // after the click with no wait in between.
            AppTestSupport.waitUntil(() -> list.getCount() == 5);
            entry.findViewById(R.id.tablerow_check_update).performClick();
            assertEquals("已经是最新版本~", ShadowToast.getTextOfLatestToast());
            // No dialog is shown and the new-version mark is GONE.
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            assertEquals(View.GONE, entry.findViewById(R.id.imageview_new).getVisibility());
        } finally {
            version.addProperty("verNum", 2);
        }
    }

    @Test
    public void aboutOpensTheIntroPage() throws Exception {
        EntryActivity entry = MainScreen.open().get();
        // The about row starts WebViewActivity with the intro page address in the WebView extra.
        entry.findViewById(R.id.tablerow_about_costoon).performClick();
        Intent about = shadowOf(entry).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), about.getComponent().getClassName());
        String url = "http://h5.app.example/p/intro/data.html?examId=26200";
        assertEquals(url, about.getStringExtra("WebView"));

        // Building WebViewActivity from that same intent checks the receiving end: the web view
        // loads the address and the custom action bar shows the about title.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, about).setup().get();
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("关于我们", ((TextView) page.getSupportActionBar().getCustomView()
                .findViewById(R.id.v2_actionbar_entry_title_text)).getText().toString());
    }

    @Test
    public void footerOpensTheDownloads() throws Exception {
        EntryActivity entry = MainScreen.open().get();
        // Each getNextStartedActivity call takes the oldest started intent off Robolectric's
        // queue, so the second check sees the video downloads screen.
        entry.findViewById(R.id.text_book).performClick();
        assertEquals(MyBookDownloadActivity.class.getName(),
                shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        entry.findViewById(R.id.text_video).performClick();
        assertEquals(MyMulitVideoDownloadActivity.class.getName(),
                shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Fragment now in the main container, or null if there is none.
     */
    private static android.support.v4.app.Fragment home(EntryActivity entry) {
        return entry.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
