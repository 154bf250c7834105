/*
 * Exercises the lesson list of one downloaded course, opened with the extras the course list
 * passes. The first test confirms the mobile-data dialog so that a lesson missing from disk is
 * downloaded. It then checks that tapping that lesson again opens the course details at it, and
 * that the detail link opens the course. The second test deletes every lesson while the downloader
 * service is unbound. Both tests record lessons 5021 and 5022 of course 502 for the logged-in user
 * before open() builds the screen, because open() waits for two rows.
 */
package cn.jalnotia.costoon.mydatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import com.liulishuo.filedownloader.FileDownloader;

import apistub.ApiServer;
import apistub.Store;
import cn.jalnotia.costoon.video.VideoDetailsActivity;
import cn.jalnotia.database.DownloadVideoDBTask;
import cn.jalnotia.guokao.R;
import cn.jalnotia.support.bean.DownloadVideoBean;
import cn.jalnotia.testing.AppTestSupport;
import cn.jalnotia.testing.DownloadTestSupport;
import cn.jalnotia.utils.DirectoryUtil;

@RunWith(RobolectricTestRunner.class)
public class MyVideoDownloadActivityTest {

    private ApiServer server;
    private Store.User user;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.server();
        user = AppTestSupport.logIn("my-lessons-device");
    }

    /** As the downloaded-courses list opens it. */
    private MyVideoDownloadActivity open() throws Exception {
        Intent intent = new Intent().putExtra("MultiVideoId", 502).putExtra("MultiName", "数量关系串讲")
                .putExtra("ImageUrl", server.baseUrl() + "files/img/course.png");
        // Builds the activity and blocks until at least two lessons are listed. Callers must
        // record the lessons first, or the wait cannot be met.
        MyVideoDownloadActivity activity = Robolectric.buildActivity(MyVideoDownloadActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.list);
        DownloadTestSupport.waitUntil(() -> list.getAdapter().getCount() >= 2);
        return activity;
    }

    @Test
    public void downloadsAndOpensTheLessonsOfACourse() throws Exception {
        DownloadTestSupport.recordLessons(server, user, 502, 5021, 5022);
        File mediaDir = DirectoryUtil.getMediaDir(RuntimeEnvironment.getApplication(), user.userId);
        MyVideoDownloadActivity activity = open();
        ListView list = activity.findViewById(R.id.list);
        assertEquals("数量关系串讲", ((TextView) activity.findViewById(R.id.text_name)).getText().toString());

        // A lesson not on disk is fetched (type 3), after the mobile-data question.
        int row = position(list, 5021);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // Confirms the mobile-data question with the positive button; the download is only
        // expected after this.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File lesson = new File(mediaDir, "5021.mp4");
        // Polls until the file appears, then compares its size with the served source file, so an
        // incomplete file fails the check.
        DownloadTestSupport.waitUntil(lesson::exists);
        assertEquals(new File("stubs/data/files/video/5021.mp4").length(), lesson.length());

        // A downloaded lesson opens the course at that lesson; "detail" opens the course.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent course = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailsActivity.class.getName(), course.getComponent().getClassName());
        assertEquals(502, course.getIntExtra("MultiVideoID", 0));
        assertEquals(5021, course.getIntExtra("courseId", 0));
        activity.findViewById(R.id.text_detail).performClick();
        // Each getNextStartedActivity call takes the next recorded intent, so this reads the
        // detail link's intent, not the lesson's.
        assertEquals(502, shadowOf(activity).getNextStartedActivity().getIntExtra("MultiVideoID", 0));
    }

    @Test
    public void deletesTheLessonsWhenNoDownloadRanSinceTheStart() throws Exception {
        // As after a fresh start: FileDownloader's service is not connected yet.
        FileDownloader.getImpl().unBindService();
        DownloadTestSupport.recordLessons(server, user, 502, 5021, 5022);
        File lesson = new File(DirectoryUtil.getMediaDir(RuntimeEnvironment.getApplication(), user.userId), "5021.mp4");
        // The lesson is copied onto disk instead of downloaded, so no download has run before the
        // delete.
        Files.copy(new File("stubs/data/files/video/5021.mp4").toPath(), lesson.toPath());
        MyVideoDownloadActivity activity = open();
        ListView list = activity.findViewById(R.id.list);

        DownloadTestSupport.deleteAllVideos(activity, list);
        assertFalse(lesson.exists());
        assertTrue(DownloadVideoDBTask.queryVideo(user.userId, 502).isEmpty());
        // With every lesson gone, the bottom bar is expected to be hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.bottom).getVisibility());
    }

    /**
     * Searches the adapter linearly by lesson id. When no row matches it throws an AssertionError
     * naming the id, so the test fails with a readable message.
     */
    private static int position(ListView list, int videoId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((DownloadVideoBean) list.getAdapter().getItem(i)).getVideoId() == videoId) {
                return i;
            }
        }
        throw new AssertionError("no row for lesson " + videoId);
    }
}
