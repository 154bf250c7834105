package cn.jalnotia.epub.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Immutable bookmark or reading position at a CFI location, stored as JSON by BookmarkDatabase.
 */
public class Bookmark {
    private final long mTimestamp;
    private final String mTitle, mIdref, mContentCfi, mContent;
    private static final String TAG = "Bookmark";

    public Bookmark(long timestamp, String title, String idref, String contentCfi, String content) {
        mTimestamp = timestamp;
        mTitle = title;
        mIdref = idref;
        mContentCfi = contentCfi;
        mContent = content;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public String getIdref() {
        return mIdref;
    }

    public String getContentCfi() {
        return mContentCfi;
    }

    public String getContent() {
        return mContent;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("timestamp", mTimestamp);
            json.put("title", mTitle);
            json.put("idref", mIdref);
            // Same "contentCFI" spelling as Note and the reader page.
            json.put("contentCFI", mContentCfi);
            json.put("content", mContent);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage() + "", e);
        }
        return json;
    }

    public static Bookmark fromJSON(String data) throws JSONException {
        return fromJSON(new JSONObject(data));
    }

    /**
     * Every key is required, so the empty "{}" that BookmarkDatabase.getHistory reads when nothing
     * is saved throws JSONException.
     */
    public static Bookmark fromJSON(JSONObject json) throws JSONException {
        return new Bookmark(json.getLong("timestamp"), json.getString("title"),
            json.getString("idref"), json.getString("contentCFI"), json.getString("content"));
    }
}
