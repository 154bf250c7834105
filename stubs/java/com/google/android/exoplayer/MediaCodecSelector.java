// Part of the ExoPlayer r1.5 stand-in (see ExoPlayer), which no Maven registry serves.
package com.google.android.exoplayer;

/** Chooses the MediaCodec decoder for a renderer. The stand-in decodes nothing. */
public interface MediaCodecSelector {

    /** The platform's default choice. */
    MediaCodecSelector DEFAULT = new MediaCodecSelector() {
    };
}
