/*
 * Stores reading notes and bookmarks as rows of the notes table, through the DatabaseHelper
 * singleton. The three batch adders turn page-level Bookmark, Note or Notes objects into
 * ContentValues and write them with replace inside one transaction, stamping sync_flag 0 and
 * opreate_flag 1. add writes a single Notes with flags chosen by the caller. The fetch methods
 * filter by user and book, by the flag pair or by create_time, and copy every column back into
 * Notes objects. getCursor and fromCursor leave cursor handling and NoteBean conversion to the
 * caller, and create_time also serves as the key for single-row lookup and deletion.
 */
package cn.jalnotia.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.jalnotia.bean.Notes;
import cn.jalnotia.epub.model.Bookmark;
import cn.jalnotia.epub.model.Note;
import cn.jalnotia.support.bean.NoteBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Only static members are used, and the private constructor below stops instances from being made.
 */
public class NotesDBTask {

	/**
	 * notes 表中 notes_type 笔记类型{1.笔记 2.书签}
	 */

	private NotesDBTask() {

	}

	/**
	 * Asks the helper singleton for the writable database on every call instead of keeping a
	 * reference, so each statement below fetches it again.
	 */
	private static SQLiteDatabase getWsd() {
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		return databaseHelper.getWritableDatabase();
	}

	/**
	 * Read-side counterpart of getWsd, also fetched again on every call.
	 */
	private static SQLiteDatabase getRsd() {
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		return databaseHelper.getReadableDatabase();
	}

	/**
	 * 批量添加书签
	 * 
	 * @param listbookamrk
	 *            ： 页面的书签（Bookmark）
	 */
	public static boolean addBookmark(List<Bookmark> listbookamrk, int userid, int bookid) {
		// A null list returns false at once; an empty list still opens and commits an empty
		// transaction and returns true.
		boolean result = false;
		if (listbookamrk == null) {
			return false;
		} else {

			// Begin, each replace, success and end all call getWsd() separately, so they form one
			// transaction only if the helper returns the same database object every time.
			getWsd().beginTransaction();
			for (int i = 0; i < listbookamrk.size(); i++) {

				// Null entries are skipped without changing the result, and the remaining
				// bookmarks are still written.
				if (listbookamrk.get(i) != null) {
					ContentValues cv = new ContentValues();

					cv.put("user_id", userid);
					// Bookmarks get fixed values: type 0, the book id as item_id, notes_type 2
					// (the value fetchBookMark filters on) and colour 0.
					cv.put("type", 0);
					cv.put("item_id", bookid);
					cv.put("notes_type", 2);
					cv.put("notes_color", 0);
					cv.put("notes_idref", listbookamrk.get(i).getIdref());

					cv.put("notes_cfi", listbookamrk.get(i).getContentCfi());
					cv.put("notes_cfi_percent_y", 0); // 0

					// A bookmark has no note text, so notes_contents is empty and the bookmark's
					// getContent() is kept in notes_remarks.
					cv.put("notes_contents", "");
					cv.put("notes_remarks", listbookamrk.get(i).getContent());
					cv.put("create_time", listbookamrk.get(i).getTimestamp());
					// update_time 0, sync_flag 0 and opreate_flag 1 mark the row as new local
					// data: it passes the opreate_flag filter of fetchBookMark and fetchNotes, but
					// fetchSynsNotesAndBookMark, which asks for sync_flag 1, does not return it.
					cv.put("update_time", 0);
					cv.put("sync_flag", 0);
					cv.put("opreate_flag", 1);
					// No id is put, so the database picks the row id; replace returns -1 on
					// failure, but that value is ignored here and the method still reports true.
					getWsd().replace("notes", null, cv);
				}
			}
			// Marking the transaction successful before ending it commits every row written in the
			// loop together.
			getWsd().setTransactionSuccessful();
			getWsd().endTransaction();
			result = true;
		}

		return result;
	}

	/**
	 * 批量添加笔记到本地
	 */
	public static boolean addNotes(List<Notes> list) {

		// Unlike addBookmark and addNote, user, type, item, notes_type, colour, CFI and texts come
		// from each Notes object, while the CFI percentage, update time and both flags are reset
		// as for a new local row and the object's id is not copied.
		boolean result = false;

		if (list == null) {
			return false;
		} else {
			getWsd().beginTransaction();
			for (int i = 0; i < list.size(); i++) {

				if (list.get(i) != null) {
					ContentValues cv = new ContentValues();

					cv.put("user_id", list.get(i).getUserId());
					cv.put("type", list.get(i).getType());
					cv.put("item_id", list.get(i).getItemID());
					cv.put("notes_type", list.get(i).getNotesType());
					cv.put("notes_color", list.get(i).getNotesColor());
					cv.put("notes_idref", list.get(i).getNotesIdRef());

					cv.put("notes_cfi", list.get(i).getNotesCfi());
					cv.put("notes_cfi_percent_y", 0);

					cv.put("notes_contents", list.get(i).getNotesContents());
					cv.put("notes_remarks", list.get(i).getNotesRemarks());
					cv.put("create_time", list.get(i).getCreateTime());
					cv.put("update_time", 0);
					cv.put("sync_flag", 0);
					cv.put("opreate_flag", 1);
					getWsd().replace("notes", null, cv);
				}
			}
			getWsd().setTransactionSuccessful();
			getWsd().endTransaction();
			result = true;
		}

		return result;
	}

	/**
	 * 批量添加笔记
	 * 
	 * @param list
	 *            ： 页面中的笔记（Note）
	 */
	public static boolean addNote(List<Note> list, int userid, int bookid) {

		boolean result = false;

		if (list == null) {
			return false;
		} else {

			getWsd().beginTransaction();
			for (int i = 0; i < list.size(); i++) {

				if (list.get(i) != null) {
					ContentValues cv = new ContentValues();

					cv.put("user_id", userid);
					// Every page note is written as notes_type 1 for the given user and book, the
					// value fetchNotes filters on.
					cv.put("type", 0);
					cv.put("item_id", bookid);
					cv.put("notes_type", 1);
					// The Note's style value is stored in the notes_color column.
					cv.put("notes_color", list.get(i).getStyle());
					cv.put("notes_idref", list.get(i).getIdref());

					cv.put("notes_cfi", list.get(i).getContentCfi());
					cv.put("notes_cfi_percent_y", 0); // 0

					// As in addBookmark, getContent() goes to notes_remarks; here notes_contents
					// also receives getNote().
					cv.put("notes_contents", list.get(i).getNote());
					cv.put("notes_remarks", list.get(i).getContent());

					cv.put("create_time", list.get(i).getTimestamp());
					cv.put("update_time", 0);
					cv.put("sync_flag", 0);
					cv.put("opreate_flag", 1);
					getWsd().replace("notes", null, cv);
				}
			}
			getWsd().setTransactionSuccessful();
			getWsd().endTransaction();
			result = true;
		}

		return result;
	}

	// 添加数据
	public static boolean add(Notes notes, int synsflag, int opreateflag) {

		boolean result = false;
		// A null Notes writes nothing and the method returns false.
		if (notes != null) {
			ContentValues cv = new ContentValues();

			// The id is written too, so if id is the table's key, replace overwrites the existing
			// row with that id rather than adding a second one.
			cv.put("id", notes.getID());
			cv.put("user_id", notes.getUserId());
			cv.put("type", notes.getType());
			cv.put("item_id", notes.getItemID());
			cv.put("notes_type", notes.getNotesType());
			cv.put("notes_color", notes.getNotesColor());
			cv.put("notes_idref", notes.getNotesIdRef());

			cv.put("notes_cfi", notes.getNotesCfi());
			cv.put("notes_cfi_percent_y", notes.getNotesCfiPercentY());

			cv.put("notes_contents", notes.getNotesContents());
			cv.put("notes_remarks", notes.getNotesRemarks());
			cv.put("create_time", notes.getCreateTime());
			cv.put("update_time", notes.getUpdateTime());
			// Unlike the batch adders, both flags, the CFI percentage and the update time come
			// from the caller, so the sync state can be set explicitly.
			cv.put("sync_flag", synsflag);
			cv.put("opreate_flag", opreateflag);

			// replace returns the new row id, or -1 when the write fails, which leaves the result
			// false.
			if (getWsd().replace("notes", null, cv) != -1)
				result = true;

		}

		return result;
	}

	/**
	 * Returns all columns of the rows whose id matches, ordered by id; the caller owns the cursor
	 * and must close it.
	 */
	public static Cursor getCursor(int id) {
		String where = "id = ?";
		String args = String.valueOf(id);
		String order = "id asc";

		return getRsd().query("notes", null, where, new String[] { args }, null, null, order);

	}

	/**
	 * Returns every row of notes ordered by id; as with the overload, closing the cursor is left
	 * to the caller.
	 */
	public static Cursor getCursor() {
		String order = "id asc";

		return getRsd().query("notes", null, null, null, null, null, order);

	}

	/**
	 * 根据同步标志和操作标志，查询对应的数据
	 * 
	 * @param opreateflag
	 *            ： 操作标志
	 */

	public static List<Notes> fetchSynsNotesAndBookMark(int opreateflag) {
		// sync_flag is fixed at 1, so rows written by the batch adders, which carry 0, are
		// excluded until their flag is changed.
		int synsflag = 1;
		String where = "sync_flag = ? AND opreate_flag = ? ";
		String syns_args = String.valueOf(synsflag);
		String opreate_args = String.valueOf(opreateflag);
		// A null column list selects all columns, which the getColumnIndexOrThrow calls below rely
		// on; a missing column would throw IllegalArgumentException.
		Cursor cursor = getRsd().query("notes", null, where, new String[] { syns_args, opreate_args },
				null, null, null);

		List<Notes> noteslist = new ArrayList<Notes>();

		// If no cursor comes back, the list is returned empty rather than null.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Notes notes = new Notes();

				int index = cursor.getColumnIndexOrThrow("id");
				int notesid = cursor.getInt(index);
				notes.setID(notesid);

				index = cursor.getColumnIndexOrThrow("user_id");
				int notesuserid = cursor.getInt(index);
				notes.setUserId(notesuserid);

				index = cursor.getColumnIndexOrThrow("type");
				int notestype = cursor.getInt(index);
				notes.setType(notestype);

				index = cursor.getColumnIndexOrThrow("item_id");
				int notesItemid = cursor.getInt(index);
				notes.setItemID(notesItemid);

				index = cursor.getColumnIndexOrThrow("notes_type");
				int notesnotestype = cursor.getInt(index);
				notes.setNotesType(notesnotestype);

				index = cursor.getColumnIndexOrThrow("notes_color");
				int notesnotestcolor = cursor.getInt(index);
				notes.setNotesColor(notesnotestcolor);

				index = cursor.getColumnIndexOrThrow("notes_idref");
				String notesidref = cursor.getString(index);
				notes.setNotesIdRef(notesidref);

				index = cursor.getColumnIndexOrThrow("notes_cfi");
				String notescfi = cursor.getString(index);
				notes.setNotesCfi(notescfi);

				index = cursor.getColumnIndexOrThrow("notes_cfi_percent_y");
				// notes_cfi_percent_y is read as text; SQLite converts a stored integer such as
				// the 0 written by the batch adders to the string "0".
				String notespercentY = cursor.getString(index);
				notes.setNotesCfiPercentY(notespercentY);

				index = cursor.getColumnIndexOrThrow("notes_contents");
				String notescontent = cursor.getString(index);
				notes.setNotesContents(notescontent);

				index = cursor.getColumnIndexOrThrow("notes_remarks");
				String notesremarks = cursor.getString(index);
				notes.setNotesRemarks(notesremarks);

				index = cursor.getColumnIndexOrThrow("create_time");
				long notescreatetime = cursor.getLong(index);
				notes.setCreateTime(notescreatetime);

				index = cursor.getColumnIndexOrThrow("update_time");
				long notesupdatetime = cursor.getLong(index);
				notes.setUpdateTime(notesupdatetime);

				index = cursor.getColumnIndexOrThrow("sync_flag");
				int notessynsflag = cursor.getInt(index);
				// Both flags are copied back here, unlike fromCursor, which does not read them.
				notes.setSyncFlag(notessynsflag);

				index = cursor.getColumnIndexOrThrow("opreate_flag");
				int notesopreateflag = cursor.getInt(index);
				notes.setOpreateFlag(notesopreateflag);

				noteslist.add(notes);
			}
			cursor.close();
		}

		return noteslist;

	}

	/**
	 * 根据create_time 查询笔记或书签
	 */
	public static Notes fetchNotesAndBookMark(long createtime) {

		// create_time is the lookup key, so rows sharing the same timestamp cannot be told apart.
		String where = "create_time = ? ";
		String createtimearg = String.valueOf(createtime);
		Cursor cursor = getRsd().query("notes", null, where, new String[] { createtimearg }, null,
				null, null);

		// The Notes is created before the query, so when nothing matches the caller gets an empty
		// Notes with unset fields, never null.
		Notes notes = new Notes();

		if (cursor != null) {

			// Only the first matching row is read; further rows with the same create_time are
			// ignored.
			if (cursor.moveToNext()) {

				int index = cursor.getColumnIndexOrThrow("id");
				int notesid = cursor.getInt(index);
				notes.setID(notesid);

				index = cursor.getColumnIndexOrThrow("user_id");
				int notesuserid = cursor.getInt(index);
				notes.setUserId(notesuserid);

				index = cursor.getColumnIndexOrThrow("type");
				int notestype = cursor.getInt(index);
				notes.setType(notestype);

				index = cursor.getColumnIndexOrThrow("item_id");
				int notesItemid = cursor.getInt(index);
				notes.setItemID(notesItemid);

				index = cursor.getColumnIndexOrThrow("notes_type");
				int notesnotestype = cursor.getInt(index);
				notes.setNotesType(notesnotestype);

				index = cursor.getColumnIndexOrThrow("notes_color");
				int notesnotestcolor = cursor.getInt(index);
				notes.setNotesColor(notesnotestcolor);

				index = cursor.getColumnIndexOrThrow("notes_idref");
				String notesidref = cursor.getString(index);
				notes.setNotesIdRef(notesidref);

				index = cursor.getColumnIndexOrThrow("notes_cfi");
				String notescfi = cursor.getString(index);
				notes.setNotesCfi(notescfi);

				index = cursor.getColumnIndexOrThrow("notes_cfi_percent_y");
				String notespercentY = cursor.getString(index);
				notes.setNotesCfiPercentY(notespercentY);

				index = cursor.getColumnIndexOrThrow("notes_contents");
				String notescontent = cursor.getString(index);
				notes.setNotesContents(notescontent);

				index = cursor.getColumnIndexOrThrow("notes_remarks");
				String notesremarks = cursor.getString(index);
				notes.setNotesRemarks(notesremarks);

				index = cursor.getColumnIndexOrThrow("create_time");
				long notescreatetime = cursor.getLong(index);
				notes.setCreateTime(notescreatetime);

				index = cursor.getColumnIndexOrThrow("update_time");
				long notesupdatetime = cursor.getLong(index);
				notes.setUpdateTime(notesupdatetime);

				index = cursor.getColumnIndexOrThrow("sync_flag");
				int notessynsflag = cursor.getInt(index);
				notes.setSyncFlag(notessynsflag);

				index = cursor.getColumnIndexOrThrow("opreate_flag");
				int notesopreateflag = cursor.getInt(index);
				notes.setOpreateFlag(notesopreateflag);

			}
			cursor.close();
		}

		return notes;
	}

	/**
	 * 根据create time 删除笔记
	 */
	public static boolean delete(long creattime) {
		// Every row with this create_time is removed, notes and bookmarks alike, whatever its user
		// or book.
		String where = "create_time = ?";
		String arg = String.valueOf(creattime);

		// 直接删除
		getRsd().delete("notes", where, new String[] { arg });

		// true is returned whatever the outcome, including when no row matched.
		return true;
	}

	/**
	 * 通过 uesrid 和 bookid 查询书签
	 */
	public static List<Notes> fetchBookMark(int uesrid, int bookid) {

		// Selects bookmarks (notes_type 2) of one user and book whose opreate_flag is 1 or 2; rows
		// with any other opreate_flag stay in the table but are left out of this list.
		String where = "user_id = ? AND item_id = ? AND notes_type = 2 AND ( opreate_flag = 1 OR opreate_flag = 2 ) ";
		String userargs = String.valueOf(uesrid);
		String itemargs = String.valueOf(bookid);

		Cursor cursor = getRsd().query("notes", null, where, new String[] { userargs, itemargs },
				null, null, null);

		List<Notes> noteslist = new ArrayList<Notes>();

		if (cursor != null) {
			while (cursor.moveToNext()) {
				Notes notes = new Notes();

				int index = cursor.getColumnIndexOrThrow("id");
				int notesid = cursor.getInt(index);
				notes.setID(notesid);

				index = cursor.getColumnIndexOrThrow("user_id");
				int notesuserid = cursor.getInt(index);
				notes.setUserId(notesuserid);

				index = cursor.getColumnIndexOrThrow("type");
				int notestype = cursor.getInt(index);
				notes.setType(notestype);

				index = cursor.getColumnIndexOrThrow("item_id");
				int notesItemid = cursor.getInt(index);
				notes.setItemID(notesItemid);

				index = cursor.getColumnIndexOrThrow("notes_type");
				int notesnotestype = cursor.getInt(index);
				notes.setNotesType(notesnotestype);

				index = cursor.getColumnIndexOrThrow("notes_color");
				int notesnotestcolor = cursor.getInt(index);
				notes.setNotesColor(notesnotestcolor);

				index = cursor.getColumnIndexOrThrow("notes_idref");
				String notesidref = cursor.getString(index);
				notes.setNotesIdRef(notesidref);

				index = cursor.getColumnIndexOrThrow("notes_cfi");
				String notescfi = cursor.getString(index);
				notes.setNotesCfi(notescfi);

				index = cursor.getColumnIndexOrThrow("notes_cfi_percent_y");
				String notespercentY = cursor.getString(index);
				notes.setNotesCfiPercentY(notespercentY);

				index = cursor.getColumnIndexOrThrow("notes_contents");
				String notescontent = cursor.getString(index);
				notes.setNotesContents(notescontent);

				index = cursor.getColumnIndexOrThrow("notes_remarks");
				String notesremarks = cursor.getString(index);
				notes.setNotesRemarks(notesremarks);

				index = cursor.getColumnIndexOrThrow("create_time");
				long notescreatetime = cursor.getLong(index);
				notes.setCreateTime(notescreatetime);

				index = cursor.getColumnIndexOrThrow("update_time");
				long notesupdatetime = cursor.getLong(index);
				notes.setUpdateTime(notesupdatetime);

				index = cursor.getColumnIndexOrThrow("sync_flag");
				int notessynsflag = cursor.getInt(index);
				notes.setSyncFlag(notessynsflag);

				index = cursor.getColumnIndexOrThrow("opreate_flag");
				int notesopreateflag = cursor.getInt(index);
				notes.setOpreateFlag(notesopreateflag);

				noteslist.add(notes);
			}

			cursor.close();
		}

		return noteslist;

	}

	/**
	 * 批量查询笔记
	 */
	public static List<Notes> fetchNotes(int uesrid, int bookid) {

		// Same filter as fetchBookMark except notes_type 1, so only notes are returned.
		String where = "user_id = ? AND item_id = ? AND notes_type = 1 AND ( opreate_flag = 1 OR opreate_flag = 2 ) ";
		String userargs = String.valueOf(uesrid);
		String itemargs = String.valueOf(bookid);
		Cursor cursor = getRsd().query("notes", null, where, new String[] { userargs, itemargs },
				null, null, null);

		List<Notes> noteslist = new ArrayList<Notes>();

		if (cursor != null) {
			while (cursor.moveToNext()) {
				Notes notes = new Notes();

				int index = cursor.getColumnIndexOrThrow("id");
				int notesid = cursor.getInt(index);
				notes.setID(notesid);

				index = cursor.getColumnIndexOrThrow("user_id");
				int notesuserid = cursor.getInt(index);
				notes.setUserId(notesuserid);

				index = cursor.getColumnIndexOrThrow("type");
				int notestype = cursor.getInt(index);
				notes.setType(notestype);

				index = cursor.getColumnIndexOrThrow("item_id");
				int notesItemid = cursor.getInt(index);
				notes.setItemID(notesItemid);

				index = cursor.getColumnIndexOrThrow("notes_type");
				int notesnotestype = cursor.getInt(index);
				notes.setNotesType(notesnotestype);

				index = cursor.getColumnIndexOrThrow("notes_color");
				int notesnotestcolor = cursor.getInt(index);
				notes.setNotesColor(notesnotestcolor);

				index = cursor.getColumnIndexOrThrow("notes_idref");
				String notesidref = cursor.getString(index);
				notes.setNotesIdRef(notesidref);

				index = cursor.getColumnIndexOrThrow("notes_cfi");
				String notescfi = cursor.getString(index);
				notes.setNotesCfi(notescfi);

				index = cursor.getColumnIndexOrThrow("notes_cfi_percent_y");
				String notespercentY = cursor.getString(index);
				notes.setNotesCfiPercentY(notespercentY);

				index = cursor.getColumnIndexOrThrow("notes_contents");
				String notescontent = cursor.getString(index);
				notes.setNotesContents(notescontent);

				index = cursor.getColumnIndexOrThrow("notes_remarks");
				String notesremarks = cursor.getString(index);
				notes.setNotesRemarks(notesremarks);

				index = cursor.getColumnIndexOrThrow("create_time");
				long notescreatetime = cursor.getLong(index);
				notes.setCreateTime(notescreatetime);

				index = cursor.getColumnIndexOrThrow("update_time");
				long notesupdatetime = cursor.getLong(index);
				notes.setUpdateTime(notesupdatetime);

				index = cursor.getColumnIndexOrThrow("sync_flag");
				int notessynsflag = cursor.getInt(index);
				notes.setSyncFlag(notessynsflag);

				index = cursor.getColumnIndexOrThrow("opreate_flag");
				int notesopreateflag = cursor.getInt(index);
				notes.setOpreateFlag(notesopreateflag);

				noteslist.add(notes);
			}

			cursor.close();
		}

		return noteslist;

	}

	/**
	 * 可以根据游标转化成NoteBean
	 */
	public static NoteBean fromCursor(Cursor cursor) {
		// Stays null if any step throws, for example when a column is missing, so callers must
		// check for null.
		NoteBean bookmarkTask = null;
		try {
			// Reads the row the cursor currently points at without moving it, so the caller must
			// position the cursor first, for example with moveToFirst.
			int index = cursor.getColumnIndexOrThrow("id");
			int id = cursor.getInt(index);

			index = cursor.getColumnIndexOrThrow("user_id");
			int userId = cursor.getInt(index);

			index = cursor.getColumnIndexOrThrow("type");
			int type = cursor.getInt(index);

			index = cursor.getColumnIndexOrThrow("item_id");
			int itemId = cursor.getInt(index);

			index = cursor.getColumnIndexOrThrow("notes_type");
			int notesType = cursor.getInt(index);

			index = cursor.getColumnIndexOrThrow("notes_color");
			int notesColor = cursor.getInt(index);

			index = cursor.getColumnIndexOrThrow("notes_idref");
			String notesIdRef = cursor.getString(index);

			index = cursor.getColumnIndexOrThrow("notes_cfi");
			String notesCfi = cursor.getString(index);

			index = cursor.getColumnIndexOrThrow("notes_cfi_percent_y");
			String notesCfiPercentY = cursor.getString(index);

			index = cursor.getColumnIndexOrThrow("notes_contents");
			String notesContents = cursor.getString(index);

			index = cursor.getColumnIndexOrThrow("notes_remarks");
			String notesRemarks = cursor.getString(index);

			index = cursor.getColumnIndexOrThrow("create_time");
			long createTime = cursor.getLong(index);

			index = cursor.getColumnIndexOrThrow("update_time");
			long updateTime = cursor.getLong(index);

			// Only the thirteen columns up to update_time are passed; sync_flag and opreate_flag
			// are not read.
			bookmarkTask = new NoteBean(id, userId, type, itemId, notesType, notesColor, notesIdRef, notesCfi,
					notesCfiPercentY, notesContents, notesRemarks, createTime, updateTime);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return bookmarkTask;
	}

}
