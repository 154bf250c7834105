/*
 * Stores each multi-video as a replaced row in multi_video_info and hands its sub-video list to
 * VideoInfoDBTask.add, all inside one transaction on the writable database from DatabaseHelper.
 */
package cn.jalnotia.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import cn.jalnotia.costoon.video.entry.MultiVideoAndSubVideos;

import java.util.List;

/**
 * 
 * <p>综合视频的数据库操作
 * </p>
 *
 */
public class MultiVideoInfoDBTask {
    private MultiVideoInfoDBTask() {}

    private static SQLiteDatabase getWsd() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        return databaseHelper.getWritableDatabase();
    }

    private static SQLiteDatabase getRsd() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        return databaseHelper.getReadableDatabase();
    }

    /**
     * 
     * <p>插入综合视频和子视频列表
     * </p>
     * 
     * @param list
     * @return
     */
    public static boolean add(List<MultiVideoAndSubVideos> list) {
        // A null list returns false; an empty list commits an empty transaction and returns true.
        if (list == null) {
            return false;
        }

        // If anything throws inside, finally ends the transaction without success, rolling back
        // the rows written here, and the exception propagates.
        getWsd().beginTransaction();
        try {

        for (int i = 0; i < list.size(); i++) {
            ContentValues cv = new ContentValues();
            cv.put("ID", list.get(i).getMultiVideoInfo().getID());
            cv.put("MulName", list.get(i).getMultiVideoInfo().getMultiVideoName());
            cv.put("DownCount", list.get(i).getMultiVideoInfo().getDownCount());
            cv.put("ImgPath", list.get(i).getMultiVideoInfo().getImgPath());
            cv.put("Star", list.get(i).getMultiVideoInfo().getStar());
            cv.put("Price", list.get(i).getMultiVideoInfo().getPrice());

            getWsd().replace("multi_video_info", "ID", cv);


            // An entry without a sub-video list still gets its multi-video row.
            if (null != list.get(i).getVideoList()) {
                VideoInfoDBTask.add(list.get(i).getVideoList());
            }

        }

        getWsd().setTransactionSuccessful();
        } finally {
        getWsd().endTransaction();
        }
        return true;
    }
}
