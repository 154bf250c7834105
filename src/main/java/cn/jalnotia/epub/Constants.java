/*
 * Holds the Intent extra keys shared by the EPUB screens, such as the container ID the search
 * screen reads.
 */
package cn.jalnotia.epub;

public class Constants {

	/** 书名 */
	public static final String BOOK_NAME = "bookname";

	/** bookid */
	public static final String BOOK_ID = "bookid";

	/** 容器ID */
	public static final String CONTAINER_ID = "container_id";

	/** 跳转 CFI（页面） */
	public static final String HREF = "href";

	public static final String OPEN_PAGE_REQUEST_DATA = "openPageRequestData";

}
