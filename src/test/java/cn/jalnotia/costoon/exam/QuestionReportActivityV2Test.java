/*
 * Opens the practice report from the Intent of a submitted three-question session. The first test
 * waits for the report to upload the answers, then checks the grading, texts, ads and answer
 * sheet. The second test presses the button for more questions and checks that the new session
 * uses the same category and the same count.
 */
package cn.jalnotia.costoon.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

import apistub.PracticeApi;
import cn.jalnotia.guokao.R;
import cn.jalnotia.testing.AppTestSupport;
import cn.jalnotia.testing.PracticeTestSupport;
import cn.jalnotia.utils.PracticeHelper;

/** The practice report (QuestionReportActivityV2) as a submitted session opens it. */
@RunWith(RobolectricTestRunner.class)
public class QuestionReportActivityV2Test {

    /**
     * The server-side practice record that the report uploads to.
     */
    private PracticeApi.Record record;
    private QuestionReportActivityV2 report;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.server();
        record = PracticeTestSupport.freshRecord(PracticeTestSupport.login());
        // The Intent a submitted practice hands to the report.
        Intent intent = PracticeTestSupport.submittedPractice();
        report = Robolectric.buildActivity(QuestionReportActivityV2.class, intent).setup().get();
    }

    private String text(int id) {
        return ((TextView) report.findViewById(id)).getText().toString();
    }

    @Test
    public void reportGradesTheSheetAndTheServerRecordsIt() throws Exception {
        // The report sends the answers after it opens, so the test waits for all 3 to arrive. Only
        // 50002 must end up wrong.
        AppTestSupport.waitUntil(() -> record.answers.size() == 3);
        assertEquals(new HashSet<>(Arrays.asList(50002)), record.wrong);
        assertEquals("时事政治", text(R.id.type));
        // Two of three right.
        assertEquals("2道/", text(R.id.correct_count));
        assertEquals("3道", text(R.id.total_count));
        // Three questions, and a recommended time of 3 minutes.
        assertEquals("推荐用时: 3 分 0 秒", text(R.id.time_recommend));
        assertEquals(View.VISIBLE, report.findViewById(R.id.error).getVisibility());
        android.support.v4.view.ViewPager ads = report.findViewById(R.id.v2_advert_category);
        AppTestSupport.waitUntil(() -> ads.getAdapter() != null && ads.getAdapter().getCount() == 2);   // the two ads of 903
        ListView sheet = report.findViewById(R.id.answersheet);
        // One answer sheet row holds three questions (item1 to item3), so three questions fill a
        // single row.
        assertEquals(1, sheet.getAdapter().getCount());
        View row = sheet.getAdapter().getView(0, null, sheet);
        assertEquals("3", ((TextView) row.findViewById(R.id.item3)).getText().toString());
        assertEquals(R.drawable.question_option_correct, shadowOf(row.findViewById(R.id.item1).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.question_option_wrong, shadowOf(row.findViewById(R.id.item2).getBackground()).getCreatedFromResId());
    }

    @Test
    public void moreQuestionsDrawsAnotherPracticeOfTheSameCount() throws Exception {
        Button again = report.findViewById(R.id.button_test_again);
        // The label reads 10, while the next session draws as many questions as this one had, 3.
        assertEquals("再来10题", again.getText().toString());
        // The click waits until the answers are uploaded.
        AppTestSupport.waitUntil(() -> record.answers.size() == 3);
        again.performClick();
        Intent next = PracticeTestSupport.started(report);
        assertEquals(QuestionActivityV2.class.getName(), next.getComponent().getClassName());
        assertEquals(262310101, next.getIntExtra("CategoryID2", 0));
        // QuestionKey is a long that PracticeHelper.getInfo turns back into the question list,
        // here 3 entries.
        assertEquals(3, PracticeHelper.getInfo(next.getLongExtra("QuestionKey", 0)).size());
        assertTrue(report.isFinishing());
    }
}
