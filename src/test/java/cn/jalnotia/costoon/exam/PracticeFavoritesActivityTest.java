/*
 * Tests the favourites tree. setUp puts two favourite questions, each with its category id, into a
 * fresh stub record, opens PracticeFavoritesActivity, and waits for two top rows. One test expands
 * a row, opens the leaf's single favourite in the one-by-one analysis, and unfavourites it there.
 * The other stores an expired token and checks that the refused request shows an error message
 * instead of rows.
 */
package cn.jalnotia.costoon.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apistub.PracticeApi;
import cn.jalnotia.bean.Category;
import cn.jalnotia.guokao.R;
import cn.jalnotia.support.MotoonApplication;
import cn.jalnotia.support.bean.QuestionInfoBean;
import cn.jalnotia.testing.AppTestSupport;
import cn.jalnotia.testing.PracticeTestSupport;
import cn.jalnotia.utils.PracticeHelper;

/** The favourites tree (PracticeFavoritesActivity), as the home screen's resource type 6 opens it. */
@RunWith(RobolectricTestRunner.class)
public class PracticeFavoritesActivityTest {

    private PracticeApi.Record record;
    private PracticeFavoritesActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.server();
        record = PracticeTestSupport.freshRecord(PracticeTestSupport.login());
        // Favourites as the practice screens add them: question id and its category.
        record.favourites.put(50006, 2623102);
        record.favourites.put(50009, 2623201);
        activity = Robolectric.buildActivity(PracticeFavoritesActivity.class,
                new Intent().putExtra("category2", PracticeTestSupport.SUBJECT).putExtra("isExpounding", false))
                .setup().get();
        list = activity.findViewById(R.id.list);
        // Waiting for both top rows makes each test start from a loaded, collapsed tree.
        AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 2);
    }

    @Test
    public void aFavouriteIsListedAndCanBeTakenOut() throws Exception {
        list.performItemClick(null, 0, 0);
        // Expanding row 0 inserts one child, 法律常识, directly below it at position 1.
        AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 3);
        Category leaf = (Category) list.getItemAtPosition(1);
        assertEquals("法律常识", leaf.getCategoryName());
        list.performItemClick(null, 1, 0);
        Intent intent = PracticeTestSupport.started(activity);
        // With the Favorite extra, the analysis screen runs in favourites mode, where the
        // answer-sheet and remove-error buttons are hidden.
        assertTrue(intent.getBooleanExtra("Favorite", false));
        java.util.List<QuestionInfoBean> infos = PracticeHelper.getInfo(intent.getLongExtra("QuestionKey", 0));
        assertEquals(1, infos.size());
        assertEquals(50006, infos.get(0).getQid());

        QuestionAnalysisOneByOneActivity oneByOne = Robolectric.buildActivity(QuestionAnalysisOneByOneActivity.class, intent)
                .setup().get();
        assertEquals(View.GONE, oneByOne.findViewById(R.id.button_answersheet).getVisibility());
        assertEquals(View.GONE, oneByOne.findViewById(R.id.button_remove_error).getVisibility());
        Button favorite = oneByOne.findViewById(R.id.button_favorite);
        String unfavorite = oneByOne.getString(R.string.action_question_unfavorite);
        // The button first shows the unfavourite label because the question loads as a favourite.
        // Clicking it removes 50006 from the record and switches the label back.
        AppTestSupport.waitUntil(() -> unfavorite.equals(favorite.getText().toString()));
        favorite.performClick();
        AppTestSupport.waitUntil(() -> !record.favourites.containsKey(50006));
        AppTestSupport.waitUntil(() -> oneByOne.getString(R.string.action_question_favorite).equals(favorite.getText().toString()));
    }

    @Test
    public void aRefusedTreeShowsTheErrorInsteadOfLoading() throws Exception {
        // Replaces the stored token and reinitialises the application, so the new activity, built
        // from the same Intent, requests with the expired value.
        activity.getSharedPreferences("settingpref", 0).edit().putString("token", "expired").commit();
        MotoonApplication.getInstance().initialize();
        PracticeFavoritesActivity refused = Robolectric.buildActivity(PracticeFavoritesActivity.class,
                activity.getIntent()).setup().get();
        TextView message = refused.findViewById(R.id.text_view);
        // The E00048 message takes the loading view's place and the list stays empty, instead of
        // the screen waiting for data.
        AppTestSupport.waitUntil(() -> refused.getString(R.string.message_E00048).equals(message.getText().toString()));
        assertEquals(0, ((ListView) refused.findViewById(R.id.list)).getAdapter().getCount());
    }
}
