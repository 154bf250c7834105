/*
 * Holds the notes table name and its column names as constants, so code that stores, updates or
 * syncs notes can name each column through one definition.
 */
package cn.jalnotia.database.table;

public class NotesTable {
    //表名
    public static final String TABLE_NAME = "notes";

    public static final String ID = "id";//ID

    public static final String ITEM_ID = "item_id";//每本书本地ID

    public static final String USER_ID = "user_id";//用户ID

    public static final String NOTES_CFI = "notes_cfi";

    public static final String NOTES_CFI_PERCENT_Y = "notes_cfi_percent_y";

    public static final String NOTES_CONTENTS = "notes_contents";

    public static final String NOTES_REMARKS = "notes_remarks";

    public static final String NOTES_TYPE = "notes_type";//（笔记高亮：1001.４天蓝；1002.5粉红；1003.3黄；1004.2浅绿；划线：2001.1绿；2002.4天蓝1；2003.5粉红1；2004.3黄1）

    public static final String NOTES_COLOR = "notes_color";

    public static final String NOTES_IDREF = "notes_idref";

    public static final String UPDATE_TIME = "update_time";

    public static final String CREATE_TIME = "create_time";

    public static final String OPREATE_FLAG = "opreate_flag";//（1.添加　２．删除）

    public static final String SYNC_FLAG = "sync_flag";
    /**
     * TYPE uses the plain column name type, which other tables in this package also use, so a join
     * must qualify it with TABLE_NAME.
     */
    public static final String TYPE = "type";


}
