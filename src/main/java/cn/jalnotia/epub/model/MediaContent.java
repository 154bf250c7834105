package cn.jalnotia.epub.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One audio or video found in a page of the book: the media id its img tag carries in data-id and
 * the name in data-name.
 */
public class MediaContent {
    private final int mId;
    private final String mName;

    public MediaContent(int id, String name) {
        mId = id;
        mName = name;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public static MediaContent fromJSON(JSONObject json) throws JSONException {
        return new MediaContent(json.getInt("id"), json.getString("name"));
    }
}
