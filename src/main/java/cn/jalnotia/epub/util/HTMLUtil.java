package cn.jalnotia.epub.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rewrites the HTML of a book page before a web view gets it. Relative URLs in inserted tags
 * resolve against file:///android_asset/readium-shared-js/, the base URL of those pages.
 */
public class HTMLUtil {

	/** jQuery ($) and the EPUB CFI library (EPUBcfi) that the search scripts call. */
	private static final String SEARCH_SCRIPTS = "<script type=\"text/javascript\" src=\"lib/jquery.js\"></script>"
			+ "<script type=\"text/javascript\" src=\"lib/epubcfi.js\"></script>";

	/** Makes the font family "DroidSansFallback" of the reader settings available in the page. */
	private static final String FONT_SCRIPTS = "<style type=\"text/css\">@font-face{font-family:\"DroidSansFallback\";"
			+ "src:url(\"file:///android_asset/readium-shared-js/fonts/DroidSansFallback.ttf\");}</style>";

	private static final Pattern HEAD_END = Pattern.compile("</head\\s*>", Pattern.CASE_INSENSITIVE);
	private static final Pattern BODY_START = Pattern.compile("<body[^>]*>", Pattern.CASE_INSENSITIVE);
	private static final Pattern IMG_SRC = Pattern.compile("(<img\\b[^>]*?\\bsrc\\s*=\\s*)([\"'])([^\"']*)\\2",
			Pattern.CASE_INSENSITIVE);

	public static String insertSearchScripts(String html) {
		return insertIntoHead(html, SEARCH_SCRIPTS);
	}

	public static String insertFontScripts(String html) {
		return insertIntoHead(html, FONT_SCRIPTS);
	}

	/**
	 * Puts the load timestamp in front of every relative image src ("images/a.png" becomes
	 * "1466000000000images/a.png"), so the web view asks for the image again on every opening of
	 * the book instead of using a cached one. The reader strips it again from the requested URL.
	 */
	public static String hackImageSrcUrls(String html, long timestamp) {
		Matcher m = IMG_SRC.matcher(html);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String src = m.group(3);
			if (src.length() > 0 && !src.startsWith("/") && !src.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*")) {
				src = timestamp + src;
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + m.group(2) + src + m.group(2)));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/** Before </head>, else right after <body>, else in front of everything. */
	private static String insertIntoHead(String html, String tags) {
		Matcher m = HEAD_END.matcher(html);
		if (m.find()) {
			return html.substring(0, m.start()) + tags + html.substring(m.start());
		}
		m = BODY_START.matcher(html);
		if (m.find()) {
			return html.substring(0, m.end()) + tags + html.substring(m.end());
		}
		return tags + html;
	}
}
