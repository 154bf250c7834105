/*
 * Static helpers that keep the download_video_table rows for the downloaded sub-videos of a
 * multi-video. They insert or replace one video or a whole group, count rows, query by multi-video
 * id or by multi-video and video id, and delete by video pairs or by whole multi-videos. Each call
 * fetches the writable or readable database from the DatabaseHelper singleton. The group insert
 * and both deletes run inside one transaction, and both row-returning queries map rows through
 * fromCursor.
 */
package cn.jalnotia.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.jalnotia.bean.VideoInfo;
import cn.jalnotia.costoon.video.entry.MultiVideoAndSubVideos;
import cn.jalnotia.support.bean.DownloadMultiVideoBean;
import cn.jalnotia.support.bean.DownloadVideoBean;

import java.util.ArrayList;
import java.util.List;

/***
 * 
 * <p>
 * 下载视频的DB操作
 * </p>
 * 
 */

public class DownloadVideoDBTask {

    /**
     * Private constructor, so everything is reached through the static methods.
     */
    private DownloadVideoDBTask() {}

    /**
     * The transaction methods call this several times and rely on each call returning the same
     * database object the transaction was begun on.
     */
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
     * <p>
     * 插入单个视频
     * </p>
     * 
     * @param video
     * @param multiVideoId
     * @param userId
     */
    public static void addVideo(VideoInfo video, int multiVideoId, int userId) {
        ContentValues cv = new ContentValues();
        cv.put("multivideoid", multiVideoId);
        cv.put("videoid", video.getVideoID());
        cv.put("video_name", video.getVideoName());
        cv.put("video_size", video.getSize());
        cv.put("video_url", video.getPath());
        cv.put("total_time", video.getVideoTime());
        cv.put("create_time", System.currentTimeMillis());
        // replace inserts the row, first dropping any row it conflicts with on a unique
        // constraint; watch_time is not written here.
        getWsd().replace("download_video_table", null, cv);
    }

    /**
     * 
     * <p>
     * 增加一组视频，单个视频+综合视频
     * </p>
     * 
     * @param multiVideo
     * @param userId
     */
    public static void addVideo(MultiVideoAndSubVideos multiVideo, int userId) {
        // A null group or an empty video list writes nothing and returns silently.
        if (null == multiVideo) {
            return;
        }
        List<VideoInfo> list = multiVideo.getVideoList();
        if (null == list || list.size() <= 0) {
            return;
        }


        int size = list.size();
        // All rows of the group go in one transaction: if anything in the try block throws, the
        // finally block ends it without success, so none of the group's rows are kept.
        getWsd().beginTransaction();
        try {
        // Every row of the group shares this id, read once before the loop; a null multi-video
        // info throws here and the still-empty transaction is rolled back.
        int multiVideoId = multiVideo.getMultiVideoInfo().getMultiVideoId();
        for (int i = 0; i < size; i++) {

            ContentValues cv = new ContentValues();
            cv.put("multivideoid", multiVideoId);
            cv.put("videoid", list.get(i).getVideoID());
            cv.put("video_name", list.get(i).getVideoName());
            cv.put("video_size", list.get(i).getSize());
            cv.put("video_url", list.get(i).getPath());
            cv.put("total_time", list.get(i).getVideoTime());
            // Each row takes its own timestamp, so videos of one group can differ by a few
            // milliseconds.
            cv.put("create_time", System.currentTimeMillis());
            getWsd().replace("download_video_table", null, cv);
        }
        // Marks success so endTransaction commits; this is skipped when an exception leaves the
        // loop.
        getWsd().setTransactionSuccessful();
        } finally {
        getWsd().endTransaction();
        }
    }

    /**
     * 
     * <p>
     * 获取下载的视频的个数
     * </p>
     * 
     * @param userid
     * @return
     */
    public static int getCount(int userid) {
        // Counts by loading every row of the table into a cursor with no selection, so the result
        // covers all stored downloads.
        Cursor cursor =
                getRsd().query("download_video_table", null, null, null, null,
                        null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * 
     * <p>
     * 返回单个综合视频下的子视频列表
     * </p>
     * 
     * @param userId
     * @param multiVideoId
     * @return list
     */
    public static List<DownloadVideoBean> queryVideo(int userId, int multiVideoId) {
        List<DownloadVideoBean> list = new ArrayList<DownloadVideoBean>();
        String selection = "multivideoid = ?";
        String[] args = {String.valueOf(multiVideoId)};
        Cursor cursor =
                getRsd().query("download_video_table", null, selection, args, null,
                        null, null);
        // An exception while mapping rows, such as a missing column, is printed and the rows read
        // so far are returned; the cursor is closed in every case.
        try {
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    DownloadVideoBean bean = fromCursor(cursor);
                    list.add(bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 
     * <p>
     * 根据综合视频id和子视频id,拿到对应的子视频
     * </p>
     * 
     * @param userId
     * @param multiVideoId
     * @param videoId
     * @return
     */
    public static DownloadVideoBean queryVideo(int userId, int multiVideoId, int videoId) {
        // Collects every row matching both ids but returns only the first, e.g. two rows with
        // multivideoid 3 and videoid 7 yield whichever the query returned first; null when none
        // match or mapping failed before the first row.
        List<DownloadVideoBean> list = new ArrayList<DownloadVideoBean>();
        String selection = "multivideoid = ? and videoid = ?";
        String[] args = {String.valueOf(multiVideoId), String.valueOf(videoId)};
        Cursor cursor =
                getRsd().query("download_video_table", null, selection, args, null,
                        null, null);
        try {
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    DownloadVideoBean bean = fromCursor(cursor);
                    list.add(bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        if (list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * 删除视频列表
     */
    public static void deleteVideo(int userId, List<DownloadVideoBean> list) {
        if (null == list || list.size() == 0) {
            return;
        }
        // One transaction covers every delete in the list and commits after the loop.
        getWsd().beginTransaction();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            // A row goes only if both ids match, so the same videoid under another multi-video is
            // kept.
            String whereClause = "videoid = ? and multivideoid = ?";
            String[] args = {String.valueOf(list.get(i).getVideoId()),
                    String.valueOf(list.get(i).getMultiVideoId())};
            getWsd().delete("download_video_table", whereClause, args);
        }
        getWsd().setTransactionSuccessful();
        getWsd().endTransaction();
    }

    /**
     * 删除下载的综合视频列表
     * 
     * @param userId
     * @param list
     */
    public static void deleteVideoByMulti(int userId, List<DownloadMultiVideoBean> list) {
        if (null == list || list.size() == 0) {
            return;
        }
        getWsd().beginTransaction();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            // Removes every sub-video row of each listed multi-video, whatever its videoid.
            String whereClause = "multivideoid = ?";
            String[] args = {String.valueOf(list.get(i).getMultiVideoId())};
            getWsd().delete("download_video_table", whereClause, args);
        }
        getWsd().setTransactionSuccessful();
        getWsd().endTransaction();
    }

    /**
     * 
     * <p>
     * cursor转化为下载视频的bean
     * </p>
     * 
     * @param cursor
     * @return
     */
    static DownloadVideoBean fromCursor(Cursor cursor) {
        // Reads columns by name, so their order in the query does not matter;
        // getColumnIndexOrThrow throws IllegalArgumentException if any of these columns is absent.
        DownloadVideoBean bean = new DownloadVideoBean();

        int index = cursor.getColumnIndexOrThrow("multivideoid");
        bean.setMultiVideoId(cursor.getInt(index));
        index = cursor.getColumnIndexOrThrow("videoid");
        bean.setVideoId(cursor.getInt(index));
        index = cursor.getColumnIndexOrThrow("video_url");
        bean.setVideoUrl(cursor.getString(index));
        index = cursor.getColumnIndexOrThrow("video_name");
        bean.setVideoName(cursor.getString(index));

        index = cursor.getColumnIndexOrThrow("video_size");
        bean.setVideoSize(cursor.getLong(index));
        // watch_time is never written by the inserts in this class, so its value comes from
        // whatever the table already holds.
        index = cursor.getColumnIndexOrThrow("watch_time");
        bean.setWatchTime(cursor.getInt(index));
        index = cursor.getColumnIndexOrThrow("total_time");
        bean.setTotalTime(cursor.getInt(index));
        index = cursor.getColumnIndexOrThrow("create_time");
        bean.setCreateTime(cursor.getLong(index));
        return bean;
    }
}
