/*
 * A plain mutable holder for one download record. After the no-argument constructor every field
 * holds its Java default (0 or null) until a setter fills it.
 */
package cn.jalnotia.support.bean;

/**
 * One row of download_video_table: a sub-video recorded for download under its multi-video.
 * totalTime and watchTime are boxed and stay null until set.
 */
public class DownloadVideoBean {
	/**
	 * The fields are package-private, so code in this package can read and write them without the
	 * accessors.
	 */
	int multiVideoId;
	int videoId;
	String videoUrl;
	String videoName;
	long videoSize;
	/**
	 * Boxed, so null means not recorded yet while 0 is a real value; callers must check for null
	 * before unboxing to int.
	 */
	Integer watchTime;
	Integer totalTime;
	long createTime;

	public DownloadVideoBean() {
	}

	public int getMultiVideoId() {
		return multiVideoId;
	}

	public void setMultiVideoId(int multiVideoId) {
		this.multiVideoId = multiVideoId;
	}

	public int getVideoId() {
		return videoId;
	}

	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public long getVideoSize() {
		return videoSize;
	}

	public void setVideoSize(long videoSize) {
		this.videoSize = videoSize;
	}

	public Integer getWatchTime() {
		return watchTime;
	}

	public void setWatchTime(Integer watchTime) {
		this.watchTime = watchTime;
	}

	public Integer getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(Integer totalTime) {
		this.totalTime = totalTime;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
}
