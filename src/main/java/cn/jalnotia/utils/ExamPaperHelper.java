/*
 * Caches result strings by integer id in a static LRU cache capped by total encoded byte length.
 * Each entry expires 12 hours after its last put, through a delayed Handler message whose what is
 * the id. The no-argument Handler binds to the Looper of the thread that first loads this class,
 * so that thread needs one.
 */
package cn.jalnotia.utils;

import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;

public class ExamPaperHelper {
	
	private static final int MAX_SIZE = 3072 * 1024;
	/**
	 * 12 hours, 43,200,000 ms, computed in int without overflow.
	 */
	private static final long TIMEOUT = 3600 * 12 * 1000;
	
	private static final Handler sHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int id = msg.what;
			removeMessages(id);
			sCache.remove(id);
		}
	};
	private static final LruPaperCache sCache = new LruPaperCache(MAX_SIZE);
	
	private static class LruPaperCache extends LruCache<Integer, String> {
		
		public LruPaperCache(int maxSize) {
			super(maxSize);
		}
		
		@Override
		protected int sizeOf(Integer key, String value) {
			if (null == value) {
				return 0;
			}
			return value.getBytes().length;
		}
		
	}
	
	/**
	 * Removing the pending message first leaves at most one expiry per id and restarts the 12 hour
	 * window.
	 */
	public static void put(int id, String result) {
		sHandler.removeMessages(id);
		sHandler.sendEmptyMessageDelayed(id, TIMEOUT);
		sCache.put(id, result);
	}
	
	/**
	 * LruCache.get still marks the entry as most recently used for eviction; only the expiry timer
	 * is left alone.
	 */
	public static String get(int id) {
		/*
		 * We don't update on read, we update on putting.
		 */
		return sCache.get(id);
	}
	
	public static void remove(int id) {
		sHandler.removeMessages(id);
		sCache.remove(id);
	}

}
