/*
 * Opens MulitVideoTagsListActivity for a tag and checks the course list it pages in from the stub
 * server, ten rows a page, along with the screens its rows open and the not-found state for a tag
 * with no courses. rows() counts only the wrapped adapter, leaving out the views
 * HeaderViewListAdapter adds around it, so the counts are courses.
 */
package cn.jalnotia.costoon.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;

import cn.jalnotia.guokao.R;
import cn.jalnotia.testing.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class MulitVideoTagsListActivityTest {

    @Before
    public void setUp() throws Exception {
        // Only the stub server is needed; no login is made here.
        AppTestSupport.server();
    }

    private static MulitVideoTagsListActivity open(String tag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MulitVideoTagsListActivity.class).putExtra("Tag", tag);
        return Robolectric.buildActivity(MulitVideoTagsListActivity.class, intent).setup().get();
    }

    private static int rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void listsTheTagsCoursesPageByPageAndOpensOne() throws Exception {
        MulitVideoTagsListActivity activity = open("行测");
        ListView list = activity.findViewById(R.id.list);
        // First page: 10 courses, and the loading view is hidden once they show.
        AppTestSupport.waitUntil(() -> rows(list) == 10);
        assertEquals(View.GONE, activity.findViewById(R.id.online_loading_ctrl).getVisibility());

        // Scrolling to the end loads the second page, which holds the last of the 11 courses.
        list.setSelection(9);
        // Idling 100 ms lets the move to row 9, the last of the page, take effect so the end of
        // the list asks for the next page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AppTestSupport.waitUntil(() -> rows(list) == 11);

        // Row 0 is built straight from the adapter; clicking it opens VideoDetailsActivity for
        // course 503 without PlayVideo, while the row's play button sends PlayVideo true.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("行测高分冲刺班", ((TextView) first.findViewById(R.id.text_name)).getText().toString());
        list.performItemClick(first, 0, 0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(503, details.getIntExtra("MultiVideoID", 0));
        assertFalse(details.getBooleanExtra("PlayVideo", false));

        first.findViewById(R.id.imagebutton_play).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("PlayVideo", false));
    }

    @Test
    public void tagWithoutCoursesSaysNothingWasFound() throws Exception {
        // For a tag with no courses the loading view stays visible and its text gains the
        // not-found message; innerText gathers the text of the whole view tree.
        MulitVideoTagsListActivity activity = open("没有的标签");
        View loading = activity.findViewById(R.id.online_loading_ctrl);
        String notFound = activity.getString(R.string.message_not_found);
        AppTestSupport.waitUntil(() -> ShadowView.innerText(loading).contains(notFound));
        assertEquals(View.VISIBLE, loading.getVisibility());
    }
}
