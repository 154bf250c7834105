/*
 * Contract for loading recommended videos related to one multi-video id.
 */
package cn.jalnotia.costoon.video.presenter;

/**
 * 推荐视频
 */
public interface VideoRelatedPresenter {

    void getVideoLists(int multiVideoId);
}
