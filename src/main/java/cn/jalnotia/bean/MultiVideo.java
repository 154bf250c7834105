/*
 * Describes one video course as a serializable bean: its name, display name, teacher, category and
 * knowledge links, favorite flag, schedule strings, tags, image path, price, rating, download
 * count and type. Several fields can be reached through two accessor pairs, and either pair reads
 * and writes the same value.
 */
package cn.jalnotia.bean;

import java.io.Serializable;

public class MultiVideo implements Serializable {
	
	private int multiVideoId;
	private String multiVideoName;
	private String displayName;
	private int teacherId;
	private String teacherName;
	/**
	 * Public, so it can also be changed directly without a setter; getIsFavorite, isFavorite,
	 * setIsFavorite and setFavorite all use this one field.
	 */
	public boolean isFavorite;

	public String getMultiVideoName() {
		return multiVideoName;
	}

	public void setMultiVideoName(String multiVideoName) {
		this.multiVideoName = multiVideoName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public int getTeacherId() {
		return teacherId;
	}

	public void setTeacherId(int teacherId) {
		this.teacherId = teacherId;
	}

	public boolean getIsFavorite() {
		return isFavorite;
	}

	public void setIsFavorite(boolean favorite) {
		isFavorite = favorite;
	}

	/**
	 * Starts at -1 rather than 0, so until either setter runs, both getCategoryId and
	 * getCategoryID return -1.
	 */
	private int categoryId = -1;

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	private int knowledgeId;

	public int getMultiVideoId() {
		return multiVideoId;
	}

	public void setMultiVideoId(int multiVideoId) {
		this.multiVideoId = multiVideoId;
	}

	public int getKnowledgeId() {
		return knowledgeId;
	}

	public void setKnowledgeId(int knowledgeId) {
		this.knowledgeId = knowledgeId;
	}

	/**
	 * A second accessor pair for the same favorite field used by getIsFavorite and setIsFavorite.
	 */
	public boolean isFavorite() {
		return isFavorite;
	}

	public void setFavorite(boolean favorite) {
		isFavorite = favorite;
	}

	/**
	 * These explicit zero starting values match Java's defaults for these types; the string fields
	 * start null.
	 */
	private int ClassHour = 0;
	private String Schedule;
	private String FreeSchedule;
	private String tags;
	private String imgPath;
	private float price = 0.0f;
	private float star = 0.0f;
	private int downCount = 0;
	private int type = 0;

	/**
	 * Alias for getMultiVideoId; setID also writes multiVideoId, so there is no separate ID field.
	 */
	public int getID() {
		return multiVideoId;
	}

	public void setID(int iD) {
		multiVideoId = iD;
	}

	public int getClassHour() {
		return ClassHour;
	}

	public void setClassHour(int classHour) {
		ClassHour = classHour;
	}

	public String getSchedule() {
		return Schedule;
	}

	public void setSchedule(String schedule) {
		Schedule = schedule;
	}

	public String getFreeSchedule() {
		return FreeSchedule;
	}

	public void setFreeSchedule(String freeSchedule) {
		FreeSchedule = freeSchedule;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public float getStar() {
		return star;
	}

	public void setStar(float star) {
		this.star = star;
	}

	public int getDownCount() {
		return downCount;
	}

	public void setDownCount(int downCount) {
		this.downCount = downCount;
	}

	/**
	 * Alias for getCategoryId over the same field; setCategoryID likewise writes categoryId.
	 */
	public int getCategoryID() {
		return categoryId;
	}

	public void setCategoryID(int categoryID) {
		this.categoryId = categoryID;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
