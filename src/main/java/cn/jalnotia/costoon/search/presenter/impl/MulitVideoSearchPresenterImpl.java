/*
 * Runs a paged multi-video search and delivers the result to a MulitVideoSearchView, following the
 * same request flow as the book search. loadMulitVideoSearch defines the callbacks first and then
 * sets the URL and parameters before calling execute. onPreExecute shows progress. onPostExecute
 * sends the parsed MultiVideoPageBean on a code of zero or above, and otherwise reuses onError, so
 * server failures and request errors end in the same showLoadFailMsg call. A null view makes each
 * callback do nothing.
 */
package cn.jalnotia.costoon.search.presenter.impl;

import cn.jalnotia.bean.ApiBean;
import cn.jalnotia.common.presenter.AbsViewPresenter;
import cn.jalnotia.costoon.mydatabase.entity.MultiVideoPageBean;
import cn.jalnotia.costoon.search.presenter.MulitVideoSearchPresenter;
import cn.jalnotia.costoon.search.view.MulitVideoSearchView;
import cn.jalnotia.network.Request;
import cn.jalnotia.utils.UrlHelper;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class MulitVideoSearchPresenterImpl extends AbsViewPresenter<MulitVideoSearchView> implements MulitVideoSearchPresenter {

    public MulitVideoSearchPresenterImpl(MulitVideoSearchView view) {
        super(view);
    }

    @Override
    public void loadMulitVideoSearch(int page, int pagesize, int categoryID, String key) {

        // Subclassing TypeToken records ApiBean<MultiVideoPageBean> with its type argument, so the
        // JSON parser can build the nested page bean.
        Request<ApiBean<MultiVideoPageBean>> request = new Request<ApiBean<MultiVideoPageBean>>(new TypeToken<ApiBean<MultiVideoPageBean>>() {
        }.getType()) {
            @Override
            protected void onPreExecute() {
                if (getView() != null) {
                    getView().showLoadProgress();
                }
            }

            @Override
            protected void onPostExecute(ApiBean<MultiVideoPageBean> result) {
                if (getView() != null) {
                    if (result.getCode() >= 0) {
                        getView().getSearchList(result.getData());
                    } else {
                        // For example, a code of -1 is passed on as the string "-1", not as a
                        // readable message.
                        onError(String.valueOf(result.getCode()));
                    }
                }
            }

            @Override
            protected void onError(String error) {
                if (getView() != null) {
                    getView().showLoadFailMsg(error);
                }
            }
        };

        // The parameter keys match those of the book search; only the endpoint path and the result
        // type differ.
        String url = UrlHelper.getApiUrl("api30/video/multi_video_service/searchMultiVideo");
        Map<String, Object> params = new HashMap<>();
        params.put("categoryId", categoryID);
        params.put("key", key);
        params.put("pageNo", page);
        params.put("pageSize", pagesize);
        request.setRequest(Request.Method.POST, url, params);
        request.execute();
    }
}
