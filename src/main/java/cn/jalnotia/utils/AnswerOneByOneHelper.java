/*
 * Passes answer lists between callers through a static map. put stores a list under the current
 * millisecond time and returns that key, getAnswer reads it back, and the entry stays until remove
 * is called.
 */
package cn.jalnotia.utils;

import android.support.v4.util.LongSparseArray;

import cn.jalnotia.support.bean.AnswerOneByOneBean;

import java.util.List;

public class AnswerOneByOneHelper {
	
	private final static LongSparseArray<List<AnswerOneByOneBean>> sAnswerMap = new LongSparseArray<List<AnswerOneByOneBean>>();
	
	public static long put(List<AnswerOneByOneBean> info) {
		final long time = System.currentTimeMillis();
		sAnswerMap.put(time, info);
		return time;
	}
	
	public static List<AnswerOneByOneBean> getAnswer(long time) {
		return sAnswerMap.get(time);
	}
	
	public static void remove(long time) {
		sAnswerMap.remove(time);
	}

}
