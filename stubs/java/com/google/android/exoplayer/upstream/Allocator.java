// Part of the ExoPlayer r1.5 stand-in (see ExoPlayer), which no Maven registry serves.
package com.google.android.exoplayer.upstream;

/** Hands out the buffers that loaded media goes into. */
public interface Allocator {
}
