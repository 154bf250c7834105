package cn.jalnotia.epub;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AsyncPlayer;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import cn.jalnotia.common.BaseActivity;
import cn.jalnotia.epub.model.ReaderSettings;
import cn.jalnotia.epub.model.ReaderSettingsDatabase;
import cn.jalnotia.epub.model.ReadiumJSApi;
import cn.jalnotia.epub.model.ViewerSettings;
import cn.jalnotia.guokao.R;
import cn.jalnotia.support.MotoonApplication;
import java.util.List;
import org.readium.sdk.android.components.navigation.NavigationElement;

/**
 * Reader screen around the EPUB web view. Taps, double taps, long presses and pinches are
 * converted to density-independent coordinates and passed to the Readium JS layer. A separate
 * audio strip toggles playback on tap and seeks on horizontal drag.
 */
public class EpubReaderActivity extends BaseActivity {

    private boolean isNight = false;
    private boolean mInScale, mInDoubleTap;
    private float mDownX, mDownY;
    private long mDownTime;
    private int mImgAudioWidth;
    private ImageView mImgAudio;
    private ProgressBar mAudioProgressBar;
    private ImageView mImgRun;
    private Drawable drawable;
    private AlertDialog progress;


    /**
     * These logging helpers have empty bodies, so every logi, loge and logd call in this class
     * produces no output.
     */
    void logi(String tag, String msg) { }
    void logi(String tag, String msg, Throwable t) { }
    void loge(String tag, String msg) { }
    void loge(String tag, String msg, Throwable t) { }
    void logd(String tag, String msg) { }
    void logd(String tag, String msg, Throwable t) { }

    /**
     * Depth-first pre-order walk: each child is added before its own descendants, so root → [A →
     * [A1], B] yields A, A1, B. The root itself is never added. Results are appended to out, which
     * is also returned, so the caller can pass a fresh list and use the return value.
     */
    private List<NavigationElement> flatNavigationTable(NavigationElement elem, List<NavigationElement> out) {
        for (NavigationElement e : elem.getChildren()) {
            out.add(e);
            flatNavigationTable(e, out);
        }
        return out;
    }

    private MyWebView mWebview;
    private FrameLayout mLayout;
    private FrameLayout mOverlay;
    private View mActionbarView;
    private ReadiumJSApi mReadiumJSApi;
    private View mProgressOverlay;
    private View mBackgroundOverlay;
    private TextView mTitle;
    private TextView mTime;
    private TextView mPage;
    private SeekBar mPageSeek;
    private boolean mUpdateSettings;
    private ReaderSettings mReaderSettings;
    private ViewerSettings mViewerSettings;

    private FlipImageView mCacheOverlay;
    private MediaPlayer mAudioPlayer;
    private AsyncPlayer mEffectPlayer;

    /**
     * Plays only when the app-wide sound setting is on. The sound is addressed by its numeric
     * resource id inside an android.resource URI. It plays once, with no looping, on the music
     * stream.
     */
    private void playTurnPageEffect() {
        if (MotoonApplication.getInstance().getIsPlaySound()) {
            Uri turnPageUri = Uri.parse("android.resource://" + getPackageName() + "/2131034112");
            mEffectPlayer.stop();
            mEffectPlayer.play(this, turnPageUri, false, AudioManager.STREAM_MUSIC);
        }
    }

    /**
     * 切换主题（昼间、夜间模式）
     */
    private void setTheme() {
        // isNight holds the current mode, and each call flips it, so the method is a toggle. The
        // day branch finishes by clicking the default background button so that its handler
        // reapplies the day background. The night branch finishes through setNightBackground.
        if (isNight) {
            isNight = false;
            mCacheOverlay.setBackgroundAtDay(true);
            findViewById(R.id.linearlayout_bottombar).setBackgroundResource(R.color.color_transparent_90_black);
            findViewById(R.id.bottombackground).setBackgroundResource(R.color.color_transparent_90_black);
            findViewById(R.id.bottombrightness).setBackgroundResource(R.color.color_transparent_90_black);
            findViewById(R.id.bottomfont).setBackgroundResource(R.color.color_transparent_90_black);
            findViewById(R.id.bottomjump).setBackgroundResource(R.color.color_transparent_90_black);
            findViewById(R.id.line).setBackgroundResource(R.color.color_000000);
            ((ImageButton) findViewById(R.id.toc)).setImageResource(R.drawable.ic_epub_toc);
            ((ImageButton) findViewById(R.id.font)).setImageResource(R.drawable.ic_epub_font);
            ((ImageButton) findViewById(R.id.background)).setImageResource(R.drawable.ic_epub_background);
            ((ImageButton) findViewById(R.id.brightness)).setImageResource(R.drawable.ic_epub_brightness);
            ((ImageButton) findViewById(R.id.theme)).setImageResource(R.drawable.ic_epub_theme_day);
            ((RadioButton) findViewById(R.id.radio_flip_simple)).setBackgroundResource(R.drawable.epub_text_background_day);
            ((RadioButton) findViewById(R.id.radio_flip_simple)).setTextColor(getResources().getColorStateList(R.color.epub_text_selector_day));
            ((RadioButton) findViewById(R.id.radio_flip_curl)).setBackgroundResource(R.drawable.epub_text_background_day);
            ((RadioButton) findViewById(R.id.radio_flip_curl)).setTextColor(getResources().getColorStateList(R.color.epub_text_selector_day));
            ((RadioButton) findViewById(R.id.button_font_default)).setBackgroundResource(R.drawable.epub_text_background_day);
            ((RadioButton) findViewById(R.id.button_font_default)).setTextColor(getResources().getColorStateList(R.color.epub_text_selector_day));
            ((RadioButton) findViewById(R.id.button_font_android)).setBackgroundResource(R.drawable.epub_text_background_day);
            ((RadioButton) findViewById(R.id.button_font_android)).setTextColor(getResources().getColorStateList(R.color.epub_text_selector_day));
            findViewById(R.id.button_font_small).setBackgroundResource(R.drawable.epub_text_background_day);
            ((Button) findViewById(R.id.button_font_small)).setTextColor(getResources().getColorStateList(R.color.epub_text_selector_day));
            findViewById(R.id.button_font_large).setBackgroundResource(R.drawable.epub_text_background_day);
            ((Button) findViewById(R.id.button_font_large)).setTextColor(getResources().getColorStateList(R.color.epub_text_selector_day));
            ((TextView) findViewById(R.id.text_flip)).setTextColor(getResources().getColorStateList(R.color.text_white));
            ((TextView) findViewById(R.id.text_bg)).setTextColor(getResources().getColorStateList(R.color.text_white));
            mTitle.setTextColor(getResources().getColor(R.color.text_light_gray));
            mTime.setTextColor(getResources().getColor(R.color.text_light_gray));
            mPage.setTextColor(getResources().getColor(R.color.text_light_gray));
            mPageSeek.setProgressDrawable(getResources().getDrawable(R.drawable.epub_bg_bar_day));
            mPageSeek.setThumb(getResources().getDrawable(R.drawable.epub_seek_thumb_day));

            mActionbarView.setBackgroundResource(R.color.color_transparent_90_black);
            ((ImageButton) mActionbarView.findViewById(R.id.action_back)).setImageResource(R.drawable.ic_action_epub_back);
            ((ImageButton) mActionbarView.findViewById(R.id.action_search)).setImageResource(R.drawable.ic_action_epub_search);
            ((ImageButton) mActionbarView.findViewById(R.id.action_bookmark)).setImageResource(R.drawable.ic_action_epub_bookmark);

            ((ImageButton) findViewById(R.id.radio_bg_default)).performClick();
        } else {
            mCacheOverlay.setBackgroundAtDay(false);
            isNight = true;
            findViewById(R.id.linearlayout_bottombar).setBackgroundResource(R.color.color_transparent_90_2a2a2a);
            findViewById(R.id.bottombackground).setBackgroundResource(R.color.color_transparent_90_2a2a2a);
            findViewById(R.id.bottombrightness).setBackgroundResource(R.color.color_transparent_90_2a2a2a);
            findViewById(R.id.bottomfont).setBackgroundResource(R.color.color_transparent_90_2a2a2a);
            findViewById(R.id.bottomjump).setBackgroundResource(R.color.color_transparent_90_2a2a2a);
            findViewById(R.id.line).setBackgroundResource(R.color.color_212121);
            ((ImageButton) findViewById(R.id.toc)).setImageResource(R.drawable.ic_epub_toc_night);
            ((ImageButton) findViewById(R.id.font)).setImageResource(R.drawable.ic_epub_font_night);
            ((ImageButton) findViewById(R.id.background)).setImageResource(R.drawable.ic_epub_background_night);
            ((ImageButton) findViewById(R.id.brightness)).setImageResource(R.drawable.ic_epub_brightness_night);
            ((ImageButton) findViewById(R.id.theme)).setImageResource(R.drawable.ic_epub_theme_night);
            ((RadioButton) findViewById(R.id.radio_flip_simple)).setBackgroundResource(R.drawable.epub_text_background_night);
            ((RadioButton) findViewById(R.id.radio_flip_simple)).setTextColor(getResources().getColorStateList(R.color.epub_text_selector_night));
            ((RadioButton) findViewById(R.id.radio_flip_curl)).setBackgroundResource(R.drawable.epub_text_background_night);
            ((RadioButton) findViewById(R.id.radio_flip_curl)).setTextColor(getResources().getColorStateList(R.color.epub_text_selector_night));
            ((RadioButton) findViewById(R.id.button_font_default)).setBackgroundResource(R.drawable.epub_text_background_night);
            ((RadioButton) findViewById(R.id.button_font_default)).setTextColor(getResources().getColorStateList(R.color.epub_text_selector_night));
            ((RadioButton) findViewById(R.id.button_font_android)).setBackgroundResource(R.drawable.epub_text_background_night);
            ((RadioButton) findViewById(R.id.button_font_android)).setTextColor(getResources().getColorStateList(R.color.epub_text_selector_night));
            findViewById(R.id.button_font_small).setBackgroundResource(R.drawable.epub_text_background_night);
            ((Button) findViewById(R.id.button_font_small)).setTextColor(getResources().getColorStateList(R.color.epub_text_selector_night));
            findViewById(R.id.button_font_large).setBackgroundResource(R.drawable.epub_text_background_night);
            ((Button) findViewById(R.id.button_font_large)).setTextColor(getResources().getColorStateList(R.color.epub_text_selector_night));
            ((TextView) findViewById(R.id.text_flip)).setTextColor(getResources().getColorStateList(R.color.color_abaeb3));
            ((TextView) findViewById(R.id.text_bg)).setTextColor(getResources().getColorStateList(R.color.color_abaeb3));
            mTitle.setTextColor(getResources().getColor(R.color.text_dark_gray));
            mTime.setTextColor(getResources().getColor(R.color.text_dark_gray));
            mPage.setTextColor(getResources().getColor(R.color.text_dark_gray));
            mPageSeek.setProgressDrawable(getResources().getDrawable(R.drawable.epub_bg_bar_night));
            mPageSeek.setThumb(getResources().getDrawable(R.drawable.epub_seek_thumb_night));

            mActionbarView.setBackgroundResource(R.color.color_transparent_90_2a2a2a);
            ((ImageButton) mActionbarView.findViewById(R.id.action_back)).setImageResource(R.drawable.ic_action_epub_back_night);
            ((ImageButton) mActionbarView.findViewById(R.id.action_search)).setImageResource(R.drawable.ic_action_epub_search_night);
            ((ImageButton) mActionbarView.findViewById(R.id.action_bookmark)).setImageResource(R.drawable.ic_action_epub_bookmark_night);
            ((ImageButton) findViewById(R.id.radio_bg_parchment)).setImageResource(R.drawable.epub_bgicon_parchment);
            ((ImageButton) findViewById(R.id.radio_bg_default)).setImageResource(R.drawable.epub_bgicon_default);
            ((ImageButton) findViewById(R.id.radio_bg_green)).setImageResource(R.drawable.epub_bgicon_green);
            ((ImageButton) findViewById(R.id.radio_bg_ink)).setImageResource(R.drawable.epub_bgicon_ink);
            ((ImageButton) findViewById(R.id.radio_bg_scrub)).setImageResource(R.drawable.epub_bgicon_scrub);
            ((ImageButton) findViewById(R.id.radio_bg_night)).setImageResource(R.drawable.epub_bgicon_night);

            // Night mode first resets every background-choice icon, then applies the dark
            // background and viewer colours.
            setNightBackground();
        }
    }

    /**
     * Saves background value 6 while keeping the stored font size, font family, brightness and
     * flip mode. It then reloads, so mReaderSettings matches what was persisted.
     */
    public void setNightBackground() {
        String night = "#6f6f6f";
        String nightFont = "#9c9c9c";
        ReaderSettingsDatabase.getInstance().saveSettings(6,
                mReaderSettings.getFontsize(),
                mReaderSettings.getFontfamily(),
                mReaderSettings.getBrightness(),
                mReaderSettings.getFlipmode());
        mReaderSettings = ReaderSettingsDatabase.getInstance().loadSettings();
        // Plain white text in the web view becomes #9c9c9c. The new viewer settings copy
        // everything from the current ones except the background, which becomes #6f6f6f.
        mWebview.replaceColor(Color.WHITE, Color.parseColor(nightFont));
        ViewerSettings viewerSettings = new ViewerSettings(
                mViewerSettings.isSyntheticSpread(),
                mViewerSettings.getFontSize(), night,
                mViewerSettings.getFontFamily(),
                mViewerSettings.getColumnGap());
        updateSettings(viewerSettings);

        // While the night background is applied, the page arrows and the font-size buttons are
        // disabled.
        findViewById(R.id.left).setEnabled(false);
        findViewById(R.id.right).setEnabled(false);
        findViewById(R.id.button_font_small).setEnabled(false);
        findViewById(R.id.button_font_large).setEnabled(false);
        // The progress and background overlays fade in only when the progress overlay is not
        // already a child of mLayout. The fade goes from alpha 0 to 1 over 400 ms.
        if (mLayout.indexOfChild(mProgressOverlay) == -1) {
            // The instanceof test already rules out null. stop() comes before start() because
            // start() does nothing on an AnimationDrawable that is already running, so this pair
            // restarts it from the first frame.
            if (drawable != null && drawable instanceof AnimationDrawable) {
                mImgRun.post(new Runnable() {
                    @Override
                    public void run() {
                        mImgRun.setImageDrawable(drawable);
                        ((AnimationDrawable) drawable).stop();
                        ((AnimationDrawable) drawable).start();
                    }
                });
            }

            mUpdateSettings = true;
            mOverlay.removeView(mBackgroundOverlay);
            mOverlay.removeView(mProgressOverlay);
            mProgressOverlay.setAlpha(0.0f);
            mBackgroundOverlay.setAlpha(0.0f);

            mProgressOverlay.animate().alpha(1.0f).setDuration(400).setInterpolator(new AccelerateDecelerateInterpolator());
            mBackgroundOverlay.animate().alpha(1.0f).setDuration(400).setInterpolator(new AccelerateDecelerateInterpolator());
        }
        updateBackground(R.color.epub_background_dark);
        // Passes 3000 ms to delayHide after the dark background has been applied.
        delayHide(3000);
    }

    class ScaleGestureListener
            extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        /**
         * Span at the start of the gesture, used as the divisor when the gesture ends.
         */
        float beginSpan;
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            logi("EpubReaderActivity", "onScaleBegin");
            beginSpan = detector.getCurrentSpan();
            mInScale = true;
            return true;
        }


        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            final float endSpan = detector.getCurrentSpan();
            // Only a spreading pinch of at least 1.2 times the starting span triggers pinch, e.g.
            // a span of 200 px growing to 240 px. Closing pinches are ignored. The point sent is
            // where the gesture first went down (mDownX/mDownY from onDown), not the pinch
            // midpoint.
            float scale = endSpan/beginSpan;
            logi("EpubReaderActivity", "onScaleEnd "+scale);
            if(scale >= 1.2) {
                int x = (int) EpubReaderActivity.this.getDensityIndependentValue(mDownX);
                int y = (int) EpubReaderActivity.this.getDensityIndependentValue(mDownY);
                mReadiumJSApi.pinch(x, y);
            }
        }
    }

    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent event) {
            logi("EpubReaderActivity", "onDown " + event);
            // Down time and position are kept for later gestures. The pinch handler uses
            // mDownX/mDownY as its target point.
            mDownTime = System.currentTimeMillis();
            mDownX = event.getX();
            mDownY = event.getY();
            return super.onDown(event);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            logi("EpubReaderActivity", "onSingleTapConfirmed " + event);
            int x = (int) EpubReaderActivity.this.getDensityIndependentValue(event.getX());
            int y = (int) EpubReaderActivity.this.getDensityIndependentValue(event.getY());
            mReadiumJSApi.singleTap(x, y);
            return super.onSingleTapConfirmed(event);
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            logi("EpubReaderActivity", "onDoubleTap " + event);
            int x = (int) EpubReaderActivity.this.getDensityIndependentValue(event.getX());
            int y = (int) EpubReaderActivity.this.getDensityIndependentValue(event.getY());
            mReadiumJSApi.doubleTap(x, y);
            return super.onDoubleTap(event);
        }

        @Override
        public void onLongPress(MotionEvent event) {
            logi("EpubReaderActivity", "onLongPress " + event);
            // Long presses are not forwarded while mInDoubleTap is set.
            if (!mInDoubleTap) {
                int x = (int) EpubReaderActivity.this.getDensityIndependentValue(event.getX());
                int y = (int) EpubReaderActivity.this.getDensityIndependentValue(event.getY());
                mReadiumJSApi.longPress(x, y);
            }
        }
    }

    class AudioGestureListener extends
            GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // The tap toggles playback when a player exists. While playing, message 1 is scheduled
            // one second after start. Pausing removes any pending message 1.
            if (mAudioPlayer != null) {
                if (mAudioPlayer.isPlaying()) {
                    mAudioPlayer.pause();
                    mImgAudio
                            .setImageResource(R.drawable.audio_pause);
                    mMediaHandler.removeMessages(1);
                } else {
                    mAudioPlayer.start();
                    mImgAudio
                            .setImageResource(R.drawable.audio_player_0006);
                    mMediaHandler.removeMessages(1);
                    mMediaHandler.sendEmptyMessageDelayed(1, 1000);
                }
            }
            // Message 3 is sent on every tap, even with no player. Any queued copy is removed
            // first, so at most one is pending from this path.
            mMediaHandler.removeMessages(3);
            mMediaHandler.sendEmptyMessage(3);
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            if (mAudioPlayer != null) {
                int currentPosition = mAudioPlayer.getCurrentPosition();
                // distanceX is the previous x minus the current x, so negating it makes a
                // rightward drag positive. The drag is scaled by the strip width: with a 500 px
                // strip, a 50 px drag right and a 200000 ms track, the offset is +20000 ms.
                int nts = (int) ((-distanceX / mImgAudioWidth) * mAudioPlayer
                        .getDuration());
                currentPosition = currentPosition + nts;
                // Multiplying before dividing keeps integer precision: with max 100, position
                // 60000 and duration 200000, the progress is 100 * 60000 / 200000 = 30.
                int currPosition = mAudioProgressBar
                        .getMax()
                        * currentPosition / mAudioPlayer.getDuration();
                mAudioPlayer.seekTo(currentPosition);
                mAudioProgressBar.setProgress(currPosition);
            }
            // Runs on every scroll step, so message 1 fires one second after the last drag
            // movement rather than the first.
            mMediaHandler.removeMessages(1);
            mMediaHandler.sendEmptyMessageDelayed(1, 1000);
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }
}
