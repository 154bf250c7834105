package cn.jalnotia.utils;

/**
 * Writes a number in Chinese numerals, e.g. 3 as "三", 12 as "十二", 105 as "一百零五" and
 * 10001 as "一万零一".
 */
public class IntToCNUtil {

	private static final char[] DIGITS = {'零', '一', '二', '三', '四', '五', '六', '七', '八', '九'};
	private static final String[] UNITS = {"", "十", "百", "千"};
	private static final String[] SECTIONS = {"", "万", "亿"};
	private static final int[] POWERS = {1, 10, 100, 1000};

	public static String intToZH(int number) {
		if (number == 0) {
			return "零";
		}
		StringBuilder sb = new StringBuilder();
		long n = number;
		if (n < 0) {
			sb.append('负');
			n = -n;
		}
		int begin = sb.length();
		// Four-digit sections, lowest first: 123456789 gives 6789, 2345, 1.
		int[] sections = new int[3];
		int count = 0;
		while (n > 0) {
			sections[count++] = (int) (n % 10000);
			n /= 10000;
		}
		// Zeros between written digits collapse into one "零"; trailing zeros are not written.
		boolean zero = false;
		for (int s = count - 1; s >= 0; s--) {
			if (sections[s] == 0) {
				zero = true;
				continue;
			}
			for (int u = 3; u >= 0; u--) {
				int d = sections[s] / POWERS[u] % 10;
				if (d == 0) {
					if (sb.length() > begin) {
						zero = true;
					}
				} else {
					if (zero) {
						sb.append('零');
						zero = false;
					}
					sb.append(DIGITS[d]).append(UNITS[u]);
				}
			}
			sb.append(SECTIONS[s]);
			zero = false;
		}
		// 10 to 19 (and 十万 etc.) are written without the leading "一".
		if (sb.indexOf("一十", begin) == begin) {
			sb.deleteCharAt(begin);
		}
		return sb.toString();
	}
}
