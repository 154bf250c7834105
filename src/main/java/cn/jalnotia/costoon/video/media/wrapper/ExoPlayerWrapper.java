/*
 * Adapts ExoPlayerImpl to the Player interface so callers can drive it like any other player.
 * Callers call setUrl first, then optionally setHolder and the listener setters, then prepare.
 * prepare builds the ExoPlayerImpl lazily, registers this wrapper as its listener and caption
 * listener, and applies the surface and the play-when-ready flag. release saves the position and
 * the play-when-ready flag and drops the player, so a later prepare builds a new one and resumes
 * from there. Player events go to every registered EventListener, and cues go to the single
 * CaptionListener.
 */
package cn.jalnotia.costoon.video.media.wrapper;

import android.content.Context;
import android.net.Uri;
import android.view.SurfaceHolder;

import cn.jalnotia.costoon.video.media.ExoPlayerImpl;
import cn.jalnotia.costoon.video.media.Player;
import cn.jalnotia.costoon.video.media.PlayerControl;
import cn.jalnotia.costoon.video.media.builder.ExtractorRendererBuilder;
import cn.jalnotia.utils.StringUtils;

import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.util.Util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * exo player 的包装类，简化调用和其他播放器的接口保一致
 */
public class ExoPlayerWrapper implements Player, SurfaceHolder.Callback,
        ExoPlayerImpl.Listener, ExoPlayerImpl.CaptionListener {

    private ExoPlayerImpl player;
    private Context context;
    /**
     * True when the next prepare() must call player.prepare(): it is set for a newly built player
     * and after any playback error.
     */
    private boolean playerNeedsPrepare;
    /**
     * Position saved by release() and applied with seekTo when prepare() builds the next player;
     * it starts at 0.
     */
    private long playerPosition;
    private Uri contentUri;
    private SurfaceHolder holder;

    /**
     * Created on the first addEventListener; copy-on-write iteration lets a listener remove itself
     * while events are being dispatched.
     */
    private CopyOnWriteArrayList<EventListener> mEventListeners;
    private CaptionListener mCaptionListener;

    /**
     * True with the one-argument constructor; release() overwrites it with the player's current
     * flag.
     */
    private boolean playWhenReady;

    public ExoPlayerWrapper(Context context) {
        this(context, true);
    }

    public ExoPlayerWrapper(Context context, boolean playWhenReady) {
        this.context = context;
        this.playWhenReady = playWhenReady;
    }

    @Override
    public void setHolder(SurfaceHolder holder) {
        this.holder = holder;
        // Registers for surface callbacks so the player's surface follows the holder through
        // surfaceCreated and surfaceDestroyed.
        holder.addCallback(this);
    }

    @Override
    public void addEventListener(EventListener listener) {
        if (mEventListeners == null) {
            mEventListeners = new CopyOnWriteArrayList<>();
        }
        mEventListeners.add(listener);

        if (player != null) {
            player.addListener(this);
        }
    }

    @Override
    public void removeEventListener(EventListener listener) {
        if (mEventListeners != null) {
            mEventListeners.remove(listener);
        }
    }

    @Override
    public void setCaptionListener(CaptionListener listener) {
        mCaptionListener = listener;
        if (player != null) {
            player.setCaptionListener(this);
        }
    }

    @Override
    public void setUrl(String url) {
        // A blank url throws only if addEventListener was never called; otherwise each listener
        // gets onError. In both cases contentUri keeps its previous value, so a later prepare may
        // still use an earlier url.
        if (StringUtils.isEmptyTrim(url)) {
            // url is empty
            if (mEventListeners == null) {
                throw new IllegalArgumentException("the url is empty");
            } else {
                for (EventListener listener : mEventListeners) {
                    listener.onError(new IllegalArgumentException("the url is empty"));
                }
            }
        } else {
            contentUri = Uri.parse(url);
        }
    }

    @Override
    public void prepare() {
        if (player == null) {
            // Throws IllegalStateException here if setUrl never stored a uri.
            player = new ExoPlayerImpl(getRendererBuilder());
            player.addListener(this);
            player.setCaptionListener(this);
            // Restores the position saved by release(), which is 0 on the first run.
            player.seekTo(playerPosition);
            playerNeedsPrepare = true;
        }
        // Skipped on repeat calls unless onError flagged the player, so calling prepare again
        // after an error re-prepares the same instance.
        if (playerNeedsPrepare) {
            player.prepare();
            playerNeedsPrepare = false;
        }

        if (holder != null) {
            player.setSurface(holder.getSurface());
        }

        // Applied on every call, so the flag from the constructor or from the last release() takes
        // effect.
        player.setPlayWhenReady(playWhenReady);
    }

    private ExoPlayerImpl.RendererBuilder getRendererBuilder() {
        if (contentUri == null) {
            throw new IllegalStateException("The url may be empty and please call setUrl");
        }
        String userAgent = Util.getUserAgent(context, "Motoon");
        return new ExtractorRendererBuilder(context, userAgent, contentUri);
    }

    @Override
    public void release() {
        if (player != null) {
            // Saved so the next prepare() rebuilds the player at this position and play state.
            playerPosition = player.getCurrentPosition();
            playWhenReady = player.getPlayWhenReady();
            player.release();
            player = null;
        }
    }

    @Override
    public PlayerControl getPlayerControl() {
        // Null before the first prepare() and after release().
        return player == null ? null : player.getPlayerControl();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null) {
            player.setSurface(holder.getSurface());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            // Detaches the surface from a live player before the holder destroys it.
            player.blockingClearSurface();
        }
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        if (mEventListeners != null) {
            for (EventListener listener : mEventListeners) {
                listener.onStateChanged(playWhenReady, playbackState);
            }
        }
    }

    @Override
    public void onError(Exception e) {
        // Forces the next prepare() to call player.prepare() again.
        playerNeedsPrepare = true;

        if (mEventListeners != null) {
            for (EventListener listener : mEventListeners) {
                listener.onError(e);
            }
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        if (mEventListeners != null) {
            for (EventListener listener : mEventListeners) {
                listener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
            }
        }
    }

    @Override
    public void onCues(List<Cue> cues) {
        // Cues are dropped when no caption listener is set.
        if (mCaptionListener != null) {
            mCaptionListener.onCues(cues);
        }
    }
}
