/*
 * Parses the pagination JSON from the reader page into a spine item count and the pages open at
 * once, one Page per array entry in the same order. fromJson fills the list itself; there is no
 * other way to add pages.
 */
package cn.jalnotia.epub.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reader page's pagination report, e.g. {"spineItemCount":12,"openPages":[{"idref":"ch1",
 * "spineItemIndex":0,"spineItemPageIndex":2,"spineItemPageCount":9}]}.
 */
public class PaginationInfo {
    private final int mSpineItemCount;
    /**
     * getOpenPages returns this list itself, not a copy, so a caller's changes show here too.
     */
    private final List<Page> mOpenPages = new ArrayList<Page>();

    public PaginationInfo(int spineItemCount) {
        mSpineItemCount = spineItemCount;
    }

    public int getSpineItemCount() {
        return mSpineItemCount;
    }

    public List<Page> getOpenPages() {
        return mOpenPages;
    }

    /**
     * "openPages" is required; a missing number in a page reads as 0.
     */
    public static PaginationInfo fromJson(String data) throws JSONException {
        JSONObject json = new JSONObject(data);
        PaginationInfo info = new PaginationInfo(json.optInt("spineItemCount"));
        JSONArray pages = json.getJSONArray("openPages");
        for (int i = 0; i < pages.length(); i++) {
            JSONObject page = pages.getJSONObject(i);
            info.mOpenPages.add(new Page(page.getString("idref"), page.optInt("spineItemIndex"),
                page.optInt("spineItemPageIndex"), page.optInt("spineItemPageCount")));
        }
        return info;
    }
}
