package cn.jalnotia.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Dialog;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import apistub.ApiServer;
import cn.jalnotia.costoon.exam.ExamAuthentServantActivity;
import cn.jalnotia.costoon.exam.ExpoundingListActivityV2;
import cn.jalnotia.guokao.R;

/** The essay screens' way in: the logged-in test device and a question opened from the list. */
public final class EssayTestSupport {

    /** The category tree's 归纳概括 leaf in stubs/data/essay.json (12 questions). */
    public static final int CATEGORY = 26311;

    public static ApiServer loggedIn() throws Exception {
        AppTestSupport.logIn("test-device");
        return AppTestSupport.server();
    }

    /** The list as the practice tree opens it (categoryId, name). */
    public static Intent listIntent(int categoryId, String name) {
        return new Intent(RuntimeEnvironment.getApplication(), ExpoundingListActivityV2.class)
                .putExtra("categoryId", categoryId).putExtra("name", name);
    }

    /** Taps row `position` of a category's list; returns the Intent it starts (the materials). */
    public static Intent openQuestion(int categoryId, String name, int position) throws Exception {
        ExpoundingListActivityV2 list = Robolectric.buildActivity(ExpoundingListActivityV2.class,
                listIntent(categoryId, name)).setup().get();
        ListView rows = list.findViewById(R.id.list);
        AppTestSupport.waitUntil(() -> rows.getAdapter().getItem(position) != null);
        rows.performItemClick(null, position, position);
        AppTestSupport.waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        return shadowOf(list).getNextStartedActivity();
    }

    /**
     * Opens paper `position` of the essay paper hub that the home screen's 申论真题 (resource type 7)
     * starts, answering the timed-or-not dialog with `button`; returns the Intent it starts (the
     * materials).
     */
    public static Intent openPaper(int position, String button) throws Exception {
        ExamAuthentServantActivity hub = Robolectric.buildActivity(ExamAuthentServantActivity.class,
                MainScreen.module("申论真题")).setup().get();
        AppTestSupport.waitUntil(() -> {
            ListView rows = hub.findViewById(R.id.list);
            return rows != null && rows.getCount() > rows.getHeaderViewsCount() + position
                    && rows.getItemAtPosition(rows.getHeaderViewsCount() + position) != null;
        });
        ListView rows = hub.findViewById(R.id.list);
        rows.performItemClick(null, rows.getHeaderViewsCount() + position, 0);
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && AppTestSupport.button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button) != null);
        AppTestSupport.button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button).performClick();
        return shadowOf(hub).getNextStartedActivity();
    }
}
