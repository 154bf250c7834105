/*
 * Runs an EPUB reader screen. A background task decrypts the downloaded book into a temp file,
 * opens it with the Readium SDK, starts a local server and picks a start position: the saved
 * history, else the first table-of-contents entry. A WebView then loads the bundled reader.html
 * skeleton and, once it finishes, asks the JavaScript reader to open the book. Java drives the
 * page through ReadiumJSApi calls that become javascript: URLs. The page answers through the
 * EpubInterface object registered as LauncherUI, whose methods run on a WebView background thread
 * and post view work to the UI thread. Page turns slide or curl a snapshot of the layout away,
 * while background and progress overlays cover reloads; highlights, notes and bookmarks live in
 * NotesDBTask, are drawn on bitmap layers over the page, and are mirrored to the server by small
 * POST requests.
 */
package cn.jalnotia.epub;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AsyncPlayer;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.gson.reflect.TypeToken;

import cn.jalnotia.bean.ApiBean;
import cn.jalnotia.bean.BookInfo;
import cn.jalnotia.bean.Notes;
import cn.jalnotia.bean.VideoInfo;
import cn.jalnotia.common.BaseActivity;
import cn.jalnotia.costoon.exam.QuestionActivityV2;
import cn.jalnotia.costoon.exam.RestActivity;
import cn.jalnotia.costoon.video.FullScreenVideoView;
import cn.jalnotia.costoon.video.VideoPlayActivity;
import cn.jalnotia.database.BookInfoDBTask;
import cn.jalnotia.database.DownloadBookDBTask;
import cn.jalnotia.database.NotesDBTask;
import cn.jalnotia.database.VideoInfoDBTask;
import cn.jalnotia.epub.model.Bookmark;
import cn.jalnotia.epub.model.BookmarkDatabase;
import cn.jalnotia.epub.model.Note;
import cn.jalnotia.epub.model.OpenPageRequest;
import cn.jalnotia.epub.model.Page;
import cn.jalnotia.epub.model.PaginationInfo;
import cn.jalnotia.epub.model.ReaderSettings;
import cn.jalnotia.epub.model.ReaderSettingsDatabase;
import cn.jalnotia.epub.model.ReadiumJSApi;
import cn.jalnotia.epub.model.SearchResult;
import cn.jalnotia.epub.model.ViewerSettings;
import cn.jalnotia.epub.util.EpubServer;
import cn.jalnotia.epub.util.HTMLUtil;
import cn.jalnotia.guokao.R;
import cn.jalnotia.network.Request;
import cn.jalnotia.network.StringRequest;
import cn.jalnotia.service.DownLoadService;
import cn.jalnotia.support.MotoonApplication;
import cn.jalnotia.utils.AlertDialogUtils;
import cn.jalnotia.utils.CustomAlertDialog;
import cn.jalnotia.utils.DensityUtil;
import cn.jalnotia.utils.DirectoryUtil;
import cn.jalnotia.utils.EcryptDecrypt;
import cn.jalnotia.utils.MessageUtil;
import cn.jalnotia.utils.PracticeHelper;
import cn.jalnotia.utils.ScreenUtils;
import cn.jalnotia.utils.StringUtils;
import cn.jalnotia.utils.UrlHelper;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.readium.sdk.android.Container;
import org.readium.sdk.android.EPub3;
import org.readium.sdk.android.ManifestItem;
import org.readium.sdk.android.SpineItem;
import org.readium.sdk.android.components.navigation.NavigationElement;
import org.readium.sdk.android.components.navigation.NavigationPoint;
import org.readium.sdk.android.components.navigation.NavigationTable;

public class EpubReaderActivity extends BaseActivity {

    private static final String TAG = "EpubReaderActivity";
    /**
     * Root of the bundled reader assets; cleanResourceUrl strips this same literal from
     * intercepted URLs to get back a path inside the book package.
     */
    private static final String ASSET_PREFIX = "file:///android_asset/readium-shared-js/";
    private static final String READER_SKELETON = ASSET_PREFIX + "reader.html";
    /**
     * Asset folder of the bundled fonts; ANDROID below loads its fallback font from here, and the
     * font listener names the same family to the page.
     */
    private static final String FONTPATH = "readium-shared-js/fonts/";

    private static final int TEST_FLAG = Build.VERSION.SDK_INT >= 19 ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            : View.SYSTEM_UI_FLAG_FULLSCREEN;
    /**
     * Set by hideSystemUi. On API 19 and later it hides the status and navigation bars in sticky
     * immersive mode and keeps the layout flags, so the page does not move when the bars go; older
     * releases can only hide the status bar.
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
     * Set by showSystemUi. It keeps only the layout flags, so the page stays laid out behind the
     * bars while the bars reappear over it without a relayout.
     */
    private static final int SHOW_FLAG = Build.VERSION.SDK_INT >= 19 ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE : View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

    private static final Typeface DEFAULT = Typeface.defaultFromStyle(Typeface.NORMAL);
    /**
     * Loaded during static initialisation from the application's assets, so the application
     * instance must exist before this class is first touched. It only styles the font radio
     * button; the page gets the font by family name through ViewerSettings.
     */
    private static final Typeface ANDROID = Typeface.createFromAsset(MotoonApplication.getInstance().getAssets(), FONTPATH + "DroidSansFallback.ttf");

    /**
     * Each tap on the small or large font button moves the size by this step; a step that would
     * leave the range MIN_FONT_SIZE..MAX_FONT_SIZE is refused, the same range onCreate clamps the
     * saved size into.
     */
    private static final int FONT_SIZE_STEP = 10;
    private static final int MAX_FONT_SIZE = 170;
    private static final int MIN_FONT_SIZE = 80;
    private static final int UNDERLINE_HEIGHT = 2;
    /**
     * Milliseconds the controls stay visible after an action-bar or font button is used, before
     * mHideControlRunnable hides them.
     */
    private static final long AUTO_HIDE_DELAY = 3000;
    private static final int INDICATOR_OFFSET_X = -4;
    private static final int INDICATOR_OFFSET_Y = -2;

    /**
     * Local server over the open package. It is started on a background task once the book is open
     * and stopped first thing in onDestroy.
     */
    private EpubServer mServer;
    /**
     * Bridge object exposed to the reader page as LauncherUI; kept in a field so onPageFinished
     * can register the same instance again after each page load.
     */
    private EpubInterface mEpubInterface;
    /**
     * Sends commands to the JavaScript reader. Its loader turns each command into mWebview.loadUrl
     * and drops it once the activity is finishing.
     */
    private ReadiumJSApi mReadiumJSApi;

    /**
     * Seconds spent reading, counted by mReadTimeRunnable only between onResume and onPause, and
     * sent as ReadTime by CommitHistoryTask.
     */
    private long mReadTime = 0;
    /**
     * Incremented on every pagination change after the book is up; sent as Pages in the read
     * history. Neither counter is reset after a post, so each history post carries totals since
     * the reader opened.
     */
    private int mReadPage = 0;
    /**
     * Download URL of the book. Only its last path part is used, to find the encrypted file on
     * disk and to derive the decryption key from its name.
     */
    private String mUrl;
    /**
     * Open Readium container for the decrypted temp copy. It is set only in
     * ProgressAsyncTask.onPostExecute, so code that runs before the book opens sees null here.
     */
    private Container mContainer;
    private org.readium.sdk.android.Package mPackage;
    /**
     * Book id from the intent; keys the local notes, the book record and every server request made
     * by this screen.
     */
    private int mBookID;

    private TextView mTime;
    private TextView mTitle;
    private TextView mPageInfo;
    private TextView mPage;
    private TextView mPageTitle;
    /**
     * Seek bar over the pages of the current spine item only, not the whole book; its max is that
     * item's page count minus one.
     */
    private SeekBar mPageSeek;
    private ImageView mBattery;
    /**
     * Mutated loading animation shown in the progress overlay; restarted whenever the overlay is
     * put up and stopped when it fades out.
     */
    private Drawable drawable;

    /**
     * Container whose drawing cache supplies the page snapshot for mCacheOverlay; the inline audio
     * and video players are also added to it.
     */
    private FrameLayout mLayout;
    /**
     * Top layer that holds the background, progress and cache overlays and the highlight popup.
     * Whether a view is currently its child is how the code tells that an overlay is showing.
     */
    private FrameLayout mOverlay;
    private MyWebView mWebview;
    /**
     * Popup with colour, copy, note and clear buttons acting on the highlight whose timestamp is
     * in mCurrentHighlight.
     */
    private View mHighlightOverlay;
    /**
     * Receives all touches over the page and feeds them to the gesture detectors, which turn them
     * into Readium calls; its listener consumes every event.
     */
    private View mTouchOverlay;
    private View mProgressOverlay;
    /**
     * Plain view painted with the reading background. It covers the page while a new page renders
     * and is faded out to reveal it.
     */
    private View mBackgroundOverlay;
    private View mReader;

    private View mActionbarView;

    /**
     * Holds a snapshot of the page taken just before a turn; it slides or curls away while the
     * WebView renders the next page underneath.
     */
    private FlipImageView mCacheOverlay;
    /**
     * Note layer: mNoteView shows mNoteBitmap, onto which mNoteCanvas paints highlight bars. The
     * bitmap is created and resized to the WebView by the layout listener in initWebView.
     */
    private ImageView mNoteView;
    private Paint mNotePaint;
    private Bitmap mNoteBitmap;
    private Canvas mNoteCanvas;
    /**
     * Selection layer, built the same way as the note layer and sized with it; drawSelection
     * paints the live long-press selection here.
     */
    private ImageView mSelectionView;
    private Paint mSelectionPaint;
    private Bitmap mSelectionBitmap;
    private Canvas mSelectionCanvas;

    /**
     * Which bottom sub-panel is open. Opening one clears the other two flags, so at most one is
     * true; tapping the same button again only clears its flag, since initBottomBar has already
     * hidden every panel.
     */
    private boolean isShowFont = false;
    private boolean isShowBackground = false;
    private boolean isShowBrightness = false;
    /**
     * True in the night theme; setTheme flips it and most colour choices in this class branch on
     * it.
     */
    private boolean isNight = false;
    /**
     * Progress dialog shown while FragmentationQuestionTask is waiting for questions.
     */
    private AlertDialog progress;
    /**
     * Plays the page-turn sound asynchronously, so the tap callback does not wait on the media
     * player.
     */
    private AsyncPlayer mEffectPlayer;
    /**
     * Forward animation plays when an audio clip is opened, reverse when it completes; both are
     * one-shot and swapped onto mImgAudio as needed.
     */
    private AnimationDrawable mAudioAnim;
    private AnimationDrawable mAudioAnimReverse;
    /**
     * Cleared while an audio open animation runs and set again by media message 7 or 9, so further
     * taps on audio are ignored mid-animation.
     */
    private boolean isAnimPlay = true;
    /**
     * Set by onTapRightLast and cleared by onTapLeft; updateHistory uses it to record the book as
     * finished rather than at a chapter.
     */
    private boolean isLastPage = false;

    /**
     * Persisted settings (background code, font size, font family, brightness, flip mode); each
     * change saves all five and then reloads this object so it matches storage.
     */
    private ReaderSettings mReaderSettings;
    /**
     * Settings last sent to the page; updateSettings replaces it and pushes it, and reloadRunnable
     * reopens the book with it.
     */
    private ViewerSettings mViewerSettings;

    private GestureDetectorCompat mGesture;
    private GestureDetectorCompat mAudioGesture;
    private ScaleGestureDetector mScaleGesture;

    /**
     * Formats milliseconds as mm:ss in UTC, so a duration prints as elapsed minutes and seconds
     * with no time-zone offset; e.g. 95,000 ms prints 01:35.
     */
    private DateFormat mDateFormat;
    /**
     * Recorded by GestureListener.onDown. A long-press selection runs from this point to the
     * current finger, and a zero time means no gesture is in progress.
     */
    private long mDownTime;
    private float mDownX;
    private float mDownY;
    /**
     * Caps the early reload in onPaginationChanged at one, so the reload cannot trigger itself
     * again.
     */
    private int mPaginationCount;
    /**
     * 1 for audio, 2 for video; decides how the media tasks play a resolved path or URL.
     */
    private int mCurrentMediaType;
    /**
     * Id of the inline media now loaded, 0 when none. A second tap on the same audio id replays
     * and resumes it instead of fetching the source again.
     */
    private int mCurrentMediaId;
    /**
     * True for a trial copy; on the last page it can lead to the full-book download prompt.
     */
    private boolean mFree;
    /**
     * True between onContentLoading and onContentLoaded; while it is set, setControlViewVisible
     * keeps the action bar and bottom bar hidden.
     */
    private boolean mLoading;
    /**
     * Title and idref of the spine item holding the first open page; showNav and the note
     * callbacks look the item up by this idref.
     */
    private String mLastTitle;
    private String mLastIdref;
    /**
     * Gesture phase flags set by the page callbacks and detectors; the touch overlay checks them
     * to keep pinches, double taps and long-press selections apart, and clears all of them on
     * release.
     */
    private boolean mInLongPress;
    private boolean mInDoubleTap;
    private boolean mInScale;
    /**
     * True for the curl page turn, false for the slide; chosen by the flip radio group.
     */
    private boolean mFlipCurl;
    /**
     * Set once, at the end of the first real content load, and consumed by onPaginationChanged to
     * show the controls a single time.
     */
    private boolean mFirstLoaded;
    /**
     * Set by the first pagination change; history is only saved on exit when the page actually
     * moved.
     */
    private boolean mPageChanged;
    /**
     * True while a slide or curl animation owns mCacheOverlay; tap callbacks ignore taps and the
     * pagination end action leaves the snapshot alone until the animation removes it.
     */
    private boolean mIsTurning;
    private int mPageCount;
    private int mPageIndex;
    private int mLastPageIndex;
    private int mLastPageCount;
    /**
     * Creation timestamp of the highlight whose popup is open, 0 when none. Notes, highlights and
     * bookmarks are identified by these timestamps throughout.
     */
    private long mCurrentHighlight;
    /**
     * Prevents finishing twice, and so saving the history twice, when back is tapped repeatedly.
     */
    private boolean mBackPressed;
    /**
     * Captured when the screen is created. HTMLUtil prefixes image URLs in served HTML with it,
     * and cleanResourceUrl and onImageClicked strip it again.
     */
    private long mLoadTimestamp;
    /**
     * Time of the last selection drawing. Move events only ask for a new selection 150 ms after
     * it, which throttles traffic over the bridge.
     */
    private long mLastUpdate;
    /**
     * Counts content loads: the first onContentLoaded only raises it to 1 and returns, the second
     * shows the book and its end action raises it to 3. Values above 1 mean the book is up, which
     * pagination callbacks and the WebView draw hook check.
     */
    private int mContentLoadedCount;

    /**
     * Image view inside the progress overlay that runs the loading animation.
     */
    private ImageView mImgRun;

    /**
     * Set when a settings change puts up the covering overlays. onSettingsApplied clears it and
     * fades them out, and onPaginationChanged leaves the overlays in place while it is set.
     */
    private boolean mUpdateSettings;
    /**
     * Position to open. Set from the history or the first contents entry when the book opens and
     * from contents or search results later; reloadRunnable and onPageFinished reopen the book
     * with it.
     */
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

    /**
     * Inline video view and seek bar; the progress tick scales playback position onto the bar and
     * the bar's max is set when the video is prepared.
     */
    private FullScreenVideoView mVideoPlayer;
    private SeekBar mVideoSeekBar;

    private View mVideoLayout;

    /**
     * Inline audio player views; the layout is placed over the clip's rectangle by onAudioClicked
     * and removed by stopMedia.
     */
    private View mAudioLayout;
    private View mAudioContent;
    private TextView mAudioTitle;
    private TextView mAudioDurationTime;
    private ProgressBar mAudioProgressBar;
    private ImageView mImgAudio;

    /**
     * Created fresh for each audio source by the media tasks and released and nulled by stopMedia.
     */
    private MediaPlayer mAudioPlayer;

    /**
     * Tri-state: null until the page answers checkBookmarks after a page change. The bookmark
     * button does nothing while it is null.
     */
    private Boolean mBookmarked;
    /**
     * Set from CheckBookshelfTask's answer: true only when the server answers "y".
     */
    private Boolean mFavoriteState;

    /**
     * Prevents a second question request; cleared when the question screen returns (request 6) or
     * when the request reports an error.
     */
    private boolean mIsExercising;
    /**
     * True while the user drags the page seek bar, so pagination updates do not move the thumb
     * under the finger.
     */
    private boolean mIsSeekTracking;
    /**
     * True once the current audio or video player has prepared; the media bars stay hidden or
     * disabled until then.
     */
    private boolean mPrepared;
    /**
     * A book opened from a scanned code is stored in the cache directory instead of the user's
     * book directory; decides where the file is looked for.
     */
    private boolean mFromQR;
    /**
     * Blocks opening a second image viewer until request 2 returns.
     */
    private boolean mIsShowingImage;
    private String mSearchKeyword; // 搜索关键词
    private ArrayList<SearchResult> mSearchResults; // 所有搜索结果
    private int mTempAudioTime; // 临时音频播放位置
    private int mTempVideoTime; // 临时视频播放位置
    private String mVideoName; // 视频名称
    /**
     * Filled from the saved history when the book opens and sent as the session start by
     * CommitHistoryTask, which replaces a null with an empty string.
     */
    private String mStartCfi; // 跳转cfi
    private String mStartIdref; // 跳转idref
    private int mBackgroundResId; // 当前阅读界面背景
    /**
     * Width of the audio image, read when the player is ready; dragging across that width in
     * AudioGestureListener.onScroll scrubs the whole duration.
     */
    private int mImgAudioWidth;

    private final DateFormat mTimeFormat = new SimpleDateFormat("HH:mm");

    /**
     * Id of the video passed to VideoPlayActivity.
     */
    private int mMediaID = 0;
    /**
     * Media lookups in flight. A new audio click cancels the previous lookup, and a new local-file
     * miss cancels the previous URL request, so a late answer does not start stale media.
     */
    private MediaSourceTask mMediaSrcTask;
    private MediaUrlTask mMediaUrlTask;

    /**
     * Receives battery broadcasts while the screen exists; unregistered in onDestroy.
     */
    private BatteryReceiver mReceiver;

    /**
     * Handles the action-bar buttons: back, search and bookmark. Every click also restarts the
     * auto-hide timer.
     */
    private View.OnClickListener topListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_back:
                    // Same exit path as onBackPressed: ask the page for the current position once
                    // if the page moved, then finish.
                    if (!mBackPressed) {
                        mBackPressed = true;
                        if (mPageChanged) {
                            // Only asks the page for the position; it comes back through
                            // EpubInterface.updateHistory, which stores it and posts the read
                            // history.
                            mReadiumJSApi.updateHistory();
                        }
                        finish();
                    }
                    break;

                case R.id.action_search:
                    // The search screen receives the container's native pointer, the key under
                    // which ProgressAsyncTask stored the container in ContainerHolder, plus the
                    // last keyword and results so the search reopens where it left off; it returns
                    // as request 3.
                    Intent intent1 = new Intent(EpubReaderActivity.this, EpubSearchActivity.class);
                    intent1.putExtra("isNight", isNight);
                    intent1.putExtra("container_id", mContainer.getNativePtr());
                    if (!TextUtils.isEmpty(mSearchKeyword)) {
                        intent1.putExtra("SearchKeyword", mSearchKeyword);
                    }
                    if (null != mSearchResults) {
                        intent1.putExtra("SearchResult", mSearchResults);
                    }
                    startActivityForResult(intent1, 3);
                    break;

                case R.id.action_bookmark:
                    // Ignored while mBookmarked is null, i.e. until the page has reported whether
                    // this page is bookmarked. Removal comes back through
                    // EpubInterface.removeBookmarks and adding through getBookmarkData.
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
            delayHide(AUTO_HIDE_DELAY);
        }
    };

    /**
     * Font buttons step the size by FONT_SIZE_STEP: e.g. 100 becomes 90 or 110, while a step from
     * 80 down or from 170 up is refused and nothing changes.
     */
    private View.OnClickListener fontListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.button_font_small:
                    int fontSize = mViewerSettings.getFontSize() - FONT_SIZE_STEP;
                    if (fontSize >= MIN_FONT_SIZE) {
                        // ViewerSettings is rebuilt with only the size changed; updateSettings
                        // stores it and pushes it to the page, which reflows the text.
                        ViewerSettings temp = new ViewerSettings(mViewerSettings.isSyntheticSpread(), fontSize, mViewerSettings.getFontColor(), mViewerSettings.getFontFamily(), mViewerSettings.getColumnGap());
                        updateSettings(temp);
                        // Saves the new size with the other saved settings unchanged, then reloads
                        // so mReaderSettings matches storage.
                        ReaderSettingsDatabase.getInstance().saveSettings(mReaderSettings.getBackground(), fontSize, mReaderSettings.getFontfamily(), mReaderSettings.getBrightness(), mReaderSettings.getFlipmode());
                        mReaderSettings = ReaderSettingsDatabase.getInstance().loadSettings();
                        // Paging and size buttons stay disabled until onSettingsApplied re-enables
                        // them, so a second change cannot start while the page is reflowing.
                        findViewById(R.id.left).setEnabled(false);
                        findViewById(R.id.right).setEnabled(false);
                        findViewById(R.id.button_font_small).setEnabled(false);
                        findViewById(R.id.button_font_large).setEnabled(false);

                        // The covering step only runs when the progress overlay is not already
                        // attached.
                        if (mOverlay.indexOfChild(mProgressOverlay) == -1) {
                            if (drawable != null && drawable instanceof AnimationDrawable) {
                                // Posted to the image view so the animation is attached and
                                // restarted on its next pass; stopping before starting makes it
                                // begin again from the first frame.
                                mImgRun.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mImgRun.setImageDrawable(drawable);
                                        ((AnimationDrawable) drawable).stop();
                                        ((AnimationDrawable) drawable).start();
                                    }
                                });
                            }
                            // Tells onSettingsApplied to fade the covers out once the page
                            // confirms, and tells onPaginationChanged to leave them alone
                            // meanwhile.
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

                // Mirror of the smaller-font case, adding the step and checking it against
                // MAX_FONT_SIZE instead.
                case R.id.button_font_large:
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

    /**
     * UI-thread handler for the clock, reading timer, rest reminder and auto-hide; onDestroy
     * removes everything posted to it.
     */
    private final Handler mHandler = new Handler();

    /**
     * Clock loop: shows the time in HH:mm and reposts itself every second; started once in
     * onCreate.
     */
    private final Runnable mTimeUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            mTime.setText(mTimeFormat.format(new Date()));
            mHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Hides the bars. delayHide removes and reposts it, so the controls disappear a fixed time
     * after the last interaction rather than after the first.
     */
    private final Runnable mHideControlRunnable = new Runnable() {
        @Override
        public void run() {
            mHandler.removeCallbacks(this);
            hideSystemUi();
        }
    };

    /**
     * Media messages by code: 1 audio progress tick, 2 video progress tick, 3 show the audio bar,
     * 4 show the video bars, 6 hide the video bars, 7 resume an already-loaded audio clip, 8 hide
     * the audio layout, 9 end of the first audio open animation; code 5 is only ever scheduled.
     */
    private final Handler mMediaHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: // 更新音频进度
                    if (mAudioPlayer != null) {
                        // A tick clears the temporary skip position, so later skip buttons start
                        // again from the live playback position.
                        mTempAudioTime = 0;
                        if (mAudioPlayer.getCurrentPosition() > 0) {
                            // Within 100 ms of the end the bar shows 0 rather than full.
                            if (mAudioPlayer.getCurrentPosition() >= mAudioPlayer.getDuration() - 100) {
                                mAudioProgressBar.setProgress(0);
                            } else {
                                // The bar's max is the duration in whole seconds (set in
                                // playAudio): e.g. max 185 with position 92,500 of 185,000 ms
                                // gives 185 * 92500 / 185000 = 92.
                                int position = mAudioProgressBar.getMax() * mAudioPlayer.getCurrentPosition() / mAudioPlayer.getDuration();
                                mAudioProgressBar.setProgress(position);
                            }
                        } else {
                            mAudioProgressBar.setProgress(0);
                        }
                    }
                    // Removing before sending keeps a single tick pending; the loop runs each
                    // second until stopMedia, a pause or completion removes it.
                    mMediaHandler.removeMessages(1);
                    mMediaHandler.sendEmptyMessageDelayed(1, 1000);
                    break;
                case 2: // 更新视频进度
                    // Clears the temporary skip position, as in the audio tick.
                    mTempVideoTime = 0;
                    if (mVideoPlayer.getCurrentPosition() > 0) {
                        if (mVideoPlayer.getCurrentPosition() >= mVideoPlayer.getDuration() - 100) {
                            mVideoPlayTime.setText("00:00");
                            mVideoSeekBar.setProgress(0);
                        } else {
                            mVideoPlayTime.setText(mDateFormat.format(mVideoPlayer.getCurrentPosition()));
                            // The seek bar's max is capped at 100 in playVideo: e.g. max 100 at
                            // 30,000 of 120,000 ms gives 25.
                            int videoPosition = mVideoSeekBar.getMax() * mVideoPlayer.getCurrentPosition() / mVideoPlayer.getDuration();
                            // Buffered percentage scaled to the same max for the secondary track,
                            // e.g. 60 percent of max 100 gives 60.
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
                    // Before preparation the audio bar stays invisible and disabled, so touches
                    // cannot seek a player that has no duration yet.
                    if (mPrepared) {
                        mAudioContent.setVisibility(View.VISIBLE);
                        mAudioDurationTime.setVisibility(View.VISIBLE);
                        mAudioProgressBar.setEnabled(true);
                        mImgAudio.setEnabled(true);
                        // The image width is read here, when the player is ready and the view is
                        // laid out, for drag scrubbing.
                        mImgAudioWidth = mImgAudio.getWidth();
                    } else {
                        mAudioContent.setVisibility(View.INVISIBLE);
                        mAudioDurationTime.setVisibility(View.INVISIBLE);
                        mAudioProgressBar.setEnabled(false);
                        mImgAudio.setEnabled(false);
                    }

                    mMediaHandler.removeMessages(5);
                    mMediaHandler.sendEmptyMessageDelayed(5, 3000);
                    break;
                case 4: // 显示视频播放条
                    // The top bar shows on any touch; the bottom seek bar only once the video is
                    // prepared. Message 6 hides both three seconds after the last touch because
                    // each touch reschedules it.
                    mVideoTop.setVisibility(View.VISIBLE);

                    if (mPrepared) {
                        mVideoBottom.setVisibility(View.VISIBLE);
                    } else {
                        mVideoBottom.setVisibility(View.INVISIBLE);
                    }

                    mMediaHandler.removeMessages(6);
                    mMediaHandler.sendEmptyMessageDelayed(6, 3000);
                    break;
                case 6: // 隐藏视频播放条
                    mVideoTop.setVisibility(View.GONE);
                    mVideoBottom.setVisibility(View.GONE);
                    break;
                case 7:
                    // Sent 280 ms after onAudioClicked restarts the open animation for the loaded
                    // clip: re-enables audio taps, resumes the existing player and restarts the
                    // progress ticks.
                    isAnimPlay = true;
                    mAudioContent.setVisibility(View.VISIBLE);
                    if (mAudioPlayer != null) {
                        mAudioPlayer.start();
                    }
                    mMediaHandler.sendEmptyMessageDelayed(1, 1000);
                    break;
                case 8:
                    // Sent 280 ms after completion starts the reverse animation, so the layout
                    // disappears after the animation has run.
                    mAudioLayout.setVisibility(View.GONE);
                    break;
                case 9:
                    // Sent 280 ms after a new clip's open animation starts; the duration stays
                    // hidden until message 3 finds the player prepared.
                    isAnimPlay = true;
                    mAudioContent.setVisibility(View.VISIBLE);
                    mAudioDurationTime.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Opens the rest screen after the configured number of minutes; onResume reschedules it and
     * onPause cancels it, so leaving the reader restarts the count.
     */
    final Runnable mRestRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(EpubReaderActivity.this, RestActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
    };

    /**
     * Counts one second of reading per run and reposts itself; onResume starts it and onPause
     * removes it.
     */
    final Runnable mReadTimeRunnable = new Runnable() {
        @Override
        public void run() {
            mReadTime++;
            mHandler.postDelayed(this,1000);
        }
    };

	/**
	 * Builds the whole screen in a fixed order: overlays, settings, views and WebView, media
	 * players, action bar, then restores brightness, flip mode, background and font, and finally
	 * starts the book load, clock and battery updates.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_epub_reader);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		mEffectPlayer = new AsyncPlayer("epub_player");
		mLoadTimestamp = System.currentTimeMillis();

		// Intent extras: book id, download URL, trial flag and whether the book came from a
		// scanned code (read under the key "fromeQR").
		mBookID = getIntent().getIntExtra("ID", 0);
		mUrl = getIntent().getStringExtra("URL");
		mFree = getIntent().getBooleanExtra("free", false);
		mFromQR = getIntent().getBooleanExtra("fromeQR", false);

		mDateFormat = new SimpleDateFormat("mm:ss");
		mDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

		// Each Readium command becomes a javascript: URL loaded into the WebView; once the
		// activity is finishing the WebView may be destroyed, so commands are dropped.
		mReadiumJSApi = new ReadiumJSApi(new ReadiumJSApi.JSLoader() {
			@Override
			public void loadJS(String javascript) {
				if (!isFinishing()) {
					mWebview.loadUrl(javascript);
				}
			}
		});

		// Overlays must exist before the settings are restored below, because clicking a
		// background button runs OnBackgroundClick and setTheme, which use mBackgroundOverlay and
		// mCacheOverlay.
		buildOverlays();

		mReaderSettings = ReaderSettingsDatabase.getInstance().loadSettings();
		// The saved font size is clamped into 80..170, e.g. 200 becomes 170 and 50 becomes 80. The
		// viewer starts with dark grey text, the page's default font family and a column gap of
		// 20.
		int fontsize = mReaderSettings.getFontsize();
		if (fontsize < 80) {
			fontsize = 80;
		} else if (fontsize > 170) {
			fontsize = 170;
		}
		mViewerSettings = new ViewerSettings(false, fontsize, "#282828", "", 20);

		mLayout = (FrameLayout) findViewById(R.id.container);
		mOverlay = (FrameLayout) findViewById(R.id.overlay);
		mTouchOverlay = findViewById(R.id.touch_overlay);
		mNoteView = (ImageView) findViewById(R.id.note);
		mSelectionView = (ImageView) findViewById(R.id.selection);
		mWebview = (MyWebView) findViewById(R.id.webview);
		mPageTitle = (TextView) findViewById(R.id.page_title);
		mPageInfo = (TextView) findViewById(R.id.page_info);
		mPageSeek = (SeekBar) findViewById(R.id.page_seek);

		mReader = findViewById(R.id.reader);
		mTitle = (TextView) findViewById(R.id.reader_title);
		mBattery = (ImageView) findViewById(R.id.reader_battery);
		mTime = (TextView) findViewById(R.id.reader_time);
		mPage = (TextView) findViewById(R.id.reader_page);
		// Runs after the touch overlay and note views are found, because initWebView wires
		// listeners onto them.
		initWebView();
		// The page-turn snapshot reads this container's drawing cache.
		mLayout.setDrawingCacheEnabled(true);

		buildMediaPlayers();

		// The custom action bar view carries back, bookmark and search; it starts hidden and is
		// shown together with the bottom bar by setControlViewVisible.
		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayShowCustomEnabled(true);
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayShowTitleEnabled(false);
		mActionbarView = getLayoutInflater().inflate(R.layout.actionbar_epub_reader, null);
		actionbar.setCustomView(mActionbarView);
		mActionbarView.findViewById(R.id.action_back).setOnClickListener(topListener);
		mActionbarView.findViewById(R.id.action_bookmark).setVisibility(View.VISIBLE);
		mActionbarView.findViewById(R.id.action_bookmark).setOnClickListener(topListener);
		mActionbarView.findViewById(R.id.action_search).setOnClickListener(topListener);
		actionbar.hide();

		final SeekBar brightnessSeek = (SeekBar) findViewById(R.id.brightness_seek);
		brightnessSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				Window window = getWindow();
				WindowManager.LayoutParams layoutpars = window.getAttributes();
				// Window brightness from progress p on max M is (p+1)/(M+1), so it never reaches
				// 0: e.g. with max 100, p = 0 gives about 0.0099 and p = 100 gives 1.0.
				layoutpars.screenBrightness = (float) (seekBar.getProgress() + 1) / (float) (seekBar.getMax() + 1);
				window.setAttributes(layoutpars);
				// Every change is saved as the new brightness, including the restore below when it
				// moves the bar.
				ReaderSettingsDatabase.getInstance().saveSettings(mReaderSettings.getBackground(),
						mReaderSettings.getFontsize(), mReaderSettings.getFontfamily(), progress,
						mReaderSettings.getFlipmode());
				mReaderSettings = ReaderSettingsDatabase.getInstance().loadSettings();
				delayHide(3000);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		// Without a saved brightness, start from the system value when it is set manually
		int brightness = mReaderSettings.getBrightness();
		// A negative saved value means none was saved. The mode starts at 1, the automatic mode
		// constant, so an unreadable mode leaves the bar unset.
		if (brightness < 0) {
			int value = 1;
			ContentResolver contentResolver = getContentResolver();
			try {
				value = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE);
			} catch (Settings.SettingNotFoundException e) {
			}
			if (value == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
				try {
					// System brightness runs 0..255 and is scaled to a percentage: e.g. 128 gives
					// 128 * 100 / 255 = 50.
					brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) * 100
							/ 255;
				} catch (Settings.SettingNotFoundException e) {
				}
				// If the system value could not be read it is still negative here and is raised to
				// 0.
				if (brightness < 0) {
					brightness = 0;
				}
			}
		} else if (brightness > brightnessSeek.getMax()) {
			brightness = brightnessSeek.getMax();
		}
		// Under automatic brightness nothing is set, so the window keeps the system brightness
		// until the user moves the bar.
		if (brightness >= 0) {
			brightnessSeek.setProgress(brightness);
		}

		RadioGroup rgFlip = ((RadioGroup) findViewById(R.id.bottomflip));
		rgFlip.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Flip mode 0 slides the snapshot, 1 curls it; the choice is saved with the other
				// settings unchanged.
				switch (checkedId) {
				case R.id.radio_flip_simple: {
					mFlipCurl = false;
					break;
				}
				case R.id.radio_flip_curl: {
					mFlipCurl = true;
					break;
				}
				}
				ReaderSettingsDatabase.getInstance().saveSettings(mReaderSettings.getBackground(),
						mReaderSettings.getFontsize(), mReaderSettings.getFontfamily(), mReaderSettings.getBrightness(),
						mFlipCurl ? 1 : 0);
				mReaderSettings = ReaderSettingsDatabase.getInstance().loadSettings();
				delayHide(3000);
			}
		});
		// Checking the saved mode fires the listener above, which saves it again; unknown codes
		// fall back to curl.
		switch (mReaderSettings.getFlipmode()) {
		case 0:
			rgFlip.check(R.id.radio_flip_simple);
			break;
		case 1:
			rgFlip.check(R.id.radio_flip_curl);
			break;
		default:
			rgFlip.check(R.id.radio_flip_curl);
		}
		// Codes 0..5 map to background buttons, whose click runs OnBackgroundClick and saves the
		// code again; 6 is the night theme, entered through setTheme, and any other code uses the
		// default background.
		switch (mReaderSettings.getBackground()) {
		case 0:
			findViewById(R.id.radio_bg_parchment).performClick();
			break;
		case 1:
			findViewById(R.id.radio_bg_green).performClick();
			break;
		case 2:
			findViewById(R.id.radio_bg_night).performClick();
			break;
		case 3:
			findViewById(R.id.radio_bg_ink).performClick();
			break;
		case 4:
			findViewById(R.id.radio_bg_scrub).performClick();
			break;
		case 5:
			findViewById(R.id.radio_bg_default).performClick();
			break;
		case 6:
			setTheme();
			break;
		default:
			findViewById(R.id.radio_bg_default).performClick();
		}

		final RadioGroup rgFont = ((RadioGroup) findViewById(R.id.bottomfont_radio));
		((RadioButton) findViewById(R.id.button_font_default)).setTypeface(DEFAULT);
		((RadioButton) findViewById(R.id.button_font_android)).setTypeface(ANDROID);
		rgFont.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Font 0 uses the page's default family (an empty name), 1 the bundled
				// DroidSansFallback family; the size in mViewerSettings is kept.
				int font;
				switch (checkedId) {
				case R.id.button_font_default:
					font = 0;
					break;
				case R.id.button_font_android:
					font = 1;
					break;
				default:
					font = 0;
				}
				ReaderSettingsDatabase.getInstance().saveSettings(mReaderSettings.getBackground(),
						mReaderSettings.getFontsize(), font, mReaderSettings.getBrightness(),
						mReaderSettings.getFlipmode());
				mReaderSettings = ReaderSettingsDatabase.getInstance().loadSettings();
				ViewerSettings viewsettings = new ViewerSettings(mViewerSettings.isSyntheticSpread(),
						mViewerSettings.getFontSize(), mViewerSettings.getFontColor(),
						font == 1 ? "DroidSansFallback" : "", mViewerSettings.getColumnGap());
				updateSettings(viewsettings);
				delayHide(3000);
			}
		});
		// As with flip mode, checking the saved font fires the listener, which is how the saved
		// family reaches mViewerSettings.
		switch (mReaderSettings.getFontfamily()) {
		case 0:
			rgFont.check(R.id.button_font_default);
			break;
		case 1:
			rgFont.check(R.id.button_font_android);
			break;
		default:
			rgFont.check(R.id.button_font_default);
			break;
		}
		findViewById(R.id.button_font_small).setOnClickListener(fontListener);
		findViewById(R.id.button_font_large).setOnClickListener(fontListener);

		// Paging stays disabled until the first page has been shown; the pagination end action
		// enables it.
		findViewById(R.id.left).setEnabled(false);
		findViewById(R.id.right).setEnabled(false);
		mPageSeek.setEnabled(false);

		mPageSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Jumps to the chosen page of the current spine item and covers it with the same
			// snapshot-and-fade used for a page turn, without the slide.
			Runnable seekRunnable = new Runnable() {
				@Override
				public void run() {
					mReadiumJSApi.openPageIndex(mPageSeek.getProgress());
					findViewById(R.id.left).setEnabled(false);
					findViewById(R.id.right).setEnabled(false);
					mPageSeek.setEnabled(false);
					mOverlay.removeView(mBackgroundOverlay);
					mOverlay.removeView(mCacheOverlay);
					mCacheOverlay.setImageDrawable(null);
					// Destroying the cache first makes getDrawingCache render the page as it is
					// now, not return an older snapshot.
					mLayout.destroyDrawingCache();
					mCacheOverlay.setImageBitmap(mLayout.getDrawingCache());
					// Background then snapshot are added last so they sit above the WebView,
					// snapshot on top. The snapshot fades over 400 ms to reveal the background,
					// which onPaginationChanged fades once the new page is ready.
					mOverlay.addView(mBackgroundOverlay);
					mOverlay.addView(mCacheOverlay);
					mBackgroundOverlay.setAlpha(1.0f);
					mCacheOverlay.setAlpha(1.0f);
					mCacheOverlay.animate().alpha(0.0f).setDuration(400)
							.setInterpolator(new AccelerateDecelerateInterpolator());
				}
			};

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Debounced: each user move cancels the pending jump and schedules another 200 ms
				// later, so dragging across many pages sends a single openPageIndex once the
				// finger rests.
				if (fromUser) {
					mPageSeek.removeCallbacks(seekRunnable);
					mPageSeek.postDelayed(seekRunnable, 200);
				}
				delayHide(3000);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// While the user drags, pagination callbacks leave the thumb where the finger has
				// it.
				mIsSeekTracking = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mIsSeekTracking = false;
			}
		});

		// Starts the clock; registering for the battery broadcast delivers the current sticky
		// state, so the battery icon is set at once.
		mHandler.post(mTimeUpdateRunnable);
		mReceiver = new BatteryReceiver();
		registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

		// Decrypting and opening run off the UI thread on the application's executor; the rest of
		// the load continues in its onPostExecute.
		ProgressAsyncTask task = new ProgressAsyncTask(mUrl, mBookID);
		task.executeOnExecutor(MotoonApplication.THREAD_POOL_EXECUTOR);

		// Page gestures, pinch detection and the audio control's own gestures each get a detector;
		// the touch overlay and the audio image feed them.
		mGesture = new GestureDetectorCompat(this, new GestureListener());
		mScaleGesture = new ScaleGestureDetector(this, new ScaleGestureListener());
		mAudioGesture = new GestureDetectorCompat(this, new AudioGestureListener());
	}

	/**
	 * Back first closes an open highlight popup, then hides visible controls on devices without a
	 * navigation bar, and only then leaves, asking for the history once if the page moved.
	 */
	@Override
	public void onBackPressed() {
		if (mCurrentHighlight != 0) {
			mCurrentHighlight = 0;
			mOverlay.removeView(mHighlightOverlay);
			// Redraws so the deselected highlight goes back to an underline.
			mReadiumJSApi.drawHighlights();
		} else if (isSystemUiVisible(getWindow().getDecorView().getSystemUiVisibility())
				&& !ScreenUtils.hasNavBar(this)) {
			hideSystemUi();
		} else if (!mBackPressed) {
			mBackPressed = true;
			if (mPageChanged) {
				mReadiumJSApi.updateHistory();
			}
			finish();
		}
	}

	/**
	 * Stops the local server, media and WebView, closes the container and deletes its decrypted
	 * temp file, clears pending callbacks and unregisters the battery receiver.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		if (mServer != null) {
			mServer.stop();
		}
		super.onDestroy();
		stopMedia();

		// Reloads the skeleton page, dropping the open book's document, before the WebView is
		// detached and destroyed.
		mWebview.loadUrl("file:///android_asset/readium-shared-js/reader.html");
		ViewGroup vg = (ViewGroup) mWebview.getParent();
		// A WebView should be removed from its parent before destroy is called.
		vg.removeView(mWebview);
		mWebview.removeAllViews();
		mWebview.clearCache(true);
		mWebview.clearHistory();
		mWebview.destroy();
		// Closes the book, drops it from the holder and deletes its container file when the reader closes.
		if (mContainer != null) {
			mContainer.close();
			// Removed under the same native-pointer key used when it was stored.
			ContainerHolder.getInstance().remove(mContainer.getNativePtr());
			String path = mContainer.getPath();
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
		}
		mHandler.removeCallbacksAndMessages(null);
		mMediaHandler.removeCallbacksAndMessages(null);
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		if (mContainer != null) {
			// Deletes the BookmarkDatabase entries for this user and book name; onContentLoaded
			// has already copied its notes and bookmarks into NotesDBTask.
			BookmarkDatabase.getInstance().delete(MotoonApplication.getInstance().getUserID(), mContainer.getName());
		}
		System.gc();
	}

	/**
	 * Pauses the WebView and stops the reading timer and rest reminder while the reader is hidden;
	 * onResume restarts both.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (Build.VERSION.SDK_INT >= 11) {
			mWebview.onPause();
		}
		mHandler.removeCallbacks(mReadTimeRunnable);
		mHandler.removeCallbacks(mRestRunnable);
	}

	/**
	 * Resumes the WebView, restarts reading time a second later, hides the system bars and
	 * restarts the rest reminder from zero.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (Build.VERSION.SDK_INT >= 11) {
			mWebview.onResume();
		}
		mHandler.postDelayed(mReadTimeRunnable, 1000);
		hideSystemUi();
		mHandler.removeCallbacks(mRestRunnable);
		if (MotoonApplication.getInstance().getRestTime() > 0) {
			// Rest time is in minutes: e.g. 45 schedules RestActivity 60 * 1000 * 45 = 2,700,000
			// ms later; 0 or less disables the reminder.
			mHandler.postDelayed(mRestRunnable, 60 * 1000L * MotoonApplication.getInstance().getRestTime());
		}
	}
	
	/**
	 * Results by request code: 1 table of contents, 2 image viewer closed, 3 search, 4 note
	 * editor, 6 question screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		logi("EpubReaderActivity", "onActivityResult " + requestCode + "," + resultCode);
		// Result 1 carries a JSON OpenPageRequest. It opens by page index when one is given, else
		// by element CFI, else reopens the whole book at the request, e.g. when only a content URL
		// was chosen.
		if (requestCode == 1 && resultCode == 1) {
			try {
				mOpenPageRequestData = OpenPageRequest.fromJSON(data.getStringExtra("openPageRequestData"));
				String idref = mOpenPageRequestData.getIdref();
				Integer index = mOpenPageRequestData.getSpineItemPageIndex();
				String cfi = mOpenPageRequestData.getElementCfi();
				if (idref != null) {
					if (index != null) {
						mReadiumJSApi.openSpineItemPage(idref, index);
					} else if (cfi != null) {
						mReadiumJSApi.openSpineItemElementCfi(idref, cfi);
					} else {
						mReadiumJSApi.openBook(mPackage, mViewerSettings, mOpenPageRequestData);
					}
				} else {
					mReadiumJSApi.openBook(mPackage, mViewerSettings, mOpenPageRequestData);
				}
					// The current page's snapshot covers the WebView while the target renders;
					// paging controls come back in onPaginationChanged's end action.
					findViewById(R.id.left).setEnabled(false);
					findViewById(R.id.right).setEnabled(false);
					mPageSeek.setEnabled(false);
					mOverlay.removeView(mBackgroundOverlay);
					mOverlay.removeView(mCacheOverlay);
					mCacheOverlay.setImageDrawable(null);
					mLayout.destroyDrawingCache();
					mCacheOverlay.setImageBitmap(mLayout.getDrawingCache());
					mOverlay.addView(mBackgroundOverlay);
					mOverlay.addView(mCacheOverlay);
					mBackgroundOverlay.setAlpha(1.0f);
					mCacheOverlay.setAlpha(1.0f);
					mCacheOverlay.animate().alpha(0.0f).setDuration(400).setInterpolator(new AccelerateDecelerateInterpolator());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (requestCode == 2) {
			// Image viewer closed, so another image tap may open it.
			mIsShowingImage = false;
		}
		if (requestCode == 3) {
			// Stores the keyword and results returned by search, clearing each one the result
			// leaves out, so the next search screen starts from them.
			if (data.hasExtra("SearchKeyword")) {
				mSearchKeyword = data.getStringExtra("SearchKeyword");
			} else {
				mSearchKeyword = null;
			}
			if (data.hasExtra("SearchResult")) {
				mSearchResults = data.getParcelableArrayListExtra("SearchResult");
			} else {
				mSearchResults = null;
			}
			// Result 1 means a hit was chosen; navigation then follows the same rules as request
			// 1.
			if (resultCode == 1) {
				try {
					mOpenPageRequestData = OpenPageRequest.fromJSON(data.getStringExtra("openPageRequestData"));
					String idref = mOpenPageRequestData.getIdref();
					Integer index = mOpenPageRequestData.getSpineItemPageIndex();
					String cfi = mOpenPageRequestData.getElementCfi();
					if (idref != null) {
						if (index != null) {
							mReadiumJSApi.openSpineItemPage(idref, index);
						} else if (cfi != null) {
							mReadiumJSApi.openSpineItemElementCfi(idref, cfi);
						} else {
							mReadiumJSApi.openBook(mPackage, mViewerSettings, mOpenPageRequestData);
						}
					} else {
						mReadiumJSApi.openBook(mPackage, mViewerSettings, mOpenPageRequestData);
					}
						findViewById(R.id.left).setEnabled(false);
						findViewById(R.id.right).setEnabled(false);
						mPageSeek.setEnabled(false);
						mOverlay.removeView(mBackgroundOverlay);
						mOverlay.removeView(mCacheOverlay);
						mCacheOverlay.setImageDrawable(null);
						mLayout.destroyDrawingCache();
						mCacheOverlay.setImageBitmap(mLayout.getDrawingCache());
						mOverlay.addView(mBackgroundOverlay);
						mOverlay.addView(mCacheOverlay);
						mBackgroundOverlay.setAlpha(1.0f);
						mCacheOverlay.setAlpha(1.0f);
						mCacheOverlay.animate().alpha(0.0f).setDuration(400).setInterpolator(new AccelerateDecelerateInterpolator());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// Note editor: empty text is stored as null, and the database and server are only updated
		// when the text differs from what is stored; the popup closes either way.
		if (requestCode == 4 && resultCode == 1 && data != null) {
			MessageUtil.showToastTextOnly(this, "添加笔记成功！");
			String s = data.getStringExtra("note");
			if (TextUtils.isEmpty(s)) {
				s = null;
			}
			Notes newnotes = NotesDBTask.fetchNotesAndBookMark(mCurrentHighlight);
			if (!TextUtils.equals(s, newnotes.getNotesContents())) {
				newnotes.setNotesContents(s);
				// In this class NotesDBTask.add is called with 1,1 for new rows, 1,2 for edits and
				// 1,3 for deletions, and the server tasks repeat the save with 0 as first argument
				// once the server answers "true".
				NotesDBTask.add(newnotes, 1, 2);
				mReadiumJSApi.drawHighlights();
				UpdateTask update = new UpdateTask(newnotes, 1);
				update.execute();
			}
			mCurrentHighlight = 0;
			mOverlay.removeView(mHighlightOverlay);
		}
		if (requestCode == 6) {
			// The question screen returned, so another exercise can be requested.
			mIsExercising = false;
		}
	}
	
	/**
	 * Configures the WebView for the reader page and wires the touch overlay, the two drawing
	 * bitmaps and the redraw hook.
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initWebView() {
		mWebview.getSettings().setJavaScriptEnabled(true);
		mWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebview.getSettings().setAppCacheEnabled(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mWebview.getSettings().setAllowUniversalAccessFromFileURLs(true);
		}
		mWebview.setWebViewClient(new EpubWebViewClient());
		mWebview.setWebChromeClient(new EpubWebChromeClient());
		mEpubInterface = new EpubInterface();
		// The page's scripts call back through this name; EpubWebViewClient registers the same
		// object again after each page load.
		mWebview.addJavascriptInterface(mEpubInterface, "LauncherUI");
		mWebview.setHapticFeedbackEnabled(false);
		// Consuming long clicks stops the WebView from starting its own selection; selection is
		// driven by the touch overlay instead.
		mWebview.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		// Black at alpha 1 of 255, almost fully transparent, so the background painted on the
		// layout behind shows through the page.
		mWebview.setBackgroundColor(Color.argb(1, 0, 0, 0));
		// Routes every touch: pinches to the scale detector, other gestures to mGesture,
		// long-press drags to selection updates, and on release either finishes the selection or
		// turns the page on a horizontal swipe of 75 dp or more.
		mTouchOverlay.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				logi("EpubReaderActivity", "touchOverlay " + event);
				// Scale detection only for multi-finger touches outside a long press or double
				// tap.
				if (!mInLongPress && !mInDoubleTap && event.getPointerCount() > 1) {
					mScaleGesture.onTouchEvent(event);
				}
				// During a pinch or after a double tap the gesture detector is not fed, so the
				// same touches cannot also produce taps or swipes.
				if (!mInScale && !mInDoubleTap) {
					mGesture.onTouchEvent(event);
					long now = SystemClock.elapsedRealtime();
					// Selection updates only during a long press, only after a down was recorded,
					// and at most once 150 ms after the last drawSelection set mLastUpdate; the
					// first update passes because mLastUpdate starts at 0.
					if (mInLongPress && event.getAction() == MotionEvent.ACTION_MOVE && mDownTime != 0 && now - mLastUpdate >= 150) {
						// Coordinates go to the page in density-independent pixels: e.g. 480 px on
						// a 480 dpi screen is 480 / (480 / 160) = 160.
						int x1 = (int) getDensityIndependentValue(mDownX);
						int y1 = (int) getDensityIndependentValue(mDownY);
						int x2 = (int) getDensityIndependentValue(event.getX());
						int y2 = (int) getDensityIndependentValue(event.getY());
						long timestamp = mDownTime;
						// The flag is true while the finger moves and false on release; the down
						// time identifies the selection in both calls.
						mReadiumJSApi.updateSelection(x1, y1, x2, y2, true, timestamp);
					}
				}
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (mDownTime != 0 && !mInScale && !mInDoubleTap) {
						if (mInLongPress) {
							int x1 = (int) getDensityIndependentValue(mDownX);
							int y1 = (int) getDensityIndependentValue(mDownY);
							int x2 = (int) getDensityIndependentValue(event.getX());
							int y2 = (int) getDensityIndependentValue(event.getY());
							long timestamp = mDownTime;
							mReadiumJSApi.updateSelection(x1, y1, x2, y2, false, timestamp);
						} else {
							// Down x minus up x in dp, so a leftward swipe is positive: 75 dp or
							// more leftward sends fling(1), 75 dp or more rightward sends
							// fling(2), shorter moves do nothing.
							int distance = (int) getDensityIndependentValue(mDownX - event.getX());
							if (distance >= 75) {
								mReadiumJSApi.fling(1);
							} else if (distance <= -75) {
								mReadiumJSApi.fling(2);
							}
						}
					}
					// Every gesture ends here; resetting all gesture state lets the next down
					// start clean.
					mInLongPress = false;
					mInScale = false;
					mInDoubleTap = false;
					mDownTime = 0;
					mDownX = 0.0f;
					mDownY = 0.0f;
					mLastUpdate = 0;
				}
				return true;
			}
		});
		// Keeps both drawing bitmaps the size of the WebView: each is created on the first
		// non-zero layout and recreated when the size changes, e.g. on rotation, while a same-size
		// layout keeps the existing drawing.
		mWebview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				int width = mWebview.getWidth();
				int height = mWebview.getHeight();
				if (width > 0 && height > 0) {
					if (mNoteCanvas == null) {
						mNoteCanvas = new Canvas();
					}
					if (mNoteBitmap == null || mNoteBitmap.isRecycled()) {
						// ARGB_4444 uses two bytes per pixel instead of four, halving the memory
						// of these full-screen layers.
						mNoteBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
						mNoteCanvas.setBitmap(mNoteBitmap);
						mNoteView.setImageBitmap(mNoteBitmap);
					} else {
						if (mNoteBitmap.getWidth() != width || mNoteBitmap.getHeight() != height) {
							// The old bitmap is recycled, then the canvas and image view are
							// pointed at its replacement.
							mNoteBitmap.recycle();
							mNoteBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
							mNoteCanvas.setBitmap(mNoteBitmap);
							mNoteView.setImageBitmap(mNoteBitmap);
						}
					}
					if (mSelectionCanvas == null) {
						mSelectionCanvas = new Canvas();
					}
					if (mSelectionBitmap == null || mSelectionBitmap.isRecycled()) {
						mSelectionBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
						mSelectionCanvas.setBitmap(mSelectionBitmap);
						mSelectionView.setImageBitmap(mSelectionBitmap);
					} else {
						if (mSelectionBitmap.getWidth() != width || mSelectionBitmap.getHeight() != height) {
							mSelectionBitmap.recycle();
							mSelectionBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
							mSelectionCanvas.setBitmap(mSelectionBitmap);
							mSelectionView.setImageBitmap(mSelectionBitmap);
						}
					}
				}
			}
		});
		// Each draw reported by MyWebView, once the book is up, asks the page for pagination; the
		// answer arrives in EpubInterface.updatePagination.
		mWebview.setListener(new MyWebView.MyWebViewOnDrawListener() {

			@Override
			public void onDraw() {
				if (mContentLoadedCount > 1) {
					logi("EpubReaderActivity", "webview onDraw");
					mReadiumJSApi.updatePagination();
				}
			}
		});
	}
	
	/**
	 * Left and right page buttons, also reached through performClick from the tap callbacks: asks
	 * the page to turn, snapshots the current page into mCacheOverlay and animates the snapshot
	 * away while the new page renders below.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
		case R.id.right:
			if (v.getId() == R.id.left) {
				mReadiumJSApi.openPageLeft();
			} else if (v.getId() == R.id.right) {
				mReadiumJSApi.openPageRight();
			}
			// Paging stays disabled until onPaginationChanged's end action re-enables it, so a
			// second turn cannot start before the first page has shown.
			findViewById(R.id.left).setEnabled(false);
			findViewById(R.id.right).setEnabled(false);
			mPageSeek.setEnabled(false);
			mOverlay.removeView(mBackgroundOverlay);
			mOverlay.removeView(mCacheOverlay);
			mCacheOverlay.setImageDrawable(null);
			mLayout.destroyDrawingCache();
			mCacheOverlay.setImageBitmap(mLayout.getDrawingCache());
			mOverlay.addView(mBackgroundOverlay);
			mOverlay.addView(mCacheOverlay);
			mBackgroundOverlay.setAlpha(1.0f);
			mCacheOverlay.setAlpha(1.0f);
			// Resets the position left by an earlier slide.
			mCacheOverlay.setX(0.0f);
			// Curl: going back the snapshot curls toward the right, going forward toward the left;
			// FlipImageView's turn listener sets and clears mIsTurning and removes the overlay.
			if (mFlipCurl) {
				if (v.getId() == R.id.left) {
					mCacheOverlay.turn(FlipImageView.Direction.RIGHT);
				} else if (v.getId() == R.id.right) {
					mCacheOverlay.turn(FlipImageView.Direction.LEFT);
				}
			} else {
				// Slide: going back moves the snapshot right by the layout's width, going forward
				// moves it left, over 400 ms.
				ViewPropertyAnimator animator = mCacheOverlay.animate().x(v.getId() == R.id.left ? (float) mLayout.getWidth() : -mLayout.getWidth()).setDuration(400).setInterpolator(new AccelerateDecelerateInterpolator());
				final Runnable startRunnable = new Runnable() {

					@Override
					public void run() {
						// mIsTurning is true while the snapshot moves; tap callbacks ignore taps
						// then, and the pagination end action leaves the snapshot for the end
						// runnable to remove.
						mIsTurning = true;
					}
				};
				final Runnable endRunnable = new Runnable() {

					@Override
					public void run() {
						mIsTurning = false;
						mCacheOverlay.setImageDrawable(null);
						mLayout.destroyDrawingCache();
						mOverlay.removeView(mCacheOverlay);
					}
				};
				// withStartAction and withEndAction need API 16; older releases run the same
				// runnables from an animator listener.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					animator.withStartAction(startRunnable).withEndAction(endRunnable);
				} else {
					animator.setListener(new AnimatorListenerAdapter() {

						@Override
						public void onAnimationStart(Animator animation) {
							startRunnable.run();
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							endRunnable.run();
						}
					});
				}
			}
			break;
		}
	}
	
	/**
	 * Resets the bottom bar icons to their unpressed day or night look and hides all three
	 * sub-panels; onBottomClick then reopens the one tapped, if any.
	 */
	private void initBottomBar(){
		if(isNight){
			ImageButton font = (ImageButton)findViewById(R.id.font);
			font.setImageResource(R.drawable.ic_epub_font_night);
			ImageButton background = (ImageButton)findViewById(R.id.background);
			background.setImageResource(R.drawable.ic_epub_background_night);
			ImageButton brightness = (ImageButton)findViewById(R.id.brightness);
			brightness.setImageResource(R.drawable.ic_epub_brightness_night);
		}else{
			ImageButton font = (ImageButton)findViewById(R.id.font);
			font.setImageResource(R.drawable.ic_epub_font);
			ImageButton background = (ImageButton)findViewById(R.id.background);
			background.setImageResource(R.drawable.ic_epub_background);
			ImageButton brightness = (ImageButton)findViewById(R.id.brightness);
			brightness.setImageResource(R.drawable.ic_epub_brightness);
		}
		findViewById(R.id.bottomfont).setVisibility(View.GONE);
		findViewById(R.id.bottombackground).setVisibility(View.GONE);
		findViewById(R.id.bottombrightness).setVisibility(View.GONE);
	}
	
	/**
	 * Resets every background button to its unpressed icon before the chosen one is marked
	 * pressed.
	 */
	private void initBackground(){
		ImageButton parchment = (ImageButton)findViewById(R.id.radio_bg_parchment);
		parchment.setImageResource(R.drawable.epub_bgicon_parchment);
		ImageButton defaultBackground = (ImageButton)findViewById(R.id.radio_bg_default);
		defaultBackground.setImageResource(R.drawable.epub_bgicon_default);
		ImageButton green = (ImageButton)findViewById(R.id.radio_bg_green);
		green.setImageResource(R.drawable.epub_bgicon_green);
		ImageButton ink = (ImageButton)findViewById(R.id.radio_bg_ink);
		ink.setImageResource(R.drawable.epub_bgicon_ink);
		ImageButton scrub = (ImageButton)findViewById(R.id.radio_bg_scrub);
		scrub.setImageResource(R.drawable.epub_bgicon_scrub);
		ImageButton night = (ImageButton)findViewById(R.id.radio_bg_night);
		night.setImageResource(R.drawable.epub_bgicon_night);
	}

	/**
	 * Posts the deletion of one note or bookmark, identified by book id and creation time. The
	 * local row is deleted only when the server answers "true"; otherwise it stays as the caller
	 * stored it before the request.
	 */
	class DeleteTask extends StringRequest {

		private Notes note;

		public DeleteTask(Notes note) {
			super(String.class);
			this.note = note;

			String url = UrlHelper.getApiUrl("api20/notes/deleteNotes");

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("ItemID", mBookID);
			params.put("CreateTime", note.getCreateTime());

			setRequest(Request.Method.POST, url, params);
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(String result) {
			logi("EpubReaderActivity", "result=" + result);
			if ("true".equalsIgnoreCase(result)) {
				NotesDBTask.delete(note.getCreateTime());
			}
		}

		@Override
		protected void onError(String error) {
			logi("EpubReaderActivity", "error=" + error);
		}
	}

	/**
	 * Applies one of six backgrounds: leaves night mode first, saves the background code, switches
	 * between dark and grey text when needed, covering the page while it reflows, and paints the
	 * background.
	 */
	public void OnBackgroundClick(View v) {

		// Leaving night mode ends by clicking the default background, which runs this method again
		// with isNight false; the tapped background is then applied on top of it.
		if (isNight) {
			setTheme();
		}

		// Scrub and night backgrounds use grey text, the others dark text. Codes saved: parchment
		// 0, green 1, night 2, ink 3, scrub 4, default 5.
		String fontcolor = "#282828";
		String color = mViewerSettings.getFontColor();

		int background = 0;

		int resId = 0;

		switch (v.getId()) {

		case R.id.radio_bg_default:
			initBackground();
			((ImageButton) findViewById(R.id.radio_bg_default))
					.setImageResource(R.drawable.epub_bgicon_default_pressed);
			resId = R.drawable.epub_bg_default;
			background = 5;
			break;

		case R.id.radio_bg_parchment:
			initBackground();
			((ImageButton) findViewById(R.id.radio_bg_parchment))
					.setImageResource(R.drawable.epub_bgicon_parchment_pressed);
			resId = R.drawable.epub_bg_parchment;
			background = 0;
			break;

		case R.id.radio_bg_green:
			initBackground();
			((ImageButton) findViewById(R.id.radio_bg_green))
					.setImageResource(R.drawable.epub_bgicon_green_pressed);
			resId = R.drawable.epub_bg_green;
			background = 1;
			break;

		case R.id.radio_bg_ink:
			initBackground();
			((ImageButton) findViewById(R.id.radio_bg_ink))
					.setImageResource(R.drawable.epub_bgicon_ink_pressed);
			resId = R.drawable.epub_bg_ink;
			background = 3;
			break;

		case R.id.radio_bg_scrub:
			initBackground();
			((ImageButton) findViewById(R.id.radio_bg_scrub))
					.setImageResource(R.drawable.epub_bgicon_scrub_pressed);
			fontcolor = "#6f6f6f";
			resId = R.drawable.epub_bg_scrub;
			background = 4;
			break;

		case R.id.radio_bg_night:
			initBackground();
			((ImageButton) findViewById(R.id.radio_bg_night))
					.setImageResource(R.drawable.epub_bgicon_night_pressed);
			fontcolor = "#6f6f6f";
			resId = R.drawable.epub_bg_night;
			background = 2;
			break;

		default:
			break;
		}

		ReaderSettingsDatabase.getInstance().saveSettings(background,
				mReaderSettings.getFontsize(), mReaderSettings.getFontfamily(),
				mReaderSettings.getBrightness(), mReaderSettings.getFlipmode());
		mReaderSettings = ReaderSettingsDatabase.getInstance().loadSettings();

		// Only a change of text colour reflows the page; switching between two backgrounds with
		// the same text colour just repaints.
		if (!fontcolor.equals(color)) {
			// Status texts and MyWebView's replacement for white follow the text colour: light
			// grey labels and transparent white for dark text, plain light grey for grey text.
			if ("#282828".equals(fontcolor)) {
				mTitle.setTextColor(this.getResources().getColor(
						R.color.text_light_gray));
				mTime.setTextColor(this.getResources().getColor(
						R.color.text_light_gray));
				mPage.setTextColor(this.getResources().getColor(
						R.color.text_light_gray));
				mWebview.replaceColor(Color.WHITE, Color.TRANSPARENT);
			} else {
				mTitle.setTextColor(Color.LTGRAY);
				mTime.setTextColor(Color.LTGRAY);
				mPage.setTextColor(Color.LTGRAY);
				mWebview.replaceColor(Color.WHITE, Color.LTGRAY);
			}

			ViewerSettings viewsettings = new ViewerSettings(
					mViewerSettings.isSyntheticSpread(),
					mViewerSettings.getFontSize(), fontcolor,
					mViewerSettings.getFontFamily(),
					mViewerSettings.getColumnGap());

			updateSettings(viewsettings);

			findViewById(R.id.left).setEnabled(false);
			findViewById(R.id.right).setEnabled(false);
			findViewById(R.id.button_font_small).setEnabled(false);
			findViewById(R.id.button_font_large).setEnabled(false);

			if (mLayout.indexOfChild(mProgressOverlay) == -1) {

				if (drawable != null
						&& drawable instanceof AnimationDrawable) {
					mImgRun.post(new Runnable() {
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

				mProgressOverlay
						.animate()
						.alpha(1.0f)
						.setDuration(400)
						.setInterpolator(
								new AccelerateDecelerateInterpolator());

				mBackgroundOverlay
						.animate()
						.alpha(1.0f)
						.setDuration(400)

						.setInterpolator(
								new AccelerateDecelerateInterpolator());
			}
		}

		// The background is painted whatever the text colour did.
		updateBackground(resId);
		delayHide(3000);
	}

	/**
	 * Bottom bar buttons: contents opens the table of contents, font, background and brightness
	 * toggle their panel with at most one open, and theme switches between day and night.
	 */
	public void onBottomClick(View v) {

		switch (v.getId()) {
		case R.id.toc:
			initBottomBar();
			showNav();
			break;
		case R.id.font:
			initBottomBar();
			View bottomfont = this.findViewById(R.id.bottomfont);
			// initBottomBar has already hidden every panel, so a second tap only clears the flag
			// and the panel stays closed.
			if (isShowFont) {
				isShowFont = false;
			} else {
				isShowFont = true;
				isShowBackground = false;
				isShowBrightness = false;
				((ImageButton) findViewById(R.id.font))
						.setImageResource(R.drawable.ic_epub_font_press);
				bottomfont.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.background:
			initBottomBar();
			View bottombackground = this
					.findViewById(R.id.bottombackground);
			if (isShowBackground) {
				isShowBackground = false;
			} else {
				isShowBackground = true;
				isShowBrightness = false;
				isShowFont = false;
				((ImageButton) findViewById(R.id.background))
						.setImageResource(R.drawable.ic_epub_background_press);
				bottombackground.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.brightness:
			initBottomBar();
			View bottombw = findViewById(R.id.bottombrightness);
			if (isShowBrightness) {
				isShowBrightness = false;
			} else {
				isShowBrightness = true;
				isShowBackground = false;
				isShowFont = false;
				((ImageButton) findViewById(R.id.brightness))
						.setImageResource(R.drawable.ic_epub_brightness_press);
				bottombw.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.theme:
			setTheme();
			break;
		default:
			break;
		}

		delayHide(3000);
	}

	/**
	 * Opens the table of contents at the current spine item as request 1; it needs a page to have
	 * been shown, since the href comes from the item for mLastIdref.
	 */
	private void showNav() {
		SpineItem item = mPackage.getSpineItem(mLastIdref);
		if (item != null && mContainer != null) {
			Intent intent = new Intent(this, TableOfContentsActivity.class);
			intent.putExtra("isNight", isNight);
			intent.putExtra("bookname", mContainer.getName());
			intent.putExtra("container_id", mContainer.getNativePtr());
			intent.putExtra("bookid", mBookID);
			intent.putExtra("href", item.getHref());
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.in_from_left, 0);

		}
	}

	/**
	 * Stores the settings and pushes them to the page; callers that change the layout cover the
	 * page until onSettingsApplied.
	 */
	private void updateSettings(ViewerSettings viewerSettings) {
		mViewerSettings = viewerSettings;
		mReadiumJSApi.updateSettings(viewerSettings);
	}

	// Strips the asset prefix, package base path, load timestamp and fragment from a resource URL
	private String cleanResourceUrl(String url) {
		String result = url.replace(
				"file:///android_asset/readium-shared-js/", "");
		// e.g. with a base path of OEBPS/ and load timestamp T, the prefix, then OEBPS/, then T,
		// then the fragment are removed, so ...readium-shared-js/OEBPS/Tchap1.html#p3 becomes
		// chap1.html.
		if (result.startsWith(mPackage.getBasePath())) {
			result = result.replaceFirst(mPackage.getBasePath(), "");
		}
		if (result.startsWith(String.valueOf(mLoadTimestamp))) {
			result = result.replaceFirst(String.valueOf(mLoadTimestamp), "");
		}

		int index = result.indexOf('#');
		if (index >= 0) {
			result = result.substring(0, index);
		}

		return result;
	}

	/**
	 * Converts dp from the page to screen pixels as value * densityDpi / 160, e.g. 100 dp at 320
	 * dpi is 200 px.
	 */
	private float getDensityDependentValue(float val) {
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		return (outMetrics.densityDpi / 160f) * val;
	}

	/**
	 * Inverse of getDensityDependentValue, e.g. 200 px at 320 dpi is 100 dp.
	 */
	private float getDensityIndependentValue(float val) {
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		return val / (outMetrics.densityDpi / 160f);
	}

	/**
	 * Creates the overlay views once; they are then added to and removed from mOverlay as loading,
	 * page turns and highlight selection come and go.
	 */
	private void buildOverlays() {
		mCacheOverlay = new FlipImageView(this);
		mCacheOverlay.setBackgroundAtDay(true);
		mCacheOverlay.setClickable(true);
		mBackgroundOverlay = new View(this);
		// Inflated against mOverlay without attaching, only to get frame layout params.
		mProgressOverlay = this.getLayoutInflater().inflate(
				R.layout.progress_overlay, mOverlay, false);
		mImgRun = (ImageView) mProgressOverlay.findViewById(R.id.progress);
		mImgRun.setVisibility(View.VISIBLE);
		// Mutated so starting and stopping this animation does not affect other users of the same
		// drawable.
		drawable = this.getResources()
				.getDrawable(R.drawable.loading_run_anim).mutate();

		mHighlightOverlay = this.getLayoutInflater().inflate(
				R.layout.highlight_overlay, mOverlay, false);

		// Curl turns report their own start and end: mIsTurning covers the animation, and at the
		// end the snapshot is dropped and removed.
		mCacheOverlay.setTurnListener(new FlipImageView.TurnListener() {

			@Override
			public void onTurnStart(FlipImageView imageView,
					FlipImageView.Direction direction) {
				mIsTurning = true;
			}

			@Override
			public void onTurnStop(FlipImageView imageView,
					FlipImageView.Direction direction) {
				mIsTurning = false;
				mCacheOverlay.setImageDrawable(null);
				mLayout.destroyDrawingCache();
				mOverlay.removeView(mCacheOverlay);
			}

		});

		// Five colour buttons store colours 1 to 5 (red, yellow, green, blue, purple) on the
		// selected note, redraw, and post the edit; the numbers match the colour switch in
		// drawHighlights.
		mHighlightOverlay.findViewById(R.id.button_note_red)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Notes newnotes = NotesDBTask
								.fetchNotesAndBookMark(mCurrentHighlight);
						newnotes.setNotesColor(1);
						NotesDBTask.add(newnotes, 1, 2);

						mReadiumJSApi.drawHighlights();

						UpdateTask update = new UpdateTask(newnotes, 1);
						update.execute();
					}
				});

		// Colour 2, yellow, is also the colour new notes and bookmarks are created with.
		mHighlightOverlay.findViewById(R.id.button_note_yellow)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Notes newnotes = NotesDBTask
								.fetchNotesAndBookMark(mCurrentHighlight);
						newnotes.setNotesColor(2);
						NotesDBTask.add(newnotes, 1, 2);

						mReadiumJSApi.drawHighlights();

						UpdateTask update = new UpdateTask(newnotes, 1);
						update.execute();
					}
				});

		mHighlightOverlay.findViewById(R.id.button_note_green)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Notes newnotes = NotesDBTask
								.fetchNotesAndBookMark(mCurrentHighlight);
						newnotes.setNotesColor(3);
						NotesDBTask.add(newnotes, 1, 2);

						mReadiumJSApi.drawHighlights();

						UpdateTask update = new UpdateTask(newnotes, 1);
						update.execute();
					}
				});

		mHighlightOverlay.findViewById(R.id.button_note_blue)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Notes newnotes = NotesDBTask
								.fetchNotesAndBookMark(mCurrentHighlight);
						newnotes.setNotesColor(4);
						NotesDBTask.add(newnotes, 1, 2);

						mReadiumJSApi.drawHighlights();

						UpdateTask update = new UpdateTask(newnotes, 1);
						update.execute();
					}
				});

		mHighlightOverlay.findViewById(R.id.button_note_purple)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Notes newnotes = NotesDBTask
								.fetchNotesAndBookMark(mCurrentHighlight);
						newnotes.setNotesColor(5);
						NotesDBTask.add(newnotes, 1, 2);

						mReadiumJSApi.drawHighlights();

						UpdateTask update = new UpdateTask(newnotes, 1);
						update.execute();
					}
				});

		// Remarks hold the selected text the page sent as content in getNoteData; nothing is
		// copied when it is empty.
		mHighlightOverlay.findViewById(R.id.button_note_copy)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Notes note = NotesDBTask
								.fetchNotesAndBookMark(mCurrentHighlight);
						String notesremarksString = note.getNotesRemarks();

						if (!TextUtils.isEmpty(notesremarksString)) {
							ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
							ClipData clip = ClipData.newPlainText(
									"simple text", notesremarksString);
							clipboard.setPrimaryClip(clip);

							MessageUtil.showToastTextOnly(
									EpubReaderActivity.this, "已复制到粘贴板！");
						}
					}
				});

		// Opens the note editor with the note's current text; the result returns as request 4.
		mHighlightOverlay.findViewById(R.id.button_note_note)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Notes note = NotesDBTask
								.fetchNotesAndBookMark(mCurrentHighlight);
						String oldNote = note.getNotesContents();

						Intent intent = new Intent(EpubReaderActivity.this,
								EpubNoteActivity.class);
						intent.putExtra("note", oldNote);
						EpubReaderActivity.this.startActivityForResult(intent,
								4);
						EpubReaderActivity.this.overridePendingTransition(0, 0);
					}
				});

		// Marks the selected note deleted locally (state 3), posts the deletion, then sends the
		// page the remaining highlights so it stops drawing the removed one.
		mHighlightOverlay.findViewById(R.id.button_note_clear)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						List<Notes> lists = NotesDBTask.fetchNotes(
								MotoonApplication.getInstance().getUserID(),
								mBookID);
						boolean needUpdate = false;

						// Only the first note with the matching creation time is removed; breaking
						// right after the removal keeps the index loop from skipping or
						// overrunning.
						for (int i = 0, size = lists.size(); i < size; i++) {
							Notes note = lists.get(i);

							if (note.getCreateTime() == mCurrentHighlight) {
								int state = 3;
								NotesDBTask.add(note, 1, state);
								DeleteTask delete = new DeleteTask(note);
								delete.execute();
								lists.remove(i);
								needUpdate = true;
								break;
							}
						}

						if (needUpdate) {
							try {
								// Each entry carries idref, contentCFI and timestamp, the shape
								// onContentLoaded also sends.
								JSONArray array = new JSONArray();

								for (Notes note : lists) {
									JSONObject obj = new JSONObject();
									obj.put("idref", note.getNotesIdRef());
									obj.put("contentCFI", note.getNotesCfi());
									obj.put("timestamp", note.getCreateTime());
									array.put(obj);
								}

								mCurrentHighlight = 0;
								mReadiumJSApi.updateHighlights(array.toString());

								mReadiumJSApi.drawHighlights();
								mOverlay.removeView(mHighlightOverlay);

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}
				});
	}
	
	/**
	 * Inflates the inline video and audio players once and wires their controls; stopMedia later
	 * removes them from mLayout and onAudioClicked places the audio player over a clip.
	 */
	private void buildMediaPlayers() {
		mVideoLayout = getLayoutInflater().inflate(
				R.layout.book_video_player, (ViewGroup) mVideoLayout, false);

		mVideoTitle = (TextView) mVideoLayout.findViewById(R.id.video_title);
		mVideoPlayer = (FullScreenVideoView) mVideoLayout
				.findViewById(R.id.videoview);
		mVideoPlayTime = (TextView) mVideoLayout.findViewById(R.id.play_time);
		mVideoDurationTime = (TextView) mVideoLayout
				.findViewById(R.id.total_time);
		mVideoPlay = (ImageView) mVideoLayout.findViewById(R.id.play_btn);
		mVideoSeekBar = (SeekBar) mVideoLayout.findViewById(R.id.seekbar);
		mVideoScreen = (ImageView) mVideoLayout.findViewById(R.id.play_screen);

		mVideoBack = (ImageView) mVideoLayout.findViewById(R.id.play_back);
		mVideoSpeed = (ImageView) mVideoLayout.findViewById(R.id.play_speed);
		mVideoVolume = (ImageView) mVideoLayout.findViewById(R.id.play_volume);
		

		mVideoTop = mVideoLayout
				.findViewById(R.id.top_layout);
		mVideoBottom = mVideoLayout
				.findViewById(R.id.bottom_layout);

		// Any touch shows the video bars; vertical swipes on the right half of the player change
		// the music stream volume.
		mVideoPlayer.setOnTouchListener(new View.OnTouchListener() {
			float mLastMotionX;
			float mLastMotionY;
			// 18 dp in pixels. Moves under it on both axes are ignored without updating the last
			// position, so slow drags add up until one axis passes it.
			float threshold = DensityUtil.dip2px(EpubReaderActivity.this, 18);
			private AudioManager mAudioManager;
			{
				mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			}
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mMediaHandler.removeMessages(4);
				mMediaHandler.sendEmptyMessage(4);
				final float x = event.getX();
				final float y = event.getY();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mLastMotionX = x;
					mLastMotionY = y;
					break;
				case MotionEvent.ACTION_MOVE:
					boolean volume = false;
					final float deltaX = x - mLastMotionX;
					final float deltaY = y - mLastMotionY;
					final float absDeltaX = Math.abs(deltaX);
					final float absDeltaY = Math.abs(deltaY);
					// Past the threshold on both axes the larger movement decides; past it on one
					// axis only, that axis decides.
					if (absDeltaX > threshold && absDeltaY > threshold) {
						if (absDeltaX < absDeltaY) {
							volume = true;
						} else {
							volume = false;
						}
					} else if (absDeltaX < threshold && absDeltaY > threshold) {
						volume = true;
					} else if (absDeltaX > threshold && absDeltaY < threshold) {
						volume = false;
					} else {
						return true;
					}

					// vertical swipes on the right half adjust the volume
					if (volume) {
						if ((x) > (mVideoLayout.getWidth() / 2)) {
							if (deltaY > 0) {
								volumeDown(absDeltaY);
							} else if (deltaY < 0) {
								volumeUp(absDeltaY);
							}
						}
					}
					mLastMotionX = x;
					mLastMotionY = y;
					break;
				case MotionEvent.ACTION_UP:
					mLastMotionX = 0;
					mLastMotionY = 0;
					break;
				}
				return true;
			}
			// A swipe over the player's full height changes volume by three times the max, so a
			// third of the height spans silent to full: e.g. max 15, height 600 px, 50 px down
			// lowers by (int)(50 / 600 * 15 * 3) = 3, never below 0.
			private void volumeDown(float delatY) {
				int max = mAudioManager
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				int current = mAudioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				int down = (int) (delatY / mVideoLayout.getHeight() * max * 3);
				int volume = Math.max(current - down, 0);
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						volume, 0);
			}
			
			// Mirror of volumeDown, capped at the stream's max.
			private void volumeUp(float delatY) {
				int max = mAudioManager
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				int current = mAudioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				int up = (int) (delatY / mVideoLayout.getHeight() * max * 3);
				int volume = Math.min(current + up, max);
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						volume, 0);
			}
		});

		// Video controls: play and pause, back 10 seconds, forward 10 seconds; each also shows the
		// bars.
		View.OnClickListener videoClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.play_btn:
					if (mVideoPlayer.isPlaying()) {
						mVideoPlayer.pause();
						mVideoPlay.setImageResource(R.drawable.selector_img_play_full);
						mMediaHandler.removeMessages(2);
					} else {
						mVideoPlayer.start();
						mVideoPlay.setImageResource(R.drawable.selector_img_pause_full);
						mMediaHandler.removeMessages(2);
						mMediaHandler.sendEmptyMessageDelayed(
								2, 1000);
					}
					mMediaHandler.removeMessages(4);
					mMediaHandler.sendEmptyMessage(4);
					break;
				case R.id.play_back:
					// Repeated skips build on mTempVideoTime until the next progress tick clears
					// it, so fast presses step 10 s each even before the player reports the new
					// position: e.g. two presses at 45 s land at 25 s.
					if (mTempVideoTime != 0) {
						mTempVideoTime = mTempVideoTime - 10 * 1000;
					} else {
						mTempVideoTime = mVideoPlayer.getCurrentPosition() - 10
								* 1000;
					}
					if (mTempVideoTime < 0) {
						mTempVideoTime = 0;
					}
					mVideoPlayer.seekTo(mTempVideoTime);
					// Bar position is time * max / duration, e.g. 25,000 of 100,000 ms with max
					// 100 gives 25.
					mVideoSeekBar.setProgress(mTempVideoTime
							* mVideoSeekBar.getMax()
							/ mVideoPlayer.getDuration());
					mMediaHandler.removeMessages(2);
					mMediaHandler.sendEmptyMessageDelayed(
							2, 1000);
					mMediaHandler.removeMessages(4);
					mMediaHandler.sendEmptyMessage(4);
					break;
				case R.id.play_speed:
					// Forward skip, capped at the duration.
					if (mTempVideoTime != 0) {
						mTempVideoTime = mTempVideoTime + 10 * 1000;
					} else {
						mTempVideoTime = mVideoPlayer.getCurrentPosition() + 10
								* 1000;
					}
					if (mTempVideoTime > mVideoPlayer.getDuration()) {
						mTempVideoTime = mVideoPlayer.getDuration();
					}
					mVideoPlayer.seekTo(mTempVideoTime);
					mVideoSeekBar.setProgress(mTempVideoTime
							* mVideoSeekBar.getMax()
							/ mVideoPlayer.getDuration());
					mMediaHandler.removeMessages(2);
					mMediaHandler.sendEmptyMessageDelayed(
							2, 1000);
					mMediaHandler.removeMessages(4);
					mMediaHandler.sendEmptyMessage(4);
					break;
					
				case R.id.play_volume:
					mMediaHandler.removeMessages(4);
					mMediaHandler.sendEmptyMessage(4);
					break;
				}
			}
		};

		mVideoPlay.setOnClickListener(videoClickListener);
		mVideoScreen.setOnClickListener(videoClickListener);
		mVideoBack.setOnClickListener(videoClickListener);
		mVideoSpeed.setOnClickListener(videoClickListener);
		mVideoVolume.setOnClickListener(videoClickListener);
		mVideoSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Only drags by the user seek; progress p maps to duration * p / max ms,
						// e.g. 120,000 ms, max 100, p 25 gives 30,000.
						if (!fromUser) {
						} else {
							int time = mVideoPlayer.getDuration() * progress
									/ mVideoSeekBar.getMax();
							mVideoPlayer.seekTo(time);
							mMediaHandler
									.removeMessages(2);
							mMediaHandler.sendEmptyMessageDelayed(
									2, 1000);
							mMediaHandler.removeMessages(4);
							mMediaHandler.sendEmptyMessage(4);
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}
				});

		int resid = R.drawable.video_loading_background;
		mVideoLayout.setBackgroundResource(resid);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.BOTTOM;

		// keep the video area at a 16:9 aspect ratio
		mVideoPlayer.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						int width = mVideoPlayer.getWidth();
						int height = mVideoPlayer.getHeight();

						// e.g. width 1080 gives height 1080 * 9 / 16 = 607. Once the height
						// matches, nothing is set, so the layout does not loop.
						if (height != width * 9 / 16) {
							height = width * 9 / 16;
							RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mVideoPlayer
									.getLayoutParams();
							lp.height = height;
							mVideoPlayer.setLayoutParams(lp);
							FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) mVideoLayout
									.findViewById(R.id.video_content)
									.getLayoutParams();
							lp2.height = height;
							mVideoLayout.findViewById(R.id.video_content)
									.setLayoutParams(lp2);

						}
					}
				});

		mAudioLayout = getLayoutInflater().inflate(
				R.layout.book_audio_player_new, (ViewGroup) mAudioLayout,
				false);

		mImgAudio = (ImageView) mAudioLayout.findViewById(R.id.audio_player);
		mAudioAnim = (AnimationDrawable) getResources()
				.getDrawable(R.drawable.audio_play_anim).mutate();
		// One-shot, so the open animation stops on its last frame instead of repeating.
		mAudioAnim.setOneShot(true);
		mImgAudio.setImageDrawable(mAudioAnim);
		mAudioAnim.stop();

		mAudioAnimReverse = (AnimationDrawable) getResources()
				.getDrawable(R.drawable.audio_play_anim_reverse).mutate();
		mAudioAnimReverse.setOneShot(true);
		// Disabled until message 3 finds the player prepared.
		mImgAudio.setEnabled(false);

		mAudioTitle = (TextView) mAudioLayout.findViewById(R.id.audio_title);
		mAudioDurationTime = (TextView) mAudioLayout
				.findViewById(R.id.total_time);
		mAudioProgressBar = (ProgressBar) mAudioLayout
				.findViewById(R.id.progressbar);

		mAudioContent = mAudioLayout.findViewById(R.id.audio_content);

		// Touches on the audio image go to mAudioGesture: a tap plays or pauses, a horizontal drag
		// scrubs.
		mImgAudio.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				mAudioGesture.onTouchEvent(event);
				return true;
			}
		});

		mVideoLayout.setClickable(true);
		mAudioLayout.setClickable(true);
	}

	/**
	 * Stops both players, cancels the progress ticks, resets the bars and removes both players
	 * from the page; called before new media starts, on every page change or load, and from
	 * onDestroy.
	 */
	private void stopMedia() {
		mMediaHandler.removeMessages(1);
		mMediaHandler.removeMessages(2);

		// Resetting the id makes the next tap on any audio fetch its source again.
		mCurrentMediaId = 0;
		mVideoPlayer.stopPlayback();
		if (mAudioPlayer != null) {
			mAudioPlayer.stop();
			mAudioPlayer.release();
			mAudioPlayer = null;
		}

		mAudioProgressBar.setProgress(0);

		mVideoPlayTime.setText("00:00");
		mVideoSeekBar.setProgress(0);

		mLayout.removeView(mAudioLayout);
		mLayout.removeView(mVideoLayout);
	}

	/**
	 * The same background goes on the reader frame, the page container and the covering overlay,
	 * so covers match the page; the id is also handed to the image viewer.
	 */
	private void updateBackground(int resid) {
		mBackgroundResId = resid;
		mReader.setBackgroundResource(resid);
		mLayout.setBackgroundResource(resid);
		mBackgroundOverlay.setBackgroundResource(resid);
	}

	/**
	 * Restarts the auto-hide countdown: any pending hide is removed, so the controls disappear a
	 * fixed delay after the last call.
	 */
	private void delayHide(long delayed){
		mHandler.removeCallbacks(mHideControlRunnable);
		mHandler.postDelayed(mHideControlRunnable, delayed);
	}
	/**
	 * Uses the action bar's visibility as the sign that the controls are up; the flag value passed
	 * in is only logged.
	 */
	private boolean isSystemUiVisible(int vis) {
		logi("EpubReaderActivity", "isSystemUiVisible " + vis + ": "
				+ getSupportActionBar().isShowing());
		return getSupportActionBar().isShowing();
	}

	/**
	 * Hides the system bars and slides the app's controls away.
	 */
	private void hideSystemUi() {
		logi("EpubReaderActivity", "hideSystemUi");
		getWindow().getDecorView().setSystemUiVisibility(HIDE_FLAG);
		setControlViewVisible(false);
	}

	/**
	 * Shows the system bars and the app's controls, which then hide themselves after three
	 * seconds.
	 */
	private void showSystemUi() {
		logi("EpubReaderActivity", "showSystemUi");
		getWindow().getDecorView().setSystemUiVisibility(SHOW_FLAG);
		setControlViewVisible(true);
	}

	/**
	 * While content is loading the bars stay hidden even when asked to show.
	 */
	private void setControlViewVisible(boolean show) {
		ActionBar actionBar = getSupportActionBar();
		if (show && !mLoading) {
			actionBar.show();
		} else {
			actionBar.hide();
		}
		final int shortAnimTime = getResources().getInteger(
				android.R.integer.config_shortAnimTime);
		final View bottombar = findViewById(R.id.bottombar);
		bottombar.setVisibility(View.VISIBLE);
		// Hidden, the bottom bar fades and slides down by its own height; shown, it returns to
		// position 0 and full alpha.
		int bottombarHeight = bottombar.getHeight();
		ViewPropertyAnimator bottombarAnim = bottombar.animate()
				.alpha(show && !mLoading ? 1 : 0)
				.translationY(show && !mLoading ? 0 : bottombarHeight)
				.setDuration(shortAnimTime);
		final View bottombrightness = findViewById(R.id.bottombrightness);
		final View bottombackground = findViewById(R.id.bottombackground);
		final View bottomfont = findViewById(R.id.bottomfont);
		// After the hide animation the bar and its panels are set to GONE and the panel flags
		// cleared, so reopening starts with every panel closed.
		if (!show) {
			final Runnable endRunnable = new Runnable() {
				@Override
				public void run() {
					bottombar.setVisibility(View.GONE);
					bottombrightness.setVisibility(View.GONE);
					bottombackground.setVisibility(View.GONE);
					bottomfont.setVisibility(View.GONE);
					initBottomBar();
					isShowFont = false;
					isShowBackground = false;
					isShowBrightness = false;

				}
			};
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				bottombarAnim.withEndAction(endRunnable);
			} else {
				bottombarAnim.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						endRunnable.run();
					}
				});
			}
		}
		

		if(show){
			// hide the controls after a while
			delayHide(3000L);
		}
	}

	/**
	 * Attaches prepared, completion and error listeners to the audio player the media tasks have
	 * just created and started preparing.
	 */
	private void playAudio() {
		mPrepared = false;
		if (mAudioPlayer != null) {
			mAudioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mPrepared = true;
					mAudioPlayer.start();

					mAudioDurationTime.setText(mDateFormat
							.format(mAudioPlayer.getDuration()));
					// Max is the duration in seconds rounded up, e.g. 61,200 ms gives (61200 +
					// 999) / 1000 = 62.
					mAudioProgressBar
					.setMax((mAudioPlayer.getDuration() + 999) / 1000);
					// Starts the once-a-second progress ticks and shows the now-enabled audio bar.
					mMediaHandler.sendEmptyMessageDelayed(
							1, 1000);
					mMediaHandler.removeMessages(3);
					mMediaHandler.sendEmptyMessage(3);
				}
			});
			mAudioPlayer
			.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// On completion the bar resets, ticks stop, and the reverse animation plays
					// before message 8 hides the layout 280 ms later.
					mAudioProgressBar.setProgress(0);
					mMediaHandler.removeMessages(1);

					mAudioContent.setVisibility(View.GONE);

					mImgAudio.setImageDrawable(mAudioAnimReverse);
					mAudioAnimReverse.stop();
					mAudioAnimReverse.start();
					mMediaHandler.sendEmptyMessageDelayed(8, 280);
				}
			});
			mAudioPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Toast.makeText(EpubReaderActivity.this, "播放失败",
							Toast.LENGTH_SHORT).show();
					// Returning true marks the error handled, so the completion listener is not
					// also called.
					return true;
				}
			});
		}
	}

	/**
	 * Attaches listeners to the inline video view after its path was set; playback starts once
	 * prepared.
	 */
	private void playVideo() {
		mPrepared = false;
		mVideoPlayer.requestFocus();
		mVideoPlayer
		.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mPrepared = true;
				mVideoPlayer.setVideoWidth(mp.getVideoWidth());
				mVideoPlayer.setVideoHeight(mp.getVideoHeight());

				mVideoPlay
				.setImageResource(R.drawable.selector_img_pause_full);

				mVideoPlayer.start();

				mVideoDurationTime.setText(mDateFormat
						.format(mVideoPlayer.getDuration()));
				// Max is whole seconds rounded up but at most 100: e.g. 45,500 ms gives 46 and a
				// ten-minute video gives 100.
				mVideoSeekBar.setMax(Math
						.min((mVideoPlayer.getDuration() + 999) / 1000,
								100));
				mMediaHandler.sendEmptyMessageDelayed(
						2, 1000);

				mMediaHandler.removeMessages(4);
				mMediaHandler.sendEmptyMessage(4);

			}
		});
		mVideoPlayer
		.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mVideoPlay
				.setImageResource(R.drawable.selector_img_play_full);

				mVideoPlayTime.setText("00:00");
				mVideoSeekBar.setProgress(0);
				mMediaHandler.removeMessages(2);
			}
		});
		mVideoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(EpubReaderActivity.this, "播放失败",
						Toast.LENGTH_SHORT).show();
				// Handled, so completion is not reported after the error.
				return true;
			}
		});
	}


    /**
     * Logging hooks with empty bodies; the messages passed to them are built and then dropped.
     */
    void logi(String tag, String msg) { }
    void logi(String tag, String msg, Throwable t) { }
    void loge(String tag, String msg) { }
    void loge(String tag, String msg, Throwable t) { }
    void logd(String tag, String msg) { }
    void logd(String tag, String msg, Throwable t) { }

    /**
     * Depth-first, pre-order flattening: each child is added before its own children, so the list
     * follows the order of the table of contents.
     */
    private List<NavigationElement> flatNavigationTable(NavigationElement elem, List<NavigationElement> out) {
        for (NavigationElement e : elem.getChildren()) {
            out.add(e);
            flatNavigationTable(e, out);
        }
        return out;
    }

    /**
     * Only when sound is enabled; stopping first cuts off any sound still playing, so quick turns
     * do not overlap.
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
        // Day branch restores day colours and icons, then clicks the default background, which
        // applies dark text and the default background; night branch sets night colours, shows
        // every background button unpressed and calls setNightBackground.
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

            setNightBackground();
        }
    }

    /**
     * Saves background code 6, the night theme, gives the page grey text and covers the reflow
     * like other settings changes, then paints the dark background.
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
        // MyWebView replaces white with a lighter grey than the text colour sent to the page.
        mWebview.replaceColor(Color.WHITE, Color.parseColor(nightFont));
        ViewerSettings viewerSettings = new ViewerSettings(
                mViewerSettings.isSyntheticSpread(),
                mViewerSettings.getFontSize(), night,
                mViewerSettings.getFontFamily(),
                mViewerSettings.getColumnGap());
        updateSettings(viewerSettings);

        findViewById(R.id.left).setEnabled(false);
        findViewById(R.id.right).setEnabled(false);
        findViewById(R.id.button_font_small).setEnabled(false);
        findViewById(R.id.button_font_large).setEnabled(false);
        if (mLayout.indexOfChild(mProgressOverlay) == -1) {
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
        delayHide(3000);
    }

    /**
     * A pinch that ends at 1.2 times its starting span or more sends pinch at the first finger's
     * down point: e.g. 300 px to 400 px is 1.33 and counts, while closing pinches do nothing.
     */
    class ScaleGestureListener
            extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        float beginSpan;
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            logi("EpubReaderActivity", "onScaleBegin");
            beginSpan = detector.getCurrentSpan();
            // Blocks taps and swipes until the fingers lift and the touch overlay resets the flag.
            mInScale = true;
            return true;
        }


        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            final float endSpan = detector.getCurrentSpan();
            float scale = endSpan/beginSpan;
            logi("EpubReaderActivity", "onScaleEnd "+scale);
            if(scale >= 1.2) {
                int x = (int) EpubReaderActivity.this.getDensityIndependentValue(mDownX);
                int y = (int) EpubReaderActivity.this.getDensityIndependentValue(mDownY);
                mReadiumJSApi.pinch(x, y);
            }
        }
    }

    /**
     * Sends taps, double taps and long presses to the page in density-independent pixels.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent event) {
            logi("EpubReaderActivity", "onDown " + event);
            // The down time and point anchor a later long-press selection; the time is also passed
            // as the selection's identifier.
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
            // A long press right after a double tap is not sent.
            if (!mInDoubleTap) {
                int x = (int) EpubReaderActivity.this.getDensityIndependentValue(event.getX());
                int y = (int) EpubReaderActivity.this.getDensityIndependentValue(event.getY());
                mReadiumJSApi.longPress(x, y);
            }
        }
    }

    /**
     * Tap toggles play and pause; a horizontal drag scrubs, one image width covering the whole
     * duration.
     */
    class AudioGestureListener extends
            GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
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
            mMediaHandler.removeMessages(3);
            mMediaHandler.sendEmptyMessage(3);
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            if (mAudioPlayer != null) {
                int currentPosition = mAudioPlayer.getCurrentPosition();
                // distanceX is previous minus current, so a drag to the right is negative: e.g.
                // width 300 px, duration 180,000 ms, a 50 px drag right moves forward 50 / 300 *
                // 180000 = 30,000 ms.
                int nts = (int) ((-distanceX / mImgAudioWidth) * mAudioPlayer
                        .getDuration());
                currentPosition = currentPosition + nts;
                // Bar position in seconds, the same scale as in the progress tick.
                int currPosition = mAudioProgressBar
                        .getMax()
                        * currentPosition / mAudioPlayer.getDuration();
                mAudioPlayer.seekTo(currentPosition);
                mAudioProgressBar.setProgress(currPosition);
            }
            mMediaHandler.removeMessages(1);
            mMediaHandler.sendEmptyMessageDelayed(1, 1000);
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }


    /**
     * Opens the book: shows the loading cover, decrypts and opens the container in the background
     * and works out where to start, then on the UI thread either discards it or starts the server
     * and loads the reader page.
     */
    class ProgressAsyncTask extends AsyncTask<Void, Void, Container> {
        String url;
        int id;

        public ProgressAsyncTask(String url, int id) {
            super();
            this.url = url;
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
            // Stacks the covers as background, progress, then snapshot, and fades the progress in
            // over 400 ms.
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
                mOverlay.removeView(mBackgroundOverlay);
                mOverlay.removeView(mProgressOverlay);
                mOverlay.removeView(mCacheOverlay);
                mOverlay.addView(mBackgroundOverlay);
                mOverlay.addView(mProgressOverlay);
                mOverlay.addView(mCacheOverlay);

                mProgressOverlay.setAlpha(0f);
                mProgressOverlay.animate().alpha(1f).setDuration(400).setInterpolator(new AccelerateDecelerateInterpolator());
            }
        }

        @Override
        protected Container doInBackground(Void... params) {
            // The file name is the URL's last part; books opened from a scanned code are in the
            // cache directory, others in the user's book directory.
            File bookDirectory = mFromQR ? new File(DirectoryUtil.getCacheDir(EpubReaderActivity.this, true), StringUtils.parseSuffix(url)) : new File(DirectoryUtil.getBookDir(EpubReaderActivity.this, MotoonApplication.getInstance().getUserID()), StringUtils.parseSuffix(url));
            String oldPath = bookDirectory.getAbsolutePath();
            logi("EpubReaderActivity", "path =" + oldPath + " exist?" + bookDirectory.exists());
            // the decryption key is the file name without its extension
            String key = bookDirectory.getName();
            // Everything from the last dot on is dropped, e.g. abc.epub gives the key abc.
            int index = key.lastIndexOf(".");
            if (index != -1) {
                key = key.substring(0, index);
            }
            logi("EpubReaderActivity", "key=" + key);
            try {
                // The temp directory is emptied first, so only one decrypted book exists at a
                // time; the copy is named by book id, e.g. 42.epub.
                File tmp = DirectoryUtil.getTmpDir(EpubReaderActivity.this);
                tmp.mkdirs();
                File[] tmpFiles = tmp.listFiles();
                if (tmpFiles != null) {
                    for (File file : tmpFiles) {
                        file.delete();
                    }
                }
                File newBookDirectory = new File(tmp, id + ".epub");
                // A failed decryption throws, reaching the shared null return below.
                if (EcryptDecrypt.decrypt(bookDirectory, newBookDirectory, key)) {
                    //加解密成功
                } else {
                    throw new Exception("decrypt file failed");
                }
                String newPath = newBookDirectory.getAbsolutePath();
                // A file the SDK does not report as EPUB 3 also falls through to null.
                if (EPub3.isEpub3Book(newPath)) {
                    Container container = EPub3.openBook(newPath);
                    // Stored under its native pointer, the id later passed to the search, contents
                    // and image screens.
                    ContainerHolder.getInstance().put(container.getNativePtr(), container);

                    // 获得上次阅读的位置
                    Bookmark history = BookmarkDatabase.getInstance().getHistory(MotoonApplication.getInstance().getUserID(), container.getName());
                    // With saved history, the book opens at its idref and CFI; without it, at the
                    // first NavigationPoint of the flattened table of contents.
                    if (history != null) {
                        mStartCfi = history.getContentCfi();
                        mStartIdref = history.getIdref();
                        mOpenPageRequestData = OpenPageRequest.fromIdrefAndCfi(mStartIdref, mStartCfi);
                    } else {
                        org.readium.sdk.android.Package aPackage = container.getDefaultPackage();
                        NavigationTable navigationTable = aPackage.getTableOfContents();
                        // A missing table is replaced by an empty one, so the list is empty and no
                        // start request is set.
                        if (navigationTable == null)
                            navigationTable = new NavigationTable("toc", "", "");
                        List<NavigationElement> list = flatNavigationTable(navigationTable, new ArrayList<NavigationElement>());
                        // 上次阅读位置为空，打开目录中的第一项
                        if (!list.isEmpty()) {
                            for (NavigationElement element : list) {
                                if (element instanceof NavigationPoint) {
                                    NavigationPoint navigationPoint = (NavigationPoint) element;
                                    String url = navigationPoint.getContent();
                                    // The entry's content URL is resolved against the table's
                                    // source href.
                                    mOpenPageRequestData = OpenPageRequest.fromContentUrl(url, navigationTable.getSourceHref());
                                    break;

                                }
                            }
                        }
                    }
                    return container;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Container container) {
            // A failed open shows a toast and closes the reader.
            if (container == null) {
                Toast.makeText(getApplicationContext(), "打开失败...", Toast.LENGTH_LONG).show();
                finish();
            } else {
                // If the user left during loading, the container is closed, removed from the
                // holder and its temp file deleted here, because onDestroy only cleans up
                // mContainer, which was never set.
                if (isFinishing()) {
                    String path = container.getPath();
                    container.close();
                    ContainerHolder.getInstance().remove(container.getNativePtr());
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                } else {
                    mContainer = container;
                    mPackage = mContainer.getDefaultPackage();
                    // The local server starts off the UI thread on a fixed port, 8080, once the book it serves is open.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            mServer = new EpubServer("localhost", 8080, mPackage, false);
                            mServer.startServer();
                            return null;
                        }
                    }.execute();
                    // Title from the stored book record, else the package's own title.
                    BookInfo book = BookInfoDBTask.fetchBook(mBookID);
                    if (book != null && book.getBookName() != null) {
                        mTitle.setText(book.getBookName());
                    } else {
                        mTitle.setText(mPackage.getTitle());
                    }

                    // Loading the skeleton leads to EpubWebViewClient.onPageFinished, which opens
                    // the book at mOpenPageRequestData.
                    mWebview.loadUrl("file:///android_asset/readium-shared-js/reader.html");

                    // 已加载完epub格式文件后即进行判断收藏状态
                    CheckBookshelfTask checkBookshelf = new CheckBookshelfTask();
                    checkBookshelf.execute();
                }
            }
        }
    }

    /**
     * Maps level over scale to ten icons by tenths: e.g. 57 of 100 gives 5 and the sixth icon; a
     * full battery gives 10 and takes the default, the same icon as 9.
     */
    class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int current = intent.getIntExtra("level", -1);
            int total = intent.getIntExtra("scale", -1);
            if (current >= 0 && total > 0) {
                int show;
                switch (current * 10 / total) {
                    case 0:
                        show = R.drawable.icon_battery1;
                        break;
                    case 1:
                        show = R.drawable.icon_battery2;
                        break;
                    case 2:
                        show = R.drawable.icon_battery3;
                        break;
                    case 3:
                        show = R.drawable.icon_battery4;
                        break;
                    case 4:
                        show = R.drawable.icon_battery5;
                        break;
                    case 5:
                        show = R.drawable.icon_battery6;
                        break;
                    case 6:
                        show = R.drawable.icon_battery7;
                        break;
                    case 7:
                        show = R.drawable.icon_battery8;
                        break;
                    case 8:
                        show = R.drawable.icon_battery9;
                        break;
                    case 9:
                        show = R.drawable.icon_battery10;
                        break;
                    default:
                        show = R.drawable.icon_battery10;
                        break;
                }
                mBattery.setImageResource(show);
            }
        }
    }

    /**
     * Requests generated questions for a category, excluding the given ids. A key from
     * PracticeHelper opens the question screen as request 6; no key means no questions are ready
     * and clears the guard.
     */
    private class FragmentationQuestionTask extends StringRequest {
        String name;

        public FragmentationQuestionTask(String name, String ids, String count) {
            super(String.class);
            this.name = name;
            String url = UrlHelper.getApiUrl("api20/practice_new/getQeustionsForMedia");
            Map<String, Object> args = new HashMap<>();
            args.put("CategoryName", name);
            args.put("QuestionIDS", ids);
            args.put("Count", count);
            setRequest(Method.POST, url, args);
        }

        @Override
        protected void onPreExecute() {
            progress = AlertDialogUtils.showProgress(EpubReaderActivity.this, "智能出题中…");
        }

        @Override
        protected void onPostExecute(String response) {
            if (progress != null) {
                progress.dismiss();
            }
            if (response != null) {
                Long key = PracticeHelper.parsePractice(response);
                if (key != null) {
                    Intent intent = new Intent(EpubReaderActivity.this, QuestionActivityV2.class);

                    BookInfo book = BookInfoDBTask.fetchBook(mBookID);
                    if (book != null)
                        intent.putExtra("CategoryID1", book.getCategoryID());
                    intent.putExtra("CategoryName", name);
                    intent.putExtra("QuestionKey", key);
                    startActivityForResult(intent, 6);
                } else {
                    mIsExercising = false;
                    MessageUtil.showToastTextOnly(EpubReaderActivity.this, "题库正在整理中，敬请期待！");
                }
            }
        }

        @Override
        protected void onError(String msg) {
            mIsExercising = false;
            if (progress != null) {
                progress.dismiss();
            }
            MessageUtil.error(EpubReaderActivity.this, msg);
        }
    }

    /**
     * Asks whether the book is on the user's shelf; mFavoriteState becomes true only for an answer
     * of "y".
     */
    class CheckBookshelfTask extends StringRequest {

        public CheckBookshelfTask() {
            super(String.class);
            String url = UrlHelper.getApiUrl("api20/bookShelf/checkBookExist");
            Map<String, Object> args = new HashMap<>();
            args.put("ObjID", mBookID);
            setRequest(Method.POST, url, args);
        }

        @Override
        protected void onPostExecute(String response) {
            mFavoriteState = "y".equalsIgnoreCase(response);
        }

        @Override
        protected void onError(String msg) {
        }
    }


    /**
     * Asks the server for the full book (type 1) and, if the stored record has an id, name and
     * path, hands the download to DownLoadService with the answer as its key.
     */
    class BookDownLoadTask extends StringRequest {

        public BookDownLoadTask() {
            super(String.class);
            String url = UrlHelper.getApiUrl("api20/costoon/download");
            Map<String, Object> args = new HashMap<>();
            args.put("itemId", mBookID);
            args.put("type", 1);
            setRequest(Method.POST, url, args);
        }

        @Override
        protected void onPostExecute(String response) {
            if (response != null) {
                BookInfo book = BookInfoDBTask.fetchBook(mBookID);
                Intent intent = new Intent(EpubReaderActivity.this, DownLoadService.class);
                if (book != null && String.valueOf(book.getBookID()) != null && book.getBookName() != null && book.getBookPath() != null) {
                    intent.putExtra("id", book.getBookID());
                    intent.putExtra("name", book.getBookName());
                    intent.putExtra("URL", book.getBookPath());
                    intent.putExtra("key", response);
                    intent.putExtra("Size", book.getSize());
                    startService(intent);
                }
            }
        }

        @Override
        protected void onError(String msg) {
            MessageUtil.error(EpubReaderActivity.this, msg);
        }
    }

    /**
     * Fetches a playable URL for media that has no local copy (type 3) and starts audio or video
     * depending on mCurrentMediaType; an error stops all media.
     */
    class MediaUrlTask extends StringRequest {
        VideoInfo info;

        public MediaUrlTask(VideoInfo info) {
            super(VideoInfo.class);
            String url = UrlHelper.getApiUrl("api20/costoon/download");
            Map<String, Object> args = new HashMap<>();
            args.put("itemId", info.getVideoID());
            args.put("type", 3);
            setRequest(Method.POST, url, args);
        }

        @Override
        protected void onPostExecute(String response) {
            if (response != null) {
                if (mCurrentMediaType == 1) {
                    try {
                        // A new player per source; stopMedia releases it.
                        mAudioPlayer = new MediaPlayer();
                        mAudioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mAudioPlayer.setDataSource(response);
                        mAudioPlayer.prepareAsync();
                        playAudio();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (mCurrentMediaType == 2) {
                    mVideoPlayer.setVideoPath(response);
                    playVideo();
                }
            }
        }

        @Override
        protected void onError(String msg) {
            MessageUtil.error(EpubReaderActivity.this, msg);
            stopMedia();
        }
    }

    /**
     * Looks up media by id, stores the info in VideoInfoDBTask, plays the file from the user's
     * media directory when present and otherwise asks MediaUrlTask for a URL.
     */
    class MediaSourceTask extends Request<ApiBean<VideoInfo>> {

        public MediaSourceTask(int videoId) {
            super(new TypeToken<ApiBean<VideoInfo>>() {
            }.getType());
            String url = UrlHelper.getApiUrl("api30/video/multi_video_service/getVideoInfoById");
            Map<String, Object> args = new HashMap<>();
            args.put("videoId", videoId);
            setRequest(Method.POST, url, args);
        }

        @Override
        protected void onPostExecute(ApiBean<VideoInfo> result) {
            // The answer comes in the api30 envelope, as in VideoPlayActivity; a negative code plays nothing.
            VideoInfo info = result != null && result.getCode() >= 0 ? result.getData() : null;
            if (info != null) {
                VideoInfoDBTask.add(info);
                String path = info.getPath();
                File file = new File(DirectoryUtil.getMediaDir(EpubReaderActivity.this, MotoonApplication.getInstance().getUserID()), StringUtils.parseSuffix(path));
                if (file.exists()) {
                    if (mCurrentMediaType == 1) {
                        try {
                            mAudioPlayer = new MediaPlayer();
                            mAudioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            mAudioPlayer.setDataSource(file.getAbsolutePath());
                            mAudioPlayer.prepareAsync();
                            playAudio();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else if (mCurrentMediaType == 2) {
                        mVideoPlayer.setVideoPath(file.getAbsolutePath());
                        playVideo();
                    }
                } else {
                    // no local copy: fetch the media URL from the server
                    if (mMediaUrlTask != null) {
                        mMediaUrlTask.cancel();
                    }
                    mMediaUrlTask = new MediaUrlTask(info);
                    mMediaUrlTask.execute();
                }
            }
        }

        @Override
        protected void onError(String msg) {
            MessageUtil.error(EpubReaderActivity.this, msg);
            stopMedia();
        }
    }

    /**
     * Methods the page calls as LauncherUI. They run on a WebView background thread, so each view
     * change is posted with runOnUiThread.
     */
    public class EpubInterface {

        /**
         * Reopens the book with the current settings and start request.
         */
        private Runnable reloadRunnable = new Runnable() {

            @Override
            public void run() {
                mReadiumJSApi.openBook(mPackage, mViewerSettings, mOpenPageRequestData);
            }
        };

        @JavascriptInterface
        public void onPaginationChanged(final String currentPagesInfo) {
            logi("EpubReaderActivity", "onPaginationChanged: " + currentPagesInfo);

            if (mContentLoadedCount <= 1) { // 避免死循环, 只在onContentLoaded之前调用一次reload
                // The first early pagination triggers one reopen; later early ones are ignored.
                if (mPaginationCount == 0) {
                    mPaginationCount++;
                    mWebview.postDelayed(reloadRunnable, 0);
                }
            } else {
                try {
                    // Counts each page change for the read history.
                    mReadPage++;
                    final PaginationInfo paginationInfo = PaginationInfo.fromJson(currentPagesInfo);
                    List<Page> openPages = paginationInfo.getOpenPages();

                    // Only the first open page is used; the second page of a spread is ignored.
                    if (!openPages.isEmpty()) {
                        Page page = openPages.get(0);

                        mLastIdref = page.getIdref();
                        mLastPageIndex = page.getSpineItemPageIndex();
                        mLastPageCount = page.getSpineItemPageCount();

                        mPageIndex = page.getSpineItemIndex();
                        mPageCount = paginationInfo.getSpineItemCount();

                        final SpineItem spineItem = mPackage.getSpineItem(page.getIdref());
                        // Index of the spine item in the spine, shown as <n> when the title's
                        // first word is too long.
                        final int spineIndex = mPackage.getSpineItems().indexOf(spineItem);

                        mLastTitle = spineItem.getTitle();
                        mPageChanged = true;

                        EpubReaderActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                logi("EpubReaderActivity", "onPaginationChanged runOnUiThread");
                                if (mFirstLoaded) { // 在onContentLoaded#endRunnable中设置
                                    mFirstLoaded = false;
                                    showSystemUi();
                                }
                                // Media and drawings belong to the previous page: stop playback,
                                // clear the note and selection layers and close the popup;
                                // highlights are redrawn for the new page in the end action.
                                stopMedia();
                                if (mNoteCanvas != null) {
                                    mNoteCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                                    mNoteView.invalidate();
                                }
                                if (mSelectionCanvas != null) {
                                    mSelectionCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                                    mSelectionView.postInvalidate();
                                }
                                mCurrentHighlight = 0;
                                mOverlay.removeView(mHighlightOverlay);
                                findViewById(R.id.bookmark_indicator).setVisibility(View.GONE);

                                // Page index starts from zero. Add 1 for human readability.
                                mPageInfo.setText((mLastPageIndex + 1) + "/" + mLastPageCount);

                                // Built-in zoom only for fixed-layout items, without the on-screen
                                // zoom buttons.
                                boolean isFixedLayout = spineItem.isFixedLayout();

                                if (mWebview != null && mWebview.getSettings() != null) {
                                    mWebview.getSettings().setBuiltInZoomControls(isFixedLayout);
                                    mWebview.getSettings().setDisplayZoomControls(false);
                                }

                                mPageTitle.setText(mLastTitle);
                                // e.g. 12 pages gives max 11; a one-page item gives max 0, which
                                // keeps the seek bar disabled.
                                mPageSeek.setMax(mLastPageCount - 1);

                                if (!mIsSeekTracking) {
                                    mPageSeek.setProgress(mLastPageIndex);
                                }
                                // A first title word of up to 6 characters follows the page
                                // numbers, e.g. "第一章 概述" on page 3 of 12 shows "3/12  第一章";
                                // otherwise the spine position, e.g. "3/12  <4>".
                                String[] split = mLastTitle.split("\\s+", -1);
                                if (split != null &&
                                        split.length > 0 &&
                                        !TextUtils.isEmpty(split[0]) &&
                                        split[0].length() <= 6) // 标题不要太长
                                    mPage.setText((mLastPageIndex + 1) + "/" + mLastPageCount +
                                        "  " + split[0]);
                                else
                                mPage.setText((mLastPageIndex + 1) + "/" + mLastPageCount +
                                            "  <" + (spineIndex + 1) + ">");

                                // Hide if something is on top.
                                if (!mUpdateSettings && mOverlay.indexOfChild(mBackgroundOverlay) != -1) {
                                    // Runs after the background fades: removes it, drops the
                                    // snapshot unless a turn animation still owns it, enables
                                    // paging, and asks the page to redraw highlights and report
                                    // bookmarks; mBookmarked stays null until that report.
                                    final Runnable endRunnable = new Runnable() {

                                        @Override
                                        public void run() {
                                            logi("EpubReaderActivity", "onPaginationChanged endRunnable");
                                            mOverlay.removeView(mBackgroundOverlay);

                                            // Remove cache overlay if it is not waiting for touch event.
                                            if (!mIsTurning) {
                                                mCacheOverlay.setImageDrawable(null);
                                                mLayout.destroyDrawingCache();
                                                mOverlay.removeView(mCacheOverlay);
                                            }

                                            findViewById(R.id.left).setEnabled(true);
                                            findViewById(R.id.right).setEnabled(true);
                                            // Don't enable if it cannot slide.
                                            mPageSeek.setEnabled(mPageSeek.getMax() > 0 ? true : false);
                                            mBookmarked = null;
                                            //添加高亮
                                            mReadiumJSApi.drawHighlights();
                                            //添加书签判断
                                            mReadiumJSApi.checkBookmarks();
                                        }
                                    };
                                    // 400 ms fade of the cover that was put up before the page
                                    // changed.
                                    ViewPropertyAnimator animator = mBackgroundOverlay.animate().alpha(
                                            0.0f).setDuration(400).setInterpolator(
                                            new AccelerateDecelerateInterpolator());

                                    // Same API 16 split as elsewhere for running the end action.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        animator.withEndAction(endRunnable);
                                    } else {
                                        animator.setListener(new AnimatorListenerAdapter() {

                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                endRunnable.run();
                                            }
                                        });
                                    }
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    loge("EpubReaderActivity", "" + e.getMessage(), e);
                }
            }
        }

        @JavascriptInterface
        public void onSettingsApplied() {
            logd("EpubReaderActivity", "onSettingsApplied");

            if (mUpdateSettings) {
                mUpdateSettings = false;
                EpubReaderActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        final Runnable endRunnable = new Runnable() {

                            @Override
                            public void run() {
                                mOverlay.removeView(mProgressOverlay);
                                mOverlay.removeView(mBackgroundOverlay);
                                findViewById(R.id.left).setEnabled(true);
                                findViewById(R.id.right).setEnabled(true);
                                findViewById(R.id.button_font_small).setEnabled(true);
                                findViewById(R.id.button_font_large).setEnabled(true);
                            }
                        };
                        if (drawable != null && drawable instanceof AnimationDrawable){
                            mImgRun.post(new Runnable() {
                                @Override
                                public void run() {
                                    ((AnimationDrawable) drawable).stop();
                                }
                            });
                        }

                        mProgressOverlay.animate().alpha(0.0f).setDuration(400).setInterpolator(
                                new AccelerateDecelerateInterpolator());

                        ViewPropertyAnimator animator = mBackgroundOverlay.animate().alpha(
                                0.0f).setDuration(600).setInterpolator(new AccelerateDecelerateInterpolator());

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            animator.withEndAction(endRunnable);
                        } else {
                            animator.setListener(new AnimatorListenerAdapter() {

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    endRunnable.run();
                                }
                            });
                        }
                        //设置应用后 重新添加高亮标记
                        mReadiumJSApi.drawHighlights();
                    }
                });
            }
        }

        @JavascriptInterface
        public void onReaderInitialized() {
            logd("EpubReaderActivity", "onReaderInitialized");
        }

        @JavascriptInterface
        public void onContentLoading() {
            logd("EpubReaderActivity", "onContentLoading");
            mLoading = true;
            EpubReaderActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    stopMedia();
                    if (mNoteCanvas != null) {
                        mNoteCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                        mNoteView.invalidate();
                    }
                    if (mSelectionCanvas != null) {
                        mSelectionCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                        mSelectionView.postInvalidate();
                    }
                    mCurrentHighlight = 0;
                    mOverlay.removeView(mHighlightOverlay);
                    findViewById(R.id.bookmark_indicator).setVisibility(View.GONE);
                    findViewById(R.id.left).setVisibility(View.GONE);
                    findViewById(R.id.right).setVisibility(View.GONE);

                    // No page info until the new document reports pagination.
                    mPageInfo.setText(null);

                    if (mOverlay.indexOfChild(mProgressOverlay) == -1) {
                        if (drawable != null && drawable instanceof AnimationDrawable){
                            mImgRun.post(new Runnable() {
                                @Override
                                public void run() {
                                    mImgRun.setImageDrawable(drawable);
                                    ((AnimationDrawable) drawable).stop();
                                    ((AnimationDrawable) drawable).start();
                                }
                            });
                        }
                        mOverlay.removeView(mBackgroundOverlay);
                        mOverlay.removeView(mProgressOverlay);
                        mOverlay.removeView(mCacheOverlay);
                        mOverlay.addView(mBackgroundOverlay);
                        mOverlay.addView(mProgressOverlay);
                        mOverlay.addView(mCacheOverlay);
                        mProgressOverlay.setAlpha(0.0f);
                        mProgressOverlay.animate().alpha(1.0f).setDuration(400).setInterpolator(
                                new AccelerateDecelerateInterpolator());
                    }

                    // Shows the loading message in the progress cover.
                    TextView textview = (TextView) mProgressOverlay.findViewById(R.id.textview_epub_opening);
                    textview.setText(R.string.message_i00023);
                }
            });
        }

        @JavascriptInterface
        public void onContentLoaded() {
            logd("EpubReaderActivity", "onContentLoaded");

            if (mContentLoadedCount <= 1) {
                mContentLoadedCount++;

                if (mContentLoadedCount <= 1) {
                    return;
                }
            }
            mLoading = false;
            EpubReaderActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    final Runnable endRunnable = new Runnable() {

                        @Override
                        public void run() {

                            // Only on the first real load: raises the count to 3 and sets
                            // mFirstLoaded so the next onPaginationChanged shows the controls
                            // once.
                            if (mContentLoadedCount <= 2) {
                                mContentLoadedCount++;
                                mFirstLoaded = true;
                            }
                            mOverlay.removeView(mProgressOverlay);
                            findViewById(R.id.left).setVisibility(View.GONE);
                            findViewById(R.id.right).setVisibility(View.GONE);

                            // Notes kept in BookmarkDatabase for this user and book are copied
                            // into NotesDBTask, the store the rest of this class reads.
                            List<Note> notes = BookmarkDatabase.getInstance().getNotes(MotoonApplication.getInstance().getUserID(), mContainer.getName());
                            if (notes != null && notes.size() != 0) {
                                NotesDBTask.addNote(notes, MotoonApplication.getInstance().getUserID(), mBookID);
                            }

                            //添加高亮
                            List<Notes> newnote =NotesDBTask.fetchNotes(MotoonApplication.getInstance().getUserID(), mBookID);
                            // Every stored note goes to the page as idref, contentCFI and
                            // timestamp, then the page is asked to draw them.
                            JSONArray array;
                            try {
                               array = new JSONArray();
                                for (Notes note : newnote) {
                                    JSONObject obj = new JSONObject();
                                    obj.put("idref", note.getNotesIdRef());
                                    obj.put("contentCFI",note.getNotesCfi());
                                    obj.put("timestamp", note.getCreateTime());
                                    array.put(obj);
                                }
                                mReadiumJSApi.updateHighlights(array.toString());
                                mReadiumJSApi.drawHighlights();
                                } catch (JSONException e) {
                                e.printStackTrace();
                                }

                            // 添加书签
                            List<Bookmark> bookmarks = BookmarkDatabase.getInstance().getBookmarks(MotoonApplication.getInstance().getUserID(), mContainer.getName());
                            if (bookmarks != null && bookmarks.size() != 0) {
                                NotesDBTask.addBookmark(bookmarks, MotoonApplication.getInstance().getUserID(), mBookID);
                            }

                            // 添加书签判断
                            List<Notes> newbookmark = NotesDBTask.fetchBookMark(MotoonApplication.getInstance().getUserID(), mBookID);
                            try {
                                    array = new JSONArray();
                                    for (Notes bookmark : newbookmark)
                                    {
                                    JSONObject obj = new JSONObject();
                                    obj.put("idref", bookmark.getNotesIdRef());
                                    obj.put("contentCFI",bookmark.getNotesCfi());
                                    obj.put("timestamp", bookmark.getCreateTime());
                                    array.put(obj);
                                    }
                            mReadiumJSApi.updateBookmarks(array.toString());
                            mReadiumJSApi.checkBookmarks();

                            } catch (JSONException e) {
                                     e.printStackTrace();
                                    }
                           }
};
                    if (drawable != null && drawable instanceof AnimationDrawable){
                        mImgRun.post(new Runnable() {
                            @Override
                            public void run() {
                                ((AnimationDrawable) drawable).stop();
                            }
                        });
                    }

                    ViewPropertyAnimator animator = mProgressOverlay.animate().alpha(0.0f).setDuration(400).setInterpolator(
                            new AccelerateDecelerateInterpolator());

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        animator.withEndAction(endRunnable);
                    } else {
                        animator.setListener(new AnimatorListenerAdapter() {

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                endRunnable.run();
                            }
                        });
                    }
                }
            });
        }

        @JavascriptInterface
        public void onContentLoadFailed() {
            logd("EpubReaderActivity", "onContentLoadFailed");
            EpubReaderActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    final Runnable endRunnable = new Runnable() {

                        @Override
                        public void run() {
                            mOverlay.removeView(mBackgroundOverlay);

                            // Remove cache overlay if it is not waiting for touch event.
                            if (!mIsTurning) {
                                mCacheOverlay.setImageDrawable(null);
                                mLayout.destroyDrawingCache();
                                mOverlay.removeView(mCacheOverlay);
                            }

                            mOverlay.removeView(mProgressOverlay);
                            findViewById(R.id.left).setVisibility(View.GONE);
                            findViewById(R.id.right).setVisibility(View.GONE);
                            findViewById(R.id.left).setEnabled(true);
                            findViewById(R.id.right).setEnabled(true);
                            mPageSeek.setEnabled(mPageSeek.getMax() > 0 ? true : false);
                        }
                    };
                    if (drawable != null && drawable instanceof AnimationDrawable){
                        mImgRun.post(new Runnable() {
                            @Override
                            public void run() {
                                ((AnimationDrawable) drawable).stop();
                            }
                        });
                    }
                    mProgressOverlay.animate().alpha(0.0f).setDuration(400).setInterpolator(
                            new AccelerateDecelerateInterpolator());

                    ViewPropertyAnimator animator =mBackgroundOverlay.animate().alpha(
                            0.0f).setDuration(600).setInterpolator(new AccelerateDecelerateInterpolator());

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        animator.withEndAction(endRunnable);
                    } else {
                        animator.setListener(new AnimatorListenerAdapter() {

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                endRunnable.run();
                            }
                        });
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        animator.withEndAction(endRunnable);
                    } else {
                        animator.setListener(new AnimatorListenerAdapter() {

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                endRunnable.run();
                            }
                        });
                    }
                }
            });
        }

        @JavascriptInterface
        public void onPageLoaded() {
            logd("EpubReaderActivity", "onPageLoaded");
        }

        @JavascriptInterface
        public void getBookmarkData(String bookmarkData) {
            logi("EpubReaderActivity", "getBookmarkData:" + bookmarkData);

            if (!TextUtils.isEmpty(bookmarkData)) {
                try {
                    SpineItem item = mPackage.getSpineItem(mLastIdref);
                    item.getTitle();

                    JSONObject json = new JSONObject(bookmarkData);
                    Notes notes = new Notes();
                    notes.setUserId(MotoonApplication.getInstance().getUserID());
                    notes.setNotesColor(2);
                    // The page's timestamp becomes the creation time, the key later used to find
                    // and delete this bookmark.
                    notes.setCreateTime(json.getLong("timestamp"));
                    notes.setItemID(mBookID);
                    notes.setNotesCfi(json.getString("contentCFI"));
                    notes.setNotesIdRef(json.getString("idref"));

                    notes.setNotesType(2);
                    notes.setType(1);
                    notes.setNotesRemarks(json.getString("content"));
                    NotesDBTask.add(notes, 1, 1);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                List<Notes> bookmarks = NotesDBTask.fetchBookMark(
                                        MotoonApplication.getInstance().getUserID(),
                                        mBookID);
                                JSONArray array = new JSONArray();
                                for (Notes bookmark : bookmarks) {
                                    JSONObject object = new JSONObject();
                                    object.put("idref", bookmark.getNotesIdRef());
                                    object.put("contentCFI", bookmark.getNotesCfi());
                                    object.put("timestamp", bookmark.getCreateTime());
                                    array.put(object);
                                }
                                mReadiumJSApi.updateBookmarks(array.toString());
                                mReadiumJSApi.checkBookmarks();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    new CommitTask(notes, 2).execute();
                } catch (JSONException e) {
                    loge("EpubReaderActivity", "" + e.getMessage(), e);
                }
            }
        }

        @JavascriptInterface
        public void getNoteData(String noteData) {
            logi("EpubReaderActivity", "getNoteData:" + noteData);
            if(mSelectionCanvas!=null){
                mSelectionCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                mSelectionView.postInvalidate();
            }
            if (!TextUtils.isEmpty(noteData)) {
                try {
                    SpineItem item = mPackage.getSpineItem(mLastIdref);
                    item.getTitle();

                    JSONObject json = new JSONObject(noteData);
                    Notes notes = new Notes();
                    notes.setUserId(MotoonApplication.getInstance().getUserID());
                    notes.setNotesRemarks(json.getString("content"));
                    notes.setNotesColor(2);
                    notes.setCreateTime(json.getLong("timestamp"));
                    notes.setItemID(mBookID);
                    notes.setNotesCfi(json.getString("contentCFI"));
                    notes.setNotesIdRef(json.getString("idref"));
                    notes.setNotesType(1);
                    notes.setType(1);
                    NotesDBTask.add(notes, 1, 1);

                    mCurrentHighlight = json.getLong("timestamp");
                    JSONObject rect = json.getJSONObject("rect");
                    int left = rect.getInt("left");
                    int top = rect.getInt("top");
                    int width = rect.getInt("width");
                    int height = rect.getInt("height");
                    final Rect r = new Rect();
                    // Left and top truncate, right and bottom round to the nearest pixel by adding
                    // 0.5, e.g. 100.6 px becomes 101.
                    r.left = (int) getDensityDependentValue(left);
                    r.top = (int) getDensityDependentValue(top);
                    r.right = (int) (getDensityDependentValue(left + width) + 0.5f);
                    r.bottom = (int) (getDensityDependentValue(top + height) + 0.5f);
                    logi("EpubReaderActivity", "rect=" + r);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mReadiumJSApi.drawHighlights();
                            mOverlay.removeView(mHighlightOverlay);
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            mHighlightOverlay.measure(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            int height = mHighlightOverlay.getMeasuredHeight();
                            logi("EpubReaderActivity", "mHighlightOverlay height=" + height);
                            // Place the overlay above the highlight, else below it, else centered on it
                            if (r.top > height) {
                                // e.g. with a 150 px popup and a highlight starting at 400 px, the
                                // popup starts at 250.
                                params.topMargin = r.top - height;
                            } else if ((mOverlay.getHeight() - height) > r.bottom) {
                                // e.g. a highlight from 100 to 140 px in a 1200 px overlay puts
                                // the popup at 140.
                                params.topMargin = r.bottom;
                            } else {
                                // Otherwise the popup is centred on the highlight, e.g. 0 to 1100
                                // px with a 150 px popup gives 475.
                                params.topMargin = (r.top + r.bottom - height) / 2;
                            }
                            mOverlay.addView(mHighlightOverlay, params);
                        }
                    });

                    CommitTask task = new CommitTask(notes, 1);
                    task.execute();
                } catch (JSONException e) {
                    loge("EpubReaderActivity", "" + e.getMessage(), e);
                }
            }
        }

        @JavascriptInterface
        public void updateHistory(String bookmarkData) {
            logi("EpubReaderActivity", "updateHistory:" + bookmarkData);
            if (!TextUtils.isEmpty(bookmarkData)) {
            try {
                JSONObject data = new JSONObject(bookmarkData);
                // getString throws when a key is missing, so a report without idref, contentCFI or
                // content saves nothing.
                if (null != data.getString("idref") && null != data.getString("contentCFI") && null != data.getString("content")) {
                    BookmarkDatabase
                            .getInstance()
                            .setHistory(
                                    MotoonApplication.getInstance().getUserID(),
                                    mContainer.getName(), "history",
                                    data.getString("idref"),
                                    data.getString("contentCFI"),
                                    data.getString("content"));
                    // On the last page the progress text reads finished; otherwise it names the
                    // chapter title, or the reported content when no title is known.
                    if(isLastPage){
                        DownloadBookDBTask.updateChapter(mBookID, "已看完");
                    }else {
                        DownloadBookDBTask.updateChapter(mBookID,
                                mLastTitle != null ? "已看到 " + mLastTitle : "已看到 " + data.getString("content"));
                    }
                    CommitHistoryTask task = new CommitHistoryTask(data.getString("contentCFI"),data.getString("idref"));
                    task.execute();
                }
            } catch (JSONException e) {
                loge("EpubReaderActivity", "" + e.getMessage(), e);
            }
            }
        }

        @JavascriptInterface
        public void checkBookmarks(boolean result) {
            logi("EpubReaderActivity", "checkBookmarks:" + result);
            mBookmarked = result;
            runOnUiThread(new Runnable() {
                public void run() {
                    if (mBookmarked != null) {
                        if (mBookmarked) {
                            findViewById(R.id.bookmark_indicator).setVisibility(View.VISIBLE);
                            ((ImageView) mActionbarView.findViewById(R.id.action_bookmark)).setImageResource(R.drawable.ic_action_epub_bookmark2);
                        } else {
                            findViewById(R.id.bookmark_indicator).setVisibility(View.GONE);
                           if(isNight){
                               ((ImageView) mActionbarView.findViewById(R.id.action_bookmark)).setImageResource(R.drawable.ic_action_epub_bookmark_night);
                           }else{
                               ((ImageView) mActionbarView.findViewById(R.id.action_bookmark)).setImageResource(R.drawable.ic_action_epub_bookmark);
                           }

                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void removeBookmarks(String bookmarks) {
            logi("EpubReaderActivity", "removeBookmarks:" + bookmarks);
            try {
                JSONArray jsonArray = new JSONArray(bookmarks);
                int length = jsonArray.length();
                List<Long> timestamps = new ArrayList<Long>();
                for (int i = 0; i < length; i++) {
                    timestamps.add(jsonArray.getJSONObject(i).getLong("timestamp"));
                }

                boolean update = false;
                List<Notes> bookmarks1 = NotesDBTask.fetchBookMark(
                        MotoonApplication.getInstance().getUserID(),
                        mBookID);
                Iterator<Notes> iterator = bookmarks1.iterator();

                if(iterator!=null){
                  while (iterator.hasNext()) {
                      Notes b = iterator.next();
                      // Timestamps are compared as Long objects, so contains matches by value.
                      if (timestamps.contains(b.getCreateTime())) {
                          logi("EpubReaderActivity", "removeBookmarks " + b.getCreateTime());
                          NotesDBTask.add(b, 1, 3);
                          DeleteTask task = new DeleteTask(b);
                          task.execute();
                          iterator.remove();
                          update = true;
                      }
                  }
               }

                if (update) {
                    try {
                        final JSONArray array = new JSONArray();
                        for (Notes b : bookmarks1) {
                            JSONObject object = new JSONObject();
                            object.put("idref", b.getNotesIdRef());
                            object.put("contentCFI", b.getNotesCfi());
                            object.put("timestamp", b.getCreateTime());
                            array.put(object);
                        }

                        runOnUiThread(new Runnable() {
                            public void run() {
                                mReadiumJSApi.updateBookmarks(array.toString());
                                mReadiumJSApi.checkBookmarks();
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void onImageClicked(String src, int left, int top, int width, int height,
                                   boolean doubleTap) {
            if (!mIsShowingImage) {
                mIsShowingImage = true;
                logd("EpubReaderActivity", "onImageClicked src=" + src + ",left=" + left + ",top=" + top + ",width="
                        + width + ",height=" + height + ",doubleTap=" + doubleTap);

                if (src.startsWith("" + mLoadTimestamp)) {
                    src = src.replaceFirst("" + mLoadTimestamp, "");
                }

                Rect rect = new Rect();
                int[] location = new int[2];
                mWebview.getLocationOnScreen(location);
                // Page coordinates are dp relative to the WebView, converted to px and offset by
                // the WebView's screen position, e.g. left 50 dp at 2x with the WebView at x 0
                // gives 100 px.
                rect.left = (int) getDensityDependentValue(left) + location[0];
                rect.top = (int) getDensityDependentValue(top) + location[1];
                rect.right = (int) (getDensityDependentValue(left + width) + 0.5f) + location[0];
                rect.bottom = (int) (getDensityDependentValue(top + height) + 0.5f) + location[1];
                logi("EpubReaderActivity", "rect=" + rect);

                Intent intent = new Intent(EpubReaderActivity.this, EpubImageViewer.class);
                intent.putExtra("container_id", mContainer.getNativePtr());
                intent.putExtra("url", src);
                intent.putExtra("rect", rect);
                intent.putExtra("bg", mBackgroundResId);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivityForResult(intent, 2);
                // A double tap marks mInDoubleTap, so the rest of the gesture is ignored until the
                // finger lifts.
                if (doubleTap) {
                    mInDoubleTap = true;
                }
            }
        }

        @JavascriptInterface
        public void onAudioClicked(final int id, final String title, int left, int top,
                                   int width, int height, boolean doubleTap) {
            logd("EpubReaderActivity", "onAudioClicked id=" + id + ",name=" + title + ",left=" + left + ",top=" + top + ",width="
                    + width + ",height=" + height + ",doubleTap=" + doubleTap);
            // Taps are ignored while an open animation is running.
            if(isAnimPlay) {
                if (mCurrentMediaId == id) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAudioLayout.setVisibility(View.VISIBLE);
                            mImgAudio.setImageDrawable(mAudioAnim);
                            mAudioAnim.stop();
                            mAudioAnim.start();
                            isAnimPlay = false;
                            mMediaHandler.sendEmptyMessageDelayed(7, 280);
                        }
                    });
                } else {
                    Rect rect = new Rect();
                    int[] location = new int[2];
                    int[] location2 = new int[2];

                    // Origins come from the visible rectangles when on screen, otherwise from
                    // screen locations; their difference is the WebView's offset inside mLayout.
                    boolean result = mWebview.getGlobalVisibleRect(rect);
                    if (!result) {
                        mWebview.getLocationOnScreen(location);
                    } else {
                        location[0] = rect.left;
                        location[1] = rect.top;
                    }

                    result = mLayout.getGlobalVisibleRect(rect);

                    if (!result) {
                        mLayout.getLocationOnScreen(location2);
                    } else {
                        location2[0] = rect.left;
                        location2[1] = rect.top;
                    }

                    // Position relative to mLayout
                    rect.left = (int) getDensityDependentValue(left) + location[0] - location2[0];
                    rect.top = (int) getDensityDependentValue(top) + location[1] - location2[1];
                    rect.right = (int) (getDensityDependentValue(left + width) + 0.5f) + location[0]
                            - location2[0];
                    rect.bottom = (int) (getDensityDependentValue(top + height) + 0.5f) + location[1]
                            - location2[1];
                    logi("EpubReaderActivity", "rect=" + rect);
                    // The player is sized to the clip, e.g. 200 x 60 dp at 2x becomes 400 x 120
                    // px.
                    final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            (int) (getDensityDependentValue(width) + 0.5f),
                            (int) (getDensityDependentValue(height) + 0.5f));
                    params.leftMargin = (int) getDensityDependentValue(left) + location[0]
                            - location2[0];
                    params.topMargin = (int) getDensityDependentValue(top) + location[1]
                            - location2[1];

                    final int mediaId = id;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopMedia();
                            mCurrentMediaId = mediaId;
                            mCurrentMediaType = 1;
                            if (mAudioContent.getVisibility() == View.VISIBLE) {
                                mAudioContent.setVisibility(View.GONE);
                            }
                            mLayout.addView(mAudioLayout, params);
                            mAudioTitle.setText(title);
                            mImgAudio.setImageDrawable(mAudioAnim);
                            mAudioAnim.stop();
                            mAudioAnim.start();
                            isAnimPlay = false;
                            mMediaHandler.sendEmptyMessageDelayed(9, 280);
                            if (mMediaSrcTask != null) {
                                mMediaSrcTask.cancel();
                            }
                            mMediaSrcTask = new MediaSourceTask(mediaId);
                            mMediaSrcTask.execute();
                            // Not prepared yet, so message 3 shows the bar invisible and disabled
                            // until playAudio's prepared listener sends it again.
                            mPrepared = false;
                            mMediaHandler.removeMessages(3);
                            mMediaHandler.sendEmptyMessage(3);
                        }
                    });
                    if (doubleTap) {
                        mInDoubleTap = true;
                    }
                }
            }
        }

		@JavascriptInterface
		public void drawHighlights(String highlights) {
			logi("EpubReaderActivity", "drawHighlights:" + highlights);
			if (!TextUtils.isEmpty(highlights)) {
				if (mNoteCanvas != null) {
					mNoteCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
				}
				if (mNotePaint == null) {
					mNotePaint = new Paint();
				}
				List<Notes> notes = NotesDBTask.fetchNotes(MotoonApplication.getInstance().getUserID(), mBookID);
				try {
					JSONArray highlightArray = new JSONArray(highlights);
					for (int i = 0; i < highlightArray.length(); i++) {
						JSONObject highlight = highlightArray.getJSONObject(i);
						long timestamp = highlight.getLong("timestamp");
						JSONArray clientsArray = highlight.getJSONArray("rects");
						int arraySize = clientsArray.length();

						// 查找与该高亮对应的笔记
						Notes current = null;
						for (Notes note : notes) {
							if (note.getCreateTime().longValue() == timestamp) {
								current = note;
								break;
							}
						}
						// A highlight without a stored note uses style 0, drawn like yellow.
						int style = 0;
						if (current != null) {
							style = current.getNotesColor();
						}

						// 选中的高亮使用对应的选中颜色
						switch (style) {
						case 1:
							if (mCurrentHighlight == timestamp) {
								mNotePaint.setColor(getResources().getColor(R.color.epub_note_red_select));
								break;
							}
							mNotePaint.setColor(getResources().getColor(R.color.epub_note_red));
							break;
						case 2:
							if (mCurrentHighlight == timestamp) {
								mNotePaint.setColor(getResources().getColor(R.color.epub_note_yellow_select));
								break;
							}
							mNotePaint.setColor(getResources().getColor(R.color.epub_note_yellow));
							break;
						case 3:
							if (mCurrentHighlight == timestamp) {
								mNotePaint.setColor(getResources().getColor(R.color.epub_note_green_select));
								break;
							}
							mNotePaint.setColor(getResources().getColor(R.color.epub_note_green));
							break;
						case 4:
							if (mCurrentHighlight == timestamp) {
								mNotePaint.setColor(getResources().getColor(R.color.epub_note_blue_select));
								break;
							}
							mNotePaint.setColor(getResources().getColor(R.color.epub_note_blue));
							break;
						case 5:
							if (mCurrentHighlight == timestamp) {
								mNotePaint.setColor(getResources().getColor(R.color.epub_note_purple_select));
								break;
							}
							mNotePaint.setColor(getResources().getColor(R.color.epub_note_purple));
							break;
						default:
							if (mCurrentHighlight == timestamp) {
								mNotePaint.setColor(getResources().getColor(R.color.epub_note_yellow_select));
								break;
							}
							mNotePaint.setColor(getResources().getColor(R.color.epub_note_yellow));
							break;
						}

						for (int j = 0; j < arraySize; j++) {
							JSONObject clientJson = clientsArray.getJSONObject(j);
							int left = clientJson.getInt("left");
							int top = clientJson.getInt("top");
							int width = clientJson.getInt("width");
							int height = clientJson.getInt("height");
							if (mNoteCanvas != null) {
								// 选中时填充整个区域，否则只画下划线
								if (mCurrentHighlight == timestamp) {
									mNoteCanvas.drawRect(getDensityDependentValue(left), getDensityDependentValue(top), getDensityDependentValue(left + width),
											getDensityDependentValue(top + height), mNotePaint);
								} else {
									// Underline from top + height - 2 to top + height in dp, e.g.
									// a line box at top 100 with height 20 gives 118..120.
									mNoteCanvas.drawRect(getDensityDependentValue(left), getDensityDependentValue(top + height - 2),
											getDensityDependentValue(left + width), getDensityDependentValue(top + height), mNotePaint);
								}

								// 有笔记内容时在最后一个区域末尾画标记
								if (j == arraySize - 1 && current != null && !TextUtils.isEmpty(current.getNotesContents())) {
									int resId;
									switch (style) {
									case 1:
										resId = R.drawable.epub_note_indicator_red;
										break;
									case 2:
										resId = R.drawable.epub_note_indicator_yellow;
										break;
									case 3:
										resId = R.drawable.epub_note_indicator_green;
										break;
									case 4:
										resId = R.drawable.epub_note_indicator_blue;
										break;
									case 5:
										resId = R.drawable.epub_note_indicator_purple;
										break;
									default:
										resId = R.drawable.epub_note_indicator_yellow;
										break;
									}
									Drawable indicator = getResources().getDrawable(resId);
									if (indicator != null && indicator instanceof BitmapDrawable) {
										Bitmap bitmap = ((BitmapDrawable) indicator).getBitmap();
										// The marker sits 4 dp left of the rectangle's right edge
										// and 2 dp above its bottom.
										mNoteCanvas.drawBitmap(bitmap, getDensityDependentValue(left + width - 4), getDensityDependentValue(top + height - 2),
												null);
									}
								}
							}
						}
					}
					// postInvalidate is used because this callback runs off the UI thread.
					mNoteView.postInvalidate();
				} catch (JSONException e) {
					loge("EpubReaderActivity", "" + e.getMessage(), e);
				}
			}
		}

		@JavascriptInterface
		public void onExerciseClicked(final String knowledge, final String exclude, final String count, final boolean doubleTap) {
			logd("EpubReaderActivity", "onExerciseClicked knowledge=" + knowledge + ",exclude=" + exclude + ",count=" + count + ",doubleTap=" + doubleTap);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!mIsExercising) {
						mIsExercising = true;
						FragmentationQuestionTask task = new FragmentationQuestionTask(knowledge, exclude, count);
						task.execute();
					}
				}
			});

			if (doubleTap) {
				mInDoubleTap = true;
			}
		}

		@JavascriptInterface
		public void onHighlightClicked(final long timestamp, int left, int top, int width, int height) {
			logd("EpubReaderActivity", "onHighlightClicked timestamp=" + timestamp + ",left=" + left + ",top=" + top + ",width=" + width + ",height=" + height);
			mCurrentHighlight = timestamp;

			final Rect rect = new Rect();
			rect.left = (int) getDensityDependentValue(left);
			rect.top = (int) getDensityDependentValue(top);
			rect.right = (int) (getDensityDependentValue(left + width) + 0.5f);
			rect.bottom = (int) (getDensityDependentValue(top + height) + 0.5f);
			logi("EpubReaderActivity", "rect=" + rect);

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					hideSystemUi();

					// 刷新显示笔记
					mReadiumJSApi.drawHighlights();

					mOverlay.removeView(mHighlightOverlay);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					mHighlightOverlay.measure(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					int measuredHeight = mHighlightOverlay.getMeasuredHeight();
					logi("EpubReaderActivity", "mHighlightOverlay height=" + measuredHeight);
					if (rect.top > measuredHeight) {
						params.topMargin = rect.top - measuredHeight;
					} else if (mOverlay.getHeight() - measuredHeight > rect.bottom) {
						params.topMargin = rect.bottom;
					} else {
						params.topMargin = (rect.top + rect.bottom - measuredHeight) / 2;
					}
					mOverlay.addView(mHighlightOverlay, params);
				}
			});
		}

		@JavascriptInterface
		public void onSelectionChanged(final String text, int left, int top, int right, int bottom) {
			Rect bounds = new Rect((int) getDensityDependentValue(left), (int) getDensityDependentValue(top), (int) getDensityDependentValue(right),
					(int) getDensityDependentValue(bottom));
			logi("EpubReaderActivity", "onSelectionChanged bounds=" + bounds);
			logi("EpubReaderActivity", "onSelectionChanged text=" + text);
		}

		@JavascriptInterface
		public void onTapCenter() {
			logi("EpubReaderActivity", "onTapCenter");
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					boolean visible = isSystemUiVisible(getWindow().getDecorView().getSystemUiVisibility());
					if (visible) {
						hideSystemUi();
					} else {
						showSystemUi();
					}

					// 隐藏高亮笔记
					mOverlay.removeView(mHighlightOverlay);

					if (mCurrentHighlight != 0) {
						mCurrentHighlight = 0;
						mReadiumJSApi.drawHighlights();
					}
				}
			});
		}

		@JavascriptInterface
		public void onTapHold() {
			logd("EpubReaderActivity", "onTapHold");
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(50);
			mInLongPress = true;
		}

		@JavascriptInterface
		public void onTapLeft() {
			isLastPage = false;// 不是最后一页
			if (!mIsTurning) {
				playTurnPageEffect();
				final View prev = findViewById(R.id.left);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						boolean visible = isSystemUiVisible(getWindow().getDecorView().getSystemUiVisibility());
						if (visible) {
							mHandler.removeCallbacks(mHideControlRunnable);
							mHandler.post(mHideControlRunnable);
						}
						if (prev != null && prev.isEnabled()) {
							prev.performClick();
						}
					}
				});
			}
		}

		@JavascriptInterface
		public void onTapRight() {
			if (!mIsTurning) {
				// 播放翻页效果
				playTurnPageEffect();
				final View next = findViewById(R.id.right);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						boolean visible = isSystemUiVisible(getWindow().getDecorView().getSystemUiVisibility());
						if (visible) {
							mHandler.removeCallbacks(mHideControlRunnable);
							mHandler.post(mHideControlRunnable);
						}
						if (next != null && next.isEnabled()) {
							next.performClick();
						}
					}
				});
			}
		}

		@JavascriptInterface
		public void onTapRightLast() {// 读到最后一页时
			isLastPage = true;// 最后一页
			// 此时点击到了最后一页，取消高亮
			if (mCurrentHighlight != 0) {
				mCurrentHighlight = 0;
				mReadiumJSApi.drawHighlights();
			}

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// 隐藏高亮笔记
					mOverlay.removeView(mHighlightOverlay);
				}
			});
			// 试读本且全书文件不存在时，提示下载全书；否则提示已阅完
			boolean hasWholeBook = false;
			// Only a trial whose stored record exists is checked; the full book's file name, in
			// the cache or book directory, decides whether it is already downloaded.
			BookInfo tempBook = BookInfoDBTask.fetchBook(mBookID);
			if (mFree && tempBook != null) {
				File bookFile;
				if (mFromQR) {
					bookFile = new File(DirectoryUtil.getCacheDir(EpubReaderActivity.this, true), StringUtils.parseSuffix(tempBook.getBookPath()));
				} else {
					bookFile = new File(DirectoryUtil.getBookDir(EpubReaderActivity.this, MotoonApplication.getInstance().getUserID()), StringUtils
							.parseSuffix(tempBook.getBookPath()));
				}
				if (!bookFile.exists()) {
					hasWholeBook = true;
				}
			}

			if (hasWholeBook) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Cancel and back dismiss the dialog; OK starts the full-book download
						// request.
						CustomAlertDialog customAlertDialog = new CustomAlertDialog(EpubReaderActivity.this) {
							@Override
							public void buttonCancel() {
								dismiss();
							}

							@Override
							public void buttonOK() {// 全书下载
								BookDownLoadTask task = new BookDownLoadTask();
								task.execute();
							}

							@Override
							public void onCancel() {
								dismiss();
							}
						};
						customAlertDialog.show();
						customAlertDialog.setMessage("试读本已阅完，现在为您下载全书吧~");
						customAlertDialog.setButtonCancel("不用了");
						customAlertDialog.setButtonOK("全书下载");
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						MessageUtil.showToastTextOnly(EpubReaderActivity.this, "恭喜您！本书已阅完~");
					}
				});
			}
		}

		@JavascriptInterface
		public void onVideoClicked(final int id, final String name, final int left, final int top, final int width, final int height, final boolean doubleTap) {
			logd("EpubReaderActivity", "onVideoClicked id=" + id + ",name=" + name + ",left=" + left + ",top=" + top + ",width=" + width + ",height=" + height
					+ ",doubleTap=" + doubleTap);

			if (mCurrentMediaId != id) {
				Rect rect = new Rect();
				int[] webv = new int[2];
				int[] rootv = new int[2];
				// 判断WebView显不显示在屏幕上
				boolean y;
				y = mWebview.getGlobalVisibleRect(rect);
				if (!y) {
					mWebview.getLocationOnScreen(webv);
				} else {
					webv[0] = rect.left;
					webv[1] = rect.top;
				}

				y = mLayout.getGlobalVisibleRect(rect);
				if (!y) {
					mLayout.getLocationOnScreen(webv);
				} else {
					rootv[0] = rect.left;
					rootv[1] = rect.top;
				}
				rect.left = (int) getDensityDependentValue(left) + webv[0] - rootv[0];
				rect.top = (int) getDensityDependentValue(top) + webv[1] - rootv[1];
				rect.right = (int) (getDensityDependentValue(left + width) + 0.5f) + webv[0] - rootv[0];
				rect.bottom = (int) (getDensityDependentValue(top + height) + 0.5f) + webv[1] - rootv[1];
				logi("EpubReaderActivity", "rect=" + rect);

				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (getDensityDependentValue(width) + 0.5f),
						(int) (getDensityDependentValue(height) + 0.5f));
				layoutParams.leftMargin = (int) getDensityDependentValue(left) + webv[0] - rootv[0];
				layoutParams.topMargin = (int) getDensityDependentValue(top) + webv[1] - rootv[1];

				mMediaID = id;
				mVideoName = name;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						stopMedia();
						Intent intent = new Intent(EpubReaderActivity.this, VideoPlayActivity.class);
						intent.putExtra("mediaID", mMediaID);
						intent.putExtra("videoName", mVideoName);
						startActivity(intent);
					}
				});

				if (doubleTap) {
					mInDoubleTap = true;
				}
			}
		}
		@JavascriptInterface
		public void drawSelection(String selectionData) {
			logi("EpubReaderActivity", "drawSelection:" + selectionData);

			if (!TextUtils.isEmpty(selectionData)) {

				// Stamps the time, so the touch handler waits 150 ms before asking for the next
				// update.
				mLastUpdate = SystemClock.elapsedRealtime();

				if (mSelectionCanvas != null) {
					mSelectionCanvas.drawColor(0, PorterDuff.Mode.CLEAR); // clear current selection
				}

				if (mSelectionPaint == null) {
					mSelectionPaint = new Paint();
					mSelectionPaint.setColor(0x6633b5e5); // ARGB
				}

				JSONArray selections;
				try {
					selections = new JSONArray(selectionData);
					for (int i = 0; i < selections.length(); i++) {
						JSONObject sel = selections.getJSONObject(i);
						int left = sel.getInt("left");
						int top = sel.getInt("top");
						int width = sel.getInt("width");
						int height = sel.getInt("height");
						if (mSelectionCanvas != null) {
							mSelectionCanvas.drawRect(
									getDensityDependentValue(left),
									getDensityDependentValue(top),
									getDensityDependentValue(left + width),
									getDensityDependentValue(top + height),
									mSelectionPaint);
						}
					}
					mSelectionView.postInvalidate();
				} catch (JSONException e1) {
					loge("EpubReaderActivity", ""+e1.getMessage(), e1);
				}
			}
		}

		@JavascriptInterface
		public void updatePagination(String currentPagesInfo) {
			logd("EpubReaderActivity", "updatePagination: " + currentPagesInfo);

			// pagination is only updated once more than one document has been loaded
			if (mContentLoadedCount > 1) {
				try {
					PaginationInfo paginationInfo = PaginationInfo.fromJson(currentPagesInfo);

					List<Page> openPages = paginationInfo.getOpenPages();

					if (!openPages.isEmpty()) {
						final Page openPage = openPages.get(0);

						// Remember the position of the first open page
						mLastIdref = openPage.getIdref();
						mLastPageIndex = openPage.getSpineItemPageIndex();
						mLastPageCount = openPage.getSpineItemPageCount();

						// Get the spine item title
						SpineItem spineItem = mPackage.getSpineItem(openPage.getIdref());
						int spineIndex = mPackage.getSpineItems().indexOf(spineItem);
						mLastTitle = spineItem.getTitle();

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								logi("EpubReaderActivity", "updatePagination runOnUiThread");

								if(mNoteCanvas != null)
								{
									mNoteCanvas.drawColor(0, PorterDuff.Mode.CLEAR); // clear
									mNoteView.invalidate();
								}
								
								if (mSelectionCanvas != null) {
									mSelectionCanvas.drawColor(0, PorterDuff.Mode.CLEAR); // clear current selection
									mSelectionView.postInvalidate();
								}
								
								mCurrentHighlight = 0;
								mOverlay.removeView(mHighlightOverlay); // clear current highlight

								findViewById(R.id.bookmark_indicator).setVisibility(View.GONE);
								mPageInfo.setText((mLastPageIndex+1) + "/" + mLastPageCount);
								boolean isFixedLayout = spineItem.isFixedLayout();

								if (mWebview != null && mWebview.getSettings() != null) {
									mWebview.getSettings().setBuiltInZoomControls(isFixedLayout);
									mWebview.getSettings().setDisplayZoomControls(false);
								}
								mPageTitle.setText(mLastTitle);

								mPageSeek.setMax(mLastPageCount-1);

								if (!mIsSeekTracking) {
									mPageSeek.setProgress(mLastPageIndex);
								}
								
								String[] strs = mLastTitle.split("\\s+" , -1);
								if(strs==null || strs.length==0 || TextUtils.isEmpty(strs[0]) || strs[0].length()>6)
								{
									mPage.setText((mLastPageIndex+1) + "/" + mLastPageCount + "  <" + (spineIndex+1) + ">");
								}
								else
								{
									mPage.setText((mLastPageIndex+1) + "/" + mLastPageCount + "  " + strs[0]);
								}
								// Slidable only when the item has more than one page.
								mPageSeek.setEnabled(mPageSeek.getMax() > 0 ? true : false);

								mBookmarked = null;
								mReadiumJSApi.drawHighlights();
								mReadiumJSApi.checkBookmarks();
							}
						});
					}
				} catch (JSONException e) {
					loge("EpubReaderActivity", "" + e.getMessage(), e);
				}
			}
		}
    }

	/**
	 * Swallows console messages and starts full-screen HTML5 video when the WebView hands over a
	 * frame whose focused child is a VideoView.
	 */
	public class EpubWebChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener,
			MediaPlayer.OnErrorListener {

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			logi("EpubReaderActivity",
					"onConsoleMessage " + consoleMessage.messageLevel() + ", "
							+ consoleMessage.message() + ", "
							+ consoleMessage.lineNumber() + ", "
							+ consoleMessage.sourceId());
			// Returning true marks the message handled by the app.
			return true;
		}

		@Override
		public void onShowCustomView(View view,
									 WebChromeClient.CustomViewCallback callback) {
			logd("EpubReaderActivity", "here in on ShowCustomView: " + view);
			super.onShowCustomView(view, callback);

			if (view instanceof FrameLayout) {
				FrameLayout frame = (FrameLayout) view;
				logd("EpubReaderActivity", "frame.getFocusedChild(): " + frame.getFocusedChild()
						+ " width=" + frame.getFocusedChild().getWidth()
						+ " height=" + frame.getFocusedChild().getHeight());

				if (frame.getFocusedChild() instanceof VideoView) {
					VideoView video = (VideoView) frame.getFocusedChild();
					video.setOnCompletionListener(this);
					video.setOnErrorListener(this);
					video.start();
				}
			}
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			logd("EpubReaderActivity", "Video completed");
		}

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			logd("EpubReaderActivity", "MediaPlayer onError: " + what + ", " + extra);
			// Returning false lets the completion listener run after an error.
			return false;
		}

	}
	/**
	 * Serves the book's files to the reader page from the open package, opens web links in an
	 * external browser, and opens the book once the skeleton has loaded.
	 */
	public final class EpubWebViewClient extends WebViewClient {
		private final static String HTTP = "http";
		private final static String UTF_8 = "utf-8";

		/**
		 * Guards the single openBook call, since onPageFinished can fire more than once for the
		 * same URL.
		 */
		private boolean skeletonPageLoaded = false;
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			logd("EpubReaderActivity", "onPageStarted: " + url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			logd("EpubReaderActivity", "onPageFinished: " + url);
			mWebview.addJavascriptInterface(mEpubInterface, "LauncherUI");

			// Open the book only once, after the reader skeleton page has finished loading
			if (!skeletonPageLoaded && url.equals("file:///android_asset/readium-shared-js/reader.html")) {
				skeletonPageLoaded = true;

				logd("EpubReaderActivity","openPageRequestData: " + mOpenPageRequestData);
				mReadiumJSApi.openBook(mPackage, mViewerSettings, mOpenPageRequestData);
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			logd("EpubReaderActivity", "onLoadResource: " + url);
			// The book's files reach the reader page through shouldInterceptRequest; loading one
			// here as the whole page would replace the reader.
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			logd("EpubReaderActivity", "shouldOverrideUrlLoading: " + url);
			boolean result = false;
			Uri uri = Uri.parse(url);
			// HTTP links should be opened with an external browser
			if (uri.getScheme() != null && uri.getScheme().startsWith(HTTP)) {
				Intent intent = new Intent();
				intent.setData(uri);
				intent.setAction(Intent.ACTION_VIEW);
				startActivity(intent);
				result = true;
			}
			return result;
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			logd("EpubReaderActivity", "shouldInterceptRequest: " + url);
			Uri uri = Uri.parse(url);
			WebResourceResponse response;
			if (uri.getScheme().equals("file")) {
				String path = cleanResourceUrl(url);
				logd("EpubReaderActivity", url + " => " + path);

				String contentType = null;
				byte[] data = mPackage.getContent(path);
				if (data == null) {
					// not a file of the book (the reader page and its scripts): loaded as usual
					return super.shouldInterceptRequest(view, url);
				}
				InputStream content = new ByteArrayInputStream(data);

				// Media type from the manifest; null for paths the manifest does not list.
				ManifestItem mi = mPackage.getManifestItem(path);
				if (mi != null) {
					contentType = mi.getMediaType();
				}

				if (mi != null && mi.isHtml()) {
					try {
						// available() on a ByteArrayInputStream is its full remaining length, so
						// one read takes the whole document.
						byte[] buffer = new byte[content.available()];
						content.read(buffer);
						content.close();

						// Decoded and re-encoded with the platform default charset, UTF-8 on
						// Android, matching the utf-8 declared in the response.
						String contentString = new String(buffer);

						contentString = HTMLUtil.insertFontScripts(contentString);

						// Image sources get the load timestamp prefix, which cleanResourceUrl and
						// onImageClicked strip again.
						contentString = HTMLUtil.hackImageSrcUrls(contentString, mLoadTimestamp);

						content = new ByteArrayInputStream(contentString.getBytes());

					} catch (IOException e) {
						loge("EpubReaderActivity", ""+e.getMessage(), e);
					}
				} else if (contentType != null && contentType.startsWith("image/")) {
				}
				response = new WebResourceResponse(contentType, UTF_8, content);
			} else if (uri.getScheme().equals("http")) {
				response = super.shouldInterceptRequest(view, url);
			} else {
				try {
					URL currentUrl = new URL(url);
					URLConnection connection = currentUrl.openConnection();

					return new WebResourceResponse(null, UTF_8, connection.getInputStream());

				} catch (MalformedURLException e1) {
					loge("EpubReaderActivity", ""+e1.getMessage(), e1);
				} catch (IOException e1) {
					loge("EpubReaderActivity", ""+e1.getMessage(), e1);
				}
				response = new WebResourceResponse(null, UTF_8, new ByteArrayInputStream("".getBytes()));
			}
			return response;
		}
	}

	/**
	 * Posts a new note (type 1) or bookmark (type 2) with its position, colour, text and creation
	 * time; on a "true" answer the row is stored locally again with 0 as the first argument.
	 */
	class CommitTask extends StringRequest {

		private Notes note;

		public CommitTask(Notes note, int type) {
			super(String.class);
			this.note = note;

			String url  = UrlHelper.getApiUrl("api20/notes/newNotes");
			Map<String, Object> params = new HashMap<>();

			params.put("Type", 0);
			params.put("ItemID", mBookID);
			params.put("NotesType", type);
			params.put("NotesColor", note.getNotesColor());
			params.put("NotesIdRef", note.getNotesIdRef());
			params.put("NotesCfi", note.getNotesCfi());
			params.put("NotesCfiPercentY", 0);
			params.put("NotesRemarks", note.getNotesRemarks());
			params.put("NotesContents", note.getNotesContents());
			params.put("CreateTime", note.getCreateTime());
			
			setRequest(Request.Method.POST, url, params);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(String result) {

			if("true".equalsIgnoreCase(result))
			{
				NotesDBTask.add(note, 0, 1);
			}

			logi("EpubReaderActivity", "result=" + result);
		}

		@Override
		protected void onError(String error) {
			logi("EpubReaderActivity", "error=" + error);
		}
	}

	/**
	 * Posts an edit to a note with the same fields as CommitTask; on a "true" answer the row is
	 * stored locally again with 0 as the first argument.
	 */
	class UpdateTask extends StringRequest {

		private Notes note;

		public UpdateTask(Notes note, int type) {
			super(String.class);
			this.note = note;

			String url  = UrlHelper.getApiUrl("api20/notes/updateNotes");
			Map<String, Object> params = new HashMap<>();

			params.put("Type", 0);
			params.put("ItemID", mBookID);
			params.put("NotesType", type);
			params.put("NotesColor", note.getNotesColor());
			params.put("NotesIdRef", note.getNotesIdRef());
			params.put("NotesCfi", note.getNotesCfi());
			params.put("NotesCfiPercentY", 0);
			params.put("NotesRemarks", note.getNotesRemarks());
			params.put("NotesContents", note.getNotesContents());
			params.put("CreateTime", note.getCreateTime());

			setRequest(Request.Method.POST, url, params);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(String result) {
			logi("EpubReaderActivity", "result=" + result);

			if("true".equalsIgnoreCase(result))
			{
				NotesDBTask.add(note, 0, 2);
			}
		}

		@Override
		protected void onError(String error) {
			logi("EpubReaderActivity", "error=" + error);
		}
	}

	/**
	 * Posts one reading record: the start from the saved history (empty when the book opened at
	 * the contents), the end just reported, and the pages turned and seconds read since the reader
	 * opened.
	 */
	class CommitHistoryTask extends StringRequest {

		public CommitHistoryTask(String cfi, String idef) {
			super(String.class);

			String url = UrlHelper.getApiUrl("api20/bookInfo/createReadHistory");
			Map<String, Object> params = new HashMap<>();

			params.put("BookID", mBookID);
			// A null start is replaced by an empty string and stored back in the field, so later
			// posts send the same empty start.
			if(mStartCfi == null) mStartCfi = "";
			params.put("StartCfi", mStartCfi);
			if(mStartIdref == null) mStartIdref = "";
			params.put("StartIdref", mStartIdref);
			params.put("EndCfi", cfi);
			params.put("EndIdref", idef);
			params.put("Pages", mReadPage);
			params.put("ReadTime", mReadTime);

			setRequest(Request.Method.POST, url, params);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(String result) {
			logi("EpubReaderActivity", "result=" + result);

			if("true".equalsIgnoreCase(result))
			{

			}
		}

		@Override
		protected void onError(String error) {
			logi("EpubReaderActivity", "error=" + error);
		}
	}
}
