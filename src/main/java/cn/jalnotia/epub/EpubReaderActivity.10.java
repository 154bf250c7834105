package cn.jalnotia.epub;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.jalnotia.bean.BookInfo;
import cn.jalnotia.bean.Notes;
import cn.jalnotia.common.BaseActivity;
import cn.jalnotia.costoon.video.VideoPlayActivity;
import cn.jalnotia.database.BookInfoDBTask;
import cn.jalnotia.database.NotesDBTask;
import cn.jalnotia.epub.model.ReadiumJSApi;
import cn.jalnotia.guokao.R;
import cn.jalnotia.support.MotoonApplication;
import cn.jalnotia.utils.CustomAlertDialog;
import cn.jalnotia.utils.DirectoryUtil;
import cn.jalnotia.utils.MessageUtil;
import cn.jalnotia.utils.StringUtils;
import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EpubReaderActivity extends BaseActivity {

	private Drawable drawable;
	private int mBookID;
	private long mCurrentHighlight;
	private int mCurrentMediaId;
	private boolean mFree;
	private boolean mFromQR;
	private View mHighlightOverlay;
	private boolean mInDoubleTap;
	private boolean mInLongPress;
	private boolean mIsExercising;
	private boolean mIsTurning;
	private FrameLayout mLayout;
	private int mMediaID;
	private Canvas mNoteCanvas;
	private Paint mNotePaint;
	private ImageView mNoteView;
	private FrameLayout mOverlay;
	private ReadiumJSApi mReadiumJSApi;
	private String mVideoName;
	private MyWebView mWebview;
	private boolean isLastPage = false;
	private final Handler mHandler = new Handler();
	private final Runnable mHideControlRunnable = new Runnable() {
		@Override
		public void run() {
			mHandler.removeCallbacks(this);
			hideSystemUi();
		}
	};

	/**
	 * Page JavaScript calls these methods on the WebView bridge thread, not the main thread. Any
	 * view change is therefore posted with runOnUiThread.
	 */
	public class EpubInterface {

		@JavascriptInterface
		public void drawHighlights(String highlights) {
			logi("EpubReaderActivity", "drawHighlights:" + highlights);
			if (!TextUtils.isEmpty(highlights)) {
				if (mNoteCanvas != null) {
					// The canvas is cleared only when the string is non-empty, so an empty
					// highlight list leaves the previous drawing in place.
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
							// A highlight is tied to its note by matching createTime against the
							// JS timestamp. With no match, style stays 0, so the highlight is
							// drawn in default yellow and gets no indicator.
							if (note.getCreateTime().longValue() == timestamp) {
								current = note;
								break;
							}
						}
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
									// Only bitmap drawables are drawn. Any other drawable type
									// shows no indicator.
									if (indicator != null && indicator instanceof BitmapDrawable) {
										Bitmap bitmap = ((BitmapDrawable) indicator).getBitmap();
										mNoteCanvas.drawBitmap(bitmap, getDensityDependentValue(left + width - 4), getDensityDependentValue(top + height - 2),
												null);
									}
								}
							}
						}
					}
					// postInvalidate is used because this runs off the main thread.
					mNoteView.postInvalidate();
				} catch (JSONException e) {
					// A missing key or wrong type ends the whole pass here, and postInvalidate
					// above is then skipped.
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
					// The flag is read and set on the UI thread, so two quick calls can never both
					// start a task while mIsExercising is true.
					if (!mIsExercising) {
						mIsExercising = true;
						FragmentationQuestionTask task = new FragmentationQuestionTask(knowledge, exclude, count);
						task.execute();
					}
				}
			});

			if (doubleTap) {
				// This is set on the bridge thread right away, without waiting for the posted
				// task.
				mInDoubleTap = true;
			}
		}

		@JavascriptInterface
		public void onHighlightClicked(final long timestamp, int left, int top, int width, int height) {
			logd("EpubReaderActivity", "onHighlightClicked timestamp=" + timestamp + ",left=" + left + ",top=" + top + ",width=" + width + ",height=" + height);
			// Set before posting, so the drawHighlights call in the runnable draws this highlight
			// as selected (filled).
			mCurrentHighlight = timestamp;

			final Rect rect = new Rect();
			rect.left = (int) getDensityDependentValue(left);
			rect.top = (int) getDensityDependentValue(top);
			// Left and top are truncated while right and bottom are rounded, e.g. 10.6..30.4
			// becomes 10..30.
			rect.right = (int) (getDensityDependentValue(left + width) + 0.5f);
			rect.bottom = (int) (getDensityDependentValue(top + height) + 0.5f);
			logi("EpubReaderActivity", "rect=" + rect);

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					hideSystemUi();

					// 刷新显示笔记
					mReadiumJSApi.drawHighlights();

					// Remove before adding, because adding a view that already has a parent throws
					// IllegalStateException. Removing a view that is not a child does nothing.
					mOverlay.removeView(mHighlightOverlay);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					mHighlightOverlay.measure(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					int measuredHeight = mHighlightOverlay.getMeasuredHeight();
					logi("EpubReaderActivity", "mHighlightOverlay height=" + measuredHeight);
					// Prefer above the highlight, then below it, else centre on it. E.g. overlay
					// height 200, rect 150..180, container 1000: 150 is not over 200, so the
					// overlay goes below at topMargin 180.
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

					// A value of 0 means nothing is selected. The page is redrawn only when a
					// selection is actually being dropped.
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
			// A 50 ms pulse marks the long press. This needs the VIBRATE permission.
			vibrator.vibrate(50);
			mInLongPress = true;
		}

		@JavascriptInterface
		public void onTapLeft() {
			// Only a left tap clears isLastPage. onTapRight leaves it as is.
			isLastPage = false;// 不是最后一页
			// Taps are ignored while a page turn is in progress.
			if (!mIsTurning) {
				playTurnPageEffect();
				final View prev = findViewById(R.id.left);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						boolean visible = isSystemUiVisible(getWindow().getDecorView().getSystemUiVisibility());
						if (visible) {
							// Removing before posting keeps at most one pending hide.
							mHandler.removeCallbacks(mHideControlRunnable);
							mHandler.post(mHideControlRunnable);
						}
						// A disabled button means there is no page to turn to, so nothing happens.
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
			BookInfo tempBook = BookInfoDBTask.fetchBook(mBookID);
			// The download prompt appears only for a free book that has a database record and
			// whose file is absent. In every other case the finished toast is shown.
			if (mFree && tempBook != null) {
				File bookFile;
				// QR-opened books are looked up in the cache dir, others in the per-user book dir,
				// by the name parseSuffix gives.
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

			// A tap on the media that is already current is ignored.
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
				// This converts from WebView coordinates to mLayout coordinates. E.g. scaled top
				// 40, WebView top at 100, layout top at 50 gives rect.top 90.
				rect.left = (int) getDensityDependentValue(left) + webv[0] - rootv[0];
				rect.top = (int) getDensityDependentValue(top) + webv[1] - rootv[1];
				rect.right = (int) (getDensityDependentValue(left + width) + 0.5f) + webv[0] - rootv[0];
				rect.bottom = (int) (getDensityDependentValue(top + height) + 0.5f) + webv[1] - rootv[1];
				logi("EpubReaderActivity", "rect=" + rect);

				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (getDensityDependentValue(width) + 0.5f),
						(int) (getDensityDependentValue(height) + 0.5f));
				layoutParams.leftMargin = (int) getDensityDependentValue(left) + webv[0] - rootv[0];
				layoutParams.topMargin = (int) getDensityDependentValue(top) + webv[1] - rootv[1];

				// These are stored in fields, so the posted runnable reads whatever values they
				// hold when it runs.
				mMediaID = id;
				mVideoName = name;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Any playing media is stopped before the video player opens.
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
	}
}
