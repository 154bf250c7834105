package cn.jalnotia.costoon.video.media;

import com.google.android.exoplayer.text.Cue;

import java.util.List;

/**
 * A separate type from Player.CaptionListener, which setCaptionListener in Player takes.
 */
public interface CaptionListener {
    /**
     * Called when there is an update to the current set of captions to be displayed.
     *
     * @param cues The cues to be displayed by the captioning view.
     */
    void onCues(List<Cue> cues);
}
