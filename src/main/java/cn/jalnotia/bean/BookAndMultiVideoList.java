/*
 * Serializable holder that pairs a list of BookInfo records with a list of MultiVideo records,
 * each set and read as a whole list.
 */
package cn.jalnotia.bean;

import java.io.Serializable;
import java.util.List;

public class BookAndMultiVideoList implements Serializable {

	private List<BookInfo> bookList;
	private List<MultiVideo> multiVideoInfoList;
	/**
	 * Bean tools see these properties as theBookInfos and theMultiVideos, the accessor names, not
	 * the field names; each setter keeps the list reference it is given.
	 */
	public List<BookInfo> getTheBookInfos() {
		return bookList;
	}
	public void setTheBookInfos(List<BookInfo> theBookInfos) {
		this.bookList = theBookInfos;
	}
	public List<MultiVideo> getTheMultiVideos() {
		return multiVideoInfoList;
	}
	public void setTheMultiVideos(List<MultiVideo> theMultiVideos) {
		this.multiVideoInfoList = theMultiVideos;
	}
	
}
