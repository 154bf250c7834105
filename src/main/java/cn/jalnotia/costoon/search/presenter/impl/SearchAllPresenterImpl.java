/*
 * Runs one search over both books and multi-videos and hands the combined SearchBean to a
 * SearchAllView. loadSearch creates a Request with three callbacks: progress is shown first, the
 * data is delivered on a code of zero or above, and a negative code is turned into its text and
 * passed to onError. Every callback tests getView() for null before touching the view.
 */
package cn.jalnotia.costoon.search.presenter.impl;

import cn.jalnotia.bean.ApiBean;
import cn.jalnotia.common.presenter.AbsViewPresenter;
import cn.jalnotia.costoon.search.entity.SearchBean;
import cn.jalnotia.costoon.search.presenter.SearchAllPresenter;
import cn.jalnotia.costoon.search.view.SearchAllView;
import cn.jalnotia.network.Request;
import cn.jalnotia.utils.UrlHelper;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class SearchAllPresenterImpl extends AbsViewPresenter<SearchAllView> implements SearchAllPresenter {

    public SearchAllPresenterImpl(SearchAllView view) {
        super(view);
    }

    @Override
    public void loadSearch(int page, int pagesize, int categoryID, String key) {

        // The TypeToken preserves ApiBean<SearchBean> as a full generic type, so both inner pages
        // are parsed from a single response.
        Request<ApiBean<SearchBean>> request = new Request<ApiBean<SearchBean>>(new TypeToken<ApiBean<SearchBean>>() {
        }.getType()) {
            @Override
            protected void onPreExecute() {
                if (getView() != null) {
                    getView().showLoadProgress();
                }
            }

            @Override
            protected void onPostExecute(ApiBean<SearchBean> result) {
                if (getView() != null) {
                    if (result.getCode() >= 0) {
                        // The SearchBean is passed on as received, so either of its pages may be
                        // null if the response leaves it out.
                        getView().getSearchList(result.getData());
                    } else {
                        // Sending the failure through onError gives the view one path for
                        // messages, whether the server rejected the call or the request itself
                        // failed.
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

        String url = UrlHelper.getApiUrl("api30/dq/index_service/searchResource");
        Map<String, Object> params = new HashMap<>();
        params.put("categoryId", categoryID);
        params.put("key", key);
        params.put("pageNo", page);
        params.put("pageSize", pagesize);
        // The whole key is sent in one parameter; no trimming or empty check happens before the
        // request.
        request.setRequest(Request.Method.POST, url, params);
        request.execute();
    }
}
