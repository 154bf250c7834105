// Stand-in for org.readium.sdk.android.components.navigation.NavigationTable of the Readium SDK for
// Android (a JNI library served by no registry): the root of one navigation tree, e.g. "toc".
package org.readium.sdk.android.components.navigation;

public class NavigationTable extends NavigationElement {

    private final String mType;
    private final String mSourceHref;

    public NavigationTable(String type, String title, String sourceHref) {
        super(title);
        mType = type;
        mSourceHref = sourceHref;
    }

    /**
     * The navigation document (nav or NCX) relative to the package's base path.
     */
    public String getSourceHref() {
        return mSourceHref;
    }
}
