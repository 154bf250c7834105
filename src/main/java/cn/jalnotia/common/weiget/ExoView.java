/*
 * Plays one video URI with ExoPlayer inside a SurfaceView, offering the MediaController control
 * interface and MediaPlayer-style prepared, completion and error listeners. The player is created
 * in setup or on attach, only on API 16 and up, and is released on detach; when it is null every
 * control call does nothing. openVideo builds a shared extractor source with video and audio
 * renderers, prepares the player and passes it the holder's surface. It runs from setVideoURI and
 * again from surfaceCreated, and surfaceDestroyed saves the position so the reopened video resumes
 * there. Video size events set the aspect ratio that onMeasure applies.
 */
package cn.jalnotia.common.weiget;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.MediaController;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.Util;

import java.util.Map;

public class ExoView extends SurfaceView implements MediaController.MediaPlayerControl,
        MediaCodecVideoTrackRenderer.EventListener, MediaCodecAudioTrackRenderer.EventListener {

    /**
     * Handed to both renderers as the handler for their event callbacks, and runs on the main
     * looper; its own handleMessage only prints the message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            System.out.println("ExoView: handleMessage: " + msg.what + ", " + msg.obj);
        }
    };

    private ExoPlayer exoPlayer;
    /**
     * Playback position in ms, saved in surfaceDestroyed and used by openVideo to seek after
     * preparing. setVideoURI resets it to 0 only when the URI changes.
     */
    private long mPosition;

    /**
     * Either STATE_IDLE or STATE_READY here. ExoListener uses it to fire the prepared listener
     * once per prepare rather than on every return to ready after buffering.
     */
    private int mPlayerState = ExoPlayer.STATE_IDLE;

    private MediaPlayer.OnPreparedListener mCustomPreparedListener;
    private MediaPlayer.OnCompletionListener mCustomCompletionListener;
    private MediaPlayer.OnErrorListener mCustomErrorListener;

    private float mVideoAspectRatio;
    /**
     * Tolerated mismatch between video and view shape: with 0.01, a 1.0 view keeps its size for a
     * video ratio of 0.99 to 1.01.
     */
    private static final float MAX_ASPECT_RATIO_DEFORMATION_FRACTION = 0.01F;

    private Uri mUrl;
    /**
     * Set to true when the player is created. start and pause keep it in sync, so openVideo
     * reapplies the last play or pause choice after the surface is recreated.
     */
    private boolean mPlayWhenReady;

    public ExoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setup();
    }

    public ExoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setup();
    }

    public ExoView(Context context) {
        super(context);

        setup();
    }

    private void openVideo() {
        if (null != exoPlayer && null != mUrl) {
            // A player whose play-when-ready flag is set is stopped before being prepared again
            // with the new renderers.
            if (isPlaying()) {
                exoPlayer.stop();
            }

            String userAgent = Util.getUserAgent(getContext(), "ExoView");
            Allocator allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);
            DataSource source = new DefaultUriDataSource(getContext(), userAgent);
            // Both renderers pull from this one source. Its buffer allows 64 KiB × 256 =
            // 16,777,216 bytes, built from segments of the allocator's size.
            ExtractorSampleSource sampleSource = new ExtractorSampleSource(mUrl, source, allocator, BUFFER_SEGMENT_SIZE * BUFFER_SEGMENT_COUNT);
            MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(getContext(), sampleSource, MediaCodecSelector.DEFAULT, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT,
                    5000, handler, this, 50);
            MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource, MediaCodecSelector.DEFAULT, null, true, handler, this);

            exoPlayer.prepare(videoRenderer, audioRenderer);
            // Sent after prepare, to the video renderer, with the holder's current surface.
            // Because openVideo runs again from surfaceCreated, a URI set before the surface
            // exists is reopened once it has one.
            exoPlayer.sendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, getHolder().getSurface());
            exoPlayer.setPlayWhenReady(mPlayWhenReady);
            // A position of 0 means start at the beginning, so no seek is issued.
            if (0 != mPosition) {
                exoPlayer.seekTo(mPosition);
            }
        }
    }

    public void setup() {
        // Below API 16 exoPlayer stays null, and every method that guards on it has no effect.
        if (16 <= Build.VERSION.SDK_INT) {
            exoPlayer = ExoPlayer.Factory.newInstance(RENDERER_COUNT, MIN_BUFFER_MS, MIN_REBUFFER_MS);
            exoPlayer.addListener(new ExoListener());
            mPlayWhenReady = true;
        }

        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();

        getHolder().addCallback(mCallback);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void setAspectRatio(float widthHeightRatio) {
        // Layout is requested only when the value changes, avoiding extra measure passes for
        // repeated equal ratios.
        if (mVideoAspectRatio != widthHeightRatio) {
            mVideoAspectRatio = widthHeightRatio;
            requestLayout();
        }
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    public void setVideoURI(Uri uri) {
        // Treats the URI as new when exactly one side is null or the two are unequal. Reopening
        // the same URI keeps the saved position.
        if (null == uri ? null != mUrl : !uri.equals(mUrl)) {
            mPosition = 0;
        }
        mUrl = uri;
        openVideo();
    }

    public void setVideoURI(Uri uri, Map<String, String> headers) {
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        mCustomPreparedListener = l;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        mCustomCompletionListener = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        mCustomErrorListener = l;
    }

    public void setVideoWidth(int videoWidth) {
    }

    public void setVideoHeight(int videoHeight) {
    }

    public void stopPlayback() {
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A ratio of 0 means no size is known yet, so the parent's measurement stands.
        if (mVideoAspectRatio != 0.0F) {
            int width = this.getMeasuredWidth();
            int height = this.getMeasuredHeight();
            float viewAspectRatio = (float) width / (float) height;
            // Positive when the video is wider than the view. Example: video 16:9 ≈ 1.778 in a
            // 1080×1080 view gives 1.778 / 1.0 − 1 = 0.778, so height becomes 1080 / 1.778 ≈ 607.
            // In a 1080×400 view the view ratio is 2.7, the result is −0.342, and width becomes
            // 400 × 1.778 ≈ 711.
            float aspectDeformation = mVideoAspectRatio / viewAspectRatio - 1.0F;
            if (!(Math.abs(aspectDeformation) <= MAX_ASPECT_RATIO_DEFORMATION_FRACTION)) {
                if (aspectDeformation > 0.0F) {
                    height = (int) ((float) width / mVideoAspectRatio);
                } else {
                    width = (int) ((float) height * mVideoAspectRatio);
                }

                // Measures again with the corrected width and height, so the view shrinks along
                // one axis to match the video's shape.
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, 1073741824), MeasureSpec.makeMeasureSpec(height, 1073741824));
            }
        }
    }

    //MediaController.MediaPlayerControl
    @Override
    public void start() {
        if (null != exoPlayer) {
            // mPlayWhenReady is also kept so that a later openVideo restores playing.
            exoPlayer.setPlayWhenReady(true);
            mPlayWhenReady = true;
        }
    }

    @Override
    public void pause() {
        if (null != exoPlayer) {
            exoPlayer.setPlayWhenReady(false);
            mPlayWhenReady = false;
        }
    }

    @Override
    public int getDuration() {
        // Gives −1 with no player and 0 while the player reports −1 (duration unknown). Otherwise
        // it gives the duration in ms, cast to int.
        return null == exoPlayer ? -1 : (int) (-1 == exoPlayer.getDuration() ? 0 : exoPlayer.getDuration());
    }

    @Override
    public int getCurrentPosition() {
        // Reports 0 until the duration is known, even though the player may already have a
        // position.
        return null != exoPlayer && -1 != exoPlayer.getDuration() ? (int) exoPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int pos) {
        if (null != exoPlayer) {
            // Clamps to the range from 0 to the duration. With a 60,000 ms video, −500 seeks to 0
            // and 90,000 seeks to 60,000. When the duration is unknown it always seeks to 0.
            long seekPosition = -1 == exoPlayer.getDuration() ? 0 : Math.min(Math.max(0, pos), getDuration());
            exoPlayer.seekTo(seekPosition);
        }
    }

    @Override
    public boolean isPlaying() {
        // Reflects the play-when-ready flag, not actual output, so it is true while buffering or
        // preparing after start.
        return null == exoPlayer ? false : exoPlayer.getPlayWhenReady();
    }

    @Override
    public int getBufferPercentage() {
        return null == exoPlayer ? 0 : exoPlayer.getBufferedPercentage();
    }

    @Override
    public boolean canPause() {
        return null != exoPlayer;
    }

    @Override
    public boolean canSeekBackward() {
        return null != exoPlayer;
    }

    @Override
    public boolean canSeekForward() {
        return null != exoPlayer;
    }

    @Override
    public int getAudioSessionId() {
        return -1;
    }

    // MediaCodecVideoTrackRenderer.EventListener
    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // Multiplies by the pixel shape to get the displayed ratio. Example: 1440×1080 with a
        // pixel ratio of 1.333 gives 1920 / 1080 ≈ 1.778.
        float videoAspectRatio = (width * pixelWidthHeightRatio) / (float) height;
        if (videoAspectRatio != mVideoAspectRatio) {
            mVideoAspectRatio = videoAspectRatio;
            requestLayout();
        }
    }

    @Override
    public void onDroppedFrames(int count, long elapsed) {
        System.out.println("ExoView: onDroppedFrames: " + count + ", " + elapsed);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Recreates the player after a detach released it. mPlayWhenReady keeps its last value, so
        // a start or pause made before the detach still applies.
        if (null == exoPlayer && 16 <= Build.VERSION.SDK_INT) {
            exoPlayer = ExoPlayer.Factory.newInstance(RENDERER_COUNT, MIN_BUFFER_MS, MIN_REBUFFER_MS);
            exoPlayer.addListener(new ExoListener());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        System.out.println("ExoView: onDetachedFromWindow");
        // Releases decoders and buffers and nulls the field; the null check in each control method
        // then turns it into a no-op.
        if (null != exoPlayer) {
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer = null;
        }
    }

    @Override
    public void onDrawnToSurface(Surface surface) {
        System.out.println("ExoView: onDrawnToSurface");
    }

    //MediaCodecVideoTrackRenderer.EventListener
    //MediaCodecAudioTrackRenderer.EventListener
    @Override
    public void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e) {
        // Every decoder, crypto, audio and player error is reported with the same code, extra 0
        // and a null MediaPlayer, and the listener's return value is ignored.
        if (null != mCustomErrorListener) {
            mCustomErrorListener.onError(null, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        }
        System.out.println("ExoView: onDecoderInitializationError: " + e.getMessage());
    }

    @Override
    public void onCryptoError(MediaCodec.CryptoException e) {
        if (null != mCustomErrorListener) {
            mCustomErrorListener.onError(null, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        }
        System.out.println("ExoView: onCryptoError: " + e.getMessage());
    }

    @Override
    public void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs) {
        System.out.println("ExoView: onDecoderInitialized: " + decoderName + ", " + elapsedRealtimeMs + ", " + initializationDurationMs);
    }

    @Override
    public void onAudioTrackInitializationError(AudioTrack.InitializationException e) {
        if (null != mCustomErrorListener) {
            mCustomErrorListener.onError(null, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        }
        System.out.println("ExoView: onAudioTrackInitializationError: " + e.audioTrackState + ", " + e.getMessage());
    }

    @Override
    public void onAudioTrackWriteError(AudioTrack.WriteException e) {
        if (null != mCustomErrorListener) {
            mCustomErrorListener.onError(null, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        }
        System.out.println("ExoView: onAudioTrackWriteError " + e.errorCode + ", " + e.getMessage());
    }

    @Override
    public void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
        System.out.println("ExoView: onAudioTrackUnderrun: " + bufferSize + ", " + bufferSizeMs + ", " + elapsedSinceLastFeedMs);
    }

    private class ExoListener implements ExoPlayer.Listener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            System.out.println("ExoView: onPlayerStateChanged: " + playWhenReady + ", " + playbackState);
            // Preparing or idle resets the tracker, so the next ready state counts as a fresh
            // prepare.
            if (ExoPlayer.STATE_IDLE == playbackState || ExoPlayer.STATE_PREPARING == playbackState) {
                mPlayerState = ExoPlayer.STATE_IDLE;
            }
            // report "prepared" only on the first ready state after (re)preparing
            if (ExoPlayer.STATE_READY == playbackState && mPlayerState == ExoPlayer.STATE_IDLE) {
                if (null != mCustomPreparedListener) {
                    mCustomPreparedListener.onPrepared(null);
                }
                // Recording READY stops later READY transitions, such as after rebuffering, from
                // firing onPrepared again.
                mPlayerState = playbackState;
            } else if (ExoPlayer.STATE_ENDED == playbackState) {
                // Fired on every ENDED transition, without the once-only guard that the prepared
                // callback has.
                if (null != mCustomCompletionListener) {
                    mCustomCompletionListener.onCompletion(null);
                }
            }
        }


        @Override
        public void onPlayWhenReadyCommitted() {
            System.out.println("ExoView: onPlayWhenReadyCommitted");
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            if (null != mCustomErrorListener) {
                mCustomErrorListener.onError(null, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
            }
            System.out.println("ExoView: onPlayerError: " + error.caughtAtTopLevel + ", " + error.getMessage());
            error.printStackTrace();
        }
    }
    //callbacks

    public SurfaceHolder.Callback mCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Opens the current URI now that the holder has a surface; openVideo does nothing if
            // no URI or player is set.
            openVideo();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (null != exoPlayer) {
                // Saves the position before stopping, so the openVideo call from the next
                // surfaceCreated seeks back to it.
                mPosition = exoPlayer.getCurrentPosition();
                exoPlayer.stop();
                System.out.println("ExoView: surfaceDestroyed: " + mPosition);
            }
        }
    };

    //declares
    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    private static final int BUFFER_SEGMENT_COUNT = 256;
    private static final int RENDERER_COUNT = 2;
    private static final int MIN_BUFFER_MS = 1000;
    private static final int MIN_REBUFFER_MS = 5000;
}
