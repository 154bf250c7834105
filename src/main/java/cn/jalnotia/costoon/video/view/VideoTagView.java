/*
 * Screen callbacks for a tag's video list: show progress, then receive either a MultiVideoPageBean
 * of videos or a failure message.
 */
package cn.jalnotia.costoon.video.view;

import cn.jalnotia.costoon.mydatabase.entity.MultiVideoPageBean;

public interface VideoTagView {
	
	public void showVideoListProgress();
	public void loadVideoLists(MultiVideoPageBean lists);
	public void loadVideoListsFailMsg(String msg);

}
