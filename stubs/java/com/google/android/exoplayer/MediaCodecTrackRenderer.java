// Part of the ExoPlayer r1.5 stand-in (see ExoPlayer), which no Maven registry serves.
package com.google.android.exoplayer;

import android.media.MediaCodec;
import android.os.Handler;

/** A renderer decoding through MediaCodec: holds its source, codec selector and event target. */
public abstract class MediaCodecTrackRenderer extends TrackRenderer {

    /** Events of a MediaCodec renderer, told on the event handler's thread. */
    public interface EventListener {
        void onDecoderInitializationError(DecoderInitializationException e);

        void onCryptoError(MediaCodec.CryptoException e);

        void onDecoderInitialized(String decoderName, long elapsedRealtimeMs,
                long initializationDurationMs);
    }

    /** The decoder could not be set up. */
    public static class DecoderInitializationException extends Exception {

        public DecoderInitializationException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    protected final SampleSource source;
    protected final MediaCodecSelector mediaCodecSelector;
    protected final Handler eventHandler;

    protected MediaCodecTrackRenderer(SampleSource source, MediaCodecSelector mediaCodecSelector,
            Handler eventHandler) {
        this.source = source;
        this.mediaCodecSelector = mediaCodecSelector;
        this.eventHandler = eventHandler;
    }
}
