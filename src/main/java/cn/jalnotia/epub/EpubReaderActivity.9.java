package cn.jalnotia.epub;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import cn.jalnotia.bean.Notes;
import cn.jalnotia.common.BaseActivity;
import cn.jalnotia.database.DownloadBookDBTask;
import cn.jalnotia.database.NotesDBTask;
import cn.jalnotia.epub.model.BookmarkDatabase;
import cn.jalnotia.epub.model.ReadiumJSApi;
import cn.jalnotia.guokao.R;
import cn.jalnotia.network.Request;
import cn.jalnotia.network.StringRequest;
import cn.jalnotia.support.MotoonApplication;
import cn.jalnotia.utils.UrlHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.readium.sdk.android.Container;
import org.readium.sdk.android.SpineItem;

/**
 * Reader screen that hosts the book in mWebview and talks to it through mReadiumJSApi. The page
 * calls back into EpubInterface, whose methods run on a WebView thread rather than the UI thread.
 */
public class EpubReaderActivity extends BaseActivity {

    private View mActionbarView;
    private View mHighlightOverlay;
    private FrameLayout mOverlay;
    private FrameLayout mLayout;
    private MyWebView mWebview;
    private ReadiumJSApi mReadiumJSApi;
    private org.readium.sdk.android.Package mPackage;
    private Container mContainer;
    private Boolean mBookmarked;
    private int mBookID;
    private int mBackgroundResId;
    private boolean mPrepared;
    private boolean mInDoubleTap;
    private View mAudioLayout;
    private TextView mAudioTitle;
    private MediaSourceTask mMediaSrcTask;
    private int mCurrentMediaType, mCurrentMediaId;
    private boolean isNight = false;
    private long mLoadTimestamp;
    private String mLastIdref;
    private String mLastTitle;
    private boolean mIsShowingImage;
    private View mAudioContent;
    private ImageView mImgAudio;
    private AnimationDrawable mAudioAnim;
    private ImageView mSelectionView;
    private Canvas mSelectionCanvas;
    private long mCurrentHighlight;
    private boolean isAnimPlay = true;
    private boolean isLastPage=false;
    private Drawable drawable;

    /**
     * Asks the server to delete one note, identified by book id and create time. The create time
     * is the only key shared between the local and remote copies of a note.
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
            // Only a literal "true" reply, in any case, counts as success. Any other reply or an
            // error leaves the local row in place.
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
     * Callbacks invoked from the reader page's JavaScript.
     */
    public class EpubInterface {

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

                    // A missing timestamp, contentCFI, idref or content key throws, and the catch
                    // below skips storing, syncing and committing.
                    JSONObject json = new JSONObject(bookmarkData);
                    Notes notes = new Notes();
                    notes.setUserId(MotoonApplication.getInstance().getUserID());
                    notes.setNotesColor(2);
                    notes.setCreateTime(json.getLong("timestamp"));
                    notes.setItemID(mBookID);
                    notes.setNotesCfi(json.getString("contentCFI"));
                    notes.setNotesIdRef(json.getString("idref"));

                    // Bookmarks are stored with notes type 2 and notes with type 1. The CommitTask
                    // argument at the end of each method follows the same split.
                    notes.setNotesType(2);
                    notes.setType(1);
                    notes.setNotesRemarks(json.getString("content"));
                    NotesDBTask.add(notes, 1, 1);

                    // Pushes the complete stored bookmark list back to the page, not just the new
                    // entry, so the page's set matches the database. checkBookmarks then has the
                    // page report back through checkBookmarks(boolean).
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
            // The selection drawing is cleared on every call, even when noteData is empty.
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

                    // Remembers the newest note's timestamp, the same key used for it in storage.
                    mCurrentHighlight = json.getLong("timestamp");
                    JSONObject rect = json.getJSONObject("rect");
                    int left = rect.getInt("left");
                    int top = rect.getInt("top");
                    int width = rect.getInt("width");
                    int height = rect.getInt("height");
                    final Rect r = new Rect();
                    // Page coordinates are scaled to view pixels. Left and top are truncated while
                    // right and bottom are rounded, so the edges never shrink. At a factor of 1.5,
                    // left 10 and width 21 give left 15 and right 47.
                    r.left = (int) getDensityDependentValue(left);
                    r.top = (int) getDensityDependentValue(top);
                    r.right = (int) (getDensityDependentValue(left + width) + 0.5f);
                    r.bottom = (int) (getDensityDependentValue(top + height) + 0.5f);
                    logi("EpubReaderActivity", "rect=" + r);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mReadiumJSApi.drawHighlights();
                            // The overlay is detached before being re-added, because addView
                            // throws for a child that already has a parent.
                            mOverlay.removeView(mHighlightOverlay);
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            mHighlightOverlay.measure(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            // The measured height decides which of the three placements below
                            // fits.
                            int height = mHighlightOverlay.getMeasuredHeight();
                            logi("EpubReaderActivity", "mHighlightOverlay height=" + height);
                            // Place the overlay above the highlight, else below it, else centered on it
                            if (r.top > height) {
                                // For example, a 120 px overlay and a highlight top of 300 give a
                                // margin of 180.
                                params.topMargin = r.top - height;
                            } else if ((mOverlay.getHeight() - height) > r.bottom) {
                                params.topMargin = r.bottom;
                            } else {
                                // Used when neither side has room. For example, top 40, bottom 100
                                // and height 120 give a margin of 10.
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
                // getString throws on a missing key, so an incomplete payload skips the history,
                // the chapter label and the commit together.
                if (null != data.getString("idref") && null != data.getString("contentCFI") && null != data.getString("content")) {
                    BookmarkDatabase
                            .getInstance()
                            .setHistory(
                                    MotoonApplication.getInstance().getUserID(),
                                    mContainer.getName(), "history",
                                    data.getString("idref"),
                                    data.getString("contentCFI"),
                                    data.getString("content"));
                    // Once the last page is reached, the finished label replaces the "read up to"
                    // label. The latter uses the chapter title, or the content excerpt when no
                    // title is known.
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
            // The flag is written on the JS thread and read in the UI runnable. The null check
            // covers a Boolean that was never set.
            mBookmarked = result;
            runOnUiThread(new Runnable() {
                public void run() {
                    if (mBookmarked != null) {
                        if (mBookmarked) {
                            findViewById(R.id.bookmark_indicator).setVisibility(View.VISIBLE);
                            ((ImageView) mActionbarView.findViewById(R.id.action_bookmark)).setImageResource(R.drawable.ic_action_epub_bookmark2);
                        } else {
                            findViewById(R.id.bookmark_indicator).setVisibility(View.GONE);
                           // Only the unbookmarked icon differs in night mode. The bookmarked icon
                           // is the same for both themes.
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

        /**
         * Receives a JSON array of objects with a "timestamp" field. Stored bookmarks whose create
         * time matches are marked locally, queued for server deletion and dropped from the
         * in-memory list. An empty array, or one with no matches, changes nothing and does not
         * refresh the page.
         */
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
                      // Duplicate timestamps in the input are harmless, because contains only
                      // tests membership.
                      if (timestamps.contains(b.getCreateTime())) {
                          logi("EpubReaderActivity", "removeBookmarks " + b.getCreateTime());
                          NotesDBTask.add(b, 1, 3);
                          DeleteTask task = new DeleteTask(b);
                          task.execute();
                          // Removing through the iterator keeps the loop valid and leaves only the
                          // surviving bookmarks for the array sent back to the page.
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
            // Further image clicks are ignored while this flag is set, so only one viewer is
            // opened per flag cycle.
            if (!mIsShowingImage) {
                mIsShowingImage = true;
                logd("EpubReaderActivity", "onImageClicked src=" + src + ",left=" + left + ",top=" + top + ",width="
                        + width + ",height=" + height + ",doubleTap=" + doubleTap);

                // The load-timestamp prefix is stripped before the path is handed to the viewer.
                if (src.startsWith("" + mLoadTimestamp)) {
                    src = src.replaceFirst("" + mLoadTimestamp, "");
                }

                Rect rect = new Rect();
                int[] location = new int[2];
                // The viewer gets the image bounds in screen coordinates, so the WebView's
                // on-screen offset is added to the scaled page values.
                mWebview.getLocationOnScreen(location);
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
            // Clicks are ignored while isAnimPlay is false. Both branches clear it when they start
            // the animation.
            if(isAnimPlay) {
                // A repeat click on the current audio only replays the animation. The source is
                // not reloaded and the view is not re-added.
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

                    // The top-left of the visible rect is preferred. The full on-screen location
                    // is the fallback when nothing is visible. The same Rect is reused for both
                    // views and overwritten below.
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
                    // For example, a WebView at y=200, mLayout at y=150 and a scaled top of 30
                    // give 80 inside mLayout.
                    rect.top = (int) getDensityDependentValue(top) + location[1] - location2[1];
                    rect.right = (int) (getDensityDependentValue(left + width) + 0.5f) + location[0]
                            - location2[0];
                    rect.bottom = (int) (getDensityDependentValue(top + height) + 0.5f) + location[1]
                            - location2[1];
                    logi("EpubReaderActivity", "rect=" + rect);
                    // The audio view takes the clicked element's scaled size. Its margins equal
                    // the rect's left and top.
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
                            // The previous media is stopped before mCurrentMediaId switches to the
                            // new id.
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
                            // Any earlier source lookup is cancelled, so only the task for the new
                            // id stays outstanding.
                            if (mMediaSrcTask != null) {
                                mMediaSrcTask.cancel();
                            }
                            mMediaSrcTask = new MediaSourceTask(mediaId);
                            mMediaSrcTask.execute();
                            mPrepared = false;
                            // Clearing pending messages of type 3 first leaves exactly one queued
                            // after mPrepared is reset.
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

    }

}
