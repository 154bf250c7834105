/*
 * Tests QuestionExamineAnalysisActivity as the exam report opens it. Each test logs in a new user,
 * submits a paper, clicks the report's error or all button and follows the started activity with
 * ExamTesting.next. One test checks a wrong answer's explanation and its ad pager. The other
 * checks that an analysis video started on one page stops when the pager leaves that page.
 */
package cn.jalnotia.costoon.exam;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.widget.VideoView;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;
import cn.jalnotia.testing.AppTestSupport;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.jalnotia.guokao.R;
import cn.jalnotia.testing.ExamTesting;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "cn.jalnotia.costoon.exam")
public class QuestionExamineAnalysisActivityTest {

    @Before
    public void setUp() throws Exception {
        // The unique name gives each test a user with no earlier records.
        ExamTesting.login("analysis-" + System.nanoTime());
    }

    @Test
    public void wrongAnswersShowTheirExplanation() throws Exception {
        // ExamTesting.submit9002 submits a paper and returns the report opened for it.
        QuestionExamineReportActivityV2 report = ExamTesting.submit9002();
        report.findViewById(R.id.error).performClick();
        QuestionExamineAnalysisActivity analysis = ExamTesting.next(report, QuestionExamineAnalysisActivity.class);

        ViewPager pager = analysis.findViewById(R.id.pager_analysis);
        // The paper has one wrong answer, so the error set has a single page.
        assertEquals(1, pager.getAdapter().getCount());
        View page = ExamTesting.page(analysis, R.id.pager_analysis, 0);
        assertEquals("公比为2的等比数列，下一项是32。", ((TextView) page.findViewById(R.id.analysis)).getText().toString());
        assertEquals("正确答案为C，你的答案为A，回答错误。",
                ((TextView) page.findViewById(R.id.reference_answer)).getText().toString());
        ViewPager ads = page.findViewById(R.id.v2_advert_category);
        // The ad pager is filled asynchronously, so the test waits until its adapter holds one
        // page.
        AppTestSupport.waitUntil(() -> ads.getAdapter() != null && ads.getAdapter().getCount() == 1);   // the ad of 904
    }

    @Test
    public void leavingAPageStopsItsAnalysisVideo() throws Exception {
        // The first paper is submitted at once with no answers, after the confirmation dialog.
        QuestionExamineActivityV2 exam = ExamTesting.exam(26201, 0);
        exam.findViewById(R.id.button_submit2).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ExamTesting.idle(1);
        QuestionExamineReportActivityV2 report = ExamTesting.next(exam, QuestionExamineReportActivityV2.class);
        report.findViewById(R.id.all).performClick();
        QuestionExamineAnalysisActivity analysis = ExamTesting.next(report, QuestionExamineAnalysisActivity.class);

        // Page 4 is the second question of the group, the one with an analysis video.
        ViewPager pager = analysis.findViewById(R.id.pager_analysis);
        // Passing false moves the pager without animation, so a single short idle creates the
        // page.
        pager.setCurrentItem(4, false);
        ExamTesting.idle(1);
        View page = ExamTesting.page(analysis, R.id.pager_analysis, 4);
        page.findViewById(R.id.video_play).performClick();
        VideoView video = page.findViewById(R.id.videoview);
        AppTestSupport.waitUntil(() -> shadowOf(video).getVideoPath() != null);
        assertTrue(shadowOf(video).getVideoPath().endsWith("files/exam/analysis.mp4"));
        // The listener is called by hand because the shadow doesn't prepare the video itself; it
        // starts playback.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        pager.setCurrentItem(3, false);
        ExamTesting.idle(1);
        // Paging to 3 leaves page 4, and its video is stopped.
        assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());
    }
}
