/*
 * Callbacks through which a presenter drives a book-details screen: loading progress, the loaded
 * book, failure messages, a download request and download progress.
 */
package cn.jalnotia.costoon.book.view;

import cn.jalnotia.bean.BookInfo;

public interface BookDetailsView {

	public void showBookDetailProgress();
	public void loadBookDetails(BookInfo bookInfo);
	public void loadBookDetailsFailMsg(String msg);
	public void bookDownload(String name, int productId, String downloadPath);
	public void showDownloadProgress(int progress);
	public void loadFailMsg(String msg);
	
}
