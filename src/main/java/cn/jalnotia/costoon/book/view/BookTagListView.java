/*
 * Callbacks a presenter uses to show progress, deliver one page of books for a tag, report
 * failures, and hand over a book download.
 */
package cn.jalnotia.costoon.book.view;

import cn.jalnotia.bean.BookInfo;
import cn.jalnotia.costoon.mydatabase.entity.BookPageBean;

public interface BookTagListView {
	public void showProgress();
	public void downloadFailMsg(String msg);
	public void bookDownload(String downloadPath, String json,int productId, BookInfo bookInfo);
	public void bookTagList(BookPageBean book);
	public void loadFailMsg(String msg);
}
