package cn.jalnotia.epub.model;

/**
 * One page open in the reader: its spine item and its place among that item's pages.
 */
public class Page {
    private final String mIdref;
    private final int mSpineItemIndex;
    private final int mSpineItemPageIndex;
    private final int mSpineItemPageCount;

    public Page(String idref, int spineItemIndex, int spineItemPageIndex, int spineItemPageCount) {
        mIdref = idref;
        mSpineItemIndex = spineItemIndex;
        mSpineItemPageIndex = spineItemPageIndex;
        mSpineItemPageCount = spineItemPageCount;
    }

    public String getIdref() {
        return mIdref;
    }

    public int getSpineItemIndex() {
        return mSpineItemIndex;
    }

    /**
     * Zero-based.
     */
    public int getSpineItemPageIndex() {
        return mSpineItemPageIndex;
    }

    public int getSpineItemPageCount() {
        return mSpineItemPageCount;
    }
}
