/*
 * Reads and deletes download records in the SQLite table "filedownloader" through one lazily
 * created helper shared by the whole class. getDownLoadModel maps a row into a FileDownloadModel
 * and turns interrupted states into paused. getProgress turns that model into a whole percentage,
 * and delete removes a row by its id.
 */
package com.liulishuo.filedownloader.services;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.liulishuo.filedownloader.database.SqliteDatabaseOpenHelper;
import com.liulishuo.filedownloader.model.FileDownloadModel;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

public class FileDownloadModelHelper {

	public static final String TABLE_NAME = "filedownloader";

	/**
	 * Created on the first getRsd call and then reused by every later query and delete.
	 */
	private static SqliteDatabaseOpenHelper dbOpenHelper;

	/**
	 * Returns the writable database of a single shared helper, created on first use.
	 */
	private static synchronized SQLiteDatabase getRsd() {
		if (dbOpenHelper == null) {
			dbOpenHelper = new SqliteDatabaseOpenHelper(
					FileDownloadHelper.getAppContext());
		}
		SQLiteDatabase rsd = dbOpenHelper.getWritableDatabase();
		return rsd;
	}

	/**
	 * Always returns a model, even when no row has this id. In that case its fields keep their
	 * initial values.
	 */
	public static FileDownloadModel getDownLoadModel(int id) {
		Cursor cursor = getRsd().rawQuery(
				"SELECT * FROM " + TABLE_NAME + " where _id=" + id, null);
		FileDownloadModel model = new FileDownloadModel();
		try {
			// If several rows matched, each one would overwrite the same model, so the last row
			// read wins.
			while (cursor.moveToNext()) {
				model.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				model.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				// pathAsDirectory is stored as a number, and only the value 1 counts as true.
				model.setPath(cursor.getString(cursor.getColumnIndex("path")),(cursor.getShort(cursor.getColumnIndex("pathAsDirectory")) == 1));
				model.setStatus((byte)cursor.getShort(cursor.getColumnIndex("status")));
				model.setSoFar(cursor.getLong(cursor.getColumnIndex("sofar")));
				model.setTotal(cursor.getLong(cursor.getColumnIndex("total")));
				model.setErrMsg(cursor.getString(cursor.getColumnIndex("errMsg")));
				model.setETag(cursor.getString(cursor.getColumnIndex("etag")));
				model.setFilename(cursor.getString(cursor.getColumnIndex("filename")));
				// unfinished downloads are restored as paused
				if(model.getStatus() == FileDownloadStatus.progress
					|| model.getStatus() == FileDownloadStatus.connected
					|| model.getStatus() == FileDownloadStatus.error
					|| (model.getStatus() == FileDownloadStatus.pending
					&& model.getSoFar() > 0)){
					model.setStatus(FileDownloadStatus.paused);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}
		return model;
	}

	public static void delete(int id) {
		String whereClause = "_id = ?";
		String whereArgs = String.valueOf(id);
		getRsd().delete(TABLE_NAME, whereClause, new String[] { whereArgs });
	}

	/**
	 * soFar is multiplied by 100 as a long before the division, and the result truncates. For
	 * example, 512 of 2048 bytes gives 51200 / 2048 = 25. A total of 0 or less leaves the result
	 * at 0.
	 */
	public static int getProgress(int id) {
		int progress = 0;
		if (getDownLoadModel(id) != null && getDownLoadModel(id).getTotal() > 0) {
			progress = (int) (getDownLoadModel(id).getSoFar() * 100 / getDownLoadModel(id).getTotal());
			
		}
		return progress;
	}

}
