// Part of the ExoPlayer r1.5 stand-in (see ExoPlayer): the player that ExoPlayer.Factory returns.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the player state without decoding anything. prepare goes to STATE_PREPARING and then
 * STATE_READY; stop returns to STATE_IDLE. As no media is read, the duration stays UNKNOWN_TIME
 * and the position is where the last seek put it. Listeners are told through a handler on the
 * creating thread's looper, as the real player does.
 */
final class StandInExoPlayer implements ExoPlayer {

    private final CopyOnWriteArrayList<Listener> mListeners = new CopyOnWriteArrayList<Listener>();
    private final Handler mEventHandler;

    private int mPlaybackState = STATE_IDLE;
    private boolean mPlayWhenReady;
    private long mPositionMs;
    private boolean mReleased;

    StandInExoPlayer() {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        mEventHandler = new Handler(looper);
    }

    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void prepare(TrackRenderer... renderers) {
        setPlaybackState(STATE_PREPARING);
        setPlaybackState(STATE_READY);
    }

    /** Messages are handled at once, on the caller's thread, as the stand-in has no playback thread. */
    @Override
    public void sendMessage(ExoPlayerComponent target, int messageType, Object message) {
        blockingSendMessage(target, messageType, message);
    }

    @Override
    public void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message) {
        try {
            target.handleMessage(messageType, message);
        } catch (final ExoPlaybackException e) {
            post(new Runnable() {
                @Override
                public void run() {
                    for (Listener listener : mListeners) {
                        listener.onPlayerError(e);
                    }
                }
            });
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (mPlayWhenReady != playWhenReady) {
            mPlayWhenReady = playWhenReady;
            notifyStateChanged();
            post(new Runnable() {
                @Override
                public void run() {
                    for (Listener listener : mListeners) {
                        listener.onPlayWhenReadyCommitted();
                    }
                }
            });
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return mPlayWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        mPositionMs = positionMs;
    }

    @Override
    public void stop() {
        setPlaybackState(STATE_IDLE);
    }

    /** No event is told after release. */
    @Override
    public void release() {
        mPlaybackState = STATE_IDLE;
        mReleased = true;
        mEventHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public long getDuration() {
        return UNKNOWN_TIME;
    }

    @Override
    public long getCurrentPosition() {
        return mPositionMs;
    }

    @Override
    public int getBufferedPercentage() {
        return 0;
    }

    private void setPlaybackState(int state) {
        if (mPlaybackState != state) {
            mPlaybackState = state;
            notifyStateChanged();
        }
    }

    private void notifyStateChanged() {
        final boolean playWhenReady = mPlayWhenReady;
        final int state = mPlaybackState;
        post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onPlayerStateChanged(playWhenReady, state);
                }
            }
        });
    }

    private void post(Runnable event) {
        if (!mReleased) {
            mEventHandler.post(event);
        }
    }
}
