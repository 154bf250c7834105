/*
 * Contract for loading one page of videos that match the given tags.
 */
package cn.jalnotia.costoon.video.presenter;

public interface VideoTagPresenter {
    void getVideoLists(String tags, int pageNum, int pageSize);
}
