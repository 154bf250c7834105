package cn.jalnotia.database.table;

/**
 * 数据库表
 */
public class BookInfoTable {
    //表名
    public static final String TABLE_NAME="book_info";

    //书名
    public static final String  BOOK_NAME="book_name";

    //书ID
    public static final String  BOOK_ID="book_id";

    //教师ID
    public static final String  TEACHERID="teacherid";

    //书的描述
    public static final String  DESCRIPTION="description";

    //书的路径
    public static final String  BOOK_PATH="book_path";

    //免费试读书的路径
    public static final String  FREEBOOK_PATH="freebook_path";

    //标签
    public static final String  TAGS="tags";

    //分类ID
    public static final String  CATEGORY_ID="category_id";

    //好评数
    public static final String  GOODCOUNT="goodcount";

    //差评数
    public static final String  BADCOUNT="badcount";

    //下载数
    public static final String  DOWNCOUNT="downcount";

    //价格
    public static final String  PRICE="price";

    //书大小
    public static final String  SIZE="size";

    //免费试读页大小
    public static final String  FREESIZE="free_size";
    //状态
    public static final String FLAG="flag";
    //星级
    public static final String STAR="star";
    //图片路径1
    public static final String  IMAGEPATH01="imgpath01";
    //图片路径2
    public static final String  IMAGEPATH02="imgpath02";
    //图片路径3
    public static final String  IMAGEPATH03="imgpath03";
    //图片路径4
    public static final String  IMAGEPATH04="imgpath04";
    //图片路径5
    public static final String  IMAGEPATH05="imgpath05";
    //类型
    public static final String TYPE="type";
    //推荐理由
    public static final String PROMOTEREASON="promotereason";
    //书的发布时间
    public static final String PUBLISH_TIME="publish_time";
    //书的上架时间
    public static final String SHELVE_TIME="shelve_time";
    //书的下架时间
    public static final String REMOVE_TIME="remove_time";


}
