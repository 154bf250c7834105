// Stand-in for org.readium.sdk.android.SpineItem of the Readium SDK for Android (a JNI library served
// by no registry): one entry of the package's reading order.
package org.readium.sdk.android;

public class SpineItem {

    private final String mIdRef;
    private final String mHref;
    private final boolean mFixedLayout;
    String mTitle = "";

    SpineItem(String idRef, String href, boolean fixedLayout) {
        mIdRef = idRef;
        mHref = href;
        mFixedLayout = fixedLayout;
    }

    /**
     * The title of the table-of-contents entry pointing at this file, or of the nearest earlier
     * file that has one; "" when there is none.
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * Relative to the package's base path, as written in the manifest.
     */
    public String getHref() {
        return mHref;
    }

    public String getIdRef() {
        return mIdRef;
    }

    public boolean isFixedLayout() {
        return mFixedLayout;
    }
}
