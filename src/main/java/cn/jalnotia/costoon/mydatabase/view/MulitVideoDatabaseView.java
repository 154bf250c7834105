/*
 * Screen callbacks for multi-video pages: progress, a failure message, the loaded page.
 */
package cn.jalnotia.costoon.mydatabase.view;

import cn.jalnotia.costoon.mydatabase.entity.MultiVideoPageBean;

public interface MulitVideoDatabaseView {
	void showLoadFailMsg(String errorCode);

	void showProgress();

	void getMultiVideosPageById(MultiVideoPageBean multiVideos);
}
