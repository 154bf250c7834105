/*
 * Screen callbacks for a related-video list: show progress, then receive either a
 * MultiVideoPageBean of results or a failure message.
 */
package cn.jalnotia.costoon.video.view;

import cn.jalnotia.costoon.mydatabase.entity.MultiVideoPageBean;

public interface VideoRelatedView {
	
	public void showVideoListProgress();
	public void loadVideoLists(MultiVideoPageBean lists);
	public void loadVideoListsFailMsg(String msg);

}
