package cn.jalnotia.common;

import android.util.DisplayMetrics;
import android.widget.Toast;

import cn.jalnotia.support.MotoonApplication;

/**
 * App-wide shortcuts: the screen metrics (filled by EntryActivity) and a short toast.
 */
public class J {

	public static DisplayMetrics mMetrics = new DisplayMetrics();

	public static void toast(String text) {
		Toast.makeText(MotoonApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
	}
}
