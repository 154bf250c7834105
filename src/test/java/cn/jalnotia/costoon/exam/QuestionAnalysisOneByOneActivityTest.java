/*
 * Tests the one-by-one answering screen QuestionAnalysisOneByOneActivity, opened through the
 * wrong-question tree PracticeErrorActivity. setUp marks both questions of a reading group as
 * wrong in a fresh record, builds the tree, starts the group's practice from it, and builds the
 * screen from the intent the tree started. Tests click options on the current page, found by the
 * fragment tag of pager_analysis, and read the reference answer shown at once. The controller is
 * kept so that a test can recreate the activity.
 */
package cn.jalnotia.costoon.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import apistub.PracticeApi;
import cn.jalnotia.guokao.R;
import cn.jalnotia.testing.AppTestSupport;
import cn.jalnotia.testing.PracticeTestSupport;

/** Answering one by one (QuestionAnalysisOneByOneActivity), opened from the wrong-question tree. */
@RunWith(RobolectricTestRunner.class)
public class QuestionAnalysisOneByOneActivityTest {

    /**
     * Kept as a field so that rotatingKeepsTheQuestions can recreate the activity through it.
     */
    private ActivityController<QuestionAnalysisOneByOneActivity> controller;
    private QuestionAnalysisOneByOneActivity activity;
    private ViewPager pager;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.server();
        PracticeApi.Record record = PracticeTestSupport.freshRecord(PracticeTestSupport.login());
        // Both questions of the reading group (stem 7001) were answered wrong before.
        record.wrong.add(50008);
        record.wrong.add(50009);
        // The tree is opened for PracticeTestSupport.SUBJECT in the category2 extra, and startExam
        // asks it to open the given section.
        PracticeErrorActivity tree = Robolectric.buildActivity(PracticeErrorActivity.class,
                new Intent().putExtra("category2", PracticeTestSupport.SUBJECT)).setup().get();
        tree.startExam(2623201, "片段阅读");
        // PracticeTestSupport.started(tree) supplies the intent the tree started, so the screen
        // gets the same extras a user would.
        controller = Robolectric.buildActivity(QuestionAnalysisOneByOneActivity.class, PracticeTestSupport.started(tree))
                .setup();
        activity = controller.get();
        pager = activity.findViewById(R.id.pager_analysis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View page() {
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager_analysis + ":" + pager.getCurrentItem()).getView();
    }

    /**
     * Reads the reference-answer line of the current page; it only has text after an option is
     * clicked.
     */
    private String answerShown() {
        return ((TextView) page().findViewById(R.id.reference_answer)).getText().toString();
    }

    @Test
    public void eachAnswerShowsTheRightAnswerAtOnce() {
        View stem = activity.findViewById(R.id.pager_stem);
        assertEquals(View.VISIBLE, stem.getVisibility());
        // Before any answer, the page's analysis area is hidden.
        assertEquals(View.GONE, page().findViewById(R.id.analysis_layout).getVisibility());

        page().findViewById(R.id.option2).performClick();
        // A single click confirms the answer and shows the result and analysis at once; B is right
        // for the first question.
        assertEquals("正确答案为B，恭喜你回答正确。", answerShown());
        assertEquals(View.VISIBLE, page().findViewById(R.id.analysis_layout).getVisibility());
        assertEquals("主旨在后半句。", ((TextView) page().findViewById(R.id.analysis)).getText().toString());

        // The second question of the group is on page 1; C is wrong there, because the right
        // answer is A.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        page().findViewById(R.id.option3).performClick();
        assertEquals("正确答案为A，你的答案为C，回答错误。", answerShown());
        // A confirmed answer can't be changed.
        page().findViewById(R.id.option1).performClick();
        assertEquals("正确答案为A，你的答案为C，回答错误。", answerShown());
    }

    /** A rotation recreates the screen with the same questions, and Back still closes it. */
    @Test
    public void rotatingKeepsTheQuestions() {
        // recreate() tears the activity down and builds a new one, as a rotation does, so the
        // fields must be read again.
        controller.recreate();
        activity = controller.get();
        pager = activity.findViewById(R.id.pager_analysis);
        shadowOf(Looper.getMainLooper()).idle();
        // The recreated screen still has the group's two questions.
        assertEquals(2, pager.getAdapter().getCount());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
