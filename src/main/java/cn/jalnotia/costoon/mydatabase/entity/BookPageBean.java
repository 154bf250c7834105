package cn.jalnotia.costoon.mydatabase.entity;

import cn.jalnotia.bean.BookInfo;

import java.util.List;

/**
 * One page of books: the records of page pageNo (pageSize per page) and the total number
 * of records over all pages.
 */
public class BookPageBean {

	private List<BookInfo> records;
	private int total;
	private int pageNo;
	private int pageSize;

	public List<BookInfo> getRecords() {
		return records;
	}

	public int getTotal() {
		return total;
	}

	public int getPageNo() {
		return pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}
}
