/*
 * Robolectric tests of the home screen's advert banner against a stub API server: each test opens
 * the main screen, waits until the banner pager has its adapter, taps one ad's page and checks the
 * intent that ad started, or the dialog it raised. Ads are addressed by index, and tap() turns an
 * index into its page's fragment through the pager adapter's fragment tag. Book, course and link
 * ads start their screen at once, while practice, paper and essay ads first wait for a request, so
 * those tests poll for the started activity or dialog and ignore tap()'s return value. A new
 * server is set up before each test.
 */
package cn.jalnotia.costoon.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.imbryk.viewPager.LoopViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import apistub.ApiServer;
import cn.jalnotia.bean.ExamSpecial;
import cn.jalnotia.common.WebViewActivity;
import cn.jalnotia.costoon.book.BookDetailsActivity;
import cn.jalnotia.costoon.exam.QuestionActivityV2;
import cn.jalnotia.costoon.exam.QuestionExamineActivityV2;
import cn.jalnotia.costoon.main.EntryActivity;
import cn.jalnotia.costoon.sl.ExamAuthenticExpoundingDataActivity;
import cn.jalnotia.costoon.video.VideoDetailsActivity;
import cn.jalnotia.guokao.R;
import cn.jalnotia.utils.CustomAlertDialog;
import cn.jalnotia.utils.ExamPaperHelper;
import cn.jalnotia.utils.ExamineHelper;
import cn.jalnotia.utils.PracticeHelper;
import cn.jalnotia.testing.AppTestSupport;
import cn.jalnotia.testing.MainScreen;

@RunWith(RobolectricTestRunner.class)
public class AdvertFragmentTest {

    /**
     * Set anew before every test and read for its base URL in the link assertions.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.server();
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.settle();
    }

    /** The home banner shows the ads of position 901, one page each, and moves on every 5 s. */
    @Test
    public void bannerShowsTheHomeAdsAndAdvances() throws Exception {
        EntryActivity entry = MainScreen.open().get();
        showsAds(entry);
        LoopViewPager pager = entry.findViewById(R.id.v2_advert_category);
        // Eight ads, indexes 0..7, the same ones the tests below tap; the indicator is shown and
        // the pager starts on page 1, which holds ad 0.
        assertEquals(8, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, entry.findViewById(R.id.v2_advert_indicator).getVisibility());
        assertEquals(1, pager.getCurrentItem());

        // Each 5000 ms of main-looper time moves the pager one page on, from 1 to 2 and then from
        // 2 to 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(2, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(3, pager.getCurrentItem());
    }

    /** Book, course and link ads start their screens with the ad's id or address. */
    @Test
    public void adsOpenBooksCoursesAndLinks() throws Exception {
        EntryActivity entry = MainScreen.open().get();
        showsAds(entry);
        // The link ads carry this address on the stub server, and the three link cases differ only
        // in how they open it.
        String notice = server.baseUrl() + "files/main/notice.html";

        // Ad 0 opens a book by its id, and ad 1 a course by its id.
        Intent intent = tap(entry, 0);
        assertEquals(BookDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(101, intent.getIntExtra("BookID", 0));
        intent = tap(entry, 1);
        assertEquals(VideoDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(501, intent.getIntExtra("MultiVideoID", 0));
        // Ad 2 opens the address in the in-app web view, ad 5 hands it to another app through
        // ACTION_VIEW, and ad 6 uses the web view with the identity flag set.
        intent = tap(entry, 2);
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(notice, intent.getStringExtra("WebView"));
        intent = tap(entry, 5);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(notice, intent.getDataString());
        intent = tap(entry, 6);
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(notice, intent.getStringExtra("WebView"));
        assertTrue(intent.getBooleanExtra("identity", false));
    }

    /** A practice ad draws its questions (getPractice) and starts them under the ad's text. */
    @Test
    public void practiceAdStartsItsQuestions() throws Exception {
        EntryActivity entry = MainScreen.open().get();
        showsAds(entry);
        tap(entry, 3);
        // The practice screen is started only after the questions arrive, so the test polls until
        // an intent is recorded.
        AppTestSupport.waitUntil(() -> shadowOf(entry).peekNextStartedActivity() != null);
        Intent intent = shadowOf(entry).getNextStartedActivity();
        assertEquals(QuestionActivityV2.class.getName(), intent.getComponent().getClassName());
        assertEquals("常识判断快练", intent.getStringExtra("CategoryName"));
        // Both category ids and the count of 10 come from the ad, and the QuestionKey must resolve
        // to stored practice info.
        assertEquals(26231, intent.getIntExtra("CategoryID1", 0));
        assertEquals(26231, intent.getIntExtra("CategoryID2", 0));
        assertEquals(10, intent.getIntExtra("Count", 0));
        assertFalse(PracticeHelper.getInfo(intent.getLongExtra("QuestionKey", 0)).isEmpty());
    }

    /** A mock-paper ad starts the paper (startExam) as an exam of type 3 and keeps its answer. */
    @Test
    public void paperAdStartsTheExam() throws Exception {
        EntryActivity entry = MainScreen.open().get();
        showsAds(entry);
        tap(entry, 4);
        AppTestSupport.waitUntil(() -> shadowOf(entry).peekNextStartedActivity() != null);
        Intent intent = shadowOf(entry).getNextStartedActivity();
        assertEquals(QuestionExamineActivityV2.class.getName(), intent.getComponent().getClassName());
        ExamSpecial paper = (ExamSpecial) intent.getSerializableExtra("Paper");
        assertEquals("行测模拟卷（一）", paper.getPaperName());
        assertEquals(9101, (int) paper.getPaperID());
        assertEquals(10, (int) paper.getTotalTime());
        // The paper runs as a non-smart exam of type 3; its key must resolve to stored exam info,
        // and paper 9101 must be kept in ExamPaperHelper.
        assertFalse(intent.getBooleanExtra("Smart", true));
        assertEquals(3, intent.getIntExtra("Type", 0));
        assertFalse(ExamineHelper.getInfo(intent.getLongExtra("QuestionKey", 0)).isEmpty());
        assertNotNull(ExamPaperHelper.get(9101));
    }

    /** An essay-paper ad fetches the paper (getAuthenticDetail) and asks whether to answer it timed. */
    @Test
    public void essayAdAsksUntimedOrTimed() throws Exception {
        EntryActivity entry = MainScreen.open().get();
        showsAds(entry);
        tap(entry, 7);
        // The choice appears in a CustomAlertDialog once the paper has been fetched.
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomAlertDialog);
        Dialog ask = ShadowDialog.getLatestDialog();
        // This button starts the material screen with the paper's name and id, type 2, non-empty
        // question and material lists, and no limit extra.
        AppTestSupport.button(ask.getWindow().getDecorView(), "不限时作答").performClick();
        Intent intent = shadowOf(entry).getNextStartedActivity();
        assertEquals(ExamAuthenticExpoundingDataActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2023年国考申论（地市级）", intent.getStringExtra("name"));
        assertEquals(9301, intent.getIntExtra("examPaperId", 0));
        assertEquals(2, intent.getIntExtra("type", 0));
        assertFalse(((List<?>) intent.getSerializableExtra("question")).isEmpty());
        assertFalse(((List<?>) intent.getSerializableExtra("materia")).isEmpty());
        assertFalse(intent.hasExtra("limit"));

        // The second tap must raise a new dialog; waiting for one other than ask keeps the old
        // dialog from ending the wait.
        tap(entry, 7);
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != ask
                && ShadowDialog.getLatestDialog() instanceof CustomAlertDialog);
        // The other button adds limit set to true and a time of 180.
        AppTestSupport.button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "限时作答").performClick();
        intent = shadowOf(entry).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("limit", false));
        assertEquals(180, intent.getIntExtra("time", 0));
    }

    /**
     * The ads load asynchronously, so this waits until the pager view exists and has an adapter.
     */
    static void showsAds(EntryActivity entry) throws Exception {
        AppTestSupport.waitUntil(() -> entry.findViewById(R.id.v2_advert_category) != null
                && ((LoopViewPager) entry.findViewById(R.id.v2_advert_category)).getAdapter() != null);
    }

    /** Taps the banner page of the given ad (its pager page is one on, past the repeat of the last ad). */
    static Intent tap(EntryActivity entry, int ad) {
        // The banner lives in the home fragment inside R.id.container, and its pages are that
        // fragment's child fragments.
        Fragment home = entry.getSupportFragmentManager().findFragmentById(R.id.container);
        // Page fragments are found by the tag android:switcher:<pager id>:<position>, which
        // FragmentPagerAdapter gives its items; the position is ad + 1, so ad 0 is on page 1.
        Fragment page = home.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.v2_advert_category + ":" + (ad + 1));
        page.getView().findViewById(R.id.imageview_advert).performClick();
        // Returns the intent recorded for the click, or null when the ad starts its screen only
        // after a request.
        return shadowOf(entry).getNextStartedActivity();
    }
}
