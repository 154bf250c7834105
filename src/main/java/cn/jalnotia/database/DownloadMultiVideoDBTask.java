/*
 * Keeps the list of downloaded multi-video sets in download_multivideo_table through the shared
 * DatabaseHelper. addMultiVideo writes or overwrites one row per multivideoid, and queryMutli maps
 * every row with fromCursor. The two delete methods remove rows by id, either one at a time or as
 * a batch in one transaction. Only this table is touched; rows in download_video_table stay as
 * they are.
 */
package cn.jalnotia.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.jalnotia.costoon.video.entry.MultiVideoAndSubVideos;
import cn.jalnotia.support.bean.DownloadMultiVideoBean;

import java.util.ArrayList;
import java.util.List;

public class DownloadMultiVideoDBTask {
	private DownloadMultiVideoDBTask() {
	}

	private static SQLiteDatabase getWsd() {
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		return databaseHelper.getWritableDatabase();
	}

	private static SQLiteDatabase getRsd() {
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		return databaseHelper.getReadableDatabase();
	}

	/**
	 * Skips the write when the info is null or the video list is null or empty. totle_count stores
	 * the list size, e.g. a set with 5 sub-videos stores 5, and replace overwrites any earlier row
	 * with the same multivideoid.
	 */
	public static void addMultiVideo(MultiVideoAndSubVideos multiVideo, int userId) {
		if (multiVideo.getMultiVideoInfo() != null && multiVideo.getVideoList() != null &&
				multiVideo.getVideoList().size() > 0) {
			ContentValues cv = new ContentValues();
			cv.put("multivideoid", multiVideo.getMultiVideoInfo().getMultiVideoId());
			cv.put("categoryid1", multiVideo.getMultiVideoInfo().getKnowledgeId());
			cv.put("image_url", multiVideo.getMultiVideoInfo().getImgPath());
			cv.put("multi_name", multiVideo.getMultiVideoInfo().getMultiVideoName());
			cv.put("create_time", System.currentTimeMillis());
			cv.put("totle_count", multiVideo.getVideoList().size());
			getWsd().replace("download_multivideo_table", null, cv);
		}
	}

	/**
	 * Returns an empty list when the table is empty; if a row fails to map, the error is printed
	 * and the rows read before it are returned.
	 */
	public static List<DownloadMultiVideoBean> queryMutli(int userId) {
		List<DownloadMultiVideoBean> list = new ArrayList<DownloadMultiVideoBean>();
		Cursor cursor = getRsd().query("download_multivideo_table", null, null, null, null, null, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					DownloadMultiVideoBean bean = fromCursor(cursor);
					list.add(bean);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return list;
	}

	public static void deleteMultiVideo(int userId, int multiVideoId) {
		String selection = "multivideoid = ?";
		String multiVideoIdArg = String.valueOf(multiVideoId);
		getWsd().delete("download_multivideo_table", selection,
				new String[] { multiVideoIdArg });
	}

	/**
	 * Does nothing for a null or empty list; otherwise all the deletes are committed together when
	 * the transaction ends.
	 */
	public static void deleteMultiVideoList(int userId, List<DownloadMultiVideoBean> list) {
		if (list != null && list.size() != 0) {
			getWsd().beginTransaction();
			int size = list.size();
			for (int i = 0; i < size; i++) {
				String selection = "multivideoid = ?";
				String multiVideoIdArg = String.valueOf(list.get(i).getMultiVideoId());
				getWsd().delete("download_multivideo_table", selection,
						new String[] { multiVideoIdArg });
			}
			getWsd().setTransactionSuccessful();
			getWsd().endTransaction();
		}
	}

	/**
	 * Reads six columns by name and leaves categoryid2 and type unset on the bean; if any of the
	 * six columns is missing, getColumnIndexOrThrow throws.
	 */
	static DownloadMultiVideoBean fromCursor(Cursor cursor) {
		DownloadMultiVideoBean bean = new DownloadMultiVideoBean();
		int index = cursor.getColumnIndexOrThrow("multivideoid");
		bean.setMultiVideoId(cursor.getInt(index));
		index = cursor.getColumnIndexOrThrow("categoryid1");
		bean.setCategoryId1(cursor.getInt(index));
		index = cursor.getColumnIndexOrThrow("image_url");
		bean.setImageUrl(cursor.getString(index));
		index = cursor.getColumnIndexOrThrow("multi_name");
		bean.setMultiName(cursor.getString(index));
		index = cursor.getColumnIndexOrThrow("create_time");
		bean.setCreateTime(cursor.getLong(index));
		index = cursor.getColumnIndexOrThrow("totle_count");
		bean.setTotleCount(cursor.getInt(index));
		return bean;
	}
}
