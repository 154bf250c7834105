/*
 * Pairs one page of book results with one page of multi-video results, so that
 * SearchAllPresenterImpl can hand both to its view in a single object.
 */
package cn.jalnotia.costoon.search.entity;

import cn.jalnotia.costoon.mydatabase.entity.BookPageBean;
import cn.jalnotia.costoon.mydatabase.entity.MultiVideoPageBean;

public class SearchBean {
	BookPageBean books;
	MultiVideoPageBean multiVideos;
	public BookPageBean getBooks() {
		return books;
	}
	public void setBooks(BookPageBean books) {
		this.books = books;
	}
	public MultiVideoPageBean getMultiVideos() {
		return multiVideos;
	}
	public void setMultiVideos(MultiVideoPageBean multiVideos) {
		this.multiVideos = multiVideos;
	}
}
