/*
 * Creates and opens the app's local SQLite database through one shared SQLiteOpenHelper, with the
 * schema held in SQL string constants. The first getWritableDatabase or getReadableDatabase call
 * on the instance from getInstance makes SQLiteOpenHelper call onCreate for a new database file.
 * createTables then runs every CREATE statement in a fixed order. The DBTask classes in this
 * package read and write the resulting tables through this single helper.
 */
package cn.jalnotia.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.jalnotia.support.MotoonApplication;

class DatabaseHelper extends SQLiteOpenHelper
{
    /**
     * Plain file name, so Android places it in the app's own database directory, and every
     * getInstance caller shares this one file.
     */
    private static final String DATABASE_NAME = "guokao.db";

    /**
     * SQLiteOpenHelper stores this number in the file; raising it makes the helper call onUpgrade
     * on existing files instead of onCreate, so edits to the CREATE strings below reach only newly
     * created databases unless onUpgrade applies them.
     */
    private static final int DATABASE_VERSION = 1;
    
    private static final String CREATE_BOOK_INFO_TABLE_SQL = "create table book_info(" +
    		"book_id integer primary key," +
    		"book_name varchar(128)," +
    		"category_id integer," +
    		"teacherid integer," +
    		"star real," +
    		"price real," +
    		"publish_time integer," +
    		"tags varchar(128)," +
    		"description varchar(1024)," +
    		"imgpath01 varchar(128)," +
    		"imgpath02 varchar(128)," +
    		"imgpath03 varchar(128)," +
    		"imgpath04 varchar(128)," +
    		"imgpath05 varchar(128)," +
    		"book_path varchar(128)," +
    		"freebook_path varchar(128)," +
    		"size integer," +
    		"free_size integer," +
    		"shelve_time integer," +
    		"remove_time integer," +
    		"downcount integer," +
    		"goodcount integer," +
    		"badcount integer," +
    		"flag integer," +
    		"promotereason varchar(128)," +
    		"type integer)";
    
    private static final String CREATE_VIDEO_INFO_TABLE_SQL = "create table video_info(" +
			"video_id integer primary key," +
			"ismultiple varchar(128)," +
			"type integer," +
			"video_name varchar(128)," +
			"category_id integer," +
			"pah varchar(128)," +
			"img_path varchar(128)," +
			"Star real," +
			"size integer," +
			"video_time integer," +
			"teacher_id varchar(32)," +
			"tags varchar(128)," +
			"desc varchar(1024)," +
			"downcount integer," +
			"goodcount integer," +
			"sortorder integer," +
			"badcount integer," +
			"price real," +
			"create_time bigint," +
			"applicableuser varchar(1024))";
	
	private static final String CREATE_MULTVIDEO_TABLE_SQL  = "create table multi_video_info(" +
			"ID integer primary key," +
			"MulName varchar(128)," +
			"CategoryID integer," +
			"Teacherid integer," +
			"classhour bigint," +
			"Curriculum varchar(128)," +
			"Schedule varchar(128)," +
			"FreeSchedule varchar(128)," +
			"VideoTime bigint," +
			"Reason varchar(256)," +
			"Tags varchar(128)," +
			"Description varchar(1024)," +
			"ImgPath varchar(128)," +
			"Star real," +
			"DownCount integer," +
			"Price real," +
			"CreateTime bigint," +
			"ModifyTime bigint," +
			"applicableuser varchar(2048)," +
			"Flag integer)";
	
	private static final String CREATE_VIDEO_HISTORY_TABLE_SQL = "create table video_history_info(" +
			"VideoID integer primary key," +
			"UserID integer," +
			"MultiVideoID integer," +
			"ID integer," +
			"TotalTime integer," +
			"WatchTime integer," +
			"CreateTime bigint," +
			"Status varchar(32))";
    
    /**
     * The notes table has no primary key; duplicate rows are blocked only by the unique index
     * below.
     */
    private static final String CREATE_NOTE_TABLE_SQL = "create table notes(" +
    		"id integer," +
    		"user_id integer," +
    		"type integer," +
    		"item_id integer," +
    		"notes_type integer," +
    		"notes_color integer," +
    		"notes_idref varchar(128)," +
    		"notes_cfi varchar(128)," +
    		"notes_cfi_percent_y varchar(128)," +
    		"notes_contents varchar(1024)," +
    		"notes_remarks varchar(1024)," +
    		"create_time bigint," +
    		"update_time bigint," +
    		"sync_flag integer," +
    		"opreate_flag integer)";
    
    /**
     * Allows one note per user, item and creation time, so a second row with the same three
     * values, e.g. user 7, item 12, time 1000, is rejected by SQLite as a constraint violation. It
     * can only run after the notes table exists.
     */
    private static final String CREATE_NOTE_INDEX_SQL = "CREATE UNIQUE INDEX idx_notes ON notes(user_id,item_id,create_time)";
    
    /**
     * answerid is UNIQUE rather than a primary key, so a repeated answerid is rejected, while
     * several rows with a null answerid are still allowed.
     */
    private static final String CREATE_EXPOUNDING_ANSWER_TABLE_SQL = "create table expounding_answer_table(" +
    		"answerid integer UNIQUE," +
    		"answer varchar(4096))";
    
    /**
     * Because of AUTOINCREMENT, SQLite gives each new row an _id larger than any used before, even
     * after deletes.
     */
    private static final String CREATE_EXPOUNDING_MATERIAL_NOTE_TABLE_SQL = "create table expounding_material_note_table(" +
    		"_id integer primary key autoincrement," +
    		"materialid integer," +
    		"start integer," +
    		"end integer," +
    		"style integer)";
    
    /**
     * bookid is the primary key, so the replace in DownloadBookDBTask overwrites the earlier row
     * for the same book instead of adding a second one.
     */
    private static final String CREATE_DOWNLOAD_BOOK_TABLE_SQL = "create table download_book_table(" +
    		"bookid integer," +
    		"categoryid1 integer," +
    		"categoryid2 integer," +
    		"type integer," +
    		"image_url varchar(128)," +
    		"book_url varchar(128)," +
    		"book_name varchar(32)," +
    		"author varchar(32)," +
    		"book_size bigint," +
    		"reading_progress varchar(64)," +
    		"create_time bigint," +
    		"chapter varchar(128)," +
    		"primary key(bookid)" +
    		")";
    
    private static final String CREATE_DOWNLOAD_MULTIVIDEO_TABLE_SQL = "create table download_multivideo_table(" +
    		"multivideoid integer," +
    		"categoryid1 integer," +
    		"categoryid2 integer," +
    		"type integer," +
    		"totle_count integer," +
    		"image_url varchar(128)," +
    		"multi_name varchar(32)," +
    		"create_time bigint," +
    		"primary key(multivideoid)" +
    		")";
    
    /**
     * Keyed by the pair (multivideoid, videoid), so one multi-video can hold many videos, but each
     * video id appears only once per multi-video.
     */
    private static final String CREATE_DOWNLOAD_VIDEO_TABLE_SQL = "create table download_video_table(" +
    		"multivideoid integer," +
    		"videoid integer," +
    		"categoryid integer," +
    		"type integer," +
    		"video_url varchar(128)," +
    		"video_size bigint," +
    		"video_name varchar(32)," +
    		"watch_time integer," +
    		"total_time integer," +
    		"create_time bigint," +
    		"primary key(multivideoid,videoid)" +
    		")";

    private static final String CREATE_SEARCH_HISTORY_INFO_TABLE_SQL = "create table search_history_info(" +
			"id integer primary key autoincrement," +
			"History text)";

	private static DatabaseHelper instance = null;

    /**
     * Private so that instances come only from getInstance; the null cursor factory makes SQLite
     * use its default cursors.
     */
    private DatabaseHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so that two threads calling at the same moment cannot both see null and build
     * two helpers on the same file. The context comes from MotoonApplication.getInstance().
     */
    public static synchronized DatabaseHelper getInstance()
    {
        if (instance == null)
        	instance = new DatabaseHelper(MotoonApplication.getInstance());
        return instance;
    }

    /**
     * SQLiteOpenHelper calls this inside its own transaction when the database is first created;
     * if any statement throws, creation is rolled back and tried again on the next open.
     */
    public void onCreate(SQLiteDatabase db)
    {
        createTables(db);
    }
    
    /**
     * Runs when the stored version is lower than DATABASE_VERSION; with an empty body, existing
     * tables keep their old columns.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
    
    /**
     * Order matters only for the notes index, which needs the notes table to exist first; none of
     * these tables refers to another.
     */
    private void createTables(SQLiteDatabase db)
    {
        db.execSQL(CREATE_BOOK_INFO_TABLE_SQL);
        db.execSQL(CREATE_VIDEO_INFO_TABLE_SQL);
        db.execSQL(CREATE_MULTVIDEO_TABLE_SQL);
        db.execSQL(CREATE_VIDEO_HISTORY_TABLE_SQL);
        db.execSQL(CREATE_NOTE_TABLE_SQL);
        db.execSQL(CREATE_NOTE_INDEX_SQL);
        db.execSQL(CREATE_EXPOUNDING_ANSWER_TABLE_SQL);
        db.execSQL(CREATE_EXPOUNDING_MATERIAL_NOTE_TABLE_SQL);
        db.execSQL(CREATE_DOWNLOAD_BOOK_TABLE_SQL);
        db.execSQL(CREATE_DOWNLOAD_MULTIVIDEO_TABLE_SQL);
        db.execSQL(CREATE_DOWNLOAD_VIDEO_TABLE_SQL);
		db.execSQL(CREATE_SEARCH_HISTORY_INFO_TABLE_SQL);
    }
    
    /**
     * Drops each table that createTables makes. IF EXISTS lets it run on a partly created database
     * without error, and dropping notes also removes idx_notes.
     */
    private void deleteTables(SQLiteDatabase db)
    {
        db.execSQL("DROP TABLE IF EXISTS book_info");
        db.execSQL("DROP TABLE IF EXISTS video_info");
        db.execSQL("DROP TABLE IF EXISTS multi_video_info");
        db.execSQL("DROP TABLE IF EXISTS video_history_info");
        db.execSQL("DROP TABLE IF EXISTS notes");
        db.execSQL("DROP TABLE IF EXISTS expounding_answer_table");
        db.execSQL("DROP TABLE IF EXISTS expounding_material_note_table");
        db.execSQL("DROP TABLE IF EXISTS download_book_table");
        db.execSQL("DROP TABLE IF EXISTS download_multivideo_table");
        db.execSQL("DROP TABLE IF EXISTS download_video_table");
		db.execSQL("DROP TABLE IF EXISTS search_history_info");
    }
}
