/*
 * Holds an immutable search hit: a section idref, a CFI position, a title and the matched text. It
 * can pass between Android components as a Parcelable and can be built from JSON or written to it.
 * The parcel is written and read in the same field order. Two fromJSON forms read all four values
 * from the object; the other two take the idref and title from the caller and read only cfi and
 * data.
 */
package cn.jalnotia.epub.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResult implements Parcelable {
    private final String mIdref, mCfi, mTitle, mData;
    private static final String TAG = "SearchResult";

    public static final Creator<SearchResult> CREATOR = new Creator<SearchResult>() {

        @Override
        public SearchResult[] newArray(int size) {
            return new SearchResult[size];
        }

        @Override
        public SearchResult createFromParcel(Parcel parcel) {
            // Reads in exactly the order writeToParcel writes (idref, cfi, title, data); changing
            // one side alone shifts every field.
            String idref = parcel.readString();
            String cfi = parcel.readString();
            String title = parcel.readString();
            String data = parcel.readString();
            SearchResult sr = new SearchResult(idref, cfi, title, data);
            return sr;
        }
    };

    public SearchResult(String idref, String cfi, String title, String data) {
        mIdref = idref;
        mCfi = cfi;
        mTitle = title;
        mData = data;
    }

    public String getIdref() {
        return mIdref;
    }

    public String getCfi() {
        return mCfi;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getData() {
        return mData;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("idref", mIdref);
            json.put("cfi", mCfi);
            json.put("title", mTitle);
            json.put("data", mData);
        } catch (JSONException e) {
            // Put errors are only logged, so the object is returned even if filling it stopped
            // early.
            Log.e(TAG, e.getMessage() + "", e);
        }
        return json;
    }

    public static SearchResult fromJSON(String data) throws JSONException {
        return fromJSON(new JSONObject(data));
    }

    public static SearchResult fromJSON(JSONObject json) throws JSONException {
        return new SearchResult(json.getString("idref"), json.getString("cfi"),
            json.getString("title"), json.getString("data"));
    }

    public static SearchResult fromJSON(String idref, String title, String data) throws
        JSONException {
        return fromJSON(idref, title, new JSONObject(data));
    }

    public static SearchResult fromJSON(String idref, String title, JSONObject json) throws
        JSONException {
        // Any idref or title keys in the JSON are ignored here.
        return new SearchResult(idref, json.getString("cfi"), title, json.getString("data"));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so this is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mIdref);
        dest.writeString(mCfi);
        dest.writeString(mTitle);
        dest.writeString(mData);
    }
}
