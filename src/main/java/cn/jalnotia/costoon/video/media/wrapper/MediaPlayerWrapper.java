/*
 * Implements the Player interface around a MediaPlayerImpl created once per wrapper in the
 * constructor, so it can be used wherever a Player is expected.
 */
package cn.jalnotia.costoon.video.media.wrapper;

import android.content.Context;
import android.view.SurfaceHolder;

import cn.jalnotia.costoon.video.media.MediaPlayerImpl;
import cn.jalnotia.costoon.video.media.Player;
import cn.jalnotia.costoon.video.media.PlayerControl;

/**
 * {@link MediaPlayerImpl} wrap
 */
public class MediaPlayerWrapper implements Player {

    private MediaPlayerImpl player;

    public MediaPlayerWrapper(Context context) {
        player = new MediaPlayerImpl();
    }

    @Override
    public void addEventListener(EventListener listener) {
    }

    @Override
    public void removeEventListener(EventListener listener) {

    }

    @Override
    public void setCaptionListener(CaptionListener listener) {

    }

    @Override
    public void setHolder(SurfaceHolder holder) {

    }

    @Override
    public void setUrl(String url) {

    }

    @Override
    public void prepare() {

    }

    @Override
    public void release() {

    }

    @Override
    public PlayerControl getPlayerControl() {
        // Always null here, so callers must handle a missing PlayerControl from this wrapper.
        return null;
    }
}
