package cn.jalnotia.database.table;

/**
 * 下载的视频课程的combox表
 */
public class DownloadMultiVideoTable {
    //表名
    public static final String TABLE_NAME="download_multivideo_table";
    //下载时间
    public static final String CREATETIME="create_time";

    //1:课程；2：普通图书
    //类型
    public static final String TYPE="type";
    //多课程名
    public static final String MULTINAME="multi_name";
    //分类1--章
    public static final String CATEGORYID1="categoryid1";
    //分类2--节
    public static final String CATEGORYID2="categoryid2";
    //图片地址
    public static final String IMAGEURL="image_url";


    //总数
    public static final String TOTLECOUNT="totle_count";


    //对应多课程ID
    public static final String MULTIVIDEOID="multivideoid";
}
