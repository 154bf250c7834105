/*
 * Robolectric tests of MulitVideoDatabaseListActivity, the course list started from home modules.
 * open builds the intent a subject or knowledge-point module sends, with a course name that should
 * be passed on to the details screen. rows counts only the wrapped adapter's items, leaving out
 * the ads header. The tests wait for the first page, scroll to the end to trigger loading of the
 * next page, and then check the count, the row text and the details intent.
 */
package cn.jalnotia.costoon.mydatabase;

import static org.junit.Assert.assertEquals;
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

import java.time.Duration;

import cn.jalnotia.bean.MultiVideo;
import cn.jalnotia.costoon.video.VideoDetailsActivity;
import cn.jalnotia.guokao.R;
import cn.jalnotia.testing.AppTestSupport;
import cn.jalnotia.testing.DownloadTestSupport;
import cn.jalnotia.testing.MainScreen;
import cn.jalnotia.utils.DensityUtil;

@RunWith(RobolectricTestRunner.class)
public class MulitVideoDatabaseListActivityTest {

    @Before
    public void setUp() throws Exception {
        // The ads answer only a logged-in device.
        AppTestSupport.logIn("test-device");
    }

    /** As the home screen's modules start it (resource types 15 and 16). */
    private static MulitVideoDatabaseListActivity open(int category, int type) {
        // The course name "行测课程" goes in under key_course_name; the first test expects it to come
        // back unchanged in the details intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MulitVideoDatabaseListActivity.class)
                .putExtra("category", category).putExtra("type", type)
                .putExtra(RuntimeEnvironment.getApplication().getString(R.string.key_course_name), "行测课程");
        return Robolectric.buildActivity(MulitVideoDatabaseListActivity.class, intent).setup().get();
    }

    /**
     * The list's adapter is a HeaderViewListAdapter, so the wrapped adapter's count leaves out
     * headers and footers such as the ads view.
     */
    private static int rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void listsASubjectsCoursesPageByPageUnderItsAdsAndOpensOne() throws Exception {
        MulitVideoDatabaseListActivity activity = open(26201, MulitVideoDatabaseListActivity.SUBJECT);
        ListView list = activity.findViewById(R.id.list);
        // The first page holds 10 courses. The ads header counts as loaded once its height equals
        // 112dp converted to pixels by DensityUtil.dip2px.
        AppTestSupport.waitUntil(() -> rows(list) == 10);
        View ads = list.getAdapter().getView(0, null, list);
        AppTestSupport.waitUntil(() -> ads.getLayoutParams().height == DensityUtil.dip2px(activity, 112));

        // Selecting position 10 moves the list to its end; idling the main looper for 100 ms lets
        // the scroll handling run and request the next page, which brings the total to 12.
        list.setSelection(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AppTestSupport.waitUntil(() -> rows(list) == 12);

        // Row 1 is the first course; tapping it must start VideoDetailsActivity with MultiVideoID
        // 503 and pass on the course name.
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("行测高分冲刺班", ((TextView) first.findViewById(R.id.text_name)).getText().toString());
        list.performItemClick(first, 1, 1);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(503, details.getIntExtra("MultiVideoID", 0));
        assertEquals("行测课程", details.getStringExtra(activity.getString(R.string.key_course_name)));
    }

    @Test
    public void knowledgePointListsItsCoursesOnOnePage() throws Exception {
        MulitVideoDatabaseListActivity activity = open(303, MulitVideoDatabaseListActivity.POINT);
        ListView list = activity.findViewById(R.id.list);
        AppTestSupport.waitUntil(() -> rows(list) == 2);
        // The same scroll to the end leaves the count at 2, because the point's courses fit on a
        // single page and no further rows are added.
        list.setSelection(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2, rows(list));
        assertEquals("数量关系串讲", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.text_name)).getText().toString());
    }

    /** 计划课程 sends its study program's id (701): the program's courses, as the home screen lists them. */
    @Test
    public void studyPlanModuleListsItsProgramsCourses() throws Exception {
        // MainScreen.module supplies the 计划课程 module's intent; courses 501 and 502 must appear in
        // the home screen's order.
        MulitVideoDatabaseListActivity activity = Robolectric.buildActivity(MulitVideoDatabaseListActivity.class,
                MainScreen.module("计划课程")).setup().get();
        ListView list = activity.findViewById(R.id.list);
        AppTestSupport.waitUntil(() -> rows(list) == 2);
        assertEquals(501, ((MultiVideo) list.getItemAtPosition(1)).getMultiVideoId());
        assertEquals(502, ((MultiVideo) list.getItemAtPosition(2)).getMultiVideoId());
    }
}
