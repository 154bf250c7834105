package cn.jalnotia.database.table;

/**
 * 下载的视频课程的表
 */
public class DownloadVideoTable {
    //表名
    public static final String TABLE_NAME="download_video_table";


    //1:课程；2：普通图书
    //类型
    public static final String TYPE="type";


    //多课程ID
    public static final String MULTIVIDEOID="multivideoid";

    //视频课程ID
    public static final String VIDEOID="videoid";

    //分类ID
    public static final String CATEGORYID="categoryid";

    //视频名
    public static final String VIDEONAME="video_name";

    //文件路径
    public static final String VIDEOURL="video_url";

    //文件大小
    public static final String VIDEOSIZE="video_size";

    //观看时间
    public static final String WATCHTIME="watch_time";

    //总时长
    public static final String TOTALTIME="total_time";

    //下载时间
    public static final String CREATETIME="create_time";


}
