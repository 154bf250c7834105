// Stand-in for org.readium.sdk.android.Container of the Readium SDK for Android (a JNI library served
// by no registry): one opened EPUB file, read through java.util.zip.
package org.readium.sdk.android;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.w3c.dom.Element;

public class Container {

    private static final AtomicLong sNextPtr = new AtomicLong(1);

    /**
     * The native SDK hands out its C++ pointer. Here it is a number unique within the process, which
     * serves the same purpose as a key for the app's ContainerHolder.
     */
    private final long mNativePtr;
    private final String mPath;
    private final ZipFile mZip;
    private final Package mPackage;

    Container(String path) throws Exception {
        mPath = path;
        mZip = new ZipFile(path);
        try {
            Element root = Package.parseXml(readEntry("META-INF/container.xml")).getDocumentElement();
            String opfPath = null;
            for (Element rootfile : Package.descendants(root, "rootfile")) {
                String fullPath = rootfile.getAttribute("full-path");
                if (fullPath.length() > 0 && (opfPath == null
                        || "application/oebps-package+xml".equals(rootfile.getAttribute("media-type")))) {
                    opfPath = fullPath;
                }
            }
            if (opfPath == null) {
                throw new IOException("no rootfile in META-INF/container.xml");
            }
            mPackage = new Package(this, opfPath);
        } catch (Exception e) {
            mZip.close();
            throw e;
        }
        mNativePtr = sNextPtr.getAndIncrement();
    }

    public long getNativePtr() {
        return mNativePtr;
    }

    /**
     * The file name, e.g. "12.epub" for ".../tmp/12.epub".
     */
    public String getName() {
        return new File(mPath).getName();
    }

    public String getPath() {
        return mPath;
    }

    public Package getDefaultPackage() {
        return mPackage;
    }

    public void close() {
        try {
            mZip.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /**
     * The bytes of one zip entry by its full path, or null when there is no such entry.
     */
    byte[] readEntry(String name) throws IOException {
        ZipEntry entry = mZip.getEntry(name);
        if (entry == null || entry.isDirectory()) {
            return null;
        }
        InputStream in = mZip.getInputStream(entry);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
