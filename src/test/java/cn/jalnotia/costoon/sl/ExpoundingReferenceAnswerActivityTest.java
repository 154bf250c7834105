/*
 * Robolectric test that walks the essay screens from the material page through the answer page to
 * the reference-answer page, and checks that the last page shows the first question's answer as
 * stored on the stub API server. Each screen is built from the intent the one before it started,
 * since Robolectric records started activities and does not launch them.
 */
package cn.jalnotia.costoon.sl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apistub.ApiServer;
import cn.jalnotia.guokao.R;
import cn.jalnotia.testing.EssayTestSupport;

@RunWith(RobolectricTestRunner.class)
public class ExpoundingReferenceAnswerActivityTest {

    @Test
    public void answerPageShowsTheQuestionsReferenceAnswer() throws Exception {
        // The server handle is kept so the stored essay data can be read for the comparison.
        ApiServer server = EssayTestSupport.loggedIn();
        ExamAuthenticExpoundingDataActivity materials = Robolectric.buildActivity(
                ExamAuthenticExpoundingDataActivity.class,
                EssayTestSupport.openQuestion(EssayTestSupport.CATEGORY, "归纳概括", 0)).setup().get();
        // The right-hand title button starts the answer screen, and its recorded intent builds
        // that screen next.
        materials.getSupportActionBar().getCustomView().findViewById(R.id.textview_right).performClick();
        ExamAuthenticExpoundingAnswerActivity answer = Robolectric.buildActivity(
                ExamAuthenticExpoundingAnswerActivity.class, shadowOf(materials).getNextStartedActivity())
                .setup().get();
        // Idling lets the answer screen attach its fragments before the first one's view is used.
        shadowOf(Looper.getMainLooper()).idle();
        answer.fragments.get(0).getView().findViewById(R.id.button_select_tdc).performClick();

        Intent next = shadowOf(answer).getNextStartedActivity();
        ExpoundingReferenceAnswerActivity reference = Robolectric.buildActivity(
                ExpoundingReferenceAnswerActivity.class, next).setup().get();
        // The expected text is read from the stub's essay JSON, as the answer field of question 0.
        JsonElement question = server.store().json("essay").getAsJsonObject().getAsJsonArray("questions").get(0);
        assertEquals(question.getAsJsonObject().get("answer").getAsString(),
                ((TextView) reference.findViewById(R.id.textview_answer)).getText().toString());
        assertEquals("参考答案", ((TextView) reference.getSupportActionBar().getCustomView()
                .findViewById(R.id.textview_center)).getText().toString());
    }
}
