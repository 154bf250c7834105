/*
 * Stores and reads the list of downloaded books in download_book_table, taking writable and
 * readable handles from the shared DatabaseHelper. addBook inserts or overwrites one row per book
 * id, and updateChapter and queryChapter keep a chapter string on that row. queryBook and getCount
 * read the whole table, and deleteBook removes a batch in one transaction. fromCursor turns each
 * row into a DownloadBookBean.
 */
package cn.jalnotia.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.jalnotia.bean.BookInfo;
import cn.jalnotia.support.bean.DownloadBookBean;

import java.util.ArrayList;
import java.util.List;

public class DownloadBookDBTask {

	private DownloadBookDBTask() {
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
	 * replace runs INSERT OR REPLACE on the bookid primary key, so adding a book already in the
	 * table replaces its whole row; columns not put here, such as chapter and reading_progress,
	 * read back as null afterwards.
	 */
	public static void addBook(BookInfo bookInfo, int userId) {
		ContentValues cv = new ContentValues();
		cv.put("bookid", bookInfo.getBookID());
		cv.put("categoryid1", bookInfo.getCategoryID());
		cv.put("categoryid2", bookInfo.getCategoryID());
		cv.put("image_url", bookInfo.getImgPath01());
		cv.put("book_url", bookInfo.getBookPath());
		cv.put("book_name", bookInfo.getBookName());
		cv.put("book_size", bookInfo.getSize());
		cv.put("author", bookInfo.getTeacherName());
		cv.put("create_time", System.currentTimeMillis());
		getWsd().replace("download_book_table", null, cv);
	}

	/**
	 * Returns true only when a row for bookId already existed; for a book never added, nothing is
	 * saved and false is returned.
	 */
	public static boolean updateChapter(int bookId, String chapter) {
		String selection = "bookid = ?";
		String bookIdArg = String.valueOf(bookId);
		ContentValues cv = new ContentValues();
		cv.put("chapter", chapter);
		int result = getWsd().update("download_book_table", cv, selection,
				new String[] { bookIdArg });
		return result > 0;
	}

	/**
	 * Returns null when no row matches or the chapter was never set; bookid is the primary key, so
	 * at most one row can match.
	 */
	public static String queryChapter(int bookId){
		String chapter = null;
		String selection = "bookid = ?";
		String bookIdArg = String.valueOf(bookId);
		Cursor cursor = getRsd().query("download_book_table",null,selection,new String[]{bookIdArg},null,null,null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int index = cursor.getColumnIndexOrThrow("chapter");
				chapter = cursor.getString(index);
			}
			cursor.close();
		}
		return chapter;
	}
	
	/**
	 * A null list does nothing. All deletes share one transaction on the helper's open database,
	 * so they are committed together at endTransaction.
	 */
	public static void deleteBook(int userId, List<DownloadBookBean> list) {
		if (list != null) {
			getWsd().beginTransaction();
			int size = list.size();
			for (int i = 0; i < size; i++) {
				String selection = "bookid = ?";
				String bookIdArg = String.valueOf(list.get(i).getBookId());
				getWsd().delete("download_book_table", selection,
						new String[] { bookIdArg });
			}
			getWsd().setTransactionSuccessful();
			getWsd().endTransaction();
		}
	}

	/**
	 * Counts every row in the table and closes the cursor even if getCount throws.
	 */
	public static int getCount(int userid) {
		Cursor cursor = getRsd().query("download_book_table", null, null, null, null, null, null);
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}

	/**
	 * Returns an empty list when the table has no rows; if mapping a row throws, the error is
	 * printed and the rows read before it are returned.
	 */
	public static List<DownloadBookBean> queryBook(int userid) {
		List<DownloadBookBean> list = new ArrayList<DownloadBookBean>();
		Cursor cursor = getRsd().query("download_book_table", null, null, null,
				null, null, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					DownloadBookBean bean = fromCursor(cursor);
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

	/**
	 * Every column listed here must be in the cursor, because getColumnIndexOrThrow throws
	 * IllegalArgumentException otherwise; the queries in this class pass a null projection, which
	 * returns all columns.
	 */
	static DownloadBookBean fromCursor(Cursor cursor) {

		DownloadBookBean bean = new DownloadBookBean();
		int index = cursor.getColumnIndexOrThrow("bookid");
		bean.setBookId(cursor.getInt(index));

		index = cursor.getColumnIndexOrThrow("categoryid1");
		bean.setCategoryId1(cursor.getInt(index));
		index = cursor.getColumnIndexOrThrow("categoryid2");
		bean.setCategoryId2(cursor.getInt(index));
		index = cursor.getColumnIndexOrThrow("type");
		bean.setType(cursor.getInt(index));
		index = cursor.getColumnIndexOrThrow("image_url");
		bean.setImageUrl(cursor.getString(index));
		index = cursor.getColumnIndexOrThrow("book_url");
		bean.setBookUrl(cursor.getString(index));
		index = cursor.getColumnIndexOrThrow("book_name");
		bean.setBookName(cursor.getString(index));
		index = cursor.getColumnIndexOrThrow("author");
		bean.setAuthor(cursor.getString(index));
		index = cursor.getColumnIndexOrThrow("book_size");
		bean.setBookSize(cursor.getLong(index));
		index = cursor.getColumnIndexOrThrow("reading_progress");
		bean.setReadingProgress(cursor.getString(index));
		index = cursor.getColumnIndexOrThrow("create_time");
		bean.setCreateTime(cursor.getLong(index));
		index = cursor.getColumnIndexOrThrow("chapter");
		bean.setChapter(cursor.getString(index));
		return bean;
	}

}
