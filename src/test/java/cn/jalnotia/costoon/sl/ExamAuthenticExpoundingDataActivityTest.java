/*
 * Robolectric tests for the essay-material screen: marks made by long-press dragging over the
 * material text are stored per material through ExpoundingDBTask, restyled by a color button,
 * shown underlined after a reopen, and deleted from the note bar. Touches are built from the
 * laid-out positions of the text's characters and sent to the scroll view, so drag, tap and touch
 * share one path from a character index to screen coordinates. After opening a screen or acting on
 * it, the tests idle the main looper so posted UI work has finished before any assertion.
 */
package cn.jalnotia.costoon.sl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;

import cn.jalnotia.costoon.view.ColorUnderlineSpan;
import cn.jalnotia.database.ExpoundingDBTask;
import cn.jalnotia.guokao.R;
import cn.jalnotia.support.bean.ExpoundingMaterialNote;
import cn.jalnotia.testing.EssayTestSupport;

/** Native graphics: marking maps touch points to characters through the text's real layout. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ExamAuthenticExpoundingDataActivityTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test so each screen opens for a logged-in user.
        EssayTestSupport.loggedIn();
    }

    @Test
    public void markIsKeptAcrossAReopenRestyledAndDeleted() throws Exception {
        Intent intent = EssayTestSupport.openQuestion(EssayTestSupport.CATEGORY, "归纳概括", 0);
        ExamAuthenticExpoundingDataActivity activity = open(intent);
        // The title comes from the opening arguments, and with a single question the material tabs
        // stay hidden.
        assertEquals("归纳概括 (1)", ((TextView) activity.getSupportActionBar().getCustomView()
                .findViewById(R.id.textview_center)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.linear_tabs).getVisibility());

        // Long press on character 2 of the first line, drag to character 8 and let go.
        drag(activity, 2, 8);
        // 5101 is the material this question opens; the drag from character 2 to 8 must store
        // exactly one note with those bounds, show the note bar and paint one background span in
        // the asserted default color.
        List<ExpoundingMaterialNote> notes = ExpoundingDBTask.getNotes(5101);
        assertEquals(1, notes.size());
        assertEquals(2, notes.get(0).getStart());
        assertEquals(8, notes.get(0).getEnd());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.note_overlay).getVisibility());
        assertEquals(0xFFFF292A, span(activity, BackgroundColorSpan.class).getBackgroundColor());

        // The third color button stores style 2 on the same note and repaints the one background
        // span in the asserted color.
        activity.findViewById(R.id.color_select_3).performClick();
        assertEquals(2, ExpoundingDBTask.getNotes(5101).get(0).getStyle());
        assertEquals(0xFF98F4BF, span(activity, BackgroundColorSpan.class).getBackgroundColor());

        // Opened again, the material shows the kept mark underlined; a tap on it opens its bar.
        ExamAuthenticExpoundingDataActivity again = open(intent);
        // On the fresh screen the kept note appears as one underline span over 2..8; span() fails
        // the test unless there is exactly one.
        span(again, ColorUnderlineSpan.class);
        // Character 4 lies inside 2..8, so the tap hits the mark and brings back the bar, with a
        // background span in the kept color.
        tap(again, 4);
        assertEquals(View.VISIBLE, again.findViewById(R.id.note_overlay).getVisibility());
        assertEquals(0xFF98F4BF, span(again, BackgroundColorSpan.class).getBackgroundColor());
        // Deleting empties the store for 5101 and leaves no span of any kind on characters 0..20.
        again.findViewById(R.id.delete).performClick();
        assertTrue(ExpoundingDBTask.getNotes(5101).isEmpty());
        assertEquals(0, ((Spanned) content(again).getText()).getSpans(0, 20, Object.class).length);
    }

    @Test
    public void paperShowsOneTabPerMaterialAndABackwardDragIsKeptForward() throws Exception {
        // A paper opens with all its materials: this one has two, each with its own radio button,
        // and the tab strip is shown.
        ExamAuthenticExpoundingDataActivity activity = open(EssayTestSupport.openPaper(0, "不限时作答"));
        assertEquals("2023年国考申论（地市级）", ((TextView) activity.getSupportActionBar().getCustomView()
                .findViewById(R.id.textview_center)).getText().toString());
        RadioGroup tabs = activity.findViewById(R.id.radio_group);
        assertEquals(2, tabs.getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_tabs).getVisibility());
        ((RadioButton) tabs.getChildAt(1)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content(activity).getText().toString().startsWith("在电商带动下"));

        // A drag from 8 back to 2 is stored with start 2 and end 8, the smaller index first.
        drag(activity, 8, 2);
        List<ExpoundingMaterialNote> notes = ExpoundingDBTask.getNotes(5102);
        assertEquals(2, notes.get(0).getStart());
        assertEquals(8, notes.get(0).getEnd());
        // A press let go where it started marks nothing.
        drag(activity, 12, 12);
        // Still one note, so the press at 12 added nothing.
        assertEquals(1, ExpoundingDBTask.getNotes(5102).size());
    }

    /** A rotation recreates the material's page, which shows the same material again. */
    @Test
    public void rotatingShowsTheSameMaterial() throws Exception {
        // A controller is kept instead of using open() because recreate() needs it, and the text
        // is read after idling, both before and after the recreation.
        ActivityController<ExamAuthenticExpoundingDataActivity> controller = Robolectric.buildActivity(
                ExamAuthenticExpoundingDataActivity.class,
                EssayTestSupport.openQuestion(EssayTestSupport.CATEGORY, "归纳概括", 0)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        String material = content(controller.get()).getText().toString();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(material, content(controller.get()).getText().toString());
    }

    /**
     * setup() takes the activity through create, start and resume, and idling the main looper then
     * runs the work it posted, such as filling in the material text.
     */
    private static ExamAuthenticExpoundingDataActivity open(Intent intent) {
        ExamAuthenticExpoundingDataActivity activity = Robolectric.buildActivity(
                ExamAuthenticExpoundingDataActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static TextView content(ExamAuthenticExpoundingDataActivity activity) {
        return activity.findViewById(R.id.textview_content);
    }

    /** The one span of that kind on the first line's characters 2..8. */
    private static <T> T span(ExamAuthenticExpoundingDataActivity activity, Class<T> kind) {
        // Only characters 0..20 are searched, which covers the 2..8 mark, and the asserts fail the
        // test on no span, several spans or other bounds.
        Spanned text = (Spanned) content(activity).getText();
        T[] spans = text.getSpans(0, 20, kind);
        assertEquals(1, spans.length);
        assertEquals(2, text.getSpanStart(spans[0]));
        assertEquals(8, text.getSpanEnd(spans[0]));
        return spans[0];
    }

    private static void drag(ExamAuthenticExpoundingDataActivity activity, int from, int to) {
        // All three events share this down time, so the view treats them as one gesture.
        long down = SystemClock.uptimeMillis();
        touch(activity, down, MotionEvent.ACTION_DOWN, from);
        // Waiting past the long-press timeout plus the tap timeout, with 50 ms spare, lets the
        // long press fire before the finger moves, so the move counts as part of a long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 50));
        touch(activity, down, MotionEvent.ACTION_MOVE, to);
        touch(activity, down, MotionEvent.ACTION_UP, to);
    }

    private static void tap(ExamAuthenticExpoundingDataActivity activity, int at) {
        // Down and up come with no wait between them, far under the long-press timeout, so the
        // view sees a tap; the idle then runs what the tap posted.
        long down = SystemClock.uptimeMillis();
        touch(activity, down, MotionEvent.ACTION_DOWN, at);
        touch(activity, down, MotionEvent.ACTION_UP, at);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A touch on the scroll view over character `index` of the material's first line. */
    private static void touch(ExamAuthenticExpoundingDataActivity activity, long down, int action, int index) {
        Layout layout = content(activity).getLayout();
        // One pixel right of the character's leading edge puts the touch inside that character,
        // not on its border with the one before.
        float x = layout.getPrimaryHorizontal(index) + 1;
        float y = (layout.getLineTop(0) + layout.getLineBottom(0)) / 2f;
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        // Sent to the scroll view, not to the text view, so the touch passes through the scroll
        // container as a finger's would; recycle() returns the event to the pool.
        activity.findViewById(R.id.scroll).dispatchTouchEvent(event);
        event.recycle();
    }
}
