/*
 * Hands an exam history and its practice history list between callers through two static maps that
 * share one key. put stores both under the current millisecond time and returns it, the getters
 * read each half, and remove drops both together. An unknown or removed key yields null from
 * either getter.
 */
package cn.jalnotia.utils;

import android.support.v4.util.LongSparseArray;

import cn.jalnotia.bean.ExamineHistory;
import cn.jalnotia.support.bean.PracticeHistoryBean;

import java.util.List;

public class ExamHistoryHelper {
	
	private final static LongSparseArray<ExamineHistory> sExamineHistoryMap = new LongSparseArray<ExamineHistory>();
	private final static LongSparseArray<List<PracticeHistoryBean>> sPracticeHistoryMap = new LongSparseArray<List<PracticeHistoryBean>>();
	
	/**
	 * @return save key
	 */
	public static long put(ExamineHistory examineHistory, List<PracticeHistoryBean> practiceHistory) {
		final long time = System.currentTimeMillis();
		sExamineHistoryMap.put(time, examineHistory);
		sPracticeHistoryMap.put(time, practiceHistory);
		return time;
	}
	
	public static ExamineHistory getExamineHistory(long key) {
		return sExamineHistoryMap.get(key);
	}
	
	public static List<PracticeHistoryBean> getPracticeHistory(long key) {
		return sPracticeHistoryMap.get(key);
	}
	
	public static void remove(long key) {
		sExamineHistoryMap.remove(key);
		sPracticeHistoryMap.remove(key);
	}

}
