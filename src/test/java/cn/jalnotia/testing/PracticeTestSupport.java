package cn.jalnotia.testing;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import apistub.PracticeApi;
import apistub.Store;
import cn.jalnotia.costoon.exam.ExamPracticeActivity;
import cn.jalnotia.costoon.exam.QuestionActivityV2;
import cn.jalnotia.guokao.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * Logs the test device in as the splash does (userID and token in "settingpref") and gives the
 * stand-in server's practice record of that user.
 */
public final class PracticeTestSupport {

    /** The subject the home screen's practice modules pass as category2. */
    public static final int SUBJECT = 26201;

    public static Store.User login() throws Exception {
        return AppTestSupport.logIn("test-device");
    }

    /** A fresh record, so each test starts with no answers, wrong questions or favourites. */
    public static PracticeApi.Record freshRecord(Store.User user) {
        user.state.remove("practice");
        return PracticeApi.record(user);
    }

    /** The text of the latest toast, plain or with a picture (MessageUtil), or null. */
    public static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        return toast.getView() == null ? ShadowToast.getTextOfLatestToast() : text(toast.getView());
    }

    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = text(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    /**
     * The Intent the practice tree builds for a leaf: count questions of category (under parent),
     * drawn by the server.
     */
    public static Intent practiceIntent(int parent, int category, String name, int count) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("examCount", Context.MODE_PRIVATE).edit()
                .putInt("examCount", count).commit();
        Intent intent = new Intent().putExtra("category2", SUBJECT);
        ExamPracticeActivity tree = Robolectric.buildActivity(ExamPracticeActivity.class, intent).setup().get();
        tree.startExam(parent, category, name);
        return started(tree);
    }

    /** Waits for the activity to start another one and gives its Intent. */
    public static Intent started(android.app.Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        AppTestSupport.waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * The report Intent of a practice of "时事政治" (50001 single A, 50002 multiple BCD, 50003
     * judge A) answered A, B (wrong), A and submitted.
     */
    public static Intent submittedPractice() throws Exception {
        Intent intent = practiceIntent(2623101, 262310101, "时事政治", 10);
        QuestionActivityV2 session = Robolectric.buildActivity(QuestionActivityV2.class, intent).setup().get();
        ViewPager pager = session.findViewById(R.id.pager_info);
        int[][] taps = {{R.id.option1}, {R.id.option2, R.id.submit}, {R.id.option1}};
        for (int[] page : taps) {
            shadowOf(Looper.getMainLooper()).idle();
            for (int id : page) {
                session.getSupportFragmentManager()
                        .findFragmentByTag("android:switcher:" + R.id.pager_info + ":" + pager.getCurrentItem())
                        .getView().findViewById(id).performClick();
            }
        }
        session.findViewById(R.id.button_submit2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return shadowOf(session).getNextStartedActivity();
    }
}
