// Part of the ExoPlayer r1.5 stand-in (see ExoPlayer), which no Maven registry serves.
package com.google.android.exoplayer.text;

/** One caption (subtitle) to show. */
public class Cue {

    /** The caption text. */
    public final CharSequence text;

    public Cue(CharSequence text) {
        this.text = text;
    }
}
