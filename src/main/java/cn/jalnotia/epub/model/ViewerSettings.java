/*
 * Holds one fixed set of display settings and turns it into the JSON object that ReadiumJSApi
 * sends with openBook and updateSettings.
 */
package cn.jalnotia.epub.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Display settings sent to the reader page: font size in percent, text colour, font family ("" for
 * the book's own) and the gap between columns in pixels.
 */
public class ViewerSettings {
    private final boolean mSyntheticSpread;
    private final int mFontSize;
    private final String mFontColor;
    private final String mFontFamily;
    private final int mColumnGap;

    public ViewerSettings(boolean syntheticSpread, int fontSize, String fontColor, String fontFamily,
                          int columnGap) {
        mSyntheticSpread = syntheticSpread;
        mFontSize = fontSize;
        mFontColor = fontColor;
        mFontFamily = fontFamily;
        mColumnGap = columnGap;
    }

    public boolean isSyntheticSpread() {
        return mSyntheticSpread;
    }

    public int getFontSize() {
        return mFontSize;
    }

    public String getFontColor() {
        return mFontColor;
    }

    public String getFontFamily() {
        return mFontFamily;
    }

    public int getColumnGap() {
        return mColumnGap;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // The keys must match what the page reads. All five are written each time, though
        // JSONObject.put with a null fontColor or fontFamily leaves that key out.
        json.put("isSyntheticSpread", mSyntheticSpread);
        json.put("fontSize", mFontSize);
        json.put("fontColor", mFontColor);
        json.put("fontFamily", mFontFamily);
        json.put("columnGap", mColumnGap);
        return json;
    }
}
