// Part of the ExoPlayer r1.5 stand-in (see ExoPlayer), which no Maven registry serves.
package com.google.android.exoplayer;

/** A source of media samples for the renderers. */
public interface SampleSource {
}
