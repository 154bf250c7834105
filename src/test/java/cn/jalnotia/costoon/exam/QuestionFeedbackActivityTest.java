/*
 * Reaches the feedback screen the way a user does. setUp marks question 50001 wrong and opens the
 * error list's practice for category 262310101. It then opens the one-by-one analysis and taps
 * feedback on page 0, keeping the Intent that starts feedback. Each test builds the feedback
 * screen from that Intent and presses the action bar's right text to send. One test sends with
 * boxes ticked and no text. The other sends with a stale token and expects a refusal.
 */
package cn.jalnotia.costoon.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import apistub.PracticeApi;
import cn.jalnotia.guokao.R;
import cn.jalnotia.testing.AppTestSupport;
import cn.jalnotia.testing.PracticeTestSupport;

/** Question feedback (QuestionFeedbackActivity), opened from a one-by-one analysis page. */
@RunWith(RobolectricTestRunner.class)
public class QuestionFeedbackActivityTest {

    /**
     * The practice record of the logged-in user; sent feedback lands in its feedback list.
     */
    private PracticeApi.Record record;
    private Intent intent;

    @Before
    public void setUp() throws Exception {
        // Makes sure the stub server exists before the login and the requests that follow.
        AppTestSupport.server();
        record = PracticeTestSupport.freshRecord(PracticeTestSupport.login());
        // Without a wrong question the error list has nothing to start an exam from.
        record.wrong.add(50001);
        PracticeErrorActivity tree = Robolectric.buildActivity(PracticeErrorActivity.class,
                new Intent().putExtra("category2", PracticeTestSupport.SUBJECT)).setup().get();
        tree.startExam(262310101, "时事政治");
        QuestionAnalysisOneByOneActivity oneByOne = Robolectric.buildActivity(QuestionAnalysisOneByOneActivity.class,
                PracticeTestSupport.started(tree)).setup().get();
        // Idling the main looper attaches the pager's first fragment; without it findFragmentByTag
        // finds nothing.
        shadowOf(Looper.getMainLooper()).idle();
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // fragments, here for position 0.
        oneByOne.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_analysis + ":0")
                .getView().findViewById(R.id.feedback).performClick();
        // The started Intent is kept and not launched, so each test builds its own feedback screen
        // from it.
        intent = shadowOf(oneByOne).getNextStartedActivity();
    }

    /**
     * The send button lives in the action bar's custom view, not in the activity's layout.
     */
    private static void commit(QuestionFeedbackActivity activity) {
        activity.getSupportActionBar().getCustomView().findViewById(R.id.v2_actionbar_entry_right_text).performClick();
    }

    @Test
    public void feedbackIsSentWithTheTickedKindsEvenWithoutText() throws Exception {
        assertEquals(50001, intent.getIntExtra("questionid", 0));
        QuestionFeedbackActivity activity = Robolectric.buildActivity(QuestionFeedbackActivity.class, intent).setup().get();
        // The video kind is offered for this question, so it can be ticked further down.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_error).getVisibility());

        // Sending with no kind ticked only shows a toast and sends nothing.
        commit(activity);
        assertEquals("请选择错误类型", PracticeTestSupport.toastText());
        assertTrue(record.feedback.isEmpty());

        ((CheckBox) activity.findViewById(R.id.answer_error)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.video_error)).setChecked(true);
        // Two kinds ticked and the text left empty are enough for the send to go through.
        commit(activity);
        AppTestSupport.waitUntil(activity::isFinishing);
        assertEquals("提交成功，感谢您的反馈", PracticeTestSupport.toastText());
        // The first sent entry; the question id 50001 goes out under CategoryID.
        Map<String, String> sent = record.feedback.get(0);
        assertEquals("50001", sent.get("CategoryID"));
        assertEquals("", sent.get("Content"));
        // debugInfo is JSON that maps each ticked kind's number to its label (4 for the answer, 1
        // for the video). It also carries the category id and name that startExam was given.
        assertTrue(sent.get("debugInfo").contains("\"4\":\"答案错误\""));
        assertTrue(sent.get("debugInfo").contains("\"1\":\"视频错误\""));
        assertTrue(sent.get("debugInfo").contains("\"categoryId\":\"262310101\""));
        assertTrue(sent.get("debugInfo").contains("\"categoryName\":\"时事政治\""));
    }

    @Test
    public void aRefusedFeedbackKeepsTheScreenOpen() throws Exception {
        // A stale token is written, and initialize makes the application pick it up, so the server
        // refuses the send.
        RuntimeEnvironment.getApplication().getSharedPreferences("settingpref", Context.MODE_PRIVATE).edit()
                .putString("token", "expired").commit();
        cn.jalnotia.support.MotoonApplication.getInstance().initialize();
        QuestionFeedbackActivity activity = Robolectric.buildActivity(QuestionFeedbackActivity.class, intent).setup().get();
        ((CheckBox) activity.findViewById(R.id.other_error)).setChecked(true);
        commit(activity);
        // The refusal arrives asynchronously, so the test waits for the failure toast.
        AppTestSupport.waitUntil(() -> activity.getString(R.string.v2_tip_feedback_fail).equals(PracticeTestSupport.toastText()));
        assertFalse(activity.isFinishing());
        assertTrue(record.feedback.isEmpty());
    }
}
