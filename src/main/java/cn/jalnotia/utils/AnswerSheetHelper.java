/*
 * Hands answer sheet lists between callers through a static map keyed by the millisecond time at
 * put. getAnswer reads by that key, and entries stay until remove is called.
 */
package cn.jalnotia.utils;

import android.support.v4.util.LongSparseArray;

import cn.jalnotia.support.bean.AnswerSheetBean;

import java.util.List;

public class AnswerSheetHelper {
	
private final static LongSparseArray<List<AnswerSheetBean>> sAnswerMap = new LongSparseArray<List<AnswerSheetBean>>();
	
	public static long put(List<AnswerSheetBean> info) {
		final long time = System.currentTimeMillis();
		sAnswerMap.put(time, info);
		return time;
	}
	
	public static List<AnswerSheetBean> getAnswer(long time) {
		return sAnswerMap.get(time);
	}
	
	public static void remove(long time) {
		sAnswerMap.remove(time);
	}
	
}
