/*
 * Declares the single call that loads a book's chapter list.
 */
package cn.jalnotia.costoon.book.presenter;

public interface ContentListPresenter {
	void getBookChapterList(int BookID);
}
