/*
 * Tests the full book list that opens for a subject and a keyword. It covers paging by ten,
 * loading the next page when the last row is shown, and making no request past the last page. It
 * also covers opening a book, pull-to-refresh, and the not-found message. Each test logs in
 * through setUp. Catalogue copies are seeded with try-with-resources, so the added books are
 * removed afterwards. Row counts exclude list footers through rows().
 */
package cn.jalnotia.costoon.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apistub.ApiServer;
import cn.jalnotia.bean.BookInfo;
import cn.jalnotia.costoon.book.BookDetailsActivity;
import cn.jalnotia.guokao.R;
import cn.jalnotia.testing.AppTestSupport;
import cn.jalnotia.testing.CatalogueTestSupport;
import cn.jalnotia.testing.MainScreen;

@RunWith(RobolectricTestRunner.class)
public class BookSearchListActivityTest {

    /**
     * Subject id sent as the category extra. The seeded book under 26202 is outside this subject
     * and is not expected in the list.
     */
    private static final int SUBJECT = 26201;

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.server();
        MainScreen.logIn();
    }

    /** Opened as SearchAllActivity's "all books" opens it. */
    private static BookSearchListActivity open(String keyWord) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookSearchListActivity.class);
        intent.putExtra("CategoryChoiceBean", SUBJECT);
        intent.putExtra("Tag", keyWord);
        return Robolectric.buildActivity(BookSearchListActivity.class, intent).setup().get();
    }

    /**
     * The adapter count minus footers, because the list's footer counts as an adapter item.
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /**
     * Builds a down, two moves and an up at x 50, all with one timestamp. The middle move gives
     * the view an intermediate position before the final y; for example, a drag from 10 to 400
     * passes through 205.
     */
    private static void drag(View view, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 50, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    @Test
    public void listsTenAPageLoadsMoreRefreshesAndOpensABook() throws Exception {
        try (CatalogueTestSupport.Added other = CatalogueTestSupport.addCopies(server, "books", "bookId",
                "bookName", "categoryID", 26202, 9000, "分页样书 其他", 1);
                CatalogueTestSupport.Added added = CatalogueTestSupport.addCopies(server, "books", "bookId",
                "bookName", "categoryID", SUBJECT, 9001, "分页样书", 12)) {
            BookSearchListActivity activity = open("分页样书");
            ListView list = activity.findViewById(R.id.list);
            // There are 12 matching books and pages of ten, so the first page gives 10 rows.
            AppTestSupport.waitUntil(() -> rows(list) == 10);
            assertEquals(View.GONE, activity.findViewById(R.id.online_loading_ctrl).getVisibility());

            // Scrolling to the last row loads page 2, the last one of the subject's books.
            list.setSelection(9);
            AppTestSupport.waitUntil(() -> rows(list) == 12);
            assertEquals(9012, ((BookInfo) list.getItemAtPosition(11)).getBookID());
            // Counts server calls, shows the last row, drains the main looper and waits 200 ms. An
            // unchanged count shows that no third page was requested after the last one.
            int loads = server.calls().size();
            list.setSelection(11);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(200);
            assertEquals(loads, server.calls().size());

            // Position 11 is the last book, 9012.
            list.performItemClick(list.getChildAt(0), 11, 0);
            Intent book = shadowOf(activity).getNextStartedActivity();
            assertEquals(BookDetailsActivity.class.getName(), book.getComponent().getClassName());
            assertEquals(9012, book.getIntExtra("BookID", 0));

            // Pulling the top down reloads page 1 in place of the list.
            list.setSelection(0);
            shadowOf(Looper.getMainLooper()).idle();
            int calls = server.calls().size();
            drag(activity.findViewById(R.id.refresh_layout), 10, 400);
            AppTestSupport.waitUntil(() -> server.calls().size() > calls && rows(list) == 10);
            assertEquals(9001, ((BookInfo) list.getItemAtPosition(0)).getBookID());
        }
    }

    @Test
    public void keywordWithoutBooksShowsNotFound() throws Exception {
        // Uses a keyword that no seeded book carries. The message view is null-checked inside the
        // wait because it may not exist yet.
        BookSearchListActivity activity = open("没有这本书");
        AppTestSupport.waitUntil(() -> activity.findViewById(R.id.text_view) != null
                && activity.getString(R.string.message_not_found)
                        .equals(((TextView) activity.findViewById(R.id.text_view)).getText().toString()));
        assertEquals(0, rows(activity.findViewById(R.id.list)));
    }
}
