/*
 * Declares the calls for loading a book's related items and downloading one.
 */
package cn.jalnotia.costoon.book.presenter;

import cn.jalnotia.bean.BookInfo;

public interface BookRelatedOthersPresenter {
	void bookRelatedOthers(int bookId, int btype);
	void bookDownload(final String url, final int tag, final BookInfo mBookInfo);
}
