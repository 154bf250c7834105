/*
 * Loads a multi-video and its sub-videos for a VideoDetailsView. getVideoDetails builds a one-off
 * Request and POSTs the id as multiVideoId. The request's callbacks show progress, pass the
 * decoded data to the view, or report a failure message. Every callback does nothing when
 * getView() returns null.
 */
package cn.jalnotia.costoon.video.presenter.impl;

import cn.jalnotia.bean.ApiBean;
import cn.jalnotia.common.presenter.AbsViewPresenter;
import cn.jalnotia.costoon.video.entry.MultiVideoAndSubVideos;
import cn.jalnotia.costoon.video.presenter.VideoDetailsPresenter;
import cn.jalnotia.costoon.video.view.VideoDetailsView;
import cn.jalnotia.network.Request;
import cn.jalnotia.utils.UrlHelper;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class VideoDetailsPresenterImpl extends AbsViewPresenter<VideoDetailsView>
        implements VideoDetailsPresenter {

    public VideoDetailsPresenterImpl(VideoDetailsView view) {
        super(view);
    }

    @Override
    public void getVideoDetails(int multiVideoId) {
        // The anonymous TypeToken subclass keeps the full generic type
        // ApiBean<MultiVideoAndSubVideos>, so the response is decoded together with its nested
        // data type.
        Request<ApiBean<MultiVideoAndSubVideos>> request = new Request<ApiBean<MultiVideoAndSubVideos>>(new TypeToken<ApiBean<MultiVideoAndSubVideos>>() {
        }.getType()) {

            @Override
            protected void onPreExecute() {
                if (getView() != null) {
                    getView().showVideoDetailProgress();
                }
            }

            @Override
            protected void onPostExecute(ApiBean<MultiVideoAndSubVideos> result) {
                if (getView() != null) {
                    // A code of 0 or above counts as success; a negative code such as -3 becomes
                    // the text "-3" and goes through onError.
                    if (result.getCode() >= 0) {
                        getView().loadVideoDetails(result.getData());
                    } else {
                        onError(String.valueOf(result.getCode()));
                    }
                }
            }

            @Override
            protected void onError(String error) {
                if (getView() != null) {
                    getView().loadVideoDetailsFailMsg(error);
                }
            }
        };
        String url = UrlHelper.getApiUrl("api30/video/multi_video_service/getMultiVideoAndSubVideosByMid");
        // A fresh map per call means no parameters are shared between requests.
        Map<String, Object> params = new HashMap<>();
        params.put("multiVideoId", multiVideoId);
        request.setRequest(Request.Method.POST, url, params);
        request.execute();
    }
}
