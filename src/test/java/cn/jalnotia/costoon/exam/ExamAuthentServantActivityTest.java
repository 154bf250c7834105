/*
 * Exercises ExamAuthentServantActivity, the paper hub for a category. The tests cover its pager of
 * the category's papers plus an all-categories page, starting a paper, opening another category's
 * hub, the timed-or-not choice for essay papers, and not starting a paper whose id the server no
 * longer holds. setUp logs in through ExamTesting before each test, and every check that depends
 * on a network reply waits with waitUntil. ExamTesting.rows, tapRow, papers and next unwrap and
 * drive the lists, so the tests read adapter items rather than row views.
 */
package cn.jalnotia.costoon.exam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import android.app.Dialog;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import cn.jalnotia.costoon.exam.entity.ExamAuthentList;
import cn.jalnotia.costoon.sl.ExamAuthenticExpoundingDataActivity;
import cn.jalnotia.utils.CustomAlertDialog;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static cn.jalnotia.testing.AppTestSupport.server;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.jalnotia.bean.ExamSpecial;
import cn.jalnotia.guokao.R;
import cn.jalnotia.testing.AppTestSupport;
import cn.jalnotia.testing.ExamTesting;
import cn.jalnotia.testing.MainScreen;

@RunWith(RobolectricTestRunner.class)
public class ExamAuthentServantActivityTest {

    @Before
    public void setUp() throws Exception {
        ExamTesting.login("exam-hub");
    }

    /**
     * Builds and sets up a hub from the two extras it reads: the category2 id and whether it runs
     * in essay (isExpounding) mode.
     */
    private static ExamAuthentServantActivity hub(int category, boolean expounding) {
        Intent intent = new Intent().putExtra("category2", category).putExtra("isExpounding", expounding);
        return Robolectric.buildActivity(ExamAuthentServantActivity.class, intent).setup().get();
    }

    @Test
    public void hubShowsTheCategoryPapersAndStartsOne() throws Exception {
        ExamAuthentServantActivity hub = hub(26201, false);
        ViewPager pager = hub.findViewById(R.id.pager_authent);
        // The pager adapter is set only after the category data loads, so the test waits for it to
        // be non-null before counting its two pages.
        AppTestSupport.waitUntil(() -> pager.getAdapter() != null);
        assertEquals(2, pager.getAdapter().getCount());
        // Page 0 of the pager holds the category's paper list, and the ads pager is looked up
        // inside that list's own views.
        ListView list = (ListView) pager.getChildAt(0).findViewById(R.id.list);
        AppTestSupport.waitUntil(() -> ExamTesting.rows(list).getCount() == 2);
        ExamSpecial first = (ExamSpecial) ExamTesting.rows(list).getItem(0);
        assertEquals(9001, (int) first.getPaperID());
        ViewPager ads = list.findViewById(R.id.v2_advert_category);
        AppTestSupport.waitUntil(() -> ads.getAdapter() != null && ads.getAdapter().getCount() == 2);   // the two ads of 902

        ExamTesting.tapRow(list, 0);
        AppTestSupport.waitUntil(() -> shadowOf(hub).peekNextStartedActivity() != null);
        Intent started = shadowOf(hub).getNextStartedActivity();
        assertEquals(QuestionExamineActivityV2.class.getName(), started.getComponent().getClassName());
        assertEquals(9001, (int) ((ExamSpecial) started.getSerializableExtra("Paper")).getPaperID());
        assertEquals(3, started.getIntExtra("Type", 0));
    }

    @Test
    public void allCategoriesPageOpensTheHubOfARow() throws Exception {
        ExamAuthentServantActivity hub = hub(26201, false);
        ViewPager pager = hub.findViewById(R.id.pager_authent);
        // Waits until both pages exist as pager children, since getChildAt(1) is needed for the
        // all-categories page.
        AppTestSupport.waitUntil(() -> pager.getChildCount() == 2);
        ListView all = (ListView) pager.getChildAt(1).findViewById(R.id.list);
        AppTestSupport.waitUntil(() -> ExamTesting.rows(all).getCount() == 2);
        assertEquals("公安专业科目", ((ExamAuthentList) ExamTesting.rows(all).getItem(1)).getTitle());

        ExamTesting.tapRow(all, 1);
        ExamAuthentServantActivity other = ExamTesting.next(hub, ExamAuthentServantActivity.class);
        // A hub opened from the all-categories list carries isListSkip. In that mode it lists that
        // category's papers directly and, as checked below, hides the tabs.
        assertTrue(other.getIntent().getBooleanExtra("isListSkip", false));
        AppTestSupport.waitUntil(() -> ExamTesting.papers(other) != null && ExamTesting.rows(ExamTesting.papers(other)).getCount() == 1);
        assertEquals(9003, (int) ((ExamSpecial) ExamTesting.rows(ExamTesting.papers(other)).getItem(0)).getPaperID());
        assertEquals(View.GONE, other.findViewById(R.id.tabs).getVisibility());
    }

    @Test
    public void essayPaperOpensTheReaderTimedOrNot() throws Exception {
        // MainScreen.module builds the Intent the home screen sends for the module titled 申论真题,
        // which opens the hub in essay mode.
        ExamAuthentServantActivity hub = Robolectric.buildActivity(ExamAuthentServantActivity.class,
                MainScreen.module("申论真题")).setup().get();
        AppTestSupport.waitUntil(() -> ExamTesting.papers(hub) != null && ExamTesting.rows(ExamTesting.papers(hub)).getCount() == 2);
        ExamTesting.tapRow(ExamTesting.papers(hub), 0);
        // Tapping an essay paper starts nothing at once. It first shows a CustomAlertDialog asking
        // how to answer, so the test waits for that dialog.
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomAlertDialog);
        Dialog choice = ShadowDialog.getLatestDialog();
        // The button is found by its text in the dialog's decor view. This is the timed choice, so
        // the started reader must carry limit=true and a time of 180.
        ExamTesting.button(choice.getWindow().getDecorView(), "限时作答").performClick();

        Intent reader = shadowOf(hub).getNextStartedActivity();
        assertEquals(ExamAuthenticExpoundingDataActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(9301, reader.getIntExtra("examPaperId", 0));
        assertTrue(reader.getBooleanExtra("limit", false));
        assertEquals(180, reader.getIntExtra("time", 0));
        assertFalse(((ArrayList<?>) reader.getSerializableExtra("question")).isEmpty());
    }

    @Test
    public void paperGoneFromTheServerIsNotStarted() throws Exception {
        ExamAuthentServantActivity hub = ExamTesting.hub(26201);
        // Edits the stub server's stored paper list in place. The second paper's PaperID becomes
        // 99002, so the paper the hub already listed no longer matches what the server holds.
        JsonObject paper = server().store().json("exam-papers").getAsJsonObject().getAsJsonArray("papers").get(1).getAsJsonObject();
        paper.addProperty("PaperID", 99002);
        try {
            ExamTesting.tapRow(ExamTesting.papers(hub), 1);
            AppTestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null);
            assertEquals("该题库正在整理中，敬请期待!", ExamTesting.toast());
            assertNull(shadowOf(hub).getNextStartedActivity());
        } finally {
            // Restored in finally because the store behind server() is shared. Leaving 99002 would
            // break later tests that expect paper 9002.
            paper.addProperty("PaperID", 9002);
        }
    }
}
