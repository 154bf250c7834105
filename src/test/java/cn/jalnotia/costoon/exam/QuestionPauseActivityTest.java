/*
 * Pauses and resumes a paper of subject 26201 and then leaves it. The clock must hold still while
 * the pause screen is up and run again after continue. Exit must store the paper as unfinished
 * with the seconds actually spent, 10 before the first pause plus 20 after it.
 */
package cn.jalnotia.costoon.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import apistub.ExamApi;
import apistub.Store;
import cn.jalnotia.guokao.R;
import cn.jalnotia.testing.AppTestSupport;
import cn.jalnotia.testing.ExamTesting;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "cn.jalnotia.costoon.exam")
public class QuestionPauseActivityTest {

    /**
     * The user from setUp, whose stored record for paper 9002 is read at the end.
     */
    private Store.User user;

    @Before
    public void setUp() throws Exception {
        user = ExamTesting.login("pause-" + System.nanoTime());
    }

    /**
     * Taps pause, checks the pause screen was the activity started, and builds that screen from
     * its Intent.
     */
    private static QuestionPauseActivity pause(QuestionExamineActivityV2 exam) {
        exam.findViewById(R.id.button_pause).performClick();
        Intent intent = shadowOf(exam).getNextStartedActivity();
        assertEquals(QuestionPauseActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(QuestionPauseActivity.class, intent).setup().get();
    }

    @Test
    public void pauseStopsTheClockAndExitSuspendsThePaper() throws Exception {
        QuestionExamineActivityV2 exam = ExamTesting.exam(26201, 1);
        // Ten seconds run before the first pause.
        ExamTesting.idle(10);
        QuestionPauseActivity pause = pause(exam);
        String paused = ExamTesting.clock(exam);
        ExamTesting.idle(120);
        // Two minutes idle with the pause screen up leave the clock unchanged.
        assertEquals(paused, ExamTesting.clock(exam));

        pause.findViewById(R.id.continue_exam).performClick();
        // Continue answers RESULT_CANCELED, and the exam resumes when given that result.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pause).getResultCode());
        ExamTesting.answer(exam, pause);
        ExamTesting.idle(20);
        // 10 + 20 = 30 seconds have run, so a one-hour countdown reads 00:59:30, or 00:59:29 with
        // a second of slack.
        assertTrue(ExamTesting.clock(exam), ExamTesting.clock(exam).matches("00:59:(29|30)"));

        QuestionPauseActivity again = pause(exam);
        again.findViewById(R.id.exit_exam).performClick();
        // Exit answers RESULT_OK, which makes the exam finish.
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        ExamTesting.answer(exam, again);
        AppTestSupport.waitUntil(exam::isFinishing);
        ExamApi.Record record = ExamApi.records(user).get(9002);
        // Status 0 marks the paper as left unfinished, and usedTime keeps the 30 seconds counted
        // before exit.
        assertEquals(0, record.status);
        assertEquals(30, record.usedTime);
    }
}
