/*
 * Opens QuestionAnalysisActivity the way the practice report does. setUp builds
 * QuestionReportActivityV2 from a submitted practice with three questions, and open() clicks the
 * report's error or all button and builds the analysis from the intent the report started. Pages
 * are found by the fragment tag of pager_analysis. Tests check the page count, the action bar, the
 * reference answer and analysis text, the analysis video, and favourites as the server's record
 * sees them.
 */
package cn.jalnotia.costoon.exam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apistub.PracticeApi;
import cn.jalnotia.guokao.R;
import cn.jalnotia.testing.AppTestSupport;
import cn.jalnotia.testing.PracticeTestSupport;

/** The practice analysis (QuestionAnalysisActivity) as the report's "wrong" and "all" open it. */
@RunWith(RobolectricTestRunner.class)
public class QuestionAnalysisActivityTest {

    /**
     * Report built from PracticeTestSupport.submittedPractice(); every analysis in these tests is
     * opened from it.
     */
    private QuestionReportActivityV2 report;
    private PracticeApi.Record record;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.server();
        record = PracticeTestSupport.freshRecord(PracticeTestSupport.login());
        report = Robolectric.buildActivity(QuestionReportActivityV2.class, PracticeTestSupport.submittedPractice())
                .setup().get();
    }

    /**
     * getNextStartedActivity removes the intent from the report's queue, so each call reads the
     * activity started by this click.
     */
    private QuestionAnalysisActivity open(int button) {
        report.findViewById(button).performClick();
        Intent intent = shadowOf(report).getNextStartedActivity();
        QuestionAnalysisActivity analysis = Robolectric.buildActivity(QuestionAnalysisActivity.class, intent).setup().get();
        // Idling lets the pager create its first page fragment before page() looks it up.
        shadowOf(Looper.getMainLooper()).idle();
        return analysis;
    }

    /**
     * Uses the "android:switcher:<pager id>:<position>" tag; the position must be a page the pager
     * has already created.
     */
    private static View page(QuestionAnalysisActivity analysis, int position) {
        return analysis.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager_analysis + ":" + position).getView();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void wrongOnlyShowsTheWrongAnswerWithItsAnalysis() {
        QuestionAnalysisActivity analysis = open(R.id.error);
        // Only one of the three answers was wrong, so the "wrong" set has a single page.
        assertEquals(1, ((ViewPager) analysis.findViewById(R.id.pager_analysis)).getAdapter().getCount());
        View actionBar = analysis.getSupportActionBar().getCustomView();
        assertEquals("错题解析", text(actionBar, R.id.question_type));
        // The index shows the question's place in the whole practice (2 of 3), not its place among
        // the wrong ones.
        assertEquals("2/3", text(actionBar, R.id.question_index));
        View page = page(analysis, 0);
        assertEquals("正确答案为BCD，你的答案为B，回答错误。", text(page, R.id.reference_answer));
        assertEquals("根本政治制度不属于基本政治制度。", text(page, R.id.analysis));
        // This question has no analysis video, so its video area is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.video_layout).getVisibility());
    }

    @Test
    public void allShowsEveryAnswerAndPlaysTheAnalysisVideo() throws Exception {
        QuestionAnalysisActivity analysis = open(R.id.all);
        // The "all" set holds every answered question, so it has three pages.
        assertEquals(3, ((ViewPager) analysis.findViewById(R.id.pager_analysis)).getAdapter().getCount());
        View page = page(analysis, 0);
        assertEquals("正确答案为A，恭喜你回答正确。", text(page, R.id.reference_answer));
        assertEquals(View.VISIBLE, page.findViewById(R.id.video_layout).getVisibility());
        page.findViewById(R.id.video_play).performClick();
        VideoView video = page.findViewById(R.id.videoview);
        // The video path is set asynchronously after the play click, so the test waits for it
        // before comparing.
        AppTestSupport.waitUntil(() -> shadowOf(video).getVideoPath() != null);
        // The expected path is the server's base URL plus files/practice/ and the question id
        // 50001.
        assertEquals(AppTestSupport.server().baseUrl() + "files/practice/50001.mp4", shadowOf(video).getVideoPath());
    }

    /** Paging away from a started analysis video shows its play button again. */
    @Test
    public void pagingAwayFromAPlayingVideoShowsItsPlayButtonAgain() throws Exception {
        QuestionAnalysisActivity analysis = open(R.id.all);
        View page = page(analysis, 0);
        page.findViewById(R.id.video_play).performClick();
        VideoView video = page.findViewById(R.id.videoview);
        AppTestSupport.waitUntil(() -> shadowOf(video).getVideoPath() != null);
        // The shadow never prepares the video on its own, so the test calls the prepared listener
        // by hand, which hides the play button.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, page.findViewById(R.id.video_play).getVisibility());
        ((ViewPager) analysis.findViewById(R.id.pager_analysis)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The same page view is checked after paging, and its play button is visible again.
        assertEquals(View.VISIBLE, page.findViewById(R.id.video_play).getVisibility());
    }

    @Test
    public void favouriteAndUnfavouriteInTheAnalysis() throws Exception {
        // 50002 is the one wrong question in this practice, so the error set shows it on its first
        // page.
        QuestionAnalysisActivity analysis = open(R.id.error);
        Button favorite = analysis.findViewById(R.id.button_favorite);
        AppTestSupport.waitUntil(() -> analysis.getString(R.string.action_question_favorite).equals(favorite.getText().toString()));
        favorite.performClick();
        AppTestSupport.waitUntil(() -> record.favourites.containsKey(50002));
        // Here the analysis uses action_question_unfavorite, not the _new string that the practice
        // screen shows.
        AppTestSupport.waitUntil(() -> analysis.getString(R.string.action_question_unfavorite).equals(favorite.getText().toString()));
        favorite.performClick();
        AppTestSupport.waitUntil(() -> !record.favourites.containsKey(50002) && favorite.isEnabled());
        shadowOf(Looper.getMainLooper()).idle();
        // The final idle lets the label update after the server's reply before it is compared.
        assertEquals(analysis.getString(R.string.action_question_favorite), favorite.getText().toString());
    }
}
