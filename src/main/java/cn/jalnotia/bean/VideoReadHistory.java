/*
 * Records one viewing of a video by a user: the IDs of the user, video and multi-video, the total
 * and watched times, a create time and a string status. It is serializable mutable state with
 * plain accessors and a toString that lists every field for logging.
 */
package cn.jalnotia.bean;

import java.io.Serializable;

/**
 * 视频笔记详情历史
 * 
 * 
 */
public class VideoReadHistory implements Serializable {

	/**
	 * Same value as ReCommended and Start; keep it fixed once instances are stored.
	 */
	private static final long serialVersionUID = 7746152169515916122L;

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	/**
	 * Primitive, so it defaults to 0, while the other numeric fields are nullable wrappers.
	 */
	private int ID;
	private Integer MultiVideoID;
	private Integer VideoID;
	private Integer TotalTime;// 视频总时长
	private Integer WatchTime;// 观看时长
	private Long CreateTime;
	/**
	 * Status is a free String; nothing restricts its values.
	 */
	private String Status;
	private Integer UserID;

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public Integer getMultiVideoID() {
		return MultiVideoID;
	}

	public void setMultiVideoID(Integer multiVideoID) {
		MultiVideoID = multiVideoID;
	}

	public Integer getVideoID() {
		return VideoID;
	}

	public void setVideoID(Integer videoID) {
		VideoID = videoID;
	}

	public Integer getTotalTime() {
		return TotalTime;
	}

	public void setTotalTime(Integer totalTime) {
		TotalTime = totalTime;
	}

	public Integer getWatchTime() {
		return WatchTime;
	}

	public void setWatchTime(Integer watchTime) {
		WatchTime = watchTime;
	}

	public Long getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(Long createTime) {
		CreateTime = createTime;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public Integer getUserID() {
		return UserID;
	}

	public void setUserID(Integer userID) {
		UserID = userID;
	}

	/**
	 * Null wrapper fields print as "null"; only Status is wrapped in single quotes, e.g.
	 * Status='done' versus VideoID=5.
	 */
	@Override
	public String toString() {
		return "VideoReadHistory{" +
				"ID=" + ID +
				", MultiVideoID=" + MultiVideoID +
				", VideoID=" + VideoID +
				", TotalTime=" + TotalTime +
				", WatchTime=" + WatchTime +
				", CreateTime=" + CreateTime +
				", Status='" + Status + '\'' +
				", UserID=" + UserID +
				'}';
	}
}
