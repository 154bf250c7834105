package cn.jalnotia.utils;

/**
 * Text helpers for file addresses.
 */
public class StringUtils {

	/**
	 * The file name at the end of an address, without its query or fragment: ".../books/12.epub?v=2"
	 * gives "12.epub". Used to name the local copy of a download.
	 */
	public static String parseSuffix(String url) {
		if (url == null) {
			return null;
		}
		String name = url;
		int cut = name.indexOf('?');
		if (cut >= 0) {
			name = name.substring(0, cut);
		}
		cut = name.indexOf('#');
		if (cut >= 0) {
			name = name.substring(0, cut);
		}
		return name.substring(name.lastIndexOf('/') + 1);
	}

	public static boolean isEmptyTrim(String text) {
		return text == null || text.trim().length() == 0;
	}
}
