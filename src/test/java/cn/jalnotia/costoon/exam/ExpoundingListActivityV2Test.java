/*
 * Tests ExpoundingListActivityV2, the paged list of essay questions for one category. The tests
 * cover the first page of ten, loading the next page when scrolled to the end, and opening a
 * question with its materials. They also cover an empty final page that ends paging, and the
 * not-found state for a category with no questions. EssayTestSupport logs in and builds the list
 * Intent. Rows are read from the adapter wrapped inside the HeaderViewListAdapter, since the
 * ListView's own adapter also counts the footer.
 */
package cn.jalnotia.costoon.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import cn.jalnotia.bean.Materia;
import cn.jalnotia.bean.Question;
import cn.jalnotia.costoon.sl.ExamAuthenticExpoundingDataActivity;
import cn.jalnotia.guokao.R;
import cn.jalnotia.testing.AppTestSupport;
import cn.jalnotia.testing.EssayTestSupport;

@RunWith(RobolectricTestRunner.class)
public class ExpoundingListActivityV2Test {

    /**
     * The API path of one page request. The empty-page test counts how often it appears in the
     * stub server's call log after its own start.
     */
    private static final String PAGE = "api20/sl/getPracticeListV1";

    @Before
    public void setUp() throws Exception {
        EssayTestSupport.loggedIn();
    }

    @Test
    public void listPagesByTenAndOpensAQuestionWithItsMaterials() throws Exception {
        ExpoundingListActivityV2 activity = Robolectric.buildActivity(ExpoundingListActivityV2.class,
                EssayTestSupport.listIntent(EssayTestSupport.CATEGORY, "归纳概括")).setup().get();
        ListView list = activity.findViewById(R.id.list);
        // The wrapped adapter is taken once and kept. Its count grows in place as pages append,
        // which the later waits rely on.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Before the first reply the wrapped adapter yields null at position 0, as the not-found
        // test also shows. A non-null item therefore means page 1 has arrived.
        AppTestSupport.waitUntil(() -> rows.getItem(0) != null);
        assertEquals(10, rows.getCount());
        View row = rows.getView(0, null, list);
        assertEquals("2023年国考申论（地市级）", ((TextView) row.findViewById(R.id.textview_title)).getText().toString());
        assertEquals("归纳概括(1)", ((TextView) row.findViewById(R.id.textview_name)).getText().toString());

        // Scrolled to its end, the list asks for page 2, which holds the last two questions.
        list.setSelection(9);
        AppTestSupport.waitUntil(() -> rows.getCount() == 12);

        // Position 11 is the last row added by page 2.
        list.performItemClick(null, 11, 11);
        AppTestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExamAuthenticExpoundingDataActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("申论模拟卷（二）", next.getStringExtra("name"));
        // The title is the question type followed by its number in the list, here 12. The name
        // extra is the paper the question came from.
        assertEquals("归纳概括 (12)", next.getStringExtra("title"));
        ArrayList<Question> questions = (ArrayList<Question>) next.getSerializableExtra("question");
        ArrayList<Materia> materials = (ArrayList<Materia>) next.getSerializableExtra("materia");
        assertEquals(1, questions.size());
        assertEquals(((Question) rows.getItem(11)).getId(), questions.get(0).getId());
        assertEquals(1, materials.size());
        // Only one material is passed along with the question, the one with id 5108.
        assertEquals(5108, materials.get(0).getId());
    }

    /** An empty page after full ones keeps the loaded rows in view and ends paging. */
    @Test
    public void anEmptyLastPageKeepsTheRowsAndEndsPaging() throws Exception {
        int calls = AppTestSupport.server().calls().size();
        // 申论 holds its sub-categories' twenty questions: two full pages, then an empty one.
        ExpoundingListActivityV2 activity = Robolectric.buildActivity(ExpoundingListActivityV2.class,
                EssayTestSupport.listIntent(26301, "申论")).setup().get();
        ListView list = activity.findViewById(R.id.list);
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        AppTestSupport.waitUntil(() -> rows.getItem(0) != null);
        list.setSelection(9);
        AppTestSupport.waitUntil(() -> rows.getCount() == 20);
        list.setSelection(19);
        // Three page requests since this test started: the two full pages, then the empty third
        // one triggered by moving to row 19.
        AppTestSupport.waitUntil(() -> AppTestSupport.server().calls().subList(calls,
                AppTestSupport.server().calls().size()).stream().filter(PAGE::equals).count() == 3);
        // Lets the empty reply be fully handled before checking that the rows stay and the loading
        // view stays hidden.
        AppTestSupport.settle();

        assertEquals(View.GONE, activity.findViewById(R.id.online_loading_ctrl).getVisibility());
        assertEquals(20, rows.getCount());
        // The last position of the outer adapter is the footer. Once paging has ended, the parent
        // of its 点击加载更多 text must be hidden.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        View more = AppTestSupport.withText(footer, TextView.class, "点击加载更多");
        assertEquals(View.GONE, ((View) more.getParent()).getVisibility());
    }

    @Test
    public void categoryWithoutQuestionsShowsNotFound() throws Exception {
        ExpoundingListActivityV2 activity = Robolectric.buildActivity(ExpoundingListActivityV2.class,
                EssayTestSupport.listIntent(99999, "空")).setup().get();
        TextView message = activity.findViewById(R.id.text_view);
        // The not-found text replaces the loading message once the empty first page arrives.
        AppTestSupport.waitUntil(() -> "暂无相关内容".equals(message.getText().toString()));
        ListView list = activity.findViewById(R.id.list);
        assertNull(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(0));
    }
}
