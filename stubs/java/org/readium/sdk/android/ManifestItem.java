// Stand-in for org.readium.sdk.android.ManifestItem of the Readium SDK for Android (a JNI library
// served by no registry): one file listed in the package manifest.
package org.readium.sdk.android;

public class ManifestItem {

    private final String mMediaType;

    ManifestItem(String mediaType) {
        mMediaType = mediaType;
    }

    public String getMediaType() {
        return mMediaType;
    }

    public boolean isHtml() {
        return "application/xhtml+xml".equals(mMediaType) || "text/html".equals(mMediaType);
    }
}
