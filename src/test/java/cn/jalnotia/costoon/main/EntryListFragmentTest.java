/*
 * Robolectric tests of the entry list that appears after a category is picked from the main
 * screen's sliding menu. Each test opens the main screen through MainScreen, then calls essayList
 * to switch to the 申论 category and wait for its rows. The first test checks the cached copy in
 * "settingpref", how book and course rows are laid out, and which screen each tap starts with
 * which extras. The second test re-routes the resources endpoint on the stub server and restores
 * the default handler in a finally block.
 */
package cn.jalnotia.costoon.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.makeramen.RoundedImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import apistub.ApiServer;
import apistub.MainApi;

import cn.jalnotia.costoon.book.BookDetailsActivity;
import cn.jalnotia.costoon.book.BookTagsListActivity;
import cn.jalnotia.costoon.main.entry.Resource;
import cn.jalnotia.costoon.video.VideoDetailsActivity;
import cn.jalnotia.guokao.R;
import cn.jalnotia.testing.AppTestSupport;
import cn.jalnotia.testing.MainScreen;

@RunWith(RobolectricTestRunner.class)
public class EntryListFragmentTest {

    /**
     * Path the stub server answers for the home resources request; the second test swaps its
     * handler and later puts MainApi::getIndexResources back.
     */
    private static final String RESOURCES = "api30/dq/index_service/getIndexResources";

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so the stub server is in place before MainScreen opens and sends
        // its requests.
        AppTestSupport.server();
    }

    @After
    public void tearDown() throws Exception {
        // JUnit runs this after every test, whether or not an assertion failed.
        AppTestSupport.settle();
    }

    /** 申论 (display mode 1): one row per book or course under its module's title, cached; rows and "more" open their screens. */
    @Test
    public void listsTheModulesAndOpensBooksCoursesAndMore() throws Exception {
        EntryActivity entry = MainScreen.open().get();
        ListView list = essayList(entry);
        ListAdapter rows = list.getAdapter();
        // Only checks that the first book's title appears somewhere in the string cached under
        // "entrylist26202", not how that string is formatted.
        assertTrue(entry.getSharedPreferences("settingpref", 0).getString("entrylist26202", "").contains("申论教材"));

        // Row 1 is expected to be a book: the header area "top" is shown because it opens a
        // module, and the play button is hidden because it is not a course.
        View book = rows.getView(1, null, list);
        assertEquals("申论教材", ((TextView) book.findViewById(R.id.textview_title)).getText().toString());
        assertEquals(View.VISIBLE, book.findViewById(R.id.top).getVisibility());
        assertEquals(View.GONE, book.findViewById(R.id.imagebutton_play).getVisibility());
        // Position and id are both 1; the started intent must carry the same BookID the adapter's
        // Resource holds.
        list.performItemClick(book, 1, 1);
        Intent details = shadowOf(entry).getNextStartedActivity();
        assertEquals(BookDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(((Resource) rows.getItem(1)).getBookId(), details.getIntExtra("BookID", 0));

        // Scans forward from row 1 to the first resource with a non-zero MultiVideoId, which marks
        // a course rather than a book.
        int video = 1;
        while (((Resource) rows.getItem(video)).getMultiVideoId() == 0) {
            video++;
        }
        View course = rows.getView(video, null, list);
        assertEquals(View.VISIBLE, course.findViewById(R.id.imagebutton_play).getVisibility());
        assertTrue(((RoundedImageView) course.findViewById(R.id.img_avatar)).getCornerRadius() > 0);
        // A course tap starts VideoDetailsActivity with the row's MultiVideoID.
        list.performItemClick(course, video, video);
        details = shadowOf(entry).getNextStartedActivity();
        assertEquals(VideoDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(((Resource) rows.getItem(video)).getMultiVideoId(), details.getIntExtra("MultiVideoID", 0));

        // Scans for the first row whose "more" link is visible; in the stub data that is the row
        // titled 写作.
        int more = 1;
        while (rows.getView(more, null, list).findViewById(R.id.text_more).getVisibility() != View.VISIBLE) {
            more++;
        }
        View writing = rows.getView(more, null, list);
        assertEquals("写作", ((TextView) writing.findViewById(R.id.textview_title)).getText().toString());
        // The "more" link starts BookTagsListActivity with Tag "申论" and the module name "写作" under
        // key_course_name.
        writing.findViewById(R.id.text_more).performClick();
        Intent tag = shadowOf(entry).getNextStartedActivity();
        assertEquals(BookTagsListActivity.class.getName(), tag.getComponent().getClassName());
        assertEquals("申论", tag.getStringExtra("Tag"));
        assertEquals("写作", tag.getStringExtra(entry.getString(R.string.key_course_name)));
    }

    /** A module that comes without a resource list adds no rows and moves none of the rows after it. */
    @Test
    @SuppressWarnings("unchecked")
    public void aModuleWithoutAResourceListShiftsNoRow() throws Exception {
        ApiServer server = AppTestSupport.server();
        // The handler first builds the normal answer, then inserts at index 1 of "data" a module
        // that has only a moduleName and no resource list. The unchecked casts depend on the stub
        // answering with a Map whose "data" is a List.
        server.route(RESOURCES, call -> {
            Map<String, Object> answer = (Map<String, Object>) MainApi.getIndexResources(call);
            Map<String, Object> bare = new LinkedHashMap<>();
            bare.put("module", Collections.singletonMap("moduleName", "无资源"));
            ((List<Object>) answer.get("data")).add(1, bare);
            return answer;
        });
        try {
            ListView list = essayList(MainScreen.open().get());
            // Row 2 must still be 申论辅导 with its header shown, the same place it has without the
            // inserted module, so the bare module added no row.
            View second = list.getAdapter().getView(2, null, list);
            assertEquals("申论辅导", ((TextView) second.findViewById(R.id.textview_title)).getText().toString());
            assertEquals(View.VISIBLE, second.findViewById(R.id.top).getVisibility());
        } finally {
            // Restored in finally so that later tests in the same JVM get the default answer even
            // if an assertion above failed.
            server.route(RESOURCES, MainApi::getIndexResources);
        }
    }

    /** Switches the main screen to 申论 and returns its list once its rows have come. */
    private static ListView essayList(EntryActivity entry) throws Exception {
        ListView menu = entry.findViewById(R.id.list_category);
        // Five menu entries mean the categories have loaded; the menu is then opened and position
        // 2 is clicked.
        AppTestSupport.waitUntil(() -> menu.getCount() == 5);
        entry.findViewById(R.id.img_slidingmenu).performClick();
        menu.performItemClick(null, 2, 2);
        // Waits until list_entry exists and its adapter holds more than one row, so that at least
        // one row past position 0 is there.
        AppTestSupport.waitUntil(() -> entry.findViewById(R.id.list_entry) != null
                && ((ListView) entry.findViewById(R.id.list_entry)).getAdapter().getCount() > 1);
        return entry.findViewById(R.id.list_entry);
    }
}
