/*
 * Checks the downloaded-courses screen under Robolectric. Course 501 has two recorded lessons, and
 * one of them is copied onto disk. The screen must list the course with its name and lesson
 * counts, open its lesson screen with the course extras, and remove it from disk and from both
 * download tables through the delete flow. setUp gets the shared API server and a logged-in user.
 * The lessons are recorded for that user's id before the activity is built, because the user id
 * keys the media directory and the database queries.
 */
package cn.jalnotia.costoon.mydatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import com.liulishuo.filedownloader.FileDownloader;

import apistub.ApiServer;
import apistub.Store;
import cn.jalnotia.database.DownloadMultiVideoDBTask;
import cn.jalnotia.database.DownloadVideoDBTask;
import cn.jalnotia.guokao.R;
import cn.jalnotia.support.bean.DownloadMultiVideoBean;
import cn.jalnotia.testing.AppTestSupport;
import cn.jalnotia.testing.DownloadTestSupport;
import cn.jalnotia.utils.DirectoryUtil;

@RunWith(RobolectricTestRunner.class)
public class MyMulitVideoDownloadActivityTest {

    private ApiServer server;
    private Store.User user;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.server();
        user = AppTestSupport.logIn("my-courses-device");
    }

    @Test
    public void listsTheCoursesOpensOneAndDeletesThem() throws Exception {
        // As after a fresh start: FileDownloader's service is not connected yet.
        FileDownloader.getImpl().unBindService();
        // Records course 501 with lessons 5011 and 5012 for this user. Only 5011 is put on disk
        // below, so the row is expected to report one downloaded lesson.
        DownloadTestSupport.recordLessons(server, user, 501, 5011, 5012);
        File mediaDir = DirectoryUtil.getMediaDir(RuntimeEnvironment.getApplication(), user.userId);
        File lesson = new File(mediaDir, "5011.mp4");
        Files.copy(new File("stubs/data/files/video/5011.mp4").toPath(), lesson.toPath());

        // From the menu footer, without extras.
        MyMulitVideoDownloadActivity activity = Robolectric.buildActivity(MyMulitVideoDownloadActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        // (Rows other tests of this JVM stored may be listed too: the table keeps no user.)
        DownloadTestSupport.waitUntil(() -> list.getAdapter().getCount() >= 1);
        int position = 0;
        // Walks the adapter until it reaches course 501. This relies on the earlier wait having
        // put that row in the adapter; rows from other tests may come before it.
        while (((DownloadMultiVideoBean) list.getAdapter().getItem(position)).getMultiVideoId() != 501) {
            position++;
        }
        android.view.View row = list.getAdapter().getView(position, null, list);
        assertEquals("常识判断十讲", ((TextView) row.findViewById(R.id.text_name)).getText().toString());
        assertEquals("共3课时/已下载1课时", ((TextView) row.findViewById(R.id.text_time)).getText().toString());

        // The click comes after the row checks. getNextStartedActivity then returns the lesson
        // screen's intent, whose image URL is built from the server's base URL.
        list.performItemClick(row, position, position);
        Intent lessons = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyVideoDownloadActivity.class.getName(), lessons.getComponent().getClassName());
        assertEquals(501, lessons.getIntExtra("MultiVideoId", 0));
        assertEquals("常识判断十讲", lessons.getStringExtra("MultiName"));
        assertEquals(server.baseUrl() + "files/img/course.png", lessons.getStringExtra("ImageUrl"));

        // Deletes through the screen's own flow. Afterwards the copied file, the course table and
        // course 501's lesson rows must all be gone, even though the downloader service was
        // unbound at the start.
        DownloadTestSupport.deleteAllVideos(activity, list);
        assertFalse(lesson.exists());
        assertTrue(DownloadMultiVideoDBTask.queryMutli(user.userId).isEmpty());
        assertTrue(DownloadVideoDBTask.queryVideo(user.userId, 501).isEmpty());
    }
}
