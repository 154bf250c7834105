/*
 * Robolectric tests of BookDatabaseListActivity, started directly with the extras the home screen
 * sends. setUp keeps the stub ApiServer so the first test can compare its call log before and
 * after the activity opens. Each test waits until the list, not counting header and footer views,
 * holds the expected number of books, then checks their ids or names by position. One test also
 * taps a row and checks the details intent.
 */
package cn.jalnotia.costoon.mydatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apistub.ApiServer;
import cn.jalnotia.bean.BookInfo;
import cn.jalnotia.costoon.book.BookDetailsActivity;
import cn.jalnotia.guokao.R;
import cn.jalnotia.testing.AppTestSupport;
import cn.jalnotia.testing.MainScreen;

@RunWith(RobolectricTestRunner.class)
public class BookDatabaseListActivityTest {

    /**
     * Needed by the first test, which reads the calls the server received.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.server();
    }

    /**
     * type is one of the activity's SUBJECT or POINT constants; setup() runs the activity through
     * create, start and resume.
     */
    private static BookDatabaseListActivity open(int category, int type, int bookType) {
        // As the home entries of resource types 10-12 start it.
        Intent intent = new Intent().putExtra("category", category).putExtra("type", type).putExtra("bookType", bookType);
        return Robolectric.buildActivity(BookDatabaseListActivity.class, intent).setup().get();
    }

    @Test
    public void listsTheBooksOfASubjectUnderTheAdsAndOpensOne() throws Exception {
        // Counts the calls already logged, so that the subList check below sees only the requests
        // this activity made.
        int calls = server.calls().size();
        BookDatabaseListActivity activity = open(26201, BookDatabaseListActivity.SUBJECT, 0);
        ListView list = activity.findViewById(R.id.list);
        // 101, 102, 104, 105 and 107 are the subject's books of type 0.
        AppTestSupport.waitUntil(() -> list.getAdapter().getCount() - list.getHeaderViewsCount()
                - list.getFooterViewsCount() == 5);
        assertTrue(server.calls().subList(calls, server.calls().size()).contains("api20/mySet/getAds"));
        // Position 0 is the ads header, which has no item; books start at position 1, with 107
        // first.
        assertNull(list.getItemAtPosition(0));
        BookInfo first = (BookInfo) list.getItemAtPosition(1);
        assertEquals(107, first.getBookID());

        // Tapping position 1 starts BookDetailsActivity with BookID 107.
        list.performItemClick(null, 1, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(107, next.getExtras().getInt("BookID"));
    }

    @Test
    public void listsTheBooksOfAKnowledgePoint() throws Exception {
        // Knowledge point 303 with bookType 1 yields exactly one book in the stub data.
        BookDatabaseListActivity activity = open(303, BookDatabaseListActivity.POINT, 1);
        ListView list = activity.findViewById(R.id.list);
        AppTestSupport.waitUntil(() -> list.getAdapter().getCount() - list.getHeaderViewsCount()
                - list.getFooterViewsCount() == 1);
        assertEquals("数量关系速算技巧", ((BookInfo) list.getItemAtPosition(1)).getBookName());
    }

    /** 备考计划 (its "更多" starts the same) sends its study program's id (701): the program's books, as the home screen lists them. */
    @Test
    public void studyPlanModuleListsItsProgramsBooks() throws Exception {
        // MainScreen.module supplies the intent the 备考计划 module would send, so the expected order
        // (103, then 101) is the home screen's order.
        BookDatabaseListActivity activity = Robolectric.buildActivity(BookDatabaseListActivity.class,
                MainScreen.module("备考计划")).setup().get();
        ListView list = activity.findViewById(R.id.list);
        AppTestSupport.waitUntil(() -> list.getAdapter().getCount() - list.getHeaderViewsCount()
                - list.getFooterViewsCount() == 2);
        assertEquals(103, ((BookInfo) list.getItemAtPosition(1)).getBookID());
        assertEquals(101, ((BookInfo) list.getItemAtPosition(2)).getBookID());
    }
}
