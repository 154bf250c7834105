package cn.jalnotia.epub;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AsyncPlayer;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.GestureDetectorCompat;
import android.text.TextUtils;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import cn.jalnotia.common.BaseActivity;
import cn.jalnotia.costoon.exam.RestActivity;
import cn.jalnotia.costoon.video.FullScreenVideoView;
import cn.jalnotia.epub.model.OpenPageRequest;
import cn.jalnotia.epub.model.ReaderSettings;
import cn.jalnotia.epub.model.ReaderSettingsDatabase;
import cn.jalnotia.epub.model.ReadiumJSApi;
import cn.jalnotia.epub.model.SearchResult;
import cn.jalnotia.epub.model.ViewerSettings;
import cn.jalnotia.epub.util.EpubServer;
import cn.jalnotia.guokao.R;
import cn.jalnotia.support.MotoonApplication;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import org.readium.sdk.android.Container;

public class EpubReaderActivity extends BaseActivity {

    private static final String TAG = "EpubReaderActivity";
    private static final String ASSET_PREFIX = "file:///android_asset/readium-shared-js/";
    private static final String READER_SKELETON = ASSET_PREFIX + "reader.html";
    private static final String FONTPATH = "readium-shared-js/fonts/";

    /**
     * SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists only from API 19, so older versions fall back to
     * plain fullscreen.
     */
    private static final int TEST_FLAG = Build.VERSION.SDK_INT >= 19 ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            : View.SYSTEM_UI_FLAG_FULLSCREEN;
    /**
     * From API 19 the navigation bar is hidden along with the status bar in sticky immersive mode.
     * Older versions hide only the status bar. The LAYOUT_* flags keep content laid out as if the
     * bars were absent, so it does not jump when they toggle.
     */
    private static final int HIDE_FLAG = Build.VERSION.SDK_INT >= 19 ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_FULLSCREEN;
    /**
     * The same LAYOUT_* flags are kept when the bars are shown, so the layout stays stable while
     * the bars reappear over it.
     */
    private static final int SHOW_FLAG = Build.VERSION.SDK_INT >= 19 ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE : View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

    private static final Typeface DEFAULT = Typeface.defaultFromStyle(Typeface.NORMAL);
    /**
     * This is loaded once, when the class initializes. It requires the application instance to
     * exist first and the font asset to be present.
     */
    private static final Typeface ANDROID = Typeface.createFromAsset(MotoonApplication.getInstance().getAssets(), FONTPATH + "DroidSansFallback.ttf");

    private static final int FONT_SIZE_STEP = 10;
    private static final int MAX_FONT_SIZE = 170;
    private static final int MIN_FONT_SIZE = 80;
    private static final int UNDERLINE_HEIGHT = 2;
    private static final long AUTO_HIDE_DELAY = 3000;
    private static final int INDICATOR_OFFSET_X = -4;
    private static final int INDICATOR_OFFSET_Y = -2;

    private EpubServer mServer;
    private EpubInterface mEpubInterface;
    private ReadiumJSApi mReadiumJSApi;

    private long mReadTime = 0;
    private int mReadPage = 0;
    private String mUrl;
    private Container mContainer;
    private org.readium.sdk.android.Package mPackage;
    private int mBookID;

    private TextView mTime;
    private TextView mTitle;
    private TextView mPageInfo;
    private TextView mPage;
    private TextView mPageTitle;
    private SeekBar mPageSeek;
    private ImageView mBattery;
    private Drawable drawable;

    private FrameLayout mLayout;
    private FrameLayout mOverlay;
    private MyWebView mWebview;
    private View mHighlightOverlay;
    private View mTouchOverlay;
    private View mProgressOverlay;
    private View mBackgroundOverlay;
    private View mReader;

    private View mActionbarView;

    private FlipImageView mCacheOverlay;
    private ImageView mNoteView;
    private Paint mNotePaint;
    private Bitmap mNoteBitmap;
    private Canvas mNoteCanvas;
    private ImageView mSelectionView;
    private Paint mSelectionPaint;
    private Bitmap mSelectionBitmap;
    private Canvas mSelectionCanvas;

    private boolean isShowFont = false;
    private boolean isShowBackground = false;
    private boolean isShowBrightness = false;
    private boolean isNight = false;
    private AlertDialog progress;
    private AsyncPlayer mEffectPlayer;
    private AnimationDrawable mAudioAnim;
    private AnimationDrawable mAudioAnimReverse;
    private boolean isAnimPlay = true;
    private boolean isLastPage = false;

    private ReaderSettings mReaderSettings;
    private ViewerSettings mViewerSettings;

    private GestureDetectorCompat mGesture;
    private GestureDetectorCompat mAudioGesture;
    private ScaleGestureDetector mScaleGesture;

    private DateFormat mDateFormat;
    private long mDownTime;
    private float mDownX;
    private float mDownY;
    private int mPaginationCount;
    private int mCurrentMediaType;
    private int mCurrentMediaId;
    private boolean mFree;
    private boolean mLoading;
    private String mLastTitle;
    private String mLastIdref;
    private boolean mInLongPress;
    private boolean mInDoubleTap;
    private boolean mInScale;
    private boolean mFlipCurl;
    private boolean mFirstLoaded;
    private boolean mPageChanged;
    private boolean mIsTurning;
    private int mPageCount;
    private int mPageIndex;
    private int mLastPageIndex;
    private int mLastPageCount;
    private long mCurrentHighlight;
    private boolean mBackPressed;
    private long mLoadTimestamp;
    private long mLastUpdate;
    private int mContentLoadedCount;

    private ImageView mImgRun;

    private boolean mUpdateSettings;
    private OpenPageRequest mOpenPageRequestData;

    private View mVideoTop;
    private View mVideoBottom;

    private ImageView mVideoBack;
    private ImageView mVideoScreen;
    private ImageView mVideoPlay;
    private ImageView mVideoSpeed;
    private ImageView mVideoVolume;
    private TextView mVideoTitle;
    private TextView mVideoPlayTime;
    private TextView mVideoDurationTime;

    private FullScreenVideoView mVideoPlayer;
    private SeekBar mVideoSeekBar;

    private View mVideoLayout;

    private View mAudioLayout;
    private View mAudioContent;
    private TextView mAudioTitle;
    private TextView mAudioDurationTime;
    private ProgressBar mAudioProgressBar;
    private ImageView mImgAudio;

    private MediaPlayer mAudioPlayer;

    /**
     * Null means the bookmark state of the current page is not known yet, and the bookmark button
     * is ignored in that case.
     */
    private Boolean mBookmarked;
    private Boolean mFavoriteState;

    private boolean mIsExercising;
    private boolean mIsSeekTracking;
    private boolean mPrepared;
    private boolean mFromQR;
    private boolean mIsShowingImage;
    private String mSearchKeyword; // 搜索关键词
    private ArrayList<SearchResult> mSearchResults; // 所有搜索结果
    private int mTempAudioTime; // 临时音频播放位置
    private int mTempVideoTime; // 临时视频播放位置
    private String mVideoName; // 视频名称
    private String mStartCfi; // 跳转cfi
    private String mStartIdref; // 跳转idref
    private int mBackgroundResId; // 当前阅读界面背景
    private int mImgAudioWidth;

    /**
     * The format shows a 24-hour clock.
     */
    private final DateFormat mTimeFormat = new SimpleDateFormat("HH:mm");

    private int mMediaID = 0;
    private MediaSourceTask mMediaSrcTask;
    private MediaUrlTask mMediaUrlTask;

    private BatteryReceiver mReceiver;

    private View.OnClickListener topListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_back:
                    // The flag makes repeated back taps save history and finish only once.
                    if (!mBackPressed) {
                        mBackPressed = true;
                        if (mPageChanged) {
                            mReadiumJSApi.updateHistory();
                        }
                        finish();
                    }
                    break;

                case R.id.action_search:
                    Intent intent1 = new Intent(EpubReaderActivity.this, EpubSearchActivity.class);
                    intent1.putExtra("isNight", isNight);
                    // The native container pointer is passed so the search screen works on the
                    // same opened book. It is only meaningful while mContainer stays open in this
                    // process.
                    intent1.putExtra("container_id", mContainer.getNativePtr());
                    if (!TextUtils.isEmpty(mSearchKeyword)) {
                        intent1.putExtra("SearchKeyword", mSearchKeyword);
                    }
                    // Earlier results and the keyword are sent back so the search screen can show
                    // them again.
                    if (null != mSearchResults) {
                        intent1.putExtra("SearchResult", mSearchResults);
                    }
                    startActivityForResult(intent1, 3);
                    break;

                case R.id.action_bookmark:
                    if (mBookmarked != null) {
                        if (mBookmarked) {
                            mReadiumJSApi.removeBookmarks();
                        }
                        else {
                            mReadiumJSApi.bookmarkCurrentPage();
                        }
                    }
                    break;

                default:
                    break;
            }
            // Any tap on the top bar restarts the 3 s auto-hide timer.
            delayHide(AUTO_HIDE_DELAY);
        }
    };

    private View.OnClickListener fontListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.button_font_small:
                    // The new size must stay at or above MIN_FONT_SIZE. From the starting value
                    // 100, the reachable sizes are 80, 90, 100 and so on up to 170. At 80 a tap
                    // computes 70, which is rejected, so nothing changes and nothing is saved.
                    int fontSize = mViewerSettings.getFontSize() - FONT_SIZE_STEP;
                    if (fontSize >= MIN_FONT_SIZE) {
                        ViewerSettings temp = new ViewerSettings(mViewerSettings.isSyntheticSpread(), fontSize, mViewerSettings.getFontColor(), mViewerSettings.getFontFamily(), mViewerSettings.getColumnGap());
                        updateSettings(temp);
                        // The size is stored and then the settings are read back, so
                        // mReaderSettings always reflects what the database holds rather than the
                        // local value.
                        ReaderSettingsDatabase.getInstance().saveSettings(mReaderSettings.getBackground(), fontSize, mReaderSettings.getFontfamily(), mReaderSettings.getBrightness(), mReaderSettings.getFlipmode());
                        mReaderSettings = ReaderSettingsDatabase.getInstance().loadSettings();
                        // The page-turn and font buttons are disabled right after a size change is
                        // applied.
                        findViewById(R.id.left).setEnabled(false);
                        findViewById(R.id.right).setEnabled(false);
                        findViewById(R.id.button_font_small).setEnabled(false);
                        findViewById(R.id.button_font_large).setEnabled(false);

                        // The setup below runs only when the progress overlay is not a child of
                        // mOverlay, so repeated taps while it is attached skip it. Both overlays
                        // are reset to alpha 0 and then faded to 1 over 400 ms.
                        if (mOverlay.indexOfChild(mProgressOverlay) == -1) {
                            if (drawable != null && drawable instanceof AnimationDrawable) {
                                // Posting runs this on the UI thread after the current click.
                                // stop() comes before start() because start() does nothing on an
                                // AnimationDrawable that is already running, so the pair restarts
                                // the spinner from its first frame.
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
                            mProgressOverlay.setAlpha(0);
                            mBackgroundOverlay.setAlpha(0);
                            mProgressOverlay.animate().alpha(1).setDuration(400).setInterpolator(new AccelerateDecelerateInterpolator());
                            mBackgroundOverlay.animate().alpha(1).setDuration(400).setInterpolator(new AccelerateDecelerateInterpolator());
                        }
                    }
                    break;

                case R.id.button_font_large:
                    // This mirrors the decrease branch with the upper bound. At 170 a tap computes
                    // 180, which is rejected.
                    int fontSize2 = mViewerSettings.getFontSize() + FONT_SIZE_STEP;
                    if (fontSize2 <= MAX_FONT_SIZE) {
                        ViewerSettings temp2 = new ViewerSettings(mViewerSettings.isSyntheticSpread(), fontSize2, mViewerSettings.getFontColor(), mViewerSettings.getFontFamily(), mViewerSettings.getColumnGap());
                        updateSettings(temp2);
                        ReaderSettingsDatabase.getInstance().saveSettings(mReaderSettings.getBackground(), fontSize2, mReaderSettings.getFontfamily(), mReaderSettings.getBrightness(), mReaderSettings.getFlipmode());
                        mReaderSettings = ReaderSettingsDatabase.getInstance().loadSettings();
                        findViewById(R.id.left).setEnabled(false);
                        findViewById(R.id.right).setEnabled(false);
                        findViewById(R.id.button_font_small).setEnabled(false);
                        findViewById(R.id.button_font_large).setEnabled(false);

                        if (mOverlay.indexOfChild(mProgressOverlay) == -1) {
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
                            mProgressOverlay.setAlpha(0);
                            mBackgroundOverlay.setAlpha(0);
                            mProgressOverlay.animate().alpha(1).setDuration(400).setInterpolator(new AccelerateDecelerateInterpolator());
                            mBackgroundOverlay.animate().alpha(1).setDuration(400).setInterpolator(new AccelerateDecelerateInterpolator());
                        }
                    }
                    break;

                default:
                    break;
            }
            delayHide(AUTO_HIDE_DELAY);
        }
    };

    private final Handler mHandler = new Handler();

    private final Runnable mTimeUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            mTime.setText(mTimeFormat.format(new Date()));
            // The task reposts itself every second until it is removed from mHandler.
            mHandler.postDelayed(this, 1000);
        }
    };

    private final Runnable mHideControlRunnable = new Runnable() {
        @Override
        public void run() {
            // This drops any other pending copy of this task, so the UI is hidden once per
            // scheduled delay.
            mHandler.removeCallbacks(this);
            hideSystemUi();
        }
    };

    private final Handler mMediaHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: // 更新音频进度
                    if (mAudioPlayer != null) {
                        mTempAudioTime = 0;
                        if (mAudioPlayer.getCurrentPosition() > 0) {
                            // Within 100 ms of the end, playback counts as finished and the bar is
                            // reset instead of shown as full.
                            if (mAudioPlayer.getCurrentPosition() >= mAudioPlayer.getDuration() - 100) {
                                mAudioProgressBar.setProgress(0);
                            } else {
                                // The position is scaled to the bar's range. For example, max
                                // 1000, position 30000 ms and duration 120000 ms gives 250.
                                int position = mAudioProgressBar.getMax() * mAudioPlayer.getCurrentPosition() / mAudioPlayer.getDuration();
                                mAudioProgressBar.setProgress(position);
                            }
                        } else {
                            mAudioProgressBar.setProgress(0);
                        }
                    }
                    // Any pending tick is dropped before the next one is posted, so only one 1 s
                    // polling loop stays alive even if message 1 was sent twice.
                    mMediaHandler.removeMessages(1);
                    mMediaHandler.sendEmptyMessageDelayed(1, 1000);
                    break;
                case 2: // 更新视频进度
                    mTempVideoTime = 0;
                    if (mVideoPlayer.getCurrentPosition() > 0) {
                        if (mVideoPlayer.getCurrentPosition() >= mVideoPlayer.getDuration() - 100) {
                            mVideoPlayTime.setText("00:00");
                            mVideoSeekBar.setProgress(0);
                        } else {
                            mVideoPlayTime.setText(mDateFormat.format(mVideoPlayer.getCurrentPosition()));
                            int videoPosition = mVideoSeekBar.getMax() * mVideoPlayer.getCurrentPosition() / mVideoPlayer.getDuration();
                            // The buffer percentage (0 to 100) is mapped to the seek bar's scale.
                            // For example, max 1000 and 40% gives 400.
                            int bufferPosition = mVideoSeekBar.getMax() * mVideoPlayer.getBufferPercentage() / 100;
                            mVideoSeekBar.setProgress(videoPosition);
                            mVideoSeekBar.setSecondaryProgress(bufferPosition);
                        }
                    } else {
                        mVideoPlayTime.setText("00:00");
                        mVideoSeekBar.setProgress(0);
                    }

                    mMediaHandler.removeMessages(2);
                    mMediaHandler.sendEmptyMessageDelayed(2, 1000);
                    break;
                case 3: // 显示音频播放条
                    if (mPrepared) {
                        mAudioContent.setVisibility(View.VISIBLE);
                        mAudioDurationTime.setVisibility(View.VISIBLE);
                        mAudioProgressBar.setEnabled(true);
                        mImgAudio.setEnabled(true);
                        mImgAudioWidth = mImgAudio.getWidth();
                    } else {
                        mAudioContent.setVisibility(View.INVISIBLE);
                        mAudioDurationTime.setVisibility(View.INVISIBLE);
                        mAudioProgressBar.setEnabled(false);
                        mImgAudio.setEnabled(false);
                    }

                    // Each show restarts a 3 s countdown instead of stacking several delayed
                    // messages.
                    mMediaHandler.removeMessages(5);
                    mMediaHandler.sendEmptyMessageDelayed(5, 3000);
                    break;
                case 4: // 显示视频播放条
                    mVideoTop.setVisibility(View.VISIBLE);

                    if (mPrepared) {
                        mVideoBottom.setVisibility(View.VISIBLE);
                    } else {
                        mVideoBottom.setVisibility(View.INVISIBLE);
                    }

                    // Each show restarts the 3 s countdown to case 6, which hides both video bars.
                    mMediaHandler.removeMessages(6);
                    mMediaHandler.sendEmptyMessageDelayed(6, 3000);
                    break;
                case 6: // 隐藏视频播放条
                    mVideoTop.setVisibility(View.GONE);
                    mVideoBottom.setVisibility(View.GONE);
                    break;
                case 7:
                    isAnimPlay = true;
                    mAudioContent.setVisibility(View.VISIBLE);
                    if (mAudioPlayer != null) {
                        mAudioPlayer.start();
                    }
                    // Polling resumes one second after playback restarts. Case 1 removes
                    // duplicates itself, so this may be sent while a tick is already pending.
                    mMediaHandler.sendEmptyMessageDelayed(1, 1000);
                    break;
                case 8:
                    mAudioLayout.setVisibility(View.GONE);
                    break;
                case 9:
                    isAnimPlay = true;
                    mAudioContent.setVisibility(View.VISIBLE);
                    mAudioDurationTime.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    final Runnable mRestRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(EpubReaderActivity.this, RestActivity.class);
            // The rest screen opens without a transition animation.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
    };

    final Runnable mReadTimeRunnable = new Runnable() {
        @Override
        public void run() {
            // Counts seconds of reading while the task keeps reposting itself every 1 s.
            mReadTime++;
            mHandler.postDelayed(this,1000);
        }
    };
}
