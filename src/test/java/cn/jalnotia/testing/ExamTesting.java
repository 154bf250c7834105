package cn.jalnotia.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.Robolectric;

import java.io.IOException;

import apistub.Store;
import cn.jalnotia.costoon.exam.ExamAuthentServantActivity;
import cn.jalnotia.costoon.exam.QuestionExamineActivityV2;
import cn.jalnotia.costoon.exam.QuestionExamineReportActivityV2;
import cn.jalnotia.guokao.R;

/** Exam tests: a logged-in user of its own, and the next screen an activity starts. */
public final class ExamTesting {

    /** Starts the server and logs in a user of its own device, as SplashActivity stores it. */
    public static Store.User login(String device) throws IOException {
        return AppTestSupport.logIn(device);
    }

    /** The next activity started (the given one started it), built from that Intent. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The rows of a list without its headers and footers. */
    public static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The hub of a category (resource type 1 of the home screen) once its recommended papers are listed. */
    public static ExamAuthentServantActivity hub(int category) throws Exception {
        Intent intent = new Intent().putExtra("category2", category).putExtra("isExpounding", false);
        ExamAuthentServantActivity hub = Robolectric.buildActivity(ExamAuthentServantActivity.class, intent).setup().get();
        AppTestSupport.waitUntil(() -> papers(hub) != null && rows(papers(hub)).getCount() > 0);
        return hub;
    }

    /** The recommended papers' list of a hub or mock screen. */
    public static ListView papers(Activity screen) {
        View view = screen.findViewById(R.id.list);
        return view instanceof ListView && ((ListView) view).getAdapter() != null ? (ListView) view : null;
    }

    /** Taps a paper of the list and returns the screen it opens. */
    public static <T extends Activity> T open(Activity screen, int row, Class<T> type) throws Exception {
        tapRow(papers(screen), row);
        AppTestSupport.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return next(screen, type);
    }

    /** The exam of a paper started afresh from the hub of its category. */
    public static QuestionExamineActivityV2 exam(int category, int row) throws Exception {
        return open(hub(category), row, QuestionExamineActivityV2.class);
    }

    /** The view of question page i of a question screen. */
    public static View page(FragmentActivity screen, int pager, int i) {
        Fragment f = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + i);
        return f == null ? null : f.getView();
    }

    /** Ticks the options (ids of R.id.optionNm) of the exam's current question. */
    public static void choose(QuestionExamineActivityV2 exam, int... options) {
        ViewPager pager = exam.findViewById(R.id.pager_info);
        View page = page(exam, R.id.pager_info, pager.getCurrentItem());
        for (int option : options) {
            ((CompoundButton) page.findViewById(option)).toggle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the two questions of paper 9002 (right B, then wrong A), submits and returns the report. */
    public static QuestionExamineReportActivityV2 submit9002() throws Exception {
        QuestionExamineActivityV2 exam = exam(26201, 1);
        choose(exam, R.id.option2m);
        choose(exam, R.id.option1m);
        exam.findViewById(R.id.button_submit2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        return next(exam, QuestionExamineReportActivityV2.class);
    }

    /** The exam's clock in its action bar. */
    public static String clock(QuestionExamineActivityV2 exam) {
        return ((android.widget.TextView) exam.getSupportActionBar().getCustomView().findViewById(R.id.question_time)).getText().toString();
    }

    /** Runs the main looper for the given seconds. */
    public static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(seconds));
    }

    /** Lets minutes pass at once: the clock moves on, then the tasks due run (a clock tick among them). */
    public static void elapse(long seconds) {
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(seconds - 1));
        idle(1);
    }

    /** Closes an overlay the exam started for a result, and hands its result back to the exam. */
    public static void answer(QuestionExamineActivityV2 exam, Activity overlay) {
        org.robolectric.shadows.ShadowActivity shadow = shadowOf(overlay);
        shadowOf(exam).receiveResult(overlay.getIntent(),
                shadow.getResultCode(), shadow.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the latest toast (plain or with a picture). */
    public static String toast() {
        View view = org.robolectric.shadows.ShadowToast.getLatestToast().getView();
        if (view instanceof android.view.ViewGroup) {
            return ((android.widget.TextView) ((android.view.ViewGroup) view).getChildAt(1)).getText().toString();
        }
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** The button of a dialog (or any view tree) showing the given text. */
    public static View button(View root, String text) {
        return AppTestSupport.button(root, text);
    }

    /** Taps a data row of a list that may have headers. */
    public static void tapRow(ListView list, int row) {
        int position = list.getHeaderViewsCount() + row;
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
    }
}
