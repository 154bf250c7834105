/*
 * Screen callbacks for video details: show progress, then receive either the loaded details or a
 * failure message.
 */
package cn.jalnotia.costoon.video.view;

import cn.jalnotia.costoon.video.entry.MultiVideoAndSubVideos;

public interface VideoDetailsView {
	
	public void showVideoDetailProgress();
	public void loadVideoDetails(MultiVideoAndSubVideos details);
	public void loadVideoDetailsFailMsg(String msg);

}
