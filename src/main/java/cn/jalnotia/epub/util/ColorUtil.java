/*
 * Decides whether a color lies close to white in HSV space and remembers each answer per RGB value
 * in a static SparseBooleanArray, so repeated colors skip the HSV conversion.
 */
package cn.jalnotia.epub.util;

import android.graphics.Color;
import android.util.SparseBooleanArray;

public class ColorUtil {
	private static float[] sHsvWhite;

	private static SparseBooleanArray sSimilarArray = new SparseBooleanArray();

	private static final float THRESHOLD = 0.015f;

	/**
	 * 判断颜色是否接近白色
	 */
	public static boolean isSimilarToWhite(int color) {
		// Colors whose red, green and blue are all 0xff return true at once, whatever their alpha,
		// and are never cached.
		if ((~color & 0x00ffffff) == 0) {
			return true;
		}
		boolean result = false;
		// Alpha is masked off, so colors that differ only in alpha share one cache entry.
		int key = color & 0x00ffffff;
		if (sSimilarArray.indexOfKey(key) >= 0) {
			result = sSimilarArray.get(key);
		} else {
			if (sHsvWhite == null) {
				sHsvWhite = new float[3];
				Color.RGBToHSV(0xff, 0xff, 0xff, sHsvWhite);
			}
			float[] hsv = new float[3];
			Color.RGBToHSV(Color.red(color), Color.green(color),
					Color.blue(color), hsv);

			// Squared HSV distance to white (0,0,1), hue as a fraction of a turn weighted by
			// saturation; gray 0xF0F0F0 gives (1 - 0.941)² ≈ 0.0035, below 0.015.
			result = (hsv[0] - sHsvWhite[0]) / 360f * hsv[1] * (hsv[0] - sHsvWhite[0]) / 360f * hsv[1]
					+ (hsv[1] - sHsvWhite[1]) * (hsv[1] - sHsvWhite[1])
					+ (hsv[2] - sHsvWhite[2]) * (hsv[2] - sHsvWhite[2]) < THRESHOLD;
			sSimilarArray.put(key, result);
		}
		return result;
	}
}
