/*
 * Sets a rest reminder of 1 in settings, runs a paper for a minute, and expects the rest screen to
 * start. The exam clock must stay frozen while the rest screen is up and move again once it is
 * closed and its result reaches the exam.
 */
package cn.jalnotia.costoon.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.jalnotia.guokao.R;
import cn.jalnotia.testing.ExamTesting;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "cn.jalnotia.costoon.exam")
public class RestActivityTest {

    @Before
    public void setUp() throws Exception {
        ExamTesting.login("rest-" + System.nanoTime());
        // With resttime 1, sixty seconds of running is enough to start the rest screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("settingpref", Context.MODE_PRIVATE).edit()
                .putInt("resttime", 1).commit();
    }

    @Test
    public void restReminderPausesTheExamUntilClosed() throws Exception {
        QuestionExamineActivityV2 exam = ExamTesting.exam(26201, 1);
        ExamTesting.idle(60);
        Intent intent = shadowOf(exam).getNextStartedActivity();
        assertEquals(RestActivity.class.getName(), intent.getComponent().getClassName());
        RestActivity rest = Robolectric.buildActivity(RestActivity.class, intent).setup().get();
        // Robolectric starts the rest screen without pausing the exam, so onPause is called by
        // hand as the system would.
        exam.onPause();
        String paused = ExamTesting.clock(exam);
        ExamTesting.idle(30);
        assertEquals(paused, ExamTesting.clock(exam));

        rest.findViewById(R.id.close).performClick();
        // The close needs a looper pass before the rest screen counts as finishing.
        ExamTesting.idle(1);
        assertTrue(rest.isFinishing());
        ExamTesting.answer(exam, rest);
        ExamTesting.idle(5);
        // Five seconds after resuming, the clock has moved away from its paused value.
        assertNotEquals(paused, ExamTesting.clock(exam));
    }
}
