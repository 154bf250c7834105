/*
 * Runs a paged book search on the server and reports the outcome to a BookSearchView.
 * loadBookSearch builds a Request whose callbacks show progress before sending. They pass the
 * parsed BookPageBean to the view when the response code is zero or above. Negative codes go to
 * showLoadFailMsg through onError. Each callback checks getView() first, so a null view turns it
 * into a no-op.
 */
package cn.jalnotia.costoon.search.presenter.impl;

import cn.jalnotia.bean.ApiBean;
import cn.jalnotia.common.presenter.AbsViewPresenter;
import cn.jalnotia.costoon.mydatabase.entity.BookPageBean;
import cn.jalnotia.costoon.search.presenter.BookSearchPresenter;
import cn.jalnotia.costoon.search.view.BookSearchView;
import cn.jalnotia.network.Request;
import cn.jalnotia.utils.UrlHelper;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class BookSearchPresenterImpl extends AbsViewPresenter<BookSearchView> implements BookSearchPresenter {

    public BookSearchPresenterImpl(BookSearchView view) {
        super(view);
    }

    @Override
    public void loadBookSearch(int page, int pagesize, int categoryID, String key) {

        // The anonymous TypeToken keeps the full generic type ApiBean<BookPageBean>, which a class
        // literal cannot express, so the response parses into that shape.
        Request<ApiBean<BookPageBean>> request = new Request<ApiBean<BookPageBean>>(new TypeToken<ApiBean<BookPageBean>>() {
        }.getType()) {
            @Override
            protected void onPreExecute() {
                if (getView() != null) {
                    getView().showLoadProgress();
                }
            }

            @Override
            protected void onPostExecute(ApiBean<BookPageBean> result) {
                if (getView() != null) {
                    if (result.getCode() >= 0) {
                        getView().getSearchList(result.getData());
                    } else {
                        // A negative code becomes its decimal text, so a code of -2 reaches the
                        // view as the message "-2".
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

        String url = UrlHelper.getApiUrl("api30/book/book_service/searchBook");
        Map<String, Object> params = new HashMap<>();
        params.put("categoryId", categoryID);
        params.put("key", key);
        params.put("pageNo", page);
        params.put("pageSize", pagesize);
        // The page number and size are sent as given; nothing here checks that they are positive.
        request.setRequest(Request.Method.POST, url, params);
        request.execute();

    }
}
