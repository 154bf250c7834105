package cn.jalnotia.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time texts: a duration in seconds as hours, minutes and seconds, and how long ago a moment (ms)
 * was.
 */
public class SimpleDateUtils {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * 75 gives "1分15秒", 3725 gives "1小时2分5秒".
	 */
	public static String getTimeFormatHMS(int seconds) {
		int hours = seconds / 3600;
		int minutes = seconds % 3600 / 60;
		int rest = seconds % 60;
		StringBuilder sb = new StringBuilder();
		if (hours > 0) {
			sb.append(hours).append("小时");
		}
		if (hours > 0 || minutes > 0) {
			sb.append(minutes).append("分");
		}
		sb.append(rest).append("秒");
		return sb.toString();
	}

	/**
	 * "刚刚" within a minute, then minutes, hours and days ago; a week or more gives the date.
	 */
	public static String JudgeTimeForBefore(long time) {
		long diff = System.currentTimeMillis() - time;
		if (diff < MINUTE) {
			return "刚刚";
		} else if (diff < HOUR) {
			return diff / MINUTE + "分钟前";
		} else if (diff < DAY) {
			return diff / HOUR + "小时前";
		} else if (diff < 7 * DAY) {
			return diff / DAY + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
	}
}
