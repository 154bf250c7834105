/*
 * Loads recommended videos for a VideoRelatedView. getVideoLists POSTs the multi-video id with a
 * fixed page request. The anonymous Request callbacks show list progress, hand the decoded page to
 * the view, or report a failure message. Every callback skips the view when getView() returns
 * null.
 */
package cn.jalnotia.costoon.video.presenter.impl;

import cn.jalnotia.bean.ApiBean;
import cn.jalnotia.common.presenter.AbsViewPresenter;
import cn.jalnotia.costoon.mydatabase.entity.MultiVideoPageBean;
import cn.jalnotia.costoon.video.presenter.VideoRelatedPresenter;
import cn.jalnotia.costoon.video.view.VideoRelatedView;
import cn.jalnotia.network.Request;
import cn.jalnotia.utils.UrlHelper;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * 推荐视频
 *
 */
public class VideoRelatedPresenterImpl extends AbsViewPresenter<VideoRelatedView>
        implements VideoRelatedPresenter {

    public VideoRelatedPresenterImpl(VideoRelatedView view) {
        super(view);
    }

    @Override
    public void getVideoLists(int multiVideoId) {
        // The TypeToken subclass carries the generic type ApiBean<MultiVideoPageBean> so the page
        // data is decoded with its nested type.
        Request<ApiBean<MultiVideoPageBean>> request = new Request<ApiBean<MultiVideoPageBean>>(new TypeToken<ApiBean<MultiVideoPageBean>>() {
        }.getType()) {

            @Override
            protected void onPreExecute() {
                if (getView() != null) {
                    getView().showVideoListProgress();
                }
            }

            @Override
            protected void onPostExecute(ApiBean<MultiVideoPageBean> result) {
                if (getView() != null) {
                    // Codes of 0 or above are success; for example, code -1 is reported to the
                    // view as the message "-1" through onError.
                    if (result.getCode() >= 0) {
                        getView().loadVideoLists(result.getData());
                    } else {
                        onError(String.valueOf(result.getCode()));
                    }
                }
            }

            @Override
            protected void onError(String error) {
                if (getView() != null) {
                    getView().loadVideoListsFailMsg(error);
                }
            }
        };
        String url = UrlHelper.getApiUrl("api30/video/multi_video_service/getRelatedMultiVideoPage");
        Map<String, Object> params = new HashMap<>();
        params.put("multiVideoId",multiVideoId);
        // Always asks for the first page of five related videos, because getVideoLists takes no
        // paging arguments.
        params.put("pageNo", 1);
        params.put("pageSize", 5);
        request.setRequest(Request.Method.POST, url, params);
        request.execute();
    }

}
