// Part of the ExoPlayer r1.5 stand-in (see ExoPlayer), which no Maven registry serves.
package com.google.android.exoplayer;

import android.content.Context;
import android.os.Handler;
import android.view.Surface;

/** The video renderer. It keeps the surface sent to it with MSG_SET_SURFACE. */
public class MediaCodecVideoTrackRenderer extends MediaCodecTrackRenderer {

    /** Video renderer events, told on the event handler's thread. */
    public interface EventListener extends MediaCodecTrackRenderer.EventListener {
        void onDroppedFrames(int count, long elapsed);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                float pixelWidthHeightRatio);

        void onDrawnToSurface(Surface surface);
    }

    /** Message type: the message is the Surface to draw on (or null). */
    public static final int MSG_SET_SURFACE = 1;

    private final Context context;
    private final int videoScalingMode;
    private final long allowedJoiningTimeMs;
    private final EventListener eventListener;
    private final int maxDroppedFrameCountToNotify;
    private Surface surface;

    public MediaCodecVideoTrackRenderer(Context context, SampleSource source,
            MediaCodecSelector mediaCodecSelector, int videoScalingMode, long allowedJoiningTimeMs,
            Handler eventHandler, EventListener eventListener, int maxDroppedFrameCountToNotify) {
        super(source, mediaCodecSelector, eventHandler);
        this.context = context;
        this.videoScalingMode = videoScalingMode;
        this.allowedJoiningTimeMs = allowedJoiningTimeMs;
        this.eventListener = eventListener;
        this.maxDroppedFrameCountToNotify = maxDroppedFrameCountToNotify;
    }

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
        if (messageType == MSG_SET_SURFACE) {
            surface = (Surface) message;
        } else {
            super.handleMessage(messageType, message);
        }
    }
}
