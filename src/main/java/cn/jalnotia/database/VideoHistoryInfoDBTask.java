/*
 * Keeps per-user watch-progress rows in the video_history_info table, writing VideoReadHistory
 * beans and reading them back. Both add overloads copy the same eight bean fields into
 * ContentValues and store them with replace; the list form wraps all rows in one transaction.
 * Reads go through getRsd. getCursor hands back raw cursors sorted by UserID, while the two
 * fetchVideoReadHistory methods rebuild beans column by column, either keyed by VideoID or
 * collapsed into one object. All members are static and the constructor is private, so the class
 * is never instantiated.
 */
package cn.jalnotia.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cn.jalnotia.bean.VideoReadHistory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoHistoryInfoDBTask
{

    private VideoHistoryInfoDBTask()
    {
    }


    /**
     * Both accessors ask DatabaseHelper's shared instance for a database on every call instead of
     * keeping one in a field.
     */
    private static SQLiteDatabase getWsd()
    {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        return databaseHelper.getWritableDatabase();
    }

    private static SQLiteDatabase getRsd()
    {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        return databaseHelper.getReadableDatabase();

    }

    /**
     * Stores every bean in one transaction. A null list returns false, and an empty list opens and
     * commits an empty transaction and returns true. The result of each replace is ignored, so the
     * method returns true for any non-null list.
     */
    public static boolean add(List<VideoReadHistory> bean)
    {
        if (null == bean)
            return false;

        // beginTransaction, each replace and the commit each call getWsd separately. They share
        // one transaction only when getWsd returns the same database object every time.
        getWsd().beginTransaction(); // 手动设置开始事务

        for (int i = 0; i < bean.size(); i++)
        {
            ContentValues cv = new ContentValues();

            cv.put("ID", bean.get(i).getID());
            cv.put("UserID", bean.get(i).getUserID());
            cv.put("MultiVideoID", bean.get(i).getMultiVideoID());
            cv.put("VideoID", bean.get(i).getVideoID());
            cv.put("TotalTime", bean.get(i).getTotalTime());
            cv.put("WatchTime", bean.get(i).getWatchTime());
            cv.put("CreateTime", bean.get(i).getCreateTime());
            cv.put("Status", bean.get(i).getStatus());

            // replace runs INSERT OR REPLACE, so a row that collides with an existing one on a
            // unique constraint replaces it. "ID" is only the null-column hint for an empty
            // ContentValues, which cannot occur here because eight keys are always put.
            getWsd().replace("video_history_info", "ID", cv);
        }
        getWsd().setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
        getWsd().endTransaction(); // 处理完成

         return true;
    }


    /**
     * Single-row form of add, with no transaction. The replace result is discarded, so any
     * non-null bean yields true.
     */
    public static boolean add(VideoReadHistory bean)
    {
        if (null == bean)
            return false;

          ContentValues cv = new ContentValues();

        cv.put("ID", bean.getID());
        cv.put("UserID", bean.getUserID());
        cv.put("MultiVideoID", bean.getMultiVideoID());
        cv.put("VideoID", bean.getVideoID());
        cv.put("TotalTime", bean.getTotalTime());
        cv.put("WatchTime", bean.getWatchTime());
        cv.put("CreateTime", bean.getCreateTime());
        cv.put("Status", bean.getStatus());

        getWsd().replace("video_history_info", "ID", cv);

         return true;
    }

    /**
     * Rows are matched on UserID equal to the argument, whatever the parameter is called. The
     * returned cursor is still open, and the caller must close it.
     */
    public static Cursor getCursor(int book_id)
    {
        String selection = "UserID = ?";
        String argAccount = String.valueOf(book_id);
        String orderBy = "UserID asc";
        return getRsd().query("video_history_info", null, selection, new String[]
        { argAccount }, null, null, orderBy);
    }

    /**
     * Returns every row for all users, grouped by ascending UserID; the caller closes the cursor.
     */
    public static Cursor getCursor()
    {
        String orderBy = "UserID asc";
        return getRsd().query("video_history_info", null, null, null, null, null, orderBy);
    }


    /**
     * Returns all rows for one user and one MultiVideoID, mapped by VideoID. If two rows share a
     * VideoID, the later one replaces the earlier in the map. No match gives an empty map, not
     * null.
     */
    public static HashMap<Integer,VideoReadHistory> fetchVideoReadHistory(String userid, int multvideoID)
            throws SQLException
    {

        String selection = "UserID = ? AND MultiVideoID = ?";
        // String.valueOf returns a String argument unchanged, except that a null userid becomes
        // the text "null", which is then bound as the UserID value.
        String argAccount1 = String.valueOf(userid);
        String argAccount2 = String.valueOf(multvideoID);

        Cursor cursor = getRsd().query("video_history_info", null, selection, new String[]
                { argAccount1, argAccount2 }, null, null, "MultiVideoID");

        List<VideoReadHistory> list = new ArrayList<VideoReadHistory>();
        HashMap<Integer,VideoReadHistory> historymap = new HashMap<>();
        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                VideoReadHistory videoReadHistory = new VideoReadHistory();

                int index = cursor.getColumnIndexOrThrow("ID");
                int id = cursor.getInt(index);
                videoReadHistory.setID(id);

                index = cursor.getColumnIndexOrThrow("UserID");
                int userID = cursor.getInt(index);
                videoReadHistory.setUserID(userID);

                index = cursor.getColumnIndexOrThrow("MultiVideoID");
                int multiVideoID = cursor.getInt(index);
                videoReadHistory.setMultiVideoID(multiVideoID);

                index = cursor.getColumnIndexOrThrow("VideoID");
                int videoID = cursor.getInt(index);
                videoReadHistory.setVideoID(videoID);

                index = cursor.getColumnIndexOrThrow("TotalTime");
                int totalTime = cursor.getInt(index);
                videoReadHistory.setTotalTime(totalTime);

                index = cursor.getColumnIndexOrThrow("WatchTime");
                int watchTime = cursor.getInt(index);
                videoReadHistory.setWatchTime(watchTime);

                index = cursor.getColumnIndexOrThrow("CreateTime");
                // CreateTime is the only column read as long. getInt would cut off values outside
                // the int range.
                long CreateTime = cursor.getLong(index);
                videoReadHistory.setCreateTime(CreateTime);

                index = cursor.getColumnIndexOrThrow("Status");
                String status = cursor.getString(index);
                videoReadHistory.setStatus(status);

                list.add(videoReadHistory);
                historymap.put(videoID,videoReadHistory);

            }
            cursor.close();
        }

        return historymap;
    }


    /**
     * Looks up one video's history. One bean is refilled for each matching row, so with several
     * matches the last row's values remain. With none, the caller gets a freshly constructed bean
     * rather than null.
     */
    public static VideoReadHistory fetchVideoReadHistory(String userid, int multvideoID, int videoid)
            throws SQLException
    {

        String selection = "UserID = ? AND MultiVideoID = ?  AND VideoID = ?";
        String argAccount1 = String.valueOf(userid);
        String argAccount2 = String.valueOf(multvideoID);
        String argAccount3 = String.valueOf(videoid);

        Cursor cursor = getRsd().query("video_history_info", null, selection, new String[]
                { argAccount1, argAccount2,argAccount3 }, null, null, "MultiVideoID");

        List<VideoReadHistory> list = new ArrayList<VideoReadHistory>();
        // Created before the loop, so a miss still returns a non-null object whose fields keep the
        // bean's defaults.
        VideoReadHistory videoReadHistory = new VideoReadHistory();
        if (cursor != null)
        {
            while (cursor.moveToNext())
            {

                int index = cursor.getColumnIndexOrThrow("ID");
                int id = cursor.getInt(index);
                videoReadHistory.setID(id);

                index = cursor.getColumnIndexOrThrow("UserID");
                int userID = cursor.getInt(index);
                videoReadHistory.setUserID(userID);

                index = cursor.getColumnIndexOrThrow("MultiVideoID");
                int multiVideoID = cursor.getInt(index);
                videoReadHistory.setMultiVideoID(multiVideoID);

                index = cursor.getColumnIndexOrThrow("VideoID");
                int videoID = cursor.getInt(index);
                videoReadHistory.setVideoID(videoID);

                index = cursor.getColumnIndexOrThrow("TotalTime");
                int totalTime = cursor.getInt(index);
                videoReadHistory.setTotalTime(totalTime);

                index = cursor.getColumnIndexOrThrow("WatchTime");
                int watchTime = cursor.getInt(index);
                videoReadHistory.setWatchTime(watchTime);

                index = cursor.getColumnIndexOrThrow("CreateTime");
                long CreateTime = cursor.getLong(index);
                videoReadHistory.setCreateTime(CreateTime);

                index = cursor.getColumnIndexOrThrow("Status");
                String status = cursor.getString(index);
                videoReadHistory.setStatus(status);

            }
            // Closed only after all rows are read, and only when query returned a cursor.
            cursor.close();
        }

        return videoReadHistory;
    }

}
