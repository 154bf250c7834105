/*
 * Drives ExamPracticeActivity's expandable category tree against the stub practice API. setUp logs
 * in with a fresh answer record, marks question 50001 as answered, opens the tree for
 * PracticeTestSupport.SUBJECT, and waits for the header row plus three top categories. Tapping a
 * category inserts its children below it, so the adapter count grows. Tapping a leaf starts a
 * practice, or in essay mode the question list. The tests share the list and activity fields set
 * there, and the row and tap helpers address rows by adapter position, with the header at 0.
 */
package cn.jalnotia.costoon.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import apistub.PracticeApi;
import cn.jalnotia.bean.Category;
import cn.jalnotia.guokao.R;
import cn.jalnotia.support.bean.QuestionInfoBean;
import cn.jalnotia.testing.AppTestSupport;
import cn.jalnotia.testing.MainScreen;
import cn.jalnotia.testing.PracticeTestSupport;
import cn.jalnotia.utils.PracticeHelper;

/** The practice tree (ExamPracticeActivity), as the home screen's resource type 3 opens it. */
@RunWith(RobolectricTestRunner.class)
public class PracticeCategoryTreeTest {

    /**
     * The stub server's answer record for this login. It is edited before the activity starts, so
     * the tree's done counts include that answer.
     */
    private PracticeApi.Record record;
    private ExamPracticeActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.server();
        record = PracticeTestSupport.freshRecord(PracticeTestSupport.login());
        record.answers.put(50001, "A");      // answered before, so counted as done
        Intent intent = new Intent().putExtra("category2", PracticeTestSupport.SUBJECT).putExtra("isExpounding", false);
        activity = Robolectric.buildActivity(ExamPracticeActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.list);
        // 1 + 3 is the header row plus the three top-level categories. Waiting for it makes every
        // test start from a loaded, collapsed tree.
        AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 1 + 3);
    }

    private Category row(int position) {
        return (Category) list.getItemAtPosition(position);
    }

    private void tap(int position) {
        // Positions count the header as row 0, so the first category is position 1.
        list.performItemClick(null, position, 0);
    }

    @Test
    public void treeShowsCountsAndALeafStartsAPracticeOfTheChosenCount() throws Exception {
        android.support.v4.view.ViewPager ads = activity.findViewById(R.id.v2_advert_category);
        AppTestSupport.waitUntil(() -> ads.getAdapter() != null && ads.getAdapter().getCount() == 2);   // the two ads of 902

        View first = list.getAdapter().getView(1, null, list);
        assertEquals("常识判断", ((TextView) first.findViewById(R.id.text)).getText().toString());
        // textview_all holds the category's question total, and textview_done the answered count
        // with a trailing slash. The 1 comes from the answer put into the record in setUp.
        assertEquals("7", ((TextView) first.findViewById(R.id.textview_all)).getText().toString());
        assertEquals("1/", ((TextView) first.findViewById(R.id.textview_done)).getText().toString());

        tap(1);
        // Expanding the first category inserts its two children, taking the count from 1 + 3 to 1
        // + 5.
        AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 1 + 5);
        assertEquals("法律常识", row(3).getCategoryName());
        ((android.widget.RadioGroup) activity.findViewById(R.id.radio_count)).check(R.id.radio_practice_15);
        // Expanding position 2 adds two more rows (1 + 7). Position 3 is then the leaf 时事政治, which
        // starts the practice.
        tap(2);
        AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 1 + 7);
        tap(3);
        // The started practice gets the leaf's two category ids, the chosen count, and a
        // QuestionKey under which PracticeHelper holds the selected questions.
        Intent next = PracticeTestSupport.started(activity);
        assertEquals(QuestionActivityV2.class.getName(), next.getComponent().getClassName());
        assertEquals("时事政治", next.getStringExtra("CategoryName"));
        assertEquals(2623101, next.getIntExtra("CategoryID1", 0));
        assertEquals(262310101, next.getIntExtra("CategoryID2", 0));
        assertEquals(15, next.getIntExtra("Count", 0));
        List<QuestionInfoBean> infos = PracticeHelper.getInfo(next.getLongExtra("QuestionKey", 0));
        // The question not yet answered comes first.
        assertEquals(50002, infos.get(0).getQid());
        // The leaf has only three questions, so the list holds three even though the chosen count
        // was 15.
        assertEquals(3, infos.size());
    }

    @Test
    public void anEmptyCategoryToastsThatItIsNotReady() throws Exception {
        // Position 3 is the third top category. Tapping it shows the not-ready toast and starts
        // nothing.
        tap(3);
        AppTestSupport.waitUntil(() -> "该题库正在整理中，敬请期待!".equals(PracticeTestSupport.toastText()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void tappingTheHeaderRowStartsNothing() throws Exception {
        // The header (ads and count selector) is row 0; tapping it neither starts nor expands anything.
        tap(0);
        // Idles the main looper so any click handling has run before checking that nothing started
        // and nothing expanded.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1 + 3, list.getAdapter().getCount());
    }

    @Test
    public void essayModeListsTheEssayTreeAndOpensTheQuestionList() throws Exception {
        // Replaces the setUp activity and list with ones opened as the 申论专项 module. The fields are
        // reassigned so that row and tap act on the new list.
        activity = Robolectric.buildActivity(ExamPracticeActivity.class, MainScreen.module("申论专项")).setup().get();
        list = activity.findViewById(R.id.list);
        AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 1 + 1);
        assertEquals(View.GONE, activity.findViewById(R.id.radio_count).getVisibility());
        View top = list.getAdapter().getView(1, null, list);
        // In essay mode the question total is part of the row label, here 20, instead of a
        // separate count view, and the count selector is hidden.
        assertEquals("申论 (20)", ((TextView) top.findViewById(R.id.text)).getText().toString());
        tap(1);
        AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 1 + 5);
        tap(2);
        Intent next = PracticeTestSupport.started(activity);
        assertEquals(ExpoundingListActivityV2.class.getName(), next.getComponent().getClassName());
        assertEquals(26311, next.getIntExtra("categoryId", 0));
        assertEquals("归纳概括", next.getStringExtra("name"));
        // The list opened with that Intent loads the category's first page.
        ExpoundingListActivityV2 essays = Robolectric.buildActivity(ExpoundingListActivityV2.class, next).setup().get();
        android.widget.ListAdapter rows = ((android.widget.HeaderViewListAdapter)
                ((ListView) essays.findViewById(R.id.list)).getAdapter()).getWrappedAdapter();
        AppTestSupport.waitUntil(() -> rows.getItem(0) != null);
        // The list opened from the tree's Intent shows a first page of ten questions, the same
        // page size the list test sees.
        assertEquals(10, rows.getCount());
    }
}
