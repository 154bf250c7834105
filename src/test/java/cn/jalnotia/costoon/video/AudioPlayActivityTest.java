/*
 * Starts AudioPlayActivity as the reader's media list does for audio, with a logged-in test
 * device, and checks that it plays the stub server's mp3 for media 9001, stores the name in the
 * video info table, and drives its arc progress and time labels from the player. Robolectric's
 * VideoView never prepares by itself, so the test sets a duration and fires the prepared listener.
 */
package cn.jalnotia.costoon.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

import apistub.ApiServer;
import cn.jalnotia.costoon.view.ArcProgressBar;
import cn.jalnotia.database.VideoInfoDBTask;
import cn.jalnotia.guokao.R;
import cn.jalnotia.testing.AppTestSupport;
import cn.jalnotia.testing.DownloadTestSupport;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayActivityTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.server();
        // Logs the device in before each test, so the activity runs for a signed-in user.
        AppTestSupport.logIn("test-device");
    }

    @Test
    public void playsTheAudioFromItsAddressAndKeepsItsInfo() throws Exception {
        // As the reader's media list starts it for audio (media type 0).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioPlayActivity.class)
                .putExtra("mediaID", 9001).putExtra("videoName", "常识判断音频导读");
        AudioPlayActivity activity = Robolectric.buildActivity(AudioPlayActivity.class, intent).setup().get();
        VideoView view = activity.findViewById(R.id.audioview);
        ShadowVideoView player = shadowOf(view);
        // The address arrives asynchronously, so the test waits until a path is set.
        AppTestSupport.waitUntil(() -> player.getVideoPath() != null);
        assertEquals(server.baseUrl() + "files/video/9001.mp3", player.getVideoPath());
        // try-with-resources closes the cursor; the row for 9001 must hold the name passed in the
        // intent.
        try (Cursor stored = VideoInfoDBTask.getCursor(9001)) {
            assertTrue(stored.moveToFirst());
            assertEquals("常识判断音频导读", stored.getString(stored.getColumnIndexOrThrow("video_name")));
        }

        // A duration of 120000 ms shows as 02:00 once the listener has run.
        player.setDuration(120000);
        player.getOnPreparedListener().onPrepared(null);
        assertEquals("02:00", ((TextView) activity.findViewById(R.id.total_time)).getText().toString());
        // Seeking to 30000 ms and idling 1000 ms lets the progress update run: 30000 of 120000 is
        // a quarter, 25 on a scale of 100, and the play time reads 00:30.
        view.seekTo(30000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        ArcProgressBar arc = activity.findViewById(R.id.arc_progressbar);
        assertEquals(100, arc.getMax());
        assertEquals(25, arc.getProgress());
        assertEquals("00:30", ((TextView) activity.findViewById(R.id.play_time)).getText().toString());

        // Pressing the play button while playing leaves the audio paused.
        activity.findViewById(R.id.audio_play).performClick();
        assertFalse(view.isPlaying());
    }
}
