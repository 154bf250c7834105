/*
 * A SurfaceView that plays a URL by delegating to a backend Player picked by SDK level, gives that
 * backend its own SurfaceHolder and registers itself as one of its event listeners. When
 * onVideoSizeChanged reports a size, the view stores the aspect ratio and onMeasure shrinks one
 * side to match it. A PlayerState keeps the URL, position and play flag. onSaveInstanceState
 * writes it into a PlayerSavedState, and onRestoreInstanceState prepares the backend again, so
 * that the next onStateChanged past preparing seeks and resumes once. Each Player call first goes
 * through checkPlayerIsExist, which builds a new backend after onDetachedFromWindow has released
 * and dropped the old one.
 */
package cn.jalnotia.costoon.video.media;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import cn.jalnotia.common.log.EasyLog;
import cn.jalnotia.costoon.video.media.wrapper.ExoPlayerWrapper;
import cn.jalnotia.costoon.video.media.wrapper.MediaPlayerWrapper;

import org.apache.http.MethodNotSupportedException;

public class MotoonPlayer extends SurfaceView implements Player, Player.EventListener {

    /**
     * Zero means no ratio is known yet, and onMeasure then keeps the default measured size.
     */
    private float mVideoAspectRatio;
    private PlayerState mPlayerState;
    /**
     * Kept here instead of being given to View, so that onTouchEvent can call it directly and act
     * on its result.
     */
    private View.OnTouchListener mCustomTouchListener;
    /**
     * Null after the view is detached. checkPlayerIsExist builds a new one on the next call that
     * needs it.
     */
    private Player mPlayer;

    public MotoonPlayer(Context context) {
        super(context);
        EasyLog.pr("Lifetime: MotoonPlayer: MotoonPlayer");
        initialize(context);
    }

    public MotoonPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        EasyLog.pr("Lifetime: MotoonPlayer: MotoonPlayer");
        initialize(context);
    }

    /**
     * Each call also replaces mPlayerState, so any URL, position or play flag held before is reset
     * to defaults.
     */
    private void initialize(Context context) {
        mPlayerState = new PlayerState();
        // JELLY_BEAN is API 16, so API 17 and above use the ExoPlayer wrapper and API 16 or lower
        // use the MediaPlayer wrapper.
        if (Build.VERSION_CODES.JELLY_BEAN < Build.VERSION.SDK_INT) {
            mPlayer = new ExoPlayerWrapper(context);
        } else {
            mPlayer = new MediaPlayerWrapper(context);
        }
        // The backend draws into this view's surface, and this view's own callbacks then run
        // alongside any listeners added later.
        mPlayer.setHolder(getHolder());
        mPlayer.addEventListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (mVideoAspectRatio == 0) {
            // Aspect ratio hasn't been set. Use default measured dimensions.
        } else {
            // We will defer to the video's aspect ratio.
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();

            // Example: a 1000x1000 measure with a 16:9 video gives a view ratio of 1 and a
            // deformation of 1.778 / 1 - 1 = 0.778. That is above the 0.01 tolerance and positive,
            // so the height becomes 1000 / 1.778 = 562.
            float viewAspectRatio = (float) width / height;
            float aspectDeformation = mVideoAspectRatio / viewAspectRatio - 1;
            if (Math.abs(aspectDeformation) <= MAX_ASPECT_RATIO_DEFORMATION_FRACTION) {
                // We're within the allowed tolerance.
            } else {
                if (aspectDeformation > 0) {
                    height = (int) (width / mVideoAspectRatio);
                } else {
                    width = (int) (height * mVideoAspectRatio);
                }

                setMeasuredDimension(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        EasyLog.pr("Lifetime: MotoonPlayer: onDetachedFromWindow");
        // The backend is released and dropped on detach, so a later call through
        // checkPlayerIsExist starts a fresh one.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Gets the video aspect ratio that this {@code MotoonPlayer} is currently targeting.
     *
     * @return The aspect ratio being used.
     */
    public float getAspectRatio() {
        return mVideoAspectRatio;
    }

    /**
     * Sets the video aspect ratio that this {@code MotoonPlayer} should target. This  will overwrite
     * any video aspect ratio that is reported by the source.
     *
     * @param widthHeightRatio The width to height ratio.
     */
    public void setAspectRatio(float widthHeightRatio) {
        // requestLayout makes onMeasure run again with the new ratio.
        mVideoAspectRatio = widthHeightRatio;
        requestLayout();
    }

    /**
     * Builds a new backend on demand, and so returns true whenever construction succeeds.
     */
    public boolean checkPlayerIsExist() {
        if (mPlayer == null) {
            initialize(getContext());
        }
        return mPlayer != null;
    }

    @Override
    public void addEventListener(EventListener listener) {
        if (checkPlayerIsExist()) {
            mPlayer.addEventListener(listener);
        }
    }

    @Override
    public void removeEventListener(EventListener listener) {
        if (checkPlayerIsExist()) {
            mPlayer.removeEventListener(listener);
        }
    }

    @Override
    public void setCaptionListener(CaptionListener listener) {
        if (checkPlayerIsExist()) {
            mPlayer.setCaptionListener(listener);
        }
    }

    @Override
    public void setHolder(SurfaceHolder holder) {
        // The view always supplies its own holder in initialize. This call reports an error to
        // onError, which does nothing here, and then throws IllegalAccessError.
        this.onError(new MethodNotSupportedException("The setHolder method can't support in this class"));
        throw new IllegalAccessError("The setHolder method can't support in this class");
    }

    @Override
    public void setUrl(String url) {
        if (checkPlayerIsExist()) {
            // The URL is recorded so that onSaveInstanceState can persist it with the position.
            mPlayerState.playUrl = url;
        }
        if (mPlayer != null) {
            mPlayer.setUrl(url);
        }
    }

    @Override
    public void prepare() {
        if (checkPlayerIsExist()) {
            mPlayer.prepare();
        }
    }

    @Override
    public void release() {
        // Takes a snapshot of the playing flag and position before release, so that a later save
        // can resume from the same point.
        if (mPlayerState != null) {
            mPlayerState.playWhenReady = getPlayerControl().isPlaying();
            // The control's position is narrowed to int, which is enough for about 24 days of
            // milliseconds.
            mPlayerState.playPosition = (int) getPlayerControl().getCurrentPosition();
        }
        if (checkPlayerIsExist()) {
            mPlayer.release();
        }
    }

    @Override
    public PlayerControl getPlayerControl() {
        // Never returns null: without a backend control, a PlayerControl.EMPTY is returned, so
        // callers can call it without checking.
        return checkPlayerIsExist() && mPlayer.getPlayerControl() != null ? mPlayer.getPlayerControl() : new PlayerControl.EMPTY();
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        // Once past preparing, apply the restored position and play state a single time
        if (2 < playbackState && mPlayerState != null && mPlayerState.isRestoreState) {
            PlayerControl playerControl = getPlayerControl();
            playerControl.seekTo(mPlayerState.playPosition);
            if (mPlayerState.playWhenReady) {
                playerControl.start();
            } else {
                playerControl.pause();
            }
            mPlayerState.isRestoreState = false;
        }
    }

    @Override
    public void onError(Exception e) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // Example: 1280x720 with a pixel ratio of 1.0 gives 1280 / 720 = 1.778. A zero height
        // falls back to 1 to avoid dividing by zero.
        setAspectRatio(height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        EasyLog.pr("Lifetime: MotoonPlayer: onSaveInstanceState");
        // The player fields are wrapped around the View's own state so that both come back through
        // onRestoreInstanceState.
        Parcelable superState = super.onSaveInstanceState();
        if (mPlayerState != null) {
            PlayerSavedState playerSavedState = new PlayerSavedState(superState);
            playerSavedState.setPlayPosition(mPlayerState.playPosition);
            playerSavedState.setPlayWhenReady(mPlayerState.playWhenReady);
            playerSavedState.setPlayUrl(mPlayerState.playUrl);
            superState = playerSavedState;
        }
        return superState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        EasyLog.pr("Lifetime: MotoonPlayer: onRestoreInstanceState");
        // State that is not a PlayerSavedState is passed straight to View without touching the
        // player.
        if (!(state instanceof PlayerSavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        PlayerSavedState playerSavedState = (PlayerSavedState) state;
        super.onRestoreInstanceState(playerSavedState.getSuperState());
        // release overwrites the position and flag in the current mPlayerState, so the saved
        // values are put in a new PlayerState only after release and prepare. That lets
        // onStateChanged apply them.
        if (checkPlayerIsExist()) {
            setUrl(playerSavedState.playUrl());
            release();
            prepare();
            mPlayerState = new PlayerState(playerSavedState);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        EasyLog.pr("Lifetime: MotoonPlayer: onWindowVisibilityChanged");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EasyLog.pr("Lifetime: MotoonPlayer: onAttachedToWindow");
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        EasyLog.pr("Lifetime: MotoonPlayer: onWindowFocusChanged");
    }

    @Override
    public void onWindowSystemUiVisibilityChanged(int visible) {
        super.onWindowSystemUiVisibilityChanged(visible);
        EasyLog.pr("Lifetime: MotoonPlayer: onWindowSystemUiVisibilityChanged");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the custom listener handles the event, the parent is asked not to intercept the
        // rest of the gesture. Returning true in every case keeps the view receiving the whole
        // gesture after the down event.
        if (mCustomTouchListener != null) {
            boolean isOnTouch = mCustomTouchListener.onTouch(this, event);
            if (isOnTouch) {
                this.getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return true;
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener l) {
        // Stored here instead of passed to View, so the framework never calls it directly. It runs
        // only from onTouchEvent.
        mCustomTouchListener = l;
    }

    /**
     * The in-memory copy of what gets saved; isRestoreState marks a copy that still has to be
     * applied to the backend.
     */
    private class PlayerState {
        int playPosition;
        boolean playWhenReady;
        String playUrl;
        boolean isRestoreState;

        public PlayerState() {
            isRestoreState = false;
        }

        public PlayerState(PlayerSavedState playerSavedState) {
            isRestoreState = true;
            playPosition = playerSavedState.playPosition;
            playWhenReady = playerSavedState.playWhenReady();
            playUrl = playerSavedState.playUrl();
        }
    }

    /**
     * Parcel layout is position, a one-byte play flag, then the URL as a CharSequence. The Parcel
     * constructor must read in exactly the order writeToParcel writes.
     */
    private static class PlayerSavedState extends BaseSavedState {

        byte playWhenReady;
        int playPosition;
        String playUrl;

        public static final Parcelable.Creator<PlayerSavedState> CREATOR
                = new Parcelable.Creator<PlayerSavedState>() {

            @Override
            public PlayerSavedState createFromParcel(Parcel in) {
                return new PlayerSavedState(in);
            }

            @Override
            public PlayerSavedState[] newArray(int size) {
                return new PlayerSavedState[size];
            }
        };

        PlayerSavedState(Parcel in) {
            super(in);
            playPosition = in.readInt();
            playWhenReady = in.readByte();
            CharSequence charSequence = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
            // A null URL read from the parcel becomes an empty string.
            playUrl = charSequence == null ? "" : charSequence.toString();
        }

        PlayerSavedState(Parcelable superState) {
            super(superState);
        }

        void setPlayPosition(int playPosition) {
            this.playPosition = playPosition;
        }

        void setPlayWhenReady(boolean playWhenReady) {
            // The flag is stored as byte 1 or 0, and playWhenReady() treats any nonzero byte as
            // true.
            this.playWhenReady = playWhenReady ? (byte) 0x01 : (byte) 0x00;
        }

        void setPlayUrl(String url) {
            playUrl = url;
        }

        int playPosition() {
            return this.playPosition;
        }

        boolean playWhenReady() {
            return this.playWhenReady != 0;
        }

        String playUrl() {
            return this.playUrl;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(playPosition);
            out.writeByte(playWhenReady);
            // TextUtils writes a CharSequence that may be null, and CHAR_SEQUENCE_CREATOR reads it
            // back.
            TextUtils.writeToParcel(playUrl, out, flags);
        }

        @Override
        public String toString() {
            return "PlayerSavedState{" +
                    "playPosition=" + playPosition +
                    ", playWhenReady=" + playWhenReady +
                    ", playUrl=" + playUrl +
                    '}';
        }
    }

    /**
     * The allowed relative difference between video and view ratios, 1%, within which the measured
     * size is kept.
     */
    private static final float MAX_ASPECT_RATIO_DEFORMATION_FRACTION = 0.01f;
}
