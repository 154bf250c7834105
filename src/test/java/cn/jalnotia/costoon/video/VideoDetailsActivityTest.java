/*
 * Opens VideoDetailsActivity for course 501 against the stub server with a logged-in test device
 * and checks its lessons, related courses, playback, a paid lesson, a local copy and a download.
 * The lesson list lives in the view of the activity's first fragment and the related list in the
 * second, both reached through the activity's fragments list. open() waits until lesson rows are
 * drawn, because tapLesson and the download tests click the child views themselves. Watch history
 * and download rows are read back through the app's database tasks for the logged-in user's id.
 */
package cn.jalnotia.costoon.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import com.liulishuo.filedownloader.util.FileDownloadUtils;

import apistub.ApiServer;
import apistub.Store;
import cn.jalnotia.bean.VideoReadHistory;
import cn.jalnotia.database.DownloadMultiVideoDBTask;
import cn.jalnotia.database.DownloadVideoDBTask;
import cn.jalnotia.database.VideoHistoryInfoDBTask;
import cn.jalnotia.guokao.R;
import cn.jalnotia.testing.AppTestSupport;
import cn.jalnotia.testing.DownloadTestSupport;
import cn.jalnotia.utils.DirectoryUtil;

// A phone tall enough to show the whole lesson list: the list reports its selected lesson when
// that row is drawn.
@Config(qualifiers = "w360dp-h800dp")
@RunWith(RobolectricTestRunner.class)
public class VideoDetailsActivityTest {

    private ApiServer server;
    private Store.User user;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.server();
        // The user's id selects the media folder and the history and download rows the tests read.
        user = AppTestSupport.logIn("test-device");
    }

    private VideoDetailsActivity open(Intent intent) throws Exception {
        // Callers supply only the extras; the target class is set here.
        intent.setClass(RuntimeEnvironment.getApplication(), VideoDetailsActivity.class);
        VideoDetailsActivity activity = Robolectric.buildActivity(VideoDetailsActivity.class, intent).setup().get();
        // Waits for drawn rows, not just adapter data, since tests click getChildAt views.
        AppTestSupport.waitUntil(() -> lessons(activity) != null && lessons(activity).getChildCount() > 0);
        return activity;
    }

    private static ListView lessons(VideoDetailsActivity activity) {
        // Returns null until the first fragment exists and has built its view, so open() can poll
        // it before then.
        return activity.fragments.isEmpty() || activity.fragments.get(0).getView() == null ? null
                : (ListView) activity.fragments.get(0).getView().findViewById(R.id.list);
    }

    private static ShadowVideoView player(VideoDetailsActivity activity) {
        return shadowOf((VideoView) activity.findViewById(R.id.videoview));
    }

    private void tapLesson(VideoDetailsActivity activity, int position) {
        ListView list = lessons(activity);
        // Child index matches adapter position here only because the tall screen shows every row
        // from the top.
        list.performItemClick(list.getChildAt(position), position, position);
        // The list redraws the selected row on the next frame, and that row reports its lesson.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void showsTheCourseWithItsLessonsAndRelatedCourses() throws Exception {
        // Course 501 has 3 lessons; the third shows the needs-pay mark.
        VideoDetailsActivity activity = open(new Intent().putExtra("MultiVideoID", 501));
        assertEquals("常识判断十讲", ((TextView) activity.findViewById(R.id.text_name)).getText().toString());
        ListView list = lessons(activity);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.img_needpay).getVisibility());
        // Without PlayVideo the first lesson is only selected.
        assertNull(player(activity).getVideoPath());

        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Page 1 of the pager holds the related courses, loaded on their own, so the test waits
        // for its adapter to fill.
        ListView related = (ListView) activity.fragments.get(1).getView().findViewById(R.id.list);
        AppTestSupport.waitUntil(() -> related.getAdapter().getCount() > 0);
        assertEquals(5, related.getAdapter().getCount());
        // The course sharing both its tags (常识 行测) comes first, then the most watched sharing one;
        // neither the course itself nor the 申论 courses are listed.
        assertEquals("行测高分冲刺班", ((TextView) related.getAdapter().getView(0, null, related)
                .findViewById(R.id.text_name)).getText().toString());
        assertEquals("资料分析速算", ((TextView) related.getAdapter().getView(1, null, related)
                .findViewById(R.id.text_name)).getText().toString());
    }

    @Test
    public void playsLessonsFromTheirAddressAndKeepsHowFarTheyWereWatched() throws Exception {
        // PlayVideo true starts the first lesson at once, from the stub's 5011.mp4.
        VideoDetailsActivity activity = open(new Intent().putExtra("MultiVideoID", 501).putExtra("PlayVideo", true));
        AppTestSupport.waitUntil(() -> player(activity).getVideoPath() != null);
        assertEquals(server.baseUrl() + "files/video/5011.mp4", player(activity).getVideoPath());

        // Tapping lesson 1 switches the player to 5012.mp4.
        tapLesson(activity, 1);
        AppTestSupport.waitUntil(() -> player(activity).getVideoPath().endsWith("5012.mp4"));
        // A 60000 ms lesson is prepared by hand, sought to 30000 ms and paused; history then
        // stores 30 and 60 seconds under lesson 5012 in the map for the user and course 501.
        player(activity).setDuration(60000);
        player(activity).getOnPreparedListener().onPrepared(null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_layout).getVisibility());
        ((VideoView) activity.findViewById(R.id.videoview)).seekTo(30000);
        activity.findViewById(R.id.play_btn).performClick();

        assertFalse(((VideoView) activity.findViewById(R.id.videoview)).isPlaying());
        VideoReadHistory history = VideoHistoryInfoDBTask.fetchVideoReadHistory(String.valueOf(user.userId), 501).get(5012);
        assertEquals(30, (int) history.getWatchTime());
        assertEquals(60, (int) history.getTotalTime());
        // After the looper runs, row 1 shows 30 of 60 as 50%.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = lessons(activity);
        assertEquals("50%", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.text_study_progress)).getText().toString());
    }

    @Test
    public void paidLessonIsRefused() throws Exception {
        VideoDetailsActivity activity = open(new Intent().putExtra("MultiVideoID", 501));
        // Nor can it be downloaded: its row has no download bar.
        assertEquals(View.GONE, lessons(activity).getChildAt(2).findViewById(R.id.relative_download).getVisibility());
        // Tapping the paid lesson gives the needs-payment toast and never sets a video path.
        tapLesson(activity, 2);
        assertEquals("本视频需付费购买", ShadowToast.getTextOfLatestToast());
        assertNull(player(activity).getVideoPath());
    }

    @Test
    public void downloadedLessonNamedByCourseIdPlaysFromTheMediaFolder() throws Exception {
        // An empty file named by the lesson id in the user's media folder is enough: given
        // courseId 5012 the activity plays it by path and never calls the download API.
        File file = new File(DirectoryUtil.getMediaDir(RuntimeEnvironment.getApplication(), user.userId), "5012.mp4");
        assertTrue(file.createNewFile());
        int calls = server.calls().size();
        VideoDetailsActivity activity = open(new Intent().putExtra("MultiVideoID", 501).putExtra("courseId", 5012));
        AppTestSupport.waitUntil(() -> player(activity).getVideoPath() != null);
        assertEquals(file.getAbsolutePath(), player(activity).getVideoPath());
        assertFalse(server.calls().subList(calls, server.calls().size()).contains("api20/costoon/download"));
    }

    @Test
    public void downloadsALessonIntoTheMediaFolderAfterTheMobileDataQuestion() throws Exception {
        VideoDetailsActivity activity = open(new Intent().putExtra("MultiVideoID", 501));
        // Tapping row 0's bar first records the download: a broadcast with the add-download key at
        // 1, and rows for course 501 and lesson 5011 in the download tables.
        lessons(activity).getChildAt(0).findViewById(R.id.downloadbar).performClick();

        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent sent = broadcasts.get(broadcasts.size() - 1);
        assertEquals("cn.motoon.v2.reader.study.user.changed", sent.getAction());
        assertEquals(1, sent.getIntExtra(activity.getString(R.string.key_add_downlad), 0));
        assertEquals(501, DownloadMultiVideoDBTask.queryMutli(user.userId).get(0).getMultiVideoId().intValue());
        assertEquals(5011, DownloadVideoDBTask.queryVideo(user.userId, 501).get(0).getVideoId());

        // Robolectric's network is mobile data, and the video protection is on by default.
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("wifi关闭，是否用移动网络下载？", shadowOf(question).getMessage().toString());
        // Agreeing to mobile data starts the real transfer from the stub server's file.
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File file = new File(DirectoryUtil.getMediaDir(activity, user.userId), "5011.mp4");
        // FileDownloader's service runs in the app's process (filedownloader.properties).
        DownloadTestSupport.waitUntil(() -> file.length() == new File("stubs/data/files/video/5011.mp4").length());
        // The file was fetched from the stub, and the row's status then turns to the downloaded
        // text.
        assertTrue(server.calls().contains("files/video/5011.mp4"));
        ListView list = lessons(activity);
        AppTestSupport.waitUntil(() -> "已下载".equals(((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.text_status)).getText().toString()));
        // Tapping a downloaded lesson's bar plays the file. FileDownloader counts a file as complete
        // once its service has marked its data converted, which it checks once a process: as in
        // the app's next run, the check is made anew.
        Field converted = FileDownloadUtils.class.getDeclaredField("filenameConverted");
        converted.setAccessible(true);
        // The first null is the receiver, as the field is static.
        converted.set(null, null);
        lessons(activity).getChildAt(0).findViewById(R.id.downloadbar).performClick();
        // This time the bar plays the local file by its path instead of downloading.
        assertEquals(file.getAbsolutePath(), player(activity).getVideoPath());
    }
}
