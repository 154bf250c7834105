package cn.jalnotia.costoon.video.media;

import android.view.SurfaceHolder;

import com.google.android.exoplayer.text.Cue;

import java.util.List;

/**
 * Shared contract for the playback wrappers, the MotoonPlayer view and PlayerService.
 */
public interface Player {
    void addEventListener(EventListener listener);

    void removeEventListener(EventListener listener);

    void setCaptionListener(CaptionListener listener);

    /**
     * MotoonPlayer refuses this and throws, while PlayerService requires a non-null holder.
     */
    void setHolder(SurfaceHolder holder);

    void setUrl(String url);

    void prepare();

    void release();

    PlayerControl getPlayerControl();

    /**
     * MotoonPlayer registers itself here to track video size and reapply restored state.
     */
    public interface EventListener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    public interface CaptionListener {
        /**
         * Called when there is an update to the current set of captions to be displayed.
         *
         * @param cues The cues to be displayed by the captioning view.
         */
        void onCues(List<Cue> cues);

    }
}
