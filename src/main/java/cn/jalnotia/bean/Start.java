/*
 * Holds one image entry as serializable mutable state: an image ID and URL, a type, a background
 * colour, a start and end time, a status and create/modify times. It has only a no-argument
 * constructor and plain accessors, with no checks between fields.
 */
package cn.jalnotia.bean;

import java.io.Serializable;

public class Start implements Serializable {
	
	/**
	 * Same value as ReCommended; keep it fixed once instances are stored.
	 */
	private static final long serialVersionUID = 7746152169515916122L;
	
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
	/**
	 * Explicit no-argument constructor, needed by tools that create the bean first and then call
	 * setters.
	 */
	public Start(){
	}
	/**
	 * Primitive, so it defaults to 0.
	 */
	private int ImgID;
	private String ImgURL;
	private Integer Type;
	private String BgColor;
	/**
	 * Nothing checks that StartTime comes before EndTime, and either may be null.
	 */
	private Long StartTime;
	private Long EndTime;
	private Integer Status;
	private Long CreateTime;
	private Long ModifyTime;
	public int getImgID() {
		return ImgID;
	}

	public void setImgID(int imgID) {
		ImgID = imgID;
	}
	public Integer getType() {
		return Type;
	}
	public void setType(Integer type) {
		Type = type;
	}
	public String getImgURL() {
		return ImgURL;
	}

	public void setImgURL(String imgURL) {
		ImgURL = imgURL;
	}
	public String getBgColor() {
		return BgColor;
	}
	public void setBgColor(String bgColor) {
		BgColor = bgColor;
	}
	public Long getStartTime() {
		return StartTime;
	}
	public void setStartTime(Long startTime) {
		StartTime = startTime;
	}
	public Long getEndTime() {
		return EndTime;
	}
	public void setEndTime(Long endTime) {
		EndTime = endTime;
	}
	public Integer getStatus() {
		return Status;
	}
	public void setStatus(Integer status) {
		Status = status;
	}
	public Long getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(Long createTime) {
		CreateTime = createTime;
	}
	public Long getModifyTime() {
		return ModifyTime;
	}
	public void setModifyTime(Long modifyTime) {
		ModifyTime = modifyTime;
	}

}
