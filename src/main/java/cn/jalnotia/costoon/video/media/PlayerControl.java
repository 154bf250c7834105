/*
 * Adapts an ExoPlayer to the calls a MediaController makes. Play and pause map onto the
 * play-when-ready flag, durations and positions come from the player narrowed to int milliseconds,
 * and seeks are clamped before being passed on. An unknown duration (-1) also hides the position
 * and pins every seek to 0, so a controller shows an empty timeline for such media. The nested
 * EMPTY subclass answers each call without ever reaching a player.
 */
package cn.jalnotia.costoon.video.media;

import android.widget.MediaController;

import com.google.android.exoplayer.ExoPlayer;

/**
 * MediaController.MediaPlayerControl over an ExoPlayer, so a MediaController can drive it.
 * Playing means play-when-ready, so it is also true while buffering.
 */
public class PlayerControl implements MediaController.MediaPlayerControl {

    private final ExoPlayer exoPlayer;

    public PlayerControl(ExoPlayer exoPlayer) {
        this.exoPlayer = exoPlayer;
    }

    @Override
    public void start() {
        exoPlayer.setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        exoPlayer.setPlayWhenReady(false);
    }

    @Override
    public int getDuration() {
        // An unknown duration (-1) is reported as 0.
        long duration = exoPlayer.getDuration();
        return duration == -1 ? 0 : (int) duration;
    }

    @Override
    public int getCurrentPosition() {
        long duration = exoPlayer.getDuration();
        // The position is reported only when the duration is known, and 0 otherwise, so a
        // controller never sees a position beyond a zero duration.
        return duration == -1 ? 0 : (int) exoPlayer.getCurrentPosition();
    }

    @Override
    public void seekTo(int timeMillis) {
        // Clamped to [0, duration]; with an unknown duration it seeks to the start.
        long duration = exoPlayer.getDuration();
        // Example: with a duration of 120000 ms, seekTo(150000) gives min(150000, 120000) =
        // 120000, and seekTo(-500) gives 0.
        long seekPosition = duration == -1 ? 0 : Math.min(Math.max(0, timeMillis), getDuration());
        exoPlayer.seekTo(seekPosition);
    }

    @Override
    public boolean isPlaying() {
        return exoPlayer.getPlayWhenReady();
    }

    @Override
    public int getBufferPercentage() {
        return exoPlayer.getBufferedPercentage();
    }

    /**
     * Pausing and seeking in both directions are always offered here; EMPTY turns all three off.
     */
    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        // Returns 0 without asking the player, so EMPTY can inherit this method although it holds
        // no player.
        return 0;
    }

    /**
     * Stands for "no player": nothing plays, every position is 0 and nothing can be paused or
     * sought.
     */
    public static class EMPTY extends PlayerControl {

        public EMPTY() {
            // The null player is never touched, because every method that reads exoPlayer is
            // overridden here.
            super(null);
        }

        @Override
        public void start() {
        }

        @Override
        public void pause() {
        }

        @Override
        public int getDuration() {
            return 0;
        }

        @Override
        public int getCurrentPosition() {
            return 0;
        }

        @Override
        public void seekTo(int timeMillis) {
        }

        @Override
        public boolean isPlaying() {
            return false;
        }

        @Override
        public int getBufferPercentage() {
            return 0;
        }

        @Override
        public boolean canPause() {
            return false;
        }

        @Override
        public boolean canSeekBackward() {
            return false;
        }

        @Override
        public boolean canSeekForward() {
            return false;
        }
    }
}
