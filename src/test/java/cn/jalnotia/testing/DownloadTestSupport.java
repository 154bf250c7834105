package cn.jalnotia.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import com.google.gson.Gson;
import com.liulishuo.filedownloader.FileDownloader;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import apistub.ApiServer;
import apistub.Store;
import cn.jalnotia.bean.ApiBean;
import cn.jalnotia.bean.VideoInfo;
import cn.jalnotia.costoon.video.entry.MultiVideoAndSubVideos;
import cn.jalnotia.database.DownloadMultiVideoDBTask;
import cn.jalnotia.database.DownloadVideoDBTask;
import cn.jalnotia.guokao.R;

/**
 * For the download tests: Robolectric records startService calls but runs no service, so this
 * plays the system's part (creates each started service once and delivers every start to it),
 * which the app's DownLoadService and FileDownloader's in-process service need; and a stored login.
 */
public final class DownloadTestSupport {

    private static Application application;
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /**
     * Records lessons of a course for download as the course screen's lesson list does
     * (ClassArrangeFragment.onVideoDownLoad), with the course as the server gives it.
     */
    public static MultiVideoAndSubVideos recordLessons(ApiServer server, Store.User user, int multiVideoId,
                                                       int... videoIds) throws Exception {
        String body;
        try (InputStream in = new URL(server.baseUrl()
                + "api30/video/multi_video_service/getMultiVideoAndSubVideosByMid?multiVideoId=" + multiVideoId).openStream()) {
            body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        ApiBean<MultiVideoAndSubVideos> answer = new Gson().fromJson(body,
                new TypeToken<ApiBean<MultiVideoAndSubVideos>>() {}.getType());
        MultiVideoAndSubVideos course = answer.getData();
        for (VideoInfo lesson : course.getVideoList()) {
            for (int videoId : videoIds) {
                if (lesson.getVideoID() == videoId) {
                    DownloadMultiVideoDBTask.addMultiVideo(course, user.userId);
                    DownloadVideoDBTask.addVideo(lesson, course.getMultiVideoInfo().getID(), user.userId);
                }
            }
        }
        return course;
    }

    /**
     * On a downloads screen of courses or lessons: edit, select all and delete; the question names
     * every row ("个视频"); after the confirmation the list empties.
     */
    public static void deleteAllVideos(Activity activity, ListView list) throws Exception {
        activity.findViewById(R.id.v2_actionbar_entry_right_text).performClick();
        activity.findViewById(R.id.v2_actionbar_entry_right_text).performClick();
        int count = list.getAdapter().getCount();
        activity.findViewById(R.id.delete).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("您选择了" + count + "个视频，确定删除下载文件？",
                ((TextView) sheet.findViewById(R.id.v2_dialog_message)).getText().toString());
        sheet.findViewById(R.id.v2_dialog_study_main_delete_delete).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 0);
    }

    /** Runs the main looper (and its frames) and the started services until the condition holds; fails after 20 s. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in 20 s");
    }

    /** The service of that class the app started, once created. */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = services.get(type.getName());
        return controller == null ? null : (T) controller.get();
    }

    @SuppressWarnings("unchecked")
    private static void runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (app != application) {
            application = app;
            services.clear();
            // FileDownloader's singletons outlive a test while Robolectric empties the main looper
            // between tests: callbacks batched into a dropped message would never come, so each
            // one is posted on its own.
            FileDownloader.setGlobalPost2UIInterval(0);
            // A device with free space: FileDownloader checks it (StatFs) before it writes a file
            // of known length; Robolectric's StatFs reports none unless told.
            ShadowStatFs.registerStats("/", 1000, 900, 900);
        }
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, services.size());
        }
    }
}
