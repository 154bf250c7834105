// Stands in for ExoPlayer r1.5 (com.google.android.exoplayer.ExoPlayer), which no Maven registry
// serves (Central has only ExoPlayer 2, in another package). Nothing is decoded: the player only
// keeps its state and tells its listeners of the changes.
package com.google.android.exoplayer;

/**
 * A media player driven by track renderers. Obtained from Factory.newInstance.
 */
public interface ExoPlayer {

    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_READY = 4;
    int STATE_ENDED = 5;

    /** Returned for a time (duration, position) that is not known. */
    long UNKNOWN_TIME = -1;

    final class Factory {

        private Factory() {
        }

        /**
         * @param rendererCount    number of renderers passed to prepare
         * @param minBufferMs      media to buffer before playback starts
         * @param minRebufferMs    media to buffer before playback resumes after running dry
         */
        public static ExoPlayer newInstance(int rendererCount, int minBufferMs, int minRebufferMs) {
            return new StandInExoPlayer();
        }
    }

    /** Listeners are told on the thread (looper) that created the player. */
    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    /** Receives messages sent through sendMessage, e.g. a renderer being given its surface. */
    interface ExoPlayerComponent {
        void handleMessage(int messageType, Object message) throws ExoPlaybackException;
    }

    void addListener(Listener listener);

    void prepare(TrackRenderer... renderers);

    void sendMessage(ExoPlayerComponent target, int messageType, Object message);

    /** Like sendMessage, but returns only once the target has handled the message. */
    void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    void seekTo(long positionMs);

    void stop();

    void release();

    /** The duration in ms, or UNKNOWN_TIME. */
    long getDuration();

    long getCurrentPosition();

    /** 0 to 100; 0 while the duration is not known. */
    int getBufferedPercentage();
}
