package cn.jalnotia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.jalnotia.support.MotoonApplication;

/**
 * Whether a login is stored: the "settingpref" preferences hold a user id and a token once the
 * splash's login succeeded.
 */
public class UserInfoUtils {

	private static final String SETTING_PREF = "settingpref";

	public static boolean isLoggedInUser() {
		SharedPreferences settings = MotoonApplication.getInstance()
				.getSharedPreferences(SETTING_PREF, Context.MODE_PRIVATE);
		return settings.getInt("userID", 0) > 0
				&& !TextUtils.isEmpty(settings.getString("token", ""));
	}
}
