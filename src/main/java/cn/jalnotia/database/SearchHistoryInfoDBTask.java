/*
 * Keeps search strings in search_history_info and returns the ones containing a key, prefix
 * matches first. add removes an existing copy before inserting, so repeating a search does not
 * leave duplicate rows.
 */
package cn.jalnotia.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryInfoDBTask {

	private SearchHistoryInfoDBTask() {

	}

	private static SQLiteDatabase getWsd() {
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		return databaseHelper.getWritableDatabase();
	}

	private static SQLiteDatabase getRsd() {
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		return databaseHelper.getReadableDatabase();
	}

	public static boolean add(String history) {

		boolean result = false;
		// Deleting the old copy and inserting again gives the entry a new row, so under the id
		// DESC order of startWith it moves to the front if ids grow with each insert.
		if (historyIsExisted(history)) {
			deleteItem(history);
		}

		ContentValues cv = new ContentValues();
		cv.put("History", history);
		if (getWsd().insert("search_history_info", null, cv) != -1)
			result = true;

		return result;

	}

	// check the item is exist. if exist return true,else return false
	private static boolean historyIsExisted(String history) {
		boolean result = false;

		String where = "History = ?";

		Cursor c = getRsd().query("search_history_info", null, where, new String[] { history }, null,
				null, null);
		if (c.moveToNext()) {
			result = true;
		}
		c.close();
		return result;

	}

	public static List<String> startWith(String key) {

		List<String> afterList = new ArrayList<String>();
		List<String> beforeList = new ArrayList<String>();

		String where = "History like ?";
		// Wrapping the key in % lets LIKE find it anywhere in the entry.
		String args = "%" + key + "%";
		String order = "id DESC";

		Cursor c = getRsd().query("search_history_info", null, where, new String[] { args }, null,
				null, order);

		while (c.moveToNext()) {

			String id = c.getString(c.getColumnIndex("History"));
			Log.i("history", id);
			beforeList.add(id);
		}

		// entries starting with the key come first, the other matches follow
		for (int i = 0; i < beforeList.size();) {

			// SQLite LIKE ignores ASCII case but startsWith does not, so "AB" found for key "ab"
			// falls into the second group.
			if (beforeList.get(i).startsWith(key)) {

				afterList.add(beforeList.get(i));

				// i is not advanced after a removal because the next entry has shifted into index
				// i; for example key ab and rows [ab, xab, abc] give [ab, abc, xab].
				beforeList.remove(i);

			} else {
				i++;
			}
		}
		for (int i = 0; i < beforeList.size(); i++) {
			afterList.add(beforeList.get(i));
		}
		beforeList.clear();
		c.close();
		return afterList;
	}

	public static void deleteAll() {

		getWsd().delete("search_history_info", null, null);
	}

	public static void deleteItem(String item) {
		String where = "History = ?";

		getWsd().delete("search_history_info", where, new String[] { item });

	}

}
