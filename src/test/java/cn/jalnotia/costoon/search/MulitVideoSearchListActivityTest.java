/*
 * Tests the course list that opens for a subject and a keyword. The first page must be drawn even
 * when the answer arrives after layout, and a row must open its course details. A tap on the
 * footer must load the next page, and an unmatched keyword must show the not-found message. Seeded
 * courses are removed through try-with-resources. The first test swaps the search route for a
 * latch-gated handler and restores the default handler in finally, so the other tests see the
 * normal route.
 */
package cn.jalnotia.costoon.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import apistub.ApiServer;
import apistub.SearchApi;
import cn.jalnotia.bean.MultiVideo;
import cn.jalnotia.costoon.video.VideoDetailsActivity;
import cn.jalnotia.guokao.R;
import cn.jalnotia.testing.AppTestSupport;
import cn.jalnotia.testing.CatalogueTestSupport;
import cn.jalnotia.testing.MainScreen;

@RunWith(RobolectricTestRunner.class)
public class MulitVideoSearchListActivityTest {

    /**
     * Route of the course search call on the API server, used to swap its handler.
     */
    private static final String SEARCH = "api30/video/multi_video_service/searchMultiVideo";
    private static final int SUBJECT = 26201;

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.server();
        MainScreen.logIn();
    }

    /** Opened as SearchAllActivity's "all courses" opens it. */
    private static MulitVideoSearchListActivity open(String keyWord) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MulitVideoSearchListActivity.class);
        intent.putExtra("Category", SUBJECT);
        intent.putExtra("Tag", keyWord);
        return Robolectric.buildActivity(MulitVideoSearchListActivity.class, intent).setup().get();
    }

    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /** Course rows the list has drawn. */
    private static int drawn(ListView list) {
        int drawn = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            drawn += list.getChildAt(i).findViewById(R.id.text_name) != null ? 1 : 0;
        }
        return drawn;
    }

    @Test
    public void keywordListsCoursesThatOpenTheirDetails() throws Exception {
        try (CatalogueTestSupport.Added added = CatalogueTestSupport.addCopies(server, "courses", "multiVideoId",
                "multiVideoName", "categoryId", SUBJECT, 9401, "检索课程", 2)) {
            // The answer comes after the screen is laid out, as on a device.
            CountDownLatch answer = new CountDownLatch(1);
            // The handler waits up to ten seconds on the latch and answers null if the wait times
            // out. The latch is released only after open() returns, so the answer arrives after
            // setup has laid out the screen.
            server.route(SEARCH, call -> answer.await(10, TimeUnit.SECONDS) ? SearchApi.searchMultiVideo(call) : null);
            MulitVideoSearchListActivity activity;
            try {
                activity = open("检索课程");
            } finally {
                answer.countDown();
                server.route(SEARCH, SearchApi::searchMultiVideo);
            }
            ListView list = activity.findViewById(R.id.list);
            // Waits for the loading view to hide, then drains the main looper so the rows are laid
            // out before they are counted.
            AppTestSupport.waitUntil(() -> activity.findViewById(R.id.online_loading_ctrl).getVisibility() == View.GONE);
            shadowOf(Looper.getMainLooper()).idle();
            // One page only: drawn as soon as it arrives.
            assertEquals(2, drawn(list));
            assertEquals("检索课程 1",
                    ((TextView) list.getChildAt(0).findViewById(R.id.text_name)).getText().toString());

            // The second child is course 9402, which must open with its id.
            list.performItemClick(list.getChildAt(1), 1, 0);
            Intent course = shadowOf(activity).getNextStartedActivity();
            assertEquals(VideoDetailsActivity.class.getName(), course.getComponent().getClassName());
            assertEquals(9402, course.getIntExtra("MultiVideoID", 0));
        }
    }

    @Test
    public void footerTapLoadsTheNextPage() throws Exception {
        try (CatalogueTestSupport.Added added = CatalogueTestSupport.addCopies(server, "courses", "multiVideoId",
                "multiVideoName", "categoryId", SUBJECT, 9101, "分页课程", 15)) {
            MulitVideoSearchListActivity activity = open("分页课程");
            ListView list = activity.findViewById(R.id.list);
            // There are 15 matching courses, so the first page holds ten.
            AppTestSupport.waitUntil(() -> rows(list) == 10);

            // The footer under the last row loads page 2.
            ((ViewGroup) list.getAdapter().getView(10, null, list)).getChildAt(0).performClick();
            AppTestSupport.waitUntil(() -> rows(list) == 15);
            assertEquals(9115, ((MultiVideo) list.getItemAtPosition(14)).getID());
        }
    }

    @Test
    public void keywordWithoutCoursesShowsNotFound() throws Exception {
        MulitVideoSearchListActivity activity = open("没有这门课");
        TextView message = activity.findViewById(R.id.text_view);
        // Unlike the book test, the message view is read once before the wait, so it must already
        // exist once setup finishes.
        AppTestSupport.waitUntil(() -> activity.getString(R.string.message_not_found)
                .equals(message.getText().toString()));
        assertEquals(0, rows(activity.findViewById(R.id.list)));
    }
}
