package cn.jalnotia.epub;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.media.AsyncPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.ActionBar;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import cn.jalnotia.common.BaseActivity;
import cn.jalnotia.costoon.exam.RestActivity;
import cn.jalnotia.epub.model.BookmarkDatabase;
import cn.jalnotia.epub.model.ReaderSettings;
import cn.jalnotia.epub.model.ReaderSettingsDatabase;
import cn.jalnotia.epub.model.ReadiumJSApi;
import cn.jalnotia.epub.model.ViewerSettings;
import cn.jalnotia.epub.util.EpubServer;
import cn.jalnotia.guokao.R;
import cn.jalnotia.support.MotoonApplication;
import cn.jalnotia.utils.ScreenUtils;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.readium.sdk.android.Container;

public class EpubReaderActivity extends BaseActivity {

	private static final Typeface DEFAULT = Typeface.defaultFromStyle(0);
	/**
	 * Loaded once at class initialisation from the app assets. The same font is requested in the
	 * page by the family name "DroidSansFallback".
	 */
	private static final Typeface ANDROID = Typeface.createFromAsset(MotoonApplication.getInstance().getAssets(),
			"readium-shared-js/fonts/DroidSansFallback.ttf");

	private ReaderSettings mReaderSettings;
	private ViewerSettings mViewerSettings;

	private FrameLayout mLayout;
	private FrameLayout mOverlay;
	private View mTouchOverlay;
	private View mBackgroundOverlay;
	private FlipImageView mCacheOverlay;
	private View mHighlightOverlay;
	private ImageView mNoteView;
	private ImageView mSelectionView;
	private MyWebView mWebview;
	private TextView mPageTitle;
	private TextView mPageInfo;
	private SeekBar mPageSeek;
	private View mReader;
	private TextView mTitle;
	private ImageView mBattery;
	private TextView mTime;
	private TextView mPage;
	private View mActionbarView;

	private ReadiumJSApi mReadiumJSApi;
	private EpubServer mServer;
	private BatteryReceiver mReceiver;
	private AsyncPlayer mEffectPlayer;

	private GestureDetectorCompat mGesture;
	private ScaleGestureDetector mScaleGesture;
	private GestureDetectorCompat mAudioGesture;

	private int mBookID;
	private long mLoadTimestamp;
	private Container mContainer;
	private String mUrl;
	private boolean mFree;
	private boolean mFromQR;
	private org.readium.sdk.android.Package mPackage;
	private AlertDialog progress;

	private long mCurrentHighlight;
	private boolean mBackPressed;
	private boolean mPageChanged;
	private boolean mFlipCurl;
	private boolean mIsSeekTracking;

	private DateFormat mDateFormat;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_epub_reader);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		mEffectPlayer = new AsyncPlayer("epub_player");
		mLoadTimestamp = System.currentTimeMillis();

		mBookID = getIntent().getIntExtra("ID", 0);
		mUrl = getIntent().getStringExtra("URL");
		mFree = getIntent().getBooleanExtra("free", false);
		mFromQR = getIntent().getBooleanExtra("fromeQR", false);

		mDateFormat = new SimpleDateFormat("mm:ss");

		mReadiumJSApi = new ReadiumJSApi(new ReadiumJSApi.JSLoader() {
			@Override
			public void loadJS(String javascript) {
				// JavaScript is dropped once the activity is finishing.
				if (!isFinishing()) {
					mWebview.loadUrl(javascript);
				}
			}
		});

		buildOverlays();

		mReaderSettings = ReaderSettingsDatabase.getInstance().loadSettings();
		int fontsize = mReaderSettings.getFontsize();
		// Clamps the stored size to 80..170 before it reaches the viewer.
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
		initWebView();
		mLayout.setDrawingCacheEnabled(true);

		buildMediaPlayers();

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
				// Maps progress 0..max onto (0, 1] and never reaches zero. Progress 0 gives
				// 1/(max+1), and progress max gives exactly 1.0.
				layoutpars.screenBrightness = (float) (seekBar.getProgress() + 1) / (float) (seekBar.getMax() + 1);
				window.setAttributes(layoutpars);
				// Stores the new brightness, then reloads, so mReaderSettings always mirrors what
				// was stored. The other listeners build their saves from it.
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
		if (brightness < 0) {
			// Starts as automatic mode (1), so a missing mode setting leaves brightness negative
			// and the window brightness untouched.
			int value = 1;
			ContentResolver contentResolver = getContentResolver();
			try {
				value = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE);
			} catch (Settings.SettingNotFoundException e) {
			}
			if (value == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
				try {
					// The system value runs 0..255 and is scaled to 0..100 with integer division.
					// For example, 128 * 100 / 255 = 50.
					brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) * 100
							/ 255;
				} catch (Settings.SettingNotFoundException e) {
				}
				// If the system brightness cannot be read, manual mode falls back to the lowest
				// level.
				if (brightness < 0) {
					brightness = 0;
				}
			}
		} else if (brightness > brightnessSeek.getMax()) {
			brightness = brightnessSeek.getMax();
		}
		// The listener is already attached, so setProgress also applies this value to the window
		// and saves it. A negative value (automatic mode) skips both.
		if (brightness >= 0) {
			brightnessSeek.setProgress(brightness);
		}

		RadioGroup rgFlip = ((RadioGroup) findViewById(R.id.bottomflip));
		rgFlip.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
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
		// check() fires the listener above, so the restored mode is saved again. Any unknown
		// stored mode becomes curl and is saved as 1.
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
		// Clicking the radio button runs its own handler. Value 6 goes through setTheme() instead,
		// and unknown values fall back to the default background.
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
		// check() fires the font listener, which also pushes the font family into the viewer
		// settings at start-up.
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

		// Page navigation starts disabled, and the seek runnable disables it again whenever it
		// opens a page.
		findViewById(R.id.left).setEnabled(false);
		findViewById(R.id.right).setEnabled(false);
		mPageSeek.setEnabled(false);

		mPageSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Snapshots the current page into mCacheOverlay, then fades it out over 400 ms so the
			// new page shows through.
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
					// Drops the old cache so getDrawingCache renders the layout as it looks now.
					mLayout.destroyDrawingCache();
					mCacheOverlay.setImageBitmap(mLayout.getDrawingCache());
					// Re-adding both views puts them on top, with the cache image above the
					// background.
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
				// Debounce: each user move cancels the pending jump. Only a position held for 200
				// ms opens a page. Programmatic progress changes never navigate but still extend
				// the hide delay.
				if (fromUser) {
					mPageSeek.removeCallbacks(seekRunnable);
					mPageSeek.postDelayed(seekRunnable, 200);
				}
				delayHide(3000);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				mIsSeekTracking = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mIsSeekTracking = false;
			}
		});

		// The local server starts off the UI thread on a fixed port, 8080.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				mServer = new EpubServer("localhost", 8080, mPackage, false);
				mServer.startServer();
				return null;
			}
		}.execute();

		mHandler.post(mTimeUpdateRunnable);
		mReceiver = new BatteryReceiver();
		registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

		ProgressAsyncTask task = new ProgressAsyncTask(mUrl, mBookID);
		task.executeOnExecutor(MotoonApplication.THREAD_POOL_EXECUTOR);

		mGesture = new GestureDetectorCompat(this, new GestureListener());
		mScaleGesture = new ScaleGestureDetector(this, new ScaleGestureListener());
		mAudioGesture = new GestureDetectorCompat(this, new AudioGestureListener());
	}

	@Override
	public void onBackPressed() {
		// A non-zero mCurrentHighlight means a highlight is open. Back closes it first, then hides
		// visible system UI on devices without a navigation bar, and only then leaves.
		if (mCurrentHighlight != 0) {
			mCurrentHighlight = 0;
			mOverlay.removeView(mHighlightOverlay);
			mReadiumJSApi.drawHighlights();
		} else if (isSystemUiVisible(getWindow().getDecorView().getSystemUiVisibility())
				&& !ScreenUtils.hasNavBar(this)) {
			hideSystemUi();
		} else if (!mBackPressed) {
			// Guards against a second back press repeating updateHistory and finish.
			mBackPressed = true;
			if (mPageChanged) {
				mReadiumJSApi.updateHistory();
			}
			finish();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		mServer.stop();
		super.onDestroy();
		stopMedia();

		// Moves the WebView off the book before it is detached and destroyed.
		mWebview.loadUrl("file:///android_asset/readium-shared-js/reader.html");
		ViewGroup vg = (ViewGroup) mWebview.getParent();
		vg.removeView(mWebview);
		mWebview.removeAllViews();
		mWebview.clearCache(true);
		mWebview.clearHistory();
		mWebview.destroy();
		// Deletes the book container file from disk when the reader closes.
		if (mContainer != null) {
			String path = mContainer.getPath();
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
		}
		// Stops the clock, read-time and rest runnables so none touches views after destruction.
		mHandler.removeCallbacksAndMessages(null);
		mMediaHandler.removeCallbacksAndMessages(null);
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		if (mContainer != null) {
			// Removes the bookmarks stored for this user and book name.
			BookmarkDatabase.getInstance().delete(MotoonApplication.getInstance().getUserID(), mContainer.getName());
		}
		System.gc();
	}

	private final Handler mHandler = new Handler();

	private final Runnable mTimeUpdateRunnable = new Runnable() {
		@Override
		public void run() {
			mTime.setText(mTimeFormat.format(new Date()));
			// Reschedules itself every second. It keeps running while paused and stops only in
			// onDestroy.
			mHandler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// WebView.onPause and onResume exist only from API 11.
		if (Build.VERSION.SDK_INT >= 11) {
			mWebview.onPause();
		}
		// Read time and the rest reminder count only while the activity is in the foreground.
		mHandler.removeCallbacks(mReadTimeRunnable);
		mHandler.removeCallbacks(mRestRunnable);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Build.VERSION.SDK_INT >= 11) {
			mWebview.onResume();
		}
		mHandler.postDelayed(mReadTimeRunnable, 1000);
		hideSystemUi();
		// Clears any pending reminder first, so repeated resumes never stack several.
		mHandler.removeCallbacks(mRestRunnable);
		if (MotoonApplication.getInstance().getRestTime() > 0) {
			// Rest time is in minutes. The long factor keeps the product from overflowing int; for
			// example, 45 minutes gives 2,700,000 ms.
			mHandler.postDelayed(mRestRunnable, 60 * 1000L * MotoonApplication.getInstance().getRestTime());
		}
	}

	final Runnable mRestRunnable = new Runnable() {

		@Override
		public void run() {
			Intent intent = new Intent(EpubReaderActivity.this, RestActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
		}
	};
	final Runnable mReadTimeRunnable = new Runnable() {

		@Override
		public void run() {
			// Counts foreground seconds; it is scheduled in onResume and removed in onPause.
			mReadTime++;
			mHandler.postDelayed(this, 1000);
		}
	};
}
