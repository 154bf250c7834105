/*
 * Declares the calls a book detail screen makes: details and download.
 */
package cn.jalnotia.costoon.book.presenter;

public interface BookDetailsPresenter {
	void getBookDetails(int bookid);
	void bookDownload(final String url, final int tag, final int bookid);
}
