// Stand-in for org.readium.sdk.android.EPub3 of the Readium SDK for Android (a JNI library served by
// no registry): opens an EPUB file (a zip) with java.util.zip and the platform XML parsers.
package org.readium.sdk.android;

public class EPub3 {

    private static String sCachePath;

    /**
     * The native SDK unpacks into this directory. This stand-in reads entries straight from the zip,
     * so it only keeps the path.
     */
    public static void setCachePath(String cachePath) {
        sCachePath = cachePath;
    }

    /**
     * True when the file is a zip whose META-INF/container.xml names a package document that can be
     * read. The table of contents may come from an EPUB 3 nav document or an EPUB 2 NCX.
     */
    public static boolean isEpub3Book(String path) {
        Container container = openBook(path);
        if (container == null) {
            return false;
        }
        container.close();
        return true;
    }

    /**
     * Returns null when the file cannot be opened as an EPUB.
     */
    public static Container openBook(String path) {
        try {
            return new Container(path);
        } catch (Exception e) {
            return null;
        }
    }
}
