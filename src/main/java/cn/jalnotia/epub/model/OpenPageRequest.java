/*
 * Carries one request to open the reader at a place, built by one of the two factories or read
 * back from JSON, and turned into JSON for ReadiumJSApi.openBook. Null fields stay out of the
 * JSON, and fromJSON turns absent or null keys back into null. A request therefore comes back
 * unchanged after going through toJSON and fromJSON.
 */
package cn.jalnotia.epub.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where the reader should open: a spine item (idref) at a page index or an element CFI, or a link
 * from the table of contents (contentRefUrl, relative to sourceFileHref).
 */
public class OpenPageRequest {
    private final String mIdref;
    /**
     * Boxed so that null can mean no page index was given.
     */
    private final Integer mSpineItemPageIndex;
    private final String mElementCfi;
    private final String mContentRefUrl;
    private final String mSourceFileHref;

    public OpenPageRequest(String idref, Integer spineItemPageIndex, String elementCfi,
                           String contentRefUrl, String sourceFileHref) {
        mIdref = idref;
        mSpineItemPageIndex = spineItemPageIndex;
        mElementCfi = elementCfi;
        mContentRefUrl = contentRefUrl;
        mSourceFileHref = sourceFileHref;
    }

    /**
     * Opens a spine item at an element CFI; page index and the content link stay null.
     */
    public static OpenPageRequest fromIdrefAndCfi(String idref, String elementCfi) {
        return new OpenPageRequest(idref, null, elementCfi, null, null);
    }

    /**
     * Opens a table-of-contents link; idref, page index and CFI stay null.
     */
    public static OpenPageRequest fromContentUrl(String contentRefUrl, String sourceFileHref) {
        return new OpenPageRequest(null, null, null, contentRefUrl, sourceFileHref);
    }

    public String getIdref() {
        return mIdref;
    }

    public Integer getSpineItemPageIndex() {
        return mSpineItemPageIndex;
    }

    public String getElementCfi() {
        return mElementCfi;
    }

    /**
     * Unset values are left out.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // putOpt adds nothing for a null value, so a request from fromIdrefAndCfi gives only two
        // keys, e.g. {"idref":"ch1","elementCfi":"/4/2"}.
        json.putOpt("idref", mIdref);
        json.putOpt("spineItemPageIndex", mSpineItemPageIndex);
        json.putOpt("elementCfi", mElementCfi);
        json.putOpt("contentRefUrl", mContentRefUrl);
        json.putOpt("sourceFileHref", mSourceFileHref);
        return json;
    }

    public static OpenPageRequest fromJSON(String data) throws JSONException {
        JSONObject json = new JSONObject(data);
        // Every key goes through the same has-and-not-null check, so a missing key or an explicit
        // JSON null becomes null instead of throwing.
        return new OpenPageRequest(optString(json, "idref"),
            json.has("spineItemPageIndex") && !json.isNull("spineItemPageIndex")
                ? Integer.valueOf(json.getInt("spineItemPageIndex")) : null,
            optString(json, "elementCfi"), optString(json, "contentRefUrl"),
            optString(json, "sourceFileHref"));
    }

    private static String optString(JSONObject json, String key) throws JSONException {
        return json.has(key) && !json.isNull(key) ? json.getString(key) : null;
    }
}
