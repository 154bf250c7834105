/*
 * Persists VideoInfo records into the video_info table and turns stored rows back into
 * VideoInfoBean objects. The add overloads write eleven columns with replace; the list form does
 * so inside one transaction. getCursor returns open cursors ordered by video_id, and fromCursor
 * decodes the row a cursor currently points at. Writing and reading use different bean classes,
 * and fromCursor expects more columns than add writes.
 */
package cn.jalnotia.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.jalnotia.bean.VideoInfo;
import cn.jalnotia.support.bean.VideoInfoBean;

import java.util.List;

public class VideoInfoDBTask
{

    private VideoInfoDBTask()
    {
    }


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
     * A null list returns false. Otherwise all rows go in one transaction, and the method returns
     * true regardless of each replace's result, because those results are ignored.
     */
    public static boolean add(List<VideoInfo> list)
    {
        if (null == list)
            return false;

        getWsd().beginTransaction(); // 手动设置开始事务

        for (int i = 0; i < list.size(); i++)
        {
            ContentValues cv = new ContentValues();
            cv.put("video_id", list.get(i).getVideoID());
            cv.put("video_name", list.get(i).getVideoName());
            cv.put("category_id", list.get(i).getKnowledgeId());
            cv.put("pah", list.get(i).getPath());
            cv.put("img_path", list.get(i).getImgPath());
            cv.put("Star", list.get(i).getStar());
            cv.put("size", list.get(i).getSize());
            cv.put("video_time", list.get(i).getVideoTime());
            cv.put("tags", list.get(i).getTags());
            cv.put("downcount", list.get(i).getDownCount());
            // A null price is stored as 0f, so a stored row cannot tell a missing price from a
            // zero one. Non-null prices are converted with floatValue.
            cv.put("price",list.get(i).getPrice()!=null?list.get(i).getPrice().floatValue():0f);

            // replace overwrites any existing row that conflicts on a unique constraint.
            // "video_id" is only the null-column hint for an empty ContentValues.
            getWsd().replace("video_info", "video_id", cv);
        }
        getWsd().setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
        getWsd().endTransaction(); // 处理完成

        return true;
    }


    /**
     * Unlike the list form, this result reflects the write: replace returns -1 on error, which
     * becomes false.
     */
    public static boolean add(VideoInfo bean)
    {
        if (null == bean)
            return false;

        ContentValues cv = new ContentValues();
        cv.put("video_id", bean.getVideoID());
        cv.put("video_name", bean.getVideoName());
        cv.put("category_id", bean.getKnowledgeId());
        cv.put("pah", bean.getPath());
        cv.put("img_path", bean.getImgPath());
        cv.put("Star", bean.getStar());
        cv.put("size", bean.getSize());
        cv.put("video_time", bean.getVideoTime());
        cv.put("tags", bean.getTags());
        cv.put("downcount", bean.getDownCount());
        cv.put("price",bean.getPrice()!=null?bean.getPrice().floatValue():0f);

        return getWsd().replace("video_info", "video_id", cv) != -1;
    }

    /**
     * Matches one video_id value; the caller must close the returned cursor.
     */
    public static Cursor getCursor(int book_id)
    {
        String selection = "video_id = ?";
        String argAccount = String.valueOf(book_id);
        String orderBy = "video_id asc";
        return getRsd().query("video_info", null, selection, new String[]
        { argAccount }, null, null, orderBy);
    }

    /**
     * Every stored video in ascending video_id order; the caller closes the cursor.
     */
    public static Cursor getCursor()
    {
        String orderBy = "video_id asc";
        return getRsd().query("video_info", null, null, null, null, null, orderBy);
    }


    /**
     * Decodes the current row, so the caller must first move the cursor onto a row. Any exception,
     * such as a missing column from getColumnIndexOrThrow or an unpositioned cursor, is printed
     * and null is returned. Callers must therefore handle a null result.
     */
    public static VideoInfoBean fromCursor(Cursor cursor)
    {

        VideoInfoBean label = null;
        try
        {
            int index = cursor.getColumnIndexOrThrow("video_id");
            int video_id = cursor.getInt(index);

            // type, teacher_id, desc, goodcount, badcount and create_time are never written by add.
            // Rows stored only through add hold whatever the table supplies for unset columns.
            index = cursor.getColumnIndexOrThrow("type");
            int type = cursor.getInt(index);

            index = cursor.getColumnIndexOrThrow("video_name");
            String video_name = cursor.getString(index);

            index = cursor.getColumnIndexOrThrow("category_id");
            int category_id = cursor.getInt(index);

            index = cursor.getColumnIndexOrThrow("teacher_id");
            String teacher_id = cursor.getString(index);

            index = cursor.getColumnIndexOrThrow("Star");
            int Star = cursor.getInt(index);

            index = cursor.getColumnIndexOrThrow("size");
            int size = cursor.getInt(index);

            index = cursor.getColumnIndexOrThrow("video_time");
            int video_time = cursor.getInt(index);

            index = cursor.getColumnIndexOrThrow("tags");
            String tags = cursor.getString(index);

            index = cursor.getColumnIndexOrThrow("desc");
            String desc = cursor.getString(index);

            index = cursor.getColumnIndexOrThrow("downcount");
            int down_count = cursor.getInt(index);

            index = cursor.getColumnIndexOrThrow("img_path");
            String img_path = cursor.getString(index);

            index = cursor.getColumnIndexOrThrow("pah");
            String path = cursor.getString(index);

            index = cursor.getColumnIndexOrThrow("goodcount");
            int good_count = cursor.getInt(index);

            index = cursor.getColumnIndexOrThrow("badcount");
            int bad_count = cursor.getInt(index);

            index = cursor.getColumnIndexOrThrow("price");
            // Read back as float, matching the float that add stores, including the 0f used for a
            // null price.
            float price = cursor.getFloat(index);

            index = cursor.getColumnIndexOrThrow("create_time");
            // create_time is read as long, so values outside the int range survive.
            long  ctreattime = cursor.getLong(index);

            label = new VideoInfoBean(video_id,video_name,category_id,teacher_id,Star,tags,desc,size,img_path,path,video_time,type,down_count,good_count,bad_count,price,ctreattime);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return label;

    }

}
