package cn.jalnotia.epub.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls into the reader page (readium-shared-js/reader.html). Each method runs the function of the
 * same name on ReadiumSDK.reader in the page. Where the app waits for an answer, the function's
 * return value is handed to the page's Java bridge "LauncherUI" (EpubReaderActivity.EpubInterface):
 * bookmarkCurrentPage to getBookmarkData, removeBookmarks, checkBookmarks, updateHistory,
 * updatePagination and drawHighlights to the callbacks of the same names, and updateSelection to
 * drawSelection while the finger moves, then to getNoteData. Loading, pagination, settings and
 * tap events come back through the other LauncherUI callbacks, which the page calls itself.
 */
public class ReadiumJSApi {
    private static final String TAG = "ReadiumJSApi";

    public interface JSLoader {
        void loadJS(String javascript);
    }

    private final JSLoader mJSLoader;

    public ReadiumJSApi(JSLoader jsLoader) {
        mJSLoader = jsLoader;
    }

    public void openBook(org.readium.sdk.android.Package pckg, ViewerSettings viewerSettings,
                         OpenPageRequest openPageRequestData) {
        JSONObject openBookData = new JSONObject();
        try {
            openBookData.put("package", pckg.toJSON());
            openBookData.put("settings", viewerSettings.toJSON());
            if (openPageRequestData != null) {
                openBookData.put("openPageRequest", openPageRequestData.toJSON());
            }
        } catch (JSONException e) {
            Log.e(TAG, "" + e.getMessage(), e);
        }
        loadJS("ReadiumSDK.reader.openBook(" + openBookData + ");");
    }

    public void openPageLeft() {
        loadJS("ReadiumSDK.reader.openPageLeft();");
    }

    public void openPageRight() {
        loadJS("ReadiumSDK.reader.openPageRight();");
    }

    /**
     * Zero-based page of the current spine item.
     */
    public void openPageIndex(int pageIndex) {
        loadJS("ReadiumSDK.reader.openPageIndex(" + pageIndex + ");");
    }

    public void openSpineItemPage(String idref, int pageIndex) {
        loadJS("ReadiumSDK.reader.openSpineItemPage(" + JSONObject.quote(idref) + ", " + pageIndex + ");");
    }

    public void openSpineItemElementCfi(String idref, String elementCfi) {
        loadJS("ReadiumSDK.reader.openSpineItemElementCfi(" + JSONObject.quote(idref) + ", "
            + JSONObject.quote(elementCfi) + ");");
    }

    public void updateSettings(ViewerSettings viewerSettings) {
        try {
            loadJS("ReadiumSDK.reader.updateSettings(" + viewerSettings.toJSON() + ");");
        } catch (JSONException e) {
            Log.e(TAG, "" + e.getMessage(), e);
        }
    }

    public void updatePagination() {
        loadJS("window.LauncherUI.updatePagination(ReadiumSDK.reader.updatePagination());");
    }

    // Gestures, in density-independent pixels of the page. The page decides what was hit and
    // calls onTapLeft/Right/Center, onTapHold, onHighlightClicked or on...Clicked.

    /**
     * 1 is a swipe to the left (next page), 2 a swipe to the right (previous page).
     */
    public void fling(int direction) {
        loadJS("ReadiumSDK.reader.fling(" + direction + ");");
    }

    public void singleTap(int x, int y) {
        loadJS("ReadiumSDK.reader.singleTap(" + x + ", " + y + ");");
    }

    public void doubleTap(int x, int y) {
        loadJS("ReadiumSDK.reader.doubleTap(" + x + ", " + y + ");");
    }

    public void longPress(int x, int y) {
        loadJS("ReadiumSDK.reader.longPress(" + x + ", " + y + ");");
    }

    public void pinch(int x, int y) {
        loadJS("ReadiumSDK.reader.pinch(" + x + ", " + y + ");");
    }

    /**
     * Selects the text from (x1, y1) to (x2, y2). While inProgress the page answers with the
     * selection rectangles, at the end with the new note, keyed by timestamp.
     */
    public void updateSelection(int x1, int y1, int x2, int y2, boolean inProgress, long timestamp) {
        String call = "ReadiumSDK.reader.updateSelection(" + x1 + ", " + y1 + ", " + x2 + ", " + y2
            + ", " + inProgress + ", " + timestamp + ")";
        if (inProgress) {
            loadJS("window.LauncherUI.drawSelection(" + call + ");");
        } else {
            loadJS("window.LauncherUI.getNoteData(" + call + ");");
        }
    }

    // Highlights and bookmarks: the app keeps them and gives the page the whole list.

    /**
     * A JSON array of {idref, contentCFI, timestamp}.
     */
    public void updateHighlights(String highlights) {
        loadJS("ReadiumSDK.reader.updateHighlights(" + highlights + ");");
    }

    public void drawHighlights() {
        loadJS("window.LauncherUI.drawHighlights(ReadiumSDK.reader.drawHighlights());");
    }

    /**
     * A JSON array of {idref, contentCFI, timestamp}.
     */
    public void updateBookmarks(String bookmarks) {
        loadJS("ReadiumSDK.reader.updateBookmarks(" + bookmarks + ");");
    }

    public void checkBookmarks() {
        loadJS("window.LauncherUI.checkBookmarks(ReadiumSDK.reader.checkBookmarks());");
    }

    public void bookmarkCurrentPage() {
        loadJS("window.LauncherUI.getBookmarkData(ReadiumSDK.reader.bookmarkCurrentPage());");
    }

    public void removeBookmarks() {
        loadJS("window.LauncherUI.removeBookmarks(ReadiumSDK.reader.removeBookmarks());");
    }

    public void updateHistory() {
        loadJS("window.LauncherUI.updateHistory(ReadiumSDK.reader.updateHistory());");
    }

    private void loadJS(String script) {
        mJSLoader.loadJS("javascript:(function(){" + script + "})()");
    }
}
