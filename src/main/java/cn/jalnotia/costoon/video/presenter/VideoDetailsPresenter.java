/*
 * Contract for loading one multi-video with its sub-videos by id.
 */
package cn.jalnotia.costoon.video.presenter;

/**
 * 视频详情(主视频、子视频)
 */
public interface VideoDetailsPresenter {

    void getVideoDetails(int multiVideoId);
}
