/*
 * Every message ends in a Toast. The text-only and picture methods each have a resource-id
 * overload that resolves the string and delegates. All three error entry points go through
 * errorText, which picks the text, and then show it as a picture toast with the notice image.
 */
package cn.jalnotia.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalnotia.guokao.R;
import cn.jalnotia.support.MotoonApplication;

/**
 * Toasts: plain text, text with a picture, and the text for an error code of a request (null is no
 * answer, I00199 nothing found, E00048 / E00049 the server's codes).
 */
public class MessageUtil {

	public static void showToastTextOnly(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToastTextOnly(Context context, int resId) {
		showToastTextOnly(context, context.getString(resId));
	}

	public static void showToastWithPicture(Context context, String text, int drawableId) {
		// The toast's view is built in code: a vertical, centred column with the picture above the
		// text, 16 dp of padding turned into pixels by DensityUtil, and a black background at 0xCC
		// alpha (about 80%) under white text.
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		int padding = DensityUtil.dip2px(context, 16);
		layout.setPadding(padding, padding, padding, padding);
		layout.setBackgroundColor(0xCC000000);
		ImageView image = new ImageView(context);
		image.setImageResource(drawableId);
		layout.addView(image);
		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setTextColor(0xFFFFFFFF);
		layout.addView(textView);

		Toast toast = new Toast(context);
		toast.setView(layout);
		// Gravity CENTER with zero offsets puts the toast in the middle of the screen instead of
		// the usual bottom position.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void showToastWithPicture(Context context, int resId, int drawableId) {
		showToastWithPicture(context, context.getString(resId), drawableId);
	}

	public static void error(Context context, String code) {
		showToastWithPicture(context, errorText(context, code, null), R.drawable.img_notice);
	}

	/**
	 * fallback replaces the generic invalid-data text for a code that has no text of its own.
	 */
	public static void error(Context context, String code, String fallback) {
		showToastWithPicture(context, errorText(context, code, fallback), R.drawable.img_notice);
	}

	/**
	 * Uses the application instance as the Context, so it can be called where no activity is at
	 * hand. The toast is the same as error(context, code) shows.
	 */
	public static void makeErrorToast(String code) {
		error(MotoonApplication.getInstance(), code);
	}

	/**
	 * Codes are compared ignoring case, so "e00048" matches too. A non-null code that is not
	 * listed returns fallback as it is, or the invalid-data string when fallback is null. For
	 * example, code "X1" with fallback "Try later" gives "Try later", and with a null fallback
	 * gives message_invalid_data.
	 */
	private static String errorText(Context context, String code, String fallback) {
		int resId;
		if (code == null) {
			// A null code means no answer came. A connected network then gives message_c00005, and
			// no connection gives message_e00016.
			resId = NetUtil.isNetworkConnected(context) ? R.string.message_c00005
					: R.string.message_e00016;
		} else if ("I00199".equalsIgnoreCase(code)) {
			resId = R.string.message_not_found;
		} else if ("E00048".equalsIgnoreCase(code)) {
			resId = R.string.message_E00048;
		} else if ("E00049".equalsIgnoreCase(code)) {
			resId = R.string.message_E00049;
		} else if (fallback != null) {
			return fallback;
		} else {
			resId = R.string.message_invalid_data;
		}
		return context.getString(resId);
	}
}
