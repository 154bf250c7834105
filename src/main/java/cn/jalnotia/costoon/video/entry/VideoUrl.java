package cn.jalnotia.costoon.video.entry;

/**
 * Download address of one sub-video.
 */
public class VideoUrl {

	private String videoPath;

	public String getVideoPath() {
		return videoPath;
	}
}
