// Stand-in for org.readium.sdk.android.components.navigation.NavigationElement of the Readium SDK
// for Android (a JNI library served by no registry): a node of a navigation tree. A plain element
// is a heading without a link.
package org.readium.sdk.android.components.navigation;

import java.util.ArrayList;
import java.util.List;

public class NavigationElement {

    private final String mTitle;
    private final List<NavigationElement> mChildren = new ArrayList<NavigationElement>();

    public NavigationElement(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public List<NavigationElement> getChildren() {
        return mChildren;
    }

    public void appendChild(NavigationElement child) {
        mChildren.add(child);
    }
}
