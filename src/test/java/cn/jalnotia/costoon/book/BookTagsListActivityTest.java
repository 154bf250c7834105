package cn.jalnotia.costoon.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import apistub.ApiServer;
import cn.jalnotia.bean.BookInfo;
import cn.jalnotia.guokao.R;
import cn.jalnotia.testing.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class BookTagsListActivityTest {

    private static final String BY_TAGS = "api30/book/book_service/getRelatedBookPageByTags";

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.server();
    }

    @Test
    public void pagesThroughTheBooksWithTheTagAndStopsAtTheLastPage() throws Exception {
        int calls = server.calls().size();
        // As a tag on the book details (or a home entry of resource type 14) starts it.
        BookTagsListActivity activity = Robolectric.buildActivity(BookTagsListActivity.class,
                new Intent().putExtra("Tag", "行测")).setup().get();
        ListView list = activity.findViewById(R.id.list);
        // Seven books carry the tag: page 1 brings five; scrolling to the list's end loads page 2 (two).
        AppTestSupport.waitUntil(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 5);
        scrollToEnd(list);
        AppTestSupport.waitUntil(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 7);
        // The last page turned "load more" off: reaching the end again asks for nothing.
        scrollToEnd(list);
        for (int i = 0; i < 10; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(30);
        }
        List<String> made = server.calls().subList(calls, server.calls().size());
        assertEquals(2, made.stream().filter(BY_TAGS::equals).count());
        for (int i = 0; i < 7; i++) {
            assertFalse(((BookInfo) list.getItemAtPosition(i)).getTags().indexOf("行测") < 0);
        }

        list.performItemClick(null, 6, 6);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(((BookInfo) list.getItemAtPosition(6)).getBookID(), next.getExtras().getInt("BookID"));
    }

    /** Scrolls the list to its end, after the layout pass a new page needs. */
    private static void scrollToEnd(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        list.scrollListBy(100000);
    }
}
