package cn.jalnotia.costoon.video.entry;

import cn.jalnotia.bean.MultiVideo;
import cn.jalnotia.bean.VideoInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 主视频(课程)及其子视频(课时)列表, the data of getMultiVideoAndSubVideosByMid. Serializable so
 * ClassArrangeFragment can keep it in its arguments.
 */
public class MultiVideoAndSubVideos implements Serializable {

	private MultiVideo multiVideoInfo;
	private List<VideoInfo> videoList;

	public MultiVideo getMultiVideoInfo() {
		return multiVideoInfo;
	}

	public List<VideoInfo> getVideoList() {
		return videoList;
	}
}
