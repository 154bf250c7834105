/*
 * Covers the exam report screen in two tests, each for a user logged in fresh by setUp. One
 * submits paper 9002 through ExamTesting and waits for the server's grading to reach the score,
 * the counts, the answer sheet colours, the ad pager and the stored record. The other seeds a
 * finished record for 9002 in ExamApi.records before the hub opens. It then opens the report from
 * the hub's dialog and checks that the report is built from that record with no new submit call.
 */
package cn.jalnotia.costoon.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import apistub.ExamApi;
import apistub.Store;
import cn.jalnotia.guokao.R;
import cn.jalnotia.testing.AppTestSupport;
import cn.jalnotia.testing.ExamTesting;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "cn.jalnotia.costoon.exam")
public class QuestionExamineReportActivityV2Test {

    /**
     * The user from setUp; ExamApi.records(user) maps paper ids to this user's stored records.
     */
    private Store.User user;

    @Before
    public void setUp() throws Exception {
        // The nanoTime suffix gives every test its own login name and so its own record map.
        user = ExamTesting.login("report-" + System.nanoTime());
    }

    /**
     * Casts the view to TextView, so it only works for ids that name text views.
     */
    private static String text(QuestionExamineReportActivityV2 report, int id) {
        return ((TextView) report.findViewById(id)).getText().toString();
    }

    @Test
    public void submittedPaperIsGradedByTheServer() throws Exception {
        QuestionExamineReportActivityV2 report = ExamTesting.submit9002();
        // The score arrives after the server grades the paper, so the test waits for the field to
        // fill before reading it.
        AppTestSupport.waitUntil(() -> !text(report, R.id.score).isEmpty());
        // One right out of two questions gives half marks: 1 / 2 × 100 = 50.
        assertEquals("50", text(report, R.id.score));
        assertEquals("1 道/", text(report, R.id.correct_count));
        assertEquals("2 道", text(report, R.id.total_count));
        android.widget.ListView sheet = report.findViewById(R.id.answersheet);
        // Row 0 of the answer sheet is built straight from the adapter: item1 must carry the
        // correct drawable and item2 the wrong one.
        android.view.View row = sheet.getAdapter().getView(0, null, sheet);
        assertEquals(R.drawable.question_option_correct, shadowOf(row.findViewById(R.id.item1).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.question_option_wrong, shadowOf(row.findViewById(R.id.item2).getBackground()).getCreatedFromResId());
        android.support.v4.view.ViewPager ads = report.findViewById(R.id.v2_advert_category);
        AppTestSupport.waitUntil(() -> ads.getAdapter() != null && ads.getAdapter().getCount() == 2);   // the two ads of 903

        // Status 1 is what a finished paper stores, the same value the second test seeds.
        ExamApi.Record record = ExamApi.records(user).get(9002);
        assertEquals(1, record.status);
        assertEquals(50, (int) record.score);
        assertEquals("A", record.answers.get(900202));
        // Only the presence of a time for 900201 is checked, because the seconds spent depend on
        // how long the test ran.
        assertNotNull(record.times.get(900201));
    }

    @Test
    public void finishedPaperOpensItsReportWithoutSubmitting() throws Exception {
        // Seeded before the hub opens, so the hub reads paper 9002 as already done.
        ExamApi.Record done = new ExamApi.Record();
        done.status = 1;
        done.score = 50;
        // 75 seconds is what becomes "1 分 15 秒" on the report.
        done.usedTime = 75;
        done.answers.put(900201, "B");
        done.answers.put(900202, "A");
        done.times.put(900202, 45);
        ExamApi.records(user).put(9002, done);

        ExamAuthentServantActivity hub = ExamTesting.hub(26201);
        // Row 1 is paper 9002; btn_1 in the dialog it opens is the one that leads to the report.
        ExamTesting.tapRow(ExamTesting.papers(hub), 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_1).performClick();
        AppTestSupport.waitUntil(() -> shadowOf(hub).peekNextStartedActivity() != null);
        // Server calls are counted before the report is built, so the later sublist holds only the
        // calls the report makes.
        int calls = AppTestSupport.server().calls().size();
        QuestionExamineReportActivityV2 report = ExamTesting.next(hub, QuestionExamineReportActivityV2.class);
        assertTrue(report.getIntent().getBooleanExtra("justReport", false));
        assertEquals("1 道/", text(report, R.id.correct_count));
        assertEquals("实际用时: 1 分 15 秒", text(report, R.id.time_used));
        // One idle second gives a submit call the chance to go out before its absence is checked.
        ExamTesting.idle(1);
        assertFalse(AppTestSupport.server().calls().subList(calls, AppTestSupport.server().calls().size())
                .contains("api20/examSpecial/submitExamPaper"));
        // The error button opens the analysis; the first page shows 45 seconds, the time seeded
        // for 900202.
        report.findViewById(R.id.error).performClick();
        QuestionExamineAnalysisActivity analysis = ExamTesting.next(report, QuestionExamineAnalysisActivity.class);
        assertEquals("本题用时：45秒", ((TextView) ExamTesting.page(analysis, R.id.pager_analysis, 0).findViewById(R.id.time_used)).getText().toString());
    }
}
