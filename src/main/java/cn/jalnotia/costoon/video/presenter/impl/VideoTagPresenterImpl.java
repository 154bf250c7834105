/*
 * Loads a page of videos that match tags for a VideoTagView. getVideoLists POSTs the tags with the
 * caller's page number and size. The anonymous Request callbacks show list progress, pass the
 * decoded page to the view, or report a failure message. Each callback does nothing when getView()
 * returns null.
 */
package cn.jalnotia.costoon.video.presenter.impl;

import cn.jalnotia.bean.ApiBean;
import cn.jalnotia.common.presenter.AbsViewPresenter;
import cn.jalnotia.costoon.mydatabase.entity.MultiVideoPageBean;
import cn.jalnotia.costoon.video.presenter.VideoTagPresenter;
import cn.jalnotia.costoon.video.view.VideoTagView;
import cn.jalnotia.network.Request;
import cn.jalnotia.utils.UrlHelper;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * 按标签展示视频
 */
public class VideoTagPresenterImpl extends AbsViewPresenter<VideoTagView>
        implements VideoTagPresenter {

    public VideoTagPresenterImpl(VideoTagView view) {
        super(view);
    }

    @Override
    public void getVideoLists(String tags, int pageNum, int pageSize) {
        // The TypeToken subclass keeps the generic type ApiBean<MultiVideoPageBean> so the nested
        // page data is decoded correctly.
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
                    // Codes of 0 or above are success; a negative code such as -2 reaches the view
                    // as the message "-2" via onError.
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
        String url = UrlHelper.getApiUrl("api30/video/multi_video_service/getRelatedMultiVideoPageByTags");
        Map<String, Object> params = new HashMap<>();
        params.put("tags", tags);
        // The caller's pageNum is sent under the key pageNo, and tags goes as a single string
        // exactly as given.
        params.put("pageNo", pageNum);
        params.put("pageSize", pageSize);
        request.setRequest(Request.Method.POST, url, params);
        request.execute();
    }
}
