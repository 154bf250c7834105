/*
 * Looks up the app's own meta-data on each call and returns the channel as a string. It falls back
 * to the default when the key or the whole meta-data bundle is missing.
 */
package cn.jalnotia.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import cn.jalnotia.support.MotoonApplication;

/**
 * The distribution channel, read from the manifest's meta-data "CHANNEL" ("official" when none is
 * given).
 */
public class ChannelUtil {

	private static final String KEY_CHANNEL = "CHANNEL";
	private static final String DEFAULT_CHANNEL = "official";

	public static String getChannel() {
		MotoonApplication app = MotoonApplication.getInstance();
		try {
			ApplicationInfo info = app.getPackageManager().getApplicationInfo(
					app.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get(KEY_CHANNEL) != null) {
				// String.valueOf also covers a channel the manifest gives as a number, which
				// Bundle stores as an Integer.
				return String.valueOf(info.metaData.get(KEY_CHANNEL));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return DEFAULT_CHANNEL;
	}
}
