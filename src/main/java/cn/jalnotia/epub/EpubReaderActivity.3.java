package cn.jalnotia.epub;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.view.GestureDetectorCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import cn.jalnotia.bean.Notes;
import cn.jalnotia.common.BaseActivity;
import cn.jalnotia.database.NotesDBTask;
import cn.jalnotia.epub.model.OpenPageRequest;
import cn.jalnotia.epub.model.ReadiumJSApi;
import cn.jalnotia.epub.model.SearchResult;
import cn.jalnotia.epub.model.ViewerSettings;
import cn.jalnotia.guokao.R;
import cn.jalnotia.utils.MessageUtil;
import java.util.ArrayList;
import org.json.JSONException;

public class EpubReaderActivity extends BaseActivity {

	private boolean isNight = false;
	
	private org.readium.sdk.android.Package mPackage;

	private ViewerSettings mViewerSettings;

	private OpenPageRequest mOpenPageRequestData;

	private ReadiumJSApi mReadiumJSApi;

	private GestureDetectorCompat mGesture;

	private boolean mInScale, mInLongPress, mInDoubleTap;

	private long mDownTime;

	private float mDownX;

	private float mDownY;

	private long mLastUpdate;

	private FrameLayout mLayout;

	private View mBackgroundOverlay;

	private FlipImageView mCacheOverlay;

	private FrameLayout mOverlay;

	private View mTouchOverlay;

	private SeekBar mPageSeek;

	private ImageView mSelectionView;

	private ImageView mNoteView;

	private Bitmap mSelectionBitmap;

	private Bitmap mNoteBitmap;

	private Canvas mSelectionCanvas;

	private Canvas mNoteCanvas;

	private boolean mIsTurning, mIsExercising, mIsShowingImage;
	
	private boolean mFlipCurl;

	private EpubInterface mEpubInterface;

	private int mContentLoadedCount;

	private ScaleGestureDetector mScaleGesture;

	private ArrayList<SearchResult> mSearchResults;

	private String mSearchKeyword;

	private MyWebView mWebview;

	private long mCurrentHighlight;

	private View mHighlightOverlay;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		logi("EpubReaderActivity", "onActivityResult " + requestCode + "," + resultCode);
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
			mIsShowingImage = false;
		}
		if (requestCode == 3) {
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
		if (requestCode == 4 && resultCode == 1 && data != null) {
			MessageUtil.showToastTextOnly(this, "添加笔记成功！");
			String s = data.getStringExtra("note");
			if (TextUtils.isEmpty(s)) {
				s = null;
			}
			Notes newnotes = NotesDBTask.fetchNotesAndBookMark(mCurrentHighlight);
			if (!TextUtils.equals(s, newnotes.getNotesRemarks())) {
				newnotes.setNotesContents(s);
				NotesDBTask.add(newnotes, 1, 2);
				mReadiumJSApi.drawHighlights();
				UpdateTask update = new UpdateTask(newnotes, 1);
				update.execute();
			}
			mCurrentHighlight = 0;
			mOverlay.removeView(mHighlightOverlay);
		}
		if (requestCode == 6) {
			mIsExercising = false;
		}
	}
	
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
		mWebview.addJavascriptInterface(mEpubInterface, "LauncherUI");
		mWebview.setHapticFeedbackEnabled(false);
		mWebview.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		mWebview.setBackgroundColor(Color.argb(1, 0, 0, 0));
		mTouchOverlay.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				logi("EpubReaderActivity", "touchOverlay " + event);
				if (!mInLongPress && !mInDoubleTap && event.getPointerCount() > 1) {
					mScaleGesture.onTouchEvent(event);
				}
				if (!mInScale && !mInDoubleTap) {
					mGesture.onTouchEvent(event);
					long now = SystemClock.elapsedRealtime();
					if (mInLongPress && event.getAction() == MotionEvent.ACTION_MOVE && mDownTime != 0 && now - mLastUpdate >= 150) {
						int x1 = (int) getDensityIndependentValue(mDownX);
						int y1 = (int) getDensityIndependentValue(mDownY);
						int x2 = (int) getDensityIndependentValue(event.getX());
						int y2 = (int) getDensityIndependentValue(event.getY());
						long timestamp = mDownTime;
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
							int distance = (int) getDensityIndependentValue(mDownX - event.getX());
							if (distance >= 75) {
								mReadiumJSApi.fling(1);
							} else if (distance <= -75) {
								mReadiumJSApi.fling(2);
							}
						}
					}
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
						mNoteBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
						mNoteCanvas.setBitmap(mNoteBitmap);
						mNoteView.setImageBitmap(mNoteBitmap);
					} else {
						if (mNoteBitmap.getWidth() != width || mNoteBitmap.getHeight() != height) {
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
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
		case R.id.right:
			if (v.getId() == R.id.left) {
				mReadiumJSApi.openPageLeft();
			} else if (v.getId() == R.id.right) {
				mReadiumJSApi.openPageRight();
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
			mCacheOverlay.setX(0.0f);
			if (mFlipCurl) {
				if (v.getId() == R.id.left) {
					mCacheOverlay.turn(FlipImageView.Direction.RIGHT);
				} else if (v.getId() == R.id.right) {
					mCacheOverlay.turn(FlipImageView.Direction.LEFT);
				}
			} else {
				ViewPropertyAnimator animator = mCacheOverlay.animate().x(v.getId() == R.id.left ? (float) mLayout.getWidth() : -mLayout.getWidth()).setDuration(400).setInterpolator(new AccelerateDecelerateInterpolator());
				final Runnable startRunnable = new Runnable() {

					@Override
					public void run() {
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
}
