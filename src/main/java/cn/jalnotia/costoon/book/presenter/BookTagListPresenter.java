/*
 * Declares the calls for paging books by tag and downloading one.
 */
package cn.jalnotia.costoon.book.presenter;

import cn.jalnotia.bean.BookInfo;

public interface BookTagListPresenter {
	void bookTagList(String mTags, int pageNum, int type);
	
	void bookDownload(final String url, final int tag, final BookInfo mBookInfo);
}
