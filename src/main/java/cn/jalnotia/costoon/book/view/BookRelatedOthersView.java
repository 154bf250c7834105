/*
 * Callbacks a presenter uses to show progress, deliver a mixed list of books and videos, report
 * failures, and hand over a book download.
 */
package cn.jalnotia.costoon.book.view;

import cn.jalnotia.bean.BookAndMultiVideoList;
import cn.jalnotia.bean.BookInfo;

public interface BookRelatedOthersView {
	public void showProgress();
	public void bookRelatedOthers(BookAndMultiVideoList result);
	public void downloadFailMsg(String msg);
	public void bookDownload(String downloadPath, String json,int productId, BookInfo bookInfo);
	public void loadFailMsg(String msg);
}
