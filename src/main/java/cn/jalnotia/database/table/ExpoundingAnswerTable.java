package cn.jalnotia.database.table;

/**
 * 数据库表
 */
public class ExpoundingAnswerTable {
    //表名
    public static final String TABLE_NAME="expounding_answer_table";
    //答案ID
    public static final String ANSWERID="answerid";
    //答案
    public static final String ANSWER="answer";

}
