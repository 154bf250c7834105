/*
 * Checks the main screen's sections and where each module leads. One test taps every clickable
 * module and compares the started screen and the full set of extras against a routing table, in
 * on-screen order. Other tests cover a subject with no sections, and cached sections shown under
 * entry26201 until the server's answer replaces them. They also cover an unanswered request that
 * keeps the cache and a refused request that clears it. Tests that change the SECTIONS route put
 * the normal handler back in finally so later tests see the usual answer.
 */
package cn.jalnotia.costoon.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import apistub.ApiServer;
import apistub.MainApi;
import cn.jalnotia.costoon.book.BookTagsListActivity;
import cn.jalnotia.costoon.exam.ExamAuthentServantActivity;
import cn.jalnotia.costoon.exam.ExamMockServantActivity;
import cn.jalnotia.costoon.exam.ExamPracticeActivity;
import cn.jalnotia.costoon.exam.PracticeErrorActivity;
import cn.jalnotia.costoon.exam.PracticeFavoritesActivity;
import cn.jalnotia.costoon.high.HighExamsMainActivity;
import cn.jalnotia.costoon.mydatabase.BookDatabaseListActivity;
import cn.jalnotia.costoon.mydatabase.MulitVideoDatabaseListActivity;
import cn.jalnotia.costoon.video.MulitVideoTagsListActivity;
import cn.jalnotia.guokao.R;
import cn.jalnotia.testing.AppTestSupport;
import cn.jalnotia.testing.MainScreen;

@RunWith(RobolectricTestRunner.class)
public class EntryFragmentTest {

    /**
     * The sections request path whose route the cache tests replace and then restore.
     */
    private static final String SECTIONS = "api30/dq/index_service/getIndexSections";

    /**
     * The shared stub server; its routes persist between tests, which is why they are restored.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.server();
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.settle();
    }

    /** Each module starts the screen of its resourceType with the extras of the routing table. */
    @Test
    public void showsTheSectionsAndRoutesEveryModule() throws Exception {
        EntryActivity entry = MainScreen.open().get();
        // Sections load asynchronously; three must be in place before they are read.
        AppTestSupport.waitUntil(() -> entry.findViewById(R.id.linear_entry) != null
                && ((LinearLayout) entry.findViewById(R.id.linear_entry)).getChildCount() == 3);
        LinearLayout sections = entry.findViewById(R.id.linear_entry);
        assertEquals("题库", ((TextView) sections.getChildAt(0).findViewById(R.id.text_title)).getText().toString());
        // The second section's icon must be the book drawable.
        assertEquals(R.drawable.img_book, shadowOf(((ImageView) sections.getChildAt(1)
                .findViewById(R.id.img_title)).getDrawable()).getCreatedFromResId());
        ViewGroup bookRows = sections.getChildAt(1).findViewById(R.id.entry_list);
        // The book section has two rows. On the second, slot 3 takes no clicks and the divider is
        // gone.
        assertEquals(2, bookRows.getChildCount());
        assertFalse(bookRows.getChildAt(1).findViewById(R.id.item3).hasOnClickListeners());
        assertEquals(View.GONE, bookRows.getChildAt(1).findViewById(R.id.view_line).getVisibility());

        // Both keys come from string resources. Every module's Intent carries its name under
        // key_course_name.
        String name = entry.getString(R.string.key_course_name);
        String course = entry.getString(R.string.key_course_id);
        // Each entry is the target class followed by key/value pairs of expected extras. Insertion
        // order must match on-screen order.
        Map<String, Object[]> routes = new LinkedHashMap<>();
        routes.put("历年真题", new Object[] {ExamAuthentServantActivity.class, "category2", 26201, "isExpounding", false});
        routes.put("模拟试卷", new Object[] {ExamMockServantActivity.class, "category2", 26201, "isExpounding", false});
        routes.put("专项练习", new Object[] {ExamPracticeActivity.class, "category2", 26201, "isExpounding", false});
        // The level map gets only the course key, with no isExpounding.
        routes.put("闯关练习", new Object[] {HighExamsMainActivity.class, course, 26201});
        routes.put("我的错题", new Object[] {PracticeErrorActivity.class, "category2", 26201, "isExpounding", false});
        routes.put("我的收藏", new Object[] {PracticeFavoritesActivity.class, "category2", 26201, "isExpounding", false});
        // 申论 modules reuse the same three screens with isExpounding true.
        routes.put("申论真题", new Object[] {ExamAuthentServantActivity.class, "category2", 26201, "isExpounding", true});
        routes.put("申论模拟", new Object[] {ExamMockServantActivity.class, "category2", 26201, "isExpounding", true});
        routes.put("申论专项", new Object[] {ExamPracticeActivity.class, "category2", 26201, "isExpounding", true});
        routes.put("行测教材", new Object[] {BookDatabaseListActivity.class, "category", 26201, "type", 1, "bookType", 0});
        routes.put("行测辅导", new Object[] {BookDatabaseListActivity.class, "category", 26201, "type", 1, "bookType", 1});
        routes.put("常识判断", new Object[] {BookDatabaseListActivity.class, "category", 301, "type", 0, "bookType", 0});
        // Entries list only the extras their Intent carries; here there is no type.
        routes.put("备考计划", new Object[] {BookDatabaseListActivity.class, "category", 701, "bookType", 0});
        // Tag modules carry a tag name instead of a category.
        routes.put("速算", new Object[] {BookTagsListActivity.class, "Tag", "速算"});
        routes.put("行测课程", new Object[] {MulitVideoDatabaseListActivity.class, "category", 26201, "type", 1});
        routes.put("数量关系", new Object[] {MulitVideoDatabaseListActivity.class, "category", 303, "type", 0});
        routes.put("计划课程", new Object[] {MulitVideoDatabaseListActivity.class, "category", 701});
        routes.put("常识", new Object[] {MulitVideoTagsListActivity.class, "Tag", "常识"});
        List<String> tapped = new ArrayList<>();
        for (TextView module : modules(sections)) {
            String moduleName = module.getText().toString();
            module.performClick();
            Intent intent = shadowOf(entry).getNextStartedActivity();
            Object[] route = routes.get(moduleName);
            // The module name is the assertion message, so a failure names the module.
            assertEquals(moduleName, ((Class<?>) route[0]).getName(), intent.getComponent().getClassName());
            Bundle extras = intent.getExtras();
            assertEquals(moduleName, extras.getString(name));
            // Starts with the name key so the final comparison allows it and nothing else beyond
            // the table.
            HashSet<String> keys = new HashSet<>(Arrays.asList(name));
            // Odd indexes are keys and the following index is the value: route[1] pairs with
            // route[2], and so on.
            for (int i = 1; i < route.length; i += 2) {
                keys.add((String) route[i]);
                assertEquals(moduleName + " " + route[i], route[i + 1], extras.get((String) route[i]));
            }
            // The Intent must carry exactly the listed keys, no more and no fewer.
            assertEquals(moduleName, keys, extras.keySet());
            tapped.add(moduleName);
        }
        // Every route is tapped, in table order, and no module is missing from the table.
        assertEquals(new ArrayList<>(routes.keySet()), tapped);
    }

    @Test
    public void subjectWithoutSectionsShowsNotFound() throws Exception {
        EntryActivity entry = MainScreen.open().get();
        ListView menu = entry.findViewById(R.id.list_category);
        // The menu must list 5 subjects before position 3 is tapped.
        AppTestSupport.waitUntil(() -> menu.getCount() == 5);
        entry.findViewById(R.id.img_slidingmenu).performClick();
        // Position 3 with id 3 is the subject 面试, which has no sections.
        menu.performItemClick(null, 3, 3);
        AppTestSupport.waitUntil(() -> "面试".equals(((TextView) entry.findViewById(R.id.text_center)).getText().toString())
                && entry.getString(R.string.message_not_found).equals(loadingText(entry)));
        // Without sections the container stays empty and the loading view stays up, showing the
        // not-found text.
        assertEquals(0, ((LinearLayout) entry.findViewById(R.id.linear_entry)).getChildCount());
        assertTrue(entry.findViewById(R.id.online_loading_ctrl).isShown());
    }

    /** The cached sections show until the server's answer replaces them, and that answer is cached. */
    @Test
    public void cachedSectionsShowUntilTheAnswer() throws Exception {
        // The route waits on the gate before answering, so the cached sections can be checked
        // first.
        cacheOldSection();
        CountDownLatch gate = new CountDownLatch(1);
        server.route(SECTIONS, call -> {
            // The await result is ignored; the 10 second limit only keeps the handler from waiting
            // forever.
            gate.await(10, TimeUnit.SECONDS);
            return MainApi.getIndexSections(call);
        });
        try {
            EntryActivity entry = MainScreen.open().get();
            AppTestSupport.waitUntil(() -> entry.findViewById(R.id.linear_entry) != null
                    && ((LinearLayout) entry.findViewById(R.id.linear_entry)).getChildCount() == 1);
            LinearLayout sections = entry.findViewById(R.id.linear_entry);
            assertEquals("旧模块", modules(sections).get(0).getText().toString());
            // The loading view stays hidden while cached sections are shown.
            assertFalse(entry.findViewById(R.id.online_loading_ctrl).isShown());

            // Releasing the gate lets the real answer replace the cache with its three sections.
            gate.countDown();
            AppTestSupport.waitUntil(() -> sections.getChildCount() == 3);
            // The new answer is written back under entry26201.
            assertTrue(entry.getSharedPreferences("settingpref", Context.MODE_PRIVATE)
                    .getString("entry26201", "").contains("历年真题"));
        } finally {
            // Counting down again is a no-op if the gate is already open; it frees the handler if
            // the test failed earlier.
            gate.countDown();
            server.route(SECTIONS, MainApi::getIndexSections);
        }
    }

    /** A request that gets no answer keeps the cached sections on screen and says it failed. */
    @Test
    public void unansweredRequestKeepsTheCachedSections() throws Exception {
        cacheOldSection();
        // The handler throws, so the request gets no answer at all.
        server.route(SECTIONS, call -> {
            throw new IllegalStateException("sections unavailable");
        });
        try {
            EntryActivity entry = MainScreen.open().get();
            // The failure toast must appear while the cached section stays on screen.
            AppTestSupport.waitUntil(() -> entry.getString(R.string.message_c00005).equals(MainScreen.toast()));
            LinearLayout sections = entry.findViewById(R.id.linear_entry);
            assertEquals(1, sections.getChildCount());
            assertEquals("旧模块", modules(sections).get(0).getText().toString());
        } finally {
            server.route(SECTIONS, MainApi::getIndexSections);
        }
    }

    /** A refused request (here a stale token) clears the sections and says why. */
    @Test
    public void failedRequestClearsTheSections() throws Exception {
        // One subject, 26201, and a cached section for it are stored before login.
        RuntimeEnvironment.getApplication().getSharedPreferences("settingpref", Context.MODE_PRIVATE).edit()
                .putString("categorylist", "{\"subjectList\":[{\"subjectId\":26201,\"subjectName\":\"行测\",\"displayMode\":0}]}")
                .putString("entry26201", "[{\"sectionName\":\"题库\",\"modules\":[]}]")
                .commit();
        MainScreen.logIn();
        // Written after logIn, so this token is the one in place when the screen opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("settingpref", Context.MODE_PRIVATE).edit()
                .putString("token", "stale").commit();
        EntryActivity entry = MainScreen.follow().get();
        LinearLayout sections = entry.findViewById(R.id.linear_entry);
        // The refusal empties the container, cached section included, and shows the E00048
        // message.
        AppTestSupport.waitUntil(() -> sections.getChildCount() == 0
                && entry.getString(R.string.message_E00048).equals(MainScreen.toast()));
    }

    /** Caches one section, 往期, with one module, 旧模块, as an earlier answer for 行测 would have. */
    private static void cacheOldSection() {
        // Cached sections sit under "entry" followed by the subject id.
        RuntimeEnvironment.getApplication().getSharedPreferences("settingpref", Context.MODE_PRIVATE).edit()
                .putString("entry26201", "[{\"sectionName\":\"往期\",\"modules\":[{\"moduleName\":\"旧模块\","
                        + "\"subjectId\":26201,\"resourceType\":1}]}]")
                .commit();
    }

    /**
     * Collects clickable module slots in section, row, slot order; slots without a click listener
     * are empty and left out.
     */
    private static List<TextView> modules(LinearLayout sections) {
        List<TextView> modules = new ArrayList<>();
        for (int s = 0; s < sections.getChildCount(); s++) {
            ViewGroup rows = sections.getChildAt(s).findViewById(R.id.entry_list);
            for (int r = 0; r < rows.getChildCount(); r++) {
                for (int id : new int[] {R.id.item1, R.id.item2, R.id.item3}) {
                    TextView item = rows.getChildAt(r).findViewById(id);
                    if (item.hasOnClickListeners()) {
                        modules.add(item);
                    }
                }
            }
        }
        return modules;
    }

    private static String loadingText(EntryActivity entry) {
        View loading = entry.findViewById(R.id.online_loading_ctrl);
        // Returns null while the loading view is not in the layout.
        return loading == null ? null : ((TextView) loading.findViewById(R.id.text_view)).getText().toString();
    }
}
