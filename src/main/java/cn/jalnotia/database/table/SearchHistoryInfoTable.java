/*
 * Names the search_history_info table and its two columns for database code.
 */
package cn.jalnotia.database.table;

public class SearchHistoryInfoTable {
    //表名
    public static final String TABLE_NAME="search_history_info";

    public static final String  ID="id";
    public static final String  HISTORY="History";
}
