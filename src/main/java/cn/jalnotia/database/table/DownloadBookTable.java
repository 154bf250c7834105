package cn.jalnotia.database.table;

/**
 * 数据库表
 */
public class DownloadBookTable {
    //表名
    public static final String TABLE_NAME="download_book_table";

    //1:课程；2：普通图书、3：期刊

    //类型
    public static final String TYPE="type";
    //书名
    public static final String BOOKNAME="book_name";
    //书地址
    public static final String BOOKURL="book_url";
    //书图片地址
    public static final String IMAGEURL="image_url";

    //创建时间
    public static final String CREATETIME="create_time";
    /**课程需要字段*/
    //章
    public static final String  CHAPTER="chapter";
    //课程大小
    public static final String BOOKSIZE="book_size";
    //课程ID（会议时对应bookipn）
    public static final String BOOKID="bookid";

    //普通图书阅读进度
    public static final String READINGPROGRESS="reading_progress";

    //课程:章的数量
    //普通图书:文件夹的数量
    public static final String CATEGORYID1="categoryid1";

    //普通图书:文件的数量
    public static final String CATEGORYID2="categoryid2";


    //作者
    public static final String AUTHOR="author";
}
