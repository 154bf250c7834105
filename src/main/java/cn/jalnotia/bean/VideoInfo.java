/*
 * Holds one video's details as serializable mutable state: course, knowledge and video IDs,
 * teacher name, thumbnail, rating, size, duration, tags, download count, name, path and price.
 * Several accessors expose a field under a different property name, so bean-based mapping sees
 * path, videoID and size rather than the field names.
 */
package cn.jalnotia.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure, and adding or
 * changing members makes older serialized forms incompatible.
 */
public class VideoInfo implements Serializable{
	
	private int multiVideoId;//知识点ID(课程)
	private int knowledgeId;//知识点ID(视频)
	private String teacherName;//教师名
	private int videoId;//视频笔记ID
	private String imgPath;//视频缩略图
	private Float star;//用户评分
	private Integer videoSize;//视频大小
	private Integer videoTime;//视频时长
	private String tags;//标签

	/**
	 * Integer, so it may be null rather than 0.
	 */
	private Integer downCount;
	private String videoName;
	private String videoPath;//视频路径
	/**
	 * BigDecimal keeps the price exact with no binary floating-point rounding, unlike the Float
	 * used for star.
	 */
	private BigDecimal price;
	
	
	/**
	 * Accessor pair exposes videoPath as the property "path"; renaming these changes the name that
	 * mappers use.
	 */
	public String getPath() {
		return videoPath;
	}
	public void setPath(String path) {
		this.videoPath = path;
	}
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
	public String getTeacherName() {
		return teacherName;
	}
	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}
	/**
	 * Property name becomes videoID, not videoId, which matters for name-based mapping.
	 */
	public int getVideoID() {
		return videoId;
	}
	public void setVideoID(int videoID) {
		this.videoId = videoID;
	}
	public String getImgPath() {
		return imgPath;
	}
	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
	public Float getStar() {
		return star;
	}
	public void setStar(Float star) {
		this.star = star;
	}
	/**
	 * Exposes videoSize as the property "size".
	 */
	public Integer getSize() {
		return videoSize;
	}
	public void setSize(Integer size) {
		this.videoSize = size;
	}
	public Integer getVideoTime() {
		return videoTime;
	}
	public void setVideoTime(Integer videoTime) {
		this.videoTime = videoTime;
	}
	public String getTags() {
		return tags;
	}
	public void setTags(String tags) {
		this.tags = tags;
	}
	public Integer getDownCount() {
		return downCount;
	}
	public void setDownCount(Integer downCount) {
		this.downCount = downCount;
	}
	public String getVideoName() {
		return videoName;
	}
	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}
	public BigDecimal getPrice() {
		return price;
	}
	public void setPrice(BigDecimal price) {
		this.price = price;
	}
	
}
