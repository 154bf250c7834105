package cn.jalnotia.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * Thumbnail address of an image on the image host: the host scales it by the imageView2 query.
 * mode is the imageView2 mode (1 crops to the size, 2 fits in it, 5 crops keeping the short side);
 * the size is 120 x 160 dp for mode 1 (book covers) and 160 x 110 dp otherwise (course pictures).
 */
public class QiNiuImageUtils {

	public static String getThumbnailUrl(Context context, String path, int mode) {
		if (TextUtils.isEmpty(path)) {
			return path;
		}
		int width = DensityUtil.dip2px(context, mode == 1 ? 120 : 160);
		int height = DensityUtil.dip2px(context, mode == 1 ? 160 : 110);
		return path + (path.contains("?") ? "&" : "?") + "imageView2/" + mode + "/w/" + width
				+ "/h/" + height;
	}
}
