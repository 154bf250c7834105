/*
 * Callbacks a presenter uses to show progress, deliver a book's chapters, or report a load
 * failure.
 */
package cn.jalnotia.costoon.book.view;

import cn.jalnotia.bean.BookChapter;

import java.util.List;

public interface ContentListView {

	public void showProgress();
	public void addBookChapter(List<BookChapter> result);
	public void showLoadFailMsg(String msg);
}
