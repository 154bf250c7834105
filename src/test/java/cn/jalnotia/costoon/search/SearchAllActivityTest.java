/*
 * Tests the combined search screen that previews books and courses for one subject. setUp logs in
 * and clears the search history. It then seeds three books and three courses of the subject under
 * KEY, plus one book of another subject, and tearDown closes these records. Tests drive the screen
 * through type(), then one of the OK button, the hardware enter key, the keyboard search action or
 * a history entry. They check the previews, the screens that rows and "all" links open, the stored
 * history, the failure messages, and the handling of blank or unmatched keywords. Server calls are
 * counted before an action so the calls that action made can be told apart.
 */
package cn.jalnotia.costoon.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import apistub.ApiServer;
import apistub.SearchApi;
import cn.jalnotia.costoon.book.BookDetailsActivity;
import cn.jalnotia.costoon.main.EntryActivity;
import cn.jalnotia.costoon.video.VideoDetailsActivity;
import cn.jalnotia.database.SearchHistoryInfoDBTask;
import cn.jalnotia.guokao.R;
import cn.jalnotia.testing.AppTestSupport;
import cn.jalnotia.testing.CatalogueTestSupport;
import cn.jalnotia.testing.MainScreen;

@RunWith(RobolectricTestRunner.class)
public class SearchAllActivityTest {

    /**
     * Route of the combined search call. It is counted in server.calls() and swapped in the
     * failure test.
     */
    private static final String SEARCH = "api30/dq/index_service/searchResource";
    /** A subject of the stand-in catalogue (books.json / courses.json categoryID). */
    private static final int SUBJECT = 26201;

    /**
     * A keyword that only the seeded records carry, so every match comes from setUp.
     */
    private static final String KEY = "检索样例";

    private ApiServer server;
    /**
     * Records added in setUp, kept so tearDown can close each one.
     */
    private final List<CatalogueTestSupport.Added> added = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.server();
        MainScreen.logIn();
        // Clearing the history first keeps the history checks independent of earlier tests.
        SearchHistoryInfoDBTask.deleteAll();
        // Three books and courses of the subject that only KEY finds, and a book of another one.
        added.add(CatalogueTestSupport.addCopies(server, "books", "bookId", "bookName", "categoryID",
                26202, 9200, KEY + " 其他", 1));
        // The book of subject 26202 shares the keyword. The previews expect only books 9201 to
        // 9203 and courses 9301 to 9303.
        added.add(CatalogueTestSupport.addCopies(server, "books", "bookId", "bookName", "categoryID",
                SUBJECT, 9201, KEY, 3));
        added.add(CatalogueTestSupport.addCopies(server, "courses", "multiVideoId", "multiVideoName",
                "categoryId", SUBJECT, 9301, KEY, 3));
    }

    @After
    public void tearDown() {
        // Closes each seeded set. JUnit runs @After even when a test fails, so the records do not
        // leak into other tests.
        for (CatalogueTestSupport.Added records : added) {
            records.close();
        }
    }

    /** Opened with the extra the main screen's search bar gives it. */
    private SearchAllActivity open() {
        // Builds the screen with only the CategoryId extra, without going through the main screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchAllActivity.class);
        intent.putExtra("CategoryId", SUBJECT);
        return Robolectric.buildActivity(SearchAllActivity.class, intent).setup().get();
    }

    /**
     * Idles the main looper after setting the text so that work posted in response has run. The
     * history list and button-label checks depend on that work.
     */
    private static void type(SearchAllActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.search_edit_text)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static LinearLayout books(SearchAllActivity activity) {
        return activity.findViewById(R.id.linear_book);
    }

    private static LinearLayout courses(SearchAllActivity activity) {
        return activity.findViewById(R.id.linear_video);
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.text_name)).getText().toString();
    }

    @Test
    public void keywordShowsBooksAndCoursesThatOpenTheirScreens() throws Exception {
        // Reached from the main screen's search bar, on its first subject.
        EntryActivity entry = MainScreen.open().get();
        TextView subject = entry.findViewById(R.id.text_center);
        // Waits until the title no longer shows the app name, so that a subject has loaded before
        // the search bar is tapped.
        AppTestSupport.waitUntil(() -> !entry.getString(R.string.app_name).equals(subject.getText().toString()));
        entry.findViewById(R.id.search_bar).performClick();
        // Uses the intent the main screen actually started, so the extras come from the search
        // bar.
        Intent search = shadowOf(entry).getNextStartedActivity();
        SearchAllActivity activity = Robolectric.buildActivity(SearchAllActivity.class, search).setup().get();
        type(activity, KEY);
        activity.findViewById(R.id.buttonOK).performClick();
        // Books appear asynchronously, after the search call returns.
        AppTestSupport.waitUntil(() -> books(activity).getChildCount() > 0);

        // A preview of two of each, from the subject only.
        assertEquals(Arrays.asList(KEY + " 1", KEY + " 2"),
                Arrays.asList(name(books(activity).getChildAt(0)), name(books(activity).getChildAt(1))));
        assertEquals(Arrays.asList(KEY + " 1", KEY + " 2"),
                Arrays.asList(name(courses(activity).getChildAt(0)), name(courses(activity).getChildAt(1))));
        // There are more matching courses than are shown, so the "all courses" link is visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_video_all).getVisibility());
        // The searched keyword is stored once in the history and is found by its first character.
        assertEquals(Collections.singletonList(KEY), SearchHistoryInfoDBTask.startWith("检"));

        // The second book preview maps to id 9202. The first course maps to 9301 and opens with
        // PlayVideo true and Type 0.
        books(activity).getChildAt(1).performClick();
        Intent book = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailsActivity.class.getName(), book.getComponent().getClassName());
        assertEquals(9202, book.getIntExtra("BookID", 0));

        courses(activity).getChildAt(0).performClick();
        Intent course = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailsActivity.class.getName(), course.getComponent().getClassName());
        assertEquals(9301, course.getIntExtra("MultiVideoID", 0));
        assertTrue(course.getBooleanExtra("PlayVideo", false));
        assertEquals(0, course.getIntExtra("Type", -1));

        // Both "all" links pass the keyword as Tag, but the subject goes under different extra
        // names: CategoryChoiceBean for books and Category for courses.
        activity.findViewById(R.id.bottom_book).performClick();
        Intent allBooks = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookSearchListActivity.class.getName(), allBooks.getComponent().getClassName());
        assertEquals(KEY, allBooks.getStringExtra("Tag"));
        assertEquals(SUBJECT, allBooks.getIntExtra("CategoryChoiceBean", 0));

        activity.findViewById(R.id.bottom_video).performClick();
        Intent allCourses = shadowOf(activity).getNextStartedActivity();
        assertEquals(MulitVideoSearchListActivity.class.getName(), allCourses.getComponent().getClassName());
        assertEquals(KEY, allCourses.getStringExtra("Tag"));
        assertEquals(SUBJECT, allCourses.getIntExtra("Category", 0));
    }

    @Test
    public void hardwareEnterSearchesOnce() throws Exception {
        // A key press gives the edit text a down and an up of the enter key: one search, each result once.
        SearchAllActivity activity = open();
        type(activity, KEY);
        int calls = server.calls().size();
        EditText edit = activity.findViewById(R.id.search_edit_text);
        // Dispatches both the down and the up event. The checks below require one search call
        // among the new calls and two rows per preview, so handling both events would show up as a
        // second call or as extra rows.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        AppTestSupport.waitUntil(() -> courses(activity).getChildCount() > 0);
        // Gives a possible second search time to land before the count is taken.
        AppTestSupport.settle();

        // Counts SEARCH only among the calls made after the key presses.
        assertEquals(1, Collections.frequency(server.calls().subList(calls, server.calls().size()), SEARCH));
        assertEquals(Arrays.asList(KEY + " 1", KEY + " 2"),
                Arrays.asList(name(books(activity).getChildAt(0)), name(books(activity).getChildAt(1))));
        assertEquals(2, books(activity).getChildCount());
        assertEquals(2, courses(activity).getChildCount());
    }

    @Test
    public void historyIsShownWhileTypingPickedAndDeleted() throws Exception {
        SearchAllActivity first = open();
        // Five searches, with 申论 entered twice; the repeat must not add a second entry.
        for (String keyWord : new String[] { "申论", "数量", "大作文申论", "申论写作", "申论" }) {
            type(first, keyWord);
            first.findViewById(R.id.buttonOK).performClick();
        }

        SearchAllActivity activity = open();
        ListView history = activity.findViewById(R.id.search_history_list);
        // Nothing is typed yet, so no history is shown.
        assertEquals(View.GONE, history.getVisibility());
        type(activity, "申");
        assertEquals(View.VISIBLE, history.getVisibility());
        // Kept once each; those starting with the text first, newest first; "数量" doesn't match.
        assertEquals(Arrays.asList("申论", "申论写作", "大作文申论"), Arrays.asList(history.getItemAtPosition(0),
                history.getItemAtPosition(1), history.getItemAtPosition(2)));
        // Three entries once the footer is excluded.
        assertEquals(3, history.getAdapter().getCount() - history.getFooterViewsCount());
        // A longer prefix narrows the list to one entry, and a prefix that matches no entry hides
        // the list.
        type(activity, "申论写");
        assertEquals(1, history.getAdapter().getCount() - history.getFooterViewsCount());
        type(activity, "英语");
        assertEquals(View.GONE, history.getVisibility());

        type(activity, "申");
        // The delete icon of the first row removes 申论 from the database at once.
        history.getChildAt(0).findViewById(R.id.image_delete_history).performClick();
        assertEquals(Arrays.asList("申论写作", "大作文申论"), SearchHistoryInfoDBTask.startWith("申"));
        // Idles so the list refreshes before its footer is taken from the adapter.
        shadowOf(Looper.getMainLooper()).idle();
        // The footer clears all.
        history.getAdapter().getView(history.getAdapter().getCount() - 1, null, history).performClick();
        assertEquals(View.GONE, history.getVisibility());
        // An empty prefix matches every entry, so an empty result means all entries are gone.
        assertTrue(SearchHistoryInfoDBTask.startWith("").isEmpty());

        // Picking an entry searches it at once.
        SearchHistoryInfoDBTask.add(KEY);
        type(activity, "检");
        // Clicking the entry is expected to start a search without pressing OK.
        history.performItemClick(history.getChildAt(0), 0, 0);
        AppTestSupport.waitUntil(() -> courses(activity).getChildCount() > 0);
        assertEquals(KEY + " 1", name(books(activity).getChildAt(0)));
    }

    @Test
    public void emptyKeywordIsNotSearchedAndNoMatchShowsNothing() throws Exception {
        SearchAllActivity activity = open();
        // Baseline count, used to show that the blank input makes no call.
        int calls = server.calls().size();
        // Blanks only: the keyboard's search key gets the notice, the button stays "cancel".
        type(activity, "   ");
        ((EditText) activity.findViewById(R.id.search_edit_text)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // With only blanks, the button keeps its cancel label, a toast shows the search notice,
        // and no server call is made.
        assertEquals("取消", ((TextView) activity.findViewById(R.id.buttonOK)).getText().toString());
        assertEquals(activity.getString(R.string.search_notice), ShadowToast.getTextOfLatestToast());
        assertEquals(calls, server.calls().size());

        type(activity, "没有这本书");
        activity.findViewById(R.id.buttonOK).performClick();
        // Waits for a new call and for the loading view to hide. The first new call must be the
        // search.
        AppTestSupport.waitUntil(() -> server.calls().size() > calls
                && activity.findViewById(R.id.online_loading_ctrl).getVisibility() == View.GONE);
        assertEquals(SEARCH, server.calls().get(calls));
        // With no matches, both "all" links stay hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.linear_book_all).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.linear_video_all).getVisibility());

        // With an empty field, the button acts as cancel and finishes the screen.
        type(activity, "");
        activity.findViewById(R.id.buttonOK).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedSearchShowsTheFailure() throws Exception {
        SearchAllActivity activity = open();
        // The handler throws, so the call fails; the screen is expected to show message_c00005.
        server.route(SEARCH, call -> {
            throw new IllegalStateException("down");
        });
        // The finally block restores the normal handler so later tests search normally.
        try {
            type(activity, KEY);
            activity.findViewById(R.id.buttonOK).performClick();
            TextView message = activity.findViewById(R.id.text_view);
            AppTestSupport.waitUntil(() -> activity.getString(R.string.message_c00005)
                    .equals(message.getText().toString()));
            // A refused login is told as such.
            server.route(SEARCH, call -> {
                // A CodeError carrying E00048 must be shown with its own message, distinct from
                // the generic failure.
                throw new ApiServer.CodeError("E00048");
            });
            ((EditText) activity.findViewById(R.id.search_edit_text)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            AppTestSupport.waitUntil(() -> activity.getString(R.string.message_E00048)
                    .equals(message.getText().toString()));
        } finally {
            server.route(SEARCH, SearchApi::searchResource);
        }
        // After the failures, the loading view stays visible and the "all books" link stays
        // hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.online_loading_ctrl).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.linear_book_all).getVisibility());
    }
}
