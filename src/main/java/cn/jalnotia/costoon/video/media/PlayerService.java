/*
 * Player with no view that forwards every call to a backend picked by the same SDK rule as
 * MotoonPlayer: the ExoPlayer wrapper above API 16 and the MediaPlayer wrapper otherwise. The
 * caller must supply the surface through setHolder, and a null holder or URL is rejected with
 * IllegalArgumentException before reaching the backend.
 */
package cn.jalnotia.costoon.video.media;

import android.content.Context;
import android.os.Build;
import android.view.SurfaceHolder;

import cn.jalnotia.costoon.video.media.wrapper.ExoPlayerWrapper;
import cn.jalnotia.costoon.video.media.wrapper.MediaPlayerWrapper;

public class PlayerService implements Player {

    private Player mPlayer;

    public PlayerService(Context context) {
        if (Build.VERSION_CODES.JELLY_BEAN < Build.VERSION.SDK_INT) {
            mPlayer = new ExoPlayerWrapper(context);
        } else {
            mPlayer = new MediaPlayerWrapper(context);
        }
    }

    @Override
    public void addEventListener(EventListener listener) {
        mPlayer.addEventListener(listener);
    }

    @Override
    public void removeEventListener(EventListener listener) {
        mPlayer.removeEventListener(listener);
    }

    @Override
    public void setCaptionListener(CaptionListener listener) {
        mPlayer.setCaptionListener(listener);
    }

    @Override
    public void setHolder(SurfaceHolder holder) {
        // A null holder is rejected before reaching the backend.
        if (holder == null) {
            throw new IllegalArgumentException("The holder is empty");
        }
        mPlayer.setHolder(holder);
    }

    @Override
    public void setUrl(String url) {
        // Only null is rejected; an empty string is passed on to the backend.
        if (url == null) {
            throw new IllegalArgumentException("The url is empty");
        }
        mPlayer.setUrl(url);
    }

    @Override
    public void prepare() {
        if (mPlayer == null) {
            throw new IllegalArgumentException("The player is empty");
        }
        mPlayer.prepare();
    }

    @Override
    public void release() {
        if (mPlayer == null) {
            throw new IllegalArgumentException("The player is empty");
        }
        mPlayer.release();
    }

    @Override
    public PlayerControl getPlayerControl() {
        // Never returns null: PlayerControl.EMPTY is returned when the backend has no control.
        return mPlayer != null && mPlayer.getPlayerControl() != null ? mPlayer.getPlayerControl() : new PlayerControl.EMPTY();
    }


    /**
     * Declares registering a listener for a given event type and supplying a SurfaceHolder.
     */
    public static interface PlaerServiceListener {
        /**
         * @param eventType 事件类型
         * @param listener  监听事件
         */
        void registerEventListener(int eventType, EventListener listener);

        void setHolder(SurfaceHolder holder);
    }
}
