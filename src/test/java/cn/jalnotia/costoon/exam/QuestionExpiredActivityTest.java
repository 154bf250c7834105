/*
 * Runs a mock paper of subject 26201 until time runs out. A little over five minutes brings up the
 * reminder, and after it is dismissed the rest of the time elapses. The expiry screen that follows
 * is confirmed with RESULT_OK, and that result is handed back to the exam, which then shows its
 * answer sheet.
 */
package cn.jalnotia.costoon.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.jalnotia.guokao.R;
import cn.jalnotia.testing.AppTestSupport;
import cn.jalnotia.testing.ExamTesting;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "cn.jalnotia.costoon.exam")
public class QuestionExpiredActivityTest {

    @Before
    public void setUp() throws Exception {
        ExamTesting.login("expired-" + System.nanoTime());
    }

    @Test
    public void timeUpAfterTheReminderOpensTheAnswerSheet() throws Exception {
        // isExpounding false picks the ordinary papers of the mock list rather than the expounding
        // ones.
        Intent intent = new Intent().putExtra("category2", 26201).putExtra("isExpounding", false);
        ExamMockServantActivity mock = Robolectric.buildActivity(ExamMockServantActivity.class, intent).setup().get();
        // The paper list loads from the server, so the test waits for at least one row before
        // opening row 0.
        AppTestSupport.waitUntil(() -> ExamTesting.papers(mock) != null && ExamTesting.rows(ExamTesting.papers(mock)).getCount() > 0);
        QuestionExamineActivityV2 exam = ExamTesting.open(mock, 0, QuestionExamineActivityV2.class);
        // Papers opened from the mock list carry Type 2.
        assertEquals(2, exam.getIntent().getIntExtra("Type", 0));

        // 5 × 60 + 1 = 301 seconds is the point where the "5 minutes left" reminder has appeared.
        ExamTesting.elapse(5 * 60 + 1);
        AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("只剩 5 分钟喽！", shadowOf(reminder).getMessage().toString());
        ExamTesting.elapse(60);
        // Sixty more seconds with the reminder up still leave 4:58 or 4:59 on the clock, so the
        // countdown barely moves while the reminder shows. The regex allows one second of slack.
        assertTrue(ExamTesting.clock(exam), ExamTesting.clock(exam).matches("00:04:5[89]"));
        reminder.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ExamTesting.idle(1);

        // With the reminder closed, another 300 seconds uses up the remaining time and starts the
        // expiry screen.
        ExamTesting.elapse(5 * 60);
        Intent expired = shadowOf(exam).getNextStartedActivity();
        assertEquals(QuestionExpiredActivity.class.getName(), expired.getComponent().getClassName());
        QuestionExpiredActivity timeUp = Robolectric.buildActivity(QuestionExpiredActivity.class, expired).setup().get();
        timeUp.findViewById(R.id.submit_exam).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(timeUp).getResultCode());
        // The expiry screen's result goes back to the exam; only after that does the exam show its
        // answer sheet.
        ExamTesting.answer(exam, timeUp);
        assertEquals(View.VISIBLE, exam.findViewById(R.id.answersheet_layout).getVisibility());
    }
}
