/*
 * Static helpers for the book_info table, reached through the DatabaseHelper singleton. The two
 * add methods turn BookInfo beans into ContentValues and upsert them with replace; the list form
 * does this inside one transaction. getCursor returns raw cursors ordered by book_id. fetchBook
 * reads one row back into a BookInfo, column by column, using the same column names that add
 * writes.
 */
package cn.jalnotia.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.jalnotia.bean.BookInfo;

import java.util.List;

/**
 * @Title: BookInfoDBTask.java
 * @Package cn.jalnotia.database
 * @Description:书籍信息表相关操作
 */
public class BookInfoDBTask {
	
	 /**
	  * Private, so the class is used only through its static methods.
	  */
	 private BookInfoDBTask(){
		
	}

	 /**
	  * 获取数据库的操作对象
	  */
	 private static SQLiteDatabase getWsd() {
	        // add(list) relies on every getWsd call returning the same connection, because its
	        // transaction is begun, marked successful and ended through separate calls.
	        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
	        
	        return databaseHelper.getWritableDatabase();
	    }
	    
	    private static SQLiteDatabase getRsd() {
	        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
	    
	        return databaseHelper.getReadableDatabase();
	    }
	    /**
	     * 将书籍信息存至数据库中
	     */
	    public static boolean add(List<BookInfo> list) {
	        // A null list returns false, while an empty list still opens and commits an empty
	        // transaction and returns true.
	        if(list == null) {
	            return false;
	        }
	        getWsd().beginTransaction();
	        for (int i = 0; i < list.size(); i++) {
	            // Null elements are skipped without affecting the other rows.
	            if (list.get(i) != null) {
	            	ContentValues cv = new ContentValues();
	            	cv.put("book_id", list.get(i).getBookID());
	            	// Columns whose getter returns null are left out of the values rather than
	            	// written as NULL.
	            	if (list.get(i).getBookName() != null) {
	            		cv.put("book_name", list.get(i).getBookName());
	            	}
	            	cv.put("category_id", list.get(i).getCategoryID());
	            	cv.put("teacherid", list.get(i).getTeacherId());
	            	cv.put("star", list.get(i).getStar());
	            	cv.put("price", list.get(i).getPrice());
	            	if (list.get(i).getTags() != null) {
	            		cv.put("tags", list.get(i).getTags());
	            	}
	            	if (list.get(i).getDescription() != null) {
	            		cv.put("description", list.get(i).getDescription());
	            	}
	            	if (list.get(i).getImgPath01() != null) {
	            		cv.put("imgpath01", list.get(i).getImgPath01());
	            	}
	            	if (list.get(i).getBookPath() != null) {
	            		cv.put("book_path", list.get(i).getBookPath());
	            	}
	            	if (list.get(i).getFreeBookPath()!= null) {
	            		cv.put("freebook_path", list.get(i).getFreeBookPath());
	            	}
	            	cv.put("size", list.get(i).getSize());
	            	cv.put("free_size", list.get(i).getFreeSize());
	            	cv.put("shelve_time", list.get(i).getShelvesTime());
	            	cv.put("downcount", list.get(i).getDownCount());
	            	
	            	// replace is INSERT OR REPLACE: a row that conflicts on a unique constraint is
	            	// deleted and the new row inserted, so columns left out above take their
	            	// defaults instead of keeping old values. The "book_id" argument is the
	            	// null-column hack, used only for empty values, and that case never arises
	            	// because book_id is always put.
	            	getWsd().replace("book_info", "book_id", cv);
	            }
	        }
	        //事务成功
	        getWsd().setTransactionSuccessful();
	        //结束事务
	        getWsd().endTransaction();
	        
	        // The row ids returned by replace are not inspected, so true reflects only that the
	        // list was not null.
	        return true;
	    }

		/**
		 * 将单本书籍信息存至数据库中
		 */
	    public static boolean add(BookInfo bean) {
			// With no explicit transaction here, the single replace is committed on its own.
			boolean result = false;
	        if (bean != null) {
	            	ContentValues cv = new ContentValues();
	            	cv.put("book_id", bean.getBookID());
	            	if (bean.getBookName() != null) {
	            		cv.put("book_name", bean.getBookName());
	            	}
	            	cv.put("category_id", bean.getCategoryID());
	            	cv.put("teacherid", bean.getTeacherId());
	            	cv.put("star", bean.getStar());
	            	cv.put("price", bean.getPrice());
	            	if (bean.getTags() != null) {
	            		cv.put("tags", bean.getTags());
	            	}
	            	if (bean.getDescription() != null) {
	            		cv.put("description", bean.getDescription());
	            	}
	            	if (bean.getImgPath01() != null) {
	            		cv.put("imgpath01", bean.getImgPath01());
	            	}
	            	if (bean.getBookPath() != null) {
	            		cv.put("book_path", bean.getBookPath());
	            	}
	            	if (bean.getFreeBookPath() != null) {
	            		cv.put("freebook_path", bean.getFreeBookPath());
	            	}
	            	cv.put("size", bean.getSize());
	            	cv.put("free_size", bean.getFreeSize());
	            	cv.put("shelve_time", bean.getShelvesTime());
	            	cv.put("downcount", bean.getDownCount());
	            	
	            	// replace returns -1 on failure instead of throwing, so result becomes true
	            	// only when a row id comes back; a null bean also yields false.
	            	if (getWsd().replace("book_info", "book_id", cv) != -1) {
	            		result = true;
	            	}
	        }
	        
			return result;
		}
	
	    
	    /**
	     * 根据书籍ID号获取相对应的数据库光标
	     */
		public static Cursor getCursor(int book_id) {

			// The id is passed as a bound argument rather than joined into the SQL text; the
			// caller owns the returned cursor and must close it.
			String selection = "book_id = ?";
			String argAccount = String.valueOf(book_id);
	        String orderBy = "book_id asc";
	        
	        return getRsd().query("book_info", null, selection, new String[]{argAccount}, null, null, orderBy);

		}
	    
		
		/***
		 * 从书籍信息数据库中获取所有书籍信息并得到当前光标
		 * @return
		 */
		public static Cursor getCursor() {

			// Returns every row with all columns, in ascending book_id order; the caller must
			// close the cursor.
			String orderBy = "book_id asc";
	        
	        return getRsd().query("book_info", null, null, null, null, null, orderBy);

		}
		
		/**
		 * 根据书籍ID,取指定的书籍信息
		 */
		public static BookInfo fetchBook(int id){


			String selection = "book_id = ?";
			String argId = String.valueOf(id);
			
			Cursor cursor = getRsd().query("book_info", null, selection, new String[]{argId}, null, null, null);

			BookInfo bookinfo = null;
			if (cursor != null) {
	                        // moveToNext on a new cursor moves to the first row, and only that row
	                        // is read; with no match, bookinfo stays null.
	                        if(cursor.moveToNext()) {
	                        	bookinfo = new BookInfo();
                        		// getColumnIndexOrThrow throws IllegalArgumentException if a
                        		// column is absent. SQL NULL comes back as null from getString and
                        		// as 0 from getInt, getFloat and getLong, so string fields that
                        		// add left out read as null.
                        		int index = cursor.getColumnIndexOrThrow("book_id");
                        		int bookid = cursor.getInt(index);
                        		bookinfo.setBookID(bookid);
                        		index = cursor.getColumnIndexOrThrow("book_name");
                        		String bookName = cursor.getString(index);
                        		bookinfo.setBookName(bookName);
                        		index = cursor.getColumnIndexOrThrow("category_id");
                        		int categoryID = cursor.getInt(index);
                        		bookinfo.setCategoryID(categoryID);
                        		index = cursor.getColumnIndexOrThrow("teacherid");
                        		int teacherId = cursor.getInt(index);
                        		bookinfo.setTeacherId(teacherId);
                        		index = cursor.getColumnIndexOrThrow("star");
                        		float star = cursor.getFloat(index);
                        		bookinfo.setStar(star);
                        		index = cursor.getColumnIndexOrThrow("price");
                        		float price = cursor.getFloat(index);
                        		bookinfo.setPrice(price);
                        		index = cursor.getColumnIndexOrThrow("tags");
                        		String tags = cursor.getString(index);
                        		bookinfo.setTags(tags);
                        		index = cursor.getColumnIndexOrThrow("description");
                        		String description = cursor.getString(index);
                        		bookinfo.setDescription(description);
                        		index = cursor.getColumnIndexOrThrow("imgpath01");
                        		String imgpath01 = cursor.getString(index);
                        		bookinfo.setImgPath01(imgpath01);
                        		index = cursor.getColumnIndexOrThrow("book_path");
                        		String bookpath = cursor.getString(index);
                        		bookinfo.setBookPath(bookpath);
                        		index = cursor.getColumnIndexOrThrow("freebook_path");
                        		String freebookpath = cursor.getString(index);
                        		bookinfo.setFreeBookPath(freebookpath);
                        		index = cursor.getColumnIndexOrThrow("size");
                        		long size = cursor.getLong(index);
                        		bookinfo.setSize(size);
                        		index = cursor.getColumnIndexOrThrow("free_size");
                        		long freeSize = cursor.getLong(index);
                        		bookinfo.setFreeSize(freeSize);
                        		index = cursor.getColumnIndexOrThrow("shelve_time");
                        		long shelvetime = cursor.getLong(index);
                        		bookinfo.setShelvesTime(shelvetime);
                        		index = cursor.getColumnIndexOrThrow("downcount");
                        		int downcount = cursor.getInt(index);
                        		bookinfo.setDownCount(downcount);
	                                
	                       }
	                
	                       // Closed here because the cursor never leaves this method; this happens
	                       // whether or not a row was found.
	                       cursor.close();
	                }
				
			
			return bookinfo;
		
		}
}
