// Part of the ExoPlayer r1.5 stand-in (see ExoPlayer), which no Maven registry serves.
package com.google.android.exoplayer.drm;

/** Manages DRM sessions for protected media. The stand-in plays no protected media. */
public interface DrmSessionManager {
}
