package cn.jalnotia.costoon.mydatabase.entity;

import cn.jalnotia.bean.MultiVideo;

import java.util.List;

/**
 * One page of courses (multi-videos): the records of page pageNo (pageSize per page) and the
 * total number of records over all pages.
 */
public class MultiVideoPageBean {

	private List<MultiVideo> records;
	private int total;
	private int pageNo;
	private int pageSize;

	public List<MultiVideo> getRecords() {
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
