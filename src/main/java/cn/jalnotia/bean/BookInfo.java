/*
 * Serializable description of a book as a catalogue entry: name, star rating, price, tags,
 * description, section count and list, full and free file paths with their sizes, download count,
 * shelving time, category fields, score, display name, favorite flag, teacher and image path. Each
 * value is stored and returned as given by its accessor pair. Several accessors use names that
 * differ from their fields (getBookID, getTeacherId, getImgPath01, getIsFavorite), and bean or
 * JSON tools that go through accessors use those names. The class declares no serialVersionUID, so
 * Java derives one from the class shape, and adding or removing members changes it.
 */
package cn.jalnotia.bean;

import java.io.Serializable;

public class BookInfo implements Serializable {
	/**
	 * Primitive fields such as bookId, star, size and downCount read 0 until set, so an unset
	 * value cannot be told apart from a real zero; the String fields read null instead.
	 */
	private int bookId;
	private String bookName;
	private float star;
	private float Price;
	private String tags;
	private String description;
	private int sectionCount;
	private String SectionList;
	private String bookPath;
	private String freeBookPath;
	/**
	 * size and freeSize are longs, so byte counts above the int range still fit; the two are
	 * independent values and nothing here ties freeSize to freeBookPath or size to bookPath.
	 */
	private long size;
	private int downCount;
	private long freeSize;

	public long getFreeSize() {
		return freeSize;
	}

	public void setFreeSize(long freeSize) {
		this.freeSize = freeSize;
	}

	/**
	 * Fields declared between the accessors are ordinary instance fields; declaration order has no
	 * effect on the class's behaviour.
	 */
	private long shelvesTime;
	private int categoryID;
	private double score;
	private String categoryID1;
	private String displayName;
	/**
	 * Public, so any caller can change it directly without going through setIsFavorite; because
	 * the getter is getIsFavorite rather than isFavorite, bean tools name the property isFavorite.
	 */
	public boolean isFavorite;
	private String teacherName;
	private int teacherID;

	/**
	 * @return the categoryID1
	 */
	public String getCategoryID1() {
		return categoryID1;
	}

	/**
	 * @param categoryID1
	 *            the categoryID1 to set
	 */
	public void setCategoryID1(String categoryID1) {
		this.categoryID1 = categoryID1;
	}

	/**
	 * @return the displayName
	 */
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * @param displayName
	 *            the displayName to set
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public boolean getIsFavorite() {
		return isFavorite;
	}

	public void setIsFavorite(boolean favorite) {
		isFavorite = favorite;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	/**
	 * The accessor spells the property teacherId while the field is teacherID; both accessors read
	 * and write the same teacherID field.
	 */
	public int getTeacherId() {
		return teacherID;
	}

	public void setTeacherId(int teacherId) {
		this.teacherID = teacherId;
	}

	/**
	 * Exposed only through getImgPath01 and setImgPath01, so the property is imgPath01 to anything
	 * that goes through accessors.
	 */
	private String imgPath;

	public int getBookID() {
		return bookId;
	}

	public void setBookID(int bookID) {
		this.bookId = bookID;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public float getStar() {
		return star;
	}

	public void setStar(float star) {
	}

	public float getPrice() {
		return Price;
	}

	public void setPrice(float price) {
		Price = price;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getSectionCount() {
		return sectionCount;
	}

	public void setSectionCount(int sectionCount) {
		this.sectionCount = sectionCount;
	}

	public String getImgPath01() {
		return imgPath;
	}

	public void setImgPath01(String imgPath01) {
		this.imgPath = imgPath01;
	}

	/**
	 * SectionList is kept as a single String, separate from sectionCount; nothing here keeps the
	 * two consistent.
	 */
	public String getSectionList() {
		return SectionList;
	}

	public void setSectionList(String sectionList) {
		this.SectionList = sectionList;
	}

	public String getBookPath() {
		return bookPath;
	}

	public void setBookPath(String bookPath) {
		this.bookPath = bookPath;
	}
	public String getFreeBookPath() {
		return freeBookPath;
	}
	
	public void setFreeBookPath(String freeBookPath) {
		this.freeBookPath = freeBookPath;
	}
	
	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getShelvesTime() {
		return shelvesTime;
	}

	public void setShelvesTime(long shelvesTime) {
		this.shelvesTime = shelvesTime;
	}

	public int getCategoryID() {
		return categoryID;
	}

	public void setCategoryID(int categoryID) {
		this.categoryID = categoryID;
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public int getDownCount() {
		return downCount;
	}

	public void setDownCount(int downCount) {
		this.downCount = downCount;
	}

}
