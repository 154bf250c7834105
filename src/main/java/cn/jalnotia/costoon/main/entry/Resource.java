package cn.jalnotia.costoon.main.entry;

import cn.jalnotia.common.entity.Entity;

/**
 * One book or one course of a module. A book has bookId above 0, a course multiVideoId above 0;
 * the other id stays 0.
 */
public class Resource extends Entity {

	private int bookId;
	private int multiVideoId;
	private String imgPath;
	private String bookName;
	private String displayName;
	private String multiVideoName;
	private int downCount;
	private float star;

	public int getBookId() {
		return bookId;
	}

	public int getMultiVideoId() {
		return multiVideoId;
	}

	public String getImgPath() {
		return imgPath;
	}

	public String getBookName() {
		return bookName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getMultiVideoName() {
		return multiVideoName;
	}

	public int getDownCount() {
		return downCount;
	}

	public float getStar() {
		return star;
	}
}
