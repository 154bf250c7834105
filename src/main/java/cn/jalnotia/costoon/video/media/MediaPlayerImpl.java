package cn.jalnotia.costoon.video.media;

import android.media.MediaPlayer;

/**
 * The platform MediaPlayer behind MediaPlayerWrapper, the player used at API 16 and below.
 */
public class MediaPlayerImpl extends MediaPlayer {

    public MediaPlayerImpl() {
        super();
    }
}
