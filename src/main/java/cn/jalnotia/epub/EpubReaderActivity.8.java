package cn.jalnotia.epub;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import cn.jalnotia.bean.Notes;
import cn.jalnotia.common.BaseActivity;
import cn.jalnotia.database.NotesDBTask;
import cn.jalnotia.epub.model.Bookmark;
import cn.jalnotia.epub.model.BookmarkDatabase;
import cn.jalnotia.epub.model.Note;
import cn.jalnotia.epub.model.Page;
import cn.jalnotia.epub.model.PaginationInfo;
import cn.jalnotia.epub.model.ReadiumJSApi;
import cn.jalnotia.guokao.R;
import cn.jalnotia.support.MotoonApplication;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.readium.sdk.android.Container;
import org.readium.sdk.android.SpineItem;

/**
 * Reader screen that hosts the EPUB web view. The nested bridge below reacts to reader events
 * raised from JavaScript.
 */
public class EpubReaderActivity extends BaseActivity {
    private MyWebView mWebview;
    private boolean mIsSeekTracking;
    private boolean mPageChanged;
    private int mPageIndex;
    private int mPageCount;
    private String mLastIdref;
    private int mLastPageIndex;
    private int mLastPageCount;
    private String mLastTitle;
    private FrameLayout mLayout;
    private FlipImageView mCacheOverlay;
    private FrameLayout mOverlay;
    private View mBackgroundOverlay;
    private View mProgressOverlay;
    private ImageView mImgRun;
    private Drawable drawable;
    private TextView mPageInfo;
    private TextView mPageTitle;
    private TextView mPage;
    private SeekBar mPageSeek;
    private ImageView mNoteView;
    private Canvas mNoteCanvas;
    private ImageView mSelectionView;
    private Canvas mSelectionCanvas;
    private View mHighlightOverlay;
    private long mCurrentHighlight;
    /**
     * Null means the bookmark state of the current page is not known yet. It is reset on every
     * page change before checkBookmarks() runs.
     */
    private Boolean mBookmarked;
    private ReadiumJSApi mReadiumJSApi;
    private boolean mUpdateSettings;
    private boolean mIsTurning;
    private boolean mLoading;
    private boolean mFirstLoaded;
    /**
     * Counts onContentLoaded events up to 3. It is 1 after the ignored first event, 2 while the
     * first handled load fades in, and 3 once that load's end action has run.
     */
    private int mContentLoadedCount;
    private int mPaginationCount;
    private int mReadPage = 0; // onPaginationChanged的调用次数
    private org.readium.sdk.android.Package mPackage;
    private Container mContainer;
    private int mBookID;

    /**
     * Bridge exposed to the web view's JavaScript. Its methods are called off the UI thread, so
     * every view change is wrapped in runOnUiThread or posted to a view.
     */
    public class EpubInterface {

        /**
         * Reopens the book with the current viewer settings and open-page request. It is posted so
         * the call runs on the UI thread.
         */
        private Runnable reloadRunnable = new Runnable() {

            @Override
            public void run() {
                mReadiumJSApi.openBook(mPackage, mViewerSettings, mOpenPageRequestData);
            }
        };

        /**
         * Updates the page counters, labels and seek bar from the first open page. Until the
         * second onContentLoaded, pagination events only trigger a single reload and are otherwise
         * dropped.
         */
        @JavascriptInterface
        public void onPaginationChanged(final String currentPagesInfo) {
            logi("EpubReaderActivity", "onPaginationChanged: " + currentPagesInfo);

            if (mContentLoadedCount <= 1) { // 避免死循环, 只在onContentLoaded之前调用一次reload
                // mPaginationCount stays at 1 afterwards, so at most one reload is ever scheduled.
                if (mPaginationCount == 0) {
                    mPaginationCount++;
                    mWebview.postDelayed(reloadRunnable, 0);
                }
            } else {
                try {
                    // Counts only the events that pass the reload guard above.
                    mReadPage++;
                    final PaginationInfo paginationInfo = PaginationInfo.fromJson(currentPagesInfo);
                    List<Page> openPages = paginationInfo.getOpenPages();

                    // Only the first open page drives the UI, and any further open pages are
                    // ignored. An empty list leaves all state unchanged.
                    if (!openPages.isEmpty()) {
                        Page page = openPages.get(0);

                        mLastIdref = page.getIdref();
                        mLastPageIndex = page.getSpineItemPageIndex();
                        mLastPageCount = page.getSpineItemPageCount();

                        mPageIndex = page.getSpineItemIndex();
                        mPageCount = paginationInfo.getSpineItemCount();

                        final SpineItem spineItem = mPackage.getSpineItem(page.getIdref());
                        // Zero-based position of the chapter in the spine. It is shown as "<n>"
                        // when the title is not usable.
                        final int spineIndex = mPackage.getSpineItems().indexOf(spineItem);

                        mLastTitle = spineItem.getTitle();
                        mPageChanged = true;

                        EpubReaderActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                logi("EpubReaderActivity", "onPaginationChanged runOnUiThread");
                                // mFirstLoaded is raised only once, after the first handled load
                                // has faded in, so the system UI is shown a single time.
                                if (mFirstLoaded) { // 在onContentLoaded#endRunnable中设置
                                    mFirstLoaded = false;
                                    showSystemUi();
                                }
                                stopMedia();
                                // Clears note and selection drawings left from the previous page.
                                // This is skipped while a canvas has not been created.
                                if (mNoteCanvas != null) {
                                    mNoteCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                                    mNoteView.invalidate();
                                }
                                if (mSelectionCanvas != null) {
                                    mSelectionCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                                    mSelectionView.postInvalidate();
                                }
                                // 0 means no highlight is selected, and its overlay is removed
                                // along with it.
                                mCurrentHighlight = 0;
                                mOverlay.removeView(mHighlightOverlay);
                                findViewById(R.id.bookmark_indicator).setVisibility(View.GONE);

                                // Page index starts from zero. Add 1 for human readability.
                                mPageInfo.setText((mLastPageIndex + 1) + "/" + mLastPageCount);

                                boolean isFixedLayout = spineItem.isFixedLayout();

                                if (mWebview != null && mWebview.getSettings() != null) {
                                    // Pinch zoom is allowed only for fixed-layout chapters. The
                                    // on-screen zoom buttons stay hidden either way.
                                    mWebview.getSettings().setBuiltInZoomControls(isFixedLayout);
                                    mWebview.getSettings().setDisplayZoomControls(false);
                                }

                                mPageTitle.setText(mLastTitle);
                                // The seek range is zero-based like the page index: 12 pages give
                                // max 11 and progress 0..11.
                                mPageSeek.setMax(mLastPageCount - 1);

                                // While the user drags the seek bar, the thumb is not moved under
                                // their finger.
                                if (!mIsSeekTracking) {
                                    mPageSeek.setProgress(mLastPageIndex);
                                }
                                // Splits on whitespace with limit -1, so a title with leading
                                // whitespace yields an empty first token and falls back to the
                                // chapter number. Example: page 3 of 12 titled "第一章 总则" shows
                                // "3/12  第一章". A first word longer than 6 characters shows "3/12
                                // <5>" for the fifth spine item.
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
                                    // During a settings change, onSettingsApplied removes the
                                    // overlays instead, so this fade is skipped while
                                    // mUpdateSettings is set.
                                    final Runnable endRunnable = new Runnable() {

                                        @Override
                                        public void run() {
                                            logi("EpubReaderActivity", "onPaginationChanged endRunnable");
                                            mOverlay.removeView(mBackgroundOverlay);

                                            // Remove cache overlay if it is not waiting for touch event.
                                            if (!mIsTurning) {
                                                // Dropping the image and the layout's drawing cache
                                                // releases the page snapshot before the view is
                                                // removed.
                                                mCacheOverlay.setImageDrawable(null);
                                                mLayout.destroyDrawingCache();
                                                mOverlay.removeView(mCacheOverlay);
                                            }

                                            findViewById(R.id.left).setEnabled(true);
                                            findViewById(R.id.right).setEnabled(true);
                                            // Don't enable if it cannot slide.
                                            mPageSeek.setEnabled(mPageSeek.getMax() > 0 ? true : false);
                                            // Reset to unknown so that the result of
                                            // checkBookmarks() sets it afresh for this page.
                                            mBookmarked = null;
                                            //添加高亮
                                            mReadiumJSApi.drawHighlights();
                                            //添加书签判断
                                            mReadiumJSApi.checkBookmarks();
                                        }
                                    };
                                    // The end action runs only after the 400 ms fade, so the
                                    // arrows and seek bar are re-enabled only once the overlay is
                                    // gone.
                                    ViewPropertyAnimator animator = mBackgroundOverlay.animate().alpha(
                                            0.0f).setDuration(400).setInterpolator(
                                            new AccelerateDecelerateInterpolator());

                                    // withEndAction exists from API 16. Older versions use a
                                    // listener, which replaces any listener already set on this
                                    // view's animator.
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

        /**
         * Ends a settings change: fades out the progress and background overlays and redraws
         * highlights for the new layout. It is ignored unless mUpdateSettings is set, and the flag
         * is cleared first so one change fades only once.
         */
        @JavascriptInterface
        public void onSettingsApplied() {
            logd("EpubReaderActivity", "onSettingsApplied");

            if (mUpdateSettings) {
                mUpdateSettings = false;
                EpubReaderActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Re-enables the navigation and font buttons only after the fade has
                        // ended.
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

                        // Progress fades in 400 ms and background in 600 ms. The end action hangs
                        // on the longer animation so both are invisible before removal.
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

        /**
         * Shows the loading overlay and clears per-page decorations. mLoading is set before the UI
         * work is queued, so it is already true when this returns.
         */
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

                    mPageInfo.setText(null);

                    // Runs only when the progress overlay is not shown yet, so repeated loading
                    // events don't restart the fade-in.
                    if (mOverlay.indexOfChild(mProgressOverlay) == -1) {
                        if (drawable != null && drawable instanceof AnimationDrawable){
                            mImgRun.post(new Runnable() {
                                @Override
                                public void run() {
                                    // stop() before start() makes the animation restart from its
                                    // first frame even if it was still running.
                                    mImgRun.setImageDrawable(drawable);
                                    ((AnimationDrawable) drawable).stop();
                                    ((AnimationDrawable) drawable).start();
                                }
                            });
                        }
                        // Removing first avoids adding a view that already has a parent. Re-adding
                        // in this order keeps the cache snapshot on top, then progress, then
                        // background.
                        mOverlay.removeView(mBackgroundOverlay);
                        mOverlay.removeView(mProgressOverlay);
                        mOverlay.removeView(mCacheOverlay);
                        mOverlay.addView(mBackgroundOverlay);
                        mOverlay.addView(mProgressOverlay);
                        mOverlay.addView(mCacheOverlay);
                        // Starts transparent so it fades in over 400 ms.
                        mProgressOverlay.setAlpha(0.0f);
                        mProgressOverlay.animate().alpha(1.0f).setDuration(400).setInterpolator(
                                new AccelerateDecelerateInterpolator());
                    }

                    TextView textview = (TextView) mProgressOverlay.findViewById(R.id.textview_epub_opening);
                    textview.setText(R.string.message_i00023);
                }
            });
        }

        /**
         * The very first content load is ignored. The second and later loads finish loading, fade
         * out the progress overlay and push stored notes and bookmarks to the reader.
         */
        @JavascriptInterface
        public void onContentLoaded() {
            logd("EpubReaderActivity", "onContentLoaded");

            // First call: 0 becomes 1 and returns. Second call: 1 becomes 2 and goes on. Later
            // calls leave the count alone.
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

                            // Runs once, for the first handled load. The count moves from 2 to 3,
                            // and mFirstLoaded lets the next pagination event show the system UI.
                            if (mContentLoadedCount <= 2) {
                                mContentLoadedCount++;
                                mFirstLoaded = true;
                            }
                            mOverlay.removeView(mProgressOverlay);
                            findViewById(R.id.left).setVisibility(View.GONE);
                            findViewById(R.id.right).setVisibility(View.GONE);

                            // Notes from BookmarkDatabase, keyed by user and container name, are
                            // copied into NotesDBTask keyed by user and mBookID. The highlights
                            // below are read back only from that store.
                            List<Note> notes = BookmarkDatabase.getInstance().getNotes(MotoonApplication.getInstance().getUserID(), mContainer.getName());
                            if (notes != null && notes.size() != 0) {
                                NotesDBTask.addNote(notes, MotoonApplication.getInstance().getUserID(), mBookID);
                            }

                            //添加高亮
                            List<Notes> newnote =NotesDBTask.fetchNotes(MotoonApplication.getInstance().getUserID(), mBookID);
                            // Each entry carries idref, contentCFI and timestamp, and an empty
                            // list sends "[]". If building the JSON fails, no highlights are sent.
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
                            // Same copy-then-read step for bookmarks, reusing the array variable.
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

                    // Only the progress overlay fades here. The background overlay is left for
                    // onPaginationChanged to fade.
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

        /**
         * Removes all loading overlays and restores navigation so the reader stays usable after a
         * failed load.
         */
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
                            // The seek bar is enabled only when there is more than one page (max >
                            // 0).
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
    }
}
