/*
 * Opens the main screen against the stub server. It checks the first subject and its three
 * sections, that display metrics are stored in J.mMetrics, the sliding menu and the subject the
 * search receives. It also checks that back asks first and only leaves on the positive button.
 * tearDown settles outstanding work after each test.
 */
package cn.jalnotia.costoon.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.jalnotia.common.J;
import cn.jalnotia.costoon.search.SearchAllActivity;
import cn.jalnotia.guokao.R;
import cn.jalnotia.testing.AppTestSupport;
import cn.jalnotia.testing.MainScreen;

@RunWith(RobolectricTestRunner.class)
public class EntryActivityTest {

    @Before
    public void setUp() throws Exception {
        // Starts or reuses the stub server that the main screen loads from.
        AppTestSupport.server();
    }

    @After
    public void tearDown() throws Exception {
        // Lets pending work finish so it does not spill into the next test.
        AppTestSupport.settle();
    }

    @Test
    public void opensOnTheFirstSubjectWithItsMenuAndSearch() throws Exception {
        EntryActivity entry = MainScreen.open().get();
        TextView title = entry.findViewById(R.id.text_center);
        // Title and sections load asynchronously; both must show before anything else is checked.
        AppTestSupport.waitUntil(() -> "行测".equals(title.getText().toString())
                && ((LinearLayout) entry.findViewById(R.id.linear_entry)).getChildCount() == 3);
        // The entry screen records display metrics in J.mMetrics for other screens to use.
        assertEquals(entry.getResources().getDisplayMetrics().widthPixels, J.mMetrics.widthPixels);

        // The subject list stays hidden until the menu button opens it.
        assertFalse(entry.findViewById(R.id.list_category).isShown());
        entry.findViewById(R.id.img_slidingmenu).performClick();
        assertTrue(entry.findViewById(R.id.list_category).isShown());

        entry.findViewById(R.id.search_bar).performClick();
        Intent search = shadowOf(entry).getNextStartedActivity();
        assertEquals(SearchAllActivity.class.getName(), search.getComponent().getClassName());
        // Search receives the subject on show, 26201.
        assertEquals(26201, search.getIntExtra("CategoryId", 0));
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        EntryActivity entry = MainScreen.open().get();
        entry.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(entry.getString(R.string.dialog_message), shadowOf(dialog).getMessage().toString());
        // The negative button only dismisses the dialog; the screen stays open.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(entry.isFinishing());

        entry.onBackPressed();
        // A second back shows the dialog again, and its positive button finishes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(entry.isFinishing());
    }
}
