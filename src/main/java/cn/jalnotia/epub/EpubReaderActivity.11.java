package cn.jalnotia.epub;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;
import cn.jalnotia.bean.Notes;
import cn.jalnotia.common.BaseActivity;
import cn.jalnotia.database.NotesDBTask;
import cn.jalnotia.epub.model.OpenPageRequest;
import cn.jalnotia.epub.model.Page;
import cn.jalnotia.epub.model.PaginationInfo;
import cn.jalnotia.epub.model.ReadiumJSApi;
import cn.jalnotia.epub.model.ViewerSettings;
import cn.jalnotia.epub.util.HTMLUtil;
import cn.jalnotia.guokao.R;
import cn.jalnotia.network.Request;
import cn.jalnotia.network.StringRequest;
import cn.jalnotia.utils.UrlHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.readium.sdk.android.ManifestItem;
import org.readium.sdk.android.SpineItem;

public class EpubReaderActivity extends BaseActivity {

	public class EpubInterface {
		@JavascriptInterface
		public void drawSelection(String selectionData) {
			logi("EpubReaderActivity", "drawSelection:" + selectionData);

			if (!TextUtils.isEmpty(selectionData)) {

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

	public class EpubWebChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener,
			MediaPlayer.OnErrorListener {

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			logi("EpubReaderActivity",
					"onConsoleMessage " + consoleMessage.messageLevel() + ", "
							+ consoleMessage.message() + ", "
							+ consoleMessage.lineNumber() + ", "
							+ consoleMessage.sourceId());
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
			return false;
		}

	}
	public final class EpubWebViewClient extends WebViewClient {
		private final static String HTTP = "http";
		private final static String UTF_8 = "utf-8";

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

			String path = cleanResourceUrl(url);
			byte[] contentData = mPackage.getContent(path);

			if (contentData != null && contentData.length > 0) {
				String contentType = null;
				ManifestItem mi = mPackage.getManifestItem(path);

				if (mi != null) {
					contentType = mi.getMediaType();
				}

				mWebview.loadData(new String(contentData), contentType, UTF_8);
			}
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
				InputStream content = new ByteArrayInputStream(mPackage.getContent(path));

				ManifestItem mi = mPackage.getManifestItem(path);
				if (mi != null) {
					contentType = mi.getMediaType();
				}

				if (mi != null && mi.isHtml()) {
					try {
						byte[] buffer = new byte[content.available()];
						content.read(buffer);
						content.close();

						String contentString = new String(buffer);

						contentString = HTMLUtil.insertFontScripts(contentString);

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
	private EpubInterface mEpubInterface;
	private org.readium.sdk.android.Package mPackage;
	private String mStartCfi;
	private String mStartIdref;
	private ViewerSettings mViewerSettings;

	private ReadiumJSApi mReadiumJSApi;

	private Canvas mNoteCanvas;
	private Canvas mSelectionCanvas;

	private ImageView mNoteView;
	private ImageView mSelectionView;

	private Paint mSelectionPaint;

	private FrameLayout mOverlay;
	private TextView mPageTitle;
	private TextView mPageInfo;
	private TextView mPage;

	private View mHighlightOverlay;
	private long mCurrentHighlight;

	private MyWebView mWebview;
	private Boolean mBookmarked;

	private long mLoadTimestamp;

	private String mLastIdref;
	private int mLastPageCount;
	private int mLastPageIndex;
	private String mLastTitle;
	private long mLastUpdate;
	private OpenPageRequest mOpenPageRequestData;

	private int mBookID;
	private long mReadTime = 0L;
	private int mReadPage = 0;

	private int mContentLoadedCount;

	private SeekBar mPageSeek;

	private boolean mIsSeekTracking;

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

	class DeleteTask extends StringRequest {
		private Notes note;

		public DeleteTask(Notes note) {
			super(String.class);
			this.note = note;
			
			String url = UrlHelper.getApiUrl("api20/notes/deleteNotes");
			Map<String, Object> params = new HashMap<>();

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

			if("true".equalsIgnoreCase(result))
			{
				NotesDBTask.delete(note.getCreateTime());
			}
		}

		@Override
		protected void onError(String error) {
			logi("EpubReaderActivity", "error=" + error);
		}
	}

	class CommitHistoryTask extends StringRequest {

		public CommitHistoryTask(String cfi, String idef) {
			super(String.class);

			String url = UrlHelper.getApiUrl("api20/bookInfo/createReadHistory");
			Map<String, Object> params = new HashMap<>();

			params.put("BookID", mBookID);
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
