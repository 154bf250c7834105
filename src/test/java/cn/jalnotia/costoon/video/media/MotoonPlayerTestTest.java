package cn.jalnotia.costoon.video.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.jalnotia.guokao.R;

/** The manual player screen runs the player stack: MotoonPlayer, ExoPlayerWrapper, ExoPlayerImpl, ExoPlayer. */
@RunWith(RobolectricTestRunner.class)
public class MotoonPlayerTestTest {

    @Test
    public void preparesThePlayerUntilReadyAndSwitchesToTheAudio() {
        MotoonPlayerTest activity = Robolectric.buildActivity(MotoonPlayerTest.class).setup().get();
        View progress = activity.findViewById(R.id.progress);
        MotoonPlayer player = activity.findViewById(R.id.motoon_player);
        shadowOf(Looper.getMainLooper()).idle();
        // Ready (state 4) hides the progress.
        assertEquals(View.GONE, progress.getVisibility());
        player.getPlayerControl().start();
        assertTrue(player.getPlayerControl().isPlaying());
        player.getPlayerControl().pause();
        assertFalse(player.getPlayerControl().isPlaying());

        // Another source releases the player and prepares a new one, which gets ready again.
        PlayerControl before = player.getPlayerControl();
        activity.onPlay2(null);
        assertNotSame(before, player.getPlayerControl());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, progress.getVisibility());
    }
}
