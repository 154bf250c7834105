// Stand-in for org.readium.sdk.android.Package of the Readium SDK for Android (a JNI library served
// by no registry): the package document (OPF) of an opened EPUB with its manifest, spine, title and
// table of contents (EPUB 3 nav document, else EPUB 2 NCX), read with the platform XML parsers.
package org.readium.sdk.android;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.readium.sdk.android.components.navigation.NavigationElement;
import org.readium.sdk.android.components.navigation.NavigationPoint;
import org.readium.sdk.android.components.navigation.NavigationTable;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class Package {

    private static final String OPS_NS = "http://www.idpf.org/2007/ops";

    private final Container mContainer;
    /** Directory of the package document inside the zip, "" or ending with "/". */
    private final String mBasePath;
    private String mTitle = "";
    private String mDirection = "ltr";
    private boolean mFixedLayout;
    /** Keyed by the full zip path of each file. */
    private final Map<String, ManifestItem> mManifest = new HashMap<String, ManifestItem>();
    private final List<SpineItem> mSpine = new ArrayList<SpineItem>();
    private NavigationTable mToc;

    Package(Container container, String opfPath) throws Exception {
        mContainer = container;
        int slash = opfPath.lastIndexOf('/');
        mBasePath = slash >= 0 ? opfPath.substring(0, slash + 1) : "";

        byte[] opf = container.readEntry(opfPath);
        if (opf == null) {
            throw new IOException("missing package document " + opfPath);
        }
        Element pkg = parseXml(opf).getDocumentElement();

        for (Element e : descendants(pkg, "title")) {
            mTitle = text(e);
            break;
        }
        for (Element e : descendants(pkg, "meta")) {
            if ("rendition:layout".equals(e.getAttribute("property"))) {
                mFixedLayout = "pre-paginated".equals(text(e));
            }
        }

        Map<String, String[]> items = new HashMap<String, String[]>();
        String navHref = null;
        for (Element e : descendants(pkg, "item")) {
            String href = e.getAttribute("href");
            String mediaType = e.getAttribute("media-type");
            items.put(e.getAttribute("id"), new String[] { href, mediaType });
            mManifest.put(resolve(mBasePath, href), new ManifestItem(mediaType));
            if ((" " + e.getAttribute("properties") + " ").contains(" nav ")) {
                navHref = href;
            }
        }

        String ncxHref = null;
        for (Element spine : descendants(pkg, "spine")) {
            if (spine.getAttribute("page-progression-direction").length() > 0) {
                mDirection = spine.getAttribute("page-progression-direction");
            }
            String[] ncx = items.get(spine.getAttribute("toc"));
            if (ncx != null) {
                ncxHref = ncx[0];
            }
            for (Element ref : descendants(spine, "itemref")) {
                String idref = ref.getAttribute("idref");
                String[] item = items.get(idref);
                if (item == null) {
                    continue;
                }
                String properties = " " + ref.getAttribute("properties") + " ";
                boolean fixed = properties.contains(" rendition:layout-pre-paginated ")
                        || (mFixedLayout && !properties.contains(" rendition:layout-reflowable "));
                mSpine.add(new SpineItem(idref, item[0], fixed));
            }
        }

        if (navHref != null) {
            mToc = readNav(navHref);
        }
        if (mToc == null && ncxHref != null) {
            mToc = readNcx(ncxHref);
        }
        nameSpineItems();
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Directory of the package document inside the zip, e.g. "OEBPS/", or "" at the root. Paths
     * given to getContent, getInputStream and getManifestItem are relative to it.
     */
    public String getBasePath() {
        return mBasePath;
    }

    /**
     * Null when the book has neither a nav document nor an NCX that can be read.
     */
    public NavigationTable getTableOfContents() {
        return mToc;
    }

    public List<SpineItem> getSpineItems() {
        return Collections.unmodifiableList(mSpine);
    }

    public SpineItem getSpineItem(String idref) {
        for (SpineItem item : mSpine) {
            if (item.getIdRef().equals(idref)) {
                return item;
            }
        }
        return null;
    }

    public ManifestItem getManifestItem(String relativePath) {
        return mManifest.get(resolve(mBasePath, relativePath));
    }

    /**
     * The bytes of a file of the book, or null when the book has no such file.
     */
    public byte[] getContent(String relativePath) {
        try {
            return mContainer.readEntry(resolve(mBasePath, relativePath));
        } catch (IOException e) {
            return null;
        }
    }

    public InputStream getInputStream(String relativePath) {
        byte[] content = getContent(relativePath);
        return content == null ? null : new ByteArrayInputStream(content);
    }

    /**
     * The book as the reader page's openBook takes it: the root URL of the files relative to the
     * page, the layout and the spine in reading order.
     */
    public JSONObject toJSON() throws JSONException {
        JSONArray items = new JSONArray();
        for (SpineItem item : mSpine) {
            JSONObject json = new JSONObject();
            json.put("href", item.getHref());
            json.put("idref", item.getIdRef());
            json.put("title", item.getTitle());
            json.put("rendition_layout", item.isFixedLayout() ? "pre-paginated" : "reflowable");
            items.put(json);
        }
        JSONObject spine = new JSONObject();
        spine.put("direction", mDirection);
        spine.put("items", items);
        JSONObject json = new JSONObject();
        json.put("rootUrl", mBasePath);
        json.put("title", mTitle);
        json.put("rendition_layout", mFixedLayout ? "pre-paginated" : "reflowable");
        json.put("spine", spine);
        return json;
    }

    // EPUB 3: <nav epub:type="toc"><ol><li><a href="...">title</a><ol>...</ol></li></ol></nav>
    private NavigationTable readNav(String href) {
        try {
            byte[] data = mContainer.readEntry(resolve(mBasePath, href));
            if (data == null) {
                return null;
            }
            Element html = parseXml(data).getDocumentElement();
            Element nav = null;
            for (Element e : descendants(html, "nav")) {
                String type = e.getAttributeNS(OPS_NS, "type");
                if ((" " + type + " ").contains(" toc ")) {
                    nav = e;
                    break;
                }
                if (nav == null) {
                    nav = e;
                }
            }
            if (nav == null) {
                return null;
            }
            String title = "";
            for (Element h : children(nav, null)) {
                if (name(h).matches("h[1-6]")) {
                    title = text(h);
                }
            }
            NavigationTable table = new NavigationTable("toc", title, href);
            for (Element ol : children(nav, "ol")) {
                readNavList(ol, table);
            }
            return table;
        } catch (Exception e) {
            return null;
        }
    }

    private void readNavList(Element ol, NavigationElement parent) {
        for (Element li : children(ol, "li")) {
            NavigationElement element = null;
            for (Element label : children(li, null)) {
                if ("a".equals(name(label))) {
                    element = new NavigationPoint(text(label), label.getAttribute("href"));
                    break;
                } else if ("span".equals(name(label))) {
                    element = new NavigationElement(text(label));
                    break;
                }
            }
            if (element == null) {
                continue;
            }
            parent.appendChild(element);
            for (Element sub : children(li, "ol")) {
                readNavList(sub, element);
            }
        }
    }

    // EPUB 2: <navMap><navPoint><navLabel><text>title</text></navLabel><content src="..."/>...
    private NavigationTable readNcx(String href) {
        try {
            byte[] data = mContainer.readEntry(resolve(mBasePath, href));
            if (data == null) {
                return null;
            }
            Element ncx = parseXml(data).getDocumentElement();
            String title = "";
            for (Element docTitle : children(ncx, "docTitle")) {
                title = text(docTitle);
            }
            NavigationTable table = new NavigationTable("toc", title, href);
            for (Element navMap : children(ncx, "navMap")) {
                readNavPoints(navMap, table);
            }
            return table;
        } catch (Exception e) {
            return null;
        }
    }

    private void readNavPoints(Element parent, NavigationElement into) {
        for (Element point : children(parent, "navPoint")) {
            String label = "";
            for (Element navLabel : children(point, "navLabel")) {
                label = text(navLabel);
            }
            String src = "";
            for (Element content : children(point, "content")) {
                src = content.getAttribute("src");
            }
            NavigationPoint element = new NavigationPoint(label, src);
            into.appendChild(element);
            readNavPoints(point, element);
        }
    }

    // Each spine item takes the title of the first table-of-contents link to its file; a file
    // without one continues the chapter before it.
    private void nameSpineItems() {
        Map<String, String> titles = new HashMap<String, String>();
        if (mToc != null) {
            String navDir = mToc.getSourceHref();
            navDir = navDir.substring(0, navDir.lastIndexOf('/') + 1);
            collectTitles(mToc, mBasePath + navDir, titles);
        }
        String last = "";
        for (SpineItem item : mSpine) {
            String title = titles.get(resolve(mBasePath, item.getHref()));
            if (title != null) {
                last = title;
            }
            item.mTitle = last;
        }
    }

    private void collectTitles(NavigationElement parent, String dir, Map<String, String> titles) {
        for (NavigationElement element : parent.getChildren()) {
            if (element instanceof NavigationPoint) {
                String file = resolve(dir, ((NavigationPoint) element).getContent());
                if (!titles.containsKey(file)) {
                    titles.put(file, element.getTitle());
                }
            }
            collectTitles(element, dir, titles);
        }
    }

    /**
     * A link against a directory, as a zip path: the #fragment and ?query dropped, percent escapes
     * decoded, "." and ".." folded.
     */
    static String resolve(String dir, String href) {
        int cut = href.indexOf('#');
        if (cut >= 0) {
            href = href.substring(0, cut);
        }
        cut = href.indexOf('?');
        if (cut >= 0) {
            href = href.substring(0, cut);
        }
        try {
            href = URLDecoder.decode(href.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // kept as written
        }
        String path = href.startsWith("/") ? href.substring(1) : dir + href;
        List<String> parts = new ArrayList<String>();
        for (String part : path.split("/")) {
            if (part.isEmpty() || ".".equals(part)) {
                continue;
            }
            if ("..".equals(part)) {
                if (!parts.isEmpty()) {
                    parts.remove(parts.size() - 1);
                }
            } else {
                parts.add(part);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(part);
        }
        return sb.toString();
    }

    static Document parseXml(byte[] data) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        // A DOCTYPE must not send the parser to the network for its DTD.
        builder.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        return builder.parse(new ByteArrayInputStream(data));
    }

    /** Element descendants with the local name, in document order. */
    static List<Element> descendants(Element root, String localName) {
        List<Element> list = new ArrayList<Element>();
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                if (localName.equals(name(n))) {
                    list.add((Element) n);
                }
                list.addAll(descendants((Element) n, localName));
            }
        }
        return list;
    }

    /** Element children, all of them when localName is null. */
    static List<Element> children(Element parent, String localName) {
        List<Element> list = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(name(n)))) {
                list.add((Element) n);
            }
        }
        return list;
    }

    private static String name(Node n) {
        return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
    }

    private static String text(Element e) {
        return e.getTextContent().trim().replaceAll("\\s+", " ");
    }
}
