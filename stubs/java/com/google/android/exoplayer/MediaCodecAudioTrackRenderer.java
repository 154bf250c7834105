// Part of the ExoPlayer r1.5 stand-in (see ExoPlayer), which no Maven registry serves.
package com.google.android.exoplayer;

import android.os.Handler;

import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.drm.DrmSessionManager;

/** The audio renderer: a holder of what it was built with. */
public class MediaCodecAudioTrackRenderer extends MediaCodecTrackRenderer {

    /** Audio renderer events, told on the event handler's thread. */
    public interface EventListener extends MediaCodecTrackRenderer.EventListener {
        void onAudioTrackInitializationError(AudioTrack.InitializationException e);

        void onAudioTrackWriteError(AudioTrack.WriteException e);

        void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs);
    }

    private final DrmSessionManager drmSessionManager;
    private final boolean playClearSamplesWithoutKeys;
    private final EventListener eventListener;

    public MediaCodecAudioTrackRenderer(SampleSource source, MediaCodecSelector mediaCodecSelector,
            DrmSessionManager drmSessionManager, boolean playClearSamplesWithoutKeys,
            Handler eventHandler, EventListener eventListener) {
        super(source, mediaCodecSelector, eventHandler);
        this.drmSessionManager = drmSessionManager;
        this.playClearSamplesWithoutKeys = playClearSamplesWithoutKeys;
        this.eventListener = eventListener;
    }
}
