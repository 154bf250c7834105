package cn.jalnotia.database.table;

/**
 * 数据库表
 */
public class ExpoundingMaterialNoteTable {
    //表名
    public static final String TABLE_NAME="expounding_material_note_table";
    //id
    public static final String ID="_id";
    //材料ID
    public static final String  MATERIAL_ID="materialid";
    //笔记开始位置
    public static final String  START="start";
    //笔记结束位置
    public static final String  END="end";
    //笔记类型,高亮划线
    public static final String  STYLE="style";
}
