/*
 * Covers the wrong-answer tree. setUp answers two questions wrongly in a real QuestionActivityV2
 * session so the stub record holds them, then opens PracticeErrorActivity and waits for its single
 * top row. The test walks the tree down to the leaf and opens the one-by-one analysis of its wrong
 * questions. It then removes them one at a time and checks that resuming the tree through the
 * controller reloads it empty. The controller is kept, not just the activity, because that refresh
 * is driven by pause and resume.
 */
package cn.jalnotia.costoon.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashSet;

import apistub.PracticeApi;
import cn.jalnotia.bean.Category;
import cn.jalnotia.guokao.R;
import cn.jalnotia.testing.AppTestSupport;
import cn.jalnotia.testing.PracticeTestSupport;
import cn.jalnotia.utils.PracticeHelper;

/** The wrong-question tree (PracticeErrorActivity), as the home screen's resource type 5 opens it. */
@RunWith(RobolectricTestRunner.class)
public class PracticeErrorActivityTest {

    private PracticeApi.Record record;
    private ActivityController<PracticeErrorActivity> controller;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.server();
        record = PracticeTestSupport.freshRecord(PracticeTestSupport.login());
        // A practice left with Back after two wrong answers (50001 B, 50002 A).
        Intent intent = PracticeTestSupport.practiceIntent(2623101, 262310101, "时事政治", 10);
        QuestionActivityV2 session = Robolectric.buildActivity(QuestionActivityV2.class, intent).setup().get();
        ViewPager pager = session.findViewById(R.id.pager_info);
        // One inner array per pager page. On the first page option2 alone moves the pager on; the
        // second page needs option1 and then submit.
        int[][] taps = {{R.id.option2}, {R.id.option1, R.id.submit}};
        for (int[] page : taps) {
            // Idles the looper before each page so the pager has moved and the fragment for the
            // current item exists.
            shadowOf(Looper.getMainLooper()).idle();
            // The fragment is found by the tag FragmentPagerAdapter gives its pages, built from
            // the pager id and the current item.
            Fragment fragment = session.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.pager_info + ":" + pager.getCurrentItem());
            for (int id : page) {
                fragment.getView().findViewById(id).performClick();
            }
        }
        // The wrong answers reach the stub record after Back, so the test waits for both before
        // opening the tree.
        session.onBackPressed();
        AppTestSupport.waitUntil(() -> record.wrong.size() == 2);

        controller = Robolectric.buildActivity(PracticeErrorActivity.class,
                new Intent().putExtra("category2", PracticeTestSupport.SUBJECT).putExtra("isExpounding", false)).setup();
        list = controller.get().findViewById(R.id.list);
        // Only one top-level row is expected: the category holding both wrong answers.
        AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 1);
    }

    /**
     * Reads the row before clicking, since expanding changes what sits below it. A rowsAfter of 0
     * marks a leaf, which starts an activity instead of expanding, so no count is awaited.
     */
    private Category tap(int position, int rowsAfter) throws Exception {
        Category row = (Category) list.getItemAtPosition(position);
        list.performItemClick(null, position, 0);
        if (rowsAfter > 0) {
            AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == rowsAfter);
        }
        return row;
    }

    @Test
    public void wrongAnswersShowInTheTreeAndAreRemovedOneByOne() throws Exception {
        // The top row's count equals the two wrong answers made in setUp.
        assertEquals(Long.valueOf(2), ((Category) list.getItemAtPosition(0)).getPracticeCount());
        tap(0, 2);                 // 常识判断: only 政治常识 has wrong answers
        assertEquals("政治常识", ((Category) list.getItemAtPosition(1)).getCategoryName());
        tap(1, 3);
        assertEquals("时事政治", tap(2, 0).getCategoryName());
        Intent intent = PracticeTestSupport.started(controller.get());
        assertEquals(QuestionAnalysisOneByOneActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("Error", false));
        assertEquals(2, PracticeHelper.getInfo(intent.getLongExtra("QuestionKey", 0)).size());

        // Removing the first question reopens the screen with the other one.
        QuestionAnalysisOneByOneActivity oneByOne = Robolectric.buildActivity(QuestionAnalysisOneByOneActivity.class, intent)
                .setup().get();
        oneByOne.findViewById(R.id.button_remove_error).performClick();
        Intent again = PracticeTestSupport.started(oneByOne);
        // Removing the first wrong question leaves only 50002 in the record and restarts the
        // screen with a new Intent, which is opened next.
        assertEquals(new HashSet<>(Arrays.asList(50002)), record.wrong);
        oneByOne = Robolectric.buildActivity(QuestionAnalysisOneByOneActivity.class, again).setup().get();
        assertEquals(1, ((ViewPager) oneByOne.findViewById(R.id.pager_analysis)).getAdapter().getCount());
        oneByOne.findViewById(R.id.button_remove_error).performClick();
        // With the last question removed, the screen finishes instead of restarting.
        AppTestSupport.waitUntil(oneByOne::isFinishing);
        assertTrue(record.wrong.isEmpty());

        // Back in the tree, the refresh finds nothing left.
        controller.pause().resume();
        // The tree reloads on resume. With no wrong answers left, its list is empty and the empty
        // view shows.
        AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.empty).getVisibility());
    }
}
