/*
 * Static logging helpers; e prints the stack trace of a non-null throwable.
 */
package cn.jalnotia.common.log;

import java.util.logging.Logger;

public class EasyLog {
	private static Logger logger = Logger.getLogger("motoon");

	public static void w(String msg) {
	}

	public static void e(Throwable e) {
		if (e != null) {
			e.printStackTrace();
		}
	}

    public static void pr(String s) {
    }


}
