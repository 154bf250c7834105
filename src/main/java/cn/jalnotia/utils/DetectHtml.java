package cn.jalnotia.utils;

import java.util.regex.Pattern;

/**
 * Tells HTML from plain text: a text is HTML when it holds a tag such as "<p>", "</b>" or
 * "<img src=...>", or a character entity such as "&nbsp;" or "&#8220;".
 */
public class DetectHtml {

	private static final Pattern HTML = Pattern.compile(
			"</?[a-zA-Z][a-zA-Z0-9]*(\\s[^<>]*)?/?>|&(#[0-9]+|#[xX][0-9a-fA-F]+|[a-zA-Z][a-zA-Z0-9]*);");

	public static boolean isHtml(String text) {
		return text != null && HTML.matcher(text).find();
	}
}
