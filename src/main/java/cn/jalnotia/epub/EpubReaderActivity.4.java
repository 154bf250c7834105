package cn.jalnotia.epub;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import cn.jalnotia.bean.Notes;
import cn.jalnotia.common.BaseActivity;
import cn.jalnotia.database.NotesDBTask;
import cn.jalnotia.epub.model.ReaderSettings;
import cn.jalnotia.epub.model.ReaderSettingsDatabase;
import cn.jalnotia.epub.model.ReadiumJSApi;
import cn.jalnotia.epub.model.ViewerSettings;
import cn.jalnotia.guokao.R;
import cn.jalnotia.network.Request;
import cn.jalnotia.network.StringRequest;
import cn.jalnotia.support.MotoonApplication;
import cn.jalnotia.utils.MessageUtil;
import cn.jalnotia.utils.UrlHelper;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.readium.sdk.android.Container;
import org.readium.sdk.android.SpineItem;

/**
 * Reader screen for one EPUB book: hosts the Readium web view, the bottom settings panels,
 * page-turn and progress overlays, and the highlight menu that edits or clears notes.
 */
public class EpubReaderActivity extends BaseActivity {

	private ReaderSettings mReaderSettings;

	private int mBookID;

	private FrameLayout mLayout;
	private MyWebView mWebview;
	private FrameLayout mOverlay;

	private TextView mPage;
	private TextView mTime;
	private TextView mTitle;

	private ImageView mImgRun;
	private Drawable drawable;

	private AlertDialog progress;

	private boolean isShowBackground = false;
	private boolean isShowFont = false;
	private boolean isShowBrightness = false;
	private boolean isNight = false;

	/**
	 * Deletes one note on the server, identified by the book id and the note's creation time.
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
			// The local row is deleted only when the server answers "true" (any case). Any other
			// reply or an error leaves it in place.
			if ("true".equalsIgnoreCase(result)) {
				NotesDBTask.delete(note.getCreateTime());
			}
		}

		@Override
		protected void onError(String error) {
			logi("EpubReaderActivity", "error=" + error);
		}
	}

	private View mBackgroundOverlay;
	private boolean mUpdateSettings;
	private View mProgressOverlay;

	public void OnBackgroundClick(View v) {

		if (isNight) {
			setTheme();
		}

		String fontcolor = "#282828";
		String color = mViewerSettings.getFontColor();

		// Stored background code per choice: default 5, parchment 0, green 1, night 2, ink 3,
		// scrub 4. An unhandled view id keeps 0 here and resId 0.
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

		// Only the background changes. Font size, family, brightness and flip mode are saved with
		// their current values, and the reload keeps mReaderSettings equal to what was stored.
		ReaderSettingsDatabase.getInstance().saveSettings(background,
				mReaderSettings.getFontsize(), mReaderSettings.getFontfamily(),
				mReaderSettings.getBrightness(), mReaderSettings.getFlipmode());
		mReaderSettings = ReaderSettingsDatabase.getInstance().loadSettings();

		// The web view is updated only when the font colour actually changes. Switching between
		// two dark-text backgrounds skips the reload and the progress overlay.
		if (!fontcolor.equals(color)) {
			if ("#282828".equals(fontcolor)) {
				mTitle.setTextColor(this.getResources().getColor(
						R.color.text_light_gray));
				mTime.setTextColor(this.getResources().getColor(
						R.color.text_light_gray));
				mPage.setTextColor(this.getResources().getColor(
						R.color.text_light_gray));
				// Dark text (#282828) keeps the status texts light gray and turns white in the web
				// view transparent. Light text (#6f6f6f) uses LTGRAY for both.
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

			// Page turning and font size buttons stay disabled while the new settings are applied,
			// so no second update starts meanwhile.
			findViewById(R.id.left).setEnabled(false);
			findViewById(R.id.right).setEnabled(false);
			findViewById(R.id.button_font_small).setEnabled(false);
			findViewById(R.id.button_font_large).setEnabled(false);

			// The progress overlay is prepared only when it is not already a child of mLayout, so
			// repeated taps do not restart it.
			if (mLayout.indexOfChild(mProgressOverlay) == -1) {

				if (drawable != null
						&& drawable instanceof AnimationDrawable) {
					// Posted so the drawable is set and restarted on the view's UI pass. stop()
					// before start() makes the animation run again from its first frame.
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

				// Alpha starts at 0 so the 400 ms animation fades both overlays in from
				// transparent.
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

		updateBackground(resId);
		// Panels hide again after 3000 ms (3 s) without further input.
		delayHide(3000);
	}

	public void onBottomClick(View v) {

		switch (v.getId()) {
		case R.id.toc:
			initBottomBar();
			showNav();
			break;
		case R.id.font:
			initBottomBar();
			View bottomfont = this.findViewById(R.id.bottomfont);
			// A second tap on the same tab only clears its flag; the panel is not made visible
			// again. Opening one panel clears the other two flags, so at most one is marked open.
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

	private String mLastIdref;

	private void showNav() {
		// Nothing opens unless mLastIdref resolves to a spine item and a container is loaded.
		SpineItem item = mPackage.getSpineItem(mLastIdref);
		if (item != null && mContainer != null) {
			Intent intent = new Intent(this, TableOfContentsActivity.class);
			intent.putExtra("isNight", isNight);
			intent.putExtra("bookname", mContainer.getName());
			// Passes the native container pointer, which means something only inside this process
			// and while mContainer stays open.
			intent.putExtra("container_id", mContainer.getNativePtr());
			intent.putExtra("bookid", mBookID);
			intent.putExtra("href", item.getHref());
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.in_from_left, 0);

		}
	}

	private ViewerSettings mViewerSettings;
	private ReadiumJSApi mReadiumJSApi;

	private void updateSettings(ViewerSettings viewerSettings) {
		mViewerSettings = viewerSettings;
		mReadiumJSApi.updateSettings(viewerSettings);
	}

	private long mLoadTimestamp;

	// Strips the asset prefix, package base path, load timestamp and fragment from a resource URL
	private String cleanResourceUrl(String url) {
		// Example: ".../readium-shared-js/OEBPS/ch1.html#p3" with base path "OEBPS/" gives
		// "ch1.html". Each prefix is removed only when the remaining string starts with it.
		String result = url.replace(
				"file:///android_asset/readium-shared-js/", "");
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

	private float getDensityDependentValue(float val) {
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		// densityDpi / 160 gives the dp-to-px factor. At 480 dpi, 10 dp becomes 30 px.
		return (outMetrics.densityDpi / 160f) * val;
	}

	private float getDensityIndependentValue(float val) {
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		// Inverse of getDensityDependentValue. At 480 dpi, 30 px becomes 10 dp.
		return val / (outMetrics.densityDpi / 160f);
	}

	// Overlays

	private View mHighlightOverlay;

	// Turning Pages

	private boolean mIsTurning;
	private FlipImageView mCacheOverlay;

	// Highlighting

	private long mCurrentHighlight;

	private Container mContainer;

	private org.readium.sdk.android.Package mPackage;

	private void buildOverlays() {
		mCacheOverlay = new FlipImageView(this);
		mCacheOverlay.setBackgroundAtDay(true);
		mCacheOverlay.setClickable(true);
		mBackgroundOverlay = new View(this);
		mProgressOverlay = this.getLayoutInflater().inflate(
				R.layout.progress_overlay, mOverlay, false);
		mImgRun = (ImageView) mProgressOverlay.findViewById(R.id.progress);
		mImgRun.setVisibility(View.VISIBLE);
		// mutate() gives this overlay its own drawable state, so starting and stopping the
		// animation does not affect other users of the resource.
		drawable = this.getResources()
				.getDrawable(R.drawable.loading_run_anim).mutate();

		mHighlightOverlay = this.getLayoutInflater().inflate(
				R.layout.highlight_overlay, mOverlay, false);

		mCacheOverlay.setTurnListener(new FlipImageView.TurnListener() {

			@Override
			public void onTurnStart(FlipImageView imageView,
					FlipImageView.Direction direction) {
				// mIsTurning stays true from turn start to turn stop.
				mIsTurning = true;
			}

			@Override
			public void onTurnStop(FlipImageView imageView,
					FlipImageView.Direction direction) {
				mIsTurning = false;
				// After a turn, the bitmap and drawing cache are released and the overlay is
				// removed until the next turn.
				mCacheOverlay.setImageDrawable(null);
				mLayout.destroyDrawingCache();
				mOverlay.removeView(mCacheOverlay);
			}

		});

		mHighlightOverlay.findViewById(R.id.button_note_red)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// mCurrentHighlight holds the note's creation time. The clear handler
						// below matches notes by the same value.
						Notes newnotes = NotesDBTask
								.fetchNotesAndBookMark(mCurrentHighlight);
						newnotes.setNotesColor(2);
						NotesDBTask.add(newnotes, 1, 2);

						// The note is stored locally first, then the highlights are redrawn from
						// that state, and only then is the change sent to the server.
						mReadiumJSApi.drawHighlights();

						UpdateTask update = new UpdateTask(newnotes, 1);
						update.execute();
					}
				});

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

		mHighlightOverlay.findViewById(R.id.button_note_copy)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Notes note = NotesDBTask
								.fetchNotesAndBookMark(mCurrentHighlight);
						String notesremarksString = note.getNotesRemarks();

						// Empty remarks copy nothing and show no toast.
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

		mHighlightOverlay.findViewById(R.id.button_note_note)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Notes note = NotesDBTask
								.fetchNotesAndBookMark(mCurrentHighlight);
						String oldNote = note.getNotesContents();

						Intent intent = new Intent(EpubReaderActivity.this,
								EpubNoteActivity.class);
						intent.putExtra("note", oldNote);
						// Request code 4; the edited text comes back through the activity result.
						EpubReaderActivity.this.startActivityForResult(intent,
								4);
						EpubReaderActivity.this.overridePendingTransition(0, 0);
					}
				});

		mHighlightOverlay.findViewById(R.id.button_note_clear)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						List<Notes> lists = NotesDBTask.fetchNotes(
								MotoonApplication.getInstance().getUserID(),
								mBookID);
						boolean needUpdate = false;

						// Only the first note with this creation time is handled. The break right
						// after remove(i) keeps the index loop valid.
						for (int i = 0, size = lists.size(); i < size; i++) {
							Notes note = lists.get(i);

							if (note.getCreateTime() == mCurrentHighlight) {
								// The note is marked locally with state 3 before the server
								// delete. The local row is removed only if the server confirms.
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
								// The highlight list sent to Readium is rebuilt from the remaining
								// notes, using idref, contentCFI and timestamp.
								JSONArray array = new JSONArray();

								for (Notes note : lists) {
									JSONObject obj = new JSONObject();
									obj.put("idref", note.getNotesIdRef());
									obj.put("contentCFI", note.getNotesCfi());
									obj.put("timestamp", note.getCreateTime());
									array.put(obj);
								}

								// Reset before redrawing, so later menu actions do not target the
								// deleted note.
								mCurrentHighlight = 0;
								mReadiumJSApi.updateHighlights(array.toString());

								mReadiumJSApi.drawHighlights();
								mOverlay.removeView(mHighlightOverlay);

							} catch (JSONException e) {
								// On a JSON error the highlights are not sent, and the menu
								// overlay stays open.
								e.printStackTrace();
							}
						}

					}
				});
	}
}
