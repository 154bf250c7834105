/*
 * Holds the video_info table name and its column names as constants, so code that stores or
 * queries video entries refers to each column through one definition.
 */
package cn.jalnotia.database.table;

public class VideoInfoTable {
    //表名
    public static final String TABLE_NAME="video_info";


    public static final String  ISMULTIPLE="ismultiple";
    public static final String  TYPE="type";
    public static final String  VIDEO_ID="video_id";
    public static final String  VIDEO_NAME="video_name";
    /**
     * The stored column name for PATH is pah, so queries must use this constant and not a typed
     * literal path.
     */
    public static final String  PATH="pah";
    public static final String  DESC="desc";
    public static final String  TEACHER_ID="teacher_id";
    public static final String  CATEGORY_ID="category_id";
    public static final String  IMG_PATH="img_path";
    public static final String  GOODCOUNT="goodcount";
    public static final String  BADCOUNT="badcount";
    public static final String  CREATETIME="create_time";
    public static final String  VIDEO_TIME="video_time";
    public static final String  TAGS="tags";
    /**
     * STAR keeps its capital S, unlike the other columns here; refer to it through this constant
     * so the spelling always matches.
     */
    public static final String  STAR="Star";
    public static final String  PRICE="price";
    public static final String  SIZE="size";
    public static final String  APPLICABLEUSER="applicableuser";
    public static final String  SORTORDER="sortorder";
    public static final String  DOWNCOUNT="downcount";

}
