// Part of the ExoPlayer r1.5 stand-in (see ExoPlayer), which no Maven registry serves.
package com.google.android.exoplayer.upstream;

/** Where media data is read from. */
public interface DataSource {
}
