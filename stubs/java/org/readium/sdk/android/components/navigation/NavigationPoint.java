// Stand-in for org.readium.sdk.android.components.navigation.NavigationPoint of the Readium SDK for
// Android (a JNI library served by no registry): a navigation entry that links to a place.
package org.readium.sdk.android.components.navigation;

public class NavigationPoint extends NavigationElement {

    private final String mContent;

    public NavigationPoint(String title, String content) {
        super(title);
        mContent = content;
    }

    /**
     * The link as written in the navigation document, relative to it (NavigationTable
     * getSourceHref), possibly with a #fragment.
     */
    public String getContent() {
        return mContent;
    }
}
