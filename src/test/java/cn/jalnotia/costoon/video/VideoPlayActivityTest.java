/*
 * Starts VideoPlayActivity as the reader's media list does for a video and checks, with a
 * logged-in test device against the stub server, where it takes the video from, its pause and
 * ten-second skips, a paid lesson that gets nothing, and its drag gestures. start() returns as
 * soon as the activity is set up, while play() also waits for a video path. Robolectric's
 * VideoView never prepares by itself, so prepare() sets the duration and fires the prepared
 * listener; positions are then read back from the view.
 */
package cn.jalnotia.costoon.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

import apistub.ApiServer;
import apistub.Store;
import cn.jalnotia.guokao.R;
import cn.jalnotia.testing.AppTestSupport;
import cn.jalnotia.testing.DownloadTestSupport;
import cn.jalnotia.testing.MainScreen;
import cn.jalnotia.utils.DirectoryUtil;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {

    private ApiServer server;
    private Store.User user;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.server();
        user = AppTestSupport.logIn("test-device");
    }

    /** As the reader's media list starts it for a video (media type 1). */
    private static VideoPlayActivity start(int mediaId) {
        // Every test passes the same title, which the first test reads back from video_title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class)
                .putExtra("mediaID", mediaId).putExtra("videoName", "政治常识");
        return Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
    }

    private VideoPlayActivity play(int mediaId) throws Exception {
        VideoPlayActivity activity = start(mediaId);
        // Returns once the activity has picked a video path, whether an address or a local file.
        AppTestSupport.waitUntil(() -> player(activity).getVideoPath() != null);
        return activity;
    }

    private static VideoView view(VideoPlayActivity activity) {
        return activity.findViewById(R.id.videoview);
    }

    private static ShadowVideoView player(VideoPlayActivity activity) {
        return shadowOf(view(activity));
    }

    /** Prepares a two-minute video from 0. */
    private static void prepare(VideoPlayActivity activity) {
        player(activity).setDuration(120000);
        player(activity).getOnPreparedListener().onPrepared(null);
    }

    @Test
    public void playsTheVideoFromItsAddressWithPauseAndTenSecondSkips() throws Exception {
        VideoPlayActivity activity = play(5011);
        // 5011 has no local copy, so it plays from the stub server's address.
        assertEquals(server.baseUrl() + "files/video/5011.mp4", player(activity).getVideoPath());
        assertEquals("政治常识", ((TextView) activity.findViewById(R.id.video_title)).getText().toString());

        // Once prepared the video plays, and 120000 ms shows as 02:00.
        prepare(activity);
        assertTrue(view(activity).isPlaying());
        assertEquals("02:00", ((TextView) activity.findViewById(R.id.total_time)).getText().toString());
        // Skip forward from 0 gives 10000; two skips back go from 10000 to 0 and then stay at 0,
        // never below zero.
        activity.findViewById(R.id.play_speed).performClick();
        assertEquals(10000, view(activity).getCurrentPosition());
        activity.findViewById(R.id.play_back).performClick();
        activity.findViewById(R.id.play_back).performClick();
        assertEquals(0, view(activity).getCurrentPosition());
        // The play button pauses playback.
        activity.findViewById(R.id.play_btn).performClick();
        assertFalse(view(activity).isPlaying());
    }

    @Test
    public void localCopyPlaysWithoutAskingForAnAddress() throws Exception {
        // An empty 5012.mp4 in the user's media folder is played by path, with no call to the
        // download API.
        File file = new File(DirectoryUtil.getMediaDir(RuntimeEnvironment.getApplication(), user.userId), "5012.mp4");
        assertTrue(file.createNewFile());
        int calls = server.calls().size();
        VideoPlayActivity activity = play(5012);
        assertEquals(file.getAbsolutePath(), player(activity).getVideoPath());
        assertFalse(server.calls().subList(calls, server.calls().size()).contains("api20/costoon/download"));
    }

    /** Lesson 5013 has a price: every user counts as unpaid, so no address and no file. */
    @Test
    public void aPaidLessonGetsNoAddressAndNoFile() throws Exception {
        // Calls counted before start, so only this run's calls are checked.
        int calls = server.calls().size();
        VideoPlayActivity activity = start(5013);
        // A toast marks the refusal; only then are the missing path, download call and file
        // checked.
        AppTestSupport.waitUntil(() -> MainScreen.toast() != null);
        AppTestSupport.settle();
        assertNull(player(activity).getVideoPath());
        assertFalse(server.calls().subList(calls, server.calls().size()).contains("api20/costoon/download"));
        assertFalse(new File(DirectoryUtil.getMediaDir(activity, user.userId), "5013.mp4").exists());
    }

    @Test
    public void dragsAcrossSeekAndDragsUpRaiseTheVolume() throws Exception {
        VideoPlayActivity activity = play(5011);
        prepare(activity);
        View screen = view(activity);
        // Pixel size of the screen, so the drags scale with the device.
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;

        // From width/8 to 3width/8 on the middle row is a quarter of the width; on the 120000 ms
        // video that is 30000 ms, checked within 1000 ms.
        drag(screen, width / 8f, height / 2f, width * 3 / 8f, height / 2f);
        // A quarter of the width is a quarter of the video.
        assertEquals(30000, view(activity).getCurrentPosition(), 1000);

        AudioManager audio = (AudioManager) activity.getSystemService(AudioManager.class);
        // Volume starts at 0; a drag up half the height on the middle column is expected to take
        // it to the maximum and show the volume panel.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        drag(screen, width / 2f, height * 3 / 4f, width / 2f, height / 4f);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.volume_layout).getVisibility());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // All three events share down time t; the single move carries the whole distance 50 ms
        // after the down, and the up follows at the end point 50 ms later.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, toY, 0));
    }
}
