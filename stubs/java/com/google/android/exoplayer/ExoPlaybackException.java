// Part of the ExoPlayer r1.5 stand-in (see ExoPlayer), which no Maven registry serves.
package com.google.android.exoplayer;

/** An error during playback, told through ExoPlayer.Listener.onPlayerError. */
public final class ExoPlaybackException extends Exception {

    /** True if the error was caught at the player's top level rather than in a renderer. */
    public final boolean caughtAtTopLevel;

    public ExoPlaybackException(String message) {
        super(message);
        caughtAtTopLevel = false;
    }

    public ExoPlaybackException(Throwable cause) {
        super(cause);
        caughtAtTopLevel = false;
    }
}
