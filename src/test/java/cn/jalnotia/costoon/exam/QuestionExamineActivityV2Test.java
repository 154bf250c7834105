/*
 * Runs QuestionExamineActivityV2, the timed exam, against the test server, through the ExamTesting
 * helpers for opening papers, choosing options, idling and following started activities. Each test
 * logs in a user with a unique name, so the server's records for one test don't leak into another.
 * Records are read back by paper id from ExamApi.records(user). Tests cover suspending and
 * continuing a paper from the hub, time per question, favourites, navigation within the exam, and
 * relaunching after a style change. The clock counts down, and idle time moves it.
 */
package cn.jalnotia.costoon.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import apistub.ExamApi;
import apistub.Store;
import cn.jalnotia.guokao.R;
import cn.jalnotia.testing.AppTestSupport;
import cn.jalnotia.testing.ExamTesting;

/** The exam's clock reads System.currentTimeMillis, which Robolectric runs on the looper's clock in instrumented code. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "cn.jalnotia.costoon.exam")
public class QuestionExamineActivityV2Test {

    /**
     * The logged-in user; its userId and token are also used to call the favourites endpoint
     * directly.
     */
    private Store.User user;

    @Before
    public void setUp() throws Exception {
        // System.nanoTime() makes each user name unique, so every test starts with no exam
        // records.
        user = ExamTesting.login("exam-" + System.nanoTime());
    }

    @Test
    public void quittingSuspendsThePaperAndTheHubContinuesIt() throws Exception {
        ExamAuthentServantActivity hub = ExamTesting.hub(26201);
        QuestionExamineActivityV2 exam = ExamTesting.open(hub, 0, QuestionExamineActivityV2.class);
        TextView time = exam.getSupportActionBar().getCustomView().findViewById(R.id.question_time);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        // Worked number: after 65 seconds the countdown reads 01:58:55, 65 seconds below two
        // hours; :54 is also accepted for a one-second rounding step.
        assertTrue(time.getText().toString().matches("01:58:5[45]"));

        ExamTesting.choose(exam, R.id.option1m);
        ViewPager info = exam.findViewById(R.id.pager_info);
        // Choosing an option moves the exam to page 1.
        assertEquals(1, info.getCurrentItem());
        exam.onBackPressed();
        AppTestSupport.waitUntil(exam::isFinishing);
        // Back suspends the paper and finishes with RESULT_OK for the hub.
        assertEquals(Activity.RESULT_OK, shadowOf(exam).getResultCode());

        ExamApi.Record record = ExamApi.records(user).get(9001);
        // Status 0 marks the paper as suspended, with answer A for 900101 and 65 seconds used.
        assertEquals(0, record.status);
        assertEquals("A", record.answers.get(900101));
        assertEquals(65, record.usedTime);
        assertTrue(record.endTime > record.beginTime);

        Intent request = shadowOf(hub).getNextStartedActivityForResult().intent;
        // Answering the hub's pending request makes it reload its paper list.
        shadowOf(hub).receiveResult(request, Activity.RESULT_OK, null);
        // The wait needs more than two rows and the status text "继续考试" on row 1 before the test
        // taps row 0.
        AppTestSupport.waitUntil(() -> ExamTesting.papers(hub).getChildCount() > 2
                && "继续考试".equals(((TextView) ExamTesting.papers(hub).getChildAt(1).findViewById(R.id.text_authent_status)).getText().toString()));
        ExamTesting.tapRow(ExamTesting.papers(hub), 0);
        Dialog choice = ShadowDialog.getLatestDialog();
        // btn_1 in the choice dialog continues the suspended attempt, which starts the exam again.
        choice.findViewById(R.id.btn_1).performClick();
        AppTestSupport.waitUntil(() -> shadowOf(hub).peekNextStartedActivity() != null);
        QuestionExamineActivityV2 again = ExamTesting.next(hub, QuestionExamineActivityV2.class);

        ViewPager pager = again.findViewById(R.id.pager_info);
        // The continued attempt reopens on page 1 with the earlier answer checked.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(((CheckBox) ExamTesting.page(again, R.id.pager_info, 0).findViewById(R.id.option1m)).isChecked());
        TextView clock = again.getSupportActionBar().getCustomView().findViewById(R.id.question_time);
        // The clock resumes at the value it had when the paper was suspended, so the time away is
        // not counted.
        assertTrue(clock.getText().toString(), clock.getText().toString().matches("01:58:5[45]"));
        // Read from the record fetched before the second exit; it is compared below with the
        // record as it stands after that exit.
        int firstTime = record.times.get(900101);   // the first answer's own time is kept too
        again.onBackPressed();
        AppTestSupport.waitUntil(again::isFinishing);
        assertTrue(firstTime >= 60);
        // The first question's time is at least 60 seconds and stays the same after the second
        // Back.
        assertEquals(firstTime, (int) ExamApi.records(user).get(9001).times.get(900101));
    }

    /** Submitting from the answer sheet sends the open question's time once, without the sheet's pause. */
    @Test
    public void submittingFromTheAnswerSheetLeavesItsPauseOut() throws Exception {
        // Choosing option1m moves to the second question, 900102, which is open during the next 20
        // seconds.
        QuestionExamineActivityV2 exam = ExamTesting.exam(26201, 0);
        ExamTesting.choose(exam, R.id.option1m);
        ExamTesting.idle(20);
        exam.findViewById(R.id.button_submit).performClick();   // the answer sheet pauses the clock
        // These 40 seconds pass while the answer sheet is open.
        ExamTesting.idle(40);
        exam.findViewById(R.id.button_submit2).performClick();
        // Submitting asks for confirmation, and the positive button sends the paper.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The 500 ms idle lets the delayed start of the report happen before ExamTesting.next
        // reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ExamTesting.next(exam, QuestionExamineReportActivityV2.class);

        // Status 1 marks the paper as submitted.
        AppTestSupport.waitUntil(() -> ExamApi.records(user).containsKey(9001) && ExamApi.records(user).get(9001).status == 1);
        // Worked number: 900102 gets 20 seconds within 1, not 60, so the sheet's 40 seconds are
        // left out.
        assertEquals(20, ExamApi.records(user).get(9001).times.get(900102), 1);
    }

    @Test
    public void favouriteIsAddedAndCancelled() throws Exception {
        // Opens the second paper of the list; its first question is 900201.
        QuestionExamineActivityV2 exam = ExamTesting.exam(26201, 1);
        Button favorite = exam.findViewById(R.id.favorite);
        AppTestSupport.waitUntil(() -> exam.getString(R.string.action_question_favorite).equals(favorite.getText().toString()));

        favorite.performClick();
        // The button is disabled while the request runs, so waiting for isEnabled waits for the
        // reply.
        AppTestSupport.waitUntil(favorite::isEnabled);
        assertEquals(exam.getString(R.string.action_question_unfavorite_new), favorite.getText().toString());
        // The state is checked through the favourites endpoint, not through the button label
        // alone.
        assertEquals(Boolean.TRUE, isFavourite(900201));

        favorite.performClick();
        AppTestSupport.waitUntil(favorite::isEnabled);
        assertEquals(exam.getString(R.string.action_question_favorite), favorite.getText().toString());
        assertEquals(Boolean.FALSE, isFavourite(900201));
    }

    @Test
    public void sectionGridAnswerSheetAndDraftMoveAround() throws Exception {
        QuestionExamineActivityV2 exam = ExamTesting.exam(26201, 0);
        ViewPager info = exam.findViewById(R.id.pager_info);
        ViewGroup grid = exam.findViewById(R.id.category_view);
        // The handle in the action bar opens the section grid.
        exam.getSupportActionBar().getCustomView().findViewById(R.id.handle).performClick();
        assertEquals(View.VISIBLE, grid.getVisibility());
        ExamTesting.button(grid, "综合分析").performClick();
        ExamTesting.idle(1);
        // The section button moves the question pager to 5, while the stem pager goes to 4, since
        // the two pagers count pages differently.
        assertEquals(5, info.getCurrentItem());
        ViewPager stem = exam.findViewById(R.id.pager_stem);
        assertEquals(4, stem.getCurrentItem());
        // While the grid is open, Back only closes it and leaves the exam running.
        exam.onBackPressed();
        assertEquals(View.GONE, grid.getVisibility());

        exam.findViewById(R.id.button_submit).performClick();
        assertEquals(View.VISIBLE, exam.findViewById(R.id.answersheet_layout).getVisibility());
        // Picking entry 3 in the answer sheet closes the sheet and moves both pagers to 3, with
        // the stem shown.
        exam.onAnswerClicked(3);
        ExamTesting.idle(1);
        assertEquals(View.GONE, exam.findViewById(R.id.answersheet_layout).getVisibility());
        assertEquals(3, info.getCurrentItem());
        assertEquals(3, stem.getCurrentItem());
        assertEquals(View.VISIBLE, stem.getVisibility());

        exam.findViewById(R.id.button_draft).performClick();
        assertEquals(View.VISIBLE, exam.findViewById(R.id.draft).getVisibility());
        // Back closes the draft pad before it would leave the exam.
        exam.onBackPressed();
        assertEquals(View.GONE, exam.findViewById(R.id.draft).getVisibility());
    }

    @Test
    public void restylingRelaunchesTheSameAttempt() throws Exception {
        QuestionExamineActivityV2 exam = ExamTesting.exam(26201, 0);
        ExamTesting.choose(exam, R.id.option1m);
        ExamTesting.idle(30);
        // Making the text larger stores TextSize 18, finishes the exam and relaunches the same
        // attempt.
        exam.findViewById(R.id.button_size_plus).performClick();
        assertTrue(exam.isFinishing());
        assertEquals(18f, exam.getSharedPreferences("settingpref", 0).getFloat("TextSize", 0), 0f);
        QuestionExamineActivityV2 again = ExamTesting.next(exam, QuestionExamineActivityV2.class);
        assertEquals(1, ((ViewPager) again.findViewById(R.id.pager_info)).getCurrentItem());
        assertTrue(((CheckBox) ExamTesting.page(again, R.id.pager_info, 0).findViewById(R.id.option1m)).isChecked());
        // Worked number: 30 seconds into the attempt the countdown reads 01:59:30, or 01:59:29 at
        // a one-second step, so the relaunch keeps the time used.
        assertTrue(ExamTesting.clock(again), ExamTesting.clock(again).matches("01:59:(29|30)"));

        // Switching the theme stores true under Mode and relaunches again, still on page 1.
        again.findViewById(R.id.btn_bgicon_theme_light).performClick();
        assertTrue(again.getSharedPreferences("settingpref", 0).getBoolean("Mode", false));
        QuestionExamineActivityV2 night = ExamTesting.next(again, QuestionExamineActivityV2.class);
        assertEquals(1, ((ViewPager) night.findViewById(R.id.pager_info)).getCurrentItem());
    }

    /** What the favourites' own call (practice area) answers for a question. */
    private Boolean isFavourite(int qid) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(AppTestSupport.server().baseUrl()
                + "api20/bookMark/getIsCollected?Type=1&ItemID=" + qid + "&userId=" + user.userId + "&token=" + user.token).openConnection();
        try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8")) {
            return "1".equals(in.next());
        }
    }
}
