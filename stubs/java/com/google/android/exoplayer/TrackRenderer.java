// Part of the ExoPlayer r1.5 stand-in (see ExoPlayer), which no Maven registry serves.
package com.google.android.exoplayer;

/**
 * Renders one track of the media. In the stand-in a renderer only holds what it was built with;
 * messages it does not know are ignored.
 */
public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent {

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
    }
}
