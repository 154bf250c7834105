/*
 * Exposes a native routine from the "image" library that recolors bitmap pixels.
 */
package cn.jalnotia.epub.util;

import android.graphics.Bitmap;

public class ImageUtil {
	static {
		System.loadLibrary("image");
	}

	/**
	 * 替换位图中像素的颜色
	 */
	public static native void replaceColor(Bitmap bitmap, int oldColor,
			int newColor);
}
