// Part of the ExoPlayer r1.5 stand-in (see ExoPlayer), which no Maven registry serves.
package com.google.android.exoplayer.audio;

/** Plays decoded audio. Only its errors are used (by renderer event listeners). */
public final class AudioTrack {

    private AudioTrack() {
    }

    /** The platform AudioTrack could not be set up. */
    public static final class InitializationException extends Exception {

        /** The platform AudioTrack's state. */
        public final int audioTrackState;

        public InitializationException(int audioTrackState, int sampleRate, int channelConfig,
                int bufferSize) {
            super("AudioTrack init failed: " + audioTrackState + ", Config(" + sampleRate + ", "
                    + channelConfig + ", " + bufferSize + ")");
            this.audioTrackState = audioTrackState;
        }
    }

    /** Writing to the platform AudioTrack failed. */
    public static final class WriteException extends Exception {

        /** The error value returned by the platform's write. */
        public final int errorCode;

        public WriteException(int errorCode) {
            super("AudioTrack write failed: " + errorCode);
            this.errorCode = errorCode;
        }
    }
}
