/*
 * Exercises the level map of course 26201, whose three levels open papers 9201, 9202 and 9203.
 * setUp seeds one record per state: level 1 done, level 2 suspended and level 3 never started. The
 * tests check the map's layout and stars, the screen each dialog choice opens, and that finishing
 * level 3 updates the map. choose() taps a level, optionally presses a dialog button, and builds
 * the started activity after checking the extras every level launch carries.
 */
package cn.jalnotia.costoon.high;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import apistub.ExamApi;
import apistub.Store;
import cn.jalnotia.common.J;
import cn.jalnotia.costoon.exam.QuestionExamineActivityV2;
import cn.jalnotia.costoon.exam.QuestionExamineReportActivityV2;
import cn.jalnotia.guokao.R;
import cn.jalnotia.testing.AppTestSupport;
import cn.jalnotia.testing.ExamTesting;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "cn.jalnotia.costoon.exam")
public class HighExamsMainActivityTest {

    /**
     * The user whose records are seeded and then read back after level 3 is finished.
     */
    private Store.User user;

    @Before
    public void setUp() throws Exception {
        user = ExamTesting.login("high-" + System.nanoTime());
        // The screen metrics as the main screen (EntryActivity) records them before any module opens.
        J.mMetrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        // Level 1 done with full marks, level 2 suspended after one answer, level 3 never started.
        ExamApi.Record done = new ExamApi.Record();
        // Status 1 with score 100 is what the map shows as three stars.
        done.status = 1;
        done.score = 100;
        done.usedTime = 90;
        done.answers.put(920101, "A");
        done.answers.put(920102, "A");
        ExamApi.records(user).put(9201, done);
        ExamApi.Record suspended = new ExamApi.Record();
        // Status keeps its default, which the map treats as suspended; the one answer, "A" for
        // 920201, is restored when the level is continued.
        suspended.usedTime = 30;
        suspended.answers.put(920201, "A");
        ExamApi.records(user).put(9202, suspended);
    }

    /**
     * Builds the map and waits until all three level nodes are laid out, since the levels load
     * asynchronously.
     */
    private static HighExamsMainActivity map() throws Exception {
        HighExamsMainActivity map = Robolectric.buildActivity(HighExamsMainActivity.class,
                new Intent().putExtra("key_course_id", 26201)).setup().get();
        AppTestSupport.waitUntil(() -> levels(map).size() == 3);
        return map;
    }

    /** The level nodes on the map, in their adapter order (label 1 first). */
    private static List<View> levels(HighExamsMainActivity map) {
        ViewGroup container = map.findViewById(R.id.v2_high_exams_container);
        List<View> levels = new ArrayList<>();
        // Children without a position label are not level nodes and are skipped.
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i).findViewById(R.id.v2_item_high_exam_position) != null) {
                levels.add(container.getChildAt(i));
            }
        }
        return levels;
    }

    /**
     * Reads stars as the RatingBar's progress; a full score gives 3.
     */
    private static int rating(View level) {
        return ((RatingBar) level.findViewById(R.id.v2_item_high_exam_rating)).getProgress();
    }

    private static int background(View level) {
        return shadowOf(level.findViewById(R.id.v2_item_high_exam_position).getBackground()).getCreatedFromResId();
    }

    /**
     * A larger topMargin means lower on the map, so level 1 having the largest margin puts it at
     * the bottom.
     */
    private static int top(View level) {
        return ((FrameLayout.LayoutParams) level.getLayoutParams()).topMargin;
    }

    /**
     * button 0 means no dialog is expected, as for a never-started level. level is the node's
     * index in levels(), so 0 is label 1.
     */
    private static <T> T choose(HighExamsMainActivity map, int level, int button, Class<T> type) throws Exception {
        levels(map).get(level).performClick();
        if (button != 0) {
            ShadowDialog.getLatestDialog().findViewById(button).performClick();
        }
        AppTestSupport.waitUntil(() -> shadowOf(map).peekNextStartedActivity() != null);
        Intent intent = shadowOf(map).peekNextStartedActivity();
        // Every launch from the map carries key_is_high true and Type 3.
        assertTrue(intent.getBooleanExtra("key_is_high", false));
        assertEquals(3, intent.getIntExtra("Type", 0));
        // asSubclass throws if type is not an Activity class.
        return type.cast(ExamTesting.next(map, type.asSubclass(android.app.Activity.class)));
    }

    @Test
    public void mapShowsTheLevelsClimbingFromTheBottom() throws Exception {
        List<View> levels = levels(map());
        assertEquals("1", ((TextView) levels.get(0).findViewById(R.id.v2_item_high_exam_position)).getText().toString());
        assertTrue(top(levels.get(0)) > top(levels.get(1)));
        assertTrue(top(levels.get(1)) > top(levels.get(2)));
        assertEquals(3, rating(levels.get(0)));
        assertEquals(0, rating(levels.get(1)));
        // status2 is the suspended level's background and status1 the unstarted one's.
        assertEquals(R.drawable.v2_item_high_exams_status2, background(levels.get(1)));
        assertEquals(R.drawable.v2_item_high_exams_status1, background(levels.get(2)));
    }

    @Test
    public void eachChoiceOpensItsScreen() throws Exception {
        HighExamsMainActivity map = map();
        QuestionExamineActivityV2 fresh = choose(map, 2, 0, QuestionExamineActivityV2.class);
        // Index 2, the never-started level, opens paper 9203 directly without a dialog.
        assertEquals(9203, (int) ((cn.jalnotia.bean.ExamSpecial) fresh.getIntent().getSerializableExtra("Paper")).getPaperID());

        // For the suspended level the first dialog button continues, and option 1 shows as checked
        // from the seeded "A".
        QuestionExamineActivityV2 continued = choose(map, 1, R.id.v2_dialog_exams_status_1, QuestionExamineActivityV2.class);
        assertTrue(((android.widget.CheckBox) ExamTesting.page(continued, R.id.pager_info, 0).findViewById(R.id.option1m)).isChecked());

        // For the finished level the first dialog button opens its report only, with 2 correct
        // from the seeded answers.
        QuestionExamineReportActivityV2 review = choose(map, 0, R.id.v2_dialog_exams_status_1, QuestionExamineReportActivityV2.class);
        assertTrue(review.getIntent().getBooleanExtra("justReport", false));
        assertEquals("2 道/", ((TextView) review.findViewById(R.id.correct_count)).getText().toString());

        // The second dialog button starts the finished level again from page 0.
        QuestionExamineActivityV2 again = choose(map, 0, R.id.v2_dialog_exams_status_2, QuestionExamineActivityV2.class);
        assertEquals(0, ((android.support.v4.view.ViewPager) again.findViewById(R.id.pager_info)).getCurrentItem());
    }

    @Test
    public void finishedLevelMovesTheMap() throws Exception {
        HighExamsMainActivity map = map();
        QuestionExamineActivityV2 exam = choose(map, 2, 0, QuestionExamineActivityV2.class);
        // Option 2 is picked for both questions; the score of 100 shows both picks were right.
        ExamTesting.choose(exam, R.id.option2m);
        ExamTesting.choose(exam, R.id.option2m);
        exam.findViewById(R.id.button_submit2).performClick();
        ExamTesting.idle(1);
        QuestionExamineReportActivityV2 report = ExamTesting.next(exam, QuestionExamineReportActivityV2.class);
        // The record is written after submit, so the test waits until key 9203 appears.
        AppTestSupport.waitUntil(() -> ExamApi.records(user).containsKey(9203));
        assertEquals(100, (int) ExamApi.records(user).get(9203).score);

        // A looper pass lets the map refresh from the new record before its nodes are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<View> levels = levels(map);
        assertEquals(3, rating(levels.get(2)));
        // The adapter's third level now reports status 1, finished.
        assertEquals(1, map.mHighExamsAdapter.getItem(2).getStatus());
    }
}
