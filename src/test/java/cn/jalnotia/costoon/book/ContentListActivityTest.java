/*
 * Drives ContentListActivity under Robolectric against the stub API server, checking a book's
 * chapter list and the empty state for a book with no chapters. Each test builds the activity with
 * a BookID extra, then polls with waitUntil, because the list fills from an asynchronous reply and
 * not during setup().
 */
package cn.jalnotia.costoon.book;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.jalnotia.costoon.view.OnlineLoadingView;
import cn.jalnotia.guokao.R;
import cn.jalnotia.testing.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class ContentListActivityTest {

    @Before
    public void setUp() throws Exception {
        // Starts the shared stub server. The return value is not kept because these tests only
        // read views, never the recorded calls.
        AppTestSupport.server();
    }

    @Test
    public void listsTheChaptersSizedByLevel() throws Exception {
        // As the details' "contents" link starts it.
        ContentListActivity activity = Robolectric.buildActivity(ContentListActivity.class,
                new Intent().putExtra("BookID", 101)).setup().get();
        ListView list = activity.findViewById(R.id.listview_tag);
        AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 5);

        TextView chapter = (TextView) list.getAdapter().getView(0, null, list);
        assertEquals("第一章 政治常识", chapter.getText().toString());
        // getTextSize returns pixels, so dividing by scaledDensity gives sp. The top-level chapter
        // row must be 18sp and the section below it 16sp, within 0.01.
        assertEquals(18f, chapter.getTextSize() / activity.getResources().getDisplayMetrics().scaledDensity, 0.01f);
        TextView section = (TextView) list.getAdapter().getView(1, null, list);
        assertEquals("第一节 时事政治", section.getText().toString());
        assertEquals(16f, section.getTextSize() / activity.getResources().getDisplayMetrics().scaledDensity, 0.01f);
    }

    @Test
    public void bookWithoutChaptersShowsTheEmptyState() throws Exception {
        ContentListActivity activity = Robolectric.buildActivity(ContentListActivity.class,
                new Intent().putExtra("BookID", 999)).setup().get();
        OnlineLoadingView loading = activity.findViewById(R.id.online_loading_ctrl);
        TextView message = loading.findViewById(R.id.text_view);
        String notFound = activity.getString(R.string.message_not_found);
        // The not-found text appears inside the OnlineLoadingView only once the empty reply is
        // handled, so the test waits for it before checking the list.
        AppTestSupport.waitUntil(() -> notFound.equals(message.getText().toString()));
        assertEquals(0, ((ListView) activity.findViewById(R.id.listview_tag)).getAdapter().getCount());
    }
}
