/*
 * Runs QuestionActivityV2 under Robolectric against the test server from AppTestSupport.server(),
 * with a fresh PracticeApi.Record for a new login in every test. setUp must run first, because
 * every test shares the started activity and its question pager. A test clicks controls on the
 * current question page, which it finds through the pager's fragment tag. It then checks the
 * action bar, the intents started, the answer sheet stored through AnswerSheetHelper, and what the
 * record received. Each click is followed by a main-looper idle so that posted work runs, and
 * idleFor moves the fake time the session clock reads.
 */
package cn.jalnotia.costoon.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import apistub.PracticeApi;
import cn.jalnotia.guokao.R;
import cn.jalnotia.support.MotoonApplication;
import cn.jalnotia.support.bean.AnswerSheetBean;
import cn.jalnotia.testing.AppTestSupport;
import cn.jalnotia.testing.PracticeTestSupport;
import cn.jalnotia.utils.AnswerSheetHelper;

/** The practice session (QuestionActivityV2) as the practice tree starts it; its clock reads the fake time. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "cn.jalnotia.costoon.exam")
public class QuestionActivityV2Test {

    /**
     * The server-side record for this login; tests read its answers, wrong and favourites
     * collections after the activity's calls reach the server.
     */
    private PracticeApi.Record record;
    private QuestionActivityV2 activity;
    private ViewPager pager;

    @Before
    public void setUp() throws Exception {
        // Called before login so that the practice calls made by the activity have a server whose
        // state the record reflects.
        AppTestSupport.server();
        record = PracticeTestSupport.freshRecord(PracticeTestSupport.login());
        // The second id passed here comes back later as the report's CategoryID2 extra and as the
        // value stored with a favourite.
        Intent intent = PracticeTestSupport.practiceIntent(2623101, 262310101, "时事政治", 10);
        // setup() takes the activity through create, start and resume, so its views and pager
        // exist when get() returns.
        activity = Robolectric.buildActivity(QuestionActivityV2.class, intent).setup().get();
        pager = activity.findViewById(R.id.pager_info);
        // Idling runs the posted loading work, so the pager's first page fragment exists before
        // any test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Finds the current question page by the "android:switcher:<pager id>:<position>" tag that a
     * fragment pager adapter gives its pages; if that page was never created, the fragment is null
     * and this throws.
     */
    private View page() {
        Fragment fragment = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager_info + ":" + pager.getCurrentItem());
        return fragment.getView();
    }

    /**
     * Idling after the click lets the activity's posted move to the next page happen before the
     * test checks pager.getCurrentItem().
     */
    private void choose(int optionId) {
        page().findViewById(optionId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads a text from the action bar's custom view, where the index, question type and clock are
     * shown.
     */
    private String actionBar(int id) {
        return ((TextView) activity.getSupportActionBar().getCustomView().findViewById(id)).getText().toString();
    }

    @Test
    public void answeringAllAndSubmittingOpensTheReport() throws Exception {
        // The practice holds three questions, so the first page reads "1/3".
        assertEquals("1/3", actionBar(R.id.question_index));
        assertEquals(activity.getString(R.string.question_type_single), actionBar(R.id.question_type));
        assertEquals("我国的根本政治制度是（ ）。", ((TextView) page().findViewById(R.id.content)).getText().toString());

        choose(R.id.option1);               // single choice: answered, moves on
        assertEquals(1, pager.getCurrentItem());
        choose(R.id.option2);               // multiple choice: confirmed with submit
        page().findViewById(R.id.submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        choose(R.id.option2);               // the last answer opens the answer sheet
        // No separate submit is needed on the last question: answering it is enough to show the
        // answer sheet layout.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.answersheet_layout).getVisibility());

        activity.findViewById(R.id.button_submit2).performClick();
        // The 600 ms of fake time let the delayed start of the report happen before the test reads
        // the next started activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuestionReportActivityV2.class.getName(), report.getComponent().getClassName());
        assertEquals(262310101, report.getIntExtra("CategoryID2", 0));
        // AnswerKey is a long key into AnswerSheetHelper, which returns one answer per question in
        // paging order, here A, B, B.
        List<AnswerSheetBean> sheet = AnswerSheetHelper.getAnswer(report.getLongExtra("AnswerKey", 0));
        assertEquals(Arrays.asList("A", "B", "B"),
                Arrays.asList(sheet.get(0).getAnswer(), sheet.get(1).getAnswer(), sheet.get(2).getAnswer()));
        // Opening the report also finishes the session, so Back from the report can't return to
        // it.
        assertTrue(activity.isFinishing());
    }

    /** Submitting from the answer sheet credits the last question once and leaves the sheet's pause out. */
    @Test
    public void submittingFromTheAnswerSheetLeavesItsPauseOut() throws Exception {
        // The first two answers take no fake time, because a plain idle() doesn't move the clock,
        // and then 5 seconds pass on the third question.
        choose(R.id.option1);
        choose(R.id.option2);
        page().findViewById(R.id.submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        choose(R.id.option2);               // opens the answer sheet, which pauses the clock
        assertEquals(View.VISIBLE, activity.findViewById(R.id.answersheet_layout).getVisibility());
        // These 10 seconds pass while the sheet is open, and the asserts below show they are not
        // counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        activity.findViewById(R.id.button_submit2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent report = shadowOf(activity).getNextStartedActivity();
        List<AnswerSheetBean> sheet = AnswerSheetHelper.getAnswer(report.getLongExtra("AnswerKey", 0));
        // Worked numbers: the third question is credited 5 seconds, not 15, and the Time extra is
        // 5000 ms, because the first two questions took 0 seconds and the sheet's 10 seconds are
        // excluded.
        assertEquals(5, sheet.get(2).getUsedTime(), 1);
        assertEquals(5000, report.getLongExtra("Time", 0), 1000);
    }

    @Test
    public void backSendsTheAnswersGivenSoFar() throws Exception {
        // Option 2 (B) on question 50001 is recorded as wrong, as the checks below show.
        choose(R.id.option2);
        activity.onBackPressed();
        // Sending on Back runs asynchronously, so the test waits for the record rather than
        // asserting at once.
        AppTestSupport.waitUntil(() -> record.answers.containsKey(50001));
        assertEquals("B", record.answers.get(50001));
        // Only the one answered question is sent; unanswered questions don't appear in the record.
        assertEquals(1, record.answers.size());
        assertTrue(record.wrong.contains(50001));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void favouriteIsToggledOnTheServer() throws Exception {
        Button favorite = activity.findViewById(R.id.favorite);
        // The button's first label depends on a server reply, so the test waits until it reads
        // "favourite" before clicking.
        AppTestSupport.waitUntil(() -> activity.getString(R.string.action_question_favorite).equals(favorite.getText().toString()));
        favorite.performClick();
        // Waiting also for isEnabled covers the button staying disabled while the request runs;
        // the record maps the question id to the intent's second id.
        AppTestSupport.waitUntil(() -> record.favourites.containsKey(50001) && favorite.isEnabled());
        assertEquals(Integer.valueOf(262310101), record.favourites.get(50001));
        assertEquals(activity.getString(R.string.action_question_unfavorite_new), favorite.getText().toString());
        favorite.performClick();
        AppTestSupport.waitUntil(() -> !record.favourites.containsKey(50001) && favorite.isEnabled());
        assertEquals(activity.getString(R.string.action_question_favorite), favorite.getText().toString());
    }

    @Test
    public void pauseStopsTheClockAndItsExitLeaves() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The clock counts up from 00:00:00, so 3 seconds of fake time show as 00:00:03.
        assertEquals("00:00:03", actionBar(R.id.question_time));   // the clock counts up
        activity.findViewById(R.id.button_pause).performClick();
        Intent pause = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuestionPauseActivity.class.getName(), pause.getComponent().getClassName());
        String time = actionBar(R.id.question_time);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // While the pause screen is open, 3 more seconds leave the clock text unchanged.
        assertEquals(time, actionBar(R.id.question_time));

        // The pause screen is built from the very intent the session started, so it sees the same
        // extras.
        ActivityController<QuestionPauseActivity> overlay = Robolectric.buildActivity(QuestionPauseActivity.class, pause).setup();
        overlay.get().findViewById(R.id.exit_exam).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(overlay.get()).getResultCode());
        // The result is fed back with the same intent, and RESULT_OK from the pause screen's exit
        // makes the session finish.
        shadowOf(activity).receiveResult(pause, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void answerSheetJumpsToAQuestionAndTextSizeRestartsWithTheAnswers() throws Exception {
        // Option 1 is a single-choice answer, so it moves the pager on before the answer sheet is
        // opened with button_submit.
        choose(R.id.option1);
        activity.findViewById(R.id.button_submit).performClick();
        ListView sheet = activity.findViewById(R.id.answersheet);
        // Row 0 of the sheet's adapter holds item3, which jumps to the third question (index 2)
        // and closes the sheet.
        sheet.getAdapter().getView(0, null, sheet).findViewById(R.id.item3).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.answersheet_layout).getVisibility());
        assertEquals(2, pager.getCurrentItem());

        activity.findViewById(R.id.button_size_plus).performClick();
        // One press of the plus button stores 18 as TextSize in settingpref and restarts the
        // session.
        assertEquals(18f, activity.getSharedPreferences("settingpref", 0).getFloat("TextSize", 0), 0);
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertTrue(restart.getBooleanExtra("ISFRESH", false));
        // The restart intent carries ISFRESH; building from it restores both the page (index 2)
        // and the answers already given.
        activity = Robolectric.buildActivity(QuestionActivityV2.class, restart).setup().get();
        pager = activity.findViewById(R.id.pager_info);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((CheckBox) page().findViewById(R.id.option1m)).isChecked());
        // Dividing the pixel size by scaledDensity turns it back into sp, so 18 sp is compared
        // within 0.01.
        assertEquals(18f, ((TextView) page().findViewById(R.id.content)).getTextSize()
                / activity.getResources().getDisplayMetrics().scaledDensity, 0.01);
    }

    @Test
    public void aGroupShowsItsStemAboveEachOfItsQuestions() throws Exception {
        // A second practice, whose questions share one reading stem, replaces the activity made in
        // setUp.
        activity = Robolectric.buildActivity(QuestionActivityV2.class,
                PracticeTestSupport.practiceIntent(26232, 2623201, "片段阅读", 10)).setup().get();
        pager = activity.findViewById(R.id.pager_info);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pager_stem).getVisibility());
        // The stem has its own pager, pager_stem, and its first page is found by the same kind of
        // fragment tag.
        TextView stem = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager_stem + ":0").getView().findViewById(R.id.stem);
        assertTrue(stem.getText().toString().startsWith("阅读下面的文字，回答问题。"));
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The stem stays visible on the second question too, since both questions belong to the
        // same group.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pager_stem).getVisibility());
        assertEquals("2/2", actionBar(R.id.question_index));
    }

    @Test
    public void restReminderOpensAfterTheSetMinutes() throws Exception {
        // Sets the rest reminder to 1 minute; initialize() runs after the write and before the
        // activity is rebuilt with the same intent.
        activity.getSharedPreferences("settingpref", 0).edit().putInt("resttime", 1).commit();
        MotoonApplication.getInstance().initialize();
        activity = Robolectric.buildActivity(QuestionActivityV2.class, activity.getIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        // At 59 seconds nothing has been started yet; at 60 seconds RestActivity is started.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent rest = shadowOf(activity).getNextStartedActivity();
        assertEquals(RestActivity.class.getName(), rest.getComponent().getClassName());

        RestActivity reminder = Robolectric.buildActivity(RestActivity.class, rest).setup().get();
        // The reminder vibrates for 500 ms when it opens.
        assertEquals(500, shadowOf((Vibrator) reminder.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        reminder.onBackPressed();
        // After Back, 400 ms of fake time let the reminder's delayed finish run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(reminder.isFinishing());
    }
}
