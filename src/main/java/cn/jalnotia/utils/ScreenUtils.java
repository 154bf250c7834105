package cn.jalnotia.utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;

/**
 * Screen facts the reader needs.
 */
public class ScreenUtils {

	/**
	 * True when a software navigation bar takes part of the screen: the real display is larger than
	 * the area given to the app.
	 */
	public static boolean hasNavBar(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics real = new DisplayMetrics();
		display.getRealMetrics(real);
		DisplayMetrics usable = new DisplayMetrics();
		display.getMetrics(usable);
		return real.widthPixels > usable.widthPixels || real.heightPixels > usable.heightPixels;
	}
}
