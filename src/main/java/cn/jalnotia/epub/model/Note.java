/*
 * Holds an immutable note tied to a book position, with the title, section idref, CFI, selected
 * content, note text and style. toJSON and fromJSON must agree on key names. fromJSON needs every
 * key and throws JSONException when one is missing or cannot be converted.
 */
package cn.jalnotia.epub.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Note {
    private final long mTimestamp;
    private final String mTitle, mIdref, mContentCfi, mContent, mNote;
    private final int mStyle;
    private static final String TAG = "Bookmark";

    public Note(long timestamp, String title, String idref, String contentCfi, String content,
                String note, int style) {
        mTimestamp = timestamp;
        mTitle = title;
        mIdref = idref;
        mContentCfi = contentCfi;
        mContent = content;
        mNote = note;
        mStyle = style;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public String getTitle() {
        return mTitle;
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

    public String getNote() {
        return mNote;
    }

    public int getStyle() {
        return mStyle;
    }

    /**
     * Put errors are only logged, so the object is returned even if filling it stopped early.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("timestamp", mTimestamp);
            json.put("title", mTitle);
            json.put("idref", mIdref);
            // The key is spelled "contentCFI", and fromJSON reads the same spelling.
            json.put("contentCFI", mContentCfi);
            json.put("content", mContent);
            json.put("note", mNote);
            json.put("style", mStyle);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage() + "", e);
        }
        return json;
    }

    /**
     * Throws JSONException if the string is not a JSON object.
     */
    public static Note fromJSON(String data) throws JSONException {
        return fromJSON(new JSONObject(data));
    }

    public static Note fromJSON(JSONObject json) throws JSONException {
        return new Note(json.getLong("timestamp"), json.getString("title"),
            json.getString("idref"), json.getString("contentCFI"), json.getString("content"),
            json.getString("note"), json.getInt("style"));
    }
}
